/*
 * Shows one contact's detail screen for either a resident item or a worker/vendor item, which one
 * of the launch methods passes in a nested bundle, and lets the user call, text or mail the
 * numbers and addresses shown. onCreate reads the action type to pick the item type, fills the
 * shared views, and hides rows whose values are empty. For reviewable non-worker items it shows
 * either a card for giving a review or the user's existing review, plus a star histogram. A rating
 * dialog feeds the GiveReview task, which posts the review, updates the worker item in memory,
 * redraws the review views and sets an OK result for the caller. A logout broadcast receiver is
 * registered at the end of onCreate and unregistered in onDestroy.
 */
package com.alnora.myapartment.contact;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.ui.CustomTextView;
import com.alnora.myapartment.ui.DrawableClickListener;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailsActivity extends AppCompatActivity implements DrawableClickListener, View.OnClickListener {

    /**
     * Key of the int inside the nested bundle that selects which item type onCreate casts to.
     * Value 1 means resident, and any other value is read as a WorkerContactItem, so 2 and 3
     * behave the same in this class.
     */
    static   public String EXTRA_ACTION_TYPE = "actionType";
    static public int ACTION_RESIDENT_DETAIL = 1;
    static public int ACTION_WORKER_DETAIL = 2;
    static public int ACTION_VENDOR_DETAIL = 3;

    /**
     * Used twice: as the intent extra key holding the whole Bundle, and as the key of the
     * serialized contact item inside that Bundle.
     */
    static public String EXTRA_CONTACT_ITEM = "contactItem";

    SharedPreferences sharedPreferences;
    /**
     * After onCreate reads the bundle, at most one of these two is non-null, chosen by actionType.
     * The review methods use the worker item and the flat methods use the resident item.
     */
    private ResidentContactItem mResidentContactItem = null;
    private WorkerContactItem mWorkerContactItem = null;
    private LinearLayout linearLayoutFlatInfo, linearLayoutVehicleInfo, landLineNumberLayout,numbers_layout,landline_layout;
    private LinearLayout ratingLayout,ratingBarLayout,reviewLayout,givingReviewLayout,givenReviewLayout;
    private CustomTextView mobileNumberTV, mobileNumberTV2;
    private AppCompatTextView emailTV, emailTV2, vehicleTV, landLineNumberTV, landLineNumberTV2;
    private AppCompatImageView profilePic;
    private AppCompatTextView flat,aboutHeaderTV,averageRating,totalRating,viewMore,editReview;
    private AppCompatTextView oneStar, twoStar, threeStar, fourStar, fiveStar;
    /**
     * Created in logOutCallReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private CardView giveReviewCard,givenReviewCard,aboutCardView;
    private AppCompatRatingBar ratingBar,ratingBarGivingReview;
    /**
     * One object per star level with numStar and barSize, built when the histogram bars are sized.
     * The view-more click hands it to ReviewDetailActivity as a string. It stays null until a
     * bar-sizing runnable has run.
     */
    private JSONArray totalSizeArray;
    private CoordinatorLayout mCoordinatorLayour;
    private AppBarLayout mAppBarLayout;
    /**
     * Number from the last makeCall, kept so the permission callback can dial it once CALL_PHONE
     * is granted.
     */
    private String phoneNumberToCall = null;
    /**
     * Star count chosen in the rating dialog, set when the dialog opens and on every bar change,
     * and read by the SUBMIT button; the dialog listener snaps values below 1 to 1.
     */
    private int numStar=0;
    /**
     * Opens the screen for a resident with a plain start, so no result comes back. Pass
     * ACTION_RESIDENT_DETAIL so that onCreate casts the item to ResidentContactItem.
     */
    public static void launch(Activity activity, int actionType, ResidentContactItem residentContactItem) {
        Intent intent = new Intent(activity, ContactDetailsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(EXTRA_CONTACT_ITEM, residentContactItem);
        mBundle.putInt(EXTRA_ACTION_TYPE, actionType);
        intent.putExtra(EXTRA_CONTACT_ITEM, mBundle);
        activity.startActivity(intent);
    }
    /**
     * Same layout as the resident overload. Callers must pass an action type other than
     * ACTION_RESIDENT_DETAIL, or onCreate casts to the wrong item type. Started for request code 3:
     * once a review is given, the result tells the list to reload.
     */
    public static void launch(Fragment fragment, int actionType, WorkerContactItem workerContactItem) {
        Intent intent = new Intent(fragment.getActivity(), ContactDetailsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(EXTRA_CONTACT_ITEM, workerContactItem);
        mBundle.putInt(EXTRA_ACTION_TYPE, actionType);
        intent.putExtra(EXTRA_CONTACT_ITEM, mBundle);
        fragment.startActivityForResult(intent, 3);
    }

    /**
     * Read from the bundle in onCreate; it decides which of the two item fields is filled, and the
     * other stays null.
     */
    private int actionType;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_detail);


        Toolbar mToolbar = (Toolbar) findViewById(R.id.contact_detail_toolbar);
        setSupportActionBar(mToolbar);

        final ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        // The default preferences hold selectedUrlPosition, the index into Utility.URLList used
        // for every server and picture URL built in this class, with 0 as the fallback.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        editReview = (AppCompatTextView) findViewById(R.id.editRating);
        oneStar = (AppCompatTextView) findViewById(R.id.oneStar);
        twoStar = (AppCompatTextView) findViewById(R.id.twoStar);
        threeStar = (AppCompatTextView) findViewById(R.id.threeStar);
        fourStar = (AppCompatTextView) findViewById(R.id.fourStar);
        fiveStar = (AppCompatTextView) findViewById(R.id.fiveStar);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingBar);
        ratingBarGivingReview = (AppCompatRatingBar) findViewById(R.id.ratingBarGivingReview);
        profilePic = (AppCompatImageView) findViewById(R.id.profile_pic);
        mobileNumberTV = (CustomTextView) findViewById(R.id.mobileNumberTV);
        mobileNumberTV2 = (CustomTextView) findViewById(R.id.mobileNumberTV2);
        landLineNumberTV = (AppCompatTextView) findViewById(R.id.landLineNumberTV);
        landLineNumberTV2 = (AppCompatTextView) findViewById(R.id.landLineNumberTV2);
        emailTV = (AppCompatTextView) findViewById(R.id.emailTV);
        emailTV2 = (AppCompatTextView) findViewById(R.id.emailTV2);
        flat = (AppCompatTextView) findViewById(R.id.flatTV);
        aboutHeaderTV = (AppCompatTextView)findViewById(R.id.about_heading);
        averageRating = (AppCompatTextView) findViewById(R.id.averageRating);
        totalRating = (AppCompatTextView) findViewById(R.id.totalRating);
        viewMore = (AppCompatTextView) findViewById(R.id.more_review_tv);
        vehicleTV = (AppCompatTextView) findViewById(R.id.vehicleTV);
        linearLayoutFlatInfo = (LinearLayout) findViewById(R.id.flat_info_layout);
        linearLayoutVehicleInfo = (LinearLayout) findViewById(R.id.vehicle_info_layout);
        landLineNumberLayout = (LinearLayout) findViewById(R.id.landline_layout);
        ratingLayout = (LinearLayout) findViewById(R.id.rating_layout);
        ratingBarLayout = (LinearLayout) findViewById(R.id.ratingBarLayout);
        reviewLayout = (LinearLayout) findViewById(R.id.review_layout);
        givingReviewLayout = (LinearLayout) findViewById(R.id.give_feedback_layout);
        givenReviewLayout = (LinearLayout) findViewById(R.id.given_feedback_layout);
        giveReviewCard = (CardView) findViewById(R.id.giveReviewCard);
        givenReviewCard = (CardView) findViewById(R.id.givenReviewCard);
        aboutCardView = (CardView) findViewById(R.id.card_view_about);
        numbers_layout = (LinearLayout) findViewById(R.id.numbers_layout);
        landline_layout = (LinearLayout) findViewById(R.id.landline_layout);

        // Both mobile views share the icon handler. The second gets its own listener so that
        // onDrawableClick reads the number from the view that was actually tapped.
        mobileNumberTV.setDrawableClickListener(this);
        mobileNumberTV2.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                onDrawableClick(target, mobileNumberTV2);
            }
        });

        // A plain tap on any number view dials it and a tap on an email view opens a mail app; all
        // of these route through onClick(View) by view id.
        mobileNumberTV.setOnClickListener(this);
        mobileNumberTV2.setOnClickListener(this);
        landLineNumberTV.setOnClickListener(this);
        landLineNumberTV2.setOnClickListener(this);
        emailTV.setOnClickListener(this);
        emailTV2.setOnClickListener(this);
        editReview.setOnClickListener(this);

        mCoordinatorLayour = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);

        // Posted so the offset is applied after the views have been laid out, which starts the
        // screen with the app bar collapsed by 200 pixels.
        mAppBarLayout.post(new Runnable() {
            @Override
            public void run() {
                setAppBarOffset(200);
            }
        });

        // Contact data is read from the launch intent on every create, including when the activity
        // is recreated with saved state, since the recreated views need it again.
        {

            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra(EXTRA_CONTACT_ITEM);

            // Without the nested bundle nothing is filled, and the views keep whatever the layout
            // gives them.
            if (intent != null && bundle != null) {
                actionType = bundle.getInt(EXTRA_ACTION_TYPE);

                if (actionType == ACTION_RESIDENT_DETAIL) {

                    // Resident path: the serialized item is cast without a check, so the sender
                    // must have stored a ResidentContactItem under this key.
                    mResidentContactItem = (ResidentContactItem) bundle.getSerializable(EXTRA_CONTACT_ITEM);
                    mResidentContactItem.getPersonId();
                    mActionBar.setTitle(mResidentContactItem.getName());

                    if (mResidentContactItem.getProfilePic() != null && !mResidentContactItem.getProfilePic().equalsIgnoreCase("")) {

                        int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);

                        // The picture URL is the selected server base, then the profile picture
                        // path from Utility, then the stored file name as the name query
                        // parameter.
                        String profilePicURL = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL()) + "?name=" + mResidentContactItem.getProfilePic();

                        Glide.with(getApplicationContext())
                                .load(profilePicURL)
                                .placeholder(R.drawable.material_flat)
                                .into(profilePic);
                    }

                    mobileNumberTV.setText(mResidentContactItem.getMobileNum1());


                    // The optional second number is shown only when it is present and non-empty.
                    // Otherwise its view is set to GONE, so no blank row takes space.
                    if (mResidentContactItem.getMobileNum2() != null && !mResidentContactItem.getMobileNum2().equalsIgnoreCase("")) {
                        mobileNumberTV2.setText(mResidentContactItem.getMobileNum2());
                    } else {
                        mobileNumberTV2.setVisibility(View.GONE);
                    }

                    if (mResidentContactItem.getLandLine1() != null && !mResidentContactItem.getLandLine1().equalsIgnoreCase("")) {
                        landLineNumberTV.setText(mResidentContactItem.getLandLine1());
                    } else {
                        landLineNumberTV.setVisibility(View.GONE);
                    }


                    if (mResidentContactItem.getLandLine2() != null && !mResidentContactItem.getLandLine2().equalsIgnoreCase("")) {
                        landLineNumberTV2.setText(mResidentContactItem.getLandLine2());
                    } else {
                        landLineNumberTV2.setVisibility(View.GONE);
                    }
                    // The GONE branches above set no text, so the landline row as a whole is
                    // hidden only when neither view received a number.
                    if(landLineNumberTV.getText().toString().isEmpty() && landLineNumberTV2.getText().toString().isEmpty()){
                        landLineNumberLayout.setVisibility(View.GONE);
                    }

                    emailTV.setText(mResidentContactItem.getEmail1());

                    if (mResidentContactItem.getEmail2() != null && !mResidentContactItem.getEmail2().equalsIgnoreCase("")) {
                        emailTV2.setText(mResidentContactItem.getEmail2());
                    } else {
                        emailTV2.setVisibility(View.GONE);
                    }

                    aboutHeaderTV.setText("About " + mResidentContactItem.getName());
                    // Residents are not reviewed here, so both review cards are hidden before the
                    // flat and vehicle sections are filled.
                    giveReviewCard.setVisibility(View.GONE);
                    givenReviewCard.setVisibility(View.GONE);
                    setFlatInfoInUI();

                    JSONArray vehicleArray;

                    try {
                        // The vehicle field is a JSON array of objects with a vehicleNo key. The
                        // first number goes into the fixed vehicleTV, and each further one gets an
                        // inflated flat_info_item row added to the vehicle layout, so three
                        // vehicles give one fixed text and two extra rows. A malformed string
                        // stops at the catch, keeping any rows already added.
                        vehicleArray = new JSONArray(mResidentContactItem.getVehicle());

                        if (vehicleArray.length() > 0) {
                            for (int i = 0; i < vehicleArray.length(); i++) {
                                String vehicle = vehicleArray.getJSONObject(i).getString("vehicleNo");
                                if (i == 0) {
                                    vehicleTV.setText(vehicle);
                                } else {
                                    //vehicle info layout code
                                    View flatInfoItem = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                                    AppCompatTextView flatTV = (AppCompatTextView) flatInfoItem.findViewById(R.id.flat_item_tv);
                                    flatTV.setText(vehicle);

                                    linearLayoutVehicleInfo.addView(flatInfoItem);
                                }
                            }
                        } else {
                            linearLayoutVehicleInfo.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    // Worker and vendor path, taken for every action type other than resident; the
                    // cast expects a WorkerContactItem under the same key.
                    mWorkerContactItem = (WorkerContactItem) bundle.getSerializable(EXTRA_CONTACT_ITEM);
                    mWorkerContactItem.getPersonId();

                    mActionBar.setTitle(mWorkerContactItem.getPersonName());

                    if (mWorkerContactItem.getProfilePic() != null && !mWorkerContactItem.getProfilePic().equalsIgnoreCase("")) {

                        int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("selectedUrlPosition", 0);

                        String profilePicURL = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL()) + "?name=" + mWorkerContactItem.getProfilePic();

                        Glide.with(getApplicationContext())
                                .load(profilePicURL)
                                .placeholder(R.drawable.material_flat)
                                .into(profilePic);
                    }

                    mobileNumberTV.setText(mWorkerContactItem.getMobileNumber1());


                    if (mWorkerContactItem.getMobileNumber2() != null && !mWorkerContactItem.getMobileNumber2().equalsIgnoreCase("")) {
                        mobileNumberTV2.setText(mWorkerContactItem.getMobileNumber2());
                    } else {
                        mobileNumberTV2.setVisibility(View.GONE);

                    }

                    if (mWorkerContactItem.getLandLine1() != null && !mWorkerContactItem.getLandLine1().equalsIgnoreCase("")) {
                        landLineNumberTV.setText(mWorkerContactItem.getLandLine1());
                    } else {
                        landLineNumberTV.setVisibility(View.GONE);
                    }


                    if (mWorkerContactItem.getLandLine2() != null && !mWorkerContactItem.getLandLine2().equalsIgnoreCase("")) {
                        landLineNumberTV2.setText(mWorkerContactItem.getLandLine2());
                    } else {
                        landLineNumberTV2.setVisibility(View.GONE);
                    }

                    if(landLineNumberTV.getText().toString().isEmpty() && landLineNumberTV2.getText().toString().isEmpty()){
                        landLineNumberLayout.setVisibility(View.GONE);
                    }

                    emailTV.setText(mWorkerContactItem.getEmail1());

                    if (mWorkerContactItem.getEmail2() != null && !mWorkerContactItem.getEmail2().equalsIgnoreCase("")) {
                        emailTV2.setText(mWorkerContactItem.getEmail2());
                    } else {
                        emailTV2.setVisibility(View.GONE);
                    }

                    try {
                        // When the worker has a vehicle field, the about section shows only
                        // vehicles. The about header, flat rows and divider are hidden, then the
                        // rows are filled the same way as for residents. An empty array or a null
                        // field hides the whole about card.
                        if (mWorkerContactItem.getVehicle() != null) {
                            aboutHeaderTV.setVisibility(View.GONE);
                            linearLayoutFlatInfo.setVisibility(View.GONE);
                            View v= findViewById(R.id.viewDivder);
                            v.setVisibility(View.GONE);
                            JSONArray vehicleArray = new JSONArray(mWorkerContactItem.getVehicle());

                            if (vehicleArray.length() > 0) {
                                for (int i = 0; i < vehicleArray.length(); i++) {
                                    String vehicle = vehicleArray.getJSONObject(i).getString("vehicleNo");
                                    if (i == 0) {
                                        vehicleTV.setText(vehicle);
                                    } else {
                                        //vehicle info layout code
                                        View flatInfoItem = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                                        AppCompatTextView flatTV = (AppCompatTextView) flatInfoItem.findViewById(R.id.flat_item_tv);
                                        flatTV.setText(vehicle);

                                        linearLayoutVehicleInfo.addView(flatInfoItem);
                                    }
                                }
                            } else {
                                linearLayoutVehicleInfo.setVisibility(View.GONE);
                                aboutCardView.setVisibility(View.GONE);
                            }
                        } else {
                            linearLayoutVehicleInfo.setVisibility(View.GONE);
                            aboutCardView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Non-worker items can be reviewed by the user. isRating 0 means the user has
                    // not reviewed yet, so the give-review card with its rating bar is shown; any
                    // other value shows the user's stored review. Workers get neither card.
                    if (!mWorkerContactItem.isWorker()) {

                        if(mWorkerContactItem.getIsRating()==0){
                            setLayoutToGiveReview();
                        } else {
                            setGivenReviewLayout();
                        }
                    } else {
                        giveReviewCard.setVisibility(View.GONE);
                        givenReviewLayout.setVisibility(View.GONE);
                    }
                        // For worker items the number and landline rows are always hidden,
                        // whatever was set on them above; the mobile numbers sit outside them.
                        // Both landline fields refer to the same view.
                        numbers_layout.setVisibility(View.GONE);
                        landline_layout.setVisibility(View.GONE);

                    // The histogram is drawn only when there is at least one rating, which also
                    // keeps the average below from dividing by zero. It is posted to
                    // ratingBarLayout so that its width is known when the bars are scaled.
                    if(mWorkerContactItem.getTotalRating()>0) {

                        viewMore.setOnClickListener(this);

                        ratingBarLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int starArray[] = new int[5];
                                starArray[0] = mWorkerContactItem.getOneStar();
                                starArray[1] = mWorkerContactItem.getTwoStar();
                                starArray[2] = mWorkerContactItem.getThreeStar();
                                starArray[3] = mWorkerContactItem.getFourStar();
                                starArray[4] = mWorkerContactItem.getFiveStar();

                                int totalReview = mWorkerContactItem.getTotalRating();
                                totalRating.setText(String.valueOf(totalReview));
                                // The average is the weighted sum of the star counts divided by
                                // the total. Example: counts for one to five stars of 1, 0, 2, 0
                                // and 3 with a total of 6 give (1 + 0 + 6 + 0 + 15) / 6 = 3.67,
                                // shown as 3.7.
                                float avgRating = (float) ((1 * starArray[0]) + 2 * (starArray[1]) + 3 * (starArray[2]) + 4 * (starArray[3]) + 5 * (starArray[4])) / (totalReview);
                                averageRating.setText(String.format("%.1f", avgRating));
                                ratingBar.setRating(avgRating);

                                // The largest count among the five levels scales the bars, so the
                                // most common level fills the layout width.
                                long max = starArray[0];
                                for (int i = 0; i < starArray.length; i++) {
                                    max = Math.max(max, starArray[i]);
                                }

                                try {
                                    int oneStarLayoutWidth = ratingBarLayout.getWidth();
                                    totalSizeArray = new JSONArray();
                                    for (int i = 0; i < starArray.length; i++) {
                                        // Each bar width is its count divided by the largest
                                        // count, times the layout width. With counts 1, 0, 2, 0
                                        // and 3 and a 300 pixel layout, the widths are 100, 0,
                                        // 200, 0 and 300. A zero width is stored in totalSizeArray
                                        // but not applied, so that bar keeps its layout width.
                                        int oneStarEachWidth = Math.round(((float) starArray[i] / max) * oneStarLayoutWidth);

                                        JSONObject starObj = new JSONObject();
                                        starObj.put("numStar", starArray[i]);
                                        starObj.put("barSize", oneStarEachWidth);
                                        totalSizeArray.put(starObj);

                                        switch (i) {
                                            case 0:
                                                if (oneStarEachWidth != 0) {
                                                    oneStar.setWidth(oneStarEachWidth);
                                                }
                                                break;
                                            case 1:
                                                if (oneStarEachWidth != 0) {
                                                    twoStar.setWidth(oneStarEachWidth);
                                                }
                                                break;
                                            case 2:
                                                if (oneStarEachWidth != 0) {
                                                    threeStar.setWidth(oneStarEachWidth);
                                                }
                                                break;
                                            case 3:
                                                if (oneStarEachWidth != 0) {
                                                    fourStar.setWidth(oneStarEachWidth);
                                                }
                                                break;
                                            case 4:
                                                if (oneStarEachWidth != 0) {
                                                    fiveStar.setWidth(oneStarEachWidth);
                                                }
                                                break;
                                        }
                                    }
                                } catch (JSONException ignored) {
                                }
                            }
                        });
                    } else {
                        // With no ratings, gatekeeper items lose the whole rating section. Other
                        // categories keep it, and the view-more text says there is nothing to
                        // open, with no click listener attached. getCategory must not return null
                        // here.
                        if (mWorkerContactItem.getCategory().equalsIgnoreCase("Gatekeeper")){
                            ratingLayout.setVisibility(View.GONE);
                        }
                        viewMore.setText("No review available");
                    }
                    }
            }

        }

        // Decides which parts of the about card to hide, using the resident's flat, owned-flat and
        // vehicle arrays. All three empty hides the card, no flats hides the flat rows and their
        // line, and no vehicles hides the vehicle rows. Only the first matching case applies. The
        // broad catch ends the block on any failure, including when no resident item was read.
        try {
            JSONArray flatArray = new JSONArray(mResidentContactItem.getFlatInfo());

            int flatArraySize = flatArray.length();

            JSONArray ownsFlatArray = new JSONArray(mResidentContactItem.getOwnsFlatInfo());
            int ownsFlatArraySize = ownsFlatArray.length();

            JSONArray vehicleArray = new JSONArray(mResidentContactItem.getVehicle());
            int vehicleArraySize = vehicleArray.length();

            if (flatArraySize == 0 && ownsFlatArraySize == 0 && vehicleArraySize == 0) {
                aboutCardView.setVisibility(View.GONE);
            } else if (flatArraySize == 0 && ownsFlatArraySize == 0) {
                linearLayoutFlatInfo.setVisibility(View.GONE);
                View v= findViewById(R.id.home_btnbottomline);
                v.setVisibility(View.GONE);
            } else if (vehicleArraySize == 0) {
                linearLayoutVehicleInfo.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Registered last in onCreate; onDestroy unregisters the same receiver, so the two must
        // stay paired.
        logOutCallReceiver();
    }

    /**
     * Listens for the app's logout broadcast action and finishes this screen when it arrives, so
     * the details screen does not stay open after logout.
     */
    private void logOutCallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        //registering our receiver
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Collapses the app bar by the given pixel count. It feeds the AppBarLayout behavior a
     * synthetic nested pre-scroll of that many pixels, as if the content had been scrolled up. The
     * behavior must already be set on the layout params, and the two-element array only receives
     * the consumed amounts.
     */
    private void setAppBarOffset(int offset) {

        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();

        behavior.onNestedPreScroll(mCoordinatorLayour, mAppBarLayout, null, 0, offset,
                new int[]{0, 0});
    }

    /**
     * Fills the flat rows for a resident from two JSON arrays of objects with block and flat keys,
     * each shown as the block, a space, then the flat. Lived-in flats come first: the first goes
     * into the fixed flat view and the rest into inflated rows. Owned flats follow, skipping any
     * whose label already appears among the lived-in ones.
     */
    private void setFlatInfoInUI() {

        //Flat information
        JSONArray flatArray;

        try {
            flatArray = new JSONArray(mResidentContactItem.getFlatInfo());

            int flatArraySize = flatArray.length();

            // Labels of the lived-in flats, kept so that owned flats can be compared against them
            // as exact strings.
            String[] flatNumArray = new String[flatArraySize];

            for (int i = 0; i < flatArraySize; i++) {

                String block = flatArray.getJSONObject(i).getString("block");

                String flatNum = block + " " + flatArray.getJSONObject(i).getString("flat");

                flatNumArray[i] = flatNum;

                if (i == 0) {
                    flat.setText(flatNum);
                } else {
                    View flatInfoItem = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                    AppCompatTextView flatTV = (AppCompatTextView) flatInfoItem.findViewById(R.id.flat_item_tv);
                    flatTV.setText(flatNum);

                    linearLayoutFlatInfo.addView(flatInfoItem);
                }
            }

            final JSONArray ownsFlatArray = new JSONArray(mResidentContactItem.getOwnsFlatInfo());
            int ownsFlatArraySize = ownsFlatArray.length();

            //Showing owned flats that are not already listed

            if (flatNumArray.length < 1) {
                // With no lived-in flats, the owned list alone fills the section, and its first
                // entry takes the fixed flat view.
                for (int i = 0; i < ownsFlatArraySize; i++) {

                    String block = ownsFlatArray.getJSONObject(i).getString("block");

                    String ownsFlatNum = block + " " + ownsFlatArray.getJSONObject(i).getString("flat");

                    if (i == 0) {
                        flat.setText(ownsFlatNum);
                    } else {
                        View ownsFlatInfoItem = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                        AppCompatTextView flatTV = (AppCompatTextView) ownsFlatInfoItem.findViewById(R.id.flat_item_tv);
                        flatTV.setText(ownsFlatNum);

                        linearLayoutFlatInfo.addView(ownsFlatInfoItem);
                    }
                }
            } else {
                // Owned flats come after the lived-in ones. Example: lived-in A 101 and owned A
                // 101 and B 202 show A 101 once and add B 202 as a row. In this branch
                // flatArraySize is at least 1, so every new owned flat becomes an added row rather
                // than filling the fixed view.
                for (int i = 0; i < ownsFlatArraySize; i++) {

                    String block = ownsFlatArray.getJSONObject(i).getString("block");

                    String ownsFlatNum = block + " " + ownsFlatArray.getJSONObject(i).getString("flat");

                    boolean alreadyShown = false;
                    for (int j = 0; j < flatNumArray.length; j++) {
                        if (flatNumArray[j].equals(ownsFlatNum)) {
                            alreadyShown = true;
                            break;
                        }
                    }

                    if (!alreadyShown) {

                        if (i == 0 && flatArraySize < 1) {
                            flat.setText(ownsFlatNum);
                        } else {
                            View ownsFlatInfoItem = getLayoutInflater().inflate(R.layout.flat_info_item, null);
                            AppCompatTextView flatTV = (AppCompatTextView) ownsFlatInfoItem.findViewById(R.id.flat_item_tv);
                            flatTV.setText(ownsFlatNum);

                            linearLayoutFlatInfo.addView(ownsFlatInfoItem);
                        }
                    }
                }
            }

            // With both arrays empty, the flat rows and their bottom line are hidden. A parse
            // failure anywhere above ends in the catch, keeping only the rows added so far.
            if (flatArraySize == 0 && ownsFlatArraySize == 0) {
                linearLayoutFlatInfo.setVisibility(View.GONE);
                View v = findViewById(R.id.home_btnbottomline);
                v.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen, returning to whatever started it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Request code 2 is the one makeCall uses, and the call goes to the phoneNumberToCall
            // stored there. The permission is checked again before ACTION_CALL, which needs it at
            // runtime.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, do the phone call
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneNumberToCall));
                        startActivity(intent);
                    }

                }
                return;
            }
        }
    }

    @Override
    public void onClick(DrawableClickListener.DrawablePosition target) {
        // Icon taps on the first mobile number view arrive here, through the listener registered
        // on it in onCreate.
        onDrawableClick(target, mobileNumberTV);
    }

    /**
     * The icon on the left dials and the icon on the right opens the SMS app, both with the number
     * of the view whose icon was tapped.
     */
    private void onDrawableClick(DrawableClickListener.DrawablePosition target, CustomTextView numberView) {
        // The left icon dials and the right icon opens an SMS app through an sms URI built from
        // the number, started with request code 1. Other drawable positions do nothing.
        switch (target) {
            case LEFT:
                makeCall(numberView.getText().toString());
                break;

            case RIGHT:
                String phoneNumber = numberView.getText().toString();
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));

                startActivityForResult(smsIntent,1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: number views dial, email views open mail, the edit link reopens
        // the rating dialog filled from the user's stored review, and view-more opens the review
        // list.
        switch (v.getId()){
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
            case R.id.editRating:
                // Passing the worker item makes the dialog load the existing review, so the stored
                // star count replaces the rating argument of 1.
                showRatingDialog(mWorkerContactItem,ContactDetailsActivity.this,Math.round(1.0F),false);
                break;
            case R.id.more_review_tv:
                // ReviewDetailActivity gets the bar sizes as JSON text and a mode of 2 for
                // reviewable non-workers or 1 for workers. totalSizeArray is filled by a
                // bar-sizing runnable, and that runs only when there is at least one rating.
                if (mWorkerContactItem != null) {
                    if (!mWorkerContactItem.isWorker()) {
                        ReviewDetailActivity.launch(this,totalSizeArray.toString(),mWorkerContactItem, 2);
                    } else {
                        ReviewDetailActivity.launch(this,totalSizeArray.toString(),mWorkerContactItem, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the card for giving a first review, with the signed-in user's name and thumbnail read
     * from the stored user info JSON. An empty user info string leaves those views as laid out.
     */
    private void setLayoutToGiveReview() {
        try {
            givenReviewLayout.setVisibility(View.GONE);
            View v= findViewById(R.id.divider_betweenRatings);
            v.setVisibility(View.GONE);
            giveReviewCard.setVisibility(View.VISIBLE);
            // A rating below one snaps back to one; the snap fires the listener again with 1,
            // which then opens the dialog. Any rating of one or more opens the rating dialog at
            // that many stars, with no existing review loaded.
            ratingBarGivingReview.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    if(v<1){
                        ratingBar.setRating(1);
                    } else {
                        showRatingDialog(null,ContactDetailsActivity.this,Math.round(v),false);
                    }
                }
            });

            String userInfo = Utility.getUserInfo(this);
            if (!userInfo.equalsIgnoreCase("")) {
                JSONObject userInfoObj = new JSONObject(userInfo);

                String personName = userInfoObj.getString("personFirstName") + " " + userInfoObj.getString("personLastName");
                String personProfilePic = userInfoObj.getString("personProfilePics");

                AppCompatTextView personNameTV = (AppCompatTextView) findViewById(R.id.userName);
                personNameTV.setText(personName);

                if (personProfilePic != null && !personProfilePic.equalsIgnoreCase("")) {
                    CircleImageView personProfilePicImage = (CircleImageView) findViewById(R.id.userProfilePic);
                    // thumbnail=1 is added to the query to request the small picture.
                    String profilePicURL = Utility.URLList[sharedPreferences.getInt("selectedUrlPosition", 0)].concat(Utility.getProfilePicURL()) + "?name=" + personProfilePic+"&thumbnail=1";
                    Glide.with(getApplicationContext()).load(profilePicURL).into(personProfilePicImage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ignored){

        }
    }

    /**
     * Shows the user's own review from the worker item's myRating JSON: name, optional title and
     * message, date, stars and thumbnail. It runs at create time and again after a successful
     * submit, once myRating has been replaced from the server reply. An empty title or message
     * hides its view.
     */
    private void setGivenReviewLayout() {
        try {
            JSONObject myRatingObj;
            givenReviewLayout.setVisibility(View.VISIBLE);
            View v= findViewById(R.id.divider_betweenRatings);
            v.setVisibility(View.VISIBLE);
            giveReviewCard.setVisibility(View.GONE);
            myRatingObj = new JSONObject(mWorkerContactItem.getMyRating());

            AppCompatTextView name = (AppCompatTextView) findViewById(R.id.personName);
            AppCompatTextView heading = (AppCompatTextView) findViewById(R.id.reviewTitle);
            AppCompatTextView message = (AppCompatTextView) findViewById(R.id.reviewMessage);
            AppCompatTextView time = (AppCompatTextView) findViewById(R.id.reviewTime);

            AppCompatRatingBar reviewRatingBar = (AppCompatRatingBar) findViewById(R.id.reviewItem_ratingBar);

            CircleImageView profilePic = (CircleImageView) findViewById(R.id.review_person_profilePc);

            String reviewTitle = myRatingObj.getString("ratingHeading");
            String reviewMessage = myRatingObj.getString("ratingText");
            String personName = myRatingObj.getString("personFirstName") + " " + myRatingObj.getString("personLastName");
            String personProfilePic = myRatingObj.getString("personProfilePics");
            // ratingDate is a time in milliseconds, turned into text by getDateInString.
            Long reviewTime = myRatingObj.getLong("ratingDate");
            int myRatingStar = myRatingObj.getInt("ratingStar");
            name.setText(personName);

            if (!reviewTitle.equalsIgnoreCase("")){
                heading.setVisibility(View.VISIBLE);
                heading.setText(reviewTitle);
            } else {
                heading.setVisibility(View.GONE);
            }

            if (!reviewMessage.equalsIgnoreCase("")){
                message.setVisibility(View.VISIBLE);
                message.setText(reviewMessage);
            } else {
                message.setVisibility(View.GONE);
            }
            time.setText(getDateInString(reviewTime));

            reviewRatingBar.setRating(myRatingStar);

            int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("selectedUrlPosition", 0);

            // The picture is loaded only when a file name is present; otherwise the view keeps its
            // current image.
            String profilePicURL = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL());
            if (personProfilePic != null && !personProfilePic.equalsIgnoreCase("")) {
                profilePicURL = profilePicURL + "?name=" + personProfilePic+"&thumbnail=1";
                Glide.with(getApplicationContext()).load(profilePicURL).placeholder(R.drawable.material_flat).into(profilePic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as day/month/two-digit year in the device's default time zone. A value
     * of -1 means no date and gives an empty string.
     */
    private String getDateInString(Long reviewTime) {
        String finalDate = "";
        if (reviewTime != -1L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reviewTime);
            Date date = calendar.getTime();
            finalDate = new SimpleDateFormat("dd/MM/yy").format(date);
        }
        return finalDate;
    }

    /**
     * Dials the number directly with ACTION_CALL. The number is stored first. Without CALL_PHONE,
     * the method asks for it under request code 2, so onRequestPermissionsResult can place the
     * call once it is granted. A call is started only when some app resolves the intent.
     */
    private void makeCall(String phoneNumber) {

        phoneNumberToCall = phoneNumber;

        int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto URI limits the choice to email apps, and the address goes
     * in EXTRA_EMAIL. Nothing happens when no app can handle it.
     */
    private void sendMail(String emailId) {
        String[] TO = {emailId};

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    /**
     * Builds and shows the review dialog. With a worker item it is prefilled from the stored
     * review in mWorkerContactItem; with null it starts at the given star count, with the
     * signed-in user as reviewer. numStar tracks the chosen stars, and SUBMIT posts them with the
     * title and description for mWorkerContactItem's person id.
     */
    private void showRatingDialog(final WorkerContactItem workerContactItem,Activity activity, float rating, boolean delete) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);

            View viewInflated = getLayoutInflater().inflate(R.layout.rating_dialog, null);
            AppCompatRatingBar ratingBar = (AppCompatRatingBar) viewInflated.findViewById(R.id.ratingBar_dialog);
            final AppCompatTextView ratingText = (AppCompatTextView) viewInflated.findViewById(R.id.rating_text_dialog);
            AppCompatTextView reviewedBy = (AppCompatTextView) viewInflated.findViewById(R.id.reviewedByTV_dialog);
            final AppCompatEditText title = (AppCompatEditText) viewInflated.findViewById(R.id.title_et_dialog);
            final AppCompatEditText description = (AppCompatEditText) viewInflated.findViewById(R.id.description_et_dialog);
            CircleImageView reviewerPic = (CircleImageView) viewInflated.findViewById(R.id.profile_pic_rating_dialog);

            if (workerContactItem != null) { // for myReview
                try {
                // Reads the field mWorkerContactItem, not the parameter; the only call in this
                // class that passes an item passes that field.
                JSONObject myRatingObj = new JSONObject(mWorkerContactItem.getMyRating());

                String reviewTitle = myRatingObj.getString("ratingHeading");
                String reviewMessage = myRatingObj.getString("ratingText");
                String personName = myRatingObj.getString("personFirstName") + " " + myRatingObj.getString("personLastName");
                String personProfilePic = myRatingObj.getString("personProfilePics");
                int myRatingStar = myRatingObj.getInt("ratingStar");

                title.setText(reviewTitle);
                description.setText(reviewMessage);
                reviewedBy.setText("Review by " + personName);
                ratingBar.setRating(myRatingStar);

                if (personProfilePic != null && !personProfilePic.equalsIgnoreCase("")) {

                    String profilePicURL = Utility.URLList[sharedPreferences.getInt("selectedUrlPosition", 0)].concat(Utility.getProfilePicURL()) + "?name=" + personProfilePic + "&thumbnail=1";

                    Glide.with(getApplicationContext())
                            .load(profilePicURL)
                            .placeholder(R.drawable.material_flat)
                            .into(reviewerPic);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            } else { // for give rating
                ratingBar.setRating(rating);
                String userInfo = Utility.getUserInfo(activity);
                if (!userInfo.equalsIgnoreCase("")) {
                    try {
                        JSONObject userInfoObj = new JSONObject(userInfo);
                        String personName = userInfoObj.getString("personFirstName") + " " + userInfoObj.getString("personLastName");
                        String personProfilePic = userInfoObj.getString("personProfilePics");

                        reviewedBy.setText("Review by " + personName);

                        if (personProfilePic != null && !personProfilePic.equalsIgnoreCase("")) {
                            String profilePicURL = Utility.URLList[sharedPreferences.getInt("selectedUrlPosition", 0)].concat(Utility.getProfilePicURL()) + "?name=" + personProfilePic + "&thumbnail=1";

                            Glide.with(getApplicationContext())
                                    .load(profilePicURL)
                                    .placeholder(R.drawable.material_flat)
                                    .into(reviewerPic);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The rating is rounded to a whole star count and mapped to a label; a count outside 1
            // to 5 leaves the label as laid out.
            numStar=Math.round(ratingBar.getRating());
            switch (numStar) {
                case 1:
                    ratingText.setText("Extremely Unsatisfied");
                    break;
                case 2:
                    ratingText.setText("Unsatisfied");
                    break;
                case 3:
                    ratingText.setText("Neutral");
                    break;
                case 4:
                    ratingText.setText("Satisfied");
                    break;
                case 5:
                    ratingText.setText("Extremely Satisfied");
                    break;
            }

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // Same snapping and labels as when the dialog opened; the result is kept in
                    // numStar for SUBMIT.
                    if (v < 1) {
                        ratingBar.setRating(1);
                        numStar=1;
                    } else {
                        numStar = Math.round(v);
                    }
                    switch (numStar) {
                        case 1:
                            ratingText.setText("Extremely Unsatisfied");
                            break;
                        case 2:
                            ratingText.setText("Unsatisfied");
                            break;
                        case 3:
                            ratingText.setText("Neutral");
                            break;
                        case 4:
                            ratingText.setText("Satisfied");
                            break;
                        case 5:
                            ratingText.setText("Extremely Satisfied");
                            break;
                    }
                }
            });
            // Set up the input
            builder.setView(viewInflated);
            // Set up the buttons
            builder.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String titleText = title.getText().toString();
                    String descText = description.getText().toString();
                    // GiveReview is declared abstract but has no abstract members, so an empty
                    // anonymous subclass is created. The four strings are the person id, stars,
                    // title and description, in the order doInBackground reads them.
                    new GiveReview() {
                    }.execute(String.valueOf(mWorkerContactItem.getPersonId()), String.valueOf(numStar), titleText, descText);
                }
            });
            if (delete) {
                builder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }

            AlertDialog dialog = builder.create();

            // A transparent window background means only the dialog layout's own background is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Showing a dialog after the activity's window is gone raises BadTokenException, which
            // the catch below swallows along with null pointers.
            dialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException ignored) {

        }
    }

    /**
     * Posts one review in the background and applies the server's reply on the UI thread. The
     * progress dialog shown before the request is dismissed at the end of onPostExecute.
     */
    abstract class GiveReview extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ContactDetailsActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection conn = null;
            result = null;
            // The request URL is the selected server base plus the give-review path from Utility.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);

            String url_select = Utility.URLList[selectedUrlPosition].concat(Utility.getGiveReviewToVendorURL());

            try {
                // The session id is sent twice: as the Cookie header and as the sessionId form
                // field.
                String j_sessionId = Utility.getPreferredSessionId(ContactDetailsActivity.this);
                URL url = new URL(url_select);
                conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 seconds and the connect timeout 15 seconds; a timeout is
                // an IOException and leaves result null.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Cookie", j_sessionId);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Form fields: vendor_id from the person id, rating_star, heading and rating_text.
                // Utility.getQuery encodes them into a query string, which is written as the body
                // in UTF-8.
                ContentValues params = new ContentValues();
                params.put("sessionId", j_sessionId);
                params.put("vendor_id", strings[0]);
                params.put("rating_star", strings[1]);
                params.put("heading",strings[2]);
                params.put("rating_text",strings[3]);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                String queryParams = Utility.getQuery(params);
                writer.write(queryParams);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                is = new BufferedInputStream(conn.getInputStream());

                // Read the stream
                try {
                    // The body is decoded as UTF-8, and every line, including the first, gets
                    // a trailing newline. JSON parsing ignores that whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    sb = new StringBuilder();
                    sb.append(reader.readLine() + "\n");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            } finally {
                // Disconnect runs on success and failure alike, releasing the connection.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Null after any failure above, which onPostExecute reports with a Snackbar.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The reply is an object whose result field is itself a JSON string, parsed a second
            // time. Its response field is success, logout or anything else.
            if (result != null) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String json_result = jsonResult.getString("result");

                    JSONObject result_obj = new JSONObject(json_result);
                    String result_status = result_obj.getString("response");

                    if (result_status.equalsIgnoreCase("success")) {

                        if (result_obj.has("data")) {
                            JSONObject dataObj = result_obj.getJSONObject("data");

                            if (dataObj.has("isRating")) {
                                if (dataObj.has("rating")) {

                                }
                            }
                            // The item in memory is updated first so that setGivenReviewLayout,
                            // called next, shows the new review. The rating is stored as JSON text
                            // and also read as an object.
                            mWorkerContactItem.setIsRating(dataObj.getInt("isRating"));

                            mWorkerContactItem.setMyRating(dataObj.getString("rating"));

                            JSONObject ratingObj = dataObj.getJSONObject("rating");

                            setGivenReviewLayout();
                            // An OK result tells the fragment that launched this screen for
                            // request code 3 that a review changed.
                            setResult(RESULT_OK, new Intent());


                            int totalStarCount = dataObj.getInt("totalRating");
                            int oneStarCount = dataObj.getInt("star1");
                            int twoStarCount = dataObj.getInt("star2");
                            int threeStarCount = dataObj.getInt("star3");
                            int fourStarCount = dataObj.getInt("star4");
                            int fiveStarCount = dataObj.getInt("star5");
                            // The average uses the new counts from the reply, with the same
                            // formula as in onCreate.
                            float avgRating = (float) ((1 * oneStarCount) + 2 * (twoStarCount) + 3 * (threeStarCount) + 4 * (fourStarCount) + 5 * (fiveStarCount)) / totalStarCount;
                            mWorkerContactItem.setOneStar(oneStarCount);
                            mWorkerContactItem.setTwoStar(twoStarCount);
                            mWorkerContactItem.setThreeStar(threeStarCount);
                            mWorkerContactItem.setFourStar(fourStarCount);
                            mWorkerContactItem.setFiveStar(fiveStarCount);
                            mWorkerContactItem.setTotalRating(totalStarCount);
                            averageRating.setText(String.format("%.1f", avgRating));
                            ratingBar.setRating(avgRating);
                            // Bars are reset to zero width before redrawing. Unlike the first
                            // draw, a level whose count is zero therefore stays at zero width,
                            // because the runnable skips zero widths.
                            oneStar.setWidth(0);
                            twoStar.setWidth(0);
                            threeStar.setWidth(0);
                            fourStar.setWidth(0);
                            fiveStar.setWidth(0);

                            if(mWorkerContactItem.getTotalRating()>0) {
                                // The view-more link becomes active now that there is at least one
                                // rating, which covers a screen that opened with none.
                                viewMore.setOnClickListener(ContactDetailsActivity.this);
                                viewMore.setText("View more reviews");

                                // The same bar sizing as in onCreate, run again with the new
                                // counts after layout, so totalSizeArray also matches them.
                                ratingBarLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int starArray[] = new int[5];
                                        starArray[0] = mWorkerContactItem.getOneStar();
                                        starArray[1] = mWorkerContactItem.getTwoStar();
                                        starArray[2] = mWorkerContactItem.getThreeStar();
                                        starArray[3] = mWorkerContactItem.getFourStar();
                                        starArray[4] = mWorkerContactItem.getFiveStar();

                                        int totalReview = mWorkerContactItem.getTotalRating();
                                        totalRating.setText(String.valueOf(totalReview));
                                        float avgRating = (float) ((1 * starArray[0]) + 2 * (starArray[1]) + 3 * (starArray[2]) + 4 * (starArray[3]) + 5 * (starArray[4])) / (totalReview);
                                        averageRating.setText(String.format("%.1f", avgRating));
                                        ratingBar.setRating(avgRating);

                                        long max = starArray[0];
                                        for (int i = 0; i < starArray.length; i++) {
                                            max = Math.max(max, starArray[i]);
                                        }

                                        try {
                                            int oneStarLayoutWidth = ratingBarLayout.getWidth();
                                            totalSizeArray = new JSONArray();
                                            for (int i = 0; i < starArray.length; i++) {
                                                int oneStarEachWidth = Math.round(((float) starArray[i] / max) * oneStarLayoutWidth);

                                                JSONObject starObj = new JSONObject();
                                                starObj.put("numStar", starArray[i]);
                                                starObj.put("barSize", oneStarEachWidth);
                                                totalSizeArray.put(starObj);

                                                switch (i) {
                                                    case 0:
                                                        if (oneStarEachWidth != 0) {
                                                            oneStar.setWidth(oneStarEachWidth);
                                                        }
                                                        break;
                                                    case 1:
                                                        if (oneStarEachWidth != 0) {
                                                            twoStar.setWidth(oneStarEachWidth);
                                                        }
                                                        break;
                                                    case 2:
                                                        if (oneStarEachWidth != 0) {
                                                            threeStar.setWidth(oneStarEachWidth);
                                                        }
                                                        break;
                                                    case 3:
                                                        if (oneStarEachWidth != 0) {
                                                            fourStar.setWidth(oneStarEachWidth);
                                                        }
                                                        break;
                                                    case 4:
                                                        if (oneStarEachWidth != 0) {
                                                            fiveStar.setWidth(oneStarEachWidth);
                                                        }
                                                        break;
                                                }
                                            }
                                        } catch (JSONException ignored) {
                                        }
                                    }
                                });
                            } else {
                                viewMore.setText("No review available");
                            }
                        }

                        // When the reply carries a roleId that differs from the stored one, a
                        // LogOut is created with this activity.
                        if (result_obj.has("roleId")) {
                            int roleId = result_obj.getInt("roleId");
                            if (roleId != Utility.getRoleId(getApplicationContext())) {
                                LogOut obj = new LogOut(ContactDetailsActivity.this, false);
                            }
                        }

                    } else if (result_status.equalsIgnoreCase("logout")) {
                        // The server says the session ended. The user and role ids become -1, the
                        // session id and user info become empty, the login status becomes 0 and
                        // the token flag false. Then the complaint table is cleared and the
                        // welcome screen opened.
                        SharedPreferences.Editor sessionEditor = PreferenceManager.getDefaultSharedPreferences(ContactDetailsActivity.this).edit();
                        sessionEditor.putInt(getResources().getString(R.string.user_id), -1);
                        sessionEditor.putInt(getResources().getString(R.string.role_id), -1);
                        sessionEditor.putString(getResources().getString(R.string.j_session_id), "");
                        sessionEditor.putInt(getResources().getString(R.string.login_status), 0);
                        sessionEditor.putString(getResources().getString(R.string.user_info), "");
                        sessionEditor.putBoolean("sentTokenToServer", false);
                        sessionEditor.apply();

                    /* Clearing the database after being logged out*/
                        getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);

                    /* Moving to welcomeScreen after logout */
                        WelcomeScreen.launch(ContactDetailsActivity.this);
                    } else {
                        // Any other response status shows the connectivity message as a dialog.
                        Utility.showMessageDialog(ContactDetailsActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException ignored) {

                }
            } else {
                // When there is no reply at all, after any failure in doInBackground, a long
                // Snackbar appears on the content view.
                Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            // Dismissed last, after the branches above, so the spinner stays up until the reply
            // has been applied.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
