/*
 * Shows a searchable, sectioned list of staff or vendor contacts, chosen by the "workerType"
 * argument: 1 means vendors and any other value means staff. The list is first filled from a local
 * content provider table through a CursorLoader. When that first load finishes, GetStaffContact
 * posts the session to a server in the background, replaces the in-memory list with the reply, and
 * rewrites the local table through insertDataIntoLocalDB. mContactList is the one list that the
 * loader, the network task and the search filter all work from. Pull-to-refresh and an activity
 * result with request code 3 start the same network task, and a "logout" reply clears the stored
 * login and opens the welcome screen.
 */
package com.alnora.myapartment.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
 * Acts as its own search listener and its own loader callbacks, so onViewCreated passes this to
 * the loader manager and onCreateOptionsMenu passes it to the SearchView.
 */
public class WorkersContactsFragment extends Fragment implements
        SearchView.OnQueryTextListener,
        android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Wraps the RecyclerView, so adapter setup and scrolling go through this holder instead of
     * direct view lookups.
     */
    private ViewHolder mViews;
    /**
     * loadingLayout is only ever hidden in this class. noItemLayout is shown when the list ends up
     * empty or a search matches nothing, and defualt_text carries the message.
     */
    private RelativeLayout loadingLayout, noItemLayout;
    /**
     * Hosts pull-to-refresh. Its spinner is turned on in onRefresh and turned off at the end of
     * every GetStaffContact run, whatever the outcome.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built with mContactList and later given either that list, through updateList, or a filtered
     * copy, through animateTo.
     */
    private WorkersContactsAdapter mAdapter;

    private SharedPreferences sharedPreferences;

    private TextView no_itemfound, defualt_text;

    /**
     * Set to 17 in onViewCreated and passed both to the adapter constructor and to
     * setHeaderDisplay.
     */
    private int mHeaderDisplay;
    /**
     * Shared by the loader results, the server results and the search filter. Filtering builds new
     * lists from it without changing it, which is what lets a collapsed search restore it.
     */
    private List<WorkerContactItem> mContactList;

    private boolean isLoading = false;
    /**
     * Becomes true once any local load has finished, even one that found no rows. doInBackground
     * sends a stored timestamp only while this is true.
     */
    private boolean localDbHasData = false;
    /**
     * Starts true so that the first onLoadFinished starts a server fetch, and is cleared there so
     * later loader deliveries don't start another.
     */
    private boolean loadDataFromLoacalDataBase = true;
    /**
     * False while a non-empty search query is active. onRefresh then only stops the spinner, so a
     * refresh never replaces the list while it is filtered.
     */
    private boolean swipetorefresh = true;

    /**
     * Read from the "workerType" argument. It selects the loader, the server path, the timestamp
     * key, the table written and the empty-list message.
     */
    private int workerType;

    /**
     * Loader ids. onLoadFinished switches on them to know which set of columns the cursor carries.
     */
    private static final int STAFF_CONTACT_LIST_LOADER = 1;
    private static final int VENDOR_CONTACT_LIST_LOADER = 2;

    /**
     * Projection for the staff table. It matches VENDOR_CONTACT_COLUMNS except for its first
     * column, resident_id instead of vendor_id.
     */
    private static final String[] STAFF_CONTACT_COLUMNS = {
            "resident_id",
            "vendor_name",
            "profile_pic",
            "vendor_category",
            "mobile_one",
            "mobile_two",
            "email_one",
            "email_two",
            "tel_one",
            "tel_two",
            "is_vendor_active",
            "is_vendor_rated",
            "total_rating",
            "star_one",
            "star_two",
            "star_three",
            "star_four",
            "star_five",
            "my_rating",
            "vehicle_info",
    };

    private static final String[] VENDOR_CONTACT_COLUMNS = {
            "vendor_id",
            "vendor_name",
            "profile_pic",
            "vendor_category",
            "mobile_one",
            "mobile_two",
            "email_one",
            "email_two",
            "tel_one",
            "tel_two",
            "is_vendor_active",
            "is_vendor_rated",
            "total_rating",
            "star_one",
            "star_two",
            "star_three",
            "star_four",
            "star_five",
            "my_rating",
            "vehicle_info",
    };

    /**
     * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu and onOptionsItemSelected on
     * this fragment.
     */
    public WorkersContactsFragment() {
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout used for the residents list. The ids looked up below must exist in
        // it, or the casts and the calls on them fail.
        View view = inflater.inflate(R.layout.residents_contacts, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        noItemLayout = (RelativeLayout) view.findViewById(R.id.noItemLayout);
        // Starting state: the list area is visible and the no-item and loading panels stay hidden
        // until data arrives.
        noItemLayout.setVisibility(View.GONE);

        swipeRefreshLayout.setVisibility(View.VISIBLE);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        // getArguments() must be non-null here, or this line throws NullPointerException. A
        // missing key gives -1, which the rest of the class treats as staff.
        workerType = getArguments().getInt("workerType", -1);

        defualt_text = (TextView) view.findViewById(R.id.defualt_text);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Three outcomes: with no connection it shows a Snackbar and stops the spinner;
                // with a connection but an active search it only stops the spinner; otherwise it
                // starts a server fetch.
                if (Utility.isWifiAvailable(getActivity())) {
                    if (swipetorefresh) {

                        loadingLayout.setVisibility(View.GONE);
                        noItemLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);

                        swipeRefreshLayout.setRefreshing(true);

                        // GetStaffContact is abstract but has no abstract methods, so each start
                        // creates an empty anonymous subclass. A fresh instance is needed each
                        // time because an AsyncTask can execute only once.
                        new GetStaffContact() {

                        }.execute(workerType);

                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // The catch covers a detached fragment, where getActivity() returns null and
                    // the Snackbar call throws.
                    try {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        return view;

    }

    /**
     * Set RecyclerView's LayoutManager
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the list, adapter and loader are set up only once the view
        // fields exist.
        super.onViewCreated(view, savedInstanceState);

        // Created before the adapter so that the adapter, both loader branches and the network
        // task all share this one instance.
        mContactList = new ArrayList<>();

        // Traced: 18 is 0x12, and OR with 0x10 leaves it 18 because that bit is already set. Since
        // & binds tighter than |, the next line gives (18 & 0x10) | 1 = 16 | 1 = 17.
        mHeaderDisplay = 18;
        mHeaderDisplay |= 0x10;
        mHeaderDisplay = mHeaderDisplay & 0x10 | 1;

        mViews = new ViewHolder(view);
        // The sectioned LayoutManager is set on the RecyclerView before the adapter is attached.
        mViews.initViews(new LayoutManager(getActivity()));

        mAdapter = new WorkersContactsAdapter(getActivity(), mHeaderDisplay, mContactList, this);
        mAdapter.setHeaderDisplay(mHeaderDisplay);

        mViews.setAdapter(mAdapter);

        // initLoader reuses an existing loader with the same id and hands back its last cursor;
        // otherwise onCreateLoader builds a new loader.
        if (workerType == 1) {
            getLoaderManager().initLoader(VENDOR_CONTACT_LIST_LOADER, null, this);
        } else {
            getLoaderManager().initLoader(STAFF_CONTACT_LIST_LOADER, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A server refresh starts only for request code 3 with a non-null Intent. Results without
        // data are ignored, whatever their code.
        if (data != null) {
            if (requestCode == 3) {
                new GetStaffContact() {

                }.execute(workerType);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button finishes the whole host activity rather than popping this fragment.
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts, menu);

        // The menu_contacts resource must define action_search with a support SearchView as its
        // action view; otherwise this cast or the listener call below fails.
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);

        // Collapsing only resets what the adapter shows. swipetorefresh and noItemLayout change
        // only in onQueryTextChange.
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Restore the full list when the search closes
                        mAdapter.animateTo(mContactList);
                        return true; // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true; // Return true to expand action view
                    }
                });


    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happens on every edit in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change filters the full mContactList, not the previous result, so deleting
        // characters widens the matches again. An empty query matches every item, because every
        // string contains "".
        final List<WorkerContactItem> filteredContactList = filter(mContactList, newText);
        // An empty query shows the full list and turns pull-to-refresh back on. A non-empty query
        // turns it off and shows either the matches or the not-found message.
        if (newText.equalsIgnoreCase("")) {
            swipetorefresh = true;
            mAdapter.animateTo(filteredContactList);
            mViews.scrollToPosition(0);

            noItemLayout.setVisibility(View.GONE);

        } else {
            // For example, a query with no match in any name or category gives an empty list. The
            // adapter then shows nothing, and noItemLayout shows the vendor or staff message.
            if (filteredContactList.size() == 0) {
                swipetorefresh = false;
                mAdapter.animateTo(filteredContactList);
                mViews.scrollToPosition(0);

                noItemLayout.setVisibility(View.VISIBLE);
                if (workerType == 1) {
                    defualt_text.setText("No Vendor Found");
                } else {
                    defualt_text.setText("No Staff Found");
                }

            } else {
                // Matches exist, so the message panel is hidden and the list area is made visible
                // in case an earlier empty result left it changed.
                swipetorefresh = false;
                mAdapter.animateTo(filteredContactList);
                mViews.scrollToPosition(0);

                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
        // Returning true tells the SearchView the change was handled here.
        return true;
    }

    /**
     * Keeps, in their original order, the items whose lower-cased name or category contains the
     * lower-cased query; the category is tested only when the name misses, so no item is added
     * twice. Example: "ELEC" becomes "elec" and keeps an item with category "Electrician" even if
     * its name doesn't match.
     */
    private List<WorkerContactItem> filter(List<WorkerContactItem> models, String query) {
        query = query.toLowerCase();

        final List<WorkerContactItem> filteredModelList = new ArrayList<>();
        for (WorkerContactItem model : models) {
            final String text = model.getPersonName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            } else {
                final String text1 = model.getCategory().toLowerCase();
                if (text1.contains(query)) {
                    filteredModelList.add(model);
                }
            }

        }
        return filteredModelList;
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both queries sort by vendor_category ascending, so items of one category come out
        // together for the sectioned list. Any other id falls through and returns null.
        switch (id) {
            case STAFF_CONTACT_LIST_LOADER: {
                Uri uri = ApartmentContract.StaffContactsEntry.CONTENT_URI;
                String sortOrder = "vendor_category ASC";
                return new CursorLoader(getActivity(), uri, STAFF_CONTACT_COLUMNS, null, null, sortOrder);
            }

            case VENDOR_CONTACT_LIST_LOADER: {
                Uri uri = ApartmentContract.VendorContactsEntry.CONTENT_URI;
                String sortOrder = "vendor_category ASC";
                return new CursorLoader(getActivity(), uri, VENDOR_CONTACT_COLUMNS, null, null, sortOrder);
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        // Each branch rebuilds mContactList from scratch out of the cursor rows, or clears it and
        // shows the empty message when the cursor has no rows.
        switch (loader.getId()) {

            case VENDOR_CONTACT_LIST_LOADER: {
                // The list is cleared only after the cursor is known to have rows. Every row
                // becomes one item, and the adapter gets the finished list once, after the loop.
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    localDbHasData = true;

                    mContactList.clear();
                    // Columns are read by name through getColumnIndex, so every name read here
                    // must be in VENDOR_CONTACT_COLUMNS.
                    int vendorId, isVendorActive, totalRating, starOne, starTwo, starThree, starFour, starFive, isVendorRated;
                    String vendorName, vendorCategory, mobileOne, mobileTwo, telOne, telTwo, emailOne, emailTwo, pic, myRating, vehicle;
                    // false marks vendor items; the staff branch passes true in the same position.
                    boolean isStaff = false;
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    do {
                        vendorId = data.getInt(data.getColumnIndex("vendor_id"));
                        isVendorActive = data.getInt(data.getColumnIndex("is_vendor_active"));
                        vendorName = data.getString(data.getColumnIndex("vendor_name"));
                        vendorCategory = data.getString(data.getColumnIndex("vendor_category"));
                        mobileOne = data.getString(data.getColumnIndex("mobile_one"));
                        mobileTwo = data.getString(data.getColumnIndex("mobile_two"));
                        telOne = data.getString(data.getColumnIndex("tel_one"));
                        telTwo = data.getString(data.getColumnIndex("tel_two"));
                        emailOne = data.getString(data.getColumnIndex("email_one"));
                        emailTwo = data.getString(data.getColumnIndex("email_two"));
                        pic = data.getString(data.getColumnIndex("profile_pic"));
                        vehicle = data.getString(data.getColumnIndex("vehicle_info"));

                        totalRating = data.getInt(data.getColumnIndex("total_rating"));
                        starOne = data.getInt(data.getColumnIndex("star_one"));
                        starTwo = data.getInt(data.getColumnIndex("star_two"));
                        starThree = data.getInt(data.getColumnIndex("star_three"));
                        starFour = data.getInt(data.getColumnIndex("star_four"));
                        starFive = data.getInt(data.getColumnIndex("star_five"));
                        isVendorRated = data.getInt(data.getColumnIndex("is_vendor_rated"));
                        // my_rating is read only when is_vendor_rated is 1. Example: a row with
                        // is_vendor_rated 0 gives "" even if my_rating holds a value.
                        myRating = "";
                        if (isVendorRated == 1) {
                            myRating = data.getString(data.getColumnIndex("my_rating"));
                        }

                        mContactList.add(new WorkerContactItem(vendorName, vendorCategory, mobileOne, mobileTwo, telOne, telTwo, emailOne,
                                emailTwo, pic, vendorId, isVendorActive, totalRating, starOne, starTwo,
                                starThree, starFour, starFive, isStaff, isVendorRated, myRating, vehicle));

                    } while (data.moveToNext());

                    mAdapter.updateList(mContactList);

                } else {
                    // localDbHasData is set even for an empty or null cursor, so the next server
                    // request may still send a stored timestamp.
                    localDbHasData = true;

                    mContactList.clear();
                    noItemLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);

                    if (workerType == 1) {
                        defualt_text.setText("No Vendor Found");
                    } else {
                        defualt_text.setText("No Staff Found");
                    }
                    // setTextSize(float) reads 16 as scaled pixels.
                    defualt_text.setTextSize(16);
                }

                break;
            }

            case STAFF_CONTACT_LIST_LOADER: {
                // moveToFirst is false for a cursor with no rows, so this check has the same
                // effect as the vendor branch's count check.
                if (data != null && data.moveToFirst()) {
                    localDbHasData = true;

                    mContactList.clear();
                    int residentId, isVendorActive, totalRating, starOne, starTwo, starThree, starFour, starFive;
                    String residentName, category, mobileOne, mobileTwo, landlineOne, landlineTwo, emailOne, emailTwo, pic, vehicle;
                    // true marks staff items, which are built with -1 for rated and "" for my
                    // rating, whatever the table holds in those columns.
                    boolean isStaff = true;
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    do {

                        residentName = data.getString(data.getColumnIndex("vendor_name"));
                        category = data.getString(data.getColumnIndex("vendor_category"));
                        mobileOne = data.getString(data.getColumnIndex("mobile_one"));
                        mobileTwo = data.getString(data.getColumnIndex("mobile_two"));
                        landlineOne = data.getString(data.getColumnIndex("tel_one"));
                        landlineTwo = data.getString(data.getColumnIndex("tel_two"));
                        emailOne = data.getString(data.getColumnIndex("email_one"));
                        emailTwo = data.getString(data.getColumnIndex("email_two"));
                        pic = data.getString(data.getColumnIndex("profile_pic"));
                        vehicle = data.getString(data.getColumnIndex("vehicle_info"));

                        // resident_id goes into the id slot that vendor_id fills for vendors.
                        residentId = data.getInt(data.getColumnIndex("resident_id"));
                        isVendorActive = data.getInt(data.getColumnIndex("is_vendor_active"));
                        totalRating = data.getInt(data.getColumnIndex("total_rating"));
                        starOne = data.getInt(data.getColumnIndex("star_one"));
                        starTwo = data.getInt(data.getColumnIndex("star_two"));
                        starThree = data.getInt(data.getColumnIndex("star_three"));
                        starFour = data.getInt(data.getColumnIndex("star_four"));
                        starFive = data.getInt(data.getColumnIndex("star_five"));

                        mContactList.add(new WorkerContactItem(residentName, category, mobileOne, mobileTwo, landlineOne, landlineTwo, emailOne,
                                emailTwo, pic, residentId, isVendorActive, totalRating, starOne, starTwo,
                                starThree, starFour, starFive, isStaff, -1, "", vehicle));

                    } while (data.moveToNext());

                    mAdapter.updateList(mContactList);

                } else {

                    localDbHasData = true;

                    mContactList.clear();
                    swipeRefreshLayout.setVisibility(View.VISIBLE);

                    noItemLayout.setVisibility(View.VISIBLE);

                    if (workerType == 1) {
                        defualt_text.setText("No Vendor Found");
                    } else {
                        defualt_text.setText("No Staff Found");
                    }

                    defualt_text.setTextSize(16);
                }

                break;
            }
        }

        // After the first local load, refresh from the server once
        if (loadDataFromLoacalDataBase) {
            loadDataFromLoacalDataBase = false;
            // Runs even when the local table was empty. Because localDbHasData is already true at
            // this point, a stored timestamp is sent if one exists.
            new GetStaffContact() {

            }.execute(workerType);
        }

    }

    /**
     * Replaces the table for workerType with the rows in data. Type 1 goes to VendorContactsEntry
     * with personId as vendor_id; every other type goes to StaffContactsEntry with personId as
     * resident_id. Every key except rating, vehicle and, for staff, isRating is required, and a
     * missing one throws JSONException.
     */
    private void insertDataIntoLocalDB(int workerType, JSONArray data) throws JSONException {

        // Each JSON object becomes one ContentValues row, with keys that match the table's column
        // names.
        if (workerType == 1) {
            Vector<ContentValues> cVVector = new Vector<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                int vendorId = data.getJSONObject(i).getInt("personId");
                // Stored as first and last name joined by one space; for example "A" and "B"
                // become "A B".
                String vendorName = data.getJSONObject(i).getString("personFirstName") + " " + data.getJSONObject(i).getString("personLastName");
                String profilePic = data.getJSONObject(i).getString("personProfilePics");
                String vendorCategory = data.getJSONObject(i).getString("category");
                String mobileOne = data.getJSONObject(i).getString("personMobileNumber1");
                String mobileTwo = data.getJSONObject(i).getString("personMobileNumber2");
                String emailOne = data.getJSONObject(i).getString("personEmail1");
                String emailTwo = data.getJSONObject(i).getString("personEmail2");
                String landLineOne = data.getJSONObject(i).getString("personLandLine1");
                String landLineTwo = data.getJSONObject(i).getString("personLandLine2");
                // optString makes "vehicle" optional, stored as "" when absent.
                String vehicleInfo = data.getJSONObject(i).optString("vehicle", "");
                int isVendorActive = data.getJSONObject(i).getInt("personIsActive");

                // getInt makes isRating required for vendors; the staff branch reads it with
                // optInt and a -1 default.
                int isVendorRated = data.getJSONObject(i).getInt("isRating");
                int totalRating = data.getJSONObject(i).getInt("totalRating");
                int starOne = data.getJSONObject(i).getInt("star1");
                int starTwo = data.getJSONObject(i).getInt("star2");
                int starThree = data.getJSONObject(i).getInt("star3");
                int starFour = data.getJSONObject(i).getInt("star4");
                int starFive = data.getJSONObject(i).getInt("star5");
                String myRating = "";
                // my_rating stays "" unless the entry has a "rating" key.
                if (data.getJSONObject(i).has("rating")) {
                    myRating = data.getJSONObject(i).getString("rating");
                }

                ContentValues vendorValues = new ContentValues();

                vendorValues.put("vendor_id", vendorId);
                vendorValues.put("vendor_name", vendorName);
                vendorValues.put("profile_pic", profilePic);
                vendorValues.put("vendor_category", vendorCategory);
                vendorValues.put("mobile_one", mobileOne);
                vendorValues.put("mobile_two", mobileTwo);
                vendorValues.put("email_one", emailOne);
                vendorValues.put("email_two", emailTwo);
                vendorValues.put("tel_one", landLineOne);
                vendorValues.put("tel_two", landLineTwo);
                vendorValues.put("is_vendor_active", isVendorActive);
                vendorValues.put("is_vendor_rated", isVendorRated);
                vendorValues.put("total_rating", totalRating);
                vendorValues.put("star_one", starOne);
                vendorValues.put("star_two", starTwo);
                vendorValues.put("star_three", starThree);
                vendorValues.put("star_four", starFour);
                vendorValues.put("star_five", starFive);
                vendorValues.put("vehicle_info", vehicleInfo);
                vendorValues.put("my_rating", myRating);

                cVVector.add(vendorValues);
            }

            // The delete comes after the whole array is parsed, so a JSONException from any entry
            // leaves the old rows untouched. Past this point the old rows are removed and replaced
            // in one bulkInsert.
            deleteOldDataFromLocalDBVendorContactsEntry();

            // An empty array skips the insert, so the table is left empty after the delete.
            if (cVVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);

                // getContext() must be non-null. A detached fragment throws here, and the caller
                // in onPostExecute catches it.
                getContext().getContentResolver().bulkInsert(
                        ApartmentContract.VendorContactsEntry.CONTENT_URI, cvArray);
            }
        } else {
            Vector<ContentValues> cVVector = new Vector<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                int residentId = data.getJSONObject(i).getInt("personId");
                String residentName = data.getJSONObject(i).getString("personFirstName") + " " + data.getJSONObject(i).getString("personLastName");
                String profilePic = data.getJSONObject(i).getString("personProfilePics");
                String category = data.getJSONObject(i).getString("category");
                String mobileOne = data.getJSONObject(i).getString("personMobileNumber1");
                String mobileTwo = data.getJSONObject(i).getString("personMobileNumber2");
                String emailOne = data.getJSONObject(i).getString("personEmail1");
                String emailTwo = data.getJSONObject(i).getString("personEmail2");
                String landLineOne = data.getJSONObject(i).getString("personLandLine1");
                String landLineTwo = data.getJSONObject(i).getString("personLandLine2");
                String vehicle = data.getJSONObject(i).optString("vehicle", "");
                int isVendorActive = data.getJSONObject(i).getInt("personIsActive");

                // Missing isRating is stored as -1 for staff.
                int isVendorRated = data.getJSONObject(i).optInt("isRating", -1);
                int totalRating = data.getJSONObject(i).getInt("totalRating");
                int starOne = data.getJSONObject(i).getInt("star1");
                int starTwo = data.getJSONObject(i).getInt("star2");
                int starThree = data.getJSONObject(i).getInt("star3");
                int starFour = data.getJSONObject(i).getInt("star4");
                int starFive = data.getJSONObject(i).getInt("star5");
                String myRating = "";
                if (data.getJSONObject(i).has("rating")) {
                    myRating = data.getJSONObject(i).getString("rating");
                }

                ContentValues vendorValues = new ContentValues();

                // Staff rows keep the person id in resident_id instead of vendor_id.
                vendorValues.put("resident_id", residentId);
                vendorValues.put("vendor_name", residentName);
                vendorValues.put("profile_pic", profilePic);
                vendorValues.put("vendor_category", category);
                vendorValues.put("mobile_one", mobileOne);
                vendorValues.put("mobile_two", mobileTwo);
                vendorValues.put("email_one", emailOne);
                vendorValues.put("email_two", emailTwo);
                vendorValues.put("tel_one", landLineOne);
                vendorValues.put("tel_two", landLineTwo);
                vendorValues.put("is_vendor_active", isVendorActive);
                vendorValues.put("is_vendor_rated", isVendorRated);
                vendorValues.put("total_rating", totalRating);
                vendorValues.put("star_one", starOne);
                vendorValues.put("star_two", starTwo);
                vendorValues.put("star_three", starThree);
                vendorValues.put("star_four", starFour);
                vendorValues.put("star_five", starFive);
                vendorValues.put("vehicle_info", vehicle);
                vendorValues.put("my_rating", myRating);

                cVVector.add(vendorValues);

            }

            // remove old staff contacts from the database
            deleteOldDataFromLocalDBStaffContactsEntry();

            if (cVVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cVVector.size()];

                cVVector.toArray(cvArray);

                getContext().getContentResolver().bulkInsert(
                        ApartmentContract.StaffContactsEntry.CONTENT_URI, cvArray);
            }

        }
    }

    /**
     * With a null selection and null args, asks the provider to delete every row of the staff
     * table before fresh rows are inserted.
     */
    private void deleteOldDataFromLocalDBStaffContactsEntry() {
        getContext().getContentResolver().delete(ApartmentContract.StaffContactsEntry.CONTENT_URI, null, null);
    }

    /**
     * Same as the staff version, but for the vendor table.
     */
    private void deleteOldDataFromLocalDBVendorContactsEntry() {
        getContext().getContentResolver().delete(ApartmentContract.VendorContactsEntry.CONTENT_URI, null, null);
    }

    /**
     * Nothing to release: onLoadFinished copies every value it needs into WorkerContactItem
     * objects and keeps no cursor reference.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

    }

    /**
     * Inner, non-static task, so it reads and writes the fragment's fields and views directly.
     * doInBackground fetches the raw reply text on a worker thread; onPostExecute parses it on the
     * main thread, updates the list, the local table and stored preferences, and then resets the
     * views.
     */
    abstract class GetStaffContact extends AsyncTask<Integer, Void, String> {

        /**
         * Boxed value read from preferences, -1 when the key was never saved. It is unboxed for
         * the -1 comparison.
         */
        private Long timestamp;

        /**
         * Filled in doInBackground. result stays null unless the whole reply body was read.
         */
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                isLoading = false;

                // Hides the no-item panel while the request runs; onPostExecute decides it again
                // at the end.
                noItemLayout.setVisibility(View.GONE);

            } catch (NullPointerException e) {
                // No longer attached to parent
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            result = null;

            HttpURLConnection client = null;

            URL url;
            try {
                // The session id is sent twice: as the Cookie header and as the sessionId form
                // field.
                String sessionId = Utility.getPreferredSessionId(getContext());

                String urlString;
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // The stored position picks the base address from Utility.URLList and must be a
                // valid index into it; 0 is used when nothing was saved.
                int URLNum = preferences.getInt("selectedUrlPosition", 0);

                // params[0] is the workerType given to execute. 1 picks the vendor path and
                // vendorContactTimestamp; anything else picks the staff path and
                // staffContactTimestamp.
                if (params[0] == 1) {
                    urlString = Utility.URLList[URLNum].concat(Utility.getVendorContactURL());
                    url = new URL(urlString);
                    timestamp = PreferenceManager
                            .getDefaultSharedPreferences(getContext()).getLong("vendorContactTimestamp", -1);
                } else {
                    urlString = Utility.URLList[URLNum].concat(Utility.getStaffContactURL());
                    url = new URL(urlString);
                    timestamp = PreferenceManager
                            .getDefaultSharedPreferences(getContext()).getLong("staffContactTimestamp", -1);
                }

                client = (HttpURLConnection) url.openConnection();

                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                client.setReadTimeout(10000);
                client.setConnectTimeout(15000);
                client.setRequestMethod("POST");

                client.setRequestProperty("Cookie", sessionId);

                // setDoOutput(true) is required before getOutputStream can write the POST body.
                client.setDoInput(true);
                client.setDoOutput(true);

                ContentValues data = new ContentValues();
                data.put("sessionId", sessionId);
                // A timestamp is added only after a local load has finished and a timestamp was
                // saved earlier. On the first request for a type the key is absent, -1 is read,
                // and only sessionId is sent.
                if (localDbHasData) {
                    if (timestamp != -1) {
                        data.put("timestamp", timestamp);
                    }
                }

                // The form body from Utility.getQuery is written and closed before the reply is
                // read. getOutputStream has already opened the connection, so the later connect()
                // call does nothing more.
                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(data));
                writer.flush();
                writer.close();
                os.close();

                client.connect();

                // getInputStream throws IOException for HTTP error statuses, which leaves result
                // null.
                inputStream = new BufferedInputStream(client.getInputStream());

                try {
                    // Decoded as UTF-8 with an 8-char buffer. Every line, including the last,
                    // gets a trailing "\n", which JSONObject skips as whitespace.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");
                    String line;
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
            } catch (NullPointerException e) {
                // No longer attached to parent
            } finally {
                if (client != null) // Make sure the connection is not null.
                    client.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("result", "" + result);

            if (result != null) {
                try {
                    // The reply is nested: the top-level "result" value is itself JSON text and is
                    // parsed a second time. Its "response" decides the path: "success" updates the
                    // data, "logout" signs out, and any other value only reaches the final view
                    // reset.
                    JSONObject resultObject = new JSONObject(result);
                    String object = resultObject.getString("result");
                    JSONObject obj = new JSONObject(object);
                    String retVal = obj.getString("response");

                    if (retVal.equalsIgnoreCase("success")) {

                        // Without a "data" key, the list and the local table stay as they were.
                        if (obj.has("data")) {
                            JSONArray data = obj.getJSONArray("data");

                            if (data.length() > 0) {
                                // Entries are collected first and replace the list once all are read.
                                List<WorkerContactItem> serverList = new ArrayList<>();

                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                                for (int i = 0; i < data.length(); i++) {
                                    // Every key read with getString or getInt is required. One
                                    // missing key throws JSONException, caught below, which
                                    // discards serverList and leaves mContactList as it was.
                                    String firstName = data.getJSONObject(i).getString(
                                            "personFirstName");
                                    String lastName = data.getJSONObject(i).getString("personLastName");
                                    String category = data.getJSONObject(i).getString("category");
                                    String mobileNumber1 = data.getJSONObject(i).getString("personMobileNumber1");
                                    String mobileNumber2 = data.getJSONObject(i).getString("personMobileNumber2");
                                    String landLine1 = data.getJSONObject(i).getString("personLandLine1");
                                    String landline2 = data.getJSONObject(i).getString("personLandLine2");
                                    String emailId1 = data.getJSONObject(i).getString("personEmail1");
                                    String emailId2 = data.getJSONObject(i).getString("personEmail2");
                                    String personProfilePhoto = data.getJSONObject(i).getString("personProfilePics");

                                    String vehicle = "";
                                    if (data.getJSONObject(i).has("vehicle")) {
                                        vehicle = data.getJSONObject(i).getString("vehicle");
                                    }

                                    int personId = data.getJSONObject(i).getInt("personId");
                                    int personIsActive = data.getJSONObject(i).getInt("personIsActive");
                                    int totalRating = data.getJSONObject(i).getInt("totalRating");
                                    int star1 = data.getJSONObject(i).getInt("star1");
                                    int star2 = data.getJSONObject(i).getInt("star2");
                                    int star3 = data.getJSONObject(i).getInt("star3");
                                    int star4 = data.getJSONObject(i).getInt("star4");
                                    int star5 = data.getJSONObject(i).getInt("star5");


                                    // Vendor entries require isRating and read "rating" only when
                                    // isRating is 1, otherwise passing null. Staff entries pass
                                    // true, -1 and null.
                                    if (workerType == 1) {
                                        int vendorRated = data.getJSONObject(i).getInt("isRating");
                                        String myRating = null;
                                        if (vendorRated == 1) {
                                            myRating = data.getJSONObject(i).getString("rating");
                                        }
                                        serverList.add(new WorkerContactItem(firstName + " "
                                                + lastName, category, mobileNumber1, mobileNumber2,
                                                landLine1, landline2, emailId1, emailId2,
                                                personProfilePhoto, personId, personIsActive,
                                                totalRating, star1, star2, star3, star4, star5,
                                                false, vendorRated, myRating, vehicle));
                                    } else {
                                        serverList.add(new WorkerContactItem(firstName + " "
                                                + lastName, category, mobileNumber1, mobileNumber2,
                                                landLine1, landline2, emailId1, emailId2,
                                                personProfilePhoto, personId, personIsActive,
                                                totalRating, star1, star2, star3, star4, star5,
                                                true, -1, null, vehicle));
                                    }
                                }
                                // clear and addAll keep the same list instance that the adapter
                                // and the search filter hold, instead of assigning a new list.
                                mContactList.clear();
                                mContactList.addAll(serverList);
                            }

                            // Also runs for an empty array, which hands the adapter the current
                            // list again.
                            mAdapter.updateList(mContactList);

                            /////Add data to local database
                            insertDataIntoLocalDB(workerType, data);
                        }
                        // Saved once the data is handled, under the key that matches workerType, so
                        // a reply that could not be read is asked for again. doInBackground reads
                        // the same key on the next request.
                        if (obj.has("timestamp")) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            if (workerType == 1) {
                                editor.putLong("vendorContactTimestamp", obj.getLong("timestamp"));
                            } else {
                                editor.putLong("staffContactTimestamp", obj.getLong("timestamp"));
                            }
                            editor.apply();
                        }

                        // If the server's roleId differs from the stored one from
                        // Utility.getRoleId, a LogOut is constructed with the activity and false.
                        if (obj.has("roleId")) {
                            int roleId = obj.getInt("roleId");
                            if (roleId != Utility.getRoleId(getActivity())) {
                                new LogOut(getActivity(), false);
                            }
                        }

                    } else if (retVal.equalsIgnoreCase("logout")) {

                        // Resets the stored user id and role id to -1, the session id and user
                        // info to "", the login status to 0 and sentTokenToServer to false. It
                        // then deletes the complaint book rows and opens the welcome screen.
                        SharedPreferences pref = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = pref.edit();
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
                } catch (JSONException e) {
                    // A malformed reply only prints the trace; the list, the table and the stored
                    // timestamp keep their old values.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // No longer attached to parent
                    e.printStackTrace();
                }

            }

            // Runs after every outcome, including a null result. Both branches below override the
            // GONE just before them: the list area ends visible and the no-item panel shows only
            // when mContactList is empty.
            try {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);

                noItemLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                loadingLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);

                if (mContactList.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);

                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }

            } catch (NullPointerException e) {
                // No longer attached to parent
            }
        }

    }

    /**
     * Static, so it holds only the RecyclerView and no reference to the fragment.
     */
    private static class ViewHolder {

        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            // The layout must contain resident_contacts_list, or every later call on mRecyclerView
            // throws NullPointerException.
            mRecyclerView = (RecyclerView) view.findViewById(R.id.resident_contacts_list);
        }

        public void initViews(LayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        /**
         * Used after each search change so the filtered list starts at the top.
         */
        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int newPosition) {
            mRecyclerView.smoothScrollToPosition(newPosition);
        }
    }

}
