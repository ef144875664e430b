/*
 * Shows a paged, searchable list of complaint tickets for one list type. The list is first filled
 * from a local content-provider cache through a CursorLoader, then replaced by pages fetched from
 * a server with POST requests. onCreateView reads the list type and filters from the arguments,
 * and onViewCreated seeds the list with a null loading row and starts a page-1 request; scrolling
 * to the end adds another null row and asks for the next page. GetComplainRequest and
 * SearchComplainByID do their network work in the background and then change the shared
 * mComplainList and mAdapter on the main thread. The loading, swipetorefresh and
 * isFirstTimeLoadingDataLocally flags decide which of these paths may run or overwrite the list.
 */
package com.alnora.myapartment.complain;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.notification.FilterActivity;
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
import java.io.Serializable;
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
 * Complain list fragment, which shows the complains of the selected list type. Locally stored
 * data is shown first and is replaced by the data received from the server.
 */
public class ComplainListFragment extends  Fragment
            implements View.OnClickListener,SearchView.OnQueryTextListener
        ,LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Id handed to initLoader; it only has to match between initLoader and any later use, since
     * this fragment owns a single loader.
     */
    private static final int COMPLAIN_LIST_LOADER = 1;
    /**
     * Sum of the ids of the selected status entries, sent as the "status" form field; for example,
     * selected ids 2 and 4 give 6. It stays 0 when nothing is selected or the fragment has no
     * arguments.
     */
    private int statusFilter = 0;
    public static final String ARG_OBJECT = "argumentObj";

    /**
     * mComplainList is what the adapter shows in the normal, unsearched case, and it may end with
     * a null entry that stands for the loading row. It is created in onViewCreated, so it is null
     * before that call.
     */
    private List<ComplainItem>  mComplainList,
            mComplainListLocalData = new ArrayList<ComplainItem>();
    /**
     * Set once the cursor loader has delivered at least one cached row.
     */
    private boolean localDbHasData = false;
    /**
     * Gate for pagination. While true, reaching the end of the list starts the next page request.
     * The scroll, refresh, retry and search paths clear it before they request, and only a request
     * that returns non-null output sets it back to true. resetComplainList also does nothing while
     * it is false.
     */
    private  boolean loading = true;
    /**
     * Stays true until either the first non-empty cursor fills the list or a server response
     * carrying "data" arrives. While it is true, onLoadFinished may replace the whole list with
     * cached rows.
     */
    private boolean isFirstTimeLoadingDataLocally = true;
    /**
     * Page number of the last scroll-triggered request. It is incremented before each such request
     * and reset to 1 when a page-1 response with data is applied, so the next scroll asks for page
     * 2 again.
     */
    private int pageCounter = 1;
    /**
     * Taken from ARG_OBJECT and defaulting to 1. It selects the request URL (1 or any other
     * value), the preference key for the timestamp, the cache table, the loader's query and the
     * ownership rule applied to search results.
     */
    private int complainListType = 1;
    /**
     * Scratch values the scroll listener refreshes from the layout manager on every downward
     * scroll.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    private LinearLayoutManager layoutManager;
    private int setNotificationIschecked = 0;
    AppCompatButton refresh_btn;
    private TextView defualt_message_txt;

    private RelativeLayout noItemLayout;
    /**
     * Filter choices passed in the arguments. Their sizes make up alertCount, a non-empty list
     * stops server pages from being written to the cache, and both are handed back to
     * FilterActivity when the filter is reopened.
     */
    private List<FilterDefaultMultipleListModel> mCategorySelected, mStatusSelected;
    RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ComplainAdapter mAdapter ;
    private View parentView;

    /**
     * JSON array of the selected category ids, sent as its string form in the "category" field. It
     * is null when there were no arguments, and the tasks' onPreExecute then leaves their category
     * null.
     */
    private JSONArray categoryFilter;
    private boolean flag_savedataInDb = false;
    /**
     * False while a non-empty search is on screen, so that pull-to-refresh and onResume do not
     * reload page 1 over the filtered view.
     */
    private boolean swipetorefresh = true;
    /**
     * Last text seen by onQueryTextChange. A non-empty value makes setMenuVisibility either reload
     * page 1 or rebuild the adapter over the full list.
     */
    private String textMessageSearch = "";

    private boolean onClickFilterFlag = false;
    private boolean searching_byId = false;
    /**
     * Not read or written by any method here.
     */
    private int notificationList_postion;

    /**
     * Number of applied filters shown in the badge on the filter menu item.
     */
    private int alertCount = 0;
    private TextView countTextView;
    private FrameLayout redCircle;

    /***********************************************************************************************
     *   Cursor loading stuff
     */

    private static final String[] COMPLAIN_BOOK_COLUMNS = new String[]{
            "complaint_id",
            "complaint",
            "complaint_raised_by",
            "complaint_progress",
            "complaint_category_id",
            "complaint_open_timestamp",
            "complaint_closed_timestamp",
            "complaint_picture_path",
            "complaint_status_id",
            "person_id",
            "complaint_category_name",
            "complaint_status",
            "complaint_estimate_cost",
            "complaint_actual_cost",
            "complaint_is_paid"
    };


    /***********************************************************************************************
     *        Default override methods of Fragment
     */

    public ComplainListFragment(){
        setHasOptionsMenu(true);//mandatory to show manu option on fragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Assigned in onCreateView. Both request tasks read the server-address index from it in their
     * field initialisers, so no task may be created before onCreateView has run.
     */
    SharedPreferences sharedPreferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.complain_list_fragment, container, false);
        this.parentView = rootView;
        Bundle args = getArguments();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        refresh_btn = (AppCompatButton)rootView.findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(this);
        defualt_message_txt = (TextView)rootView.findViewById(R.id.defualt_message_txt);
        // When arguments are present, both "selectedCategories" and "selectedStaff" must be
        // non-null lists, because their sizes are read without a check.
        if (args != null) {
            complainListType = args.getInt(ARG_OBJECT);
            mCategorySelected = (List<FilterDefaultMultipleListModel>) args.getSerializable("selectedCategories");
            mStatusSelected = (List<FilterDefaultMultipleListModel>) args.getSerializable("selectedStaff");
            // For example, two categories and one status give a badge count of 3.
            alertCount = mCategorySelected.size() + mStatusSelected.size();
            categoryFilter = new JSONArray();
            // Category ids are copied in selection order into the JSON array that the requests
            // send.
            for(int i=0;i<mCategorySelected.size();i++){
                categoryFilter.put(mCategorySelected.get(i).getId());
            }
            statusFilter = 0;
            for(int i=0;i<mStatusSelected.size();i++){
                statusFilter += mStatusSelected.get(i).getId();
            }
        }
        noItemLayout = (RelativeLayout)rootView.findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // The scroll listener, and with it pagination, is only installed on API level 11 and
        // above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls are considered, so scrolling back up never triggers a
                    // page load.
                    if (dy > 0) //check for scroll down
                    {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                            // Example: with 5 child views attached, the first visible position at
                            // 15 and 20 items, 5 + 15 >= 20, so the next page is requested.
                            // loading is cleared first so further scroll events cannot start a
                            // second request before this one returns.
                            if (loading) {
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    loading = false;
                                    Log.d("...", "Last Item Wow !");
                                    //Do pagination.. i.e. fetch new data
                                    mComplainList.add(null);
                                    mAdapter.notifyItemInserted(mComplainList.size() - 1);
                                    pageCounter++;
                                    Log.e("1", "Loading");
                                    // Arguments are page, list type and status sum, in the order
                                    // doInBackground reads them.
                                    new GetComplainRequest() {
                                    }.execute(pageCounter, complainListType, statusFilter);
                                }
                            }
                        }catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        //        Swipe To Refresh
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh is honoured only when no search result is on screen; otherwise
                        // the spinner is stopped at once.
                        if (swipetorefresh) {
                            // Pagination stays off until the refresh response arrives.
                            loading = false;
                            try {
                                // Drops a trailing loading row so the page-1 response does not
                                // land behind it; on an empty list get(-1) throws
                                // IndexOutOfBoundsException, which is swallowed.
                                if (mComplainList.get(mComplainList.size() - 1) == null) {
                                    mComplainList.remove(mComplainList.size() - 1);
                                    mAdapter.notifyItemRemoved(mComplainList.size());
                                }
                            } catch (IndexOutOfBoundsException ee) {
                            }

                            // Page 1 makes onPostExecute clear the list before it adds the fresh
                            // rows.
                            new GetComplainRequest() {
                            }.execute(1, complainListType, statusFilter);
                        }else{
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
        // Sets the empty-state text and refresh button before any data arrives.
        checkNetConnection();
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter are created here rather than in onCreateView, and the scroll,
        // refresh and search callbacks depend on them existing.
        mComplainList = new ArrayList<ComplainItem>();
        mAdapter = new ComplainAdapter(mComplainList, getActivity());
        recyclerview.setAdapter(mAdapter);
        // The list is always empty at this point, so a loading row is shown until the first cached
        // cursor or server response replaces it.
        if (mComplainList.size() == 0) {
            mComplainList.add(null);
            mAdapter.notifyItemInserted(mComplainList.size() - 1);
        }
        // loading starts true, so this starts the first page-1 request.
        resetComplainList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, so coming back from another activity
        // reloads page 1 unless a search result is being shown.
        if(swipetorefresh){
            resetComplainList();
        }
    }
    /**
     * Chooses the empty-state message from Utility.isWifiAvailable: the refresh button and the
     * connection message appear only when it returns false.
     */
    private void checkNetConnection(){
        if(Utility.isWifiAvailable(getActivity())){
            refresh_btn.setVisibility(View.GONE);
            defualt_message_txt.setText("No Ticket Found");
        }else{
            refresh_btn.setVisibility(View.VISIBLE);
            defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular" +
                    " mobile data is turned on,then try again.");
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //  here we have used custom action layout so that i can count no. of filter is
        // applied or not,if any-> show no. with red color circle if not not show 0 and red circle not visible

        FrameLayout rootView =(FrameLayout)menu.findItem(R.id.action_filter).getActionView();
        // The badge views are looked up each time the menu is prepared, so updateAlertIcon always
        // writes to the views currently in the action bar.
        redCircle = (FrameLayout)rootView.findViewById(R.id.view_alert_red_circle);
        countTextView = (TextView)rootView.findViewById(R.id.view_alert_count_textview);
        updateAlertIcon();
        // A custom action view takes its own clicks, so the filter launch is done here as well as
        // in onOptionsItemSelected.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.isWifiAvailable(getActivity())){
                    onClickFilterFlag = true;
                    // start Activity Filter
                    Intent i = new Intent(getActivity(), FilterActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("selectedCategories", (Serializable) mCategorySelected);
                    mBundle.putSerializable("selectedStaff", (Serializable) mStatusSelected);
                    mBundle.putInt("complainType", complainListType);
                    i.putExtra("item", mBundle);
                    // Started from the hosting activity, so the result reaches that activity's
                    // onActivityResult under ACTION_START_FILTER_ACTIVITY rather than coming
                    // straight to this fragment.
                    getActivity().startActivityForResult(i, ComplainActivity.ACTION_START_FILTER_ACTIVITY);
                }else{
                    try{
                        // Failures while building or showing the Snackbar are swallowed so a tap
                        // on the filter icon cannot crash the screen.
                        onClickFilterFlag = false;
                        Snackbar.make(parentView, "No Internet Connection. Make sure Wi-Fi or cellular data is turned on.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }catch(NullPointerException | IndexOutOfBoundsException e){}
                }
            }
        });
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLoaderManager().initLoader(COMPLAIN_LIST_LOADER,null,this);
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up button closes the whole activity.
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.action_filter:
                // Same launch and fallback as the custom action view's click listener.
                if(Utility.isWifiAvailable(getActivity())){
                    onClickFilterFlag = true;
                    // start Activity Filter
                    Intent i = new Intent(getActivity(), FilterActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("selectedCategories", (Serializable) mCategorySelected);
                    mBundle.putSerializable("selectedStaff", (Serializable) mStatusSelected);
                    mBundle.putInt("complainType", complainListType);
                    i.putExtra("item", mBundle);
                    getActivity().startActivityForResult(i, ComplainActivity.ACTION_START_FILTER_ACTIVITY);
                }else{
                    try{
                        onClickFilterFlag = false;
                        Snackbar.make(parentView, "No Internet Connection. Make sure Wi-Fi or cellular data is turned on.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }catch(NullPointerException | IndexOutOfBoundsException e){}
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Requires onPrepareOptionsMenu to have set countTextView and redCircle. For example,
     * alertCount 3 shows "3" with the red circle, while 0 shows empty text and hides the circle.
     */
    private void updateAlertIcon(){
        if(alertCount>0){
            countTextView.setText(String.valueOf(alertCount));
        }else{
            countTextView.setText("");
        }
        redCircle.setVisibility((alertCount > 0) ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the case where the request and result codes both equal 20 is handled. The extra
        // bundle "complainItem" carries the updated item and its adapter position.
        if((requestCode==20) && (resultCode==20)){
            if(data!=null){
                try{
                    Bundle gapBundle = data.getBundleExtra("complainItem");
                    ComplainItem mComplainItem = (ComplainItem)gapBundle.getSerializable("complainItem");
                    int gapPosition = gapBundle.getInt("complainPosition");
                    // The item is passed to the adapter as a change payload for that position;
                    // mComplainList itself is not modified here.
                    mAdapter.notifyItemChanged(gapPosition,mComplainItem);
                }catch(IndexOutOfBoundsException e){}
            }
        }
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Acts only when the menu becomes visible and a search text is left over from an earlier
        // query.
        if (menuVisible && !textMessageSearch.isEmpty()) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            // Counts as online only when the active network is connected and is Wi-Fi or mobile.
            if (activeInfo != null && activeInfo.isConnected()
                    && (activeInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || activeInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                // Leaves search mode: pull-to-refresh is re-enabled, page 1 is reloaded and the
                // stored search text is cleared.
                swipetorefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                new GetComplainRequest() {
                }.execute(1, complainListType, statusFilter);
                textMessageSearch = "";
            }else{
                if(textMessageSearch.equalsIgnoreCase("")){
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.GONE);
                    mAdapter = new ComplainAdapter(mComplainList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = true;
                }else{
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.GONE);
                    mAdapter = new ComplainAdapter(mComplainList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = true;
                }
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // inflate the menu items for use in the action bar
        inflater.inflate(R.menu.menu_complain, menu);
        // Retrieve the SearchView and listen to its queries
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        // The query listener is this fragment, so each keystroke reaches onQueryTextChange and
        // each submit reaches onQueryTextSubmit.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("searchView", "setOnQueryTextFocusChangeListener");
                // Re-binds the current rows on focus changes only while a search text is present.
                if(!textMessageSearch.equalsIgnoreCase("")){
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        searchView.setQueryHint("Search ticket by Id");
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;  // Return true to expand action view
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Restore the full list when the search collapses
                        mAdapter.animateTo(mComplainList);
                        return false;  // Return true to collapse action view
                    }
                });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Stored before anything else so that setMenuVisibility can later tell that a search was
        // left active.
        textMessageSearch = newText;
        // With Utility.isWifiAvailable false, the search runs locally over the loaded rows;
        // otherwise the server is queried.
        if(!Utility.isWifiAvailable(getActivity())){
            // Built before the empty check and used only in the non-empty branch; a null loading
            // row inside the list stops the filter at that point.
            final List<ComplainItem> filteredModelList = filter(mComplainList,newText);
            // Empty text restores the full list. The no-item layout and refresh button are shown
            // only when there is nothing loaded at all.
            if(newText.equalsIgnoreCase("")) {
                if (mComplainList.size() == 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                    mAdapter = new ComplainAdapter(mComplainList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = true;
                }else{
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                    mAdapter = new ComplainAdapter(mComplainList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = true;
                }
            }else{
                // Matches go into a separate adapter, and swipetorefresh is turned off so a
                // refresh or resume cannot replace the filtered view.
                if(filteredModelList.size()!=0){
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter = new ComplainAdapter(filteredModelList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = false;
                }else{
                    // No match: the empty adapter is shown with the "No Ticket Found" message and
                    // without a refresh button.
                    mAdapter = new ComplainAdapter(filteredModelList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipetorefresh = false;
                    defualt_message_txt.setText("No Ticket Found");
                    refresh_btn.setVisibility(View.GONE);
                }
            }
        }else{
            // Online with empty text: pagination is paused and page 1 is reloaded as the
            // unsearched list.
            if(newText.equalsIgnoreCase("")) {
                loading = false;
                swipetorefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                noItemLayout.setVisibility(View.GONE);
                new GetComplainRequest() {
                }.execute(1, complainListType, statusFilter);
            }else{
                // Online with text: each keystroke starts its own SearchComplainByID, and
                // whichever response arrives last decides the list on screen.
                swipeRefreshLayout.setRefreshing(true);
                noItemLayout.setVisibility(View.GONE);
                swipetorefresh = false;
                defualt_message_txt.setText("No Ticket Found");
                refresh_btn.setVisibility(View.GONE);
                searching_byId = false;
                new SearchComplainByID(){}.execute(newText);
                swipetorefresh = false;
            }
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Mirrors onQueryTextChange for submitted text, except that the query is not stored in
        // textMessageSearch and the online empty-text path leaves swipetorefresh unchanged.
        if(!Utility.isWifiAvailable(getActivity())){
            final List<ComplainItem> filteredModelList = filter(mComplainList,query);
            if(query.equalsIgnoreCase("")) {
                if (mComplainList.size() == 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                    mAdapter = new ComplainAdapter(mComplainList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = true;
                }else{
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                    mAdapter = new ComplainAdapter(mComplainList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = true;
                }
            }else{
                if(filteredModelList.size()!=0){
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter = new ComplainAdapter(filteredModelList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipetorefresh = false;
                }else{
                    mAdapter = new ComplainAdapter(filteredModelList, getActivity());
                    recyclerview.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipetorefresh = false;
                    defualt_message_txt.setText("No Ticket Found");
                    refresh_btn.setVisibility(View.GONE);
                }
            }
        }else{
            // Online with an empty submit, page 1 is reloaded without re-enabling pull-to-refresh.
            if(query.equalsIgnoreCase("")) {
                loading = false;
                swipeRefreshLayout.setRefreshing(true);
                noItemLayout.setVisibility(View.GONE);
                new GetComplainRequest() {
                }.execute(1, complainListType, statusFilter);
            }else{
                // Starts a server lookup for the submitted id, the same way as typing does.
                swipeRefreshLayout.setRefreshing(true);
                noItemLayout.setVisibility(View.GONE);
                swipetorefresh = false;
                defualt_message_txt.setText("No Ticket Found");
                refresh_btn.setVisibility(View.GONE);
                searching_byId = false;
                new SearchComplainByID(){}.execute(query);
                swipetorefresh = false;
            }

        }
        return false;
    }

    /***********************************************************************************************
     *         Private user defined methods stuff is here
     */
    private  List<ComplainItem> filter(List<ComplainItem> models, String query) {
        // Matching is a substring test on the decimal id, so only digits can ever match. For
        // example, the query "4" keeps ids 4, 14 and 40 but not 23.
        query = query.toLowerCase();
        final List<ComplainItem> filteredModelList = new ArrayList<>();
        // A null entry, such as the loading row, makes getComplainId throw; the catch ends the
        // scan and returns only the matches found before that entry.
        try {
            for (ComplainItem model : models) {
                final String id = String.valueOf(model.getComplainId());
                if (id.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        } catch (NullPointerException ee) {
        }
        return filteredModelList;
    }
    /**
     * Does nothing while loading is false, which means a scroll, refresh, retry or search request
     * has not yet returned.
     */
    private void resetComplainList(){
        if (loading) {
            loading = true;
            // Adds a loading row only if nothing is shown, then requests page 1, which replaces
            // the list when it arrives.
            if (mComplainList.size() == 0) {
                mComplainList.add(null);
                mAdapter.notifyItemInserted(mComplainList.size() - 1);
            }
            new GetComplainRequest() {
            }.execute(1, complainListType, statusFilter);
        }
    }
    /*************************************************************************************************
     *      GetComplainRequest Class: requests a page of complains from the server.
     */
    abstract class GetComplainRequest extends AsyncTask<Integer,Void,String>{
        /**
         * Each instance is a one-shot task, created in every use as an empty anonymous subclass
         * and run with (page, list type, status sum); its fields hold the state of that single
         * run.
         */
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private Long timestamp;
        private String category;
        /**
         * Read when the task object is constructed. It indexes Utility.URLList to choose the
         * server base address, so sharedPreferences must already be set.
         */
        private int position = sharedPreferences.getInt("selectedUrlPosition",0);
        private int pageNo;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // The category filter is turned into text on the main thread before the background
                // work starts; a null filter leaves category null.
                category = categoryFilter.toString();
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }catch(NullPointerException ee){
            }
        }
        @Override
        protected String doInBackground(Integer... params) {
            HttpURLConnection conn = null;
            result = null;
            try {
                // params[0] is the page, params[1] the list type and params[2] the status sum.
                // pageNo is kept so that onPostExecute knows whether to clear the list.
                pageNo = params[0];
                String cookie = Utility.getPreferredSessionId(getContext());
                URL url ;
                // List type 1 uses the my-complaints URL and its own timestamp key; every other
                // type uses the general complaint-list URL.
                if(params[1]==1){
                    String URL = Utility.URLList[position].concat(Utility.getMyComplainListURL());
                    url = new URL(URL);
                    timestamp = sharedPreferences.getLong("myComplainListTimestamp",-1);
                }else{
                    String URL = Utility.URLList[position].concat(Utility.getComplainListURL());
                    url = new URL(URL);
                    timestamp = sharedPreferences.getLong("complainListTimestamp",-1);
                }
                conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 seconds and the connect timeout 15 seconds; exceeding
                // either raises an IOException, so result stays null.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                // The session id goes both in the Cookie header and in the "sessionId" form field.
                conn.setRequestProperty("Cookie",cookie);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                ContentValues values = new ContentValues();
                values.put("page", params[0]);
                values.put("status",params[2]);
                values.put("category",category);
                values.put("sessionId",cookie);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The form body is whatever Utility.getQuery builds from these values, written as
                // UTF-8 before the response is read.
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                // For an HTTP error status getInputStream throws an IOException, which leaves
                // result null.
                inputStream = new BufferedInputStream(conn.getInputStream());
                try {
                    // Bytes are decoded as UTF-8 through an 8-char
                    // buffer.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
                    stringBuilder = new StringBuilder();
                    // The first line is appended without a null check, so an empty body becomes
                    // the text "null\n"; parsing it later throws JSONException.
                    stringBuilder.append(reader.readLine()+"\n");
                    String line="0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line+"\n");
                    }
                    inputStream.close();
                    result=stringBuilder.toString();
                }catch(Exception e){
                    Log.e("log_tag", "Error converting result "+e.toString());
                }
            }  catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException ee){
            }finally{
                if(conn!=null){
                    conn.disconnect();
                }
            }
            // Null stands for every failure case, and onPostExecute treats it as an unreachable
            // server.
            return result;
        }
        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            try{
                if(output!=null){
                    // Any non-null response, even an error response, re-enables pagination.
                    loading = true;
                    try{
                        // Removes the trailing loading row before anything is added or the list is
                        // cleared.
                        if(mComplainList.get(mComplainList.size()-1)==null){
                            mComplainList.remove(mComplainList.size()-1);
                            mAdapter.notifyItemRemoved(mComplainList.size());
                        }
                    }catch (IndexOutOfBoundsException ee){}
                    JSONObject json = null;
                    String response,result;
                    // Expected shape: an outer object whose "result" field is itself a JSON string
                    // holding "response" and optionally "timestamp", "data" and "roleId".
                    json = new JSONObject(output);
                    result = json.getString("result");
                    JSONObject innerJson = new JSONObject(result);
                    response = innerJson.getString("response");
                    if(response.equalsIgnoreCase("success")) {
                        // The server timestamp is saved under the key matching the list type that
                        // was requested.
                        if(innerJson.has("timestamp")){
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                            if(complainListType==1){
                                editor.putLong("myComplainListTimestamp",innerJson.getLong("timestamp"));
                            }else{
                                editor.putLong("complainListTimestamp",innerJson.getLong("timestamp"));
                            }
                            editor.apply();
                        }
                        if(innerJson.has("data")){
                            JSONArray  array = innerJson.getJSONArray("data");
                            // Once server data has arrived, later cursor deliveries no longer
                            // overwrite the list.
                            isFirstTimeLoadingDataLocally = false;
                            // A page-1 response replaces the list instead of appending to it, and
                            // resets the scroll page counter to 1.
                            if(pageNo==1){
                                mComplainList.clear();
                                mAdapter.notifyDataSetChanged();
                                pageCounter = pageNo;
                            }
                            if(array.length()>0){
                                Vector<ContentValues> cv = new Vector<ContentValues>(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    ComplainItem item ;
                                    // Every key read below is required; a missing or mistyped one
                                    // throws JSONException, which ends the success path, and rows
                                    // added before it remain in mComplainList.
                                    int complainId  = array.getJSONObject(i).getInt("complainId");
                                    int categoryId  = array.getJSONObject(i).getInt("categoryId");
                                    int currentStatus = array.getJSONObject(i).getInt("currentStatus");
                                    String categoryName = array.getJSONObject(i).getString("categoryName");
                                    String currentStatusName  = array.getJSONObject(i).getString("currentStatusName");
                                    String complain = array.getJSONObject(i).getString("complain");
                                    JSONArray images = array.getJSONObject(i).getJSONArray("images");
                                    Long openTime = array.getJSONObject(i).getLong("openTime");
                                    Long closeTime = array.getJSONObject(i).getLong("closeTime");
                                    String progress = array.getJSONObject(i).getString("progress");
                                    String complainBy = array.getJSONObject(i).getString("complainBy");
                                    // "complainBy" is itself a JSON string, parsed again to get
                                    // the raiser's personId.
                                    JSONObject complainByObject = new JSONObject(complainBy);
                                    int personId = complainByObject.getInt("personId");
                                    String actualCost = array.getJSONObject(i).getString("actualCost");
                                    String estimatedCost = array.getJSONObject(i).getString("estimateCost");
                                    array.getJSONObject(i).getString("isPaid");
                                    int isPaid = array.getJSONObject(i).getInt("isPaid");


                                    // Block and flat are joined for display, for example "A" and
                                    // "101" give "A-101"; they are not part of the cached row.
                                    String blockOfComplain = array.getJSONObject(i).getString("blockOfComplain");
                                    String flatOfComplain = array.getJSONObject(i).getString("flatOfComplain");

                                    // The cached row holds these twelve columns; the costs, the
                                    // paid flag, block and flat are not written to it.
                                    ContentValues mValues = new ContentValues();
                                    mValues.put("complaint_id", complainId);
                                    mValues.put("complaint", complain);
                                    mValues.put("complaint_open_timestamp", openTime);
                                    mValues.put("complaint_closed_timestamp", closeTime);
                                    mValues.put("complaint_picture_path", images.toString());
                                    mValues.put("complaint_category_id", categoryId);
                                    mValues.put("complaint_status_id", currentStatus);
                                    mValues.put("person_id", personId);
                                    mValues.put("complaint_progress", progress);
                                    mValues.put("complaint_raised_by", complainBy);
                                    mValues.put("complaint_category_name", categoryName);
                                    mValues.put("complaint_status", currentStatusName);

                                    cv.add(mValues);

                                    // The item is built from the same values as the cached row,
                                    // plus both costs and the paid flag.
                                    item = new ComplainItem(complainId,
                                            currentStatus,
                                            personId,
                                            categoryId, closeTime,openTime,
                                            complain, complainBy,
                                            progress,images.toString(),
                                            categoryName,currentStatusName, actualCost, estimatedCost, isPaid);
                                    item.setFlatblock_value(blockOfComplain + "-" + flatOfComplain);
                                    mComplainList.add(item);
                                }
                                // The cache is written only for an unfiltered list, so it never
                                // holds a filtered subset. A page-1 response deletes the whole
                                // table before inserting, and later pages are added to it.
                                // Types 1, 3 and 4 share ComplaintBookEntry
                                // and every other type uses OtherComplaintBookEntry, matching the
                                // tables read in onCreateLoader.
                                if (cv.size() > 0 && mCategorySelected.size() == 0 && mStatusSelected.size() == 0) {
                                    if (complainListType == 1 || complainListType == 4 || complainListType == 3) {
                                        if (pageNo == 1) getActivity().getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                                        // add to database
                                        ContentValues[] cvArray = new ContentValues[cv.size()];
                                        cv.toArray(cvArray);
                                        getContext().getContentResolver().bulkInsert(ApartmentContract.ComplaintBookEntry.CONTENT_URI, cvArray);

                                    } else {
                                        if (pageNo == 1) getActivity().getContentResolver().delete(ApartmentContract.OtherComplaintBookEntry.CONTENT_URI, null, null);
                                        // add to database
                                        ContentValues[] cvArray = new ContentValues[cv.size()];
                                        cv.toArray(cvArray);
                                        getContext().getContentResolver().bulkInsert(ApartmentContract.OtherComplaintBookEntry.CONTENT_URI, cvArray);
                                    }
                                    // Recorded after a cache write; no other code here reads this
                                    // flag.
                                    flag_savedataInDb = true;
                                }
                            }
                            // Notified once, after the whole page has been appended.
                            mAdapter.notifyDataSetChanged();
                        }
                        if(innerJson.has("roleId")){
                            // A role id from the server that differs from the stored one triggers
                            // LogOut.
                            if(innerJson.getInt("roleId")!=Utility.getRoleId(getActivity())){
                                new LogOut(getActivity(),false);
                            }
                        }
                    }else if(response.equalsIgnoreCase("logout")){
                        // A "logout" response clears the stored user id, role id, session, login
                        // status and user info, resets the token flag, and opens the welcome
                        // screen.
                        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        WelcomeScreen.launch(getActivity());
                    }else{
                        // Any other response only shows a message; the loading row has already
                        // been removed.
                        Snackbar.make(parentView, "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
                else{
                    try{
                        // No output: the loading row is removed and a RETRY action is offered.
                        // loading keeps its value, so pagination stays off if this was a scroll
                        // request.
                        if(mComplainList.get(mComplainList.size()-1)==null){
                            mComplainList.remove(mComplainList.size()-1);
                            mAdapter.notifyItemRemoved(mComplainList.size());
                        }
                        Snackbar snackbar = Snackbar.make(parentView, "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry behaves like pull-to-refresh: pagination off,
                                        // spinner on, page 1 requested.
                                        loading = false;
                                        swipeRefreshLayout.setRefreshing(true);
                                        noItemLayout.setVisibility(View.GONE);
                                        refresh_btn.setVisibility(View.GONE);
                                        new GetComplainRequest() {
                                        }.execute(1, complainListType, statusFilter);
                                    }
                                });
                        // The action and message text are set to white.
                        snackbar.setActionTextColor(Color.WHITE);
                        View sbView = snackbar.getView();
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }catch(NullPointerException | IndexOutOfBoundsException e){
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }catch(NullPointerException e){
                e.printStackTrace();
            }
            try{
                // Runs after every outcome: the spinner stops, and an empty list shows the no-item
                // layout with the message checkNetConnection chooses.
                swipeRefreshLayout.setRefreshing(false);
                if(mComplainList.size()==0){
                    noItemLayout.setVisibility(View.VISIBLE);
                    checkNetConnection();
                }else{
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            }catch(NullPointerException e){}
        }
    }
    abstract  class SearchComplainByID extends AsyncTask<String,Void,String> {
        /**
         * One-shot task run with the search text as its only parameter; it asks the server for a
         * single complaint by that id.
         */
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private Long timestamp;
        private String category;
        private int position = sharedPreferences.getInt("selectedUrlPosition",0);
        private int pageNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // category is filled in the same way as in GetComplainRequest but is not sent in
                // this request.
                category = categoryFilter.toString();
            }catch(NullPointerException ee){
            }
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;
            result = null;
            // The base address is chosen by the same stored index that GetComplainRequest uses.
            String URL_str = Utility.URLList[sharedPreferences.getInt("selectedUrlPosition",0)].concat(Utility.getComplaintByIdURL());
            try {
                String cookie = Utility.getPreferredSessionId(getActivity());
                URL url ;
                url = new URL(URL_str);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Cookie",cookie);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                ContentValues values = new ContentValues();
                // The body carries the typed id, the session id and the current user's id from
                // Utility.getUserId.
                values.put("complaintId", params[0]);//Id of complaint
                values.put("sessionId",cookie);
                values.put("personId", Utility.getUserId(getActivity()));
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                inputStream = new BufferedInputStream(conn.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine()+"\n");
                    String line="0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line+"\n");
                    }
                    inputStream.close();
                    result=stringBuilder.toString();
                }catch(Exception e){
                    Log.e("log_tag", "Error converting result "+e.toString());
                }
            }  catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException ee){
            }finally{
                if(conn!=null){
                    conn.disconnect();
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // A null output means the request failed and is handled in the else branch below.
            if(output!=null){
                try{
                    JSONObject json = null;
                    String response,result;
                    json = new JSONObject(output);
                    result = json.getString("result");
                    JSONObject innerJson = new JSONObject(result);
                    response = innerJson.getString("response");
                    // The list is cleared as soon as the response parses, whatever its "response"
                    // value, so a logout or unrecognised response also leaves it empty.
                    mComplainList.clear();
                    if(response.equalsIgnoreCase("success")) {
                        searching_byId = false;
                        if(innerJson.has("data")){
                            // "data" is a single object here, not an array as in the page
                            // responses.
                            JSONObject jsonObject = innerJson.getJSONObject("data");
                            ComplainItem item ;
                            int complainId  = jsonObject.getInt("complainId");
                            int categoryId  = jsonObject.getInt("categoryId");
                            int currentStatus = jsonObject.getInt("currentStatus");
                            String categoryName = jsonObject.getString("categoryName");
                            String currentStatusName  = jsonObject.getString("currentStatusName");
                            String complain = jsonObject.getString("complain");
                            JSONArray images = jsonObject.getJSONArray("images");
                            Long openTime = jsonObject.getLong("openTime");
                            Long closeTime = jsonObject.getLong("closeTime");
                            String progress = jsonObject.getString("progress");
                            String complainBy = jsonObject.getString("complainBy");
                            JSONObject complainByObject = new JSONObject(complainBy);
                            int personId = complainByObject.getInt("personId");

                            String  actualCost = jsonObject.getString("actualCost");
                            String  estimateCost = jsonObject.getString("estimateCost");
                            int isPaid = jsonObject.getInt("isPaid");
                            // The result is kept only if it fits the list type. Types 1 and 4 keep
                            // complaints raised by the current user, type 2 keeps those raised by
                            // someone else, and other types keep any. For example, with user id 7,
                            // a complaint by person 7 searched from type 2 is dropped and the
                            // no-item layout appears.
                            if(complainListType==1||complainListType==4){
                                if(Utility.getUserId(getActivity())==personId){
                                    item = new ComplainItem(complainId,
                                            currentStatus,
                                            personId,
                                            categoryId, closeTime,openTime,
                                            complain, complainBy,
                                            progress,images.toString(),
                                            categoryName,currentStatusName,
                                            actualCost,estimateCost,isPaid);
                                    mComplainList.add(item);
                                }
                            }else if(complainListType==2){
                                if(Utility.getUserId(getActivity())!=personId){
                                    item = new ComplainItem(complainId,
                                            currentStatus,
                                            personId,
                                            categoryId, closeTime,openTime,
                                            complain, complainBy,
                                            progress,images.toString(),
                                            categoryName,currentStatusName,
                                            actualCost,estimateCost,isPaid);
                                    mComplainList.add(item);
                                }
                            }else{
                                item = new ComplainItem(complainId,
                                        currentStatus,
                                        personId,
                                        categoryId, closeTime,openTime,
                                        complain, complainBy,
                                        progress,images.toString(),
                                        categoryName,currentStatusName,
                                        actualCost,estimateCost,isPaid);
                                mComplainList.add(item);
                            }
                            mAdapter.notifyDataSetChanged();
                        }else{
                            // A success without "data" shows the now-empty list.
                            mAdapter.notifyDataSetChanged();
                        }
                        if(innerJson.has("roleId")){
                            // Same role check as in GetComplainRequest: a mismatch triggers
                            // LogOut.
                            if(innerJson.getInt("roleId")!=Utility.getRoleId(getActivity())){
                                new LogOut(getActivity(),false);
                            }
                        }
                    }else if(response.equalsIgnoreCase("logout")){
                        // Same session clearing and welcome-screen launch as in
                        // GetComplainRequest.
                        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        WelcomeScreen.launch(getActivity());
                    }else if(response.equalsIgnoreCase("failure")){
                        // "failure" empties the list and shows the no-item layout.
                        mComplainList.clear();
                        noItemLayout.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
            else{
                try{
                    // On no output the flag is set and a message is shown; a trailing loading row
                    // is removed if the list still has one.
                    searching_byId = true;
                    Snackbar.make(parentView, "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    swipeRefreshLayout.setRefreshing(false);
                    if(mComplainList.get(mComplainList.size()-1)==null){
                        mComplainList.remove(mComplainList.size()-1);
                        mAdapter.notifyItemRemoved(mComplainList.size());
                    }
                }catch(NullPointerException| IndexOutOfBoundsException e){
                }
            }
            try{
                // Runs after every outcome: the empty-state message and refresh button are
                // recomputed, the spinner stops, and the no-item layout follows the list size.
                checkNetConnection();
                swipeRefreshLayout.setRefreshing(false);
                if(mComplainList.size()==0){
                    noItemLayout.setVisibility(View.VISIBLE);
                }else{
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            }catch(NullPointerException e){}
        }
    }
    /************************************************************************************************
     *      CURSOR LOADER
     */
    // builds the loader for the locally stored complains of the current list type

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Type 1 reads the current user's rows from ComplaintBookEntry and type 2 reads other
        // people's rows from OtherComplaintBookEntry. Types 3 and 4 read every row of
        // ComplaintBookEntry, and any other type gets no loader. For example, with user id 7, type
        // 1 queries person_id=7.
        switch (complainListType){
            case 1: {
                Uri uri  = ApartmentContract.ComplaintBookEntry.CONTENT_URI;
                String selection  = "person_id=?";
                String[] argument = {String.valueOf(Utility.getUserId(getActivity()))};
                return new CursorLoader(getActivity(),uri,COMPLAIN_BOOK_COLUMNS,selection,argument,null);
            }
            case 2: {
                Uri uri  = ApartmentContract.OtherComplaintBookEntry.CONTENT_URI;
                String selection  = "person_id!=?";
                String[] argument = {String.valueOf(Utility.getUserId(getActivity()))};
                return new CursorLoader(getActivity(),uri,COMPLAIN_BOOK_COLUMNS,selection,argument,null);
            }
            case 3: {
                Uri uri  = ApartmentContract.ComplaintBookEntry.CONTENT_URI;
                return new CursorLoader(getActivity(),uri,COMPLAIN_BOOK_COLUMNS,null,null,null);
            }
            case 4: {
                Uri uri  = ApartmentContract.ComplaintBookEntry.CONTENT_URI;
                return new CursorLoader(getActivity(),uri,COMPLAIN_BOOK_COLUMNS,null,null,null);
            }
            default:{
                // With no loader created, onLoadFinished is never called, so the list depends only
                // on server responses.
                return null;
            }
        }
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        cursor.getCount();

        // Only the first non-empty cursor fills the list, and the flag then stays false. Later
        // cursors, such as any delivered after onPostExecute rewrites the cache, leave the server
        // data alone. An empty cursor keeps the flag set, so the next non-empty one still replaces
        // the whole list unless a server response with data has arrived first.
        if(isFirstTimeLoadingDataLocally) {
            // An empty cursor skips the whole block and leaves the loading row in place.
            if (cursor.moveToFirst()) {
                localDbHasData = true;
                isFirstTimeLoadingDataLocally = false;
                // Clearing also drops the loading row, so cached rows show without it until a
                // request adds one again.
                mComplainList.clear();
                do {
                    // Each row is mapped by column name into a ComplainItem, in the constructor's
                    // argument order.
                    ComplainItem complainItem = new ComplainItem(cursor.getInt(cursor.getColumnIndex("complaint_id")),
                            cursor.getInt(cursor.getColumnIndex("complaint_status_id")),
                            cursor.getInt(cursor.getColumnIndex("person_id")),
                            cursor.getInt(cursor.getColumnIndex("complaint_category_id")),
                            cursor.getLong(cursor.getColumnIndex("complaint_closed_timestamp")),
                            cursor.getLong(cursor.getColumnIndex("complaint_open_timestamp")),
                            cursor.getString(cursor.getColumnIndex("complaint")),
                            cursor.getString(cursor.getColumnIndex("complaint_raised_by")),
                            cursor.getString(cursor.getColumnIndex("complaint_progress")),
                            cursor.getString(cursor.getColumnIndex("complaint_picture_path")),
                            cursor.getString(cursor.getColumnIndex("complaint_category_name")),
                            cursor.getString(cursor.getColumnIndex("complaint_status")),
                            cursor.getString(cursor.getColumnIndex("complaint_estimate_cost")),
                            cursor.getString(cursor.getColumnIndex("complaint_actual_cost")),
                            cursor.getInt(cursor.getColumnIndex("complaint_is_paid")));
                    mComplainList.add(complainItem);
                } while (cursor.moveToNext());
                if(mComplainList.size()>0){
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }else{
                    noItemLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The refresh button pauses pagination, removes any trailing loading row and requests
            // page 1, the same way as pull-to-refresh but without checking swipetorefresh.
            case R.id.refresh_btn:
                loading = false;
                try{
                    if(mComplainList.get(mComplainList.size()-1)==null){
                        mComplainList.remove(mComplainList.size()-1);
                        mAdapter.notifyItemRemoved(mComplainList.size());
                    }
                }catch (IndexOutOfBoundsException ee){}

                new GetComplainRequest() {
                }.execute(1, complainListType, statusFilter);
                break;
        }
    }

}
