/*
 * Lets a signed-in user change their password. onClick validates the three fields, then runs
 * SubmitChangePassword, which POSTs the current and new password with the stored session id to a
 * server picked by a saved index. onPostExecute reads the JSON reply and shows a message or clears
 * local login data. A receiver registered in onCreate and unregistered in onDestroy closes the
 * screen when the app broadcasts its logout action. The submit button stays disabled from the
 * click until validation fails or the reply arrives.
 */
package com.alnora.myapartment.homescreens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.sync.LogOut;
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

public class ChangePassword extends AppCompatActivity  implements View.OnClickListener{

    private EditText recentPassword;
    private EditText newPassword;
    private EditText verifyPassword;
    private AppCompatButton submitButton;
    private boolean isPasswordVisibleView = false;
    private boolean isPasswordVisible = false;
    /**
     * Kept so onDestroy can unregister the exact receiver registered in onCreate.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Read on the background thread to pick the server base URL.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.change_password_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow's click arrives in onOptionsItemSelected as android.R.id.home, which closes
        // the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recentPassword = (EditText)findViewById(R.id.oldPasswordET);
        newPassword = (EditText)findViewById(R.id.newPasswordET);
        verifyPassword = (EditText)findViewById(R.id.retypeNewPasswordET);

        submitButton = (AppCompatButton)findViewById(R.id.btn_submit_change_password);
        submitButton.setOnClickListener(this);

        logOutCallReceiver();
    }
    /**
     * Any logout broadcast for this action closes this screen, even while a request is in flight.
     * This registration must be matched by the unregisterReceiver in onDestroy, or the receiver
     * leaks with the activity.
     */
    private void logOutCallReceiver()
    {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive","Logout in progress");
                ChangePassword.this.finish();
            }
        };
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit_change_password) {

            // The button is disabled before validating so a second tap can't start another
            // request. It is re-enabled below on failed validation, or in onPostExecute once the
            // reply arrives.
            submitButton.setEnabled(false);
            if (validateForChangePassword()) {
                // The empty body is needed because SubmitChangePassword is abstract. params[0] is
                // the current password and params[1] the new one.
                new SubmitChangePassword() {
                }.execute(recentPassword.getText().toString(), newPassword.getText().toString());
            } else {
                submitButton.setEnabled(true);

            }
        }
    }
    /**
     * An empty current password returns at once, so no other field shows an error in that case.
     * The new password only needs a length of 6 to 20; for example "abc" fails and "abcdef"
     * passes. The confirmation field is checked only when the new password passes the length
     * check.
     */
    private boolean validateForChangePassword() {
        boolean isValid = true;
        String recentPass = recentPassword.getText().toString();
        String newPass = newPassword.getText().toString();
        String confirmPass = verifyPassword.getText().toString();
        if (recentPass.isEmpty()) {
            recentPassword.setError("Please enter the current password.");
            return false;
        }
        recentPassword.setError(null);

        if (newPass.isEmpty() || newPass.length() < 6 || newPass.length() > 20) {
            newPassword.setError("between 6 and 20 alphanumeric characters");
            isValid = false;
        } else {
            newPassword.setError(null);
            if(confirmPass.isEmpty()){
                verifyPassword.setError("Please verify your new password");
                isValid = false;
            } else {
                verifyPassword.setError(null);
            }
            // This runs even after the empty check. An empty confirmation never equals a new
            // password of at least 6 characters, so the mismatch message replaces the "verify"
            // message.
            if(!confirmPass.equals(newPass)){
                verifyPassword.setError("New and verify password do not match.");
                isValid = false;
            } else {
                verifyPassword.setError(null);
            }
        }

        return isValid;
    }

    /**
     * It is an inner class so it can read sharedPreferences and the activity's fields. Each
     * instance keeps the activity reachable until the task ends.
     */
    abstract class SubmitChangePassword extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown on the UI thread before the request starts and dismissed as the
            // last step of onPostExecute. It is non-cancelable, so the user can't interact while
            // waiting.
            progressDialog = new ProgressDialog(ChangePassword.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns the whole response body with "\n" after each line. Returns null if building the
         * URL, the request or reading fails; onPostExecute treats null as an unreachable server.
         */
        protected String doInBackground(String... params) {
            result = null;
            // The stored index defaults to 0 and must be a valid index into Utility.URLList. This
            // lookup is outside the try block.
            int urlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String urlBase = Utility.URLList[urlPosition];
            String url =  urlBase.concat(Utility.getChangePasswordURL());
            HttpURLConnection connection = null;
            try {
                // The same session id goes out both as the Cookie header and as the sessionId form
                // field.
                String cookies = Utility.getPreferredSessionId(ChangePassword.this);
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                // Times are in milliseconds: 10 seconds to read and 15 seconds to connect.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", cookies);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                ContentValues values = new ContentValues();
                values.put("sessionId", cookies);
                values.put("password", params[0]);
                values.put("newpassword", params[1]);

                // getOutputStream opens the connection, so the later connect() call has no further
                // effect.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The three form values are turned into the request body by Utility.getQuery and
                // written as UTF-8.
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                outputStream.close();

                connection.connect();
                // An HTTP error status makes getInputStream throw an IOException, which leaves
                // result null.
                inputStream = new BufferedInputStream(connection.getInputStream());

                String line = null;

                try
                {
                    // The body is decoded as ISO-8859-1 through an 8-character buffer. The first
                    // line is appended without a null check, so an empty body becomes "null\n",
                    // which the JSON parse in onPostExecute rejects.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(bufferedReader.readLine() + "\n");

                    while ((line = bufferedReader.readLine()) != null)
                    {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    // result is set only after the whole body is read. A failure partway through
                    // leaves it null.
                    result = stringBuilder.toString();
                }
                catch (Exception e)
                {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch(MalformedURLException e){

            }catch (IOException e) {
                e.printStackTrace();
            }catch(NullPointerException e) {

            } finally {
                // The connection is released on every path, including after the caught exceptions.
                if (connection != null)
                    connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try{
                // The fields are cleared whatever the outcome, so the user must retype them after
                // any reply.
                submitButton.setEnabled(true);
                recentPassword.setText("");
                newPassword.setText("");
                verifyPassword.setText("");
            }catch( NullPointerException ex ){
            }
            if (result != null) {
                try {
                    // The reply must be an object whose "result" value is itself JSON text. That
                    // text is parsed again to read the "response" keyword compared below, ignoring
                    // case.
                    JSONObject jsonObject = new JSONObject(result);
                    String strCommonResult = jsonObject.getString("result");
                    JSONObject jsonCommonResponse = new JSONObject(strCommonResult);
                    String strCommonResponse = jsonCommonResponse.getString("response");
                    if (strCommonResponse.equalsIgnoreCase("success")) {
                        // This uses the local showMessageDialog, whose close button starts LogOut,
                        // so the user must sign in again with the new password.
                        showMessageDialog(ChangePassword.this, "Password successfully changed.Please login with the new password.");
                    } else if (strCommonResponse.equalsIgnoreCase("wrongPassword")) {
                        Utility.showMessageDialog(ChangePassword.this, "Your old password don't match. Please try with the correct one.");
                    } else if (strCommonResponse.equalsIgnoreCase("samePassword")) {
                        Utility.showMessageDialog(ChangePassword.this, "New and old password can't be same.");
                    } else if (strCommonResponse.equalsIgnoreCase("logout")) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChangePassword.this);
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        preferencesEditor.putInt(getResources().getString(R.string.user_id), -1);
                        preferencesEditor.putInt(getResources().getString(R.string.role_id), -1);
                        preferencesEditor.putString(getResources().getString(R.string.j_session_id), "");
                        preferencesEditor.putInt(getResources().getString(R.string.login_status), 0);
                        preferencesEditor.putString((getResources().getString(R.string.user_info)), "");
                        preferencesEditor.putBoolean("sentTokenToServer", false);
                        preferencesEditor.apply();

                        // A null selection deletes every row under this URI.
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null,null);

                        WelcomeScreen.launch(ChangePassword.this);

                    } else {
                        Utility.showMessageDialog(ChangePassword.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    // A malformed body is reported the same way as an unreachable server.
                    e.printStackTrace();
                    Utility.showMessageDialog(ChangePassword.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch(NullPointerException e){

                }
            } else {
                Utility.showMessageDialog(ChangePassword.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            // The progress dialog is dismissed only after any message dialog has been shown.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Unlike Utility.showMessageDialog, closing this dialog starts LogOut for this activity. A
     * BadTokenException, raised when the activity's window is already gone, is swallowed, so no
     * dialog appears in that case.
     */
    private void showMessageDialog(Activity context, String message){
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            alertDialogBuilder.setMessage(message)
                    .setTitle(getString(R.string.app_name))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new LogOut(ChangePassword.this, true);
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException e){
        }
    }
}
