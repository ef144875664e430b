/*
 * Shows one material movement item passed in by the caller, lets users whose role has the approval
 * bit approve or reject it while it is pending, and opens contact details for the people named on
 * it. launch packs the item into a nested Bundle, onCreate reads it back, inItIntitlizedView binds
 * views and picks which actions to show, and updateUi fills the fields from the item and its three
 * embedded JSON strings. Tapping an action runs SubmitStatus, and tapping a name runs
 * GetPersonDetail. Both tasks build the server address from Utility.URLList at the index stored
 * under "selectedUrlPosition", send the session id, and clear the stored login data when the
 * server answers "logout".
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.contact.ContactDetailsActivity;
import com.alnora.myapartment.contact.ResidentContactItem;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMovDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private MaterialItem materialItem = null;
    private AppBarLayout mAppBarLayout;
    private Toolbar material_detail_toolbar;
    private CoordinatorLayout mCoordinatorLayour;
    private AppCompatImageView material_pic;
    private AppCompatTextView assign_by_name;
    private AppCompatTextView worker_name;
    private AppCompatTextView by_the_time_finished;
    private AppCompatTextView description_txt;
    private AppCompatTextView approved_by_name;
    private AppCompatTextView approved_time;
    private LinearLayout action_notApproved_layout;
    private LinearLayout action_Approved_layout;
    private AppCompatTextView approved_by_name_label;
    private AppCompatTextView approved_time_label;

    /**
     * Puts the item and position into an inner Bundle stored under the extra "bundle"; onCreate
     * reads the same keys, so a change here must be made there too. Request code 29 matches the
     * result code SubmitStatus sets after a successful submit, so the caller can tell when to
     * refresh.
     */
    public static void launch(Activity activity, MaterialItem materialItem, int itemPosition, int action) {

        Intent intent = new Intent(activity, MaterialMovDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("materialListItem", materialItem);
        bundle.putInt("itemPosition", itemPosition);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, 29);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_mov_detail);
        // Assumes the activity was started through launch: without the "bundle" extra,
        // getBundleExtra returns null and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        materialItem = (MaterialItem) bundle.getSerializable("materialListItem");
        // Views must be bound before updateUi runs, because updateUi writes into these fields and
        // would hit null references otherwise.
        inItIntitlizedView();
        updateUi();
    }

    private void inItIntitlizedView() {
        material_detail_toolbar = (Toolbar) findViewById(R.id.material_detail_toolbar);
        material_detail_toolbar.setTitle(materialItem.getMaterialName());
        setSupportActionBar(material_detail_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mCoordinatorLayour = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Posting defers the call until the AppBarLayout is laid out and attached to the
        // CoordinatorLayout, so its layout params already carry the behavior that setAppBarOffset
        // casts and uses.
        mAppBarLayout.post(new Runnable() {
            @Override
            public void run() {
                setAppBarOffset(200);
            }
        });
        material_detail_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        material_pic = (AppCompatImageView) findViewById(R.id.material_pic);
        assign_by_name = (AppCompatTextView) findViewById(R.id.assign_by_name);
        worker_name = (AppCompatTextView) findViewById(R.id.worker_name);
        by_the_time_finished = (AppCompatTextView) findViewById(R.id.by_the_time_finished);
        description_txt = (AppCompatTextView) findViewById(R.id.description_txt);
        approved_by_name = (AppCompatTextView) findViewById(R.id.approved_by_name);
        approved_time = (AppCompatTextView) findViewById(R.id.approved_time);
        action_notApproved_layout = (LinearLayout) findViewById(R.id.action_notApproved_layout);
        action_Approved_layout = (LinearLayout) findViewById(R.id.action_Approved_layout);
        action_notApproved_layout.setOnClickListener(this);
        action_Approved_layout.setOnClickListener(this);

        approved_by_name_label = (AppCompatTextView) findViewById(R.id.approved_by_name_label);
        approved_time_label = (AppCompatTextView) findViewById(R.id.approved_time_label);
        // The status arrives as a string. A non-numeric value throws NumberFormatException here,
        // outside any try block, which stops onCreate.
        int status = Integer.valueOf(materialItem.getApproveStatus());
        // Example: a role id of 0x21 masked with 0x20 gives 0x20, so both actions show while the
        // status is 1; a role id of 0x10 gives 0, so both stay hidden.
        int rollId = Utility.getRoleId(MaterialMovDetailActivity.this);
        // approval actions only for roles with bit 0x20 while the item is still pending
        if ((rollId & 0x20) > 0 && status == 1) {
            action_notApproved_layout.setVisibility(View.VISIBLE);
            action_Approved_layout.setVisibility(View.VISIBLE);
        } else {
            action_notApproved_layout.setVisibility(View.GONE);
            action_Approved_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Runs every step inside one try block. If any step throws, such as a missing JSON key or
     * unparsable text, the remaining fields are left unfilled and the error is only printed.
     */
    private void updateUi() {
        try {
            material_detail_toolbar.setTitle(materialItem.getMaterialName());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            int position = sharedPref.getInt("selectedUrlPosition", 0);
            // The image URL is the server base at the stored index (default 0), then the picture
            // path from Utility, then the image name as the "name" query parameter, giving base +
            // path + "?name=" + image.
            String url = Utility.URLList[position].concat(Utility.getMaterialPic());
            url = url + "?name=" + materialItem.getMaterialImage();
            // The flat placeholder drawable is shown in the image view until Glide has loaded the
            // picture.
            Glide.with(this).load(url).placeholder(R.drawable.material_flat).into(material_pic);

            // Status 1 means pending and hides all approval rows. Status 2 labels them "Approved
            // By". Any other value, including the 3 sent by the not-approved action, labels them
            // "Not Approved By".
            int status = Integer.valueOf(materialItem.getApproveStatus());

            // A stored timestamp of -1 yields an empty string from getDateInString, so the field
            // shows blank instead of a 1970 date.
            by_the_time_finished.setText(getDateInString(materialItem.getTimeStamp(), "dd/MM/yyyy   hh:mm a"));

            if (status == 1) {
                approved_by_name.setVisibility(View.GONE);
                approved_time.setVisibility(View.GONE);
                approved_by_name_label.setVisibility(View.GONE);
                approved_time_label.setVisibility(View.GONE);
                approved_by_name.setClickable(false);
            } else if (status == 2) {
                approved_by_name_label.setText("Approved By");
                approved_time_label.setText("Time");
            } else {
                approved_by_name_label.setText("Not Approved By");
                approved_time_label.setText("Time");
            }
            // A constructor never returns null, so only the length test has effect: "{}" skips
            // binding. Text that is not a JSON object throws JSONException, which ends updateUi at
            // the outer catch.
            JSONObject movementByPerson = new JSONObject(materialItem.getMovementByPersonJsonObject());
            if (movementByPerson != null && movementByPerson.length() != 0) {
                String personName = movementByPerson.getString("personName");
                // The ids are captured as finals for the click listener. They must be passed in
                // the order person id then role id, because GetPersonDetail reads userCred[0] as
                // personId and userCred[1] as roleId.
                final int changedByPersonId = movementByPerson.getInt("changedByPersonId");
                final int roleId = movementByPerson.getInt("roleID");
                assign_by_name.setText(personName);
                assign_by_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new GetPersonDetail() {
                        }.execute(changedByPersonId, roleId);
                    }
                });
            }
            JSONObject approved_obj = new JSONObject(materialItem.getApprovJsonObject());
            if (approved_obj != null && approved_obj.length() != 0) {
                String personName = approved_obj.getString("personName");
                final int changedByPersonId = approved_obj.getInt("changedByPersonId");
                // When the approval object has no "roleID", the creator's role is used instead,
                // and 0 if that is missing too. Example: no roleID here and roleID 32 on the
                // creator gives 32.
                final int roleId = approved_obj.optInt("roleID", movementByPerson.optInt("roleID"));
                // "timeStamp" is required here. If it is missing, getLong throws, and the worker
                // name and description below are never filled.
                Long timeStamp = approved_obj.getLong("timeStamp");
                approved_time.setText(getDateInString(timeStamp, "dd/MM/yyyy   hh:mm a"));
                approved_by_name.setText(personName);
                approved_by_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new GetPersonDetail() {
                        }.execute(changedByPersonId, roleId);
                    }
                });
            }
            JSONObject movementDoneByPersonJsObj = new JSONObject(materialItem.getMovementDoneByPersonJsObj());
            if (movementDoneByPersonJsObj != null && movementDoneByPersonJsObj.length() != 0) {
                String personName = movementDoneByPersonJsObj.getString("personName");
                final int changedByPersonId = movementDoneByPersonJsObj.getInt("changedByPersonId");
                // Uses the same fallback to the creator's role as the approver entry when "roleID"
                // is absent.
                final int roleId = movementDoneByPersonJsObj.optInt("roleID", movementByPerson.optInt("roleID"));
                worker_name.setText(personName);
                worker_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new GetPersonDetail() {
                        }.execute(changedByPersonId, roleId);
                    }
                });
            }
            // The description is set after all three JSON blocks, so it stays empty if any of them
            // throws.
            String description = materialItem.getDescription();
            description_txt.setText(description);
            material_detail_toolbar.setTitle(materialItem.getMaterialName());
            material_detail_toolbar.setTitle(materialItem.getMaterialName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats an epoch-millisecond value with the given SimpleDateFormat pattern in the device's
     * default zone and locale. The value -1 is treated as "no time" and returns an empty string.
     * The pattern used here gives a 12-hour clock with an AM/PM marker.
     */
    private String getDateInString(Long timestamp, String dateType) {
        // Comparing the Long with an int literal unboxes it, so a null timestamp throws
        // NullPointerException here.
        if (timestamp != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            Date date = calendar.getTime();
            return new SimpleDateFormat(dateType).format(date);
        }
        return "";
    }

    /**
     * Feeds a synthetic nested pre-scroll of offsetPx pixels to the AppBarLayout behavior, which
     * collapses the app bar by up to that amount as though the user had scrolled. The consumed
     * array is a throwaway, and the target view is passed as null. The behavior must be an
     * AppBarLayout.Behavior set on the layout, or the cast or call fails.
     */
    private void setAppBarOffset(int offsetPx) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.onNestedPreScroll(mCoordinatorLayour, mAppBarLayout, null, 0, offsetPx, new int[]{0, 0});
    }


    /**
     * Approve sends status 2 and not-approved sends 3, matching the label choice in updateUi. The
     * argument order (material id, status, current user id) must match the indices that
     * SubmitStatus.doInBackground reads.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_Approved_layout:
                new SubmitStatus() {
                }.execute(materialItem.getMaterialId(), 2, Utility.getUserId(MaterialMovDetailActivity.this));
                break;
            case R.id.action_notApproved_layout:
                new SubmitStatus() {
                }.execute(materialItem.getMaterialId(), 3, Utility.getUserId(MaterialMovDetailActivity.this));

                break;
            default:
                break;
        }
    }

    /**
     * Declared abstract with no abstract methods, so callers start it as an empty anonymous
     * subclass. It shows a progress dialog, posts the new status off the main thread, then reads
     * the server reply on the main thread.
     */
    abstract class SubmitStatus extends AsyncTask<Integer, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private Long timestamp;
        private ProgressDialog progressDialog = null;


        public SubmitStatus() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog belongs to this activity and cannot be dismissed by touching outside it;
            // onPostExecute is responsible for closing it.
            progressDialog = new ProgressDialog(MaterialMovDetailActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Integer... userCred) {
            HttpURLConnection httpURLConnection = null;
            result = null;
            try {
                // The session id is sent twice: as the raw Cookie header and as the "sessionId"
                // form field.
                String JSESSIONID = Utility.getPreferredSessionId(MaterialMovDetailActivity.this);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MaterialMovDetailActivity.this);
                int position = sharedPref.getInt("selectedUrlPosition", 0);
                String urlStr = Utility.URLList[position].concat(Utility.approvedMaterialItemURL());
                URL url = new URL(urlStr);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // A read over 10 s or a connect over 15 s throws SocketTimeoutException, an
                // IOException, which leaves result null.
                httpURLConnection.setReadTimeout(10000 /* milliseconds */);
                httpURLConnection.setConnectTimeout(15000 /* milliseconds */);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Cookie", JSESSIONID);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // Utility.getQuery turns these pairs into the form-encoded body: sessionId,
                // materialId, status (2 or 3) and approvedBypersonId, taken from userCred indices
                // 0 to 2.
                ContentValues values = new ContentValues();
                values.put("sessionId", JSESSIONID);
                values.put("materialId", userCred[0]);
                values.put("status", userCred[1]);
                values.put("approvedBypersonId", userCred[2]);
                // getOutputStream opens the connection itself, so the body is sent before the
                // explicit connect call, which then has no further effect.
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String query = Utility.getQuery(values);
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
                httpURLConnection.connect();

//				getting response from server...
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader
                            (new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // The first line is read on its own and the rest in the loop. Each line gets
                    // "\n" appended, so the text keeps its line breaks for the JSON parser.
                    stringBuilder.append(reader.readLine() + "\n");

                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    // A failure while reading is only logged. result stays at the null set at the
                    // start of doInBackground, so onPostExecute just closes the dialog.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                // ignored, result stays null
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // ignored, result stays null
            } finally {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
// 			result from server...
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    String response = jsonObject.getString("result");
                    jsonObject = new JSONObject(response);
                    response = jsonObject.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        if (jsonObject.has("data")) {
                            try {
                                JSONObject downloadData = jsonObject.getJSONObject("data");
                                Long timestamp = downloadData.getLong("timeStamp");
                                String approveStatus = downloadData.getString("ApproveStatus");
                                String movementByPersonJsonObj = downloadData.getString("movementByPersonJsonObject");
                                String description = downloadData.getString("description");
                                String materialImage = downloadData.getString("materialImage");
                                String approvJsonObject = downloadData.getString("approvJsonObject");
                                String movementDoneByPersonJsObj = downloadData.getString("movementDoneByPersonJsObj");
                                int materialId = downloadData.getInt("materialId");
                                // Rebuilds materialItem from the returned data with an empty
                                // material name. The screen is not redrawn from it, because
                                // closing the dialog finishes the activity.
                                materialItem = new MaterialItem("", timestamp, approveStatus, movementByPersonJsonObj, description, materialImage, approvJsonObject, movementDoneByPersonJsObj, materialId);
                                final AlertDialog.Builder builderDialog = new AlertDialog.Builder(MaterialMovDetailActivity.this, R.style.AppTheme_Dialog);
                                builderDialog.setMessage("Submitted successfully.").setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Result code 29 is the same number as the request code
                                        // from launch, which lets the caller recognise a completed
                                        // submission.
                                        setResult(29, new Intent());
                                        finish();
                                    }
                                });
                                AlertDialog alertDialog = builderDialog.create();
                                alertDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response.equalsIgnoreCase("logout")) {
                        // A "logout" reply resets the stored user id and role id to -1, empties
                        // the session id and user info, sets login status to 0 and clears the
                        // token flag. This activity stays open and shows no message.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MaterialMovDetailActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        // Any response other than "success" or "logout" shows this connectivity
                        // message.
                        Utility.showMessageDialog(MaterialMovDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Placed after both catch blocks, so the dialog also closes when result is null or
            // when JSON parsing or a null reference fails.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches one person's full record by person id and role id and opens ContactDetailsActivity
     * with it. It shows no progress dialog, and each tap on a name starts a new task.
     */
    abstract class GetPersonDetail extends AsyncTask<Integer, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private Long timestamp;

        public GetPersonDetail() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Integer... userCred) {
            HttpURLConnection httpURLConnection = null;
            result = null;
            try {
                // The server base and session handling are the same as in SubmitStatus, but the
                // path comes from Utility.getAllDataOfPersonById.
                String JSESSIONID = Utility.getPreferredSessionId(MaterialMovDetailActivity.this);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MaterialMovDetailActivity.this);
                int position = sharedPref.getInt("selectedUrlPosition", 0);
                String urlStr = Utility.URLList[position].concat(Utility.getAllDataOfPersonById());
                URL url = new URL(urlStr);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(10000 /* milliseconds */);
                httpURLConnection.setConnectTimeout(15000 /* milliseconds */);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Cookie", JSESSIONID);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // The form fields are sessionId, personId from userCred[0] and roleId from
                // userCred[1].
                ContentValues values = new ContentValues();
                values.put("sessionId", JSESSIONID);
                values.put("personId", userCred[0]);
                values.put("roleId", userCred[1]);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String query = Utility.getQuery(values);
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
                httpURLConnection.connect();

//				getting response from server...
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader
                            (new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");

                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                // ignored, result stays null
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // ignored, result stays null
            } finally {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
// 			result from server...
            try {
                if (result != null) {
                    // The reply is unwrapped the same way as in SubmitStatus: the outer "result"
                    // string holds the JSON that carries "response" and "data".
                    JSONObject jsonObject = new JSONObject(result);
                    String response = jsonObject.getString("result");
                    jsonObject = new JSONObject(response);
                    response = jsonObject.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        if (jsonObject.has("data")) {
                            try {
                                JSONObject downloadData = jsonObject.getJSONObject("data");
                                // Every field is read with getString or getInt, so a single
                                // missing key throws, is caught below, and no contact screen
                                // opens.
                                String personLastName = downloadData.getString("personLastName");
                                String personMobile1 = downloadData.getString("personMobile1");
                                String personMobile2 = downloadData.getString("personMobile2");
                                String personFirstName = downloadData.getString("personFirstName");
                                String personEmail1 = downloadData.getString("personEmail1");
                                String personEmail2 = downloadData.getString("personEmail2");
                                String personLandLine1 = downloadData.getString("personLandLine1");
                                String personLandLine2 = downloadData.getString("personLandLine2");
                                String personProfilePics = downloadData.getString("personProfilePics");
                                int personId = downloadData.getInt("personId");
                                String flat = downloadData.getString("flat");
                                String flatOwns = downloadData.getString("flatOwns");
                                String vehicle = downloadData.getString("vehicle");
                                downloadData.getInt("roleId");
                                // The display name joins first and last name with one space, so
                                // "A" and "B" become "A B".
                                ResidentContactItem contactItem = new ResidentContactItem(personId, personProfilePics, personFirstName + " " + personLastName, personMobile1, personMobile2,
                                        personLandLine1, personLandLine2, personEmail1, personEmail2, flat, vehicle, flatOwns);
                                // Always opens the resident-detail variant of the contact screen,
                                // whatever role id was sent.
                                ContactDetailsActivity.launch(MaterialMovDetailActivity.this, ContactDetailsActivity.ACTION_RESIDENT_DETAIL, contactItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response.equalsIgnoreCase("logout")) {
                        // Performs the same reset of stored login data as SubmitStatus. There is
                        // no else branch here, so any other response is ignored without a message.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MaterialMovDetailActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
