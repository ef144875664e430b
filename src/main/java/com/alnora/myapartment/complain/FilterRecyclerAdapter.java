/*
 * Shows a row of filter tabs, each a MainFilterModel, using a layout resource chosen by the
 * caller; setItemSelected leaves at most one model marked selected. Binding copies the model's
 * selected flag onto the row view and then styles the row by its title. A tap is passed with the
 * row's position to the listener set through setOnItemClickListener; the adapter does not change
 * selection on click itself, so the listener must call setItemSelected to move the highlight.
 */
package com.alnora.myapartment.complain;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.util.ArrayList;

public class FilterRecyclerAdapter extends RecyclerView.Adapter<FilterRecyclerAdapter.PersonViewHolder> {
    ArrayList<MainFilterModel> filterModels;
    private final FragmentActivity context;
    /**
     * Layout id inflated for every row; it must contain txt_item_list_title and
     * filter_root_layout, which the view holder looks up.
     */
    private final int resource;
    FilterRecyclerAdapter.OnItemClickListener mItemClickListener;


    public FilterRecyclerAdapter(FragmentActivity context, int resource, ArrayList<MainFilterModel> users) {
        this.context = context;
        this.filterModels = users;
        this.resource = resource;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(resource, parent, false);


        return new FilterRecyclerAdapter.PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {

        // Setting selected on the row root also sets it on its child views, so the personName
        // check below reads the model's flag.
        holder.parentView.setSelected(filterModels.get(position).isSelected());
        // Only the titles Category and Status are styled; any other title leaves the row's text
        // and colors as they were.
        if (holder.personName.isSelected()) {
            if (filterModels.get(position).getTitle().equals("Category")) {
                holder.personName.setText("Category");
                holder.personName.setTextColor(Color.parseColor("#455A64"));
                holder.categoryBackground.setBackgroundResource(R.color.for_hiding_status_bar_line);

            } else if (filterModels.get(position).getTitle().equals("Status")) {
                holder.categoryBackground.setBackgroundResource(R.color.for_hiding_status_bar_line);
                holder.personName.setText("Status");
                holder.personName.setTextColor(Color.parseColor("#455A64"));

            }
        } else {
            if (filterModels.get(position).getTitle().equals("Category")) {
                holder.personName.setTextColor(Color.parseColor("#ffffff"));
                holder.categoryBackground.setBackgroundResource(R.color.colorPrimaryDark);
                holder.personName.setText("Category");
            } else if (filterModels.get(position).getTitle().equals("Status")) {
                holder.personName.setTextColor(Color.parseColor("#ffffff"));
                holder.categoryBackground.setBackgroundResource(R.color.colorPrimaryDark);
                holder.personName.setText("Status");

            }

        }


    }


    @Override
    public int getItemCount() {
        return filterModels.size();
    }

    /**
     * Clears every flag, then marks one; passing -1 leaves none selected. notifyDataSetChanged
     * rebinds all rows so the old highlight is redrawn off. Example: flags [true,false],
     * setItemSelected(1) gives [false,true].
     */
    public void setItemSelected(int position) {
        for (MainFilterModel mainFilterModel : filterModels) mainFilterModel.setIsSelected(false);
        if (position != -1) {
            filterModels.get(position).setIsSelected(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView personName;
        LinearLayout categoryBackground;
        public View parentView;


        PersonViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            personName = (TextView) itemView.findViewById(R.id.txt_item_list_title);
            categoryBackground = (LinearLayout) itemView.findViewById(R.id.filter_root_layout);
            parentView = itemView;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }


        }

    }

    public void setOnItemClickListener(final FilterRecyclerAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
