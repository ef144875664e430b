/*
 * Drives a RecyclerView from a list of survey items, where a null entry renders as an
 * indeterminate loading row instead of a survey row. setFilter swaps in a copied list and redraws
 * everything. animateTo instead edits the current list in place toward a target list and reports
 * each change as an item-level notification. The constructor keeps the caller's list reference, so
 * addItem, removeItem, moveItem and animateTo edit that same list until setFilter replaces it with
 * a private copy.
 */
package com.alnora.myapartment.survey;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private List<SurveyListitem> survey_listitems;
    Context context;

    public SurveyAdapter(List<SurveyListitem> survey_listitems, Context context) {
        this.survey_listitems = survey_listitems;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.survay_listitem, parent, false);
            // Holders get the adapter's stored context rather than the parent's, and use it to
            // launch the submission screen.
            return new SurvayViewHolder(v, context);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
        // A view type other than the two constants yields a null holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SurvayViewHolder) {
            SurveyListitem survey_listitem = survey_listitems.get(position);
            ((SurvayViewHolder) holder).bind(survey_listitem, position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public void setFilter(List<SurveyListitem> survey_listitems) {
        // A new ArrayList is made so later in-place edits leave the caller's list untouched.
        this.survey_listitems = new ArrayList<SurveyListitem>();
        this.survey_listitems.addAll(survey_listitems);
        notifyDataSetChanged();
    }

    // A null entry stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return survey_listitems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return survey_listitems == null ? 0 : survey_listitems.size();
    }

    // Brings the current list in line with the given one using animated item changes
    public void animateTo(List<SurveyListitem> survey_listitems) {
        // The order matters. For current [A,B,C] and target [C,A,D], removals drop B to give
        // [A,C]. Additions insert D at index 2 to give [A,C,D]. Moves then shift A from 0 to 1,
        // giving [C,A,D].
        applyAndAnimateRemovals(survey_listitems);
        applyAndAnimateAdditions(survey_listitems);
        applyAndAnimateMovedItems(survey_listitems);
    }

    private void applyAndAnimateRemovals(List<SurveyListitem> newModels) {
        // Walking backwards keeps the indexes still to be visited valid after each removal.
        for (int i = survey_listitems.size() - 1; i >= 0; i--) {
            final SurveyListitem model = survey_listitems.get(i);
            // Membership uses SurveyListitem.equals, so equal but distinct objects count as the
            // same row.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<SurveyListitem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final SurveyListitem model = newModels.get(i);
            if (!survey_listitems.contains(model)) {
                // Each insert uses the target index, so the list comes out in order only because
                // the removals ran first.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<SurveyListitem> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final SurveyListitem model = newModels.get(toPosition);
            final int fromPosition = survey_listitems.indexOf(model);
            // An index of -1 means the model is absent; an item already at its target index needs
            // no move.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public SurveyListitem removeItem(int position) {
        final SurveyListitem model = survey_listitems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, SurveyListitem model) {
        survey_listitems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing the item and then inserting it matches how notifyItemMoved describes the shift
        // of the items between the two positions.
        final SurveyListitem model = survey_listitems.remove(fromPosition);
        survey_listitems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
