/*
 * Shows a gatekeeper's list of staff (role 4) or vendors (role 16), taking the role from the
 * fragment arguments. When the view is created, a CursorLoader fills the list once from the
 * locally cached table, and GetStaffList then posts page 1 to the server. Each successful page-1
 * response with no search text replaces the cached table. Scrolling to the end fetches further
 * pages, guarded by the shared loading flag and pageCounter. The search view filters in memory
 * when Utility.isWifiAvailable is false and asks the server otherwise. GatekeeperActivity triggers
 * reloads through the listener registered in onAttach.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.alnora.myapartment.data.ApartmentContract;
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
 * Implements the click, search-query, loader and activity data-update callbacks itself, so all of
 * them work on the same list, flags and views held in its fields.
 */
public class StaffGatekeeperFragment extends android.support.v4.app.Fragment
        implements View.OnClickListener, SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>,
        GatekeeperActivity.StaffVendorListDataUpdateListener {

    /*
    A Fragment that displays the list of staff or vendors.
    Role id
    4             Staff
    16            Vendor
     */

    private static final int ACTION_START_NEW_VISITOR_ACTIVITY = 1;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;

    /**
     * Sectioned layout manager set on the RecyclerView; the scroll listener reads its child count,
     * item count and first visible position to decide when to page.
     */
    private LayoutManager layoutManager;
    private NewStaffAdapter mAdapter;
    private ViewHolder mViews;
    private int notificationList_postion;
    /**
     * Backing list shared by the loader callback, every GetStaffList response and the offline
     * filter. Page-1 responses clear it and later pages append to it, and after each change the
     * adapter is handed this same list.
     */
    private List<StaffListItem> mStaffList;
    private boolean isLoading = false;
    /**
     * Gate for scroll paging: true allows the next page request. Refresh paths set it false before
     * fetching, any non-null server reply sets it true again, and an empty page past page 1 sets
     * it false to stop paging.
     */
    private boolean loading = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    /**
     * Scratch values that the scroll listener rewrites on each downward scroll.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    private AppCompatButton refresh_btn;
    private RelativeLayout noItemLayout;
    private TextView defualt_message_txt;
    private int setNotificationIschecked;
    private int workerType;
    SharedPreferences sharedPreferences;
    private boolean localDbHasData = false; // if local db has data then Displays data from local db
    /**
     * Lets onLoadFinished copy cached rows into the list only once; later cursor deliveries, such
     * as after a bulk insert, leave the list to the network results.
     */
    private boolean isFirstTimeLoadingDataLocally = true;
    /**
     * Highest page requested by scroll paging. Example: with 25 rows shown, scrolling to the end
     * raises it from 1 to 2 and requests page 2; if that fails, rollBackPage sets it back to 1.
     */
    private int pageCounter = 1;
    private int visitor_pagerefresh=1;
    /**
     * True while a non-empty search is shown. The swipe gesture then only stops its spinner
     * instead of reloading page 1, which would replace the search results.
     */
    private boolean swiperefresh = false;
    /**
     * Current search text sent with paging, resume and activity-triggered reloads. An empty string
     * means the full list, and that is the only case in which page 1 is written to the local
     * table.
     */
    private String searchtext = "";
    private int increment = 0;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Role id read from the arguments in onCreateView. 16 means vendor and any other value is
     * treated as staff in texts and loader queries, but starting the loader and caching need
     * exactly 4 or 16.
     */
    private int role;


    /**
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu, which wires up the search
     * view.
     */
    public StaffGatekeeperFragment() {
        setHasOptionsMenu(true);
        // Empty constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gatekeeper_log_list, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        visitor_pagerefresh = 1;
        noItemLayout = (RelativeLayout) rootView.findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerView_visitorList);

        refresh_btn = (AppCompatButton) rootView.findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(this);
        defualt_message_txt = (TextView) rootView.findViewById(R.id.defualt_message_txt);

        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();
        // getInt returns 0 when the key is absent, and 0 is handled as staff below.
        role = bundle.getInt("role");

        if (role == 16){
            defualt_message_txt.setText("No vendor found");
        } else {
            defualt_message_txt.setText("No staff found");
        }

        // Pull-to-refresh reloads page 1 with no search text. Setting loading false first keeps
        // scroll paging off until that response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = false;
                if (swiperefresh == false) {
                    GetStaffList refresh1 = new GetStaffList() {
                    };
                    refresh1.execute("1", "", String.valueOf(role));
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setClickable(false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mStaffList = new ArrayList<StaffListItem>();
        // Header display flags for the sectioned layout manager.
        mHeaderDisplay = 18;
        // 18 is 0x12, so OR-ing 0x10 leaves it at 18. Because & binds tighter than |, the next
        // line computes (18 & 0x10) | 1 = 16 | 1 = 17, which is the value handed to the adapter.
        mHeaderDisplay |= 0x10;
        mHeaderDisplay = mHeaderDisplay & 0x10 | 1;
        mViews = new ViewHolder(view);

        layoutManager = new LayoutManager(getActivity());
        mViews.initViews(layoutManager);
        // The adapter gets the same mStaffList reference and the role, so later updateList calls
        // pass back this list or a filtered copy.
        mAdapter = new NewStaffAdapter(getActivity(), mHeaderDisplay, mStaffList, getActivity(), role);
        mAdapter.setMarginsFixed(false);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mViews.setAdapter(mAdapter);

        // The paging scroll listener is attached only on API level 11 or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Only downward scrolls (dy > 0) are checked, so scrolling up never requests a page.
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // Paging fires on a downward scroll once the list has at least
                                // 25 items and the last row comes into view. Clearing
                                // loading blocks further requests until a non-null response sets
                                // it back in onPostExecute.
                                if (mStaffList.size() >= 25 && visibleItemCount + pastVisibleItems >= totalItemCount) {
                                    loading = false;
                                    Log.e("...", "Last Item Wow !");
                                    // The counter is advanced before the request and is rolled
                                    // back if it fails. A page-1 response resets it to 1.
                                    pageCounter = pageCounter + 1;
                                    GetStaffList getMore = new GetStaffList() {
                                    };
                                    getMore.execute(String.valueOf(pageCounter), searchtext, String.valueOf(role));
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // An IndexOutOfBoundsException from the layout manager queries is
                            // printed, and that scroll event is skipped.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }



        // Only roles 4 and 16 start a loader. Any other role shows nothing from the local table
        // and relies on the network request below.
        if (role == 4 ) {
            // load for staff
            getLoaderManager().initLoader(STAFF_LIST_LOADER, null, this);
        } else if (role == 16) {
            // load for vendor
            getLoaderManager().initLoader(VENDOR_LIST_LOADER, null, this);
        }

        // Page 1 with empty search text is requested right away; its success clears the list and
        // replaces whatever the loader showed.
        GetStaffList getMore = new GetStaffList() {
        };
        getMore.execute(String.valueOf(1), "", String.valueOf(role));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sets the empty-list message by connectivity. When Utility.isWifiAvailable is true, the
     * refresh button is hidden and the role's not-found text is shown; otherwise the button is
     * shown with a connection message. It changes only the button and text, so callers make
     * noItemLayout visible themselves.
     */
    private void checkNetConnection() {
        if (Utility.isWifiAvailable(getActivity())) {
            refresh_btn.setVisibility(View.GONE);
            if (role == 16){
                defualt_message_txt.setText("No vendor found");
            } else {
                defualt_message_txt.setText("No staff found");
            }
        } else {
            refresh_btn.setVisibility(View.VISIBLE);
            defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular mobile data is turned on,then try again.");
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {
            loading = false;
            GetStaffList refresh = new GetStaffList() {
            };
            refresh.execute(String.valueOf("1"), "", String.valueOf(role));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        GetStaffList getMore = new GetStaffList() {
        };
        getMore.execute(String.valueOf(1), searchtext, String.valueOf(role));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (role == 4) {
            // load for staff
            Uri staffListUri = ApartmentContract.StaffGatekeeperEntry.CONTENT_URI;
            return new CursorLoader(getActivity(), staffListUri, STAFF_LIST_COLUMNS, null, null, null);
        } else {
            // load for vendor
            Uri vendorListUri = ApartmentContract.VendorGatekeeperEntry.CONTENT_URI;
            return new CursorLoader(getActivity(), vendorListUri, VENDOR_LIST_COLUMNS, null, null, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        visitor_pagerefresh=1;
        if (isFirstTimeLoadingDataLocally && data.moveToFirst()) {
            isFirstTimeLoadingDataLocally = false;
            mStaffList.clear();

            localDbHasData = true;
            String personProfilePics;
            String personMobile1;
            String personMobile2;
            String personLastName;
            String personEmail2;
            String personEmail1;
            String personFirstName;
            String personLandLine2;
            String personLandLine1;
            int personId;
            int checkinId;
            int personIsActive;
            int RoleId;
            Long time_on_checkin;
            int status;
            String checkinInfo;
            String category;
            String barcodeId;

            // Columns are looked up by name, so each one read here must be in the loader's
            // projection. category exists only in VENDOR_LIST_COLUMNS, which is why only the
            // vendor branch reads it.
            do {
                if (role == 4) {
                    personProfilePics = data.getString(data.getColumnIndex("person_profile_pics"));
                    personMobile1 = data.getString(data.getColumnIndex("person_mobile_one"));
                    personMobile2 = data.getString(data.getColumnIndex("person_mobile_two"));
                    personLastName = data.getString(data.getColumnIndex("person_last_name"));
                    personEmail2 = data.getString(data.getColumnIndex("email_two"));
                    personEmail1 = data.getString(data.getColumnIndex("email_one"));
                    personFirstName = data.getString(data.getColumnIndex("person_first_name"));
                    personLandLine2 = data.getString(data.getColumnIndex("person_landline2"));
                    personLandLine1 = data.getString(data.getColumnIndex("person_landline1"));
                    personId = data.getInt(data.getColumnIndex("staff_id"));
                    checkinId = data.getInt(data.getColumnIndex("check_in_id"));
                    personIsActive = data.getInt(data.getColumnIndex("is_staff_active"));
                    RoleId = data.getInt(data.getColumnIndex("role_id"));
                    time_on_checkin = data.getLong(data.getColumnIndex("timeOn_Check_In"));
                    status = data.getInt(data.getColumnIndex("staff_status"));
                    checkinInfo = data.getString(data.getColumnIndex("checkInInfo"));
                    barcodeId = data.getString(data.getColumnIndex("unique_id"));
                    category = "";
                } else {
                    personProfilePics = data.getString(data.getColumnIndex("person_profile_pics"));
                    personMobile1 = data.getString(data.getColumnIndex("person_mobile_one"));
                    personMobile2 = data.getString(data.getColumnIndex("person_mobile_two"));
                    personLastName = data.getString(data.getColumnIndex("person_last_name"));
                    personEmail2 = data.getString(data.getColumnIndex("email_two"));
                    personEmail1 = data.getString(data.getColumnIndex("email_one"));
                    personFirstName = data.getString(data.getColumnIndex("person_first_name"));
                    personLandLine2 = data.getString(data.getColumnIndex("person_landline2"));
                    personLandLine1 = data.getString(data.getColumnIndex("person_landline1"));
                    personId = data.getInt(data.getColumnIndex("staff_id"));
                    checkinId = data.getInt(data.getColumnIndex("check_in_id"));
                    personIsActive = data.getInt(data.getColumnIndex("is_staff_active"));
                    RoleId = data.getInt(data.getColumnIndex("role_id"));
                    time_on_checkin = data.getLong(data.getColumnIndex("timeOn_Check_In"));
                    status = data.getInt(data.getColumnIndex("staff_status"));
                    checkinInfo = data.getString(data.getColumnIndex("checkInInfo"));
                    barcodeId = data.getString(data.getColumnIndex("unique_id"));
                    category = data.getString(data.getColumnIndex("category"));
                }

                // The four resource fields are not in either projection, so cached items get empty
                // strings for them until a network response replaces the list.
                StaffListItem mNewsItem = new StaffListItem(personProfilePics, personMobile1, personMobile2, personLastName, personEmail2, personEmail1,
                            personFirstName, personLandLine2, personLandLine1, personId, personIsActive, RoleId, checkinId, time_on_checkin, status,
                            checkinInfo, barcodeId, category, "", "", "", "");
                    mStaffList.add(mNewsItem);

            } while (data.moveToNext());
            mAdapter.updateList(mStaffList);
        }

        // This runs whether or not rows were copied. An empty list gets the connectivity-dependent
        // message, but noItemLayout is not made visible here.
        if (mStaffList.size() != 0) {
            noItemLayout.setVisibility(View.GONE);
        } else {
            checkNetConnection();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            // Collapsing hands mStaffList back to the adapter. After an online search, that list
            // holds the server's search results, because page-1 responses replace it.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restore the full list when collapsed
                mAdapter.animateTo(mStaffList);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        searchtext = query;
        if (Utility.isWifiAvailable(getActivity()) == false) {
            final List<StaffListItem> filteredModelList = filter(mStaffList, query);
            // Offline and empty: show the whole list, with the refresh button only when there is
            // nothing to show.
            if (query.equalsIgnoreCase("")) {
                if (mStaffList.size() == 0) {
                    swiperefresh=false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                } else {
                    swiperefresh=false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                }
            } else {
                // Offline with matches: swiperefresh is set only here, so a search with no matches
                // still allows pull-to-refresh.
                if (filteredModelList.size() != 0) {
                    swiperefresh=true;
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
                swiperefresh=false;
                GetStaffList refresh = new GetStaffList() {
                };
                refresh.execute(String.valueOf("1"), "", String.valueOf(role));
            } else {
                swiperefresh=true;
                GetStaffList searchList = new GetStaffList() {
                };
                searchList.execute(String.valueOf("1"), query, String.valueOf(role));
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.equalsIgnoreCase("") || Utility.isWifiAvailable(getActivity()) == false) {
            searchtext = newText;
        }
        if (Utility.isWifiAvailable(getActivity()) == false) {
            final List<StaffListItem> filteredModelList = filter(mStaffList, newText);

            if (newText.equalsIgnoreCase("")) {
                if (mStaffList.size() == 0) {
                    swiperefresh=false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                } else {
                    swiperefresh=false;
                    mAdapter.updateList(mStaffList);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                }
            } else {
                if (filteredModelList.size() != 0) {
                    swiperefresh=true;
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
            if (newText.equalsIgnoreCase("") ) {
                swiperefresh=false;
                GetStaffList refresh = new GetStaffList() {
                };
                refresh.execute(String.valueOf("1"), "", String.valueOf(role));
            }
        }
        // Returns true to mark the change as handled.
        return true;
    }

    /**
     * Returns the models whose first name contains the query ignoring case, or whose first mobile
     * number contains the lowercased query. Example: query Ra becomes ra and matches the first
     * name Ravi; query 98 matches a mobile 98123.
     */
    private List<StaffListItem> filter(List<StaffListItem> models, String query) {
        query = query.toLowerCase();

        final List<StaffListItem> filteredModelList = new ArrayList<>();
        for (StaffListItem model : models) {
            final String text = model.getPersonFirstName().toLowerCase();
            query = query.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
            if (String.valueOf(model.getPersonMobile1()).contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onStaffVendorDataUpdate(Intent intent, int typeId, int notificationinfoId) {
        System.out.println("onStaffVendorDataUpdate");

        // get latest staff/vendor data from the server
        GetStaffList searchList = new GetStaffList() {
        };
        searchList.execute(String.valueOf("1"), searchtext, String.valueOf(role));
    }




    /**
     * Posts one page request with params page, search text and role, then applies the reply: page
     * 1 replaces the list, later pages append, and an unsearched page 1 also replaces the cached
     * table. It is abstract without abstract methods, so callers create empty anonymous
     * subclasses, and each instance runs once, as AsyncTask requires.
     */
    abstract class GetStaffList extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        /**
         * Page parsed from params[0] in the background step and read later by onPostExecute and
         * rollBackPage.
         */
        private int pageNo;
        private Long timestamp;

        /**
         * Undoes the pageCounter advance made by scroll paging when this page failed. It acts only
         * when this task's page is above 1 and is still the latest page, so a failed page-1
         * refresh, or a failure for an older page, leaves the counter alone. Example: counter 3,
         * page 3 fails, counter becomes 2.
         */
        private void rollBackPage() {
            if (pageNo > 1 && pageNo == pageCounter) {
                pageCounter = pageNo - 1;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                timestamp = sharedPreferences.getLong("visitorListTimestamp", -1);

            } catch (NullPointerException e) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            result = null;
            // Reads the fragment's sharedPreferences field, which onCreateView sets, so the task
            // must start after the view exists.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition",0);
            String urlString = Utility.URLList[selectedUrlPosition].concat(Utility.getStaffListUrl());

            final boolean isGate = sharedPreferences.getBoolean("gate", false);
            try {
                // pageNo is set before any network work, so onPostExecute sees the requested page
                // even when the request fails.
                pageNo = Integer.parseInt(params[0]);
                String SessionId = Utility.getPreferredSessionId(getActivity());
                String role = String.valueOf(Utility.getRoleId(getActivity()));

                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // Reads time out after 10 s and connects after 15 s. Either timeout raises an
                // IOException, which is caught below and leaves result null.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                // The session id goes both in the Cookie header and in the form body.
                connection.setRequestProperty("Cookie", SessionId);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Form fields: page and searchingText come from params[0] and params[1], role
                // comes from params[2], and the saved gate flag is added.
                ContentValues postContent = new ContentValues();
                postContent.put("page", params[0]);
                postContent.put("role", params[2]);
                postContent.put("sessionId", SessionId);
                postContent.put("searchingText", params[1]);
                postContent.put("isGate", isGate);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(postContent));
                writer.flush();
                writer.close();
                os.close();

                connection.connect();

                // An HTTP error status makes getInputStream throw an IOException, so result stays
                // null.
                inputStream = new BufferedInputStream(connection.getInputStream());

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    // stringBuilder is used to create resulted String
                    stringBuilder = new StringBuilder();
                    // Lines are joined with newlines, and the JSON parser ignores that whitespace.
                    stringBuilder.append(reader.readLine() + "\n");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    // A read failure is logged and leaves result null.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            } finally {
                // disconnect runs on every path once a connection was opened.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Any non-null reply re-enables scroll paging, even one that then fails to
                    // parse.
                    loading = true;
                    JSONObject jsonObject = new JSONObject(result);
                    String innerResponse = jsonObject.getString("result");
                    JSONObject resultObject = new JSONObject(innerResponse);
                    String resultResponse = resultObject.getString("response");
                    if (resultResponse.equalsIgnoreCase("success")) {
                        visitor_pagerefresh=2;
                        if (resultObject.has("data")) {
                            JSONArray dataArray = resultObject.getJSONArray("data");
                            // Page 1 empties the list and resets pageCounter to 1, so paging
                            // restarts after a refresh or a new search.
                            if (pageNo == 1) {
                                mStaffList.clear();
                                pageCounter=pageNo;
                                mStaffList.clear();
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                            // Collects one ContentValues row per item for the local cache.
                            Vector<ContentValues> cVVector = new Vector<ContentValues>(dataArray.length());

                            for (int i = 0; i < dataArray.length(); i++) {
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                                // Each of these fields must be present, or getString, getInt or
                                // getLong throws a JSONException that ends parsing and takes the
                                // failure path.
                                String personProfilePics = dataArray.getJSONObject(i).getString("personProfilePics");
                                String personMobile1 = dataArray.getJSONObject(i).getString("personMobile1");
                                String personMobile2 = dataArray.getJSONObject(i).getString("personMobile2");
                                String personLastName = dataArray.getJSONObject(i).getString("personLastName");
                                String personEmail2 = dataArray.getJSONObject(i).getString("personEmail2");
                                String personEmail1 = dataArray.getJSONObject(i).getString("personEmail1");
                                String personFirstName = dataArray.getJSONObject(i).getString("personFirstName");
                                String personLandLine2 = dataArray.getJSONObject(i).getString("personLandLine2");
                                String personLandLine1 = dataArray.getJSONObject(i).getString("personLandLine1");
                                int personId = dataArray.getJSONObject(i).getInt("personId");
                                int checkinId = dataArray.getJSONObject(i).getInt("checkinId");
                                int personIsActive = dataArray.getJSONObject(i).getInt("personIsActive");
                                int RoleId = dataArray.getJSONObject(i).getInt("RoleId");
                                Long time_on_checkin = dataArray.getJSONObject(i).getLong("time_on_checkin");
                                int status = dataArray.getJSONObject(i).getInt("status");
                                String checkinInfo = dataArray.getJSONObject(i).getString("checkinInfo");
                                String barcodeId = dataArray.getJSONObject(i).getString("barcodeId");
                                String resourceId = "";
                                String parentResourceId = "";
                                // Null or missing resource ids become empty strings, while the two
                                // names below are read with getString and must be present.
                                if (!dataArray.getJSONObject(i).isNull("resourceId")) {
                                    resourceId = dataArray.getJSONObject(i).getString("resourceId");
                                }
                                if (!dataArray.getJSONObject(i).isNull("parentResourceId")) {
                                    parentResourceId = dataArray.getJSONObject(i).getString("parentResourceId");
                                }
                                String resourceName = dataArray.getJSONObject(i).getString("resourceName");
                                String parentResourceName = dataArray.getJSONObject(i).getString("parentResourceName");
                                String category = "";

                                // For vendors, categoryName is joined with commas and no trailing
                                // comma. Example: the array Plumbing, Painting gives the text
                                // Plumbing,Painting.
                                if (role == 16) {
                                    JSONArray categoryName = dataArray.getJSONObject(i).getJSONArray("categoryName");
                                    for (int j = 0; j < categoryName.length(); j++) {
                                        if (categoryName.length() == j + 1) {
                                            category += categoryName.get(j);
                                        } else {
                                            category += categoryName.get(j) + ",";
                                        }
                                    }
                                }

                                StaffListItem mNewsItem = new StaffListItem(personProfilePics, personMobile1, personMobile2, personLastName, personEmail2, personEmail1,
                                        personFirstName, personLandLine2, personLandLine1, personId, personIsActive, RoleId, checkinId, time_on_checkin, status,
                                        checkinInfo, barcodeId, category, resourceId, parentResourceId, resourceName, parentResourceName);
                                mStaffList.add(mNewsItem);
                                // Staff and vendor rows go to separate tables with the same
                                // columns, except that only vendor rows carry category.
                                if (role == 4) {
                                    // save staff data to DB
                                    ContentValues staffListValues = new ContentValues();
                                    staffListValues.put("check_in_id", checkinId);
                                    staffListValues.put("checkInInfo", checkinInfo);
                                    staffListValues.put("email_one", personEmail1);
                                    staffListValues.put("email_two", personEmail2);
                                    staffListValues.put("person_first_name", personFirstName);
                                    staffListValues.put("person_last_name", personLastName);
                                    staffListValues.put("staff_id", personId);
                                    staffListValues.put("is_staff_active", personIsActive);
                                    staffListValues.put("person_landline1", personLandLine1);
                                    staffListValues.put("person_landline2", personLandLine2);
                                    staffListValues.put("person_mobile_one", personMobile1);
                                    staffListValues.put("person_mobile_two", personMobile2);
                                    staffListValues.put("person_profile_pics", personProfilePics);
                                    staffListValues.put("role_id", RoleId);
                                    staffListValues.put("timeOn_Check_In", time_on_checkin);
                                    staffListValues.put("staff_status", status);
                                    staffListValues.put("unique_id", barcodeId);
                                    staffListValues.put("resourceId", resourceId);
                                    staffListValues.put("resourceName", resourceName);
                                    staffListValues.put("parentResourceId", parentResourceId);
                                    staffListValues.put("parentResourceName", parentResourceName);
                                    cVVector.add(staffListValues);

                                    // This runs inside the loop: each pass deletes the staff table
                                    // and inserts every row collected so far, so after the last
                                    // item the table holds exactly this page. Only an unsearched
                                    // page 1 is cached, so search results and later pages never
                                    // overwrite the table.
                                    if (pageNo == 1 && searchtext.equalsIgnoreCase("")) {
                                        getActivity().getContentResolver().delete(ApartmentContract.StaffGatekeeperEntry.CONTENT_URI, null, null);
                                        ContentValues[] staffList_cvArray = new ContentValues[cVVector.size()];
                                        cVVector.toArray(staffList_cvArray);
                                        getActivity().getContentResolver().bulkInsert(ApartmentContract.StaffGatekeeperEntry.CONTENT_URI, staffList_cvArray);
                                    }

                                } else if (role == 16) {
                                    // save vendor data to db
                                    ContentValues vendorListValues = new ContentValues();
                                    vendorListValues.put("check_in_id", checkinId);
                                    vendorListValues.put("checkInInfo", checkinInfo);
                                    vendorListValues.put("email_one", personEmail1);
                                    vendorListValues.put("email_two", personEmail2);
                                    vendorListValues.put("person_first_name", personFirstName);
                                    vendorListValues.put("person_last_name", personLastName);
                                    vendorListValues.put("staff_id", personId);
                                    vendorListValues.put("is_staff_active", personIsActive);
                                    vendorListValues.put("person_landline1", personLandLine1);
                                    vendorListValues.put("person_landline2", personLandLine2);
                                    vendorListValues.put("person_mobile_one", personMobile1);
                                    vendorListValues.put("person_mobile_two", personMobile2);
                                    vendorListValues.put("person_profile_pics", personProfilePics);
                                    vendorListValues.put("role_id", RoleId);
                                    vendorListValues.put("timeOn_Check_In", time_on_checkin);
                                    vendorListValues.put("staff_status", status);
                                    vendorListValues.put("category", category);
                                    vendorListValues.put("unique_id", barcodeId);
                                    vendorListValues.put("resourceId", resourceId);
                                    vendorListValues.put("resourceName", resourceName);
                                    vendorListValues.put("parentResourceId", parentResourceId);
                                    vendorListValues.put("parentResourceName", parentResourceName);
                                    cVVector.add(vendorListValues);

                                    // Same per-item replace as for staff, applied to the vendor
                                    // table.
                                    if (pageNo == 1 && searchtext.equalsIgnoreCase("")) {
                                        getActivity().getContentResolver().delete(ApartmentContract.VendorGatekeeperEntry.CONTENT_URI, null, null);
                                        ContentValues[] vendorList_cvArray = new ContentValues[cVVector.size()];
                                        cVVector.toArray(vendorList_cvArray);
                                        getActivity().getContentResolver().bulkInsert(ApartmentContract.VendorGatekeeperEntry.CONTENT_URI, vendorList_cvArray);
                                    }
                                }
                            }
                            if (pageNo > 1 && dataArray.length() == 0) {
                                // No more pages; paging stays off until page 1 is reloaded.
                                loading = false;
                            }
                            // The adapter is updated once per page, after all rows have been
                            // added.
                            mAdapter.updateList(mStaffList);
                        }
                        // Log out if the server reports a different role
                        if (resultObject.has("roleId")) {
                            int logoutRoleId = resultObject.getInt("roleId");
                            // log out from app
                            if (logoutRoleId != Utility.getRoleId(getActivity())) {
                                LogOut logOut = new LogOut(getActivity(), false);
                            }
                        }
                    } else if (resultResponse.equalsIgnoreCase("logout")) {
                        // A logout reply sets the stored user id and role id to -1, clears the
                        // session id and user info, sets the login status to 0 and sets
                        // sentTokenToServer to false. The list and the page counter stay as they
                        // are.
                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        // Any other response counts as a failure for this page.
                        rollBackPage();
                        Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rollBackPage();
                    // The Snackbar needs a view with id cordinatorLayout in the activity. When the
                    // fragment is detached, getActivity() is null, and the resulting
                    // NullPointerException is swallowed.
                    try {
                        Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (NullPointerException e2) {
                    }
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            } else {
                // A null result means the request or the read failed.
                rollBackPage();

                try {
                    Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (NullPointerException e) {
                } catch (IndexOutOfBoundsException e1) {
                }
            }
            try {
                // This cleanup runs after every outcome. An empty list shows the empty view with
                // its connectivity message; refresh_btn is hidden first, and checkNetConnection
                // shows it again when offline.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                if (mStaffList.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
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

    /**
     * Generic paging trigger for a LinearLayoutManager. Subclasses report whether a load is
     * running and whether the last page was reached, and loadMoreItems is called when the last
     * item is on screen.
     */
    public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

        LinearLayoutManager layoutManager;

        /**
         * Supporting only LinearLayoutManager.
         *
         * @param layoutManager
         */
        public PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        protected abstract void loadMoreItems();

        public abstract int getTotalPageCount();

        public abstract boolean isLastPage();

        public abstract boolean isLoading();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // firstVisibleItemPosition >= 0 excludes an empty list, where
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1). Example: 10
            // children starting at position 40 of 50 items give 50 >= 50, so more items load.
            if (!isLoading() && !isLastPage()) {
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0) {
                    loadMoreItems();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // register for change
        ((GatekeeperActivity)activity).registerStaffVendorDataUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister for change
        ((GatekeeperActivity)getActivity()).unregisterStaffVendorDataUpdateListener(this);
    }

    /**
     * Header flags passed to the adapter, computed in onViewCreated as 17.
     */
    private int mHeaderDisplay;

    /**
     * Wraps the same RecyclerView as the recyclerview field, found by the same id, and forwards
     * layout manager, adapter and scroll calls to it.
     */
    private static class ViewHolder {


        private final RecyclerView mRecyclerView;

        public ViewHolder(View rootView) {

            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_visitorList);
        }

        public void initViews(LayoutManager layoutManager) {

            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Loader ids. initLoader picks one by role, while onCreateLoader chooses its query by role
     * alone, not by id.
     */
    private static final int STAFF_LIST_LOADER = 1;

    /**
     * Projection for the cached staff table. onLoadFinished reads columns by name, so their order
     * does not matter, but each column it reads must be listed.
     */
    private static final String[] STAFF_LIST_COLUMNS = {
            "unique_id",
            "check_in_id",
            "role_id",
            "staff_id",
            "person_profile_pics",
            "person_last_name",
            "person_first_name",
            "person_mobile_one",
            "person_mobile_two",
            "email_one",
            "email_two",
            "person_landline1",
            "person_landline2",
            "is_staff_active",
            "staff_status",
            "timeOn_Check_In",
            "checkInInfo"
    };

    private static final int VENDOR_LIST_LOADER = 2;

    /**
     * The staff projection plus category, which only the vendor branch of onLoadFinished reads.
     */
    private static final String[] VENDOR_LIST_COLUMNS = {
            "unique_id",
            "check_in_id",
            "role_id",
            "staff_id",
            "person_profile_pics",
            "person_last_name",
            "person_first_name",
            "person_mobile_one",
            "person_mobile_two",
            "email_one",
            "email_two",
            "person_landline1",
            "person_landline2",
            "is_staff_active",
            "staff_status",
            "category",
            "timeOn_Check_In",
            "checkInInfo"
    };

}
