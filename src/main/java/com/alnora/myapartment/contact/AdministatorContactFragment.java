/*
 * Shows a searchable list of administrator and manager contacts, filled first from two local
 * content-provider tables and then refreshed from a server. Once the activity is created, two
 * cursor loaders read the admin and manager tables, and onLoadFinished rebuilds the shared
 * mContactList from adminContactList followed by managerContactList; the first delivery also
 * starts the GetAdministatorList task. That task POSTs the session id to a server URL, parses the
 * JSON reply into the same two role lists, replaces both local tables and hands the merged list to
 * the adapter, while a "logout" reply wipes the stored login and opens the welcome screen.
 * Swipe-to-refresh and an activity result with request code 3 rerun the task, and search text
 * filters mContactList by name, by block and flat, or by vehicle number.
 */
package com.alnora.myapartment.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own SearchView query listener and its own loader callback, so the same
 * instance is passed to setOnQueryTextListener and to both initLoader calls.
 */
public class AdministatorContactFragment extends Fragment implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    private ViewHolder mViews;
    /**
     * Merged list shown by the adapter and used as the source for search filtering; it is rebuilt
     * by appending adminContactList and then managerContactList, so admins come before managers.
     */
    private List<ResidentContactItem> mContactList;
    /**
     * Flag value passed to the adapter constructor and to setHeaderDisplay; it is computed once in
     * onViewCreated.
     */
    private int mHeaderDisplay;
    /**
     * Set to false in onPreExecute and back to true in onPostExecute; the swipe listener only
     * starts a new fetch while it is true, so a refresh gesture during a running fetch just stops
     * the spinner.
     */
    private boolean isLoading = true;
    private boolean localDbHasData = true;
    private int role = 1;
    private AdministatorContactAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout noItemLayout;
    private TextView defualt_text;
    /**
     * Written by onQueryTextChange: true only when the query is empty and mContactList has items,
     * so pull-to-refresh does nothing while a search filter is active or the list is empty.
     */
    private boolean swipetorefresh = true;
    // Loaders variable
    private static final int ADMIN_CONTACT_LIST_LOADER = 1;
    /**
     * The two loader ids must differ: onCreateLoader and onLoadFinished switch on them to choose
     * the admin or manager table and the list that cursor fills.
     */
    private static final int MANAGER_CONTACT_LIST_LOADER = 2;

    /**
     * True until the first onLoadFinished call, which flips it before starting the network fetch,
     * so later loader deliveries do not start more fetches.
     */
    private boolean loadDataFromLoacalDataBase=true;

    /**
     * Per-role items from whichever source filled them last, the loader or the server reply; each
     * of those paths clears and refills the list it handles before the two are merged into
     * mContactList.
     */
    private List<ResidentContactItem> adminContactList = new ArrayList<>();
    private List<ResidentContactItem> managerContactList = new ArrayList<>();

    /**
     * Projection for the admin table; columns are later read through getColumnIndex by name, so
     * their order here does not matter, but every name must match a key written by
     * insertAdminDataIntoLocalDB.
     */
    private static final String[] ADMIN_CONTACT_COLUMNS = {

            "person_id",
            "role_id",
            "personFirstName",
            "personLastName",
            "profile_pic",
            "mobile_one",
            "mobile_two",
            "email_one",
            "email_two",
            "tel_one",
            "tel_two",
            "vehicle_info",
            "flat_info",
            "owns_flat_info"
    };
    /**
     * Same fourteen columns for the manager table, matching the keys written by
     * insertManagerDataIntoLocalDB.
     */
    private static final String[] MANAGER_CONTACT_COLUMNS = {

            "person_id",
            "role_id",
            "personFirstName",
            "personLastName",
            "profile_pic",
            "mobile_one",
            "mobile_two",
            "email_one",
            "email_two",
            "tel_one",
            "tel_two",
            "vehicle_info",
            "flat_info",
            "owns_flat_info"
    };




    /**
     * Declaring an options menu here makes the framework call onCreateOptionsMenu, which is where
     * the search action is wired up.
     */
    public AdministatorContactFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loaders start here rather than in onCreate because onLoadFinished touches the views and
        // mAdapter, which only exist after onCreateView and onViewCreated have run.
        getLoaderManager().initLoader(ADMIN_CONTACT_LIST_LOADER, null, this);
        getLoaderManager().initLoader(MANAGER_CONTACT_LIST_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the shared contacts layout; the loading and empty-state panels start hidden and
        // the swipe layout visible, and onViewCreated then shows the loading panel until data
        // arrives.
        View view = inflater.inflate(R.layout.residents_contacts, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        noItemLayout = (RelativeLayout) view.findViewById(R.id.noItemLayout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        defualt_text = (TextView) view.findViewById(R.id.defualt_text);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without a connected Wi-Fi or mobile network a snackbar is shown and the
                        // spinner stopped; the catch swallows the exception thrown when
                        // getActivity() returns null because the fragment is detached.
                        if (checkInterNetConnection()) {
                            // A fetch starts only when no task is running and no filter is active;
                            // in every other case the spinner the gesture started is turned off
                            // straight away.
                            if (swipetorefresh && isLoading) {
                                loadingLayout.setVisibility(View.GONE);
                                noItemLayout.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(true);
                                // GetAdministatorList is abstract, so the empty braces create an
                                // anonymous concrete subclass each time a fetch is started.
                                new GetAdministatorList() {
                                }.execute();
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            try {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Server not reachable. " +
                                                "Please check your internet connectivity or try after sometime."
                                        , android.support.design.widget.Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                swipeRefreshLayout.setRefreshing(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        noItemLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same list object is passed to the adapter constructor and later cleared and refilled
        // in place rather than replaced.
        mContactList = new ArrayList<>();
        // header display flags for the sectional layout manager
        mHeaderDisplay = 18;
        // Worked values: 18 is 0x12, which already has bit 0x10 set, so the OR leaves 18; the next
        // line keeps only 0x10 (16) and ORs in 1, so the adapter receives 17.
        mHeaderDisplay |= 0x10;
        mHeaderDisplay = (mHeaderDisplay & 0x10) | 1;

        mViews = new ViewHolder(view);
        // The layout manager comes from the app's sectional recycler view package, not the support
        // library.
        mViews.initViews(new LayoutManager(getActivity()));
        mAdapter = new AdministatorContactAdapter(getActivity(), mHeaderDisplay, mContactList, getActivity());
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mViews.setAdapter(mAdapter);
        mContactList.clear();
        // Stays visible until onLoadFinished or onPostExecute hides it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Filtering runs on every text change through this fragment's onQueryTextChange;
        // collapsing the search action restores the full list.
        inflater.inflate(R.menu.menu_contacts, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Without this reset the adapter would keep showing the last filtered subset after
                // the search box is closed.
                mAdapter.animateTo(mContactList);
                return true;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check that the result we got back is for the request we sent
        if (data != null && requestCode == 3)
        {
            new GetAdministatorList() {
            }.execute();
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Four outcomes depending on whether the query is empty and whether anything matches; for
        // example, with five contacts and a query matching none, the adapter gets an empty list,
        // the empty-state text is shown and pull-to-refresh is disabled.
        loadingLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        final List<ResidentContactItem> mFilteredModelList = filter(mContactList, query);
        // An empty query matches every name because contains("") is true, so here
        // mFilteredModelList holds all of mContactList and only its size decides whether the empty
        // state appears.
        if (query.equalsIgnoreCase("")) {
            if (mContactList.size() != 0) {
                swipetorefresh = true;
                mAdapter.animateTo(mFilteredModelList);
                mViews.scrollToPosition(0);
                noItemLayout.setVisibility(View.GONE);
            } else {
                swipetorefresh = false;
                mAdapter.animateTo(mFilteredModelList);
                mViews.scrollToPosition(0);
                noItemLayout.setVisibility(View.VISIBLE);
                defualt_text.setText("No Administrator Found");
            }
        } else {
            if (mFilteredModelList.size() == 0) {
                swipetorefresh = false;
                mAdapter.animateTo(mFilteredModelList);
                mViews.scrollToPosition(0);
                noItemLayout.setVisibility(View.VISIBLE);
                defualt_text.setText("No Administrator Found");
            } else {
                swipetorefresh = false;
                mAdapter.animateTo(mFilteredModelList);
                mViews.scrollToPosition(0);
                noItemLayout.setVisibility(View.GONE);
            }

        }
        return true;
    }

    /**
     * Each model is tested in order against its name, then its block-and-flat entries, then its
     * vehicle numbers; a later test runs only when no earlier one matched, and the result keeps
     * the order of the input list.
     */
    private List<ResidentContactItem> filter(List<ResidentContactItem> models, String query) {
        // The query is lowercased once and each candidate string is lowercased before contains, so
        // matching is a case-insensitive substring test.
        query = query.toLowerCase();
        final List<ResidentContactItem> filteredModelList = new ArrayList<>();
        boolean matchesFound = false;
        // Records the last model added by the flat test; it is compared by name so a model whose
        // several flats all match is added only once.
        ResidentContactItem previousItem = new ResidentContactItem();
        int i = 0;
        for (ResidentContactItem model : models) {
            matchesFound = false;
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
                matchesFound = true;
            }
            if (!matchesFound) {
                try {
                    // The flat info is JSON text holding an array of objects with "block" and
                    // "flat"; the searchable text is block, a space, then flat, so block "B" and
                    // flat "204" give "b 204", which matches "b 2" or "204" but not "b204".
                    JSONArray jsonArray = new JSONArray(model.getFlatInfo());
                    for (i = 0; i < jsonArray.length(); i++) {
                        String block = jsonArray.getJSONObject(i).getString("block") + " ";
                        String _flat = jsonArray.getJSONObject(i).getString("flat");
                        String _Address = block + _flat;
                        String _block_flat = _Address.toLowerCase();
                        if (_block_flat.contains(query)) {
                            if (!previousItem.getName().equals(model.getName())) {
                                filteredModelList.add(model);
                                previousItem = model;
                                matchesFound = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Flat info that is not a JSON array, or an entry without "block" or "flat",
                    // throws JSONException; it is only logged and the model then goes on to the
                    // vehicle test.
                    e.printStackTrace();
                }

            }

            if (!matchesFound) {
                String vehicleNo = "";
                try {
                    // Vehicle info is JSON text holding an array of objects with "vehicleNo"; the
                    // loop breaks at the first matching number so the model is added once.
                    JSONArray jsonArray = new JSONArray(model.getVehicle());
                    for (i = 0; i < jsonArray.length(); i++) {
                        vehicleNo = jsonArray.getJSONObject(i).getString("vehicleNo");
                        String _vehicleNo = vehicleNo.toLowerCase();
                        if (_vehicleNo.contains(query)) {
                            filteredModelList.add(model);

                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return filteredModelList;
    }

    /**
     * Non-static inner task, so it reads and updates the fragment's fields and views directly; the
     * Integer parameters are never read, and each execute call needs a fresh subclass instance
     * because an AsyncTask runs only once.
     */
    abstract class GetAdministatorList extends AsyncTask<Integer, Void, String> {
        private Long timestamp;

        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work: clearing isLoading blocks further
            // swipe-triggered fetches until onPostExecute sets it again.
            super.onPreExecute();
            try
            {
                isLoading = false;
                loadingLayout.setVisibility(View.GONE);
                noItemLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);


            }
            catch(NullPointerException e)
            {

            }
        }

        @Override
        protected String doInBackground(Integer... params)
        {
            // Returns the whole response body as text, or null when any of the caught failures
            // happens; onPostExecute treats null as no new data.
            HttpURLConnection urlConnection = null;
            result = null;
            try
            {
                String str_sessionId = Utility.getPreferredSessionId(getContext());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                int selectedURLPosition = prefs.getInt("selectedUrlPosition", 0);
                // The base URL is chosen by the stored "selectedUrlPosition" index, defaulting to
                // 0, and the endpoint path from Utility is appended to it.
                String getAllAdminAndManagerData = Utility.URLList[selectedURLPosition].concat(Utility.getAllDataOfManagerAndAdmin());
                URL url = new URL(getAllAdminAndManagerData);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Waits up to 15 seconds to connect and 10 seconds for each read before an
                // IOException is thrown.
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                // The session id is sent both as the Cookie header and as the "sessionId" form
                // field, together with role 1.
                urlConnection.setRequestProperty("Cookie", str_sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                ContentValues FormData = new ContentValues();
                FormData.put("sessionId", str_sessionId);
                FormData.put("role", 1);
                // The form body must be written and its stream closed before getInputStream, which
                // sends the request and reads the reply.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(FormData));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                is = new BufferedInputStream(urlConnection.getInputStream());

                try {
                    // The reply is decoded as UTF-8 and rebuilt line by line, with "\n" after
                    // each line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                    sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");

                    String line = "0";
                    while ((line = reader.readLine()) != null) {

                        sb.append(line + "\n");
                    }
                    is.close();


                    result = sb.toString();

                } catch (Exception e) {
                    // Any failure while decoding or reading the body is logged here and leaves
                    // result null.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            }
            catch(MalformedURLException se)
            {
            }
            catch(IOException er)
            {
                // A timeout, a failed write or an HTTP error status makes the connection calls
                // throw IOException; result stays null and onPostExecute skips parsing and only
                // updates the panels.
                er.printStackTrace();
            }
            catch (NullPointerException r)
            {
            }
            finally
            {
                // Runs on every path, so the connection is released whether the request succeeded
                // or not.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }



        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Expected shape: a top-level object whose "result" value is itself JSON text; that
            // inner object carries "response" and, on success, the "adminArrayData" and
            // "managerArrayData" arrays and an optional "roleId".
            if(result != null)
            {
                try
                {
                    localDbHasData = true;
                    JSONObject json = new JSONObject(result);
                    String res = json.getString("result");
                    // The "result" field is a string, so it has to be parsed a second time to
                    // reach the inner fields.
                    JSONObject json1 = new JSONObject(res);
                    String resp = json1.getString("response");
                    // Only "success" and "logout" are acted on; any other response leaves lists,
                    // tables and login state unchanged.
                    if (resp.equalsIgnoreCase("success")) {
                        if (json1.has("adminArrayData")) {
                            JSONArray administrators = json1.getJSONArray("adminArrayData");
                            mContactList.clear();
                            if (administrators.length() > 0) {

                                adminContactList.clear();
                                noItemLayout.setVisibility(View.GONE);
                                // Every element must carry all thirteen keys; a missing key or a
                                // non-integer "personId" throws JSONException, which abandons the
                                // rest of the reply, so the lists may be partly filled and the
                                // tables left unreplaced.
                                for (int i = 0; i < administrators.length(); i++) {
                                    String lastName = administrators.getJSONObject(i).getString("personLastName");
                                    String mobile1 = administrators.getJSONObject(i).getString("personMobile1");
                                    String mobile2 = administrators.getJSONObject(i).getString("personMobile2");
                                    String firstName = administrators.getJSONObject(i).getString("personFirstName");
                                    String email1 = administrators.getJSONObject(i).getString("personEmail1");
                                    String email2 = administrators.getJSONObject(i).getString("personEmail2");
                                    String landline1 = administrators.getJSONObject(i).getString("personLandLine1");
                                    String landline2 = administrators.getJSONObject(i).getString("personLandLine2");
                                    String profilePics = administrators.getJSONObject(i).getString("personProfilePics");
                                    int personId = administrators.getJSONObject(i).getInt("personId");
                                    String flat = administrators.getJSONObject(i).getString("flat");
                                    String flatOwns = administrators.getJSONObject(i).getString("flatOwns");
                                    String vehicle = administrators.getJSONObject(i).getString("vehicle");
                                    // The display name is first name, a space, then last name, so
                                    // "A" and "B" become "A B"; filter searches this combined
                                    // string.
                                    ResidentContactItem mv = new ResidentContactItem(personId, profilePics, firstName + " " + lastName, mobile1, mobile2, landline1, landline2, email1, email2, flat, vehicle, flatOwns);
                                    // The loader path uses the stored role_id text, which
                                    // insertAdminDataIntoLocalDB writes as "Admin", so both
                                    // sources give items the same category.
                                    mv.setCategory("Admin");
                                    adminContactList.add(mv);
                                }

                            }
                            // Replaces the whole admin table even for an empty array: the delete
                            // runs and the insert is skipped, leaving the table empty.
                            insertAdminDataIntoLocalDB(administrators);

                        }
                        if (json1.has("managerArrayData")) {


                            JSONArray managers = json1.getJSONArray("managerArrayData");
                            if (managers.length() > 0) {
                                managerContactList.clear();
                                for (int i = 0; i < managers.length(); i++) {
                                    String lastName = managers.getJSONObject(i).getString("personLastName");
                                    String mobile1 = managers.getJSONObject(i).getString("personMobile1");
                                    String mobile2 = managers.getJSONObject(i).getString("personMobile2");
                                    String firstName = managers.getJSONObject(i).getString("personFirstName");
                                    String email1 = managers.getJSONObject(i).getString("personEmail1");
                                    String email2 = managers.getJSONObject(i).getString("personEmail2");
                                    String landline1 = managers.getJSONObject(i).getString("personLandLine1");
                                    String landline2 = managers.getJSONObject(i).getString("personLandLine2");
                                    String profilePics = managers.getJSONObject(i).getString("personProfilePics");
                                    int personId = managers.getJSONObject(i).getInt("personId");
                                    String flat = managers.getJSONObject(i).getString("flat");
                                    String flatOwns = managers.getJSONObject(i).getString("flatOwns");
                                    String vehicle = managers.getJSONObject(i).getString("vehicle");

                                    ResidentContactItem mv = new ResidentContactItem(personId, profilePics, firstName + " " + lastName, mobile1, mobile2, landline1, landline2, email1, email2, flat, vehicle, flatOwns);
                                    mv.setCategory("Manager");
                                    managerContactList.add(mv);
                                }
                            }
                            // Same full replacement of the manager table, run after the manager
                            // items are built.
                            insertManagerDataIntoLocalDB(managers);

                        }
                        // Admins are appended before managers, the same order onLoadFinished uses.
                        mContactList.addAll(adminContactList);
                        mContactList.addAll(managerContactList);
                        mAdapter.updateList(mContactList);
                        // Re-enables swipe-triggered fetches now that this task's reply has been
                        // applied.
                        isLoading=true;
                        swipeRefreshLayout.setRefreshing(false);
                        // When the reply carries a role that differs from the role stored on the
                        // device, the user is logged out through LogOut.
                        if(json1.has("roleId") && json1.getInt("roleId")!=Utility.getRoleId(getActivity())) {
                           new LogOut(getActivity(),false);

                        }
                    } else if (resp.equalsIgnoreCase("logout")) {
                        // Resets the stored user id and role to -1, the session and user info to
                        // empty text and the login status to 0, clears the token-sent flag,
                        // deletes all complaint-book rows and opens the welcome screen; apply
                        // saves the preferences asynchronously.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        getActivity().getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(getActivity());
                    }

                }
                catch(JSONException reg)
                {
                    // A malformed reply is only logged; the panel update below still runs.
                    reg.printStackTrace();
                }
                catch(NullPointerException rt)
                {
                    rt.printStackTrace();
                }
            }

            // Runs for every result, null included, so the spinner always stops and either the
            // list or the empty state is shown.
            try {
                isLoading = true;

                swipeRefreshLayout.setRefreshing(false);
                // Only when both role lists are empty, for example after a failed fetch with empty
                // local tables, is the empty state shown with its message.
                if(adminContactList.size()==0&&managerContactList.size()==0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    defualt_text.setVisibility(View.VISIBLE);
                    defualt_text.setText("No Administrator Found");
                    defualt_text.setTextSize(16);


                }
                else {
                    isLoading = true;
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Turns each admin element into a row keyed by the column names in ADMIN_CONTACT_COLUMNS, with
     * role_id set to the text "Admin", then replaces the table's contents; it runs on the UI
     * thread because onPostExecute calls it.
     */
    private void insertAdminDataIntoLocalDB(JSONArray controldataResultArray) throws JSONException
    {
        // Sized to the array length, so one row is reserved per element.
        final Vector<ContentValues> cVVector = new Vector<ContentValues>(controldataResultArray.length());
        for(int i = 0; i < controldataResultArray.length(); i++){
            String lastName = controldataResultArray.getJSONObject(i).getString("personLastName");
            String mobile1 = controldataResultArray.getJSONObject(i).getString("personMobile1");
            String mobile2 = controldataResultArray.getJSONObject(i).getString("personMobile2");
            String firstName = controldataResultArray.getJSONObject(i).getString("personFirstName");
            String email1 = controldataResultArray.getJSONObject(i).getString("personEmail1");
            String email2 = controldataResultArray.getJSONObject(i).getString("personEmail2");
            String landline1 = controldataResultArray.getJSONObject(i).getString("personLandLine1");
            String landline2 = controldataResultArray.getJSONObject(i).getString("personLandLine2");
            String profilePics = controldataResultArray.getJSONObject(i).getString("personProfilePics");
            int personId = controldataResultArray.getJSONObject(i).getInt("personId");
            String flat = controldataResultArray.getJSONObject(i).getString("flat");
            String flatOwns = controldataResultArray.getJSONObject(i).getString("flatOwns");
            String vehicle = controldataResultArray.getJSONObject(i).getString("vehicle");
            String role="Admin";

            ContentValues AdminValues = new ContentValues();

            AdminValues.put("person_id", personId);
            AdminValues.put("role_id", role);
            AdminValues.put("personFirstName", firstName);
            AdminValues.put("personLastName", lastName);
            AdminValues.put("profile_pic", profilePics);
            AdminValues.put("mobile_one", mobile1);
            AdminValues.put("mobile_two", mobile2);
            AdminValues.put("email_one",email1);
            AdminValues.put("email_two", email2);
            AdminValues.put("tel_one", landline1);
            AdminValues.put("tel_two", landline2);
            AdminValues.put("vehicle_info", vehicle);
            AdminValues.put("flat_info", flat);
            AdminValues.put("owns_flat_info", flatOwns);
            cVVector.add(AdminValues);
        }


        // Old rows are deleted only after every element has been converted, so a JSONException
        // during conversion leaves the previous rows in place.
        deleteAdminOldDataFromLocalDB();

        //insert records into local db
        if(cVVector.size()>0)
        {
            // The content resolver's bulkInsert takes an array, so the rows are copied out of the
            // Vector; an empty array skips the insert.
            ContentValues[] cvArray=new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            getContext().getContentResolver().bulkInsert(ApartmentContract.AdminContactsEntry.CONTENT_URI, cvArray);

        }
    }


    /**
     * A null selection matches every row, so the whole admin table is cleared.
     */
    private void deleteAdminOldDataFromLocalDB() {
        // Delete all rows
        getContext().getContentResolver().delete(ApartmentContract.AdminContactsEntry.CONTENT_URI, null, null);

    }

    /**
     * Same conversion and replacement as the admin version, but for the manager table and with
     * role_id set to "Manager".
     */
    private void insertManagerDataIntoLocalDB(JSONArray controldataResultArray) throws JSONException
    {
        final Vector<ContentValues> cVVector = new Vector<ContentValues>(controldataResultArray.length());
        for(int i = 0; i < controldataResultArray.length(); i++){
            String lastName = controldataResultArray.getJSONObject(i).getString("personLastName");
            String mobile1 = controldataResultArray.getJSONObject(i).getString("personMobile1");
            String mobile2 = controldataResultArray.getJSONObject(i).getString("personMobile2");
            String firstName = controldataResultArray.getJSONObject(i).getString("personFirstName");
            String email1 = controldataResultArray.getJSONObject(i).getString("personEmail1");
            String email2 = controldataResultArray.getJSONObject(i).getString("personEmail2");
            String landline1 = controldataResultArray.getJSONObject(i).getString("personLandLine1");
            String landline2 = controldataResultArray.getJSONObject(i).getString("personLandLine2");
            String profilePics = controldataResultArray.getJSONObject(i).getString("personProfilePics");
            int personId = controldataResultArray.getJSONObject(i).getInt("personId");
            String flat = controldataResultArray.getJSONObject(i).getString("flat");
            String flatOwns = controldataResultArray.getJSONObject(i).getString("flatOwns");
            String vehicle = controldataResultArray.getJSONObject(i).getString("vehicle");
            String role="Manager";

            ContentValues values = new ContentValues();

            values.put("person_id", personId);
            values.put("role_id", role);
            values.put("personFirstName", firstName);
            values.put("personLastName", lastName);
            values.put("profile_pic", profilePics);
            values.put("mobile_one", mobile1);
            values.put("mobile_two", mobile2);
            values.put("email_one",email1);
            values.put("email_two", email2);
            values.put("tel_one", landline1);
            values.put("tel_two", landline2);
            values.put("vehicle_info", vehicle);
            values.put("flat_info", flat);
            values.put("owns_flat_info", flatOwns);
            cVVector.add(values);
        }


        // As in the admin version, the delete waits until every element has converted without
        // error.
        deleteManagerOldDataFromLocalDB();

        //insert records into local db
        if(cVVector.size()>0)
        {
            ContentValues[] cvArray=new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            getContext().getContentResolver().bulkInsert(ApartmentContract.ManagerContactsEntry.CONTENT_URI, cvArray);

        }
    }


    /**
     * A null selection clears the whole manager table.
     */
    private void deleteManagerOldDataFromLocalDB() {
        // Delete all rows
        getContext().getContentResolver().delete(ApartmentContract.ManagerContactsEntry.CONTENT_URI, null, null);

    }


    /**
     * True only for a connected Wi-Fi or mobile network; getActiveNetworkInfo returns null with no
     * network, and any other network type also counts as offline here.
     */
    private boolean checkInterNetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id)
        {
            case ADMIN_CONTACT_LIST_LOADER:
            {

                Uri ChatInformationUri = ApartmentContract.AdminContactsEntry.CONTENT_URI;
                return new CursorLoader(
                        getActivity(),
                        ChatInformationUri,
                        ADMIN_CONTACT_COLUMNS,
                        null,
                        null,
                        "personFirstName ASC"
                );
            }
            case MANAGER_CONTACT_LIST_LOADER:
            {

                Uri ChatInformationUri = ApartmentContract.ManagerContactsEntry.CONTENT_URI;
                return new CursorLoader(
                        getActivity(),
                        ChatInformationUri,
                        MANAGER_CONTACT_COLUMNS,
                        null,
                        null,
                        "personFirstName ASC"
                );
            }

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        data.getCount();
        switch (loader.getId())
        {

            case ADMIN_CONTACT_LIST_LOADER :
            {
                // An empty table makes moveToFirst return false, leaving that role's list as it
                // was before this delivery.
                if (data != null && data.moveToFirst()) {
                    localDbHasData = true;
                    mContactList.clear();
                    adminContactList.clear();
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    do {
                        int personId = data.getInt(data.getColumnIndex("person_id"));
                        // The role_id column holds the text "Admin" or "Manager" written by the
                        // insert methods and becomes the item's category.
                        String roleId = data.getString(data.getColumnIndex("role_id"));
                        String firstName = data.getString(data.getColumnIndex("personFirstName"));
                        String lastName = data.getString(data.getColumnIndex("personLastName"));
                        String mobile1 = data.getString(data.getColumnIndex("mobile_one"));
                        String mobile2 = data.getString(data.getColumnIndex("mobile_two"));
                        String email1 = data.getString(data.getColumnIndex("email_one"));
                        String email2 = data.getString(data.getColumnIndex("email_two"));
                        String landline1 = data.getString(data.getColumnIndex("tel_one"));
                        String landline2 = data.getString(data.getColumnIndex("tel_two"));
                        String profilePics = data.getString(data.getColumnIndex("profile_pic"));
                        String flat = data.getString(data.getColumnIndex("flat_info"));
                        String flatOwns = data.getString(data.getColumnIndex("owns_flat_info"));
                        String vehicle = data.getString(data.getColumnIndex("vehicle_info"));

                        ResidentContactItem mv = new ResidentContactItem(personId, profilePics, firstName + " " + lastName, mobile1, mobile2, landline1, landline2, email1, email2, flat, vehicle, flatOwns);
                        mv.setCategory(roleId);
                        adminContactList.add(mv);

                    } while (data.moveToNext());
                }


                break;
            }

            case MANAGER_CONTACT_LIST_LOADER :
            {
                if (data != null && data.moveToFirst()) {
                    localDbHasData = true;
                    managerContactList.clear();
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    do {
                        int personId = data.getInt(data.getColumnIndex("person_id"));
                        String roleId = data.getString(data.getColumnIndex("role_id"));
                        String firstName = data.getString(data.getColumnIndex("personFirstName"));
                        String lastName = data.getString(data.getColumnIndex("personLastName"));
                        String mobile1 = data.getString(data.getColumnIndex("mobile_one"));
                        String mobile2 = data.getString(data.getColumnIndex("mobile_two"));
                        String email1 = data.getString(data.getColumnIndex("email_one"));
                        String email2 = data.getString(data.getColumnIndex("email_two"));
                        String landline1 = data.getString(data.getColumnIndex("tel_one"));
                        String landline2 = data.getString(data.getColumnIndex("tel_two"));
                        String profilePics = data.getString(data.getColumnIndex("profile_pic"));
                        String flat = data.getString(data.getColumnIndex("flat_info"));
                        String flatOwns = data.getString(data.getColumnIndex("owns_flat_info"));
                        String vehicle = data.getString(data.getColumnIndex("vehicle_info"));

                        ResidentContactItem mv = new ResidentContactItem(personId, profilePics, firstName + " " + lastName, mobile1, mobile2, landline1, landline2, email1, email2, flat, vehicle, flatOwns);
                        mv.setCategory(roleId);
                        managerContactList.add(mv);

                    } while (data.moveToNext());
                }


                break;
            }
        }
        // After either role list is refreshed, the loading and empty panels are hidden and the
        // adapter receives the merged list.
        loadingLayout.setVisibility(View.GONE);
        noItemLayout.setVisibility(View.GONE);

        mContactList.clear();

        mContactList.addAll(adminContactList);
        mContactList.addAll(managerContactList);
        mAdapter.updateList(mContactList);
        mAdapter.notifyDataSetChanged();
        // Only the first delivery gets here: the flag is cleared before the fetch starts so no
        // later delivery repeats it, and initLoader with an id that already exists reuses that
        // loader instead of creating a new one.
        if(loadDataFromLoacalDataBase)
        {
            loadDataFromLoacalDataBase=false;
            getLoaderManager().initLoader(MANAGER_CONTACT_LIST_LOADER, null, this);
            // The network fetch starts after the first local delivery, so cached contacts appear
            // first and are replaced when the server reply arrives.
            new GetAdministatorList() {
            }.execute();

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Wraps the RecyclerView looked up by id in the inflated layout; onViewCreated calls initViews
     * and setAdapter once each, and onQueryTextChange uses scrollToPosition to return to the top
     * after each filter.
     */
    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.resident_contacts_list);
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


}
