/*
 * Turns a flat list of material entries into a sectioned RecyclerView list, where a header row
 * labelled with a date starts each run of adjacent entries that share that date. The constructor,
 * updateList and animateTo build the same LineItem sequence. updateList swaps it in with a full
 * refresh, while animateTo moves the current list toward it in three passes (removals, insertions,
 * moves) so RecyclerView can animate each change. onBindViewHolder gives every row GridSLM layout
 * params that link it to its section header. setHeaderDisplay and setMarginsFixed change how
 * headers are placed and then rebind only the header rows.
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

public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int LINEAR = 0;

    private final Context mContext;
    /**
     * Holds the rows in display order, with headers placed between the content rows. Every adapter
     * position indexes this list.
     */
    private final ArrayList<LineItem> mItems;

    /**
     * False by default, so header margins stay auto until setMarginsFixed(true) is called.
     */
    private boolean mMarginsFixed;
    private int mHeaderDisplay;

    private FragmentActivity activity;

    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them to choose a
     * layout.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;

    /**
     * Groups the items into sections headed by their date.
     * @param context
     * @param headerDisplay
     * @param itemList
     * @param activity
     */
    public MaterialAdapter(final Context context, int headerDisplay, List<MaterialItem> itemList,FragmentActivity activity) {
        mContext = context;
        this.activity=activity;
        mHeaderDisplay = headerDisplay;

        mItems = new ArrayList<>();
        int group = -1;
        // oldTitle starts empty, and an item whose timestamp is -1 also gets an empty title.
        // Leading undated items therefore get no header, group -1 and first position 0.
        String oldTitle = "";
        String title;
        int margin = 0;
        for (int i = 0; i < itemList.size(); ++i) {
            title = getDateInString(itemList.get(i).getTimeStamp());
            if (!TextUtils.equals(oldTitle, title)) {
                ++group;
                // This flips between 0 and 1 for each new section: the first header gets ++(-1) =
                // 0, the second 1, and the third 2 % 2 = 0.
                group = group % 2;
                oldTitle = title;
                // position of the new section header
                margin = mItems.size();
                mItems.add(new LineItem(title, true, group, margin, null));
            }
            // Only adjacent items are grouped. For dates A, A, B the rows are header A at 0,
            // contents at 1 and 2 with first position 0, header B at 3, and content at 4 with
            // first position 3.
            mItems.add(new LineItem(itemList.get(i).getMaterialName(), false, group, margin, itemList.get(i)));
        }
    }

    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    public String itemToString(int position) {
        return mItems.get(position).text;
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        boolean isHeader = false;
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
            isHeader = true;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_material_list_row, parent, false);
            isHeader = false;
        }
        return new MaterialViewHolder(view, isHeader,activity);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final LineItem item = mItems.get(position);
        final View itemView = holder.itemView;

        ((MaterialViewHolder) holder).bind(item.text, item.contactItem, item.isHeader, position);
        // The params are rebuilt on every bind, so a recycled view picks up the current header
        // settings and section.
        GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (item.isHeader) {
            layoutParams.headerDisplay = mHeaderDisplay;
            // A header fills the width when it is inline, or when margins are fixed and it is not
            // an overlay. For example, an above-style header with auto margins wraps its content.
            layoutParams.width = layoutParams.isHeaderInline() || (mMarginsFixed && !layoutParams.isHeaderOverlay())
                    ? GridSLM.LayoutParams.MATCH_PARENT
                    : GridSLM.LayoutParams.WRAP_CONTENT;
            layoutParams.headerEndMarginIsAuto = !mMarginsFixed;
            layoutParams.headerStartMarginIsAuto = !mMarginsFixed;
        }
        layoutParams.setSlm(LinearSLM.ID);
        layoutParams.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        // Links the row to the index of its section header, which is how the layout manager groups
        // rows into sections.
        layoutParams.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * By changing the header display type we'll alter the position of the header itself
     *
     * @param type - GridSLM.LayoutParams.HEADER_ABOVE, GridSLM.LayoutParams.HEADER_INLINE,
     *             GridSLM.LayoutParams.HEADER_OVERLAY
     */
    public void setHeaderDisplay(int type) {
        mHeaderDisplay = type;
        // Only header positions are notified, because content rows do not depend on these
        // settings.
        notifyHeaderChanges();
    }

    /**
     * If true, the header views get fixed margins; if false, their margins are auto.
     *
     * @param fixed whether header margins are fixed
     */
    public void setMarginsFixed(boolean fixed) {
        mMarginsFixed = fixed;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); ++i) {
            if (mItems.get(i).isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    public void updateList(List<MaterialItem> itemList) {
        // Rebuilds every row and finishes with a single notifyDataSetChanged, so no per-row
        // animations run.
        mItems.clear();
        int group = -1;
        String oldTitle = "";
        String title;
        int margin = 0;
        for (int i = 0; i < itemList.size(); ++i) {
            title = getDateInString(itemList.get(i).getTimeStamp());
            if (!TextUtils.equals(oldTitle, title)) {
                ++group;
                group = group % 2;
                oldTitle = title;
                margin = mItems.size();
                mItems.add(new LineItem(title, true, group, margin, null));
            }
            mItems.add(new LineItem(itemList.get(i).getMaterialName(), false, group, margin, itemList.get(i)));
        }
        notifyDataSetChanged();
    }

    public void animateTo(List<MaterialItem> itemList) {
        List<LineItem> items = new ArrayList<>();

        int group = -1;
        String oldTitle = "";
        String title;
        int margin = 0;
        for (int i = 0; i < itemList.size(); ++i) {
            title = getDateInString(itemList.get(i).getTimeStamp());
            if (!TextUtils.equals(oldTitle, title)) {
                ++group;
                group = group % 2;
                oldTitle = title;
                margin = items.size();
                items.add(new LineItem(title, true, group, margin, null));
            }
            items.add(new LineItem(itemList.get(i).getMaterialName(), false, group, margin, itemList.get(i)));
        }

        // The order matters: removals run first so that the survivors' indexes shrink, additions
        // then insert at their new indexes, and moves settle what is left. Equality includes
        // sectionFirstPosition and the 0/1 group, so adding a section before existing ones changes
        // both values for later rows. Those rows are then removed and re-added instead of moved.
        applyAndAnimateRemovals(items);
        applyAndAnimateAdditions(items);
        applyAndAnimateMovedItems(items);
    }

    private void applyAndAnimateRemovals(List<LineItem> newItems) {
        // Walks backwards, so removing index i never shifts an index that has not been visited
        // yet.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final LineItem model = mItems.get(i);
            // LineItem compares its fields, so contains and indexOf match rebuilt equal items.
            if (!newItems.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LineItem> newItems) {
        // Inserts each row missing from mItems at that row's index in the new list, walking
        // forward.
        for (int i = 0, count = newItems.size(); i < count; i++) {
            final LineItem model = newItems.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LineItem> newItems) {
        // Walks from the end and moves each row that sits at a different index. indexOf returns
        // the first equal row.
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final LineItem model = newItems.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public LineItem removeItem(int position) {
        // Changes the list first and then notifies with the same index, so RecyclerView's
        // positions match mItems.
        final LineItem model = mItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, LineItem model) {
        mItems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // toPosition is applied to the list after the removal, which matches how notifyItemMoved
        // reads its arguments.
        final LineItem model = mItems.remove(fromPosition);
        mItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private String getDateInString(Long timestamp) {
        String ITEM_DATE_HEADER_FORMAT = "MMM dd, yyyy";
        // -1 marks a missing time and yields an empty title. Any other value is formatted with the
        // default time zone and locale as a short month name, a two-digit day and a four-digit
        // year.
        if (timestamp != -1) {
            Calendar calender = Calendar.getInstance();
            calender.setTimeInMillis(timestamp);
            Date date = calender.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(ITEM_DATE_HEADER_FORMAT);
            return sdf.format(date);
        } else {
            return "";
        }
    }


    /**
     * One adapter row. A header holds its date title and a null item, and a content row holds the
     * material name and its MaterialItem. sectionManager holds the alternating 0/1 group, and
     * sectionFirstPosition holds the index of the row's header.
     */
    static class LineItem {
        public MaterialItem contactItem;
        public int sectionManager;
        public int sectionFirstPosition;
        public boolean isHeader;
        public String text;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition, MaterialItem contactItem) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = contactItem;
        }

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

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, which keeps equal rows at equal hashes.
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + (isHeader ? 1 : 0);
            result = 31 * result + sectionManager;
            result = 31 * result + sectionFirstPosition;
            result = 31 * result + (contactItem != null ? contactItem.hashCode() : 0);
            return result;
        }
    }
}
