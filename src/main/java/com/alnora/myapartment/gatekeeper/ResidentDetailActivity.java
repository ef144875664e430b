/*
 * Shows one person's gate-pass record (name, picture, phones, landlines, emails, flats, vehicles
 * and role) and lets the viewer call, text or email them, open their dependants, or toggle their
 * check-in state on the server. A caller starts it through launch, which serializes a
 * GatePassDetailModel into a Bundle; onCreate reads it back into mGatePassDetailModel, which every
 * helper and click handler then reads. The action button's label, colour and click result all come
 * from the model's status, unless one shared condition holds: the viewer's stored role has bit 32,
 * the "gate" preference is true, and the person has role bit 8, 2 or 1. A logout broadcast
 * registered in onCreate finishes the screen, and onDestroy removes it.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.gatekeeper.rest.ApiClient;
import com.alnora.myapartment.gatekeeper.rest.ApiInterface;
import com.alnora.myapartment.gatekeeper.rest.GatePassResponse;
import com.alnora.myapartment.profile.DependadPersonActivity;
import com.alnora.myapartment.ui.CustomTextView;
import com.alnora.myapartment.ui.DrawableClickListener;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for plain view clicks and for taps on the compound drawables of the
 * mobile number views, which come in through onClick(DrawablePosition).
 */
public class ResidentDetailActivity extends AppCompatActivity implements DrawableClickListener,View.OnClickListener {

    /**
     * Used twice: as the intent extra that holds the Bundle, and as the key of the model inside
     * that Bundle.
     */
    public static String EXTRA_DETAIL_ITEM = "contactItem";
    public static String EXTRA_USER_TYPE = "userType";
    public static String EXTRA_CHILD_ID = "childId";
    public static int ACTION_RESIDENT_DETAIL = 1;

    /**
     * Status values of the model: 1 means the person is checked in, so the button offers CHECK
     * OUT; 2 means checked out, so it offers CHECK IN.
     */
    private static final int CHECK_IN_STATUS = 1;
    private static final int CHECK_OUT_STATUS = 2;

    private AppBarLayout mAppBarLayout;

    private AppCompatImageView profilePic;
    private AppCompatTextView vehicleTV, aboutHeaderTV, flat;
    private CustomTextView mobileNumberTV,mobileNumberTV2;
    private AppCompatTextView userRole, landLineNumberTV,landLineNumberTV2, emailTV,emailTV2;
    private AppCompatTextView actionButtonText;

