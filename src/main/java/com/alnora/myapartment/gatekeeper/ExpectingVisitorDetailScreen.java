/*
 * Screen for one expected visitor's details. It sets up a toolbar with up navigation and a fixed
 * title, and binds the visitor name, mobile number and vehicle number fields with their input
 * layouts. Of the two launch helpers, the one taking a visitor packs the item and its list
 * position into a nested Bundle and starts this screen for a result. The other opens
 * AddExpectingVisitorActivity and finishes the caller.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.customsearch.SearchableSpinner;
import com.alnora.myapartment.homescreens.ApartmentAdapter;
import com.alnora.myapartment.homescreens.ApartmentItem;

import java.util.ArrayList;
import java.util.List;

public class ExpectingVisitorDetailScreen extends AppCompatActivity {

    private TextInputLayout layout_visitorName;
    private TextInputLayout layout_mobileNumber;
    private TextInputLayout layout_vehicleNumber;

    private CoordinatorLayout _coordinatorLayout;

    private static final int ACTION_TAKE_PHOTO_B = 1;

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private ApartmentAdapter VisitingDaysAdapter;
    private ApartmentAdapter VisitingHoursAdapter;

    private AutoCompleteTextView visitorName;
    private AutoCompleteTextView visitorMobileNumber;
    private AutoCompleteTextView visitorVehicleNumber;
    private AppCompatEditText visitor_description;

    private AppCompatSpinner visitingTypeSpinner;
    private AppCompatSpinner visitingduration_time_hours;
    private View Visitingduration_time_divider;
    private FrameLayout addressProofFrameLayout;
    private AppCompatButton addAddressProof;
    private FloatingActionButton addressProofFAB;
    private boolean isRequestForAddressProofPic;
    private Bundle bundle;
    SharedPreferences sharedPreferences;

    private List<ApartmentItem> visitorNameList;
    private List<ApartmentItem> visitorPhoneList;
    private List<ApartmentItem> visitorVehicleList;

    private List<ApartmentItem> visitingTypeList;

    private ApartmentAdapter mVisitingTypeAdapter;

    private AutoCompleteAdapter VisitorNameAdapter;
    private ArrayAdapter<String> VisitorPhoneNumAdapter;
    private ArrayAdapter<String> VisitorVehicleAdapter;
    private List<ApartmentItem> visitingHoursList;
    private List<ApartmentItem> visitingMinuteList;
    private AppCompatSpinner visitingduration_time_minute;

    /**
     * Starts AddExpectingVisitorActivity with a plain startActivity, so requestCode is not passed
     * on and no result comes back; the calling activity is finished right after.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddExpectingVisitorActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
    /**
     * Extras are nested: the receiver reads the Bundle stored under "bundle", then
     * "visitorListItem" (a Serializable ExpectingVisitorListItem) and "itemPosition" from it.
     * Because the screen is started for a result, the caller's onActivityResult receives
     * requestCode back.
     */
    public static void launch(Activity activity, ExpectingVisitorListItem visitorListItem, int itemPosition, int requestCode) {
        Intent intent = new Intent(activity, ExpectingVisitorDetailScreen.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorListItem", visitorListItem);
        bundle.putInt("itemPosition", itemPosition);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expecting_visitor_detail_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls below, so the action bar they configure
        // is this toolbar.
        setSupportActionBar(toolbar);

        // Together these make the toolbar show the up arrow next to the title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("ExpectingVisitor Detail");
        // The casts assume the layout declares views of these exact types; any other type fails
        // with ClassCastException when the screen is created.
        layout_visitorName = (TextInputLayout) findViewById(R.id.layout_visitorName);
        layout_mobileNumber = (TextInputLayout) findViewById(R.id.layout_mobilenumber);
        layout_vehicleNumber = (TextInputLayout) findViewById(R.id.layout_vehiclenumber);
        _coordinatorLayout = (CoordinatorLayout) findViewById(R.id.add_new_visitor_coordinator_layout);

        // Declared as AutoCompleteTextView, so these fields can show suggestion dropdowns once an
        // adapter is attached.
        visitorName = (AutoCompleteTextView) findViewById(R.id.visitor_name_et);
        visitorMobileNumber = (AutoCompleteTextView) findViewById(R.id.visitor_mob_num_et);
        visitorVehicleNumber = (AutoCompleteTextView) findViewById(R.id.visitor_vehicle_num_et);


    }

    private String idProofImage = "";
    private Uri idProofImageUri;
    private AppCompatSpinner visitingPersonSpinner;

    private List<ApartmentItem> visitingPersonList;
    private ApartmentAdapter mVisitingPersonAdapter;
    private AppCompatSpinner blockSpinner;
    private SearchableSpinner flatSpinner;
    private ApartmentAdapter mVisitingBlockAdapter;
    private ArrayAdapter mVisitingFlatAdapter;

    private List<ApartmentItem> visitingBlockList;

    private List<VisitingFlatInfo> visitingFlatList;

    private int selectedVisitingTypeId = -1;
    private int selectedVisitingBlockId = -1;
    private int selectedVisitingFlatId = -1;
    private int selectedVisitingPersonId = -1;

    private long selectedVisitingDuration = -1;
    private int selectedVisiting_Hoursor_Days = -1;


    private ArrayList<String> visiting_flat = new ArrayList<>();


     int Hours = 0;
     int minute = 0;

    private View dividerBelowFlat;
    private View dividerBelowBlock;
    private View dividerBelowVisitingPerson;
    private BroadcastReceiver mBroadcastReceiver_noti;

    private String selectedVisitingPersonMoNumber = "12";

    private VisitorListItem mVisitorListItem = null;

    private int onresumewhencall = 0;



    FloatingActionButton update_image;


    String[] visitorNameArray = new String[0];
    String[] visitorPhoneArray = new String[0];
    String[] visitorVehicleArray = new String[0];

    List<AutoCompleteItem> autoCompleteItems = new ArrayList<>();



}
