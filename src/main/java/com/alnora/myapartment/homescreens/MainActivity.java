/*
 * Runs the home screen after login: a two-column grid of module tiles under a Home tab, a
 * MoreTabFragment under a More tab, and a toolbar menu that opens the other modules. On a fresh
 * start onCreate also starts a sync, sends a stored push token if the server lacks it, and opens
 * the gatekeeper screen for that role. The notifications item's title carries the unread count; a
 * broadcast receiver, onResume and showAccountNotification all call invalidateOptionsMenu, which
 * reruns onPrepareOptionsMenu to recount. An account notification can arrive through the starting
 * intent or through onNewIntent.
 */
package com.alnora.myapartment.homescreens;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alnora.myapartment.R;
import com.alnora.myapartment.assets.ResourcesList;
import com.alnora.myapartment.gatekeeper.NewGatekeeperActivity;
import com.alnora.myapartment.item.ItemObjects;
import com.alnora.myapartment.noticeboard.NoticeListActivity;
import com.alnora.myapartment.gcm.AsyncTaskForSendingRegIdToServer;
import com.alnora.myapartment.notification.NotificationList;
import com.alnora.myapartment.profile.ProfileScreen;
import com.alnora.myapartment.sos.MakeAlertActivity;
import com.alnora.myapartment.suggestions.SuggestionBoxActivity;
import com.alnora.myapartment.survey.SurveyListActivity;
import com.alnora.myapartment.sync.ApartmentSyncAdapter;
import com.alnora.myapartment.utility.Utility;

import java.util.Arrays;

/**
 * The home screen: the module grid (Home tab), the More tab, and the toolbar menu that opens the
 * other modules.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView homeMenu;
    private View moreContainer;
    private BroadcastReceiver notificationReceiver;

    public static void launch(Activity activity) {
        // the login screen closes itself on this broadcast
        activity.sendBroadcast(new Intent("com.alnora.myapartment.ACTION_LOGIN"));
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the old task, so Back from the home
        // screen leaves the app instead of returning to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        homeMenu = (RecyclerView) findViewById(R.id.home_menu);
        // Two columns: tiles fill rows left to right, so the two tiles below share the first row.
        homeMenu.setLayoutManager(new GridLayoutManager(this, 2));
        // The third argument is the tile's menu id, which picks its colour and what a tap opens;
        // here 1 goes with complaints and 6 with contacts.
        homeMenu.setAdapter(new MenuRecyclerViewAdapter(this, Arrays.asList(
                new ItemObjects(getString(R.string.menu_complaints), R.drawable.ic_menu_complaint, 1),
                new ItemObjects(getString(R.string.menu_contacts), R.drawable.ic_menu_contacts, 6))));
        moreContainer = findViewById(R.id.more_container);
        // The More tab's content lives in more_container; the tab listener below only toggles its
        // visibility.
        getSupportFragmentManager().beginTransaction().replace(R.id.more_container, new MoreTabFragment()).commit();

        TabLayout tabs = (TabLayout) findViewById(R.id.home_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_home));
        tabs.addTab(tabs.newTab().setText(R.string.tab_more));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is Home and 1 is More; after any selection exactly one of the two
                // views is visible.
                homeMenu.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                moreContainer.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Set up on every creation, while the immediate sync below runs only on a fresh start, not
        // on recreation after rotation.
        ApartmentSyncAdapter.initializeSyncAdapter(this);
        // logout empties the local tables: each login fills them again at once
        if (savedInstanceState == null)
            ApartmentSyncAdapter.syncImmediately(this);

        // the push token waits in "fcmToken" until the server has it
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String token = prefs.getString("fcmToken", null);
        // Both conditions must hold: a token has been stored and the server has not yet been
        // marked as having it.
        if (!prefs.getBoolean("sentTokenToServer", false) && token != null)
            new AsyncTaskForSendingRegIdToServer(this, token).execute();

        // the messaging service sends this after storing a push
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Recounts unread entries through onPrepareOptionsMenu, so the menu title follows
                // new pushes while this screen is open.
                invalidateOptionsMenu();
            }
        };
        // Paired with unregisterReceiver in onDestroy; the two must stay matched for the receiver
        // not to outlive the activity.
        registerReceiver(notificationReceiver, new IntentFilter("com.alnora.myapartment.ACTION_NOTIFICATION"));
        // Handles a fresh start from an account notification; onNewIntent handles a home screen
        // that is already running.
        showAccountNotification(getIntent());
        // a gatekeeper's device (its resource chosen in ResourceList) works from the gatekeeper tiles
        if (savedInstanceState == null && (Utility.getRoleId(this) & 0x20) > 0)
            NewGatekeeperActivity.launch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras rather than those
        // of the first launch.
        setIntent(intent);
        showAccountNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from NotificationList or an opened notification may have changed the unread
        // count.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    /** An account notification (type 2: role expired, new resident registered) opens the home screen with its message. */
    private void showAccountNotification(Intent intent) {
        // The role-expired bundle is checked first; if both were present, only that one would be
        // shown.
        Bundle bundle = intent.getBundleExtra("bundleroleexpired");
        if (bundle == null)
            bundle = intent.getBundleExtra("bundlnewresidentregisterd");
        if (bundle == null)
            return;
        // "notification_message" holds the stored NotificationId, so the matching type 2 entry is
        // marked read before the dialog opens, and the system notification with id 2 is then
        // cancelled.
        NotificationList.setNotificationRead(this, 2, bundle.getInt("notification_message"));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
        Utility.showMessageDialog(this, bundle.getString("message"));
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int unread = NotificationList.getUnreadCount(this);
        // Zero unread shows the plain title; otherwise the count fills the format string, e.g. 3
        // unread gives action_notifications_unread formatted with 3.
        menu.findItem(R.id.action_notifications).setTitle(unread == 0 ? getString(R.string.action_notifications)
                : getString(R.string.action_notifications_unread, unread));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true to consume the tap; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivity(new Intent(this, ProfileScreen.class));
                return true;
            case R.id.action_sos:
                MakeAlertActivity.launch(this);
                return true;
            case R.id.action_surveys:
                SurveyListActivity.launch(this);
                return true;
            case R.id.action_resources:
                ResourcesList.launch(this);
                return true;
            case R.id.action_notices:
                startActivity(new Intent(this, NoticeListActivity.class));
                return true;
            case R.id.action_suggestions:
                startActivity(new Intent(this, SuggestionBoxActivity.class));
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationList.class));
                return true;
            case R.id.action_gatekeeper:
                NewGatekeeperActivity.launch(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
