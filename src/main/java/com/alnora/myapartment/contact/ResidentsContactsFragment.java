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
 * Fragment class is used to fetch residents contacts from server and inserted the same to the local database. This class is basically shown resident contacts of current user.
 */
public class ResidentsContactsFragment extends Fragment implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /* Static variables*/
    private static final String[] RESIDENT_CONTACT_COLUMNS = {
            "resident_id",
            "resident_name",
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

    // Constants
    private static final int RESIDENT_CONTACT_LIST_LOADER = 1;

    /* Declaring UI */
    private RelativeLayout noItemLayout;//no item then shown the layout
    private RelativeLayout loadingLayout;
    private TextView defualt_text;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<ResidentContactItem> mContactList;
    private int mHeaderDisplay;
    private boolean isLoading = false;

    private ResidentsContactsAdapter mAdapter;

    private ViewHolder mViews;

    /* variables declaration*/
    private boolean localDbHasData = false;
    boolean swipetorefresh = true;

    /**
     * A ResidentsContactsFragment constructor.
     */
    public ResidentsContactsFragment() {
        setHasOptionsMenu(true);//This flag indicates whether or not this fragment would like to have its options menu is populated.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loader callbacks use mAdapter, mContactList and the views. All of these are set in
        // onCreateView and onViewCreated, which run before onActivityCreated.
        getLoaderManager().initLoader(RESIDENT_CONTACT_LIST_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.residents_contacts, container, false);

        // Linking of the UI components with the UI variable.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        noItemLayout = (RelativeLayout) rootView.findViewById(R.id.noItemLayout);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLayout);
        // Initial state: the loading and no-item layouts are hidden and the list container is
        // shown.
        loadingLayout.setVisibility(View.GONE);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        defualt_text = (TextView) rootView.findViewById(R.id.defualt_text);

        // Calling when user making an swipe to refresh list.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        if (checkInterNetConnection()) {
                            // swipetorefresh is false while a search query is active. The swipe
                            // then just ends without a fetch.
                            if (swipetorefresh) {
                                // Set the UI state for refreshing list and calling a GetResidentsContact task to fetch server call.
                                loadingLayout.setVisibility(View.GONE);
                                noItemLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(true);

                                // Resetting preference variable.
                                SharedPreferences.Editor preferences_editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                // Writing -1 makes the next request omit the timestamp, so a pull
                                // to refresh always asks the server for the whole list rather than
                                // the changes since the last sync.
                                preferences_editor.putLong("residentContactTimestamp", -1L);
                                preferences_editor.apply();

                                // Called GetResidentsContact to get data from server.
                                new GetResidentsContact() {
                                }.execute();

                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            try {
                                // getActivity() returns null once the fragment is detached. The
                                // catch keeps that from escaping the callback, though the spinner
                                // is then not stopped.
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                swipeRefreshLayout.setRefreshing(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

        // Setup UI Visibility state.
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContactList = new ArrayList<>();

        // Header display flags handed to the adapter.
        mHeaderDisplay = 18;
        mHeaderDisplay |= 0x10;
        // Worked value: 18 | 0x10 is still 18. Then (18 & 8) is 0, plus 2, plus (18 & 0x10) which
        // is 16, gives 18 again, so the adapter receives 18 both in its constructor and through
        // setHeaderDisplay.
        mHeaderDisplay = (mHeaderDisplay & 8) | 2 | (mHeaderDisplay & 0x10);

        // Setup UI states.
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        // Setting up the recycler view with its layout manager.
        mViews = new ViewHolder(view);
        LayoutManager layoutManager = new LayoutManager(getActivity());
        mViews.initViews(layoutManager);

        // Initializing an adapter for recycler-view.
        mAdapter = new ResidentsContactsAdapter(getActivity(), mHeaderDisplay, mContactList, getActivity());
        mAdapter.setMarginsFixed(true);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mViews.setAdapter(mAdapter);

        // mContactList was just created, so this always holds: the no-item layout stays visible
        // until the loader delivers rows.
        if (mContactList.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            /*finish the activity*/
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /*Inflate the menu; this adds items to the action bar if it is present.*/
        inflater.inflate(R.menu.menu_contacts, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);

        // Add event listener to searchView Item
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Do something when collapsed
                        mAdapter.animateTo(mContactList);

                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Do something when expanded
                        return true;  // Return true to expand action view
                    }
                });
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    /*-->
    * Set the data as per search text in recycle view adapter.
    */
    @Override
    public boolean onQueryTextChange(String newText) {
        final List<ResidentContactItem> filteredModelList = filter(mContactList, newText);

        // An empty query restores the full list and re-enables swipe to refresh. Any other query
        // disables it, so while results are filtered, onRefresh only stops the spinner.
        if (newText.equalsIgnoreCase("")) {
            swipetorefresh = true;
            mAdapter.animateTo(filteredModelList);
            mViews.scrollToPosition(0);
            noItemLayout.setVisibility(View.GONE);
        } else {
            if (filteredModelList.size() == 0) {
                swipetorefresh = false;
                mAdapter.animateTo(filteredModelList);
                mViews.scrollToPosition(0);
                noItemLayout.setVisibility(View.VISIBLE);
                defualt_text.setText("No Resident Found");
            } else {
                swipetorefresh = false;
                mAdapter.animateTo(filteredModelList);
                mViews.scrollToPosition(0);
                noItemLayout.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /*-->
    * This method is used to check internet connection is available or not.
    */
    private boolean checkInterNetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only Wi-Fi and mobile networks count. A connection of any other type is reported as no
        // internet.
        if (activeNetwork != null && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return true;
        } else {
            return false;
        }
    }

    /*-->
     *This method is used to filter the data as per searchText.
    */
    private List<ResidentContactItem> filter(List<ResidentContactItem> models, String query) {
        query = query.toLowerCase();

        final List<ResidentContactItem> filteredModelList = new ArrayList<>();
        ResidentContactItem model = new ResidentContactItem();
        for (final ResidentContactItem info : models) {
            boolean matches = false;
            final String text = info.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(info);
                matches = true;
            }
            // Each later check runs only when the earlier ones found nothing, so the name, flat
            // and vehicle checks together add an item at most once.
            if (!matches) {
                try {
                    JSONArray flatInfo = new JSONArray(info.getFlatInfo());

                    for (int i = 0; i < flatInfo.length(); i++) {
                        String flatNumber = "";

                        // Each flat entry is searched as block, a space, then flat, lowercased. So
                        // {"block":"A","flat":"101"} becomes "a 101" and matches queries such as
                        // "a 1" or "101".
                        flatNumber = flatInfo.getJSONObject(i).getString("block") + " " + flatInfo.getJSONObject(i).getString("flat");

                        flatNumber = flatNumber.toLowerCase();
                        if (flatNumber.contains(query)) {
                            // model holds the last resident added through a flat match. Checking
                            // for that same item keeps a resident with several matching flats from being added
                            // once per flat. For example, flats "A 101" and "A 102" both match
                            // query "a 10" but add a single entry.
                            if (model != info) {
                                filteredModelList.add(info);
                                matches = true;
                                model = info;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A flat value that does not parse, or an entry lacking block or flat, ends
                    // this check for the item.
                    e.printStackTrace();
                }
            }

            if (!matches) {
                try {
                    JSONArray vehicleInfo = new JSONArray(info.getVehicle());

                    for (int i = 0; i < vehicleInfo.length(); i++) {
                        String vehicleNumber = vehicleInfo.getJSONObject(i).getString("vehicleNo");
                        vehicleNumber = vehicleNumber.toLowerCase();
                        if (vehicleNumber.contains(query)) {
                            filteredModelList.add(info);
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

    /*-->
    * onCreateLoader method fetch data from local database and set data to list-adapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // This is called when a new Loader needs to be created.
        Uri allContles = ApartmentContract.ResidentContactsEntry.CONTENT_URI;
        // Rows come sorted by resident_name ascending, and that is the order the list and adapter
        // receive.
        return new CursorLoader(getActivity(),                                //   Context context
                allContles,                      // Uri
                RESIDENT_CONTACT_COLUMNS,        // Projection
                null,                                   // SecletionClause
                null,                                   // Selection arguments
                "resident_name ASC");     // Order By
    }

    /*-->
    * onLoadFinished method fetch cursor and add data to resident contact list.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            localDbHasData = true;

            // Resetting list data.
            mContactList.clear();

            // Hide no data found layout and refreshed list is visible.
            noItemLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            do {
                // Columns are looked up by name, so every name read here must be in
                // RESIDENT_CONTACT_COLUMNS. getColumnIndex returns -1 for a missing one, and the
                // getter then throws.
                String resident_name = cursor.getString(cursor.getColumnIndex("resident_name"));
                final String mobile_one = cursor.getString(cursor.getColumnIndex("mobile_one"));
                final String mobile_two = cursor.getString(cursor.getColumnIndex("mobile_two"));
                final String email_one = cursor.getString(cursor.getColumnIndex("email_one"));
                final String email_two = cursor.getString(cursor.getColumnIndex("email_two"));
                final String tel_one = cursor.getString(cursor.getColumnIndex("tel_one"));
                final String tel_two = cursor.getString(cursor.getColumnIndex("tel_two"));
                final String profile_pic = cursor.getString(cursor.getColumnIndex("profile_pic"));
                int resident_id = cursor.getInt(cursor.getColumnIndex("resident_id"));
                String flat_info = cursor.getString(cursor.getColumnIndex("flat_info"));
                String owns_flat_info = cursor.getString(cursor.getColumnIndex("owns_flat_info"));
                String vehicle_info = cursor.getString(cursor.getColumnIndex("vehicle_info"));

                // Adding data database cursor to list.
                mContactList.add(new ResidentContactItem(resident_id, profile_pic, resident_name, mobile_one, mobile_two, tel_one, tel_two, email_one, email_two, flat_info, vehicle_info, owns_flat_info));
            }
            while (cursor.moveToNext());

            // Pass the data list to adapter class and to notify to user.
            mAdapter.updateList(mContactList);
        } else {
            // Both branches set the flag, so once any load has finished, later requests include
            // the stored timestamp whenever it is not -1.
            localDbHasData = true;

            // Resetting list data.
            mContactList.clear();

            // Hide no data found layout and refreshed list is visible.
            noItemLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            defualt_text.setText("No Resident Found");
            defualt_text.setTextSize(16);
            mAdapter.updateList(mContactList);
        } // Ending the else condition.

        // Call GetResidentsContact to fetch data from server.
        new GetResidentsContact() {
        }.execute();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /* Received data from past activity.*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3 with non-null result data triggers a refetch. The result code is not
        // checked.
        if (data != null) {
            // For refreshing data.
            if (requestCode == 3) {

                new GetResidentsContact() {
                }.execute();       //start "GetResidentsContact" to get updated data from server.
            }
        } // Ending the outer if condition.
    } // Ending the method onActivityResult.

    /*-->
       * This class fetch the contact information from server and perform operations as per data.
       */
    abstract class GetResidentsContact extends AsyncTask<Integer, Void, String> {

        private InputStream inputStream = null; // Variable holds the input stream from server call.
        private StringBuilder stringBuilder = null; //Variable holds the string from server result.
        private String result = null; // variable hold the result from server calling.
        private Long timestamp;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                isLoading = false;
                noItemLayout.setVisibility(View.GONE);
                // getActivity() returns null once the fragment is detached. The
                // NullPointerException is then swallowed and timestamp stays null.
                timestamp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("residentContactTimestamp", -1L);

            } catch (NullPointerException npe) {

            }  // Ending the catch block for NullPointerException.

        } // Ending the method onPreExecute.


        @Override
        protected String doInBackground(Integer... args) {

            HttpURLConnection httpURLConnection = null;
            result = null;

            try {
                String j_sessionId = Utility.getPreferredSessionId(getContext());

                // This is an index into Utility.URLList. With no stored choice, the first entry,
                // index 0, is used.
                int url_position = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("selectedUrlPosition",
                        0);

                String contantURL = Utility.getResidentContactsURL();
                String completeUrl = Utility.URLList[url_position].concat(contantURL);

                URL url = new URL(completeUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Read timeout of 10 s and connect timeout of 15 s, both given in milliseconds.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");
                // The session id travels twice: as the Cookie header and as the sessionId form
                // field.
                httpURLConnection.setRequestProperty("Cookie", j_sessionId);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                ContentValues values = new ContentValues();
                values.put("sessionId", j_sessionId);
                // A timestamp is sent only after a load has finished and a sync has stored one.
                // The value -1 means none, and then the request asks for the full list. If
                // onPreExecute could not read preferences, timestamp is still null here, and
                // unboxing it throws a NullPointerException that the catch below absorbs, leaving
                // result null.
                if (localDbHasData && timestamp != -1L) {
                    values.put("timestamp", timestamp);
                }

                // getOutputStream opens the connection, so the connect() call further down has no
                // further effect.
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                // Connect to server.
                httpURLConnection.connect();

                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

                // convert response to string
                try {
                    // The body is decoded as UTF-8.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);

                    stringBuilder = new StringBuilder();

                    String line = bufferedReader.readLine() + "\n";
                    stringBuilder.append(line);

                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();

                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                } // Ending the catch block.
            } catch (NullPointerException npe) {
            } // Ending the catch block for the NullPointerException.
            catch (MalformedURLException mue) {

            } catch (IOException ioe) {
                ioe.printStackTrace(); // Printing the error log.
            } // Ending the catch block for the IOException.
            finally {
                // Disconnect from server.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } // Ending the finally block.

            // Any failure above leaves result null, which onPostExecute treats as no data while
            // still resetting the refresh state.
            return result;
        } // Ending the method doInBackground.


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    isLoading = false;
                    Log.e("isLoading", "isLoading");

                    JSONObject responseObject = new JSONObject(response);
                    // The server wraps its payload. "result" holds a JSON string that is parsed
                    // again, and its "response" value, matched ignoring case, selects the success
                    // or logout branch. Any other value changes nothing but the refresh state
                    // below.
                    String result = responseObject.getString("result");
                    responseObject = new JSONObject(result);
                    result = responseObject.getString("response");

                    if (result.equalsIgnoreCase("success")) {
                        if (responseObject.has("data")) {
                            JSONArray contactArray = responseObject.getJSONArray("data");
                            // An empty data array leaves mContactList as it was. The list is still
                            // passed to the adapter, and insertDataIntoLocalDB still empties the
                            // table.
                            if (contactArray.length() > 0) {

                                // Entries are collected first and replace the list once all are read.
                                List<ResidentContactItem> serverList = new ArrayList<>();

                                // Hide no data found layout.
                                noItemLayout.setVisibility(View.GONE);

                                // getString and getInt throw on a missing key. The JSONException
                                // then leaves the list, the adapter and the table as they were.
                                for (int i = 0; i < contactArray.length(); i++) {
                                    String last_name = contactArray.getJSONObject(i).getString("personLastName");
                                    String mobile_one = contactArray.getJSONObject(i).getString("personMobile1");
                                    String mobile_two = contactArray.getJSONObject(i).getString("personMobile2");
                                    String first_name = contactArray.getJSONObject(i).getString("personFirstName");
                                    String email_one = contactArray.getJSONObject(i).getString("personEmail1");
                                    String email_two = contactArray.getJSONObject(i).getString("personEmail2");
                                    String tel_one = contactArray.getJSONObject(i).getString("personLandLine1");
                                    String tel_two = contactArray.getJSONObject(i).getString("personLandLine2");
                                    String profile_pic = contactArray.getJSONObject(i).getString("personProfilePics");
                                    int resident_id = contactArray.getJSONObject(i).getInt("personId");
                                    String flat_info = contactArray.getJSONObject(i).getString("flat");
                                    String owns_flat_info = contactArray.getJSONObject(i).getString("flatOwns");
                                    String vehicle_info = contactArray.getJSONObject(i).getString("vehicle");

                                    // Adding server data to list.
                                    serverList.add(new ResidentContactItem(resident_id, profile_pic, first_name + " " + last_name, mobile_one, mobile_two, tel_one, tel_two, email_one, email_two, flat_info, vehicle_info, owns_flat_info));
                                }

                                // Resetting list data.
                                mContactList.clear();
                                mContactList.addAll(serverList);
                            } // Ending the if condition.

                            // Pass the data list to adapter class and to notify to user.
                            mAdapter.updateList(mContactList);

                            //Called insertDataIntoLocalDB method for insert Residents contact Data to local DaTABASE.
                            insertDataIntoLocalDB(contactArray);
                        } // Ending the outer if condition.
                        // Stored only once the rows are in the table, so a reply that could not be
                        // read is asked for again.
                        if (responseObject.has("timestamp")) {
                            SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            preferenceEditor.putLong("residentContactTimestamp", responseObject.getLong("timestamp"));
                            preferenceEditor.apply();
                        }
                        if (responseObject.has("roleId")) {
                            int roleIdAfter = responseObject.getInt("roleId");
                            // A role that differs from the stored one logs the user out.
                            if (roleIdAfter != Utility.getRoleId(getActivity()))
                                new LogOut(getActivity(), false);
                        }
                    } else if (result.equalsIgnoreCase("logout")) {
                        // Remove all other shared preference values
                        SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        // These values mark the user as logged out. Only the complaint book table
                        // is cleared below, not the resident contacts.
                        preferenceEditor.putInt(getResources().getString(R.string.user_id), -1);
                        preferenceEditor.putInt(getResources().getString(R.string.role_id), -1);
                        preferenceEditor.putString(getResources().getString(R.string.j_session_id), "");
                        preferenceEditor.putInt(getResources().getString(R.string.login_status), 0);
                        preferenceEditor.putString(getResources().getString(R.string.user_info), "");
                        preferenceEditor.putBoolean("sentTokenToServer", false);
                        preferenceEditor.apply();

                        getActivity().getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);

                        WelcomeScreen.launch(getActivity()); // call the WelcomeActivity
                    } // Ending the nested if else condition.

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } // Ending the catch block for NullPointerException.
            } //Ending the if condition.

            try {
                isLoading = false;
                // Stopping the refreshing of list.
                swipeRefreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                // This also runs when the request failed and response is null. With an empty list,
                // the contacts table is deleted as well.
                if (mContactList.size() == 0) {
                    deleteOldDataFromLocalDB();
                    noItemLayout.setVisibility(View.VISIBLE);
                } else {
                    isLoading = false;
                    noItemLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException npe) {
            } // Ending the catch block for the NullPointerException.
        } // Ending the method onPostExecute.
    } // Ending the class GetResidentsContact.

    /*-->
    * Insert data from JSON to local database.
    */
    private void insertDataIntoLocalDB(JSONArray contactArray) throws JSONException {

        Vector<ContentValues> contactVector = new Vector<ContentValues>(contactArray.length());

        // Every entry is read before the delete below, so a missing key throws before old rows are
        // removed, and the table keeps its previous contents.
        for (int i = 0; i < contactArray.length(); i++) {

            int resident_id = contactArray.getJSONObject(i).getInt("personId");
            // The name is built as first name, a space, then last name, the same form
            // onPostExecute uses, so rows loaded from the table match what the server path shows
            // and search finds.
            String resident_name = contactArray.getJSONObject(i).getString("personFirstName") + " " + contactArray.getJSONObject(i).getString("personLastName");
            String profile_pic = contactArray.getJSONObject(i).getString("personProfilePics");
            String mobile_one = contactArray.getJSONObject(i).getString("personMobile1");
            String mobile_two = contactArray.getJSONObject(i).getString("personMobile2");
            String email_one = contactArray.getJSONObject(i).getString("personEmail1");
            String email_two = contactArray.getJSONObject(i).getString("personEmail2");
            String land_one = contactArray.getJSONObject(i).getString("personLandLine1");
            String land_two = contactArray.getJSONObject(i).getString("personLandLine2");
            String vehicle_info = contactArray.getJSONObject(i).getString("vehicle");
            String flat_info = contactArray.getJSONObject(i).getString("flat");
            String owns_flat_info = contactArray.getJSONObject(i).getString("flatOwns");
            ContentValues values = new ContentValues();
            values.put("resident_id", resident_id);
            values.put("resident_name", resident_name);
            values.put("profile_pic", profile_pic);
            values.put("mobile_one", mobile_one);
            values.put("mobile_two", mobile_two);
            values.put("email_one", email_one);
            values.put("email_two", email_two);
            values.put("tel_one", land_one);
            values.put("tel_two", land_two);
            values.put("vehicle_info", vehicle_info);
            values.put("flat_info", flat_info);
            values.put("owns_flat_info", owns_flat_info);
            contactVector.add(values);
        } // Ending the loop.

        deleteOldDataFromLocalDB();

        if (contactVector.size() > 0) {
            ContentValues[] cvArray = new ContentValues[contactVector.size()];
            contactVector.toArray(cvArray);

            // bulkInsert runs only when there is at least one row, while the delete above runs
            // regardless, so an empty array leaves the table empty.
            getContext().getContentResolver().bulkInsert(ApartmentContract.ResidentContactsEntry.CONTENT_URI, cvArray);
        } // Ending the if condition.
    } // Ending the method insertDataIntoLocalDB.

    /*-->
    * Delete old copy and entry from local database.
    */
    private void deleteOldDataFromLocalDB() {

        // A null selection removes every resident contact row.
        getContext().getContentResolver().delete(ApartmentContract.ResidentContactsEntry.CONTENT_URI, null, null);
    }

    /**
     * Thin wrapper around the resident_contacts_list RecyclerView.
     */
    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View v) {
            mRecyclerView = (RecyclerView) v.findViewById(R.id.resident_contacts_list);
        }

        public void initViews(LayoutManager layoutManager) {
            this.mRecyclerView.setLayoutManager(layoutManager);
        }

        public void scrollToPosition(int position) {
            this.mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            this.mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            this.mRecyclerView.smoothScrollToPosition(position);
        }
    }
}
