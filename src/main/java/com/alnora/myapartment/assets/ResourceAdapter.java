/*
 * Feeds a RecyclerView with service status rows and treats a null entry as a loading row with an
 * indeterminate progress bar. Next to the displayed list it keeps a sectioned list of LineItem
 * entries, where each run of consecutive items with the same resource name is preceded by a header
 * entry. The rows shown, their count and their types all come from mResource_Item. The sectioned
 * list mItems is what animateTo diffs with removals, additions and moves before a full redraw,
 * while updateList rebuilds it and redraws at once.
 */
package com.alnora.myapartment.assets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LINEAR = 0;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    /**
     * Header LineItems, with a null contactItem, precede each run of equal names, followed by one
     * LineItem per item. For names A, A, B it holds header A, A, A, header B, B, and the second
     * section's sectionFirstPosition is 3.
     */
    private ArrayList<LineItem> mItems;
    /**
     * The list the RecyclerView actually shows; null entries in it become loading rows.
     */
    private List<ServiceStatusItem> mResource_Item;
    Context context;
    private int mHeaderDisplay;
    private boolean mMarginsFixed;

    /**
     * Keeps the given list and builds mItems from it; neither the list nor any entry may be null
     * here, since each entry's name is read.
     */
    public ResourceAdapter(List<ServiceStatusItem> resource_items, Context context) {
        mResource_Item = resource_items;
        this.context = context;
        mItems = new ArrayList<>();

        // lastHeader starts empty, so a first item whose name is the empty string gets no header
        // entry.
        String lastHeader = "";
        int headerCount = 0;
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        for (int i = 0; i < resource_items.size(); i++) {
            String header = resource_items.get(i).getResource_name();
            if (!TextUtils.equals(lastHeader, header)) {
                lastHeader = header;
                // A header's index in mItems is the item index plus the headers already added:
                // with names A, A, B, B's header lands at 2 + 1 = 3.
                sectionFirstPosition = i + headerCount;
                // Alternates 0, 1, 0, ... from one section to the next.
                sectionManager = (sectionManager + 1) % 2;
                headerCount += 1;
                mItems.add(new LineItem(header, true, sectionManager, sectionFirstPosition, null));
            }
            mItems.add(new LineItem(resource_items.get(i).getResource_name(), false, sectionManager, sectionFirstPosition, resource_items.get(i)));
        }
    }

    /**
     * Replaces the shown list and rebuilds mItems as the constructor does, then redraws every row
     * without animation.
     */
    public void updateList(List<ServiceStatusItem> resource_items) {
        mResource_Item = resource_items;
        mItems.clear();
        String lastHeader = "";
        int headerCount = 0;
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        for (int i = 0; i < resource_items.size(); i++) {
            String header = resource_items.get(i).getResource_name();
            if (!TextUtils.equals(lastHeader, header)) {
                lastHeader = header;
                sectionFirstPosition = i + headerCount;
                sectionManager = (sectionManager + 1) % 2;
                headerCount += 1;
                mItems.add(new LineItem(header, true, sectionManager, sectionFirstPosition, null));
            }
            mItems.add(new LineItem(resource_items.get(i).getResource_name(), false, sectionManager, sectionFirstPosition, resource_items.get(i)));
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these two types, so the final null is not reached through
        // it.
        if (viewType == VIEW_TYPE_CONTENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_status_list_item, parent, false);
            return new ServiceStatusViewHolder(v, context);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ServiceStatusViewHolder) {
            // Content rows bind straight from mResource_Item at the adapter position; mItems plays
            // no part in drawing.
            final ServiceStatusItem item = mResource_Item.get(position);
            ((ServiceStatusViewHolder) holder).bind(item, position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row
        return mResource_Item.get(position) == null ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mResource_Item == null ? 0 : mResource_Item.size();
    }

    /**
     * Builds the new sectioned list, then applies removals, additions and moves in that order,
     * each with its own notify call. The rows shown come from mResource_Item, whose positions
     * those calls do not follow, so every row is redrawn afterwards.
     */
    public void animateTo(List<ServiceStatusItem> resource_items) {
        mResource_Item = resource_items;
        ArrayList<LineItem> items = new ArrayList<>();
        String lastHeader = "";
        int headerCount = 0;
        int sectionManager = -1;
        int sectionFirstPosition = 0;
        for (int i = 0; i < resource_items.size(); i++) {
            String header = resource_items.get(i).getResource_name();
            if (!TextUtils.equals(lastHeader, header)) {
                lastHeader = header;
                sectionFirstPosition = i + headerCount;
                sectionManager = (sectionManager + 1) % 2;
                headerCount += 1;
                items.add(new LineItem(header, true, sectionManager, sectionFirstPosition, null));
            }
            items.add(new LineItem(resource_items.get(i).getResource_name(), false, sectionManager, sectionFirstPosition, resource_items.get(i)));
        }

        // Order matters: removals first, then additions at their target indexes, then moves to put
        // the remaining entries in the new order.
        applyAndAnimateRemovals(items);
        applyAndAnimateAdditions(items);
        applyAndAnimateMovedItems(items);
        notifyDataSetChanged();
    }

    private void applyAndAnimateRemovals(ArrayList<LineItem> mNewModels) {
        // Walks backwards so removing index i never shifts an index still to be checked. contains
        // uses LineItem's inherited equals, which compares references, so an entry stays only if
        // the very same object is in the new list.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final LineItem model = mItems.get(i);
            if (!mNewModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<LineItem> mNewModels) {
        // Inserts each missing entry at its index in the new list; going forwards means the
        // earlier indexes are already in place.
        for (int i = 0, count = mNewModels.size(); i < count; i++) {
            final LineItem model = mNewModels.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<LineItem> mNewModels) {
        // From the last target position down, finds each entry's current index and moves it there
        // if it differs; entries not in mItems are skipped.
        for (int toPosition = mNewModels.size() - 1; toPosition >= 0; toPosition--) {
            final LineItem model = mNewModels.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * This and the two methods after it change mItems and send the matching fine-grained
     * notification, using mItems positions.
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
     * One entry of the sectioned list: isHeader marks a header, contactItem is the backing item or
     * null for a header, sectionFirstPosition is the mItems index of the section's header and
     * sectionManager alternates 0 and 1 between sections.
     */
    private static class LineItem {

        public boolean isHeader;
        public String text;
        public int sectionManager;
        public int sectionFirstPosition;
        public ServiceStatusItem contactItem;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition, ServiceStatusItem contactItem) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = contactItem;
        }
    }

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
}
