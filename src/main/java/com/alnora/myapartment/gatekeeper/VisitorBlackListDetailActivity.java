/*
 * Shows the details of one blacklisted visitor: photo, mobile, vehicle, blacklisting time and
 * reason, who blacklisted them and, when present, who lifted the block. The screen is filled
 * either from a VisitorBlackListItem handed over by the first launch helper, or by posting name,
 * mobile and vehicle to the blacklist endpoint and picking a matching row. Both paths end in
 * updateUI, which binds the views and stores the two staff person ids. Tapping a staff name runs a
 * second task that fetches that person and opens ContactDetailsActivity. Both tasks clear the
 * stored login on a "logout" reply.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works only with the extras written by the two launch helpers below; onCreate branches on whether
 * the "bundle" extra is present.
 */
public class VisitorBlackListDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AppBarLayout mAppBarLayout;
    private CoordinatorLayout mCoordinatorLayour;

    /**
     * Person ids of whoever blacklisted and unblacklisted the shown visitor. updateUI fills them
     * from the person-info JSON and the name click listeners read them later. They stay 0 if that
     * JSON lacks the id or fails to parse, and unblackedByPersonId also stays 0 when there is no
     * unblack record.
     */
    int blackedByPersonId = 0;
    int unblackedByPersonId = 0;

    /**
     * Packs the already loaded item and its list position into a nested Bundle stored under
     * "bundle". onCreate treats the presence of that key as the signal to show the item directly,
     * with no network call.
     */
    public static void launch(Activity activity, VisitorBlackListItem entity, int itemPosition, int requestCode)
    {
        Intent mIntent = new Intent(activity, VisitorBlackListDetailActivity.class);

        Bundle extra = new Bundle();
        extra.putSerializable("visitorBlackListItem", entity);
        extra.putInt("itemPosition", itemPosition);
        mIntent.putExtra("bundle", extra);
        activity.startActivityForResult(mIntent, requestCode);
    }

    /**
     * Passes only the lookup keys as top-level extras, so onCreate finds no "bundle" and starts
     * GetVisitorBlackDetailById. The same extras are read again in that task's onPostExecute to
     * pick the matching row. A null vehicle, or the string "null", limits matching to name and
     * mobile.
     */
    public static void launch(Activity activity, String name, String mobile, String vehicle, int requestCode)
    {
        Intent mIntent = new Intent(activity, VisitorBlackListDetailActivity.class);

        mIntent.putExtra("name", name);
        mIntent.putExtra("mobile", mobile);
        mIntent.putExtra("vehicle", vehicle);
        activity.startActivityForResult(mIntent, requestCode);
    }


    /**
     * Declared abstract, so callers create it as an empty anonymous subclass. Expects five string
     * arguments in this order: page number, search text, name, mobile and vehicle. The first must
     * parse as an int.
     */
    abstract class GetVisitorBlackDetailById extends AsyncTask<String, Void, String> {

        private InputStream inputStream=null;
        private StringBuilder stringBuilder=null;
        private Long timestamp;
        private String result=null;
        private int pageNo;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            result=null;
            URL url = null;
            // The base address is taken from Utility.URLList at the index saved under
            // "selectedUrlPosition", defaulting to the first entry.
            int selectedPosition = PreferenceManager.getDefaultSharedPreferences(VisitorBlackListDetailActivity.this).getInt("selectedUrlPosition", 0);
            String urlString = Utility.URLList[selectedPosition].concat(Utility.getVisitorBlackListUrl());
            HttpURLConnection connection = null;
            try {
                pageNo = Integer.parseInt(params[0]);
                String sessionId = Utility.getPreferredSessionId(VisitorBlackListDetailActivity.this.getApplicationContext());
                Utility.getRoleId(VisitorBlackListDetailActivity.this.getApplicationContext());
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                // The session id is sent twice: as the Cookie header here and as a form field
                // below.
                connection.setRequestProperty("Cookie", sessionId);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Keys must match the server's field names; the values come straight from the
                // execute arguments in the same order.
                ContentValues params_pageno = new ContentValues();
                params_pageno.put("page", params[0]);
                params_pageno.put("sessionId", sessionId);
                params_pageno.put("searchText", params[1]);
                params_pageno.put("name",params[2]);
                params_pageno.put("mobile",params[3]);
                params_pageno.put("vehicle",params[4]);



                // Writing through getOutputStream already opens the connection, so the connect()
                // call after it has no further effect.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(params_pageno));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();

                /* Starts streaming the response */
                inputStream = new BufferedInputStream(connection.getInputStream());
                /* Read the server response */
                stringBuilder = new StringBuilder();
                try {
                    // The body is decoded as UTF-8, like the request. The reader buffer is 8 chars.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"), 8);

                    stringBuilder.append(reader.readLine()+ "\n");

                    String line="0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result=stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result "+e.toString());
                }

            } catch (MalformedURLException ex) {

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {

            }finally {
                // The connection is released on every path. Any exception caught above leaves
                // result null, so onPostExecute skips all handling.
                if (connection!=null)
                    connection.disconnect();
            }
            return result;

        }



        /**
         * Runs on the main thread, so it can touch views. The reply's "result" field is itself
         * JSON text, so it is parsed a second time before "response" is read. On "success" the
         * rows in "data" are scanned for the visitor named in the launching intent. Every row
         * field is read with a strict getter, so a row missing any field throws, and the
         * JSONException handler ends the scan.
         */
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if(result!=null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    String resultString = jObj.getString("result");
                    JSONObject jobject = new JSONObject(resultString);
                    String response = jobject.getString("response");

                    if(response.equalsIgnoreCase("success")){
                        if(jobject.has("data")){
                            JSONArray blackList = jobject.getJSONArray("data");
                            // Rows are checked one at a time, and the first row that passes either
                            // test wins. With name "A", mobile "1" and vehicle "X", a row A/1/Y
                            // passes the fallback test and is shown, even if a later row is A/1/X.
                            // If no row matches, updateUI never runs and neither the toolbar nor
                            // the views are bound.
                            for (int i=0; i<blackList.length(); ++i){
                                int mBlackListVisitorId = blackList.getJSONObject(i).getInt("blackListVisitorId");
                                String mBlackListStatus = blackList.getJSONObject(i).getString("blackListStatus");
                                String mBlackListVisitorName = blackList.getJSONObject(i).getString("name");
                                String mBlackListVisitorMobileNumber = blackList.getJSONObject(i).getString("mobileNumber");
                                String mBlackListVisitorImage = blackList.getJSONObject(i).getString("visitorPhoto");
                                String mVehicleNumber = blackList.getJSONObject(i).getString("vehicleNumber");
                                String mBlackListReason = blackList.getJSONObject(i).getString("blackListReason");
                                Long timestamp = blackList.getJSONObject(i).getLong("timeStamp");
                                String mblackPersonInfo = blackList.getJSONObject(i).getJSONObject("blackListPersonInfo").toString();
                                String mUnblackPersonInfo = blackList.getJSONObject(i).getJSONObject("unblackListPersonInfo").toString();

                                // The lookup keys are read back from the launching intent for each
                                // row rather than being passed into the task.
                                String name = VisitorBlackListDetailActivity.this.getIntent().getStringExtra("name");
                                String mobile = VisitorBlackListDetailActivity.this.getIntent().getStringExtra("mobile");
                                String vehicle = VisitorBlackListDetailActivity.this.getIntent().getStringExtra("vehicle");

                                // The exact test needs a real vehicle value, and the literal
                                // string "null" counts as missing. All three comparisons ignore
                                // case.
                                if(vehicle != null && !vehicle.equals("null")
                                        && mBlackListVisitorName.equalsIgnoreCase(name) && mBlackListVisitorMobileNumber.equalsIgnoreCase(mobile)
                                        && mVehicleNumber.equalsIgnoreCase(vehicle)){
                                    VisitorBlackListItem visitorBlackListItem = new VisitorBlackListItem(mBlackListVisitorId, mBlackListStatus,
                                            mBlackListVisitorName, mBlackListVisitorMobileNumber, mBlackListVisitorImage, mVehicleNumber,
                                            mBlackListReason, mblackPersonInfo, mUnblackPersonInfo, timestamp);

                                    updateUI(visitorBlackListItem);
                                    // Returning stops the scan at the first match, so updateUI
                                    // runs once.
                                    return;
                                }
                                // Fall back to matching on name and mobile only
                                if(mBlackListVisitorName.equalsIgnoreCase(name) && mBlackListVisitorMobileNumber.equalsIgnoreCase(mobile)){
                                    VisitorBlackListItem visitorBlackListItem = new VisitorBlackListItem(mBlackListVisitorId, mBlackListStatus,
                                            mBlackListVisitorName, mBlackListVisitorMobileNumber, mBlackListVisitorImage, mVehicleNumber,
                                            mBlackListReason, mblackPersonInfo, mUnblackPersonInfo, timestamp);

                                    updateUI(visitorBlackListItem);
                                    return;
                                }

                            }
                        }
                    }else if(response.equalsIgnoreCase("logout")){
                        // A "logout" reply wipes the stored login: user and role ids go to -1,
                        // session id and user info to empty, login status to 0, and the token-sent
                        // flag to false. The screen itself stays open.
                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(VisitorBlackListDetailActivity.this).edit();
                        prefEditor.putInt(VisitorBlackListDetailActivity.this.getResources().getString(R.string.user_id), -1);
                        prefEditor.putInt(VisitorBlackListDetailActivity.this.getResources().getString(R.string.role_id),-1);
                        prefEditor.putString(VisitorBlackListDetailActivity.this.getResources().getString(R.string.j_session_id), "");
                        prefEditor.putInt(VisitorBlackListDetailActivity.this.getResources().getString(R.string.login_status), 0);
                        prefEditor.putString(VisitorBlackListDetailActivity.this.getResources().getString(R.string.user_info), "");
                        prefEditor.putBoolean("sentTokenToServer", false);
                        prefEditor.apply();
                    }else {
                        // Any other response value only shows this message. A reply with no
                        // "response" field throws instead, and the JSONException handler swallows
                        // it silently.
                        Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * The "bundle" extra decides the path. When it is present the item is already known and is
     * bound at once. When it is absent the views stay unbound until the network lookup finds a
     * match.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_black_list_detail);
        Intent intent  = getIntent();
        Bundle data = intent.getBundleExtra("bundle");
        if(data!=null) {
            VisitorBlackListItem visitorBlackListItem = (VisitorBlackListItem) data.getSerializable("visitorBlackListItem");
            data.getInt("itemPosition");
            updateUI(visitorBlackListItem);
        }
        else
        {
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            String vehicle = intent.getStringExtra("vehicle");

            GetVisitorBlackDetailById getVisitorBlackDetailById = new GetVisitorBlackDetailById() {
            };
            // Always requests page "1" with empty search text; the name, mobile and vehicle fields
            // carry the actual lookup.
            getVisitorBlackDetailById.execute(String.valueOf("1"),"",name,mobile,vehicle);
        }
    }



    /**
     * Binds every view from the item, and must run after setContentView because it finds each view
     * by id. It is called either from onCreate or from the lookup task's onPostExecute. It also
     * installs the toolbar, so nothing appears in the action bar before it runs.
     */
    private void updateUI(final VisitorBlackListItem entity){
        toolbar = (Toolbar) findViewById(R.id.visitorblacklist_detail_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mCoordinatorLayour = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        // Posted so it runs after the app bar has been laid out. It then pushes the bar partly
        // toward its collapsed state.
        mAppBarLayout.post(new Runnable() {
            @Override
            public void run() {
                setAppBarOffset(200);
            }
        });
        getSupportActionBar().setTitle(entity.getVisitorName());


        AppCompatImageView profile_pic = (AppCompatImageView) findViewById(R.id.visitor_pic);
        AppCompatTextView visitorId = (AppCompatTextView) findViewById(R.id.visitorIdTV);
        AppCompatTextView aboutHeading = (AppCompatTextView) findViewById(R.id.aboutHeading);
        AppCompatTextView phoneTv = (AppCompatTextView) findViewById(R.id.mobNumberTV);
        AppCompatTextView vehicleTv = (AppCompatTextView) findViewById(R.id.vehicleTV);
        AppCompatTextView timeTV = (AppCompatTextView) findViewById(R.id.visiting_request_time);
        AppCompatTextView blackListedPersonNameTV = (AppCompatTextView) findViewById(R.id.blackListedPersonNameTV);
        AppCompatTextView visitingCurrentState = (AppCompatTextView) findViewById(R.id.visitingcurrent_state);
        AppCompatTextView visitorBlackListReason = (AppCompatTextView) findViewById(R.id.blackListReason);


        String blackedReason = entity.getVisitorBlackListReason();

        visitingCurrentState.setText(entity.getVisitorCurrentStatus());

        // An empty reason leaves the view's existing text in place.
        if(!blackedReason.isEmpty())
            visitorBlackListReason.setText(blackedReason);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int selectedPosition = preferences.getInt("selectedUrlPosition", 0);
        String urlString = Utility.URLList[selectedPosition].concat(Utility.getVisitorBlackListProfilePicURL());
        String imageFileName = entity.getVisitorPhoto();

        // The photo is requested from the profile-picture endpoint with the file name as the
        // "name" query parameter, e.g. base + "?name=p.jpg". A null or empty file name skips
        // loading, and the view keeps whatever image it already has.
        if(imageFileName!= null && !imageFileName.equalsIgnoreCase("")) {
            Glide.with(this).load(urlString + "?" + "name=" + imageFileName).placeholder(R.drawable.material_flat).into(profile_pic);
        }

        aboutHeading.setText("About "+entity.getVisitorName());
        visitorId.setText("#"+entity.getVisitorId());
        phoneTv.setText(entity.getVisitorMobile());

        // An empty vehicle number hides the row instead of showing a blank.
        if(!entity.getVisitorVehicleNumber().isEmpty())
            vehicleTv.setText(entity.getVisitorVehicleNumber());
        else
            vehicleTv.setVisibility(View.GONE);

        // A timestamp of -1 marks an unknown time, so the row is hidden rather than showing the
        // empty string getDateInString would return.
        if(entity.getTimeStamp()!=-1)
            timeTV.setText(getDateInString(entity.getTimeStamp()));
        else
            timeTV.setVisibility(View.GONE);

        // Both person-info fields hold JSON object text. The blacklister's name is set only after
        // the unblack section finishes, so a JSONException in either part leaves that name unset.
        // The id fields keep whatever was assigned before the failure.
        try {
            JSONObject blackJsonObject = new JSONObject(entity.getBlackListPersonInfo());
            blackedByPersonId = blackJsonObject.getInt("changedByPersonId");
            String blackListByPerson = blackJsonObject.getString("personName");

            JSONObject unblackJsonObject = new JSONObject(entity.getUnblackListPersonInfo());
            // An empty unblack object leaves the unblack section as the layout defines it. A
            // non-empty one reveals the section and must carry changedByPersonId,
            // unBlackListTimeStamp and unBlackListReason. personName is optional and falls back to
            // an empty string.
            if(unblackJsonObject.length() != 0){

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unBlackListLayout);
                linearLayout.setVisibility(View.VISIBLE);

                AppCompatTextView unBlackListTime = (AppCompatTextView) findViewById(R.id.unBlackListedvisiting_request_time);
                AppCompatTextView unBlackListReason = (AppCompatTextView) findViewById(R.id.unBlackListReason);

                unblackedByPersonId = unblackJsonObject.getInt("changedByPersonId");
                Long timeStampUnBlacked = unblackJsonObject.getLong("unBlackListTimeStamp");
                String unBlackedReason = unblackJsonObject.getString("unBlackListReason");

                unBlackListTime.setText(getDateInString(timeStampUnBlacked));
                unBlackListReason.setText(unBlackedReason);
                ((AppCompatTextView) findViewById(R.id.unBlackListedPersonNameTV)).setText(unblackJsonObject.optString("personName"));

            }

            blackListedPersonNameTV.setText(blackListByPerson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each tap starts a fresh lookup. The id field is read at click time, so it reflects the
        // latest updateUI call, and it is 0 if parsing never set it.
        blackListedPersonNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetAdministatorList getAdminList = new GetAdministatorList() {
                };
                getAdminList.execute(blackedByPersonId);
            }
        });

        // Uses unblackedByPersonId, which stays 0 unless a non-empty unblack record was parsed.
        AppCompatTextView unblackListedPersonNameTv = (AppCompatTextView) findViewById(R.id.unBlackListedPersonNameTV);
        unblackListedPersonNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetAdministatorList getAdminList = new GetAdministatorList() {
                };
                getAdminList.execute(unblackedByPersonId);
            }
        });
    }

    /**
     * Fetches one person's details by the single Integer id passed to execute, then opens their
     * contact page. Declared abstract, so it is created as an empty anonymous subclass.
     */
    abstract class GetAdministatorList extends AsyncTask<Integer, Void, String> {

        private InputStream inputStream=null;
        private StringBuilder stringBuilder=null;
        private Long timestamp;
        private String result=null;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Integer... params) {

            result=null;
            URL url = null;
            HttpURLConnection connection = null;
            try {
                // Uses the same server selection, cookie and timeouts as the blacklist task, but
                // targets the person-detail endpoint.
                String sessionId = Utility.getPreferredSessionId(VisitorBlackListDetailActivity.this);
                int selectedPosition = PreferenceManager.getDefaultSharedPreferences(VisitorBlackListDetailActivity.this).getInt("selectedUrlPosition", 0);
                String urlString = Utility.URLList[selectedPosition].concat(Utility.getPersonDetailById());
                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Cookie", sessionId);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                ContentValues searchRequest = new ContentValues();
                searchRequest.put("sessionId", sessionId);
                // The Integer id is stored as-is in ContentValues and turned into request text by
                // Utility.getQuery together with the session id.
                searchRequest.put("personId",params[0]);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(searchRequest));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();

                /* Starts streaming the response */
                inputStream = new BufferedInputStream(connection.getInputStream());
                /* Read the server response */
                stringBuilder = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"), 8);

                    stringBuilder.append(reader.readLine()+ "\n");

                    String line="0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result=stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result "+e.toString());
                }

            } catch (MalformedURLException ex) {

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {

            }finally {
                // Releases the connection on every path. Failures leave result null, and
                // onPostExecute then does nothing.
                if (connection!=null)
                    connection.disconnect();
            }
            return result;
        }

        /**
         * Unlike the blacklist task, a response that is neither success nor logout is ignored
         * silently. Every person field is read with a strict getter, so a missing one throws
         * inside the inner try and no contact screen opens.
         */
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if(result!=null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    String resultString = jObj.getString("result");
                    JSONObject jobject = new JSONObject(resultString);
                    String response = jobject.getString("response");

                    if(response.equalsIgnoreCase("success")){
                        if(jobject.has("data")){
                            try{
                                JSONObject data = jobject.getJSONObject("data");
                                String lName = data.getString("personLastName");
                                String mobile1 = data.getString("personMobile1");
                                String mobile2 = data.getString("personMobile2");
                                String fName = data.getString("personFirstName");
                                String email1 = data.getString("personEmail1");
                                String email2 = data.getString("personEmail2");
                                String landline1 = data.getString("personLandLine1");
                                String landline2 = data.getString("personLandLine2");
                                String imageUrl = data.getString("personProfilePics");
                                int id = data.getInt("personId");
                                String flatInfo = data.getString("flatInfo");
                                String flatOwns = data.getString("flatOwns");
                                String vehicle = data.getString("vehicle");
                                int roleId = data.getInt("RoleId");

                                // The display name joins first and last name with one space, so
                                // "A" and "B" give "A B".
                                ResidentContactItem item = new ResidentContactItem(id,imageUrl, fName + " " + lName, mobile1, mobile2, landline1, landline2, email1, email2, flatInfo, vehicle, flatOwns);
                                // Bit 0 of RoleId picks the label. 3 (binary 11) gives Admin and 2
                                // (binary 10) gives Manager, and any value without that bit,
                                // including 0, is labelled Manager.
                                if ((roleId & 0x0001) > 0) {
                                    // This is admin
                                    item.setCategory("Admin");
                                } else {
                                    item.setCategory("Manager");
                                }
                                // Hands the built item to the contact screen with the
                                // resident-detail action.
                                ContactDetailsActivity.launch(VisitorBlackListDetailActivity.this,ContactDetailsActivity.ACTION_RESIDENT_DETAIL,item);

                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }else if(response.equalsIgnoreCase("logout")){
                        // Performs the same stored-login reset as the blacklist task.
                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(VisitorBlackListDetailActivity.this).edit();
                        prefEditor.putInt(VisitorBlackListDetailActivity.this.getResources().getString(R.string.user_id), -1);
                        prefEditor.putInt(VisitorBlackListDetailActivity.this.getResources().getString(R.string.role_id),-1);
                        prefEditor.putString(VisitorBlackListDetailActivity.this.getResources().getString(R.string.j_session_id), "");
                        prefEditor.putInt(VisitorBlackListDetailActivity.this.getResources().getString(R.string.login_status), 0);
                        prefEditor.putString(VisitorBlackListDetailActivity.this.getResources().getString(R.string.user_info), "");
                        prefEditor.putBoolean("sentTokenToServer", false);
                        prefEditor.apply();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();

                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Formats epoch milliseconds with the device's default time zone and locale as day, short
     * month name, year and 24-hour time. A value of -1 yields an empty string, so an unblack time
     * of -1 shows as blank.
     */
    private String getDateInString(Long timestamp){
        if(timestamp != -1){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            Date date = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
            return simpleDateFormat.format(date);
        }else
            return "";
    }

    /**
     * Fetches the app bar's CoordinatorLayout behavior and calls onNestedPreScroll with the offset
     * as the vertical delta, as if the user had scrolled by that many pixels. The consumed array
     * is discarded. mAppBarLayout and mCoordinatorLayour must already be set; updateUI assigns
     * them before posting this call.
     */
    private void setAppBarOffset(int offsetPx){
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        behavior.onNestedPreScroll(mCoordinatorLayour, mAppBarLayout, null, 0, offsetPx, new int[]{0, 0});
    }

    /**
     * The toolbar's up arrow, enabled in updateUI, closes this screen through finish(); every
     * other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }

        }

    }
}
