/*
 * Exercises the visitor flows between the gatekeeper and the host resident. It covers walk-in
 * registration with form checks, expected guests admitted by OTP, and the accept, confirm and
 * complete steps. It also covers the buttons each role sees in each state, the incoming-visitor
 * call screen, blacklist warnings and entries, and loading a visitor from its notification on
 * Wi-Fi only. Visitors come either from the app's forms or straight into the server's store
 * through visitor. detailFromLog opens them from a log and keeps the started intent in opened, so
 * a result can be handed back.
 */
package com.alnora.myapartment.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

public class VisitorTest extends GatekeeperTestBase {

    /** A visitor of Rita (person 4) in the stand-in, in a state, asked for minutesAgo minutes ago. */
    private JsonObject visitor(String name, int state, int minutesAgo) {
        // The JSON is built by joining strings, so name must hold no quote or backslash; the id
        // comes from the store's nextId, and the three time fields start at -1.
        JsonObject visitor = new JsonParser().parse("{\"visitorId\":" + server.store.nextId() + ",\"visitorTypeId\":1,"
                + "\"visitorTypeName\":\"Personal\",\"visitingPersonId\":4,\"flatNo\":\"A 102\","
                + "\"visitorName\":\"" + name + "\",\"visitorMobile\":\"9333333333\",\"visitorVehicleNumber\":\"\",\"visitDescription\":\"\","
                + "\"visitingDuration\":\"60\",\"visitorAccompaniedNo\":\"0\",\"progress\":\"\",\"visitorPhoto\":\"\",\"visitoridProofImage\":\"\","
                + "\"authorizedTime\":-1,\"inTime\":-1,\"outTime\":-1,\"visitorCurrentStateId\":" + state + "}").getAsJsonObject();
        // requestTime is set apart so it can be relative to now: minutesAgo 30 gives now minus
        // 1,800,000 ms, and the long literal keeps the product in long range.
        visitor.addProperty("requestTime", System.currentTimeMillis() - minutesAgo * 60000L);
        // The returned object is the one held in the list, so later assertions read whatever the
        // server changes in it.
        server.store.list("visitors").add(visitor);
        return visitor;
    }

    /**
     * Returns the first stored visitor whose visitorName equals name exactly, or null if there is
     * none.
     */
    private JsonObject stored(String name) {
        for (com.google.gson.JsonElement e : server.store.list("visitors"))
            if (e.getAsJsonObject().get("visitorName").getAsString().equals(name))
                return e.getAsJsonObject();
        return null;
    }

    /**
     * Holds the intent detailFromLog last saw started, so the detail's result can be passed back
     * to the log with the same request intent.
     */
    private Intent opened;

    private VisitorDetailActivity detailFromLog(GatekeeperActivity log, String name) {
        // Taps the row showing the name, then starts the detail screen from the intent that tap
        // recorded.
        row(log.findViewById(R.id.recyclerView_visitorList), name).performClick();
        opened = shadowOf(log).getNextStartedActivity();
        return start(VisitorDetailActivity.class, opened);
    }

    private static String action(Activity detail, int text) {
        // The id names the text inside a button, so its parent is the button itself; a hidden
        // button counts as no offer and gives the empty string.
        View button = (View) detail.findViewById(text).getParent();
        return button.getVisibility() == View.VISIBLE ? ((AppCompatTextView) detail.findViewById(text)).getText().toString() : "";
    }

