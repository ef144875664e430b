/*
 * Posts a resource's status, with an expected unavailable window and a comment, to the server,
 * then returns to the detail screen. onCreate reads the launching bundle, and inItinitilized
 * branches on the incoming status id. For status 2 the expected start and end fields open date and
 * time pickers; otherwise they only display values. The picker handlers in onClick write the
 * chosen values into shared Calendar fields and minute counts, which validate() checks and the
 * UpdateStatus task posts. The task's answer picks a dialog, a snackbar or a reset login, and the
 * success dialog forwards the updated bundle to ResourceDetailActivity. A logout broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, closes the screen.
 */
package com.alnora.myapartment.assets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every picker field registered in inItinitilized is
 * routed to the single onClick below, which tells the fields apart by reference.
 */
public class UpdateStatusActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The extra bundle that launched the screen. onCreate reads from it, and showMessageDialog
     * adds the new status, times and comment to it before passing it on.
     */
    private Bundle bundle;
    private TextView update_actualendDate, update_actualendTime, update_startDate_txt, update_startTime_txt, update_endDate_txt, update_endTime_txt;
    /**
     * Every Calendar field here starts at the instant the activity is created; the pickers and
     * doInBackground then move selected fields of them.
     */
    Calendar calendarstartDateWithTime = Calendar.getInstance();
    Calendar calendar_endDateWithTime = Calendar.getInstance();

    /**
     * calendar_startDate and calendar_endDate give validate() the picked days, and
     * calendar_startTime and calendar_endTime hold the picked clock times.
     */
    Calendar calendar_startDate = Calendar.getInstance();
    Calendar calendar_endDate = Calendar.getInstance();

    Calendar calendar_startTime = Calendar.getInstance();
    Calendar calendar_endTime = Calendar.getInstance();

    Calendar calendar_actualEndtime = Calendar.getInstance();

    /**
     * Picker defaults, refilled from a fresh Calendar each time a picker opens, so a picker starts
     * at today's date or the current time rather than at an earlier pick.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * The start and end instants posted as newEUST and newEUET and forwarded after a success;
     * onCreate creates both at the current instant.
     */
    private Calendar expectedUnavailableStart;
    private Calendar expectedUnavailableEnd;

    private String resource_status;
    private EditText comment_txt;
    /**
     * Stays empty until a send is attempted; the back and home paths treat empty as a signal to
     * use the incoming bundle's comment.
     */
    private String comment = "";
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Wrappers on which validate() shows and clears its per-field error messages.
     */
    private TextInputLayout update_startDate_txtLayout, update_startTime_txtLayout, update_endDate_txtLayout, update_endTime_txtLayout, updatecommentLayout;
    String resource_name, actual_EndTime;
    int resource_statusId, resourceId;
    private long currentTime = 0;

    private long oneminut_inMillSecond = 60000;
    /**
     * The incoming expected window as decimal millisecond text, or empty, or null when the bundle
     * lacks the key.
     */
    String expectedStartTime, expectedEndTime;
    // selected start and end times, in minutes since midnight
    private long openTime = 0;
    private long closeTime = 0;
    /**
     * Default preferences, read in doInBackground for the chosen server index.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_resource_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_updatestatus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        // A missing resourceupdate extra leaves bundle null and the next line throws, so every
        // caller must supply it.
        bundle = intent.getBundleExtra("resourceupdate");
        resource_name = bundle.getString("resource_Name");
        getSupportActionBar().setTitle(getString(R.string.resource_title));
        resourceId = bundle.getInt("resourceId");
        resource_statusId = bundle.getInt("resource_statusId");
        expectedStartTime = bundle.getString("expectedStartTime1");
        expectedEndTime = bundle.getString("expectedEndTime1");
        actual_EndTime = bundle.getString("actual_EndTime1");
        expectedUnavailableStart = Calendar.getInstance();
        expectedUnavailableEnd = Calendar.getInstance();
        // The order matters: the bundle values above must be read and both expectedUnavailable
        // calendars created before inItinitilized fills them from the incoming times.
        inItinitilized();
        logOutCallReceiver();
    }

    private void inItinitilized() {
        // Status 2 makes the expected window editable and hides the actual end fields; any window
        // already known is applied further down and locks the matching fields again.
        if (resource_statusId == 2) {
            // The icon is given 40 by 40 bounds because setCompoundDrawables, unlike its
            // intrinsic-bounds variant, draws a drawable only within the bounds it already has.
            Drawable icon = getResources().getDrawable(R.drawable.drop_downicon);
            icon.setBounds(0, 0, 40, 40);
            update_startDate_txt = (TextView) findViewById(R.id.update_expected_startDate);
            update_startDate_txt.setCompoundDrawables(null, null, icon, null);
            update_startDate_txt.setOnClickListener(this);
            update_startTime_txt = (TextView) findViewById(R.id.update_expected_startTime);
            update_startTime_txt.setCompoundDrawables(null, null, icon, null);
            update_startTime_txt.setOnClickListener(this);
            update_endDate_txt = (TextView) findViewById(R.id.update_expected_EndDate);
            update_endDate_txt.setCompoundDrawables(null, null, icon, null);
            update_endDate_txt.setOnClickListener(this);
            update_endTime_txt = (TextView) findViewById(R.id.update_expected_EndTime);
            update_endTime_txt.setCompoundDrawables(null, null, icon, null);
            update_endTime_txt.setOnClickListener(this);
            update_actualendDate = (TextView) findViewById(R.id.update_actual_EndDate);
            update_actualendDate.setVisibility(View.GONE);
            update_actualendTime = (TextView) findViewById(R.id.update_actual_EndTime);
            update_actualendTime.setVisibility(View.GONE);
            comment_txt = (EditText) findViewById(R.id.updatecomment);
            comment_txt.setVisibility(View.VISIBLE);
        } else {
            // For the other statuses the expected fields get no click listener and cannot take
            // focus, so they only show the incoming window.
            update_startDate_txt = (TextView) findViewById(R.id.update_expected_startDate);
            update_startDate_txt.setFocusable(false);
            update_startTime_txt = (TextView) findViewById(R.id.update_expected_startTime);
            update_startTime_txt.setFocusable(false);
            update_endDate_txt = (TextView) findViewById(R.id.update_expected_EndDate);
            update_endDate_txt.setFocusable(false);
            update_endTime_txt = (TextView) findViewById(R.id.update_expected_EndTime);
            update_endTime_txt.setFocusable(false);
            update_actualendDate = (TextView) findViewById(R.id.update_actual_EndDate);
            update_actualendDate.setOnClickListener(this);
            update_actualendTime = (TextView) findViewById(R.id.update_actual_EndTime);
            update_actualendTime.setOnClickListener(this);
            comment_txt = (EditText) findViewById(R.id.updatecomment);
            comment_txt.setVisibility(View.VISIBLE);
        }
        // An empty string leaves the start fields blank and unfocusable. A non-empty value must be
        // decimal milliseconds, otherwise Long.parseLong throws and onCreate fails. A known value
        // is shown, locked against repicking and posted as the window, and null skips both branches.
        if (expectedStartTime != null && expectedStartTime.isEmpty()) {
            update_startDate_txt.setFocusable(false);
            update_startTime_txt.setFocusable(false);
        } else if (expectedStartTime != null) {
            String dateMessage = getLong_toDate((Long.parseLong(expectedStartTime)));
            String timeMessage = getTime((Long.parseLong(expectedStartTime)));
            calendarstartDateWithTime.setTimeInMillis(Long.parseLong(expectedStartTime));
            calendar_startDate.setTimeInMillis(Long.parseLong(expectedStartTime));
            calendar_startTime.setTimeInMillis(Long.parseLong(expectedStartTime));
            expectedUnavailableStart.setTimeInMillis(Long.parseLong(expectedStartTime));
            update_startDate_txt.setText(dateMessage);
            update_startTime_txt.setText(timeMessage);
            update_startDate_txt.setClickable(false);
            update_startDate_txt.setFocusable(false);
            update_startTime_txt.setClickable(false);
            update_startTime_txt.setFocusable(false);
        }
        if (expectedEndTime != null && expectedEndTime.isEmpty()) {
            update_endDate_txt.setFocusable(false);
            update_endTime_txt.setFocusable(false);
        } else if (expectedEndTime != null) {
            String dateMessage = getLong_toDate((Long.parseLong(expectedEndTime)));
            String timeMessage = getTime((Long.parseLong(expectedEndTime)));
            calendar_endDateWithTime.setTimeInMillis(Long.parseLong(expectedEndTime));
            calendar_endDate.setTimeInMillis(Long.parseLong(expectedEndTime));
            calendar_endTime.setTimeInMillis(Long.parseLong(expectedEndTime));
            expectedUnavailableEnd.setTimeInMillis(Long.parseLong(expectedEndTime));
            update_endDate_txt.setText(dateMessage);
            update_endTime_txt.setText(timeMessage);
            update_endDate_txt.setClickable(false);
            update_endDate_txt.setFocusable(false);
            update_endTime_txt.setClickable(false);
            update_endTime_txt.setFocusable(false);
        }
        // The layouts are looked up for both branches because validate() writes its errors to
        // them.
        update_startDate_txtLayout = (TextInputLayout) findViewById(R.id.update_expected_startDate_layout);
        update_startTime_txtLayout = (TextInputLayout) findViewById(R.id.update_expected_startTime_layout);
        update_endDate_txtLayout = (TextInputLayout) findViewById(R.id.update_expected_EndDate_layout);
        update_endTime_txtLayout = (TextInputLayout) findViewById(R.id.update_expected_EndTime_layout);
        updatecommentLayout = (TextInputLayout) findViewById(R.id.updatecommentLayout);
        // The actual end fields show the time the screen was opened; in the status-2 branch these
        // views are hidden.
        String dateMessage = getLong_toDate(System.currentTimeMillis());
        String timeMessage = getTime(System.currentTimeMillis());
        update_actualendDate.setText(dateMessage);
        update_actualendTime.setText(timeMessage);
        // These calls leave the actual end fields display-only: they end up neither clickable nor
        // focusable.
        update_actualendDate.setClickable(false);
        update_actualendDate.setFocusable(false);
        update_actualendTime.setClickable(false);
        update_actualendTime.setFocusable(false);
    }


    /**
     * Any broadcast of the logout action finishes this screen. The receiver is kept in
     * mBroadcastReceiver so that onDestroy can unregister the same instance.
     */
    private void logOutCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                UpdateStatusActivity.this.finish();
            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this call depends on onCreate having registered it.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour by relaunching ResourceDetailActivity with the
        // incoming bundle and its keys.
        Bundle bundle1 = getIntent().getBundleExtra("resourceupdate");
        String resource_name = bundle1.getString("resource_Name");
        String status = bundle1.getString("status");
        int resourceID = bundle1.getInt("resourceId");

        // comment is empty unless a send was attempted. A plain back therefore forwards the
        // incoming comment, while after a send attempt the typed text is forwarded, even if that
        // send failed.
        if (comment.equalsIgnoreCase("")) {
            comment = bundle1.getString("comment");
        }
        Intent intent = new Intent(this, ResourceDetailActivity.class);
        bundle1.putString("resource_Name", resource_name);
        bundle1.putString("status", status);
        bundle1.putInt("resourceId", resourceID);
        bundle1.putString("comment", comment);
        intent.putExtra("resourceupdate", bundle1);
        startActivity(intent);
        // Closes this screen after starting the detail screen.
        finish();
    }


    /**
     * Formats milliseconds as the day, the abbreviated month name and the four-digit year, in the
     * default time zone and locale. The date pickers use the same pattern, so picked dates and
     * incoming dates read alike.
     */
    private String getLong_toDate(long dateInMillSeconds) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date(dateInMillSeconds);
        return dateFormat.format(date);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add_resource menu supplies the action_send item that onOptionsItemSelected handles;
        // returning true shows the menu.
        getMenuInflater().inflate(R.menu.add_resource, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            // Statuses other than 2 are sent without validate(). On this path the typed comment is
            // sent, or the incoming bundle's when the box is empty; the status-2 path reads it
            // from comment_txt inside validate().
            if (resource_statusId != 2) {
                comment = comment_txt.getText().toString().trim();
                if (comment.isEmpty())
                    comment = getIntent().getBundleExtra("resourceupdate").getString("comment");

                // UpdateStatus is abstract, so an empty anonymous subclass is how an instance is
                // made. Each send builds a new task because an AsyncTask can be executed only
                // once.
                UpdateStatus updateStatus = new UpdateStatus() {
                };
                updateStatus.execute();
            } else if (validate()) {
                UpdateStatus updateStatus = new UpdateStatus() {
                };
                updateStatus.execute();
            }
            return true;
        }
        if (id == android.R.id.home) {
            // The toolbar up arrow does what onBackPressed does: it reopens ResourceDetailActivity
            // with the incoming bundle and the same comment fallback.
            Bundle bundle1 = getIntent().getBundleExtra("resourceupdate");
            String resource_name = bundle1.getString("resource_Name");
            String status = bundle1.getString("status");
            int resourceID = bundle1.getInt("resourceId");

            Intent intent = new Intent(this, ResourceDetailActivity.class);
            bundle1.putString("resource_Name", resource_name);
            bundle1.putString("status", status);
            bundle1.putInt("resourceId", resourceID);
            intent.putExtra("resourceupdate", bundle1);
            if (comment.equalsIgnoreCase("")) {
                comment = bundle1.getString("comment");
            }
            bundle1.putString("comment", comment);
            startActivity(intent);
            finish();
            // Returning true marks the item as handled, so the base class does not also act on it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in a fixed order, and the first failure returns false with an error either on
     * that field's layout or in a message dialog. A layout's error is cleared only once its own
     * check passes, so errors left on later fields stay until those checks are reached.
     */
    public boolean validate() {
        String startDate = update_startDate_txt.getText().toString();
        String startTime = update_startTime_txt.getText().toString();
        String endDate = update_endDate_txt.getText().toString();
        String endTime = update_endTime_txt.getText().toString();
        // Reading the box here is what sets comment for the status-2 send; a comment of only
        // spaces trims to empty and is rejected below.
        comment_txt = (EditText) findViewById(R.id.updatecomment);
        comment = comment_txt.getText().toString().trim();
        if (startDate.isEmpty() && startDate != null) {
            update_startDate_txtLayout.setError("Select start date");
            return false;
        }
        update_startDate_txtLayout.setErrorEnabled(false);
        update_startDate_txtLayout.setError(null);
        if (startTime.isEmpty() && startTime != null) {
            update_startTime_txtLayout.setError("Select start time");
            return false;
        }
        update_startTime_txtLayout.setErrorEnabled(false);
        update_startTime_txtLayout.setError(null);
        if (endDate.isEmpty() && endDate != null) {
            update_endDate_txtLayout.setError("Select end date");
            return false;
        }
        update_endDate_txtLayout.setErrorEnabled(false);
        update_endDate_txtLayout.setError(null);
        if (endTime.isEmpty() && endTime != null) {
            update_endTime_txtLayout.setError("Select end time");
            return false;
        }
        update_endTime_txtLayout.setErrorEnabled(false);
        update_endTime_txtLayout.setError(null);

        if (comment.isEmpty()) {
            updatecommentLayout.setError("Comment cannot be empty");
            return false;
        }
        updatecommentLayout.setErrorEnabled(false);
        updatecommentLayout.setError(null);

        // currentMinuteTime uses the same minutes-since-midnight scale as openTime and closeTime:
        // at 14:30 it is 14*60+30 = 870.
        Calendar rightNow = Calendar.getInstance(); //current date and time
        long currentMinuteTime = rightNow.get(Calendar.HOUR_OF_DAY) * 60 + rightNow.get(Calendar.MINUTE);

        // cc applies to the current instant the same resets that the date handlers apply to
        // calendar_startDate and calendar_endDate. The next two checks run only when a picked
        // day's calendar equals cc.
        Calendar cc = Calendar.getInstance();
        cc.set(Calendar.HOUR, 0);
        cc.set(Calendar.MINUTE, 0);
        cc.set(Calendar.SECOND, 0);
        cc.set(Calendar.MILLISECOND, 0);

        // Example: at 14:30 (870), a start time of 14:00 gives openTime 840, so on that day the
        // send is refused. openTime and closeTime stay 0 until a time is picked, because values
        // loaded from the incoming times do not set them.
        if (cc.equals(calendar_startDate) && currentMinuteTime > openTime) {
            Utility.showMessageDialog(this, "Maintenance Start Time can not be less than current time");
            return false;
        }
        if (cc.equals(calendar_endDate) && currentMinuteTime > closeTime) {
            Utility.showMessageDialog(this, "Maintenance End Time can not be less than current time");
            return false;
        }
        // When both days are the same, equal minute counts are refused here, and a start after the
        // end is refused just below: a start of 10:00 (600) with an end of 09:30 (570) fails the
        // next check.
        if (calendar_startDate.getTimeInMillis() == calendar_endDate.getTimeInMillis() && openTime == closeTime) {
            Utility.showMessageDialog(this, "Maintenance Start Time can not be equal to Maintenance End Time");
            return false;
        }
        if (calendar_startDate.getTimeInMillis() == calendar_endDate.getTimeInMillis() && openTime > closeTime) {
            Utility.showMessageDialog(this, " End time cannot be same or earlier than start time.");
            return false;
        }
        // The day-level checks come last: neither day may fall before cc, and the start day may
        // not follow the end day. Equal days pass here because the same-day minute checks above
        // have already run.
        if (calendar_startDate.getTimeInMillis() < cc.getTimeInMillis()) {
            Utility.showMessageDialog(this, "Maintenance Start Date can not be less than current date");
            return false;
        }
        if (calendar_endDate.getTimeInMillis() < cc.getTimeInMillis()) {
            Utility.showMessageDialog(this, "Maintenance End Date can not be less than current date");
            return false;
        }
        if (calendar_startDate.getTimeInMillis() > calendar_endDate.getTimeInMillis()) {
            Utility.showMessageDialog(this, " End Date cannot be same or earlier than start date.");
            return false;
        }

        return true;
    }


    /**
     * Formats milliseconds as a 24-hour HH:mm clock in the default time zone, so 2:05 pm prints as
     * 14:05. The time handlers pass a calendar whose year, month and day are set to 0, since only
     * the hour and minute appear.
     */
    private String getTime(long dateInMillSeconds) {
        Date date = new Date(dateInMillSeconds);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    /**
     * Opens the picker that matches the clicked view; a view with no branch below does nothing.
     */
    @Override
    public void onClick(View v) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
        Date d = new Date(System.currentTimeMillis());
        currentTime = d.getHours() + d.getMinutes();
        // setTimeZone keeps each calendar's instant but makes its later field reads and sets, here
        // and in doInBackground, use GMT.
        calendarstartDateWithTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar_endDateWithTime.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (v == update_startDate_txt) {
            // Hiding the keyboard first stops a keyboard opened for the comment box from staying
            // over the picker.
            hideSoftKeyboard();
            final Calendar c_start = Calendar.getInstance();
            mYear = c_start.get(Calendar.YEAR);
            mMonth = c_start.get(Calendar.MONTH);
            mDay = c_start.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    c_start.set(year, monthOfYear, dayOfMonth);
                    calendarstartDateWithTime.set(year, monthOfYear, dayOfMonth);

                    // calendar_startDate holds only the picked day for validate(). The chosen time
                    // lives separately in openTime, calendar_startTime and expectedUnavailableStart.
                    calendar_startDate.set(Calendar.YEAR, year);
                    calendar_startDate.set(Calendar.MONTH, monthOfYear);
                    calendar_startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar_startDate.set(Calendar.HOUR, 0);
                    calendar_startDate.set(Calendar.MINUTE, 0);
                    calendar_startDate.set(Calendar.SECOND, 0);
                    calendar_startDate.set(Calendar.MILLISECOND, 0);

                    // expectedUnavailableStart carries the start value posted as newEUST. It begins as the
                    // instant the activity was created, so any part the user never picks keeps
                    // that value; a picked time starts at the minute.
                    expectedUnavailableStart.set(Calendar.YEAR, year);
                    expectedUnavailableStart.set(Calendar.MONTH, monthOfYear);
                    expectedUnavailableStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
                    String dateMessage = dateFormat1.format(expectedUnavailableStart.getTime());
                    update_startDate_txt.setText(dateMessage);
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        } else if (v == update_startTime_txt) {
            hideSoftKeyboard();
            final Calendar c_start = Calendar.getInstance();
            mHour = c_start.get(Calendar.HOUR_OF_DAY);
            mMinute = c_start.get(Calendar.MINUTE);
            // Passing false selects a 12-hour clock in the picker, while the field text comes from
            // getTime in 24-hour form.
            TimePickerDialog startTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // c_start only feeds the HH:mm text set at the end of this handler, so its
                    // year, month and day do not matter.
                    c_start.set(0, 0, 0, hourOfDay, minute);
                    openTime = 0;
                    // Example: picking 9:45 gives 9*60+45 = 585 minutes, the value that validate()
                    // compares.
                    openTime = hourOfDay * 60 + minute;

                    calendarstartDateWithTime.setTimeInMillis(calendar_startDate.getTimeInMillis());

                    calendar_startTime.set(Calendar.YEAR, 0);
                    calendar_startTime.set(Calendar.MONTH, 0);
                    calendar_startTime.set(Calendar.DAY_OF_MONTH, 0);
                    calendar_startTime.set(Calendar.HOUR, hourOfDay);
                    calendar_startTime.set(Calendar.MINUTE, minute);
                    calendar_startTime.set(Calendar.SECOND, 0);
                    calendar_startTime.set(Calendar.MILLISECOND, 0);

                    calendarstartDateWithTime.set(Calendar.HOUR, hourOfDay);
                    calendarstartDateWithTime.set(Calendar.MINUTE, minute);

                    // HOUR_OF_DAY takes the 0 to 23 value the picker returns. The date handler
                    // sets only the year, month and day, so the date and time can be picked in
                    // either order and the posted instant keeps both.
                    expectedUnavailableStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    expectedUnavailableStart.set(Calendar.MINUTE, minute);
                    expectedUnavailableStart.set(Calendar.SECOND, 0);
                    expectedUnavailableStart.set(Calendar.MILLISECOND, 0);
                    update_startTime_txt.setText(getTime(c_start.getTimeInMillis()));
                }
            }, mHour, mMinute, false);
            startTimePickerDialog.show();
        } else if (v == update_endTime_txt) {
            hideSoftKeyboard();
            final Calendar c_start = Calendar.getInstance();
            mHour = c_start.get(Calendar.HOUR_OF_DAY);
            mMinute = c_start.get(Calendar.MINUTE);
            TimePickerDialog startTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    calendar_endDateWithTime.setTimeInMillis(calendar_endDate.getTimeInMillis());
                    calendar_endDateWithTime.set(Calendar.HOUR, hourOfDay);
                    calendar_endDateWithTime.set(Calendar.MINUTE, minute);
                    // As in the start handler, c_start serves only the displayed HH:mm text.
                    c_start.set(0, 0, 0, hourOfDay, minute);
                    calendar_endTime.set(Calendar.YEAR, 0);
                    calendar_endTime.set(Calendar.MONTH, 0);
                    calendar_endTime.set(Calendar.DAY_OF_MONTH, 0);
                    calendar_endTime.set(Calendar.HOUR, hourOfDay);
                    calendar_endTime.set(Calendar.MINUTE, minute);
                    calendar_endTime.set(Calendar.SECOND, 0);
                    calendar_endTime.set(Calendar.MILLISECOND, 0);

                    expectedUnavailableEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    expectedUnavailableEnd.set(Calendar.MINUTE, minute);
                    expectedUnavailableEnd.set(Calendar.SECOND, 0);
                    expectedUnavailableEnd.set(Calendar.MILLISECOND, 0);
                    closeTime = 0;
                    // closeTime uses the same scale as openTime; for example, 17:30 gives 17*60+30
                    // = 1050.
                    closeTime = hourOfDay * 60 + minute;
                    update_endTime_txt.setText(getTime(c_start.getTimeInMillis()));
                }
            }, mHour, mMinute, false);
            startTimePickerDialog.show();
        } else if (v == update_endDate_txt) {
            // The end date picker also opens on today's date, not on the chosen start date.
            final Calendar c_end = Calendar.getInstance();
            mYear = c_end.get(Calendar.YEAR);
            mMonth = c_end.get(Calendar.MONTH);
            mDay = c_end.get(Calendar.DAY_OF_MONTH);
            hideSoftKeyboard();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar_endDateWithTime.set(year, monthOfYear, dayOfMonth);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                    // This mirrors the start-date handler: calendar_endDate holds the day for
                    // validate(), and expectedUnavailableEnd holds the value that is posted.
                    calendar_endDate.set(Calendar.YEAR, year);
                    calendar_endDate.set(Calendar.MONTH, monthOfYear);
                    calendar_endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar_endDate.set(Calendar.HOUR, 0);
                    calendar_endDate.set(Calendar.MINUTE, 0);
                    calendar_endDate.set(Calendar.SECOND, 0);
                    calendar_endDate.set(Calendar.MILLISECOND, 0);

                    // expectedUnavailableEnd carries the end value posted as newEUET, with the same carry-over
                    // rule as expectedUnavailableStart.
                    expectedUnavailableEnd.set(Calendar.YEAR, year);
                    expectedUnavailableEnd.set(Calendar.MONTH, monthOfYear);
                    expectedUnavailableEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    c_end.setTimeInMillis(calendar_endDateWithTime.getTimeInMillis());
                    String dateMessage = dateFormat.format(expectedUnavailableEnd.getTime());
                    update_endDate_txt.setText(dateMessage);
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
    }

    /**
     * Runs one status update. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which runs the network call on a worker thread and reads the activity's
     * fields as they stand when it reaches them.
     */
    abstract class UpdateStatus extends AsyncTask<String, Void, String> {

        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog ignores touches outside it while the request runs; onPostExecute
            // dismisses it after handling the answer.
            progressDialog = new ProgressDialog(UpdateStatusActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // result is set only once the whole response body has been read, so any earlier
            // failure returns null.
            result = null;
            int id = resourceId;
            // The saved selectedUrlPosition, 0 by default, picks the base address from
            // Utility.URLList, and the update path is appended to it.
            final int selectedURLPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String primaryURL = Utility.URLList[selectedURLPosition];
            String url = primaryURL.concat(Utility.getResourceStatusUpadteUrl());
            HttpURLConnection connection = null;
            try {
                // The stored session id is sent in the Cookie header and also as the sessionId
                // form field below.
                String cookie = Utility.getPreferredSessionId(getApplicationContext());
                URL resourceStatusUrl = new URL(url);
                connection = (HttpURLConnection) resourceStatusUrl.openConnection();
                // Reads time out after 10 seconds and connects after 15; either timeout raises an
                // IOException and leaves result null.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", cookie);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                ContentValues contentValues = new ContentValues();
                calendarstartDateWithTime.set(calendar_startDate.get(Calendar.YEAR), calendar_startDate.get(Calendar.MONTH), calendar_startDate.get(Calendar.DAY_OF_MONTH), calendar_startTime.get(Calendar.HOUR_OF_DAY), calendar_startTime.get(Calendar.MINUTE));
                calendar_endDateWithTime.set(calendar_endDate.get(Calendar.YEAR), calendar_endDate.get(Calendar.MONTH), calendar_endDate.get(Calendar.DAY_OF_MONTH), calendar_endTime.get(Calendar.HOUR_OF_DAY), calendar_endTime.get(Calendar.MINUTE));
                // The form fields are the incoming status id, the two expected instants in epoch
                // milliseconds, the comment only when it is non-empty, the resource id and the
                // session id.
                contentValues.put("newStatus", resource_statusId);
                contentValues.put("newEUST", expectedUnavailableStart.getTimeInMillis());
                contentValues.put("newEUET", expectedUnavailableEnd.getTimeInMillis());
                // A null comment, which happens when the box was empty and the incoming bundle had
                // none, throws here; the NullPointerException catch then leaves result null.
                if (!comment.isEmpty()) {
                    contentValues.put("comments", comment);
                }
                contentValues.put("resourceId", id);
                contentValues.put("sessionId", cookie);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Utility.getQuery turns the values into the request body, which is written as
                // UTF-8 before the response is read.
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();

                // The response is read as ISO-8859-1 text with a newline appended after each line;
                // a failure while reading is logged and leaves result null.
                inputStream = new BufferedInputStream(connection.getInputStream());
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(bufferedReader.readLine() + "\n");
                    String line = "0";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException exception) {
            } finally {
                // Disconnecting in finally releases the connection after both success and failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // null stands for no usable response, and onPostExecute then shows the
            // unreachable-server snackbar.
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // The top-level result value is read as a string and parsed again as an
                    // object, whose response field selects the outcome.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
                    String message = resultObject.getString("response");
                    if (message.equalsIgnoreCase("success")) {
                        // Only success leads onward: the close button of this dialog forwards the
                        // bundle to ResourceDetailActivity.
                        showMessageDialog(UpdateStatusActivity.this, "Amenity or Service status successfully updated.", resultObject);
                    } else if (message.equalsIgnoreCase("logout")) {
                        // On logout the stored user, role, session and login values are reset and
                        // the token flag is cleared; this branch shows nothing and leaves the
                        // screen open.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UpdateStatusActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getString(R.string.role_id), -1);
                        editor.putString(getString(R.string.j_session_id), "");
                        editor.putInt(getString(R.string.login_status), 0);
                        editor.putString(getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else if (message.equalsIgnoreCase("alreadyDown")) {
                        // The already-down and already-up answers use the dialog that only closes,
                        // so the user stays on this screen to change the input.
                        showMessageDialog_alreadyDown(UpdateStatusActivity.this, "Resource status is already down");
                    } else if (message.equalsIgnoreCase("alreadyUp")) {
                        showMessageDialog_alreadyDown(UpdateStatusActivity.this, "Resource status is already up");
                    } else if (message.equalsIgnoreCase("alreadyBooked")) {
                        Utility.showMessageDialog(UpdateStatusActivity.this, "Resource already booked between maintenance");
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showMessageDialog(UpdateStatusActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            // Dismissal follows every branch above, so the progress dialog closes whether or not
            // the update worked.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Shows the success dialog. Its close button sets the status text from the server's
     * resourceStatusEnumId and reopens ResourceDetailActivity with the updated bundle.
     */
    private void showMessageDialog(Activity activity, String msg, final JSONObject resultObject) {
        try {
            // Changing the time zone leaves getTimeInMillis unchanged, so the milliseconds
            // forwarded below are the same instants that were posted.
            expectedUnavailableStart.setTimeZone(TimeZone.getTimeZone("UTC"));
            expectedUnavailableEnd.setTimeZone(TimeZone.getTimeZone("UTC"));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(msg).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int statusId = bundle.getInt("resource_statusId");
                    int resourceStatusEnumId = bundle.getInt("resourceStatusEnumId");
                    // The response's resourceStatusEnumId takes precedence; if it is absent, the
                    // JSONException is printed and the incoming bundle's value stays.
                    try {
                        resourceStatusEnumId = resultObject.getInt("resourceStatusEnumId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 1 maps to Up, 2 to Down and any other value to Up; all three branches
                    // forward the same time and comment keys and then finish this screen.
                    if (resourceStatusEnumId == 1) {
                        bundle.putString("status", "Up");
                        Intent intent = new Intent(UpdateStatusActivity.this, ResourceDetailActivity.class);
                        bundle.putString("expectedUnAvailableStartTime", String.valueOf(expectedUnavailableStart.getTimeInMillis()));
                        bundle.putString("expectedUnAvailableEndTime", String.valueOf(expectedUnavailableEnd.getTimeInMillis()));
                        bundle.putInt("resourceStatusEnumId", resourceStatusEnumId);
                        bundle.putString("comment", comment);
                        intent.putExtra("resourceupdate", bundle);
                        startActivity(intent);
                        finish();
                    } else if (resourceStatusEnumId == 2) {
                        Intent intent = new Intent(UpdateStatusActivity.this, ResourceDetailActivity.class);
                        bundle.putString("status", "Down");
                        bundle.putInt("resourceStatusEnumId", resourceStatusEnumId);
                        bundle.putString("expectedUnAvailableStartTime", String.valueOf(expectedUnavailableStart.getTimeInMillis()));
                        bundle.putString("expectedUnAvailableEndTime", String.valueOf(expectedUnavailableEnd.getTimeInMillis()));
                        bundle.putString("comment", comment);
                        intent.putExtra("resourceupdate", bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        bundle.putString("status", "Up");
                        bundle.putInt("resourceStatusEnumId", resourceStatusEnumId);
                        Intent intent = new Intent(UpdateStatusActivity.this, ResourceDetailActivity.class);
                        bundle.putString("expectedUnAvailableStartTime", String.valueOf(expectedUnavailableStart.getTimeInMillis()));
                        bundle.putString("expectedUnAvailableEndTime", String.valueOf(expectedUnavailableEnd.getTimeInMillis()));
                        bundle.putString("comment", comment);
                        intent.putExtra("resourceupdate", bundle);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            // If the activity's window is gone, show throws BadTokenException; the catch swallows
            // it, so no dialog appears and nothing else happens.
            builder.create().show();
        } catch (NullPointerException | WindowManager.BadTokenException exception) {
        }
    }

    /**
     * Shows a message with a close button whose handler is empty. AlertDialog dismisses itself
     * when a button is pressed, so the screen stays as it was for another attempt.
     */
    private void showMessageDialog_alreadyDown(Activity activity, String msg) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(msg).setTitle(getString(R.string.app_name))
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.create().show();
        } catch (NullPointerException | WindowManager.BadTokenException exception) {
        }
    }


    /**
     * Hides the keyboard using the focused view's window token; with nothing focused there is no
     * token, and the call is skipped.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