    private LinearLayout linearLayoutFlatInfo, linearLayoutVehicleInfo,actionButtonLayout,secondButttonLayout,landLineNumberLayout;
    private CardView aboutCardView, contactsCard;
    private int userType;
    private JSONArray totalSizeArray;
    private CoordinatorLayout mCoordinatorLayour;
    /**
     * Set in onCreate from the launching intent and read by every helper afterwards; stays null
     * when the intent carries no Bundle.
     */
    private GatePassDetailModel mGatePassDetailModel = null;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Puts the model, the user type and the action code into one Bundle stored under
     * EXTRA_DETAIL_ITEM; onCreate reads only the model back from it.
     */
    public static void launch(Activity activity,int userType, GatePassDetailModel model,int actionSelected) {
        Intent intent = new Intent(activity, ResidentDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable(EXTRA_DETAIL_ITEM,model);
        bundle.putInt(EXTRA_USER_TYPE,userType);
        bundle.putInt("actionSelected",actionSelected);
        intent.putExtra(EXTRA_DETAIL_ITEM,bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resident_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.contact_detail_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        profilePic = (AppCompatImageView) findViewById(R.id.profile_pic);
        mobileNumberTV = (CustomTextView) findViewById(R.id.mobileNumberTV);
        mobileNumberTV2 = (CustomTextView) findViewById(R.id.mobileNumberTV2);
        userRole = (AppCompatTextView) findViewById(R.id.user_role);
        landLineNumberTV = (AppCompatTextView) findViewById(R.id.landLineNumberTV);
        landLineNumberTV2 = (AppCompatTextView) findViewById(R.id.landLineNumberTV2);
        emailTV = (AppCompatTextView) findViewById(R.id.emailTV);
        emailTV2 = (AppCompatTextView) findViewById(R.id.emailTV2);
        flat = (AppCompatTextView) findViewById(R.id.flatTV);
        aboutHeaderTV = (AppCompatTextView) findViewById(R.id.about_heading);
        vehicleTV = (AppCompatTextView) findViewById(R.id.vehicleTV);
        actionButtonText = (AppCompatTextView) findViewById(R.id.action_first_text);
        linearLayoutFlatInfo = (LinearLayout) findViewById(R.id.flat_info_layout);
        linearLayoutVehicleInfo = (LinearLayout) findViewById(R.id.vehicle_info_layout);
        landLineNumberLayout=(LinearLayout)findViewById(R.id.landline_layout);
        secondButttonLayout=(LinearLayout)findViewById(R.id.action_second);
        actionButtonLayout=(LinearLayout)findViewById(R.id.action_first);
        aboutCardView = (CardView) findViewById(R.id.card_view_about);
        contactsCard = (CardView) findViewById(R.id.card_view_contacts);

        mobileNumberTV.setDrawableClickListener(this);
        mobileNumberTV2.setDrawableClickListener(this);
        mobileNumberTV.setOnClickListener(this);
        mobileNumberTV2.setOnClickListener(this);
        landLineNumberTV.setOnClickListener(this);
        landLineNumberTV2.setOnClickListener(this);
        secondButttonLayout.setOnClickListener(this);
        emailTV.setOnClickListener(this);
        emailTV2.setOnClickListener(this);
        actionButtonLayout.setOnClickListener(this);
        mCoordinatorLayour = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        // Posted so it runs after layout, when the AppBarLayout's CoordinatorLayout behavior is
        // attached; it then pre-scrolls the app bar by 200 px so the screen opens partly
        // collapsed.
        mAppBarLayout.post(new Runnable() {
            @Override
            public void run() {
                setAppBarOffset(200);
            }
        });

        // Views are filled only on first creation. On recreation only the model is read again, so
        // the click handlers still have it, but nothing here sets the texts.
        if (savedInstanceState == null) {
            Intent intent=getIntent();
            Bundle bundle=intent.getBundleExtra(EXTRA_DETAIL_ITEM);
            // If there is no Bundle, the model stays null and the screen keeps the layout's
            // default content.
            if(intent!=null&&bundle!=null) {
                mGatePassDetailModel=(GatePassDetailModel) bundle.getSerializable(EXTRA_DETAIL_ITEM);
                actionBar.setTitle(mGatePassDetailModel.getFirstName() + " " + mGatePassDetailModel.getLastName());
                if (mGatePassDetailModel.getProfilePic() != null && !mGatePassDetailModel.getProfilePic().equalsIgnoreCase("")) {
                    SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
                    int selectedPosition=preferences.getInt("selectedUrlPosition",0);
                    // The picture URL is the base URL at index "selectedUrlPosition" (default 0)
                    // in Utility.URLList, plus the profile-picture path, plus "?name=" and the
                    // picture name. Glide shows the flat placeholder until the image loads.
                    String Url=Utility.URLList[selectedPosition].concat(Utility.getProfilePicURL()).concat("?name="+mGatePassDetailModel.getProfilePic());
                    Glide.with(getApplicationContext())
                            .load(Url)
                            .placeholder(R.drawable.material_flat)
                            .into(profilePic);
                }
                // The first mobile number and the first email are always set. Each second value
                // and each landline is hidden when it is null or an empty string.
                mobileNumberTV.setText(mGatePassDetailModel.getMobileNum1());
                if (mGatePassDetailModel.getMobileNum2() != null && !mGatePassDetailModel.getMobileNum2().equalsIgnoreCase("")) {
                    mobileNumberTV2.setText(mGatePassDetailModel.getMobileNum2());
                } else {
                    mobileNumberTV2.setVisibility(View.GONE);
                }

                if (mGatePassDetailModel.getLandLine1() != null && !mGatePassDetailModel.getLandLine1().equalsIgnoreCase("")) {
                    landLineNumberTV.setText(mGatePassDetailModel.getLandLine1());
                } else {
                    landLineNumberTV.setVisibility(View.GONE);
                }

                if (mGatePassDetailModel.getLandLine2() != null && !mGatePassDetailModel.getLandLine2().equalsIgnoreCase("")) {
                    landLineNumberTV2.setText(mGatePassDetailModel.getLandLine2());
                } else {
                    landLineNumberTV2.setVisibility(View.GONE);
                }
                // Hides the whole landline row only when neither number was shown. A hidden view
                // never had setText called, so this relies on the layout giving both views empty
                // text.
                if (landLineNumberTV.getText().toString().isEmpty() && landLineNumberTV2.getText().toString().isEmpty()) {
                    landLineNumberLayout.setVisibility(View.GONE);
                }
                emailTV.setText(mGatePassDetailModel.getEmail1());
                if (mGatePassDetailModel.getEmail2() != null && !mGatePassDetailModel.getEmail2().equalsIgnoreCase("")) {
                    emailTV2.setText(mGatePassDetailModel.getEmail2());
                } else {
                    emailTV2.setVisibility(View.GONE);
                }
                aboutHeaderTV.setText("About " + mGatePassDetailModel.getFirstName() + " " + mGatePassDetailModel.getLastName());
                // Order matters: the flat and vehicle rows are filled first, then
                // setVisibilityForLayouts may hide sections or the whole about card based on the
                // same lists.
                setUserRole(mGatePassDetailModel.getRoleId());
                setFlatInfoInUI();
                setVehicleInfoInUi();
                setVisibilityForLayouts();
                // Text and colour use the same override test, so a gate viewer looking at a
                // resident, manager or administrator sees a blue "DONE" whatever the status is.
                actionButtonText.setText(getActionButtonName(mGatePassDetailModel.getStatus()));
                actionButtonLayout.setBackgroundColor(getColorForButtonLayout(mGatePassDetailModel.getStatus()));
                // The dependants button is shown for a resident (bit 8) who is also a manager or
                // administrator (bit 2 or 1). For example, roleId 9 shows it, while roleId 12
                // leaves the layout's default visibility. Without bit 8 it is hidden.
                if((mGatePassDetailModel.getRoleId() & 8)>0){
                    if((mGatePassDetailModel.getRoleId() & 2)>0 || (mGatePassDetailModel.getRoleId() & 1)>0){
                        secondButttonLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    secondButttonLayout.setVisibility(View.GONE);
                }
            }
        } else {
            Bundle bundle=getIntent().getBundleExtra(EXTRA_DETAIL_ITEM);
            if(bundle!=null) {
                mGatePassDetailModel=(GatePassDetailModel) bundle.getSerializable(EXTRA_DETAIL_ITEM);
            }
        }
        logOutCallReceiver();
    }

    /**
     * Maps status to the button colour: 1 gives orange, 2 gives green, anything else gives blue.
     * If the viewer has role bit 32 and the "gate" flag, and the person has bit 8, 2 or 1, status
     * is forced to -1 and the colour is blue. This test is repeated in getActionButtonName and in
     * onClick for action_first, and all three copies must stay identical or the label and the
     * action will disagree.
     */
    private int getColorForButtonLayout(int status) {
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(ResidentDetailActivity.this);
        if((preferences.getInt(getResources().getString(R.string.role_id),0) & 32)>0 && preferences.getBoolean("gate",false) && ((mGatePassDetailModel.getRoleId() & 8) >0 ||(mGatePassDetailModel.getRoleId() & 2)>0 || (mGatePassDetailModel.getRoleId() & 1)>0 )){
            status=-1;
        }
        switch (status) {
            case CHECK_IN_STATUS:
                return Color.parseColor("#f79c14");
            case CHECK_OUT_STATUS:
                return Color.parseColor("#43A047");
            default:
                return Color.parseColor("#1976D2");
        }

    }

    /**
     * The label names the opposite of the current state: status 1 (checked in) shows "CHECK OUT",
     * 2 shows "CHECK IN", and the forced -1 or any other value shows "DONE".
     */
    private String getActionButtonName(int status)
    {
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(ResidentDetailActivity.this);
        if((preferences.getInt(getResources().getString(R.string.role_id),0) & 32)>0 && preferences.getBoolean("gate",false)  && ((mGatePassDetailModel.getRoleId() & 8) >0 ||(mGatePassDetailModel.getRoleId() & 2)>0 || (mGatePassDetailModel.getRoleId() & 1)>0 )){
            status=-1;
        }
        switch (status)
        {
            case CHECK_IN_STATUS:
                return "CHECK OUT";
            case CHECK_OUT_STATUS:
                return "CHECK IN";
            default:
                return "DONE";
        }
    }
    /**
     * roleId is a bit mask and the first matching bit wins, tested in the order 8, 1, 2, 4, 32,
     * 16. So roleId 9 (8|1) reads "Verified Resident". A mask with none of these bits leaves the
     * layout's text.
     */
    private void setUserRole(int roleId) {

        if ((roleId & 8)>0) {
            userRole.setText("Verified Resident");
        } else if ((roleId & 1)>0) {
            userRole.setText("Verified Administrator");
        } else if ((roleId & 2)>0) {
            userRole.setText("Verified Manager");
        } else if ((roleId & 4)>0) {
            userRole.setText("Verified Staff");
        } else if ((roleId & 32)>0) {
            userRole.setText("Verified Gatekeeper");
        } else if ((roleId & 16)>0) {
            userRole.setText("Verified Vendor");
        }
    }

    /**
     * Residents (bit 8) have their contacts card hidden. The about card is hidden when flats,
     * owned flats and vehicles are all empty; otherwise only the empty flat or vehicle section is
     * hidden. All three lists must be non-null.
     */
    private void setVisibilityForLayouts() {
        if ((mGatePassDetailModel.getRoleId() & 8) >0) {
            contactsCard.setVisibility(View.GONE);
        } else {
            contactsCard.setVisibility(View.VISIBLE);
        }

        if (mGatePassDetailModel.getFlatInfo().size() == 0 && mGatePassDetailModel.getOwnsFlatInfo().size() == 0 && mGatePassDetailModel.getVehicle().size() == 0) {
            aboutCardView.setVisibility(View.GONE);
        } else if (mGatePassDetailModel.getFlatInfo().size() == 0 && mGatePassDetailModel.getOwnsFlatInfo().size() == 0) {
            linearLayoutFlatInfo.setVisibility(View.GONE);
            findViewById(R.id.home_btnbottomline).setVisibility(View.GONE);
        } else if (mGatePassDetailModel.getVehicle().size() == 0) {
            linearLayoutVehicleInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The first vehicle number goes into the existing vehicleTV and each further one gets an
     * inflated row added to the vehicle layout. With three vehicles, that is one set text plus two
     * added rows.
     */
    private void setVehicleInfoInUi() {

        List<GatePassDetailModel.VehicleInfo> vehicleList = mGatePassDetailModel.getVehicle();
        int vehicleListSize = vehicleList.size();
        String vehicleNumber = null;
        if (vehicleListSize > 0) {
            for (int i = 0; i < vehicleListSize; i++) {
                vehicleNumber = vehicleList.get(i).getVehicleNo();
                if (i == 0) {

                    vehicleTV.setText(vehicleNumber);
                } else {
                    View vehicleInfoView = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                    AppCompatTextView flat = (AppCompatTextView) vehicleInfoView.findViewById(R.id.flat_item_tv);

                    flat.setText(vehicleNumber);
                    linearLayoutVehicleInfo.addView(vehicleInfoView);
                }
            }
        } else
            linearLayoutVehicleInfo.setVisibility(View.GONE);
    }

    /**
     * Any broadcast with the app's ACTION_LOGOUT action closes this screen. This is registered
     * once per onCreate and paired with the unregister call in onDestroy.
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

    /**
     * Unregisters the receiver that onCreate registered, so it is not leaked past the activity.
     */
    @Override protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Moves the app bar by calling its behavior's onNestedPreScroll with dy = offsetPx, as if the
     * user had scrolled up that far. The cast assumes the AppBarLayout has an
     * AppBarLayout.Behavior.
     */
    private void setAppBarOffset(int offsetPx) {
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.onNestedPreScroll(mCoordinatorLayour, mAppBarLayout, null, 0,
                offsetPx, new int[]{0, 0});
    }

    /**
     * Flat labels are block name and flat name joined with a space. The first goes into the
     * existing flat view, and the rest become extra rows; an owned flat the resident lives in is
     * listed once.
     */
    private void setFlatInfoInUI() {
        //check resident flat info
        List<GatePassDetailModel.FlatInfo> flatList = mGatePassDetailModel.getFlatInfo();
        int flatListSize = flatList.size();

        // Holds the resident flat labels so owned flats with the same label can be skipped later.
        String flatStringForResident[] = new String[flatListSize];
        for (int i = 0; i < flatListSize; i++) {
            String flatName = flatList.get(i).getBlockName()+" "+flatList.get(i).getFlatName();
            flatStringForResident[i] = flatName;
            if (i == 0) {
                flat.setText(flatName);
            } else {

                View flatInfoView = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                AppCompatTextView flat = (AppCompatTextView) flatInfoView.findViewById(R.id.flat_item_tv);
                flat.setText(flatName);
                linearLayoutFlatInfo.addView(flatInfoView);
            }
        }

        //check owner flat info
        List<GatePassDetailModel.OwnFlatInfo> ownFlatList = mGatePassDetailModel.getOwnsFlatInfo();
        int ownFlatListSize = ownFlatList.size();

        // With no resident flats, owned flats fill the display the same way: the first goes into
        // the existing view and the rest become rows.
        if (flatStringForResident.length < 1) {
            for (int i = 0; i < ownFlatListSize; i++) {

                String flatName = ownFlatList.get(i).getBlockName()+" "+ownFlatList.get(i).getFlatName();

                if (i == 0) {
                    flat.setText(flatName);
                } else {
                    View flatInfoView = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                    AppCompatTextView flat = (AppCompatTextView) flatInfoView.findViewById(R.id.flat_item_tv);
                    flat.setText(flatName);
                    linearLayoutFlatInfo.addView(flatInfoView);
                }
            }
        } else {
            // Here there is at least one resident flat, so flatListSize < 1 is false, and every
            // owned flat not already listed becomes an extra row. With resident "A 101" and owned
            // "A 101" and "B 202", the screen shows "A 101" once, then a row "B 202".
            for (int i = 0; i < ownFlatListSize; i++) {
                String flatName = ownFlatList.get(i).getBlockName()+" "+ownFlatList.get(i).getFlatName();

                // Matching compares whole "block flat" strings, so the block name and flat name
                // must match exactly, including case.
                if (!Arrays.asList(flatStringForResident).contains(flatName)) {
                    if (i == 0 && flatListSize < 1) {
                        flat.setText(flatName);
                    } else {
                        View flatInfoView = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                        AppCompatTextView flat = (AppCompatTextView) flatInfoView.findViewById(R.id.flat_item_tv);
                        flat.setText(flatName);
                        linearLayoutFlatInfo.addView(flatInfoView);
                    }
                }
            }
        }

        //if flat visibility is gone then hide the line above FlatLabel
        if (flatListSize == 0 && ownFlatListSize == 0) {
            linearLayoutFlatInfo.setVisibility(View.GONE);
            findViewById(R.id.home_btnbottomline).setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar's up arrow closes this screen instead of going to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saved by makeCall so the number can still be dialled when the permission result arrives
     * later.
     */
    private String phoneNumberToCall=null;
    private int numStar=0;
    SharedPreferences sharedPreferences;
    /**
     * Request code 2 is the one makeCall uses. Once CALL_PHONE is granted, this dials the saved
     * number. If it is denied, nothing happens and the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneNumberToCall));
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Both mobile number views send drawable taps here, and both branches read the number from
     * mobileNumberTV. The right drawable opens the SMS app, and the left drawable calls.
     */
    public void onClick(DrawablePosition target) {
        switch (target) {
            case RIGHT:
                String sms =mobileNumberTV.getText().toString();
                // An "sms" URI with ACTION_VIEW opens the messaging app with the recipient filled
                // in.
                Uri uri = Uri.fromParts("sms", sms, null);
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(smsIntent, 1);
                break;
            case LEFT:
                String phone = mobileNumberTV.getText().toString();
                makeCall(phone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.mobileNumberTV:
                makeCall(mobileNumberTV.getText().toString());
                break;
            case R.id.mobileNumberTV2:
                makeCall(mobileNumberTV2.getText().toString());
                break;
            case R.id.landLineNumberTV:
                makeCall(landLineNumberTV.getText().toString());
                break;
            case R.id.landLineNumberTV2:
                makeCall(landLineNumberTV2.getText().toString());
                break;
            case R.id.emailTV:
                sendMail(emailTV.getText().toString());
                break;
            case R.id.emailTV2:
                sendMail(emailTV2.getText().toString());
                break;
            case R.id.action_first:
                // Applies the same override as the label and colour: when it holds, or the status
                // is not 1 or 2, the button just closes the screen. Otherwise it posts the flipped
                // status, so status 1 sends 2.
                int actionSelected=mGatePassDetailModel.getStatus();
                SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(ResidentDetailActivity.this);;
                if((preferences.getInt(getResources().getString(R.string.role_id),0) & 32)>0 && preferences.getBoolean("gate",false) && ((mGatePassDetailModel.getRoleId() & 8) >0 ||(mGatePassDetailModel.getRoleId() & 2)>0 || (mGatePassDetailModel.getRoleId() & 1)>0 )){
                    actionSelected=-1;
                }
                switch (actionSelected)
                {
                    case CHECK_IN_STATUS:
                    case CHECK_OUT_STATUS:
                        postUserStatus();
                        break;
                    default:
                        finish();
                }
                break;
            case R.id.action_second:
                // Opens the dependants screen for this person, passing only their personId.
                Intent intent= new Intent(this,DependadPersonActivity.class);
                intent.putExtra("personId",mGatePassDetailModel.getPersonId());
                startActivity(intent);
                break;
        }
    }
    /**
     * The Close button finishes the activity, so a successful check-in or check-out returns to the
     * previous screen. A NullPointerException or a BadTokenException is swallowed, so a dialog
     * shown after the window is gone does not crash the app.
     */
    public void showMessageDialog(Activity activity, String aMessage) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);

            builder.setMessage(aMessage)
                    .setTitle(getString(R.string.app_name))
                    .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (NullPointerException npe) {
        } catch (WindowManager.BadTokenException ble) {
        }
    }
    /**
     * Shows a modal progress dialog, then sends the flipped status asynchronously. The request
     * carries the session, the reduced role, the person and user ids, the resource ids, the
     * check-in id and the "gate" flag, all read from preferences and the model. The callback
     * dismisses the dialog before handling the result.
     */
    private void postUserStatus()
    {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        final SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
        int urlPostion=preferences.getInt("selectedUrlPosition",0);
        int childResourceId=preferences.getInt("childResourceId",0);
        int resourceId=preferences.getInt("resourceId",0);
        boolean isGateRole=preferences.getBoolean("gate",false);

        ApiInterface patientInterface = ApiClient.getClient(Utility.URLList[urlPostion]).create(ApiInterface.class);
        int roleId=0;

        // Reduces the person's role to one value: bit 4 gives 4, else bit 16 gives 16, else bit 32
        // gives 32, otherwise the full mask is sent. For example, roleId 20 (16|4) sends 4, and
        // roleId 9 sends 9.
        if((mGatePassDetailModel.getRoleId() & 4)>0) {
            roleId=4;
        }else if((mGatePassDetailModel.getRoleId() & 16)>0) {
            roleId=16;
        } else if((mGatePassDetailModel.getRoleId() & 32)>0) {
            roleId=32;
        }
        else
            roleId=mGatePassDetailModel.getRoleId();

        Call<GatePassResponse> raiseGatePassCall = patientInterface.postUserStatus(Utility.getPreferredSessionId(this),
                roleId,
                mGatePassDetailModel.getPersonId(),
                Utility.getUserId(this),
                mGatePassDetailModel.getStatus()==CHECK_IN_STATUS?CHECK_OUT_STATUS:CHECK_IN_STATUS,
                childResourceId,
                resourceId,
                mGatePassDetailModel.getCheckInId(),
                isGateRole
        );

        raiseGatePassCall.enqueue(new retrofit2.Callback<GatePassResponse>() {
            @Override
            public void onResponse(Call<GatePassResponse> call, Response<GatePassResponse> response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Only HTTP 200 is parsed; any other code shows the generic Snackbar.
                    if(response.code()==200)
                    {
                        GatePassResponse gatePassResponse=response.body();
                        // The body's result is itself a JSON string and is parsed a second time
                        // into GatePassResponse. A null body or result throws here, and the catch
                        // below reports it after the progress dialog is already gone.
                        GatePassResponse gatePassResponseval=new Gson().fromJson(gatePassResponse.getResult(), GatePassResponse.class);
                        if(gatePassResponseval.getResponse().equalsIgnoreCase("success"))
                        {
                            String actionType="";
                            // The model is not updated after the call, so its old status still
                            // names the action that was just done: 1 leads to "Checked out
                            // successfully."
                            if(mGatePassDetailModel.getStatus()==CHECK_IN_STATUS)
                                actionType="Checked out ";
                            else
                                actionType="Checked in ";
                            showMessageDialog(ResidentDetailActivity.this,actionType+"successfully.");

                        }
                        else if(gatePassResponseval.getResponse().equalsIgnoreCase("logout"))
                        {
                            // A "logout" reply clears every default preference, including the
                            // session, role and URL index, then opens the welcome screen.
                            PreferenceManager.getDefaultSharedPreferences(ResidentDetailActivity.this).edit().clear().apply();
                            WelcomeScreen.launch(ResidentDetailActivity.this);
                        }
                        else
                        {
                            Snackbar.make(findViewById(R.id.coordinator_layout), "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Snackbar.make(findViewById(R.id.coordinator_layout), "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.coordinator_layout), "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GatePassResponse> call, Throwable t) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Snackbar.make(findViewById(R.id.coordinator_layout), "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * The number is saved first, because without CALL_PHONE the call is made later in
     * onRequestPermissionsResult. With the permission, the call starts only if some app can handle
     * ACTION_CALL.
     */
    private void makeCall(String phone){

        phoneNumberToCall=phone;
        if (ActivityCompat.checkSelfPermission(ResidentDetailActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ResidentDetailActivity.this,
                    new String[]{android.Manifest.permission.CALL_PHONE}, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (intent.resolveActivity(getPackageManager()) != null) {

                startActivity(intent);
            }
        }
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps, and the address
     * goes in EXTRA_EMAIL. If no app can handle it, nothing happens.
     */
    private void sendMail(String mail) {
        String [] addresses = {mail};
        Intent intent = new Intent(Intent.ACTION_SENDTO);// it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
