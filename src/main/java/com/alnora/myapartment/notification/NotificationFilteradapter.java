/*
 * Shows a list of filter choices, each as a text label beside a checkbox, and writes every
 * checkbox change straight back into the matching item's selected flag. The adapter keeps the
 * caller's list rather than a copy, so the caller can read the chosen filters from its own items
 * after the user toggles them. The constructor casts the list, so the caller must pass an
 * ArrayList or a ClassCastException is thrown.
 */
package com.alnora.myapartment.notification;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFilteradapter extends RecyclerView.Adapter<NotificationFilteradapter.Notification_FilterViewHolder> {

    ArrayList<Notification_FilterItem> notification_FilterItem ;

    public NotificationFilteradapter(List<Notification_FilterItem> notification_FilterItem) {
        this.notification_FilterItem = (ArrayList<Notification_FilterItem>) notification_FilterItem ;
    }

    @Override
    public Notification_FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_fileterlist_item, parent, false);
        Notification_FilterViewHolder myViewHolder = new Notification_FilterViewHolder (v);

        //returning our object
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final Notification_FilterViewHolder holder, int position) {
        holder.bindData(notification_FilterItem.get(position));

        // The listener is cleared before setChecked so that a recycled holder's old listener does
        // not fire and write this row's state into the item it showed before.
        holder.checkbox.setOnCheckedChangeListener(null);

        //if true, your checkbox will be selected, else unselected
        holder.checkbox.setChecked(notification_FilterItem.get(position).isSelected());

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the holder's current adapter position at click time instead of the bound
                // position, which can be out of date once items move.
                notification_FilterItem .get(holder.getAdapterPosition()).setSelected(isChecked);
            }
        });

    }

    @Override
    public int getItemCount() {
        return notification_FilterItem .size();
    }

    public static class Notification_FilterViewHolder extends RecyclerView.ViewHolder  {
        private TextView rowTextView;
        private CheckBox checkbox ;

        public Notification_FilterViewHolder (View itemView) {
            super(itemView);

            // Both views are looked up once per holder and reused on every rebind.
            rowTextView = (TextView) itemView.findViewById(R.id.rowTextView);

            checkbox = (CheckBox) itemView.findViewById(R.id.CheckBox01);
        }

        public void bindData(Notification_FilterItem listItem) {

            rowTextView.setText(listItem.getName());
        }

    }


}
