/*
 * Shows sub-comments in a RecyclerView. A null entry in the backing list is drawn as a loading
 * spinner row, and every other entry is drawn as a comment row. getItemViewType picks the row
 * kind, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. The adapter
 * keeps and edits the list it was given. So animateTo, removeItem, addItem and moveItem change
 * that same list, and each one sends RecyclerView the matching notify call so that single rows
 * animate instead of the whole list redrawing.
 */
package com.alnora.myapartment.suggestions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.List;

public class SubCommentViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    /**
     * Backing list held by reference and edited in place by the mutation methods; null entries
     * mark loading rows.
     */
    private List<SuggestionParentCommentItem> suggestionParentCommentItems;

    public SubCommentViewAdapter(List<SuggestionParentCommentItem> suggestionParentCommentItems, Context context) {
        this.suggestionParentCommentItems = suggestionParentCommentItems;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides what gets bound, because RecyclerView created it from this
        // position's view type.
        if (holder instanceof SuggestionDetailCommentViewHolder) {
            SuggestionParentCommentItem suggestionParentCommentItem = suggestionParentCommentItems.get(position);
            SuggestionDetailCommentViewHolder suggestionDetailCommentViewHolder = ((SuggestionDetailCommentViewHolder) holder);
            suggestionDetailCommentViewHolder.bind(suggestionParentCommentItem, position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Indeterminate mode keeps the bar animating without any progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new SuggestionDetailCommentViewHolder(view, context);
        } else if(viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row.
        return suggestionParentCommentItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return suggestionParentCommentItems == null ? 0 : suggestionParentCommentItems.size();
    }

    /**
     * Turns the current list into models in three passes: removals, then additions, then moves.
     * For example, current [A,B,C] and models [C,A] removes B, adds nothing, then moves A from 0
     * to 1, giving [C,A].
     */
    public void animateTo(List<SuggestionParentCommentItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<SuggestionParentCommentItem> newModels) {
        // Walks backwards so that removing index i does not shift entries not yet checked.
        for (int i = suggestionParentCommentItems.size() - 1; i >= 0; i--) {
            final SuggestionParentCommentItem model = suggestionParentCommentItems.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<SuggestionParentCommentItem> newModels) {
        // Inserts each missing model at its index in newModels; contains uses equals, so an equal
        // item counts as already present.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final SuggestionParentCommentItem model = newModels.get(i);
            if (!suggestionParentCommentItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<SuggestionParentCommentItem> newModels) {
        // A model not found (indexOf gives -1) is skipped, and one already at toPosition is left
        // alone.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final SuggestionParentCommentItem model = newModels.get(toPosition);
            final int fromPosition = suggestionParentCommentItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public SuggestionParentCommentItem removeItem(int position) {
        // The list is changed before the notify call so RecyclerView sees the new item count.
        final SuggestionParentCommentItem model = suggestionParentCommentItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, SuggestionParentCommentItem model) {
        suggestionParentCommentItems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Remove-then-add gives the move; for example, [A,B,C] moved from 0 to 2 becomes [B,C] and
        // then [B,C,A].
        final SuggestionParentCommentItem model = suggestionParentCommentItems.remove(fromPosition);
        suggestionParentCommentItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
