/*
 * Shows a paged, searchable list of people fetched from the server. Page 1 is rebuilt on view
 * creation, resume, activity result, the refresh button, a swipe, search changes and update
 * callbacks from the hosting GatekeeperActivity. Each fetch runs a fresh GetStaffList task that
 * POSTs page, search text and role, then parses the nested JSON reply on the UI thread into
 * StaffListItem rows kept in mStaffList and handed to NewStaffAdapter. A page-1 reply replaces the
 * rows and later pages append; the loading flag, pageCounter and searchtext are shared by the
 * scroll listener, the search callbacks and the task. Without Wi-Fi, search filters the rows
 * already held instead of querying.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sectionalrecyclerview.LayoutManager;
import com.alnora.myapartment.sync.LogOut;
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
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own refresh button, for query events from the search view, and for
 * data-update callbacks from GatekeeperActivity, which it registers with in onAttach.
 */
public class ResidentCheckinLogListFragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener, GatekeeperActivity.ResidentListDataUpdateListener {

    private static final int VENDOR_LIST_LOADER = 2;
    private TextView defualt_message_txt;
    private RelativeLayout noItemLayout;
    private AppCompatButton refresh_btn;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Header display flags given to NewStaffAdapter; onViewCreated sets this to 17.
     */
    private int mHeaderDisplay;
    private ViewHolder mViews;
    private NewStaffAdapter mAdapter;
    /**
     * Every row received since the last page-1 reply, in arrival order; fetches clear and refill
     * this one object, and the adapter is pointed back at it whenever a search is cleared.
     */
    private List<StaffListItem> mStaffList;
    private LayoutManager layoutManager;
    SharedPreferences sharedPreferences;
    private int setNotificationIschecked;
    private int notificationList_postion;
    private static final int STAFF_LIST_LOADER = 1;

    private static final int ACTION_START_NEW_VISITOR_ACTIVITY = 1;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
    private int totalItemCount, visibleItemCount, pastVisibleItems;
    private boolean isLoading = false;
    /**
     * Gate for scroll paging: set true when a reply arrives, cleared while a scroll, swipe or
     * button request is pending, and cleared after an empty later page.
     */
    private boolean loading = true;
    private boolean localDbHasData = false;
    private int role;
    private int workerType;

