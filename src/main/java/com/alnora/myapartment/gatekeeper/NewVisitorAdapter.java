/*
 * Turns a list of visitor entries into a flat row list for a sectioned RecyclerView, adding a
 * header row each time the formatted request date changes. Each row is a LineItem that carries its
 * text, a header flag, an alternating section counter and the adapter position of its section's
 * header. onBindViewHolder passes that position and the header options to GridSLM layout params
 * with the linear section manager. The rows can be replaced wholesale with updateList, or diffed
 * with animateTo, which applies removals, insertions and moves so RecyclerView can animate them.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sectionalrecyclerview.GridSLM;
import com.alnora.myapartment.sectionalrecyclerview.LinearSLM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewVisitorAdapter extends RecyclerView.Adapter<NewVisitorViewHolder> {

	/**
	 * getItemViewType returns only these two types, so onCreateViewHolder always inflates a view.
	 */
	private static final int VIEW_TYPE_HEADER = 1;
	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int LINEAR = 0;

    private final Context mContext;
    /**
     * The flattened header and content rows, in adapter order. Every position-based call indexes
     * this list.
     */
    private final ArrayList<LineItem> mItems;
	private FragmentActivity activity;

	private int mHeaderDisplay;
    private boolean mMarginsFixed;

    public NewVisitorAdapter(Context context, int headerDisplay, List<VisitorListItem> visitorListItemArrayList, FragmentActivity activity) {
        mContext = context;
        this.activity=activity;
        mHeaderDisplay = headerDisplay;
        mItems = new ArrayList<>();
        int sectionFirstPosition = 0;
        int secManager = -1;
        int headerCount = 0;

        String previousDate = "";
        String nextDate;
        // Only consecutive equal dates share a section, so the input must already be ordered by
        // request time; otherwise one date gets several headers. Example with dates A, A, B:
        // header A at 0, rows at 1 and 2, then header B at 2 + 1 = 3 and its row at 4.
        for(int i=0;i<visitorListItemArrayList.size();i++){
            // A time of -1 formats to "", which equals the starting previousDate. Leading rows
            // with no time therefore get no header, section position 0 and secManager -1.
            nextDate = getDateInString(visitorListItemArrayList.get(i).getVisitorRequestTime());
            if(!TextUtils.equals(previousDate, nextDate)){
                secManager++;
                // secManager runs 0, 1, 0, 1 over the successive sections.
                secManager = secManager % 2;

                // header position = items so far + headers so far
                sectionFirstPosition = i + headerCount;
                headerCount++;
                mItems.add(new LineItem(nextDate, true, secManager, sectionFirstPosition, null));

                previousDate = nextDate;
            }
            mItems.add(new LineItem(visitorListItemArrayList.get(i).getVisitorName(), false,
                    secManager, sectionFirstPosition, visitorListItemArrayList.get(i)));
        }
    }

    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    /**
     * Returns the date text for a header row, or the visitor name for a content row.
     */
    public String itemToString(int position) {
        return mItems.get(position).text;
    }

    @Override
    public NewVisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		boolean isItemHeader = false;
		View view = null;
		switch (viewType){
			case VIEW_TYPE_CONTENT:
				isItemHeader = false;
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_visitor_list_row, parent, false);
				break;
			case VIEW_TYPE_HEADER:
				isItemHeader = true;
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
				break;
		}
		// Every holder gets the activity, which its bind uses for resources and navigation.
		return new NewVisitorViewHolder(view, isItemHeader, activity);
    }

    @Override
    public void onBindViewHolder(NewVisitorViewHolder holder, int position) {
        LineItem item = mItems.get(position);
		View itemView = holder.itemView;

        holder.bind(item.text, item.contactItem, item.isHeader, position);

        // Each bind rebuilds the layout params from the view's current ones. Every row then gets
        // the linear section manager, the grid column width and the position of its section's
        // header.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (item.isHeader) {
            lp.headerDisplay = mHeaderDisplay;
            // Headers fill the width when they are inline, or when margins are fixed and the
            // header does not overlay; otherwise they wrap their content. Start and end margins
            // stay automatic only while margins are not fixed.
            if (lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
		// The switch always takes the LINEAR branch, so the returned type depends only on
		// isHeader.
		int viewType = LINEAR;
		switch (viewType) {
			case LINEAR:
				viewType = mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
				break;
		}
		return viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Only header layout params read mHeaderDisplay and mMarginsFixed, so only header rows are
     * rebound.
     */
    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            LineItem item = mItems.get(i);
            if (item.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebuilds the rows the same way the constructor does, then redraws everything at once without
     * per-item animations.
     */
    public void updateList(List<VisitorListItem> visitorListItemArrayList){
        mItems.clear();
        int sectionFirstPosition = 0;
        int secManager = -1;
        int headerCount = 0;

        String previousDate = "";
        String nextDate;

        for(int i=0;i<visitorListItemArrayList.size();i++){
            nextDate = getDateInString(visitorListItemArrayList.get(i).getVisitorRequestTime());

            if(!TextUtils.equals(previousDate, nextDate)){
                secManager++;
                secManager = secManager % 2;

                sectionFirstPosition = i + headerCount;
                headerCount++;
                mItems.add(new LineItem(nextDate, true, secManager, sectionFirstPosition, null));

                previousDate = nextDate;
            }
            mItems.add(new LineItem(visitorListItemArrayList.get(i).getVisitorName(), false,
                    secManager, sectionFirstPosition, visitorListItemArrayList.get(i)));
        }
        notifyDataSetChanged();
    }

    /**
     * Equality includes sectionFirstPosition, so a row whose header position shifts counts as a
     * different row. Adding a new date section at the top shifts every later section's position,
     * so those rows are removed and inserted again instead of moved.
     */
    public void animateTo(List<VisitorListItem> visitorListItemArrayList){

        List<LineItem> items = new ArrayList<>();
        int sectionFirstPosition = 0;
        int secManager = -1;
        int headerCount = 0;

        String previousDate = "";
        String nextDate;

        for(int i=0;i<visitorListItemArrayList.size();i++){
            nextDate = getDateInString(visitorListItemArrayList.get(i).getVisitorRequestTime());

            if(!TextUtils.equals(previousDate, nextDate)){
                secManager++;
                secManager = secManager % 2;

                sectionFirstPosition = i + headerCount;
                headerCount++;
                items.add(new LineItem(nextDate, true, secManager, sectionFirstPosition, null));

                previousDate = nextDate;
            }
            items.add(new LineItem(visitorListItemArrayList.get(i).getVisitorName(), false,
                    secManager, sectionFirstPosition, visitorListItemArrayList.get(i)));
        }

        // Removals run first so the later passes only see surviving rows. All three passes match
        // through LineItem.equals, which compares the row's fields.
        applyAndAnimateRemovals(items);
        applyAndAnimateAdditions(items);
        applyAndAnimateMovedItems(items);
    }

    private void applyAndAnimateRemovals(List<LineItem> newModels) {
        // Walks backwards so that removing index i leaves the indices still to be visited
        // unchanged.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final LineItem model = mItems.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LineItem> newModels) {
        // Inserts each row that is still missing at the index it has in the new list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LineItem model = newModels.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LineItem> newModels) {
        // From the last target index backwards, moves each surviving row that is not yet at its
        // index in the new list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LineItem model = newModels.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each mutator changes mItems first and then sends the matching fine-grained notification, so
     * RecyclerView animates the change.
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

    public void moveItem(int fromPosition, int toPosition) {
        final LineItem model = mItems.remove(fromPosition);
        mItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * One adapter row. A header holds date text and a null contactItem; a content row holds the
     * visitor name and its VisitorListItem.
     */
    static class LineItem {
        public VisitorListItem contactItem;
        public boolean isHeader;
        public String text;
        public int sectionManager;
        public int sectionFirstPosition;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition, VisitorListItem contactItem) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = contactItem;
        }

        /**
         * Value equality over every field, with contactItem compared through
         * VisitorListItem.equals. The contains and indexOf calls in the animateTo passes rely on
         * it to match old rows with new ones.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LineItem)) return false;
            LineItem other = (LineItem) o;
            return isHeader == other.isHeader
                    && sectionManager == other.sectionManager
                    && sectionFirstPosition == other.sectionFirstPosition
                    && TextUtils.equals(text, other.text)
                    && (contactItem == null ? other.contactItem == null : contactItem.equals(other.contactItem));
        }

        /**
         * Mixes the same fields that equals compares, with the usual factor 31, so equal rows hash
         * alike.
         */
        @Override
        public int hashCode() {
            int result = isHeader ? 1 : 0;
            result = 31 * result + sectionManager;
            result = 31 * result + sectionFirstPosition;
            result = 31 * result + (text != null ? text.hashCode() : 0);
            result = 31 * result + (contactItem != null ? contactItem.hashCode() : 0);
            return result;
        }

    }

    /**
     * Returns an empty string for -1, and otherwise the MMM dd, yyyy form, which serves as the
     * section key. A null Long throws NullPointerException on unboxing.
     */
    private String getDateInString(Long timeStamp){
        String readTime="";
        if(timeStamp!=-1){
            Calendar cal = Calendar.getInstance();

            /* date formatter in local timezone */
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
            cal.setTimeInMillis(timeStamp);
            Date mydate = cal.getTime();
            readTime = simpleDateFormat.format(mydate);
        }
        return readTime;
    }
}
