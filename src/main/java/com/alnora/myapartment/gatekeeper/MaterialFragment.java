/*
 * Shows a paged, searchable list of material-movement records fetched from a server, in a
 * RecyclerView with pull-to-refresh. Every load goes through the inner GetMaterialList task. It
 * shows a progress dialog, posts the page number and search text with the session cookie, parses
 * the JSON reply into MaterialItem objects in the shared list, and hands that list to the adapter.
 * A page-1 reply replaces the list, and later pages, requested when the user scrolls to the end,
 * are appended to it. The loading flag and pageCounter are shared by the scroll listener and the
 * task, and let a new page be requested only after the previous reply arrived. When Wi-Fi is
 * reported unavailable, search text filters the already loaded list locally instead.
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

public class MaterialFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, GatekeeperActivity.MaterialListDataUpdateListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private TextView defualt_message_txt;
    private RelativeLayout noItemLayout;
    private AppCompatButton refresh_btn;
    private final static int VISITOR_LIST_LOADER = 1;
    private BroadcastReceiver mBroadcastReceiver;
    private int mHeaderDisplay;
    private ViewHolder mViews;
    private MaterialAdapter mAdapter;
    /**
     * visibleItemCount, totalItemCount and pastVisibleItems are refreshed on each downward scroll
     * to decide whether the end of the list is on screen.
     */
    private int visibleItemCount, totalItemCount, pastVisibleItems, setNotificationIschecked, notificationList_postion;
    private LayoutManager layoutManager;
    private boolean isLoading = false;
    /**
     * The scroll listener may request the next page only while this is true. It is cleared when a
     * page request or swipe refresh starts, and set again in onPostExecute once a reply with a
     * body arrives.
     */
    private boolean loading = true;
    private boolean localDbHasData = false;
    private boolean isFirstTimeLoadingDataLocally = true;
    /**
     * pageCounter is the last page asked for by scrolling. A successful page-1 reply with data
     * resets it to 1, so scrolling then continues from page 2.
     */
    private int pageCounter = 1, visitor_pagerefresh = 1, workerType;
    private boolean swiperefresh = false;
    SharedPreferences sharedPreferences;
    /**
     * The current query, also sent with scroll-triggered and onResume requests so that appended
     * pages match what is shown.
     */
    private String searchtext = "";
    /**
     * The one backing list, shared by the adapter and every GetMaterialList task. Page-1 replies
     * clear it, and each reply with data appends to it.
     */
    private ArrayList<MaterialItem> list = new ArrayList<MaterialItem>();
    MaterialItem mmaterialItem;
    private static final int ACTION_START_NEW_VISITOR_ACTIVITY = 1;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;

    public MaterialFragment() {

        // Needed so onCreateOptionsMenu is called and the search action is added.
        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.material_list, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        visitor_pagerefresh = 1;
        noItemLayout = (RelativeLayout) view.findViewById(R.id.noItemLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refresh_btn = (AppCompatButton) view.findViewById(R.id.refresh_btn);
        defualt_message_txt = (TextView) view.findViewById(R.id.defualt_message_txt);
        refresh_btn.setOnClickListener(this);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerView_materialList);

        // Pull-to-refresh reloads page 1 with no search text. The spinner is stopped at once
        // because the task shows its own progress dialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Blocks scroll paging until this refresh's reply arrives.
                loading = false;
                new GetMaterialList() {
                }.execute("1", "");
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = new ArrayList<>();
        // 18 is 0x12, which already has bit 0x10 set, so the next line leaves it at 18. The
        // masking step then keeps only 0x10 and adds the span count: (18 & 0x10) | 1 = 16 | 1 =
        // 17, because & binds tighter than |.
        mHeaderDisplay = 18;
        mHeaderDisplay |= 0x10;
        int SPAN_COUNT = 1;
        mHeaderDisplay = mHeaderDisplay & 0x10 | SPAN_COUNT;
        mViews = new ViewHolder(view);
        layoutManager = new LayoutManager(getActivity());
        mViews.initViews(layoutManager);
        // The adapter receives the same list instance that the task fills, so updateList plus
        // notifyDataSetChanged show new rows.
        mAdapter = new MaterialAdapter(getActivity(), mHeaderDisplay, list, getActivity());
        mAdapter.setMarginsFixed(false);
        mAdapter.setHeaderDisplay(mHeaderDisplay);

        mViews.setAdapter(mAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls (dy > 0) can trigger paging.
                    if (dy > 0) {
                        try {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // The end is reached when the visible children plus the first
                                // visible position cover the item count. For example, 5 visible,
                                // first at position 15 and 20 total gives 5 + 15 >= 20, so the
                                // next page is requested.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    loading = false;

                                    Log.e("...", "Last Item Wow !");

                                    // The page number is raised before the request and sent as the
                                    // task's first parameter.
                                    pageCounter = pageCounter + 1;
                                    new GetMaterialList() {
                                    }.execute(pageCounter + "", searchtext);

                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }


                }
            });
        }
        // Initial load of page 1 without a search filter.
        new GetMaterialList() {
        }.execute("1", "");


    }

    /**
     * Registers with the host so onMaterialLiatDataUpdate can trigger a reload. The cast throws
     * ClassCastException if the host is not a GatekeeperActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((GatekeeperActivity) activity).registerMaterialUpdateListener(this);
    }

    /**
     * Picks the empty-state text. With Wi-Fi reported available, it says no material was found and
     * hides the retry button; otherwise it shows the offline message and the retry button.
     */
    private void checkNetConnection() {
        if (Utility.isWifiAvailable(getActivity())) {
            refresh_btn.setVisibility(View.GONE);
            defualt_message_txt.setText("No material found");
        } else {
            refresh_btn.setVisibility(View.VISIBLE);
            defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular mobile data is turned on,then try again.");

        }
    }

    @Override
    public void onClick(View v) {

    }

    // Called by GatekeeperActivity when the material list gets updated
    @Override
    public void onMaterialLiatDataUpdate(Intent intent, int requestCode, int resultCode) {

        System.out.println("onMaterialLiatDataUpdate" + resultCode);
        // Reloads page 1 unfiltered whatever the request and result codes are.
        new GetMaterialList() {
        }.execute("1", "");

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up/home button closes the whole hosting activity.
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        inflater.inflate(R.menu.menu_contacts, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        // Query events from the search box are delivered to onQueryTextSubmit and
        // onQueryTextChange here.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search box restores the full loaded list in the adapter.
                mAdapter.animateTo(list);
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 with the current query each time the fragment resumes. On first display
        // this runs in addition to the load started in onViewCreated.
        new GetMaterialList() {
        }.execute("1", searchtext);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit starts a server search only when Wi-Fi is reported available; offline, the local
        // filtering from onQueryTextChange already applies. swiperefresh is true only for a
        // non-empty query. Returning false leaves the SearchView's default handling in place.
        searchtext = query;

        if (Utility.isWifiAvailable(getActivity())) {

            if (query.equalsIgnoreCase("")) {
                swiperefresh = false;
                new GetMaterialList() {
                }.execute("1", this.searchtext);

            } else {

                swiperefresh = true;
                new GetMaterialList() {
                }.execute("1", this.searchtext);

            }
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Online, typing does not change searchtext until submit, except when the box is cleared.
        // Offline, every keystroke updates it.
        if (newText.equalsIgnoreCase("") || !Utility.isWifiAvailable(getActivity())) {
            searchtext = newText;
        }

        if (!Utility.isWifiAvailable(getActivity())) {

            // Offline filtering: only the adapter's rows change, and list keeps every loaded item.
            final List<MaterialItem> filteredModelList = filter(list, newText);
            if (newText.equalsIgnoreCase("")) {
                // Empty query with nothing loaded: show the empty layout with its retry button.
                if (filteredModelList.size() == 0) {
                    swiperefresh = false;
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.VISIBLE);
                } else {
                    swiperefresh = false;
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.GONE);
                    refresh_btn.setVisibility(View.GONE);
                }
            } else {
                // With a non-empty query, matches replace the adapter rows. No matches show "No
                // Material Found" without a retry button.
                if (filteredModelList.size() != 0) {
                    swiperefresh = true;
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    mAdapter.updateList(filteredModelList);
                    noItemLayout.setVisibility(View.VISIBLE);
                    refresh_btn.setVisibility(View.GONE);
                    defualt_message_txt.setText("No Material Found");
                }
            }
        } else {
            // Online, clearing the query reloads page 1 unfiltered from the server. Other online
            // keystrokes send nothing.
            if (newText.equalsIgnoreCase("")) {
                swiperefresh = false;
                new GetMaterialList() {
                }.execute("1", "");
            }
        }
        // Returning true marks the text change as handled.
        return true;
    }

    /**
     * Returns a new list of the models whose lowercased name contains the lowercased query,
     * leaving the input list unchanged. For example, "ce" matches "Cement Bag". A model with a
     * null name throws NullPointerException.
     */
    private List<MaterialItem> filter(List<MaterialItem> models, String query) {
        query = query.toLowerCase();

        final List<MaterialItem> filteredModelList = new ArrayList<>();
        for (MaterialItem model : models) {
            final String text = model.getMaterialName().toLowerCase();
            query = query.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }

            if (!text.contains(query) && String.valueOf(model.getMaterialName()).contains(query)) {
                filteredModelList.add(model);
            }

        }
        return filteredModelList;
    }


    /**
     * Holds the fragment's RecyclerView and forwards layout manager, adapter and scroll calls to
     * it.
     */
    private static class ViewHolder {

        private final RecyclerView mRecyclerView;

        public ViewHolder(final View parent) {
            mRecyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView_materialList);

        }

        public void initViews(final LayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void scrollToPosition(final int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(final RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(final int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

    }

    /**
     * Declared abstract, so each caller runs an anonymous subclass. params[0] is the page number
     * as decimal text and params[1] is the search text. doInBackground returns the raw response
     * body, or null on failure.
     */
    abstract class GetMaterialList extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        /**
         * Decides in onPostExecute whether the reply replaces list (page 1) or is appended to it.
         */
        private int pageNo;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private Long timestamp;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A NullPointerException here is swallowed, so the request still runs.
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Overwritten in doInBackground from params[0], which is the value that counts.
                pageNo = pageCounter;
                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                // Reads the timestamp saved by a previous successful reply, or -1 if there is
                // none.
                timestamp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("visitorListTimestamp", -1);

            } catch (NullPointerException e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            result = null;
            // The stored position picks the server base from Utility.URLList (default 0), and the
            // material-movement path is appended to it.
            int selectedUrl = sharedPreferences.getInt("selectedUrlPosition", 0);
            String BASE_URL = Utility.URLList[selectedUrl].concat(Utility.getMaterialMovementListData());
            try {
                pageNo = Integer.parseInt(params[0]);
                String sessionid = Utility.getPreferredSessionId(getActivity());
                String strroleId = String.valueOf(Utility.getRoleId(getActivity()));

                URL url = new URL(BASE_URL);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Read timeout 10 s, connect timeout 15 s. Exceeding either throws an IOException
                // subclass, which is caught below and leaves result null.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");
                // The session id goes both in the Cookie header and as a form field.
                httpURLConnection.setRequestProperty("Cookie", sessionid);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // The form fields are encoded by Utility.getQuery and written as the UTF-8 POST
                // body.
                ContentValues params1 = new ContentValues();
                params1.put("page", pageNo);
                params1.put("roleId", strroleId);
                params1.put("sessionId", sessionid);
                params1.put("personId", Utility.getUserId(getActivity()));
                params1.put("searchText", params[1]);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(params1));
                writer.flush();
                writer.close();
                os.close();

                // Writing the body has already opened the connection, so this call has no further
                // effect.
                httpURLConnection.connect();

                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                try {

                    // The body is decoded as UTF-8 with an 8-character buffer. Each line gets
                    // a "\n" added back.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // If the body is empty, the first readLine returns null and result becomes the
                    // text "null\n", which later fails JSON parsing.
                    stringBuilder.append(reader.readLine() + "\n");
                    String line;

                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");

                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    // A read error is only logged, and result stays null.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                // Network errors and HTTP error statuses, which make getInputStream throw, are
                // logged and return null.
                e.printStackTrace();
            } catch (NullPointerException e) {
            } finally {
                // Runs on every path so the connection is always released.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return result;

        }

        /**
         * A non-null body is JSON whose "result" value is read as a string and parsed again. That
         * inner object holds "response" and, optionally, "timestamp" and "data".
         */
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            if (aVoid != null) {
                try {
                    // Re-enables scroll paging as soon as any body arrives, even if parsing then
                    // fails.
                    loading = true;
                    JSONObject jsonObject = new JSONObject(aVoid);
                    aVoid = jsonObject.getString("result");
                    jsonObject = new JSONObject(aVoid);
                    String response = jsonObject.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        // Stored under the same key that onPreExecute reads.
                        if (jsonObject.has("timestamp")) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putLong("visitorListTimestamp", jsonObject.getLong("timestamp"));
                            editor.apply();
                        }
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // Page 1 empties list before the new items are added, so a refresh or
                            // new search replaces rather than appends.
                            if (pageNo == 1) {
                                list.clear();
                                pageCounter = pageNo;
                                list.clear();
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                            }
                            // Each element must contain all nine keys with matching types. A
                            // missing key throws JSONException and ends the loop: items added so
                            // far stay in list, but the adapter is not refreshed in this call.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                long m_timeStamp = jsonArray.getJSONObject(i).getLong("timeStamp");
                                String m_ApproveStatus = jsonArray.getJSONObject(i).getString("ApproveStatus");
                                String m_movementByPersonJsonObject = jsonArray.getJSONObject(i).getString("movementByPersonJsonObject");
                                String m_itemName = jsonArray.getJSONObject(i).getString("itemName");
                                String m_desc = jsonArray.getJSONObject(i).getString("description");
                                String m_matImage = jsonArray.getJSONObject(i).getString("materialImage");
                                String m_approvJObj = jsonArray.getJSONObject(i).getString("approvJsonObject");
                                String m_moveByPerJObj = jsonArray.getJSONObject(i).getString("movementDoneByPersonJsObj");
                                int matId = jsonArray.getJSONObject(i).getInt("materialId");

                                MaterialItem dataItem = new MaterialItem(m_itemName, m_timeStamp, m_ApproveStatus, m_movementByPersonJsonObject, m_desc, m_matImage, m_approvJObj, m_moveByPerJObj, matId);
                                list.add(dataItem);
                            }
                            if (pageNo == 1) {
                                if (searchtext.equalsIgnoreCase("")) {
                                }
                            }

                            // Hands the adapter the same list it already holds, then redraws.
                            mAdapter.updateList(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (response.equalsIgnoreCase("logout")) {
                        // A "logout" reply resets the stored user id, role id, session, login
                        // status, user info and token-sent flag.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                    } else {
                        // Any other response value shows the server-unreachable snackbar.
                        Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
            } else {
                try {
                    // A null body (network failure, timeout or read error) shows the same
                    // snackbar.
                    Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (NullPointerException n) {
                } catch (IndexOutOfBoundsException i) {
                }
            }
            // Runs for every outcome: dismiss the dialog, stop the refresh spinner, and set the
            // empty state.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                // Nothing loaded: show the empty layout and let checkNetConnection choose the
                // message and retry button.
                if (list.size() == 0) {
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

}
