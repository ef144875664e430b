/*
 * Displays reviews in a RecyclerView, where a null entry in the backing list becomes an
 * indeterminate progress row and every other entry is bound through ReviewsViewHolder. The adapter
 * works on the list object it was given, so removeItem, addItem and moveItem change the caller's
 * list directly. animateTo reconciles that list with a new one in three passes, removals,
 * additions, then moves, using ReviewItem equality through contains and indexOf, and reports each
 * change with the matching notify call.
 */
package com.alnora.myapartment.contact;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.List;

public class ReviewAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

   /**
    * Shared with the caller; null entries are allowed and mark loading rows.
    */
   private List<ReviewItem> mReviewItems;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private FragmentActivity activity;
    public ReviewAdapter(List<ReviewItem> reviewItems, FragmentActivity activity) {
        mReviewItems = reviewItems;
        this.activity=activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {

        if(mholder instanceof ReviewsViewHolder){

              // The holder type was chosen from getItemViewType, so review holders only reach
              // non-null positions.
              ReviewItem item = mReviewItems.get(position);
               ((ReviewsViewHolder) mholder).bind(item);
        } else if(mholder instanceof LoadingViewHolder){
            ((LoadingViewHolder)mholder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_list_row, parent, false);

            return new ReviewsViewHolder(v,activity);

        } else if (viewType == VIEW_TYPE_LOADING){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);

            return new LoadingViewHolder(v);
        }
        // getItemViewType only produces the two handled types.
        return null;

    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the loading indicator row
        return mReviewItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;

    }

    @Override
    public int getItemCount() {
               // A null list shows no rows.
               return (mReviewItems == null) ? 0 : mReviewItems.size();

    }



    public void animateTo(List<ReviewItem> models) {
        // Order matters: removals leave only rows present in the new list, additions fill the
        // gaps, and moves then fix the order.
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ReviewItem> newModels) {
        // Iterates from the end so removals do not shift indices still to be visited.
        for (int i = mReviewItems.size() - 1; i >= 0; i--) {
            final ReviewItem model = mReviewItems.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ReviewItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ReviewItem model = newModels.get(i);
            if (!mReviewItems.contains(model)) {
                // Inserts at the row's index in the new list.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ReviewItem> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ReviewItem model = newModels.get(toPosition);
            // indexOf finds the first equal entry, so repeated equal reviews or several null
            // loading rows are matched to the first occurrence.
            final int fromPosition = mReviewItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public ReviewItem removeItem(int position) {
        final ReviewItem model = mReviewItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ReviewItem model) {
        mReviewItems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing then re-inserting matches notifyItemMoved's meaning of fromPosition and
        // toPosition.
        final ReviewItem model = mReviewItems.remove(fromPosition);
        mReviewItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
