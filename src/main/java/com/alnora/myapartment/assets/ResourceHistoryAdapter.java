/*
 * Supplies a RecyclerView with history rows from a caller-owned list of ResourceHistoryListItem,
 * and shows any null entry as a loading row with an indeterminate progress bar. getItemViewType
 * picks the row kind from whether the entry is null, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands real entries to ResourceHistoryViewHolder. The list is held
 * by reference, so a caller that changes it directly must also call a notify method; removeItem,
 * addItem and moveItem change the list and notify in one step.
 */
package com.alnora.myapartment.assets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;

import java.util.List;

public class ResourceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; the fragment clears and refills this same list.
     */
    private List<ResourceHistoryListItem> mResource_Item;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context context;

    public ResourceHistoryAdapter(List<ResourceHistoryListItem> mResource_Item, Context context) {
        this.mResource_Item = mResource_Item;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_historylistitem, parent, false);
            return new ResourceHistoryViewHolder(view,context);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ResourceHistoryViewHolder) {

            ResourceHistoryListItem CurrentResourceHistoryList_Item = mResource_Item.get(position);
            ResourceHistoryViewHolder viewHolder = (ResourceHistoryViewHolder) holder;
            viewHolder.bind(CurrentResourceHistoryList_Item,position);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for entries [row, null], position 0 yields VIEW_TYPE_ITEM (0) and position 1
        // yields VIEW_TYPE_LOADING (1).
        return mResource_Item.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mResource_Item == null ? 0 : mResource_Item.size();
    }

    public ResourceHistoryListItem removeItem(int position) {
        final ResourceHistoryListItem model = mResource_Item.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ResourceHistoryListItem model) {
        mResource_Item.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Example: for [A, B, C], moving 0 to 2 first removes A to leave [B, C], then inserts it at
     * index 2, giving [B, C, A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ResourceHistoryListItem model = mResource_Item.remove(fromPosition);
        mResource_Item.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
