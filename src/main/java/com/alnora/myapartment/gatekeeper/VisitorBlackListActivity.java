/*
 * Lists blacklisted visitors fetched page by page from the server and lets the user filter the
 * loaded rows locally. Each page comes from a `GetVisitorBlackList` task that posts the page
 * number, search text and the launch extras (name, mobile, vehicle), then parses the JSON reply
 * into `mVisitorList`. That list is shared with the adapter. Scrolling down to the end requests
 * the next page, and pull-to-refresh requests page 1 again. The `loading` flag lets only one
 * paging request run at a time, and `pageCounter` tracks the last page asked for, falling back one
 * step when a request fails.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sectionalrecyclerview.LayoutManager;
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
 * Implements `SearchView.OnQueryTextListener` so the toolbar search box filters the rows already
 * loaded into `mVisitorList` without contacting the server.
 */
public class VisitorBlackListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private static final int ACTION_START_NEW_VISITOR_ACTIVITY = 1;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
    private static final int VISITOR_LIST_LOADER = 1;
    SharedPreferences sharedPreferences;
    private BroadcastReceiver mBroadcastReceiver;
    private RecyclerView recyclerview;
    private NewVisitorBlackListAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Passed to the adapter both in its constructor and through `setHeaderDisplay`, so both calls
     * must receive the same value.
     */
    private int mHeaderDisplay;
    private LayoutManager layoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private RelativeLayout noItemLayout;
    /**
     * True while the search box holds text. A pull-to-refresh then only stops the spinner, so a
     * page-1 reload does not replace the list under an active filter.
     */
    private boolean swiperefresh = false;
    /**
     * Sent as the second task argument on every request. Nothing in this class changes it from the
     * empty string.
     */
    private String searchtext = "";
    /**
     * The same list object is handed to the adapter, so `onPostExecute` changes what the adapter
     * holds directly, and it must be kept on the UI thread.
     */
    List<VisitorBlackListItem> mVisitorList = new ArrayList<>();
    /**
     * While false, scroll events start no new page request. It is set back to true in
     * `onPostExecute` whether the request succeeded or failed.
     */
    private boolean loading = true;
    private boolean localDbHasData = false;
    private boolean isFirstTimeLoadingDataLocally = true;
    /**
     * The last page requested. Scrolling increments it before the request, and a page-1 reply
     * resets it to 1.
     */
    private int pageCounter = 1;


    /**
     * The three strings travel as intent extras. Every request reads them back with `getIntent()`
     * and sends them as the name, mobile and vehicle form fields.
     */
    public static void launch(Activity activity,String name,String mobile,String vehicle) {
        Intent i = new Intent(activity, VisitorBlackListActivity.class);
        i.putExtra("name",name);
        i.putExtra("mobile",mobile);
        i.putExtra("vehicle",vehicle);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors_list);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerView_visitorList);

        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        mVisitorList = new ArrayList<>();

        // header display flags for the sectioned list
        mHeaderDisplay = 18;

        mHeaderDisplay |= 0x10;

        // 18 is 0x12, so OR-ing 0x10 leaves it at 18. Masking with 0x10 then keeps only that bit,
        // and OR-ing 1 gives 0x11, which is 17.
        mHeaderDisplay = (mHeaderDisplay & 0x10) | 1;

        layoutManager = new LayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);


        // The adapter gets `mVisitorList` itself, so later `updateList` and `notifyItemRemoved`
        // calls refer to the same list.
        mAdapter = new NewVisitorBlackListAdapter(this, mHeaderDisplay, mVisitorList, this);
        mAdapter.setMarginsFixed(false);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        recyclerview.setAdapter(mAdapter);
        // On API levels below 11 no scroll listener is attached, so only page 1 and refreshes are
        // ever loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls are checked, so scrolling up never triggers a load.
                    if (dy > 0) {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            // loading acts as a one-request gate. It is cleared here before the
                            // request starts and set back to true when the response reaches
                            // onPostExecute.
                            if (loading) {

                                // The next page is requested once the rows on screen reach the
                                // end. For example, 10 visible children starting at position 40 of
                                // 50 items gives 10 + 40 >= 50, so it triggers. An
                                // `IndexOutOfBoundsException` from the layout manager is caught
                                // and skips this event.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    loading = false;
                                    Log.e("...", "Last Item Wow !");

                                    // load the next page
                                    pageCounter += 1;
                                    // The same extras as the first load are re-sent, so every page
                                    // is filtered by the launch values.
                                    Intent data = getIntent();
                                    String name = data.getStringExtra("name");
                                    String mobile = data.getStringExtra("mobile");
                                    String vehicle = data.getStringExtra("vehicle");
                                    new VisitorBlackListActivity.GetVisitorBlackList() {
                                    }.execute(String.valueOf(pageCounter), searchtext,name , mobile ,vehicle);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // The first load runs with `pageCounter` still at 1, so its reply clears and fills the
        // list.
        Intent data = getIntent();
        String name = data.getStringExtra("name");
        String mobile = data.getStringExtra("mobile");
        String vehicle = data.getStringExtra("vehicle");
        new VisitorBlackListActivity.GetVisitorBlackList() {
        }.execute(String.valueOf(pageCounter), searchtext,name , mobile ,vehicle);

        // Setting `loading` false here stops scroll paging until the refresh reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = false;
                if (!swiperefresh) {
                    try {
                        // A null last element is a placeholder row. It is removed and the adapter
                        // notified before reloading. An empty list throws
                        // `IndexOutOfBoundsException`, which is caught and ignored.
                        if (mVisitorList.get(mVisitorList.size() - 1) == null) {
                            mVisitorList.remove(mVisitorList.size() - 1);
                            mAdapter.notifyItemRemoved(mVisitorList.size());
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }

                    // This re-requests page 1, which replaces the list.
                    Intent data = getIntent();
                    String name = data.getStringExtra("name");
                    String mobile = data.getStringExtra("mobile");
                    String vehicle = data.getStringExtra("vehicle");
                    new VisitorBlackListActivity.GetVisitorBlackList() {
                    }.execute(String.valueOf(1), searchtext,name , mobile ,vehicle);

                } else {
                    // Reached only while a search query is active. The spinner stops and nothing
                    // is fetched.
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setClickable(false);
                }
            }
        });
    }
    /**
     * The toolbar home arrow closes the screen, and any other item falls through to the default
     * handling.
     */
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
    public void onBackPressed() {
        // Back always finishes this activity directly.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        final MenuItem searchMenu = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        searchView.setOnQueryTextListener(this);
        // Returning true from both callbacks lets the search action view expand and collapse
        // normally.
        MenuItemCompat.setOnActionExpandListener(searchMenu,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already happens on each keystroke in
        // `onQueryTextChange`.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The adapter is shown a filtered copy, while `mVisitorList` keeps every loaded row. An
        // empty query therefore matches all rows and restores the full list. The empty-state view
        // appears only when a non-empty query matches nothing.
        final List<VisitorBlackListItem> visitorsItemlist = filter(mVisitorList, query);
        if (query.equalsIgnoreCase("")) {
            mAdapter.animateTo(visitorsItemlist);
            recyclerview.scrollToPosition(0);
            noItemLayout.setVisibility(View.GONE);
        } else {
            if (visitorsItemlist.size() == 0) {
                mAdapter.animateTo(visitorsItemlist);
                recyclerview.scrollToPosition(0);
                noItemLayout.setVisibility(View.VISIBLE);
            } else {
                mAdapter.animateTo(visitorsItemlist);
                recyclerview.scrollToPosition(0);
                noItemLayout.setVisibility(View.GONE);
            }
        }
        // Records whether a filter is active, so `onRefresh` can decide whether to reload.
        if (!query.isEmpty()) {
            swiperefresh = true;
        } else {
            swiperefresh = false;
        }
        return false;
    }

    /**
     * Case-insensitive substring match tested on name, then mobile, then vehicle number. The first
     * field that matches adds the item, so each item appears at most once. For example, the query
     * "ab12" matches a vehicle "AB1234" even when the name and mobile do not. Every item must have
     * non-null name, mobile and vehicle strings.
     */
    private List<VisitorBlackListItem> filter(List<VisitorBlackListItem> visitorsItemlist, String query) {
        query = query.toLowerCase();
        final List<VisitorBlackListItem> filteredModelList = new ArrayList<>();
        VisitorBlackListItem visitorBlackListItem=new VisitorBlackListItem();
        for (VisitorBlackListItem model : visitorsItemlist) {

            final String name = model.getVisitorName().toLowerCase();
            if (name.contains(query)) {
                filteredModelList.add(model);
            } else {
                final String mobile = model.getVisitorMobile().toLowerCase();
                if (mobile.contains(query)) {
                    filteredModelList.add(model);
                } else {
                    final String vehicle = model.getVisitorVehicleNumber().toLowerCase();
                    if (vehicle.contains(query)) {
                        filteredModelList.add(model);
                    }
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Declared abstract with no abstract methods, so each call site creates it as an empty
     * anonymous subclass. The `execute` arguments are, in order: page number, search text, name,
     * mobile and vehicle.
     */
    abstract class GetVisitorBlackList extends AsyncTask<String, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private Long timestamp;
        private int pageNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Reads the stored list timestamp, defaulting to -1 when it is absent. The
                // `NullPointerException` catch also covers the view calls above it.
                timestamp = preferences.getLong("visitorListTimestamp", -1);
            } catch (NullPointerException e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection conn = null;
            result = null;
            // The server base is picked from `Utility.URLList` by a stored index, defaulting to 0,
            // and the black-list path is appended.
            int urlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String fullUrl = Utility.URLList[urlPosition].concat(Utility.getVisitorBlackListUrl());
            try {
                // Stored in a field so `onPostExecute` knows whether this reply replaces the list
                // (page 1) or appends to it. A non-numeric first argument throws
                // `NumberFormatException`, which none of the catch blocks below handle.
                pageNo = Integer.parseInt(strings[0]);
                String sessionId = Utility.getPreferredSessionId(getApplicationContext());
                String roleId = String.valueOf(Utility.getRoleId(getApplicationContext()));
                URL url = new URL(fullUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // The session id goes both in the `Cookie` header and, below, as a form field.
                conn.setRequestProperty("Cookie", sessionId);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                ContentValues ContentValues = new ContentValues();

                // All six values go into a form body built by `Utility.getQuery` and written as
                // UTF-8 before `connect`.
                ContentValues.put("page", strings[0]);
                ContentValues.put("sessionId", sessionId);
                ContentValues.put("searchText", strings[1]);
                ContentValues.put("name", strings[2]);
                ContentValues.put("mobile", strings[3]);
                ContentValues.put("vehicle", strings[4]);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(ContentValues));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                // The body is read only after the request is written. Any `IOException` or null
                // along the way leaves `result` null, which `onPostExecute` treats as a failed
                // request.
                inputStream = new BufferedInputStream(conn.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // Each line is rejoined with a newline, so the JSON text arrives unchanged
                    // apart from line endings.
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

            } catch (IOException e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The disconnect in `finally` runs on both success and failure, before this value
            // reaches `onPostExecute`.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // `loading` is reset first on this path, so paging reopens even when parsing fails
            // below.
            if (s != null) {
                try {
                    loading = true;
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // The `result` member is read as text and parsed a second time. The inner
                    // object carries `response` and, on success, `data`.
                    JSONObject jsonObject1 = new JSONObject(result);
                    String response = jsonObject1.getString("response");
                    try {
                        // Any trailing null placeholder is removed before new rows are added, so
                        // it never ends up in the middle of the list.
                        if (mVisitorList.get(mVisitorList.size() - 1) == null) {
                            mVisitorList.remove(mVisitorList.size() - 1);
                            mAdapter.notifyItemRemoved(mVisitorList.size());
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                    if (response.equalsIgnoreCase("success")) {
                        if (jsonObject1.has("data")) {
                            JSONArray jsonArray = jsonObject1.getJSONArray("data");
                            // A page-1 reply replaces the list and resets `pageCounter` to 1.
                            // Later pages append to the rows already loaded.
                            if (pageNo == 1) {
                                mVisitorList.clear();
                                pageCounter = pageNo;
                                mVisitorList.clear();
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                // Every element must carry all of these keys, and both person-info
                                // members must be objects. If one is missing, a `JSONException`
                                // stops the loop: rows added before it stay in the list, but
                                // `updateList` is skipped.
                                int visitorId = jsonArray.getJSONObject(i).getInt("blackListVisitorId");
                                String visitorStatus = jsonArray.getJSONObject(i).getString("blackListStatus");
                                String visitorName = jsonArray.getJSONObject(i).getString("name");
                                String visitorMobileNumber = jsonArray.getJSONObject(i).getString("mobileNumber");
                                String visitorPhoto = jsonArray.getJSONObject(i).getString("visitorPhoto");
                                String visitorVehicleNumber = jsonArray.getJSONObject(i).getString("vehicleNumber");
                                String visitorBlackListReason = jsonArray.getJSONObject(i).getString("blackListReason");
                                Long timeStamp = jsonArray.getJSONObject(i).getLong("timeStamp");
                                // Both person-info objects are kept as JSON text on the item
                                // rather than parsed into fields.
                                String visitorBlackListPersonInfo = jsonArray.getJSONObject(i).getJSONObject("blackListPersonInfo").toString();
                                String visitorUnBlackListPersonInfo = jsonArray.getJSONObject(i).getJSONObject("unblackListPersonInfo").toString();
                                VisitorBlackListItem visitorBlackListItem = new VisitorBlackListItem(visitorId,
                                        visitorStatus, visitorName, visitorMobileNumber, visitorPhoto,
                                        visitorVehicleNumber, visitorBlackListReason,
                                        visitorBlackListPersonInfo,
                                        visitorUnBlackListPersonInfo,
                                        timeStamp);
                                mVisitorList.add(visitorBlackListItem);
                            }
                            // Called once per page after all its rows have been added.
                            mAdapter.updateList(mVisitorList);
                        }
                    } else if (response.equalsIgnoreCase("logout")) {
                        // A `logout` reply clears the stored user id and role id (set to -1), the
                        // session id and user info (set to ""), the login status (set to 0) and
                        // the token-sent flag. The screen itself stays open.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VisitorBlackListActivity.this);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        // Any response other than `success` or `logout` shows the connectivity
                        // message and leaves the list unchanged.
                        Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result keeps the list as it was, reopens paging for the failed page and
                // shows the message.
                loading = true;
                // Steps the counter back so the next scroll retries the same page. For example, if
                // page 3 fails, the counter becomes 2, and the next scroll raises it to 3 again. A
                // failed page 1 leaves the counter at 1.
                if (pageNo > 1) {
                    pageCounter = pageNo - 1;
                }
                try {
                    if (mVisitorList.get(mVisitorList.size() - 1) == null) {
                        mVisitorList.remove(mVisitorList.size() - 1);
                        mAdapter.notifyItemRemoved(mVisitorList.size());
                    }
                    Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (NullPointerException ne) {
                } catch (java.lang.IndexOutOfBoundsException e) {

                }
            }

            try {
                // Runs after every reply: it stops the refresh spinner and shows the empty-state
                // view only when no rows are loaded.
                swipeRefreshLayout.setRefreshing(false);
                if (mVisitorList.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
            }

        }
    }
}
