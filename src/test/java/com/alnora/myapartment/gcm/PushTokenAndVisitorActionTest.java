/*
 * Tests that logging in and opening the home screen uploads a push token waiting in preferences,
 * and that visitor-request notification actions answer the request on the server and clear the
 * notifications. State lives in the server's in-memory store, which the tests read and change
 * directly. deviceToken reads back what was uploaded, and request adds a fresh visitor row whose
 * state the tests watch change. Each test logs in first.
 */
package com.alnora.myapartment.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.firebase.MyFirebaseMessagingService;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class PushTokenAndVisitorActionTest extends AppTestBase {

    /**
     * Returns the registration number in the store's "devices" row for the person, or null when
     * there is no row, which is how the tests see that nothing has been uploaded yet.
     */
    private String deviceToken(int personId) {
        JsonObject device = server.store.find("devices", "personId", personId);
        return device == null ? null : device.get("deviceRegNum").getAsString();
    }

    @Test
    public void homeScreenSendsTheWaitingTokenOnceTheServerHasIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the token is in preferences before the home screen below
        // reads it.
        prefs.edit().putString("fcmToken", "token-1").commit();
        Intent home = logIn("resident@example.com", "pass1234");
        // The server session is ended right after login, so the first home screen's upload is
        // refused: the flag stays false and no device row appears for person 4.
        server.store.endSession(Utility.getPreferredSessionId(context));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        // The negative checks below rely on the earlier background work having run by this point.
        afterEarlierTasks();
        assertFalse(prefs.getBoolean("sentTokenToServer", false));
        assertNull(deviceToken(4));

        // A second login gives a live session, and a new home screen sends the still-waiting
        // token. The flag, the device row and the local token id then all hold "token-1".
        home = logIn("resident@example.com", "pass1234");
        Robolectric.buildActivity(MainActivity.class, home).setup();
        waitFor(() -> prefs.getBoolean("sentTokenToServer", false));
        assertEquals("token-1", deviceToken(4));
        assertEquals("token-1", Utility.getTokenId(context));

        // With the flag already set, reopening home must not upload again, so the altered stored
        // value "changed" survives.
        server.store.find("devices", "personId", 4).addProperty("deviceRegNum", "changed");
        Robolectric.buildActivity(MainActivity.class, home).setup();
        afterEarlierTasks();
        assertEquals("changed", deviceToken(4));
    }

    /** A fresh request to the resident (person 4), made at the given time. */
    private JsonObject request(long time) {
        // deepCopy keeps the seeded first visitor untouched. The returned object is the one placed
        // in the store, so tests can wait on its state as the server changes it.
        JsonObject visitor = server.store.list("visitors").get(0).getAsJsonObject().deepCopy();
        visitor.addProperty("visitorId", server.store.nextId());
        visitor.addProperty("visitingPersonId", 4);
        // Every new request starts in state 1. The tests expect 2 after accept and 4 after reject.
        visitor.addProperty("visitorCurrentStateId", 1);
        visitor.addProperty("requestTime", time);
        server.store.list("visitors").add(visitor);
        return visitor;
    }

    @Test
    public void visitorNotificationActionsAnswerTheRequestAndClearTheNotifications() {
        logIn("resident@example.com", "pass1234");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each action runs in turn on a request of its own, so one answer cannot satisfy the
        // other's wait.
        for (String action : new String[]{"ACCEPT_VISITING_REQUEST", "REJECT_VISITING_REQUEST"}) {
            JsonObject visitor = request(System.currentTimeMillis());
            // An empty notification under id 5 gives the action handler something to cancel.
            manager.notify(5, new Notification());
            Bundle bundle = new Bundle();
            bundle.putInt("visitorId", visitor.get("visitorId").getAsInt());
            // The broadcast carries only the visitor id, inside a Bundle under "bundleVisitor".
            context.sendBroadcast(new Intent(action).putExtra("bundleVisitor", bundle));
            // For example, "REJECT_VISITING_REQUEST" gives state 4. The wait ends only once the
            // server has stored that answer on the row.
            int state = action.startsWith("ACCEPT") ? 2 : 4;
            waitFor(() -> visitor.get("visitorCurrentStateId").getAsInt() == state);
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void acceptOnThePostedVisitorNotificationAnswersTheRequest() throws Exception {
        logIn("resident@example.com", "pass1234");
        // unanswered for 20 minutes: the push posts the missed call notification 12
        JsonObject visitor = request(System.currentTimeMillis() - 20 * 60000);
        // The data message holds one JSON string under "message", with userId 4,
        // notificationTypeId 5, and a data object carrying controlId 8, the text and the visitor
        // row converted from Gson to org.json.
        String payload = new JSONObject().put("userId", 4).put("notificationTypeId", 5).put("data", new JSONObject().put("controlId", 8)
                .put("controlMessage", "Kiran Guest is at the gate").put("visitorDetail", new JSONObject(visitor.toString()))).toString();
        // onMessageReceived is called directly on a created service instead of going through real
        // message delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com").addData("message", payload).build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The accept action is found by its title string, so the order of actions on the
        // notification does not matter.
        Notification.Action accept = Arrays.stream(shadowOf(manager).getNotification(12).actions)
                .filter(action -> action.title.toString().equals(context.getString(R.string.gatekeeper_accept))).findFirst().get();
        // the tray sends the action's broadcast
        accept.actionIntent.send();
        // Sending the action's intent has the same effect as the accept broadcast above: state 2,
        // and notification 12 is removed.
        waitFor(() -> visitor.get("visitorCurrentStateId").getAsInt() == 2);
        assertNull(shadowOf(manager).getNotification(12));
    }
}
