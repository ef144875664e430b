/*
 * Robolectric tests for the notification list. The list is fed from default preferences, where
 * "notificationmessage" holds a JSON object mapping a module key to an array of JSON strings, one
 * per push, and "NotificationCount" holds a number. stored and storePushes build that layout
 * directly. The tests check that rows appear newest first by time, that unread headings are bold,
 * and that a tap marks its entry read and starts the matching screen with a bundle of extras. They
 * also check the unread count in the home toolbar menu, the refresh that follows a notification
 * broadcast, and the filter screen's round trip.
 */
package com.alnora.myapartment.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.ResourceBookingDetailActivity;
import com.alnora.myapartment.assets.ResourceDetailActivity;
import com.alnora.myapartment.complain.ComplainDetailsScreen;
import com.alnora.myapartment.gatekeeper.GatekeeperActivity;
import com.alnora.myapartment.gatekeeper.VisitorDetailActivity;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.noticeboard.NoticeBoardActivity;
import com.alnora.myapartment.suggestions.SuggestionDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationListTest extends AppTestBase {

    /** A push as MyFirebaseMessagingService stores it: the payload plus NotificationId, time and isRead. */
    private static String stored(int typeId, int controlId, String message, String idKey, Object id,
                                 int notificationId, long time, boolean read) throws Exception {
        // The id goes under whichever key the notification type uses. It may be a number or, for
        // visitor notifications, a JSONObject.
        JSONObject data = new JSONObject().put("controlId", controlId).put("controlMessage", message).put(idKey, id);
        // userId 4 is the logged-in resident. time orders the rows, NotificationId comes back to
        // the opened screen, and isRead controls the bold heading.
        return new JSONObject().put("userId", 4).put("notificationTypeId", typeId).put("data", data)
                .put("NotificationId", notificationId).put("time", time).put("isRead", read).toString();
    }

    /** The pref "notificationmessage": module key → entries. */
    private void storePushes(String... moduleAndEntry) throws Exception {
        // Arguments come in pairs: the module key at an even index and the entry after it. An odd
        // number of arguments throws at the last key. A repeated key appends to the same array in
        // argument order.
        JSONObject modules = new JSONObject();
        for (int i = 0; i < moduleAndEntry.length; i += 2) {
            if (!modules.has(moduleAndEntry[i]))
                modules.put(moduleAndEntry[i], new JSONArray());
            modules.getJSONArray(moduleAndEntry[i]).put(moduleAndEntry[i + 1]);
        }
        // The count is the number of pairs, whatever their read flags. commit writes
        // synchronously, so activities built right after see the data.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notificationmessage", modules.toString())
                .putInt("NotificationCount", moduleAndEntry.length / 2).commit();
    }

    /**
     * Two of the three entries are unread, which is why the home menu shows (2).
     */
    private void storeThree() throws Exception {
        storePushes("module1", stored(1, 3, "Ticket #12 raised", "complaintId", 12, 1, 1000, false),
                "module4", stored(3, 4, "Water timings", "suggestionId", 8, 2, 2000, true),
                "module5", stored(2, 5, "Your owner role expired", "x", 0, 3, 3000, false));
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = waitForStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Idling first applies any pending menu update before the title is read.
     */
    private static String menuTitle(MainActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications).getTitle().toString();
    }

    /** Each row's heading and message, top to bottom. */
    private static String rows(NotificationList list) {
        RecyclerView recycler = list.findViewById(R.id.notification_recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++)
            shown.append(((TextView) recycler.getChildAt(i).findViewById(R.id.notification_type)).getText()).append(": ")
                    .append(((TextView) recycler.getChildAt(i).findViewById(R.id.message_notification)).getText()).append("\n");
        return shown.toString();
    }

    /** The row's view, scrolled into sight. */
    private static View row(NotificationList list, int position) {
        RecyclerView recycler = list.findViewById(R.id.notification_recyclerview);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // This throws if the row has no holder after scrolling and idling.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView heading(NotificationList list, int position) {
        return row(list, position).findViewById(R.id.notification_type);
    }

    private boolean isRead(String module, int index) throws Exception {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("notificationmessage", "");
        // The value is parsed twice: once for the module map, then again for the entry string at
        // the index.
        return new JSONObject(new JSONObject(stored).getJSONArray(module).getString(index)).getBoolean("isRead");
    }

    @Test
    public void listShowsStoredNotificationsAndATapMarksOneReadAndOpensIt() throws Exception {
        Intent login = logIn("resident@example.com", "pass1234");
        storeThree();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        assertEquals("Notifications (2)", menuTitle(home));
        shadowOf(home).clickMenuItem(R.id.action_notifications);
        NotificationList list = start(home, NotificationList.class);
        // Rows are ordered by time, newest first: 3000, 2000, 1000. Each heading is the list's own
        // text for that type and control id.
        assertEquals("Account ,Person Role Expired: Your owner role expired\n"
                + "New Suggesion: Water timings\nTicket Raised: Ticket #12 raised\n", rows(list));
        // Row 0 is unread and bold, while row 1 was stored read and is normal.
        assertEquals(Typeface.BOLD, heading(list, 0).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, heading(list, 1).getTypeface().getStyle());

        // Only the tapped entry, module5 index 0, is marked read in preferences, and its heading
        // turns normal at once.
        row(list, 0).performClick();
        assertTrue(isRead("module5", 0));
        assertFalse(isRead("module1", 0));
        assertEquals(Typeface.NORMAL, heading(list, 0).getTypeface().getStyle());
        Intent opened = waitForStarted(list);
        Bundle bundle = opened.getBundleExtra("bundleroleexpired");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // notification_message carries the NotificationId (3) and id carries the controlId (5) of
        // the tapped push.
        assertEquals(3, bundle.getInt("notification_message"));
        assertEquals(5, bundle.getInt("id"));
        // The home screen built from this intent shows the push's message in a dialog, and one
        // unread entry remains.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        waitForDialog("Your owner role expired");
        assertEquals("Notifications (1)", menuTitle(shown));
    }

    @Test
    public void eachTapOpensItsScreenWithTheExtrasOfItsNotification() throws Exception {
        logIn("resident@example.com", "pass1234");
        // Six entries across five modules. The visitor entry has the oldest time, 500, and is
        // already read, so it sits last.
        storePushes("module4", stored(3, 14, "New comment", "suggestionId", 8, 1, 1000, false),
                "module6", stored(4, 7, "Holi party #5", "noticeId", 5, 2, 2000, false),
                "module3", stored(6, 13, "Gym closed", "resourceId", 3, 3, 3000, false),
                "module3", stored(6, 15, "Hall booked", "bookingId", 21, 4, 4000, false),
                "module1", stored(1, 2, "Ticket #12 expired", "complaintId", 12, 5, 5000, false),
                "module2", stored(5, 9, "Kiran Guest accepted", "visitorDetail", new JSONObject().put("visitorId", 701), 6, 500, true));
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        // Each row gives the target class, the bundle extra name, the id key and the expected id,
        // in time order from 5000 down to 1000.
        Object[][] newestFirst = {{ComplainDetailsScreen.class, "bundleComplainId", "complainId", 12},
                {ResourceBookingDetailActivity.class, "bundleNotificationList", "bookingId", 21},
                {ResourceDetailActivity.class, "resourceId", "resourceId", 3},
                {NoticeBoardActivity.class, "bundleNoticeId", "noticeId", 5},
                {SuggestionDetailActivity.class, "bundleSuggestionId", "suggestionId", 8}};
        // notification_message is the NotificationId, so row 0 (the complaint, id 5) gives 5 - 0
        // and row 3 (the notice, id 2) gives 5 - 3.
        for (int row = 0; row < newestFirst.length; row++) {
            row(list, row).performClick();
            Intent opened = waitForStarted(list);
            assertEquals(((Class<?>) newestFirst[row][0]).getName(), opened.getComponent().getClassName());
            Bundle bundle = opened.getBundleExtra((String) newestFirst[row][1]);
            assertEquals(newestFirst[row][3], bundle.get((String) newestFirst[row][2]));
            assertEquals(5 - row, bundle.getInt("notification_message"));
            assertEquals(row, bundle.getInt("position"));
            assertEquals(1, bundle.getInt("isChecked"));
            // Only the notice board is built here, so its handling of the notification bundle runs
            // before the next row is tapped.
            if (newestFirst[row][0] == NoticeBoardActivity.class)
                Robolectric.buildActivity(NoticeBoardActivity.class, opened).setup();
        }
        // All five unread entries were tapped, and the visitor entry was stored read, so nothing
        // unread remains.
        assertEquals(0, NotificationList.getUnreadCount(context));
        // the opened notice left the visitor's notification in the list
        NotificationList again = Robolectric.buildActivity(NotificationList.class).setup().get();
        // The last adapter position holds the oldest entry.
        int oldest = ((RecyclerView) again.findViewById(R.id.notification_recyclerview)).getAdapter().getItemCount() - 1;
        assertEquals("Kiran Guest accepted", ((TextView) row(again, oldest).findViewById(R.id.message_notification)).getText().toString());
        // Pending background work is drained before the test ends.
        afterEarlierTasks();
    }

    @Test
    public void visitorTapsOpenTheVisitorLogForAWaitingRequestElseTheVisitor() throws Exception {
        logIn("resident@example.com", "pass1234");
        // requestTime decides the target screen. The row with time 1000 has a request from now,
        // while the row with time 2000 has one from an hour earlier.
        long now = System.currentTimeMillis();
        storePushes("module2", stored(5, 8, "Kiran Guest is at the gate", "visitorDetail",
                        new JSONObject().put("visitorId", 701).put("requestTime", now), 1, 1000, false),
                "module2", stored(5, 9, "Kiran Guest accepted", "visitorDetail",
                        new JSONObject().put("visitorId", 701).put("requestTime", now - 3600000), 2, 2000, false));
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        // Row 1 carries the current request, and tapping it opens the visitor log with isChecked
        // 1.
        row(list, 1).performClick();
        Intent log = waitForStarted(list);
        assertEquals(GatekeeperActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(1, log.getBundleExtra("bundleVisitorId").getInt("isChecked"));

        // Row 0 carries the hour-old request, so it opens the visitor detail for visitor 701 at
        // position 0.
        row(list, 0).performClick();
        VisitorDetailActivity detail = start(list, VisitorDetailActivity.class);
        Bundle bundle = detail.getIntent().getBundleExtra("bundleVisitorId");
        assertEquals(701, bundle.getSerializable("visitorId"));
        assertEquals(0, bundle.getInt("position"));
        // The detail screen sets its title only after loading the visitor.
        waitFor(() -> detail.getSupportActionBar() != null && "Kiran Guest".equals(String.valueOf(detail.getSupportActionBar().getTitle())));
        assertEquals(0, NotificationList.getUnreadCount(context));
    }

    @Test
    public void homeCountsUnreadAgainWhenAPushIsStored() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        // With no stored pushes, the menu title has no count.
        assertEquals("Notifications", menuTitle(home));
        storeThree();
        // This broadcast action makes the open home screen recount the unread entries.
        context.sendBroadcast(new Intent("com.alnora.myapartment.ACTION_NOTIFICATION"));
        assertEquals("Notifications (2)", menuTitle(home));
    }

    @Test
    public void filterShowsTheTickedTypesAndKeepsTheTicks() throws Exception {
        logIn("resident@example.com", "pass1234");
        // Two tickets, one of them read, and one unread suggestion.
        storePushes("module1", stored(1, 3, "Ticket #12 raised", "complaintId", 12, 1, 1000, false),
                "module1", stored(1, 2, "Ticket #9 expired", "complaintId", 9, 2, 2000, true),
                "module4", stored(3, 4, "Water timings", "suggestionId", 8, 3, 3000, false));
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        // Opening the filter finishes the list, and the filter screen starts in its place.
        shadowOf(list).clickMenuItem(R.id.action_notification_filter);
        assertTrue(list.isFinishing());
        NotificationFiflerActivity filter = start(list, NotificationFiflerActivity.class);
        RecyclerView types = filter.findViewById(R.id.filter_value_listview1);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) types.getChildAt(0).findViewById(R.id.CheckBox01)).setChecked(true);
        ((CheckBox) types.getChildAt(1).findViewById(R.id.CheckBox01)).setChecked(true);
        filter.findViewById(R.id.btn_filter).performClick();
        NotificationList unreadTickets = start(filter, NotificationList.class);
        assertEquals("Ticket Raised: Ticket #12 raised\n", rows(unreadTickets));

        shadowOf(unreadTickets).clickMenuItem(R.id.action_notification_filter);
        NotificationFiflerActivity again = start(unreadTickets, NotificationFiflerActivity.class);
        RecyclerView ticked = again.findViewById(R.id.filter_value_listview1);
        shadowOf(Looper.getMainLooper()).idle();
        // The tick on the second type survives reopening the filter.
        assertTrue(((CheckBox) ticked.getChildAt(1).findViewById(R.id.CheckBox01)).isChecked());
        // Back asks whether to drop the selection. The negative button returns to the unfiltered
        // list with all three rows.
        again.onBackPressed();
        ((AlertDialog) waitForDialog("Your Filter selection will go away")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(start(again, NotificationList.class)).split("\n").length);
    }
}
