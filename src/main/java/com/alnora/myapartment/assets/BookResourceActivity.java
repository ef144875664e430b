/*
 * Lets a user pick a day and either a start and end time or an all-day span for one amenity, then
 * posts the booking to a server and hands the saved booking back to the caller. When the launching
 * intent carries an EventItem under "eventItems", the screen edits that booking; otherwise it
 * reads the amount and resource id from the "resourceupdate" bundle and creates a new one. The
 * date and time pickers in onClick and the all-day switch all write into the shared Calendar
 * fields, and setdataAllDay reconciles them after a date pick or a switch change. The send menu
 * item runs validDateTime on those fields and, only when it passes, starts AddBookResource, whose
 * onPostExecute rebuilds eventItem from the reply and shows a dialog that finishes the activity
 * with result code 11.
 */
package com.alnora.myapartment.assets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TimePicker;

import com.alnora.myapartment.R;
import com.alnora.myapartment.calender.EventItem;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BookResourceActivity extends AppCompatActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener,
TimePickerDialog.OnTimeSetListener{
    private Toolbar toolbar;
    private AppCompatEditText amountTV, descriptionTV;
    /**
     * The all-day switch. Its checked state decides which branch setdataAllDay takes and whether
     * validDateTime checks the times at all.
     */
    Switch simpleSwitch;
    private AppCompatTextView dateTV,timeFromTV,timeToTV,all_dayTxtView;
    /**
     * The booking being edited. It is null for a new booking until a successful reply fills it.
     * While it is non-null, leaving the screen returns result 11, and its booking id is sent in
     * place of -1.
     */
    private EventItem eventItem;
    /**
     * The launching intent, assigned in onCreate. The up and back handlers add extras to this same
     * object, and getIntent() then returns it as the result.
     */
    Intent intent;
    int status =1;
    /**
     * Id of the amenity being booked. It is sent as the fourth task argument and read either from
     * the booking's resourceInfo JSON or from the "resourceupdate" bundle.
     */
    Long resourceId;
    /**
     * Stays null in onCreate. Only the activity-level onTimeSet and onDateSet write to it.
     */
    private Calendar calendar = null ;
    private String timeString="";
    private String dateString="";
    /**
     * Start of the booking. Its epoch milliseconds are sent as fromDate. It starts at the moment
     * the activity is created, so a new booking that nobody edits uses "now".
     */
    private Calendar fromDatetime = Calendar.getInstance();
    /**
     * The last start time chosen in the time picker. setdataAllDay copies its time of day back
     * into fromDatetime when the all-day switch is off.
     */
    private Calendar fromtime = Calendar.getInstance();
    /**
     * The last end time chosen, kept for the same restore in setdataAllDay. Because it is copied
     * from toDateTime as full milliseconds, it also carries a date, but only its time fields are
     * read.
     */
    private Calendar totime = Calendar.getInstance();
    /**
     * End of the booking. Its epoch milliseconds are sent as toDate.
     */
    private Calendar toDateTime = Calendar.getInstance();
    /**
     * The chosen day, used only by validDateTime to reject past days. A date pick sets only year,
     * month and day, so it keeps whatever time of day it already held.
     */
    private Calendar onlyDate = Calendar.getInstance();
    private View fromTimeView,toTimeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_resource);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Book Amenity");
        // For an edited booking, leaving returns result 11 with the booking under "eventItem", so
        // the caller gets it back. A new booking simply finishes with no result set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventItem!=null) {
                    intent.putExtra("eventItem", eventItem);
                    intent.putExtra("resourceupdate",intent.getBundleExtra("resourceupdate"));
                    setResult(11,getIntent());
                    finish();
                }
                else
                    finish();
            }
        });
        dateTV=(AppCompatTextView)findViewById(R.id.dateTV);
        timeFromTV=(AppCompatTextView)findViewById(R.id.from_timeTV);
        timeToTV=(AppCompatTextView)findViewById(R.id.to_timeTV);
        descriptionTV = (AppCompatEditText) findViewById(R.id.input_description);
        amountTV = (AppCompatEditText) findViewById(R.id.input_amount);
        // The amount comes from the booking or the bundle and is shown read-only, so it is made
        // non-focusable.
        amountTV.clearFocus();
        amountTV.setFocusable(false);
        all_dayTxtView=(AppCompatTextView)findViewById(R.id.all_day);
        fromTimeView=findViewById(R.id.fromTime_view);
        toTimeView=findViewById(R.id.toTime_view);
        simpleSwitch=(Switch)findViewById(R.id.simpleSwitch);
        // Turning the switch off calls setdataAllDay, which puts back the chosen start and end
        // times.
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Both branches end in setdataAllDay. On, it widens the booking to 00:00–23:59 of the
            // chosen day. Off, it puts back the times held in fromtime and totime.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    timeFromTV.setVisibility(View.GONE);
                    timeToTV.setVisibility(View.GONE);
                    fromTimeView.setVisibility(View.GONE);
                    toTimeView.setVisibility(View.GONE);
                    // When the switch is on, the "all day" label turns bold and the time rows are
                    // hidden. When it is off, the rows come back, the typeface is reset and the
                    // chosen times are restored.
                    all_dayTxtView.setTextAppearance(BookResourceActivity.this,R.style.boldText);
                    setdataAllDay();
                }
                else
                {
                    timeFromTV.setVisibility(View.VISIBLE);
                    timeToTV.setVisibility(View.VISIBLE);
                    fromTimeView.setVisibility(View.VISIBLE);
                    toTimeView.setVisibility(View.VISIBLE);
                    all_dayTxtView.setTypeface(null, Typeface.NORMAL);
                    setdataAllDay();
                }
            }
        });

        // The three text views open their pickers through this activity's onClick, keyed by view
        // id.
        dateTV.setOnClickListener(this);
        timeFromTV.setOnClickListener(this);
        timeToTV.setOnClickListener(this);
        intent = getIntent();
        // The edit case is detected by the "eventItems" extra (plural). The results sent back use
        // "eventItem" on back or up, and "eventItems" from the message dialog.
        eventItem = (EventItem)intent.getSerializableExtra("eventItems");
        try{
            if (intent != null && eventItem != null) {

                // resourceInfo holds JSON text. Its integer "resourceId" is widened to long.
                resourceId = (long) new JSONObject(eventItem.getResourceInfo()).getInt("resourceId");
                setDataOnUi(eventItem);
            }
            else {
                // New booking: the caller's bundle supplies the amount (a double, shown through
                // string concatenation, e.g. 250.0) and the resource id. The date and time views
                // stay empty until the user picks them.
                Bundle resourceBook = intent.getBundleExtra("resourceupdate");
                amountTV.setText(resourceBook.getDouble("resourceBookAmount") + "");
                resourceId = Long.valueOf(resourceBook.getInt("resourceId"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_visitor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_send:
                // Nothing is sent unless validDateTime passes; on failure it has already shown its
                // own message. AddBookResource is abstract, so an empty anonymous subclass is
                // created. The four strings match uri[0] to uri[3] in doInBackground: start
                // millis, end millis, description text and resource id.
                if (validDateTime()) {
                    new AddBookResource() {
                    }.execute(fromDatetime.getTimeInMillis() + "",
                            toDateTime.getTimeInMillis() + "",
                            descriptionTV.getText().toString(), resourceId + "");
                }
                return true;
            // Same as the toolbar navigation listener: an edited booking goes back under
            // "eventItem" with result 11.
            case android.R.id.home:
                if(eventItem!=null) {
                    intent.putExtra("eventItem", eventItem);
                    intent.putExtra("resourceupdate", intent.getBundleExtra("resourceupdate"));
                    setResult(11, getIntent());
                    finish();
                }
                else
                    finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Loads the stored booking into all five calendars, so validation, all-day toggling and a
     * re-send start from the saved start and end. fromtime and totime are loaded too, so turning
     * all-day off restores the saved times.
     */
    private void setDataOnUi(EventItem eventItem) {
        fromDatetime.setTimeInMillis(eventItem.getFromDate());
        fromtime.setTimeInMillis(eventItem.getFromDate());
        totime.setTimeInMillis(eventItem.getToDate());
        toDateTime.setTimeInMillis(eventItem.getToDate());
        onlyDate.setTimeInMillis(eventItem.getFromDate());
        dateTV.setText(getDateInString(eventItem.getFromDate()));
        timeFromTV.setText(getTimeInString(eventItem.getFromDate()));
        timeToTV.setText(getTimeInString(eventItem.getToDate()));
        // Skips a missing description and also the literal text "null", compared without regard to
        // case.
        if (eventItem.getDescription()!=null && !eventItem.getDescription().equalsIgnoreCase("null"))
            descriptionTV.setText(eventItem.getDescription());
        amountTV.setText(""+eventItem.getResourceBookAmount());
        amountTV.clearFocus();
        amountTV.setFocusable(false);

    }
    /**
     * -1 means no time and yields an empty string. Any other value is formatted as day-month-year
     * in the device's default time zone.
     */
    private String getDateInString(Long fromTime) {

        if(fromTime != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fromTime);
            Date date = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            return dateFormat.format(date);
        } else
            return "";
    }
    /**
     * 24-hour hours and minutes in the default time zone; a start at five past two in the
     * afternoon shows as "14:05". -1 yields an empty string.
     */
    private String getTimeInString(Long fromTime) {

        if(fromTime != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fromTime);
            Date date = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            return dateFormat.format(date);
        } else
            return "";
    }
    /**
     * Mirrors the up button: an edited booking goes back under "eventItem" with result 11 before
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(eventItem!=null) {
            intent.putExtra("eventItem", eventItem);
            intent.putExtra("resourceupdate", intent.getBundleExtra("resourceupdate"));
            setResult(11, getIntent());
            finish();
        }
        else
            finish();
        super.onBackPressed();

    }

    /**
     * Runs in three steps. onPreExecute shows a blocking progress dialog, doInBackground posts the
     * form and reads the reply text, and onPostExecute parses it on the UI thread, updates
     * eventItem and dismisses the dialog.
     */
    abstract class AddBookResource extends AsyncTask<String, Void, String> {

        private InputStream inputStream = null;
        /**
         * Stays null unless the whole reply is read. A null result makes onPostExecute show the
         * snackbar.
         */
        private String result = null;
        private StringBuilder stringBuilder = null;
        private ProgressDialog progressDialog = null;

        /**
         * Send an asynchronous HTTP request to the server.
         *
         * @param uri - from date, to date, booking reason and resource id
         * @return - Result string
         */
        @Override
        protected String doInBackground(String... uri) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BookResourceActivity.this);
            // The stored "selectedUrlPosition" picks the server base URL from Utility.URLList,
            // defaulting to the first entry; the booking endpoint is appended to it.
            int position = settings.getInt("selectedUrlPosition", 0);
            String urlString = Utility.URLList[position]; // URL to call
            urlString = urlString + Utility.addBookingResource();
            HttpURLConnection conn = null;
            try {
                // The session id goes both in the Cookie header and, further down, as the
                // "sessionId" form field.
                String session_id = Utility.getPreferredSessionId(BookResourceActivity.this);
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                // After 15 seconds without connecting or 10 seconds without data, an IOException
                // is thrown. It is caught below, so the task returns null.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Cookie", session_id);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                ContentValues contentValues = new ContentValues();
                contentValues.put("fromDate", uri[0]);
                contentValues.put("toDate", uri[1]);
                contentValues.put("bookReason", uri[2]);
                contentValues.put("resourceId", uri[3]);
                contentValues.put("addByPersonId", Utility.getUserId(BookResourceActivity.this));
                // An edit sends the existing booking id; a new booking sends -1.
                if (eventItem != null)
                    contentValues.put("bookingId", eventItem.getBookingId());
                else
                    contentValues.put("bookingId", -1);
                contentValues.put("sessionId", session_id);
                // The form is written as the UTF-8 request body before the reply is read.
                // getOutputStream has already opened the connection by then.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                // For an HTTP error status, getInputStream throws an IOException. The catch below
                // then leaves result null.
                inputStream = new BufferedInputStream(conn.getInputStream());

                try {
                    // The reply is decoded as UTF-8, and each line gets a trailing newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // The first line is appended before the loop. An empty body therefore yields
                    // the text "null\n", which fails JSON parsing in onPostExecute and shows the
                    // "Server not reachable" message.
                    stringBuilder.append(reader.readLine() + "\n");

                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException exception) {

            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                // The connection is released on every path, including after exceptions.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        /**
         * Called once server responds with result
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // The reply is expected to wrap a "result" value that holds JSON again, with
                    // "response" and, on success, "data" inside it. getString returns the JSON
                    // text whether "result" is a string or a nested object, so both parse.
                    JSONObject jsonObject = new JSONObject(result);
                    String rslt = jsonObject.getString("result");
                    JSONObject jObject = new JSONObject(rslt);
                    String msg = jObject.getString("response");
                    if (msg.equalsIgnoreCase("success")) {

                        // Every field read here is required. If any one is missing or has the
                        // wrong type, a JSONException is thrown and the generic "Server not
                        // reachable" dialog is shown in place of a success message.
                        JSONObject object = jObject.getJSONObject("data");
                        String bookReason = object.getString("bookReason");
                        String addByPersonObject = object.getJSONObject("addByPersonObject").toString();
                        String updateByPersonObject = object.getJSONObject("updateByPersonObject").toString();
                        String description = object.getString("description");
                        String resourceInfo = object.getJSONObject("resourceInfo").toString();
                        Long toDate = object.getLong("toDate");
                        Long bookingAddedTime = object.getLong("bookingAddedTime");
                        Long bookingId = object.getLong("bookingId");
                        Long fromDate = object.getLong("fromDate");
                        Long timeStamp = object.getLong("timeStamp");
                        int bookingByResident = object.getInt("bookingByResident");
                        int resourceBookStatus = object.getInt("resourceBookStatus");
                        Double resourceBookAmount = object.getDouble("resourceBookAmount");
                        int status = object.getInt("status");
                        int addByPersonId = object.getInt("addByPersonId");

                        // Both branches build the same EventItem from the server's data and differ
                        // only in the message. The dialog's close button then returns this new
                        // eventItem to the caller.
                        if (eventItem != null) {
                            eventItem = new EventItem(bookReason, addByPersonObject, updateByPersonObject, description, resourceInfo, toDate, bookingAddedTime, bookingId, fromDate, timeStamp, resourceBookAmount, status, addByPersonId, bookingByResident, resourceBookStatus);
                            showMessageDialog(BookResourceActivity.this, "Request updated successfully.");
                        } else {
                            eventItem = new EventItem(bookReason, addByPersonObject, updateByPersonObject, description, resourceInfo, toDate, bookingAddedTime, bookingId, fromDate, timeStamp, resourceBookAmount, status, addByPersonId, bookingByResident, resourceBookStatus);
                            showMessageDialog(BookResourceActivity.this, "Amenity booking request received." +
                                    "Booking will be confirmed after admin approval.");
                        }
                    } else if (msg.equalsIgnoreCase("alreadyBooked")) {
                        Utility.showMessageDialog(BookResourceActivity.this,"This resorce already Booked.");
                    }else if (msg.equalsIgnoreCase("NotBookable")) {
                        Utility.showMessageDialog(BookResourceActivity.this,"This resorce cannot be Bookable.");
                    }else if (msg.equalsIgnoreCase("logout")) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BookResourceActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();

                        // Clear locally stored entries
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(BookResourceActivity.this);
                    } else {
                        Utility.showMessageDialog(BookResourceActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showMessageDialog(BookResourceActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException nullPointerException) {

                }
            } else {
                // A null result means no usable reply was read at all. That case is reported with
                // a snackbar on the content view, not a dialog.
                Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            }
            // The progress dialog is closed after every branch handled above.
            if (progressDialog != null)
                progressDialog.dismiss();

        }

        /**
         * Called when the HTTP request is first initiated
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BookResourceActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Requesting...");
            // Touches outside the dialog do not close it, so the user waits for the reply.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }
    /**
     * Checks run in order, and the first failure shows its message and returns false. The
     * reference point is today's midnight: picking today always passes the past-day check, because
     * onlyDate keeps a time of day at or after midnight, while any earlier day fails.
     */
    private boolean validDateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Validate input data
        if (dateTV.getText().toString().trim().isEmpty()) {
            Utility.showMessageDialog(BookResourceActivity.this,"Event date is not selected.");
            return false;
        }
        if (onlyDate.getTimeInMillis() < calendar.getTimeInMillis()) {
            Utility.showMessageDialog(BookResourceActivity.this,"Selected date is in the past.");
            return false;
        }
        // The time checks from here on apply only when the all-day switch is off. An all-day
        // booking on today passes even though 00:00 has already gone by.
        if (timeFromTV.getText().toString().trim().isEmpty() && simpleSwitch.isChecked() == false) {
            Utility.showMessageDialog(BookResourceActivity.this,"Start time not selected.");
            return false;
        }
        if (timeToTV.getText().toString().trim().isEmpty() && simpleSwitch.isChecked() == false) {
            Utility.showMessageDialog(BookResourceActivity.this,"End time not selected.");
            return false;
        }
        // A start before the current moment is rejected; at 10:30 a start of 10:00 today fails,
        // while 11:00 passes.
        if ((fromDatetime.getTimeInMillis()) < (new Date().getTime()) && simpleSwitch.isChecked() == false) {
            Utility.showMessageDialog(BookResourceActivity.this,"Selected time is in the past.");
            return false;
        }
        if ((toDateTime.getTimeInMillis()) < (new Date().getTime()) && simpleSwitch.isChecked() == false) {
            Utility.showMessageDialog(BookResourceActivity.this,"Selected time is in the past.");
            return false;
        }
        // The end must be strictly after the start, so 14:00 to 14:00 fails, and so does an end
        // time earlier than the start on the same day.
        if ((fromDatetime.getTimeInMillis()) >= (toDateTime.getTimeInMillis()) && simpleSwitch.isChecked() == false) {
            Utility.showMessageDialog(BookResourceActivity.this," End time cannot be same or earlier than start time.");
            return false;
        }
        if (onlyDate.getTimeInMillis() == calendar.getTimeInMillis() && fromDatetime.compareTo(toDateTime) == 0 && simpleSwitch.isChecked() == false) {
            Utility.showMessageDialog(BookResourceActivity.this," End time cannot be same or earlier than start time.");
            return false;
        }
        return true;
    }
    private void setdataAllDay()
    {
        // Same instance as fromDatetime: its time of day is reset here
        Calendar todayStart = fromDatetime;
        // Zeroing fromDatetime before branching is why the off branch must copy every time field
        // from fromtime, seconds and milliseconds included.
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        // todayEnd is today's midnight, so the first branch is taken only when the chosen day is
        // today. Calendar.equals also compares time zone and week settings, which match here
        // because both come from Calendar.getInstance().
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 0);
        todayEnd.set(Calendar.MINUTE, 0);
        todayEnd.set(Calendar.SECOND, 0);
        todayEnd.set(Calendar.MILLISECOND, 0);
        if(simpleSwitch.isChecked()==true && todayStart.equals(todayEnd))
        {
            // fromDatetime is already at 00:00, so an all-day booking on today runs from 00:00 to
            // 23:59:00.
            toDateTime.set(Calendar.HOUR_OF_DAY, 23);
            toDateTime.set(Calendar.MINUTE,59);
            toDateTime.set(Calendar.SECOND,0);
            toDateTime.set(Calendar.MILLISECOND, 0);
        }
        else if (simpleSwitch.isChecked()==true)
        {
            // For a day other than today, the result is the same span: 00:00 to 23:59:00 on the
            // chosen day.
            fromDatetime.set(Calendar.HOUR_OF_DAY, 0);
            fromDatetime.set(Calendar.MINUTE, 0);
            fromDatetime.set(Calendar.SECOND, 0);
            fromDatetime.set(Calendar.MILLISECOND, 0);
            toDateTime.set(Calendar.HOUR_OF_DAY,23);
            toDateTime.set(Calendar.MINUTE,59);
            toDateTime.set(Calendar.SECOND,0);
            toDateTime.set(Calendar.MILLISECOND,0);

        }
        else {
            // Switch off: the chosen day keeps the last picked times. With fromtime at 09:30 and
            // totime at 11:00, the booking becomes 09:30–11:00 on that day. If no time was ever
            // picked, these hold the time the activity was created or the stored booking's times.
            fromDatetime.set(Calendar.HOUR_OF_DAY, fromtime.get(Calendar.HOUR_OF_DAY));
            fromDatetime.set(Calendar.MINUTE, fromtime.get(Calendar.MINUTE));
            fromDatetime.set(Calendar.SECOND, fromtime.get(Calendar.SECOND));
            fromDatetime.set(Calendar.MILLISECOND, fromtime.get(Calendar.MILLISECOND));
            toDateTime.set(Calendar.HOUR_OF_DAY, totime.get(Calendar.HOUR_OF_DAY));
            toDateTime.set(Calendar.MINUTE, totime.get(Calendar.MINUTE));
            toDateTime.set(Calendar.SECOND, totime.get(Calendar.SECOND));
            toDateTime.set(Calendar.MILLISECOND, totime.get(Calendar.MILLISECOND));
        }
        System.out.println("fromDatetime = " + fromDatetime.getTime());

    }
    @Override
    public void onClick(final View v) {

        // Each picker opens on the current date or time, not on the value already chosen.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour =c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        switch (v.getId())
        {
            case R.id.dateTV:
                DatePickerDialog datePickerDialog;
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        System.out.println("fromDatetime = " + fromDatetime.getTime());
                        // The new day goes into all three date-bearing calendars. setdataAllDay
                        // then reapplies either the all-day span or the stored times, because the
                        // zeroing step inside it changes fromDatetime's time of day.
                        onlyDate.set(Calendar.YEAR, year);
                        onlyDate.set(Calendar.MONTH, monthOfYear);
                        onlyDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        fromDatetime.set(Calendar.YEAR, year);
                        fromDatetime.set(Calendar.MONTH, monthOfYear);
                        fromDatetime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        toDateTime.set(Calendar.YEAR, year);
                        toDateTime.set(Calendar.MONTH, monthOfYear);
                        toDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        setdataAllDay();

                        toDateTime.set(Calendar.YEAR, year);
                        toDateTime.set(Calendar.MONTH, monthOfYear);
                        toDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The label is rebuilt from fromDatetime as dd-MM-yyyy, matching
                        // getDateInString.
                        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        dateTV.setText(s.format(fromDatetime.getTime()));
                        System.out.println("fromDatetime = " + fromDatetime.getTime());

                    }
                };
                datePickerDialog = new DatePickerDialog(this, listener, year, month, day);
                datePickerDialog.show();
                break;
            case R.id.from_timeTV:
                TimePickerDialog timePickerDialog;
                TimePickerDialog.OnTimeSetListener timeSetListener =
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Only the time of day changes; the day stays whatever
                                // fromDatetime already held, either the picked date or today.
                                fromDatetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                fromDatetime.set(Calendar.MINUTE, minute);
                                fromDatetime.set(Calendar.SECOND, 0);
                                fromDatetime.set(Calendar.MILLISECOND, 0);
                                // fromtime is updated too, so an all-day toggle followed by a new
                                // date can restore this start time, at the minute.
                                fromtime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                fromtime.set(Calendar.MINUTE, minute);
                                fromtime.set(Calendar.SECOND, 0);
                                fromtime.set(Calendar.MILLISECOND, 0);
                                timeFromTV.setText(getTimeInString(fromDatetime.getTimeInMillis()));
                            }
                        };
                timePickerDialog = new TimePickerDialog(this, timeSetListener, hour, minute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();


                break;
            case R.id.to_timeTV:
                TimePickerDialog timePickerDialog2;
                TimePickerDialog.OnTimeSetListener timeSetListener2 =
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // The end time is set on toDateTime's current day, so a later date
                                // pick moves it to the new day while keeping the time.
                                toDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                toDateTime.set(Calendar.MINUTE, minute);
                                toDateTime.set(Calendar.SECOND, 0);
                                toDateTime.set(Calendar.MILLISECOND, 0);
                                timeToTV.setText(getTimeInString(toDateTime.getTimeInMillis()));
                                // totime takes the full milliseconds, so setdataAllDay can later
                                // restore this end time, e.g. 18:45.
                                totime.setTimeInMillis(toDateTime.getTimeInMillis());
                            }
                        };
                timePickerDialog2 = new TimePickerDialog(this, timeSetListener2, hour, minute, true);
                timePickerDialog2.setTitle("Select Time");
                timePickerDialog2.show();
                break;
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        datetime.set(Calendar.MINUTE, minute);

        Date date = datetime.getTime();
        SimpleDateFormat s = new SimpleDateFormat("HH:mm");
        timeString = s.format(date);
        timeFromTV.setText(timeString);
        timeToTV.setText(timeString);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
    }

    /**
     * monthOfYear counts from 0, so 8 becomes "09" and 11 becomes "12". The day is not padded and
     * the parts are joined with slashes, unlike the dd-MM-yyyy used elsewhere on this screen.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String month;
        int m = monthOfYear+1;
        if (m<10) {
            month = "0" + m;
        }
        else
        {
            month = "" + m;
        }

        dateTV.setText(dayOfMonth + "/" + month + "/" + year);
        dateString = dayOfMonth + "-" + month + "-" + year +" ";

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * Shows a message that cannot be dismissed by back or outside touch. Its only button stores
     * eventItem under "eventItems", sets result 11 and finishes, so every success message also
     * closes the screen. If the window can no longer show a dialog, BadTokenException is caught
     * and the message is dropped.
     */
    private void showMessageDialog(Activity context, String message) {

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            alertDialogBuilder.setMessage(message)
                    .setCancelable(false).setTitle(getString(R.string.app_name))
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = getIntent();
                            intent.putExtra("eventItems",eventItem);
                            setResult(11,intent);
                            finish();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException nullPointerException) {

        }
    }

}
