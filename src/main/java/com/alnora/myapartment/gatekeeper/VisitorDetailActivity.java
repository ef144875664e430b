/*
 * Shows one visitor's details and lets the signed-in user move the visit to its next state, resend
 * the request or open the host's contact card. The visitor arrives in one of two ways. From a list
 * screen it comes as a serialized item and is drawn at once. From a notification it comes as an id
 * and is fetched from the server before updateUI fills the views. updateUI starts a loader over
 * the local visitor status table; those rows, or a server list fetched when the table has no rows,
 * fill a map of status id to transition rules. setActionForButton combines that map with the
 * user's role bits to reveal up to two action rows. Every network task POSTs the session id as
 * cookie and form value, parses a nested JSON reply and handles logout answers; all but
 * GetPersonDetail also compare the returned role id.
 */
package com.alnora.myapartment.gatekeeper;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.contact.ContactDetailsActivity;
import com.alnora.myapartment.contact.ResidentContactItem;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.notification.NotificationList;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for both action rows and the floating button, and receives the
 * status-table cursor through the loader callbacks. The AsyncTask subclasses are inner classes, so
 * they read and replace this activity's fields directly, and their onPostExecute runs on the main
 * thread.
 */
public class VisitorDetailActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The visitor being shown. It is set from the launching bundle, and ChangeVisitorState and
     * GetVisitorDetailByIdRequest replace it with an item rebuilt from the server reply.
     * setActionForButton, onClick and the person lookup all read whichever item is current.
     */
    private VisitorListItem mVisitorListItem = null;
    private LinearLayout actionFirst, actionSecond;
    private AppCompatTextView actionFistText, actionSecondText;
    /**
     * Row index of the item in the caller's list. It is read from the launch bundle (0 on the
     * notification path) and handed back in result bundles and to AddNewExistingVisitorActivity.
     */
    private int visitorItemPosition = 0;
    /**
     * Maps status id to transition rules. updateUI creates it empty; onLoadFinished fills it from
     * the local status table, or GetVisitorStatusEnumList fills it from the server.
     * setActionForButton requires the current state and every target state it looks up to be keys
     * here.
     */
    private HashMap<Integer, VisitorStatusEnumItem> mVisitorStatusEnumItemHashMap;
    /**
     * Latches to true the first time the loader delivers at least one row; while it stays false,
     * every load finish asks the server for the status list instead.
     */
    private Boolean localDbHasData = false;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
    private static final int VISITOR_STATUS_ENUM_LOADER = 1;
    /**
     * Projection for the status-table query. onLoadFinished reads each column by name through
     * getColumnIndex, so the order here does not matter, but every name read there must be listed.
     */
    private static final String[] VISITOR_STATUS_ENUM_COLUMNS = {
            "status_id",
            "status_name",
            "status_order",
            "valid_role_for_state",
            "valid_to_state",
    };
    /**
     * Status ids that setActionForButton treats specially. A move to state 2 as the first
     * candidate is offered only to the visited person, and a move to state 4 as the second
     * candidate likewise.
     */
    private static final int VISIT_STATE_OPEN = 2;
    private static final int VISIT_STATE_CLOSE = 4;
    private FloatingActionButton fab_resend_request;
    private Toolbar toolbar;
    private AppBarLayout mAppBarLayout;
    private CoordinatorLayout mCoordinatorLayour;

    private ImageView idProofImage;
    private LinearLayout idProofImageLayout;
    private Bundle bundle;
    private LinearLayout infoLayout;
    private ProgressBar loading;
    SharedPreferences sharedPreferences;
    /**
     * True when the visitor was opened from a notification; the detail and resend tasks then leave
     * the activity result alone instead of returning the item and position.
     */
    private Boolean comingFromNotification = false;
    private int visitorId = 0;
    /**
     * Copied from the notification bundle's isChecked value; when it is 1, back and up navigation
     * return RESULT_OK with a key extra to the caller.
     */
    private int setNotificationIschecked = 0;
    private int notificationList_postion;

    private LinearLayout visitingAccompanyingLayout;
    private AppCompatTextView visitingAccompanyingTV;
    /**
     * Held across the CALL_PHONE permission request so onRequestPermissionsResult can place the
     * call the user asked for before the prompt appeared.
     */
    private String phoneNumberToCall = null;
    private String visiting_email, visiting_mobile,visiting_image;
    /**
     * Target state id of the last ChangeVisitorState request. doInBackground writes it and
     * onPostExecute reads it to pick the past-tense word for the success dialog, e.g. 8 gives
     * "Visitor Request confirmed successfully".
     */
    private int message_id=0;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Starts the detail screen for a result. The serializable item and its list position go into a
     * nested Bundle under the extra "bundle", which is the key onCreate checks first. The caller
     * gets back whatever result codes the dialogs and tasks below set.
     */
    public static void launch(Activity activity, VisitorListItem item, int position, int ACTION) {
        Intent intent = new Intent(activity, VisitorDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorListItem", item);
        bundle.putInt("itemPosition", position);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, ACTION);
    }


    /**
     * Binds the views, then picks an entry path by extra. A "bundle" extra carries a full item
     * that is drawn at once; a "bundleVisitorId" extra carries only an id that must be fetched
     * before anything can be drawn.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_detail);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        idProofImageLayout = (LinearLayout) findViewById(R.id.id_proof_layout);
        idProofImage = (ImageView) findViewById(R.id.id_proof_picture);
        actionFistText = (AppCompatTextView) findViewById(R.id.action_first_text);
        actionSecondText = (AppCompatTextView) findViewById(R.id.action_second_text);
        actionFirst = (LinearLayout) findViewById(R.id.action_first);
        actionSecond = (LinearLayout) findViewById(R.id.action_second);
        infoLayout = (LinearLayout)findViewById(R.id.infoLayout_visitorLayout);
        loading = (ProgressBar) findViewById(R.id.loading_visitor_detail);
        // The details stay hidden behind the progress bar until updateUI runs, which on the
        // notification path happens only after the server reply arrives.
        infoLayout.setVisibility(View.GONE);
        fab_resend_request= (FloatingActionButton)findViewById(R.id.fab_resend_request);
        Intent i = getIntent();
        // Launch from a list screen: the item is already complete, so it is drawn immediately
        // without a network call.
        if (i != null && i.hasExtra("bundle")) {
            bundle = i.getBundleExtra("bundle");
            if (bundle != null) {
                mVisitorListItem = (VisitorListItem) bundle.getSerializable("visitorListItem");
                visitorItemPosition = bundle.getInt("itemPosition");
                // updateUI also starts the status loader, so mVisitorListItem must be set before
                // this call. The matching stored notification is then marked read by visitor id.
                updateUI(mVisitorListItem, visitorItemPosition);
                setReadNotificationByVisitorId(mVisitorListItem.getVisitorId());
            }
        }else if(i != null && i.hasExtra("bundleVisitorId")){
            bundle = i.getBundleExtra("bundleVisitorId");
            // Both action rows stay hidden on this path until a fetched item goes through updateUI
            // and the status map sets them again.
            actionFirst.setVisibility(View.GONE);
            actionSecond.setVisibility(View.GONE);
            if (bundle != null) {
                comingFromNotification = true;
                visitorItemPosition = 0;
                // The id was stored as a Serializable, so it is read back with getSerializable and
                // unboxed; a missing key yields null and the unboxing throws.
                visitorId = (Integer) bundle.getSerializable("visitorId");
                int notification_id = bundle.getInt("notification_message");
                // With no network the fetch is skipped and only the toolbar is set up, titled with
                // the id. The dialog's button then finishes the activity with result code 22.
                if (checkInternetOn()) {
                    new GetVisitorDetailByIdRequest() {
                    }.execute(visitorId);
                } else {
                    setDefultMessage();
                    showMessageDialog(this, "Internet Connection not available");
                }

                // Read after the fetch has been queued; that order is harmless because the task's
                // reply is delivered on the main thread only after onCreate returns.
                setNotificationIschecked=bundle.getInt("isChecked");
                // Marks as read the stored notification whose NotificationId equals the bundle's
                // notification_message value; a missing key gives 0.
                setFlagNotification(notification_id);
            }

        }else {
            setReadNotificationByVisitorId(mVisitorListItem.getVisitorId());
        }
        // Clears any of this app's notifications posted under these ids; cancelling an id with
        // nothing posted has no effect.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(8);
        nMgr.cancel(2);
        nMgr.cancel(12);
        nMgr.cancel(5);
        logOutCallReceiver();
        // Only users whose role id has bit 0x20 set get the floating button made visible here. The
        // click listener below is attached in every case.
        if ((Utility.getRoleId(this) & 0x20) > 0) {
            fab_resend_request.setVisibility(View.VISIBLE);
        }
        fab_resend_request.setOnClickListener(this);
    }

    /**
     * Listens for the app's ACTION_LOGOUT broadcast and finishes the activity when it arrives, so
     * the details close when a logout is broadcast. The receiver is kept in mBroadcastReceiver so
     * onDestroy can unregister it.
     */
    private void logOutCallReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Unregisters the logout receiver and releases any Glide request tied to the header photo
     * before the views go away, so a late image load has no target left to draw into.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        Glide.clear((View) findViewById(R.id.visitor_pic));
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow ends the screen the same way as the back key. If the screen was
     * opened from a checked notification, it first sets RESULT_OK with the notification list
     * position under "key".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(setNotificationIschecked==1){
                    Intent intent = new Intent(this,NotificationList.class);
                    intent.putExtra("key",notificationList_postion);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    finish();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back handling so the notification result can be set before finishing;
     * otherwise it simply finishes.
     */
    @Override
    public void onBackPressed() {
        if(setNotificationIschecked==1){
            Intent intent = new Intent(this,NotificationList.class);
            intent.putExtra("key",notificationList_postion);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else{
            finish();
        }
    }

    /**
     * Requires updateUI to have assigned mAppBarLayout and mCoordinatorLayour, and the bar to
     * carry an AppBarLayout.Behavior in CoordinatorLayout params. The behavior is driven as if a
     * nested child had pre-scrolled vertically by offsetPx pixels. The int array only receives the
     * consumed amounts and is then discarded.
     */
    private void setAppBarOffset (int offsetPx)
    {
        // Scroll the app bar by the given offset through its behavior.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior ();
        behavior.onNestedPreScroll (mCoordinatorLayour, mAppBarLayout, null,
                0, offsetPx, new int[] {0, 0});
    }

    /**
     * Fills every detail view from the given item, hides the progress bar and shows the info
     * block. It then resets the action rows and starts the status loader that decides which
     * actions appear. It runs from onCreate for a passed item and from GetVisitorDetailByIdRequest
     * after a fetch; the position argument is not read here.
     */
    private void updateUI(VisitorListItem mVisitorListItem, int position) {
        loading.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.visitor_detail_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mCoordinatorLayour = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Posted to the bar's message queue so the 200-pixel offset is applied after the current
        // layout work, once the bar has been measured.
        mAppBarLayout.post(new Runnable() {
            @Override
            public void run () {
                setAppBarOffset(200);
            }
        });
        getSupportActionBar().setTitle(mVisitorListItem.getVisitorName());
        AppCompatImageView pic = (AppCompatImageView) findViewById(R.id.visitor_pic);
        AppCompatTextView visitorId = (AppCompatTextView) findViewById(R.id.visitorIdTV);
        AppCompatTextView aboutOfPerson = (AppCompatTextView) findViewById(R.id.aboutHeading);
        AppCompatTextView mobileNumber = (AppCompatTextView) findViewById(R.id.mobNumberTV);
        AppCompatTextView vehicleNumber = (AppCompatTextView) findViewById(R.id.vehicleTV);
        AppCompatTextView inTime = (AppCompatTextView) findViewById(R.id.inTimeTV);
        AppCompatTextView outTime = (AppCompatTextView) findViewById(R.id.outTimeTV);
        AppCompatTextView visitType = (AppCompatTextView) findViewById(R.id.visitTypeTV);
        AppCompatTextView visitingPerson = (AppCompatTextView) findViewById(R.id.visitingPersonNameTV);
        AppCompatTextView currentState = (AppCompatTextView) findViewById(R.id.visitingcurrent_state);
        AppCompatTextView requestTime = (AppCompatTextView) findViewById(R.id.visiting_request_time);
        AppCompatTextView visitingdescritionlable=(AppCompatTextView)findViewById(R.id.descritionlabael);
        AppCompatTextView visitingdecriton=(AppCompatTextView)findViewById(R.id.visiting_desctext);
        AppCompatTextView visitingdurationLabel=(AppCompatTextView)findViewById(R.id.duration_labael);
        AppCompatTextView visitingduration=(AppCompatTextView)findViewById(R.id.visitingduration);
        AppCompatTextView realvisitingdurationLabel=(AppCompatTextView)findViewById(R.id.real_duration_labael);
        AppCompatTextView real_visitingduration=(AppCompatTextView)findViewById(R.id.real_visitingduration);
        AppCompatTextView visitingAccompanyingTV=(AppCompatTextView)findViewById(R.id.visitingAccompanyingTV);

        // Both strings must be non-null, since isEmpty is called on them. An empty description
        // leaves its rows with their layout visibility, and an empty duration hides the duration
        // rows.
        String visitingDescrition=mVisitorListItem.getVisitingDescrition();
        String visitingdurationTime=mVisitorListItem.getVisitingDurationTime();

        if(!visitingDescrition.isEmpty()){
            visitingdescritionlable.setVisibility(View.VISIBLE);
            visitingdecriton.setVisibility(View.VISIBLE);
            visitingdecriton.setText(visitingDescrition);
        }
        // The duration string is a count of minutes and must parse as an integer. For "135": h = 2
        // and m = 15, shown as "2 hours,15 minute". "60" shows "1 hour" and "45" shows "45
        // minute".
        if(!visitingdurationTime.isEmpty()){
            visitingdurationLabel.setVisibility(View.VISIBLE);
            visitingduration.setVisibility(View.VISIBLE);

            // duration is given in minutes
            int h = Integer.valueOf(visitingdurationTime)/ 60;
            int m = Integer.valueOf(visitingdurationTime) %60;

            if(h==0){
                visitingduration.setText(m+" minute");
            }else{
                if(m==0) {
                    if (h == 1) {
                        visitingduration.setText(h + " hour");
                    }else{
                        visitingduration.setText(h + " hours");
                    }
                }else{
                    if(h==1){
                        visitingduration.setText(h+" hour,"+ m + " minute");
                    }else{
                        visitingduration.setText(h + " hours," + m + " minute");
                    }
                }
            }
            // A zero duration such as "0" is first formatted as "0 minute" above, then hides both
            // the label and the value.
            if(h==0&& m==0){
                visitingdurationLabel.setVisibility(View.GONE);
                visitingduration.setVisibility(View.GONE);
            }

        }else{
            visitingdurationLabel.setVisibility(View.GONE);
            visitingduration.setVisibility(View.GONE);
        }

        // Image URLs are built from the server base chosen by the stored selectedUrlPosition
        // (default 0) plus the visitor picture path, with the file name as the name query value.
        // The ID proof below reuses the same base.
        int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
        String photoLocation = Utility.URLList[selectedUrlPosition].concat(Utility.getVisitorProfilePicURL());
        String image = mVisitorListItem.getVisitorPhoto();
        // Only a non-empty file name triggers a load; otherwise the view keeps what its layout
        // provides. dontAnimate skips Glide's cross-fade, and the flat drawable shows while
        // loading.
        if (image != null && !image.equalsIgnoreCase("")) {
            String mPhotoUrl = photoLocation + "?name=" + image;
            Glide.with(this)
                    .load(mPhotoUrl)
                    .placeholder(R.drawable.material_flat)
                    .dontAnimate()
                    .into(pic);
        }
        aboutOfPerson.setText("About " + mVisitorListItem.getVisitorName());
        visitorId.setText("#" + mVisitorListItem.getVisitorId());
        mobileNumber.setText(mVisitorListItem.getVisitorMobile());
        // An empty vehicle number hides the field. The getter must not return null here, unlike
        // the photo and ID-proof values, which are tested for null.
        if (!mVisitorListItem.getVisitorVehicleNumber().isEmpty())
            vehicleNumber.setText(mVisitorListItem.getVisitorVehicleNumber());
        else
            vehicleNumber.setVisibility(View.GONE);
        // -1 marks a timestamp the server did not set, and the matching view is hidden instead of
        // showing a formatted date.
        if (mVisitorListItem.getVisitorInTime() != -1)
            inTime.setText(getDateInString(mVisitorListItem.getVisitorInTime()));
        else
            inTime.setVisibility(View.GONE);
        // Once an out time exists, the actual stay is shown as the difference in whole minutes
        // between in and out times. With times 150 minutes apart, h = 2 and m = 30, shown as "2
        // hours,30 minute"; exactly 120 minutes shows "2 hours".
        if (mVisitorListItem.getVisitorOutTime() != -1) {
            outTime.setText(getDateInString(mVisitorListItem.getVisitorOutTime()));
            int minutes = minutesDiff(new Date (mVisitorListItem.getVisitorInTime()), new Date (mVisitorListItem.getVisitorOutTime()));
            int h = Integer.valueOf(minutes)/ 60;
            int m = Integer.valueOf(minutes) %60;
            if(h==0){
                real_visitingduration.setText(m+" minute");
            }else{
                if(m==0) {
                    real_visitingduration.setText(h + " hours");
                }else{
                        real_visitingduration.setText(h + " hours," + m + " minute");

                }
            }

        } else {
            outTime.setVisibility(View.GONE);
            realvisitingdurationLabel.setVisibility(View.GONE);
            real_visitingduration.setVisibility(View.GONE);
        }

        // Visit type ids 1 and 2 get a fixed label; any other id hides the field.
        switch (mVisitorListItem.getVisitorTypeId()) {
            case 1:
                visitType.setText("Personal Visit");
                break;
            case 2:
                visitType.setText("Official Visit");
                break;
            default:
                visitType.setVisibility(View.GONE);
                break;
        }
        visitingPerson.setText(mVisitorListItem.getVisitingPersonName());

        // An empty state name hides the field; the name comes from the item, not from the status
        // map.
        if (!mVisitorListItem.getVisitorCurrentStateName().isEmpty())
            currentState.setText(mVisitorListItem.getVisitorCurrentStateName());
        else
            currentState.setVisibility(View.GONE);
        if (mVisitorListItem.getVisitorRequestTime() != -1)
            requestTime.setText(getDateInString(mVisitorListItem.getVisitorRequestTime()));
        else
            requestTime.setVisibility(View.GONE);

        // The ID proof row is shown only for a non-null, non-empty file name, and the image is
        // loaded from the same picture base as the visitor photo.
        String  idProof=  mVisitorListItem.getVisitorIdProof();
        if (idProof != null && !idProof.equalsIgnoreCase("")) {
            idProofImageLayout.setVisibility(View.VISIBLE);
            String mPhotoUrl1 = photoLocation + "?name=" + idProof;
            Glide.with(this)
                    .load(mPhotoUrl1)
                    .placeholder(R.drawable.material_flat)
                    .dontAnimate()
                    .into(idProofImage);
        }else{
            idProofImageLayout.setVisibility(View.GONE);
        }
        // Both rows are hidden on every call, so actions left from an earlier item do not stay
        // visible. setActionForButton reveals them again once the status map is available.
        actionFirst.setOnClickListener(this);
        actionSecond.setOnClickListener(this);
        actionFirst.setVisibility(View.GONE);
        actionSecond.setVisibility(View.GONE);

        // A null or empty accompanying count is shown as "0".
        if(mVisitorListItem.getVisitorAccompaniedNo()!=null &&!mVisitorListItem.getVisitorAccompaniedNo().isEmpty())
            visitingAccompanyingTV.setText(mVisitorListItem.getVisitorAccompaniedNo());
        else
            visitingAccompanyingTV.setText("0");


        // A new empty map is created before the loader starts. initLoader reuses an existing
        // loader with the same id, so on a second updateUI its last cursor is delivered again and
        // refills this new map.
        mVisitorStatusEnumItemHashMap = new HashMap<Integer, VisitorStatusEnumItem>();
        getLoaderManager().initLoader(VISITOR_STATUS_ENUM_LOADER, null, this);

        // Tapping the host's name looks the person up on the server by the item's visiting id and,
        // on success, opens their contact card.
        visitingPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetPersonDetail(){}.execute(mVisitorListItem.getVisitingId());
            }
        });
    }

    /**
     * Each timestamp is truncated to whole minutes before subtracting, so the result counts minute
     * boundaries crossed: 59,999 ms and 60,000 ms give 1, while 0 and 59,999 ms give 0. A null
     * argument gives 0, and a second date earlier than the first gives a negative count.
     */
    public static int minutesDiff(Date earlierDate, Date laterDate)
    {
        if( earlierDate == null || laterDate == null ) return 0;

        return (int)((laterDate.getTime()/60000) - (earlierDate.getTime()/60000));
    }

    /**
     * Decides which action rows to show for the given current state. It collects each set bit of
     * the state's valid_to_state mask as a candidate target and keeps at most two: the first fills
     * the second row, the second fills the first row. A candidate is offered only when its
     * valid_role_for_state mask shares a bit with the user's role id and it differs from the
     * current state. Each row's tag holds the state id that onClick sends.
     */
    private void setActionForButton(int currentState) {
        VisitorStatusEnumItem currentVisitorStatusEnumItem;
        currentVisitorStatusEnumItem = mVisitorStatusEnumItemHashMap.get(currentState);
        List list = new ArrayList();

        // checkFor walks the single bits 1, 2, 4 and so on, testing as many bits as the map has
        // entries. With 7 statuses and a mask of 6 (binary 110), bits 2 and 4 are collected, so
        // list becomes [2, 4].
        int checkFor = 1;
        for (int i = 0; i < mVisitorStatusEnumItemHashMap.size(); i++) {
            if ((currentVisitorStatusEnumItem.getValidToState() & checkFor) > 0) { // collect each state bit set in the valid-to-state mask
                list.add(checkFor);
            }
            checkFor <<= 1;
        }

        // Every collected state id must be a key of the map, or the lookup below returns null.
        for (int index = 0; index < list.size(); index++) {
            int checkStateId = (int) list.get(index);
            VisitorStatusEnumItem checkVisitorStatusEnumItem = mVisitorStatusEnumItemHashMap.get(checkStateId);
            int validRoleForThisState = checkVisitorStatusEnumItem.getValidRoleForState();
            // first valid next state goes to the second button, the next one to the first button
            if (index == 0) {
                // Role masks are compared bitwise: a state whose valid roles are 0x21 passes for
                // any role id that contains bit 0x20 or bit 0x01.
                if (((validRoleForThisState & Utility.getRoleId(getApplicationContext())) > 0) && (checkVisitorStatusEnumItem.getStatusId() != currentState)) {
                    // A first candidate of state 2 is offered only when the logged-in user is the
                    // visited person; otherwise the second row is hidden.
                    if (checkVisitorStatusEnumItem.getStatusId() == VISIT_STATE_OPEN) {
                        if (mVisitorListItem.getVisitingId() == Utility.getUserId(getApplicationContext())) {
                            actionSecond.setTag(checkVisitorStatusEnumItem.getStatusId());
                            actionSecondText.setText(getActionButtonName(checkVisitorStatusEnumItem.getStatusId()));
                            actionSecond.setVisibility(View.VISIBLE);
                        }else {

                            actionSecond.setVisibility(View.GONE);
                        }
                    }else {
                        // Any other first candidate is offered to the visited person, or to a user
                        // whose role id has bit 0x20. For anyone else the row keeps the hidden
                        // state set in updateUI.
                        if (mVisitorListItem.getVisitingId() == Utility.getUserId(getApplicationContext())) {
                            actionSecond.setTag(checkVisitorStatusEnumItem.getStatusId());
                            actionSecondText.setText(getActionButtonName(checkVisitorStatusEnumItem.getStatusId()));
                            actionSecond.setVisibility(View.VISIBLE);
                        }else{
                            if ((Utility.getRoleId(getApplicationContext()) & 0x20) > 0){
                                actionSecond.setTag(checkVisitorStatusEnumItem.getStatusId());
                                actionSecondText.setText(getActionButtonName(checkVisitorStatusEnumItem.getStatusId()));
                                actionSecond.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    // Whenever a candidate passes the role check, the floating button gets
                    // 16-pixel side and top margins plus a 120-pixel bottom margin and padding.
                    // These values are raw pixels, not dp.
                    CoordinatorLayout.LayoutParams coverPhotoLayoutParams = (CoordinatorLayout.LayoutParams) fab_resend_request.getLayoutParams();
                    coverPhotoLayoutParams.setMargins(16, 16, 16, 120);
                    fab_resend_request.setLayoutParams(coverPhotoLayoutParams);
                    fab_resend_request.setPadding(16, 16, 16, 120);

                } else
                {
                    actionSecond.setVisibility(View.GONE);
                }
            } else if (index == 1) {
                // The second candidate passes the same role and current-state test and fills the
                // first row.
                if (((validRoleForThisState & Utility.getRoleId(getApplicationContext())) > 0) && (checkVisitorStatusEnumItem.getStatusId() != currentState)) {
                    // State 4 as the second candidate is offered only to the visited person; any
                    // other state passing the role test is shown to every user.
                    if (checkVisitorStatusEnumItem.getStatusId() == VISIT_STATE_CLOSE) {
                        if(mVisitorListItem.getVisitingId() == Utility.getUserId(getApplicationContext())) {
                            actionFirst.setTag(checkVisitorStatusEnumItem.getStatusId());
                            actionFistText.setText(getActionButtonName(checkVisitorStatusEnumItem.getStatusId()));
                            actionFirst.setVisibility(View.VISIBLE);
                        }else {
                            actionFirst.setVisibility(View.GONE);
                        }
                    } else {
                        actionFirst.setTag(checkVisitorStatusEnumItem.getStatusId());
                        actionFistText.setText(getActionButtonName(checkVisitorStatusEnumItem.getStatusId()));
                        actionFirst.setVisibility(View.VISIBLE);
                    }
                    CoordinatorLayout.LayoutParams coverPhotoLayoutParams = (CoordinatorLayout.LayoutParams) fab_resend_request.getLayoutParams();
                    coverPhotoLayoutParams.setMargins(16, 16, 16, 120);
                    fab_resend_request.setLayoutParams(coverPhotoLayoutParams);
                    fab_resend_request.setPadding(16, 16, 16, 120);

                } else {
                    // A failing second candidate hides the first row.
                    actionFirst.setVisibility(View.GONE);
                }
            }
        }

        // When the second row ended up labelled RESEND REQUEST (state 1 or 64), the rows are
        // rearranged. The first row takes over that tag with the RESEND REQUEST label, and the
        // second row becomes state 32, labelled CLOSE. onClick recognises the first row by its
        // label and runs ResendVisitorRequest instead of a state change.
        if (actionSecondText.getText().equals("RESEND REQUEST")) {
            actionFirst.setTag(actionSecond.getTag());
            actionFistText.setText(getActionButtonName(64));
            actionFirst.setVisibility(View.VISIBLE);
            actionSecond.setTag(32);
            actionSecondText.setText(getActionButtonName(32));
            actionSecond.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats epoch milliseconds as day, short month, year and 24-hour time in the device's
     * default locale and time zone. -1 yields an empty string, and a null argument throws when
     * unboxed for the comparison.
     */
    private String getDateInString(Long time) {
        if (time != -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            Date date = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            return sdf.format(date);
        }

        return "";
    }

    /**
     * Routes clicks from the two action rows and the floating button. Action rows carry their
     * target state id as an Integer tag set in setActionForButton, so they are only meant to be
     * clicked after a tag has been assigned.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_first:
                // The first row's label decides between resending the request by visitor id and
                // posting a state change with the row's tag.
                if (actionFistText.getText().equals("RESEND REQUEST")) {
                    new ResendVisitorRequest(){}.execute(mVisitorListItem.getVisitorId());

                } else {
                    new ChangeVisitorState() {
                    }.execute(mVisitorListItem.getVisitorId(), (Integer) actionFirst.getTag());
                }
                break;
            // The second row posts a state change with the visitor id and its tag as the target
            // state.
            case R.id.action_second:
                if (actionSecondText.getText().equals("CLOSE")) {
                    new ChangeVisitorState() {
                    }.execute(mVisitorListItem.getVisitorId(), (Integer) actionSecond.getTag());
                } else {
                    new ChangeVisitorState() {
                    }.execute(mVisitorListItem.getVisitorId(), (Integer) actionSecond.getTag());
                }
                break;

            // Opens the add-visitor screen, passing the current item, its list position, false and
            // 2.
            case R.id.fab_resend_request:
                AddNewExistingVisitorActivity.launch(this, mVisitorListItem, visitorItemPosition, false,2);
                break;

        }
    }

    /**
     * Queries every row of the visitor status table with the fixed projection, unfiltered and
     * unsorted; the rows arrive in onLoadFinished.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri statusRequestUri = ApartmentContract.VisitorStatusEnumEntry.CONTENT_URI;
        return new CursorLoader(this,
                statusRequestUri,
                VISITOR_STATUS_ENUM_COLUMNS,
                null,
                null,
                null);
    }

    /**
     * Rebuilds the status map from a non-empty cursor, then sets the action rows for the item's
     * current state. An empty cursor leaves the map untouched and, until rows have arrived once,
     * asks the server for the status list instead. The loader can call this again when the table
     * changes, which repeats the rebuild.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // moveToFirst returns false for an empty cursor, so without rows the map is not cleared
        // and the buttons are not updated.
        if (data.moveToFirst()) {
            mVisitorStatusEnumItemHashMap.clear();
            localDbHasData = true;
            do {
                int statusId = data.getInt(data.getColumnIndex("status_id"));
                int statusOrder = data.getInt(data.getColumnIndex("status_order"));
                int validRoleForState = data.getInt(data.getColumnIndex("valid_role_for_state"));
                int validToState = data.getInt(data.getColumnIndex("valid_to_state"));
                String statusName = data.getString(data.getColumnIndex("status_name"));
                mVisitorStatusEnumItemHashMap.put(statusId, new VisitorStatusEnumItem(statusId, statusOrder, validRoleForState, validToState, statusName));
            } while (data.moveToNext());
            // mVisitorListItem must be non-null here; on both entry paths, updateUI, which starts
            // this loader, runs only after it is set.
            setActionForButton(mVisitorListItem.getVisitorCurrentState());
        }
        // Once local rows have arrived the flag stays true, so later empty loads no longer reach
        // the server.
        if (!localDbHasData) {
            //Sending to server to get enum from server
            new GetVisitorStatusEnumList() {
            }.execute();
        }
    }

    /**
     * Nothing needs releasing: the map holds values copied out of the cursor, not the cursor
     * itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Posts a state change for one visitor; execute takes the visitor id and the target state id.
     * A progress dialog covers the request. The reply either replaces the item and shows a result
     * dialog, clears the login, or reports an unreachable server.
     */
    abstract class ChangeVisitorState extends AsyncTask<Integer, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;

        /**
         * The indeterminate dialog is shown on the main thread before the background request
         * starts, and is dismissed at the end of onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VisitorDetailActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Integer... param) {
            result = null;
            // The base URL comes from the stored selectedUrlPosition used as an index into
            // Utility.URLList, so that position must be a valid index.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            final String ROOT_URL = Utility.URLList[selectedUrlPosition].concat(Utility.getChangeVisitorStateUrl());

            //http connection
            HttpURLConnection connection = null;
            try {
                String sid = Utility.getPreferredSessionId(getApplicationContext());
                // Saved for onPostExecute, which builds its success message from this target state
                // id.
                VisitorDetailActivity.this.message_id=param[1];
                URL url = new URL(ROOT_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                // The session id goes out both as the Cookie header and as a sessionId form value,
                // and responseId carries the target state. Reads time out after 10 s and
                // connecting after 15 s.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sid);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                ContentValues values = new ContentValues();
                values.put("sessionId", sid);
                values.put("visitorId", param[0]);
                values.put("responseId", param[1]);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream());
                try {
                    // The body is decoded as UTF-8 and every line gets a trailing newline.
                    // The first readLine is appended unconditionally, so an empty body becomes
                    // "null\n", which then fails JSON parsing and is caught there.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                } catch (Exception e) {
                    // A read error is only logged and leaves result null, which onPostExecute
                    // treats as an unreachable server.
                    Log.d("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {
                // handle invalid URL
            } catch (IOException e) {
                // handle I/O error
                e.printStackTrace();
            } catch (NullPointerException e) {
                // handle null
            } finally {
                // The connection is released whether the request succeeded or threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // null after any network, URL or read failure.
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // The reply is nested: the outer object's result field is a JSON string that
                    // is parsed again, and its response field drives the branches below.
                    JSONObject complaintResponse = new JSONObject(response);
                    String result = complaintResponse.getString("result");
                    JSONObject resultObject = new JSONObject(result);
                    String serverResponse = resultObject.getString("response");
                    // alreadyChanged is matched first and shows its dialog, whose button finishes
                    // the screen with result code 22.
                    if (serverResponse.equalsIgnoreCase("alreadyChanged")) {
                        showMessageDialog(VisitorDetailActivity.this, "Visitor status has already been changed.");
                    } else if(serverResponse.equalsIgnoreCase("success")||serverResponse.equalsIgnoreCase("alreadyChanged")) {

                        // On success the data object must contain every key read below; otherwise
                        // the getter throws a JSONException and the catch shows a snackbar
                        // instead.
                        JSONObject jsonObject = resultObject.getJSONObject("data");
                        int visitorId = jsonObject.getInt("visitorId");
                        int visitorType = jsonObject.getInt("visitorTypeId");
                        int visitorCurrentStateId = jsonObject.getInt("visitorCurrentStateId");
                        int visitingId = jsonObject.getInt("visitingPersonId");
                        String visitorName = jsonObject.getString("visitorName");
                        String visitorTypeName = jsonObject.getString("visitorTypeName");
                        String visitorCurrentStateName = jsonObject.getString("visitorCurrentStateName");
                        String visitorMobile = jsonObject.getString("visitorMobile");
                        String visitorPhoto = jsonObject.getString("visitorPhoto");
                        String visitorVehicleNumber = jsonObject.getString("visitorVehicleNumber");

                        Long visitorRequestTime = jsonObject.getLong("requestTime");
                        Long visitorAuthorizedTime = jsonObject.getLong("authorizedTime");
                        Long visitorInTime = jsonObject.getLong("inTime");
                        Long visitorOutTime = jsonObject.getLong("outTime");

                        String progress = jsonObject.getString("progress");
                        String visitingPersonFlat = jsonObject.getString("flatNo");
                        String visitingPersonName = jsonObject.getString("visitingPersonName");
                        String visitingDuration = jsonObject.getString("visitingDuration");
                        String visitingDescription = jsonObject.getString("visitDescription");
                        String visitorAccompaniedNo = jsonObject.getString("visitorAccompaniedNo");

                        // The ID-proof image key is optional; without it the rebuilt item carries
                        // a null proof.
                        String visitorIdProof = null;
                        if (jsonObject.has("visitoridProofImage")){
                            visitorIdProof = jsonObject.getString("visitoridProofImage");
                        }
                        // The rebuilt item replaces the current one, but the views are not
                        // redrawn; the success dialog that follows finishes the screen when
                        // dismissed.
                        mVisitorListItem = new VisitorListItem(visitorId, visitorType, visitorCurrentStateId, visitingId,
                                visitorName, visitorTypeName, visitorCurrentStateName, visitorMobile,
                                visitorPhoto, visitingPersonFlat, progress, visitorRequestTime,
                                visitorAuthorizedTime, visitorInTime, visitorOutTime, visitorVehicleNumber,
                                visitingPersonName, visitingDuration, visitingDescription, visitorIdProof,visitorAccompaniedNo);

                        // message_id maps to a past-tense word, e.g. 16 gives "Visitor Request
                        // completed successfully". An unmapped id gives an empty word, leaving two
                        // spaces between "Request" and "successfully".
                        if(serverResponse.equalsIgnoreCase("success")) {
                            String  messagename= getActionButtonName1message(message_id);
                            showMessageDialog(VisitorDetailActivity.this, "Visitor Request " +messagename+" successfully");
                        }else {
                            showMessageDialog(VisitorDetailActivity.this, "Visitor status has already been changed.");
                        }

                        // If the server reports a role id different from the stored one, a LogOut
                        // is constructed with this activity and false.
                        if (resultObject.has("roleId")) {
                            int roleId = resultObject.getInt("roleId");
                            int currentRoleId = Utility.getRoleId(getApplicationContext());
                            if (roleId != currentRoleId) {
                                new LogOut(VisitorDetailActivity.this,false);
                            }
                        }
                    } else if (serverResponse.equalsIgnoreCase("logout")) {
                        // A logout reply resets the stored user id and role id to -1, blanks the
                        // session id and user info, sets the login status to 0 and clears the
                        // token-sent flag. It then deletes every stored complaint-book row and
                        // opens the welcome screen.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VisitorDetailActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        //remove data from local storage
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(VisitorDetailActivity.this);
                    } else {
                        // Any other response string shows Utility's unreachable-server dialog.
                        Utility.showMessageDialog(VisitorDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key shows a long snackbar on the content view
                    // rather than a dialog.
                    Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (NullPointerException e) {
                }
            } else {
                // A null body means the request or the read failed in doInBackground.
                Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            // The progress dialog is dismissed after every branch that completes here, including
            // those that have just shown a dialog or snackbar.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Fetches the full visitor status list from the server when the local table has delivered no
     * rows, fills the status map from it and sets the action rows. onLoadFinished starts it with
     * no arguments.
     */
    abstract class GetVisitorStatusEnumList extends AsyncTask<Integer, Void, String> {
        private Long timestamp;
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Reads the stored status-list timestamp, defaulting to -1 when none has been
                // saved.
                timestamp = PreferenceManager.getDefaultSharedPreferences(VisitorDetailActivity.this.getApplicationContext()).getLong("visitorStatusTimestamp", -1);
            } catch(NullPointerException e){
            }
        }

        @Override
        protected String doInBackground(Integer... param) {
            result=null;
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            final String ROOT_URL = Utility.URLList[selectedUrlPosition].concat(Utility.getVisitorStatusListUrl());

            HttpURLConnection connection = null;
            try {
                String sid = Utility.getPreferredSessionId(VisitorDetailActivity.this.getApplicationContext());
                URL url = new URL(ROOT_URL);
                connection = (HttpURLConnection) url.openConnection();

                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sid);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Unlike the other tasks, this form carries only the session id.
                ContentValues values = new ContentValues();
                values.put("sessionId", sid);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                // handle invalid URL
            } catch (IOException e) {
                // handle I/O error
                e.printStackTrace();
            } catch (NullPointerException e) {
                // handle null
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject complaintResponse = new JSONObject(response);
                    String result = complaintResponse.getString("result");
                    JSONObject resultObject = new JSONObject(result);
                    String serverResponse = resultObject.getString("response");
                    // Only a success reply with a non-empty data array changes the map: it is
                    // cleared and refilled, then the buttons are set for the current state. An
                    // empty array keeps the existing map and leaves the rows hidden.
                    if (serverResponse.equalsIgnoreCase("success")) {
                        resultObject.has("timestamp");
                        if (resultObject.has("data")) {
                            JSONArray userData = resultObject.getJSONArray("data");
                            if (userData.length() > 0) {
                                mVisitorStatusEnumItemHashMap.clear();
                                // Each entry must carry all five keys; a missing one throws
                                // partway through, leaving the map with only the entries read so
                                // far and the buttons unset.
                                for (int index = 0; index < userData.length(); index++){
                                    int visitorStatusId = userData.getJSONObject(index).getInt("visitorStatusId");
                                    String visitorStatusName = userData.getJSONObject(index).getString("visitorStatusName");
                                    int visitorStatusOrder = userData.getJSONObject(index).getInt("statusOrder");
                                    int visitorValidRoleForState = userData.getJSONObject(index).getInt("visitorValidRoleForState");
                                    int visitorValidToState = userData.getJSONObject(index).getInt("visitorValidToState");
                                    mVisitorStatusEnumItemHashMap.put(visitorStatusId, new VisitorStatusEnumItem(visitorStatusId, visitorStatusOrder, visitorValidRoleForState, visitorValidToState, visitorStatusName));
                                }
                                setActionForButton(mVisitorListItem.getVisitorCurrentState());
                            }
                        }
                        // A role id that differs from the stored one leads to the same LogOut
                        // construction as in the other tasks.
                        if (resultObject.has("roleId")) {
                            int roleId = resultObject.getInt("roleId");
                            int currentRoleId = Utility.getRoleId(VisitorDetailActivity.this);
                            if (roleId != currentRoleId) {
                                new LogOut(VisitorDetailActivity.this,false);
                            }
                        }
                    } else if (serverResponse.equalsIgnoreCase("logout")) {
                        // This logout branch resets the same stored preferences as the others, but
                        // neither deletes local rows nor opens the welcome screen.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VisitorDetailActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        // Any other response shows a long snackbar; parse errors below are only
                        // printed.
                        Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Places a direct call, which needs CALL_PHONE. Without the permission it requests it with
     * request code 2 and returns. onRequestPermissionsResult then places the call using the number
     * saved in phoneNumberToCall.
     */
    private void makeCall(String number) {
        phoneNumberToCall = number;
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    2);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            // Start an activity only if it resolves
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Opens an email composer addressed to one recipient, passed as EXTRA_EMAIL because the mailto
     * URI carries no address.
     */
    private void sendMail(String recipient) {
        String[] recipients = {recipient};
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        // Start an activity only if it resolves
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Handles the answer to the CALL_PHONE request made by makeCall with request code 2; other
     * request codes are ignored. The permission is checked once more before ACTION_CALL starts
     * with the saved number.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneNumberToCall));
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancellable message whose only button sets result code 22 with an empty extras
     * bundle and finishes the activity, so every caller of this dialog ends the screen. A null
     * pointer or a BadTokenException, as thrown when the window is already gone, is swallowed and
     * nothing is shown.
     */
    private void showMessageDialog(Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setTitle(getString(R.string.app_name))
                    .setPositiveButton(getString(R.string.close_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            setResult(22, intent);
                            finish();

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch(NullPointerException | WindowManager.BadTokenException e) {

        }
    }

    /**
     * Behaves the same as showMessageDialog: non-cancellable, result code 22 with empty extras,
     * then finish. It is used for the successful resend message.
     */
    private void showMessageDialog_ResendNotification(Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setTitle(getString(R.string.app_name))
                    .setPositiveButton(getString(R.string.close_btn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    intent.putExtras(bundle);
                                    setResult(22, intent);
                                    finish();

                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch(NullPointerException | WindowManager.BadTokenException e) {

        }
    }

    /**
     * Looks a person up by id and opens their resident contact card. It runs without a progress
     * dialog, and when it fails the user sees no message; only stack traces are printed.
     */
    abstract class GetPersonDetail extends AsyncTask<Integer, Void, String> {
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... param) {
            result = null;
            HttpURLConnection connection = null;
            try {
                String sid = Utility.getPreferredSessionId(VisitorDetailActivity.this);
                int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(VisitorDetailActivity.this).getInt(
                        "selectedUrlPosition", 0);
                String url_ = Utility.URLList[selectedUrlPosition].concat(Utility.getAllDataOfPersonById());
                URL url = new URL(url_);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sid);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The request carries the session id, the person id and the user's own role id.
                ContentValues values = new ContentValues();
                values.put("sessionId", sid);
                values.put("personId", param[0]);
                values.put("roleId", Utility.getRoleId(VisitorDetailActivity.this));
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                // handle invalid URL
            } catch (IOException e) {
                // handle I/O error
                e.printStackTrace();
            } catch (NullPointerException e) {
                // handle null
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject resultJson = new JSONObject(response);
                    String result = resultJson.getString("result");
                    JSONObject resultObject = new JSONObject(result);
                    String serverResponse = resultObject.getString("response");
                    // Only a success reply that has a data object opens the contact screen; a
                    // success without data does nothing.
                    if (serverResponse.equalsIgnoreCase("success")) {
                        if (resultObject.has("data")) {
                            try {
                                // Every key listed below must exist; a missing one is caught by
                                // the inner handler and no screen opens.
                                JSONObject userData = resultObject.getJSONObject("data");
                                String lastName = userData.getString("personLastName");
                                String mobile1 = userData.getString("personMobile1");
                                String mobile2 = userData.getString("personMobile2");
                                String firstName = userData.getString("personFirstName");
                                String email1 = userData.getString("personEmail1");
                                String email2 = userData.getString("personEmail2");
                                String landLine1 = userData.getString("personLandLine1");
                                String landLine2 = userData.getString("personLandLine2");
                                String photo = userData.getString("personProfilePics");
                                int id = userData.getInt("personId");
                                String flat = userData.getString("flat");
                                String flatOwns = userData.getString("flatOwns");
                                String vehicle = userData.getString("vehicle");
                                userData.getInt("roleId");
                                // First and last name are joined with a single space for the
                                // contact card.
                                ResidentContactItem i = new ResidentContactItem(id, photo, firstName + " " + lastName, mobile1, mobile2, landLine1, landLine2, email1, email2, flat, vehicle, flatOwns);
                                ContactDetailsActivity.launch(VisitorDetailActivity.this, ContactDetailsActivity.ACTION_RESIDENT_DETAIL, i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (serverResponse.equalsIgnoreCase("logout")) {
                        // A logout reply only resets the stored session preferences here; the
                        // screen stays open.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VisitorDetailActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks as read the first stored notification in list "module2" whose NotificationId equals
     * nid, then saves the whole list back. With no match the list is saved unchanged. Any parse
     * error in the loop skips the save, so nothing is written.
     */
    private void setFlagNotification(int nid) {

        try {
            ArrayList<String> list = Utility.getArray("module2", VisitorDetailActivity.this);
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObj = new JSONObject(list.get(i).toString());
                    int notificationId = jsonObj.getInt("NotificationId");
                    if(nid==notificationId) {
                        jsonObj.put("isRead", true);
                        list.set(i, jsonObj.toString());
                        break;
                    }
                }
                Utility.saveArray("module2", list, VisitorDetailActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like setFlagNotification but matches on data.visitorDetail.visitorId inside each
     * stored notification. The lookup throws on an entry without that path; this ends the loop and
     * skips the save, so a later matching entry stays unread.
     */
    private void setReadNotificationByVisitorId(int visitorId){
        try {

            ArrayList<String> list = Utility.getArray("module2", VisitorDetailActivity.this);
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObj = new JSONObject(list.get(i).toString());
                JSONObject visitorDetailObject = jsonObj.getJSONObject("data").getJSONObject("visitorDetail");
                int visitorIdfromNotification = visitorDetailObject.getInt("visitorId");
                if(visitorId==visitorIdfromNotification) {
                    jsonObj.put("isRead", true);
                    list.set(i, jsonObj.toString());
                    break;
                }
            }
            Utility.saveArray("module2", list, VisitorDetailActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads one visitor by id for the notification entry path and draws it with updateUI. Pressing
     * back cancels the progress dialog, which finishes the activity while the request may still be
     * running.
     */
    abstract class GetVisitorDetailByIdRequest extends AsyncTask<Integer, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VisitorDetailActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            // Touches outside the dialog do not dismiss it, but back cancels it, and cancelling
            // finishes the screen.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                        finish();
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Integer... param) {
            result = null;
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            final String ROOT_URL = Utility.URLList[selectedUrlPosition].concat(Utility.getVisitorDetailByIdUrl());

            //http connection
            HttpURLConnection connection = null;
            try {
                String sid = Utility.getPreferredSessionId(getApplicationContext());
                URL url = new URL(ROOT_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sid);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The form carries the session id and the id of the visitor to fetch.
                ContentValues values = new ContentValues();
                values.put("sessionId", sid);
                values.put("visitorId", param[0]);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                // handle invalid URL
            } catch (IOException e) {
                // handle I/O error
                e.printStackTrace();
            } catch (NullPointerException e) {
                // handle null
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject complaintResponse = new JSONObject(response);
                    String result = complaintResponse.getString("result");
                    JSONObject resultObject = new JSONObject(result);
                    String serverResponse = resultObject.getString("response");
                    // success and invalidToState both record result code 21 with item and
                    // position, except on the notification path. Only success replaces the item
                    // and redraws it.
                    if (serverResponse.equalsIgnoreCase("success")||serverResponse.equalsIgnoreCase("invalidToState")) {
                        if (!comingFromNotification) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("item", mVisitorListItem);
                            bundle.putSerializable("position", visitorItemPosition);
                            intent.putExtras(bundle);
                            setResult(21, intent);
                        }
                        if (serverResponse.equalsIgnoreCase("success")) {
                        JSONObject jsonObject = resultObject.getJSONObject("data");
                        int visitorId = jsonObject.getInt("visitorId");
                        int visitorType = jsonObject.getInt("visitorTypeId");
                        int visitorCurrentStateId = jsonObject.getInt("visitorCurrentStateId");
                        int visitingId = jsonObject.getInt("visitingPersonId");
                        String visitorName = jsonObject.getString("visitorName");
                        String visitorTypeName = jsonObject.getString("visitorTypeName");
                        String visitorCurrentStateName = jsonObject.getString("visitorCurrentStateName");
                        String visitorMobile = jsonObject.getString("visitorMobile");
                        String visitorPhoto = jsonObject.getString("visitorPhoto");
                        String visitorVehicleNumber = jsonObject.getString("visitorVehicleNumber");
                        Long visitorRequestTime = jsonObject.getLong("requestTime");
                        Long visitorAuthorizedTime = jsonObject.getLong("authorizedTime");
                        Long visitorInTime = jsonObject.getLong("inTime");
                        Long visitorOutTime = jsonObject.getLong("outTime");
                        String visitingPersonFlat = jsonObject.getString("flatNo");
                        String visitingPersonName = jsonObject.getString("visitingPersonName");
                        String visitingDuration = jsonObject.getString("visitingDuration");
                        String visitingDescription = jsonObject.getString("visitDescription");
                        String visitorAccompaniedNo = jsonObject.getString("visitorAccompaniedNo");
                        // The ID-proof image key is optional and defaults to null.
                        String visitorIdProof = jsonObject.has("visitoridProofImage") ? jsonObject.getString("visitoridProofImage") : null;

                        // progress is not part of this reply and is passed as null. updateUI then
                        // draws the item and starts the status loader, which sets the action rows.
                        mVisitorListItem = new VisitorListItem(visitorId, visitorType, visitorCurrentStateId, visitingId,
                                visitorName, visitorTypeName, visitorCurrentStateName, visitorMobile,
                                visitorPhoto, visitingPersonFlat, null, visitorRequestTime,
                                visitorAuthorizedTime, visitorInTime, visitorOutTime, visitorVehicleNumber,
                                visitingPersonName, visitingDuration, visitingDescription, visitorIdProof, visitorAccompaniedNo);
                            updateUI(mVisitorListItem, visitorItemPosition);
                    }

                        // The role comparison runs for both success and invalidToState.
                        if (resultObject.has("roleId")) {
                            int roleId = resultObject.getInt("roleId");
                            int currentRoleId = Utility.getRoleId(getApplicationContext());
                            if (roleId != currentRoleId) {
                                new LogOut(VisitorDetailActivity.this,false);
                            }
                        }
                    } else if (serverResponse.equalsIgnoreCase("logout")) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VisitorDetailActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        //remove data from local storage
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(VisitorDetailActivity.this);
                    } else if (serverResponse.equalsIgnoreCase("noRecordsFound")) {
                        showMessageDialog(VisitorDetailActivity.this, "Record is not available on server.");
                    } else {
                        showMessageDialog(VisitorDetailActivity.this, "Record is not available on server.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error, including a missing key in data, shows Utility's no-record
                    // dialog; the details stay hidden when the error came before updateUI.
                    Utility.showMessageDialogForNoRecord(VisitorDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {
                }
            } else {
                // A null body shows the same no-record dialog with the unreachable-server text.
                Utility.showMessageDialogForNoRecord(VisitorDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            // Dismissed at the end of every branch that completes here.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds a host-information dialog from the visiting_dialog layout, showing the host's name,
     * mobile number, email, a profile thumbnail and, for personal visits, the flat number. Tapping
     * the mobile number calls it through makeCall, and tapping the email opens a composer through
     * sendMail.
     */
    private void showdialog_visitorInformation(){
        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.visiting_dialog, null);

        TextView name=(TextView)promptView.findViewById(R.id.visiting_nametxt);
        final TextView visiting_mobiletxt=(TextView)promptView.findViewById(R.id.visiting_mobiletxt);
        final TextView visiting_emailtxt=(TextView)promptView.findViewById(R.id.visiting_emailtxt);
        TextView visiting_flatnumber_txt=(TextView)promptView.findViewById(R.id.visiting_flatnumber_txt);
        CircleImageView visting_image = (CircleImageView)promptView.findViewById(R.id.visiting_image);
        int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
        String photoLocation = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL());

        // The number is read from the view at tap time, so it is whatever visiting_mobile held
        // when the dialog was built.
        visiting_mobiletxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number=visiting_mobiletxt.getText().toString();
                makeCall(number);
            }
        });

        visiting_emailtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email=visiting_emailtxt.getText().toString();
                sendMail(email);
            }
        });

        String mPhotoUrl = photoLocation + "?name=" + visiting_image+"&thumbnail=1";
        Glide.with(this)
                .load(mPhotoUrl)
                .into(visting_image);
        // The name comes from the item; email and mobile come from the visiting_email and
        // visiting_mobile fields.
        name.setText(mVisitorListItem.getVisitingPersonName());
        visiting_emailtxt.setText(visiting_email);
        visiting_mobiletxt.setText(visiting_mobile);
        // The flat number shows only for visit type 1; type 2 and any other type hide it.
        switch (mVisitorListItem.getVisitorTypeId()) {
            case 1:
                visiting_flatnumber_txt.setText(mVisitorListItem.getVisitingFlat());
                break;
            case 2:
                visiting_flatnumber_txt.setVisibility(View.GONE);
                break;
            default:
                visiting_flatnumber_txt.setVisibility(View.GONE);
                break;
        }

        // This dialog uses the default theme, unlike showMessageDialog's AppTheme_Dialog, is
        // cancellable, and its OK button only dismisses it.
        AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
        alertadd.setTitle("Host Information");
        alertadd.setView(promptView);

        alertadd.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int sumthin) {
                dialog.dismiss();

            }
        });

        alertadd.create().show();
    }

    /**
     * Reports a connection when the network type numbered 0 or 1 is connected or connecting. Every
     * other case returns false, including when neither network info exists.
     */
    public boolean checkInternetOn() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // ARE WE CONNECTED TO THE NET
        if (conMgr.getNetworkInfo(0) != null && conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED
                || conMgr.getNetworkInfo(0) != null && conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING
                || conMgr.getNetworkInfo(1) != null && conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING
                || conMgr.getNetworkInfo(1) != null && conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (conMgr.getNetworkInfo(0) != null && conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED
                || conMgr.getNetworkInfo(1) != null && conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {
            return false;
        }

        return false;
    }

    /**
     * Offline fallback for the notification path: sets up the toolbar with up navigation, titles
     * it with the visitor id, e.g. "#42", and sets RESULT_OK. The detail block stays hidden.
     */
    private void setDefultMessage() {
        toolbar = (Toolbar) findViewById(R.id.visitor_detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setResult(RESULT_OK);
        actionBar.setTitle("#" + visitorId);
    }

    /**
     * Maps a single-bit state id to its button label; 1 and 64 both read RESEND REQUEST, and any
     * other id gives an empty string. setActionForButton and onClick compare these exact strings,
     * so changing a label here also changes which branch those comparisons take.
     */
    private String getActionButtonName(int state) {
        String name = "";
        switch (state) {
            case 1:
                name = "RESEND REQUEST";
                break;
            case 2:
                name = "ACCEPT";
                break;
            case 4:
                name = "REJECT";
                break;
            case 8:
                name = "CONFIRM";
                break;
            case 16:
                name = "COMPLETE";
                break;
            case 32:
                name = "CLOSE";
                break;
            case 64:
                name = "RESEND REQUEST";
                break;
        }
        return name;
    }
    /**
     * Past-tense word for the success dialog, keyed the same way as getActionButtonName; unknown
     * ids give an empty string.
     */
    private String getActionButtonName1message(int state) {
        String name = "";
        switch (state) {
            case 1:
                name = "resend request";
                break;
            case 2:
                name = "accepted";
                break;
            case 4:
                name = "rejected";
                break;
            case 8:
                name = "confirmed";
                break;
            case 16:
                name = "completed";
                break;
            case 32:
                name = "closed";
                break;
            case 64:
                name = "resend request";
                break;
        }
        return name;
    }

    /**
     * Asks the server to resend the visitor's request; execute takes only the visitor id. onClick
     * starts it from the first action row when that row is labelled RESEND REQUEST.
     */
    abstract class ResendVisitorRequest extends AsyncTask<Integer, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VisitorDetailActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Integer... param) {
            result = null;
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            final String ROOT_URL = Utility.URLList[selectedUrlPosition].concat(Utility.getResendNotification());

            //http connection
            HttpURLConnection connection = null;
            try {
                String sid = Utility.getPreferredSessionId(getApplicationContext());
                URL url = new URL(ROOT_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sid);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Only the session id and the visitor id are sent; no target state goes with this
                // request.
                ContentValues values = new ContentValues();
                values.put("sessionId", sid);
                values.put("visitorId",param[0]);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                // handle invalid URL
            } catch (IOException e) {
                // handle I/O error
                e.printStackTrace();
            } catch (NullPointerException e) {
                // handle null
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject complaintResponse = new JSONObject(response);
                    String result = complaintResponse.getString("result");
                    JSONObject resultObject = new JSONObject(result);
                    String serverResponse = resultObject.getString("response");
                    // success and invalidToState both set result code 22 with item and position,
                    // except on the notification path, and then show a dialog. Each of those
                    // dialogs itself sets code 22 and finishes the screen when dismissed.
                    if (serverResponse.equalsIgnoreCase("success")||serverResponse.equalsIgnoreCase("invalidToState")) {
                        if (!comingFromNotification) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("item", mVisitorListItem);
                            bundle.putSerializable("position", visitorItemPosition);
                            intent.putExtras(bundle);
                            setResult(22, intent);
                        }

                        // success gets the resend message; invalidToState is reported as an
                        // already changed status.
                        if(serverResponse.equalsIgnoreCase("success")){
                            showMessageDialog_ResendNotification(VisitorDetailActivity.this,"Resent request successfully.");
                        }else{
                            showMessageDialog(VisitorDetailActivity.this,"Visitor status has already been changed.");
                        }

                        if (resultObject.has("roleId")) {
                            int roleId = resultObject.getInt("roleId");
                            int currentRoleId = Utility.getRoleId(getApplicationContext());
                            if (roleId != currentRoleId) {
                                new LogOut(VisitorDetailActivity.this,false);
                            }
                        }
                    } else if (serverResponse.equalsIgnoreCase("logout")) {
                        // A logout reply clears the stored session preferences, deletes the
                        // complaint-book rows and opens the welcome screen, as in
                        // ChangeVisitorState.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VisitorDetailActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        //remove data from local storage
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(VisitorDetailActivity.this);
                    } else {
                        // Any other response string shows Utility's unreachable-server dialog.
                        Utility.showMessageDialog(VisitorDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            } else {
                // A null body shows Utility's unreachable-server dialog; a parse error above is
                // only printed, and the progress dialog is still dismissed below.
                Utility.showMessageDialog(VisitorDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
