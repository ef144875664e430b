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
import android.widget.EditText;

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
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notificationmessage",
                "{\"module3\":[\"{\\\"NotificationId\\\":5,\\\"isRead\\\":false,\\\"data\\\":{\\\"resourceId\\\":3}}\"]}").commit();
        Bundle notification = new Bundle();
        notification.putInt("isChecked", 2);
        notification.putInt("notification_message", 5);
        notification.putInt("resourceId", 3);
        ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class,
                new Intent(context, ResourceDetailActivity.class).putExtra("resourceId", notification)).setup().get();
        waitFor(() -> "Club House".equals(detail.getSupportActionBar().getTitle()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("notificationmessage", "").contains("\\\"isRead\\\":true"));

        detail.findViewById(R.id.resource_book).performClick();
        Intent bookIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        BookResourceActivity book = Robolectric.buildActivity(BookResourceActivity.class, bookIntent).setup().get();
        pickTime(book.findViewById(R.id.from_timeTV), 10, 0);
        pickTime(book.findViewById(R.id.to_timeTV), 12, 0);
        pickDate(book.findViewById(R.id.dateTV), tomorrow(0));
        ((EditText) book.findViewById(R.id.input_description)).setText("Birthday party");
        shadowOf(book).clickMenuItem(R.id.action_send);
        ((android.support.v7.app.AlertDialog) waitForDialog("Booking will be confirmed after admin approval.")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(book::isFinishing);

        JsonObject stored = server.store.list("bookings").get(0).getAsJsonObject();
        assertEquals(tomorrow(10).getTimeInMillis() / 60000, stored.get("fromDate").getAsLong() / 60000);
        assertEquals(tomorrow(12).getTimeInMillis() / 60000, stored.get("toDate").getAsLong() / 60000);
        assertEquals("Birthday party", stored.get("bookReason").getAsString());

        shadowOf(detail).receiveResult(bookIntent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Intent day = shadowOf(detail).getNextStartedActivity();
        assertEquals(tomorrow(0).getTimeInMillis(), day.getLongExtra("selectDate", 0));
        EventDetailActivity calendar = Robolectric.buildActivity(EventDetailActivity.class, day).setup().get();
        Calendar month = tomorrow(0);
        List<? extends WeekViewEvent>[] shown = new List[1];
        waitFor(() -> !(shown[0] = calendar.getWeekView().getMonthChangeListener().onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)).isEmpty());
        assertEquals(1, shown[0].size());
        month.add(Calendar.MONTH, 1);
        assertTrue(calendar.getWeekView().getMonthChangeListener().onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1).isEmpty());
        assertEquals(calendar.getResources().getColor(R.color.event_color_01), shown[0].get(0).getColor());

        calendar.onEventClick(shown[0].get(0), null);
        Intent booking = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ResourceBookingDetailActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("Birthday party", ((com.alnora.myapartment.calender.EventItem) booking.getSerializableExtra("eventItems")).getBookReason());
    }
}
