/*
 * Handles the Accept and Reject actions of a visitor-request notification. onReceive compares the
 * intent action ignoring case, takes visitorId from the "bundleVisitor" bundle, and starts a
 * ChangeVisitorState task with response id 2 for accept or 4 for reject, so the POST runs off the
 * main thread. The broadcast context is kept in a field, which the inner task uses for preferences
 * and the session id. The listed notifications are then cancelled whatever the action.
 * sendVisitorStateToServer does the same POST directly on the calling thread.
 */
package com.alnora.myapartment.gcm;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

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

public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String ACCEPT_VISITING_REQUEST = "ACCEPT_VISITING_REQUEST";
    private static final String REJECT_VISITING_REQUEST = "REJECT_VISITING_REQUEST";

    /**
     * Set at the start of each onReceive; the non-static inner task reads it later on its worker
     * thread.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent != null) {
            String action = intent.getAction();
            // Stays -1 only when no bundle arrives, and then no task starts; Bundle.getInt gives 0
            // if the bundle lacks the key.
            int visitorId = -1;

           if(action.equalsIgnoreCase(ACCEPT_VISITING_REQUEST)) {

               if (intent.hasExtra("bundleVisitor")) {
                   Bundle bundle = intent.getBundleExtra("bundleVisitor");

                   if (bundle != null) {
                       visitorId = bundle.getInt("visitorId");
                       // ChangeVisitorState is abstract, so an empty anonymous subclass is
                       // created; the arguments are read back as integers[0] for visitorId and
                       // integers[1] for the response id.
                       new ChangeVisitorState(){}.execute(visitorId, 2);
                   }
               }
           } else if (action.equalsIgnoreCase(REJECT_VISITING_REQUEST)) {
               if (intent.hasExtra("bundleVisitor")) {
                   Bundle bundle = intent.getBundleExtra("bundleVisitor");

                   if (bundle != null) {
                       visitorId = bundle.getInt("visitorId");
                       // Same request as the accept branch, differing only in response id 4.
                       new ChangeVisitorState(){}.execute(visitorId, 4);
                   }
               }
           }
        }

        // These notification ids, with 12 (the visitor request whose Accept or Reject sent this),
        // are cancelled on every broadcast, whichever action arrived and whether or not a request
        // was started.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(8);
        manager.cancel(9);
        manager.cancel(5);
        manager.cancel(12);

    }

    /**
     * Builds the same form as ChangeVisitorState but on the calling thread; the reply is read into
     * a StringBuilder and dropped, and errors are printed, not returned.
     */
    private void sendVisitorStateToServer(Context context, int visitorResponseState, int visitorId) {


        String line;
        HttpURLConnection urlConnection = null;
        try {
            line = null;
            String sessionId = Utility.getPreferredSessionId( context );
            // Unlike the task, this address is Utility.getChangeVisitorStateUrl() alone, with no
            // Utility.URLList base in front.
            URL url = new URL(Utility.getChangeVisitorStateUrl());
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Cookie", sessionId);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            ContentValues contentValues = new ContentValues();

            contentValues.put("sessionId", sessionId);

            contentValues.put("visitorId", visitorId);
            contentValues.put("responseId", visitorResponseState);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(Utility.getQuery(contentValues));
            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                inputStream.close();

                sb.toString();

            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Posts one visitor state change; AsyncTask instances run once, so onReceive creates a new one
     * per broadcast and the fields hold only that request's state.
     */
    abstract class ChangeVisitorState extends AsyncTask<Integer, Void, String> {
        private ProgressDialog progressDialog = null;
        private URL url;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private HttpURLConnection urlConnection = null;
        private String line, result = null;

        @Override
        protected String doInBackground(Integer... integers) {

            result = null;
            int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(context).getInt("selectedUrlPosition",
                    0);
            // Base server chosen by the saved index, 0 when unset, followed by the
            // change-visitor-state path.
            String sUrl = Utility.URLList[selectedUrlPosition].concat(Utility.getChangeVisitorStateUrl());

            try {
                String sessionId = Utility.getPreferredSessionId( context );
                url = new URL(sUrl);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Cookie", sessionId);

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                ContentValues contentValues = new ContentValues();

                contentValues.put("sessionId", sessionId);

                // For example execute(31, 2) puts visitorId 31 and responseId 2 into the form,
                // next to sessionId.
                contentValues.put("visitorId", integers[0]);
                contentValues.put("responseId", integers[1]);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();
                    // The first line is taken without a null check, so an empty reply is stored as
                    // "null\n".
                    stringBuilder.append(reader.readLine() + "\n");
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.e("log_tag", "Error sending visitor state " + e.toString());
            } finally {
                // urlConnection is still null when building the URL or opening the connection
                // failed, hence the check before disconnect.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // No onPostExecute is defined, so the reply is not inspected. result stays null on
            // timeouts, I/O errors and logged NullPointerExceptions.
            return result;
        }
    }
}
