/*
 * Identifies a resident either by scanning a code with the camera or by a typed search text, then
 * opens that resident's details or a list of matches. A scan goes straight to getUserDetail, which
 * sends the decoded text as a unique id through a Retrofit call and opens ResidentDetailActivity
 * when the reply is success. A typed value goes to the GetStaffUniqueIdUrl task, which POSTs it as
 * a form body with the session id and, when matches come back, opens ResidentContactListActivity
 * with the raw array. The camera starts in onResume only once permission is held, and stops in
 * onPause, onDestroy, on back or home, and before each lookup. getUserDetail restarts it after a
 * failed call or an inactiveByAdmin, noRecordsFound or unrecognised reply, so the guard can scan
 * again. The server base URL is picked from Utility.URLList by the stored selectedUrlPosition
 * preference.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnora.myapartment.R;
import com.alnora.myapartment.contact.ResidentContactItem;
import com.alnora.myapartment.gatekeeper.rest.ApiClient;
import com.alnora.myapartment.gatekeeper.rest.ApiInterface;
import com.alnora.myapartment.gatekeeper.rest.GatePassResponse;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.Gson;
import com.google.zxing.Result;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;

/**
 * Acts as its own scan result handler and click listener, so handleResult receives each decoded
 * code and onClick receives taps on the manual search button.
 */
public class QRCodeScannerResidentCheckin extends AppCompatActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {

    private static final int RESULT_CODE_QR_READER_ACTIVITY = 5;

    private ZXingScannerView scannerView;
    private LinearLayout mLinearLayout;
    /**
     * Ties the camera permission request to its result in onRequestPermisssion; the rationale
     * dialog reuses it when it asks again.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Read from the same "type" bundle entry as type; onClick passes it to the search task as a
     * string.
     */
    private int userType;

