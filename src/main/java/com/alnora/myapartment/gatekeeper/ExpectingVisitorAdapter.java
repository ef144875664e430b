/*
 * Turns a list of expected visitors into RecyclerView rows grouped under date headers, using
 * GridSLM layout params with LinearSLM sections. The constructor, updateList and animateTo run the
 * same grouping pass. Items are walked in the given order, and a header LineItem is inserted each
 * time the formatted request date differs from the previous item's, so only neighbouring items
 * with the same date share a section. Every row stores the adapter position of its section header,
 * which onBindViewHolder passes to the layout manager. mItems drives counts, view types and
 * binding, and each path that changes it notifies the RecyclerView.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sectionalrecyclerview.GridSLM;
import com.alnora.myapartment.sectionalrecyclerview.LinearSLM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpectingVisitorAdapter extends RecyclerView.Adapter<ExpectingVisitorViewHolder> implements Filterable{

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int LINEAR = 0;

    private final Context mContext;

    /**
     * Adapter positions map one-to-one onto this list, header rows included; every change to it
     * must be followed by a matching notify call so the RecyclerView's positions stay in step.
     */
    private final ArrayList<LineItem> mItems;
    /**
     * GridSLM header display flags copied into each header's layout params on bind; change it
     * through setHeaderDisplay so header rows get rebound.
     */
    private int mHeaderDisplay;
    /**
     * False by default, so headers get auto start and end margins until setMarginsFixed(true) is
     * called.
     */
    private boolean mMarginsFixed;
    /**
     * One adapter row: either a date header (contactItem null, text is the formatted date) or a
     * visitor row (text is the visitor name). sectionFirstPosition is the adapter position of the
     * row's header, and sectionManager alternates 0 and 1 from one section to the next.
     */
    static class LineItem {
        public int sectionManager;
        public int sectionFirstPosition;
        public boolean isHeader;
        public String text;
        public ExpectingVisitorListItem contactItem;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition,
                        ExpectingVisitorListItem contactItem) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = contactItem;
        }
    }

    /**
     * Both lookups index mItems by adapter position, so position must lie in [0, getItemCount()).
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    public String itemToString(int position) {
        return mItems.get(position).text;
    }

    public ExpectingVisitorAdapter(Context context, int headerDisplay, List<ExpectingVisitorListItem> mExperctingVisitorListItems, FragmentActivity activity) {
        mContext = context;
        this.activity = activity;
        mHeaderDisplay = headerDisplay;

        mItems = new ArrayList<>();
        // Starting from the empty string means leading items whose requestTime is -1 (formatted as
        // "") match it and get no header; they keep sectionFirstPosition 0 and sectionManager -1.
        String lastHeader = "";
        int sectionManager = -1;
        int headerCount = 0;
        int sectionFirstPosition = 0;
        for (int i = 0; i < mExperctingVisitorListItems.size(); i++) {
            String header = getDateInString(mExperctingVisitorListItems.get(i).getRequestTime());

            if (!TextUtils.equals(lastHeader, header)) {
                // Starts from -1, so the first section gets 0, the next 1, then 0 again.
                sectionManager = (sectionManager + 1) % 2;
                // Header position is the source index plus the headers already placed. Example
                // with dates A, A, B: the A header lands at 0 (0+0) with rows at 1 and 2, and the
                // B header at 3 (source index 2 plus 1 earlier header).
                sectionFirstPosition = i + headerCount;
                lastHeader = header;
                headerCount += 1;
                mItems.add(new LineItem(header, true, sectionManager, sectionFirstPosition, null));
            }
            // Each visitor row follows its header and carries the same section data, so the layout
            // manager can reach the header from any row.
            mItems.add(new LineItem(mExperctingVisitorListItems.get(i).getVisitorName(), false, sectionManager, sectionFirstPosition, mExperctingVisitorListItems.get(i)));
        }
    }

    @Override
    public ExpectingVisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        boolean header;
        // The view type comes from getItemViewType, so header rows inflate header_item and the
        // holder is told to look up only its header text view.
        if (viewType == VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
            header = true;
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_expecting_visitor_row, parent, false);
            header = false;
        }

        return new ExpectingVisitorViewHolder(v, header, activity);
    }

    @Override
    public void onBindViewHolder(ExpectingVisitorViewHolder holder, int position) {
        LineItem item = mItems.get(position);
        View view = holder.itemView;

        // Header rows pass a null contactItem; the holder's header branch never reads it.
        holder.bind(item.text, item.contactItem, item.isHeader, position);

        // The existing params are converted to GridSLM params so the section fields below can be
        // set on them.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(view.getLayoutParams());

        if(item.isHeader) {
            lp.headerDisplay = mHeaderDisplay;
            // Headers span the full width when inline, or when margins are fixed and the header is
            // not an overlay; in every other case they wrap their content.
            if(lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Auto margins stay on only while margins are not fixed.
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }
        // Every section is laid out linearly, whatever sectionManager value the LineItem holds.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        // Ties this row to its section header's adapter position, computed when the list was
        // built.
        lp.setFirstPosition(item.sectionFirstPosition);

        view.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }


    private FragmentActivity activity;


    /**
     * Only header rows depend on mHeaderDisplay and mMarginsFixed, so only they are rebound, with
     * one notifyItemChanged per header.
     */
    private void notifyHeaderChanges() {
        for(int i = 0; i < mItems.size(); i++) {
            LineItem item = mItems.get(i);
            if(item.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebuilds mItems with the same grouping pass as the constructor, then redraws everything
     * through notifyDataSetChanged, without per-item animations.
     */
    public void updateList(List<ExpectingVisitorListItem> mExperctingVisitorListItems) {
        mItems.clear();
        String lastHeader = "";
        int sectionManager = -1;
        int headerCount = 0;
        int sectionFirstPosition = 0;
        for (int i = 0; i < mExperctingVisitorListItems.size(); i++) {
            String header = getDateInString(mExperctingVisitorListItems.get(i).getRequestTime());

            if (!TextUtils.equals(lastHeader, header)) {
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = i + headerCount;
                lastHeader = header;
                headerCount += 1;
                mItems.add(new LineItem(header, true, sectionManager, sectionFirstPosition, null));
            }
            mItems.add(new LineItem(mExperctingVisitorListItems.get(i).getVisitorName(), false, sectionManager, sectionFirstPosition, mExperctingVisitorListItems.get(i)));
        }
        this.notifyDataSetChanged();
    }

    /**
     * Builds the target row list with the grouping pass, then changes mItems toward it in three
     * steps: removals, additions, then moves. Each step works on the indices left by the one
     * before it.
     */
    public void animateTo(List<ExpectingVisitorListItem> mExperctingVisitorListItems) {

        List<LineItem> newModels = new ArrayList<>();

        String lastHeader = "";
        int sectionManager = -1;
        int headerCount = 0;
        int sectionFirstPosition = 0;
        for (int i = 0; i < mExperctingVisitorListItems.size(); i++) {
            String header = getDateInString(mExperctingVisitorListItems.get(i).getRequestTime());

            if (!TextUtils.equals(lastHeader, header)) {
                // Insert new header view and update section data.
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = i + headerCount;
                lastHeader = header;
                headerCount += 1;
                newModels.add(new LineItem(header, true, sectionManager, sectionFirstPosition, null));
            }

            newModels.add(new LineItem(mExperctingVisitorListItems.get(i).getVisitorName(), false, sectionManager, sectionFirstPosition, mExperctingVisitorListItems.get(i)));
        }

        applyAndAnimateRemovals(newModels);
        applyAndAnimateAdditions(newModels);
        applyAndAnimateMovedItems(newModels);
    }

    /**
     * Walks backwards so removing index i never shifts an index that is still to be visited.
     * List.contains compares LineItems by reference, since LineItem does not override equals.
     */
    private void applyAndAnimateRemovals(List<LineItem> newModels) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final LineItem model = mItems.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Walks the target list forward and inserts each row not already in mItems at its target
     * index.
     */
    private void applyAndAnimateAdditions(List<LineItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LineItem model = newModels.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks target positions from the end and moves any row found at a different index; indexOf
     * returns -1 for rows not present, and those are skipped.
     */
    private void applyAndAnimateMovedItems(List<LineItem> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LineItem model = newModels.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each helper changes mItems first and then sends the matching notification, so the
     * RecyclerView reads the already-updated list.
     */
    public LineItem removeItem(int position) {
        final LineItem model = mItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, LineItem model) {
        mItems.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * A remove followed by an insert keeps the other rows in their relative order; notifyItemMoved
     * reports the same from/to pair.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final LineItem model = mItems.remove(fromPosition);
        mItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Formats the time as a day key (abbreviated month, two-digit day, four-digit year) in the
     * default time zone and locale, and items with equal keys share a header. A value of -1 gives
     * an empty string.
     */
    private String getDateInString(Long datetime) {
        if(datetime != -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(datetime);
            Date date = cal.getTime();
            return new SimpleDateFormat("MMM dd, yyyy").format(date);
        } else {
            return "";
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