    private boolean isFirstTimeLoadingDataLocally = true;
    /**
     * Enables the options menu so that onCreateOptionsMenu runs and installs the search view.
     */
    public ResidentCheckinLogListFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * pageCounter is the last page requested by scrolling, starting at 1; visitor_pagerefresh
     * becomes 2 after any successful reply.
     */
    private int pageCounter = 1, visitor_pagerefresh = 1;
    /**
     * True while a non-empty search is shown; a swipe then only stops the spinner, so the search
     * results are not replaced by the unfiltered page 1.
     */
    private boolean swiperefresh = false;
    /**
     * Query sent with resume, activity-result, update and scroll reloads; empty means no filter.
     */
    private String searchtext = "";
    private int increment = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gatekeeper_log_list, container, false);
        // Also read by GetStaffList.doInBackground, so it must be set before any fetch starts; the
        // first fetch comes from onViewCreated, which runs after this method.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        visitor_pagerefresh = 1;
        noItemLayout = (RelativeLayout) v.findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) v.findViewById(R.id.recyclerView_visitorList);
        refresh_btn = (AppCompatButton) v.findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(this);
        defualt_message_txt = (TextView) v.findViewById(R.id.defualt_message_txt);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Requires arguments holding an int "role"; the same value is sent with every request and
        // passed to the adapter.
        role = getArguments().getInt("role");
        defualt_message_txt.setText("No Person found");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loading keeps the scroll listener from adding a page request while this
                // page-1 reload is pending.
                loading = false;
                if (!swiperefresh) {
                    // An AsyncTask instance can execute only once, so every fetch builds a new
                    // anonymous subclass of the abstract task.
                    GetStaffList getVisitorList = new GetStaffList() {};
                    getVisitorList.execute(String.valueOf(1), "", String.valueOf(role));
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setClickable(false);
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStaffList = new ArrayList<>();
        // Settings
        mHeaderDisplay = 18;
        mHeaderDisplay |= 0x10;
        // & binds tighter than |, so 18 & 0x10 gives 16 and then | 1 gives 17 (0x11); the line
        // above leaves 18 unchanged because bit 0x10 is already set in 18.
        mHeaderDisplay = mHeaderDisplay & 0x10 | 1;
        // Initialize RecyclerView
        mViews = new ViewHolder(view);
        // The scroll listener below asks this layout manager for the child count, the item count
        // and the first visible position.
        layoutManager = new LayoutManager(getActivity());
        mViews.initViews(layoutManager);
        // Initialize the adapter for the RecyclerView
        mAdapter = new NewStaffAdapter(getActivity(), mHeaderDisplay, mStaffList, getActivity(), role);
        mAdapter.setMarginsFixed(false);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mViews.setAdapter(mAdapter);
        // The paging listener is registered only on API level 11 and above; on older devices no
        // page beyond the first is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls can trigger paging.
                    if (dy > 0) {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // Once at least 25 items are held and no request is pending, a
                                // downward scroll that brings the last row into view requests the
                                // next page.
                                if (mStaffList.size() >= 25 && visibleItemCount + pastVisibleItems >= totalItemCount) {
                                    loading = false;
                                    Log.e("...", "Last Item Wow !");
                                    // The counter advances before the request and is rolled back
                                    // if it fails. A page-1 response resets it to 1 in onPostExecute.
                                    pageCounter++;
                                    GetStaffList getVisitorList = new GetStaffList() {};
                                    getVisitorList.execute(String.valueOf(pageCounter), searchtext, String.valueOf(role));
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Initial load of page 1 with no search text; onResume follows in the lifecycle and issues
        // its own page-1 request.
        GetStaffList getVisitorList = new GetStaffList() {};
        getVisitorList.execute(String.valueOf(1), "", String.valueOf(role));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Chooses the empty-state text and whether the refresh button shows, from Wi-Fi availability;
     * onPostExecute calls it only when no rows are held.
     */
    private void checkNetConnection() {
        if (!Utility.isWifiAvailable(getActivity())) {
            refresh_btn.setVisibility(View.VISIBLE);
            defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular mobile data is turned on,then try again.");
        } else {
            refresh_btn.setVisibility(View.GONE);
            defualt_message_txt.setText("No Person found");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refresh_btn) {
            // Clearing loading blocks scroll paging until this page-1 reply arrives.
            loading = false;
            GetStaffList getVisitorList = new GetStaffList() {};
            getVisitorList.execute("1", "", String.valueOf(role));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity reloads page 1 with the current search, whatever the request or
        // result code.
        GetStaffList getVisitorList = new GetStaffList() {};
        getVisitorList.execute("1", searchtext, String.valueOf(role));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 with the current search each time the fragment resumes.
        GetStaffList getVisitorList = new GetStaffList() {};
        getVisitorList.execute("1", searchtext, String.valueOf(role));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the whole hosting activity.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view reports to this fragment through onQueryTextSubmit and
        // onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Restore the full list when the search view closes
                        mAdapter.animateTo(mStaffList);
                        return true;  // Return true to collapse action view
                    }
                });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.searchtext = query;
        if (!Utility.isWifiAvailable(getActivity())) {
            final List<StaffListItem> filteredModelList = filter(mStaffList, query);
            // An empty query restores the full list; the refresh button shows only when that list
            // is empty.
            if (query.equalsIgnoreCase("")) {
                if (mStaffList.size() == 0) {
                    swiperefresh = false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                } else {
                    swiperefresh = false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                }
            } else {
                if (filteredModelList.size() != 0) {
                    swiperefresh = true;
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.GONE);
                    defualt_message_txt.setText("No Visitor Found");
                }
            }
        } else {
            if (query.equalsIgnoreCase("")) {
                swiperefresh = false;
                GetStaffList getVisitorList = new GetStaffList() {};
                getVisitorList.execute(String.valueOf(1), "", String.valueOf(role));
            } else {
                swiperefresh = true;
                GetStaffList getVisitorList = new GetStaffList() {};
                getVisitorList.execute(String.valueOf(1), query, String.valueOf(role));
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Online non-empty text is stored only on submit, so resume, update and scroll reloads
        // keep using the last submitted query rather than half-typed text.
        if (newText.equalsIgnoreCase("") || !Utility.isWifiAvailable(getActivity())) {
            this.searchtext = newText;
        }
        if (!Utility.isWifiAvailable(getActivity())) {
            final List<StaffListItem> filteredModelList = filter(mStaffList, newText);
            if (newText.equalsIgnoreCase("")) {
                if (mStaffList.size() == 0) {
                    swiperefresh = false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                } else {
                    swiperefresh = false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                }
            } else {
                if (filteredModelList.size() != 0) {
                    swiperefresh = true;
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.GONE);
                    defualt_message_txt.setText("No Person found");
                }
            }
        } else {
            if (newText.equalsIgnoreCase("")) {
                swiperefresh = false;
                GetStaffList getVisitorList = new GetStaffList() {};
                getVisitorList.execute(String.valueOf(1), "", String.valueOf(role));

            }
        }
        // Returning true marks the text change as handled.
        return true;
    }

    /**
     * Matches case-insensitively on first name and as a plain substring of the mobile number text,
     * e.g. query "98" matches mobile "9876543210". The two checks add independently, so a row
     * whose name and number both contain the query is added twice. An empty query matches every
     * row.
     */
    private List<StaffListItem> filter(List<StaffListItem> models, String query) {
        query = query.toLowerCase();
        final List<StaffListItem> filteredModelList = new ArrayList<>();
        for (StaffListItem model : models) {
            String text = model.getPersonFirstName().toLowerCase();
            query = query.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
            String textNumber = String.valueOf(model.getPersonMobile1());
            if (textNumber.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Thin wrapper around the same RecyclerView that onCreateView stores in recyclerview; the
     * fragment uses it to attach the layout manager and adapter.
     */
    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_visitorList);
        }

        public void initViews(LayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Abstract only so that each call site creates a fresh anonymous instance. Parameters are page
     * number, search text and role id, all as strings. pageNo records which page this task asked
     * for, so onPostExecute and rollBackPage know whether to replace, append or roll back.
     */
    abstract class GetStaffList extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        private int pageNo;
        private Long timestamp;

        /**
         * Undoes a scroll-triggered pageCounter increment after a failed reply. It acts only for
         * pages above 1 and only if no other request has moved pageCounter since; e.g. pageCounter
         * 3 and a failed page-3 task give 2, so the next scroll asks for page 3 again.
         */
        private void rollBackPage() {
            if (pageNo > 1 && pageNo == pageCounter) {
                pageCounter = pageNo - 1;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any NullPointerException here is swallowed; progressDialog may then stay null, which
            // is why onPostExecute checks it before dismissing.
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Defaults to -1 when the key is absent.
                timestamp = sharedPreferences.getLong("visitorListTimestamp", -1);
            } catch (NullPointerException e) {

            }

        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            result = null;
            String preferredSessionId;
            // The server base is picked from Utility.URLList by a stored index, defaulting to
            // index 0.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            int childSocietyResourceId = sharedPreferences.getInt("childResourceId", 0);
            int parentSocietyResourceId = sharedPreferences.getInt("resourceId", 0);
            String residentialUrlBase = Utility.URLList[selectedUrlPosition];
            String url = residentialUrlBase.concat(Utility.getStaffListUrl());

            boolean isGate = sharedPreferences.getBoolean("gate", false);
            try {
                // pageNo is set before any network work, so onPostExecute and rollBackPage see the
                // requested page even when the request then fails.
                pageNo = Integer.parseInt(params[0]);
                preferredSessionId = Utility.getPreferredSessionId(getActivity());
                String roleId = String.valueOf(Utility.getRoleId(getActivity()));
                URL requestUrl = new URL(url);
                httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
                // Reads time out after 10 s and connecting after 15 s; either raises an
                // IOException, caught below, and the task returns null.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");
                // The session id travels both in the Cookie header and in the form body.
                httpURLConnection.setRequestProperty("Cookie", preferredSessionId);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                ContentValues nameValuePairs = new ContentValues();
                nameValuePairs.put("page", params[0]);
                nameValuePairs.put("role", params[2]);
                nameValuePairs.put("sessionId", preferredSessionId);
                nameValuePairs.put("searchingText", params[1]);
                nameValuePairs.put("parentResourceId", parentSocietyResourceId);
                nameValuePairs.put("isGate", isGate);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The fields are encoded by Utility.getQuery and written as UTF-8, and the stream
                // is closed before the response is read.
                bufferedWriter.write(Utility.getQuery(nameValuePairs));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                httpURLConnection.connect();

                // HttpURLConnection throws an IOException here for HTTP error statuses, so those
                // replies also end with a null result.
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // Each line is kept with a trailing newline; the JSON parser treats newlines
                    // as whitespace.
                    String line = bufferedReader.readLine() + "\n";
                    stringBuilder.append(line);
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
                // The connection is released on every path, including failures.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Any non-null reply re-enables scroll paging, including one that then fails
                    // to parse or reports an error.
                    loading = true;
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    JSONObject jsonObject1 = new JSONObject(result);
                    String responseStatus = jsonObject1.getString("response");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        List<StaffListItem> list = null;
                        visitor_pagerefresh = 2;
                        // Without a data array the held rows and the adapter are left as they
                        // were.
                        if (jsonObject1.has("data")) {
                            JSONArray jsonArray = jsonObject1.getJSONArray("data");
                            // A page-1 reply replaces the held rows and resets pageCounter, so the
                            // next scroll asks for page 2.
                            if (pageNo == 1) {
                                mStaffList.clear();
                                pageCounter = pageNo;
                                mStaffList.clear();
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            }

                            list = new Vector<>(jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                // getString, getInt and getLong throw JSONException on a missing
                                // key; the catch below then rolls back the page and shows the
                                // error snackbar.
                                String personProfilePics = jsonArray.getJSONObject(i).getString("personProfilePics");
                                String personMobile1 = jsonArray.getJSONObject(i).getString("personMobile1");
                                String personMobile2 = jsonArray.getJSONObject(i).getString("personMobile2");
                                String personLastName = jsonArray.getJSONObject(i).getString("personLastName");
                                String personEmail2 = jsonArray.getJSONObject(i).getString("personEmail2");
                                String personEmail1 = jsonArray.getJSONObject(i).getString("personEmail1");
                                String personFirstName = jsonArray.getJSONObject(i).getString("personFirstName");
                                String personLandLine2 = jsonArray.getJSONObject(i).getString("personLandLine2");
                                String personLandLine1 = jsonArray.getJSONObject(i).getString("personLandLine1");
                                int personId = jsonArray.getJSONObject(i).getInt("personId");
                                int checkinid = jsonArray.getJSONObject(i).getInt("checkinId");
                                int personIsActive = jsonArray.getJSONObject(i).getInt("personIsActive");
                                int roleId = jsonArray.getJSONObject(i).getInt("RoleId");
                                Long time_on_checkin = jsonArray.getJSONObject(i).getLong("time_on_checkin");
                                int status = jsonArray.getJSONObject(i).getInt("status");
                                String checkinInfo = jsonArray.getJSONObject(i).getString("checkinInfo");
                                String barcodeId = jsonArray.getJSONObject(i).getString("barcodeId");
                                String categoryName = "";
                                String resourceId="0";
                                String resourceName = "";
                                // A null resourceId gives "0" and an empty name; otherwise both
                                // resourceId and resourceName must be present.
                                if(jsonArray.getJSONObject(i).isNull("resourceId")){
                                    resourceId = "0";
                                    resourceName = "";
                                }
                                else{
                                     resourceId = jsonArray.getJSONObject(i).getString("resourceId");
                                     resourceName = jsonArray.getJSONObject(i).getString("resourceName");
                                }
                                String parentResourceId = jsonArray.getJSONObject(i).getString("parentResourceId");
                                String parentResourceName = jsonArray.getJSONObject(i).getString("parentResourceName");
                                // For role 16 only, the categoryName array is joined with commas
                                // and no trailing comma, e.g. ["x", "y"] gives "x,y"; other roles
                                // leave categoryName empty.
                                if (role == 16) {
                                    JSONArray categoryNameArray = jsonArray.getJSONObject(i).getJSONArray("categoryName");
                                    String categoryNameDelimiter = ",";
                                    for (int j = 0; j < categoryNameArray.length(); j++) {
                                        if (categoryNameArray.length() == j + 1) {
                                            categoryName += categoryNameArray.get(j);
                                        } else {
                                            categoryName += categoryNameArray.get(j) + categoryNameDelimiter;
                                        }
                                    }
                                }
                                StaffListItem staffListItem = new StaffListItem(personProfilePics, personMobile1,  personMobile2, personLastName, personEmail2, personEmail1, personFirstName, personLandLine2, personLandLine1, personId, personIsActive, roleId,checkinid, time_on_checkin, status, checkinInfo, barcodeId, categoryName, resourceId,parentResourceId,resourceName,parentResourceName);
                                mStaffList.add(staffListItem);
                            }
                            if (pageNo > 1 && jsonArray.length() == 0) {
                                // No more pages; paging stays off until page 1 is reloaded.
                                loading = false;
                            }
                            mAdapter.updateList(mStaffList);
                        }
                        // A roleId in the reply that differs from the stored one starts a LogOut
                        // with false as its second argument.
                        if (jsonObject1.has("roleId")) {
                            int roleId = jsonObject1.getInt("roleId");
                            if (roleId != Utility.getRoleId(getActivity())) {
                                LogOut logout = new LogOut(getActivity(), false);
                            }
                        }
                    } else if (responseStatus.equalsIgnoreCase("logout")) {
                        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        sharedPreferencesEditor.putInt(getResources().getString(R.string.user_id), -1);
                        sharedPreferencesEditor.putInt(getResources().getString(R.string.role_id), -1);
                        sharedPreferencesEditor.putString(getResources().getString(R.string.j_session_id), "");
                        sharedPreferencesEditor.putInt(getResources().getString(R.string.login_status), 0);
                        sharedPreferencesEditor.putString(getResources().getString(R.string.user_info), "");
                        sharedPreferencesEditor.putBoolean("sentTokenToServer", false);
                        sharedPreferencesEditor.apply();
                    } else {
                        // Any other status counts as a failure: the scroll page increment is
                        // undone and an error snackbar is shown.
                        rollBackPage();
                        Snackbar snackbar = Snackbar
                                .make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rollBackPage();
                    try {
                        Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (NullPointerException e2) {
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    Snackbar snackbar = Snackbar
                            .make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                } catch (NullPointerException e) {

                } catch (IndexOutOfBoundsException e) {

                }

            }
            // Runs for every outcome: dismisses the dialog, stops the swipe spinner, and shows the
            // empty state when no rows are held.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                if (mStaffList.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    // checkNetConnection then shows the button again when Wi-Fi is unavailable.
                    refresh_btn.setVisibility(View.GONE);
                    checkNetConnection();
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {

            }

        }
    }
    @Override
    public void onStaffVendorDataUpdate(Intent intent, int loigRole, int is_fav_item_added) {
        System.out.println("onStaffVendorDataUpdate");

        GetStaffList getVisitorList = new GetStaffList() {};
        getVisitorList.execute("1", searchtext , String.valueOf(role));
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        ((GatekeeperActivity) context).registerResidentDataUpdateListener(this);
    }
    @Override
    public void onDestroy() {
        // Pairs with the registration in onAttach; getActivity() is still set here because
        // onDetach comes after onDestroy.
        super.onDestroy();
        ((GatekeeperActivity) getActivity()).unregisterResidentUpdateListener(this);
    }
    /**
     * Generic pagination helper. Subclasses report whether a load is running and whether the last
     * page has been reached, and supply loadMoreItems to fetch the next page.
     */
    public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        /**
         * Supports only LinearLayoutManager.
         *
         * @param layoutManager
         */
        public PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // The firstVisibleItemPosition >= 0 check skips the case with no laid-out rows, where
            // the layout manager reports -1. E.g. 10 visible rows, first visible 40 and 50 in
            // total give 50 >= 50, so more items load.
            if (!isLoading() && !isLastPage()) {
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0) {
                    loadMoreItems();
                }
            }
        }

        protected abstract void loadMoreItems();

        public abstract int getTotalPageCount();

        public abstract boolean isLastPage();

        public abstract boolean isLoading();
    }
}
