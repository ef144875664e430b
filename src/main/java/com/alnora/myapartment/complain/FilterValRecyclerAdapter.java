package com.alnora.myapartment.complain;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import com.alnora.myapartment.R;

/**
 * Adapter for the filter values: one checkbox row per category or status. The list is shared with
 * the caller; setItemSelected toggles the checked flag on these model objects.
 */
public class FilterValRecyclerAdapter extends RecyclerView.Adapter<FilterValRecyclerAdapter.ValueViewHolder> {

    ArrayList<FilterDefaultMultipleListModel> filterValues;
    private final Context context;
    private final int resource;
    FilterValRecyclerAdapter.OnItemClickListener mItemClickListener;

    /**
     * type is MainFilterModel.CATEGORY or MainFilterModel.STAFF; both lists are drawn alike.
     */
    public FilterValRecyclerAdapter(Context context, int resource, ArrayList<FilterDefaultMultipleListModel> values, int type) {
        this.context = context;
        this.resource = resource;
        this.filterValues = values;
    }

    @Override
    public ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ValueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ValueViewHolder holder, int position) {
        holder.valueName.setText(filterValues.get(position).getName());
        holder.valueCheck.setChecked(filterValues.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return filterValues.size();
    }

    /**
     * Multiple selection: ticks the row if it was clear, clears it if it was ticked.
     */
    public void setItemSelected(int position) {
        FilterDefaultMultipleListModel model = filterValues.get(position);
        model.setChecked(!model.isChecked());
        notifyItemChanged(position);
    }

    public class ValueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView valueName;
        CheckBox valueCheck;

        ValueViewHolder(View itemView) {
            super(itemView);
            // The whole row takes the click; the checkbox only shows the state.
            itemView.setOnClickListener(this);
            valueName = (TextView) itemView.findViewById(R.id.txt_item_list_val);
            valueCheck = (CheckBox) itemView.findViewById(R.id.chk_item_list_val);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(final FilterValRecyclerAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
