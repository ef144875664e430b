/*
 * Shows notification types the user can select to filter the notification list. The choice is
 * returned by starting NotificationList with a "bundle" extra whose "notificationfilter" entry is
 * either the item list or null. If the launching intent already carries a list under that key,
 * that list is shown as is, so earlier selections reappear; otherwise seven fresh items are built.
 * Leaving with nothing selected, by back, the toolbar arrow or the Filter button, sends null; with
 * a selection, back and the arrow first ask through a dialog. A receiver registered in onCreate
 * closes the screen on a logout broadcast.
 */
package com.alnora.myapartment.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alnora.myapartment.R;

import java.util.ArrayList;

public class NotificationFiflerActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Button btnFilter, btnClear;
    NotificationFilteradapter notificationFilteradapter;
    ArrayList<Notification_FilterItem> notification_filterItems;
    private boolean isFilterCleared = false;
    private BroadcastReceiver mBroadcastReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_fifler);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Filter");
        recyclerView = (RecyclerView)findViewById(R.id.filter_value_listview1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        notification_filterItems = new ArrayList<>();
        // Replaced by setView or setAlreadyApplyFilter once the incoming bundle has been read.
        notificationFilteradapter = new NotificationFilteradapter(notification_filterItems);
        recyclerView.setAdapter(notificationFilteradapter);
        // The launching intent must carry a "bundle" extra. A missing "notificationfilter" entry
        // reads as null and leads to setView.
        Bundle bundle1 = getIntent().getBundleExtra("bundle");
        notification_filterItems = (ArrayList<Notification_FilterItem>) bundle1.getSerializable("notificationfilter");
        if(notification_filterItems != null){
            setAlreadyApplyFilter();
        } else {
            setView();
        }
        btnFilter = (Button) findViewById(R.id.btn_filter);
        btnClear = (Button) findViewById(R.id.btn_clear);

        btnFilter.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        logOutCallReceiver();
    }

    @Override
    public void onBackPressed() {
        // With any item selected, the dialog decides what happens; otherwise NotificationList is
        // started with a null "notificationfilter" entry.
        if (isCheckedWorker()) {
            showMessageDialog(this);
        } else {
            Intent intent = new Intent(getApplicationContext(), NotificationList.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("notificationfilter", null);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            // The toolbar up arrow follows the same rules as the back key.
            case android.R.id.home:
                if (isCheckedWorker()) {
                    showMessageDialog(this);
                } else {
                    Intent intent = new Intent(getApplicationContext(), NotificationList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notificationfilter", null);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void setView(){


        // Builds fresh items in this fixed order; each item's selection state is whatever a new
        // Notification_FilterItem starts with.
        notification_filterItems = new ArrayList<>();
        String notification_type_list[] = {"Unread Notification","Ticket","Account","Suggestion","Notice Board","Gatekeeper","Resource Status"};
        for(int i=0;i<notification_type_list.length;i++) {
            Notification_FilterItem notification_filterItem = new Notification_FilterItem();
            notification_filterItem.setName(notification_type_list[i]);
            notification_filterItems.add(notification_filterItem);
        }
        notificationFilteradapter = new NotificationFilteradapter(notification_filterItems);
        recyclerView.setAdapter(notificationFilteradapter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in logOutCallReceiver, which onCreate always calls.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void logOutCallReceiver() {

        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action closes the screen without starting NotificationList.
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive","Logout in progress");
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void setAlreadyApplyFilter(){
        String notification_type_list[] = {"Unread Notification","Ticket","Account","Suggestion","Notice Board","Gatekeeper","Resource Status"};
        for(int i=0;i<notification_type_list.length;i++) {
            Notification_FilterItem notification_filterItem = new Notification_FilterItem();
            notification_filterItem.setName(notification_type_list[i]);
        }
        // Reuses the list from the incoming bundle, so items keep their earlier selected flags.
        notificationFilteradapter = new NotificationFilteradapter(notification_filterItems);
        recyclerView.setAdapter(notificationFilteradapter);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_filter:
                // With nothing selected, Filter behaves like leaving: NotificationList gets a null
                // entry instead of a list with nothing selected.
                if (isCheckedWorker()) {
                    applyFilter();
                } else {
                    Intent intent = new Intent(getApplicationContext(), NotificationList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notificationfilter", null);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btn_clear:
                clearFilter();
                break;
        }
    }
    /**
     * Unselects every item and keeps the screen open; the list itself is not rebuilt.
     */
    private void clearFilter() {
        isFilterCleared = true;
        for (Notification_FilterItem model : notification_filterItems) {
            model.setSelected(false);
        }
        notificationFilteradapter.notifyDataSetChanged();

    }

    private void applyFilter() {
        Intent intent = new Intent(NotificationFiflerActivity.this, NotificationList.class);
        Bundle bundle = new Bundle();
        // The whole list is sent, selected and unselected items alike; each item's selection
        // travels as its own flag.
        bundle.putSerializable("notificationfilter", notification_filterItems);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }
    private void showMessageDialog(Activity activity) {
        try {
            // Because NullPointerException and BadTokenException are caught, a dialog that cannot
            // be shown leaves the screen open with nothing else happening.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,
                    R.style.AppTheme_Dialog);
            alertDialog.setMessage("Your Filter selection will go away")
                    .setTitle("Exit Filter ?")
                    .setPositiveButton("APPLY & EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the current list, as the Filter button does when something is
                            // selected.
                            applyFilter();
                        }
                    })
                    .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Discards the selection by sending a null entry.
                            Intent intent = new Intent(getApplicationContext(), NotificationList.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("notificationfilter", null);
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            activity.finish();

                        }
                    });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } catch (NullPointerException ex) {
        } catch (WindowManager.BadTokenException ex) {
        }
    }

    private boolean isCheckedWorker() {
        // Returns true as soon as one item is selected; an empty list gives false.
        for (Notification_FilterItem model : notification_filterItems) {
            if (model.isSelected())
                return true;
        }

        return false;
    }
}
