/*
 * Shows the contact hub: four module tiles arranged in rows of two, each opening the contact list
 * for its module. onCreate must run setAllModules, getActionView and addActionToScreen in that
 * order, because each one reads the list the previous one fills: module ids, then tile views, then
 * rows in the container. Each tile carries its module id as an Integer tag, and onClick passes
 * that id on to ContactInfoActivity. A broadcast receiver registered in onCreate and unregistered
 * in onDestroy closes the screen on logout.
 */
package com.alnora.myapartment.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ModuleItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int ADD_NEW_CONTACT_ACTION = 3;
    /**
     * Number of tiles per row before addActionToScreen starts a new row.
     */
    private static final int MAX_ITEM_IN_LAYOUT = 2;

    /**
     * Starts this screen from the given activity, using the intent built by getLaunchIntent.
     */
    public static void launch(Activity activity, String action) {
        Intent intent = getLaunchIntent(activity, action);
        activity.startActivity(intent);
    }

    public static Intent getLaunchIntent(Context context, String action) {
        Intent intent = new Intent(context, ContactsActivity.class);
        return intent;
    }

    private List<ModuleItem> itemToView;
    private List<Integer> modules;
    private Toolbar toolbar;
    private LinearLayout container;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is read right after the toolbar is set, so the action bar exists for
        // the up button.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        container = (LinearLayout) findViewById(R.id.container);
        itemToView = new ArrayList<ModuleItem>();
        setAllModules();
        getActionView();
        addActionToScreen();
        logOutCallReceiver();
    }

    // Module ids: 1 resident, 2 vendors, 3 staff, 4 managing committee
    private void setAllModules() {
        // The order in which ids are added here is the order in which the tiles appear.
        modules = new ArrayList<>();
        modules.add(1);
        modules.add(3);
        modules.add(2);
        modules.add(4);
    }

    /**
     * Fills rows with tiles and adds each row to container once it holds MAX_ITEM_IN_LAYOUT tiles.
     * Four tiles give two horizontal rows of two. Three tiles give a row of two and a row of one,
     * and the check after the loop adds that last row. Rows are vertical only when there are
     * exactly two tiles, which stacks both tiles in one row layout.
     */
    private void addActionToScreen() {
        int maxItemsToAdd = itemToView.size();
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(maxItemsToAdd == 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        int itemCounter = 0;
        for (Iterator<ModuleItem> iterator = itemToView.iterator(); iterator.hasNext(); ) {
            linearLayout.addView(iterator.next().getModuleView());
            if (++itemCounter == MAX_ITEM_IN_LAYOUT) {
                container.addView(linearLayout);
                // A fresh row is made with the same params, gravity and orientation as the first
                // one.
                linearLayout = new LinearLayout(getApplicationContext());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setOrientation(maxItemsToAdd == 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                itemCounter = 0;
            }
        }
        // Adds a partly filled last row. An empty row is skipped, which happens when the tile
        // count is zero or a multiple of MAX_ITEM_IN_LAYOUT.
        if (linearLayout.getChildCount() != 0) {
            container.addView(linearLayout);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the tiles register this listener, and each one has an Integer tag set in
        // getActionView; ids outside 1 to 4 do nothing.
        switch ((Integer) view.getTag()) {
            case 1:
                ContactInfoActivity.launch(this, 1);
                break;
            case 2:
                ContactInfoActivity.launch(this, 2);
                break;
            case 3:
                ContactInfoActivity.launch(this, 3);
                break;
            case 4:
                ContactInfoActivity.launch(this, 4);
                break;
        }
    }

    /**
     * Builds a clickable tile for each contact module and collects them in itemToView.
     */
    private void getActionView() {
        // Ids outside 1 to 4 make no tile. Each case sets the tag and listener that onClick
        // depends on, fills in the icon and title, and records the tile with its id.
        for (Integer item : modules) {
            switch (item) {
                case 1:
                    View residentContactLayout = getView();
                    residentContactLayout.setTag(item);
                    residentContactLayout.setOnClickListener(this);
                    LinearLayout residentColorContainer = (LinearLayout) residentContactLayout.findViewById(R.id.module_layout_color);
                    ImageView image = (ImageView) residentContactLayout.findViewById(R.id.module_image);
                    TextView itemNameview = (TextView) residentContactLayout.findViewById(R.id.module_title);
                    image.setImageResource(R.drawable.resident);
                    itemNameview.setText(getString(R.string.resident_contact_title));
                    itemToView.add(new ModuleItem(item, residentContactLayout));
                    break;
                case 3:
                    View staffVendorLayout = getView();
                    staffVendorLayout.setTag(item);
                    staffVendorLayout.setOnClickListener(this);
                    ImageView vendorImage = (ImageView) staffVendorLayout.findViewById(R.id.module_image);
                    TextView vendorItemNameview = (TextView) staffVendorLayout.findViewById(R.id.module_title);
                    vendorImage.setImageResource(R.drawable.staff_vendor_management);
                    vendorItemNameview.setText(R.string.staff_contact_title);
                    itemToView.add(new ModuleItem(item, staffVendorLayout));
                    break;
                case 2:
                    View vendorsLayout = getView();
                    vendorsLayout.setTag(item);
                    vendorsLayout.setOnClickListener(this);
                    ImageView booth_image = (ImageView) vendorsLayout.findViewById(R.id.module_image);
                    TextView booth_itemNameview = (TextView) vendorsLayout.findViewById(R.id.module_title);
                    booth_image.setImageResource(R.drawable.vendor_booth);
                    booth_itemNameview.setText(R.string.vendors_contact_title);
                    itemToView.add(new ModuleItem(item, vendorsLayout));
                    break;
                case 4:
                    View committeLayout = getView();
                    committeLayout.setTag(item);
                    committeLayout.setOnClickListener(this);
                    ImageView committe_image = (ImageView) committeLayout.findViewById(R.id.module_image);
                    TextView committeitemNameview = (TextView) committeLayout.findViewById(R.id.module_title);
                    committe_image.setImageResource(R.drawable.committee);
                    committeitemNameview.setText(R.string.manage_committe_contact_title);
                    itemToView.add(new ModuleItem(item, committeLayout));
                    break;

            }
        }
    }

    private View getView() {
        View view;
        // The view is inflated without a parent, so the root's XML layout params are dropped and
        // replaced below.
        view = LayoutInflater.from(this).inflate(R.layout.item_module, null);
        // Each tile fills its row and takes weight 1, so the tiles in a row share its width
        // equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;

        view.setLayoutParams(params);
        return view;
    }

    private void logOutCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens only for this logout action and closes the screen when it arrives.
        intentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
