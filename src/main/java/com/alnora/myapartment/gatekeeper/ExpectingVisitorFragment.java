/*
 * Shows the gatekeeper's list of expected visitors, loaded page by page from the server, and adds
 * a server or local search and an OTP lookup. GetExpectingVisitorList posts a page number and
 * search text, unwraps the JSON reply, and fills mExpectingVisitorList, the list the adapter
 * displays; page 1 replaces the list and later pages append to it. Scrolling to the end raises
 * pageCounter and fetches the next page, and the loading flag stops more fetches until
 * onPostExecute runs. When Utility.isWifiAvailable returns false, typed search text filters the
 * held list locally instead. OTPValidation posts an entered code and, on success, opens the
 * visitor screen for the returned visitor.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sectionalrecyclerview.LayoutManager;
import com.alnora.myapartment.utility.ArrayHelper;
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
 * The fragment is its own refresh-button click listener and SearchView query listener, and it
 * registers with the hosting GatekeeperActivity for data updates. It must be hosted by a
 * GatekeeperActivity, because onAttach and onDestroy cast the activity to that type.
 */
public class ExpectingVisitorFragment extends Fragment implements View.OnClickListener,
        android.support.v7.widget.SearchView.OnQueryTextListener,
        GatekeeperActivity.VisitorListDataUpdateListener {

    private static final String[] VISITOR_LIST_COLUMNS = {
            "visitor_id",
            "visitor_type_id",
            "visitor_current_state",
            "visitor_name",
            "visitor_type_name",
            "visitor_current_state_name",
            "visitor_mobile",
            "visitor_photo",
            "visitor_vehicle",
            "visitor_request_time",
            "visitor_authorized_time",
            "visitor_in_time",
            "visitor_out_time",
            "visiting_id",
            "visiting_person_name",
            "visiting_flat",
            "visitor_request_progress",
            "visitor_request_duration",
            "visitor_request_descrition",
            "visitor_id_proof"
    };

    private static final int ACTION_START_NEW_VISITOR_ACTIVITY = 1;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;

    private RecyclerView recyclerview;
    private ViewHolder mViews;
    private LayoutManager layoutManager;
    private List<ExpectingVisitorListItem> mExpectingVisitorList;
    private ExpectingVisitorAdapter mAdapter;
    /**
     * mHeaderDisplay holds the flags handed to the adapter. The other three values are taken from
     * the layout manager on each downward scroll and decide whether the next page is fetched.
     */
    private int mHeaderDisplay, visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * When loading is true, a downward scroll that reaches the end may start a page fetch. The
     * fetch paths set it to false, and onPostExecute sets it back to true.
     */
    private boolean isLoading = false, loading = true;
    private boolean localDbHasData = false, isFirstTimeLoadingDataLocally = true;
    /**
     * pageCounter is the last page asked for by scrolling. A successful page-1 reply with data
     * resets it to 1, and a failed page rolls it back by one. visitor_pagerefresh is set to 1 here
     * and in onCreateView, and to 2 after a successful reply.
     */
    private int pageCounter = 1,visitor_pagerefresh=1;
    private static final int VISITOR_LIST_LOADER = 1;
    private SearchView searchView;
    private int setNotificationIschecked;
    private int notificationList_postion;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatButton refresh_btn;
    private TextView defualt_message_txt;
    private RelativeLayout noItemLayout;
    /**
     * This is true while a non-empty search result is shown. Pull-to-refresh then only stops the
     * spinner, so a reload of page 1 does not replace the matches.
     */
    private boolean swiperefresh = false;
    /**
     * Holds the latest query text. It is sent with scroll-triggered pages and with the onResume
     * reload.
     */
    private String searchtext = "";
    SharedPreferences sharedPreferences;
    private BroadcastReceiver mBroadcastReceiver;
    private CardView otpSearchCardView;
    private AppCompatEditText otpSearchEditText;
    private int workerType;

    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu, which installs the search action.
     */
    public ExpectingVisitorFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout, binds the views, and wires the OTP field and pull-to-refresh. It also
     * clears pending visitor notifications. The list and the adapter are not created until
     * onViewCreated, so the listeners here must not run before then.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expectingvisitor, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        visitor_pagerefresh =1;
        noItemLayout =(RelativeLayout) rootView.findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerView_visitorList);
        otpSearchCardView = (CardView) rootView.findViewById(R.id.cardview);
        otpSearchEditText = (AppCompatEditText) rootView.findViewById(R.id.search_otp);
        refresh_btn = (AppCompatButton) rootView.findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(this);
        defualt_message_txt = (TextView) rootView.findViewById(R.id.defualt_message_txt);
        // The empty-state panel starts hidden, and onPostExecute decides whether it is shown once
        // data arrives.
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        // the OTP search is shown only for roles carrying this flag
        if ((Utility.getRoleId(getActivity()) & 0x20) > 0) {
            otpSearchCardView.setVisibility(View.VISIBLE);
        }

        otpSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a check. Returning false for any other
                // action lets the field handle it as usual.
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    String searchText = textView.getText().toString().trim();
                    // The text is trimmed before it is sent, and an empty field is still posted as
                    // an empty code.
                    new OTPValidation(){}.execute(searchText);
                    return true;
                }
                return false;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loading stops scroll pagination from starting a parallel fetch while
                // page 1 reloads.
                loading = false;
                if (swiperefresh == false) {
                    new GetExpectingVisitorList() {}
                            .execute(String.valueOf(1),"");
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setClickable(false);
                }

            }
        });

        // Opening this list cancels the visitor-request notifications and empties their stored
        // message lists.
        removeVisitorNotification();
        return rootView;
    }

    /**
     * The list must exist before the adapter is built, because the adapter gets this same list and
     * later updateList calls pass it again after onPostExecute changes it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().supportInvalidateOptionsMenu();
        mExpectingVisitorList = new ArrayList<>();
        // header display flags for the sectional layout manager
        mHeaderDisplay = 18;
        mHeaderDisplay |= 0x10;
        // Worked value: 18 already has bit 0x10 set, so the OR leaves 18. Then (18 & 0x10) | 1
        // gives 16 | 1 = 17, which is what the adapter receives.
        mHeaderDisplay = (mHeaderDisplay & 0x10) | 1;
        mViews = new ViewHolder(view);
        layoutManager = new LayoutManager(getActivity());
        mViews.initViews(layoutManager);

        mAdapter = new ExpectingVisitorAdapter(getActivity(),  mHeaderDisplay, mExpectingVisitorList, getActivity());
        mAdapter.setMarginsFixed(false);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mViews.setAdapter(mAdapter);

        // The scroll listener is added only on HONEYCOMB and later, so on older devices no further
        // pages are fetched by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls can trigger a fetch, so scrolling back up never
                    // requests a page.
                    if (dy > 0) //check for scroll down
                    {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                            if (loading) {

                                // The fetch fires when the visible rows reach the end of the list.
                                // For example, with 5 rows visible, the first at position 15 and
                                // 20 items in all, 5 + 15 >= 20 starts the next page.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    // loading is cleared before the task starts, so later scroll
                                    // events do nothing until onPostExecute sets it back.
                                    loading = false;
                                    Log.e("...", "Last Item Wow !");
                                    //Do pagination.. i.e. fetch new data
                                    pageCounter++;
                                    new GetExpectingVisitorList() {}.execute(String.valueOf(pageCounter),searchtext);

                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // An index exception from the layout manager is logged and skips this
                            // check; the next scroll event tries again.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // This is the first load: page 1 with no search text. onResume, which runs after this,
        // also starts a page-1 request with searchtext.
        new GetExpectingVisitorList() {}
                .execute(String.valueOf(1),"");
    }


    /**
     * Cancels several notification ids and empties three lists that ArrayHelper keeps under fixed
     * keys. Each list is read, cleared and saved back, so an empty list stays stored under its
     * key.
     */
    private void removeVisitorNotification() {
        ArrayHelper arrayHelper = new ArrayHelper(getActivity());
        String KEY = "NOTIFICATION_NEW_VISITOR_REQUEST";
        ArrayList<String> NotificationList;
        NotificationManager mNotifyMgr =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.cancel(8);
        mNotifyMgr.cancel(1);

        NotificationList = arrayHelper.getArray(KEY, getActivity());
        NotificationList.clear();
        arrayHelper.saveArray(KEY, NotificationList);

        int notificationId = 12;
        int groupId = 5;
        // KEY is reused here for a second stored list, which is emptied at the end of the method.
        KEY  = "arrayListVisitorRequest";

        String KEYmessage  = "visitorRequestmessage";
        ArrayList<String> notificationlist = arrayHelper.getArray(KEYmessage, getActivity());
        notificationlist.clear();
        arrayHelper.saveArray(KEYmessage,notificationlist);
        mNotifyMgr.cancel(8);
        mNotifyMgr.cancel(notificationId);
        mNotifyMgr.cancel(groupId);

        ArrayList<String> notificationDatlist = arrayHelper.getArray(KEY, getActivity());
        notificationDatlist.clear();
        arrayHelper.saveArray(KEY,notificationDatlist);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks the empty-state message and the refresh button's visibility from
     * Utility.isWifiAvailable. onPostExecute calls it only when the list is empty.
     */
    private void checkNetConnection() {
        boolean connectionstatus = Utility.isWifiAvailable(getActivity());
        if (connectionstatus) {
            refresh_btn.setVisibility(View.GONE);
            defualt_message_txt.setText("No visitor found");
        } else {
            refresh_btn.setVisibility(View.VISIBLE);
            defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular mobile data is turned on,then try again.");
        }
    }

    /**
     * Each return to the fragment reloads page 1 with the current search text.
     */
    @Override
    public void onResume() {
        super.onResume();
        new GetExpectingVisitorList() {}
                .execute(String.valueOf(1),searchtext);
    }

    /**
     * The refresh button reloads page 1 without search text, and clears loading so scrolling
     * cannot start a fetch meanwhile.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {

             loading = false;
             new GetExpectingVisitorList() {}
             .execute(String.valueOf(1),"");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the host activity instead of going back within the fragments.
            getActivity().finish(); // close this activity and return to preview activity (if there is any)
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    //-------------------------------------------- SearchView Attribute------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_contacts, menu);

        // The menu's SearchView sends its query events to this fragment's onQueryTextSubmit and
        // onQueryTextChange.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // button clicked
            }
        });

        // Collapsing the search restores the full held list on screen. Returning true from both
        // callbacks lets the action view expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Do something when collapsed
                        mAdapter.animateTo(mExpectingVisitorList);
                        return true; // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Do something when expanded
                        return true; // Return true to expand action view
                    }
                });
    }

    /**
     * When Utility.isWifiAvailable returns true, a submit searches on the server from page 1. An
     * empty query reloads the unfiltered list, and any other query sets swiperefresh. When it
     * returns false, nothing happens here, because onQueryTextChange filters locally. Returning
     * false lets the SearchView run its default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchtext = query;
        boolean status = Utility.isWifiAvailable(getActivity());
        if (status) {
            if (query.equalsIgnoreCase("") == true) {
                swiperefresh = false;
                new GetExpectingVisitorList() {}.execute(String.valueOf(1),"");
            } else {
                swiperefresh = true;
                new GetExpectingVisitorList() {}.execute(String.valueOf(1),query);
            }
        }
        return false;
    }

    /**
     * When Utility.isWifiAvailable returns false, each change filters the held list locally and
     * updates the adapter and empty-state panel. When it returns true, only clearing the text
     * acts: it reloads page 1. Returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchtext = newText;
        boolean status = Utility.isWifiAvailable(getActivity());
        if(status == false) {
            final List<ExpectingVisitorListItem> filteredModelList = filter(mExpectingVisitorList, newText);
            // Empty text shows the whole held list again. The empty panel and refresh button
            // appear only if that list has no items.
            if (newText.equalsIgnoreCase("") == true) {
                if (mExpectingVisitorList.size() == 0) {
                    swiperefresh = false;
                    mAdapter.updateList(mExpectingVisitorList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                } else {
                    swiperefresh = false;
                    mAdapter.updateList(mExpectingVisitorList);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                }
            } else if (filteredModelList.size() != 0) {
                swiperefresh = true;
                mAdapter.updateList(filteredModelList);
                noItemLayout.setVisibility(View.GONE);
            } else {
                mAdapter.updateList(filteredModelList);
                noItemLayout.setVisibility(View.VISIBLE);
                refresh_btn.setVisibility(View.GONE);
                defualt_message_txt.setText("No Visitor Found");
            }
        }else{
            if (newText.equalsIgnoreCase("") == true){
                swiperefresh = false;
                new GetExpectingVisitorList() {}.execute(String.valueOf(1),"");
            }
        }
        return true;
    }

    /**
     * Keeps each item whose lowercased name contains the lowercased query, or whose mobile number
     * text contains it. For example, the query "98" keeps an item with mobile "9876543210" even if
     * its name lacks "98". The else-if adds each item at most once, and input order is kept. An
     * empty query keeps every item, since every string contains "".
     */
    private List<ExpectingVisitorListItem> filter(List<ExpectingVisitorListItem> models, String query) {
        query = query.toLowerCase();

        final List<ExpectingVisitorListItem> filteredModelList = new ArrayList<>();
        for (ExpectingVisitorListItem model : models) {
            final String text = model.getVisitorName().toLowerCase();
            final String query2 =query.toLowerCase();
            // String.valueOf turns the mobile number into text whatever type getMobileNumber
            // returns, so digits can be matched as a substring.
            final String textMobile = String.valueOf(model.getMobileNumber());
            if (text.contains(query2)) {
                filteredModelList.add(model);
            } else if (textMobile.contains(query2)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    //---------------------------------------------------------------------------------------------

    private static class ViewHolder {
        /**
         * This wraps the same RecyclerView, by the same id, that the fragment's recyclerview field
         * refers to.
         */
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_visitorList);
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
     * The cast throws ClassCastException if the host is not a GatekeeperActivity. Registering lets
     * the activity call onVisitorDataUpdate.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        GatekeeperActivity gatekeeperActivity = (GatekeeperActivity) activity;
        gatekeeperActivity.registerDataUpdateListener(this);
    }

    /**
     * Unregistering here pairs with the registration in onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GatekeeperActivity) getActivity()).unregisterDataUpdateListener(this);
    }

    /**
     * Both codes are printed, and only request code 11 reloads page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("resultCode=" + resultCode);
        System.out.println("requestCode=" + requestCode);
        if (requestCode == 11) {
            new GetExpectingVisitorList() {}.execute(String.valueOf(1),"");
        }
    }

    /**
     * Called when the visitor data is updated; nothing is done here.
     */
    @Override
    public void onVisitorDataUpdate(Intent intent, int action, int resultCode) {
        switch (resultCode) {
            default:
                // do nothing
        }
    }

    /**
     * The class is abstract, so each call site runs an anonymous subclass. params[0] is the page
     * number as text and params[1] is the search text. onPreExecute and onPostExecute run on the
     * main thread, and the HTTP request runs in doInBackground.
     */
    abstract class GetExpectingVisitorList extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        /**
         * pageNo is parsed in doInBackground and read in onPostExecute. There it decides whether
         * to replace or append, and which page to roll back to.
         */
        private int pageNo;


        private Long timestamp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A NullPointerException anywhere in this setup is swallowed, and the request still
            // runs, possibly without a dialog.
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed by touching outside it; onPostExecute dismisses
                // it.
                progressDialog.show();
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                timestamp = settings.getLong("visitorListTimestamp", -1);
            } catch (NullPointerException e) {
                // dialog not showing
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            result = null;

            // The stored index picks the server base from Utility.URLList, with 0 as the default,
            // and the list endpoint path is appended to it.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String urlAddress = Utility.URLList[selectedUrlPosition].concat(Utility.getExpectingVisitorListUrl());

            try {
                pageNo = Integer.parseInt(params[0]);
                String sessionId = Utility.getPreferredSessionId(getActivity());
                String roleId = String.valueOf(Utility.getRoleId(getActivity()));

                URL url = new URL(urlAddress);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // The session id is sent twice: as the Cookie header and as the sessionId form
                // field.
                urlConnection.setRequestProperty("Cookie", sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Utility.getQuery encodes these fields as the POST body, written as UTF-8 before
                // the reply is read.
                ContentValues contentValues = new ContentValues();
                contentValues.put("page",params[0]);
                contentValues.put("person_id",Utility.getUserId(getActivity()));
                contentValues.put("roleId",roleId);
                contentValues.put("sessionId",sessionId);
                contentValues.put("searchText",params[1]);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                outputStream.close();
                urlConnection.connect();

                // getInputStream throws IOException for HTTP error statuses. That exception is
                // caught below, so result stays null and onPostExecute takes the failure path.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                try {
                    // The body is decoded as UTF-8, like the request. The first line is appended
                    // unconditionally, so an empty body becomes the text "null\n". That text then
                    // fails JSON parsing in onPostExecute.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");

                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                // do nothing
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // do nothing
            } finally {
                // The finally block disconnects the connection on every path, whether the request
                // succeeded or threw.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // A null return tells onPostExecute the request failed, and it then rolls back the
            // page.
            return result;
        }

        @Override
        protected void onPostExecute(String resultInString) {
            super.onPostExecute(resultInString);
            if (resultInString != null) {
                try {
                    // Pagination is re-armed for any non-null response, even one whose JSON later
                    // fails to parse. A null response re-arms it below for the failed page.
                    loading = true;
                    // The reply is parsed twice. The outer object's "result" value is a string
                    // holding another JSON object, for example
                    // {"result":"{\"response\":\"success\",\"data\":[...]}"}.
                    JSONObject jsonObject = new JSONObject(resultInString);
                    String resultString = jsonObject.getString("result");
                    JSONObject result = new JSONObject(resultString);
                    String response = result.getString("response");
                    if (response.equalsIgnoreCase("success")) {

                        visitor_pagerefresh =2;

                        // The server timestamp is saved to preferences, and onPreExecute reads it
                        // back on the next run.
                        if (result.has("timestamp")) {
                            SharedPreferences settings = PreferenceManager
                                    .getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putLong("visitorListTimestamp", result.getLong("timestamp"));
                            editor.apply();
                        }

                        // Without a "data" key, the held list stays as it was but is still pushed
                        // to the adapter below.
                        if(result.has("data")){
                            JSONArray data = result.getJSONArray("data");

                            // Page 1 replaces the list and resets pageCounter to 1, and later
                            // pages append to it. For example, a page-3 reply is added after the
                            // items from pages 1 and 2.
                            if (pageNo == 1) {
                                mExpectingVisitorList.clear();
                                pageCounter =  pageNo;
                                mExpectingVisitorList.clear();
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                            noItemLayout.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < data.length(); i++) {
                                jsonObject = data.getJSONObject(i);

                                // A missing or mistyped field throws JSONException. That skips the
                                // rest of the page and the updateList call, while items already
                                // added stay in the list.
                                int exp_visitor_id = jsonObject.getInt("exp_visitor_id");
                                int status = jsonObject.getInt("status");
                                long timestamp = jsonObject.getLong("timestamp");
                                long requestTime = jsonObject.getLong("requestTime");
                                String visitorName = jsonObject.getString("visitorName");
                                String mobileNumber = jsonObject.getString("mobileNumber");
                                String vehicleNumber = jsonObject.getString("vehicleNumber");
                                String visitingPersonInfo = jsonObject.getString("visitingPersonInfo");

                                mExpectingVisitorList.add(new ExpectingVisitorListItem(
                                        exp_visitor_id, status, timestamp, requestTime, visitorName,
                                        mobileNumber, vehicleNumber, visitingPersonInfo));

                            }
                        }

                        mAdapter.updateList(mExpectingVisitorList);

                    } else if (response.equalsIgnoreCase("logout")) {
                        // A logout reply resets the stored user, role, session and login values to
                        // -1, empty text, 0 and false. This method does not leave the screen.
                        SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        // Any other response shows the snackbar and leaves the list as it was.
                        Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not " +
                                "reachable. Please check your internet connectivity or try after " +
                                "sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            } else {
                // The page counter is rolled back by one so the next scroll retries the same page.
                // For example, if page 3 fails, pageCounter becomes 2, and the next trigger
                // requests page 3 again.
                loading = true;
                if (pageNo > 1) {
                    pageCounter = pageNo - 1;
                }
                try {

                    Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not " +
                            "reachable. Please check your internet connectivity or try after " +
                            "sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (NullPointerException npe) {
                    // do nothing
                } catch (IndexOutOfBoundsException npe) {
                    // do nothing
                }
            }

            // This step runs for every outcome: it stops the dialog and spinner and updates the
            // empty-state panel.
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);

                // When the list is empty, the panel appears and checkNetConnection picks its
                // message. That may show the refresh button again after it was hidden on the line
                // just above.
                if (mExpectingVisitorList.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.GONE);
                    checkNetConnection();
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                // dialog not showing no any thing to do  with this.
            }
        }
    }

    /**
     * Posts the entered OTP with the role and session id. On success it builds a visitor item from
     * the reply's "data" object and launches AddNewExistingVisitorActivity with it. Known failure
     * responses become message dialogs.
     */
    abstract class OTPValidation extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            result = null;

            try {
                String roleId = String.valueOf(Utility.getRoleId(getActivity()));
                String sessionId = Utility.getPreferredSessionId(getActivity());
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
                String urlAddress = Utility.URLList[selectedUrlPosition].concat(Utility.getVerifyOTPURL());

                URL url = new URL(urlAddress);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // Unlike the list request, this one sends no Cookie header; the session id goes
                // only in the form body.
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                ContentValues contentValues = new ContentValues();
                contentValues.put("roleId",roleId);
                contentValues.put("otp",params[0]);
                contentValues.put("sessionId",sessionId);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                outputStream.close();

                urlConnection.connect();

                // An HTTP error status makes getInputStream throw IOException, so result stays
                // null and onPostExecute shows the server message.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");

                    String line = "0";
                    while ((line = reader.readLine()) != null) {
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
            }finally {
                urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultInString) {
            super.onPostExecute(resultInString);
            if (resultInString != null) {
                try {
                    // The reply uses the same double-wrapped format as the list reply: "result"
                    // holds a JSON string with "response" and "data".
                    JSONObject jsonObject = new JSONObject(resultInString);
                    String resultString = jsonObject.getString("result");
                    JSONObject result = new JSONObject(resultString);
                    String response = result.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        // The dialog is closed before the next screen opens; the null-checked
                        // dismiss at the end also runs.
                        progressDialog.dismiss();
                        JSONObject data = result.getJSONObject("data");

                        int exp_visitor_id = data.getInt("exp_visitor_id");
                        int status = data.getInt("status");
                        long timestamp = data.getLong("timestamp");
                        long requestTime = data.getLong("requestTime");
                        String visitorName = data.getString("visitorName");
                        String mobileNumber = data.getString("mobileNumber");
                        String vehicleNumber = data.getString("vehicleNumber");
                        String visitingPersonInfo = data.getString("visitingPersonInfo");
                        ExpectingVisitorListItem expectingVisitorListItem = new ExpectingVisitorListItem(
                                exp_visitor_id, status, timestamp, requestTime, visitorName,
                                mobileNumber, vehicleNumber, visitingPersonInfo);

                        AddNewExistingVisitorActivity.launch(getActivity(),expectingVisitorListItem,1,
                                1);

                    } else if(response.equalsIgnoreCase("otpMisMatched")){
                        // An OTP mismatch and an expired OTP each get their own dialog, and any
                        // other response gets the generic server message.
                        Utility.showMessageDialog(getActivity(),"Entered OTP is mismatched.");
                    }else if(response.equalsIgnoreCase("otpExpired")){
                        Utility.showMessageDialog(getActivity(),"Entered OTP is expired. Please request for new OTP.");
                    }else{
                        Utility.showMessageDialog(getActivity(),"Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    // do nothing
                }
            } else {
                // A null result, from a network or read failure, shows the generic server message.
                Utility.showMessageDialog(getActivity(),"Server not reachable. Please check your internet connectivity or try after sometime.");
            }

            // This dismiss runs after every outcome, including parse failures caught above.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }
}
