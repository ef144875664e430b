/*
 * Turns a list of contact items into rows for a sectioned RecyclerView layout: a header row
 * wherever the category changes, then one row per person. Each row stores the position of its
 * section's header, and onBindViewHolder passes that to the GridSLM layout params as the section's
 * first position. A row with a null contactItem is a header in the view type, in binding and in
 * the layout params alike. updateList and animateTo rebuild all rows from a new list.
 */
package com.alnora.myapartment.contact;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sectionalrecyclerview.GridSLM;
import com.alnora.myapartment.sectionalrecyclerview.LinearSLM;

import java.util.ArrayList;
import java.util.List;

/**
 * Staff or vendors under a header per category. The list must arrive grouped by category: each run
 * of one category gets its own header.
 */
public class WorkersContactsAdapter extends RecyclerView.Adapter<WorkerContactViewHolder> {
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;

    private final List<LineItem> mItems = new ArrayList<>();
    private final Context mContext;
    private final Fragment fragment;
    /**
     * Read only when a header row is bound, so setHeaderDisplay rebinds each header row to apply a
     * new value.
     */
    private int mHeaderDisplay;

    public WorkersContactsAdapter(Context context, int headerDisplay, List<WorkerContactItem> data, Fragment fragment) {
        mContext = context;
        this.fragment = fragment;
        mHeaderDisplay = headerDisplay;
        mItems.addAll(lines(data));
    }

    /** The rows: a header before each run of one category; every row knows its header's position. */
    private static List<LineItem> lines(List<WorkerContactItem> data) {
        List<LineItem> lines = new ArrayList<>();
        // Index in lines of the current header, or -1 before the first item. Categories are
        // compared with TextUtils.equals, so two null categories count as the same.
        int header = -1;
        for (WorkerContactItem item : data) {
            // For example, categories A, A, B give these rows: header A (0), person (0), person
            // (0), header B (3), person (3). If A comes back later after B, that run gets a new
            // header of its own.
            if (header < 0 || !TextUtils.equals(lines.get(header).text, item.getCategory())) {
                header = lines.size();
                lines.add(new LineItem(item.getCategory(), header, null));
            }
            lines.add(new LineItem(item.getPersonName(), header, item));
        }
        return lines;
    }

    @Override
    public WorkerContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isHeader = viewType == VIEW_TYPE_HEADER;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(isHeader ? R.layout.header_item : R.layout.worker_contact_row, parent, false);
        return new WorkerContactViewHolder(itemView, isHeader, fragment);
    }

    @Override
    public void onBindViewHolder(WorkerContactViewHolder holder, int position) {
        LineItem item = mItems.get(position);
        View itemView = holder.itemView;
        // Header rows bind the category text; person rows bind their item.
        holder.bind(item.text, item.contactItem, item.contactItem == null);
        // Layout params are set on every bind because a recycled holder can move between sections.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (item.contactItem == null) {
            lp.headerDisplay = mHeaderDisplay;
            // An inline header spans the full width; any other header wraps its content.
            lp.width = lp.isHeaderInline() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).contactItem == null ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).contactItem == null) {
                notifyItemChanged(i);
            }
        }
    }

    public void updateList(List<WorkerContactItem> data) {
        mItems.clear();
        mItems.addAll(lines(data));
        notifyDataSetChanged();
    }

    /** Shows the given list instead, the old rows animating out and the new ones in. */
    public void animateTo(List<WorkerContactItem> models) {
        // The removal is announced with the old size before clearing, and the insertion with the
        // new size after refilling, so each notification matches the list at that moment.
        notifyItemRangeRemoved(0, mItems.size());
        mItems.clear();
        mItems.addAll(lines(models));
        notifyItemRangeInserted(0, mItems.size());
    }

    /**
     * text is the category for a header or the person's name for a person row;
     * sectionFirstPosition is the index of its header row; contactItem is null only for headers.
     */
    private static class LineItem {
        final String text;
        final int sectionFirstPosition;
        final WorkerContactItem contactItem;

        LineItem(String text, int sectionFirstPosition, WorkerContactItem contactItem) {
            this.text = text;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = contactItem;
        }
    }
}
