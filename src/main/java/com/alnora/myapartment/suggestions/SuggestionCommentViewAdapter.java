/*
 * Feeds a RecyclerView with suggestion comment rows. A null list entry stands for a loading
 * spinner row, and every other entry is bound by SuggestionCommentViewHolder. getItemViewType
 * picks the row kind from whether the entry is null, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. animateTo turns the adapter's list into a new target list
 * through removeItem, addItem and moveItem, so the list passed to the constructor is edited in
 * place and each change is announced with its own item-level notify call.
 */
package com.alnora.myapartment.suggestions;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.List;

import org.json.JSONException;

public class SuggestionCommentViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Stored by reference from the constructor, so animateTo and the add, remove and move methods
     * change the caller's list object itself.
     */
    private List<SuggestionParentCommentItem> suggestionParentCommentItems;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1 ;
    /**
     * Handed to every comment holder, which uses it for preferences, image loading and launching
     * the reply screen.
     */
    private SuggestionDetailActivity suggestionDetailActivity;

    public SuggestionCommentViewAdapter(List<SuggestionParentCommentItem> suggestionParentCommentItems, SuggestionDetailActivity suggestionDetailActivity)
    {
        this.suggestionParentCommentItems = suggestionParentCommentItems;
        this.suggestionDetailActivity = suggestionDetailActivity;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if (holder instanceof SuggestionCommentViewHolder)
        {
            final SuggestionParentCommentItem item = suggestionParentCommentItems.get(position);
            SuggestionCommentViewHolder suggestionCommentViewHolder = ((SuggestionCommentViewHolder) holder);
            //Return Normal Views
            try {
                suggestionCommentViewHolder.bind(item, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof LoadingViewHolder)
        {
            //return Loading View
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // The item layout is inflated without attaching (false) because RecyclerView attaches the
        // returned holder's view itself.
        if (viewType == VIEW_TYPE_ITEM)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            viewHolder = new SuggestionCommentViewHolder(view, suggestionDetailActivity);
        } else if (viewType == VIEW_TYPE_LOADING)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry marks the loading row; for example [c1, c2, null] yields ITEM, ITEM,
        // LOADING.
        return suggestionParentCommentItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount()
    {
        return suggestionParentCommentItems == null ? 0 : suggestionParentCommentItems.size();
    }

    /**
     * Removals run first so additions insert at target indexes once stale entries are gone, and
     * moves then fix the order of survivors. Example: current [A, B, C], target [C, A]: B is
     * removed giving [A, C], nothing is added, and the move pass finds A at 0 wanted at 1, giving
     * [C, A].
     */
    public void animateTo(List<SuggestionParentCommentItem> list)
    {
        applyAndAnimateRemovals(list);
        applyAndAnimateAdditions(list);
        applyAndAnimateMovedItems(list);
    }

    private void applyAndAnimateRemovals(List<SuggestionParentCommentItem> list){
        // Walks backwards so removing index i does not shift the indexes still to visit; contains
        // uses equals, which this item type does not override, so matching is by object identity.
        for (int i = suggestionParentCommentItems.size() - 1; i >= 0; i--)
        {
            final SuggestionParentCommentItem model = suggestionParentCommentItems.get(i);
            if (!list.contains(model))
            {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<SuggestionParentCommentItem> list)
    {
        for (int i = 0, count = list.size(); i < count; i++)
        {
            final SuggestionParentCommentItem model = list.get(i);
            if (!suggestionParentCommentItems.contains(model))
            {
                // Inserting at target index i works because entries before i in the target have
                // already been placed.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<SuggestionParentCommentItem> list)
    {
        for (int toPosition = list.size() - 1; toPosition >= 0; toPosition--)
        {
            final SuggestionParentCommentItem model = list.get(toPosition);
            // Looked up fresh on each pass because every earlier move shifts indexes in the
            // adapter's list.
            final int fromPosition = suggestionParentCommentItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition)
            {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public SuggestionParentCommentItem removeItem(int position)
    {
        final SuggestionParentCommentItem model = suggestionParentCommentItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, SuggestionParentCommentItem model)
    {
        suggestionParentCommentItems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition)
    {
        // Remove-then-insert leaves the item at toPosition, matching what notifyItemMoved reports
        // to RecyclerView.
        final SuggestionParentCommentItem model = suggestionParentCommentItems.remove(fromPosition);
        suggestionParentCommentItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
