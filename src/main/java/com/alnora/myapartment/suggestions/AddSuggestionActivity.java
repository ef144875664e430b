/*
 * Screen where a user types a suggestion subject and message and posts them to the server. Both
 * fields only accept ASCII input. Tapping send checks that the fields are non-empty and that a
 * connection is available, then runs the SubmitSuggestion task. The task shows a progress dialog
 * and posts a form body on a background thread. It then parses the JSON reply on the UI thread to
 * show a thank-you dialog, force a logout, or report an error. A broadcast receiver held in a
 * field from onCreate to onDestroy closes the screen when the app-wide logout action is sent.
 */
package com.alnora.myapartment.suggestions;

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
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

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

public class AddSuggestionActivity extends AppCompatActivity {

    /**
     * Filled only when a successful reply includes a "data" object; otherwise it stays null and
     * the result bundle carries null under "item".
     */
    private SuggestionItem mSuggestionItem = null;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The caller receives the result in onActivityResult under CALL_CONSTANT: RESULT_OK unless the
     * thank-you dialog sets code 1.
     */
    public static void launch(Activity activity, int CALL_CONSTANT) {
        Intent intent = new Intent(activity, AddSuggestionActivity.class);
        activity.startActivityForResult(intent, CALL_CONSTANT);
    }

    private AppCompatEditText suggestionSubjectET;
    private AppCompatEditText suggestionMessageET;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        // Set up front so leaving by back or the home button without sending still reports
        // RESULT_OK to the caller.
        setResult(RESULT_OK);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        suggestionSubjectET=(AppCompatEditText)findViewById(R.id.suggestion_subject_et);
        suggestionMessageET=(AppCompatEditText)findViewById(R.id.suggestion_message_et);

