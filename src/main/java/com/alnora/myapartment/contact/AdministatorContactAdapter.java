/*
 * Turns a list of contacts, expected to arrive grouped by category, into RecyclerView rows in
 * which a header row opens each run of equal categories, and binds every row with sectioned layout
 * params. The constructor, updateList and animateTo all build the same header-plus-content
 * sequence. updateList swaps the sequence in and redraws everything. animateTo applies it through
 * removals, then additions, then moves, and each step notifies its matching change.
 * setHeaderDisplay and setMarginsFixed change shared header settings and re-bind only header rows,
 * and onBindViewHolder reads those settings on every bind.
 */
package com.alnora.myapartment.contact;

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

import java.util.ArrayList;
import java.util.List;

public class AdministatorContactAdapter extends RecyclerView.Adapter<AdmistatorContactViewHolder> {
    /**
     * Returned by getItemViewType and tested in onCreateViewHolder to choose between the header
     * layout and the contact row layout.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;

    private static final int LINEAR = 0;

    private final ArrayList<LineItem> mItems;
    private final Context mContext;
    private FragmentActivity activity;
    /**
     * Header display mode copied into every header's layout params at bind time; set by the
     * constructor and by setHeaderDisplay.
     */
    private int mHeaderDisplay;
    /**
     * When true, header margins are not automatic and non-overlay headers span the full width;
     * starts false.
     */
    private boolean mMarginsFixed;

    /**
     * Walks data once, adding a header row whenever the category differs from the previous one,
     * then a content row. sectionFirstPosition is the adapter index of that header: i counts
     * contacts and section counts headers already added. For categories [A, A, B], A's header
     * lands at 0 (0+0), its contacts at 1 and 2, and B's header at 3 (2+1). sectionManager
     * alternates 0, 1, 0 from one section to the next.
     */
    public AdministatorContactAdapter(Context context, int headerDisplay, List<ResidentContactItem> data, FragmentActivity activity) {
        mContext = context;
        this.activity = activity;
        mHeaderDisplay = headerDisplay;
        mItems = new ArrayList<>();
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        int section = 0;
        String categoryPreviousValue = "";
        for (int i = 0; i < data.size(); i++) {
            String category = data.get(i).getCategory();
            if (!TextUtils.equals(categoryPreviousValue, category)) {
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = i + section;
                section++;
                mItems.add(new LineItem(category, true, sectionManager, sectionFirstPosition, null));
                categoryPreviousValue = category;
            }
            mItems.add(new LineItem(data.get(i).getCategory(), false, sectionManager, sectionFirstPosition, data.get(i)));
        }
    }

    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    public String itemToString(int position) {
        return mItems.get(position).text;
    }

    @Override
    public AdmistatorContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isHeader = false;
        View itemView = null;
        if (viewType == VIEW_TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_item, parent, false);
            isHeader = true;
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.worker_contact_row, parent, false);
        }

        return new AdmistatorContactViewHolder(itemView, isHeader, activity);
    }

    @Override
    public void onBindViewHolder(AdmistatorContactViewHolder holder, int position) {
        LineItem item = mItems.get(position);

        final View itemView = holder.itemView;
        holder.bind(item.text, item.contactItem, item.isHeader);
        // Header rows get the display mode, a width and a margin mode from the current settings.
        // Every row, header or not, gets the linear section manager, the grid column width and the
        // adapter index of its section header, and the layout manager groups rows by that index.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (item.isHeader) {

            lp.headerDisplay = mHeaderDisplay;

            // Inline headers fill the width, and so do non-overlay headers when margins are fixed;
            // all other headers wrap their content.
            if (lp.isHeaderInline()
                    || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Margins are automatic exactly when mMarginsFixed is false.
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }
        // The linear manager is set for every row regardless of the sectionManager value stored in
        // the row.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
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

    /**
     * Scans all rows and notifies only the headers, so content rows are not re-bound when header
     * settings change.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            LineItem li = mItems.get(i);
            if (li.isHeader) {
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Rebuilds the rows with the same section arithmetic as the constructor, but content rows
     * carry the contact's name as text. The whole list is then redrawn without item animations.
     */
    public void updateList(List<ResidentContactItem> data) {
        mItems.clear();
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        int section = 0;
        String categoryPreviousValue = "";
        for (int i = 0; i < data.size(); i++) {
            String category = data.get(i).getCategory();
            if (!TextUtils.equals(categoryPreviousValue, category)) {
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = i + section;
                section++;
                mItems.add(new LineItem(category, true, sectionManager, sectionFirstPosition, null));
                categoryPreviousValue = category;
            }
            mItems.add(new LineItem(data.get(i).getName(), false, sectionManager, sectionFirstPosition, data.get(i)));
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the target rows in tempList the same way as updateList, then edits mItems toward them
     * in three passes. Removals run first so that the later passes only see rows that also exist
     * in the target.
     */
    public void animateTo(List<ResidentContactItem> models) {
        List<LineItem> tempList = new ArrayList<>();
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        int section = 0;
        String categoryPreviousValue = "";
        for (int i = 0; i < models.size(); i++) {
            String category = models.get(i).getCategory();
            if (!TextUtils.equals(categoryPreviousValue, category)) {
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = i + section;
                section++;
                tempList.add(new LineItem(category, true, sectionManager, sectionFirstPosition, null));
                categoryPreviousValue = category;
            }
            tempList.add(new LineItem(models.get(i).getName(), false, sectionManager, sectionFirstPosition, models.get(i)));
        }
        applyAndAnimateRemovals(tempList);
        applyAndAnimateAdditions(tempList);
        applyAndAnimateMovedItems(tempList);
    }

    /**
     * Goes from the end so that removing an index does not shift the rows not yet visited.
     * contains relies on LineItem.equals, which LineItem does not override, so a row matches only
     * the very same object.
     */
    private void applyAndAnimateRemovals(List<LineItem> newModels) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (!newModels.contains(mItems.get(i))) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each target row that is absent from mItems at its target index. Going front to back
     * means earlier target positions are already filled when later rows are inserted.
     */
    private void applyAndAnimateAdditions(List<LineItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            LineItem model = newModels.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Goes from the last target position backward and moves any row found elsewhere. indexOf is
     * searched again at each step because every move shifts the indices in between.
     */
    private void applyAndAnimateMovedItems(List<LineItem> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            LineItem model = newModels.get(toPosition);
            int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes the row and notifies the removal at the same index, so the view stays in step with
     * mItems; returns the removed row.
     */
    public LineItem removeItem(int position) {
        final LineItem item = mItems.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /**
     * Inserts before the row currently at position; a position equal to the size appends.
     */
    public void addItem(int position, LineItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes and then reinserts, so toPosition is read against the list after the removal, which
     * matches the from/to meaning of notifyItemMoved.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final LineItem item = mItems.remove(fromPosition);
        mItems.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * One adapter row. A header carries the category text and a null contact, and a content row
     * carries its contact. sectionFirstPosition points at the header of the row's section.
     */
    private static class LineItem {
        public boolean isHeader;
        public String text;
        public int sectionManager;
        public int sectionFirstPosition;
        public ResidentContactItem contactItem;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition, ResidentContactItem data) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = data;
        }
    }
}
