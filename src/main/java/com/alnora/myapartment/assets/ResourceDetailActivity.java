package com.alnora.myapartment.assets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.calender.EventItem;
import com.alnora.myapartment.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One resource: its status, location, hours and amount, the day calendar of its bookings, Book,
 * Update status and Edit where the role allows, and its status history (ResourceHistoryFragment).
 * The list opens it with the "resourceupdate" bundle; notifications and the booking screens open
 * it with a "resourceId" bundle, and the resource is then fetched first.
 */
public class ResourceDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int ACTION_BOOK_RESOURCE = 11;
    private Bundle bundle;
    private long selectDate;
    private TextView statusTxt, locationTxt, timingTxt, amountTxt;
    private Button bookingsBtn, bookBtn, updateStatusBtn, editBtn;

    public static void launch(Activity activity, ServiceStatusItem item, int position, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, ResourceDetailActivity.class);
        intent.putExtra("resourceupdate", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusTxt = (TextView) findViewById(R.id.resource_status);
        locationTxt = (TextView) findViewById(R.id.resource_location);
        timingTxt = (TextView) findViewById(R.id.resource_timing);
        amountTxt = (TextView) findViewById(R.id.resource_amount);
        bookingsBtn = (Button) findViewById(R.id.resource_bookings);
        bookBtn = (Button) findViewById(R.id.resource_book);
        updateStatusBtn = (Button) findViewById(R.id.resource_update_status);
        editBtn = (Button) findViewById(R.id.resource_edit);
        bookingsBtn.setOnClickListener(this);
        bookBtn.setOnClickListener(this);
        updateStatusBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);

        // The bookings calendar opens on the day a booking screen came back with, else today.
        selectDate = getIntent().getLongExtra("selectDate", System.currentTimeMillis());
        bundle = getIntent().getBundleExtra("resourceupdate");
        if (bundle != null) {
            showResource(savedInstanceState == null);
        } else if (getIntent().getBundleExtra("resourceId") != null) {
            Bundle data = getIntent().getBundleExtra("resourceId");
            // A tapped notification carries isChecked and the stored notification's id.
            if (data.containsKey("isChecked")) {
                ResourceBookingDetailActivity.setNotificationRead(this, data.getInt("notification_message"));
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(6);
            }
            new GetResourceDetail() {
            }.execute(data.getInt("resourceId"));
        }
    }

    /**
     * Fills the screen from the "resourceupdate" bundle, which ResourceHistoryFragment reads too.
     */
    private void showResource(boolean addHistory) {
        getSupportActionBar().setTitle(bundle.getString("resource_Name"));
        int statusEnumId = bundle.getInt("resourceStatusEnumId");
        statusTxt.setText(bundle.getString("status"));
        statusTxt.setTextColor(getResources().getColor(statusEnumId == 1 ? R.color.upcolor : statusEnumId == 3 ? R.color.uporangecolor : R.color.downcolor));
        locationTxt.setText(bundle.getString("resourceLocation"));
        timingTxt.setText(getTime(bundle.getLong("resourceOpenTime")) + " - " + getTime(bundle.getLong("resourceCloseTime")));
        boolean bookable = bundle.getInt("resourceBookStatus") == 1;
        amountTxt.setText(bookable ? "Amount: " + bundle.getDouble("resourceBookAmount") : "Not bookable");

        // Residents and managers book (bits 8 and 2); admins and managers change the resource (bits 1 and 2).
        int role = Utility.getRoleId(this);
        bookingsBtn.setVisibility(bookable ? View.VISIBLE : View.GONE);
        bookBtn.setVisibility(bookable && (role & 10) > 0 ? View.VISIBLE : View.GONE);
        updateStatusBtn.setVisibility((role & 3) > 0 ? View.VISIBLE : View.GONE);
        updateStatusBtn.setText(statusEnumId == 2 ? R.string.resource_mark_up : R.string.resource_mark_down);
        editBtn.setVisibility((role & 3) > 0 ? View.VISIBLE : View.GONE);
        if (addHistory) {
            getSupportFragmentManager().beginTransaction().replace(R.id.resource_history_container, new ResourceHistoryFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resource_bookings:
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectDate);
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar day = Calendar.getInstance();
                        day.set(year, monthOfYear, dayOfMonth);
                        openDay(day.getTimeInMillis());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.resource_book:
                Intent book = new Intent(this, BookResourceActivity.class);
                book.putExtra("resourceupdate", bundle);
                startActivityForResult(book, ACTION_BOOK_RESOURCE);
                break;
            case R.id.resource_update_status:
                // A resource that is down can be brought up; any other can be taken down for a window.
                Bundle status = new Bundle(bundle);
                boolean down = bundle.getInt("resourceStatusEnumId") == 2;
                status.putInt("resource_statusId", down ? 1 : 2);
                status.putString("expectedStartTime1", down ? windowTime("expectedUnAvailableStartTime") : "");
                status.putString("expectedEndTime1", down ? windowTime("expectedUnAvailableEndTime") : "");
                status.putString("actual_EndTime1", "");
                startActivity(new Intent(this, UpdateStatusActivity.class).putExtra("resourceupdate", status));
                // UpdateStatusActivity and UpadateResourceActivity come back through a new detail screen.
                finish();
                break;
            case R.id.resource_edit:
                startActivity(new Intent(this, UpadateResourceActivity.class).putExtra("resourceupdate", bundle));
                finish();
                break;
        }
    }

    /**
     * The window time as UpdateStatusActivity takes it: milliseconds, or "" when there is none.
     */
    private String windowTime(String key) {
        String time = bundle.getString(key);
        return time == null || time.equals("-1") || time.equals("null") ? "" : time;
    }

    /**
     * Opens the bookings calendar (EventDetailActivity) on the day of the given time.
     */
    private void openDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("selectDate", day.getTimeInMillis());
        intent.putExtra("resourceId", (long) bundle.getInt("resourceId"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A booking made or changed here is shown in the calendar of its day.
        if (requestCode == ACTION_BOOK_RESOURCE && resultCode == 11 && data != null && data.getSerializableExtra("eventItems") != null) {
            openDay(((EventItem) data.getSerializableExtra("eventItems")).getFromDate());
        }
    }

    private String getTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * Fetches the resource for a "resourceId" bundle; the reply's "resourceInfo" has the fields
     * of a resource list row.
     */
    abstract class GetResourceDetail extends AsyncTask<Integer, Void, JSONObject> {
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ResourceDetailActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            ContentValues values = new ContentValues();
            values.put("resourceId", params[0]);
            return Utility.post(ResourceDetailActivity.this, Utility.getResourceDetailUrl(), values);
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            super.onPostExecute(obj);
            if (progressDialog != null)
                progressDialog.dismiss();
            try {
                if (Utility.isSuccess(ResourceDetailActivity.this, obj)) {
                    JSONObject info = obj.getJSONObject("resourceInfo");
                    bundle = new Bundle();
                    bundle.putString("resource_Name", info.getString("resourceName"));
                    bundle.putString("status", info.getString("resourceStatus"));
                    bundle.putInt("resourceId", info.getInt("resourceId"));
                    bundle.putString("resourceLocation", info.getString("resourceLocation"));
                    bundle.putLong("resourceOpenTime", info.getLong("resourceOpenTime"));
                    bundle.putLong("resourceCloseTime", info.getLong("resourceCloseTime"));
                    bundle.putInt("resourceBookStatus", info.getInt("resourceBookStatus"));
                    bundle.putDouble("resourceBookAmount", info.isNull("resourceBookAmount") ? 0.0 : info.getDouble("resourceBookAmount"));
                    bundle.putString("expectedUnAvailableStartTime", info.getString("expectedUnAvailableStartTime"));
                    bundle.putString("expectedUnAvailableEndTime", info.getString("expectedUnAvailableEndTime"));
                    bundle.putInt("resourceStatusEnumId", info.getInt("resourceStatusEnumId"));
                    bundle.putString("comment", info.getString("comment"));
                    getIntent().putExtra("resourceupdate", bundle);
                    showResource(true);
                } else if (obj != null && !obj.getString("response").equalsIgnoreCase("logout")) {
                    Utility.showMessageDialog(ResourceDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
