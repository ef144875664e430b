/*
 * Hosts the gatekeeper screens: a tabbed pager whose pages depend on the module_type extra (1 a
 * material page, 2 visitor and expecting-visitor pages, 3 staff and vendor pages, 6 a resource
 * check-in log), an add button whose visibility follows the stored role bits and the current page,
 * and a background task that toggles a staff or vendor check-in on the server. Listeners register
 * here in four lists, and onActivityResult routes each request code to the matching list. After a
 * successful toggle, the check-in task also notifies the resident and staff/vendor lists. onCreate
 * creates those lists, so registration only takes effect after it runs. onCreate also registers a
 * logout broadcast receiver, which onDestroy removes.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.complain.FilterDefaultMultipleListModel;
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

/**
 * Implements View.OnClickListener for the add button, and CheckInClickListener so that list items
 * can trigger a server-side check-in or check-out through ChangeState.
 */
public class GatekeeperActivity extends AppCompatActivity implements View.OnClickListener,
        CheckInClickListener {

    private CoordinatorLayout coordinatorLayout;

    private Toolbar toolbar;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to choose which
     * listener list to notify, e.g. both 1 and 2 go to the visitor listeners.
     */
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
    private static final int ACTION_START_NEW_VISITOR_ACTIVITY = 1;
    private static final int ACTION_START_NEW_STAFF_ACTIVITY = 3;
    private static final int ACTION_START_NEW_VENDOR_ACTIVITY = 4;
    private static final int ACTION_START_QR_READER_ACTIVITY = 5;
    /**
     * Result code the QR reader returns on a scan; it shares the value 5 with the request code,
     * and both must match before the scanned bundle is read.
     */
    private static final int RESULT_CODE_QR_READER_ACTIVITY = 5;
    private FloatingActionButton fabAdd;
    private static final int ACTION_START_NEW_RSIDENT_ACTIVITY = 8;
    private ViewPager viewPager;
    private ViewPagerAdapter mAdapterViewPagerAdapter;
    private List<Fragment> mFragmentList;
    private List<String> mFragmentTitleList;
    private TabLayout tabLayout;
    /**
     * Index of the page last reported by onPageScrolled; onClick reads it to decide what the add
     * button does on the current page.
     */
    private int VISITOR_POSITION = 0;
    /**
     * Selects which pages setupViewPager builds; it stays 2 unless the launching Intent carries
     * module_type.
     */
    private int moduleType = 2;
    /**
     * These lists are created in onCreate; until then the register methods ignore calls because of
     * their null checks.
     */
    private List<VisitorListDataUpdateListener> mListeners;
    private List<StaffVendorListDataUpdateListener> mStaffVendorListeners;
    private List<ResidentListDataUpdateListener> mResidentListeners;
    private List<MaterialListDataUpdateListener> materialListUpdateListeners;
    private static final int ADD_NEW_MATERIALITEM_ACTIVITY = 29;

    private ActionBar actionBar;
    private int setNotificationIschecked;
    private int tabPosition;
    private static final int ADD_EXPECTING_VISITOR_ACTIVITY = 29;
    /**
     * Check-in status values, as sent to and read from the server; ChangeState posts the opposite
     * of the item's current status.
     */
    private static final int CHECK_IN_STATE = 1;
    private static final int CHECK_OUT_STATE = 2;
    private BroadcastReceiver mBroadcastReceiver;
    private List<FilterDefaultMultipleListModel> categorySelected;
    private List<FilterDefaultMultipleListModel> statusSelected;

    /**
     * Starts a fresh ChangeState with five integers in the order doInBackground reads them: role,
     * person id, current status, acting user id, check-in id. An AsyncTask can execute only once,
     * so each click needs a new instance.
     */
    @Override
    public void checkInClicked(int personRole, int position, StaffListItem mStaffListItemList) {
        // ChangeState is abstract but declares no abstract methods, so an empty anonymous subclass
        // is enough to instantiate it.
        ChangeState mChangeState = new ChangeState() {
        };
        mChangeState.execute(personRole, mStaffListItemList.getPersonId(), mStaffListItemList.getStatus(),
                Utility.getUserId(getApplicationContext()), mStaffListItemList.getCheckInId());

    }

    /**
     * Interface definition for receiving changes to the visitor data.
     */
    public interface VisitorListDataUpdateListener {
        /**
         * called when the visitor data has been updated.
         */
        void onVisitorDataUpdate(Intent data, int resultCode, int requestCode);

    }

    /**
     * registers a listener of type {@link VisitorListDataUpdateListener}.
     *
     * @param l VisitorListDataUpdateListener instance.
     */
    public synchronized void registerDataUpdateListener(VisitorListDataUpdateListener l) {
        // A registration made before onCreate has created the list is dropped instead of throwing.
        if (mListeners != null)
            mListeners.add(l);
    }

    /**
     * removes a previously registered listener.
     *
     * @param l VisitorListDataUpdateListener instance.
     */
    public synchronized void unregisterDataUpdateListener(VisitorListDataUpdateListener l) {
        mListeners.remove(l);
    }

    /**
     * notifies all the registered listeners that the visitor data has been
     * updated.
     *
     */
    public synchronized void visitorDataUpdated(Intent data, int resultCode, int requestCode) {
        // Listeners are called in registration order, on the calling thread, while the activity's
        // lock is held.
        for (VisitorListDataUpdateListener l : mListeners) {
            l.onVisitorDataUpdate(data, resultCode, requestCode);
        }
    }

    /**
     * Interface definition for receiving changes to the staff and vendor data.
     */
    public interface StaffVendorListDataUpdateListener {
        /**
         * called when the staff or vendor data has been updated.
         */
        void onStaffVendorDataUpdate(Intent data, int resultCode, int requestCode);

    }

    /**
     * registers a listener of type {@link StaffVendorListDataUpdateListener}.
     *
     * @param l StaffVendorListDataUpdateListener instance.
     */
    public synchronized void registerStaffVendorDataUpdateListener(StaffVendorListDataUpdateListener l) {
        if (mStaffVendorListeners != null)
            mStaffVendorListeners.add(l);
    }

    /**
     * removes a previously registered listener.
     *
     * @param l StaffVendorListDataUpdateListener instance.
     */
    public synchronized void unregisterStaffVendorDataUpdateListener(StaffVendorListDataUpdateListener l) {
        if (mStaffVendorListeners != null)
            mStaffVendorListeners.remove(l);
    }

    /**
     * notifies all the registered listeners that the staff and vendor data has been
     * updated.
     *
     */
    public synchronized void staffVendorDataUpdated(Intent data, int resultCode, int requestCode) {
        // Called from onActivityResult for request codes 3 and 4, and from ChangeState after a
        // successful toggle, which passes null data and -1 for both codes.
        for (StaffVendorListDataUpdateListener l : mStaffVendorListeners) {
            l.onStaffVendorDataUpdate(data, resultCode, requestCode);
        }
    }

    /**
     * Interface definition for receiving changes to the resident data.
     */
    public interface ResidentListDataUpdateListener {
        /**
         * called when the resident data has been updated.
         */
        void onStaffVendorDataUpdate(Intent data, int resultCode, int requestCode);

    }

    /**
     * registers a listener of type {@link ResidentListDataUpdateListener}.
     *
     * @param l ResidentListDataUpdateListener instance.
     */
    public synchronized void registerResidentDataUpdateListener(ResidentListDataUpdateListener l) {
        if (mResidentListeners != null)
            mResidentListeners.add(l);
    }

    /**
     * removes a previously registered listener.
     *
     * @param l ResidentListDataUpdateListener instance.
     */
    public synchronized void unregisterResidentUpdateListener(ResidentListDataUpdateListener l) {
        if (mResidentListeners != null)
            mResidentListeners.remove(l);
    }

    /**
     * notifies all the registered listeners that the resident data has been
     * updated.
     *
     */
    public synchronized void residentDataUpdated(Intent data, int resultCode, int requestCode) {
        // The resident interface reuses the method name onStaffVendorDataUpdate with the same
        // signature, so a class implementing both listener interfaces provides one method that
        // serves both.
        for (ResidentListDataUpdateListener l : mResidentListeners) {
            l.onStaffVendorDataUpdate(data, resultCode, requestCode);
        }
    }


    public interface MaterialListDataUpdateListener {
        /**
         * called when the material data has been updated.
         */
        void onMaterialLiatDataUpdate(Intent data, int resultCode, int requestCode);

    }

    /**
     * registers a listener of type {@link MaterialListDataUpdateListener}.
     *
     * @param l MaterialListDataUpdateListener instance.
     */
    public synchronized void registerMaterialUpdateListener(MaterialListDataUpdateListener l) {
        if (materialListUpdateListeners != null)
            materialListUpdateListeners.add(l);
    }

    /**
     * notifies all the registered listeners that the material data has been
     * updated.
     *
     */
    public synchronized void materialDataUpdated(Intent data, int resultCode, int requestCode) {
        // Reached only from onActivityResult, for request code 29.
        for (MaterialListDataUpdateListener l : materialListUpdateListeners) {
            l.onMaterialLiatDataUpdate(data, resultCode, requestCode);
        }
    }


    /**
     * Starts the screen with no module_type extra, so onCreate keeps the default module 2 and
     * builds the visitor pages.
     */
    public static void launch(Activity activity) {
        activity.startActivity(getLaunchIntent(activity));
    }

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, GatekeeperActivity.class);
        // With CLEAR_TOP, if an instance is already in the task, the activities above it are
        // cleared instead of a new copy being stacked on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gatekeeper);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar's bar here because setSupportActionBar was
        // called just above.
        actionBar = getSupportActionBar();
        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The Up arrow finishes this screen instead of navigating to a declared parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent booleanIntent = getIntent();
        if (booleanIntent != null) {
            // The fallback 0 of getIntExtra is not reached because hasExtra is checked first; a
            // module_type other than 1, 2, 3 or 6 leaves the pager with no pages.
            if (booleanIntent.hasExtra("module_type")) {
                moduleType = booleanIntent.getIntExtra("module_type", 0);
            }
        }
        categorySelected = new ArrayList<>();
        statusSelected = new ArrayList<>();
        mListeners = new ArrayList<>();
        mStaffVendorListeners = new ArrayList<>();
        mResidentListeners = new ArrayList<>();
        materialListUpdateListeners = new ArrayList<>();
        // Anchors the no-connection Snackbars shown from onClick.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cordinatorLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        mFragmentList = new ArrayList<>();
        mFragmentTitleList = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabPosition = 4;
        setupViewPager(tabPosition);

        // material (1) and resource (6) movement show a single page, so the tabs are hidden
        if (moduleType == 1 || moduleType == 6) {
            ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }

        // If present, a bundleVisitorId bundle supplies isChecked; getInt yields 0 when the key is
        // absent.
        Bundle bundle = getIntent().getBundleExtra("bundleVisitorId");
        if (bundle != null) {
            setNotificationIschecked = bundle.getInt("isChecked");
        }

        fabAdd.setOnClickListener(this);

        // Registered here and removed in onDestroy, so the receiver is active for the whole life
        // of the activity, not just while it is visible.
        logOutCallReceiver();
        //add this code to hide and show fab button for creating new visitor or expecting visitor
        if ((Utility.getRoleId(this) & 0x20) > 0) {
            // Either role bit 0x20 or role bit 8 shows the button at start; with neither bit, the
            // layout's own visibility stands until onPageScrolled first runs.
            fabAdd.setVisibility(View.VISIBLE);
        } else if ((Utility.getRoleId(this) & 8) > 0) {
            fabAdd.setVisibility(View.VISIBLE);
        }

        // onPageScrolled, not onPageSelected, drives the button, so it updates continuously during
        // a drag. The position it receives is the leftmost page shown, so during a swipe from page
        // 0 to page 1 it stays 0 until page 1 fills the screen.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // In module 2, page 0 needs bit 0x20 and page 1 needs bit 8. For example, a role
                // id of 0x28 shows the button on both pages, while 0x20 alone hides it on page 1
                // and shows the card view there instead.
                if (moduleType == 2) {
                    if (position == 0 && (Utility.getRoleId(GatekeeperActivity.this) & 0x20) > 0) {
                        fabAdd.animate().scaleY(1).scaleX(1).start();
                        fabAdd.setVisibility(View.VISIBLE);
                    } else if (position == 1 && (Utility.getRoleId(GatekeeperActivity.this) & 8) > 0) {
                        fabAdd.animate().scaleY(1).scaleX(1).start();
                        fabAdd.setVisibility(View.VISIBLE);
                    } else {
                        fabAdd.animate().scaleY(0).scaleX(0).setDuration(200).start();
                        fabAdd.setVisibility(View.GONE);
                    }
                    // The card view depends only on page 1 and bit 0x20, whether or not the button
                    // is showing.
                    if (position == 1 && (Utility.getRoleId(GatekeeperActivity.this) & 0x20) > 0) {
                        findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.cardview).setVisibility(View.GONE);
                    }
                } else {
                    // Module 1 returns early, so VISITOR_POSITION is not updated; with a single
                    // page it keeps 0 anyway.
                    if (moduleType == 1 && (Utility.getRoleId(GatekeeperActivity.this) & 8) > 0) {
                        fabAdd.setVisibility(View.VISIBLE);
                        return;
                    } else if (moduleType == 3 &&
                            (Utility.getRoleId(GatekeeperActivity.this) & 0x20) > 0) {
                        fabAdd.setVisibility(View.VISIBLE);
                    } else {
                        // Module 6, or a module without the matching role bit, shrinks the button
                        // over 200 ms and sets it GONE.
                        fabAdd.animate().scaleY(0).scaleX(0).setDuration(200).start();
                        fabAdd.setVisibility(View.GONE);
                    }
                }
                // onClick reads this to choose the action for the current page.
                VISITOR_POSITION = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Finishes this activity when the app's logout action is broadcast.
     */
    private void logOutCallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                GatekeeperActivity.this.finish();
            }
        };
        // Must be balanced by the unregisterReceiver in onDestroy; otherwise Android reports the
        // receiver as leaked when the activity is destroyed.
        this.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; calling this without the earlier registration would
        // throw IllegalArgumentException.
        this.unregisterReceiver(this.mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each finished child activity to the listener list for its data: 1 and 2 go to
        // visitors, 3 and 4 to staff/vendors, 8 to residents. Listeners receive the raw resultCode
        // and data, so they must handle RESULT_CANCELED and a null Intent themselves.
        if (requestCode == ACTION_START_NEW_VISITOR_ACTIVITY || requestCode == ACTION_START_VISITOR_DETAIL_ACTIVITY) {
            visitorDataUpdated(data, resultCode, requestCode);
        } else if (requestCode == ACTION_START_NEW_STAFF_ACTIVITY) {
            staffVendorDataUpdated(data, resultCode, requestCode);
        } else if (requestCode == ACTION_START_NEW_VENDOR_ACTIVITY) {
            staffVendorDataUpdated(data, resultCode, requestCode);
        } else if (requestCode == ACTION_START_NEW_RSIDENT_ACTIVITY) {
            residentDataUpdated(data, resultCode, requestCode);
        } else if (requestCode != ADD_NEW_MATERIALITEM_ACTIVITY || resultCode != RESULT_OK) {
            // A scan must return result code 5 with a bundle holding type and result. Type 4 opens
            // staff details and type 16 opens vendor details, under request code 3 or 4
            // respectively, so their later results reach the staff/vendor listeners. Other types
            // are ignored.
            if (requestCode == ACTION_START_QR_READER_ACTIVITY && resultCode == RESULT_CODE_QR_READER_ACTIVITY
                    && data != null) {
                if (data.hasExtra("bundle")) {
                    Bundle bundle = data.getBundleExtra("bundle");
                    if (bundle != null) {
                        int role = bundle.getInt("type");
                        String result = bundle.getString("result");

                        if (role == 4) {
                            StaffDetailActivity.launch(this, 4, result, ACTION_START_NEW_STAFF_ACTIVITY);
                        } else if (role == 16) {
                            StaffDetailActivity.launch(this, 16, result, ACTION_START_NEW_VENDOR_ACTIVITY);
                        }
                    }
                }
            } else if (requestCode == ADD_EXPECTING_VISITOR_ACTIVITY) {
                materialDataUpdated(data, resultCode, requestCode);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the pages for moduleType. The activity's lists are cleared and refilled in place,
     * and the adapter holds these same list objects, so pages and titles stay aligned by index.
     */
    private void setupViewPager(int position) {
        mFragmentList.clear();
        mFragmentTitleList.clear();

        mAdapterViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList, mFragmentTitleList);

        //add this code for material movement check list
        if (moduleType == 1) {
            actionBar.setTitle(getString(R.string.material_movment_title));
            Fragment fragmentMaterial = new MaterialFragment();
            Bundle bundleMaterial = new Bundle();
            bundleMaterial.putInt("role", 4);
            fragmentMaterial.setArguments(bundleMaterial);
            mFragmentList.add(fragmentMaterial);
            mFragmentTitleList.add("Material");
        } else if (moduleType == 3) {
            actionBar.setTitle(getString(R.string.time_tracker_title));
            // Page order matters here: onClick sends page 0 to a scan with role 4 and page 1 to a
            // scan with role 16.
            Fragment fragmentVisitor = new StaffGatekeeperFragment();
            Bundle bundleVisitor = new Bundle();
            bundleVisitor.putInt("role", 4);
            fragmentVisitor.setArguments(bundleVisitor);
            mFragmentList.add(fragmentVisitor);
            mFragmentTitleList.add("STAFF");

            Fragment fragmentVendor = new StaffGatekeeperFragment();
            Bundle bundleVendor = new Bundle();
            bundleVendor.putInt("role", 16);
            fragmentVendor.setArguments(bundleVendor);
            mFragmentList.add(fragmentVendor);
            mFragmentTitleList.add("VENDOR");


        } else if (moduleType == 2) {
            // Page 0 is the visitor log and page 1 the expecting list; onPageScrolled and onClick
            // both rely on this order.
            actionBar.setTitle(getString(R.string.visitor_management_title));
            Fragment fragmentList = new GatekeeperLogListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("role", 1);
            fragmentList.setArguments(bundle);
            mFragmentList.add(fragmentList);
            mFragmentTitleList.add("VISITOR");

            Fragment expectingVisitorFragment = new ExpectingVisitorFragment();
            Bundle bundleexpectingVisitor = new Bundle();
            bundleexpectingVisitor.putInt("role", 16);
            expectingVisitorFragment.setArguments(bundleexpectingVisitor);
            mFragmentList.add(expectingVisitorFragment);
            mFragmentTitleList.add("EXPECTING VISITOR");

        } else if (moduleType == 6) {
            actionBar.setTitle(getString(R.string.movement));
            Fragment fragmentList = new ResidentCheckinLogListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("role", 1);
            fragmentList.setArguments(bundle);
            mFragmentList.add(fragmentList);
            mFragmentTitleList.add("Resource Checkin");
        }
        mAdapterViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList, mFragmentTitleList);
        viewPager.setAdapter(mAdapterViewPagerAdapter);
        // setupWithViewPager builds the tabs from getPageTitle, so every page needs a matching
        // entry in the title list.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; what it starts depends on moduleType and on the page
        // index last seen in onPageScrolled. Module 6 starts nothing.
        switch (view.getId()) {
            case R.id.fabAdd:
                if (moduleType == 2) {
                    // Only the new-visitor screen is started for a result (request 1), so only
                    // that path refreshes the visitor listeners on return; the expecting-visitor
                    // screen is started without one.
                    if (VISITOR_POSITION == 0)
                        startActivityForResult(new Intent(this, AddNewVisitor.class), ACTION_START_NEW_VISITOR_ACTIVITY);
                    else
                        startActivity(new Intent(this, AddExpectingVisitorActivity.class));
                } else if (moduleType == 1) {
                    startActivity(new Intent(this, AddNewMaterialMovementActivity.class));
                } else if (moduleType == 3) {
                    if (VISITOR_POSITION == 0) {

                        // Scanning is gated on Utility.isWifiAvailable; without it a Snackbar is
                        // shown, and NullPointerException or IndexOutOfBoundsException raised
                        // while building it is swallowed.
                        if (Utility.isWifiAvailable(this)) {
                            // The scanner receives role 4 for the staff page; its result returns
                            // under request code 5.
                            QRCodeScannerActivity.launch(this, 4, ACTION_START_QR_READER_ACTIVITY);
                        } else {
                            //NO WIFI Connection Available
                            try {
                                Snackbar.make(coordinatorLayout, "No Internet Connection. Make sure Wi-Fi or cellular data is turned on.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } catch (NullPointerException ex) {
                            } catch (IndexOutOfBoundsException ex) {
                            }
                        }
                    } else {
                        if (Utility.isWifiAvailable(this)) {
                            QRCodeScannerActivity.launch(this, 16, ACTION_START_QR_READER_ACTIVITY);
                        } else {
                            try {
                                Snackbar.make(coordinatorLayout, "No Internet Connection. Make sure Wi-Fi or cellular data is turned on.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } catch (NullPointerException ex) {
                            } catch (IndexOutOfBoundsException ex) {
                            }
                        }
                    }
                }
        }
    }

    /**
     * Serves fragments and titles by index from lists it shares with the activity, not copies, so
     * both lists must have the same length. FragmentPagerAdapter keeps the fragments it has
     * created in the FragmentManager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList = new ArrayList<>();
        private List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager, List<Fragment> mFragmentList, List<String> mFragmentTitleList) {
            super(manager);
            this.mFragmentList = mFragmentList;
            this.mFragmentTitleList = mFragmentTitleList;
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount; an out-of-range position throws
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to the shared lists, so the activity sees the new entries too; the pager picks
         * them up only after notifyDataSetChanged.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Posts a check-in or check-out for one staff member or vendor. A progress dialog is shown on
     * the UI thread before the request and dismissed after it. As an inner class, the task reaches
     * the activity's dialogs and notifiers from onPostExecute.
     */
    abstract class ChangeState extends AsyncTask<Integer, Void, String> {
        private int roleType;
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(GatekeeperActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // roleType keeps the first argument; the other values are read straight from the
            // varargs in the order checkInClicked passes them.
            roleType = integers[0];
            HttpURLConnection connection = null;
            result = null;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The stored URL index selects a server base from Utility.URLList, and the check-in
            // path is appended to it. The resource ids and the gate flag default to 0 and false
            // when they were never saved.
            int selectedUrlPosition = preferences.getInt("selectedUrlPosition", 0);
            int childResourceId = preferences.getInt("childResourceId", 0);
            int resourceId = preferences.getInt("resourceId", 0);
            boolean isGate = preferences.getBoolean("gate", false);

            String vicUrl = Utility.URLList[selectedUrlPosition].concat(Utility.getStaffVendorCheckInUrl());
            try {
                String jSessionId = Utility.getPreferredSessionId(getApplicationContext());
                URL url = new URL(vicUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Read timeout is 10 s and connect timeout is 15 s; if either expires, an
                // IOException is raised and result stays null.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                // The session id is sent both as the Cookie header and as the sessionId form
                // field.
                connection.setRequestProperty("Cookie", jSessionId);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Create data to send to server
                ContentValues contentValues = new ContentValues();
                contentValues.put("sessionId", jSessionId);
                contentValues.put("role", integers[0]);
                contentValues.put("person_id", integers[1]);
                contentValues.put("changedByPersonId", integers[3]);
                // Toggles the status. An item currently checked in (1) is posted as status 2 with
                // its checkin_id; any other value is posted as status 1 with no checkin_id. For
                // example, {16, 42, 1, 7, 900} posts role 16, person 42, changedBy 7, checkin_id
                // 900, status 2.
                if (integers[2] == CHECK_IN_STATE) {
                    contentValues.put("checkin_id", integers[4]);
                    contentValues.put("status", 2);
                } else {
                    contentValues.put("status", 1);
                }
                contentValues.put("resourceId", childResourceId);
                contentValues.put("parentResourceId", resourceId);
                contentValues.put("isGate", isGate);

                // Writing the body before connect() works because getOutputStream opens the
                // connection implicitly; flushing and closing the writer sends the whole form.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                //write data to the net stram
                bufferedWriter.write(Utility.getQuery(contentValues));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();


                connection.connect();
                //Read the response
                inputStream = new BufferedInputStream(connection.getInputStream());

                try {
                    // The 8 only sets the reader's buffer size.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    // The response is gathered line by line, with a newline appended after each
                    // line.
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.append(reader.readLine() + "\n");
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    // Any read or decode failure discards the partial response, so onPostExecute
                    // treats it like an unreachable server.
                    result = null;
                    Log.d("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            } finally {
                // Disconnects on every path, including the swallowed MalformedURLException and
                // NullPointerException cases, which also leave result null.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject jsonObject;
            // A null result means no response was read and is reported with a Snackbar; otherwise
            // the JSON is handled here on the UI thread.
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
                    // The result value is read as a string and parsed again, so it is accepted
                    // either as JSON text or as a nested object, whose getString form is its JSON
                    // text.
                    String totalResult = jsonObject.getString("result");
                    JSONObject resultObject = new JSONObject(totalResult);
                    String response = resultObject.getString("response");

                    // Only success and alreadyChanged reach the role check below; every other
                    // response ends in its own dialog or in the logout reset.
                    if (response.equalsIgnoreCase("success") || response.equalsIgnoreCase("alreadyChanged")) {
                        //check request success
                        if (response.equalsIgnoreCase("success")) {
                            // Each getString or getInt here throws JSONException when its key is
                            // missing. That exception is caught below, so neither the list refresh
                            // nor a dialog happens, though the progress dialog is still dismissed.
                            JSONObject object = resultObject.getJSONObject("data");
                            String profileImage = object.getString("personProfilePics");
                            String personNumber1 = object.getString("personMobile1");
                            String personNumber2 = object.getString("personMobile2");
                            String personLastName = object.getString("personLastName");
                            String personEmail2 = object.getString("personEmail2");
                            String personEmail1 = object.getString("personEmail1");
                            String personFirstName = object.getString("personFirstName");
                            String personLandline2 = object.getString("personLandLine2");
                            String personLandline1 = object.getString("personLandLine1");
                            int personId = object.getInt("personId");
                            int activePerson = object.getInt("personIsActive");
                            int roleId = object.getInt("RoleId");
                            String barcodeId = object.getString("barcodeId");
                            String checkInInfo = object.getString("checkinInfo");
                            String categoryName = "";
                            if (roleId == 16) {
                                JSONArray categoryArray = object.getJSONArray("categoryName");

                                // Joins vendor categories with commas and no trailing separator;
                                // for example, ["a","b"] becomes a,b.
                                for (int i = 0; i < categoryArray.length(); i++) {
                                    if (categoryArray.length() == i + 1) {
                                        categoryName += categoryArray.get(i);
                                    } else {
                                        categoryName += categoryArray.get(i) + ",";
                                    }
                                }
                            }
                            JSONArray checkInInfoArray = new JSONArray(checkInInfo);
                            Long timeOnCheckIn = (long) 0;
                            int status = 0, checKInId;
                            // status stays 0 when checkinInfo is an empty array, and 0 selects the
                            // clocked-in message below; only status 2 gives the clocked-out
                            // message.
                            if (checkInInfoArray.length() > 0) {
                                timeOnCheckIn = object.getLong("time_on_checkin");
                                status = object.getInt("status");
                                checKInId = object.getInt("checkinId");
                            }
                            // The check-in log (module 6) and the staff/vendor lists (module 3)
                            // reload; listeners get a null Intent and -1 for both codes.
                            residentDataUpdated(null, -1, -1);
                            staffVendorDataUpdated(null, -1, -1);
                            Utility.showMessageDialog(GatekeeperActivity.this, status == CHECK_OUT_STATE ? "Staff or vendor successfully clocked out" : "Staff or vendor successfully clocked in");
                        } else {
                            Utility.showMessageDialog(GatekeeperActivity.this, "Status has already been changed.");
                        }
                        if (resultObject.has("roleId")) {
                            // If the response carries a roleId that differs from the stored one, a
                            // LogOut is constructed for this activity with false; the instance is
                            // not kept.
                            int role = resultObject.getInt("roleId");
                            if (role != Utility.getRoleId(getApplicationContext())) {
                                //call role change logout
                                LogOut mLogOut = new LogOut(GatekeeperActivity.this, false);
                            }
                        }

                    } else if (response.equalsIgnoreCase("inActiveByAdmin")) {
                        Utility.showMessageDialog(GatekeeperActivity.this, "Your account is inactive, please contact administrator.");
                    } else if (response.equalsIgnoreCase("inValidPerson")) {
                        Utility.showMessageDialog(GatekeeperActivity.this, "Please check role of this person");
                    } else if (response.equalsIgnoreCase("logout")) {
                        //clean up sharedPrefrence since user is logged out
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GatekeeperActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();

                        //clear database data
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        // Cached complaint rows are deleted before the welcome screen is opened.
                        WelcomeScreen.launch(GatekeeperActivity.this);
                    } else {
                        // Any unrecognised response text gets the same message as a failed
                        // connection.
                        Utility.showMessageDialog(GatekeeperActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            // Reached after every branch, including the caught exceptions, so the progress dialog
            // is dismissed when parsing fails too.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

}
