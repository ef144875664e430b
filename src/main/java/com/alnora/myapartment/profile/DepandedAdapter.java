/*
 * Feeds a RecyclerView with dependent-person rows, each bound by a DepandedViewHolder that
 * receives the adapter's context. setFilter swaps in a new list and redraws all rows.
 */
package com.alnora.myapartment.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DepandedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<DepandedItem> list=new ArrayList<>();
    Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public DepandedAdapter(ArrayList<DepandedItem> list, Context context) {
        this.list = list;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.depended_person_listitem, parent, false);
            return new DepandedViewHolder(view,context);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DepandedViewHolder){
            DepandedItem item = list.get(position);
            ((DepandedViewHolder) holder).bind(item,position);
        }else if(holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public void setFilter(List<DepandedItem> dependents) {
        // The given items are copied into a new list, so later changes to the caller's list do not
        // change the rows shown.
        list = new ArrayList<>();
        list.addAll(dependents);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the list is null, so every position gets the same
        // type.
        return list == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return list == null ? 0 : list.size();
    }
}
