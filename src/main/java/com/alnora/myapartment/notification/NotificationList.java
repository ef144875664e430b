/*
 * Builds one list from the notifications stored per module in Utility arrays, filters it, and
 * opens the screen each entry refers to. The static helpers getStoredNotifications, getUnreadCount
 * and setNotificationRead also serve MainActivity, which shows the unread count and marks account
 * notifications read. onResume rebuilds the shown list from storage through isShown, using the
 * filter rows passed in from NotificationFiflerActivity. A tap marks the entry read in storage and
 * in memory, then openNotification builds the intent for its screen. A logout broadcast closes the
 * screen.
 */
package com.alnora.myapartment.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.ResourceBookingDetailActivity;
import com.alnora.myapartment.assets.ResourceDetailActivity;
import com.alnora.myapartment.complain.ComplainDetailsScreen;
import com.alnora.myapartment.customsearch.NotificationListItemShort;
import com.alnora.myapartment.firebase.MyFirebaseMessagingService;
import com.alnora.myapartment.gatekeeper.GatekeeperActivity;
import com.alnora.myapartment.gatekeeper.VisitorDetailActivity;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.noticeboard.NoticeBoardActivity;
import com.alnora.myapartment.suggestions.SuggestionDetailActivity;
import com.alnora.myapartment.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored notifications of every module, newest first. A tap marks one read and opens its
 * screen with the extras its system notification carries; the filter menu hands the current
 * filter to NotificationFiflerActivity, which starts a fresh list.
 */
public class NotificationList extends AppCompatActivity implements NotificationAdapter.OnItemClickListener {

    /** The "notificationmessage" module of each notificationTypeId (1..6), as the messaging service stores them. */
    private static final String[] MODULES = {null, "module1", "module5", "module4", "module6", "module2", "module3"};

