/*
 * Shows a full-screen visitor-request prompt that wakes the device and appears over the lock
 * screen, filled from the visitor JSON stored in preferences under "visitorDetail". While the
 * prompt is shown, it holds a bright-screen wake lock and posts a ringing high-priority
 * notification with id 11. Accepting or rejecting posts the visitor id with response code 2 or 4
 * to the server through ChangeVisitorState, whose reply decides whether the screen closes or the
 * session is cleared. If nobody answers, a runnable posted 30 seconds after onCreate finishes the
 * screen, and onDestroy then posts a "missed visitor call" notification with id 12. The
 * "arrayListVisitorRequest" list saved through ArrayHelper is shared state: onCreate appends the
 * visitor name, the timeout runnable checks whether it holds exactly one entry, and onDestroy
 * empties it.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.utility.ArrayHelper;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.bumptech.glide.Glide;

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
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorRquestReminderActivity extends Activity {

    private static final String REJECT_VISITING_REQUEST="REJECT_VISITING_REQUEST";
    private static final String ACCEPT_VISITING_REQUEST="ACCEPT_VISITING_REQUEST";
    private BroadcastReceiver mBroadcastReceiver;
    WindowManager wm;
    private LinearLayout visitor_request_layout;
    private ImageView mProfileImage;
    private AppCompatTextView visitor_name_et,visitor_requestmessage,visitor_requestdecription;
    private Button requestaccept;
    private Button request_reject;
    String msg="Android : ";
    SharedPreferences preference;
    PowerManager.WakeLock wakeLock;
    Uri notificationsound;
    Handler handler;
    /**
     * The runnable is kept in a field so onDestroy can remove it from the handler; 30000 ms gives
     * the user 30 seconds before the screen closes itself.
     */
    Runnable removeCallbacks;private final int SPLASH_DISPLAY_LENGTH = 30000;
    /**
     * Resolved once in onCreate and reused by onResume, so every re-acquired wake lock re-posts
     * notification 11 with the same sound.
     */
    private Uri visitor_notificationsound;boolean is_screenlocaed =false;
    /**
     * Holds the "bundleVisitorId" extra of the launching intent, from which the accept and reject
     * handlers read "visitorId"; setNotification later replaces it with a bundle of its own.
     */
    private Bundle bundle;
    /**
     * Set to true by the accept and reject handlers; onDestroy posts the missed-call notification
     * only while it is false.
     */
    private boolean userAcceptorreject=false;

    /**
     * Starts the screen with a plain intent that carries no extras, while the accept and reject
     * handlers read their visitor id from the "bundleVisitorId" extra.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, VisitorRquestReminderActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_rquest_reminder);
        final ArrayHelper arrayHelper = new ArrayHelper(this);
        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());
        // This list is read before the new name is appended below, so the appended copy is the one
        // saved back.
        ArrayList<String> arrayListVisitorRequest = arrayHelper.getArray("arrayListVisitorRequest", VisitorRquestReminderActivity.this);
        wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Turning the screen on, showing over the lock screen, dismissing the keyguard and keeping
        // the screen on together let the request appear on a locked, sleeping device.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();
        // The list is re-read when the timeout fires rather than captured, because other code may
        // have changed the saved copy during the 30 seconds. Only when it holds exactly one entry
        // is ringing notification 11 cancelled; finish then leads to onDestroy, which posts the
        // missed-call notification if the request went unanswered.
        removeCallbacks = new Runnable() {

            @Override
            public void run() {
                ArrayHelper arrayHelper = new ArrayHelper(VisitorRquestReminderActivity.this);
                ArrayList<String> arrayListVisitorRequest = arrayHelper.getArray("arrayListVisitorRequest", VisitorRquestReminderActivity.this);

                if(arrayListVisitorRequest.size()==1){
                    NotificationManager mNotificationManager = (NotificationManager)
                            getSystemService(NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(11);
                }

                finish();
            }
        };

        // Run handler within a delay time
        handler.postDelayed(removeCallbacks,SPLASH_DISPLAY_LENGTH);

        notificationsound= Settings.System.DEFAULT_NOTIFICATION_URI;
        // May be null when the intent has no such extra, as with launch().
        bundle =getIntent().getBundleExtra("bundleVisitorId");
        mProfileImage= (ImageView) findViewById(R.id.mProfileImage);
        visitor_requestmessage=(AppCompatTextView)findViewById(R.id.visitor_mobileNumber);
        visitor_name_et=(AppCompatTextView)findViewById(R.id.visitor_name_et);
        visitor_request_layout= (LinearLayout) findViewById(R.id.visitor_request_layout);
        visitor_requestdecription=(AppCompatTextView)findViewById(R.id.visitor_requestdecription);
        requestaccept= (Button) findViewById(R.id.requestaccept11);
        request_reject= (Button) findViewById(R.id.request_reject);
            // The stored JSON must hold a "visitorDetail" object with visitorName,
            // visitDescription, visitorMobile and visitorPhoto, plus a top-level controlMessage.
            // An empty or missing preference, or any absent key, throws JSONException; the steps
            // after the failing read are skipped, so for a missing visitorMobile the name is still
            // saved to the list but the remaining views stay unfilled.
            try {
                JSONObject object = new JSONObject(preference.getString("visitorDetail", ""));
                JSONObject visitorDetail1 = object.getJSONObject("visitorDetail");
                String visitorName = visitorDetail1.getString("visitorName");
                String visitDescription = visitorDetail1.getString("visitDescription");
                String controlMessage = object.getString("controlMessage");

                // Saving the name here is what lets the timeout runnable tell whether this is the
                // only pending request.
                arrayListVisitorRequest.add(visitorName);
                arrayHelper.saveArray("arrayListVisitorRequest", arrayListVisitorRequest);
                visitor_name_et.setText(visitorName);
                // The view looked up under the id visitor_mobileNumber shows the visitor's mobile
                // number, not a message.
                visitor_requestmessage.setText(visitorDetail1.getString("visitorMobile"));
                visitor_requestdecription.setText(visitDescription);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Picks the server base address from Utility.URLList; with no stored choice, index
                // 0 is used.
                int selectedUrlPosition = pref.getInt("selectedUrlPosition", 0);
                String visitorProfilePicURL = Utility.getVisitorProfilePicURL();
                // The photo URL is base address + profile-picture path + "?name=" + photo name;
                // for a base "B", a path "P" and a photo "x.jpg" the result is "BP?name=x.jpg".
                String bind = Utility.URLList[selectedUrlPosition].concat(visitorProfilePicURL) + "?name=" + visitorDetail1.getString("visitorPhoto");
                Glide.with(this).load(bind).into(mProfileImage);
                mProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // The stored value is either a ringtone URI string or the literal "DEFAULT_SOUND", which
        // is also the fallback when nothing is stored.
        String visitor_notification = preference.getString("visitorrequest_new_message_ringtone","DEFAULT_SOUND");

            visitor_notificationsound = Uri.parse(visitor_notification);
            // The comparison ignores case; the sentinel is replaced by the system default
            // ringtone, while any other value stays the URI parsed from the stored string.
            if(visitor_notification.equalsIgnoreCase("DEFAULT_SOUND")){
                 visitor_notificationsound = Settings.System.DEFAULT_RINGTONE_URI;
            }
            // Wakes the screen and starts the ringing notification; onResume repeats this right
            // after onCreate, which is why acquirewakeLock first drops any lock it already holds.
            acquirewakeLock(preference.getString("visitorDetail", ""),visitor_notificationsound);

    }
    /**
     * Releasing an already held lock before creating a new one keeps repeated calls from onCreate
     * and onResume from stacking locks. The new lock forces the screen on bright, wakes the device
     * when acquired, and keeps the screen lit briefly after release. It has no timeout, so it
     * stays held until releaseWakelock or the success reply releases it. A malformed visitor JSON
     * is only logged, with the lock still held.
     */
    public void acquirewakeLock(String visitordetailvalue,Uri visitor_sound){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(wakeLock!=null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock= pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "tag");
       wakeLock.acquire();
        try {
            setNotification_VisitorRequest(visitordetailvalue,visitor_sound);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the ringing notification 11 and releases the wake lock if it is held.
     */
    public void releaseWakelock(){
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(11);
        if(wakeLock!=null && wakeLock.isHeld())
            wakeLock.release();
    }
    /**
     * Takes a View so it can act as a click handler. It silences the ring, marks the request as
     * answered so onDestroy skips the missed-call notification, and sends response code 2.
     */
    public void setAceptedRequest(View view){
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(11);
        userAcceptorreject=true;
        // The bundle must exist and hold "visitorId" as an Integer; a missing bundle or key makes
        // this cast or its unboxing throw.
        int visitorid=(int)bundle.getSerializable("visitorId");

        new ChangeVisitorState().execute(visitorid, 2);

    }
    /**
     * Same steps as setAceptedRequest, but sends response code 4.
     */
    public void setRejectedRequest(View view){

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(11);
        userAcceptorreject=true;
        int visitorid=(int)bundle.getSerializable("visitorId");

        new ChangeVisitorState().execute(visitorid,4);

    }
    /**
     * Runs after onCreate and on each return to the foreground, so the wake lock is re-taken and
     * notification 11 is re-posted, starting the ring again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        acquirewakeLock(preference.getString("visitorDetail", ""),visitor_notificationsound);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakelock();
    }

    /**
     * The empty body makes the back key do nothing, so the screen closes only through an answer,
     * the timeout or a server reply.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Removing the pending timeout first keeps the runnable from calling finish and cancelling
        // notifications after the screen is gone.
        if(handler!=null)
            handler.removeCallbacks(removeCallbacks);
            releaseWakelock();
        ArrayHelper arrayHelper = new ArrayHelper(this);
        ArrayList<String> arrayListVisitorRequest = arrayHelper.getArray("arrayListVisitorRequest", VisitorRquestReminderActivity.this);
        // Emptying the saved list resets the count the timeout runnable relies on for the next
        // request.
        arrayListVisitorRequest.clear();
        arrayHelper.saveArray("arrayListVisitorRequest", arrayListVisitorRequest);
        if(!userAcceptorreject) {
            try {
                ArrayList<String> arrayList = arrayHelper.getArray("visitorRequestmessage", this);

                // Exactly one stored message gives a single missed-call notification that opens
                // VisitorDetailActivity; any other count, including zero, gives the inbox-style
                // notification that opens GatekeeperActivity.
                if (arrayList.size() == 1) {

                    setSingleNotification(preference.getString("visitorDetail", ""));
                } else {

                    setNotification(preference.getString("visitorDetail", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Posts the ringing notification with id 11 on the ring audio stream, so each call replaces
     * the previous one. No content intent is set, so tapping only dismisses it through
     * auto-cancel.
     */
    private void setNotification_VisitorRequest(String valueJson,Uri uri) throws JSONException {
        JSONObject json = new JSONObject(valueJson);
        JSONObject visitorDetail = json.getJSONObject("visitorDetail");

        String visitorName = visitorDetail.getString("visitorName");
        int visitorId= visitorDetail.getInt("visitorId");
        String messageText=visitorDetail.getString("visitorName");
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorId",visitorId);
        bundle.putInt("visitorId1",visitorId);
        bundle.putString("visitorDetail", visitorDetail.toString());
        bundle.putString("message",json.getString("controlMessage"));
        bundle.putInt("id",8);
        bundle.putInt("notification_message", 123);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(VisitorRquestReminderActivity.this)
                        .setSmallIcon(R.drawable.visitorcall_icon)
                        .setContentTitle("Current Visitor Request")
                        .setContentText(messageText)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound(uri, AudioManager.STREAM_RING)
                        .setColor(getResources().getColor(R.color.closed));

        // Sets an ID for the notification
        int mNotificationId = 11;
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
    /**
     * Builds the inbox-style missed-call notification with id 12 from the "visitorRequestmessage"
     * list, titled with the visitor name from the stored JSON. Parse failures of the visitor JSON
     * before the try block propagate to onDestroy; anything failing inside the try is only logged
     * and no notification is posted.
     */
    private void setNotification(String valueJson) throws JSONException {
        Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        JSONObject json = new JSONObject(valueJson);
        JSONObject visitorDetail = json.getJSONObject("visitorDetail");
        String visitorName = visitorDetail.getString("visitorName");
        try {


            // Sets an ID for the notification
            int mNotificationId = 12;
            // Build intent for notification content
            NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle();
            int visitorId = visitorDetail.getInt("visitorId");
            JSONObject visitorData = json.getJSONObject("visitorDetail");
            String visitorName2 = visitorData.getString("visitorName");
            ArrayHelper arrayHelper = new ArrayHelper(this);
            ArrayList<String> arrayList = arrayHelper.getArray("visitorRequestmessage", this);
            // Sets a title for the Inbox in expanded layout
            inboxStyle.setBigContentTitle("My Apartment");

            // Moves events into the expanded layout
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                // The loop runs from the last index down to 0, but only indices 0 to 6 add a line;
                // with 10 messages it adds indices 6, 5, …, 0, so at most seven lines appear.
                if(i<=6)
                inboxStyle.addLine("Visitor Request : "+arrayList.get(i));
            }
            // The summary counts entries past the first seven: 10 messages give "3 " followed by
            // the summarytext string.
            if (arrayList.size() > 7) {
                inboxStyle.setSummaryText((arrayList.size() - 7) + " " +
                        getResources().getString(R.string.summarytext));
            }

            preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());
            // This replaces the activity's bundle field; it travels as the "bundleVisitorId" extra
            // so GatekeeperActivity receives the visitor id, details and control message.
            bundle = new Bundle();
            bundle.putSerializable("visitorId", visitorId);
            bundle.putInt("visitorId1", visitorId);
            bundle.putString("visitorDetail", visitorData.toString());
            bundle.putString("message", json.getString("controlMessage"));
            bundle.putInt("id", 8);
            bundle.putInt("notification_message", 123);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(VisitorRquestReminderActivity.this)
                            .setSmallIcon(R.drawable.miss_callicon)
                            .setContentTitle(visitorName2)
                            .setStyle(inboxStyle)
                            .setContentText("missed visitor call")
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true)
                            .setSound(sound);


            Intent resultIntent = new Intent(VisitorRquestReminderActivity.this, GatekeeperActivity.class);
            resultIntent.putExtra("bundleVisitorId", bundle);
// Adds the back stack for the Intent (but not the Intent itself)
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(VisitorRquestReminderActivity.this);
            // Adds GatekeeperActivity's declared parent activities beneath it, so back navigation
            // from the opened screen follows that hierarchy.
            stackBuilder.addParentStack(GatekeeperActivity.class);
// Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent is
            // reused with its extras replaced, so the notification always carries the latest
            // visitor bundle.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            // The "show message" action fires the same PendingIntent as tapping the notification
            // body.
            mBuilder.addAction(R.drawable.ic_action_notification,"show message",resultPendingIntent);
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling id 12 first makes the inbox notification post anew instead of being
            // updated in place.
            mNotifyMgr.cancel(mNotificationId);
            // Builds the notification and issues it.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the single missed-call notification under the same id 12 as the inbox style, so either
     * one replaces the other. Tapping it opens VisitorDetailActivity with a bundle holding the
     * visitor id, details and control message.
     */
    private void setSingleNotification(String valueJson) throws JSONException {
        Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        JSONObject json = new JSONObject(valueJson);
        JSONObject visitorDetail = json.getJSONObject("visitorDetail");
        String visitorName = visitorDetail.getString("visitorName");
        Log.e("visitorData",visitorDetail.toString());
        int visitorId= visitorDetail.getInt("visitorId");
        String messageText=visitorDetail.getString("visitorName");
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorId",visitorId);
        bundle.putInt("visitorId1",visitorId);
        bundle.putString("visitorDetail", visitorDetail.toString());
        bundle.putString("message",json.getString("controlMessage"));
        bundle.putInt("id",8);
        bundle.putInt("notification_message", 123);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(VisitorRquestReminderActivity.this)
                        .setSmallIcon(R.drawable.miss_callicon)
                        .setContentTitle(messageText)
                        .setContentText("missed visitor call")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound(sound);
        Intent resultIntent = new Intent(VisitorRquestReminderActivity.this, VisitorDetailActivity.class);
        resultIntent.putExtra("bundleVisitorId", bundle);
// Adds the back stack for the Intent (but not the Intent itself)
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(VisitorRquestReminderActivity.this);
        // VisitorDetailActivity's declared parents are placed beneath it, so back from the opened
        // screen follows that hierarchy.
        stackBuilder.addParentStack(VisitorDetailActivity.class);
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // As in setNotification, request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching PendingIntent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

// Sets an ID for the notification, so it can be updated
        int notifyID = 12;
        new Random().nextInt(9999);
// Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Builds the notification and issues it.
        mNotifyMgr.notify(notifyID, mBuilder.build());
    }

    /**
     * Sends the user's answer to the server off the main thread. params[0] is the visitor id and
     * params[1] the response code (2 to accept, 4 to reject); the raw reply body is handed to
     * onPostExecute, which closes the screen or clears the session based on it.
     */
    class ChangeVisitorState extends AsyncTask<Integer,Void,String>{

        private InputStream inputStream=null;
        private StringBuilder stringBuilder=null;
        private String result=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Integer... params) {

            // The server address comes from the same selectedUrlPosition index used for the
            // profile picture, so both calls target the same server.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int selectedUrlPosition = pref.getInt("selectedUrlPosition",0);
            String changeVisitorStateUrl = Utility.getChangeVisitorStateUrl();

            String bind=Utility.URLList[selectedUrlPosition].concat(changeVisitorStateUrl);
            HttpURLConnection conn=null;

            try {
                // The session id is sent twice, as the Cookie header and as the "sessionId" form
                // field.
                String sessionId= Utility.getPreferredSessionId(getApplicationContext());
                URL url = new URL(bind);
                conn = (HttpURLConnection) url.openConnection();
                // Reads wait up to 10 seconds and connecting up to 15 seconds; going past either
                // throws an IOException, which leaves result null.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Cookie", sessionId);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The three values are form-encoded by Utility.getQuery and written as a UTF-8
                // POST body before the response is read.
                ContentValues value = new ContentValues();
                value.put("sessionId",sessionId);
                value.put("visitorId",params[0]);
                value.put("responseId",params[1]);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(value));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();


                inputStream =  new BufferedInputStream( conn.getInputStream());

                try{
                    // The body is decoded as UTF-8 and every line gets "\n" appended. The
                    // first readLine is appended even when it returns null, so an empty body
                    // yields "null\n", which later fails JSON parsing.
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"),8);
                    stringBuilder  = new StringBuilder();
                    String line = null;

                    stringBuilder.append(bReader.readLine()+"\n");

                    while ((line=bReader.readLine()) != null){
                        stringBuilder.append(line+"\n");
                    }

                    inputStream.close();
                    result = stringBuilder.toString();
                }
                catch(Exception e){
                    Log.d("log_tag", "Error converting result "+e.toString());
                }

            } catch (MalformedURLException e) {
            }catch(IOException e) {
                e.printStackTrace();
            }
            catch(NullPointerException e) {
            }finally {
                if(conn!=null)
                    conn.disconnect();
            }
            // Stays null after any network failure or a malformed URL, and onPostExecute then just
            // closes the screen.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result!=null){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String respond = jsonObject.getString("result");
                    JSONObject jsonObject1 = new JSONObject(respond);
                    String responseResult = jsonObject1.getString("response");
                    // "alreadyChanged" means an answer was already recorded, so notification 1 is
                    // cancelled and the screen closes.
                    if(responseResult.equalsIgnoreCase("alreadyChanged")){

                        NotificationManager mNotificationManager = (NotificationManager)
                                getSystemService(NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(1);
                        VisitorRquestReminderActivity.this.finish();
                    }else if(!(responseResult.equalsIgnoreCase("success")||responseResult.equalsIgnoreCase("alreadyChanged"))){
                        // A "logout" reply resets the stored user and role ids to -1, empties the
                        // session id and user info, sets login status to 0, marks the token as not
                        // sent, deletes all complaint rows and opens WelcomeScreen; this screen is
                        // not finished on that path.
                        if(responseResult.equalsIgnoreCase("logout")){
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(VisitorRquestReminderActivity.this);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putInt(getResources().getString(R.string.user_id), -1);
                            editor.putInt(getResources().getString(R.string.role_id), -1);
                            editor.putString(getResources().getString(R.string.j_session_id),"");
                            editor.putInt(getResources().getString(R.string.login_status), 0);
                            editor.putString(getResources().getString(R.string.user_info), "");
                            editor.putBoolean("sentTokenToServer", false);
                            editor.apply();
                            getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI,null,null);
                            WelcomeScreen.launch(VisitorRquestReminderActivity.this);

                        }else {
                            VisitorRquestReminderActivity.this.finish();
                        }
                    }else{

                        // Reached when the response is "success" (matched ignoring case).
                        if(responseResult.equalsIgnoreCase("success")){

                            NotificationManager mNotificationManager = (NotificationManager)
                                    getSystemService(NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(1);
                            // Releases the wake lock if it is still held.
                            if(wakeLock.isHeld())
                                wakeLock.release();
                            VisitorRquestReminderActivity.this.finish();
                            VisitorRquestReminderActivity.this.onDestroy();
                        }else {
                            VisitorRquestReminderActivity.this.finish();
                        }
                        if(jsonObject1.has("roleId")){
                            int roleId = jsonObject1.getInt("roleId");
                            int previousRoleId = Utility.getRoleId(getApplicationContext());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch(NullPointerException e){

                }
            }else{
                // With no reply, the screen closes at once; the answer flag is already set, so
                // onDestroy posts no missed-call notification.
                VisitorRquestReminderActivity.this.finish();
            }
        }
    }
}
