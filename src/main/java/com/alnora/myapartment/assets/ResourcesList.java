/*
 * Shows the paged list of resources from the server and reloads it on scrolling, swiping, the
 * refresh button, and a return from another activity. Each of these starts a GetService_Resource
 * task with a page number. Its background step posts the page and session id, and its
 * onPostExecute parses the JSON, removes the trailing null placeholder, then replaces the list for
 * page 1 or appends to it for later pages. The loading, pageCounter and swipeRefresh fields are
 * shared by the scroll listener, the refresh triggers and the task. A logout broadcast, registered
 * in onCreate and released in onDestroy, closes the screen.
 */
package com.alnora.myapartment.assets;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesList extends AppCompatActivity implements  View.OnClickListener{
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ResourceAdapter resourceAdapter;
    private List<ServiceStatusItem> resourceListItem ;
    private BroadcastReceiver mBroadcastReceiver;
    private RelativeLayout noItemLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Gates the scroll listener. It is set false when a request starts and true again only when a
     * response arrives with a body, so scrolling starts no further page while it is false.
     */
    private boolean loading = true;
    private int visibleItemCount,pastVisibleItems,totalItemCount;
    /**
     * Last page number requested by scrolling. The scroll listener increments it before each
     * request, and a page-1 response resets it to 1.
     */
    private int pageCounter = 1;
    /**
     * When true, GetService_Resource skips the blocking progress dialog. The swipe and
     * refresh-button handlers set it, and nothing in this class sets it back to false.
     */
    private boolean swipeRefresh = false;
    private TextView defualt_message_txt;
    private int setNotificationIschecked;
    private Object notificationList_postion;

    private Button retry_btn;
    private TextView default_message_txt;
    private AppCompatButton refresh_btn;
    SharedPreferences sharedPreferences;

    /**
     * Starts this screen with no extras, so onCreate finds no resourceId bundle.
     */
    public static void launch(Activity activity) {
        Intent i = new Intent(activity, ResourcesList.class );
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.resource_title));

        // doInBackground reads the selected server position from these preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ResourcesList.this);

        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView_resourceList);
        default_message_txt = (TextView) findViewById(R.id.default_message_txt);

        refresh_btn = (AppCompatButton) findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(this);
        defualt_message_txt = (TextView) findViewById(R.id.defualt_message_txt);

        recyclerView.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This one list instance goes to the adapter and afterwards is only changed in place by
        // add, remove and clear, each change followed by a notify call.
        resourceListItem = new ArrayList<>();

        resourceAdapter = new ResourceAdapter(resourceListItem,this);
        recyclerView.setAdapter(resourceAdapter);

        noItemLayout.setVisibility(RelativeLayout.GONE);
        swipeRefreshLayout.setVisibility(SwipeRefreshLayout.VISIBLE);

        // A saved list under resourceList is restored without a request; otherwise page 1 is
        // fetched, since pageCounter starts at 1.
        if (savedInstanceState != null && savedInstanceState.getSerializable("resourceList") != null) {
            // Restore last state for checked position.
            resourceListItem.addAll((List<ServiceStatusItem>) savedInstanceState.getSerializable("resourceList"));
            resourceAdapter.notifyDataSetChanged();
        } else {
            // GetService_Resource is abstract, so each call site runs an empty anonymous subclass
            // of it.
            new GetService_Resource() {
            }.execute(pageCounter);
        }

        logOutCallReceiver();

        Intent intent = getIntent();
        if (intent != null) {
            // A caller can pass a bundle under resourceId. Its position is kept only when
            // isChecked is 1; any other value leaves notificationList_postion null.
            if (intent.hasExtra("resourceId")) {
                Bundle data = intent.getBundleExtra("resourceId");
                if (data != null) {
                    setNotificationIschecked =  data.getInt("isChecked");

                    if (setNotificationIschecked == 1) {
                        notificationList_postion =  data.getInt("position");
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= 11) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls (positive dy) can ask for the next page.
                    if (dy > 0) {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                            // The end counts as reached when the visible rows plus the first
                            // visible index cover all items. For example, 5 rows visible from
                            // index 15 of 20 gives 20 >= 20, so page pageCounter+1 is requested.
                            if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                                loading = false;
                                Log.d("...", "Last Item Wow !");

                                loading = false;
                                Log.d("...", "Last Item Wow !");
                                // A null entry is appended at the end as the loading row;
                                // onPostExecute looks for it and removes it when the request
                                // returns.
                                resourceListItem.add(null);
                                resourceAdapter.notifyItemInserted(resourceListItem.size() - 1);
                                ++pageCounter; //every new request, page no. will increase
                                new GetService_Resource() {
                                }.execute(pageCounter);
                            }
                        }catch (IndexOutOfBoundsException outOfBoundsException){
                            // An index error is only logged, and the scroll is otherwise ignored.
                            outOfBoundsException.printStackTrace();
                        }
                    }//check for scroll down
                }
            });
        }

        // A swipe reloads the list from page 1. Setting swipeRefresh keeps the blocking
        // progress dialog from showing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loading stops a scroll from starting another request while page 1
                // loads.
                loading = false;
                swipeRefresh = true;
                new GetService_Resource(){}.execute(1);
            }
        });

        checkNetConnection();

        /**
         * Remove notifications from Status bar
         */
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(6);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made by logOutCallReceiver in onCreate, so the receiver does
        // not outlive the activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Check network connection and display/hide refresh button.
     */
        private void checkNetConnection(){
            // Uses Utility.isWifiAvailable to choose the empty-state text and whether the refresh
            // button shows. onPostExecute calls this after each request, so the message follows
            // the connection state.
            if (Utility.isWifiAvailable(ResourcesList.this)) {
                refresh_btn.setVisibility(View.GONE);
                defualt_message_txt.setText("No Resources Found");
            }else{
                refresh_btn.setVisibility(View.VISIBLE);
                defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular mobile data is turned on,then try again.");
            }
        }

    private void logOutCallReceiver(){
        IntentFilter intentFilterFail = new IntentFilter();
        intentFilterFail.addAction("com.alnora.myapartment.ACTION_LOGOUT");

        // Any broadcast with the logout action closes this screen while the receiver is
        // registered.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive","Logout in progress");
                finish();
            }
        };
        this.registerReceiver(mBroadcastReceiver, intentFilterFail);
    }

    /**
     * Android has two different ID's for the Up button - the one defined by system (android.R.id.home)
     * and the one defined by support library (R.id.home)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly, the same as the Up button.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.refresh_btn:
            /** Button onClick handler code. */
            loading = false;
            swipeRefresh = true;
            swipeRefreshLayout.setRefreshing(true);
            new GetService_Resource(){}.execute(1);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request and result codes, clears the list and reloads page 1.
        if (resourceListItem != null) {
            resourceListItem.clear();
            resourceAdapter.notifyDataSetChanged();
        }
        new GetService_Resource() {
        }.execute(1);
    }

    /**
     * get resource list information in background
     */
    abstract class GetService_Resource extends AsyncTask<Integer, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private ProgressDialog progressDialog = null;

        private int pageNo;
        private Long timestamp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // During a swipe or refresh the spinner already shows progress, so no dialog is
                // shown. A dialog is still created and never shown, so the dismiss at the end of
                // onPostExecute has an object to act on.
                if (!swipeRefresh) {
                    progressDialog = new ProgressDialog(ResourcesList.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Cancelling the dialog, for example with Back, closes the whole screen, not
                    // just the request.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ResourcesList.this.finish();
                        }
                    });
                    progressDialog.show();
                } else {
                    progressDialog = new ProgressDialog(ResourcesList.this);
                    progressDialog.dismiss();
                }
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Reads the last saved server timestamp, or -1 if none was ever stored; a
                // successful response stores a new one.
                timestamp = pref.getLong("visitorListTimestamp", -1);
            }catch (NullPointerException npe){

            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            HttpURLConnection urlConnection = null;
            result = null;
            // Takes the base address from Utility.URLList at the stored selectedUrlPosition
            // (default 0) and appends the resource service path to it.
            int urlPosition = sharedPreferences.getInt("selectedUrlPosition",0);
            String resourcesUrl = Utility.URLList[urlPosition].concat(Utility.getResourceServiceUrl());
            try {
                pageNo = params[0]; //page number
                String query ="";
                String sessionId = Utility.getPreferredSessionId(getApplicationContext());
                URL url = new URL(resourcesUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                // Read and connect timeouts are 10 and 15 seconds. A timeout is an IOException,
                // which leaves result null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // The session id is sent both in the Cookie header and in the posted body.
                urlConnection.setRequestProperty("Cookie",sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                ContentValues values = new ContentValues();
                values.put("page", pageNo );
                values.put("sessionId", sessionId);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Utility.getQuery turns the page number and session id into the body, which is
                // written before the response is read.
                query = Utility.getQuery(values);

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                try {
                    // The body is decoded as UTF-8. Each line gets a trailing newline again,
                    // which JSON parsing ignores.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();

                    // If the body is empty, readLine returns null and the text null plus a newline
                    // is stored. That text fails JSON parsing in onPostExecute, where the error is
                    // caught.
                    stringBuilder.append(bufferedReader.readLine() + "\n");
                    String line = "0";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException | NullPointerException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released whether or not reading succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // A null result means no usable response and sends onPostExecute to its error branch.
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(response != null) {
                try{
                    // loading is set again as soon as a body arrives, before parsing, so scrolling
                    // can request the next page.
                    loading = true;
                    JSONObject data = new JSONObject(response);
                    // The JSON is nested: the outer object's result field holds JSON text, which
                    // is parsed a second time to reach the response status.
                    String jsonresult = data.getString("result");

                    final JSONObject resultObject = new JSONObject(jsonresult);
                    String status = resultObject.getString("response");
                    // remove the trailing null placeholder, if any
                    try {
                        // On an empty list, get(-1) throws, which is caught below. After the
                        // removal, size() equals the removed index: 11 items with null at 10
                        // become 10, and position 10 is notified.
                        if (resourceListItem.get(resourceListItem.size() - 1) == null) {
                            resourceListItem.remove(resourceListItem.size() - 1);
                            resourceAdapter.notifyItemRemoved(resourceListItem.size());
                        }
                    }catch (IndexOutOfBoundsException aboe){

                    }
                    if (status.equalsIgnoreCase("success")) {
                        if (resultObject.has("timestamp")) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putLong("visitorListTimestamp", resultObject.getLong("timestamp"));
                            editor.apply();
                        }
                        if (resultObject.has("data")) {
                            final JSONArray resourceArray = resultObject.getJSONArray("data");

                            // Page 1 replaces the list and resets pageCounter; other pages append.
                            // For example, after pages 1 to 3 a swipe leaves pageCounter at 1, so
                            // the next scroll asks for page 2.
                            if(pageNo == 1) {
                                resourceListItem.clear();
                                pageCounter = pageNo;
                            }

                            for(int i = 0; i<resourceArray.length(); i++) {
                                JSONObject jsondata = resourceArray.getJSONObject(i);

                                String resourceName = jsondata.getString("resourceName");
                                String resourceStatus = jsondata.getString("resourceStatus");

                                int resourceId = jsondata.getInt("resourceId");
                                int resourceBookStatus = jsondata.getInt("resourceBookStatus");
                                // A missing or null booking amount becomes 0.0. Every other field
                                // read here must be present, or JSONException ends the loop; rows
                                // added so far stay in the list, but the adapter is not notified.
                                Double resourceBookAmount = jsondata.isNull("resourceBookAmount") ? 0.0 : jsondata.getDouble("resourceBookAmount");
                                String resourceLocation = jsondata.getString("resourceLocation");
                                Long resourceOpenTime = jsondata.getLong("resourceOpenTime");
                                Long resourceCloseTime = jsondata.getLong("resourceCloseTime");

                                int resourceStatusEnumId = jsondata.getInt("resourceStatusEnumId");
                                // The two unavailable times arrive as strings and must be numeric
                                // text, since Long.valueOf throws NumberFormatException otherwise.
                                Long expectedUnAvailableStartTime = Long.valueOf(jsondata.getString("expectedUnAvailableStartTime"));
                                Long expectedUnAvailableEndTime = Long.valueOf(jsondata.getString("expectedUnAvailableEndTime"));
                                String comment = jsondata.getString("comment");

                                resourceListItem.add(new ServiceStatusItem(resourceName, resourceStatus,resourceId, resourceLocation,resourceOpenTime,resourceCloseTime,expectedUnAvailableStartTime,expectedUnAvailableEndTime,resourceStatusEnumId,comment,resourceBookStatus,resourceBookAmount));
                            }
                            resourceAdapter.notifyDataSetChanged();
                        }
                    } else if(status.equalsIgnoreCase("logout")) {
                        //Session logout
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ResourcesList.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info),"");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        // Any status other than success or logout shows the server message dialog.
                        Utility.showMessageDialog(ResourcesList.this,"Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            } else {
                try{
                    // With no body, the dialog shows only when Utility.isWifiAvailable reports a
                    // connection. Otherwise the list is hidden, and checkNetConnection below shows
                    // the no-connection text and the refresh button.
                    if (Utility.isWifiAvailable(ResourcesList.this)) {
                        Utility.showMessageDialog(ResourcesList.this,"Server not reachable. Please check your internet connectivity or try after sometime.");
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                    // The placeholder is removed as in the success path; an empty list throws
                    // IndexOutOfBoundsException, which is caught.
                    if (resourceListItem.get(resourceListItem.size() - 1) == null) {
                        resourceListItem.remove(resourceListItem.size() - 1);
                        resourceAdapter.notifyItemRemoved(resourceListItem.size());
                    }
                } catch (NullPointerException npe) {

                }catch (IndexOutOfBoundsException ioobe){

                }
            }

            try {
                // Runs after either branch: it stops the swipe spinner, updates the empty-state
                // message and shows noItemLayout when no rows remain. Both branches below leave
                // the swipe layout visible, so the GONE set earlier for a missing connection does
                // not last.
                swipeRefreshLayout.setRefreshing(false);
                checkNetConnection(); //show refresh button if there is no net connections.
                if (resourceListItem.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException npe){

            }

            try {
                // Closes the dialog if it is showing; for the never-shown dialog made during a
                // swipe, the call has no visible effect. The catch covers a null dialog.
                progressDialog.dismiss();
            } catch (NullPointerException npe) {

            }
        }
    }//GetService class ends here..
}
