/*
 * Shows a paged list of the people marked as going to, or interested in, one notice, which is
 * picked by the "noticeId" bundle extra of the launching intent. onCreate wires the RecyclerView,
 * the swipe refresh, the refresh button and a logout receiver, then starts
 * GetGoingAndInterestedList for page 1. Each task POSTs form data to the server and parses the
 * JSON reply on the UI thread. It then fills mNoticeboardList, updates the header count and
 * toggles the empty-state layout. A null entry at the end of mNoticeboardList stands for the
 * bottom progress row, and the `loading` flag gates scroll paging so that only one next-page
 * request starts before a reply arrives.
 */
package com.alnora.myapartment.noticeboard;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the refresh button on the empty-state layout, which reloads
 * page 1.
 */
public class GoingAndInterestedList extends AppCompatActivity implements View.OnClickListener {

    private static final int ACTION_START_ADD_NEW_SUGGESTION_ACTIVITY = 1;
    private static final int SUGGESTION_LIST_LOADER = 1;

    /**
     * Backing list shared with the adapter. It holds person rows plus, while a request is pending,
     * a trailing null that the adapter draws as a progress footer.
     */
    private List<NoticeBoardListItem> mNoticeboardList;
    private RelativeLayout noItemLayout;
    /**
     * Only when this is true does doInBackground send the stored timestamp.
     */
    private boolean localDbHasData = false;
    /**
     * The "noticeId" bundle from the intent; it supplies noticeName for the title and the
     * isGoing/isInterested flags that choose which list is requested and how rows are built.
     */
    private Bundle bundle;
    private TextView totalstatusgoing_txt;


    private RecyclerView recyclerview;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * True means a scroll to the bottom may start the next page. It is cleared when a page request
     * starts and set back to true only when a reply string arrives in onPostExecute.
     */
    private boolean loading = true;
    /**
     * Last page requested. It is incremented by scroll paging and reset to 1 whenever page 1 comes
     * back.
     */
    private int pageCounter = 1;
    private BroadcastReceiver mBroadcastReceiver;
    private AppCompatButton refresh_btn;
    private ImageView defualt_icon;
    private TextView defualt_text,defualt_text1;
    private GoingAndInterestedAdapter mAdapter;
    private FloatingActionButton addNewSuggestionFAB;

    SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitygoingandintersted);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Kept as a field because doInBackground reads selectedUrlPosition from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GoingAndInterestedList.this);
        bundle = getIntent().getBundleExtra("noticeId");

        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerView_suggestionList);
        totalstatusgoing_txt = (TextView) findViewById(R.id.totalstatusgoing);
        layoutManager = new LinearLayoutManager(GoingAndInterestedList.this);

        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        mNoticeboardList = new ArrayList<>();
        refresh_btn = (AppCompatButton) findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(this);
        defualt_icon = (ImageView) findViewById(R.id.defualt_icon);
        defualt_text = (TextView) findViewById(R.id.defualt_text);
        defualt_text1 = (TextView) findViewById(R.id.defualt_text1);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        // Assumes the launching intent carried the "noticeId" bundle; without it, bundle is null
        // and this call throws.
        getSupportActionBar().setTitle(bundle.getString("noticeName"));
        mAdapter = new GoingAndInterestedAdapter(mNoticeboardList, GoingAndInterestedList.this,true);
        recyclerview.setAdapter(mAdapter);

        // The list is always empty here, so a null is added for the adapter to show the progress
        // footer while page 1 loads.
        if (mNoticeboardList.size() == 0) {
            mNoticeboardList.add(null);
            mAdapter.notifyDataSetChanged();
        }

        new GetGoingAndInterestedList() {
        }.execute(1);

        // Sets only the text and icon of the empty-state layout. It does not decide whether that
        // layout is shown, which is left to onPostExecute.
        checkNetConnection();

        // Scroll paging is attached only on API 11 and above; on older devices only page 1 and
        // refreshes are loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls are checked, so scrolling up never triggers a fetch.
                    if (dy > 0) {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                            if (loading) {
                                // Fires when the last item is visible. Example: 5 children
                                // visible, the first at position 15, and 20 items in total gives 5
                                // + 15 >= 20, so pageCounter goes from 1 to 2 and page 2 is
                                // requested.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    // Cleared before the request so that further scroll events
                                    // don't start duplicate requests for the same page.
                                    loading = false;
                                    Log.d("...", "Last Item Wow !");
                                    //Do pagination.. i.e. fetch new data
                                    mNoticeboardList.add(null);
                                    // The footer is appended at the new last index so the progress
                                    // row appears under the current rows.
                                    mAdapter.notifyItemInserted(mNoticeboardList.size() - 1);
                                    pageCounter += 1;

                                    new GetGoingAndInterestedList() {
                                    }.execute(pageCounter);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Because onCreate has already added the null footer, the list is not empty here, so this
        // only clears `loading`. Paging therefore stays off until the first reply arrives.
        resetGoingAndInterestedPersonList();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Blocks scroll paging while the page 1 reload is in flight.
                loading = false;
                Log.e("...", "Last Item Wow !");

                try {
                    if (mNoticeboardList.get(mNoticeboardList.size() - 1) == null) { //null is added so as to show progress bar at bottom
                        // After removal, size() equals the index the footer had. Example: size 6,
                        // footer at index 5, size becomes 5, and position 5 is notified as
                        // removed.
                        mNoticeboardList.remove(mNoticeboardList.size() - 1);
                        mAdapter.notifyItemRemoved(mNoticeboardList.size());
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }

                // A page 1 reply clears the list and resets pageCounter, so a refresh restarts
                // paging from the top.
                new GetGoingAndInterestedList() {
                }.execute(1);
            }
        });

        logOutCallReceiver();
    }


    /**
     * Finishes this activity when the app broadcasts its logout action, so the list doesn't stay
     * open after the user is logged out elsewhere.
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
        //  registering the receiver
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Unregisters the receiver registered in onCreate; both are paired with this activity's
     * lifecycle.
     */
    @Override
    protected void onDestroy() {
        //unregister receiver
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Clears `loading` and restores the progress footer only if the list is empty.
     */
    private void resetGoingAndInterestedPersonList() {
        loading = false;
        //reset adapter to initial value
        if (mNoticeboardList.size() == 0) {
            mNoticeboardList.add(null);
            mAdapter.notifyItemInserted(mNoticeboardList.size() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Same steps as onRefresh, but `loading` is left unchanged: the trailing footer is dropped and
     * page 1 is fetched again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                Log.e("...", "Last Item Wow !");
                try {
                    if (mNoticeboardList.get(mNoticeboardList.size() - 1) == null) { //null is added so as to show progress bar at bottom
                        mNoticeboardList.remove(mNoticeboardList.size() - 1);
                        mAdapter.notifyItemRemoved(mNoticeboardList.size());
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }

                new GetGoingAndInterestedList() {
                }.execute(1);
                break;
        }
    }

    /**
     * Declared abstract, so each call site creates an empty anonymous subclass. One instance runs
     * one page request: the page number goes in, the raw response body comes out, and
     * onPostExecute applies it to the shared list and views.
     */
    abstract class GetGoingAndInterestedList extends AsyncTask<Integer, Void, String> {

        /**
         * Stored sync timestamp read in onPreExecute; -1 means none has been saved.
         */
        private Long timestamp;
        /**
         * Page of this request. onPostExecute uses it to decide whether to clear the list (page 1)
         * or append to it.
         */
        private int pageNo;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request: it shows the list area, hides the empty
            // layout and loads the timestamp for doInBackground.
            try {
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                timestamp = preferences.getLong("suggestionTimestamp", -1);
            } catch (NullPointerException ignored) {
            }
        }

        @Override
        protected String doInBackground(Integer... pages) {

            result = null;
            HttpURLConnection urlConnection = null;

            // The server base URL is chosen by index from Utility.URLList (default 0) and joined
            // with the endpoint path.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition",0);
            String getInterestedAndGoingPeopleURL = Utility.URLList[selectedUrlPosition].concat(Utility.getInterestedAndGoingPeople());

            // Falls back to 0 if the bundle has no noticeId int.
            int noticeId = getIntent().getBundleExtra("noticeId").getInt("noticeId",0);
            try {
                pageNo = pages[0];
                String j_session_id = Utility.getPreferredSessionId(getApplicationContext());
                URL url = new URL(getInterestedAndGoingPeopleURL);

                urlConnection = (HttpURLConnection) url.openConnection();
                // Gives up after 15 s when connecting or 10 s without data while reading; either
                // throws IOException and leaves result null.
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                // The session id goes both in the Cookie header and in the form body.
                urlConnection.setRequestProperty("Cookie", j_session_id);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                ContentValues contentValues = new ContentValues();
                contentValues.put("pageNumber", pages[0]);
                contentValues.put("noticeId", noticeId);
                contentValues.put("sessionId", j_session_id);
                // If both flags are 1, only isGoing is sent; if neither is 1, no list type is sent
                // at all.
                if(bundle.getInt("isGoing")==1){
                    contentValues.put("isGoing", 1);
                } else if(bundle.getInt("isInterested")==1){
                    contentValues.put("isInterested", 1);
                }

                if (localDbHasData) {
                    // A stored timestamp of -1 means none has been saved, so it is omitted from
                    // the request.
                    if (timestamp != -1) {
                        contentValues.put("timestamp", timestamp);
                    }
                }

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The form values are encoded by Utility.getQuery and written as UTF-8 as the POST
                // body.
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();

                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                //JSON
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();

                    // Each line is rejoined with a trailing newline, so the result string is the
                    // body split and reassembled line by line.
                    String line = reader.readLine() + "\n";
                    stringBuilder.append(line);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // ignored; a null result is handled in onPostExecute
            } finally {
                // The connection is disconnected whether the request succeeded or threw.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                JSONObject mainJsonObject;
                try {
                    // Set as soon as any reply arrives, so scroll paging works again even when the
                    // reply is not a success.
                    loading = true;
                    // The outer object's "result" field is itself a JSON string and is parsed a
                    // second time to get the payload.
                    String json = new JSONObject(s).getString("result");
                    mainJsonObject = new JSONObject(json);
                    String response = mainJsonObject.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        int totalInterested = mainJsonObject.getInt("totalInterested");
                        int totalGoing = mainJsonObject.getInt("totalGoing");
                        if(bundle.getInt("isGoing")==1){
                            // The header shows only the count for the list being viewed, for
                            // example "  Going  ( 12 )".
                            totalstatusgoing_txt.setText("  Going" + "  ( " + totalGoing + " )");
                        } else if(bundle.getInt("isInterested")==1){

                            totalstatusgoing_txt.setText("Interested" + "  ( " + totalInterested + " )");
                        }

                        try {
                            // The footer is removed before the new rows are added so that it does
                            // not end up between pages.
                            if (mNoticeboardList.get(mNoticeboardList.size() - 1) == null) { //null is added so as to show progress bar at bottom
                                mNoticeboardList.remove(mNoticeboardList.size() - 1);
                                mAdapter.notifyItemRemoved(mNoticeboardList.size());
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }

                        // A returned timestamp is saved under suggestionTimestamp, where
                        // onPreExecute reads it for the next request.
                        if (mainJsonObject.has("timestamp")) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("suggestionTimestamp", mainJsonObject.getLong("timestamp"));
                            editor.apply();
                        }

                        if (mainJsonObject.has("data")) {
                            JSONArray jsonArray = mainJsonObject.getJSONArray("data");
                            // Page 1 replaces the whole list and resets the page counter; any
                            // later page is appended.
                            if (pageNo == 1) {
                                Log.e("page", String.valueOf(pageNo));
                                mNoticeboardList.clear();
                                pageCounter = pageNo;
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject personObject = jsonArray.getJSONObject(i);

                                int personId = personObject.getInt("personId");
                                String personName = personObject.getString("personName");
                                String userPhoto = personObject.getString("personPhoto");

                            // Going rows carry adult and child counts and type 1; interested rows
                            // use zero counts and type 2. Person entries are skipped if neither
                            // flag is 1.
                            if(bundle.getInt("isGoing")==1){
                                int totaladult = personObject.getInt("adultGoing");
                                int totalchild = personObject.getInt("childGoing");
                                mNoticeboardList.add(new NoticeBoardListItem(personId,userPhoto,personName,totaladult,totalchild,1));

                            } else if(bundle.getInt("isInterested")==1){
                                mNoticeboardList.add(new NoticeBoardListItem(personId,userPhoto,personName,0,0,2));
                            }


                            }
                            mAdapter.notifyDataSetChanged();

                        }
                        if (mainJsonObject.has("roleId")) {
                            int roleIdfrmserver = mainJsonObject.getInt("roleId");
                            // If the server reports a different role than the one stored locally,
                            // a LogOut is started for this activity.
                            if (roleIdfrmserver != Utility.getRoleId(GoingAndInterestedList.this)) {
                                new LogOut(GoingAndInterestedList.this, false);
                            }
                        }

                    } else if (response.equalsIgnoreCase("logout")) {
                        // A "logout" reply clears the stored user id, role id, session, login
                        // status, user info and token flag, deletes the cached complaint rows,
                        // then opens the welcome screen.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GoingAndInterestedList.this);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();

                        //delete all complaints
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                                /*
                                * call Welcome screen
                                * */
                        WelcomeScreen.launch(GoingAndInterestedList.this);

                    } else if (response.equalsIgnoreCase("failure")) {

                        // On "failure" the footer is removed and a Snackbar is shown; the rows
                        // already in the list are kept.
                        try {
                            if (mNoticeboardList.get(mNoticeboardList.size() - 1) == null) { //null is added so as to show progress bar at bottom
                                mNoticeboardList.remove(mNoticeboardList.size() - 1);
                                mAdapter.notifyItemRemoved(mNoticeboardList.size());
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                        Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.",Snackbar.LENGTH_LONG)
                                .setAction("Action",null).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged only, so the footer may remain until the next
                    // refresh.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply, only the footer is removed and `loading` stays false, so scroll
                // paging stays off until a refresh succeeds.
                try {
                    if (mNoticeboardList.get(mNoticeboardList.size() - 1) == null) { //null is added so as to show progress bar at bottom
                        mNoticeboardList.remove(mNoticeboardList.size() - 1);
                        mAdapter.notifyItemRemoved(mNoticeboardList.size());
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                }
            }

            try {
                // Always stops the swipe spinner, whatever the outcome of the request.
                swipeRefreshLayout.setRefreshing(false);

                // An empty list swaps in the empty-state layout and hides the list and the header
                // count; any rows bring them back.
                if (mNoticeboardList.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);

                    swipeRefreshLayout.setVisibility(View.GONE);
                    totalstatusgoing_txt.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    totalstatusgoing_txt.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Only Wi-Fi or mobile networks count as connected. Any other state shows the "No Connection"
     * icon, text and refresh button, while a connected device gets a plain "No Record Found"
     * message. It runs once, in onCreate.
     */
    private void checkNetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        boolean isWiFi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean isMobile = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        if (isWiFi || isMobile) {
            refresh_btn.setVisibility(View.GONE);
            defualt_icon.setVisibility(View.GONE);
            defualt_text.setText("No Record Found");
            defualt_text.setTextSize(16);
            defualt_text1.setVisibility(View.GONE);
        } else {
            refresh_btn.setVisibility(View.VISIBLE);
            defualt_icon.setVisibility(View.VISIBLE);
            defualt_icon.setImageResource(R.drawable.no_internetconnection);
            defualt_text.setText("No Connection");
            defualt_text.setTextSize(18);
            defualt_text1.setVisibility(View.VISIBLE);
        }
    }
}