    private int type;
    /**
     * Passed through unchanged to ResidentDetailActivity when a lookup succeeds.
     */
    private int childId;
    private Button btn_empId;
    private AppCompatEditText empIdEditText;
    private String[] staffUniqueIdArray;
    private ArrayAdapter staffUniqueIdAdapter;
    private LinearLayout btn_empIdLayout;
    /**
     * Set to true when a lookup comes from a scan, and cleared when getUserDetail gets a
     * noRecordsFound reply.
     */
    private boolean isBarcodeScanner =false;
    /**
     * Packs userType and childId into a nested bundle stored under "bundle", which onCreate reads
     * back; the caller receives the outcome under requestCode.
     */
    public static void launch(Activity activity, int userType, int requestCode, int childId) {
        Intent intent = new Intent(activity, QRCodeScannerResidentCheckin.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", userType);
        bundle.putInt("childId", childId);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_resident_scanner);
        // Reads the nested bundle written by launch.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        type = bundle.getInt("type");
        childId = bundle.getInt("childId");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        btn_empId=(Button) findViewById(R.id.btn_empId);
        empIdEditText = (AppCompatEditText)findViewById(R.id.edit_barcodeId);

        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        // The toolbar title comes from the stored resourceName preference, or is empty if that was
        // never saved.
        String name = pref.getString("resourceName","");
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        btn_empId.setOnClickListener(this);

        empIdEditText.getBackground().setColorFilter(getResources().getColor(R.color.white_divider), PorterDuff.Mode.SRC_ATOP);

        mLinearLayout = (LinearLayout) findViewById(R.id.scanner_layout);
        // The scanner is created in code and added inside scanner_layout, so the manual entry
        // field stays on screen and onResume finds scannerView non-null.
        scannerView = new ZXingScannerView(QRCodeScannerResidentCheckin.this);
        mLinearLayout.addView(scannerView);

        // Getting data from intent
        final Intent mActivityIntent = getIntent();
        // Reads "type" a second time, now guarded against a missing bundle, and keeps it as
        // userType for the manual search.
        if (mActivityIntent != null && mActivityIntent.hasExtra("bundle")) {
            final Bundle bundleExtra = mActivityIntent.getBundleExtra("bundle");
            if (bundleExtra != null) {
                userType = bundleExtra.getInt("type");
            }
        }

        // Runtime permission only exists from Android 6.0 (API 23); earlier versions grant CAMERA
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (!checkPermission()) {

                requestPermissions();

            } else {
                Toast.makeText(QRCodeScannerResidentCheckin.this, "Permission is granted !", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(QRCodeScannerResidentCheckin.this, CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(QRCodeScannerResidentCheckin.this, new String[]{CAMERA}, REQUEST_CAMERA);

    }

    /**
     * Handles the CAMERA request: a toast reports the outcome, and on denial a rationale dialog
     * may offer to ask again. An empty grantResults, which a cancelled request produces, does
     * nothing.
     */
    private void onRequestPermisssion(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        Toast.makeText(QRCodeScannerResidentCheckin.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(QRCodeScannerResidentCheckin.this, "Permission Denied", Toast.LENGTH_LONG).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The system returns false here once the user has chosen not to be
                            // asked again, so no dialog is shown and scanning stays unavailable.
                            if (shouldShowRequestPermissionRationale(CAMERA)) {
                                displyAlertMessage("You need to allow access for both", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{CAMERA}, REQUEST_CAMERA);
                                        }
                                    }
                                });

                                return;
                            }

                        }

                    }
                }
        }

    }

    /**
     * Lets the framework handle the result first, then applies this screen's own handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestPermisssion(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        scannerView.stopCamera();
        finish();
    }

    /**
     * Each return to the foreground registers this activity as the result handler and starts the
     * camera, or asks for permission again if it is still missing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (!checkPermission()) {
                requestPermissions();

            } else {
                // This branch replaces the whole layout with a bare scanner view; it only runs if
                // scannerView was never created.
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }
                // The handler must be set before startCamera so the first decoded code reaches
                // handleResult.
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            }

        } else {
            // Pre-Marshmallow
            if (scannerView == null) {
                scannerView = new ZXingScannerView(this);
                setContentView(scannerView);
            }
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }

    }

    /**
     * Releases the camera whenever the screen leaves the foreground; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scannerView.stopCamera();
    }

    /**
     * Shows a two-button dialog: OK runs the given listener, and CANCEL just dismisses.
     */
    public void displyAlertMessage(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(QRCodeScannerResidentCheckin.this)
                .setMessage(message).setPositiveButton("OK", listener)
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow, which onCreate enables, stops the camera and closes the screen.
        if (id == android.R.id.home) {
            scannerView.stopCamera();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The scanner calls this with each decoded code, and the text is used as the resident's unique
     * id. Stopping the camera first prevents another result from arriving while the lookup runs.
     */
    @Override
    public void handleResult(Result result) {
        final String uniqueId = result.getText();
        isBarcodeScanner =true;
        scannerView.stopCamera();
        getUserDetail(uniqueId);
    }

    @Override
    public void onClick(View v) {
        int i =v.getId();
        if(i==R.id.btn_empId) {
            // Input that is empty or only whitespace shows a prompt instead of starting a search.
            if(!empIdEditText.getText().toString().trim().equalsIgnoreCase(""))
            {
                hideSoftKeyboard();
                // An anonymous subclass is needed because GetStaffUniqueIdUrl is abstract. The
                // arguments are the trimmed text, sent as searchText, and userType as a string.
                new GetStaffUniqueIdUrl(){
                }.execute(empIdEditText.getText().toString().trim(),userType+"");

            }else{
                Utility.showMessageDialog(QRCodeScannerResidentCheckin.this,"Please enter phone number or Block with flat.");
            }
        }
    }
    /**
     * Builds a form-encoded body by URL-encoding each key and value as UTF-8 and joining the pairs
     * with "&". For example, sessionId=abc and searchText=A 101 become
     * "sessionId=abc&searchText=A+101". Pair order follows the iteration order of the
     * ContentValues map, and an empty set gives an empty string.
     */
    private String getQuery(ContentValues mParams) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> entry : mParams.valueSet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Searches for residents by phone number or block and flat on a background thread, then
     * handles the JSON reply on the main thread in onPostExecute.
     */
    abstract class GetStaffUniqueIdUrl extends AsyncTask<String, Void, String>{

        /**
         * Holds per-run state; each AsyncTask instance can only be executed once, so onClick
         * creates a new one per search.
         */
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            // Chooses the server from Utility.URLList by the saved position, defaulting to the
            // first entry, and appends the search endpoint path.
            int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(QRCodeScannerResidentCheckin.this).getInt("selectedUrlPosition",0);
            String selectedURL = Utility.URLList[selectedUrlPosition].concat(Utility.getDataByMobileAndFlatUrl());
            URL url;
            HttpURLConnection httpURLConnection = null;
            // The session id is sent twice, as the Cookie header and as the sessionId form field.
            String jSessionId = "";
            try {
                jSessionId = Utility.getPreferredSessionId(QRCodeScannerResidentCheckin.this);
                url = new URL(selectedURL);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 s and the connect timeout is 15 s. A timeout surfaces as
                // an IOException, leaving result null, so onPostExecute shows an error message.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Cookie", jSessionId);
                httpURLConnection.setDoInput(true);
                // Allow Outputs
                httpURLConnection.setDoOutput(true);
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("sessionId", jSessionId);
                mContentValues.put("searchText", strings[0]);
                // Send the post body
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter mBufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                mBufferedWriter.write(getQuery(mContentValues));
                mBufferedWriter.flush();
                mBufferedWriter.close();
                os.close();

                httpURLConnection.connect();
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

                try {
                    // The reply is decoded as UTF-8 and each line gets a trailing newline,
                    // which the JSON parser skips as whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(this.inputStream, "UTF-8"), 8);
                    this.stringBuilder = new StringBuilder();

                    this.stringBuilder.append(reader.readLine() + "\n");

                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        this.stringBuilder.append(line + "\n");
                    }

                    inputStream.close();
                    // result is assigned only after the whole stream has been read, so an error
                    // during reading leaves it null.
                    result = this.stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {
                // ignored
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpURLConnection.disconnect();
            }

            // result is null on any failure, and null makes onPostExecute show an error message.
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null result means the request or the read failed, and the user gets a generic
            // retry message.
            if (s == null) {
                Utility.showMessageDialog(QRCodeScannerResidentCheckin.this, "Something went wrong. please try after sometime.");
            }
            if (s != null) {
                try {
                    Log.e("isLoading","isLoading");
                    // The payload is nested as a string: the outer object's result field holds a
                    // second JSON text, which is parsed again. For example,
                    // {"result":"{\"response\":\"success\",\"data\":[...]}"} yields response
                    // "success".
                    JSONObject  jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    JSONObject object = new JSONObject(result);
                    String response = object.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        // The server timestamp is saved as residentContactTimestamp whenever it is
                        // present.
                        if (object.has("timestamp")) {
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(QRCodeScannerResidentCheckin.this).edit();
                            edit.putLong("residentContactTimestamp", object.getLong("timestamp"));
                            edit.apply();
                        }
                        if (object.has("data")) {
                            JSONArray array = object.getJSONArray("data");
                            // An empty data array opens nothing. Otherwise only the first entry is
                            // turned into a ResidentContactItem, and the list screen receives the
                            // whole array as JSON text.
                            if (array.length() > 0) {
                                List<ResidentContactItem> residentContactItems = new ArrayList<>();
                                if(array.length()>0){
                                    // getString throws JSONException if any of these keys is
                                    // missing; the catch below only prints it, so the user sees no
                                    // message.
                                    String lastName = array.getJSONObject(0).getString("personLastName");
                                    String mobile1 = array.getJSONObject(0).getString("personMobile1");
                                    String mobile2 = array.getJSONObject(0).getString("personMobile2");
                                    String firstName = array.getJSONObject(0).getString("personFirstName");
                                    String email1 = array.getJSONObject(0).getString("personEmail1");
                                    String email2 = array.getJSONObject(0).getString("personEmail2");
                                    String landLine1 =array.getJSONObject(0).getString("personLandLine1");
                                    String landLine2 = array.getJSONObject(0).getString("personLandLine2");
                                    String prifilePic = array.getJSONObject(0).getString("personProfilePics");
                                    int id = array.getJSONObject(0).getInt("personId");
                                    String flatInfo = array.getJSONObject(0).getString("flat");
                                    String flatownsInfo = array.getJSONObject(0).getString("flatOwns");
                                    String vehicleInfo = array.getJSONObject(0).getString("vehicle");
                                    String uniqueId = array.getJSONObject(0).getString("UniqueId");

                                    // The display name is the first name, a space, then the last
                                    // name.
                                    ResidentContactItem residentContact=new ResidentContactItem(id,prifilePic,
                                            firstName+" "+lastName,mobile1,mobile2,landLine1,
                                            landLine2,email1,email2,flatInfo,vehicleInfo,flatownsInfo);
                                    residentContact.setUniqueId(uniqueId);
                                    residentContactItems.add(residentContact);
                                }
                                if(residentContactItems.size()>0){
                                    ResidentContactListActivity.launch(QRCodeScannerResidentCheckin.this, array.toString());
                                }else{
                                    getUserDetail(residentContactItems.get(0).getUniqueId());
                                }


                            }

                        }

                        // When the server's roleId differs from the role stored locally, a LogOut
                        // is created with false.
                        if (object.has("roleId")) {
                            int roleId = object.getInt("roleId");
                            int presentRoleId = Utility.getRoleId(QRCodeScannerResidentCheckin.this);
                            if (roleId != presentRoleId) {
                                new LogOut(QRCodeScannerResidentCheckin.this, false);
                            }
                        }
                    } else if (response.equalsIgnoreCase("logout")) {
                        SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(QRCodeScannerResidentCheckin.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        WelcomeScreen.launch(QRCodeScannerResidentCheckin.this);
                    } else if (response.equalsIgnoreCase("FlatNotFound")) {
                        Utility.showMessageDialog(QRCodeScannerResidentCheckin.this,"No flat found in this block.");
                    } else if(response.equalsIgnoreCase("userNotExist")) {
                        Utility.showMessageDialog(QRCodeScannerResidentCheckin.this,"User does't Exits.Please enter phone number or Block with flat.");
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }


        }
    }

    /**
     * The window token comes from the focused view, so nothing is done when no view has focus.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Looks up one resident by unique id and routes on the reply's response field. A progress
     * dialog that ignores outside touches stays up until either callback dismisses it. The stored
     * gate flag, default false, is sent unchanged with the request.
     */
    private void getUserDetail(String uniqueId){
        final ProgressDialog progressDialog = new ProgressDialog(QRCodeScannerResidentCheckin.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int position = preferences.getInt("selectedUrlPosition",0);
        boolean isGate = preferences.getBoolean("gate",false);
        // Uses the same stored URL position as the manual search, so both requests go to the same
        // server.
        ApiInterface apiService = ApiClient.getClient(Utility.URLList[position]).create(ApiInterface.class);

        // enqueue runs the call in the background, and Retrofit delivers the callbacks on the
        // Android main thread, where the dialogs and activities below are used.
        Call<GatePassResponse> call = apiService.getUserDetail(Utility.getPreferredSessionId(QRCodeScannerResidentCheckin.this), uniqueId,isGate);
        call.enqueue(new Callback<GatePassResponse>() {
            @Override
            public void onResponse(Call<GatePassResponse> call, Response<GatePassResponse> response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Only HTTP 200 is parsed; any other status falls through to the generic
                    // snackbar and a camera restart.
                    if (response.code() == 200) {
                        GatePassResponse result = response.body();
                        Gson gson=new Gson();
                        // The body's result field holds another JSON text, which Gson parses into
                        // the same GatePassResponse type to read response and the detail model.
                        GatePassResponse gatePassResponse = gson.fromJson(result.getResult(), GatePassResponse.class);
                        if(gatePassResponse.getResponse().equalsIgnoreCase("success")){
                            // Success opens the detail screen with the fixed value 8 and childId,
                            // then finishes this screen so it is not left underneath.
                            ResidentDetailActivity.launch(QRCodeScannerResidentCheckin.this,
                                    8,
                                    gatePassResponse.getGatePassDetailModel(),
                                    childId);
                            finish();
                            return;
                        }else if(gatePassResponse.getResponse().equalsIgnoreCase("inactiveByAdmin")){
                            Utility.showMessageDialog(QRCodeScannerResidentCheckin.this,"user expired, contact administrator");
                            scannerView.startCamera();
                            return;
                        } else if(gatePassResponse.getResponse().equalsIgnoreCase("noRecordsFound")){
                            // noRecordsFound clears the scan flag and restarts the camera so
                            // another code can be tried.
                            isBarcodeScanner = false;
                            Utility.showMessageDialog(QRCodeScannerResidentCheckin.this,"Please enter valid unique id.");
                            scannerView.startCamera();
                            return;
                        }else  if (gatePassResponse.getResponse().equalsIgnoreCase("logout")) {
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(QRCodeScannerResidentCheckin.this).edit();
                            // Clears every stored preference, not just the login keys that the
                            // search task's logout branch resets.
                            edit.clear().apply();
                            WelcomeScreen.launch(QRCodeScannerResidentCheckin.this);
                            return;
                        }
                    }
                    // Reached for a non-200 status or a response value none of the branches above
                    // matched.
                    scannerView.startCamera();
                    Snackbar.make(findViewById(R.id.coordinator_layout),
                            "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT)
                            .show();
                }catch(Exception ex){
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<GatePassResponse> call, Throwable t) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    scannerView.startCamera();
                    Snackbar.make(findViewById(R.id.coordinator_layout),
                            "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT)
                            .show();
                }catch(Exception ex){
                    ex.printStackTrace();

                }
            }
        });
    }

}