        // The filter keeps an inserted chunk only if every character is in the 0x00-0x7F range;
        // otherwise the whole chunk is replaced by nothing. For example, pasting "café" inserts
        // nothing, not "caf".
        suggestionMessageET.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source is what deletions pass in, so it must be let through.
                        if (source.equals("")){ // for backspace
                            return source;
                        }
                        if(source.toString().matches("[\\x00-\\x7F]+")){
                            return source;
                        }
                        return "";
                    }
                }
        });

        suggestionSubjectET.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.equals("")){ // for backspace
                            return source;
                        }
                        if(source.toString().matches("[\\x00-\\x7F]+")){
                            return source;
                        }
                        return "";
                    }
                }
        });

        logOutCallReceiver();
    }

    /**
     * Registered here and unregistered in onDestroy; the two must stay paired, or onDestroy throws
     * for an unregistered receiver or the receiver leaks.
     */
    private void logOutCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_suggestion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both values are trimmed, so input of only spaces counts as empty and is rejected before
        // any network work.
        if (id == R.id.action_send) {
            String subject = suggestionSubjectET.getText().toString().trim();
            String message = suggestionMessageET.getText().toString().trim();
            if (subject.equalsIgnoreCase("")) {
                Utility.showMessageDialog(AddSuggestionActivity.this, "Enter valid subject of minimum 5 characters.");
            } else if (message.equalsIgnoreCase("")) {
                Utility.showMessageDialog(AddSuggestionActivity.this, "Enter valid message of minimum 5 characters.");
            } else {
                hideSoftKeyboard();
                if (Utility.isWifiAvailable(this)) {
                    // SubmitSuggestion is declared abstract, so it is instantiated through an
                    // empty anonymous subclass; the subject and message become params[0] and
                    // params[1].
                    SubmitSuggestion submitSuggestion = new SubmitSuggestion() {
                    };
                    submitSuggestion.execute(subject, message);
                } else {
                    Utility.showMessageDialog(AddSuggestionActivity.this, "No Internet Connection. Make sure Wi-Fi or cellular data is turned on.");
                }
            }
            return true;
        }else if(id==android.R.id.home){

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike Utility.showMessageDialog, the close button here sets result code 1 with
     * mSuggestionItem as the "item" extra and finishes the activity. The caller therefore learns
     * about the new suggestion only when the user dismisses this dialog.
     */
    private void showMessageDialog(final Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setTitle(getString(R.string.app_name))
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("item", mSuggestionItem);
                            resultIntent.putExtras(bundle);
                            activity.setResult(1, resultIntent);
                            activity.finish();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException e) {

        }
    }

    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so the keyboard is left alone.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    abstract class SubmitSuggestion extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        /**
         * Reset at the start of each doInBackground; it stays null when any step fails, and
         * onPostExecute treats null as an unreachable server.
         */
        private String result = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(AddSuggestionActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");

            // Not cancelable, so the user cannot dismiss it; onPostExecute is the one place that
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            result = null;

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AddSuggestionActivity.this);
            // The stored position indexes Utility.URLList to pick the base server address (index 0
            // when unset), and the add-suggestion path is appended to it.
            int selectedUrlPosition = sp.getInt("selectedUrlPosition", 0);
            String URL_CONNECT = Utility.URLList[selectedUrlPosition].concat(Utility.getAddSuggestionURL());

            try {
                String sessionId = Utility.getPreferredSessionId(AddSuggestionActivity.this);

                URL url = new URL(URL_CONNECT);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");

                // The session id goes both as the Cookie header and as a form field in the body.
                conn.setRequestProperty("Cookie", sessionId);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The subject and message are sent under the keys "subject" and "comment", and
                // Utility.getQuery turns the values into the body string.
                ContentValues values = new ContentValues();
                values.put("sessionId", sessionId);
                values.put("subject", params[0]);
                values.put("comment", params[1]);

                // The body must be fully written and the stream closed before the response is
                // read.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                inputStream = new BufferedInputStream(conn.getInputStream());

                try {
                    // The reader buffers only 8 characters, and every line read gets a trailing
                    // newline. The first readLine is appended without a null check.
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(bufferedReader.readLine() + "\n");
                    // Only the loop's readLine sets this; the initial "0" is never used.
                    String line = "0";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            } finally {
                // Runs on both success and failure, so the connection is released before the
                // result is returned.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return result;
        }


        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            Log.e("result", "" + json);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    JSONObject jsonObject1 = new JSONObject(result);
                    String response = jsonObject1.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        // The fields are cleared only on success, so a failed attempt keeps the
                        // user's text for a retry.
                        suggestionSubjectET.setText("");
                        suggestionMessageET.setText("");
                        if (jsonObject1.has("data")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                            int suggestionId = jsonObject2.getInt("suggestionId");
                            String subject = jsonObject2.getString("subject");
                            String comment = jsonObject2.getString("comment");
                            String personInfo = jsonObject2.getString("personInfo");
                            // timeOfComment is read as a long, with the other fields, into a
                            // SuggestionItem that the closing dialog passes back to the caller.
                            Long timeOfComment = jsonObject2.getLong("timeOfComment");
                            mSuggestionItem = new SuggestionItem(suggestionId, timeOfComment, subject, comment, personInfo);
                        }
                        showMessageDialog(AddSuggestionActivity.this, "Thank you for your suggestion.We will keep you posted.");
                        // If the server reports a role different from the stored one, LogOut is
                        // started right after the thank-you dialog is shown.
                        if(jsonObject1.has("roleId")) {
                            if (jsonObject1.getInt("roleId") != Utility.getRoleId(AddSuggestionActivity.this)) {
                                new LogOut(AddSuggestionActivity.this, false);
                            }
                        }
                    } else if (response.equalsIgnoreCase("logout")) {
                        // On a "logout" reply the stored login state is reset: user and role ids
                        // to -1, session id and user info to empty, login status to 0, and the
                        // token flag to false.
                        SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(AddSuggestionActivity.this).edit();
                        sharedPrefEditor.putInt(getResources().getString(R.string.user_id), -1);
                        sharedPrefEditor.putInt(getResources().getString(R.string.role_id), -1);
                        sharedPrefEditor.putString(getResources().getString(R.string.j_session_id), "");
                        sharedPrefEditor.putInt(getResources().getString(R.string.login_status), 0);
                        sharedPrefEditor.putString(getResources().getString(R.string.user_info), "");
                        sharedPrefEditor.putBoolean("sentTokenToServer", false);
                        sharedPrefEditor.apply();

                        // Passing null selection and arguments deletes every row at the complaint
                        // book URI.
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI,
                                null,
                                null);

                        WelcomeScreen.launch(AddSuggestionActivity.this);
                    } else {
                        // Any other response value, as well as a JSON parse failure, shows the
                        // same unreachable-server message.
                        Utility.showMessageDialog(AddSuggestionActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showMessageDialog(AddSuggestionActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {

                }
            } else {
                Utility.showMessageDialog(AddSuggestionActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            // Reached on every branch above, including after caught exceptions, so the progress
            // dialog is always dismissed after the reply is handled.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
