/*
 * Shows suggestions in a RecyclerView. The isMyList flag, fixed at construction, selects whether
 * every item row uses the "my suggestion" layout and holder or the "all suggestions" ones. A null
 * entry in the list is drawn as a loading spinner row instead. getItemViewType decides between
 * item and loading rows, onCreateViewHolder builds the holder and onBindViewHolder fills it.
 * animateTo and the add, remove and move methods edit the caller's list directly and pair each
 * change with the matching notify call, so rows animate individually.
 */
package com.alnora.myapartment.suggestions;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Chosen once in the constructor; every item row created by this adapter uses the same holder
     * class.
     */
    private boolean isMyList;
    private FragmentActivity activity;
    /**
     * Held by reference and changed in place by animateTo and the item methods; null entries mean
     * loading rows.
     */
    private List<SuggestionItem> mSuggestionList;

    public SuggestionAdapter(List<SuggestionItem> suggestionList, FragmentActivity activity, boolean isMyList) {
        this.isMyList = isMyList;
        this.mSuggestionList = suggestionList;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The two row holder types take the item at the same position; which one arrives depends
        // on isMyList when the holder was created.
        if (holder instanceof MySuggestionViewHolder) {
            SuggestionItem suggestionItem = mSuggestionList.get(position);
            MySuggestionViewHolder mySuggestionViewHolder = ((MySuggestionViewHolder)holder);
            mySuggestionViewHolder.bind(suggestionItem, position);
        } else if (holder instanceof AllSuggestionViewHolder) {
            SuggestionItem suggestionItem = mSuggestionList.get(position);
            AllSuggestionViewHolder allSuggestionViewHolder = (AllSuggestionViewHolder) holder;
            allSuggestionViewHolder.bind(suggestionItem, position);
        }
        else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Indeterminate mode spins the bar without needing a progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            // Only item rows depend on isMyList; the loading row uses the same layout in both
            // modes.
            if (isMyList) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_suggestion_list_row, parent, false);
                return new MySuggestionViewHolder(view, activity);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.all_suggestion_list_row, parent, false);
                return new AllSuggestionViewHolder(view, activity);
            }
        } else if(viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row.
        return mSuggestionList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so getItemViewType is never reached with it.
        return mSuggestionList == null ? 0 : mSuggestionList.size();
    }

    /**
     * Order matters: removals first leave only surviving items, additions then insert at their
     * target indexes, and moves fix the rest. For example, current [A,B,C] with models [B,D]
     * removes C and A, giving [B], adds D at 1, giving [B,D], and needs no moves.
     */
    public void animateTo(List<SuggestionItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<SuggestionItem> newModels) {
        // Iterates from the end so that each removal leaves unchecked lower indexes unchanged.
        for (int i = mSuggestionList.size() - 1; i >= 0; i--) {
            final SuggestionItem model = mSuggestionList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<SuggestionItem> newModels) {
        // Missing models are inserted at their own index in newModels; matching uses equals.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final SuggestionItem model = newModels.get(i);
            if (!mSuggestionList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<SuggestionItem> newModels) {
        // Works from the last target position down; models absent from the list (index -1) or
        // already in place are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final SuggestionItem model = newModels.get(toPosition);
            final int fromPosition = mSuggestionList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public SuggestionItem removeItem(int position) {
        final SuggestionItem model = mSuggestionList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, SuggestionItem model) {
        // Mutating before notifying keeps the count RecyclerView reads consistent with the
        // insertion.
        mSuggestionList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // For example, moving from 2 to 0 in [A,B,C] removes C, giving [A,B], then inserts it at
        // 0, giving [C,A,B].
        final SuggestionItem model = mSuggestionList.remove(fromPosition);
        mSuggestionList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


}
