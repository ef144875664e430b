package com.alnora.myapartment.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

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

/**
 * The request and the expired-session handling that EditProfile and AddNewDepandedActivity share.
 */
final class ProfileRequest {

    private ProfileRequest() {
    }

    /**
     * Posts the values with the session id (form field and Cookie) to the selected server's path.
     * Returns the raw reply, or null when the request or the read failed.
     */
    static String post(Context context, String path, ContentValues values) {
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
    static void sessionEnded(Activity activity) {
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
