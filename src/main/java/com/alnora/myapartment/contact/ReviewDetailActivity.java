/*
 * Shows one worker's rating summary and a paged list of their reviews. launch packs the worker
 * item, a worker type and JSON text of per-star bar data into a bundle. onCreate draws the
 * average, the counts and the bar widths from those extras, builds the list view and its scroll
 * listener, and registers a logout receiver. onPostCreate then creates the list and adapter and
 * asks for page 1 through GetReviewsList, and each scroll to the bottom asks for the next page.
 * The loading flag lets only one page request run at a time, and a null list entry marks a page
 * being fetched.
 */
package com.alnora.myapartment.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDetailActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private RecyclerView recyclerview;
    private ReviewAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * True means no page request is in flight. It is set to false before each request and set back
     * to true in onPostExecute when the request finishes.
     */
    private boolean loading = true;
    /**
     * Default preferences, read in doInBackground for the index of the server base URL.
     */
    SharedPreferences sharedPreferences;
    private BroadcastReceiver mBroadcastReceiver;

    private AppCompatTextView averageRating, totalRating, totalOneStar, totalTwoStar, totalThreeStar, totalFourStar, totalFiveStar;
    private AppCompatTextView oneStar, twoStar, threeStar, fourStar, fiveStar;
    /**
     * Scroll bookkeeping for the listener; pageCounter is the page last requested, starting at 1
     * and set back to 1 by resetReviewList.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount, pageCounter = 1;
    private LinearLayout ratingLayout;
    private AppCompatRatingBar ratingBar;

    /**
     * Backing list shared with mAdapter. It is created in onPostCreate, so the scroll listener and
     * the task rely on onPostCreate having run. A trailing null entry marks a page being fetched.
     */
    private List<ReviewItem> mReviewItemList;
    private WorkerContactItem mWorkerContactItem;
    /**
     * 1 selects the staff rating endpoint and the personId form field; any other value selects the
     * vendor endpoint and the vendor_id field.
     */
    private int mWorkerType;

    /**
     * Fetches one page of reviews off the main thread and merges it into mReviewItemList on the
     * main thread. execute takes two Integers: the page number, then the worker type.
     */
    class GetReviewsList extends AsyncTask<Integer,Void,String>{

        private ProgressDialog progressDialog;
        private InputStream inputStream;
        private StringBuilder stringBuilder;
        private String result;
        GetReviewsList(){
            this.progressDialog = null;
            this.inputStream = null;
            this.stringBuilder = null;
            this.result = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Reset so that a failure anywhere below returns null, which onPostExecute treats as
            // an unreachable server.
            result = null;
            // Index into Utility.URLList that picks the server base; 0 when none has been stored.
            int urlPosition = sharedPreferences.getInt("selectedUrlPosition",0);
            String finalUrl="", sessionId = "";
            ContentValues contentValues;
            OutputStream outputStream;
            HttpURLConnection connection = null;

            try {
                URL url;
                sessionId = Utility.getPreferredSessionId(getApplicationContext());
                // Worker type 1 goes to the staff rating path and anything else to the vendor
                // path, both appended to the same base.
                if(params[1] == 1) {
                    finalUrl = Utility.URLList[urlPosition].concat(Utility.getRatingOfStaffURL());
                    url = new URL(finalUrl);
                }else{
                    finalUrl = Utility.URLList[urlPosition].concat(Utility.getRatingOfVendorURL());
                    url = new URL(finalUrl);
                }
                connection = (HttpURLConnection) url.openConnection();
                // Read timeout 10 s and connect timeout 15 s; running out throws an IOException
                // subclass, caught below, so the task returns null.
                connection.setReadTimeout(10000 );
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                // The session id travels twice, as a Cookie header and as a form field.
                connection.setRequestProperty("Cookie",sessionId);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Form body holds the page number, the session id and the worker's id under a key
                // that depends on the type, so the id key must match the endpoint chosen above.
                contentValues = new ContentValues();
                contentValues.put("page", params[0]);
                contentValues.put("sessionId", sessionId);
                if(params[1] == 1){
                    contentValues.put("personId", mWorkerContactItem.getPersonId());
                }else{
                    contentValues.put("vendor_id", mWorkerContactItem.getPersonId());
                }

                outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                outputStream.close();
                connection.connect();

                inputStream = new BufferedInputStream(connection.getInputStream());
                try {
                    // The response is decoded as UTF-8 with an 8-character buffer, and each
                    // line is re-terminated with "\n".
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(bufferedReader.readLine() + "\n");
                    String line = "0";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    // Any read or decode failure leaves result null.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                // ignored, result stays null
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                // ignored, result stays null
            }finally {
                // Runs on success and on every caught failure, so the connection is released
                // either way.
                if(connection!=null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result means the request failed; the else branch reports that.
            if(s != null) {
                try {
                    // Set before parsing so that a malformed reply still frees the next page
                    // request.
                    loading = true;
                    // The reply is JSON whose "result" field is itself JSON text, so it is parsed
                    // twice; the inner "response" field picks one of three branches: success,
                    // logout or anything else.
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    JSONObject object = new JSONObject(result);
                    String responseString = object.getString("response");
                    // Drops the trailing null placeholder added by onPostCreate or the scroll
                    // listener before new rows are appended.
                    try {
                        if (mReviewItemList.get(mReviewItemList.size() - 1) == null) {
                            mReviewItemList.remove(mReviewItemList.size() - 1);
                            mAdapter.notifyItemRemoved(mReviewItemList.size());
                        }
                    }catch(ArrayIndexOutOfBoundsException e){
                    }

                    if (responseString.equalsIgnoreCase("success")) {
                        if(object.has("data")) {
                            JSONArray array = object.getJSONArray("data");
                            // Page 1 replaces the whole list, so a reset starts from an empty
                            // list; later pages append.
                            if (pageCounter == 1)
                                mReviewItemList.clear();

                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Each entry needs all eight keys; a missing one throws
                                    // JSONException, caught below, which keeps rows added from
                                    // earlier entries but skips notifyDataSetChanged.
                                    int ratingNum = array.getJSONObject(i).getInt("ratingStar");
                                    String personFirstName = array.getJSONObject(i).getString("personFirstName");
                                    String personLastName = array.getJSONObject(i).getString("personLastName");
                                    String personMobileNo = array.getJSONObject(i).getString("personMobileNumber1");
                                    String personProfilePic = array.getJSONObject(i).getString("personProfilePics");
                                    String ratingHeading = array.getJSONObject(i).getString("ratingHeading");
                                    String ratingText = array.getJSONObject(i).getString("ratingText");
                                    Long ratingTime = array.getJSONObject(i).getLong("ratingDate");

                                    // First and last names are joined with one space, e.g. "Ann"
                                    // and "Lee" give "Ann Lee".
                                    mReviewItemList.add(new ReviewItem(ratingNum, personFirstName + " " + personLastName, personMobileNo, personProfilePic, ratingHeading, ratingText, ratingTime));
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                        if(object.has("roleId")) {
                            int roleId = object.getInt("roleId");
                            int sharedPrefRoleId = Utility.getRoleId(ReviewDetailActivity.this);
                            if (roleId != sharedPrefRoleId) {
                                //If the user's role has changed, logout
                                new LogOut(ReviewDetailActivity.this, false);
                            }
                        }
                    } else if (responseString.equalsIgnoreCase("logout")) {
                        //If session is invalid, logout
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ReviewDetailActivity.this).edit();
                        // Stored user id and role become -1, session id and user info become
                        // empty, login status becomes 0 and the token flag false; then complaint
                        // rows are deleted and the welcome screen opens.
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(ReviewDetailActivity.this);
                    } else {
                        // Any other response value shows the same message as a network failure.
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Action", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }else{
                // Freed on failure too, so a later scroll can start another request.
                loading = true;
                try {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null).show();

                    // Removes the placeholder row so the list no longer shows a pending page.
                    if (mReviewItemList.get(mReviewItemList.size() - 1) == null) {
                        mReviewItemList.remove(mReviewItemList.size() - 1);
                        mAdapter.notifyItemRemoved(mReviewItemList.size());
                    }
                }catch(NullPointerException | IndexOutOfBoundsException e){
                    //do nothing
                }
            }
        }
    }

    /**
     * Starts the screen with every extra onCreate reads: layoutSizes is JSON array text whose
     * entries 0 to 4 carry barSize and numStar for one to five stars, workerType picks staff (1)
     * or vendor, and the item travels in the bundle as a Serializable.
     */
    public static void launch(Activity activity,String layoutSizes, WorkerContactItem workerContactItem,int workerType){
        Intent intent = new Intent(activity,ReviewDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("layoutArray",layoutSizes);
        bundle.putInt("workerType",workerType);
        bundle.putSerializable("contactItem",workerContactItem);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }


    /**
     * Fills the rating header from the intent extras and prepares the list view; the list itself
     * and the first fetch wait for onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ratingLayout = (LinearLayout)findViewById(R.id.rating_layout);

        averageRating = (AppCompatTextView)findViewById(R.id.averageRating);
        totalRating = (AppCompatTextView)findViewById(R.id.totalRating);
        totalOneStar = (AppCompatTextView)findViewById(R.id.totalStarOne);
        totalTwoStar = (AppCompatTextView)findViewById(R.id.totalStarTwo);
        totalThreeStar = (AppCompatTextView)findViewById(R.id.totalStarThree);
        totalFourStar = (AppCompatTextView)findViewById(R.id.totalStarFour);
        totalFiveStar = (AppCompatTextView)findViewById(R.id.totalStarFive);
        fiveStar = (AppCompatTextView)findViewById(R.id.fiveStar);
        fourStar = (AppCompatTextView)findViewById(R.id.fourStar);
        threeStar = (AppCompatTextView)findViewById(R.id.threeStar);
        twoStar = (AppCompatTextView)findViewById(R.id.twoStar);
        oneStar = (AppCompatTextView)findViewById(R.id.oneStar);
        ratingBar = (AppCompatRatingBar)findViewById(R.id.ratingBar);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        String layoutSizes = bundle.getString("layoutArray");
        mWorkerType = bundle.getInt("workerType");
        // launch must supply this item, as the counts, the total and later the request's id all
        // come from it.
        mWorkerContactItem = (WorkerContactItem) bundle.getSerializable("contactItem");
        int totalRate;
        float averageRate;
        int[] numOfRatings = new int[5];
        // Index k holds the count of (k+1)-star ratings, used for the weighted sum below.
        numOfRatings[0] = mWorkerContactItem.getOneStar();
        numOfRatings[1] = mWorkerContactItem.getTwoStar();
        numOfRatings[2] = mWorkerContactItem.getThreeStar();
        numOfRatings[3] = mWorkerContactItem.getFourStar();
        numOfRatings[4] = mWorkerContactItem.getFiveStar();

        totalRate = mWorkerContactItem.getTotalRating();
        totalRating.setText(String.valueOf(totalRate));
        // Weighted star sum divided by the item's own total rating, not by the sum of the counts;
        // e.g. counts 1,0,2,3,4 give 1+0+6+12+20 = 39 and, with a total of 10, an average of 3.9.
        averageRate = (numOfRatings[0]*1) + (numOfRatings[1]*2) + (numOfRatings[2]*3) + (numOfRatings[3]*4) + (numOfRatings[4]*5);
        // Float division. A zero total gives an average of 0.
        averageRate = totalRate != 0 ? averageRate/totalRate : 0;
        averageRating.setText(String.format("%.1f",averageRate));
        ratingBar.setRating(averageRate);
        // Bars start at zero width so they stay empty if the layout data fails to parse.
        oneStar.setWidth(0);
        twoStar.setWidth(0);
        threeStar.setWidth(0);
        fourStar.setWidth(0);
        fiveStar.setWidth(0);

        try {
            JSONArray layoutList = new JSONArray(layoutSizes);
            // Widths are scaled against the largest barSize, which maps to 250 pixels.
            int barSize = getMaximumRating(layoutList);
            // An all-zero set would divide by zero; 1 keeps every width at 0 instead.
            if (barSize == 0) {
                barSize = 1;
            }
            // Entries past index 4 match no case and are ignored; fewer than five leave the
            // remaining bars at zero width.
            for (int j = 0; j < layoutList.length(); j++) {
                switch (j) {
                    case 0:
                        // E.g. barSizes 2,5,10,0,3 give a maximum of 10, so the one-star bar gets
                        // 2*250/10 = 50 pixels; integer division drops any fraction.
                        int weight1 = (layoutList.getJSONObject(j).getInt("barSize")*250)/barSize;
                        oneStar.setWidth(weight1);
                        totalOneStar.setText(layoutList.getJSONObject(j).getString("numStar"));
                        break;
                    case 1:
                        int weight2 = (layoutList.getJSONObject(j).getInt("barSize")*250)/barSize;
                        twoStar.setWidth(weight2);
                        totalTwoStar.setText(layoutList.getJSONObject(j).getString("numStar"));
                        break;
                    case 2:
                        int weight3 = (layoutList.getJSONObject(j).getInt("barSize")*250)/barSize;
                        threeStar.setWidth(weight3);
                        totalThreeStar.setText(layoutList.getJSONObject(j).getString("numStar"));
                        break;
                    case 3:
                        int weight4 = (layoutList.getJSONObject(j).getInt("barSize")*250)/barSize;
                        fourStar.setWidth(weight4);
                        totalFourStar.setText(layoutList.getJSONObject(j).getString("numStar"));
                        break;
                    case 4:
                        int weight5 = (layoutList.getJSONObject(j).getInt("barSize")*250)/barSize;
                        fiveStar.setWidth(weight5);
                        totalFiveStar.setText(layoutList.getJSONObject(j).getString("numStar"));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // Loads the next page when a downward scroll shows the last row and no request is
            // running.
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);
                    if(dy > 0){
                        try{

                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            // Visible count plus first visible position reaching the item count
                            // means the last row is on screen; e.g. 6 rows visible from position
                            // 14 of 20 items triggers a fetch.
                            if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                                // Loading
                                loading = false;
                                Log.d("...", "Last Item Wow !");
                                // A null row is appended as the pending-page placeholder that
                                // onPostExecute removes.
                                mReviewItemList.add(null);
                                mAdapter.notifyItemInserted(mReviewItemList.size() - 1);
                                pageCounter++;
                                new GetReviewsList().execute(pageCounter,mWorkerType);

                            }
                        }catch(IndexOutOfBoundsException e){
                            //do nothing
                        }
                    }
                }
            });
        }
        // Registered here and unregistered in onDestroy, so each created instance holds one
        // registration.
        logOutCallReceiver();
    }

    /**
     * Returns the largest barSize by comparing each later entry with the running maximum. An empty
     * array throws JSONException from getJSONObject(0), which onCreate catches, leaving every bar
     * at zero width.
     */
    private int getMaximumRating(JSONArray layoutList) throws JSONException {
        int finalBarSize;
        finalBarSize = layoutList.getJSONObject(0).getInt("barSize");
        for(int i = 0; i < layoutList.length()-1; i++) {
            if (finalBarSize < layoutList.getJSONObject(i+1).getInt("barSize")) {
                finalBarSize = layoutList.getJSONObject(i+1).getInt("barSize");
            }
        }
        return finalBarSize;
    }

    /**
     * Finishes this screen when a broadcast with the logout action arrives, so it closes during a
     * logout started elsewhere.
     */
    private void logOutCallReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                ReviewDetailActivity.this.finish();
            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Pairs with the registration made in onCreate; unregistering a receiver that was never
     * registered throws, so the two calls must stay in step.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Runs after onCreate, so the recycler view and mWorkerType already exist; it seeds the list
     * with a null placeholder row and then fetches page 1.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mReviewItemList = new ArrayList<>();
        mAdapter = new ReviewAdapter(mReviewItemList,this);
        recyclerview.setAdapter(mAdapter);
        recyclerview.setHasFixedSize(true);
        mReviewItemList.add(null);
        mAdapter.notifyDataSetChanged();

        resetReviewList();
    }

    /**
     * The toolbar's up button closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests page 1 only when no request is in flight; otherwise nothing happens and pageCounter
     * is left unchanged.
     */
    private void resetReviewList() {
        if(loading) {
            loading = false;
            pageCounter = 1;

            new GetReviewsList().execute(pageCounter,mWorkerType);
        }

    }
}
