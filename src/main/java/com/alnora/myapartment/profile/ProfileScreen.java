/*
 * Shows the signed-in user's profile: a collapsing app bar with avatar and name above an account
 * tab and a settings tab in a view pager. On creation the name and picture are first drawn from
 * the user info cached in default shared preferences. GetProfileInfo then posts the session id to
 * the selected server, stores the returned data under the user_info key and redraws from it. A
 * "logout" reply instead wipes the stored session and complaint rows and opens the welcome screen.
 * A logout broadcast, registered in onCreate and unregistered in onDestroy, closes the activity,
 * and returning from EditProfile rebuilds the tabs and redraws from the cache.
 */
package com.alnora.myapartment.profile;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileScreen extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Replaced in onActivityResult so that both tab fragments are created again after an edit.
     */
    TabsAdapter mTabsAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppBarLayout appbarLayout;
    private CircleImageView mProfileImage;
    private AppCompatTextView userName;
    private BroadcastReceiver mBroadcastReceiver;
    private FloatingActionButton fabEditProfile;
    private CoordinatorLayout mCoordinatorLayout;
    private String profileImageSharedPrefernces;
    /**
     * Share of the app bar's total scroll range, in percent, at which avatar and name shrink away;
     * with a 400 px range that is an offset of -80.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 20;
    /**
     * Tracks the current avatar state so each shrink or grow animation starts once per crossing of
     * the threshold, not on every offset callback.
     */
    private boolean mIsAvatarShown = true;
    private Boolean canEditProfile = false;
    SharedPreferences sharedPreferences;
    /**
     * Total collapse range of the app bar, read in onCreate and read again in onOffsetChanged
     * while it is still 0.
     */
    private int mMaxScrollSize;
    /**
     * Request code that onActivityResult matches to know the EditProfile screen has closed.
     */
    private static final int ACTION_START_EDIT_PROFILE = 1;
    private int[] tabIcons = {
            R.drawable.ic_person_white_18dp,
            R.drawable.ic_settings_white_18dp,
            R.drawable.more_icon_md
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);

        // Kept in a field because the background task and setUserProfileAndName read the selected
        // server index from it.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        userName = (AppCompatTextView) findViewById(R.id.userNameProfile);
        tabLayout = (TabLayout) findViewById(R.id.materialup_tabs);
        viewPager = (ViewPager) findViewById(R.id.materialup_viewpager);
        appbarLayout = (AppBarLayout) findViewById(R.id.materialup_appbar);
        mProfileImage = (CircleImageView) findViewById(R.id.materialup_profile_image);
        fabEditProfile = (FloatingActionButton) findViewById(R.id.fab_edit_profile);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        //Setting the toolbar for this activity
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        fabEditProfile.setOnClickListener(this);


        appbarLayout.addOnOffsetChangedListener(this);
        mMaxScrollSize = appbarLayout.getTotalScrollRange();
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mTabsAdapter);
        // setupWithViewPager builds one tab per adapter page, so icons can only be set afterwards;
        // tabs 0 and 1 exist because the adapter's getCount returns 2.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_account_icon);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_setting_icon);
        // Position here is the leftmost page on screen, so the edit button stays visible while any
        // part of the account tab shows and is shrunk and hidden once the settings tab fills the
        // pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position==0){
                    fabEditProfile.animate().scaleY(1).scaleX(1).start();
                    fabEditProfile.setVisibility(View.VISIBLE);
                }
                else {
                    fabEditProfile.animate().scaleY(0).scaleX(0).setDuration(200).start();
                    fabEditProfile.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Draws the cached name and picture at once, before the server refresh below can replace
        // them.
        setUserProfileAndName(false);
        // GetProfileInfo is abstract, so an empty anonymous subclass is created; no parameters are
        // passed because doInBackground ignores them.
        GetProfileInfo getProfileInfo=new GetProfileInfo() {};
        getProfileInfo.execute();
        logOutCallReceiver();
    }
    /**
     * Registers a receiver for the logout action that finishes this screen; the matching
     * unregister is in onDestroy, so this must run exactly once per onCreate.
     */
    private void logOutCallReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive","Logout in progress");
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver,filter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in logOutCallReceiver.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();


    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.fab_edit_profile){
            Intent intent=new Intent(this,EditProfile.class);
            startActivityForResult(intent,ACTION_START_EDIT_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==ACTION_START_EDIT_PROFILE){
            mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(mTabsAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_account_icon);
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_setting_icon);
            setUserProfileAndName(false);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        int currentScrollPercentage = (Math.abs(offset)) * 100
                / mMaxScrollSize;

        if (currentScrollPercentage >= PERCENTAGE_TO_ANIMATE_AVATAR) {
            if (mIsAvatarShown) {
                mIsAvatarShown = false;
                mProfileImage.animate().scaleY(0).scaleX(0).setDuration(200).start();
                userName.animate().scaleY(0).scaleX(0).setDuration(200).start();
            }
        }

        // At exactly 20 percent both conditions hold, so the shrink started just above is followed
        // by a grow in the same call.
        if (currentScrollPercentage <= PERCENTAGE_TO_ANIMATE_AVATAR) {
            if (!mIsAvatarShown) {
                mIsAvatarShown = true;
                mProfileImage.animate().scaleY(1).scaleX(1).start();
                userName.animate().scaleY(1).scaleX(1).start();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            // The toolbar's up arrow closes this screen like back does.
            case  android.R.id.home:finish();return true;
            default: return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Fetches the profile on a worker thread and applies it on the UI thread; result is reset at
     * the start of each run and stays null on any failure, which onPostExecute reports as an
     * unreachable server.
     */
    abstract class GetProfileInfo extends AsyncTask<String, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected String doInBackground(String... params) {
            result = null;
            //which server is selected
            int serverPositionPreference = sharedPreferences.getInt("selectedUrlPosition", 0);
            String url = Utility.URLList[serverPositionPreference];
            String requestURL = url.concat(Utility.getProfileInfoURL());
            HttpURLConnection httpURLConnection = null;
            try {
                // The session id is sent twice: as the Cookie header and as the form field
                // sessionId in the body.
                String sessionId = Utility.getPreferredSessionId(ProfileScreen.this);
                URL _url = new URL(requestURL);
                httpURLConnection = (HttpURLConnection) _url.openConnection();
                httpURLConnection.setReadTimeout(10000 /* milliseconds */);
                httpURLConnection.setConnectTimeout(15000 /* milliseconds */);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Cookie", sessionId);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                ContentValues values = new ContentValues();
                values.put("sessionId", sessionId);

                // The form body must be written and its stream closed before getInputStream, which
                // sends the request and waits for the reply.
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                //getting params
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                httpURLConnection.connect();
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                //got response from server
                try {
                    // Reads the whole reply line by line with a buffer of 8 chars, appending a
                    // newline after each line.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    // Only set once the full body has been read, so a read error leaves result
                    // null.
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {

            } catch (NullPointerException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject jsonObject;
            String responceString = "";
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
                    responceString = jsonObject.getString("result");
                    JSONObject jsonObjectRes = new JSONObject(responceString);
                    String response = jsonObjectRes.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        try {
                            // The data object is cached as a string; if it is missing, the editor
                            // still applies and the header is redrawn from whatever was cached
                            // before.
                            String personInfo = jsonObjectRes.getString("data");
                            editor.putString(getResources().getString(R.string.user_info), personInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        editor.apply();//save user info
                        // Redraws name and picture from the data just stored.
                        setUserProfileAndName(true);
                    } else if (response.equalsIgnoreCase("logout")) {
                        // The server ended the session: ids reset to -1, session id and user info
                        // emptied, login status set to 0, token-sent flag cleared, every complaint
                        // row deleted with no selection, then the welcome screen is launched.
                        SharedPreferences preferences1;
                        preferences1 = PreferenceManager.getDefaultSharedPreferences(ProfileScreen.this);
                        SharedPreferences.Editor editor = preferences1.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI,null,null);
                        WelcomeScreen.launch(ProfileScreen.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {

                }
            } else {
                // Reached when doInBackground returned null, whether from a network error or a
                // read failure.
                Snackbar.make(mCoordinatorLayout, "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }


    /**
     * A state pager adapter destroys off-screen fragments and keeps their saved state instead of
     * holding them all.
     */
    class TabsAdapter extends FragmentStatePagerAdapter {

        public TabsAdapter(FragmentManager mgr){
            super(mgr);
        }

        @Override
        public Fragment getItem(int pos) {
            // on below line we check the position
            // and return the fragment accordingly.
            switch(pos){
                case 0:
                    return new AccountTabFragment();

                case 1:
                    return new SettingTabFragment();

            }

            // getCount is 2, so the pager asks only for positions 0 and 1 and never receives this
            // null.
            return null;
        }

        @Override
        public int getCount() {
            // this method returns the size of fragments.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int pos){
            // tabs show icons only
            return null;
        }
    }

    /**
     * Fills the header from the cached user info: nothing changes when it is empty, and a missing
     * key or null value throws, is caught, and leaves the views as they were. The picture is
     * requested from the selected server's profile picture path with the file name encoded as a
     * query, e.g. "my pic.jpg" gives "?name=my%20pic.jpg"; both values of downloadProfilePics load
     * it the same way when the name is non-empty, showing the blank placeholder until it arrives.
     */
    private void setUserProfileAndName(boolean downloadProfilePics){
        try {
            String userInfo = Utility.getUserInfo(this);
            if (!userInfo.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(userInfo);
                String _name = jsonObject.getString("personFirstName") + " " + jsonObject.getString("personLastName");
                String profileURL = jsonObject.getString("personProfilePics");
                userName.setText(_name);

                //get the profile picture from server
                int serverPositionPreference = sharedPreferences.getInt("selectedUrlPosition", 0);
                String url = Utility.URLList[serverPositionPreference];
                String requestURL = url.concat(Utility.getProfilePicURL());
                //set profile pics
                if ( downloadProfilePics){
                    if (profileURL != null &&  !profileURL.equalsIgnoreCase("")) {
                        requestURL = requestURL + "?name=" + Uri.encode(profileURL);
                        //load from server
                        Glide.with(getApplicationContext()).load(requestURL).placeholder(R.drawable.blank_profile_white_100).dontAnimate().into(mProfileImage);
                    }
                } else if (profileURL!=null && !profileURL.equalsIgnoreCase("")){
                    requestURL=requestURL+"?name="+Uri.encode(profileURL);
                    //load from server
                    Glide.with(getApplicationContext()).load(requestURL).placeholder(R.drawable.blank_profile_white_100).dontAnimate().into(mProfileImage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

}