    /**
     * Backs the adapter and is refilled on each resume, so changes made only in memory last until
     * then.
     */
    private final List<Notification_listItem> notificationItems = new ArrayList<>();
    private NotificationAdapter notificationAdapter;
    /** Rows of NotificationFiflerActivity: 0 "Unread Notification", then one per notificationTypeId 1..6; null = all. */
    private ArrayList<Notification_FilterItem> notificationFilter;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notification_list_title);
        // Absent when the list is opened from the menu, which leaves the filter null so every
        // entry is shown.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null)
            notificationFilter = (ArrayList<Notification_FilterItem>) bundle.getSerializable("notificationfilter");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.notification_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationAdapter = new NotificationAdapter(notificationItems, this);
        notificationAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(notificationAdapter);
        // Registered here and unregistered in onDestroy; the two must stay paired.
        logOutCallReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the opened screens may have marked entries read
        notificationItems.clear();
        // Every stored entry is parsed again on each resume, and only those the current filter
        // allows are kept.
        for (Notification_listItem item : getStoredNotifications(this))
            if (isShown(item))
                notificationItems.add(item);
        notificationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void logOutCallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                // Finishes on the logout broadcast, so the list does not stay open after logout.
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver, filter);
    }

    /** Every stored notification of modules 1..6, newest first. */
    public static List<Notification_listItem> getStoredNotifications(Context context) {
        List<Notification_listItem> items = new ArrayList<>();
        // Starts at 1 because slot 0 of MODULES names no module.
        for (int typeId = 1; typeId < MODULES.length; typeId++) {
            // Each module's array is read on its own; the type id of an item comes from the entry
            // itself, not from this loop.
            for (String entry : Utility.getArray(MODULES[typeId], context)) {
                try {
                    JSONObject object = new JSONObject(entry);
                    JSONObject data = object.getJSONObject("data");
                    items.add(new Notification_listItem(data.getString("controlMessage"), object.getInt("notificationTypeId"),
                            data.getInt("controlId"), object, String.valueOf(object.getLong("time")),
                            object.getBoolean("isRead"), object.getInt("NotificationId")));
                } catch (JSONException e) {
                    // A malformed entry is skipped alone, and the other entries of that module are
                    // still listed.
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(items, new NotificationListItemShort());
        return items;
    }

    public static int getUnreadCount(Context context) {
        int unread = 0;
        // Parses every stored entry on each call, and MainActivity calls it each time its menu is
        // prepared.
        for (Notification_listItem item : getStoredNotifications(context))
            if (!item.isChecked())
                unread++;
        return unread;
    }

    /**
     * Sets isRead on the stored entries of that type whose NotificationId is notificationId. An
     * entry that fails to parse stops it before saving, so no change is stored.
     */
    public static void setNotificationRead(Context context, int notificationTypeId, int notificationId) {
        // notificationTypeId must be 1..6 so that it selects a module name; the whole array is
        // read, edited and written back.
        ArrayList<String> entries = Utility.getArray(MODULES[notificationTypeId], context);
        try {
            for (int i = 0; i < entries.size(); i++) {
                JSONObject object = new JSONObject(entries.get(i));
                // Every entry with that id is marked, not only the first.
                if (object.getInt("NotificationId") == notificationId) {
                    object.put("isRead", true);
                    entries.set(i, object.toString());
                }
            }
            Utility.saveArray(MODULES[notificationTypeId], entries, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isShown(Notification_listItem item) {
        if (notificationFilter == null)
            return true;
        // With the unread row selected, read entries are hidden whatever their type.
        if (notificationFilter.get(0).isSelected() && item.isChecked())
            return false;
        boolean anyType = false;
        // anyType becomes true if at least one type row, 1..6, is selected.
        for (int i = 1; i < notificationFilter.size(); i++)
            anyType |= notificationFilter.get(i).isSelected();
        // If no type is selected, every type passes; otherwise the row at the entry's type id
        // decides. For example, with unread and type 4 selected, an unread type 4 entry shows,
        // while a read type 4 entry and an unread type 1 entry are hidden.
        return !anyType || notificationFilter.get(item.getNotificationTypeId()).isSelected();
    }

    @Override
    public void onItemClick(Notification_listItem listItem) {
        // The position is found before marking, for the row refresh and the "position" extra.
        int position = notificationItems.indexOf(listItem);
        // Storage is updated first so getUnreadCount and later resumes see the entry read;
        // setChecked updates the shown row without a reload.
        setNotificationRead(this, listItem.getNotificationTypeId(), listItem.getNotification_message());
        listItem.setChecked(true);
        notificationAdapter.notifyItemChanged(position);
        try {
            openNotification(listItem, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Starts the notification's screen with the bundle its system notification carries, marked as opened from this list. */
    private void openNotification(Notification_listItem listItem, int position) throws JSONException {
        int controlId = listItem.getControlId();
        JSONObject data = listItem.getJsonObject().getJSONObject("data");
        Bundle bundle = new Bundle();
        bundle.putString("message", listItem.getMessage());
        bundle.putInt("isChecked", 1);
        bundle.putInt("position", position);
        // Carries the NotificationId, which MainActivity's showAccountNotification uses to mark a
        // type 2 entry read.
        bundle.putInt("notification_message", listItem.getNotification_message());
        Intent intent = null;
        switch (listItem.getNotificationTypeId()) {
            case 1:
                bundle.putInt("id", controlId);
                bundle.putSerializable("complainId", data.getInt("complaintId"));
                intent = new Intent(this, ComplainDetailsScreen.class);
                intent.putExtra("bundleComplainId", bundle);
                break;
            case 2:
                // Only control ids 5 and 6 open a screen for type 2; any other id leaves intent
                // null, so the tap only marks the entry read.
                if (controlId == 5 || controlId == 6) {
                    bundle.putInt("id", controlId);
                    intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a running home screen, which then receives
                    // the bundle in onNewIntent; 5 uses the role-expired key and 6 the
                    // new-resident key.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(controlId == 5 ? "bundleroleexpired" : "bundlnewresidentregisterd", bundle);
                }
                break;
            case 3:
                // Suggestion and notice entries put the fixed ids 4 and 7 under "id" rather than
                // the entry's control id.
                bundle.putInt("id", 4);
                bundle.putSerializable("suggestionId", data.getInt("suggestionId"));
                intent = new Intent(this, SuggestionDetailActivity.class);
                intent.putExtra("bundleSuggestionId", bundle);
                break;
            case 4:
                bundle.putInt("id", 7);
                bundle.putInt("noticeId", data.getInt("noticeId"));
                intent = new Intent(this, NoticeBoardActivity.class);
                intent.putExtra("bundleNoticeId", bundle);
                break;
            case 5:
                // as the messaging service opens them: a request still within its 15 minutes goes to the visitor log
                JSONObject visitorDetail = data.getJSONObject("visitorDetail");
                bundle.putInt("id", controlId);
                bundle.putSerializable("visitorId", visitorDetail.getInt("visitorId"));
                bundle.putString("visitorDetail", visitorDetail.toString());
                // Only control id 8 can count as waiting. For example, a request made 10 minutes
                // ago opens GatekeeperActivity, and one made 20 minutes ago opens
                // VisitorDetailActivity.
                boolean waiting = controlId == 8 && MyFirebaseMessagingService.minutesDiff(
                        new Date(visitorDetail.getLong("requestTime")), new Date()) <= 15;
                intent = new Intent(this, waiting ? GatekeeperActivity.class : VisitorDetailActivity.class);
                intent.putExtra("bundleVisitorId", bundle);
                break;
            case 6:
                // Control id 15 opens the booking detail; any other type 6 id opens the resource
                // detail, with the bundle under the extra key "resourceId".
                if (controlId == 15) {
                    // the booking screen tells this list's bundle from the notification's
                    bundle.putInt("bookingId", data.getInt("bookingId"));
                    intent = new Intent(this, ResourceBookingDetailActivity.class);
                    intent.putExtra("bundleNotificationList", bundle);
                } else {
                    bundle.putInt("resourceId", data.getInt("resourceId"));
                    intent = new Intent(this, ResourceDetailActivity.class);
                    intent.putExtra("resourceId", bundle);
                }
                break;
        }
        // Null when a type 2 entry has an unhandled control id or when the type id is outside
        // 1..6.
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_notification_filter:
                // the filter screen starts a fresh list on every exit
                Intent intent = new Intent(this, NotificationFiflerActivity.class);
                Bundle bundle = new Bundle();
                // Passes the current filter, or null when there is none, so the filter screen
                // starts from it.
                bundle.putSerializable("notificationfilter", notificationFilter);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                // Closed here because the filter screen opens a new list; keeping this one would
                // leave two lists stacked.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
