/*
 * Logs the current user out by posting the stored token and session id to the selected server's
 * logout URL on a background thread, then clearing the user's local state on the main thread. The
 * constructor picks the URL and starts the task itself; doInBackground returns the raw response
 * text, or null on any connection or read failure. onPostExecute parses a nested JSON reply:
 * "success", "logout" or a null result each reset shared preferences, empty the cached
 * content-provider tables and open the welcome screen, while any other reply leaves local state as
 * it is. An optional progress dialog spans the whole request.
 */
package com.alnora.myapartment.sync;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;

import com.alnora.myapartment.R;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params are the URL, token id and session id; the String result is the raw response body or null.
 */
public class LogOut extends AsyncTask<String, Void, String> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private boolean isProgressDialog;
    /**
     * Creating an instance starts the logout at once, so it must be built on the main thread as
     * AsyncTask.execute requires, and each instance runs only this once.
     */
    public LogOut(Activity activity, boolean isProgressDialog){
        this.activity = activity;
        this.isProgressDialog = isProgressDialog;
        // The stored position picks the server base URL; it must be a valid index into
        // Utility.URLList or the constructor throws before any request is sent. With no saved
        // value, position 0 is used.
        int selected_url = PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedUrlPosition", 0);
        String url = Utility.URLList[selected_url].concat(Utility.getLogoutURL());
        // Argument order matters: doInBackground reads args[0] as the URL, args[1] as the token
        // sent as pnId, and args[2] as the session id sent both as a form field and as the Cookie
        // header.
        this.execute(url, Utility.getTokenId(activity), String.valueOf(Utility.getPreferredSessionId(activity)));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created only when requested and an Activity is present; otherwise
        // progressDialog stays null, which onPostExecute checks before dismissing.
        if ((isProgressDialog)&&(activity!=null)) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Logging out...");
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(final String... args) {
        URL url;
        OutputStream os;
        BufferedWriter writer;
        String result = null;
        HttpURLConnection conn = null;

        try {
            //Connect
            url = new URL(args[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s, connect timeout 15 s; hitting either raises an IOException, which
            // leaves result null.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            // The session id string is used verbatim as the whole Cookie header value.
            conn.setRequestProperty("Cookie", args[2]);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            //Build the form parameters
            ContentValues contentValues = new ContentValues();
            contentValues.put("pnId", args[1]);
            contentValues.put("sessionId", args[2]);

            os = conn.getOutputStream();
            writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // The form body is whatever Utility.getQuery builds from pnId and sessionId, written
            // as UTF-8 and closed before the response is read.
            writer.write(Utility.getQuery(contentValues));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // For HTTP error statuses of 400 and above, getInputStream throws IOException, so a
            // server error also ends with a null result.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
                //Read response
                StringBuilder sb = new StringBuilder();
                String line = null;
                // The first line is appended without a null check: an empty body gives the string
                // "null\n", which later fails JSON parsing instead of taking the null-result path.
                // Every line gets a trailing newline.
                sb.append(reader.readLine() + "\n");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                in.close();
                result = sb.toString();
            } catch (Exception e) {
                // A failure while reading is only logged; result stays null.
                Log.e("log_tag", "Error converting result " + e.toString());
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            try {
                e.printStackTrace();
            } catch (NullPointerException ne) { }
        } catch (NullPointerException npe) {
        } finally {
            // Runs on every path, so the connection is released even when writing or reading
            // failed.
            if (conn != null){
                try {
                    conn.disconnect();
                } catch (NullPointerException npe) {
                }
            }
        }
        // null here means no usable response, and onPostExecute then performs the local logout
        // anyway.
        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        String responseResult;
        String responseString;
        if (result != null){
            try {
                // The reply is nested: the top-level "result" value is itself a JSON string, so
                // {"result":"{\"response\":\"success\"}"} yields responseString "success". A
                // missing key or malformed text throws JSONException and leaves local state
                // untouched.
                JSONObject response = new JSONObject(result);
                responseResult = response.getString("result");
                response = new JSONObject(responseResult);
                responseString = response.getString("response");
                // Matched case-insensitively but without trimming, unlike the "logout" check
                // below, so " success" with a leading space falls through to the else branch.
                if (responseString.equalsIgnoreCase("success")){
                    crean_allNotification();
                    // The user, role, session, login and user-info keys come from string resources
                    // while the timestamps use literal keys; the three cleanup blocks in this
                    // method repeat the same keys, so a new per-user key must be added to each of
                    // them.
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    prefs.putInt(activity.getResources().getString(R.string.user_id), -1);
                    prefs.putInt(activity.getResources().getString(R.string.role_id), -1);
                    prefs.putString(activity.getResources().getString(R.string.j_session_id), "");
                    prefs.putInt(activity.getResources().getString(R.string.login_status), 0);
                    prefs.putString(activity.getResources().getString(R.string.user_info), "");
                    prefs.putBoolean("sentTokenToServer", false);
                    prefs.putLong("suggestionTimestamp", -1);
                    prefs.putLong("visitorStatusTimestamp", -1);
                    prefs.putLong("residentContactTimestamp", -1);
                    prefs.putLong("staffContactTimestamp", -1);
                    prefs.putLong("complainListTimestamp", -1);
                    prefs.putLong("myComplainListTimestamp", -1);
                    prefs.putLong("visitorListTimestamp", -1);
                    prefs.putLong("syncTimestamp", -1);
                    prefs.putString("notificationmessage", "NOPREFSAVED");
                    prefs.commit();
                    prefs.apply();
                    // A null selection deletes every row of each listed table through the content
                    // resolver.
                    activity.getContentResolver().delete(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ResidentContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.SuggestionListEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.VisitorListEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.StaffContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.VendorContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.AdminContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ManagerContactsEntry.CONTENT_URI, null, null);
                    // The calling Activity is left running here and in the null-result branch;
                    // only the "logout" branch below calls finish().
                    WelcomeScreen.launch(activity);
                } else if (responseString.trim().equalsIgnoreCase("logout")){
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    prefs.putInt(activity.getResources().getString(R.string.user_id), -1);
                    prefs.putInt(activity.getResources().getString(R.string.role_id), -1);
                    prefs.putString(activity.getResources().getString(R.string.j_session_id), "");
                    prefs.putInt(activity.getResources().getString(R.string.login_status), 0);
                    prefs.putString(activity.getResources().getString(R.string.user_info), "");
                    prefs.putBoolean("sentTokenToServer", false);
                    prefs.putLong("suggestionTimestamp", -1);
                    prefs.putLong("visitorStatusTimestamp", -1);
                    prefs.putLong("residentContactTimestamp", -1);
                    prefs.putLong("staffContactTimestamp", -1);
                    prefs.putLong("complainListTimestamp", -1);
                    prefs.putLong("myComplainListTimestamp", -1);
                    prefs.putLong("visitorListTimestamp", -1);
                    prefs.putLong("syncTimestamp", -1);
                    prefs.putString("notificationmessage", "NOPREFSAVED");
                    prefs.commit();
                    prefs.apply();
                    activity.getContentResolver().delete(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.SuggestionListEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.VisitorListEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.StaffContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.VendorContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ResidentContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.AdminContactsEntry.CONTENT_URI, null, null);
                    activity.getContentResolver().delete(ApartmentContract.ManagerContactsEntry.CONTENT_URI, null, null);
                    WelcomeScreen.launch(activity);
                    activity.finish();
                } else {
                    // Any other reply keeps the user logged in; the alert is shown only in the
                    // visible mode, so a silent logout fails without notice.
                    if (isProgressDialog){
                        showMessageDialog(activity, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                }
            } catch (JSONException e) {
                // JSON and null-pointer failures are printed and then fall through to the dialog
                // dismissal; the return runs only if printing itself throws.
                try {
                    e.printStackTrace();
                } catch (NullPointerException ne) {
                    return;
                }
            } catch (NullPointerException npe) {
                try {
                    npe.printStackTrace();
                } catch (NullPointerException ne) {
                    return;
                }
            }
        } else {
            // A null result (no network, timeout, HTTP error status or read failure) still clears
            // notifications, preferences and cached tables and opens the welcome screen, so the
            // user is logged out locally even when the server was not reached.
            try {
                crean_allNotification();
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                prefs.putInt(activity.getResources().getString(R.string.user_id), -1);
                prefs.putInt(activity.getResources().getString(R.string.role_id), -1);
                prefs.putString(activity.getResources().getString(R.string.j_session_id), "");
                prefs.putInt(activity.getResources().getString(R.string.login_status), 0);
                prefs.putString(activity.getResources().getString(R.string.user_info), "");
                prefs.putBoolean("sentTokenToServer", false);
                prefs.putLong("suggestionTimestamp", -1);
                prefs.putLong("visitorStatusTimestamp", -1);
                prefs.putLong("residentContactTimestamp", -1);
                prefs.putLong("staffContactTimestamp", -1);
                prefs.putLong("complainListTimestamp", -1);
                prefs.putLong("myComplainListTimestamp", -1);
                prefs.putLong("visitorListTimestamp", -1);
                prefs.putLong("syncTimestamp", -1);
                prefs.putString("notificationmessage", "NOPREFSAVED");
                prefs.commit();
                prefs.apply();
                activity.getContentResolver().delete(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.SuggestionListEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.VisitorListEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.StaffContactsEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.VendorContactsEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.AdminContactsEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.ManagerContactsEntry.CONTENT_URI, null, null);
                activity.getContentResolver().delete(ApartmentContract.ResidentContactsEntry.CONTENT_URI, null, null);
                WelcomeScreen.launch(activity);
            } catch (NullPointerException npe) {
                // Returning here skips the dismissal below; with a null activity, onPreExecute
                // never created a dialog.
                return;
            }
        }
        try {
            // Reached after every branch except the early returns, closing the dialog opened in
            // onPreExecute.
            if (progressDialog!=null) progressDialog.dismiss();
        } catch (NullPointerException npe) {
        }
    }
    /**
     * Shows a one-button alert; a null context or an Activity whose window is gone
     * (BadTokenException) is swallowed so the task ends without crashing. The OK listener does
     * nothing beyond the dialog closing itself.
     */
    private void showMessageDialog(Context context, String message){
        try {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setTitle("Alert!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (NullPointerException npe) {
        } catch (WindowManager.BadTokenException wte) {
        }
    }
    /**
     * Removes every notification this app has posted through cancelAll, then cancels id 7
     * explicitly; called only from the "success" and null-result branches.
     */
    private void crean_allNotification() {
        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        mNotificationManager.cancel(7);
    }
}
