/*
 * Robolectric tests cover the resource screens, run against the server that AppTestBase starts.
 * They exercise the list reached from the home menu, the detail screen, and the status and edit
 * screens opened from it. Each test adjusts the server's store, logs in with a role, and opens
 * screens as the app does. It then checks both what is shown and what the store holds.
 * openResource and closeDialogAndFollow cover the two ways a detail screen is reached here:
 * fetched by id, or opened after a success dialog is acknowledged.
 */
package com.alnora.myapartment.assets;

import static com.alnora.myapartment.assets.BookingTest.pickDate;
import static com.alnora.myapartment.assets.BookingTest.pickTime;
import static com.alnora.myapartment.assets.BookingTest.tomorrow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResourcesTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String hhmm(long time) {
        // Formats in the default time zone, so expected times come out the same way as on the
        // screens under test.
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /** The detail screen as a booking screen or notification opens it: by resource id, then fetched. */
    private ResourceDetailActivity openResource(int resourceId) {
        Bundle bundle = new Bundle();
        bundle.putInt("resourceId", resourceId);
        ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class,
                new Intent(context, ResourceDetailActivity.class).putExtra("resourceId", bundle)).setup().get();
        // The detail screen adds the fetched resource to its own intent under "resourceupdate", so
        // the extra appearing means the fetch is done.
        waitFor(() -> detail.getIntent().hasExtra("resourceupdate"));
        return detail;
    }

    /** Closes the dialog with the message and returns the detail screen it opens. */
    private ResourceDetailActivity closeDialogAndFollow(android.app.Activity activity, String message) {
        ((android.support.v7.app.AlertDialog) waitForDialog(message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The acknowledged dialog is expected to start the detail screen, which is then built from
        // that intent.
        Intent next = waitForStarted(activity);
        return Robolectric.buildActivity(ResourceDetailActivity.class, next).setup().get();
    }

    /** An unresolved status window of the resource, as the stand-in stores one set with the given status. */
    private JsonObject window(int resourceId, int status, long start, long end) {
        // The returned object is the stored resource itself, so tests can read the server's later
        // changes to it directly.
        JsonObject resource = server.store.find("resources", "resourceId", resourceId);
        resource.addProperty("resourceStatus", status);
        resource.addProperty("expectedUnAvailableStartTime", start);
        resource.addProperty("expectedUnAvailableEndTime", end);
        resource.addProperty("comment", "Cleaning");
        JsonObject window = new JsonObject();
        window.addProperty("historyId", server.store.nextId());
        window.addProperty("resourceId", resourceId);
        window.addProperty("expectedUnAvailableStartTime", start);
        window.addProperty("expectedUnAvailableEndTime", end);
        window.addProperty("comments", "Cleaning");
        // The window also goes into resourceHistory, which the tests below see as one row of the
        // history list.
        window.addProperty("resolvedTime", -1);
        window.addProperty("currentStatus", 2);
        server.store.list("resourceHistory").add(window);
        return resource;
    }

    @Test
    public void homeMenuListsResourcesAndARowOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_resources);
        ResourcesList list = Robolectric.buildActivity(ResourcesList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView_resourceList);
        // Seven resources are in the store, and the wait also needs enough laid-out rows, since
        // the third row is read next.
        waitFor(() -> rows.getAdapter().getItemCount() == 7 && rows.getChildCount() > 2);
        View clubHouse = rows.getChildAt(2);
        assertEquals("Club House", ((TextView) clubHouse.findViewById(R.id.resourcename)).getText().toString());
        assertEquals("Up", ((TextView) clubHouse.findViewById(R.id.resourcestatus)).getText().toString());
        assertEquals(list.getResources().getColor(R.color.upcolor), ((TextView) clubHouse.findViewById(R.id.resourcestatus)).getCurrentTextColor());
        // Expected times go through hhmm too, so the check holds in any default time zone.
        assertEquals(hhmm(28800000), ((TextView) clubHouse.findViewById(R.id.resourceopen_Time)).getText().toString());
        assertEquals(hhmm(79200000), ((TextView) clubHouse.findViewById(R.id.resource_closeTime)).getText().toString());
        clubHouse.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The list starts the detail screen for a result, with request code 2.
        assertEquals(2, started.requestCode);
        ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, started.intent).setup().get();
        assertEquals("Club House", detail.getSupportActionBar().getTitle());
        assertEquals("Block A, ground floor", text(detail, R.id.resource_location));
        // A resident sees the book button but neither the status button nor the edit button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.resource_book).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.resource_update_status).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.resource_edit).getVisibility());
        // Picking a date on the bookings field opens the day calendar at that date for this
        // resource, with the id passed as a long.
        pickDate(detail.findViewById(R.id.resource_bookings), tomorrow(0));
        Intent day = shadowOf(detail).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(tomorrow(0).getTimeInMillis(), day.getLongExtra("selectDate", 0));
        assertEquals(3L, day.getLongExtra("resourceId", 0));
    }

    @Test
    public void refreshAfterTheSecondPageReloadsTheFirst() throws Exception {
        for (int id = 8; id <= 12; id++) {
            // deepCopy keeps the edits off resource 5; ids 8 to 12 add five courts, twelve
            // resources in all.
            JsonObject copy = server.store.find("resources", "resourceId", 5).deepCopy();
            copy.addProperty("resourceId", id);
            copy.addProperty("resourceName", "Court " + id);
            server.store.list("resources").add(copy);
        }
        logIn("resident@example.com", "pass1234");
        ResourcesList list = Robolectric.buildActivity(ResourcesList.class, new Intent(context, ResourcesList.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView_resourceList);
        // The first load shows ten of the twelve, so the list pages by ten.
        waitFor(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 2);
        // Scrolling far past the end makes the list fetch the next page, bringing the count to 12.
        rows.scrollBy(0, 10000);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swiperefresh);
        // A refresh after the second page starts over with the first page alone, back to ten rows.
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    @Test
    public void resourceActionsFollowRole() {
        // Each logIn replaces the user and each openResource builds a fresh screen, so every block
        // sees only the current role.
        logIn("admin@example.com", "pass1234");
        ResourceDetailActivity detail = openResource(3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.resource_update_status).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.resource_edit).getVisibility());
        // The gate user may look at bookings but can neither book nor change the status.
        logIn("gate@example.com", "pass1234");
        detail = openResource(3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.resource_bookings).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.resource_book).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.resource_update_status).getVisibility());
        logIn("resident@example.com", "pass1234");
        detail = openResource(4);
        // Resource 4 is not bookable, so a resident gets neither the book button nor the bookings
        // button.
        assertEquals("Not bookable", text(detail, R.id.resource_amount));
        assertEquals(View.GONE, detail.findViewById(R.id.resource_book).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.resource_bookings).getVisibility());
    }

    @Test
    public void adminMarksAResourceDownForAWindowSeesItAndCancelsIt() {
        logIn("admin@example.com", "pass1234");
        ResourceDetailActivity detail = openResource(3);
        assertEquals("Mark down", text(detail, R.id.resource_update_status));
        detail.findViewById(R.id.resource_update_status).performClick();
        Intent statusIntent = shadowOf(detail).getNextStartedActivity();
        // The status screen receives status id 2 as its target for this resource, shown as up.
        assertEquals(2, statusIntent.getBundleExtra("resourceupdate").getInt("resource_statusId"));
        UpdateStatusActivity status = Robolectric.buildActivity(UpdateStatusActivity.class, statusIntent).setup().get();
        pickDate(status.findViewById(R.id.update_expected_startDate), tomorrow(0));
        pickTime(status.findViewById(R.id.update_expected_startTime), 10, 0);
        pickDate(status.findViewById(R.id.update_expected_EndDate), tomorrow(0));
        pickTime(status.findViewById(R.id.update_expected_EndTime), 12, 0);
        shadowOf(status).clickMenuItem(R.id.action_send);
        // Sending without a comment keeps the screen open with the error on the comment layout;
        // String.valueOf turns a missing error into "null", so the comparison cannot throw.
        waitFor(() -> "Comment cannot be empty".equals(String.valueOf(((android.support.design.widget.TextInputLayout) status.findViewById(R.id.updatecommentLayout)).getError())));
        ((EditText) status.findViewById(R.id.updatecomment)).setText("Painting");
        shadowOf(status).clickMenuItem(R.id.action_send);
        detail = closeDialogAndFollow(status, "Amenity or Service status successfully updated.");

        JsonObject clubHouse = server.store.find("resources", "resourceId", 3);
        // The store now holds status 3 and the picked window, tomorrow 10:00 to 12:00.
        assertEquals(3, clubHouse.get("resourceStatus").getAsInt());
        assertEquals(tomorrow(10).getTimeInMillis(), clubHouse.get("expectedUnAvailableStartTime").getAsLong());
        assertEquals(tomorrow(12).getTimeInMillis(), clubHouse.get("expectedUnAvailableEndTime").getAsLong());
        // The detail screen shows the window start as dd-MMM-yyyy HH:mm, formatted here in the
        // same default time zone.
        String start = new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(new Date(clubHouse.get("expectedUnAvailableStartTime").getAsLong()));
        assertEquals(start, text(detail, R.id.expected_startTime));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.expected_startTime).getVisibility());
        assertEquals("Painting", text(detail, R.id.resource_comment));

        // Removing the window from history reopens the detail screen for resource 3, resets the
        // stored status to 1 and empties resourceHistory.
        detail.findViewById(R.id.deleteResourceFromHistory).performClick();
        Intent reopened = waitForStarted(detail);
        assertEquals(3, reopened.getBundleExtra("resourceId").getInt("resourceId"));
        assertEquals(1, clubHouse.get("resourceStatus").getAsInt());
        assertEquals(0, server.store.list("resourceHistory").size());
    }

    @Test
    public void adminBringsADownResourceUpAndFindsTheWindowInItsHistory() {
        long start = System.currentTimeMillis() - 3600000;
        // Resource 4 is stored down for a window that began an hour ago and ends 23 hours from
        // now, so it covers the present.
        JsonObject pool = window(4, 2, start, start + 86400000);
        logIn("admin@example.com", "pass1234");
        ResourceDetailActivity detail = openResource(4);
        assertEquals("Down", text(detail, R.id.resource_status));
        // For a down resource the button offers Mark up, and sending needs only a comment, no new
        // window.
        assertEquals("Mark up", text(detail, R.id.resource_update_status));
        detail.findViewById(R.id.resource_update_status).performClick();
        UpdateStatusActivity status = Robolectric.buildActivity(UpdateStatusActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) status.findViewById(R.id.updatecomment)).setText("Pump repaired");
        shadowOf(status).clickMenuItem(R.id.action_send);
        detail = closeDialogAndFollow(status, "Amenity or Service status successfully updated.");

        // The seeded resource object now holds status 1 and the new comment, since the store
        // changed it in place.
        assertEquals(1, pool.get("resourceStatus").getAsInt());
        assertEquals("Pump repaired", pool.get("comment").getAsString());
        assertEquals(View.GONE, detail.findViewById(R.id.resource_status_history).getVisibility());
        RecyclerView history = detail.findViewById(R.id.recyclerView_resourcehisoryList);
        // The closed window now appears as the single row of the history list.
        waitFor(() -> history.getChildCount() == 1);
        String from = new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(new Date(start));
        assertEquals(from, ((TextView) history.getChildAt(0).findViewById(R.id.showexpected_startTime)).getText().toString());
        history.getChildAt(0).performClick();
        ResourceInfoActivity info = Robolectric.buildActivity(ResourceInfoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(from, text(info, R.id.show_expectedstartDate));
        // The info screen shows the window's own comment, Cleaning, not the Pump repaired comment
        // entered when bringing the resource up.
        assertEquals("Cleaning", text(info, R.id.show_comment));
    }

    @Test
    public void aStatusWindowTurnsTheResourceDownWhenItBeginsAndUpWhenItEnds() {
        long now = System.currentTimeMillis(), hour = 3600000;
        // Resource 3's window runs from an hour ago to an hour ahead; resource 4's ended an hour
        // ago.
        window(3, 3, now - hour, now + hour);
        window(4, 2, now - 3 * hour, now - hour);
        logIn("resident@example.com", "pass1234");
        assertEquals("Down", text(openResource(3), R.id.resource_status));
        ResourceDetailActivity pool = openResource(4);
        // Resource 4 is stored with status 2, the value that showed Down in the previous test, yet
        // shows Up here because its window has already ended.
        assertEquals("Up", text(pool, R.id.resource_status));
        RecyclerView history = pool.findViewById(R.id.recyclerView_resourcehisoryList);
        // The ended window is listed as one history row.
        waitFor(() -> history.getChildCount() == 1);
    }

    @Test
    public void adminEditsAResourcesHours() {
        logIn("admin@example.com", "pass1234");
        ResourceDetailActivity detail = openResource(3);
        detail.findViewById(R.id.resource_edit).performClick();
        UpadateResourceActivity edit = Robolectric.buildActivity(UpadateResourceActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Club House", text(edit, R.id.addresource_Name));
        pickTime(edit.findViewById(R.id.addresource_openTime), 7, 30);
        pickTime(edit.findViewById(R.id.addresource_closeTime), 21, 0);
        shadowOf(edit).clickMenuItem(R.id.action_send);
        detail = closeDialogAndFollow(edit, "Amenity or Service details successfully updated.");

        JsonObject clubHouse = server.store.find("resources", "resourceId", 3);
        // The stored times are milliseconds; formatting them with hhmm gives back the picked 07:30
        // and 21:00.
        assertEquals("07:30", hhmm(clubHouse.get("resourceOpenTime").getAsLong()));
        assertEquals("21:00", hhmm(clubHouse.get("resourceCloseTime").getAsLong()));
        // The detail screen reached after the success dialog already shows the new hours.
        assertEquals("07:30 - 21:00", text(detail, R.id.resource_timing));
    }
}
