/*
 * Robolectric tests drive the booking screens against the server that AppTestBase starts. They
 * check both what the screens show and the JSON that the server's store ends up holding. The first
 * test follows one booking from a notification through ResourceDetailActivity,
 * BookResourceActivity and the day calendar. The others seed bookings straight into the store with
 * addBooking, open them as a notification would, and read the offered buttons through actions().
 * pickDate and pickTime click a field and answer the dialog it opens, and send asserts each
 * validation message of the booking form in the order the form reports them.
 */
package com.alnora.myapartment.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alamkanak.weekview.WeekViewEvent;
import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

public class BookingTest extends AppTestBase {

    /** Tomorrow at the given hour. */
    static Calendar tomorrow(int hour) {
        // Starts from the current moment and zeroes everything below the hour, so two calls on the
        // same day give equal millisecond values that assertions can compare exactly.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static void pickDate(View field, Calendar day) {
        field.performClick();
        // The picker is taken as the latest dialog, so the field's click must have opened it
        // before this line runs.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the dialog has closed, so the screen has applied the chosen value before the
        // caller goes on.
        waitFor(() -> !picker.isShowing());
    }

    static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    @Test
    public void residentBooksFromANotifiedResourceAndSeesItInTheDaysCalendar() throws Exception {
        logIn("resident@example.com", "pass1234");
        // One unread notification with id 5 is stored under module3; the assertion after the title
        // wait checks that opening the screen rewrote its isRead to true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notificationmessage",
                "{\"module3\":[\"{\\\"NotificationId\\\":5,\\\"isRead\\\":false,\\\"data\\\":{\\\"resourceId\\\":3}}\"]}").commit();
        Bundle notification = new Bundle();
        // The bundle travels under the "resourceId" extra as a notification tap sends it;
        // notification_message 5 matches the stored NotificationId.
        notification.putInt("isChecked", 2);
        notification.putInt("notification_message", 5);
        notification.putInt("resourceId", 3);
        ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class,
                new Intent(context, ResourceDetailActivity.class).putExtra("resourceId", notification)).setup().get();
        // The title becomes the resource's name only once its details are fetched, so this waits
        // for that fetch.
        waitFor(() -> "Club House".equals(detail.getSupportActionBar().getTitle()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("notificationmessage", "").contains("\\\"isRead\\\":true"));

        detail.findViewById(R.id.resource_book).performClick();
        // The booking screen is started for a result; its intent is kept so the result can be
        // handed back to the detail screen further down.
        Intent bookIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        BookResourceActivity book = Robolectric.buildActivity(BookResourceActivity.class, bookIntent).setup().get();
        pickTime(book.findViewById(R.id.from_timeTV), 10, 0);
        pickTime(book.findViewById(R.id.to_timeTV), 12, 0);
        // The date is picked after both times, yet the stored times fall on tomorrow, so the form
        // joins the chosen hours with the date it holds when sending.
        pickDate(book.findViewById(R.id.dateTV), tomorrow(0));
        ((EditText) book.findViewById(R.id.input_description)).setText("Birthday party");
        shadowOf(book).clickMenuItem(R.id.action_send);
        ((android.support.v7.app.AlertDialog) waitForDialog("Booking will be confirmed after admin approval.")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(book::isFinishing);

        JsonObject stored = server.store.list("bookings").get(0).getAsJsonObject();
        assertEquals(tomorrow(10).getTimeInMillis(), stored.get("fromDate").getAsLong());
        assertEquals(tomorrow(12).getTimeInMillis(), stored.get("toDate").getAsLong());
        assertEquals("Birthday party", stored.get("bookReason").getAsString());

        // Results do not pass between separately built activities here, so the booking screen's
        // result is delivered to the detail screen by hand; it answers by opening the day calendar
        // at midnight of the booked date.
        shadowOf(detail).receiveResult(bookIntent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Intent day = shadowOf(detail).getNextStartedActivity();
        assertEquals(tomorrow(0).getTimeInMillis(), day.getLongExtra("selectDate", 0));
        EventDetailActivity calendar = Robolectric.buildActivity(EventDetailActivity.class, day).setup().get();
        Calendar month = tomorrow(0);
        List<? extends WeekViewEvent>[] shown = new List[1];
        // onMonthChange takes a 1-based month while Calendar.MONTH is 0-based, hence the +1: a
        // March date has MONTH 2 and is asked for as month 3. The wait repeats until the
        // calendar's fetch has filled that month.
        waitFor(() -> !(shown[0] = calendar.getWeekView().getMonthChangeListener().onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)).isEmpty());
        assertEquals(1, shown[0].size());
        month.add(Calendar.MONTH, 1);
        // The following month holds nothing, so the event appears only in the booked month.
        assertTrue(calendar.getWeekView().getMonthChangeListener().onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1).isEmpty());
        assertEquals(calendar.getResources().getColor(R.color.event_color_01), shown[0].get(0).getColor());

        // Clicking the event opens the booking's detail screen with the event item, whose reason
        // is the one typed into the form.
        calendar.onEventClick(shown[0].get(0), null);
        Intent booking = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ResourceBookingDetailActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("Birthday party", ((com.alnora.myapartment.calender.EventItem) booking.getSerializableExtra("eventItems")).getBookReason());
    }

    /** A requested booking of the Club House by a person, as the stand-in keeps it. */
    private JsonObject addBooking(int personId, int resourceId) {
        // The returned object is the one held in the store's bookings list: later property changes
        // on it alter what the server returns, and server-side updates show up on it.
        JsonObject b = new JsonObject();
        b.addProperty("bookingId", server.store.nextId());
        b.addProperty("resourceId", resourceId);
        b.addProperty("addByPersonId", personId);
        b.addProperty("bookingAddedTime", System.currentTimeMillis());
        b.addProperty("timeStamp", System.currentTimeMillis());
        // Seeded with status 1; accepting it in managerAcceptsARequestedBookingFromItsNotification
        // turns this into 2.
        b.addProperty("status", 1);
        b.addProperty("bookingByResident", 1);
        // Tomorrow 18:00 to 20:00, which bookingTimesAreCheckedBeforeSending relies on to make a
        // 12:00 to 19:00 request overlap.
        b.addProperty("fromDate", tomorrow(18).getTimeInMillis());
        b.addProperty("toDate", tomorrow(20).getTimeInMillis());
        b.addProperty("bookReason", "Meeting");
        server.store.list("bookings").add(b);
        return b;
    }

    /** Opens a booking the way its notification does, once fetched. */
    private ResourceBookingDetailActivity openFromNotification(JsonObject b) {
        Bundle notification = new Bundle();
        notification.putInt("isChecked", 2);
        notification.putInt("bookingId", b.get("bookingId").getAsInt());
        notification.putInt("notification_message", 7);
        ResourceBookingDetailActivity detail = Robolectric.buildActivity(ResourceBookingDetailActivity.class,
                new Intent(context, ResourceBookingDetailActivity.class).putExtra("bundleNotification", notification)).setup().get();
        // The screen fetches the booking by id and shows "#" followed by it, such as "#12" for
        // booking 12; the wait ends once that text is there.
        waitFor(() -> ((TextView) detail.findViewById(R.id.bookingId)).getText().toString().equals("#" + b.get("bookingId")));
        return detail;
    }

    private static String actions(ResourceBookingDetailActivity detail) {
        // An empty string means the whole action bar is hidden.
        if (detail.findViewById(R.id.layout_actoinBtn).getVisibility() != View.VISIBLE)
            return "";
        String first = detail.findViewById(R.id.action_first).getVisibility() == View.VISIBLE ? ((TextView) detail.findViewById(R.id.action_first_text)).getText().toString() : "";
        String second = detail.findViewById(R.id.action_second).getVisibility() == View.VISIBLE ? ((TextView) detail.findViewById(R.id.action_second_text)).getText().toString() : "";
        // Visible labels joined by a space: with only the second shown, " ACCEPT" trims to
        // "ACCEPT", and with neither shown the result is "".
        return (first + " " + second).trim();
    }

    @Test
    public void managerAcceptsARequestedBookingFromItsNotification() {
        // Person 4 requests resource 3; the name check below shows the screen resolves that person
        // to Rita Resident.
        JsonObject b = addBooking(4, 3);
        logIn("manager@example.com", "pass1234");
        ResourceBookingDetailActivity detail = openFromNotification(b);
        assertEquals("REJECT ACCEPT", actions(detail));
        assertEquals("Rita Resident", ((TextView) detail.findViewById(R.id.addByPersonName)).getText().toString());
        detail.findViewById(R.id.action_second).performClick();
        Dialog accepted = waitForDialog("Resource booking request has been accepted");
        // The seeded object itself now holds status 2, because the store updated it in place.
        assertEquals(2, b.get("status").getAsInt());
        assertEquals("Accepted", ((TextView) detail.findViewById(R.id.updatebookingStatus)).getText().toString());
        assertEquals("", actions(detail));
        ((android.support.v7.app.AlertDialog) accepted).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent resource = waitForStarted(detail);
        assertEquals(ResourceDetailActivity.class.getName(), resource.getComponent().getClassName());
        assertEquals(3, resource.getBundleExtra("resourceId").getInt("resourceId"));
    }

    @Test
    public void bookingActionsFollowRoleOwnerAndStatus() {
        // Both bookings are by person 4, the resident logged in next: own is for resource 3 and
        // closedResource for resource 7.
        JsonObject own = addBooking(4, 3), closedResource = addBooking(4, 7);
        logIn("resident@example.com", "pass1234");
        // The owner of a still requested booking may close or update it; another resident and the
        // admin are offered nothing.
        assertEquals("CLOSE UPDATE", actions(openFromNotification(own)));
        logIn("resident2@example.com", "pass1234");
        assertEquals("", actions(openFromNotification(own)));
        logIn("admin@example.com", "pass1234");
        assertEquals("", actions(openFromNotification(own)));
        logIn("manager@example.com", "pass1234");
        // With booking switched off on resource 7, even the manager gets no actions on its
        // request.
        server.store.find("resources", "resourceId", 7).addProperty("resourceBookStatus", 0);
        assertEquals("", actions(openFromNotification(closedResource)));
        own.addProperty("status", 2);
        // After acceptance the manager has nothing left to do, while the owner can still close the
        // booking but no longer update it.
        assertEquals("", actions(openFromNotification(own)));
        logIn("resident@example.com", "pass1234");
        assertEquals("CLOSE", actions(openFromNotification(own)));
    }

    @Test
    public void bookingTimesAreCheckedBeforeSending() {
        // Another person's booking of resource 3, tomorrow 18:00 to 20:00, is in place before the
        // form opens, so the clash message can be reached later.
        addBooking(10, 3);
        logIn("resident@example.com", "pass1234");
        Bundle resource = new Bundle();
        resource.putInt("resourceId", 3);
        resource.putDouble("resourceBookAmount", 1500);
        BookResourceActivity book = Robolectric.buildActivity(BookResourceActivity.class,
                new Intent(context, BookResourceActivity.class).putExtra("resourceupdate", resource)).setup().get();
        // The amount comes from the double in the bundle, so 1500 shows as "1500.0".
        assertEquals("1500.0", ((EditText) book.findViewById(R.id.input_amount)).getText().toString());
        // The sends step through the form's checks in order: date missing, date in the past, start
        // missing, end missing, end not after start, then a clash with the seeded booking.
        send(book, "Event date is not selected.");
        Calendar yesterday = tomorrow(0);
        yesterday.add(Calendar.DAY_OF_MONTH, -2);
        pickDate(book.findViewById(R.id.dateTV), yesterday);
        send(book, "Selected date is in the past.");
        pickDate(book.findViewById(R.id.dateTV), tomorrow(0));
        send(book, "Start time not selected.");
        pickTime(book.findViewById(R.id.from_timeTV), 12, 0);
        send(book, "End time not selected.");
        pickTime(book.findViewById(R.id.to_timeTV), 11, 0);
        // 11:00 is before the 12:00 start and 12:00 equals it; both are refused with the same
        // message.
        send(book, "End time cannot be same or earlier than start time.");
        pickTime(book.findViewById(R.id.to_timeTV), 12, 0);
        send(book, "End time cannot be same or earlier than start time.");
        pickTime(book.findViewById(R.id.to_timeTV), 19, 0);
        // 12:00 to 19:00 overlaps the seeded 18:00 to 20:00 booking.
        send(book, "This resorce already Booked.");
        ((Switch) book.findViewById(R.id.simpleSwitch)).setChecked(true);
        // All day hides the time fields, and the whole day still clashes with the evening booking.
        assertEquals(View.GONE, book.findViewById(R.id.from_timeTV).getVisibility());
        send(book, "This resorce already Booked.");
        // Removing the seeded booking lets the same all-day request through.
        server.store.list("bookings").remove(0);
        send(book, "Booking will be confirmed after admin approval.");
        JsonObject stored = server.store.list("bookings").get(0).getAsJsonObject();
        assertEquals(tomorrow(0).getTimeInMillis(), stored.get("fromDate").getAsLong());
        // An all-day booking is stored from 00:00 to 23:59 of the day: tomorrow(23) plus 59
        // minutes, 59 * 60000 = 3540000 ms.
        assertEquals(tomorrow(23).getTimeInMillis() + 59 * 60000, stored.get("toDate").getAsLong());
    }

    @Test
    public void allDayTurnedOffAgainSendsTheChosenTimes() {
        logIn("resident@example.com", "pass1234");
        Bundle resource = new Bundle();
        resource.putInt("resourceId", 3);
        BookResourceActivity book = Robolectric.buildActivity(BookResourceActivity.class,
                new Intent(context, BookResourceActivity.class).putExtra("resourceupdate", resource)).setup().get();
        pickDate(book.findViewById(R.id.dateTV), tomorrow(0));
        pickTime(book.findViewById(R.id.from_timeTV), 10, 0);
        pickTime(book.findViewById(R.id.to_timeTV), 12, 0);
        ((Switch) book.findViewById(R.id.simpleSwitch)).setChecked(true);
        ((Switch) book.findViewById(R.id.simpleSwitch)).setChecked(false);
        send(book, "Booking will be confirmed after admin approval.");
        JsonObject stored = server.store.list("bookings").get(0).getAsJsonObject();
        assertEquals(tomorrow(10).getTimeInMillis(), stored.get("fromDate").getAsLong());
        assertEquals(tomorrow(12).getTimeInMillis(), stored.get("toDate").getAsLong());
    }

    private static void send(BookResourceActivity book, String message) {
        shadowOf(book).clickMenuItem(R.id.action_send);
        // Dismissing matters when a message repeats: waitForDialog accepts any showing dialog with
        // the text, so an undismissed earlier one would satisfy the next wait at once.
        waitForDialog(message).dismiss();
    }
}