    private static void clickClose() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void gatekeeperAddsAWalkInVisitorAndTheResidentAcceptsIt() {
        GatekeeperActivity visitors = tile(gatekeeperAt(0), 2, GatekeeperActivity.class);
        visitors.findViewById(R.id.fabAdd).performClick();
        AddNewVisitor add = start(AddNewVisitor.class, shadowOf(visitors).getNextStartedActivity());
        AppCompatSpinner flats = add.findViewById(R.id.flat_spinner), persons = add.findViewById(R.id.visiting_person_spinner);
        // The flat spinner fills after a load; once it holds two entries the second is picked, and
        // that reload leaves one host in the persons spinner.
        waitFor(() -> flats.getAdapter().getCount() == 2);
        flats.setSelection(1);
        waitFor(() -> persons.getAdapter().getCount() == 1);
        ((EditText) add.findViewById(R.id.visitor_mob_num_et)).setText("92222");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the visitor's name", ((TextInputLayout) add.findViewById(R.id.layout_visitorName)).getError().toString());
        ((EditText) add.findViewById(R.id.visitor_name_et)).setText("Vikram Visitor");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter a valid 10 digit mobile number", ((TextInputLayout) add.findViewById(R.id.layout_mobilenumber)).getError().toString());
        ((EditText) add.findViewById(R.id.visitor_mob_num_et)).setText("9222222222");
        add.findViewById(R.id.btn_submit).performClick();
        waitForDialog("Visitor has been registered.");
        JsonObject visitor = stored("Vikram Visitor");
        assertEquals(4, visitor.get("visitingPersonId").getAsInt());
        assertEquals("A 102", visitor.get("flatNo").getAsString());
        // The outbox holds messages as "number: text"; the first one goes to the host's number and
        // names the new visitor.
        assertTrue(server.store.outbox.get(0).startsWith("9000000004: Visitor Vikram Visitor"));
        // the log shows the new visitor on top when the form hands it back
        clickClose();
        // A new intent for the form's class carries the result, since the intent the add button
        // started was not kept.
        shadowOf(visitors).receiveResult(new Intent(visitors, AddNewVisitor.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        row(visitors.findViewById(R.id.recyclerView_visitorList), "Vikram Visitor");

        // The host opens the same visitor from her own visitor tile, where a fresh request offers
        // ACCEPT and REJECT.
        VisitorDetailActivity detail = detailFromLog(tile(tilesOf("resident@example.com"), 2, GatekeeperActivity.class), "Vikram Visitor");
        waitFor(() -> action(detail, R.id.action_second_text).equals("ACCEPT"));
        assertEquals("REJECT", action(detail, R.id.action_first_text));
        detail.findViewById(R.id.action_second).performClick();
        waitForDialog("Visitor Request accepted successfully");
        // visitor is the stored object, so the state 2 read here is what the accept wrote into it.
        assertEquals(2, visitor.get("visitorCurrentStateId").getAsInt());
    }

    @Test
    public void residentExpectsAGuestAndTheGatekeepersOtpCheckAdmitsIt() {
        GatekeeperActivity mine = tile(tilesOf("resident@example.com"), 2, GatekeeperActivity.class);
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        mine.findViewById(R.id.fabAdd).performClick();
        AddExpectingVisitorActivity expect = start(AddExpectingVisitorActivity.class, shadowOf(mine).getNextStartedActivity());
        ((EditText) expect.findViewById(R.id.visitor_name_et)).setText("Gita Guest");
        ((EditText) expect.findViewById(R.id.visitor_mob_num_et)).setText("9444444444");
        expect.findViewById(R.id.btn_update).performClick();
        waitForDialog("Your guest has been registered.");
        clickClose();
        assertTrue(expect.isFinishing());
        String sms = server.store.outbox.get(0);
        assertTrue(sms.startsWith("9444444444: Rita Resident expects you."));
        // The last six characters of the message are taken as the OTP.
        String otp = sms.substring(sms.length() - 6);

        GatekeeperActivity gate = tile(gatekeeperAt(0), 2, GatekeeperActivity.class);
        ((ViewPager) gate.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        EditText otpBox = gate.findViewById(R.id.search_otp);
        assertEquals(View.VISIBLE, gate.findViewById(R.id.cardview).getVisibility());
        row(list(gate, 1, R.id.recyclerView_visitorList), "Gita Guest");
        otpBox.setText(otp);
        // Sending the search action from the box is what starts the OTP lookup; setting the text
        // alone does not.
        otpBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent[] form = new Intent[1];
        // The intent is caught inside the condition, since getNextStartedActivity removes it from
        // the queue and a later call would return null.
        waitFor(() -> (form[0] = shadowOf(gate).getNextStartedActivity()) != null);
        AddNewExistingVisitorActivity admit = start(AddNewExistingVisitorActivity.class, form[0]);
        assertEquals("Gita Guest", ((EditText) admit.findViewById(R.id.visitor_name_et)).getText().toString());
        assertEquals("Rita Resident (A 102)", ((AppCompatTextView) admit.findViewById(R.id.visiting_host_txt)).getText().toString());
        admit.findViewById(R.id.btn_submit).performClick();
        waitForDialog("Visitor has been registered.");
        JsonObject visit = stored("Gita Guest");
        assertEquals(2, visit.get("visitorCurrentStateId").getAsInt());
        assertEquals(4, visit.get("visitingPersonId").getAsInt());
        // The expected guest's record ends at status 4, and the admit form ends with result code
        // 20.
        assertEquals(4, server.store.list("expectingVisitors").get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(20, shadowOf(admit).getResultCode());
    }

    @Test
    public void wrongOrExpiredOtpIsRefused() {
        GatekeeperActivity gate = tile(gatekeeperAt(0), 2, GatekeeperActivity.class);
        // The stored guest's otpExpiry of 1 lies far in the past, so the wrong code is refused as
        // a mismatch and the right code only as expired.
        server.store.list("expectingVisitors").add(new JsonParser().parse("{\"exp_visitor_id\":7,\"personId\":4,\"status\":1,\"timestamp\":1,"
                + "\"requestTime\":1,\"visitorName\":\"Old Guest\",\"mobileNumber\":\"9555555555\",\"vehicleNumber\":\"\","
                + "\"visitingPersonInfo\":\"Rita Resident\",\"otp\":\"123456\",\"otpExpiry\":1}"));
        EditText otpBox = gate.findViewById(R.id.search_otp);
        otpBox.setText("654321");
        otpBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForDialog("Entered OTP is mismatched.");
        otpBox.setText("123456");
        otpBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForDialog("Entered OTP is expired.");
        // Neither refused attempt may have opened the admit form.
        assertTrue(shadowOf(gate).getNextStartedActivity() == null);
    }

    @Test
    public void gatekeeperChecksAnAcceptedVisitorInAndOut() {
        // State 2, five minutes old: the gatekeeper is offered CONFIRM and then COMPLETE.
        JsonObject visitor = visitor("Arun Accepted", 2, 5);
        GatekeeperActivity gate = tile(gatekeeperAt(0), 2, GatekeeperActivity.class);
        VisitorDetailActivity detail = detailFromLog(gate, "Arun Accepted");
        waitFor(() -> action(detail, R.id.action_second_text).equals("CONFIRM"));
        detail.findViewById(R.id.action_second).performClick();
        waitForDialog("Visitor Request confirmed successfully");
        clickClose();
        assertEquals(22, shadowOf(detail).getResultCode());
        assertTrue(visitor.get("inTime").getAsLong() > 0);
        // Result code 22 is passed back with opened, so the log refreshes the row to Confirmed.
        shadowOf(gate).receiveResult(opened, 22, shadowOf(detail).getResultIntent());
        waitFor(() -> shows(row(gate.findViewById(R.id.recyclerView_visitorList), "Arun Accepted"), "Confirmed"));
        VisitorDetailActivity again = detailFromLog(gate, "Arun Accepted");
        waitFor(() -> action(again, R.id.action_second_text).equals("COMPLETE"));
        again.findViewById(R.id.action_second).performClick();
        waitForDialog("Visitor Request completed successfully");
        assertEquals(16, visitor.get("visitorCurrentStateId").getAsInt());
        // outTime, written by the completion, must not be earlier than the inTime the confirm
        // wrote.
        assertTrue(visitor.get("outTime").getAsLong() >= visitor.get("inTime").getAsLong());
    }

    @Test
    public void eachRoleIsOfferedItsOwnStateChanges() {
        // The two requests are two and thirty minutes old, and the third visitor was accepted
        // three minutes ago, all for the same host.
        visitor("Rhea Requested", 1, 2);
        visitor("Noel Unanswered", 1, 30);
        visitor("Ada Accepted", 2, 3);
        // the details load the states in turn: once a later one shows its buttons, the earlier one has its own
        GatekeeperActivity gate = tile(gatekeeperAt(0), 2, GatekeeperActivity.class);
        VisitorDetailActivity requested = detailFromLog(gate, "Rhea Requested");
        VisitorDetailActivity accepted = detailFromLog(gate, "Ada Accepted");
        waitFor(() -> action(accepted, R.id.action_second_text).equals("CONFIRM"));
        assertEquals("CLOSE", action(accepted, R.id.action_first_text));
        // Joining both texts checks in one assertion that the gatekeeper has no button at all for
        // a fresh request.
        assertEquals("", action(requested, R.id.action_second_text) + action(requested, R.id.action_first_text));
        // a request unanswered for 15 minutes: the gatekeeper resends it or closes it
        VisitorDetailActivity unanswered = detailFromLog(gate, "Noel Unanswered");
        // Thirty minutes is past the 15-minute mark, so the first button offers a resend.
        waitFor(() -> action(unanswered, R.id.action_first_text).equals("RESEND REQUEST"));
        assertEquals("CLOSE", action(unanswered, R.id.action_second_text));
        unanswered.findViewById(R.id.action_first).performClick();
        waitForDialog("Resent request successfully.");
        // Visitors put straight into the store send no message, so the resend's message is the
        // first in the outbox.
        assertTrue(server.store.outbox.get(0).startsWith("9000000004: Visitor Noel Unanswered"));

        // the host answers a request, and may close an accepted visit but not confirm it
        GatekeeperActivity host = tile(tilesOf("resident@example.com"), 2, GatekeeperActivity.class);
        VisitorDetailActivity hers = detailFromLog(host, "Ada Accepted");
        VisitorDetailActivity asked = detailFromLog(host, "Rhea Requested");
        waitFor(() -> action(asked, R.id.action_second_text).equals("ACCEPT"));
        // The joined texts equal CLOSE only when a single button is shown and it closes the visit.
        assertEquals("CLOSE", action(hers, R.id.action_second_text) + action(hers, R.id.action_first_text));
    }

    @Test
    public void residentAnswersTheVisitorCall() {
        // The visitor starts in state 1, and the accept on the call screen must move it to 2.
        JsonObject accepted = visitor("Anil Accepted", 1, 1);
        logIn("resident@example.com", "pass1234");
        // The visitor's details are written to the visitorDetail preference with commit, which
        // saves at once, before the call screen is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("visitorDetail", "{\"controlMessage\":\"Visitor\","
                + "\"visitorDetail\":{\"visitorId\":" + accepted.get("visitorId").getAsInt() + ",\"visitorName\":\"Anil Accepted\","
                + "\"visitDescription\":\"Parcel\",\"visitorMobile\":\"9333333333\",\"visitorPhoto\":\"\"}}").commit();
        Bundle call = new Bundle();
        // The id goes in a Bundle nested under the bundleVisitorId extra.
        call.putSerializable("visitorId", accepted.get("visitorId").getAsInt());
        VisitorRquestReminderActivity ringing = Robolectric.buildActivity(VisitorRquestReminderActivity.class,
                new Intent(context, VisitorRquestReminderActivity.class).putExtra("bundleVisitorId", call)).setup().get();
        assertEquals("Anil Accepted", ((AppCompatTextView) ringing.findViewById(R.id.visitor_name_et)).getText().toString());
        ringing.findViewById(R.id.requestaccept11).performClick();
        waitFor(ringing::isFinishing);
        assertEquals(2, accepted.get("visitorCurrentStateId").getAsInt());
    }

    /** The gatekeeper enters the blacklisted mobile number as a new visitor and closes the warning. */
    private AddNewVisitor addBlacklistedVisitor() {
        GatekeeperActivity visitors = tile(gatekeeperAt(0), 2, GatekeeperActivity.class);
        visitors.findViewById(R.id.fabAdd).performClick();
        AddNewVisitor add = start(AddNewVisitor.class, shadowOf(visitors).getNextStartedActivity());
        AppCompatSpinner persons = add.findViewById(R.id.visiting_person_spinner);
        // Waits only for at least one host, since the flat stays at its first choice.
        waitFor(() -> persons.getAdapter().getCount() > 0);
        ((EditText) add.findViewById(R.id.visitor_name_et)).setText("Bharat B");
        ((EditText) add.findViewById(R.id.visitor_mob_num_et)).setText("9111111111");
        add.findViewById(R.id.btn_submit).performClick();
        waitForDialog("This visitor is blacklisted.");
        clickClose();
        return add;
    }

    @Test
    public void blacklistedVisitorIsStoppedAndShownWithTheEntry() {
        AddNewVisitor add = addBlacklistedVisitor();
        // The serialized visitor list must not contain the number, so no visit was stored for the
        // blacklisted mobile.
        assertTrue(server.store.list("visitors").toString().indexOf("9111111111") < 0);
        // Once the warning is closed, the form has started the blacklist screen.
        VisitorBlackListActivity blacklist = start(VisitorBlackListActivity.class, shadowOf(add).getNextStartedActivity());
        row(blacklist.findViewById(R.id.recyclerView_visitorList), "Bharat Banned").performClick();
        VisitorBlackListDetailActivity entry = start(VisitorBlackListDetailActivity.class, shadowOf(blacklist).getNextStartedActivity());
        assertEquals("Stole a bicycle", ((AppCompatTextView) entry.findViewById(R.id.blackListReason)).getText().toString());
        assertEquals("Asha Admin", ((AppCompatTextView) entry.findViewById(R.id.blackListedPersonNameTV)).getText().toString());
    }

    @Test
    public void anUnblacklistedEntryNamesWhoLiftedIt() {
        // An earlier entry for the same mobile is added with the Unblacklisted status, carrying
        // who lifted it and why.
        server.store.list("blacklist").add(new JsonParser().parse("{\"blackListVisitorId\":502,\"blackListStatus\":\"Unblacklisted\","
                + "\"name\":\"Bharat Before\",\"mobileNumber\":\"9111111111\",\"visitorPhoto\":\"\",\"vehicleNumber\":\"\","
                + "\"blackListReason\":\"Shouted\",\"timeStamp\":1767000000000,\"blackListPersonInfo\":{\"changedByPersonId\":1,"
                + "\"personName\":\"Asha Admin\"},\"unblackListPersonInfo\":{\"changedByPersonId\":2,\"personName\":\"Manoj Manager\","
                + "\"unBlackListTimeStamp\":1767100000000,\"unBlackListReason\":\"Apologised\"}}"));
        // The number still raises the blacklist warning here, so the form still leads to the list
        // that holds this entry.
        AddNewVisitor add = addBlacklistedVisitor();
        VisitorBlackListActivity blacklist = start(VisitorBlackListActivity.class, shadowOf(add).getNextStartedActivity());
        row(blacklist.findViewById(R.id.recyclerView_visitorList), "Bharat Before").performClick();
        VisitorBlackListDetailActivity entry = start(VisitorBlackListDetailActivity.class, shadowOf(blacklist).getNextStartedActivity());
        assertEquals("Apologised", ((AppCompatTextView) entry.findViewById(R.id.unBlackListReason)).getText().toString());
        assertEquals("Manoj Manager", ((AppCompatTextView) entry.findViewById(R.id.unBlackListedPersonNameTV)).getText().toString());
    }

    @Test
    public void theVisitorCallLetsTheScreenSleepOnceItTimesOut() {
        JsonObject asked = visitor("Tina Timeout", 1, 1);
        logIn("resident@example.com", "pass1234");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("visitorDetail", "{\"controlMessage\":\"Visitor\","
                + "\"visitorDetail\":{\"visitorId\":" + asked.get("visitorId").getAsInt() + ",\"visitorName\":\"Tina Timeout\","
                + "\"visitDescription\":\"Parcel\",\"visitorMobile\":\"9333333333\",\"visitorPhoto\":\"\"}}").commit();
        Bundle call = new Bundle();
        call.putSerializable("visitorId", asked.get("visitorId").getAsInt());
        ActivityController<VisitorRquestReminderActivity> ringing = Robolectric.buildActivity(VisitorRquestReminderActivity.class,
                new Intent(context, VisitorRquestReminderActivity.class).putExtra("bundleVisitorId", call)).create();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        ringing.start().resume();
        // Moving the main looper 30 seconds ahead lets the call time out and finish the screen.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(ringing.get().isFinishing());
        ringing.pause().stop().destroy();
        // After destroy, neither the lock caught at creation nor the latest one may still be held.
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aVisitorOpenedFromItsNotificationLoadsOnAWifiOnlyTablet() {
        JsonObject visitor = visitor("Tara Tablet", 2, 5);
        logIn("resident@example.com", "pass1234");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Mobile is removed and a connected Wi-Fi is made the active network, so Wi-Fi is the only
        // connection left.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        Bundle tap = new Bundle();
        tap.putSerializable("visitorId", visitor.get("visitorId").getAsInt());
        VisitorDetailActivity detail = Robolectric.buildActivity(VisitorDetailActivity.class,
                new Intent(context, VisitorDetailActivity.class).putExtra("bundleVisitorId", tap)).setup().get();
        // The heading shows the visitor's name only once the visitor has loaded over Wi-Fi.
        waitFor(() -> ((AppCompatTextView) detail.findViewById(R.id.aboutHeading)).getText().toString().contains("Tara Tablet"));
    }
}
