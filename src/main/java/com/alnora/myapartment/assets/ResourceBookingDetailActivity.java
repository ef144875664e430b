/*
 * Shows one resource booking and lets the logged-in user act on it. The booking comes either as a
 * serialized EventItem in the launching intent, or, for a notification launch, from the server by
 * booking id through GetEventBookingInfo. updateUi fills the requester card and the update card,
 * then picks the two action button labels from the role bits and from whether the logged-in user
 * made the request. onClick reads those labels back to send a status through UpdateBookingEvent,
 * or to open BookResourceActivity for editing. Server replies are rebuilt into eventItem, which
 * the back, up and dialog-close handlers read to choose the next screen.
 */
package com.alnora.myapartment.assets;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.calender.EventItem;
import com.alnora.myapartment.notification.NotificationList;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the two action layouts; onClick tells them apart by
 * view id.
 */
public class ResourceBookingDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The booking now on screen. updateUi assigns it, and successful server replies replace it. It
     * stays null until the first updateUi, so the navigation handlers fall into their catch blocks
     * if used before then.
     */
    private EventItem eventItem;
    private ImageView profilePicText;
    private AppCompatTextView addByPersonName, addByPersonBlock, addByPersonEmailId, bookingStatus,
            person_mobileNumber, requestTime, bookingTime, requestFromTime, requestToTime,
            bookingDescription, bookingIdTxt, updateDescription, booking_amount;
    private CircleImageView profilePic;
    /**
     * Sent as a decimal string in both requests. From a notification bundle it is read as an int
     * and widened.
     */
    private Long bookingId;
    /**
     * The two clickable action areas and the row that holds them; updateUi sets the visibility of
     * all three.
     */
    private LinearLayout actionFirst, actionSecond, layout_actoinBtn;
    /**
     * Their text is the real switch for onClick. The tags set next to them are never read here.
     */
    private AppCompatTextView actionFistText, actionSecondText;

    private CardView card_view_addbyperson;

    /**
     * Shown only when the booking has a non-empty update-by-person object.
     */
    private CardView card_view_updatebyperson;
    private ImageView updateByPersonProfilePicText;
    private CircleImageView updateByPersonProfilePic;
    private AppCompatTextView updateByPersonName, updatebookingStatus, updatedPersonMobileNumber, updateDate, updateByPersonEmailId, approveDateLabel;

    /**
     * Set only when the activity is started from a notification bundle. Which extra key supplied
     * it decides where back and up go. It is also forwarded to BookResourceActivity as "update".
     */
    private Bundle bundle;

    /**
     * The bundle's "notification_message" value, or 0 for an in-app launch. It is marked read on
     * launch and put back into the bundle on back navigation.
     */
    int notificationTypeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_booking_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Up navigation copies onBackPressed's three-way routing, so both exits land on the same
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Started from a tapped notification: go to ResourceDetailActivity. The
                    // resource id from the booking's resourceInfo JSON and the notification id are
                    // added to the same bundle this activity received.
                    if (bundle != null && getIntent().getBundleExtra("bundleNotificationList") == null) {
                        Intent i = new Intent(ResourceBookingDetailActivity.this, ResourceDetailActivity.class);
                        JSONObject infoResource = new JSONObject(eventItem.getResourceInfo());
                        bundle.putInt("resourceId", infoResource.getInt("resourceId"));
                        bundle.putInt("notification_message", notificationTypeId);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("resourceId", bundle);
                        startActivity(i);
                        finish();
                    } else if (bundle != null && getIntent().getBundleExtra("bundleNotificationList") != null) {
                        finish();
                    } else {
                        // In-app launch: return to EventDetailActivity on the booking's own day
                        // and for its resource.
                        Intent intent = new Intent(ResourceBookingDetailActivity.this, EventDetailActivity.class);
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(eventItem.getFromDate());
                        // The four set calls truncate fromDate to local midnight. For example, a
                        // start of 14:30:15.250 becomes 00:00:00.000 of the same day in the device
                        // time zone.
                        calendar1.set(Calendar.HOUR_OF_DAY, 0);
                        calendar1.set(Calendar.MINUTE, 0);
                        calendar1.set(Calendar.SECOND, 0);
                        calendar1.set(Calendar.MILLISECOND, 0);
                        System.out.println("calendar1 = " + calendar1.getTime());
                        JSONObject infoResource = new JSONObject(eventItem.getResourceInfo());
                        intent.putExtra("selectDate", calendar1.getTimeInMillis());
                        intent.putExtra("resourceId", infoResource.getLong("resourceId"));
                        startActivity(intent);

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // All views are looked up before the intent is handled, because updateUi writes into them.
        profilePicText = (ImageView) findViewById(R.id.profilePicText);
        card_view_addbyperson = (CardView) findViewById(R.id.card_view_addbyperson);
        profilePic = (CircleImageView) findViewById(R.id.profilePic);
        addByPersonName = (AppCompatTextView) findViewById(R.id.addByPersonName);
        addByPersonBlock = (AppCompatTextView) findViewById(R.id.addByPersonBlock);
        bookingStatus = (AppCompatTextView) findViewById(R.id.bookingStatus);
        addByPersonEmailId = (AppCompatTextView) findViewById(R.id.addByPersonEmailId);
        person_mobileNumber = (AppCompatTextView) findViewById(R.id.person_mobileNumber);
        requestTime = (AppCompatTextView) findViewById(R.id.requestTime);
        bookingTime = (AppCompatTextView) findViewById(R.id.bookingDate);
        requestFromTime = (AppCompatTextView) findViewById(R.id.req_fromTime);
        requestToTime = (AppCompatTextView) findViewById(R.id.req_toTime);
        booking_amount = (AppCompatTextView) findViewById(R.id.booking_amount);
        bookingDescription = (AppCompatTextView) findViewById(R.id.bookingDescription);
        bookingIdTxt = (AppCompatTextView) findViewById(R.id.bookingId);

        card_view_updatebyperson = (CardView) findViewById(R.id.card_view_updatebyperson);
        updateByPersonProfilePicText = (ImageView) findViewById(R.id.updateByPersonProfilePicText);
        updateByPersonProfilePic = (CircleImageView) findViewById(R.id.updateByPersonProfilePic);
        updateByPersonName = (AppCompatTextView) findViewById(R.id.updateByPersonName);
        updatebookingStatus = (AppCompatTextView) findViewById(R.id.updatebookingStatus);
        updateByPersonEmailId = (AppCompatTextView) findViewById(R.id.update_person_emailId);
        updatedPersonMobileNumber = (AppCompatTextView) findViewById(R.id.updatedPersonMobileNumber);
        updateDescription = (AppCompatTextView) findViewById(R.id.updateDescription);
        updateDate = (AppCompatTextView) findViewById(R.id.updated_date);
        approveDateLabel = (AppCompatTextView) findViewById(R.id.approveDateLabel);


        actionFistText = (AppCompatTextView) findViewById(R.id.action_first_text);
        actionSecondText = (AppCompatTextView) findViewById(R.id.action_second_text);
        actionFirst = (LinearLayout) findViewById(R.id.action_first);
        actionSecond = (LinearLayout) findViewById(R.id.action_second);
        layout_actoinBtn = (LinearLayout) findViewById(R.id.layout_actoinBtn);

        // Both layouts route to this class's onClick.
        actionFirst.setOnClickListener(this);
        actionSecond.setOnClickListener(this);

        Intent i = getIntent();
        // Notification tap: both buttons are hidden until the server data arrives, and updateUi
        // may show them again.
        if (i != null && i.hasExtra("bundleNotification")) {
            bundle = i.getBundleExtra("bundleNotification");
            // Bundle.getInt yields 0 when "bookingId" is absent, so the request would then ask for
            // booking 0.
            bookingId = Long.valueOf(bundle.getInt("bookingId"));
            notificationTypeId = bundle.getInt("notification_message");
            actionFirst.setVisibility(View.GONE);
            actionSecond.setVisibility(View.GONE);
            // Marks the matching stored notification as read before the data is loaded.
            setNotificationRead(this, notificationTypeId);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the status-bar notification posted with id 6, the same number
            // setNotificationRead passes on.
            notificationManager.cancel(6);

            // The empty braces subclass the abstract task. Nothing is rendered until its
            // onPostExecute calls updateUi.
            new GetEventBookingInfo() {
            }.execute(bookingId + "");

        } else if (i != null && i.hasExtra("bundleNotificationList")) {
            // Same as the tap case, except that no status-bar notification is cancelled.
            bundle = i.getBundleExtra("bundleNotificationList");
            bookingId = Long.valueOf(bundle.getInt("bookingId"));
            notificationTypeId = bundle.getInt("notification_message");

            setNotificationRead(this, notificationTypeId);

            actionFirst.setVisibility(View.GONE);
            actionSecond.setVisibility(View.GONE);
            new GetEventBookingInfo() {
            }.execute(bookingId + "");

        } else {
            // In-app launch: the caller passes a serialized EventItem, which is rendered at once
            // with no network call.
            EventItem item = (EventItem) i.getSerializableExtra("eventItems");
            bookingId = item.getBookingId();
            updateUi(item);
        }
    }

    /**
     * All rendering happens inside one try. A missing JSON key or a bad value stops it partway,
     * leaving fields filled so far in place and later ones at their previous text.
     */
    private void updateUi(EventItem item) {
        try {

            // Stored first so the navigation handlers and the UPDATE action always see the item
            // most recently rendered.
            eventItem = item;
            bookingId = eventItem.getBookingId();
            // addByPersonObject is a JSON string holding the requester's name, photo, flat,
            // contact details and personId.
            JSONObject obj = new JSONObject(item.getAddByPersonObject());
            ColorGenerator generator = ColorGenerator.MATERIAL;

            // declare the builder object once.
            TextDrawable.IBuilder builder = TextDrawable.builder()
                    .round();

            // The avatar letter is the first character of personFirstName, coloured by the
            // generator from the full first name. An empty first name throws here and stops the
            // rest of the rendering.
            TextDrawable ic1 = builder.build(String.valueOf(obj.getString("personFirstName").charAt(0)),
                    generator.getColor(obj.getString("personFirstName")));
            profilePicText.setImageDrawable(ic1);

            // With a photo name, Glide loads the thumbnail into the circle view; otherwise the
            // circle shows the same letter drawable.
            if (obj.getString("personPhoto") != null && !obj.getString("personPhoto").
                    equalsIgnoreCase("")) {
                // The server base is chosen by the "selectedUrlPosition" index in default
                // preferences, 0 if unset. Both network tasks use the same index.
                int i = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
                // The URL is base plus profile-picture path, then "?name=" plus the photo name and
                // "&thumbnail=1". For a photo "a.jpg" it ends "?name=a.jpg&thumbnail=1".
                String profilePicURL = Utility.URLList[i].concat(Utility.getProfilePicURL()) + "?name=" + obj.getString("personPhoto") + "&thumbnail=1";
                Glide.with(this)
                        .load(profilePicURL).into(profilePic);
            } else {
                profilePic.setImageDrawable(ic1);
            }


            profilePicText = (ImageView) findViewById(R.id.profilePicText);
            profilePic = (CircleImageView) findViewById(R.id.profilePic);

            // The requester's id, compared below with the logged-in user id to choose actions and
            // button-row visibility.
            int userId = obj.getInt("personId");
            addByPersonName.setText(obj.getString("personFirstName") + " " + obj.getString("personLastName"));
            addByPersonBlock.setText(obj.getString("flatInfo"));
            // This card always says "Requested"; any later state is shown in the update card.
            bookingStatus.setText("Requested");
            addByPersonEmailId.setText(obj.getString("personEmail"));
            person_mobileNumber.setText(obj.getString("personMobile"));
            // Each timestamp is epoch milliseconds; the value -1 renders as an empty string.
            requestTime.setText(getDateWithTimeInString(item.getBookingAddedTime()));
            bookingTime.setText(getDateInString(item.getFromDate()));
            requestFromTime.setText(getTimeInString(item.getFromDate()));
            requestToTime.setText(getTimeInString(item.getToDate()));
            bookingDescription.setText(item.getBookReason());
            // Prefixed with "#", so booking 57 shows as "#57".
            bookingIdTxt.setText("#" + item.getBookingId());

            // A zero amount leaves the field with its layout text; any other value is printed via
            // string concatenation.
            if (item.getResourceBookAmount() != 0 && item.getResourceBookAmount() != 0) {
                booking_amount.setText(item.getResourceBookAmount() + "");
            }

            if (item.getBookReason() != null && item.getBookReason().equalsIgnoreCase("")) {
                bookingDescription.setText(item.getBookReason() + "");
            }


            // updateByPersonObject is also a JSON string. A booking nobody has acted on yet can
            // carry "{}", whose length 0 hides the card.
            JSONObject objUpdateBy = new JSONObject(item.getUpdateByPersonObject());

            if (objUpdateBy != null && objUpdateBy.length() != 0) {
                card_view_updatebyperson.setVisibility(View.VISIBLE);

                // Same letter-avatar and photo logic as the requester card, using the updater's
                // fields.
                TextDrawable ic2 = builder.build(String.valueOf(objUpdateBy.getString("personFirstName").charAt(0)),
                        generator.getColor(objUpdateBy.getString("personFirstName")));
                updateByPersonProfilePicText.setImageDrawable(ic2);

                if (objUpdateBy.getString("personPhoto") != null && !objUpdateBy.getString("personPhoto").
                        equalsIgnoreCase("")) {
                    int i = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
                    String profilePicURL = Utility.URLList[i].concat(Utility.getProfilePicURL()) + "?name=" + objUpdateBy.getString("personPhoto") + "&thumbnail=1";
                    Glide.with(this)
                            .load(profilePicURL).into(updateByPersonProfilePic);
                } else {
                    updateByPersonProfilePic.setImageDrawable(ic2);
                }


                updateByPersonName.setText(objUpdateBy.getString("personFirstName") + " " + objUpdateBy.getString("personLastName"));
                System.out.println("Status = " + item.getStatus());
                // Status 2 reads Accepted. Status 3 reads Rejected and relabels the date "Reject
                // Date". Every other value, including 1 and 4, reads Closed with "Close Date". For
                // 2 the date label keeps whatever text it already had.
                if (item.getStatus() == 2) {
                    updatebookingStatus.setText("Accepted");
                } else if (item.getStatus() == 3) {
                    updatebookingStatus.setText("Rejected");
                    approveDateLabel.setText("Reject Date");
                } else {
                    updatebookingStatus.setText("Closed");
                    approveDateLabel.setText("Close Date");
                }

                updateByPersonEmailId.setText(objUpdateBy.getString("personEmail"));
                updatedPersonMobileNumber.setText(objUpdateBy.getString("personMobile"));
                // The updater object's "updateDate" is epoch milliseconds and is formatted like
                // the request time.
                updateDate.setText(getDateWithTimeInString(objUpdateBy.getLong("updateDate")));


            } else {
                card_view_updatebyperson.setVisibility(View.GONE);
            }

            //----------------------Add by Person------------------------------------//

            // Role flags 2 and 8 decide which actions are offered.
            if ((Utility.getRoleId(this) & 2) > 0 && Utility.getUserId(this) == userId) {
                //logged in user is the one who added the booking.

                if (item.getStatus() == 1) {
                    //requested
                    actionFirst.setTag("4");
                    // Role bit 2 and the requester is the logged-in user: CLOSE and UPDATE while
                    // status is 1, only CLOSE otherwise. onClick matches these exact strings, so a
                    // label change must be copied there.
                    actionFistText.setText("CLOSE");
                    actionSecond.setTag("5");
                    actionSecondText.setText("UPDATE");
                    actionFirst.setVisibility(View.VISIBLE);
                    actionSecond.setVisibility(View.VISIBLE);
                } else {
                    //not requested
                    actionFirst.setTag("4");
                    actionFistText.setText("CLOSE");
                    actionFirst.setVisibility(View.VISIBLE);
                    actionSecond.setVisibility(View.GONE);
                }
            } else if ((Utility.getRoleId(this) & 8) > 0) {

                // Reached only when bit 8 is set and the bit-2 requester case above did not apply.
                // For example, roleId 10 (bits 2 and 8) viewing someone else's status-1 booking
                // gets REJECT and ACCEPT.
                if (item.getStatus() == 1 && (Utility.getRoleId(this) & 2) > 0 && Utility.getUserId(this) != userId) {
                    //Requested - add by user is not logged in user.

                    actionFirst.setTag("3");
                    actionFistText.setText("REJECT");
                    actionSecond.setTag("2");
                    actionSecondText.setText("ACCEPT");
                    actionFirst.setVisibility(View.VISIBLE);
                    actionSecond.setVisibility(View.VISIBLE);

                } else if (item.getStatus() == 1 && Utility.getUserId(this) == userId) {
                    //Requested - add by user is logged in user.

                    actionFirst.setTag("4");
                    actionFistText.setText("CLOSE");
                    actionSecond.setTag("5");
                    actionSecondText.setText("UPDATE");

                    actionFirst.setVisibility(View.VISIBLE);
                    actionSecond.setVisibility(View.VISIBLE);

                } else {
                    // Not pending: the requester may still close it, and anyone else gets no
                    // actions. For example, roleId 8, not the requester, status 1 ends here with
                    // both buttons hidden.
                    if (Utility.getUserId(this) == userId) {

                        actionFirst.setTag("4");
                        actionFistText.setText("CLOSE");
                        actionFirst.setVisibility(View.VISIBLE);
                        actionSecond.setVisibility(View.GONE);
                    } else {
                        actionFirst.setVisibility(View.GONE);
                        actionSecond.setVisibility(View.GONE);
                    }
                }
            } else if ((Utility.getRoleId(this) & 2) > 0 && Utility.getUserId(this) != userId) {
                // Bit 2 without bit 8, viewing another person's booking: REJECT and ACCEPT only
                // while it is pending.
                if (item.getStatus() == 1) {
                    //requested

                    actionFirst.setTag("3");
                    actionFistText.setText("REJECT");
                    actionSecond.setTag("2");
                    actionSecondText.setText("ACCEPT");
                    actionFirst.setVisibility(View.VISIBLE);
                    actionSecond.setVisibility(View.VISIBLE);
                } else {
                    //not requested
                    actionFirst.setVisibility(View.GONE);
                    actionSecond.setVisibility(View.GONE);
                }
            } else {
                // Neither role bit: no actions offered.
                actionFirst.setVisibility(View.GONE);
                actionSecond.setVisibility(View.GONE);
            }


            //--------------------Layout Gone----------------------------//

            if ((Utility.getRoleId(this) & 2) > 0) {
                // The row is shown for any bit-2 role. For bit 8 alone it is shown only to the
                // requester. With neither bit its visibility is left unchanged.
                layout_actoinBtn.setVisibility(View.VISIBLE);
                if ((Utility.getRoleId(this) & 8) > 0 && Utility.getUserId(this) == userId) {
                    layout_actoinBtn.setVisibility(View.VISIBLE);
                } else if ((Utility.getRoleId(this) & 8) > 0) {
                    layout_actoinBtn.setVisibility(View.VISIBLE);
                }
            } else if ((Utility.getRoleId(this) & 8) > 0 && Utility.getUserId(this) == userId) {
                layout_actoinBtn.setVisibility(View.VISIBLE);
            } else if ((Utility.getRoleId(this) & 8) > 0) {
                layout_actoinBtn.setVisibility(View.GONE);
            }

            // Applied last, so a resourceBookStatus other than 1 hides the whole action row
            // whatever the role.
            if (eventItem.getResourceBookableStatus() != 1) {

                layout_actoinBtn.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats epoch milliseconds as day/month/year with 24-hour time in the device's default zone;
     * -1 gives "". The Long is unboxed for the comparison, so null would throw.
     */
    private String getDateWithTimeInString(Long fromDate) {
        String date = "";
        if (fromDate != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fromDate);
            Date mydate = calendar.getTime();
            date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(mydate);
        }
        return date;

    }

    /**
     * Date-only form of the same conversion, with the same -1 rule.
     */
    private String getDateInString(Long date) {
        String reqDate = "";
        if (date != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            Date mydate = calendar.getTime();
            reqDate = new SimpleDateFormat("dd/MM/yyyy").format(mydate);
        }
        return reqDate;

    }

    /**
     * 24-hour time only, so 2:05 pm gives "14:05"; -1 gives "".
     */
    private String getTimeInString(Long time) {
        String t = "";
        if (time != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            Date mydate = calendar.getTime();
            t = new SimpleDateFormat("HH:mm").format(mydate);
        }
        return t;

    }


    /**
     * Fetches one booking by id and renders it. It is abstract with no abstract methods, so each
     * use creates an empty anonymous subclass. The single parameter is the booking id as a string.
     */
    abstract class GetEventBookingInfo extends AsyncTask<String, Void, String> {

        /**
         * Per-instance state of a single run; result is reset at the start of doInBackground.
         */
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;
        private ProgressDialog mProgress = null;

        @Override
        protected void onPreExecute() {
            // The progress dialog blocks touches outside it and is dismissed at the end of
            // onPostExecute.
            mProgress = new ProgressDialog(ResourceBookingDetailActivity.this);
            mProgress.setIndeterminate(true);
            mProgress.setMessage("Requesting...");
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            result = null;
            // Same base URL index as the photo URLs, plus the path for fetching a booking by its
            // id.
            int i = PreferenceManager.getDefaultSharedPreferences(ResourceBookingDetailActivity.this).getInt("selectedUrlPosition", 0);
            String urlBookingByResource = Utility.URLList[i].concat(Utility.getBookingResourceByBookingId());
            try {
                // The session id goes both in the Cookie header and as a "sessionId" form field.
                String sessionId = Utility.getPreferredSessionId(ResourceBookingDetailActivity.this);

                URL url = new URL(urlBookingByResource);
                connection = (HttpURLConnection) url.openConnection();
                // Ten-second read and fifteen-second connect limits; a timeout surfaces as an
                // IOException and leaves result null.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sessionId);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Form fields are collected here and turned into the request body by
                // Utility.getQuery.
                ContentValues values = new ContentValues();
                values.put("bookingId", params[0]);
                values.put("sessionId", sessionId);

                // getOutputStream already opens the connection, so the body is fully written and
                // closed before connect(), which then has no further effect.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(Utility.getQuery(values));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                connection.connect();

                is = new BufferedInputStream(connection.getInputStream());

                try {

                    // The body is decoded as UTF-8, with a newline after every line. The first read
                    // is not null-checked, so an empty body becomes the text
                    // "null", which then fails JSON parsing and is only logged.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "UTF-8"), 8);
                    sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    is.close();
                    result = sb.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            // Null means no usable response; otherwise the body with a trailing newline, which
            // JSON parsing ignores.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Expected shape: an outer object whose "result" value is itself parsed as JSON, and
            // whose "response" chooses the outcome. For example
            // {"result":"{\"response\":\"success\",\"data\":{...}}"}.
            if (s != null) {
                try {
                    JSONObject object = new JSONObject(s);
                    String json = object.getString("result");
                    JSONObject objResult = new JSONObject(json);
                    String insertResponse = objResult.getString("response");

                    if (insertResponse.equalsIgnoreCase("success")) {

                        // Every key read below is required; one missing throws JSONException,
                        // which is printed, and nothing is rendered.
                        JSONObject obj = objResult.getJSONObject("data");

                        String bookReason = obj.getString("bookReason");
                        String addByPerson = obj.getJSONObject("addByPersonObject").toString();
                        String updateByPerson = obj.getJSONObject("updateByPersonObject").toString();
                        String description = obj.getString("description");
                        String resourceInfo = obj.getJSONObject("resourceInfo").toString();
                        Long toDate = obj.getLong("toDate");
                        Long bookingAddedTime = obj.getLong("bookingAddedTime");
                        Long bookingId = obj.getLong("bookingId");
                        Long fromDate = obj.getLong("fromDate");
                        Long timeStamp = obj.getLong("timeStamp");
                        Double resourceBookAmount = obj.getDouble("resourceBookAmount");
                        int status = obj.getInt("status");
                        int addByPersonId = obj.getInt("addByPersonId");
                        int bookingByResident = obj.getInt("bookingByResident");
                        // The server key "resourceBookStatus" feeds resourceBookableStatus, which
                        // updateUi uses to hide the action row.
                        int resourceBookableStatus = obj.getInt("resourceBookStatus");

                        // Argument order must match EventItem's constructor; the same order is
                        // used in UpdateBookingEvent.
                        eventItem = new EventItem(bookReason, addByPerson, updateByPerson, description, resourceInfo, toDate, bookingAddedTime, bookingId, fromDate, timeStamp, resourceBookAmount, status, addByPersonId, bookingByResident, resourceBookableStatus);

                        updateUi(eventItem);

                    } else if (insertResponse.equalsIgnoreCase("NotBookable")) {
                        Utility.showMessageDialog(ResourceBookingDetailActivity.this, "This resorce cannot be Bookable.");
                    } else if (insertResponse.equalsIgnoreCase("logout")) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ResourceBookingDetailActivity.this).edit();
                        editor.putInt(ResourceBookingDetailActivity.this.getResources().getString(R.string.user_id), -1);
                        editor.putInt(ResourceBookingDetailActivity.this.getResources().getString(R.string.role_id), -1);
                        editor.putString(ResourceBookingDetailActivity.this.getResources().getString(R.string.j_session_id), "");
                        editor.putInt(ResourceBookingDetailActivity.this.getResources().getString(R.string.login_status), 0);
                        editor.putString(ResourceBookingDetailActivity.this.getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        Utility.showMessageDialog(ResourceBookingDetailActivity.this,
                                "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    //no action
                }
            } else {
                // With no response, both person cards are hidden so the screen does not show blank
                // details.
                card_view_addbyperson.setVisibility(CardView.GONE);
                card_view_updatebyperson.setVisibility(CardView.GONE);
                Snackbar.make(findViewById(android.R.id.content),
                        "Server not reachable. Please check your internet connectivity or try after sometime.",
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            if (mProgress != null) {
                mProgress.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the same three-way routing as the toolbar up
        // listener follows.
        super.onBackPressed();

        try {
            // Notification tap: open ResourceDetailActivity above a cleared stack, passing the
            // updated bundle.
            if (bundle != null && getIntent().getBundleExtra("bundleNotificationList") == null) {
                Intent i = new Intent(ResourceBookingDetailActivity.this, ResourceDetailActivity.class);
                JSONObject infoResource = new JSONObject(eventItem.getResourceInfo());
                bundle.putInt("resourceId", infoResource.getInt("resourceId"));
                bundle.putInt("notification_message", notificationTypeId);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("resourceId", bundle);
                startActivity(i);
                finish();

            } else if (bundle != null && getIntent().getBundleExtra("bundleNotificationList") != null) {
                finish();

            } else {
                // In-app launch: return to EventDetailActivity on the booking's day, truncated to
                // local midnight, and for its resource.
                Intent intent = new Intent(ResourceBookingDetailActivity.this, EventDetailActivity.class);

                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(eventItem.getFromDate());
                calendar1.set(Calendar.HOUR_OF_DAY, 0);
                calendar1.set(Calendar.MINUTE, 0);
                calendar1.set(Calendar.SECOND, 0);
                calendar1.set(Calendar.MILLISECOND, 0);

                System.out.println("calendar1 = " + calendar1.getTime());
                JSONObject infoResource = new JSONObject(eventItem.getResourceInfo());

                intent.putExtra("selectDate", calendar1.getTimeInMillis());
                intent.putExtra("resourceId", infoResource.getLong("resourceId"));
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, and the action by the label text updateUi wrote.
        switch (v.getId()) {
            case R.id.action_first:

                if (actionFistText.getText().equals("REJECT")) {
                    // Task parameters are logged-in user id, booking id and target status: "3" for
                    // REJECT, "4" for CLOSE, and "2" for ACCEPT below. These match the status
                    // values updateUi and the reply handler read.
                    new UpdateBookingEvent() {
                    }.execute(Utility.getUserId(this) + "", bookingId + "", "3");
                } else if (actionFistText.getText().equals("CLOSE")) {
                    new UpdateBookingEvent() {
                    }.execute(Utility.getUserId(this) + "", bookingId + "", "4");
                }

                break;
            case R.id.action_second:
                if (actionSecondText.getText().equals("ACCEPT")) {
                    new UpdateBookingEvent() {
                    }.execute(Utility.getUserId(this) + "", bookingId + "", 2 + "");
                } else {
                    try {
                        Intent intent = new Intent(ResourceBookingDetailActivity.this, BookResourceActivity.class);
                        intent.putExtra("eventItems", eventItem);
                        intent.putExtra("update", bundle);
                        // Request code 11 is checked in onActivityResult.
                        startActivityForResult(intent, 11);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked; any returned intent is read for an "eventItems" extra
        // and re-rendered.
        if (requestCode == 11) {
            if (data != null) {
                EventItem item = (EventItem) data.getSerializableExtra("eventItems");
                updateUi(item);
            }

        }
    }


    /**
     * Changes one booking's status on the server. It is abstract with no abstract methods, so
     * callers instantiate an empty anonymous subclass.
     */
    abstract class UpdateBookingEvent extends AsyncTask<String, Void, String> {

        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;
        private ProgressDialog mProgress = null;

        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(ResourceBookingDetailActivity.this);
            mProgress.setIndeterminate(true);
            mProgress.setMessage("Requesting...");
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            result = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ResourceBookingDetailActivity.this);
            int i = prefs.getInt("selectedUrlPosition", 0);
            // Same base URL index as the fetch task, plus the status-update path.
            String updateBookingEvent = Utility.URLList[i].concat(Utility.updateStateBooking());
            try {
                String sessionId = Utility.getPreferredSessionId(ResourceBookingDetailActivity.this);

                URL url = new URL(updateBookingEvent);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sessionId);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                ContentValues values = new ContentValues();
                // The positional parameters map to personId, bookingId and status, in the order
                // onClick passes them.
                values.put("personId", params[0]);
                values.put("bookingId", params[1]);
                values.put("status", params[2]);

                values.put("sessionId", sessionId);

                // The request and reading steps are the same as GetEventBookingInfo, including the
                // unchecked first readLine.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(Utility.getQuery(values));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream());

                try {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "UTF-8"), 8);
                    sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    is.close();
                    result = sb.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {

                    JSONObject object = new JSONObject(s);
                    String json = object.getString("result");
                    JSONObject objResult = new JSONObject(json);
                    String insertResponse = objResult.getString("response");

                    if (insertResponse.equalsIgnoreCase("success")) {
                        JSONObject obj = objResult.getJSONObject("data");

                        String bookReason = obj.getString("bookReason");
                        String addByPerson = obj.getJSONObject("addByPersonObject").toString();
                        String updateByPerson = obj.getJSONObject("updateByPersonObject").toString();
                        String description = obj.getString("description");
                        String resourceInfo = obj.getJSONObject("resourceInfo").toString();
                        Long toDate = obj.getLong("toDate");
                        Long bookingAddedTime = obj.getLong("bookingAddedTime");
                        Long bookingId = obj.getLong("bookingId");
                        Long fromDate = obj.getLong("fromDate");
                        Long timeStamp = obj.getLong("timeStamp");
                        int resourceBookableStatus = obj.getInt("resourceBookStatus");
                        int status = obj.getInt("status");
                        int addByPersonId = obj.getInt("addByPersonId");
                        int bookingByResident = obj.getInt("bookingByResident");
                        Double resourceBookAmount = obj.getDouble("resourceBookAmount");

                        // Status 4 keeps the old eventItem and only shows a dialog. Statuses 2 and
                        // 3 rebuild eventItem and re-render before the dialog. Any other status
                        // changes nothing on screen.
                        if (status == 4) {
                            // This class's dialog is used, so pressing Close navigates to
                            // ResourceDetailActivity.
                            showMessageDialog(ResourceBookingDetailActivity.this, "Your booking request has been closed.");
                        } else if (status == 2) {
                            eventItem = new EventItem(bookReason, addByPerson, updateByPerson, description, resourceInfo, toDate, bookingAddedTime, bookingId, fromDate, timeStamp, resourceBookAmount, status, addByPersonId, bookingByResident, resourceBookableStatus);
                            updateUi(eventItem);
                            showMessageDialog(ResourceBookingDetailActivity.this, "Resource booking request has been accepted");
                        } else if (status == 3) {
                            eventItem = new EventItem(bookReason, addByPerson, updateByPerson, description, resourceInfo, toDate, bookingAddedTime, bookingId, fromDate, timeStamp, resourceBookAmount, status, addByPersonId, bookingByResident, resourceBookableStatus);
                            updateUi(eventItem);
                            showMessageDialog(ResourceBookingDetailActivity.this, "Resource booking request has been rejected.");
                        }
                    } else if (insertResponse.equalsIgnoreCase("NotBookable")) {
                        Utility.showMessageDialog(ResourceBookingDetailActivity.this, "This resorce cannot be Bookable.");
                    } else if (insertResponse.equalsIgnoreCase("AlreadyAccepted")) {
                        // The "Already…" and "deleted" replies also use this class's dialog and
                        // leave the screen when closed. NotBookable and unrecognised replies use
                        // Utility's version.
                        showMessageDialog(ResourceBookingDetailActivity.this, "This resource has already been accepted");
                    } else if (insertResponse.equalsIgnoreCase("AlreadyRejected")) {
                        showMessageDialog(ResourceBookingDetailActivity.this, "This resource has already been rejected.");
                    } else if (insertResponse.equalsIgnoreCase("AlreadyClosed")) {
                        showMessageDialog(ResourceBookingDetailActivity.this, "This resource has already been closed");
                    } else if (insertResponse.equalsIgnoreCase("deleted")) {
                        showMessageDialog(ResourceBookingDetailActivity.this, "Your booking request has been closed.");
                    } else if (insertResponse.equalsIgnoreCase("logout")) {
                        // Same session clearing as in GetEventBookingInfo.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ResourceBookingDetailActivity.this).edit();
                        editor.putInt(ResourceBookingDetailActivity.this.getResources().getString(R.string.user_id), -1);
                        editor.putInt(ResourceBookingDetailActivity.this.getResources().getString(R.string.role_id), -1);
                        editor.putString(ResourceBookingDetailActivity.this.getResources().getString(R.string.j_session_id), "");
                        editor.putInt(ResourceBookingDetailActivity.this.getResources().getString(R.string.login_status), 0);
                        editor.putString(ResourceBookingDetailActivity.this.getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        Utility.showMessageDialog(ResourceBookingDetailActivity.this,
                                "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the fetch task, a malformed reply here also tells the user the server
                    // is unreachable.
                    Utility.showMessageDialog(ResourceBookingDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {
                    //no action
                }
            } else {
                // A null result means the request failed, so only the snackbar is shown and the
                // screen is kept.
                Snackbar.make(findViewById(android.R.id.content),
                        "Server not reachable. Please check your internet connectivity or try after sometime.",
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            if (mProgress != null) {
                mProgress.dismiss();
            }
        }
    }


    /**
     * Builds a non-cancelable dialog, so only its Close button dismisses it, and that button
     * always leaves for the resource's detail screen.
     */
    public void showMessageDialog(Activity activity, String message) {

        try {

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            dialog.setMessage(message)
                    .setTitle(getString(R.string.app_name))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {


                                // Close opens ResourceDetailActivity above a cleared stack and
                                // finishes this activity.
                                Intent intent = new Intent(ResourceBookingDetailActivity.this, ResourceDetailActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                Calendar calendar1 = Calendar.getInstance();
                                // Uses the current eventItem's start, truncated to local midnight,
                                // as the day to show.
                                calendar1.setTimeInMillis(eventItem.getFromDate());
                                calendar1.set(Calendar.HOUR_OF_DAY, 0);
                                calendar1.set(Calendar.MINUTE, 0);
                                calendar1.set(Calendar.SECOND, 0);
                                calendar1.set(Calendar.MILLISECOND, 0);

                                System.out.println("calendar1 = " + calendar1.getTime());
                                JSONObject infoResource = new JSONObject(eventItem.getResourceInfo());

                                intent.putExtra("selectDate", calendar1.getTimeInMillis());
                                intent.putExtra("resourceId", infoResource.getLong("resourceId"));

                                Bundle bundle = new Bundle();
                                bundle.putInt("resourceId", infoResource.getInt("resourceId"));
                                // This second "resourceId" extra replaces the long put just above,
                                // so the receiver gets the Bundle form, the same as the back path
                                // sends.
                                intent.putExtra("resourceId", bundle);
                                startActivity(intent);

                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            // Showing after the activity's window is gone raises BadTokenException, which the
            // catch below ignores.
            AlertDialog alert = dialog.create();
            alert.show();


        } catch (NullPointerException e) {
            //no action
        } catch (WindowManager.BadTokenException e) {
            //no action
        }

    }


    /**
     * Marks every stored "module3" (resource) notification entry whose NotificationId matches as
     * read, as the notification list does.
     */
    static void setNotificationRead(Context context, int notificationId) {
        // The fixed 6 is the same number passed to NotificationManager.cancel in onCreate.
        NotificationList.setNotificationRead(context, 6, notificationId);
    }

}
