/*
 * Robolectric tests of the emergency alert flow: sending personal and group alerts from the alert
 * screen reached through the home menu, and showing an alert that arrives as a push. Helpers log
 * in, open the screen, pick the group alert, wait for its blocks and send a message through the
 * options menu. Each sending test then reads the newest alert from the test server's store. The
 * received-alert test builds the alert screen straight from a push payload and catches its media
 * player through a create listener, so the sound can be followed from start to end.
 */
package com.alnora.myapartment.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SosTest extends AppTestBase {

    /** Logs in and opens the alert screen from the home screen's menu. */
    private MakeAlertActivity openAlertScreen(String email) {
        // Logs in with the shared test password; the intent it yields starts the home screen, so
        // the session exists before the menu is used.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn(email, "pass1234")).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_sos);
        // The menu click only records the start request, so the recorded intent must name the
        // alert screen before that screen is built by hand from it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MakeAlertActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MakeAlertActivity.class, next).setup().get();
    }

    /** Chooses the group alert and waits for the blocks, which come all chosen. */
    private static CheckBox chooseGroupAlert(MakeAlertActivity screen) {
        ((AppCompatSpinner) screen.findViewById(R.id.alert_type)).setSelection(1);
        CheckBox all = screen.findViewById(R.id.all_select);
        // the spinner may report the choice twice: every block request is answered before the test goes on
        waitFor(() -> all.isEnabled() && all.isChecked() && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return all;
    }

    private static void send(MakeAlertActivity screen, String message) {
        ((EditText) screen.findViewById(R.id.alert_message)).setText(message);
        // Sending goes through the options menu item, so the message text has to be in place
        // before the click.
        shadowOf(screen).clickMenuItem(R.id.action_send);
    }

    private JsonObject lastAlert() {
        // Takes the last entry of the stored alerts list; with no alert stored, the index is -1
        // and the lookup throws.
        return server.store.list("alerts").get(server.store.list("alerts").size() - 1).getAsJsonObject();
    }

    @Test
    public void residentSendsAPersonalAlert() {
        MakeAlertActivity screen = openAlertScreen("resident@example.com");
        // For a resident the group-alert layout stays hidden, so only a personal alert can be
        // made.
        assertEquals(View.GONE, screen.findViewById(R.id.multiple_alert_layout).getVisibility());
        send(screen, "Fire in flat A-102");
        AlertDialog done = (AlertDialog) waitForDialog("Alert has been made successfully.");
        JsonObject alert = lastAlert();
        // The stored alert holds the sender's person id 4, the message as typed and the recipient
        // ids [1,2,6] in Gson's array form.
        assertEquals(4, alert.get("personId").getAsInt());
        assertEquals("Fire in flat A-102", alert.get("messageContent").getAsString());
        assertEquals("[1,2,6]", alert.get("recipients").toString());
        // The screen finishes only after the success dialog is confirmed.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void managerSendsAGroupAlertToTwoBlocks() {
        MakeAlertActivity screen = openAlertScreen("manager@example.com");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.multiple_alert_layout).getVisibility());
        CheckBox all = chooseGroupAlert(screen);
        // Clicking the all-blocks box clears every block that came chosen.
        all.performClick();
        assertFalse(all.isChecked());
        screen.findViewById(R.id.mySpinner).performClick();
        // Opening the block spinner shows a list dialog whose first entry is block A.
        ListView blocks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("A", blocks.getAdapter().getItem(0).toString());
        // Picking the first two entries one at a time checks the all box again, as the next
        // assertion shows.
        for (int i = 0; i < 2; i++)
            blocks.performItemClick(blocks.getAdapter().getView(i, null, blocks), i, i);
        assertTrue(all.isChecked());
        send(screen, "Water tank overflow");
        waitForDialog("Alert has been made successfully.");
        JsonObject alert = lastAlert();
        // The two picked blocks are stored as ids 11 and 12, together with the recipient ids
        // [1,4,10].
        assertEquals("[11,12]", alert.get("blockIds").toString());
        assertEquals("[1,4,10]", alert.get("recipients").toString());
    }

    @Test
    public void groupAlertNeedsABlockAndMessagesStayAscii() {
        MakeAlertActivity screen = openAlertScreen("admin@example.com");
        // Clicking the all box clears every block, so the send below has no block chosen and is
        // refused.
        chooseGroupAlert(screen).performClick();
        send(screen, "Gas leak");
        waitForSnackbar(screen, "Please select at least one block to send alert.");

        EditText message = screen.findViewById(R.id.alert_message);
        // The message field drops text with a non-ASCII character. A whole new text becomes empty,
        // while an append leaves the earlier ASCII text as it was.
        message.setText("Help \u2603");
        assertEquals("", message.getText().toString());
        message.setText("Help ");
        message.getText().append("\u00e9t\u00e9");
        assertEquals("Help ", message.getText().toString());
        // The second send fails on blocks as well, and neither attempt reaches the store.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        waitForSnackbar(screen, "Please select at least one block to send alert.");
        assertEquals(0, server.store.list("alerts").size());
    }

    @Test
    public void aChangedRoleLogsOutAfterTheAlert() {
        MakeAlertActivity screen = openAlertScreen("resident@example.com");
        // The server-side role of user 4 is changed to 10 after the screen has opened. After the
        // success dialog, the saved user id becomes -1 and the welcome screen is started.
        server.store.user(4).addProperty("roleId", 10);
        send(screen, "Lift stuck");
        waitForDialog("Alert has been made successfully.");
        waitFor(() -> Utility.getUserId(context) == -1);
        assertEquals(WelcomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivedAlertShowsTheSenderAndClosesAfterItsTime() throws Exception {
        // The push payload that the alert screen reads from its message extra, with the sender's
        // details inside data.
        String push = "{\"userId\":2,\"notificationTypeId\":7,\"data\":{\"controlId\":16,\"controlMessage\":\"Fire in flat A-102\","
                + "\"userName\":\"Rita Resident\",\"userMobile\":\"9000000004\",\"userImageUrl\":\"\"}}";
        // Every media source reports a 200 ms length, and the create listener keeps the shadow of
        // the player the screen makes, so its source and state can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
        Intent intent = new Intent(context, AlertActivity.class).putExtra("message", push).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        long start = System.currentTimeMillis();
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        assertEquals("Rita Resident", ((TextView) alert.findViewById(R.id.user_name)).getText().toString());
        assertEquals("9000000004", ((TextView) alert.findViewById(R.id.user_mobile)).getText().toString());
        assertEquals("Fire in flat A-102", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        assertEquals(R.raw.emergency_alert, sound[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
        assertFalse(alert.isFinishing());
        // After 10 s the screen is still open. It then closes on its own no sooner than 15 s after
        // the start, and its sound has ended.
        Thread.sleep(10000);
        assertFalse(alert.isFinishing());
        waitFor(alert::isFinishing);
        assertTrue(System.currentTimeMillis() - start >= 15000);
        assertEquals(ShadowMediaPlayer.State.END, sound[0].getState());

        // A second screen built from the same intent closes at once on acknowledge; sound[0] holds
        // the player the listener saw last, which is ended.
        AlertActivity acknowledged = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        acknowledged.findViewById(R.id.acknowledge).performClick();
        assertTrue(acknowledged.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, sound[0].getState());
    }
}
