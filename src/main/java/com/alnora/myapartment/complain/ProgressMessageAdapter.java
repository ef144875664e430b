/*
 * Lists progress messages for a complaint's details screen, one complain_detail_message_item row
 * per ProgressMessageItem, with each view holder given the ComplainDetailsScreen. animateTo turns
 * the held list into a new one by removals, then additions, then moves, each edit paired with its
 * notify call so rows animate. The constructor's list is held and edited in place.
 */
package com.alnora.myapartment.complain;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;

import java.util.List;

public class ProgressMessageAdapter extends RecyclerView.Adapter<ProgressMessageItemViewHolder> {

    private List<ProgressMessageItem> mProgressMessageList;
    private ComplainDetailsScreen complainDetailsScreen;

    public ProgressMessageAdapter(List<ProgressMessageItem> progressMessageItemList, ComplainDetailsScreen complainDetailsScreen) {
        mProgressMessageList = progressMessageItemList;
        this.complainDetailsScreen = complainDetailsScreen;
    }

    @Override
    public void onBindViewHolder(ProgressMessageItemViewHolder holder, int position) {
        ProgressMessageItem progressMessageItem = mProgressMessageList.get(position);
        holder.bind(progressMessageItem);
    }

    @Override
    public ProgressMessageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complain_detail_message_item, parent, false);
        return new ProgressMessageItemViewHolder(itemView, complainDetailsScreen);
    }

    @Override
    public int getItemCount() {
        return mProgressMessageList.size();
    }

    /**
     * Steps must run in this order: after removals and additions the held list has the new list's
     * items, so the move pass only reorders. Matching uses ProgressMessageItem's equals through
     * contains and indexOf.
     */
    public void animateTo(List<ProgressMessageItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ProgressMessageItem> newModels) {
        // Goes from the end so each removal leaves the indices still to visit unchanged.
        for (int i = mProgressMessageList.size() - 1; i >= 0; i--) {
            final ProgressMessageItem model = mProgressMessageList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ProgressMessageItem> newModels) {
        // Inserts each missing item at its index in the new list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ProgressMessageItem model = newModels.get(i);
            if (!mProgressMessageList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ProgressMessageItem> newModels) {
        // Walks targets from last to first; an item absent from the held list (indexOf gives -1)
        // or already in place is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ProgressMessageItem model = newModels.get(toPosition);
            final int fromPosition = mProgressMessageList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public ProgressMessageItem removeItem(int position) {
        final ProgressMessageItem model = mProgressMessageList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ProgressMessageItem model) {
        mProgressMessageList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing before inserting leaves the item at toPosition in the final list, which is what
        // notifyItemMoved reports.
        final ProgressMessageItem model = mProgressMessageList.remove(fromPosition);
        mProgressMessageList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
