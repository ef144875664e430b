/*
 * Feeds a list of ResourceHistoryItem rows into a RecyclerView, where every row is inflated from
 * resource_history_item and filled by ResourceStatusHistoryViewHolder.bind. The constructor stores
 * the caller's list reference itself, so later changes to that list appear after the caller sends
 * a notify call.
 */
package com.alnora.myapartment.assets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;

import java.util.List;

public class ResourceStatusHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private List<ResourceHistoryItem> mResource_Item;
    Context context;

    public ResourceStatusHistoryAdapter(List<ResourceHistoryItem> resource_items, Context context){
        mResource_Item=resource_items;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_history_item,parent,false);
        return new ResourceStatusHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResourceHistoryItem resourceHistoryItem=mResource_Item.get(position);
        // The cast holds because onCreateViewHolder builds only this holder type.
        ResourceStatusHistoryViewHolder resourceStatusHistoryViewHolder = (ResourceStatusHistoryViewHolder)holder;
        resourceStatusHistoryViewHolder.bind(resourceHistoryItem,position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read from it.
        return (mResource_Item == null) ? 0 : mResource_Item.size();
    }

    /**
     * Get view holder status as int value
     * @param position position of current row
     * @return int value of current status
     */
    @Override
    public int getItemViewType(int position) {
        // Every position reports VIEW_TYPE_ITEM, which matches onCreateViewHolder ignoring
        // viewType.
        return VIEW_TYPE_ITEM;
    }
}
