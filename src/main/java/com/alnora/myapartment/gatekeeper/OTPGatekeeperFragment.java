/*
 * Lets the user enter an OTP and checks it with the server. Tapping verify runs a background task
 * that POSTs the role id, the OTP and the session id, form-encoded, to a verify URL built on the
 * base address selected in preferences. The response body is read as text and then parsed on the
 * UI thread as nested JSON. On success it builds an ExpectingVisitorListItem and opens
 * AddNewExistingVisitorActivity. Any other outcome shows a message dialog. A progress dialog
 * covers the time from the start of the request until the result has been handled.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.alnora.myapartment.R;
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

public class OTPGatekeeperFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String EXTRA_OTP_ID = "OTPId";
    private static final String EXTRA_MOBILE_NUMBER = "mobileNumber";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_USER_TYPE = "userType";
    private String OTPId = null;
    private String mobileNum = null;
    private String password = null;

    /**
     * Read only when verify is tapped, so the OTP sent is whatever the field holds at that moment.
     */
    private EditText _inputOTP;
    private int userType;

    public OTPGatekeeperFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_otpgatekeeper, container, false);

        _inputOTP = (EditText) rootView.findViewById(R.id.input_otp);

        ((AppCompatButton) rootView.findViewById(R.id.btn_verify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is created on every tap, because an AsyncTask can run only once;
                // the empty body is needed because OTPValidation is declared abstract.
                new OTPValidation() {}.execute(_inputOTP.getText().toString());
            }
        });

        return rootView;
    }

    /**
     * The dialog's positive button opens AddNewExistingVisitorActivity with the given item. If the
     * activity's window can no longer show a dialog, the swallowed exceptions mean nothing appears
     * and nothing is launched.
     */
    public void showMessageDialog(final Activity activity, String message, final ExpectingVisitorListItem visitorItemDetailedData) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message).setTitle(getString(R.string.app_name))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddNewExistingVisitorActivity.launch(activity, visitorItemDetailedData, 1, 1);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }catch (NullPointerException exception){

        }catch (WindowManager.BadTokenException badTokenException){

        }
    }

    /**
     * Inner, non-static class, so it reaches the fragment's getActivity() from both the background
     * thread and the UI thread.
     */
    abstract class OTPValidation extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the request starts; onPostExecute dismisses it when
            // the task finishes normally.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            HttpURLConnection conn = null;
            // Reset so that any failure below returns null, which onPostExecute reports as the
            // server being unreachable.
            result = null;
            try {
                String roleIdVal = String.valueOf(Utility.getRoleId(getActivity()));
                String otpStr = params[0];
                String sessionId = Utility.getPreferredSessionId(getActivity());

                String urlVal = "";
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                int position = sharedPreferences.getInt("selectedUrlPosition", 0);
                String defaultPath = Utility.URLList[position];
                urlVal = defaultPath.concat(Utility.getVerifyOTPURL());
                url = new URL(urlVal);

                conn = (HttpURLConnection) url.openConnection();
                // The request gives up after 15 s without a connection or 10 s without data, and
                // the resulting IOException leaves result null.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");


                conn.setDoInput(true);
                // Output must be enabled before getOutputStream, or the form body cannot be
                // written.
                conn.setDoOutput(true);
                ContentValues contentValues = new ContentValues();
                contentValues.put("roleId", roleIdVal);
                contentValues.put("otp", otpStr);
                contentValues.put("sessionId", sessionId);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Utility.getQuery turns the three values into the request body, written as UTF-8.
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                // For an HTTP error status, getInputStream throws IOException, so the body is
                // never read and the caller sees null.
                inputStream = new BufferedInputStream(conn.getInputStream());

                try {
                    // The body is decoded as UTF-8, and every line is re-joined with a
                    // trailing "\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();

                    stringBuilder.append(reader.readLine() + "\n");

                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    // result is set only when the whole body was read; a read error is logged and
                    // leaves it null.
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String jsonData = jsonObj.getString("result");
                    JSONObject jsonAfterDetail = new JSONObject(jsonData);
                    String response = jsonAfterDetail.getString("response");
                    // Only "success", "otpMisMatched" and "otpExpired", matched without regard to
                    // case, get their own outcome; any other value gets the same message as a
                    // failed connection.
                    if (response.equalsIgnoreCase("success")) {
                        progressDialog.dismiss();
                        JSONObject expectingVisitorDetails = jsonAfterDetail.getJSONObject("data");
                        // Every field read here is required: a missing one throws JSONException,
                        // which is only printed, so no dialog appears and no screen opens.
                        int exp_visitor_id = expectingVisitorDetails.getInt("exp_visitor_id");
                        int status = expectingVisitorDetails.getInt("status");
                        long timestamp = expectingVisitorDetails.getLong("timestamp");
                        long requestTime = expectingVisitorDetails.getLong("requestTime");
                        String visitorName = expectingVisitorDetails.getString("visitorName");
                        String mobileNumber = expectingVisitorDetails.getString("mobileNumber");
                        String vehicleNumber = expectingVisitorDetails.getString("vehicleNumber");
                        String visitingPersonInfo = expectingVisitorDetails.getString("visitingPersonInfo");

                        ExpectingVisitorListItem visitorItemDetailedData = new ExpectingVisitorListItem(exp_visitor_id, status, timestamp, requestTime, visitorName, mobileNumber, vehicleNumber, visitingPersonInfo);
                        AddNewExistingVisitorActivity.launch(getActivity(), visitorItemDetailedData, 1, 1);
                    } else if (response.equalsIgnoreCase("otpMisMatched")){
                        Utility.showMessageDialog(getActivity(),"Entered OTP is mismatched.");
                    } else if (response.equalsIgnoreCase("otpExpired")){
                        Utility.showMessageDialog(getActivity(),"Entered OTP is expired. Please request for new OTP." );
                    } else {
                        Utility.showMessageDialog(getActivity(),"Server not reachable. Please check your internet connectivity or try after sometime." );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException exception){

                }
            } else {
                Utility.showMessageDialog(getActivity(),"Server not reachable. Please check your internet connectivity or try after sometime." );
            }

            // Runs on every path, including parse errors. The success branch has already dismissed
            // the dialog, and dismissing a dialog that is not showing does nothing.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
        }
    }
}
