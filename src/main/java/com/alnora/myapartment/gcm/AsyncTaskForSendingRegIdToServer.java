/*
 * Registers the device's push token with the server in the background. doInBackground POSTs the
 * device type, token and session id to the address from Utility.getUpdateGCMURL on the base chosen
 * by selectedUrlPosition, and keeps the raw reply text in the result field. onPostExecute runs on
 * the UI thread, reads result.response from that text and, only when it equals "success", stores
 * sentTokenToServer as true along with the token. The reply travels through the field, not the
 * task's return value, which is always null.
 */
package com.alnora.myapartment.gcm;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alnora.myapartment.homescreens.MainActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskForSendingRegIdToServer  extends AsyncTask<Integer, Integer, Integer>{
	private MainActivity mainActivity;
	/**
	 * Reply body written by doInBackground; it stays null when sending or reading fails, and then
	 * onPostExecute does nothing.
	 */
	private String result = null;
	private String tokenId = null;
	public AsyncTaskForSendingRegIdToServer(MainActivity mainActivity, String tokenId) {
		this.mainActivity = mainActivity;
		this.tokenId = tokenId;
	}
	@Override
	protected Integer doInBackground(Integer... p1) {
		String line = null;
		result = null;
		// The session id is sent twice: as the Cookie header and as a body field.
		String sessionId = Utility.getPreferredSessionId( mainActivity );
		SharedPreferences spfAddress = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        int selectedUrlPosition = spfAddress.getInt("selectedUrlPosition", 0);
		String sUrl = Utility.URLList[selectedUrlPosition].concat(Utility.getUpdateGCMURL());
		URL url;
	    InputStream inputStream = null;
	    HttpURLConnection httpConn = null;

	    String jsonString;
		try {

			url = new URL( sUrl );

            httpConn = (HttpURLConnection) url.openConnection();

            // Reading may wait 10 s and connecting 15 s before an IOException ends the attempt.
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(15000);

            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Cookie", sessionId);

            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);

            ContentValues contentValues = new ContentValues();

			contentValues.put( "deviceType", Utility.getDeviceType() );
			contentValues.put("deviceRegNum", tokenId);
			contentValues.put("sessionId", sessionId);

            // The body has to be written and closed before getInputStream, which sends the request
            // and waits for the reply.
            OutputStream os = httpConn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            jsonString = Utility.getQuery(contentValues);
            writer.write(jsonString);
            writer.flush();

            writer.close();
            os.close();



            httpConn.connect();

            inputStream = new BufferedInputStream(httpConn
                    .getInputStream());

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                // The first line is appended without a null check, so an empty body yields
                // "null\n"; onPostExecute then cannot parse it and saves nothing.
                sb.append(reader.readLine() + "\n");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                inputStream.close();
                result = sb.toString();

            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
        } catch (MalformedURLException e1) {
            // an invalid server address leaves nothing to send
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpConn.disconnect();
        }
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if( this.result != null ) {
			String response = null;
			try {
				// Expects a reply shaped like {"result":{"response":"success"}}; any other shape
				// throws, is printed, and leaves response null.
				response = new JSONObject(this.result).getJSONObject("result").getString("response");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if( response != null && response.equals("success")){
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
				// Two separate edits, each applied asynchronously, write the flag and the token.
				sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
				sharedPreferences.edit().putString("tokenId", tokenId).apply();
			}
		}
	}
	
	
	
}
