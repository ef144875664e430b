/*
 * Shows visitor rows in a RecyclerView, where a null entry in the list stands for a loading row.
 * getItemViewType chooses between the two holder types. setFilter replaces the data and redraws
 * everything. animateTo instead edits the current list in place with removals, then additions,
 * then moves, so RecyclerView can animate each change.
 */
package com.alnora.myapartment.gatekeeper;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VisitorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VisitorListItem> mVisitorList;
    private FragmentActivity visitorsList;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Keeps the caller's list itself, so until setFilter runs, animateTo and the item helpers
     * change the caller's list too.
     */
    public VisitorAdapter(List<VisitorListItem> visitorList, FragmentActivity visitorsList) {
        this.mVisitorList = visitorList;
        this.visitorsList = visitorsList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VisitorViewHolder) {
            VisitorListItem item = mVisitorList.get(position);
            ((VisitorViewHolder) holder).bind(item, position);
        } else if (holder instanceof LoadingViewHolder)
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_suggestion_list_row, viewGroup, false);
            viewHolder = new VisitorViewHolder(v, visitorsList);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_loading_item, viewGroup, false);
            viewHolder = new LoadingViewHolder(v);
        }

        return viewHolder;
    }


    /**
     * Copies countryModels into a new list, so later edits by the caller don't reach the adapter.
     * It then redraws every row.
     */
    public void setFilter(List<VisitorListItem> countryModels) {
        mVisitorList = new ArrayList<>();
        mVisitorList.addAll(countryModels);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null entry counts as a loading row. Any other object uses the item layout.
        return mVisitorList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mVisitorList == null ? 0 : mVisitorList.size();
    }

    /**
     * The order is needed: removals first, so additions and moves work against a list that holds
     * only wanted items. For example, with [A,B,C] and target [C,A], B is removed giving [A,C],
     * nothing is added, and moving A from 0 to 1 gives [C,A].
     */
    public void animateTo(List<VisitorListItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<VisitorListItem> newModels) {
        // Walks backwards so that removing index i doesn't shift the indexes still to be checked.
        for (int i = mVisitorList.size() - 1; i >= 0; i--) {
            final VisitorListItem model = mVisitorList.get(i);
            // contains, and indexOf below, depend on VisitorListItem.equals. Duplicates match the
            // first equal entry.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<VisitorListItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final VisitorListItem model = newModels.get(i);
            if (!mVisitorList.contains(model)) {
                // Inserting at the target index i keeps earlier additions in their final order.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<VisitorListItem> newModels) {
        // Walks from the end of the target list. Each move places one model at toPosition, and
        // positions after it are already settled.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final VisitorListItem model = newModels.get(toPosition);
            final int fromPosition = mVisitorList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public VisitorListItem removeItem(int position) {
        final VisitorListItem model = mVisitorList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, VisitorListItem model) {
        mVisitorList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing before adding shifts indexes past fromPosition by one. notifyItemMoved uses the
     * same two positions, so the animation matches the list.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final VisitorListItem model = mVisitorList.remove(fromPosition);
        mVisitorList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
