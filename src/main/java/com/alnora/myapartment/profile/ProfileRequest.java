package com.alnora.myapartment.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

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
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request and the reply handling that EditProfile and AddNewDepandedActivity share.
 */
final class ProfileRequest {

    private ProfileRequest() {
    }

    /**
     * Posts the values to the path behind a progress dialog, with the button disabled meanwhile.
     * A "success" reply goes to onSuccess with the result object; "logout" ends the session; any
     * other reply, or none, is shown as an unreachable server.
     */
    abstract static class Task extends AsyncTask<ContentValues, Void, String> {
        private final Activity activity;
        private final String path;
        private final View button;
        private ProgressDialog progressDialog;

        Task(Activity activity, String path, View button) {
            this.activity = activity;
            this.path = path;
            this.button = button;
        }

        abstract void onSuccess(JSONObject result) throws JSONException;

        @Override
        protected void onPreExecute() {
            button.setEnabled(false);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(ContentValues... values) {
            return post(activity, path, values[0]);
        }

        @Override
        protected void onPostExecute(String reply) {
            progressDialog.dismiss();
            button.setEnabled(true);
            String response = "";
            try {
                JSONObject result = new JSONObject(reply).getJSONObject("result");
                response = result.getString("response");
                if (response.equalsIgnoreCase("success")) {
                    onSuccess(result);
                    return;
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            if (response.equalsIgnoreCase("logout"))
                sessionEnded(activity);
            else
                Utility.showMessageDialog(activity, "Server not reachable. Please check your internet connectivity or try after sometime.");
        }
    }

    /**
     * Posts the values with the session id (form field and Cookie) to the selected server's path.
     * Returns the raw reply, or null when the request or the read failed.
     */
    private static String post(Context context, String path, ContentValues values) {
        int urlPosition = PreferenceManager.getDefaultSharedPreferences(context).getInt("selectedUrlPosition", 0);
        String sessionId = Utility.getPreferredSessionId(context);
        values.put("sessionId", sessionId);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Utility.URLList[urlPosition].concat(path)).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", sessionId);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(Utility.getQuery(values));
            writer.flush();
            writer.close();
            os.close();
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            inputStream.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            Log.e("log_tag", "Error in request " + e.toString());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** On a "logout" reply: the stored session is reset and the welcome screen opens. */
    private static void sessionEnded(Activity activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt(activity.getString(R.string.user_id), -1);
        editor.putInt(activity.getString(R.string.role_id), -1);
        editor.putString(activity.getString(R.string.j_session_id), "");
        editor.putInt(activity.getString(R.string.login_status), 0);
        editor.putString(activity.getString(R.string.user_info), "");
        editor.putBoolean("sentTokenToServer", false);
        editor.apply();
        activity.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
        WelcomeScreen.launch(activity);
    }
}
