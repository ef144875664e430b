/*
 * Fills a RecyclerView from a list of ItemObjects. Each cell is inflated from the solvent_list
 * layout into a MenuViewHolders, and all display and click handling is left to
 * MenuViewHolders.bind. The item count and positions come from the caller's list as it is at each
 * call.
 */
package com.alnora.myapartment.homescreens;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.item.ItemObjects;

import java.util.List;

public class MenuRecyclerViewAdapter extends RecyclerView.Adapter<MenuViewHolders> {

    private List<ItemObjects> itemList;
    private Activity activity;

    public MenuRecyclerViewAdapter(Activity context, List<ItemObjects> itemList) {
        this.itemList = itemList;
        this.activity = context;

    }

    @Override
    public MenuViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.solvent_list, parent, false);
        // The stored activity, not the parent's context, goes to the holder, because its click
        // handlers launch other screens from it.
        return new MenuViewHolders(layoutView, activity);
    }

    @Override
    public void onBindViewHolder(MenuViewHolders holder, int position) {
        // position is below getItemCount, so this get stays in range.
        ItemObjects itemObjects = itemList.get(position);
        holder.bind(itemObjects);
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
