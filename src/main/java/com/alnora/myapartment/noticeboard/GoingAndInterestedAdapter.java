/*
 * Shows a notice's list of people in a RecyclerView. Each null entry in the backing list stands
 * for a loading row with an indeterminate progress bar, and each other entry is bound through
 * GoingAndInterestedViewHolder. animateTo edits the held list in place over three passes until it
 * matches a new list, sending per-item remove, insert and move notices so the RecyclerView can
 * animate each change.
 */
package com.alnora.myapartment.noticeboard;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.List;

public class GoingAndInterestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NoticeBoardListItem> noticeBoardListItems;
    private FragmentActivity activity;
    private boolean isMyList;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * The list passed in is held as is and changed directly by the add, remove and move methods,
     * so the caller's list changes along with it.
     */
    public GoingAndInterestedAdapter(List<NoticeBoardListItem> noticeBoardListItems, FragmentActivity activity, boolean isMyList) {
        this.isMyList = isMyList;
        this.noticeBoardListItems = noticeBoardListItems;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoingAndInterestedViewHolder) {
            NoticeBoardListItem noticeBoardItem = noticeBoardListItems.get(position);
            ((GoingAndInterestedViewHolder)holder).bind(noticeBoardItem, position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interested_going_personlist_item, parent, false);
            return new GoingAndInterestedViewHolder(itemView, activity);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loading layout, and every other entry gets the person row.
        return (noticeBoardListItems.get(position) == null) ? VIEW_TYPE_LOADING: VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return noticeBoardListItems == null ? 0 : noticeBoardListItems.size();
    }

    /**
     * Example: current [A, B, C] and new [C, A, D]. Removals drop B, giving [A, C]; additions
     * insert D at index 2, giving [A, C, D]; moves, scanning from the end, shift A from 0 to 1,
     * giving [C, A, D]. Matching relies on equals through contains and indexOf.
     */
    public void animateTo(List<NoticeBoardListItem> newItems) {
        applyAndAnimateRemovals(newItems);
        applyAndAnimateAdditions(newItems);
        applyAndAnimateMovedItems(newItems);
    }

    private void applyAndAnimateRemovals(List<NoticeBoardListItem> newItems) {
        // Walks from the end so that each removal leaves the indices still to be visited
        // unchanged.
        for (int i = noticeBoardListItems.size() - 1; i >= 0; i--) {
            final NoticeBoardListItem model = noticeBoardListItems.get(i);
            if (!newItems.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<NoticeBoardListItem> newItems) {
        for (int i = 0, count = newItems.size(); i < count; i++) {
            final NoticeBoardListItem model = newItems.get(i);
            if (!noticeBoardListItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<NoticeBoardListItem> newItems) {
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final NoticeBoardListItem model = newItems.get(toPosition);
            final int fromPosition = noticeBoardListItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public NoticeBoardListItem removeItem(int position) {
        final NoticeBoardListItem model = noticeBoardListItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, NoticeBoardListItem model) {
        noticeBoardListItems.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting at toPosition gives the same order that notifyItemMoved
     * describes to the RecyclerView.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final NoticeBoardListItem model = noticeBoardListItems.remove(fromPosition);
        noticeBoardListItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
