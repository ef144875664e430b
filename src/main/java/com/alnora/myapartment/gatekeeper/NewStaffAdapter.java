/*
 * Feeds a sectioned staff list to a RecyclerView laid out by the sectional recycler library. Staff
 * entries are flattened into LineItems, with a date header row inserted wherever the check-in day
 * changes. The constructor, updateList and animateTo all build this same flattening. updateList
 * swaps it in with a full refresh, while animateTo compares it with the current list and applies
 * item-level removes, inserts and moves. onBindViewHolder fills each row through
 * NewStaffViewHolder and sets GridSLM layout params that tie every row to its section's header
 * position.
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

public class NewStaffAdapter extends RecyclerView.Adapter<NewStaffViewHolder> {
    private static final int LINEAR = 0;

    /**
     * getItemViewType returns these view types, and onCreateViewHolder picks header_item or
     * staff_list_row from them.
     */
    private final static int VIEW_TYPE_HEADER = 1;
    private final static int VIEW_TYPE_CONTENT = 0;

    private final Context mContext;
    private final ArrayList<LineItem> mItems;
    private FragmentActivity activity;
    private int roleType;
    private int mHeaderDisplay;
    private boolean mMarginsFixed;

    public NewStaffAdapter(Context context, int headerDisplay, List<StaffListItem> list,FragmentActivity activity,int roleType) {
        mContext = context;
        this.activity = activity;
        this.roleType = roleType;
        mHeaderDisplay = headerDisplay;

        mItems = new ArrayList<>();
        String lastHeader = "";

        int sectionManager = -1;
        int sectionFirstPosition = 0;
        //Populate your data into the adapter
        for (int i = 0; i < list.size(); i++) {
            String header = getDateInString(list.get(i).getTimeOnCheckIn());
            if (!TextUtils.equals(lastHeader, header)) {
                // Insert new header view and update section data.
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = mItems.size();
                mItems.add(new LineItem(header, true, sectionManager, sectionFirstPosition,null));
                lastHeader = header;
            }
            mItems.add(new LineItem(list.get(i).getPersonFirstName(), false, sectionManager, sectionFirstPosition, list.get(i)));
        }
    }

    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    public String itemToString(int position) {
        return mItems.get(position).text;
    }

    @Override
    public NewStaffViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        boolean isVisitor;
        if (i == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item,
                    parent, false);
            isVisitor=true;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_list_row, parent, false);
            isVisitor=false;
        }
        return new NewStaffViewHolder(view, isVisitor,activity,roleType);
    }

    @Override
    public void onBindViewHolder(NewStaffViewHolder holder, int i) {

        LineItem lineItem = mItems.get(i);

        View itemView = holder.itemView;
        // The position passed is the flat adapter index, with headers counted.
        holder.bind(lineItem.text,lineItem.contactItem,lineItem.isHeader,i);

        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (lineItem.isHeader) {
            lp.headerDisplay = mHeaderDisplay;
            // A header that is not inline wraps its content when margins are auto or it overlays;
            // otherwise, and for inline headers, it spans the row.
            if (!lp.isHeaderInline() && (!mMarginsFixed || lp.isHeaderOverlay())) {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            }
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }
        // Every row uses the linear section manager, whatever its sectionManager value; the first
        // position links the row to its header.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(lineItem.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return (mItems.get(position).isHeader) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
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

    /**
     * Rebinds only header rows, since only their params depend on mHeaderDisplay and
     * mMarginsFixed.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            LineItem li = mItems.get(i);
            if (li.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    public void updateList(List<StaffListItem> list)
    {
        // Rebuilds the list in place and refreshes everything at once, without item animations.
        mItems.clear();

        String lastHeader = "";

        int sectionManager = -1;
        int sectionFirstPosition = 0;
        //Populate your data into the adapter
        for (int i = 0; i < list.size(); i++) {
            String header = getDateInString(list.get(i).getTimeOnCheckIn());
            if (!TextUtils.equals(lastHeader, header)) {
                // Insert new header view and update section data.
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = mItems.size();
                mItems.add(new LineItem(header, true, sectionManager, sectionFirstPosition,null));
                lastHeader = header;
            }
            mItems.add(new LineItem(list.get(i).getPersonFirstName(), false, sectionManager, sectionFirstPosition, list.get(i)));
        }

        notifyDataSetChanged();
    }

    /**
     * One flat row: either a header, whose text is the day and whose contactItem is null, or a
     * staff entry, whose text is the first name.
     */
    static class LineItem {
        public int sectionManager, sectionFirstPosition;
        public boolean isHeader;
        public String text;
        public StaffListItem contactItem;
        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition,StaffListItem contactItem) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem=contactItem;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof LineItem)) return false;
            LineItem o = (LineItem) obj;
            return isHeader == o.isHeader && sectionFirstPosition == o.sectionFirstPosition
                    && TextUtils.equals(text, o.text)
                    && (contactItem == null ? o.contactItem == null : contactItem.equals(o.contactItem));
        }

        @Override
        public int hashCode() {
            int h = (text == null ? 0 : text.hashCode()) * 31 + (isHeader ? 1 : 0);
            h = h * 31 + sectionFirstPosition;
            return h * 31 + (contactItem == null ? 0 : contactItem.hashCode());
        }
    }

    public void animateTo(List<StaffListItem> items) {
        List<LineItem> newModels=new ArrayList<>();
        String lastHeader = "";

        int sectionManager = -1;
        int sectionFirstPosition = 0;
        //Populate your data into the adapter
        for (int i = 0; i < items.size(); i++) {
            String header = getDateInString(items.get(i).getTimeOnCheckIn());
            if (!TextUtils.equals(lastHeader, header)) {
                // Insert new header view and update section data.
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = newModels.size();
                newModels.add(new LineItem(header, true, sectionManager, sectionFirstPosition,null));
                lastHeader = header;
            }
            newModels.add(new LineItem(items.get(i).getPersonFirstName(), false, sectionManager, sectionFirstPosition, items.get(i)));
        }
        // Order matters: removals run first, walking backwards so the remaining indices stay
        // valid; then inserts go in at their target index; then moves run from the end. Each
        // contains or indexOf is a linear scan, so the comparison is quadratic in list size.
        applyAndAnimateRemovals(newModels);
        applyAndAnimateAdditions(newModels);
        applyAndAnimateMovedItems(newModels);
    }

    private void applyAndAnimateRemovals(List<LineItem> newModels) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final LineItem model = mItems.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LineItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LineItem model = newModels.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LineItem> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LineItem model = newModels.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            // Each item still found at a different index is moved into its target slot.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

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

    private String getDateInString(Long timeStamp){
        String date="";
        // -1 marks a missing check-in time and groups the entry under an empty header; a null Long
        // would throw on unboxing. Otherwise the day is formatted as a month abbreviation, a
        // two-digit day and a four-digit year, in the default locale and time zone.
        if(timeStamp!=-1L) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeStamp);
            Date d = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
            date=sdf.format(d);
        }
        return date;
    }


}
