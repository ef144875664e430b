/*
 * Robolectric tests for the messaging service: each push builds a JSON payload, wraps it as the
 * "message" data entry of a RemoteMessage, and hands it to a freshly created service. Checks then
 * read what the service left behind: entries stored through Utility, notifications held by the
 * NotificationManager shadow, the screen each notification's pending intent would open, broadcasts
 * sent through the application, and activities it started. Most tests log in first, since a push
 * whose userId does not match the logged-in user is expected to leave no trace. The last test
 * covers token handling, where onNewToken clears a sent flag and MainActivity setup uploads the
 * token to the server store.
 */
package com.alnora.myapartment.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.complain.ComplainActivity;
import com.alnora.myapartment.complain.ComplainDetailsScreen;
import com.alnora.myapartment.gatekeeper.GatekeeperActivity;
import com.alnora.myapartment.gatekeeper.VisitorDetailActivity;
import com.alnora.myapartment.gatekeeper.VisitorRquestReminderActivity;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.notification.NotificationList;
import com.alnora.myapartment.sos.AlertActivity;
import com.alnora.myapartment.utility.Utility;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /** The service as the host creates it. */
    private static MyFirebaseMessagingService service() {
        // Each call builds and creates a new service instance.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** The host hands the service a data message whose "message" is the payload. */
    private static void push(String payload) {
        // The sender string only satisfies the builder; the service reads just the "message"
        // entry.
        service().onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com").addData("message", payload).build());
    }

    private static String payload(int userId, int typeId, int controlId, String message, String key, Object value) throws Exception {
        // Produces {"userId", "notificationTypeId", "data": {"controlId", "controlMessage", key:
        // value}}; the value may itself be a JSONObject, as visitor() supplies.
        return new JSONObject().put("userId", userId).put("notificationTypeId", typeId).put("data",
                new JSONObject().put("controlId", controlId).put("controlMessage", message).put(key, value)).toString();
    }

    private static JSONObject visitor(String name, long requestTime) throws Exception {
        return new JSONObject().put("visitorId", 701).put("visitorName", name).put("requestTime", requestTime)
                .put("visitDescription", "Birthday").put("visitorMobile", "9100000001").put("visitorPhoto", "");
    }

    private Notification shown(int id) {
        // Returns null when no notification with that id is showing.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The screen a tap opens: the last intent of the notification's task stack. */
    private static Intent opens(PendingIntent tap, Class<?> screen) {
        // A notification built from a task stack saves several intents; the last one is the screen
        // on top.
        Intent[] stack = shadowOf(tap).getSavedIntents();
        assertEquals(screen.getName(), stack[stack.length - 1].getComponent().getClassName());
        return stack[stack.length - 1];
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private boolean broadcastSent() {
        // True if any broadcast sent through the application so far carries this action.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.alnora.myapartment.ACTION_NOTIFICATION".equals(i.getAction()));
    }

    @Test
    public void complaintPushIsStoredAndItsNotificationOpensTheTicket() throws Exception {
        logIn("resident@example.com", "pass1234");
        push(payload(4, 1, 3, "Ticket #501 raised", "complaintId", 501));
        // Type 1 pushes are stored in the "module1" array, here as the first entry.
        JSONObject stored = new JSONObject(Utility.getArray("module1", context).get(0));
        assertEquals(501, stored.getJSONObject("data").getInt("complaintId"));
        // The stored entry gets NotificationId 1 and starts unread.
        assertEquals(1, stored.getInt("NotificationId"));
        assertFalse(stored.getBoolean("isRead"));
        assertTrue(broadcastSent());
        Notification notification = shown(1);
        assertEquals("Ticket #501 raised", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ComplainDetailsScreen ticket = Robolectric.buildActivity(ComplainDetailsScreen.class,
                opens(notification.contentIntent, ComplainDetailsScreen.class)).setup().get();
        TextView message = ticket.findViewById(R.id.complain_detail_message);
        // The ticket screen loads complaint 501 from the server, so its message appears only after
        // that request completes.
        waitFor(() -> message.getText().toString().equals("Kitchen tap is leaking"));
    }

    @Test
    public void severalUnreadOfOneModuleGiveTheInboxNotification() throws Exception {
        logIn("resident@example.com", "pass1234");
        push(payload(4, 1, 1, "Ticket #501 updated", "complaintId", 501));
        push(payload(4, 1, 1, "Ticket #502 updated", "complaintId", 502));
        Notification inbox = shown(1);
        // With two unread entries the notification becomes inbox style, newest first, each line
        // prefixed "Ticket message - ".
        assertEquals("[Ticket message - Ticket #502 updated, Ticket message - Ticket #501 updated]",
                Arrays.toString(inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        // two tickets: "show message" opens the ticket list
        opens(inbox.actions[0].actionIntent, ComplainActivity.class);

        // Marking both earlier entries read leaves only the next push unread, so the notification
        // drops back to a single message that opens the ticket itself.
        NotificationList.setNotificationRead(context, 1, 1);
        NotificationList.setNotificationRead(context, 1, 2);
        push(payload(4, 1, 1, "Ticket #501 closed", "complaintId", 501));
        assertNull(shown(1).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        opens(shown(1).contentIntent, ComplainDetailsScreen.class);
    }

    @Test
    public void theNotificationSwitchOffShowsNoNotification() throws Exception {
        logIn("resident@example.com", "pass1234");
        // commit() writes synchronously, so the switch is off before the push arrives.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_new_message", false).commit();
        push(payload(4, 1, 3, "Ticket #501 raised", "complaintId", 501));
        assertNull(shown(1));
    }

    @Test
    public void aPushForAnotherUserOrWhileLoggedOutIsDropped() throws Exception {
        // Pushed while logged out.
        push(payload(4, 1, 3, "Ticket #501 raised", "complaintId", 501));
        logIn("resident@example.com", "pass1234");
        // userId 10 is not the logged-in user (4), so nothing may be saved, shown or broadcast.
        push(payload(10, 1, 3, "Ticket #502 raised", "complaintId", 502));
        assertEquals("NOPREFSAVED", PreferenceManager.getDefaultSharedPreferences(context).getString("notificationmessage", "NOPREFSAVED"));
        assertNull(shown(1));
        assertFalse(broadcastSent());

        push(payload(4, 1, 3, "Ticket #501 raised", "complaintId", 501));
        // One stored entry after a matching push proves the two earlier pushes stored nothing.
        assertEquals(1, Utility.getArray("module1", context).size());
    }

    @Test
    public void aVisitorRequestWithin15MinutesStartsTheReminderScreen() throws Exception {
        logIn("resident@example.com", "pass1234");
        // requestTime is now, inside the 15-minute window, so the ringing reminder screen starts
        // instead of a notification.
        push(payload(4, 5, 8, "Kiran Guest is at the gate", "visitorDetail", visitor("Kiran Guest", System.currentTimeMillis())));
        Intent ringing = nextStarted();
        assertEquals(VisitorRquestReminderActivity.class.getName(), ringing.getComponent().getClassName());
        assertEquals(701, ringing.getBundleExtra("bundleVisitorId").getSerializable("visitorId"));
        VisitorRquestReminderActivity reminder = Robolectric.buildActivity(VisitorRquestReminderActivity.class, ringing).setup().get();
        assertEquals("Kiran Guest", ((TextView) reminder.findViewById(R.id.visitor_name_et)).getText().toString());

        // while it rings, the next request is a missed call that opens the visitor log
        push(payload(4, 5, 8, "Mala Guest is at the gate", "visitorDetail", visitor("Mala Guest", System.currentTimeMillis())));
        // While the reminder is active, a second request starts no screen and posts notification
        // 12, which opens the visitor log.
        assertNull(nextStarted());
        opens(shown(12).contentIntent, GatekeeperActivity.class);
        // an older request is a missed call that opens the visitor's details
        push(payload(4, 5, 8, "Noor Guest was at the gate", "visitorDetail", visitor("Noor Guest", System.currentTimeMillis() - 20 * 60000)));
        assertNull(nextStarted());
        assertEquals("Noor Guest", shown(12).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, shown(12).sound);
        opens(shown(12).contentIntent, VisitorDetailActivity.class);
    }

    @Test
    public void anSosPushStartsTheAlertScreen() throws Exception {
        logIn("resident@example.com", "pass1234");
        String sos = payload(4, 7, 16, "Fire in flat A-102", "userName", "Manoj Manager");
        push(sos);
        Intent alert = nextStarted();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        // The whole payload string is passed on, and FLAG_ACTIVITY_NEW_TASK is required because
        // the start comes from a service rather than an activity.
        assertEquals(sos, alert.getStringExtra("message"));
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aNewTokenIsSentOnceByTheHomeScreen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Intent home = logIn("resident@example.com", "pass1234");
        // The token is only stored here; the upload happens when the home screen is set up and
        // then sets sentTokenToServer.
        service().onNewToken("token-1");
        Robolectric.buildActivity(MainActivity.class, home).setup();
        waitFor(() -> prefs.getBoolean("sentTokenToServer", false));
        // The server keeps one devices entry for person 4, read again below after later uploads.
        JsonObject device = server.store.find("devices", "personId", 4);
        assertEquals("token-1", device.get("deviceRegNum").getAsString());

        service().onNewToken("token-2");
        // A new token clears the flag so the next home screen sends it again.
        assertFalse(prefs.getBoolean("sentTokenToServer", true));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        waitFor(() -> prefs.getBoolean("sentTokenToServer", false));
        assertEquals("token-2", device.get("deviceRegNum").getAsString());
        // Changing the server copy by hand shows whether another home start uploads again; with
        // the flag set it must not, and pending tasks are run first so a late upload would show.
        device.addProperty("deviceRegNum", "changed");
        Robolectric.buildActivity(MainActivity.class, home).setup();
        afterEarlierTasks();
        assertEquals("changed", device.get("deviceRegNum").getAsString());
    }
}
