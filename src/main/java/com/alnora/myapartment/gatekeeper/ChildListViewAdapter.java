/*
 * Displays a list of resource items in a RecyclerView, each row showing the resource's name, its
 * open and close times as HH:mm, a booking icon and an Up/Down status, with null entries shown as
 * loading rows. The constructor and updateList group consecutive items with the same resource name
 * into sections inside mItems, adding a header LineItem ahead of each run. Binding, view types and
 * counts all read mResource_Item by position, while mItems holds the grouped copy. Tapping a row
 * either shows a maintenance message or saves the resource id to default shared preferences and
 * opens the QR scanner.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;
import com.alnora.myapartment.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Context passed in must be an Activity, because click handling casts it to Activity to show
 * dialogs and launch the scanner.
 */
public class ChildListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only VIEW_TYPE_CONTENT is compared in onCreateViewHolder; VIEW_TYPE_HEADER shares the value
     * 1 with VIEW_TYPE_LOADING.
     */
    private static final int VIEW_TYPE_CONTENT = 0,VIEW_TYPE_HEADER = 1;

    private static final int LINEAR = 0;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;


    /**
     * Source list in display order; a null entry at a position makes that row a loading spinner.
     */
    private List<AssetChildListItem> mResource_Item;
    Context context;
    private boolean mMarginsFixed;
    /**
     * Grouped copy of the source list, with a header LineItem inserted before each new run of
     * resource names.
     */
    private ArrayList<LineItem> mItems;

    private static final int  ACTION_START_QR_READER_ACTIVITY =5;
    private int mHeaderDisplay;

    /**
     * Builds mItems in one pass, starting a new section whenever an item's resource name differs
     * from the previous item's.
     */
    public ChildListViewAdapter(List<AssetChildListItem> mResource_Item, Context context) {
       this.mResource_Item=mResource_Item;
        this.context=context;
        mItems = new ArrayList<>();


        String previous = "";

        // alternates between 0 and 1 for each new section
        int currentManager = -1;
        // Tracks where the current section's header sits in mItems; with names A, A, B the header
        // of A lands at 0 (items at 1, 2) and B's header at 2 + 1 = 3 (item at 4).
        int currentHeaderLocation = 0;
        int headersSoFar = 0;
        for (int i = 0; i < mResource_Item.size(); i++) {
            AssetChildListItem current = mResource_Item.get(i);

                String previousHeader = previous;
                String header = current.getResourceName();

                // Only adjacent items are compared, so a name that appears again after a different
                // name starts a second section.
                if (!TextUtils.equals(previousHeader, header)) {
                    currentManager = (currentManager + 1) % 2;
                    currentHeaderLocation = i + headersSoFar;
                    headersSoFar++;
                    mItems.add(new LineItem(header, true, currentManager, currentHeaderLocation, null));
                }

                // Each content line keeps its section's manager and header position along with a
                // reference to the source item.
                mItems.add(new LineItem(mResource_Item.get(i).getResourceName(), false, currentManager, currentHeaderLocation, mResource_Item.get(i)));

                previous = header;
        }
    }


    /**
     * Rebuilds the sections from scratch for the new list, replaces the source list and redraws
     * every row.
     */
    public void updateList(List<AssetChildListItem> response){
        mItems.clear();
        String previous = "";

        int currentManager = -1;
        int currentHeaderLocation = 0;
        int headersSoFar = 0;
        for (int i = 0; i < response.size(); i++) {
            AssetChildListItem current = response.get(i);

            String previousHeader = previous;
            String header = current.getResourceName();

            if (!TextUtils.equals(previousHeader, header)) {
                currentManager = (currentManager + 1) % 2;
                currentHeaderLocation = i + headersSoFar;
                headersSoFar++;
                mItems.add(new LineItem(header, true, currentManager, currentHeaderLocation, null));
            }

            mItems.add(new LineItem(response.get(i).getResourceName(), false, currentManager, currentHeaderLocation, response.get(i)));

            previous = header;
        }
        // The source list has to be swapped before the notify call, because binding and counts
        // read mResource_Item and not mItems.
        mResource_Item = response;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates a resource row for content and a progress row for null entries.
        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_status_list_item, parent, false);
            return new ChildAssetViewHolder(view,context);
        }else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType yields only the two handled types, so this return is reached only for
        // other view types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ChildAssetViewHolder) {
            // The position indexes mResource_Item directly, so header entries in mItems do not
            // shift which item gets bound.
            final AssetChildListItem serviceStatusItem = mResource_Item.get(position);
            ((ChildAssetViewHolder) holder).bind(serviceStatusItem, position);
        }
        else if (holder instanceof LoadingViewHolder){
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry becomes a loading row, for example a placeholder appended while more data
        // is fetched.
        return mResource_Item.get(position) == null ? VIEW_TYPE_LOADING:VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null source list is reported as zero rows.
        return mResource_Item == null ? 0 : mResource_Item.size();
    }


    /**
     * Holds the views of one resource row and binds an item's name, times, booking icon, status
     * colour and click action.
     */
    class ChildAssetViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView resource_name,resource_openTime,resource_closeTime;
        private TextView resource_status;
        private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
        public Context context;
        private ImageView calenderImage;

        public ChildAssetViewHolder(View itemView,Context context) {
            super(itemView);
            resource_name = (AppCompatTextView) itemView.findViewById(R.id.resourcename);
            resource_status = (TextView) itemView.findViewById(R.id.resourcestatus);
            resource_openTime = (AppCompatTextView) itemView.findViewById(R.id.resourceopen_Time);
            resource_closeTime = (AppCompatTextView) itemView.findViewById(R.id.resource_closeTime);
            calenderImage = (ImageView) itemView.findViewById(R.id.calener_img);
            this.context=context;
        }

        /**
         * Sets the name and times, picks the calendar icon from the book status, then colours the
         * status text and installs a click listener that captures this item.
         */
        public void bind(final AssetChildListItem serviceStatusItem, final int position) {
            String resourcename = serviceStatusItem.getResourceName();
            // Concatenating with an empty string turns the numeric status into text.
            String resourcestatus = serviceStatusItem.getResourceStatus()+"";


            resource_name.setText(resourcename);
            Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Bold.ttf");
            resource_name.setTypeface(boldTypeface);
            resource_status.setTypeface(boldTypeface);
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Regular.ttf");
            resource_name.setTypeface(regularTypeface);
            resource_status.setTypeface(regularTypeface);
            resource_openTime.setTypeface(regularTypeface);
            resource_closeTime.setTypeface(regularTypeface);

            resource_openTime.setText(millsToDateFormat(serviceStatusItem.getResourceOpenTime()));
            resource_closeTime.setText(millsToDateFormat(serviceStatusItem.getResourceCloseTime()));

            // A book status of 1 shows the dark calendar icon, and any other value shows the grey
            // one.
            if(serviceStatusItem.getResourceBookStatus()==1){
                calenderImage.setImageResource(R.drawable.ic_event_black_24dp);
            }else{
                calenderImage.setImageResource(R.drawable.ic_event_grey_24dp);
            }

            // Status 3 and status 1 both read "Up" but use different colours, and any other value,
            // including 2, reads "Down".
            if (serviceStatusItem.getResourceStatus() == 3) {
                resource_status.setTextColor(context.getResources().getColor(R.color.uporangecolor));
                resource_status.setText("Up");
            }
            else if (serviceStatusItem.getResourceStatus() == 1) {
                resource_status.setTextColor(context.getResources().getColor(R.color.upcolor));
                resource_status.setText("Up");
            } else {
                resource_status.setTextColor(context.getResources().getColor(R.color.downcolor));
                resource_status.setText("Down");
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Status 2 blocks navigation and shows only a dialog, while every other status
                    // continues to the scanner.
                    if(serviceStatusItem.getResourceStatus()==2){
                        Utility.showMessageDialog((Activity)context,"This resource is under Maintenance.");
                    }else{

                        // The chosen resource id is stored under "childResourceId" in the app's
                        // default preferences before the scanner starts.
                        SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        preferenceEditor.putInt("childResourceId", serviceStatusItem.getResourceId());
                        preferenceEditor.commit();
                        preferenceEditor.apply();

                        // The id is also passed straight to the scanner, with the request code
                        // ACTION_START_QR_READER_ACTIVITY (5).
                        QRCodeScannerResidentCheckin.launch((Activity)context, 18, ACTION_START_QR_READER_ACTIVITY, serviceStatusItem.getResourceId());
                    }
                }
            });
        }
        /**
         * Takes epoch milliseconds and formats them as a 24-hour time in the device's default time
         * zone, so 0 gives "00:00" on a UTC device.
         */
        private String millsToDateFormat(long mills) {
            Date startDate = new Date(mills);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(startDate);
        }

    }

    /**
     * One entry of the grouped list, either a section header or a content line pointing at its
     * source item.
     */
    private static class LineItem {
        /**
         * Index in mItems of the header that starts this entry's section.
         */
        public int sectionFirstPosition;
        /**
         * Section counter taken modulo 2, so consecutive sections alternate between 0 and 1.
         */
        public int sectionManager;

        public boolean isHeader;
        public String text;
        /**
         * Null for header entries and set for content entries.
         */
        public AssetChildListItem contactItem;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition,
                        AssetChildListItem contactItem) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.contactItem = contactItem;
        }
    }


    /**
     * Builds the target list with the same grouping as updateList, moves mItems toward it one
     * notified change at a time, then shows the new list with a full refresh.
     */
    public void animateTo(List<AssetChildListItem> response) {

        // Grouped with the same rules as updateList, but into a new list so it can be compared
        // with the current mItems.
        List<LineItem> newItems = new ArrayList<>();


        String previous = "";

        int currentManager = -1;
        int currentHeaderLocation = 0;
        int headersSoFar = 0;
        for (int i = 0; i < response.size(); i++) {
            AssetChildListItem current = response.get(i);
            String previousHeader = previous;
            String header = current.getResourceName();

            if (!TextUtils.equals(previousHeader, header)) {
                currentManager = (currentManager + 1) % 2;
                currentHeaderLocation = i + headersSoFar;
                headersSoFar++;
                newItems.add(new LineItem(header, true, currentManager, currentHeaderLocation, null));
            }
            newItems.add(new LineItem(response.get(i).getResourceName(), false, currentManager, currentHeaderLocation, response.get(i)));

            previous = header;
        }


        // The steps run in order: removals, then insertions at their target indexes, then moves,
        // each sending its own fine-grained notification.
        applyAndAnimateRemovals(newItems);
        applyAndAnimateAdditions(newItems);
        applyAndAnimateMovedItems(newItems);
        // The final full refresh rebinds every row from the new source list.
        mResource_Item = response;
        notifyDataSetChanged();
    }

    private void applyAndAnimateRemovals(List<LineItem> newItems) {
        // Walks backwards so that each removal leaves the lower indexes still to be visited
        // unchanged.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final LineItem model = mItems.get(i);
            // contains uses equals, which LineItem inherits from Object, so entries match only
            // when they are the same instance.
            if (!newItems.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LineItem> newItems) {
        // Walks forward so that inserting at index i puts each new entry exactly at its target
        // position.
        for (int i = 0, count = newItems.size(); i < count; i++) {
            final LineItem model = newItems.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LineItem> newItems) {
        // Walks from the end, moving any entry that is already in mItems to its index in the new
        // list.
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final LineItem model = newItems.get(toPosition);
            // indexOf uses the same identity matching as contains, and a result of -1 means the
            // entry is not present.
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /**
     * Removes the entry from mItems and reports the removal at the same position.
     */
    public LineItem removeItem(int position) {
        final LineItem model = mItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Inserts into mItems and reports the insertion, so the position must be between 0 and the
     * current size.
     */
    public void addItem(int position, LineItem model) {
        mItems.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * The entry is removed first and then reinserted at toPosition, which is measured on the
     * shortened list.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final LineItem model = mItems.remove(fromPosition);
        mItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
