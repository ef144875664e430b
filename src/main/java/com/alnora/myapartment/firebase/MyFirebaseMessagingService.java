/*
 * Turns incoming push data messages into on-device notifications for the signed-in user.
 * onMessageReceived reads the JSON text in the data field "message" and drops it unless its userId
 * equals Utility.getUserId. It then calls sendNotification and broadcasts ACTION_NOTIFICATION.
 * sendNotification bumps the "NotificationCount" preference, appends the message to a per-group
 * JSON array inside the "notificationmessage" preference, and posts either one big-text
 * notification or, when that group already holds unread entries, an inbox summary.
 * notificationTypeId and data.controlId pick the group, target screen and extras; visitor requests
 * may open a screen directly or carry Accept/Reject buttons, and type 7 opens AlertActivity.
 */
package com.alnora.myapartment.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.ResourceBookingDetailActivity;
import com.alnora.myapartment.assets.ResourceDetailActivity;
import com.alnora.myapartment.assets.ResourcesList;
import com.alnora.myapartment.complain.ComplainActivity;
import com.alnora.myapartment.complain.ComplainDetailsScreen;
import com.alnora.myapartment.gatekeeper.GatekeeperActivity;
import com.alnora.myapartment.gatekeeper.VisitorDetailActivity;
import com.alnora.myapartment.gcm.NotificationActionReceiver;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.noticeboard.NoticeBoardActivity;
import com.alnora.myapartment.sos.AlertActivity;
import com.alnora.myapartment.suggestions.SuggestionBoxActivity;
import com.alnora.myapartment.suggestions.SuggestionDetailActivity;
import com.alnora.myapartment.utility.ArrayHelper;
import com.alnora.myapartment.utility.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the platform's push callbacks. It keeps no state of its own beyond constants:
 * everything that carries over between messages lives in default SharedPreferences and in
 * ArrayHelper lists, so each message is handled from what those stores hold when it arrives.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Log tag for the payload trace written in onMessageReceived.
     */
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Intent action of the Accept button built in addVisitorAnswers. It must differ from
     * REJECT_VISITING_REQUEST: both broadcasts use request code 0 and the same component, and the
     * differing action is what keeps them two separate PendingIntents.
     */
    private static final String ACCEPT_VISITING_REQUEST="ACCEPT_VISITING_REQUEST";
    /**
     * Intent action of the Reject button; see ACCEPT_VISITING_REQUEST for why the two strings must
     * stay different.
     */
    private static final String REJECT_VISITING_REQUEST="REJECT_VISITING_REQUEST";
    /**
     * Key of the data-payload field whose value is the JSON text of the whole notification:
     * userId, notificationTypeId and a nested "data" object holding controlId, controlMessage and
     * type-specific ids.
     */
    private static final String EXTRA_DATA="message";

    /** A new push token waits in "fcmToken" until the home screen has sent it (AsyncTaskForSendingRegIdToServer). */
    @Override
    public void onNewToken(String token) {
        // The token is written and sentTokenToServer is cleared in one edit, so the pair always
        // changes together. apply() saves asynchronously, which is enough because nothing in this
        // service reads either value back.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("fcmToken", token)
                .putBoolean("sentTokenToServer", false).apply();
    }

    /**
     * Called for each message the platform delivers to this service. The payload JSON is parsed
     * here only to read userId; sendNotification parses the same string again for everything else,
     * so the two parses must agree on the payload layout.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Messages with an empty data map carry nothing this code can use, so they are skipped
        // with no notification and no broadcast.
        if (remoteMessage.getData().size() > 0) {
            // If this text is not valid JSON or has no integer userId, the JSONException below is
            // logged and userId keeps its -1 default.
            String notificationDataMsg=remoteMessage.getData().get(EXTRA_DATA);
            JSONObject jsonObject;
            // -1 stands for "no user" on both sides. Together with the getUserId != -1 test below,
            // this means a failed parse can never match a signed-in user. Example: signed-in id
            // 42, payload without userId, so -1 != 42 and the message is dropped.
            int userId = -1;
            try {
                jsonObject = new JSONObject(notificationDataMsg);
                userId = jsonObject.getInt("userId");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the account currently signed in on this device gets the notification. A payload
            // for id 17 while id 42 is signed in produces neither a notification nor the
            // broadcast, and it also writes nothing to the stored history.
            if(Utility.getUserId(this)!=-1 && userId==Utility.getUserId(this)) {
                // Any exception that escapes sendNotification is only logged, so the broadcast
                // below still goes out even when nothing was posted.
                try {
                    sendNotification(remoteMessage.getData().get(EXTRA_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Implicit broadcast with no extras, sent after sendNotification returns. History
                // writes in sendNotification use commit(), which is synchronous, so any entry that
                // method stored is already saved when receivers of ACTION_NOTIFICATION run.
                Intent i = new Intent();
                i.setAction("com.alnora.myapartment.ACTION_NOTIFICATION");
                sendBroadcast(i);
            }
            // Logged for every data message, including the ones dropped by the user check.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get(EXTRA_DATA));
        }
    }
    /**
     * Records the message in the stored history and posts the notification chosen by
     * notificationTypeId and controlId. JSONException and NullPointerException are caught at the
     * bottom and end processing quietly; steps already committed, such as the count bump or a
     * history write, stay as they are. Other runtime exceptions propagate to onMessageReceived,
     * which logs them.
     */
    private void sendNotification(String notificationMessage) throws Exception{
        // The default preference file holds everything this method reads and writes: the history
        // under "notificationmessage", the running count under "NotificationCount", and the
        // ringtone and vibration settings.
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());
        String prefNotificationData;
        try{
            // The history is one JSON object that maps group keys, "module1" to "module6", to
            // arrays of stringified notification objects. "NOPREFSAVED" is the default that
            // signals no history has been stored yet.
            prefNotificationData =prefs.getString("notificationmessage","NOPREFSAVED");
            JSONObject obj = new JSONObject(notificationMessage);
            JSONObject prefData;
            // String.matches needs the whole string to match the pattern; "NOPREFSAVED" has no
            // regex metacharacters, so this is an exact comparison with the sentinel.
            if(prefNotificationData.matches("NOPREFSAVED"))
            {
                // First message ever: the history starts as an empty object and numbering starts
                // at 1.
                prefData = new JSONObject();
                obj.put("NotificationId", 1);
                SharedPreferences.Editor editornotificationcount = prefs.edit();
                // commit() writes synchronously, so later calls to Utility.getNotificationCount in
                // this method run after the new value has been saved.
                editornotificationcount.putInt("NotificationCount", 1); // value to store
                editornotificationcount.commit();
                editornotificationcount.apply();
            }
            else
            {
                // A stored history that is not valid JSON throws here and is caught at the bottom,
                // so no notification is shown and the counter is not advanced.
                prefData=new JSONObject(prefNotificationData);
                // This line and the write below both read the count before anything is saved, so
                // both see the old value: a stored 4 gives NotificationId 5 and stores 5. Every
                // case that stores obj later overwrites NotificationId with a fresh call to
                // Utility.getNotificationCount.
                obj.put("NotificationId", Utility.getNotificationCount(this)+1);

                SharedPreferences.Editor editornotificationcount = prefs.edit();
                editornotificationcount.putInt("NotificationCount", Utility.getNotificationCount(this)+1); // value to store
                editornotificationcount.commit();
                editornotificationcount.apply();
            }
            // Placeholder timestamp; every case that stores obj sets "time" again just before
            // appending it.
            obj.put("time", System.currentTimeMillis());
            // notificationTypeId, data and data.controlId are required. If any is missing, the
            // JSONException ends processing before anything is posted, but the count bump above
            // has already been saved.
            int notificationTypeId = obj.getInt("notificationTypeId");
            JSONObject data = obj.getJSONObject("data");
            // Final so it can select the inner switch. Only specific pairs of type and controlId
            // are handled; any other pair runs through its switch without a notification or a
            // history entry.
            final int controlId = data.getInt("controlId");
            String controlMessage = data.getString("controlMessage");
            NotificationCompat.Builder notificationBuilder;
            // One manager serves every branch except the visitor-request ones under controlId 8,
            // which fetch their own instance.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Ringtone and vibration choices come from the same preference file. "DEFAULT_SOUND"
            // is the fallback string that is replaced by a system URI below.
            String path = prefs.getString("notifications_new_message_ringtone", "DEFAULT_SOUND");
            Uri soundUri = Uri.parse(path);
            String visitorRequestRingtonePath = prefs.getString("visitorrequest_new_message_ringtone", "DEFAULT_SOUND");
            Uri visitorRequestSoundUri = Uri.parse(visitorRequestRingtonePath);
            // Vibration is off unless the user enabled it; notifications are on unless the user
            // turned them off.
            boolean vibrate = prefs.getBoolean("notifications_new_message_vibrate", false);
            boolean ringtone = prefs.getBoolean("notifications_new_message", true);

            // Vibrator pattern: wait 0 ms, then vibrate for 200 ms. It is passed with repeat index
            // -1, so it plays once.
            long vibrationPattern[] = new long[]{0, 200};
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // With the notifications switch off, any running vibration is stopped and vibrate is
            // cleared. The count was already bumped above, but because no case matches the
            // replaced type, nothing is stored in the history and the SOS screen of type 7 is not
            // opened either.
            if (!ringtone) {
                vibrator.cancel();
                // unknown type id, so no notification is shown
                notificationTypeId = 22;
                vibrate = false;
            }

            // equalsIgnoreCase also accepts "default_sound". The fallback becomes the system
            // default notification sound, which every ordinary notification below uses.
            if (path.equalsIgnoreCase("DEFAULT_SOUND")) {
                soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            }

            // Visitor-request notifications fall back to the default ringtone instead, and only
            // the controlId 8 branch uses this URI.
            if (visitorRequestRingtonePath.equalsIgnoreCase("DEFAULT_SOUND")) {
                visitorRequestSoundUri = Settings.System.DEFAULT_RINGTONE_URI;
            }

            // Vibration fires once per message before any branch runs, even when that branch later
            // posts nothing.
            if (vibrate)
                vibrator.vibrate(vibrationPattern, -1);

            // Each type keeps its own history group. All except the visitor request post under the
            // payload's type number as the notification id, so a newer message of a type replaces
            // the one already shown; the inbox style lists the earlier unread entries inside that
            // single notification.
            switch (notificationTypeId){
                // Type 1 messages carry data.complaintId. Controls 1, 2 and 3 all share the
                // "module1" history, so unread counts and inbox lines mix all three, and each
                // opens ComplainDetailsScreen or ComplainActivity.
                case 1:
                {
                    // Created once per message, so extras from an earlier message never leak into
                    // this one's intent.
                    Bundle bundle = new Bundle();
                    Intent notificationIntent;
                    TaskStackBuilder stackBuilder;
                    PendingIntent contentIntent;
                    Bitmap largeIcon;
                    // Inner switch on controlId; a control with no case here leaves the history
                    // untouched and posts nothing.
                    switch (controlId) {
                        case 1:
                        {
                            String visitorName;
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            // On a fresh install the array stays empty. If a history exists but
                            // has no "module1" key yet, getJSONArray throws, the exception is
                            // logged, and the empty array created above is used.
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module1");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // j counts the unread entries already in the group, before the new
                            // message is added. Entries without an isRead field are not counted.
                            int j = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Items are stored as JSON strings (put(obj.toString()) below), so
                                // each one is parsed back into an object here. An item without a
                                // "data" object throws and ends processing.
                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            // The raw message is parsed again, apart from obj, to get the type id
                            // and text used for the notification itself.
                            JSONObject complainJsonObj = new JSONObject(notificationMessage);
                            int complainNotificationTypeId = complainJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = complainJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");

                            // No earlier unread entries in the group: store the message and show
                            // it alone in a big-text notification that opens that complaint
                            // directly.
                            if (j == 0) {
                                // Every stored entry gets isRead false, a fresh time and the
                                // current count as NotificationId. The inbox loops call
                                // getBoolean("isRead") without checking, so every entry appended
                                // here carries that field.
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                // put replaces the old "module1" array. The new array holds the
                                // existing entries plus this one at the end, so array order is
                                // arrival order.
                                prefData.put("module1", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                // The history is committed before the notification is built, so a
                                // failure below, such as a payload without complaintId, leaves the
                                // entry stored but posts nothing.
                                editor.commit();
                                editor.apply();
                                notificationIntent = new Intent(this, ComplainDetailsScreen.class);
                                // complaintId goes in as a Serializable Integer under the key
                                // "complainId"; the whole bundle travels as the single extra
                                // "bundleComplainId".
                                bundle.putSerializable("complainId", dataList.getInt("complaintId"));
                                bundle.putString("message", controlName);
                                bundle.putInt("id", 1);
                                // Carries the same value just stored as this entry's
                                // NotificationId, since both come from
                                // Utility.getNotificationCount with nothing written in between.
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                notificationIntent.putExtra("bundleComplainId", bundle);
                                // TaskStackBuilder adds the parent activities declared for
                                // ComplainDetailsScreen, so Back from the opened screen walks up
                                // through those parents instead of leaving the app.
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ComplainDetailsScreen.class);
                                // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing
                                // pending intent for the same target and replaces its extras. An
                                // older notification with this target therefore opens with the
                                // newest message's bundle.
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                // Large icon is the launcher icon; the small status-bar icon is
                                // small_app_icon.
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // Big-text style shows the full controlMessage when expanded. No
                                // auto-cancel is set in this branch, so the notification stays in
                                // the shade after it is tapped.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                // Posted under the type id, so it replaces whatever type-1
                                // notification is already showing.
                                notificationManager.notify(complainNotificationTypeId, notificationBuilder.build());

                            }
                            else {
                                // Earlier unread entries exist: store this one too, then rebuild
                                // one inbox-style notification from every unread entry in the
                                // group.
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module1", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // Reads back the array just stored, so the loop sees exactly what
                                // was saved, with the new entry last.
                                jsonArray = prefData.getJSONArray("module1");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                // Index of the newest entry, which is the message just appended.
                                int jsonArraylength = jsonArray.length() - 1;
                                // indexMore counts every unread entry; complaintId1 holds the id
                                // of the entry visited just before; isChange latches to 1 once the
                                // grouping rule fails, after which the target stays
                                // ComplainActivity.
                                int indexMore = 0;
                                int complaintId1 = 0;
                                Class dest = null;
                                int isChange = 0;
                                // Walks newest to oldest, so inbox lines list the newest messages
                                // first. The first pass is the appended entry, which is unread, so
                                // dest is never null once the loop ends.
                                for (int i1 = jsonArraylength; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        // At most seven lines are added (indexMore 0 to 6); later
                                        // unread entries only raise the count used for the
                                        // summary.
                                        if (indexMore <= 6)
                                            inboxStyle.addLine("Ticket message - " + controlName1);
                                        indexMore++;
                                        // dest stays ComplainDetailsScreen only while each unread
                                        // entry shares the complaintId of the entry visited just
                                        // before it. Example, ids newest to oldest 7, 7, 3, all
                                        // unread: detail, detail, then 3 differs and dest becomes
                                        // ComplainActivity for good.
                                        if (i1 == (jsonArraylength) || ((complaintId1 == data1.getInt("complaintId")) && isChange == 0)) {
                                            dest = ComplainDetailsScreen.class;
                                        } else {
                                            dest = ComplainActivity.class;
                                            isChange = 1;
                                        }
                                    }
                                    // Updated for read entries too, so a read entry in between
                                    // still sets the id used by the next comparison. An entry
                                    // without complaintId throws and ends processing.
                                    complaintId1 = data1.getInt("complaintId");
                                }
                                // The summary counts unread entries beyond seven: 10 unread give
                                // seven lines and "3 more message"; exactly 7 give no summary.
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The tap opens the detail screen when the grouping rule held
                                // across all unread entries, otherwise the complaint list screen.
                                Intent jsonnotification = new Intent(this, dest);
                                JSONObject complainJsonObj1 = new JSONObject(notificationMessage);
                                int complainNotificationTypeId1 = complainJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = complainJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                // The extras describe only the newest message, even though the
                                // inbox shows several.
                                bundle.putSerializable("complainId", dataList1.getInt("complaintId"));
                                bundle.putString("message", controlName2);
                                // isChecked 2 is set here but not in the single-message branch of
                                // control 1.
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putInt("id", 1);
                                jsonnotification.putExtra("bundleComplainId", bundle);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // The back stack is built for whichever screen dest picked.
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(dest);
                                stackBuilder.addNextIntent(jsonnotification);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                // Unlike the single-message branch, this one auto-cancels. The
                                // pending intent is attached only through the "show message"
                                // action button, not as the content intent.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setContentText(controlName2).setStyle(inboxStyle).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                // Same id as the single branch, so this inbox version replaces any
                                // single notification of this type.
                                notificationManager.notify(complainNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                        // Control 2 follows the control 1 flow on the same "module1" group; its
                        // bundles carry isChecked 2 and id 2.
                        case 2: {
                            String visitorName;
                            JSONArray jsonArray = new JSONArray();
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module1");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            // The walk direction does not matter here, because only the unread
                            // total j is used.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            // Parsed again from the raw text, separately from obj, for the
                            // notification id and text.
                            JSONObject complainJsonObj = new JSONObject(notificationMessage);
                            int complainNotificationTypeId = complainJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = complainJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries in "module1" yet: store the message and post a
                            // single big-text notification that opens ComplainDetailsScreen.
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module1", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // The single branch opens the complaint detail directly with the
                                // message's complaintId.
                                notificationIntent = new Intent(this, ComplainDetailsScreen.class);
                                bundle.putSerializable("complainId", dataList.getInt("complaintId"));
                                bundle.putString("message", controlName);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                notificationIntent.putExtra("bundleComplainId", bundle);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ComplainDetailsScreen.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                notificationManager.notify(complainNotificationTypeId, notificationBuilder.build());


                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                // Remove then put leaves "module1" holding the array with this
                                // message appended at the end.
                                prefData.remove("module1");
                                prefData.put("module1", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // Reads back the saved array so the loop sees the appended entry
                                // at the last index.
                                jsonArray = prefData.getJSONArray("module1");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                int complaintId1 = 0;
                                Class dest = null;
                                int isChange = 0;
                                // Walks oldest to newest, so here the inbox lines start with the
                                // oldest unread messages, the reverse of control 1.
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    boolean isRead1 = obj1.getBoolean("isRead");
                                    if (isRead1 == false) {
                                        if (indexMore <= 6)
                                            inboxStyle.addLine("Ticket message - " + controlName1);
                                        indexMore++;
                                        // The last pass is the appended entry, which is unread, so
                                        // the "jsonArray.length() - 1 == i1" clause sets dest to
                                        // ComplainDetailsScreen on that pass, whatever the earlier
                                        // passes chose.
                                        if ((i1 != 0 && complaintId1 == data1.getInt("complaintId") && isChange == 0) || jsonArray.length() - 1 == i1)
                                            dest = ComplainDetailsScreen.class;
                                        else {
                                            dest = ComplainActivity.class;
                                            isChange = 1;
                                        }
                                    }
                                    // Holds the previous entry's complaintId for the comparison
                                    // above; each stored entry must have complaintId or processing
                                    // ends.
                                    complaintId1 = data1.getInt("complaintId");
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // dest comes from the loop above; the extras again describe only
                                // the newest message.
                                Intent jsonnotification = new Intent(this, dest);
                                JSONObject complainJsonObj1 = new JSONObject(notificationMessage);
                                int complainNotificationTypeId1 = complainJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = complainJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putSerializable("complainId", dataList1.getInt("complaintId"));
                                bundle.putString("message", controlName2);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                jsonnotification.putExtra("bundleComplainId", bundle);
                                Bitmap largeIcon2 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                stackBuilder = TaskStackBuilder.create(this);
                                // The back stack follows the screen picked by the loop.
                                stackBuilder.addParentStack(dest);
                                stackBuilder.addNextIntent(jsonnotification);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                // Auto-cancels; the pending intent is attached only as the action
                                // button.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon2).setContentTitle("My Apartment").setContentText(controlName2).setStyle(inboxStyle).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                // Replaces any type-1 notification already shown, since the id is
                                // the type number.
                                notificationManager.notify(complainNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                        // Control 3 repeats the control 2 flow on "module1" with id 3 in the
                        // bundles; its single branch uses its own intent, stack builder and
                        // pending-intent variables.
                        case 3: {
                            String visitorName;
                            JSONArray jsonArray = new JSONArray();
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module1");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject complainJsonObj = new JSONObject(notificationMessage);
                            int complainNotificationTypeId = complainJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = complainJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");

                            // No earlier unread entries: one big-text notification that opens
                            // ComplainDetailsScreen for this complaint.
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                // "module1" is replaced by the array that now ends with this
                                // message.
                                prefData.remove("module1");
                                prefData.put("module1", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // A separate intent variable for this branch, carrying the same
                                // extras layout as controls 1 and 2.
                                Intent notificationIntent1 = new Intent(this, ComplainDetailsScreen.class);
                                bundle.putSerializable("complainId", dataList.getInt("complaintId"));
                                bundle.putString("message", controlName);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 3);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                notificationIntent1.putExtra("bundleComplainId", bundle);


                                // Parents declared for ComplainDetailsScreen form the back stack.
                                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                stackBuilder1.addParentStack(ComplainDetailsScreen.class);
                                stackBuilder1.addNextIntent(notificationIntent1);

                                // Define the Notification's expanded message and Intent
                                PendingIntent contentIntent1 = stackBuilder1.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent1);
                                notificationManager.notify(complainNotificationTypeId, notificationBuilder.build());
                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module1");
                                prefData.put("module1", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module1");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                int complaintId1 = 0;
                                Class dest = null;
                                int isChange = 0;
                                // Oldest-to-newest walk as in control 2, so the first seven lines
                                // are the oldest unread ones.
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    boolean isRead1 = obj1.getBoolean("isRead");
                                    if (isRead1 == false) {
                                        if (indexMore <= 6)
                                            inboxStyle.addLine("Ticket message - " + controlName1);
                                        indexMore++;

                                        // As in control 2, the final pass over the appended entry
                                        // decides dest.
                                        if ((i1 != 0 && complaintId1 == data1.getInt("complaintId") && isChange == 0) || jsonArray.length() - 1 == i1)
                                            dest = ComplainDetailsScreen.class;
                                        else {
                                            dest = ComplainActivity.class;
                                            isChange = 1;
                                        }
                                    }
                                    complaintId1 = data1.getInt("complaintId");
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The intent targets the screen chosen by the loop.
                                Intent jsonnotification = new Intent(this, dest);
                                JSONObject complainJsonObj1 = new JSONObject(notificationMessage);
                                int complainNotificationTypeId1 = complainJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = complainJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putSerializable("complainId", dataList1.getInt("complaintId"));
                                bundle.putString("message", controlName2);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 3);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                jsonnotification.putExtra("bundleComplainId", bundle);
                                Bitmap largeIcon2 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(dest);
                                stackBuilder.addNextIntent(jsonnotification);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon2).setContentTitle("My Apartment").setContentText(controlName2).setStyle(inboxStyle).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                notificationManager.notify(complainNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                    }
                }
                break;
                // Type 2 uses the "module5" group for controls 5 and 6, and both branches of both
                // controls open MainActivity, each control with its own extra key for the bundle.
                case 2:
                {
                    Bitmap largeIcon;
                    PendingIntent contentIntent;
                    // Only controls 5 and 6 are handled under this type.
                    switch (controlId) {
                        case 5:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    // A history without a "module5" key throws here; the empty
                                    // array created above is used instead.
                                    jsonArray = prefData.getJSONArray("module5");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            // Counts unread entries already in "module5", from both control 5 and
                            // control 6.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject adminJsonObj = new JSONObject(notificationMessage);
                            int adminNotificationTypeId = adminJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = adminJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries in "module5": a single big-text notification that
                            // auto-cancels and opens MainActivity with the extra
                            // "bundleroleexpired".
                            if (j == 0) {

                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                // Appended as a JSON string at the end, keeping arrival order.
                                jsonArray.put(obj.toString());
                                prefData.put("module5", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // The bundle here holds only the message, flags and count; type 2
                                // payloads need no id beyond controlMessage.
                                Intent notificationIntent = new Intent(this, MainActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("message", controlName);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 5);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                notificationIntent.putExtra("bundleroleexpired", bundle);

                                // The back stack comes from MainActivity's declared parents.
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(MainActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // Big-text notification with auto-cancel, using the user's
                                // notification sound.
                                notificationBuilder = new NotificationCompat.Builder(this).setLargeIcon(largeIcon).setSmallIcon(R.drawable.small_app_icon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                // Posted under the type id, replacing any type-2 notification
                                // already shown.
                                notificationManager.notify(adminNotificationTypeId, notificationBuilder.build());

                            }
                            else {
                                // Earlier unread entries exist: store this one, then list unread
                                // entries of "module5" in one inbox notification.
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module5");
                                prefData.put("module5", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // Reads back the saved array so the new entry is included.
                                jsonArray = prefData.getJSONArray("module5");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                // Newest first. Lines are the raw controlMessage text, without the
                                // "Ticket message - " prefix that the complaint inbox adds.
                                for (int i1 = jsonArray.length() - 1; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    String jsonArray2 = controlName1;
                                    // Logs each stored message at error level while the inbox is
                                    // built.
                                    Log.e("jsonArray" + i1, jsonArray2);
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                            inboxStyle.addLine(controlName1);
                                        indexMore++;
                                    }
                                }
                                // Same seven-line limit and summary rule as elsewhere: 9 unread
                                // give "2 more message".
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The inbox tap also lands on MainActivity; this bundle has no
                                // isChecked entry, unlike the single branch.
                                Intent notificationIntent = new Intent(this, MainActivity.class);
                                JSONObject adminJsonObj1 = new JSONObject(notificationMessage);
                                int adminNotificationTypeId1 = adminJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = adminJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                // A new bundle per branch, so only this message's extras are sent.
                                Bundle bundle = new Bundle();
                                bundle.putString("message", controlName2);
                                bundle.putInt("id", 5);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                notificationIntent.putExtra("bundleroleexpired", bundle);


                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(MainActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // Auto-cancels; the pending intent is attached only as the "show
                                // message" action.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(controlName2).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                // Same id as the single branch, so the inbox replaces it.
                                notificationManager.notify(adminNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                        // Control 6 shares "module5" with control 5, so unread counts and inbox
                        // lines mix both; its bundle goes under "bundlnewresidentregisterd" with
                        // id 6.
                        case 6:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    // A history without a "module5" key throws; the empty array is
                                    // kept.
                                    jsonArray = prefData.getJSONArray("module5");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject adminJsonObj = new JSONObject(notificationMessage);
                            int adminNotificationTypeId = adminJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = adminJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries: a single big-text notification opening
                            // MainActivity.
                            if (j == 0) {

                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module5", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                Intent notificationIntent = new Intent(this, MainActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("message", controlName);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 6);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                // The extra key differs from control 5's, so MainActivity can tell
                                // the two controls apart by which extra is present.
                                notificationIntent.putExtra("bundlnewresidentregisterd", bundle);

                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(MainActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // Auto-cancelling big-text notification with the user's sound.
                                notificationBuilder = new NotificationCompat.Builder(this).setLargeIcon(largeIcon).setSmallIcon(R.drawable.small_app_icon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                notificationManager.notify(adminNotificationTypeId, notificationBuilder.build());

                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module5");
                                prefData.put("module5", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module5");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                // Newest first, with plain controlMessage lines.
                                for (int i1 = (jsonArray.length() - 1); i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                            inboxStyle.addLine(controlName1);
                                        indexMore++;
                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The inbox tap opens MainActivity with the same extra key as the
                                // single branch.
                                Intent notificationIntent = new Intent(this, MainActivity.class);
                                JSONObject adminJsonObj1 = new JSONObject(notificationMessage);
                                int adminNotificationTypeId1 = adminJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = adminJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                Bundle bundle = new Bundle();
                                bundle.putString("message", controlName2);
                                bundle.putInt("id", 6);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                // id 6 and isChecked 2 are both set in this inbox bundle.
                                notificationIntent.putExtra("bundlnewresidentregisterd", bundle);


                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(MainActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(controlName2).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                notificationManager.notify(adminNotificationTypeId1, notificationBuilder.build());
                            }

                        }
                        break;
                    }
                }
                break;

                // Type 3 uses the "module4" group and data.suggestionId; controls 4 and 14 post
                // the same notifications, and both put id 4 in the bundle.
                case 3:
                {
                    Intent notificationIntent;
                    TaskStackBuilder stackBuilder;
                    Bitmap largeIcon;
                    PendingIntent contentIntent;
                    // One bundle per message, filled by whichever branch runs.
                    Bundle bundle = new Bundle();
                    switch (controlId) {
                        case 4:
                        {
                            String visitorName;
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                // A history without a "module4" key throws; the empty array is
                                // used.
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module4");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            // Counts unread entries already in "module4", from both controls.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject complainJsonObj = new JSONObject(notificationMessage);
                            int complainNotificationTypeId = complainJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = complainJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries in "module4": a single big-text notification that
                            // opens the suggestion detail.
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module4", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();

                                // SuggestionDetailActivity gets the bundle as
                                // "bundleSuggestionId", with suggestionId stored as a Serializable
                                // Integer.
                                notificationIntent = new Intent(this, SuggestionDetailActivity.class);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 4);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putSerializable("suggestionId", dataList.getInt("suggestionId"));
                                notificationIntent.putExtra("bundleSuggestionId", bundle);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(SuggestionDetailActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // Auto-cancelling big-text notification with the user's sound.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                notificationManager.notify(complainNotificationTypeId, notificationBuilder.build());


                            }
                            else {
                                // Earlier unread entries exist: append this one and build an inbox
                                // with a grouped tap target.
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module4");
                                prefData.put("module4", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module4");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                int suggestionId1 = 0;
                                Class dest = null;
                                int isChange = 0;
                                // Index of the appended entry; the walk goes newest to oldest as
                                // in the control 1 complaint inbox.
                                int jsonArraylength = jsonArray.length() - 1;
                                String controlName1;
                                // Lines are the raw controlMessage text, newest first, at most
                                // seven.
                                for (int i1 = jsonArraylength; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");

                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;
                                        // Same grouping rule as for complaints, keyed on
                                        // suggestionId: the detail screen only while every unread
                                        // entry matches the id of the entry visited just before
                                        // it, otherwise SuggestionBoxActivity.
                                        if (i1 == (jsonArraylength) || ((suggestionId1 == data1.getInt("suggestionId")) && isChange == 0)) {
                                            dest = SuggestionDetailActivity.class;
                                        } else {
                                            // Once set, isChange keeps the target on
                                            // SuggestionBoxActivity for the rest of the walk.
                                            dest = SuggestionBoxActivity.class;
                                            isChange = 1;
                                        }
                                    }
                                    // Recorded for read entries too; an entry without suggestionId
                                    // throws and ends processing.
                                    suggestionId1 = data1.getInt("suggestionId");
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // dest is set because the first pass always visits the appended,
                                // unread entry.
                                Intent jsonnotification = new Intent(this, dest);
                                JSONObject complainJsonObj1 = new JSONObject(notificationMessage);
                                int complainNotificationTypeId1 = complainJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = complainJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putString("message", dataList1.getString("controlMessage"));
                                bundle.putInt("id", 4);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putSerializable("suggestionId", dataList1.getInt("suggestionId"));
                                jsonnotification.putExtra("bundleSuggestionId", bundle);
                                Bitmap largeIcon2 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(dest);
                                stackBuilder.addNextIntent(jsonnotification);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                // Auto-cancels; the pending intent is attached only as the action
                                // button.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon2).setContentTitle("My Apartment").setContentText(controlName2).setStyle(inboxStyle).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                notificationManager.notify(complainNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                        // Control 14 repeats control 4's handling, history group, target screens
                        // and bundle contents, including id 4.
                        case 14:
                        {
                            String visitorName;
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module4");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject complainJsonObj = new JSONObject(notificationMessage);
                            int complainNotificationTypeId = complainJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = complainJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries: one big-text notification opening
                            // SuggestionDetailActivity.
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module4", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                notificationIntent = new Intent(this, SuggestionDetailActivity.class);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 4);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putSerializable("suggestionId", dataList.getInt("suggestionId"));
                                notificationIntent.putExtra("bundleSuggestionId", bundle);


                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(SuggestionDetailActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                notificationManager.notify(complainNotificationTypeId, notificationBuilder.build());

                            }
                            else {
                                String controlName1;
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module4");
                                prefData.put("module4", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // Reads back the saved array so the newest entry is at the last
                                // index.
                                jsonArray = prefData.getJSONArray("module4");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                int suggestionId1 = 0;
                                Class dest = null;
                                int isChange = 0;
                                int jsonArraylength = jsonArray.length() - 1;

                                for (int i1 = jsonArraylength; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");

                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;
                                        // Same grouping rule as control 4 on suggestionId.
                                        if (i1 == (jsonArraylength) || ((suggestionId1 == data1.getInt("suggestionId")) && isChange == 0)) {
                                            dest = SuggestionDetailActivity.class;
                                        } else {
                                            dest = SuggestionBoxActivity.class;
                                            isChange = 1;
                                        }
                                    }
                                    suggestionId1 = data1.getInt("suggestionId");
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                Intent jsonnotification = new Intent(this, dest);
                                JSONObject complainJsonObj1 = new JSONObject(notificationMessage);
                                int complainNotificationTypeId1 = complainJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = complainJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putString("message", dataList1.getString("controlMessage"));
                                bundle.putInt("id", 4);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putSerializable("suggestionId", dataList1.getInt("suggestionId"));
                                jsonnotification.putExtra("bundleSuggestionId", bundle);
                                Bitmap largeIcon2 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(dest);
                                stackBuilder.addNextIntent(jsonnotification);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon2).setContentTitle("My Apartment").setContentText(controlName2).setStyle(inboxStyle).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                notificationManager.notify(complainNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                    }
                }
                break;

                // Type 4 handles control 7 only, using the "module6" group and data.noticeId; both
                // branches open NoticeBoardActivity.
                case 4:
                {
                    Bitmap largeIcon;
                    PendingIntent contentIntent;
                    Bundle bundle = new Bundle();
                    Intent notificationIntent;
                    // Any controlId other than 7 posts nothing for this type.
                    switch (controlId) {
                        case 7:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    // A history without a "module6" key throws; the empty array is
                                    // kept.
                                    jsonArray = prefData.getJSONArray("module6");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject adminJsonObj = new JSONObject(notificationMessage);
                            int adminNotificationTypeId = adminJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = adminJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries in "module6": store the message with its notice id
                            // suffix and post a single notification.
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                // The stored text gains " #" and the notice id: "Lift service"
                                // with noticeId 42 is saved as "Lift service #42". Putting
                                // dataList back under "data" is what makes obj carry the change,
                                // since dataList came from a separate parse.
                                dataList.put("controlMessage", controlName + " #" + dataList.getInt("noticeId"));
                                obj.put("data", dataList);

                                jsonArray.put(obj.toString());
                                prefData.put("module6", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();

                                notificationIntent = new Intent(this, NoticeBoardActivity.class);
                                // Taken from the changed dataList, so this extra includes the "
                                // #id" suffix.
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                // noticeId goes in as an int here, while the inbox branch stores
                                // it with putSerializable.
                                bundle.putInt("noticeId", dataList.getInt("noticeId"));
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 7);
                                notificationIntent.putExtra("bundleNoticeId", bundle);
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(NoticeBoardActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // The expanded text is the plain message, while the collapsed line
                                // adds " #" and the notice id.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName + " #" + dataList.getInt("noticeId")).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                // Posted under the type id, replacing any type-4 notification
                                // already shown.
                                notificationManager.notify(adminNotificationTypeId, notificationBuilder.build());


                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                // Same suffix as the single branch, so every stored notice line
                                // ends with its id.
                                dataList.put("controlMessage", controlName + " #" + dataList.getInt("noticeId"));
                                obj.put("data", dataList);

                                jsonArray.put(obj.toString());
                                prefData.remove("module6");
                                prefData.put("module6", jsonArray);


                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // Reads back the saved array, with the suffixed entry last.
                                jsonArray = prefData.getJSONArray("module6");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                // Newest first; these lines come from the stored history, so they
                                // show the " #id" suffix.
                                for (int i1 = jsonArray.length() - 1; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    String jsonArray2 = controlName1;
                                    // Logs each stored notice line at error level.
                                    Log.e("jsonArray" + i1, jsonArray2);
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                            inboxStyle.addLine(controlName1);
                                        indexMore++;
                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The inbox tap opens NoticeBoardActivity, the same screen as the
                                // single branch.
                                Intent notificationIntent1 = new Intent(this, NoticeBoardActivity.class);
                                JSONObject adminJsonObj1 = new JSONObject(notificationMessage);
                                int adminNotificationTypeId1 = adminJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = adminJsonObj1.getJSONObject("data");
                                // Parsed fresh from the raw message, so controlName2 and the
                                // "message" extra lack the suffix that the stored entry has.
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putString("message", dataList1.getString("controlMessage"));
                                // noticeId is stored as a Serializable Integer in this branch.
                                bundle.putSerializable("noticeId", dataList1.getInt("noticeId"));
                                bundle.putInt("id", 7);
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                notificationIntent1.putExtra("bundleNoticeId", bundle);


                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(NoticeBoardActivity.class);
                                stackBuilder.addNextIntent(notificationIntent1);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // Auto-cancels; the pending intent is attached only as the action
                                // button.
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(controlName2).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                notificationManager.notify(adminNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                    }
                }
                break;

                // Type 5 messages carry data.visitorDetail and share the "module2" group across
                // controls 8, 9, 11 and 12.
                case 5:
                {
                    // One bundle for whichever control runs.
                    Bundle bundle = new Bundle();
                    switch (controlId) {
                        // Control 8 always stores the message, skipping the unread check, and then
                        // uses the request's age to decide whether to open a screen at once, add
                        // to a grouped notification or show a missed-call notification.
                        case 8:
                        {
                            JSONArray jsonArray = new JSONArray();
                            try {
                                // A history without a "module2" key throws; the empty array is
                                // used.
                                if (!prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = prefData.getJSONArray("module2");
                                else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName1 = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    obj1.getBoolean("isRead");
                            }
                            // The raw message is parsed again; its data.visitorDetail drives
                            // everything below.
                            JSONObject visitorJsonObj = new JSONObject(notificationMessage);
                            int visitorNotificationTypeId = visitorJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = visitorJsonObj.getJSONObject("data");
                            String visitorName = dataList.getString("controlMessage");
                            // The entry is appended to "module2" unconditionally; this control
                            // does not choose between single and inbox based on earlier unread
                            // entries.
                            obj.put("isRead", false);
                            obj.put("time", System.currentTimeMillis());
                            obj.put("NotificationId", Utility.getNotificationCount(this));
                            jsonArray.put(obj.toString());
                            // put replaces "module2" with the array that now ends with this entry.
                            prefData.put("module2", jsonArray);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("notificationmessage", prefData.toString()); // value to store
                            editor.commit();
                            editor.apply();
                            // ArrayHelper.getArray and saveArray read and write string lists by
                            // name. The visitor's controlMessage is appended to both
                            // "NOTIFICATION_NEW_VISITOR_REQUEST" and "visitorRequestmessage"
                            // before any notification decision.
                            ArrayHelper arrayHelper = new ArrayHelper(MyFirebaseMessagingService.this);
                            ArrayList<String> arrayList = arrayHelper.getArray("NOTIFICATION_NEW_VISITOR_REQUEST", MyFirebaseMessagingService.this);
                            arrayList.size();
                            String current = visitorName;
                            JSONObject jsonObject = dataList.getJSONObject("visitorDetail");
                            // requestTime is read as epoch milliseconds, since it is passed
                            // straight to new Date, whatever the variable names suggest.
                            Long startMinutes = jsonObject.getLong("requestTime");
                            Long endMinutes = System.currentTimeMillis();
                            // Whole-minute age of the request. Example: requestTime 600000 and now
                            // 1499999 give 24 - 10 = 14 minutes.
                            int differenceTime = minutesDiff(new Date(startMinutes), new Date(endMinutes));
                            arrayList.add(current);
                            arrayHelper.saveArray("NOTIFICATION_NEW_VISITOR_REQUEST", arrayList);
                            // The same visitor text also goes into "visitorRequestmessage".
                            ArrayList<String> arrayDeletebooking = arrayHelper.getArray("visitorRequestmessage", MyFirebaseMessagingService.this);
                            arrayDeletebooking.add(current);
                            arrayHelper.saveArray("visitorRequestmessage", arrayDeletebooking);

                            // Requests up to 15 minutes old take the live path: an age of 14
                            // passes, 16 goes to the missed-call branch. A requestTime in the
                            // future gives a negative age and also passes.
                            if (15 >= differenceTime) {
                                // "arrayListVisitorRequest" holds the visitor names collected for
                                // the grouped notification below.
                                ArrayList<String> arrayList1 = arrayHelper.getArray("arrayListVisitorRequest", MyFirebaseMessagingService.this);
                                // With that list empty, the request opens a full screen at once.
                                // This method adds names to the list only when it is already
                                // non-empty.
                                if (arrayList1.size() == 0) {
                                    SharedPreferences.Editor editor1 = prefs.edit();
                                    // The whole data object is kept under "visitorDetail" in
                                    // preferences before the screen starts; apply() saves it
                                    // asynchronously.
                                    editor1.putString("visitorDetail", dataList.toString()); // value to store
                                    editor1.apply();
                                    // visitorId and visitorName must be present in visitorDetail;
                                    // a missing one throws and is caught at the bottom.
                                    int visitorId = jsonObject.getInt("visitorId");
                                    String visitorName3 = jsonObject.getString("visitorName");
                                    bundle.putSerializable("visitorId", visitorId);
                                    bundle.putInt("visitorId1", visitorId);
                                    // The screen gets visitorDetail as JSON text plus visitorId
                                    // both as a Serializable and as an int under "visitorId1".
                                    bundle.putString("visitorDetail", jsonObject.toString());
                                    bundle.putString("message", dataList.getString("controlMessage"));
                                    bundle.putInt("id", 8);
                                    bundle.putInt("isChecked", 2);
                                    // An intent with no component yet; setClassName below supplies
                                    // it.
                                    Intent jsonnotification1 = new Intent();
                                    jsonnotification1.putExtra("bundleVisitorId", bundle);
                                    // The target is named by package and class strings, so
                                    // renaming that activity requires changing this text. An
                                    // unresolvable target throws ActivityNotFoundException, which
                                    // propagates to onMessageReceived.
                                    jsonnotification1.setClassName("com.alnora.myapartment", "com.alnora.myapartment.gatekeeper.VisitorRquestReminderActivity");
                                    // CLEAR_TOP reuses an existing instance by closing the
                                    // activities above it; NEW_TASK is required when an activity
                                    // is started from a service context.
                                    jsonnotification1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    jsonnotification1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // No notification is posted in this branch; the screen itself
                                    // is the alert.
                                    this.startActivity(jsonnotification1);
                                } else {
                                    // Failures in the grouped path are logged here, so they do not
                                    // reach the outer catch.
                                    try {
                                        NotificationCompat.InboxStyle inboxStyle =
                                                new NotificationCompat.InboxStyle();

                                        int visitorId = jsonObject.getInt("visitorId");
                                        String visitorName2 = dataList.getJSONObject("visitorDetail").getString("visitorName");
                                        // This list collects the visitor's name, not the
                                        // controlMessage, and the inbox shows those names.
                                        arrayList1.add(visitorName2);
                                        // Saved before the notification is built, so the name
                                        // stays listed even if posting fails.
                                        arrayHelper.saveArray("arrayListVisitorRequest", arrayList1);
                                        inboxStyle.setBigContentTitle("My Apartment");
                                        // Lists pending names in insertion order, at most seven
                                        // lines.
                                        for (int i1 = 0; i1 < arrayList1.size(); i1++) {
                                            if (i1 <= 6)
                                                inboxStyle.addLine("Visitor Request : " + arrayList1.get(i1));

                                        }
                                        // 9 names give seven lines and a summary of "2 " followed
                                        // by the summarytext string.
                                        if (arrayList1.size() > 7) {
                                            inboxStyle.setSummaryText((arrayList1.size() - 7) + " " + getResources().getString(R.string.summarytext));
                                        }
                                        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());
                                        // A separate bundle for the GatekeeperActivity intent; the
                                        // case-level bundle is not used here.
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putSerializable("visitorId", visitorId);
                                        bundle1.putInt("visitorId1", visitorId);
                                        bundle1.putString("visitorDetail", dataList.getJSONObject("visitorDetail").toString());
                                        bundle1.putString("message", dataList.getString("controlMessage"));
                                        bundle1.putInt("id", 8);
                                        // notification_message is a fixed 123 here, not the
                                        // running count.
                                        bundle1.putInt("notification_message", 123);

                                        // Missed-call icon, the visitor's name as title, and the
                                        // visitor-request sound chosen above.
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.miss_callicon).setContentTitle(visitorName2).setStyle(inboxStyle).setContentText("missed visitor call").setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(visitorRequestSoundUri);
                                        // Taps open GatekeeperActivity with the visitor's bundle.
                                        Intent resultIntent = new Intent(this, GatekeeperActivity.class);
                                        resultIntent.putExtra("bundleVisitorId", bundle1);
                                        TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                        stackBuilder1.addParentStack(GatekeeperActivity.class);
                                        stackBuilder1.addNextIntent(resultIntent);
                                        // The request code is the visitorId, so each visitor gets
                                        // a pending intent of its own rather than sharing the
                                        // request-code-0 one used elsewhere.
                                        PendingIntent resultPendingIntent = stackBuilder1.getPendingIntent(visitorId, PendingIntent.FLAG_UPDATE_CURRENT);
                                        builder.setContentIntent(resultPendingIntent);
                                        // The same pending intent serves as content intent and as
                                        // the "show message" button.
                                        builder.addAction(R.drawable.ic_action_notification, "show message",
                                                resultPendingIntent);
                                        // Adds Accept and Reject buttons that broadcast to
                                        // NotificationActionReceiver.
                                        addVisitorAnswers(builder, visitorId);
                                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        // The fixed id 12 differs from the type ids 1 to 7 used by
                                        // other branches, so visitor-request notifications replace
                                        // only each other.
                                        mNotificationManager.notify(12, builder.build());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else {
                                // Request older than 15 minutes: a missed-call notification that
                                // opens VisitorDetailActivity and still offers Accept and Reject.
                                String visitorName1 = dataList.getJSONObject("visitorDetail").getString("visitorName");
                                int visitorId = jsonObject.getInt("visitorId");
                                Bundle bundle1 = new Bundle();
                                bundle1.putSerializable("visitorId", visitorId);
                                bundle1.putInt("visitorId1", visitorId);
                                // The screen gets the raw visitorDetail object as JSON text.
                                bundle1.putString("visitorDetail", jsonObject.toString());
                                bundle1.putString("message", dataList.getString("controlMessage"));
                                bundle1.putInt("id", 8);
                                bundle1.putInt("notification_message", 123);

                                // setAutoCancel(false) keeps it in the shade after a tap; it has
                                // no large icon and no inbox style.
                                NotificationCompat.Builder notificationBuilder1 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.miss_callicon).setContentTitle(visitorName1).setContentText("missed visitor call").setPriority(Notification.PRIORITY_HIGH).setAutoCancel(false).setSound(visitorRequestSoundUri);
                                // The missed-call tap goes to the visitor's detail screen.
                                Intent resultIntent = new Intent(this, VisitorDetailActivity.class);
                                resultIntent.putExtra("bundleVisitorId", bundle1);

                                TaskStackBuilder stackBuilder2 = TaskStackBuilder.create(this);
                                stackBuilder2.addParentStack(VisitorDetailActivity.class);
                                stackBuilder2.addNextIntent(resultIntent);
                                // Request code visitorId keeps this pending intent separate per
                                // visitor.
                                PendingIntent resultPendingIntent = stackBuilder2.getPendingIntent(visitorId, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder1.setContentIntent(resultPendingIntent);
                                // Accept and Reject are offered here too.
                                addVisitorAnswers(notificationBuilder1, visitorId);
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Same fixed id 12 as the live-request notification, so one
                                // replaces the other.
                                mNotificationManager.notify(12, notificationBuilder1.build());
                            }
                        }
                        break;
                        // Control 9 uses the common pattern on "module2": a single notification
                        // opening VisitorDetailActivity, or an inbox opening GatekeeperActivity.
                        case 9:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module2");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject visitorJsonObj = new JSONObject(notificationMessage);
                            int visitorNotificationTypeId = visitorJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = visitorJsonObj.getJSONObject("data");
                            String visitorName = dataList.getString("controlMessage");
                            // No unread entries in "module2": store and post a single big-text
                            // notification.
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module2", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // The single branch opens the visitor's detail screen.
                                Intent jsonnotification = new Intent(this, VisitorDetailActivity.class);
                                // visitorDetail must be present; its visitorId is stored as a
                                // Serializable Integer and the whole object as JSON text.
                                JSONObject jsonObject = dataList.getJSONObject("visitorDetail");
                                bundle.putSerializable("visitorId", jsonObject.getInt("visitorId"));
                                bundle.putString("visitorDetail", jsonObject.toString());
                                bundle.putString("message", dataList.getString("controlMessage"));
                                // This single-branch bundle has no "id" entry; the inbox branch
                                // sets id 9.
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                jsonnotification.putExtra("bundleVisitorId", bundle);
                                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                stackBuilder1.addParentStack(VisitorDetailActivity.class);
                                stackBuilder1.addNextIntent(jsonnotification);
                                PendingIntent contentIntent1 = stackBuilder1.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                NotificationCompat.Builder notificationBuilde1 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(visitorName)).setContentText(visitorName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);
                                notificationBuilde1.setContentIntent(contentIntent1);
                                // Posted under the type id, replacing any type-5 notification that
                                // used that id.
                                notificationManager.notify(visitorNotificationTypeId, notificationBuilde1.build());
                            }
                            else {
                                // Earlier unread entries exist: append and show an inbox.
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module2");
                                prefData.put("module2", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module2");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                // Newest first; lines are the raw controlMessage text.
                                for (int i1 = jsonArray.length() - 1; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;

                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The inbox tap opens GatekeeperActivity rather than a single
                                // visitor's screen.
                                Intent jsonnotification = new Intent(this, GatekeeperActivity.class);
                                JSONObject jsonObject = dataList.getJSONObject("visitorDetail");
                                bundle.putSerializable("visitorId", jsonObject.getInt("visitorId"));
                                bundle.putString("visitorDetail", jsonObject.toString());
                                bundle.putString("message", dataList.getString("controlMessage"));
                                // id 9 marks this control in the inbox bundle.
                                bundle.putInt("id", 9);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                jsonnotification.putExtra("bundleVisitorId", bundle);
                                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                stackBuilder1.addParentStack(GatekeeperActivity.class);
                                stackBuilder1.addNextIntent(jsonnotification);
                                PendingIntent contentIntent1 = stackBuilder1.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                NotificationCompat.Builder notificationBuilde1 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(visitorName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilde1.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent1);
                                // Auto-cancels; the pending intent is attached only as the action
                                // button.
                                notificationManager.notify(visitorNotificationTypeId, notificationBuilde1.build());
                            }
                        }
                        break;
                        // Control 11 matches control 9, except that its bundles carry id 11 and
                        // isChecked 2, and its inbox lists the oldest entries first.
                        case 11:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module2");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject visitorJsonObj = new JSONObject(notificationMessage);
                            int visitorNotificationTypeId = visitorJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = visitorJsonObj.getJSONObject("data");
                            String visitorName = dataList.getString("controlMessage");
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module2", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                Intent jsonnotification = new Intent(this, VisitorDetailActivity.class);
                                JSONObject jsonObject = dataList.getJSONObject("visitorDetail");
                                bundle.putSerializable("visitorId", jsonObject.getInt("visitorId"));
                                bundle.putString("visitorDetail", jsonObject.toString());
                                // The single-branch bundle here carries isChecked 2 and id 11.
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("id", 11);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                jsonnotification.putExtra("bundleVisitorId", bundle);
                                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                stackBuilder1.addParentStack(VisitorDetailActivity.class);
                                stackBuilder1.addNextIntent(jsonnotification);
                                PendingIntent contentIntent1 = stackBuilder1.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                NotificationCompat.Builder notificationBuilde1 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(visitorName)).setContentText(visitorName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);
                                notificationBuilde1.setContentIntent(contentIntent1);
                                notificationManager.notify(visitorNotificationTypeId, notificationBuilde1.build());
                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module2");
                                prefData.put("module2", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module2");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                // Oldest to newest, so the first seven lines are the oldest unread
                                // visitor messages.
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;
                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The inbox tap opens GatekeeperActivity.
                                Intent jsonnotification = new Intent(this, GatekeeperActivity.class);
                                JSONObject jsonObject = dataList.getJSONObject("visitorDetail");
                                bundle.putSerializable("visitorId", jsonObject.getInt("visitorId"));
                                bundle.putString("visitorDetail", jsonObject.toString());
                                bundle.putInt("id", 11);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                jsonnotification.putExtra("bundleVisitorId", bundle);
                                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                stackBuilder1.addParentStack(GatekeeperActivity.class);
                                stackBuilder1.addNextIntent(jsonnotification);
                                PendingIntent contentIntent1 = stackBuilder1.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                NotificationCompat.Builder notificationBuilde1 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(visitorName).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilde1.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent1);
                                notificationManager.notify(visitorNotificationTypeId, notificationBuilde1.build());
                            }
                        }
                        break;
                        // Control 12 matches control 9, with id 12 and isChecked 2 in the inbox
                        // bundle.
                        case 12:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module2");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject visitorJsonObj = new JSONObject(notificationMessage);
                            int visitorNotificationTypeId = visitorJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = visitorJsonObj.getJSONObject("data");
                            String visitorName = dataList.getString("controlMessage");
                            if (j == 0) {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module2", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                Intent jsonnotification = new Intent(this, VisitorDetailActivity.class);
                                JSONObject jsonObject = dataList.getJSONObject("visitorDetail");
                                bundle.putSerializable("visitorId", jsonObject.getInt("visitorId"));
                                bundle.putString("visitorDetail", jsonObject.toString());
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putString("message", dataList.getString("controlMessage"));
                                jsonnotification.putExtra("bundleVisitorId", bundle);
                                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                stackBuilder1.addParentStack(VisitorDetailActivity.class);
                                stackBuilder1.addNextIntent(jsonnotification);
                                PendingIntent contentIntent1 = stackBuilder1.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // setSound is called twice; the later call wins, so soundUri is
                                // the sound used.
                                NotificationCompat.Builder notificationBuilde1 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(visitorName)).setContentText(visitorName).setPriority(Notification.PRIORITY_HIGH).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setAutoCancel(true).setSound(soundUri);
                                notificationBuilde1.setContentIntent(contentIntent1);
                                notificationManager.notify(visitorNotificationTypeId, notificationBuilde1.build());
                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module2");
                                prefData.put("module2", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module2");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                for (int i1 = jsonArray.length() - 1; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;

                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // The inbox tap opens GatekeeperActivity with the newest visitor's
                                // details.
                                Intent jsonnotification = new Intent(this, GatekeeperActivity.class);
                                JSONObject jsonObject = dataList.getJSONObject("visitorDetail");
                                bundle.putSerializable("visitorId", jsonObject.getInt("visitorId"));
                                bundle.putString("visitorDetail", jsonObject.toString());
                                bundle.putInt("id", 12);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                jsonnotification.putExtra("bundleVisitorId", bundle);
                                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(this);
                                stackBuilder1.addParentStack(GatekeeperActivity.class);
                                stackBuilder1.addNextIntent(jsonnotification);
                                PendingIntent contentIntent1 = stackBuilder1.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                // As in the single branch, the second setSound replaces the first.
                                NotificationCompat.Builder notificationBuilde1 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon1).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(visitorName).setPriority(Notification.PRIORITY_HIGH).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setAutoCancel(true).setSound(soundUri);

                                notificationBuilde1.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent1);
                                // Posted under the type id, replacing the earlier single
                                // notification of this type.
                                notificationManager.notify(visitorNotificationTypeId, notificationBuilde1.build());
                            }
                        }
                        break;
                    }
                }
                break;

                // Type 6 uses the "module3" group. Controls 10 and 13 carry data.resourceId,
                // control 15 carries data.bookingId, and all three share the unread count.
                case 6:
                {
                    Intent notificationIntent;
                    TaskStackBuilder stackBuilder;
                    Bitmap largeIcon;
                    PendingIntent contentIntent;
                    // One bundle for whichever control runs.
                    Bundle bundle = new Bundle();
                    // Only controls 10, 13 and 15 are handled under this type.
                    switch (controlId) {
                        case 10:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    // A history without a "module3" key throws; the empty array is
                                    // kept.
                                    jsonArray = prefData.getJSONArray("module3");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject adminJsonObj = new JSONObject(notificationMessage);
                            int adminNotificationTypeId = adminJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = adminJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries in "module3": a single notification opening the
                            // resource's detail screen.
                            if (j == 0) {

                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module3", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // The single branch opens ResourceDetailActivity for
                                // data.resourceId.
                                notificationIntent = new Intent(this, ResourceDetailActivity.class);

                                bundle.putInt("isChecked", 2);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putInt("resourceId", dataList.getInt("resourceId"));
                                // The extra named "resourceId" holds the whole bundle, and the int
                                // resourceId sits inside it.
                                notificationIntent.putExtra("resourceId", bundle);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ResourceDetailActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                // Posted under the type id, replacing any type-6 notification
                                // already shown.
                                notificationManager.notify(adminNotificationTypeId, notificationBuilder.build());

                            }
                            else {
                                // Earlier unread entries exist: append and build an inbox of the
                                // "module3" lines.
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module3");
                                prefData.put("module3", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module3");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                for (int i1 = jsonArray.length() - 1; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;
                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // Inbox taps go to ResourcesList instead of the detail screen.
                                Intent notificationIntent1 = new Intent(this, ResourcesList.class);
                                JSONObject adminJsonObj1 = new JSONObject(notificationMessage);
                                int adminNotificationTypeId1 = adminJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = adminJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putInt("id", 10);
                                bundle.putString("message", dataList1.getString("controlMessage"));
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putInt("resourceId", dataList1.getInt("resourceId"));
                                // Same nested layout as the single branch: the bundle under the
                                // extra "resourceId".
                                notificationIntent1.putExtra("resourceId", bundle);


                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ResourcesList.class);
                                stackBuilder.addNextIntent(notificationIntent1);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(controlName2).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                // Same id as the single branch, so the inbox replaces it.
                                notificationManager.notify(adminNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                        // Control 13 is handled exactly like control 10, with id 13 in the inbox
                        // bundle.
                        case 13:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module3");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject adminJsonObj = new JSONObject(notificationMessage);
                            int adminNotificationTypeId = adminJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = adminJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries: a single notification opening
                            // ResourceDetailActivity.
                            if (j == 0) {

                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module3", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // The single branch bundle has no "id" entry, as in control 10.
                                notificationIntent = new Intent(this, ResourceDetailActivity.class);

                                bundle.putInt("isChecked", 2);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putInt("resourceId", dataList.getInt("resourceId"));
                                notificationIntent.putExtra("resourceId", bundle);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ResourceDetailActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                notificationManager.notify(adminNotificationTypeId, notificationBuilder.build());

                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module3");
                                prefData.put("module3", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module3");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                // Newest first; each line is also logged at error level.
                                for (int i1 = jsonArray.length() - 1; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    String jsonArray2 = controlName1;
                                    Log.e("jsonArray" + i1, jsonArray2);
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;
                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                Intent notificationIntent1 = new Intent(this, ResourcesList.class);
                                JSONObject adminJsonObj1 = new JSONObject(notificationMessage);
                                int adminNotificationTypeId1 = adminJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = adminJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putInt("id", 13);
                                bundle.putString("message", dataList1.getString("controlMessage"));
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                bundle.putInt("resourceId", dataList1.getInt("resourceId"));
                                notificationIntent1.putExtra("resourceId", bundle);


                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ResourcesList.class);
                                stackBuilder.addNextIntent(notificationIntent1);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(controlName2).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                notificationManager.notify(adminNotificationTypeId1, notificationBuilder.build());
                            }

                        }
                        break;
                        // Control 15 opens ResourceBookingDetailActivity with the bundle under
                        // "bundleNotification". A payload without bookingId throws after the
                        // history has been committed.
                        case 15:
                        {
                            JSONArray jsonArray = new JSONArray();
                            boolean isRead;
                            try {
                                if (!prefNotificationData.matches("NOPREFSAVED")) {
                                    jsonArray = prefData.getJSONArray("module3");
                                } else if (prefNotificationData.matches("NOPREFSAVED"))
                                    jsonArray = new JSONArray();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int j = 0;
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                JSONObject obj1 = new JSONObject(jsonArray.get(i).toString());
                                int notify_Id = obj1.getInt("notificationTypeId");
                                JSONObject data1 = obj1.getJSONObject("data");
                                String visitorName = data1.getString("controlMessage");
                                if (obj1.has("isRead"))
                                    if (obj1.getBoolean("isRead") == false)
                                        j++;
                            }
                            JSONObject adminJsonObj = new JSONObject(notificationMessage);
                            int adminNotificationTypeId = adminJsonObj.getInt("notificationTypeId");
                            JSONObject dataList = adminJsonObj.getJSONObject("data");
                            String controlName = dataList.getString("controlMessage");
                            // No unread entries: a single notification opening the booking detail.
                            if (j == 0) {

                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.put("module3", jsonArray);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                // The booking detail screen, keyed by data.bookingId.
                                notificationIntent = new Intent(this, ResourceBookingDetailActivity.class);

                                bundle.putInt("isChecked", 2);
                                bundle.putString("message", dataList.getString("controlMessage"));
                                // bookingId is required; a missing one throws after the history
                                // write.
                                bundle.putInt("bookingId", dataList.getInt("bookingId"));
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                // Control 15 uses the extra key "bundleNotification", unlike the
                                // "resourceId" key of controls 10 and 13.
                                notificationIntent.putExtra("bundleNotification", bundle);
                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ResourceBookingDetailActivity.class);
                                stackBuilder.addNextIntent(notificationIntent);

                                // Define the Notification's expanded message and Intent
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setLargeIcon(largeIcon).setSmallIcon(R.drawable.small_app_icon).setContentTitle("My Apartment").setStyle(new NotificationCompat.BigTextStyle().bigText(controlName)).setContentText(controlName).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
                                notificationBuilder.setContentIntent(contentIntent);
                                // Posted under the type id, replacing any type-6 notification
                                // already shown.
                                notificationManager.notify(adminNotificationTypeId, notificationBuilder.build());

                            }
                            else {
                                obj.put("isRead", false);
                                obj.put("time", System.currentTimeMillis());
                                obj.put("NotificationId", Utility.getNotificationCount(this));
                                jsonArray.put(obj.toString());
                                prefData.remove("module3");
                                prefData.put("module3", jsonArray);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("notificationmessage", prefData.toString()); // value to store
                                editor.commit();
                                editor.apply();
                                jsonArray = prefData.getJSONArray("module3");
                                NotificationCompat.InboxStyle inboxStyle =
                                        new NotificationCompat.InboxStyle();
                                inboxStyle.setBigContentTitle("My Apartment");
                                int indexMore = 0;
                                for (int i1 = jsonArray.length() - 1; i1 >= 0; i1--) {
                                    JSONObject obj1 = new JSONObject(jsonArray.get(i1).toString());
                                    int notify_Id = obj1.getInt("notificationTypeId");
                                    JSONObject data1 = obj1.getJSONObject("data");
                                    String controlName1 = data1.getString("controlMessage");
                                    String jsonArray2 = controlName1;
                                    Log.e("jsonArray" + i1, jsonArray2);
                                    isRead = obj1.getBoolean("isRead");
                                    if (isRead == false) {
                                        if (indexMore <= 6)
                                        {
                                            inboxStyle.addLine(controlName1);
                                        }
                                        indexMore++;
                                    }
                                }
                                if (indexMore > 7)
                                    inboxStyle.setSummaryText((indexMore - 7) + " more message");
                                // Inbox taps also go to ResourcesList, with bookingId inside the
                                // same extra key.
                                Intent notificationIntent1 = new Intent(this, ResourcesList.class);
                                JSONObject adminJsonObj1 = new JSONObject(notificationMessage);
                                int adminNotificationTypeId1 = adminJsonObj1.getInt("notificationTypeId");
                                JSONObject dataList1 = adminJsonObj1.getJSONObject("data");
                                String controlName2 = dataList1.getString("controlMessage");
                                bundle.putInt("id", 15);
                                bundle.putString("message", dataList1.getString("controlMessage"));
                                bundle.putInt("isChecked", 2);
                                bundle.putInt("notification_message", Utility.getNotificationCount(this));
                                // The bundle carries bookingId, not resourceId, for this control.
                                bundle.putInt("bookingId", dataList1.getInt("bookingId"));
                                notificationIntent1.putExtra("bundleNotification", bundle);


                                stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addParentStack(ResourcesList.class);
                                stackBuilder.addNextIntent(notificationIntent1);
                                contentIntent = stackBuilder.getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                largeIcon = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher);
                                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_app_icon).setLargeIcon(largeIcon).setContentTitle("My Apartment").setStyle(inboxStyle).setContentText(controlName2).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setSound(soundUri);

                                notificationBuilder.addAction(R.drawable.ic_action_notification, "show message",
                                        contentIntent);
                                // The inbox replaces the single notification of this type.
                                notificationManager.notify(adminNotificationTypeId1, notificationBuilder.build());
                            }
                        }
                        break;
                    }
                }
                break;
                // Type 7 writes nothing to the history and hands the raw JSON text to
                // notificationSOS; the count was already bumped above.
                case 7:
                {
                    // Passes the unmodified payload, not obj, so the fields added above are not
                    // included.
                    notificationSOS(notificationMessage);
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
    /**
     * Opens AlertActivity on top of whatever is running, passing the full payload JSON under
     * "message". No notification is posted and nothing is stored for this type.
     */
    private void notificationSOS(String message) {
        Intent alertActivity = new Intent(this, AlertActivity.class);
        alertActivity.putExtra("message", message);
        // NEW_TASK is required because the context starting the activity is a service.
        alertActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alertActivity);
    }

    /** Accept and Reject on a visitor request's notification: broadcasts to NotificationActionReceiver with the visitor's id. */
    private void addVisitorAnswers(NotificationCompat.Builder builder, int visitorId) {
        // The receiver gets the visitor id inside a bundle under "bundleVisitor", the same nesting
        // the screen intents use.
        Bundle bundle = new Bundle();
        bundle.putInt("visitorId", visitorId);
        // Explicit component, so only NotificationActionReceiver gets the broadcast.
        Intent accept = new Intent(this, NotificationActionReceiver.class).setAction(ACCEPT_VISITING_REQUEST).putExtra("bundleVisitor", bundle);
        // The copy keeps the component and extras and changes only the action, which is enough for
        // the two PendingIntents to stay separate.
        Intent reject = new Intent(accept).setAction(REJECT_VISITING_REQUEST);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later visitor's buttons reuse these
        // PendingIntents with the new visitorId; since every visitor-request notification uses id
        // 12, only the newest one is on screen at a time.
        builder.addAction(R.drawable.ic_action_notification, getString(R.string.gatekeeper_accept),
                PendingIntent.getBroadcast(this, 0, accept, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.addAction(R.drawable.ic_action_notification, getString(R.string.gatekeeper_reject),
                PendingIntent.getBroadcast(this, 0, reject, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Whole-minute difference found by flooring each time to minutes before subtracting, so
     * crossing a minute boundary counts: 119999 ms to 120000 ms gives 2 - 1 = 1, while 0 to 59999
     * ms gives 0. The result is negative when laterDate is the earlier one.
     */
    public static int minutesDiff(Date earlierDate, Date laterDate)
    {
        // Either date null gives 0, which callers treat as a fresh request.
        if (earlierDate != null && laterDate != null) {
            // Integer division floors both epoch values; the long difference is cast to int.
            return (int)((laterDate.getTime() / 60000) - (earlierDate.getTime() / 60000));
        }
        return 0;
    }


}
