/*
 * Shows a paged list of one person's dependents, fetched from a server. onCreate reads the person
 * id from the Intent and calls init. init builds the RecyclerView and its adapter over the shared
 * list, and sets up pull-to-refresh and a scroll listener for paging. Each load runs a
 * GetMaterialList task that POSTs the session, person id and page number, then parses the reply on
 * the UI thread, replaces or appends to the list, and notifies the adapter. The scroll listener
 * and the task share the loading and pageCounter fields; openDialogs holds the progress dialogs
 * still on screen so onDestroy can close them.
 */
package com.alnora.myapartment.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.gatekeeper.MaterialItem;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DependadPersonActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int ACTION_START_NEW_VISITOR_ACTIVITY = 1;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
    private static final int VISITOR_LIST_LOADER = 1;
    MaterialItem mmaterialItem;
    SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private FloatingActionButton fab_ad_depended;
    private RelativeLayout noItemLayout;
    private TextView defualt_message_txt;
    private int mHeaderDisplay;
    private AppCompatButton refresh_btn;
    private LinearLayoutManager layoutManager;
    private DepandedAdapter mAdapter;
    private RecyclerView.ViewHolder mViews;
    private BroadcastReceiver mBroadcastReceiver;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private int notificationList_postion;
    private int setNotificationIschecked;
    /**
     * Guard for scroll-triggered paging: the scroll listener clears it before asking for the next
     * page. onPostExecute sets it back to true only when a non-null response arrives, so a failed
     * request keeps further scroll loads from starting until a later load returns something.
     */
    private boolean isLoading = false;
    private boolean loading = true;
    private int workerType;
    private boolean localDbHasData = false;
    private boolean isFirstTimeLoadingDataLocally = true;
    /**
     * Last page requested by scrolling. It is incremented before each next-page request and reset
     * to 1 when a page-1 response succeeds.
     */
    private int pageCounter = 1;
    private int visitor_pagerefresh = 1;
    private boolean swiperefresh = false;
    private String searchtext = "";
    /**
     * The same object is handed to the adapter in init. The task therefore clears and adds to it
     * in place, and replacing it after init would leave the adapter showing the old list.
     */
    private ArrayList<DepandedItem> list = new ArrayList<DepandedItem>();
    /**
     * Progress dialogs shown by tasks that have not finished yet. Each task adds its dialog in
     * onPreExecute and removes it in onPostExecute.
     */
    private ArrayList<ProgressDialog> openDialogs = new ArrayList<ProgressDialog>();

    private int personId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dependad_person);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Dependents");
        // A missing extra yields 0, not the field's -1 default. The value is sent as personId in
        // every list request.
        personId = getIntent().getIntExtra("personId",0);
        init();


    }

    private void init() {
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(DependadPersonActivity.this);
        visitor_pagerefresh = 1;
        fab_ad_depended = (FloatingActionButton) findViewById(R.id.fab_ad_depended);
        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerView_materialList);

        refresh_btn = (AppCompatButton) findViewById(R.id.refresh_btn);

        refresh_btn.setOnClickListener(this);

        fab_ad_depended.setOnClickListener(this);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerView_materialList);
        // Pull-to-refresh always reloads page 1. The swipe spinner is hidden right away, because
        // the task shows its own progress dialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = false;

                // The empty braces create an anonymous subclass, which is required because
                // GetMaterialList is declared abstract. Arguments are the page number as text and
                // an extra string that doInBackground does not read.
                new GetMaterialList() {
                }.execute("1", "");
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        // Assigned before the adapter is built, so adapter and task share this one list.
        list = new ArrayList<DepandedItem>();

        layoutManager = new LinearLayoutManager(this);
        mAdapter = new DepandedAdapter(list, this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(mAdapter);


        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (dy > 0) can start loading another page.
                if (dy > 0) //check for scroll down
                {
                    try {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisibleItems = layoutManager.findFirstVisibleItemPosition();


                        // Fires when the last item comes into view. Example: 5 children visible,
                        // first visible position 10, 15 items in total gives 5 + 10 >= 15, so the
                        // next page is fetched. Clearing loading first stops later scroll events
                        // from sending duplicate requests.
                        if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                            loading = false;
                            Log.e("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data

                            pageCounter = pageCounter + 1;

                            // pageCounter is already incremented, so for example the second scroll
                            // load sends "3" after pages 1 and 2.
                            new GetMaterialList() {
                            }.execute(pageCounter + "", "");
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // role bits: 8, 2 and 1
        if ((Utility.getRoleId(this) & 8) > 0) {
            // The add button is shown only when bit 8 is set together with bit 2 or bit 1. With
            // bit 8 alone neither branch changes it, so it keeps the visibility from the layout.
            if ((Utility.getRoleId(this) & 2) > 0 || ((Utility.getRoleId(this) & 1) > 0)) {
                fab_ad_depended.setVisibility(View.VISIBLE);
            }
        } else {
            fab_ad_depended.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the activity comes to the front, including on return from the
        // add screen started by the button. Page 1 clears the list, so it is rebuilt rather than
        // duplicated.
        new GetMaterialList() {
        }.execute("1", "");


    }

    @Override
    protected void onDestroy() {
        // Closes dialogs of tasks still running, so no dialog stays attached to a window that is
        // being destroyed.
        for (ProgressDialog dialog : openDialogs) {
            dialog.dismiss();
        }
        openDialogs.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fab_ad_depended:

                // Only the add button is handled here. Clicks on refresh_btn fall through to the
                // default case and do nothing.
                startActivity(new Intent(DependadPersonActivity.this, AddNewDepandedActivity.class));

                break;

            default:
                break;

        }


    }

    /**
     * Chooses the empty-state text and the refresh button's visibility from
     * Utility.isWifiAvailable alone. When it returns true the button is hidden and the no-record
     * message is shown; otherwise the button is shown with a connectivity message.
     */
    private void checkNetConnection() {

        if (Utility.isWifiAvailable(this)) {
            refresh_btn.setVisibility(View.GONE);
            defualt_message_txt.setText("No Record found");
        } else {
            refresh_btn.setVisibility(View.VISIBLE);
            defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular " +
                    "mobile data is turned on,then try again.");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * One network load of one page. It shows a dialog, POSTs the request in the background, then
     * updates the shared list and views on the UI thread. The result passed along is the raw
     * response text, or null on any failure.
     */
    abstract class GetMaterialList extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;

        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private int pageNo;
        private Long timestamp;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(DependadPersonActivity.this);

                progressDialog.setIndeterminate(true);

                progressDialog.setMessage("Loading...");

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Tracked so onDestroy can dismiss the dialog if the activity ends before this
                // task finishes.
                openDialogs.add(progressDialog);
                // Provisional page number; doInBackground replaces it with the page passed to
                // execute, and onPostExecute reads that value.
                pageNo = pageCounter;
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                timestamp = PreferenceManager.getDefaultSharedPreferences(DependadPersonActivity.this).getLong("visitorListTimestamp",-1);
            } catch (NullPointerException e) {

            }
        }

        @Override
        protected String doInBackground(String... data) {
            HttpURLConnection httpUrlConnection = null;
            result = null;
            // The server base URL is picked from Utility.URLList by a stored index, defaulting to
            // the first entry, and the dependents path is appended to it.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition",0);
            String urlString = Utility.URLList[selectedUrlPosition].concat(Utility.getDependedAllList());

            try {
                {
                    // data[0] is the page number as a decimal string, such as "1" or "3".
                    pageNo = Integer.parseInt(data[0]);
                    String sessionId = Utility.getPreferredSessionId(DependadPersonActivity.this);
                    String roleId = String.valueOf(Utility.getRoleId(DependadPersonActivity.this));
                    URL url = new URL(urlString);
                    httpUrlConnection = (HttpURLConnection) url.openConnection();
                    httpUrlConnection.setReadTimeout(10000);
                    httpUrlConnection.setConnectTimeout(15000);
                    httpUrlConnection.setRequestMethod("POST");
                    // The session id is sent both as the Cookie header and as a sessionId form
                    // field.
                    httpUrlConnection.setRequestProperty("Cookie", sessionId);
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);
                    // Form fields sent as the POST body, encoded by Utility.getQuery and written
                    // as UTF-8 before the response is read.
                    ContentValues params = new ContentValues();
                    params.put("sessionId", sessionId);
                    params.put("personId", personId);
                    params.put("page", pageNo);
                    OutputStream os = httpUrlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    String query = Utility.getQuery(params);
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    httpUrlConnection.connect();
                    inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());

                }

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // The body is read line by line and each line gets a trailing newline, so the
                    // result is the whole response as text.
                    String plainResponse = bufferedReader.readLine() + "\n";
                    stringBuilder.append(plainResponse);
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();


                } catch (Exception e) {

                    // A failure while reading leaves result null, which onPostExecute treats as an
                    // unreachable server.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }


            } catch (MalformedURLException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            } finally {
                // Runs on success and on every caught failure, so the connection is always
                // released.
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }


            // Null when the URL, the connection or the read failed; otherwise the full response
            // body.
            return result;
        }


        @Override
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);
            if (resultJson != null) {
                try {
                    // Re-enables scroll paging once any response arrives, even if it later fails
                    // to parse or reports an error.
                    loading = true;
                    // The reply is JSON whose "result" field is a string that itself holds JSON.
                    // For example {"result":"{\"response\":\"success\",\"data\":[]}"} is parsed
                    // twice to reach response and data.
                    resultJson = new JSONObject(resultJson).getString("result");
                    JSONObject jsonObject = new JSONObject(resultJson);
                    String msg = jsonObject.getString("response");
                    if (msg.equalsIgnoreCase("success")) {
                        // The server timestamp is stored under visitorListTimestamp, the key
                        // onPreExecute reads back before the next load.
                        if(jsonObject.has("timestamp")){
                            SharedPreferences.Editor editor = PreferenceManager
                                    .getDefaultSharedPreferences(DependadPersonActivity.this).edit();

                            editor.putLong("visitorListTimestamp",jsonObject.getLong("timestamp"));
                            editor.apply();
                        }

                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Page 1 replaces the list and later pages append. Example: after
                            // pages 1 to 3 were loaded, a refresh sends "1", the list is cleared
                            // and pageCounter goes back to 1, so the next scroll load asks for
                            // page 2.
                            if (pageNo == 1) {

                                list.clear();
                                pageCounter = pageNo;
                                list.clear();

                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            }

                            // Every entry needs all seven fields. A missing one throws
                            // JSONException, which stops the loop. Entries added before that stay
                            // in the list, and the adapter is notified in the catch.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String mobile = jsonArray.getJSONObject(i).getString("mobile");
                                String image = jsonArray.getJSONObject(i).getString("image");
                                Long time = jsonArray.getJSONObject(i).getLong("time");
                                String rName = jsonArray.getJSONObject(i).getString("rName");
                                int rId = jsonArray.getJSONObject(i).getInt("rId");
                                int id = jsonArray.getJSONObject(i).getInt("id");

                                DepandedItem item = new DepandedItem();
                                item.setId(id);
                                item.setName(name);
                                item.setMobile(mobile);
                                item.setImageName(image);
                                item.setTime(time);
                                // rId and rName from each entry are stored as the item's depended
                                // id and type.
                                item.setDepededId(rId);
                                item.setDepededType(rName);

                                list.add(item);
                            }

                            if (pageNo == 1) {

                                if (searchtext.equalsIgnoreCase("")) {
                                }
                            }

                            // Runs only when "data" is present, after every entry has been added;
                            // a success reply without data leaves the adapter untouched.
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (msg.equalsIgnoreCase("logout")) {

                        // A logout reply resets the stored user id, role id, session id, login
                        // status and user info, clears the token-sent flag, then opens the welcome
                        // screen.
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(DependadPersonActivity.this)
                                .edit();

                        editor.putInt(getResources().getString(R.string.user_id),
                                -1);
                        editor.putInt(getResources().getString(R.string.role_id),
                                -1);
                        editor.putString(getResources().getString(R.string.j_session_id),
                                "");

                        editor.putInt(getResources().getString(R.string.login_status), 0);

                        editor.putString(getResources().getString(R.string.user_info), "");

                        editor.putBoolean("sentTokenToServer",
                                false);
                        editor.apply();
                        WelcomeScreen.launch(DependadPersonActivity.this);

                    } else {
                        // Any response other than success or logout is reported with the same
                        // message as a failed connection.
                        Snackbar.make(findViewById(R.id.cordinatorLayout), "Server not reachable." +
                                " Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    mAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                } catch (NullPointerException e) {

                    e.printStackTrace();
                }
            } else {
                try {
                    // Reached when doInBackground returned null, because the URL, the connection
                    // or the read failed.
                    Snackbar.make(findViewById(R.id.cordinatorLayout), "Server not reachable. " +
                            "Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } catch (NullPointerException e) {
                } catch (IndexOutOfBoundsException e) {
                }
            }
            // Runs for every outcome: it closes this task's dialog, stops tracking it and updates
            // the empty-state views.
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
                openDialogs.remove(progressDialog);

                swipeRefreshLayout.setRefreshing(false);
                // The empty-state layout appears only when the list ends up empty; refresh_btn is
                // hidden in that case.
                if (list.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.GONE);

                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
            }



        }
    }
}
