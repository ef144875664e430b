/*
 * Runs the sign-in screen: it checks an email address or ten-digit mobile number and a password,
 * posts them to a server chosen from a small list of base addresses, and on success stores the
 * returned session and user details in the default shared preferences before opening the next
 * screen. The three background tasks share one pattern: a progress dialog on the UI thread, a
 * form-encoded POST on a worker thread, then a nested JSON reply whose "response" status picks a
 * message or a follow-up. The chosen base address is kept as an index under "selectedUrlPosition",
 * which onCreate resets to 0 and a hidden long-press dialog can change; each task reads that index
 * when it runs. A broadcast receiver registered in onCreate and removed in onDestroy closes the
 * screen when the login action arrives.
 */
package com.alnora.myapartment.loginscreens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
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
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log In class
 */

public class LogInActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;
    private AutoCompleteTextView _emailText;
    private EditText _passwordText;
    private AppCompatButton _loginButton;
    private AppCompatTextView _forgotPassword;
    /**
     * Holds the previously used emails shown as autocomplete suggestions in the email field.
     */
    private ArrayAdapter<String> adapter;
    /**
     * True only while the password field has text and so shows the eye icon; the touch handler
     * ignores taps unless it is set.
     */
    private boolean isPasswordVisibleView = false;
    /**
     * Whether the password is currently shown as plain text; it decides which input type and icon
     * the next tap applies.
     */
    private boolean isPasswordVisible = false;
    private TextInputLayout layoutinput_email;
    private TextInputLayout layoutinput_password;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Built once by setUrlListData from URLList and handed to the adapter of the server picker.
     */
    private ArrayList<UrlListItem> urlList;
    private UrlAdapter urlAdapter;
    /**
     * Assigned in onCreate and read off the UI thread by LogInRequest and ResendActivationLink, so
     * those tasks rely on onCreate having run first.
     */
    SharedPreferences sharedPreferences;
    /**
     * Base addresses for the picker, index-aligned with the labels in setUrlListData; entry 3
     * mirrors Utility.URLList[3] and is the one showInputDialog edits. The requests read
     * Utility.URLList, not this array, so this array only feeds what the picker lists.
     */
    String[] URLList = {"203.0.113.10:8080/", "203.0.113.11:8082", "http://staging-host.example/", Utility.URLList[3]};

    /**
     * Starts this screen from the given activity with an explicit intent; the calling activity is
     * left running.
     */
    public static void launch(Activity activity) {
        Intent intentLaunchAct = new Intent(activity, LogInActivity.class);
        activity.startActivity(intentLaunchAct);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        _emailText = (AutoCompleteTextView) findViewById(R.id.input_email);
        _emailText.setDropDownBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorDropDown)));
        _passwordText = (EditText) findViewById(R.id.input_password);
        _loginButton = (AppCompatButton) findViewById(R.id.btn_login);
        _forgotPassword = (AppCompatTextView) findViewById(R.id.forgot_password);
        layoutinput_email = (TextInputLayout) findViewById(R.id.layoutinput_email);
        layoutinput_password = (TextInputLayout) findViewById(R.id.layoutinput_password);

        //---------------------------set AutoComplete values---------------------------
        String usedEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("usedEmail", "");

        String[] arr;
        try {
            // A missing key reads as "" and gives an empty suggestion list without any parse
            // attempt.
            if (usedEmail.equalsIgnoreCase(""))
                arr = new String[0];
            else {
                final JSONArray jArr = new JSONArray(usedEmail);
                arr = new String[jArr.length()];
                // a failing entry keeps the entries read so far
                try {
                    for (int i = 0; i < jArr.length(); i++) {
                        arr[i] = jArr.getString(i);
                    }
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
            arr = null;
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, arr);
        // A threshold of 1 makes suggestions appear after the first typed character.
        _emailText.setThreshold(1);
        _emailText.setAdapter(adapter);
        // Only onNothingSelected does anything here, hiding the keyboard; the click and select
        // handlers are empty.
        _emailText.setOnItemSelectedListener(this);
        _emailText.setOnItemClickListener(this);
        //--------------------------------------------------------------------------------


        //------------------------------listener for forgot password view-----------------------------------------
        _forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        //--------------------------------------------------------------------------------------------------------
        //-----------------listener for button--------------
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        //------------------------------------------------


        //---------------------------password visibility------------------------------
        _passwordText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returned as the consumed flag: true only when a tap lands on the eye icon, so
                // any other touch still moves the caret and focus as usual.
                boolean isDrawableHit = false;
                try {
                    // The icon exists only while the field has text, as the TextWatcher below
                    // arranges, so with an empty field every touch passes straight through.
                    if (isPasswordVisibleView)
                        if (event != null) {
                            // Acting on ACTION_UP gives one toggle per tap instead of reacting to
                            // the press as well.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Index 2 of getCompoundDrawables is the right-hand drawable; the
                                // tap counts when its raw x is at or beyond the field's right edge
                                // minus the icon width, for example right 1000 and icon width 72
                                // give a hit zone starting at 928.
                                if (event.getRawX() >= (_passwordText.getRight() - _passwordText.getCompoundDrawables()[2].getBounds().width())) {
                                    // The caret position is saved before the input type changes
                                    // and restored after it, so the cursor stays where the user
                                    // left it.
                                    int selection = _passwordText.getSelectionStart();

                                    if (isPasswordVisible == false) {
                                        // Showing the text switches to the visible-password
                                        // variation and the crossed-eye icon; the else branch
                                        // reverses both.
                                        _passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                        isPasswordVisible = true;
                                        _passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_black_24dp, 0);
                                    } else {
                                        _passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                        isPasswordVisible = false;
                                        _passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_black_24dp, 0);
                                    }
                                    _passwordText.setSelection(selection);
                                    isDrawableHit = true;
                                }
                            }
                        }
                } catch (NullPointerException e) {
                }


                return isDrawableHit;
            }
        });

        // Keeps the eye icon in step with the text: it appears with the first character and always
        // matches the current visibility mode.
        _passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field removes the icon and clears isPasswordVisibleView so the
                // right edge stops acting as a button; the visible or hidden mode itself is kept
                // for when text returns.
                if (s.length() > 0) {
                    if (isPasswordVisible) {
                        _passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_black_24dp, 0);
                    } else
                        _passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_black_24dp, 0);
                    isPasswordVisibleView = true;
                } else {
                    _passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    isPasswordVisibleView = false;
                }
            }
        });
        //----------------------------------------------------------------------------------------------------

        logInCallReceiver();

        // Each creation resets the target server to the first entry and stores position 0, so a
        // choice made before this screen was created does not carry over.
        setUrlListData();
        Utility.setAppUrl(0);
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        sp.putInt("selectedUrlPosition", 0);
        sp.commit();
        sp.apply();

        // Long-pressing the heading is the only way this layout opens the server picker.
        findViewById(R.id.heading_logIn_Screen).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder b = new AlertDialog.Builder(LogInActivity.this);
                CharSequence[] charUrlSequenceList = new CharSequence[]{"Production Url", "Development Url", "Testing Url", "Local IP"};


                // The stored position is reapplied before the list opens, so the app URL matches
                // the last choice, for example 3 after an edited address was confirmed.
                int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("selectedUrlPosition", 0);
                Utility.setAppUrl(selectedUrlPosition);
                // A fresh adapter is built from urlList on every long press.
                urlAdapter = new UrlAdapter(getApplicationContext(), urlList);
                b.setAdapter(urlAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int selectedUrlPosition) {

                        // Position 3 is the editable address: the input dialog opens and position
                        // 3 is stored at once, before the user confirms, so closing the dialog
                        // keeps position 3 selected with its previous address.
                        if (selectedUrlPosition == 3) {
                            showInputDialog();
                            Utility.setAppUrl(selectedUrlPosition);
                            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            sp.putInt("selectedUrlPosition", selectedUrlPosition);
                            sp.commit();
                            sp.apply();
                        } else {
                            // Any other row is applied and its index stored without further input.
                            Utility.setAppUrl(selectedUrlPosition);
                            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            sp.putInt("selectedUrlPosition", selectedUrlPosition);
                            sp.commit();
                            sp.apply();
                        }
                    }
                });

                b.setNegativeButton(getString(R.string.close_btn), null);
                b.setTitle("Which one?");
                b.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Keeps the soft keyboard hidden when the screen opens, even though the fields can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void showInputDialog() {

        // The field starts with the current Utility.URLList[3]; OK writes the trimmed text to both
        // address arrays and stores position 3, while Close cancels and leaves both arrays
        // unchanged.
        final EditText edittext = new EditText(this);

        edittext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(edittext);

        alert.setTitle("Change Url Address");

        edittext.setText(Utility.URLList[3]);
        // Re-syncs the local copy before editing so both arrays start from the same address.
        URLList[3] = Utility.URLList[3];
        // With setCancelable(false) the back key and outside taps do not close the dialog; only
        // its two buttons do.
        alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Trimmed because the requests join this base with a path by plain concatenation,
                // where stray spaces would end up inside the URL.
                Utility.URLList[3] = edittext.getText().toString().trim();
                URLList[3] = edittext.getText().toString().trim();

                SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                sp.putInt("selectedUrlPosition", 3);
                sp.commit();
                sp.apply();

            }
        }).setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Pairs each label with the address at the same index of URLList, so URLList must hold at
     * least four entries; every item gets false as its third argument.
     */
    private void setUrlListData() {

        urlList = new ArrayList<>();

        String[] name = new String[]{"Play Store Url", "Testing Url", "Development Url", "Local IP"};

        for (int i = 0; i < name.length; i++) {
            UrlListItem mUrlListItem = new UrlListItem(name[i], URLList[i], false);
            urlList.add(mUrlListItem);
        }

    }


    //closes this screen when the login broadcast arrives
    private void logInCallReceiver() {
        //GETTING THE ACTION
        IntentFilter intentFilter = new IntentFilter();
        // The receiver reacts only to broadcasts carrying exactly this action string.
        intentFilter.addAction("com.alnora.myapartment.ACTION_LOGIN");

        // Kept in a field so onDestroy can unregister the same instance; onReceive runs on the
        // main thread and finishes this activity.
        mBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive","Logout in progress");
                finish();
            }
        };
        //REGISTERING THE RECEIVER
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in logInCallReceiver; each creation registers its own
        // receiver and each destroy removes it.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void forgotPassword() {
        // Checks only the email field, strictly as an email address, so a mobile number that login
        // accepts fails here; the reset request itself starts from the dialog's Confirm button.
        if (!validateForForgotPassword()) {
            // onLoginFailed just re-enables the login button; the field error has already been set
            // by the validator.
            onLoginFailed();
            return;
        }
        // A network is required before the confirmation dialog is shown; login skips this check
        // and goes straight to the request.
        if (noInternetConnection()) {
            Utility.showMessageDialog(this, "No internet connection");
        } else {
            showMessageForgotPassword(this, getString(R.string.forgot_password_message));
        }
    }

    public void login() {
        Log.d(TAG, "Login");
        if (!validate()) {
            onLoginFailed();
            return;
        }
        // Disabled until the reply is handled so repeated taps do not start parallel requests;
        // onLoginSuccess and onLoginFailed turn it back on.
        _loginButton.setEnabled(false);
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // LogInRequest is abstract without abstract methods, so an empty anonymous subclass makes
        // it instantiable; email and password arrive as params[0] and params[1].
        new LogInRequest() {
        }.execute(email, password);
    }

    /**
     * Receives the inner result object parsed in LogInRequest.onPostExecute, already known to
     * carry the success status.
     */
    public void onLoginSuccess(JSONObject jsonObject) {
        _loginButton.setEnabled(true);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String usedEmail = sp.getString("usedEmail", "");

        SharedPreferences.Editor editor = sp.edit();
        try {
            JSONArray jArr;

            if (!usedEmail.equalsIgnoreCase(""))
                jArr = new JSONArray(usedEmail);
            else
                jArr = new JSONArray();

            boolean isEmailExist = false;

            String currentEmail = _emailText.getText().toString();
            for (int i = 0; i < jArr.length(); i++) {
                String eachEmail = jArr.getString(i);
                if (eachEmail.equals(currentEmail)) {
                    isEmailExist = true;
                    break;
                }
            }


            if (!isEmailExist) {
                jArr.put(_emailText.getText().toString());
                editor.putString("usedEmail", jArr.toString());
            }
            // The password is not kept on the device; a copy stored by an earlier login is dropped.
            editor.remove("user_password");


            // The user id is stored under two keys. Each getInt or getString throws JSONException
            // when its key is missing or has the wrong type, which skips the puts after it and the
            // commit.
            editor.putInt(getResources().getString(R.string.user_id), jsonObject.getInt("id"));
            editor.putInt(getResources().getString(R.string.user_id_notificationclean), jsonObject.getInt("id"));
            editor.putInt(getResources().getString(R.string.role_id), jsonObject.getInt("roleId"));
            // "data" is itself a JSON object here: personId and unique_id are read from it, and
            // its whole text is stored under the user_info key.
            editor.putInt("personId1", jsonObject.getJSONObject("data").getInt("personId"));
            editor.putString(getResources().getString(R.string.j_session_id), jsonObject.getString("jsessionid"));
            editor.putString(getResources().getString(R.string.user_info), jsonObject.getString("data"));
            editor.putString(getResources().getString(R.string.unique_id), jsonObject.getJSONObject("data").getString("unique_id"));
            editor.putInt(getResources().getString(R.string.login_status), 1);
            editor.commit();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // apply runs after the catch, so edits made before a JSONException, such as the updated
        // email list and the password removal, are still saved.
        editor.apply();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The role is read back from preferences, so after a failed parse it is the previously
        // stored role or the default 0. Bit 0x20 picks the next screen: role 33 gives 33 & 32 = 32
        // and opens ResourceList, while role 16 gives 0 and opens MainActivity.
        int role = sharedPref.getInt(getResources().getString(R.string.role_id), 0);
        if ((role & 0x20) > 0) {
            ResourceList.launch(this);
        } else {
            MainActivity.launch(this);
        }
    }

    /**
     * Shared by validation failures, the forgot-password check and every non-success reply of the
     * login task.
     */
    public void onLoginFailed() {
        _loginButton.setEnabled(true);
    }

    public boolean validate() {
        // Both fields are checked on every call without stopping at the first failure, so both
        // errors can show at once.
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // Numbers are handled first: "12345" is numeric but not 10 long and gets the mobile error,
        // while "9876543210" passes because isNumeric makes the next test succeed; the length test
        // uses the untrimmed text.
        if (!email.trim().isEmpty() && isNumeric(email.trim()) && email.length() != 10) {
            layoutinput_email.setError(getString(R.string.mobile_invalid_message));
            valid = false;
        } else if (email.trim().isEmpty() || (!(isNumeric(email.trim()) || Patterns.EMAIL_ADDRESS.matcher(email)
                .matches()))) {
            layoutinput_email.setError(getString(R.string.email_invalid_message));
            valid = false;
        } else {
            // Clearing the error and disabling the error slot removes the space the message took
            // below the field.
            layoutinput_email.setError(null);
            layoutinput_email.setErrorEnabled(false);
        }

        // Whitespace-only counts as empty, while the length limits count spaces: "      " gets the
        // empty message, "abc 12" at 6 characters passes and a 17-character password fails.
        if (password.trim().isEmpty()) {
            layoutinput_password.setError(getString(R.string.password_empty_message));
            valid = false;
        } else if (!((password.length() >= 6) && (password.length() <= 16))) {
            layoutinput_password.setError(getString(R.string.password_invalid_message));
            valid = false;
        } else {
            layoutinput_password.setError(null);
            layoutinput_password.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * Unlike validate, accepts only an email address and does not trim it; the password is read
     * but never checked.
     */
    private boolean validateForForgotPassword() {
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            layoutinput_email.setError(getString(R.string.email_invalid_message));
            valid = false;
        } else {
            layoutinput_email.setError(null);
            layoutinput_email.setErrorEnabled(false);
        }
        return valid;
    }


    /**
     * Parses with the default-locale NumberFormat and reports whether the parse consumed the whole
     * string: "9876543210" stops at 10 of 10 and returns true, "98a" stops at 2 of 3 and returns
     * false. An empty string also returns true since both values are 0, which is why validate
     * tests for emptiness first.
     */
    public boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

    }

    /**
     * Hides the soft keyboard from the currently focused view when the dropdown reports that
     * nothing is selected.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Posts the credentials and, in onPostExecute, turns the reply's status into onLoginSuccess or
     * onLoginFailed plus a message; the progress dialog from onPreExecute is dismissed at the end
     * of onPostExecute.
     */
    abstract class LogInRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LogInActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Logging In...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            result = null;
            // The base address comes from the stored index when the task runs, for example index 3
            // uses whatever address the input dialog last saved; the login path from Utility is
            // appended by plain concatenation.
            int urlCode = sharedPreferences.getInt("selectedUrlPosition", 0);
            String domain = Utility.URLList[urlCode];
            String url = domain.concat(Utility.getLogInURL());
            URL urlObj = null;
            try {
                urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                // Timeouts are in milliseconds, 15 s to connect and 10 s per read wait; hitting
                // either throws an IOException and leaves result null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // The body is form data built by Utility.getQuery from email, password and device
                // type, written as UTF-8 and closed before the reply is read.
                ContentValues data = new ContentValues();
                data.put("email", params[0]);
                data.put("password", params[1]);
                data.put("deviceType", Utility.getDeviceType());
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(data));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                // HttpURLConnection throws an IOException here for a status of 400 or above, so an
                // error reply also ends with result null.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    // Every line, including the last, gets a trailing newline, which the JSON
                    // parser ignores as whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();

                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    // A read failure is only logged; result stays null and onPostExecute reports
                    // the server as unreachable.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released in finally whether the exchange succeeded or not.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject;
            // The reply is an outer object whose "result" field holds the real payload as a nested
            // object or as JSON text, for example
            // {"result":"{\"response\":\"success\",\"id\":7}"}; getString turns either form into
            // text that is parsed again.
            if (result != null) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    String resultObject = jsonObject1.getString("result");
                    jsonObject = new JSONObject(resultObject);
                    String responseObject = jsonObject.getString("response");
                    // Statuses are compared ignoring case, so "SUCCESS" also counts. Only success
                    // leads to onLoginSuccess; "inActive" offers a Resend button,
                    // "inActiveByAdmin" only Close, "unAuthorized" and "notExist" share one
                    // message, and unknown statuses fall back to the unreachable message.
                    if (responseObject.equalsIgnoreCase("success")) {
                        onLoginSuccess(jsonObject);
                    } else if (responseObject.equalsIgnoreCase("failure")) {
                        onLoginFailed();
                        Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    } else if (responseObject.equalsIgnoreCase("inActive")) {
                        onLoginFailed();
                        showMessageDialog(LogInActivity.this, "Your account is not yet activated. Please check your email for activation instructions. To resend activation link please touch resend button below.");
                    } else if (responseObject.equalsIgnoreCase("roleNotSet")) {
                        onLoginFailed();
                        Utility.showMessageDialog(LogInActivity.this, "Your account is not yet approved.");
                    } else if (responseObject.equalsIgnoreCase("inActiveByAdmin")) {
                        onLoginFailed();
                        showMessageDialog_inActiveByAdmin(LogInActivity.this, "Your account is not yet activated, please contact your administrator.");
                    } else if (responseObject.equalsIgnoreCase("unAuthorized")) {
                        onLoginFailed();
                        Utility.showMessageDialog(LogInActivity.this, getString(R.string.email_and_password_ivalid_message));
                    } else if (responseObject.equalsIgnoreCase("notExist")) {
                        onLoginFailed();
                        Utility.showMessageDialog(LogInActivity.this, getString(R.string.email_and_password_ivalid_message));
                    } else {
                        onLoginFailed();
                        Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is handled like no reply at all.
                    e.printStackTrace();
                    onLoginFailed();
                    Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {

                }
            } else {
                onLoginFailed();
                Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            // Reached after every handled branch, including the null-result one, so the dialog
            // closes once the outcome is shown.
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    }

    /**
     * Same request and reply handling as LogInRequest, but the body carries only email and device
     * type, the login button is never touched, and each status only chooses which message to show.
     */
    abstract class ForgotPassword extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LogInActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            result = null;
            // Reads the same default preferences through PreferenceManager instead of the
            // sharedPreferences field.
            int urlCode = PreferenceManager.getDefaultSharedPreferences(LogInActivity.this).getInt("selectedUrlPosition", 0);
            String domain = Utility.URLList[urlCode];
            String url = domain.concat(Utility.getForgotPasswordURL());
            URL urlObj = null;
            try {
                urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ContentValues data = new ContentValues();
                data.put("email", params[0]);
                data.put("deviceType",Utility.getDeviceType());
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(data));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    // This reply is decoded as ISO-8859-1, whereas the login task decodes its
                    // reply as UTF-8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();

                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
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
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject;
            if (result != null) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    String resultObject = jsonObject1.getString("result");
                    jsonObject = new JSONObject(resultObject);
                    String responseObject = jsonObject.getString("response");
                    if (responseObject.equalsIgnoreCase("success")) {
                        Utility.showMessageDialog(LogInActivity.this, "New password has been sent to your email id.");
                    } else if (responseObject.equalsIgnoreCase("failure")) {
                        Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    } else if (responseObject.equalsIgnoreCase("inActive")) {
                        showMessageDialog(LogInActivity.this, "Your account is not yet activated. Please check your email for activation instructions. To resend activation link please touch resend button below.");
                    } else if (responseObject.equalsIgnoreCase("roleNotSet")) {
                        Utility.showMessageDialog(LogInActivity.this, "Your account is not yet approved.");
                    } else if (responseObject.equalsIgnoreCase("inActiveByAdmin")) {
                        showMessageDialog_inActiveByAdmin(LogInActivity.this, "Your account is not yet activated, please contact your administrator.");
                    } else if (responseObject.equalsIgnoreCase("unAuthorized")) {
                        Utility.showMessageDialog(LogInActivity.this, "The email and password don't match.");
                    } else if (responseObject.equalsIgnoreCase("notExist")) {
                        // Here "notExist" gets its own unregistered-email message instead of the
                        // shared credentials message.
                        Utility.showMessageDialog(LogInActivity.this, getString(R.string.email_not_registered_message));
                    } else {
                        Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {

                }
            } else {
                Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    }

    /**
     * Started only from the Resend button of showMessageDialog; it posts just the email and tells
     * apart two statuses, success and roleNotSet, with everything else getting the unreachable
     * message.
     */
    abstract class ResendActivationLink extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LogInActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            result = null;
            int urlCode = sharedPreferences.getInt("selectedUrlPosition", 0);
            String domain = Utility.URLList[urlCode];
            String url = domain.concat(Utility.getResendActivationLinkURL());
            URL urlObj = null;
            try {
                urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ContentValues data = new ContentValues();
                data.put("email", params[0]);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(data));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    // Decoded as ISO-8859-1, like the forgot-password reply.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();

                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    Log.d("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject;
            if (result != null) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    String resultObject = jsonObject1.getString("result");
                    jsonObject = new JSONObject(resultObject);
                    String responseObject = jsonObject.getString("response");
                    if (responseObject.equalsIgnoreCase("success")) {
                        Utility.showMessageDialog(LogInActivity.this, "Activation link has been sent to your email id. Please check your email for activation instructions.");
                    } else if (responseObject.equalsIgnoreCase("roleNotSet")) {
                        Utility.showMessageDialog(LogInActivity.this, "Your account is not yet approved.");
                    } else {
                        Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {

                }
            } else {
                Utility.showMessageDialog(LogInActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    }

    /**
     * Used for the "inActive" status by both LogInRequest and ForgotPassword; Resend reads the
     * email field when tapped, so an edit made while the dialog is up is what gets sent. The catch
     * covers showing a dialog after the activity's window is gone.
     */
    private void showMessageDialog(Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message).setTitle(getString(R.string.app_name));
            builder.setPositiveButton("Resend", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new ResendActivationLink() {
                    }.execute(_emailText.getText().toString());
                }
            });
            // The Close handler is empty; the dialog still dismisses itself when the button is
            // pressed.
            builder.setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException exception) {
            // Exception occurred
        }

    }

    /**
     * Close-only variant used for the "inActiveByAdmin" status, with no way to resend activation.
     */
    private void showMessageDialog_inActiveByAdmin(Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message).setTitle(getString(R.string.app_name));
            builder.setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException exception) {
            // Exception occurred
        }

    }

    /**
     * Confirmation step before the reset request; Confirm reads the email field at tap time and
     * starts ForgotPassword, after forgotPassword has already validated that field.
     */
    private void showMessageForgotPassword(Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message).setTitle(getString(R.string.app_name));
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String emailID = _emailText.getText().toString();
                    new ForgotPassword() {
                    }.execute(emailID);

                }
            });
            builder.setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException exception) {
            // Exception occurred
        }

    }

    /**
     * True when there is no active network, it is not connected, or it is neither Wi-Fi nor
     * mobile, so an active Ethernet link also counts as no connection here.
     */
    private boolean noInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo == null ||
                !networkInfo.isConnected() || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE));
    }
}
