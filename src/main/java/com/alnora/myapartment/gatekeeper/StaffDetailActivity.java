/*
 * Shows one person's details and lets a gatekeeper flip their check-in status through the REST
 * API. The person comes from the list item in the intent or, when there is none, from a server
 * lookup of the scanned id. Both paths end in showPerson, which stores the id, status and check-in
 * id that onClick later sends. Every server call goes through Reply, which owns the progress
 * dialog and turns "logout", an unreadable reply or an unhandled response into the welcome screen
 * or an error snackbar.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.gatekeeper.rest.ApiClient;
import com.alnora.myapartment.gatekeeper.rest.ApiInterface;
import com.alnora.myapartment.gatekeeper.rest.GatePassResponse;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A staff member's, vendor's or checked-in person's detail, from a list row or from a scanned
 * bar-code id; a gatekeeper checks the person in or out here. Any change is reported back to the
 * list that started it.
 */
public class StaffDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Status values sent to and read from the server; any status other than 1 is shown as checked
     * out.
     */
    private static final int CHECK_IN_STATUS = 1;
    private static final int CHECK_OUT_STATUS = 2;
    /**
     * Filled by showPerson and sent by onClick; checkInId stays -1 until a person is shown.
     */
    private int roleType, personId, status, checkInId = -1;
    private View actionButton;
    private AppCompatTextView actionButtonText;

    /** From a list row: the row's item and the list's role (4 staff, 16 vendor, 1 check-in log). */
    public static void launch(Activity activity, StaffListItem item, int position, int requestCode, int roleType) {
        Intent intent = new Intent(activity, StaffDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("staffListItem", item);
        bundle.putInt("itemPosition", position);
        bundle.putInt("roleType", roleType);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /** From the scanner: the role scanned for (4 staff, 16 vendor) and the scanned bar-code id. */
    public static void launch(Activity activity, int role, String scanResult, int requestCode) {
        Intent intent = new Intent(activity, StaffDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("scanResult", scanResult);
        bundle.putInt("roleType", role);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionButton = findViewById(R.id.action_first);
        actionButtonText = (AppCompatTextView) findViewById(R.id.action_first_text);
        actionButton.setOnClickListener(this);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        roleType = bundle.getInt("roleType");
        StaffListItem item = (StaffListItem) bundle.getSerializable("staffListItem");
        if (item != null) {
            // A non-empty parent resource name is shown in place of the item's own resource name.
            String resource = item.getParentResourceName() != null && !item.getParentResourceName().isEmpty()
                    ? item.getParentResourceName() : item.getResourceName();
            showPerson(item.getPersonId(), item.getPersonFirstName() + " " + item.getPersonLastName(), item.getPersonProfilePics(),
                    item.getPersonMobile1(), item.getPersonEmail1(), resource, item.getStatus(), item.getCheckInId());
        } else {
            // Without an item, the scanned id is looked up, and the screen stays empty until the
            // reply arrives.
            getUserDetail(bundle.getString("scanResult"));
        }
    }

    /**
     * Stores what onClick needs and fills the view. The picture URL is the selected base URL, then
     * the profile picture path, then "?name=" and the file name, with a placeholder shown until it
     * loads.
     */
    private void showPerson(int personId, String name, String picture, String mobile, String email, String resource,
                            int status, int checkInId) {
        this.personId = personId;
        this.status = status;
        this.checkInId = checkInId;
        getSupportActionBar().setTitle(name);
        ((AppCompatTextView) findViewById(R.id.staff_status)).setText(status == CHECK_IN_STATUS ? "Checked In" : "Checked Out");
        ((AppCompatTextView) findViewById(R.id.staff_resource)).setText(resource);
        ((AppCompatTextView) findViewById(R.id.staff_mobile)).setText(mobile);
        ((AppCompatTextView) findViewById(R.id.staff_email)).setText(email);
        if (picture != null && !picture.isEmpty()) {
            int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
            Glide.with(getApplicationContext()).load(Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL())
                    + "?name=" + picture).placeholder(R.drawable.material_flat).into((ImageView) findViewById(R.id.profile_pic));
        }
        // The check-in/out button appears only when the user's role id has bit 0x20 set: role 0x21
        // shows it and 0x10 does not. Its text and colour offer the opposite of the current
        // status.
        if ((Utility.getRoleId(this) & 0x20) > 0) {
            actionButtonText.setText(status == CHECK_IN_STATUS ? "CHECK OUT" : "CHECK IN");
            actionButton.setBackgroundColor(Color.parseColor(status == CHECK_IN_STATUS ? "#f79c14" : "#43A047"));
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the API client against the base URL chosen by the stored position, or 0 when none is
     * stored.
     */
    private ApiInterface api() {
        int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
        return ApiClient.getClient(Utility.URLList[selectedUrlPosition]).create(ApiInterface.class);
    }

    /**
     * Shown at once and returned so the Reply can dismiss it.
     */
    private ProgressDialog showProgress() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    private void getUserDetail(String uniqueId) {
        // The stored "gate" flag is passed with the scanned id; it is false when unset.
        boolean isGate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gate", false);
        api().getUserDetail(Utility.getPreferredSessionId(this), uniqueId, isGate).enqueue(new Reply() {
            @Override
            boolean show(String response, GatePassResponse reply) {
                // A person who is found fills the screen; a scanned lookup shows no resource name.
                if (response.equalsIgnoreCase("success")) {
                    GatePassDetailModel model = reply.getGatePassDetailModel();
                    showPerson(model.getPersonId(), model.getFirstName() + " " + model.getLastName(), model.getProfilePic(),
                            model.getMobileNum1(), model.getEmail1(), "", model.getStatus(), model.getCheckInId());
                    return true;
                }
                // An inactive or unknown person gets a closing message. Any other response returns
                // false, which Reply turns into the error snackbar.
                return showMessage(response.equalsIgnoreCase("inactiveByAdmin") ? "user expired, contact administrator"
                        : response.equalsIgnoreCase("userNotExist") || response.equalsIgnoreCase("noRecordsFound") ? "Person does not exist." : null);
            }
        });
    }

    @Override
    public void onClick(View view) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Sends the opposite of the current status together with the stored resource ids (0 when
        // unset), the check-in id and the "gate" flag.
        api().postUserStatus(Utility.getPreferredSessionId(this), roleType, personId, Utility.getUserId(this),
                status == CHECK_IN_STATUS ? CHECK_OUT_STATUS : CHECK_IN_STATUS, preferences.getInt("childResourceId", 0),
                preferences.getInt("resourceId", 0), checkInId, preferences.getBoolean("gate", false)).enqueue(new Reply() {
            @Override
            boolean show(String response, GatePassResponse reply) {
                // Both "success" and "alreadyChanged" set RESULT_OK, so the starting list is told
                // the status may have moved.
                if (response.equalsIgnoreCase("success") || response.equalsIgnoreCase("alreadyChanged"))
                    setResult(RESULT_OK, new Intent());
                // The message is worked out from the status before the change; for example, status
                // 1 gives "Checked out successfully.".
                return showMessage(response.equalsIgnoreCase("success") ? (status == CHECK_IN_STATUS ? "Checked out successfully." : "Checked in successfully.")
                        : response.equalsIgnoreCase("alreadyChanged") ? "Status has already been changed."
                        : response.equalsIgnoreCase("inActiveByAdmin") ? "This person is inactive, please contact administrator."
                        : response.equalsIgnoreCase("inValidPerson") ? "Please check role of this person" : null);
            }
        });
    }

    /** Shows the message, whose Close leaves the screen; false without one. */
    private boolean showMessage(String message) {
        if (message != null)
            AddNewVisitor.showMessageDialogAndFinish(this, message);
        return message != null;
    }

    /** A reply of the server with the progress dialog, "logout" and an unreachable server seen to. */
    abstract class Reply implements Callback<GatePassResponse> {
        /**
         * Created together with the Reply, so the dialog shows as soon as a call is built, and it
         * is dismissed on either outcome.
         */
        private final ProgressDialog progressDialog = showProgress();

        /** Shows what the reply means; false when its response means nothing here. */
        abstract boolean show(String response, GatePassResponse reply);

        @Override
        public void onResponse(Call<GatePassResponse> call, Response<GatePassResponse> response) {
            progressDialog.dismiss();
            // Only a 200 with a body is read; the body's result is a JSON string that Gson parses
            // again into a GatePassResponse.
            GatePassResponse reply = response.code() == 200 && response.body() != null
                    ? new Gson().fromJson(response.body().getResult(), GatePassResponse.class) : null;
            if (reply != null && reply.getResponse().equalsIgnoreCase("logout")) {
                // A "logout" reply clears every default preference and opens the welcome screen.
                PreferenceManager.getDefaultSharedPreferences(StaffDetailActivity.this).edit().clear().apply();
                WelcomeScreen.launch(StaffDetailActivity.this);
            } else if (reply == null || !show(reply.getResponse(), reply)) {
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<GatePassResponse> call, Throwable t) {
            progressDialog.dismiss();
            Snackbar.make(findViewById(R.id.coordinator_layout), "Something went wrong. please try after sometime.", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, keeping any result already set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
