/*
 * Builds a sectioned, alphabetical contact list for a RecyclerView by flattening resident contacts
 * into one list of LineItem rows, putting a header row before each contact whose uppercased first
 * letter differs from the previous contact's. Equal letters only share a section when they are
 * adjacent, so callers pass contacts already ordered by name. The constructor, updateList and
 * animateTo build rows the same way; onBindViewHolder then gives each row's view GridSLM layout
 * params that carry its section's first position. animateTo reconciles a freshly built list with
 * the current one through removal, addition and move passes.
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

public class ResidentsContactsAdapter extends RecyclerView.Adapter<ResidentContactItemViewHolder>
{
    private final Context mContext;
    /**
     * Flat row list in display order: headers and contacts interleaved, so adapter positions index
     * straight into it.
     */
    private final ArrayList<LineItem> mItems;

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int LINEAR = 0;
    private FragmentActivity activity;

    /**
     * Header display mode copied into each header's GridSLM.LayoutParams when it is bound.
     */
    private int mHeaderDisplay;
    /**
     * When false, header start and end margins are marked automatic and non-inline headers wrap
     * their content.
     */
    private boolean mMarginsFixed;

    public ResidentsContactsAdapter(Context context, int headerDisplay,List<ResidentContactItem> mResidentContactItems,FragmentActivity activity)
    {
        mContext = context;
        this.activity=activity;

        mHeaderDisplay = headerDisplay;

        mItems = new ArrayList<>();

        int headerCount = 0;
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        // Starts empty so the first contact never matches it and always gets a header.
        String header = "";

        for (int i=0;i<mResidentContactItems.size();i++)
        {
            String str ;
            // Section key is the first character of the uppercased name; a name of length zero
            // makes substring throw StringIndexOutOfBoundsException.
            str=mResidentContactItems.get(i).getName().toUpperCase().substring(0,1);
            if(!TextUtils.equals(header,str))
            {
                header = str;
                // Alternates 0, 1, 0, ... for successive sections; starting from -1 makes the
                // first section 0.
                sectionManager = (sectionManager + 1) % 2;
                // position in the adapter: item index plus the headers inserted before it
                sectionFirstPosition = i + headerCount;
                headerCount++;
                // Header rows carry the letter as text and no contact. Example: Adam, Anna, Bob
                // gives header A at 0 (first position 0), Adam 1, Anna 2, then header B at i=2 + 1
                // header = 3, Bob 4.
                mItems.add(new LineItem(str, true, sectionManager, sectionFirstPosition,null));
            }
            // Contact rows repeat their section's first position, which the layout manager uses to
            // find that section's header.
            mItems.add(new LineItem(mResidentContactItems.get(i).getName(), false, sectionManager, sectionFirstPosition, mResidentContactItems.get(i)));

        }
    }

    public boolean isItemHeader(int position)
    {
        return mItems.get(position).isHeader;
    }

    public String itemToString(int position)
    {
        return mItems.get(position).text;
    }

    @Override
    public ResidentContactItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        boolean isItemHeader = false;
        // viewType comes from getItemViewType, so header rows get the header layout and contact
        // rows the contact_row layout.
        if (viewType == VIEW_TYPE_HEADER)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item_resident,
                    parent, false);
            isItemHeader = true;
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_row,
                    parent, false);
            isItemHeader = false;
        }

        return new ResidentContactItemViewHolder(view, isItemHeader,activity);
    }

    @Override
    public void onBindViewHolder(ResidentContactItemViewHolder holder, int position)
    {
        LineItem item = mItems.get(position);
        View itemView = holder.itemView;

        holder.bind(item.text,item.contactItem,item.isHeader);

        // Converts whatever params the view already has into GridSLM params so the section fields
        // can be set.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (item.isHeader)
        {
            lp.headerDisplay = mHeaderDisplay;

            // Non-inline headers wrap their content when margins are automatic or the header
            // overlays the content; inline headers, and fixed margins without overlay, span the
            // full width.
            if (!lp.isHeaderInline() && (!mMarginsFixed || lp.isHeaderOverlay()))
            {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }

        // Every row, header or contact, is laid out by the linear section manager; the column
        // width is set on the params as well.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(item.sectionFirstPosition);

        itemView.setLayoutParams(lp);

    }

    @Override
    public int getItemViewType(int position)
    {
        return (mItems.get(position).isHeader)
                ? VIEW_TYPE_HEADER
                : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public void setHeaderDisplay(int headerDisplay)
    {
        mHeaderDisplay = headerDisplay;
        // Only header rows are re-bound, because only their layout params depend on display mode
        // and margins.
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean marginsFixed)
    {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges()
    {
        for (int i = 0; i < mItems.size(); i++)
        {
            LineItem item = mItems.get(i);
            if (item.isHeader)
            {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * One display row; value equality over every field lets the animateTo passes find rows with
     * contains and indexOf.
     */
    private static class LineItem
    {
        public int sectionManager;
        public int sectionFirstPosition;
        public boolean isHeader;
        public String text;
        public ResidentContactItem contactItem;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition,ResidentContactItem contactItem)
        {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem=contactItem;
        }

        @Override
        public boolean equals(Object o)
        {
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
        public int hashCode()
        {
            // Uses the same fields as equals, so equal rows hash alike.
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + (isHeader ? 1 : 0);
            result = 31 * result + sectionManager;
            result = 31 * result + sectionFirstPosition;
            result = 31 * result + (contactItem != null ? contactItem.hashCode() : 0);
            return result;
        }
    }

    public void updateList(List<ResidentContactItem> list) {
        mItems.clear();
        int headerCount = 0;
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        String header = "";

         for (int i=0;i<list.size();i++)
        {
            String str ;
            str=list.get(i).getName().toUpperCase().substring(0,1);
            if(!TextUtils.equals(header,str))
            {
                header = str;
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = i + headerCount;
                headerCount++;
                mItems.add(new LineItem(str, true, sectionManager, sectionFirstPosition,null));
            }
            mItems.add(new LineItem(list.get(i).getName(), false, sectionManager, sectionFirstPosition, list.get(i)));

        }
        // Replaces the rows without per-item animations; the whole list is re-bound.
        notifyDataSetChanged();
    }

    public void animateTo(List<ResidentContactItem> models) {
        // New rows go into a separate list so the diff passes can compare them with the current
        // mItems.
        List<LineItem> mItemList = new ArrayList<>();

        int headerCount = 0;
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        String header = "";

        for (int i=0;i<models.size();i++)
        {
            String str ;
            str=models.get(i).getName().toUpperCase().substring(0,1);
            if(!TextUtils.equals(header,str))
            {
                header = str;
                sectionManager = (sectionManager + 1) % 2;
                sectionFirstPosition = i + headerCount;
                headerCount++;
                mItemList.add(new LineItem(str, true, sectionManager, sectionFirstPosition,null));
            }
            mItemList.add(new LineItem(models.get(i).getName(), false, sectionManager, sectionFirstPosition, models.get(i)));

        }

        // Removals run first so the later passes only meet current rows that also exist in the new
        // list.
        applyAndAnimateRemovals(mItemList);
        applyAndAnimateAdditions(mItemList);
        applyAndAnimateMovedItems(mItemList);
    }

    private void applyAndAnimateRemovals(List<LineItem> newModels) {
        // Walks backwards so removing index i does not shift rows still to be checked.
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
                // Inserts each missing row at its index in the new list, so inserted rows land
                // where the new list places them.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LineItem> newModels) {
        // indexOf returns the first equal row, so of two equal rows only the first is matched to
        // each target position.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LineItem model = newModels.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public LineItem removeItem(int position) {
        // Each mutator changes mItems first and then reports the same positions, keeping
        // RecyclerView's view of the data in step.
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

}
