/*
 * Robolectric tests that drive the notice list and notice board screens against the server store
 * that AppTestBase provides. openList logs in, opens the list from the home menu and waits for it
 * to load. openNotice taps a row and builds the board from the intent that tap started. page finds
 * a notice's view inside the board's pager by notice id. The tests check what is shown, check the
 * going and interest round trips through the server store, dial a contact, open a notice from a
 * notification bundle, surface error dialogs and handle a logout reply. Several tests change the
 * store's JSON objects directly before or after opening screens.
 */
package com.alnora.myapartment.noticeboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ImageDetailActivity;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class NoticeBoardTest extends AppTestBase {

    /**
     * Returns the controller rather than the activity so callers can pause and resume the list. It
     * waits for exactly three rows, so any test that changes the number of stored notices cannot
     * use it.
     */
    private ActivityController<NoticeListActivity> openList() {
        // logIn returns the intent that the home screen is built from, so the session exists
        // before any request is made.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_notices);
        ActivityController<NoticeListActivity> list = Robolectric.buildActivity(NoticeListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView rows = list.get().findViewById(R.id.notice_list);
        // The title check makes the wait also cover the first row being bound with text, not only
        // the adapter count reaching three.
        waitFor(() -> rows.getAdapter().getItemCount() == 3 && text(row(rows, 0), R.id.notice_list_title).length() > 0);
        return list;
    }

    /**
     * The started intent is read from the list's shadow straight after the click, so no other
     * activity may be started between the tap and this read.
     */
    private NoticeBoardActivity openNotice(NoticeListActivity list, int position) {
        row(list.findViewById(R.id.notice_list), position).performClick();
        return Robolectric.buildActivity(NoticeBoardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Scrolling and then idling the main looper for 20 ms lets the row be laid out. When no holder
     * exists yet the result is null, and text() turns that into an empty string.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Returning an empty string for a missing root or view lets waitFor conditions poll rows that
     * are not bound yet without throwing.
     */
    private static String text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The page of the notice with this id. */
    private static View page(NoticeBoardActivity board, int noticeId) {
        // Every fragment is assumed to carry a NoticeBoardItem under "item". A page the pager has
        // not created yet is not in the manager's list, so the method then returns null.
        for (Fragment fragment : board.getSupportFragmentManager().getFragments())
            if (((NoticeBoardItem) fragment.getArguments().getSerializable("item")).getNoticeId() == noticeId)
                return fragment.getView();
        return null;
    }

    /**
     * This returns the server store's own object, so tests edit it before opening screens and read
     * it afterwards to check what the app sent.
     */
    private JsonObject notice(int noticeId) {
        return server.store.find("notices", "noticeId", noticeId);
    }

    @Test
    public void theBoardListsTodaysNoticesAndOpensTheTappedOne() {
        // The image name is set before the list loads so it is part of the notices the board
        // receives.
        notice(701).addProperty("noticeImage", "agm.png");
        NoticeListActivity list = openList().get();
        RecyclerView rows = list.findViewById(R.id.notice_list);
        assertEquals("Annual General Meeting", text(row(rows, 0), R.id.notice_list_title));
        // The spacing in the counts string is checked exactly.
        assertEquals("Interested ( 1 )   Going ( 1 )", text(row(rows, 0), R.id.notice_list_counts));
        assertEquals("Water supply cut", text(row(rows, 1), R.id.notice_list_title));
        assertEquals("Diwali celebration", text(row(rows, 2), R.id.notice_list_title));

        NoticeBoardActivity board = openNotice(list, 0);
        assertEquals(0, ((ViewPager) board.findViewById(R.id.notice_board_pager)).getCurrentItem());
        View agm = page(board, 701);
        assertEquals("Annual General Meeting", text(agm, R.id.title_notice_detail));
        assertEquals("Club House", text(agm, R.id.venue_name_notice_detail));
        assertEquals("9000000001", text(agm, R.id.number));
        assertEquals("1", text(agm, R.id.goingIV_notice_totalGoing));

        // The viewer URL is the server's base URL plus the download path with the image name as
        // the query. Notice 702 has no image, so tapping its image starts nothing.
        agm.findViewById(R.id.notice_image).performClick();
        Intent viewer = shadowOf(board).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.baseUrl() + "user/downloadNotificationImage?name=agm.png", viewer.getStringArrayExtra("urls")[0]);
        page(board, 702).findViewById(R.id.notice_image).performClick();
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void goingWithAttendeesUpdatesTheCountsTheListAndTheAttendees() {
        // The controller is kept so the list can be paused and resumed at the end to show the
        // refreshed counts.
        ActivityController<NoticeListActivity> list = openList();
        NoticeBoardActivity board = openNotice(list.get(), 0);
        View agm = page(board, 701);
        agm.findViewById(R.id.going_layout_notice_detail).performClick();
        // The attendees screen is started for a result, and the request's intent is reused below
        // when the result is handed back.
        ShadowActivity.IntentForResult attendeesRequest = shadowOf(board).getNextStartedActivityForResult();
        AttendeesInfoActivity attendees = Robolectric.buildActivity(AttendeesInfoActivity.class, attendeesRequest.intent).setup().get();
        // After this one increase tap, the store records 2 adults and 1 child for person 4.
        attendees.findViewById(R.id.edult_increase).performClick();
        shadowOf(attendees).clickMenuItem(R.id.action_send);
        waitFor(attendees::isFinishing);
        // The attendees activity is built on its own controller, so its result code and intent are
        // passed to the board by hand.
        shadowOf(board).receiveResult(attendeesRequest.intent, shadowOf(attendees).getResultCode(), shadowOf(attendees).getResultIntent());

        assertEquals("2", text(agm, R.id.goingIV_notice_totalGoing));
        assertEquals("Going", text(agm, R.id.goingTV_notice_detail));
        // Index 1 is the entry added after the one already going, and it belongs to the logged-in
        // resident with person id 4.
        JsonObject rita = notice(701).getAsJsonArray("goingBy").get(1).getAsJsonObject();
        assertEquals(4, rita.get("personId").getAsInt());
        assertEquals(2, rita.get("adultGoing").getAsInt());
        assertEquals(1, rita.get("childGoing").getAsInt());

        agm.findViewById(R.id.going_notice_detail).performClick();
        GoingAndInterestedList going = Robolectric.buildActivity(GoingAndInterestedList.class, shadowOf(board).getNextStartedActivity()).setup().get();
        RecyclerView people = going.findViewById(R.id.recyclerView_suggestionList);
        // The waits ensure the second person's row is bound before its text is read.
        waitFor(() -> people.getAdapter().getItemCount() == 2 && text(row(people, 1), R.id.personName).length() > 0);
        assertEquals("  Going  ( 2 )", text(going.getWindow().getDecorView(), R.id.totalstatusgoing));
        assertEquals("Rita Resident", text(row(people, 1), R.id.personName));
        assertEquals("Adults ( 2 ) , Childs ( 1 )", text(row(people, 1), R.id.adultgoing));

        // The list shows Going ( 2 ) only after a pause and resume, which is when it reloads its
        // data.
        list.pause().resume();
        assertEquals("Interested ( 1 )   Going ( 2 )", text(row(list.get().findViewById(R.id.notice_list), 0), R.id.notice_list_counts));
    }

    @Test
    public void theStarMarksInterestAndTakesItBack() {
        // Position 2 is the Diwali notice, id 703.
        NoticeBoardActivity board = openNotice(openList().get(), 2);
        View diwali = page(board, 703);
        diwali.findViewById(R.id.interest_layout_notice_detail).performClick();
        // The count changes only after the server call returns, hence the wait.
        waitFor(() -> text(diwali, R.id.starIV_notice_totalInterested).equals("2"));
        assertEquals("Interested", text(diwali, R.id.starTV_notice_detail));
        assertTrue(notice(703).getAsJsonArray("interestedBy").toString().contains("4"));

        diwali.findViewById(R.id.interest_layout_notice_detail).performClick();
        waitFor(() -> text(diwali, R.id.starIV_notice_totalInterested).equals("1"));
        assertEquals("Not interested", text(diwali, R.id.starTV_notice_detail));
        // The second tap removes person 4, leaving only person 1 interested.
        assertEquals("[1]", notice(703).getAsJsonArray("interestedBy").toString());
    }

    @Test
    public void aStarTapTheServerDoesNotTakeIsPutBack() {
        NoticeBoardActivity board = openNotice(openList().get(), 2);
        View diwali = page(board, 703);
        View star = diwali.findViewById(R.id.interest_layout_notice_detail);
        // Index 3 of URLList now points at local port 1, so the interest request fails. The star
        // becomes clickable again with the label unchanged.
        Utility.URLList[3] = "http://127.0.0.1:1/";
        star.performClick();
        // Waiting for the star to be clickable again marks the end of the failed request, since
        // the board disables it while the call is in flight.
        waitFor(star::isClickable);
        assertEquals("Not interested", text(diwali, R.id.starTV_notice_detail));
        // After the inherited reset, the same tap reaches the server and succeeds.
        useStandIn();
        star.performClick();
        waitFor(() -> text(diwali, R.id.starIV_notice_totalInterested).equals("2"));
        assertEquals("Interested", text(diwali, R.id.starTV_notice_detail));
    }

    @Test
    public void theContactRowDialsOnceThePhonePermissionIsGranted() {
        NoticeBoardActivity board = openNotice(openList().get(), 0);
        page(board, 701).findViewById(R.id.contactItem).performClick();
        // The contact tap requests CALL_PHONE. The test grants it and then delivers the permission
        // result itself.
        ShadowActivity.PermissionsRequest request = shadowOf(board).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(board.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        board.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the one shown on the notice page.
        assertEquals("tel:9000000001", call.getDataString());
    }

    /**
     * This builds the bundle a notice notification carries under "bundleNoticeId": a message,
     * isChecked 2, id 7 and the notice id as a Serializable.
     */
    private NoticeBoardActivity openFromNotification(int noticeId) {
        Bundle bundle = new Bundle();
        bundle.putString("message", "New notice");
        bundle.putInt("isChecked", 2);
        bundle.putInt("id", 7);
        bundle.putSerializable("noticeId", noticeId);
        // Only logIn has run before this, so the board must fetch the notices itself.
        return Robolectric.buildActivity(NoticeBoardActivity.class, new Intent(context, NoticeBoardActivity.class).putExtra("bundleNoticeId", bundle)).setup().get();
    }

    @Test
    public void aNoticeNotificationOpensTheNoticeItNames() {
        logIn("resident@example.com", "pass1234");
        NoticeBoardActivity board = openFromNotification(702);
        ViewPager pager = board.findViewById(R.id.notice_board_pager);
        // The pager gets its adapter only after the notices arrive.
        waitFor(() -> pager.getAdapter() != null);
        // Notice 702 is the second notice, so the pager opens at item 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Water supply cut", text(page(board, 702), R.id.title_notice_detail));
        // The whole fetched list, not only the opened notice, is cached in default preferences
        // under "noticeBoardInfo".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("noticeBoardInfo", "").contains("Diwali"));
    }

    @Test
    public void failedRequestsSayWhy() {
        logIn("resident@example.com", "pass1234");
        // Notice 704 is not in the store, which gives the record-not-available dialog.
        openFromNotification(704);
        waitForDialog("Record is not available on server.");
        // Pointing index 3 at local port 1 turns the next open into the unreachable-server dialog.
        Utility.URLList[3] = "http://127.0.0.1:1/";
        openFromNotification(702);
        waitForDialog("Server not reachable.");
    }

    @Test
    public void anEmptyBoardSaysSoOnce() {
        logIn("resident@example.com", "pass1234");
        // Removing entries from the array the store returns empties what the server replies with,
        // as the dialog below shows.
        JsonArray notices = server.store.list("notices");
        while (notices.size() > 0)
            notices.remove(0);
        openFromNotification(702);
        waitForDialog("Record is not available on server.");
        // Pending work is drained so that any second dialog would already be shown before the
        // count is checked.
        afterEarlierTasks();
        // Exactly one record-not-available dialog may appear for the empty board.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> dialogText(d).contains("Record is not available")).count());
    }

    @Test
    public void aLogoutReplyLeadsToTheWelcomeScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        // Ending the session on the server before the list opens makes the list's first request
        // get a logout reply.
        server.store.endSession(Utility.getPreferredSessionId(context));
        shadowOf(home).clickMenuItem(R.id.action_notices);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(WelcomeScreen.class.getName(), waitForStarted(list).getComponent().getClassName());
        // The stored session id is cleared, and the list finishes after starting the welcome
        // screen.
        assertEquals("", Utility.getPreferredSessionId(context));
        assertTrue(list.isFinishing());
    }
}
