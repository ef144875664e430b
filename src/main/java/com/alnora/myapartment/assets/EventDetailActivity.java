/*
 * Shows one day of a resource's bookings on a WeekView calendar and lets the user open a booking's
 * detail screen. onCreate reads the chosen day and resource id from the intent and points the
 * calendar at that day. It then works out the month containing the day and starts
 * GetEventBookingInfo, which posts that month range to the server in the background. On the UI
 * thread the reply refills two parallel lists, events for drawing and eventItems for the detail
 * screen, and asks WeekView to redraw; WeekView then pulls the events month by month through
 * getEvents. A tap on an event maps its id back to the matching EventItem by booking id.
 */
package com.alnora.myapartment.assets;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.alnora.myapartment.R;
import com.alnora.myapartment.calender.EventItem;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for taps and long presses on events and on empty slots; the two long-press
 * handlers have empty bodies.
 */
public class EventDetailActivity extends AppCompatActivity implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener {

    private WeekView mWeekView;
    /**
     * Both come from intent extras and are 0 when the extra is absent; resourceId is sent to the
     * server as the resource whose bookings are listed.
     */
    private Long selectDate, resourceId;
    /**
     * Starts at TYPE_THREE_DAY_VIEW, but onCreate sets it to TYPE_DAY_VIEW before the screen is
     * shown.
     */
    private int mWeekViewType = 2;
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    /**
     * Bounds of the requested range, replaced in onCreate by the selected month's first and last
     * day; doInBackground sends them as epoch milliseconds.
     */
    private Date fromDate = new Date(), toDate = new Date();
    /**
     * The loaded bookings. WeekView asks month by month and gets this month's share of them; it
     * draws them after notifyDatasetChanged.
     */
    List<WeekViewEvent> events = new ArrayList<>();
    /**
     * Parallel to events: onPostExecute appends to both in the same order, and each WeekViewEvent
     * carries the booking id that onEventClick uses to find its EventItem here.
     */
    private List<EventItem> eventItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow just closes this screen.
                finish();
            }
        });

        supportActionBar.setTitle("Event Detail");

        Intent intent = getIntent();
        // Read with a default of 0, so a missing selectDate opens the view near the start of the
        // epoch.
        selectDate = intent.getLongExtra("selectDate", 0l);
        resourceId = intent.getLongExtra("resourceId", 0l);

        mWeekView = (WeekView) findViewById(R.id.weekView);
        mWeekView.setNumberOfVisibleDays(1);
        mWeekView.setOnEventClickListener(this);
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(selectDate);
        // Zeroing the time fields turns the selected instant into local midnight, so goToDate
        // lands on that day and the month start below is at 00:00.
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        mWeekView.goToDate(startCal);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(selectDate);
        // End of the same day; milliseconds are not reset, so toDate keeps selectDate's
        // millisecond part.
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.SECOND, 59);

        // Widens the day to its whole month: for a day in a 30-day month, fromDate becomes day 1
        // at 00:00:00.000 and toDate day 30 at 23:59:59. getActualMaximum gives February and leap
        // years their true last day.
        fromDate = getFirstDateOfMonth(new Date(startCal.getTimeInMillis()));
        toDate = getLastDateOfMonth(new Date(endCal.getTimeInMillis()));

        // GetEventBookingInfo is abstract, so the empty braces make an anonymous subclass to run
        // it. Its onPostExecute is queued on the UI thread and cannot run before onCreate returns,
        // so the month listener set below is in place when the data arrives.
        new GetEventBookingInfo() {
        }.execute();

        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);

        // Day view: one visible column at a time, matching the setNumberOfVisibleDays call just
        // before.
        mWeekViewType = TYPE_DAY_VIEW;
        mWeekView.setNumberOfVisibleDays(1);
        mWeekView.setColumnGap(8);
        mWeekView.setTextSize(16);
        mWeekView.setEventTextSize(16);
        // WeekView calls this for each month it needs to draw; the answer comes from the already
        // loaded events, and notifyDatasetChanged makes it ask again.
        MonthLoader.MonthChangeListener mMonthChangeListener = new MonthLoader.MonthChangeListener() {

            @Override
            public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
                return getEvents(newYear, newMonth);
            }
        };
        mWeekView.setMonthChangeListener(mMonthChangeListener);
        mWeekView.setHorizontalScrollBarEnabled(true);
        setupDateTimeInterpreter(false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns the loaded bookings that start in the month WeekView asks about (1-based). It starts
     * no request.
     */
    private List<WeekViewEvent> getEvents(int newYear, int newMonth) {
        // WeekView keeps each month's answer, so a booking returned for every month is drawn thrice.
        List<WeekViewEvent> monthEvents = new ArrayList<>();
        // Only the start time counts, so a booking that runs past midnight into the next month is
        // returned only for the month in which it starts.
        for (WeekViewEvent event : events) {
            // Calendar months are 0-based and newMonth is 1-based, hence the +1: a booking
            // starting in January has MONTH 0 and matches newMonth 1.
            if (event.getStartTime().get(Calendar.YEAR) == newYear && event.getStartTime().get(Calendar.MONTH) + 1 == newMonth)
                monthEvents.add(event);
        }
        return monthEvents;
    }

    /**
     * Formats WeekView's column headers and hour labels; with shortDate true the weekday shrinks
     * to its first letter. onCreate passes false.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {

                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" MM/dd", Locale.getDefault());

                // All android api level do not have a standard way of getting the first letter of
                // the week day name. Hence we get the first char programmatically.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                // The weekday is upper-cased in the default locale, and the " MM/dd" pattern
                // supplies the separating space before month and day.
                return weekday.toUpperCase() + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Twelve-hour labels: 0 gives "12 AM", 9 gives "9 AM", 12 gives "12 PM" and 15
                // gives "3 PM".
                return hour > 12 ? (hour - 12) + " PM" : (hour == 12 ? "12 PM" : (hour == 0 ? "12 AM" : hour + " AM"));
            }
        });
    }

    /**
     * Label drawn on each booking: its start time as dd/MM/yyyy HH:mm; the println only logs it.
     */
    protected String getEventTitle(Calendar time) {
        System.out.println("getEventTitle = " + new Date(time.getTimeInMillis()));
        return getDateInString(time.getTimeInMillis());
    }

    @Override
    public void onEventClick(WeekViewEvent weekViewEvent, RectF rectF) {
        // Looks up the tapped event by booking id among the loaded EventItems; the loop does not
        // stop at the first match.
        for (int i = 0; i < eventItems.size(); i++) {

            if (eventItems.get(i).getBookingId() == weekViewEvent.getId()) {
                // Only bookingByResident 1 opens the detail screen, which receives the EventItem
                // as an extra and replaces this one; any other value shows the maintenance
                // message.
                if (eventItems.get(i).getBookingByResident() == 1) {
                    Intent intent = new Intent(EventDetailActivity.this, ResourceBookingDetailActivity.class);
                    intent.putExtra("eventItems", eventItems.get(i));
                    startActivity(intent);
                    finish();
                }else {
                   Snackbar.make(findViewById(android.R.id.content), "This resource is under Maintenance.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        }
    }

    /**
     * Long presses on events and on empty slots reach these handlers but have no effect.
     */
    @Override
    public void onEventLongPress(WeekViewEvent weekViewEvent, RectF rectF) {

    }

    public WeekView getWeekView() {
        return mWeekView;
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {

    }

    /**
     * Fetches the bookings for resourceId between fromDate and toDate. doInBackground does the
     * HTTP POST and returns the raw body, or null on failure; onPostExecute parses it on the UI
     * thread and updates the lists and the calendar.
     */
    abstract class GetEventBookingInfo extends AsyncTask<String, Void, String> {

        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            result = null;
            // Index into Utility.URLList stored under selectedUrlPosition; 0 when never set.
            int selectedUrlPos = PreferenceManager.getDefaultSharedPreferences(EventDetailActivity.this).getInt("selectedUrlPosition", 0);

            URL url = null;
            HttpURLConnection urlConnection = null;
            // The request URL is that base followed by the booking event path.
            String urlEvent = Utility.URLList[selectedUrlPos].concat(Utility.bookingEventDetail());
            try {

                // The same session id goes both into the Cookie header and into the form body.
                String sessionId = Utility.getPreferredSessionId(EventDetailActivity.this);

                url = new URL(urlEvent);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Read timeout 10 s, connect timeout 15 s; a timeout surfaces as an IOException
                // and leaves result null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Cookie", sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Form fields: both range bounds in epoch milliseconds, the resource, the current
                // user id and the session id; Utility.getQuery turns them into the body written as
                // UTF-8.
                ContentValues values = new ContentValues();
                values.put("fromDate", fromDate.getTime());
                values.put("toDate", toDate.getTime());
                values.put("resourceId", resourceId);
                values.put("addByPersonId", Utility.getUserId(EventDetailActivity.this));
                values.put("sessionId", sessionId);

                // Getting the output stream opens the connection, so the later connect() has no
                // further effect; the body has to be written before the response is read.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {


                    // Decoded as UTF-8, with an 8-char buffer.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // Every line, the first included, gets a trailing newline; the JSON parser in
                    // onPostExecute skips that whitespace.
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    // A read or decode failure is only logged; result stays null.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                // An invalid URL leaves the result null
            } catch (IOException e1) {
                // A connection or I/O failure leaves result null, which onPostExecute reports as
                // unreachable.
                e1.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            // Null here means no response body was read.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    // The reply nests JSON: its result field is a string that is parsed again as
                    // an object holding response and data.
                    JSONObject jsonData = new JSONObject(s);
                    String resultText = jsonData.getString("result");
                    JSONObject resultObject;
                    resultObject = new JSONObject(resultText);
                    String response = resultObject.getString("response");
                    // response picks the branch, case-insensitively: success reloads the calendar,
                    // notBookable and any unknown value show a dialog, logout clears the stored
                    // login.
                    if (response.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = resultObject.getJSONArray("data");

                        // Both lists are cleared together and refilled in the same order, so index
                        // i in eventItems is the item just built for this booking.
                        events.clear();
                        eventItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every field read below is required: a missing key throws
                            // JSONException, which abandons the rest of the loop and leaves the
                            // lists partly filled.
                            JSONObject object = jsonArray.getJSONObject(i);
                            String bookReason = object.getString("bookReason");
                            String addByPerson = object.getJSONObject("addByPersonObject").toString();
                            String updateByPerson = object.getJSONObject("updateByPersonObject").toString();
                            String description = object.getString("description");
                            String resourceInfo = object.getJSONObject("resourceInfo").toString();
                            Long toDate = object.getLong("toDate");
                            Long bookingAddedTime = object.getLong("bookingAddedTime");
                            Long bookingId = object.getLong("bookingId");
                            Long fromDate = object.getLong("fromDate");
                            Long timeStamp = object.getLong("timeStamp");
                            int bookingByResident = object.getInt("bookingByResident");
                            int status = object.getInt("status");
                            int addByPersonId = object.getInt("addByPersonId");
                            int resourceBookStatus = object.getInt("resourceBookStatus");
                            Double resourceBookAmount = object.getDouble("resourceBookAmount");

                            eventItems.add(new EventItem(bookReason, addByPerson, updateByPerson, description, resourceInfo, toDate, bookingAddedTime, bookingId, fromDate, timeStamp, resourceBookAmount, status, addByPersonId, bookingByResident, resourceBookStatus));

                            Calendar calStart = Calendar.getInstance();
                            calStart.setTimeInMillis(fromDate);
                            Calendar calEnd = Calendar.getInstance();
                            // Reads toDate back from the item just added at index i, the same
                            // value as the local toDate.
                            calEnd.setTimeInMillis(eventItems.get(i).getToDate());

                            // The booking id becomes the event id that onEventClick matches on,
                            // and getEventTitle's formatted start time becomes its label.
                            WeekViewEvent weekViewEvent = new WeekViewEvent(bookingId, getEventTitle(calStart), calStart, calEnd);
                            // The colour follows the same bookingByResident test that decides in
                            // onEventClick whether the booking opens.
                            if (bookingByResident == 1) {
                                weekViewEvent.setColor(getResources().getColor(R.color.event_color_01));
                            } else {
                                weekViewEvent.setColor(getResources().getColor(R.color.event_color_02));
                            }
                            events.add(weekViewEvent);

                        }
                        // Makes WeekView fetch its months again through the month listener, which
                        // reads the refilled events.
                        mWeekView.notifyDatasetChanged();
                    } else if (response.equalsIgnoreCase("notBookable")) {
                        String error = "This visitor have blacklisted by admin.";
                        Utility.showMessageDialog(EventDetailActivity.this, error);
                    } else if (response.equalsIgnoreCase("logout")) {
                        // On logout the stored user id and role become -1, the session id and user
                        // info empty, the login status 0 and the token flag false; no screen
                        // change follows here.
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(EventDetailActivity.this).edit();
                        edit.putInt(getResources().getString(R.string.user_id), -1);
                        edit.putInt(getResources().getString(R.string.role_id), -1);
                        edit.putString(getResources().getString(R.string.j_session_id), "");
                        edit.putInt(getResources().getString(R.string.login_status), 0);
                        edit.putString(getResources().getString(R.string.user_info), "");
                        edit.putBoolean("sentTokenToServer", false);
                        edit.apply();
                    } else {
                        String error = "Server not reachable. Please check your internet connectivity or try after sometime.";
                        Utility.showMessageDialog(EventDetailActivity.this, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException ne) {
                    // Missing fields in the response are ignored
                }
            } else {
                // Null from doInBackground means no body was read; this case is shown as a
                // snackbar instead of a dialog.
                Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }

    /**
     * Moves the same instant to day 1 of its month, keeping the time of day.
     */
    private Date getFirstDateOfMonth(Date selDate) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(selDate);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Moves the same instant to the month's last day, 28 to 31 by month and year, keeping the time
     * of day.
     */
    private Date getLastDateOfMonth(Date selDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selDate);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    private String getDateInString(Long longDate) {

        String notificationDate = "";

        // -1 means no date and yields an empty string.
        if (longDate != -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(longDate);
            Date dateM = cal.getTime();
            // Uses the default locale and time zone with a 24-hour clock, so 17:30 stays 17:30,
            // unlike the calendar's AM/PM hour labels.
            DateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            notificationDate = dfDate.format(dateM);

        }
        return notificationDate;
    }
}
