/*
 * Shows a list of resident contacts passed in as a JSON string, and fetches one person's details
 * from the server on request. launch puts the string into a nested bundle. onCreate sets up the
 * RecyclerView with the sectional LayoutManager and PersonContactAdapter, then setDatInContactList
 * parses the string and hands the items to the adapter. getDetail is this activity's
 * ResidentContactItemViewHolder.GetPersonDetails callback. It sends a Retrofit request to the
 * server chosen by the saved URL index. Depending on the reply, it opens ResidentDetailActivity,
 * shows a message, logs the user out, or shows a Snackbar.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.contact.ResidentContactItem;
import com.alnora.myapartment.gatekeeper.rest.ApiClient;
import com.alnora.myapartment.gatekeeper.rest.ApiInterface;
import com.alnora.myapartment.gatekeeper.rest.GatePassResponse;
import com.alnora.myapartment.sectionalrecyclerview.LayoutManager;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResidentContactListActivity extends AppCompatActivity implements ResidentContactItemViewHolder.GetPersonDetails {

    private RecyclerView mRecyclerView;
    private ViewHolder mViews;
    private PersonContactAdapter mAdapter;
    /**
     * Bit flags for header display, set once in onCreate and given to PersonContactAdapter both in
     * its constructor and through setHeaderDisplay.
     */
    private int mHeaderDisplay;
    private List<ResidentContactItem> mContactList;
    private boolean isLoading = false;
    boolean swipetorefresh = true;
    private RelativeLayout noItemLayout, loadingLayout;
    private TextView defualt_text;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean localDbHasData = false;
    private static final int RESIDENT_CONTACT_LIST_LOADER = 1;

    /**
     * Stores postList under "personList" in a Bundle, and that Bundle becomes the "bundle" extra.
     * setDatInContactList reads exactly these two keys, so renaming either side silently yields an
     * empty list. postList must be a JSON array of objects that carry every key that method reads.
     */
    public static void launch(Activity activity, String postList) {
        Intent intent = new Intent(activity, ResidentContactListActivity.class);
        Bundle b = new Bundle();
        b.putString("personList", postList);
        intent.putExtra("bundle", b);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar set just above. Enabling home-as-up makes the
        // arrow arrive as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Person List");
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        noItemLayout = findViewById(R.id.noItemLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        defualt_text = findViewById(R.id.defualt_text);
        mRecyclerView = findViewById(R.id.resident_contacts_list);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        mContactList = new ArrayList<>();
        // 18 already contains bit 0x10, so this gives 18. The next line keeps bit 8 of 18 (0),
        // adds 2, and keeps bit 0x10 (16), which gives 18 again.
        mHeaderDisplay = 18 | 0x10;
        mHeaderDisplay = (mHeaderDisplay & 8) | 2 | (mHeaderDisplay & 0x10);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // The layout manager is set before the adapter is attached. The adapter starts with the
        // empty mContactList and only receives parsed items later through updateList.
        mViews = new ViewHolder(mRecyclerView);
        mViews.initViews(new LayoutManager(this));
        mAdapter = new PersonContactAdapter(this, mHeaderDisplay, mContactList, this, this);
        mAdapter.setMarginsFixed(true);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mViews.setAdapter(mAdapter);
        // This replaces the mContactList field with a new list only when the passed JSON array is
        // non-empty and every object in it parses. The size check below therefore reads the list
        // built from the intent.
        setDatInContactList();
        // A missing bundle, an empty array, or any parse failure leaves the initial empty list, so
        // the no-items layout takes the place of the swipe-refresh list.
        if (mContactList.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Every key read in the loop is required, because JSONObject.getString and getInt throw when a
     * key is absent. The first such object ends the loop, and the list and adapter stay empty.
     * Exceptions are only printed.
     */
    private void setDatInContactList() {
        // Returns null when the activity was started without launch, and in that case nothing is
        // parsed.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            try {
                JSONArray array = new JSONArray(bundle.getString("personList"));
                if (array.length() > 0) {
                    List<ResidentContactItem> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String lastName = array.getJSONObject(i).getString("personLastName");
                        String mobile1 = array.getJSONObject(i).getString("personMobile1");
                        String mobile2 = array.getJSONObject(i).getString("personMobile2");
                        String firstName = array.getJSONObject(i).getString("personFirstName");
                        String email1 = array.getJSONObject(i).getString("personEmail1");
                        String email2 = array.getJSONObject(i).getString("personEmail2");
                        String landLine1 = array.getJSONObject(i).getString("personLandLine1");
                        String landLine2 = array.getJSONObject(i).getString("personLandLine2");
                        String profilePic = array.getJSONObject(i).getString("personProfilePics");
                        int personId = array.getJSONObject(i).getInt("personId");
                        String flat = array.getJSONObject(i).getString("flat");
                        String flatOwns = array.getJSONObject(i).getString("flatOwns");
                        String vehicle = array.getJSONObject(i).getString("vehicle");
                        // This key starts with a capital U, unlike the others, and its value is
                        // stored through setUniqueId rather than the constructor.
                        String uniqueId = array.getJSONObject(i).getString("UniqueId");
                        ResidentContactItem item;
                        // The display name joins first and last name with one space, so "A" and
                        // "B" become "A B". The constructor takes mobiles, then landlines, then
                        // emails, which differs from the read order above. All are Strings, so a
                        // swap would still compile.
                        item = new ResidentContactItem(personId, profilePic, firstName + " " + lastName, mobile1, mobile2, landLine1, landLine2, email1, email2, flat, vehicle, flatOwns);
                        item.setUniqueId(uniqueId);
                        list.add(item);

                    }
                    // This assigns a new list rather than filling the one the adapter was built
                    // with. updateList is what gives the adapter the parsed items.
                    mContactList = list;
                    mAdapter.updateList(mContactList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity, returning to the one beneath it. Other items
        // get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are not handled here; they only reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void getDetail(String uniqueId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // selectedUrlPosition indexes Utility.URLList and defaults to the first entry. An index
        // outside the array throws ArrayIndexOutOfBoundsException here, before any request is
        // built.
        int urlIndex = preferences.getInt("selectedUrlPosition", 0);
        // The gate flag defaults to false and is sent with the preferred session id and the
        // uniqueId.
        boolean isGate = preferences.getBoolean("gate", false);
        ApiInterface apiService =
                ApiClient.getClient(Utility.URLList[urlIndex]).create(ApiInterface.class);
        Call<GatePassResponse> result = apiService.getUserDetail(
                Utility.getPreferredSessionId(this), uniqueId, isGate);

        result.enqueue(new Callback<GatePassResponse>() {

            @Override
            public void onResponse(Call<GatePassResponse> call, Response<GatePassResponse> response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Only HTTP 200 is parsed; every other status code shows the generic Snackbar.
                    if (response.code() == 200) {
                        GatePassResponse result = response.body();

                        Gson converter = new Gson();
                        // The body carries its payload as a JSON string in getResult, which Gson
                        // parses a second time into a GatePassResponse. A null body or result
                        // leads to a NullPointerException, which the catch only prints, so nothing
                        // is shown after the dialog closes.
                        GatePassResponse receivedData = converter.fromJson(result.getResult(), GatePassResponse.class);

                        // Matching ignores case, so "SUCCESS" also opens the detail screen. The
                        // values 8 and -1 are passed to ResidentDetailActivity.launch unchanged.
                        if (receivedData.getResponse().equalsIgnoreCase("success")) {

                            ResidentDetailActivity.launch(ResidentContactListActivity.this, 8, receivedData.getGatePassDetailModel(), -1);

                        } else if (receivedData.getResponse().equalsIgnoreCase("userNotExist")) {
                            Utility.showMessageDialog(ResidentContactListActivity.this, "Person does not exist.");
                        } else if (receivedData.getResponse().equalsIgnoreCase("logout")) {
                            // Clears every key in the default preferences, including
                            // selectedUrlPosition and gate, and then opens the welcome screen.
                            // This activity is not finished here.
                            PreferenceManager.getDefaultSharedPreferences(ResidentContactListActivity.this).edit().clear().apply();
                            WelcomeScreen.launch(ResidentContactListActivity.this);
                        } else {
                            // Any other response string, including an unexpected value, ends with
                            // the generic Snackbar.
                            Snackbar.make(findViewById(R.id.coordinator_layout),
                                    "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                        }

                    } else {
                        Snackbar.make(findViewById(R.id.coordinator_layout),
                                "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GatePassResponse> call, Throwable t) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Retrofit calls this when the request could not be made or its response could
                    // not be processed. The user sees the same Snackbar as for a non-200 reply.
                    Snackbar.make(findViewById(R.id.coordinator_layout),
                            "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Forwards each call to the RecyclerView it wraps. scrollToPosition jumps straight to a row,
     * while smoothScrollToPosition animates the scroll.
     */
    private static class ViewHolder {

        private RecyclerView mRecyclerView;

        public ViewHolder(RecyclerView m) {
            this.mRecyclerView = m;
        }

        public void setAdapter(RecyclerView.Adapter<?> a) {
            mRecyclerView.setAdapter(a);
        }

        public void scrollToPosition(int start) {
            mRecyclerView.scrollToPosition(start);
        }

        public void smoothScrollToPosition(int end) {
            mRecyclerView.smoothScrollToPosition(end);
        }

        public void initViews(LayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }
    }

}
