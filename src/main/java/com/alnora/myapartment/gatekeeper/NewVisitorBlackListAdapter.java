/*
 * Groups blacklisted visitor entries into date sections for a sectioned RecyclerView, adding a
 * header row whenever the formatted timestamp date changes between consecutive entries. Rows are
 * LineItems holding the text, a header flag, an alternating section counter and the position of
 * their section's header. onBindViewHolder passes these to GridSLM layout params with the linear
 * section manager. updateList replaces all rows and redraws them; animateTo builds a new row list
 * and applies removals, insertions and moves through the item-level notify calls.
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

public class NewVisitorBlackListAdapter extends RecyclerView.Adapter<VisitorBlackListViewHolder> {

	/**
	 * getItemViewType returns only these two types, so onCreateViewHolder always inflates a view.
	 */
	private static final int VIEW_TYPE_HEADER = 1;
	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int LINEAR = 0;

    private final Context mContext;
    /**
     * The flattened header and content rows, in adapter order; every position-based method reads
     * or edits this list.
     */
    private final ArrayList<LineItem> mItems;
	private FragmentActivity activity;

	private int mHeaderDisplay;
    private boolean mMarginsFixed;

    public NewVisitorBlackListAdapter(Context context, int headerDisplay, List<VisitorBlackListItem> visitorBlackListItemArrayList, FragmentActivity activity) {
        mContext = context;
        this.activity=activity;
        mHeaderDisplay = headerDisplay;
        mItems = new ArrayList<>();
        int sectionFirstPosition = 0;
        int secManager = -1;
        int headerCount = 0;

        String previousDate = "";
        String nextDate;
        // Entries must arrive ordered by timestamp, because only a change from the previous
        // entry's date starts a section. Example with dates A, B, B: header A at 0, its row at 1,
        // header B at 1 + 1 = 2, and rows at 3 and 4.
        for(int i=0;i<visitorBlackListItemArrayList.size();i++){
            // A timestamp of -1 gives "", which matches the starting previousDate, so leading
            // entries without a time get no header and keep secManager at -1.
            nextDate = getDateInString(visitorBlackListItemArrayList.get(i).getTimeStamp());
            if(!TextUtils.equals(previousDate, nextDate)){
                secManager++;
                // Keeps the section counter alternating 0, 1, 0, 1.
                secManager = secManager % 2;

                // header position = items so far + headers so far
                sectionFirstPosition = i + headerCount;
                headerCount++;
                mItems.add(new LineItem(nextDate, true, secManager, sectionFirstPosition, null));

                previousDate = nextDate;
            }
            mItems.add(new LineItem(visitorBlackListItemArrayList.get(i).getVisitorName(), false,
                    secManager, sectionFirstPosition, visitorBlackListItemArrayList.get(i)));
        }

    }

    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    public String itemToString(int position) {
        // Header rows return their date text, and content rows return the visitor name.
        return mItems.get(position).text;
    }

    @Override
    public VisitorBlackListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		boolean isItemHeader = false;
		View view = null;
		switch (viewType){
			case VIEW_TYPE_CONTENT:
				isItemHeader = false;
				// Content rows use the all_suggestion_list_row layout. The holder gets
				// isItemHeader to pick which views to look up.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_suggestion_list_row, parent, false);
				break;
			case VIEW_TYPE_HEADER:
				isItemHeader = true;
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
				break;
		}
		return new VisitorBlackListViewHolder(view, isItemHeader, activity);
    }

    @Override
    public void onBindViewHolder(VisitorBlackListViewHolder holder, int position) {
        LineItem item = mItems.get(position);
		View itemView = holder.itemView;

        holder.bind(item.text, item.contactItem, item.isHeader, position);

        // The header options apply only to header rows. Every row gets the linear section manager,
        // the column width and its section's header position.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (item.isHeader) {
            lp.headerDisplay = mHeaderDisplay;
            // Headers fill the width when inline, or when margins are fixed and the header is not
            // an overlay; otherwise they wrap their content.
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
		// Always takes the LINEAR branch, so only isHeader decides the type.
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
     * Only header layout params depend on this setting, so only header rows are rebound.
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
     * Same sectioning as the constructor, followed by one full redraw without per-item animations.
     */
    public void updateList(List<VisitorBlackListItem> visitorBlackListItemArrayList){
        mItems.clear();
        int sectionFirstPosition = 0;
        int secManager = -1;
        int headerCount = 0;

        String previousDate = "";
        String nextDate;

        for(int i=0;i<visitorBlackListItemArrayList.size();i++){
            nextDate = getDateInString(visitorBlackListItemArrayList.get(i).getTimeStamp());

            if(!TextUtils.equals(previousDate, nextDate)){
                secManager++;
                secManager = secManager % 2;

                sectionFirstPosition = i + headerCount;
                headerCount++;
                mItems.add(new LineItem(nextDate, true, secManager, sectionFirstPosition, null));

                previousDate = nextDate;
            }
            mItems.add(new LineItem(visitorBlackListItemArrayList.get(i).getVisitorName(), false,
                    secManager, sectionFirstPosition, visitorBlackListItemArrayList.get(i)));
        }
        notifyDataSetChanged();
    }

    /**
     * LineItem here keeps Object's identity equals, so none of the freshly built rows match the
     * existing ones. The removal pass drops every current row, the addition pass inserts every new
     * row at its index, and the move pass then finds each row already in place.
     */
    public void animateTo(List<VisitorBlackListItem> visitorBlackListItemArrayList){

        List<LineItem> items = new ArrayList<>();
        int sectionFirstPosition = 0;
        int secManager = -1;
        int headerCount = 0;

        String previousDate = "";
        String nextDate;

        for(int i=0;i<visitorBlackListItemArrayList.size();i++){
            nextDate = getDateInString(visitorBlackListItemArrayList.get(i).getTimeStamp());

            if(!TextUtils.equals(previousDate, nextDate)){
                secManager++;
                secManager = secManager % 2;

                sectionFirstPosition = i + headerCount;
                headerCount++;
                items.add(new LineItem(nextDate, true, secManager, sectionFirstPosition, null));

                previousDate = nextDate;
            }
            items.add(new LineItem(visitorBlackListItemArrayList.get(i).getVisitorName(), false,
                    secManager, sectionFirstPosition, visitorBlackListItemArrayList.get(i)));
        }

        applyAndAnimateRemovals(items);
        applyAndAnimateAdditions(items);
        applyAndAnimateMovedItems(items);
    }

    /**
     * Runs backwards so that each removal leaves the indices still to be visited valid.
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
     * Inserts each missing row at the index it has in the new list.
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
     * From the last index backwards, moves any row whose current index differs from its target.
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
     * Each mutator edits mItems before sending the matching notification, so the adapter's count
     * agrees with the change RecyclerView animates.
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
     * One adapter row. A header has date text and a null contactItem, and a content row carries
     * the visitor name and its VisitorBlackListItem. There is no equals override, so list lookups
     * compare references.
     */
    static class LineItem {
        public VisitorBlackListItem contactItem;
        public boolean isHeader;
        public String text;
        public int sectionManager;
        public int sectionFirstPosition;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition, VisitorBlackListItem contactItem) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = contactItem;
        }
    }

    /**
     * Returns an empty string for -1, and otherwise the MMM dd, yyyy form that is used as the
     * section key. A null Long throws NullPointerException when unboxed.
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
