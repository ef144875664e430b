/*
 * Lets the user edit an amenity's name, location, opening time and closing time, and posts the
 * changes to a server. onCreate reads the "resourceupdate" bundle from the launching intent, fills
 * the fields from it and registers a logout receiver. The two time fields open pickers that store
 * the chosen times in open_time/close_time and in the two calendars. The send menu item validates
 * the fields and runs UpdateStatus, which posts only the changed values off the main thread; on
 * success a dialog's button returns to ResourceDetailActivity with the bundle rewritten, so the
 * bundle must be present before initInitilized runs.
 */
package com.alnora.myapartment.assets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ApartmentAdapter;
import com.alnora.myapartment.homescreens.ApartmentItem;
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
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so both time TextViews share one onClick, which tells them apart
 * by comparing view references.
 */
public class UpadateResourceActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText add_resouceName_edt,add_resoucelocation_edt;
    private TextView add_resouceOpenTime_edt,add_resouceCloseTime_edt;
    private List<ApartmentItem> resource_statusList;
    private ApartmentAdapter mResourceAdapter;
    /**
     * Current hour and minute, used only as the initial value of a time picker.
     */
    private int mHour,mMinute;


    private BroadcastReceiver mBroadcastReceiver;
    private AppCompatSpinner _select_statusSpinner;
    /**
     * Hold the hour and minute sent back to the detail screen; set from the bundle in
     * initInitilized and replaced whenever a picker is confirmed.
     */
    private Calendar calendar_startTime,calendar_endTime;
    private  String resourceName= "";
    /**
     * Filled from the location field when send is pressed and passed to execute; validation fills
     * the similarly named resourcelocation separately, and doInBackground reads both.
     */
    private String resourceLocation= "";
    /**
     * Stay 0 until a picker sets them; doInBackground sends a time only when it is non-zero, so an
     * untouched time is left out of the request.
     */
    long open_time = 0L;
    long close_time = 0L;
    String resourcelocation="";
    /**
     * Both start empty, so the parsing branches at the end of initInitilized run only if these are
     * given values first.
     */
    String openTime= "";
    String closeTime= "";


    ContentValues contentValues;
    SharedPreferences sharedPreferences;
    /**
     * Carries the resource id, name, location, times and comment between this screen and
     * ResourceDetailActivity; it is rewritten before returning after a successful update.
     */
    Bundle bundle=null;


    public static void launch(ResourceDetailActivity activity) {
        activity.startActivity(new Intent(activity, UpadateResourceActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_resource);

        Toolbar toolbar = findViewById(R.id.toolbar_updatestatus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Created before initInitilized, which writes the bundle's hour and minute into them.
        calendar_startTime=Calendar.getInstance();
        calendar_endTime=Calendar.getInstance();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be read before initInitilized, which calls getString and getLong on it directly.
        bundle = getIntent().getBundleExtra("resourceupdate");
        getSupportActionBar().setTitle(getString(R.string.resource_title));
        initInitilized();
        // Registered here and unregistered in onDestroy, so the pair spans the activity's whole
        // life.
        logOutCallReceiver();
    }
    private void initInitilized() {


        add_resouceName_edt=(EditText) findViewById(R.id.addresource_Name);
        add_resoucelocation_edt=(EditText) findViewById(R.id.addresource_location);
        add_resouceOpenTime_edt=(TextView) findViewById(R.id.addresource_openTime);
        add_resouceOpenTime_edt.setOnClickListener(this);
        add_resouceOpenTime_edt.setFocusable(false);
        add_resouceCloseTime_edt=(TextView) findViewById(R.id.addresource_closeTime);
        add_resouceCloseTime_edt.setOnClickListener(this);
        add_resouceCloseTime_edt.setFocusable(false);


        // Receiving the data from previous activity.
        String resourse_name               = bundle.getString("resource_Name");
        String resourse_location           = bundle.getString("resourceLocation");
        // getTime formats in the device time zone as 24-hour "HH:mm", so a stored time that is
        // 2:05 PM locally shows as "14:05"; Bundle.getLong gives 0 for a missing key.
        String resourse_openTime           = getTime(bundle.getLong("resourceOpenTime"));
        String resourse_closetime          = getTime(bundle.getLong("resourceCloseTime"));
        Calendar calendar=Calendar.getInstance();
        // Only hour and minute are copied, so calendar_startTime keeps today's date; a stored
        // opening at 09:30 on any day becomes today at 09:30.
        calendar.setTimeInMillis(bundle.getLong("resourceOpenTime"));
        calendar_startTime.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY));
        calendar_startTime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        calendar.setTimeInMillis(bundle.getLong("resourceCloseTime"));
        calendar_endTime.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY));
        calendar_endTime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        // Setting the fields with the values received from previous activity.
        add_resouceName_edt.setText(resourse_name);
        add_resoucelocation_edt.setText(resourse_location);
        add_resouceOpenTime_edt.setText(resourse_openTime);
        add_resouceCloseTime_edt.setText(resourse_closetime);

        // resourceName and resourcelocation start empty, so on creation these branches are skipped
        // and the bundle values stay in the fields.
        if(!resourceName.isEmpty())
        {
            add_resouceName_edt.setText(resourceName);
        }
        if(!resourcelocation.isEmpty())
        {
            add_resoucelocation_edt.setText(resourcelocation);
        }
        if (!openTime.isEmpty())
        {
            // getLong_toTime formats in UTC as 12-hour time, unlike getTime used above.
            String OpenTime = getLong_toTime(Long.parseLong(openTime));
            add_resouceName_edt.setText(OpenTime);
        }
        if (!closeTime.isEmpty())
        {
            String CloseTime = getLong_toTime(Long.parseLong(closeTime));
            add_resouceCloseTime_edt.setText(CloseTime);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_resource, menu);
        // Returning true makes the inflated add_resource menu visible.
        return true;
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; a fresh detail screen is then started with the
        // bundle as it currently stands.
        super.onBackPressed();
        Intent i=new Intent(this,ResourceDetailActivity.class);
        i.putExtra("resourceupdate", bundle);
        startActivity(i);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id)
        {
            // Home/Up button was selected
            case android.R.id.home:{
                // Up navigation does the same as back: reopens the detail screen with the bundle
                // and finishes this one.
                Intent i=new Intent(this,ResourceDetailActivity.class);
                i.putExtra("resourceupdate", bundle);
                startActivity(i);
                finish();

                return true;
            }
            // action with ID action_send was selected
            case R.id.action_send:
                // Read before validation because execute below is given these values.
                resourceLocation=add_resoucelocation_edt.getText().toString().trim();
                resourceName=add_resouceName_edt.getText().toString().trim();
                if(validResourceValue())
                {
                    // UpdateStatus is declared abstract, so an empty anonymous subclass is
                    // created; a new task is made per tap since an AsyncTask instance can run only
                    // once.
                    UpdateStatus updateStatus = new UpdateStatus() {
                    };
                    // The two arguments are not read by doInBackground, which uses the activity
                    // fields instead.
                    updateStatus.execute(resourceName,resourceLocation);
                }
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false at the first empty field and marks that field with an error, so the location
     * error appears only once the name is filled; a filled field has its error cleared.
     */
    private boolean validResourceValue() {
        boolean valid = true;
        resourceName=add_resouceName_edt.getText().toString().trim();
        resourcelocation=add_resoucelocation_edt.getText().toString().trim();

        if (resourceName.isEmpty()) {
            add_resouceName_edt.setError("Please enter amenity name.");
            return false;
        } else if (!resourceName.isEmpty()) {
            add_resouceName_edt.setError(null);
        }

        if (resourcelocation.isEmpty()) {
            add_resoucelocation_edt.setError("Please enter amenity location.");
            return false;
        } else if (!resourcelocation.isEmpty()) {
            add_resoucelocation_edt.setError(null);
        }

        {

            resourceName=add_resouceName_edt.getText().toString().trim();
            resourcelocation=add_resoucelocation_edt.getText().toString().trim();

        }

        return valid;
    }
    // Finishes this activity when the user logs out
    private void logOutCallReceiver() {

        // Any broadcast with this action closes the screen through the receiver below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("onReceive", "Logout in progress");
                UpadateResourceActivity.this.finish();
            }
        };
        //registering our receiver
        this.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        //unregister our receiver
        this.unregisterReceiver(this.mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Formats a millisecond value in UTC as 12-hour time with an AM/PM marker, e.g. 3,600,000 ms
     * gives "01:00 AM".
     */
    private String getLong_toTime(long long_str_date ) {
        String localTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(long_str_date);
        sdf.format(date);
        localTime = sdf.format(date);
        return localTime;
    }
    /**
     * Method to show time picker dialog
     * */

    @Override
    public void onClick(View v) {

        // Each picker starts at the current time and is 12-hour (the false argument); the chosen
        // hour and minute are set on a calendar holding today's date.
        if (v == add_resouceOpenTime_edt){
            final Calendar calendar = Calendar.getInstance();
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            // Launch Time Picker Dialog
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);

                   // Today's date at the chosen time, in milliseconds; being non-zero, it makes
                   // doInBackground send newOpenTime.
                   open_time=calendar.getTimeInMillis();
                    add_resouceOpenTime_edt.setText(getTime(open_time));
                    calendar_startTime.setTimeInMillis(calendar.getTimeInMillis());


                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
        }
        else if(v==add_resouceCloseTime_edt){
            final Calendar calendar = Calendar.getInstance();
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            // Launch Time Picker Dialog
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    // Same as the open-time case: a non-zero value makes doInBackground send
                    // newCloseTime.
                    close_time=calendar.getTimeInMillis();
                    add_resouceCloseTime_edt.setText(getTime(close_time));
                    calendar_endTime.setTimeInMillis(calendar.getTimeInMillis());

                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
        }

    }
    /**
     * Posts the update form and hands the raw response text from doInBackground to onPostExecute,
     * which interprets it on the UI thread.
     */
    abstract class UpdateStatus extends AsyncTask<String, Void, String> {

        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;
        /**
         * Created in onPreExecute and dismissed at the end of onPostExecute.
         */
        private ProgressDialog pDialog = null;

        /**
         * Runs on the UI thread before the background work, so the progress dialog covers the
         * whole request.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(UpadateResourceActivity.this);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            result = null;
             // getInt returns 0 when the bundle has no resourceId.
             int resourceId= bundle.getInt("resourceId");
            // The server base address is picked from Utility.URLList by a stored index, defaulting
            // to 0, then the update path is appended.
            int urlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String updateUrl = Utility.URLList[urlPosition];
            updateUrl =updateUrl.concat(Utility.getResource_InfoUmdate());
            // Used to decode the response, while the request body is written as UTF-8.
            final String charset = "ISO-8859-1";
            HttpURLConnection httpUrlConnection = null;
            URL url = null;
            try {

                String sessionId = Utility.getPreferredSessionId(getApplicationContext());
                url = new URL(updateUrl);
                httpUrlConnection = (HttpURLConnection) url.openConnection();

                // Read timeout 10 s, connect timeout 15 s; exceeding either raises an IOException,
                // which leaves the result null.
                httpUrlConnection.setReadTimeout(10000);
                httpUrlConnection.setConnectTimeout(15000);
                httpUrlConnection.setRequestMethod("POST");
                // The session id is sent both as the Cookie header and as a form field below.
                httpUrlConnection.setRequestProperty("Cookie", sessionId);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                ContentValues contentValues =new ContentValues();
                // put only values that the user has changed.
                if(!resourceName.equals(bundle.getString("resource_Name")))
                {
                    contentValues.put("newResourceName", resourceName);
                }
                if((!resourcelocation.isEmpty())&& (!resourcelocation.equals(bundle.getString("resourceLocation")))) {
                    contentValues.put("newResourceLocation", resourceLocation);
                }
                // 000 is an octal literal equal to 0, so this checks that a picker has set the
                // time.
                if(open_time != 000){
                    contentValues.put("newOpenTime", open_time);
                }
                if(close_time != 000){
                    contentValues.put("newCloseTime", close_time);
                }
                // resourceId and sessionId are always sent, whatever else changed.
                contentValues.put("resourceId", resourceId);
                contentValues.put("sessionId", sessionId);

                OutputStream os = httpUrlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                        "UTF-8"));
                // Utility.getQuery turns the collected values into the request body, which is
                // written before the response is read.
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();

                //connect
                httpUrlConnection.connect();
                //get response
                is = new BufferedInputStream(httpUrlConnection.getInputStream());
                try {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, charset), 8);

                    sb = new StringBuilder();
                    // Each line is appended with a trailing newline, so the result ends with "\n".
                    sb.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());

                }

            } catch (MalformedURLException exception) {
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (NullPointerException e) {
            } finally {
                // Disconnect runs on every path, success or failure.
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    // get response json object
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    jsonObject = new JSONObject(result);

                    String response = jsonObject.getString("response");
                    if (response.equalsIgnoreCase("success")) {

                        // The success dialog, and the way back to the detail screen, appear only
                        // when "data" is present.
                        if (jsonObject.has("data")) {

                            showMessageDialog(UpadateResourceActivity.this,"Amenity or Service details successfully updated.");                        }

                        //save timestamp
                        if (jsonObject.has("timestamp")) {
                            // The server's timestamp is stored under "visitorListTimestamp" in the
                            // default preferences.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putLong("visitorListTimestamp", jsonObject.getLong("timestamp"));
                            editor.apply();
                        }

                    }
                    else if (response.equalsIgnoreCase("logout")) {
                        // On "logout" the stored user id, role id, session id, login status and
                        // user info are reset; this screen itself stays open.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UpadateResourceActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getString(R.string.role_id), -1);
                        editor.putString(getString(R.string.j_session_id), "");
                        editor.putInt(getString(R.string.login_status), 0);
                        editor.putString(getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    }
                    else
                    {
                        // Any response other than success or logout gets the generic unreachable
                        // message.
                        Utility.showMessageDialog(UpadateResourceActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showMessageDialog(UpadateResourceActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {

                    e.printStackTrace();
                }

            } else {

                // A null result, from any network or read failure, is reported with a snackbar
                // instead of a dialog.
                Snackbar.make(findViewById(android.R.id.content),
                        "Server not reachable. Please check your internet connectivity or try after sometime."
                        , Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

            try {
                // Dismissed last so the progress dialog stays up while the response is handled.
                pDialog.dismiss();
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button writes the edited values into the bundle and
     * reopens the detail screen with it.
     */
    private void showMessageDialog(final Activity activity, final String msg) {
        // Failures while building or showing the dialog, such as BadTokenException when the window
        // is gone, are ignored.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppTheme_Dialog);
            builder.setMessage(msg).setTitle(getString(R.string.app_name)).setCancelable(false)
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            int resourceId = bundle.getInt("resourceId");
                            Intent resourceIntent = new Intent(UpadateResourceActivity.this,ResourceDetailActivity.class);
                            resourceName=add_resouceName_edt.getText().toString().trim();
                            bundle.putString("resource_Name",resourceName);
                            bundle.putInt("resourceId",resourceId);
                            bundle.putString("resourceLocation",add_resoucelocation_edt.getText().toString().trim());
                            // The calendars hold today's date with the chosen hour and minute,
                            // which the detail screen receives as the new times.
                            bundle.putLong("resourceOpenTime",calendar_startTime.getTimeInMillis());
                            bundle.putLong("resourceCloseTime",calendar_endTime.getTimeInMillis());
                            // The comment is carried over unchanged so the detail screen still has
                            // it.
                            String commint = bundle.getString("comment");
                            bundle.putString("comment",commint);
                            resourceIntent.putExtra("resourceupdate",bundle);
                            startActivity(resourceIntent);
                            // Finishing means back from the detail screen does not return to this
                            // edit screen.
                            finish();

                        }
                    })

            ;


            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (NullPointerException e) {
        } catch (WindowManager.BadTokenException e) {
        }
    }


    /**
     * Formats milliseconds in the device time zone as 24-hour "HH:mm"; used for the fields and
     * after each picker choice.
     */
    private String getTime(long time ) {
        String localTime = "";
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        localTime = format.format(date);
        return localTime;
    }


}
