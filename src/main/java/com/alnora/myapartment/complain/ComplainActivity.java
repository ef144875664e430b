/*
 * Shows the complaint list screen, choosing layout and content from the role bits returned by
 * Utility.getRoleId. Roles with bit 1 or 2 get two ComplainListFragment tabs in a ViewPager;
 * others get one fragment placed in a container. Every fragment's argument bundle carries the
 * current category and status filter lists. The filter screen reports back through
 * onActivityResult, which refills those lists and calls setViewPager again to rebuild the
 * fragments. A logout receiver lives from onCreate to onDestroy, and opening the screen clears
 * notification id 1.
 */
package com.alnora.myapartment.complain;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComplainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter mAdapterViewPagerAdapter;
    private List<Fragment> mFragmentList;
    private List<String> mFragmentTitleList;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Intent extra key under which getLaunchIntent stores the caller's string.
     */
    private static final String EXTRA_ATTRACTION = "attraction";
    private FloatingActionButton fabAddComplain;
    private Animation fab_open, fab_close;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Filter selections put into every fragment bundle built in setViewPager; onActivityResult
     * clears and refills these same objects instead of replacing them.
     */
    private List<FilterDefaultMultipleListModel> categorySelected;
    private List<FilterDefaultMultipleListModel> statusSelected;

    /**
     * Passing this value to setViewPager skips setCurrentItem, leaving the pager on its current
     * page.
     */
    private static final int OTHER_TAB_POSITION = 1;
    /**
     * Used as both the request code and the expected result code; onActivityResult applies filters
     * only when both equal 5.
     */
    public static final int ACTION_START_FILTER_ACTIVITY = 5;
    /**
     * Last tab value asked for: the initial OTHER_TAB_POSITION, or the complainType returned by
     * the filter screen.
     */
    private int tabPosition;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void launch(Activity activity, String attraction) {
        activity.startActivity(getLaunchIntent(activity, attraction));
    }

    public static Intent getLaunchIntent(Context context, String attractionData) {
        Intent intent = new Intent(context, ComplainActivity.class);
        intent.putExtra(EXTRA_ATTRACTION, attractionData);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before setViewPager runs, because every branch there puts these lists into
        // fragment bundles.
        categorySelected = new ArrayList<>();
        statusSelected = new ArrayList<>();

        // Role bits 1 and 2 get the tabbed layout
        if ((Utility.getRoleId(this) & 3) > 0) {

            setContentView(R.layout.complain_activity_tab);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);

            // The title lists, pager, tab layout and fab animations are set only in this branch;
            // setViewPager and onActivityResult use them only behind the same & 3 test, so other
            // roles never reach these null fields.
            mFragmentList = new ArrayList<>();
            mFragmentTitleList = new ArrayList<>();

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.complain_activity_main_layout);

            //loading the animation
            fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open_add_cmplain);
            fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close_add_complain);

        } else {
            setContentView(R.layout.complain_activity);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // Starting at 1 means the first setViewPager call does not move the pager, so it opens on
        // the ViewPager's default first page.
        tabPosition = OTHER_TAB_POSITION;
        setViewPager(tabPosition);


        // Looked up after either layout is set, so both layouts need a view with this id or the
        // next lines throw NullPointerException.
        fabAddComplain = (FloatingActionButton) findViewById(R.id.fabAddComplain);

        // Bit 4 hides the add button. For example role 5 (binary 101) passes both tests and gets
        // the tabbed layout with no add button, while role 4 gets the single list without the
        // button.
        if ((Utility.getRoleId(this) & 4) > 0) {
            fabAddComplain.setVisibility(View.GONE);
        } else {
            fabAddComplain.setVisibility(View.VISIBLE);
        }


        fabAddComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding a complaint starts only when Utility.isWifiAvailable reports a
                // connection; otherwise a Snackbar explains why, and any NullPointerException or
                // IndexOutOfBoundsException from showing it is swallowed.
                if (Utility.isWifiAvailable(ComplainActivity.this)) {

                    // The clicked view's icon child, if any, goes to AddComplain.launch as the
                    // shared element for the transition.
                    View sharedView = view.findViewById(android.R.id.icon);
                    String transitonName = "Add Complain";

                    AddComplain.launch(ComplainActivity.this, transitonName, sharedView);

                } else {
                    try {
                        Snackbar.make(view, "No Internet Connection. " +
                                "Make sure Wi-Fi or cellular data is turned on.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (NullPointerException | IndexOutOfBoundsException e) {

                    }
                }
            }
        });

        // The only registration of the receiver, undone in onDestroy.
        logOutCallReceiver();

        delete_Notification();

    }

    private void logOutCallReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };

        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    // Call when back button pressed
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in logOutCallReceiver; a logout broadcast also ends here
        // through finish().
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Rebuilds the fragments from scratch on each call. buttonID matters only in the tabbed case,
     * where values other than 1 go to setCurrentItem.
     */
    private void setViewPager(int buttonID) {

        if ((Utility.getRoleId(this) & 3) > 0) {

            // Cleared first because the same lists are reused on every rebuild; without this each
            // filter change would append two more pages and titles.
            mFragmentList.clear();
            mFragmentTitleList.clear();

            Fragment myFragment = new ComplainListFragment();
            Bundle myBundle = new Bundle();
            // argumentObj is 1 and 2 for the My and Others tabs, 3 for bit-4 roles and 4 for every
            // other role; ComplainListFragment receives it in its arguments.
            myBundle.putInt("argumentObj", 1);
            myBundle.putSerializable("selectedCategories", (Serializable) categorySelected);
            myBundle.putSerializable("selectedStaff", (Serializable) statusSelected);
            myFragment.setArguments(myBundle);
            mFragmentList.add(myFragment);


            mFragmentTitleList.add("My");

            Fragment myFragment2 = new ComplainListFragment();
            Bundle myBundle2 = new Bundle();
            myBundle2.putInt("argumentObj", 2);
            myBundle2.putSerializable("selectedCategories", (Serializable) categorySelected);
            myBundle2.putSerializable("selectedStaff", (Serializable) statusSelected);
            myFragment2.setArguments(myBundle2);
            mFragmentList.add(myFragment2);

            mFragmentTitleList.add("Others");


            mAdapterViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList, mFragmentTitleList);

            viewPager.setAdapter(mAdapterViewPagerAdapter);

            // Creates one tab per adapter page, titled from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page 1 is the Others tab: the add button animates out and is disabled there,
                    // and is restored on the My tab.
                    if (position == 1) {
                        fabAddComplain.startAnimation(fab_close);
                        fabAddComplain.setEnabled(false);
                    } else {
                        fabAddComplain.startAnimation(fab_open);
                        fabAddComplain.setEnabled(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // For example a filter result with complainType 0 selects the My tab, while 1 leaves
            // the pager where it is.
            if (buttonID != OTHER_TAB_POSITION) {
                viewPager.setCurrentItem(buttonID);
            }
        } else if ((Utility.getRoleId(this) & 4) > 0) {
            Fragment myFragment2 = new ComplainListFragment();
            Bundle myBundle2 = new Bundle();
            myBundle2.putInt("argumentObj", 3);
            myBundle2.putSerializable("selectedCategories", (Serializable) categorySelected);
            myBundle2.putSerializable("selectedStaff", (Serializable) statusSelected);
            myFragment2.setArguments(myBundle2);

            // replace, not add, so a rebuild after filtering swaps out the old fragment instead of
            // stacking a second one.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_complain_list_container, myFragment2).commit();
        } else {
            Fragment myFragment2 = new ComplainListFragment();
            Bundle myBundle2 = new Bundle();
            myBundle2.putInt("argumentObj", 4);
            myBundle2.putSerializable("selectedCategories", (Serializable) categorySelected);
            myBundle2.putSerializable("selectedStaff", (Serializable) statusSelected);
            myFragment2.setArguments(myBundle2);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_complain_list_container, myFragment2).commit();
        }
    }

    /**
     * Serves pages straight from the lists it was given; getCount and the titles follow those
     * lists, which hold two entries in the tabbed layout.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList;
        private List<String> mFragmentTitleList;

        public ViewPagerAdapter(FragmentManager manager, List<Fragment> mFragmentList, List<String> mFragmentTitleList) {
            super(manager);
            this.mFragmentList = mFragmentList;
            this.mFragmentTitleList = mFragmentTitleList;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless both codes equal ACTION_START_FILTER_ACTIVITY; a null Intent also skips
        // the update.
        if (requestCode == ACTION_START_FILTER_ACTIVITY && resultCode == ACTION_START_FILTER_ACTIVITY) {

            Bundle bundle;
            if (data != null) {
                try {
                    bundle = data.getExtras();
                    List<FilterDefaultMultipleListModel> categorySelectedTemp = (List<FilterDefaultMultipleListModel>) bundle.
                            getSerializable("selectedCategories");
                    List<FilterDefaultMultipleListModel> statusSelectedTemp = (List<FilterDefaultMultipleListModel>) bundle.
                            getSerializable("selectedStaff");
                    int complainTypeSelected = bundle.getInt("complainType");

                    // Emptied and refilled in place, so the next setViewPager puts the same list
                    // objects into the new bundles.
                    categorySelected.clear();
                    statusSelected.clear();

                    tabPosition = complainTypeSelected;

                    for (int i = 0; i < categorySelectedTemp.size(); i++) {
                        categorySelected.add(categorySelectedTemp.get(i));
                    }

                    for (int i = 0; i < statusSelectedTemp.size(); i++) {
                        statusSelected.add(statusSelectedTemp.get(i));
                    }

                    // Only the tabbed layout has a TabLayout; the field is null for other roles.
                    if ((Utility.getRoleId(ComplainActivity.this) & 3) > 0) {
                        tabLayout.removeAllTabs();
                    }

                    setViewPager(tabPosition);
                } catch (IndexOutOfBoundsException e) {

                }
            }
        }
    }


    /**
     * Removes the notification this app posted with id 1, if it is still showing.
     */
    private void delete_Notification() {
        NotificationManager notificationMngr = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMngr.cancel(1);

    }

}
