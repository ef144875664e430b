/*
 * Shows notices as swipeable detail pages. The screen opens either from a list, with the notices
 * passed in the intent, or from a notification that carries only a notice id. For a list, onCreate
 * builds the pager directly. For a notification, it runs GetNoticeBoard, which posts the session
 * to the server, caches the returned array, parses it into NoticeBoardItem objects and opens the
 * pager at the notice whose id matches. The server reply can also log the user out. A logout
 * broadcast receiver, registered in onCreate and removed in onDestroy, finishes the screen.
 */
package com.alnora.myapartment.noticeboard;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBoardActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    ViewPager viewPager;
    SharedPreferences sharedPreferences;
    private int setNotificationIschecked = 0;
    /**
     * Notice id taken from the notification bundle, which GetNoticeBoard looks for in the fetched
     * list. It stays 0 when the screen is opened from a list.
     */
    private int noticeIdFromNotification = 0;
    /**
     * Used both as the intent extra key of the wrapping bundle and as the key of the list inside
     * that bundle.
     */
    static public String EXTRA_NOTICE_LIST = "extraNoticeList";
    static public String EXTRA_CLICKED_ITEM_POSITION = "clickedItemPosition";
    /**
     * Set to the index of the last fetched notice after a successful fetch, and -1 until then.
     */
    int last_noitice_position = -1;

    /**
     * Starts this screen with the extras built by getLaunchIntent.
     */
    public static void launch(Context context, List<NoticeBoardItem> noticeBoardItems, int clcikedItemPosition) {
        context.startActivity(getLaunchIntent(context, noticeBoardItems, clcikedItemPosition));
    }

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List implementation
     * such as ArrayList, or the cast throws ClassCastException.
     */
    public static Intent getLaunchIntent(Context context, List<NoticeBoardItem> noticeBoardItems, int clcikedItemPosition) {
        Intent intent = new Intent(context, NoticeBoardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_NOTICE_LIST, (Serializable) noticeBoardItems);
        bundle.putInt(EXTRA_CLICKED_ITEM_POSITION, clcikedItemPosition);
        intent.putExtra(EXTRA_NOTICE_LIST, bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_noticeBoard);
        progressBar.setVisibility(View.GONE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        // The list extra takes precedence, and the notification path runs only when it is absent.
        // With neither extra, no pager is set up.
        if (intent != null && intent.hasExtra(EXTRA_NOTICE_LIST)) {
            Bundle noticeBoardBundle = intent.getBundleExtra(EXTRA_NOTICE_LIST);
            if (noticeBoardBundle != null) {
                // Unchecked cast back to the list written by getLaunchIntent.
                List<NoticeBoardItem> noticeBoardItems = (List<NoticeBoardItem>) noticeBoardBundle.getSerializable(EXTRA_NOTICE_LIST);
                int clcikedItemPosition = noticeBoardBundle.getInt(EXTRA_CLICKED_ITEM_POSITION);
                setUI(clcikedItemPosition, noticeBoardItems);
            }
        }
        else if (intent!= null && intent.hasExtra("bundleNoticeId")) {
            Bundle bundle = intent.getBundleExtra("bundleNoticeId");
            if (bundle != null) {
                setNotificationIschecked = bundle.getInt("isChecked");
                noticeIdFromNotification = bundle.getInt("noticeId");
                notificationId=bundle.getInt("id");
                // GetNoticeBoard is abstract, so an empty anonymous subclass is created. The fetch
                // runs in the background, and the pager is built later in onPostExecute.
                new GetNoticeBoard() {
                }.execute();
            }
        }
        // Both paths clear notification 4; the stored notifications of other modules stay.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4);
        logOutCallReceiver();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Any broadcast with the app's logout action closes this screen while it is alive.
     */
    private void logOutCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Opens the pager at the given position: the tapped notice, or the one the notification names.
     */
    private void setUI(int clcikedItemPosition, List<NoticeBoardItem> noticeBoardItems) {
        // Reached either from onCreate or from onPostExecute after a fetch. Each call builds a
        // fresh adapter over the given list.
        viewPager = (ViewPager) findViewById(R.id.notice_board_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), noticeBoardItems);
        viewPager.setAdapter(adapter);
        // ViewPager clamps an out-of-range position to the first or last page.
        viewPager.setCurrentItem(clcikedItemPosition);
    }
    int notificationId=0;

    /**
     * Each page is a new NoticeBoardFragment that receives its notice as the "item" argument. A
     * state pager adapter may destroy off-screen fragments and later recreate them through
     * getItem.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<NoticeBoardItem> boardItemList;
        private Fragment mNoticeBoardDetailFragment;

        public ViewPagerAdapter(FragmentManager fm, List<NoticeBoardItem> noticeBoardItems) {
            super(fm);
            boardItemList = noticeBoardItems;
        }

        @Override
        public Fragment getItem(int position) {
            // The field holds only the most recently created page, which need not be the visible
            // one.
            mNoticeBoardDetailFragment = new NoticeBoardFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", boardItemList.get(position));
            mNoticeBoardDetailFragment.setArguments(bundle);
            return mNoticeBoardDetailFragment;
        }

        @Override
        public int getCount() {
            return boardItemList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are the notice titles.
            return boardItemList.get(position).getTitle();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Fetches today's notices from the server for the notification path. doInBackground returns
     * the raw body or null, and onPostExecute parses it on the main thread.
     */
    abstract class GetNoticeBoard extends AsyncTask<String, Void, String> {
        InputStream inputStream = null;
        StringBuilder stringBuilder = null;
        String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A NullPointerException here is swallowed, so the fetch still starts.
            try {
                progressBar.setVisibility(View.VISIBLE);
            }catch (NullPointerException e){}
        }

        @Override
        protected String doInBackground(String... params) {
            result = null;
            // Same preference index as the profile picture URL in GoingAndInterestedViewHolder,
            // with 0 as the default.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String link = Utility.URLList[selectedUrlPosition];
            link = link.concat(Utility.getNoticeListForTodayURL());
            HttpURLConnection urlConnection = null;
            try {
                String sessionId = Utility.getPreferredSessionId(NoticeBoardActivity.this);
                URL url = new URL(link);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // The session id is sent both as the Cookie header and as a form field in the
                // body.
                urlConnection.setRequestProperty("Cookie", sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ContentValues nameValuePairs = new ContentValues();
                nameValuePairs.put("sessionId", sessionId);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The form body must be written before getInputStream sends the request.
                writer.write(Utility.getQuery(nameValuePairs));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                // An HTTP error status makes getInputStream throw IOException, which is caught
                // below.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    // The body is decoded as UTF-8, and a newline is appended after every
                    // line. The first read is appended unconditionally, so an empty body becomes
                    // the text "null\n" rather than null, and then fails JSON parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.append(reader.readLine() + "\n");
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.d("log_tag", "Error converting result " + e.toString());
                }
            } catch (NullPointerException e) {
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, releasing the connection once the body has
                // been read.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Null means the request or read failed in doInBackground.
                if (result == null) {
                    String msg = "Server not reachable. Please check your internet connectivity or try after sometime.";
                    Utility.showMessageDialogForNoRecord(NoticeBoardActivity.this, msg);
                    progressBar.setVisibility(View.GONE);
                } else {
                    try {
                        progressBar.setVisibility(View.GONE);
                        // The reply is nested: the outer "result" value holds an object with
                        // "response", "data" and an optional "roleId". getString also returns an
                        // object's text, so "result" may be either a nested object or a string
                        // holding one.
                        JSONObject jsonObject = new JSONObject(result);
                        result = jsonObject.getString("result");
                        String msg = null;
                        jsonObject = new JSONObject(result);
                        result = jsonObject.getString("response");
                        if (result.equalsIgnoreCase("success")) {
                            JSONArray noticeArray = jsonObject.getJSONArray("data");
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = pref.edit();
                            // The raw array is cached under noticeBoardInfo before parsing, so it
                            // is kept even if a later item fails to parse.
                            editor.putString("noticeBoardInfo", noticeArray.toString());
                            editor.apply();
                            List<NoticeBoardItem> listItems = new ArrayList<>();
                            // The flag separates a real match at index 0 from the default
                            // lastIndex of 0.
                            boolean gotlastIndex=false;
                            int lastIndex = 0;
                            // Every key is required. One missing or mistyped field throws
                            // JSONException, which drops the whole list and is reported below.
                            for (int Index = 0; Index < noticeArray.length(); Index++) {
                                NoticeBoardItem noticeBoardItem = NoticeBoardItem.fromJson(noticeArray.getJSONObject(Index));
                                listItems.add(noticeBoardItem);
                                // When ids repeat, the last matching index wins.
                                if(noticeBoardItem.getNoticeId()==noticeIdFromNotification) {
                                    lastIndex = Index;
                                    gotlastIndex = true;
                                }
                            }
                            last_noitice_position=noticeArray.length()-1;
                            // Only a match opens the pager. Otherwise the notification with that
                            // id is cancelled and its stored message under module6 is removed.
                            if (gotlastIndex) {
                                setUI(lastIndex, listItems);
                            } else {
                                NotificationManager notificationManager = (NotificationManager)
                                        getSystemService(Context.NOTIFICATION_SERVICE);
                                // The notice id is used as the notification id here.
                                notificationManager.cancel(noticeIdFromNotification);
                                deleteNotificationMessage("module6", noticeIdFromNotification);
                                if (noticeArray.length() != 0)
                                    Utility.showMessageDialogForNoRecord(NoticeBoardActivity.this, "Record is not available on server.");
                            }
                            Boolean isRoleChange = false;
                            // A roleId different from the stored role starts a LogOut, while an
                            // absent roleId never does.
                            if (jsonObject.has("roleId")) {
                                int roleId = jsonObject.getInt("roleId");
                                if (roleId != Utility.getRoleId(NoticeBoardActivity.this))
                                    isRoleChange = true;

                            }
                            if (isRoleChange) {
                                LogOut logOut = new LogOut(NoticeBoardActivity.this, false);
                            }
                            // An empty array also finds no match above; its dialog is shown here
                            // instead of there.
                            if (jsonObject.getJSONArray("data") != null && jsonObject.getJSONArray("data").length() == 0) {
                                Utility.showMessageDialogForNoRecord(NoticeBoardActivity.this,
                                        "Record is not available on server.");
                            }
                        } else if (result.equalsIgnoreCase("logout")) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NoticeBoardActivity.this);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putInt(getResources().getString(R.string.user_id), -1);
                            editor.putInt(getResources().getString(R.string.role_id), -1);
                            editor.putString(getResources().getString(R.string.j_session_id), "");
                            editor.putInt(getResources().getString(R.string.login_status), 0);
                            editor.putString(getResources().getString(R.string.user_info), "");
                            editor.putBoolean("sentTokenToServer", false);
                            editor.apply();
                            //Delete Complaint table data
                            getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                            WelcomeScreen.launch(NoticeBoardActivity.this);
                            finish();
                        } else {
                            msg = "Server not reachable. Please check your internet connectivity or try after sometime.";
                            Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.showMessageDialogForNoRecord(NoticeBoardActivity.this,
                                "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                }
            } catch (NullPointerException e) {
            }
        }
    }
    /**
     * Removes from the module's stored notification strings every entry whose data.noticeId equals
     * id, then saves the list back. If any entry fails to parse or lacks that field, the catch
     * saves an empty list, dropping every stored message of that module.
     */
    private void deleteNotificationMessage(String module_number, int id) {
        try {
            ArrayList<String> notificationMessages = Utility.getArray(module_number, this);
            int deletedId;
            for (int Index = 0; Index < notificationMessages.size(); Index++) {
                JSONObject jsonObject = new JSONObject(notificationMessages.get(Index).toString());
                JSONObject jsonData = jsonObject.getJSONObject("data");
                deletedId = jsonData.getInt("noticeId");
                // For example, stored ids [5, 5, 7] with id 5: index 0 is removed, the step back
                // rechecks index 0 (now 5) and removes it too, leaving [7].
                if (id == deletedId) {
                    notificationMessages.remove(Index);
                    // step back so the element shifted into this slot is checked too
                    Index--;
                }
            }
            Utility.saveArray(module_number, notificationMessages, this);
        } catch (Exception e) {
            Utility.saveArray(module_number, new ArrayList<String>(), this);
            e.printStackTrace();
        }
    }
}
