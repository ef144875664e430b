/*
 * Binds notification items to a RecyclerView: a null entry in the list is drawn as a loading
 * spinner row, and any other entry is drawn with NotificationViewHolder. The adapter works
 * directly on the list it was given. removeItem, addItem and moveItem change that list and then
 * send the matching change notification so the view can animate it. A click on a notification row
 * is forwarded to the listener set through setOnItemClickListener, if one is set.
 */
package com.alnora.myapartment.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.LoadingViewHolder;

import java.util.List;

public class NotificationAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder; any type other
     * than VIEW_TYPE_ITEM gets the loading layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private List<Notification_listItem> mNotificationItems;
    Context context;
    private OnItemClickListener onItemClickListener;

    public NotificationAdapter(List<Notification_listItem> mNotificationItems,Context context)
    {
        this.mNotificationItems = mNotificationItems;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_listitem, parent,false);
            return new NotificationViewHolder(mView,context);
        } else  {
            View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(mView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NotificationViewHolder) {
            // Captured as final so the click reports the item bound here, not whatever sits at
            // this position later.
            final Notification_listItem notification_listItem = mNotificationItems.get(position);
            ((NotificationViewHolder) viewHolder).bind( notification_listItem,position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored until a listener is set.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(notification_listItem);
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row. For example, for the list [A, B, null], the third row
        // shows the spinner.
        Notification_listItem notification_listItem = mNotificationItems.get(position);
        return notification_listItem == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than throwing.
        return mNotificationItems == null ? 0 : mNotificationItems.size();
    }

    public static interface OnItemClickListener {
        void onItemClick(Notification_listItem listItem);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void removeItem(int position) {
        mNotificationItems.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift up by one place. Refreshing from that position onward
        // makes them rebind, and bind receives their new positions.
        notifyItemRangeChanged(position, mNotificationItems.size());
    }

    public void addItem(int position, Notification_listItem notification_listItem) {
        mNotificationItems.add(position, notification_listItem);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing and then inserting keeps the list size the same. For example, moving from 0 to
        // 2 in [A, B, C] gives [B, C, A].
        final Notification_listItem model = mNotificationItems.remove(fromPosition);
        mNotificationItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
