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
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTokenAndVisitorActionTest extends AppTestBase {

    private String deviceToken(int personId) {
        JsonObject device = server.store.find("devices", "personId", personId);
        return device == null ? null : device.get("deviceRegNum").getAsString();
    }

    @Test
    public void homeScreenSendsTheWaitingTokenOnceTheServerHasIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("fcmToken", "token-1").commit();
        Intent home = logIn("resident@example.com", "pass1234");
        server.store.endSession(Utility.getPreferredSessionId(context));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        afterEarlierTasks();
        assertFalse(prefs.getBoolean("sentTokenToServer", false));
        assertNull(deviceToken(4));

        home = logIn("resident@example.com", "pass1234");
        Robolectric.buildActivity(MainActivity.class, home).setup();
        waitFor(() -> prefs.getBoolean("sentTokenToServer", false));
        assertEquals("token-1", deviceToken(4));
        assertEquals("token-1", Utility.getTokenId(context));

        server.store.find("devices", "personId", 4).addProperty("deviceRegNum", "changed");
        Robolectric.buildActivity(MainActivity.class, home).setup();
        afterEarlierTasks();
        assertEquals("changed", deviceToken(4));
    }

    @Test
    public void visitorNotificationActionsAnswerTheRequestAndClearTheNotifications() {
        logIn("resident@example.com", "pass1234");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String action : new String[]{"ACCEPT_VISITING_REQUEST", "REJECT_VISITING_REQUEST"}) {
            // a fresh request to the resident (person 4) for each answer
            JsonObject visitor = server.store.list("visitors").get(0).getAsJsonObject().deepCopy();
            visitor.addProperty("visitorId", server.store.nextId());
            visitor.addProperty("visitingPersonId", 4);
            visitor.addProperty("visitorCurrentStateId", 1);
            visitor.addProperty("requestTime", System.currentTimeMillis());
            server.store.list("visitors").add(visitor);
            manager.notify(5, new Notification());
            Bundle bundle = new Bundle();
            bundle.putInt("visitorId", visitor.get("visitorId").getAsInt());
            context.sendBroadcast(new Intent(action).putExtra("bundleVisitor", bundle));
            int state = action.startsWith("ACCEPT") ? 2 : 4;
            waitFor(() -> visitor.get("visitorCurrentStateId").getAsInt() == state);
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        }
    }
}
