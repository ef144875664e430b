package com.alnora.myapartment.homescreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.alnora.myapartment.item.ItemObjects;
import com.alnora.myapartment.noticeboard.NoticeListActivity;
import com.alnora.myapartment.profile.ProfileScreen;
import com.alnora.myapartment.sos.MakeAlertActivity;
import com.alnora.myapartment.suggestions.SuggestionBoxActivity;
import com.alnora.myapartment.survey.SurveyListActivity;
import com.alnora.myapartment.sync.ApartmentSyncAdapter;

import java.util.Arrays;

/**
 * The home screen: the module grid (Home tab), the More tab, and the toolbar menu that opens the
 * other modules.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView homeMenu;
    private View moreContainer;

    public static void launch(Activity activity) {
        // the login screen closes itself on this broadcast
        activity.sendBroadcast(new Intent("com.alnora.myapartment.ACTION_LOGIN"));
        Intent intent = new Intent(activity, MainActivity.class);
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
        homeMenu.setLayoutManager(new GridLayoutManager(this, 2));
        homeMenu.setAdapter(new MenuRecyclerViewAdapter(this, Arrays.asList(
                new ItemObjects(getString(R.string.menu_complaints), R.drawable.ic_menu_complaint, 1),
                new ItemObjects(getString(R.string.menu_contacts), R.drawable.ic_menu_contacts, 6))));
        moreContainer = findViewById(R.id.more_container);
        getSupportFragmentManager().beginTransaction().replace(R.id.more_container, new MoreTabFragment()).commit();

        TabLayout tabs = (TabLayout) findViewById(R.id.home_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_home));
        tabs.addTab(tabs.newTab().setText(R.string.tab_more));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

        ApartmentSyncAdapter.initializeSyncAdapter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
