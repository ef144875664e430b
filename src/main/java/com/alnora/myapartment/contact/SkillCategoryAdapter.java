package com.alnora.myapartment.contact;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.util.List;

/**
 * Shows one checkbox row per item. It keeps the caller's list itself, not a copy, so checkbox
 * changes are visible to whoever passed the list in.
 */
public class SkillCategoryAdapter extends RecyclerView.Adapter<SkillCategoryAdapter.ViewHolder> {

    private List<SkillCategoryListItem> stList;

    /**
     * A ViewHolder describes an item view and metadata about its
     * place within the RecyclerView.
     * To display every item of data using a RecyclerView, you
     * usually need to extend RecyclerView.ViewHolder in order to represent
     * each item of data. A ViewHolder describes an item view and
     * metadata about its place within the RecyclerView.
     * RecyclerView.ViewHolders are used by the adapter and the layout manager to identify list item views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvEmailId;
        public CheckBox chkSelected;
        public SkillCategoryListItem singleSkillCategoryListItem;

        /**
         * A Constructor that accepts the item View i.e. the root View.
         */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvName = (TextView) itemLayoutView.findViewById(R.id.tvName);
            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chkSelected);
        }
    }

    /**
     * A constructor that accepts the datasource as a parameter.
     */
    public SkillCategoryAdapter(List<SkillCategoryListItem> stList) {
        this.stList = stList;
    }

    /**
     * Callbacks used by the RecyclerView to query the number of items.
     */
    @Override
    public int getItemCount() {
        return stList.size();
    }

    /**
     * onCreateViewHolder is called whenever RecyclerView needs a new
     * RecyclerView.ViewHolder of the given type to represent an item.
     * In the simple cases the app returns a new RecyclerView.ViewHolder
     * without populating the content of the RecyclerView.ViewHolder.itemView.
     * The RecyclerView then calls onBindViewHolder to actually fill in the view.
     */
    @Override
    public SkillCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.skill_category_row, null);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified
     * position. This method uses the positional parameter to
     * retrieve the correct data from our data source and then
     * replaces the contents of the ViewHolder.itemView to reflect the item at the given position.
     */
    @Override
    public void onBindViewHolder(SkillCategoryAdapter.ViewHolder viewHolder, final int pos) {

        // Name
        viewHolder.tvName.setText(stList.get(pos).getName()+" "+stList.get(pos).getSkillName());
        // setChecked runs here, and the listener is an OnClickListener rather than a check-change
        // listener. Restoring the state during bind therefore never writes back to the list.
        viewHolder.chkSelected.setChecked(stList.get(pos).isSelected());
        // The tag carries the item bound to this row, so a click updates that item even after the
        // holder has been rebound.
        viewHolder.chkSelected.setTag(stList.get(pos));
        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the checkbox
                CheckBox cb = (CheckBox) v;
                // Get the skillCategoryListItem
                SkillCategoryListItem skillCategoryListItem = (SkillCategoryListItem) cb.getTag();

                // Set the check state
                skillCategoryListItem.setSelected(cb.isChecked());
                // Also writes to the item at the position captured when this row was bound.
                stList.get(pos).setSelected(cb.isChecked());
            }
        });
    }

    /**
     * Returns the same list the adapter displays, holding the current check states.
     */
    public List<SkillCategoryListItem> getSkillCategoryList(){
        return stList;
    }

}
