/*
 * Shows a gatekeeper home screen as a grid of tappable module tiles and handles the QR scan
 * started from one of them. onCreate runs three steps in a fixed order. setAllModules chooses
 * module ids from the stored role bits and the "gate" preference, getActionView inflates a tile
 * for each id into itemToView, and addActionToScreen lays those tiles out two per row in the
 * container. Each tile's tag carries its id, and onClick switches on it to open GatekeeperActivity
 * with a module_type, a child resource list or a QR scanner. A result from the tile-4 scanner
 * flows through onActivityResult into getUserDetail, which queries the server and reacts to the
 * returned status.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.gatekeeper.rest.ApiClient;
import com.alnora.myapartment.gatekeeper.rest.ApiInterface;
import com.alnora.myapartment.gatekeeper.rest.GatePassResponse;
import com.alnora.myapartment.homescreens.ModuleItem;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewGatekeeperActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tiles per row; addActionToScreen starts a new row once this many have been placed.
     */
    private static final int MAX_ITEM_IN_LAYOUT = 2;
    private LinearLayout container;
    private List<Integer> modules;
    private List<ModuleItem> itemToView;
    /**
     * Request code for the scanner started from tile 4; onActivityResult acts only on this code.
     */
    private static final int ACTION_START_QR_READER_ACTIVITY = 5 ;
    /**
     * Request code for the resident check-in scanner from tile 5; it is also sent as module_type
     * to ChildResourceList.
     */
    private static final int ACTION_START_QR_READERs_ACTIVITY = 6 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gatekeeper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed just above, which is why it is used
        // without a null check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        container = (LinearLayout) findViewById(R.id.container);

        // itemToView must exist before getActionView fills it, and the module ids must be chosen
        // before that, so these calls cannot be reordered.
        itemToView = new ArrayList<>();
        setAllModules();
        getActionView();
        addActionToScreen();

    }

    /**
     * starting this Activity
     * @param activity
     */
    public static void launch(Activity activity) {
        activity.startActivity(getLaunchIntent(activity));
    }
    /**
     * Builds the intent that starts this Activity on top of a cleared task stack.
     * @param context
     * @return
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent( context, NewGatekeeperActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if an instance already exists in the task, the activities
        // above it are closed instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    //Set New Modules List
    private void setAllModules()
    {
        modules = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The role is a bit set read from preferences under the role_id string key; it is 0 when
        // absent, so no bits are set.
        int roleInt = sharedPreferences.getInt(getResources().getString(R.string.role_id),0);
        int residentRole = 32;
        // The order of addition is the on-screen order. With bit 32 set and "gate" true, or with
        // bit 32 clear, the ids are 1, 3, 2, 4; with bit 32 set and "gate" false, they are only 5
        // and 6.
        if ((roleInt & residentRole) > 0) {
            boolean checkBox = sharedPreferences.getBoolean("gate", false);
            if (checkBox) {
                modules.add(1);
                modules.add(3);
                modules.add(2);
                modules.add(4);
            } else {
                modules.add(5);
                modules.add(6);
            }
        } else {
            modules.add(1);
            modules.add(3);
            modules.add(2);
            modules.add(4);
        }
    }
    private void addActionToScreen() {


        int maxGridView = itemToView.size();
        int itemInGridCount=0;

        LinearLayout mainLinearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        mainLinearLayout.setLayoutParams(mainLayoutParam);
        mainLinearLayout.setGravity(Gravity.CENTER);
        // Every row's orientation depends on the total tile count. Exactly two tiles are stacked
        // vertically in one row; any other count is laid out horizontally, two per row. For
        // example, three tiles give a horizontal row of two and then a row of one.
        mainLinearLayout.setOrientation(maxGridView==2?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);
        for(ModuleItem item:itemToView){
            mainLinearLayout.addView(item.getModuleView());
            itemInGridCount++;
            if(itemInGridCount==MAX_ITEM_IN_LAYOUT){
                // A full row goes to the container, and a fresh empty row with the same settings
                // takes its place.
                container.addView(mainLinearLayout);
                mainLinearLayout = new LinearLayout(getApplicationContext());
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                mainLinearLayout.setLayoutParams(para);
                mainLinearLayout.setGravity(Gravity.CENTER);
                mainLinearLayout.setOrientation(maxGridView==2?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);
                itemInGridCount=0;
            }
        }
        // Adds the last, partly filled row; with an even count or no tiles the pending row is
        // empty and is skipped.
        if(mainLinearLayout.getChildCount()!=0){
            container.addView(mainLinearLayout);
        }

    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer id set in getActionView, unboxed here; a click from a view with
        // no tag would throw.
        switch ((int)v.getTag()) {
            // Ids 1, 2, 3 and 6 all open GatekeeperActivity and differ only in the module_type
            // extra, which equals the id.
            case 1:
                Intent intent = new Intent(this, GatekeeperActivity.class);
                intent.putExtra("module_type", 1);
                startActivity(intent);
                break;

            case 2:
                intent = new Intent(this, GatekeeperActivity.class);
                intent.putExtra("module_type", 2);
                startActivity(intent);
                break;

            case 3:
                intent = new Intent(this, GatekeeperActivity.class);
                intent.putExtra("module_type", 3);
                startActivity(intent);
                break;
            case 4:
                // Started for a result under ACTION_START_QR_READER_ACTIVITY, so the scanned id
                // comes back through onActivityResult.
                QRCodeScannerActivity.launch(this, 18, ACTION_START_QR_READER_ACTIVITY);
                break;
            case 5:
                SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this);
                // The child flag is a string compared case-insensitively with "1" and is "" when
                // missing. A resourceStatus of 2 blocks scanning with a message; any other value
                // opens the check-in scanner.
                String isChild = shPref.getString("isChild", "");
                int resourceStatus=shPref.getInt("resourceStatus",0);
                if (isChild.equalsIgnoreCase("1")) {
                    Intent resourceIntent = new Intent(this, ChildResourceList.class);
                    resourceIntent.putExtra("module_type", ACTION_START_QR_READERs_ACTIVITY);
                    startActivity(resourceIntent);
                } else if(resourceStatus==2){
                    Utility.showMessageDialog(this,"This resource is under Maintenance.");
                }
                else{
                    QRCodeScannerResidentCheckin.launch(this, 18, ACTION_START_QR_READERs_ACTIVITY,-1);
                }
                break;
            case 6:
                intent = new Intent(this, GatekeeperActivity.class);
                intent.putExtra("module_type", 6);
                startActivity(intent);
                break;
        }
    }

    private void getActionView() {
        View view;
        int roleId = Utility.getRoleId(this);
        // Each id gets an inflated tile tagged with that id, with this activity as its click
        // listener. Ids 4 and 6 are added only when Utility.getRoleId has bit 0x20 set, so there
        // can be fewer tiles than module ids; for example, ids 1, 3, 2, 4 with that bit clear
        // leave three tiles.
        for (int id: modules) {
            switch (id) {
                case 1:
                    view = getView();
                    view.setTag(id);
                    view.setOnClickListener(this);
                    ImageView moduleImageView = (ImageView) view.findViewById(R.id.module_image);
                    TextView moduleTextView = (TextView) view.findViewById(R.id.module_title);
                    moduleImageView.setImageResource(R.drawable.material);
                    moduleTextView.setText(getString(R.string.material_movment_title));
                    itemToView.add(new ModuleItem(id, view));
                    break;
                case 2:
                    view = getView();
                    view.setTag(id);
                    view.setOnClickListener(this);
                    moduleImageView = (ImageView) view.findViewById(R.id.module_image);
                    moduleTextView = (TextView) view.findViewById(R.id.module_title);
                    moduleImageView.setImageResource(R.drawable.visitor_managements);
                    moduleTextView.setText(getString(R.string.visitor_management_title));
                    itemToView.add(new ModuleItem(id, view));
                    break;
                case 3:
                    view = getView();
                    view.setTag(id);
                    view.setOnClickListener(this);
                    moduleImageView = (ImageView) view.findViewById(R.id.module_image);
                    moduleTextView = (TextView) view.findViewById(R.id.module_title);
                    moduleImageView.setImageResource(R.drawable.atten);
                    moduleTextView.setText(getString(R.string.staff_or_vendor_title));
                    itemToView.add(new ModuleItem(id, view));
                    break;
                case 4:
                    if ((roleId & 0x20)> 0) {
                        view = getView();
                        view.setTag(id);
                        view.setOnClickListener(this);
                        moduleImageView = (ImageView) view.findViewById(R.id.module_image);
                        moduleTextView = (TextView) view.findViewById(R.id.module_title);
                        moduleImageView.setImageResource(R.drawable.scanner_icon);
                        moduleTextView.setText(getString(R.string.gate_pass_title));
                        itemToView.add(new ModuleItem(id, view));
                    }

                    break;
                // Tile 5 reuses the gate-pass icon and title of tile 4 but does not depend on the
                // role bit.
                case 5:
                    view = getView();
                    view.setTag(id);
                    view.setOnClickListener(this);
                    moduleImageView = (ImageView) view.findViewById(R.id.module_image);
                    moduleTextView = (TextView) view.findViewById(R.id.module_title);
                    moduleImageView.setImageResource(R.drawable.scanner_icon);
                    moduleTextView.setText(getString(R.string.gate_pass_title));
                    itemToView.add(new ModuleItem(id, view));
                    break;
                case 6:
                    if ((roleId & 0x20) > 0) {
                        view = getView();
                        view.setTag(id);
                        view.setOnClickListener(this);
                        moduleImageView = (ImageView) view.findViewById(R.id.module_image);
                        moduleTextView = (TextView) view.findViewById(R.id.module_title);
                        moduleImageView.setImageResource(R.drawable.staff_vendor_management);
                        moduleTextView.setText(getString(R.string.movement));
                        itemToView.add(new ModuleItem(id, view));
                    }

                    break;
            }
        }

    }
    private View getView(){
        // Inflated without a parent, so the layout params are set by hand: MATCH_PARENT with
        // weight 1 makes the tiles in one row share its space equally.
        View view = LayoutInflater.from(this).inflate(R.layout.item_module,null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight=1;
        view.setLayoutParams(param);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the tile-4 scanner is handled, and the UNIQUE_ID extra it
        // returns is looked up on the server. Cancelled scans and other request codes are ignored
        // here.
        if((requestCode == ACTION_START_QR_READER_ACTIVITY) && (resultCode == RESULT_OK)) {
            if(data!=null){
                String uniqueId = data.getStringExtra("UNIQUE_ID");
                getUserDetail(uniqueId);
            }
        }
    }

    private void getUserDetail(String uniqueId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCanceledOnTouchOutside(false);
            // The dialog stays up until one of the callbacks dismisses it; touches outside it do
            // not close it.
            progressDialog.show();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int selected_position = preferences.getInt("selectedUrlPosition", 0);
        boolean gate= preferences.getBoolean("gate",false);
        // The server base URL comes from the stored URL index. The request carries the session id,
        // the scanned id and the "gate" flag.
        Retrofit retrofit = ApiClient.getClient(Utility.URLList[selected_position]);
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<GatePassResponse> call  = apiService.getUserDetail(Utility.getPreferredSessionId(this),uniqueId,gate);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which lets them touch views.
        call.enqueue(new Callback<GatePassResponse>() {
            @Override
            public void onResponse(Call<GatePassResponse> call, Response<GatePassResponse> response) {
                try {
                    boolean isValidResponse = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200 && response.body() != null) {
                        GatePassResponse result = response.body();
                        Gson gson = new Gson();
                        // The body wraps a JSON string in getResult, which is parsed again into a
                        // second GatePassResponse; that object's response field decides what
                        // happens next.
                        GatePassResponse gatePassResponse = gson.fromJson(result.getResult(), GatePassResponse.class);
                        // isValidResponse stays false for a non-200 code, an empty body, a null
                        // inner result or an unrecognised status; each of these ends in the
                        // generic Snackbar.
                        if (gatePassResponse == null || gatePassResponse.getResponse() == null) {
                            isValidResponse = false;
                        } else if (gatePassResponse.getResponse().equalsIgnoreCase("success")) {
                            isValidResponse = true;
                            ResidentDetailActivity.launch(NewGatekeeperActivity.this, 8, gatePassResponse.getGatePassDetailModel(),-1);
                        }else if(gatePassResponse.getResponse().equalsIgnoreCase("inactiveByAdmin")){
                            isValidResponse = true;
                            Utility.showMessageDialog(NewGatekeeperActivity.this,"user expired, contact administrator");
                        }else if(gatePassResponse.getResponse().equalsIgnoreCase("userNotExist")){
                            isValidResponse = true;
                            Utility.showMessageDialog(NewGatekeeperActivity.this,"Person does not exist.");
                        }else if(gatePassResponse.getResponse().equalsIgnoreCase("logout")){
                            isValidResponse = true;
                            // A "logout" status wipes every default preference, including the
                            // session and role, before returning to the welcome screen.
                            PreferenceManager.getDefaultSharedPreferences(NewGatekeeperActivity.this).edit().clear().apply();
                            WelcomeScreen.launch(NewGatekeeperActivity.this);
                        }
                    }
                    if (!isValidResponse) {
                        Snackbar.make(findViewById(R.id.coordinator_layout),"Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GatePassResponse> call, Throwable t) {
                try {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    Snackbar.make(findViewById(R.id.coordinator_layout),"Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
}
