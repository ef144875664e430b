/*
 * Shows the child resources of one resource in a swipe-to-refresh list, loading them from the
 * server with a POST request. Each fetch runs in a fresh anonymous subclass of the inner
 * GetService_Resource task, started from onCreate, the swipe gesture, the refresh button or
 * onActivityResult. The task reads the activity's resourceId, sharedPreferences and swipeRefresh
 * fields in the background. Back on the main thread it refills resourceListItem, the one list the
 * adapter also holds, then shows the empty-state layout when that list ends up empty. A logout
 * broadcast registered in onCreate finishes the screen, and onDestroy unregisters it.
 */
package com.alnora.myapartment.gatekeeper;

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

/**
 * Implements OnClickListener for one view only: onClick reacts to refresh_btn and ignores any
 * other id.
 */
public class ChildResourceList extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Same instance the adapter was built with, so it is only ever changed in place (clear, add,
     * addAll, remove) followed by an adapter notification; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<AssetChildListItem> resourceListItem;
    private ChildListViewAdapter resourceAdapter;
    /**
     * Set false when a refresh starts and back to true as soon as a non-null response arrives in
     * onPostExecute.
     */
    private boolean loading = true;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private int setNotificationIschecked;
    /**
     * Passed to every fetch as its single task parameter; the swipe gesture resets it to 1 before
     * fetching.
     */
    private int pageCounter = 1;
    private Object notificationList_postion;
    SharedPreferences sharedPreferences;
    private LinearLayoutManager layoutManager;
    private RelativeLayout noItemLayout;
    private TextView default_message_txt;
    private TextView defualt_message_txt;
    private Button retry_btn;
    private AppCompatButton refresh_btn;
    private static final int ACTION_START_QR_READER_ACTIVITY = 5;
    /**
     * Starts from the "resourceId" preference (default 0) and is replaced by the intent's bundle
     * value when one is present; doInBackground sends it with the request.
     */
    private int resourceId = 0;
    private BroadcastReceiver mBroadcastReceiver;
    private String resourceName = "";
    /**
     * When true, onPreExecute skips the blocking progress dialog because the swipe spinner already
     * shows progress; the swipe and the refresh button set it and nothing here sets it back, so
     * every later fetch also skips the dialog.
     */
    private boolean swipeRefresh = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts the screen with no extras, so resourceId comes only from the stored preference.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ChildResourceList.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Activate home button in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.resource_title));
        // Kept as a field because doInBackground reads the selected server index from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_resourceList);
        default_message_txt = (TextView) findViewById(R.id.default_message_txt);
        refresh_btn = (AppCompatButton) findViewById(R.id.refresh_btn);

        refresh_btn.setOnClickListener(this);

        defualt_message_txt = (TextView) findViewById(R.id.defualt_message_txt);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list is created before the adapter so both share one instance from the start.
        resourceListItem = new ArrayList<>();
        resourceAdapter = new ChildListViewAdapter(resourceListItem, this);
        recyclerView.setAdapter(resourceAdapter);
        // The list is visible and the empty-state layout hidden until onPostExecute knows whether
        // any items arrived.
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        resourceId = preferences.getInt("resourceId", 0);
        resourceName = preferences.getString("resourceName", "");
        if (savedInstanceState != null && savedInstanceState.getSerializable("resourceList") != null) {
            // An instance restored with a "resourceList" entry reads its list from it and makes no
            // request. Otherwise the screen fetches from the server.
            resourceListItem.addAll((List<AssetChildListItem>) savedInstanceState.getSerializable("resourceList"));
            resourceAdapter.notifyDataSetChanged();
        } else {
            // The empty braces make an anonymous subclass, needed because GetService_Resource is
            // abstract; pageCounter is still 1 here.
            new GetService_Resource() {
            }.execute(pageCounter);
        }
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        logOutCallReceiver();
        // Replaces the resource_title text set earlier with the stored resource name, which is ""
        // when the preference is missing.
        getSupportActionBar().setTitle(resourceName);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is a Bundle stored under "resourceId" that itself holds an int under the
            // same key; a missing bundle or key leaves the preference value in place, while a
            // bundle without the key sets 0.
            if (intent.hasExtra("resourceId")) {

                Bundle args = intent.getBundleExtra("resourceId");
                if (args != null) {
                    resourceId = args.getInt("resourceId", 0);
                }
            }

        }
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe always reloads from page 1 and marks the fetch as a swipe so no
                        // dialog is shown.
                        loading = false;
                        pageCounter = 1;
                        swipeRefresh = true;
                        new GetService_Resource() {
                        }.execute(pageCounter);
                    }
                }
        );
        // Sets the empty-state text now, so it is correct if the first fetch ends with no items.
        checkNetConnection();
        NotificationManager mNTfManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under id 6 when this screen opens.
        mNTfManager.cancel(6);
    }

    /**
     * call this method when required to show intractive message
     * when net connecton available or not
     */
    private void checkNetConnection() {
        // Only the wording and the retry button change here; noItemLayout visibility is decided in
        // onPostExecute. With a connection the retry button is hidden, without one it is shown.
        boolean iswifiConnected = Utility.isWifiAvailable(this);

        if (iswifiConnected) {

            refresh_btn.setVisibility(View.GONE);
            defualt_message_txt.setText("No Resources Found");
        } else {

            refresh_btn.setVisibility(View.VISIBLE);
            defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular mobile data is turned on,then try again.");
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void logOutCallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                // Closes the screen on logout whatever state the list is in.
                ChildResourceList.this.finish();
            }
        };
        //registering our receiver
        this.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar home button finishes this activity, returning to whatever started
                // it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_btn) {
            loading = false;
            // Unlike a gesture, a button press does not show the swipe spinner itself, so it is
            // turned on by hand; the fetch reuses the current pageCounter instead of resetting it.
            swipeRefresh = true;
            swipeRefreshLayout.setRefreshing(true);
            new GetService_Resource() {
            }.execute(pageCounter);
        }
    }

    /**
     * Fetches the child resources of the current resource from the server
     */
    abstract class GetService_Resource extends AsyncTask<Integer, Void, String> {
        /**
         * Per-task state; an AsyncTask can run only once, which is why every caller builds a new
         * instance.
         */
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private int pageNo;
        private ProgressDialog progressDialog = null;
        private Long timestamp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog blocks the screen; cancelling it (for example with back) finishes the
                // whole activity, not just the request.
                if (!swipeRefresh) {
                    progressDialog = new ProgressDialog(ChildResourceList.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ChildResourceList.this.finish();
                        }
                    });
                    progressDialog.show();
                } else {
                    // Gives progressDialog an object even on swipe fetches, so the dismiss at the
                    // end of onPostExecute has something to call.
                    progressDialog = new ProgressDialog(ChildResourceList.this);
                    progressDialog.dismiss();
                }
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

            } catch (NullPointerException ex) {
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            String url;
            HttpURLConnection urlConnection = null;
            result = null;
            // Index into Utility.URLList picks the base server address, 0 when nothing was chosen;
            // the child-list path is appended to it.
            int urlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            url = Utility.URLList[urlPosition].concat(Utility.getControlledAssetChildListURL());
            try {

                pageNo = params[0];
                //Get Recycler view data from server

                String mSessionId = Utility.getPreferredSessionId(getApplicationContext());
                URL mUrl = new URL(url);
                urlConnection = (HttpURLConnection) mUrl.openConnection();
                // Read timeout 10 s, connect timeout 15 s; hitting either throws an IOException
                // that leaves result null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // The session id travels twice, as the Cookie header and as the "sessionId" form
                // field.
                urlConnection.setRequestProperty("Cookie", mSessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("sessionId", mSessionId);
                mContentValues.put("resouceId", resourceId);


                // The body must be written before the response is read; getOutputStream already
                // opens the connection, so the later connect() call has no further effect.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(mContentValues));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();


                // Read in the response into a Stream
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                try {
                    // The response is decoded as UTF-8, and each line gets a trailing
                    // newline, which the JSON parser ignores.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    String line;
                    // The first line is appended before the loop checks for null, so an empty body
                    // yields the text "null\n"; that reaches onPostExecute as non-null and fails
                    // JSON parsing there.
                    stringBuilder.append(reader.readLine() + "\n");
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    // A read or decode failure is logged and leaves result null, so onPostExecute
                    // takes its failure branch.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e) {
            } finally {
                // Runs on success and failure alike, so the connection is always released before
                // the result is returned.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Null on any failure above; onPostExecute treats null as "server not reachable".
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {


                    loading = true;
                    // Parse JSON data
                    JSONObject jsonObject = new JSONObject(result);
                    String jsonObjectResult = jsonObject.getString("result");
                    JSONObject jsonObjectResult_Pagination = new JSONObject(jsonObjectResult);

                    String response = jsonObjectResult_Pagination.getString("response");

                    try {
                        // Removes a null entry at the end of the list if there is one;
                        // notifyItemRemoved gets the size after removal, which is the removed
                        // index. An empty list throws IndexOutOfBoundsException, which is ignored.
                        if (resourceListItem.get(resourceListItem.size() - 1) == null) {
                            resourceListItem.remove(resourceListItem.size() - 1);
                            resourceAdapter.notifyItemRemoved(resourceListItem.size());
                        }
                    } catch (IndexOutOfBoundsException ex) {
                    }

                    if (response.equalsIgnoreCase("success")) {

                        // The server timestamp is saved under "visitorListTimestamp" only when the
                        // reply includes it.
                        if (jsonObjectResult_Pagination.has("timestamp")) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor mEditor = sharedPreferences.edit();
                            mEditor.putLong("visitorListTimestamp", jsonObjectResult_Pagination.getLong("timestamp"));
                            mEditor.apply();
                        }


                        // Json data
                        if (jsonObjectResult_Pagination.has("data")) {
                            JSONArray jsonArrayData = jsonObjectResult_Pagination.getJSONArray("data");
                            // A success reply replaces the whole list; a success without "data"
                            // leaves the old items on screen.
                            resourceListItem.clear();
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                // Any required key missing from an item throws JSONException. The
                                // loop stops, the list keeps only the items before it, and the
                                // adapter is notified in the catch below.
                                JSONObject jsonDataObject = jsonArrayData.getJSONObject(i);
                                String resourceName = jsonDataObject.getString("resourceName");
                                String resourceStatus = jsonDataObject.getString("resourceStatus");
                                int resourceId = jsonDataObject.getInt("resourceId");
                                int parentResourceId = jsonDataObject.getInt("parentResourceId");
                                int accessControlled = jsonDataObject.getInt("accessControlled");
                                int resourceBookStatus=jsonDataObject.getInt("resourceBookStatus");
                    			// A JSON null amount becomes 0.0 instead of throwing.
                    			Double resourceBookAmount=jsonDataObject.isNull("resourceBookAmount")?0.0:
                    					jsonDataObject.getDouble("resourceBookAmount");
                    			String reourceLocation=jsonDataObject.getString("reourceLocation");
                                Long resourceOpenTime = jsonDataObject.getLong("resourceOpenTime");
                                Long resourceCloseTime = jsonDataObject.getLong("resourceCloseTime");
                                // getInt accepts a number or a numeric string, so "resourceStatus"
                                // must be numeric here or JSONException stops the loop.
                                int openStatus = jsonDataObject.getInt("resourceStatus");

                                AssetChildListItem rItem = new AssetChildListItem(resourceId, parentResourceId,
                                        resourceName, resourceOpenTime, resourceCloseTime, openStatus,resourceBookStatus,resourceBookAmount,accessControlled);

                                resourceListItem.add(rItem);
                            }
                            resourceAdapter.notifyDataSetChanged();
                        }

                    } else if (response.equalsIgnoreCase("logout")) {

                        // A "logout" reply wipes the stored identity: user and role ids become -1,
                        // the session id and user info become "", the login status becomes 0, and
                        // the token flag becomes false.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChildResourceList.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {

                        // Any response value other than "success" or "logout" shows the same
                        // dialog as a network failure.
                        Utility.showMessageDialog(ChildResourceList.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    resourceAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    // With a connection the failure gets a dialog; without one there is no dialog,
                    // and the no-connection text set by checkNetConnection carries the message.
                    if (Utility.isWifiAvailable(ChildResourceList.this)){
                        Utility.showMessageDialog(ChildResourceList.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    }else{
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                    if (resourceListItem.get(resourceListItem.size() - 1) == null) {
                        resourceListItem.remove(resourceListItem.size() - 1);
                        resourceAdapter.notifyItemRemoved(resourceListItem.size());
                    }
                } catch (NullPointerException | IndexOutOfBoundsException ex) {
                }

            }

            try {
                // Stops the spinner for every fetch, whether it was started by the gesture or by
                // the button.
                swipeRefreshLayout.setRefreshing(false);
                checkNetConnection();
                // Zero items after any outcome (success with an empty array, error or failure)
                // shows the empty-state layout.
                if (resourceListItem.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
            }

            try {
                // The dialog is closed last, after the list and the empty state are already
                // updated.
                progressDialog.dismiss();
            } catch (NullPointerException ex) {
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever the request or result code, clears the list and fetches
        // page 1 again.
        super.onActivityResult(requestCode, resultCode, data);
        if (resourceListItem != null) {
            resourceListItem.clear();
        }
        // Reload the resource list
        new GetService_Resource() {
        }.execute(1);
    }
}
