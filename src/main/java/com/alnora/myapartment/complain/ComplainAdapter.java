/*
 * Feeds a RecyclerView from a list of complaints in which null entries stand for loading rows:
 * getItemViewType picks the type from the entry, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills complaint rows through ComplainItemViewHolder or sets the loading
 * row's progress bar indeterminate. animateTo reshapes the held list into a new one by running
 * removals, then additions, then moves, with each edit followed by the matching fine-grained
 * notify call. The list passed to the constructor is held and edited in place.
 */
package com.alnora.myapartment.complain;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.List;

public class ComplainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Same reference the caller passed in, so every add, remove and move below also changes the
     * caller's list.
     */
    private List<ComplainItem> mComplainList;
    private FragmentActivity activity;

    public ComplainAdapter(List<ComplainItem> complainlist, FragmentActivity activity) {
        mComplainList = complainlist;
        this.activity = activity;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder type follows getItemViewType, so a complaint holder here always sits at a
        // non-null entry.
        if (holder instanceof ComplainItemViewHolder) {
            ComplainItem personItem = mComplainList.get(position);
            final ComplainItemViewHolder personViewHolder = (ComplainItemViewHolder) holder;
            personViewHolder.bind(personItem, position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingVH = (LoadingViewHolder) holder;
            loadingVH.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
            return new ComplainItemViewHolder(itemView, activity);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(itemView);
        }

        // Only reached for a type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return mComplainList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return (mComplainList == null) ? 0 : mComplainList.size();
    }

    /**
     * Order matters: removals run first, so the later passes work only on kept items. Example:
     * held [A,B,C], new [C,A]; removal drops B giving [A,C]; no additions; the move pass finds A
     * at index 0 for target 1 and moves it, giving [C,A]; C is then already at 0.
     */
    public void animateTo(List<ComplainItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ComplainItem> newModels) {
        // Walks backwards so removing index i does not shift entries still to be checked; contains
        // uses equals, which ComplainItem does not override, so matching is by instance.
        for (int i = mComplainList.size() - 1; i >= 0; i--) {
            final ComplainItem model = mComplainList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ComplainItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ComplainItem model = newModels.get(i);
            if (!mComplainList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ComplainItem> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ComplainItem model = newModels.get(toPosition);
            final int fromPosition = mComplainList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public ComplainItem removeItem(int position) {
        final ComplainItem model = mComplainList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ComplainItem model) {
        mComplainList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final ComplainItem model = mComplainList.remove(fromPosition);
        mComplainList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
