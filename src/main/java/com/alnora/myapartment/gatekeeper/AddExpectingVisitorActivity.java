/*
 * Shows a form with a guest's name, mobile and vehicle, then posts it to the server as an
 * expected-visitor request in a background task. When launched with an item, its id goes into
 * expVisitorId and both buttons show only while its status is requested. Otherwise expVisitorId
 * stays 0 and the post creates a new request. SubmitExpectingVisitor hides the buttons, shows a
 * progress dialog and posts. A success or alreadyChanged reply shows a dialog that sets result 11
 * and finishes, however it is closed; most other outcomes restore the buttons and show an error.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A resident expects a guest: the guest's name, mobile and vehicle. The server sends the guest an
 * OTP that the gatekeeper checks at the gate. Opened from the list with a request, the resident
 * updates or cancels it.
 */
public class AddExpectingVisitorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Status codes sent to the server and compared with the item's status: 1 for a pending
     * request, 2 for a canceled one.
     */
    private static final int REQUESTED = 1;
    private static final int CANCELED = 2;
    /**
     * Package-visible so the nested task and its listeners can hide and restore them.
     */
    View btn_update, btn_cancel;
    private AutoCompleteTextView visitorName, visitorMobileNumber, visitorVehicleNumber;
    /**
     * 0 means a new request. The value is also checked after a failure to decide whether the
     * cancel button comes back.
     */
    private int expVisitorId = 0;

    /**
     * The item travels as a Serializable inside a nested bundle under the extra "bundle", and
     * onCreate reads it back from there.
     */
    public static void launch(Activity activity, ExpectingVisitorListItem item, int position, int requestCode) {
        Intent intent = new Intent(activity, AddExpectingVisitorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorListItem", item);
        bundle.putInt("itemPosition", position);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expecting_visitor_detail_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Expecting Visitor");
        visitorName = (AutoCompleteTextView) findViewById(R.id.visitor_name_et);
        visitorMobileNumber = (AutoCompleteTextView) findViewById(R.id.visitor_mob_num_et);
        visitorVehicleNumber = (AutoCompleteTextView) findViewById(R.id.visitor_vehicle_num_et);
        btn_update = findViewById(R.id.btn_update);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_update.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Filling the fields below can open their suggestion lists, which is why the name and
        // mobile drop-downs are dismissed after setText.
        AddNewVisitor.bindSuggestions(this, visitorName, visitorMobileNumber, visitorVehicleNumber);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without a bundle this is a new request: expVisitorId stays 0 and both buttons keep the
        // visibility set in the layout.
        if (bundle != null) {
            ExpectingVisitorListItem item = (ExpectingVisitorListItem) bundle.getSerializable("visitorListItem");
            expVisitorId = item.getExp_visitor_id();
            visitorName.setText(item.getVisitorName());
            visitorMobileNumber.setText(item.getMobileNumber());
            visitorVehicleNumber.setText(item.getVehicleNumber());
            visitorName.dismissDropDown();
            visitorMobileNumber.dismissDropDown();
            ((android.widget.TextView) btn_update).setText(R.string.gatekeeper_update);
            // only a request still awaited can be changed
            btn_update.setVisibility(item.getStatus() == REQUESTED ? View.VISIBLE : View.GONE);
            btn_cancel.setVisibility(item.getStatus() == REQUESTED ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent when AddNewVisitor.checkNameAndMobile returns false.
        if (AddNewVisitor.checkNameAndMobile(this)) {
            // The cancel button sends status 2. The update button sends 1, for a new request and
            // an existing one alike.
            int status = view.getId() == R.id.btn_cancel ? CANCELED : REQUESTED;
            // doInBackground reads these five strings by index in this order, so they must stay in
            // it.
            new SubmitExpectingVisitor(this).execute(String.valueOf(expVisitorId), String.valueOf(status), visitorName.getText().toString().trim(),
                    visitorMobileNumber.getText().toString().trim(), visitorVehicleNumber.getText().toString().trim());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the request: exp_visitor_id (0 for a new one), status (1 requested, 2 canceled), the
     * guest's name, mobile and vehicle. Its dialogs' listeners are the classes nested in it.
     */
    static class SubmitExpectingVisitor extends AsyncTask<String, Void, JSONObject> {
        /**
         * The task holds the activity itself so the task and its dialog listeners can reach its
         * buttons, setResult and finish.
         */
        AddExpectingVisitorActivity activity;
        private ProgressDialog progressDialog;
        /**
         * Set in doInBackground from the status parameter; onPostExecute reads it to choose the
         * success message and button listener.
         */
        private boolean cancelRequest;

        SubmitExpectingVisitor(AddExpectingVisitorActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The buttons stay hidden while the request is in flight, so it cannot be sent twice.
            // They come back on an error reply or when the progress dialog is cancelled.
            activity.btn_update.setVisibility(View.GONE);
            activity.btn_cancel.setVisibility(View.GONE);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling only closes the dialog and restores the buttons; the task keeps running
            // and onPostExecute still runs.
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // For example, a params[1] of "2" sets cancelRequest to true, and "1" leaves it false.
            cancelRequest = params[1].equals(String.valueOf(CANCELED));
            ContentValues values = new ContentValues();
            values.put("person_id", Utility.getUserId(activity));
            values.put("exp_visitor_id", params[0]);
            values.put("status", params[1]);
            values.put("visitorName", params[2]);
            values.put("mobileNumber", params[3]);
            values.put("vehicleNumber", params[4]);
            // The reply goes to onPostExecute, where a null result is handled as a failure.
            return Utility.post(activity, Utility.getAddExpectingVisitorUrl(), values);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            try {
                // A null result becomes an empty response, which matches none of the cases below
                // and falls through to the error path.
                String response = result == null ? "" : result.getString("response");
                if (response.equalsIgnoreCase("success")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog).setTitle(activity.getString(R.string.app_name));
                    if (cancelRequest)
                        builder.setMessage("The expected visitor request has been canceled.")
                                .setPositiveButton(activity.getString(R.string.close_btn), new CloseListener(this));
                    else
                        builder.setMessage("Your guest has been registered. The OTP has been sent to the guest's mobile number.")
                                .setPositiveButton(activity.getString(R.string.close_btn), new RegisteredCloseListener(this));
                    // Closing the dialog without its button ends the screen the same way as the
                    // button.
                    builder.setOnCancelListener(new DialogCancelListener(this));
                    builder.create().show();
                    return;
                } else if (response.equalsIgnoreCase("alreadyChanged")) {
                    new AlertDialog.Builder(activity, R.style.AppTheme_Dialog).setTitle(activity.getString(R.string.app_name))
                            .setMessage("The request has already been changed.")
                            .setPositiveButton(activity.getString(R.string.close_btn), new CloseListener(this))
                            .setOnCancelListener(new DialogCancelListener(this)).create().show();
                    return;
                } else if (response.equalsIgnoreCase("logout")) {
                    // A logout reply clears the session locally and shows no dialog; the buttons
                    // stay hidden.
                    Utility.logOutLocally(activity);
                    return;
                }
            } catch (JSONException e) {
                // A reply without a string "response" lands here and goes on to the error path
                // below.
                e.printStackTrace();
            }
            activity.btn_update.setVisibility(View.VISIBLE);
            // The cancel button returns only for an existing request; the update button always
            // returns.
            activity.btn_cancel.setVisibility(activity.expVisitorId > 0 ? View.VISIBLE : View.GONE);
            Utility.showMessageDialog(activity, "Server not reachable. Please check your internet connectivity or try after sometime.");
        }

        /**
         * Used for the button after a new or updated request is registered. CloseListener does the
         * same for a cancel and for alreadyChanged.
         */
        static class RegisteredCloseListener implements DialogInterface.OnClickListener {
            final SubmitExpectingVisitor submitTask;

            RegisteredCloseListener(SubmitExpectingVisitor task) {
                this.submitTask = task;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setResult comes before finish so that result code 11, with an empty Intent, reaches the
                // calling activity.
                this.submitTask.activity.setResult(11, new Intent());
                this.submitTask.activity.finish();
            }
        }

        /**
         * Installed on the progress dialog in onPreExecute.
         */
        static class ProgressCancelListener implements DialogInterface.OnCancelListener {
            final SubmitExpectingVisitor submitTask;

            ProgressCancelListener(SubmitExpectingVisitor task) {
                this.submitTask = task;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog brings the update and cancel buttons back on screen.
                this.submitTask.activity.btn_update.setVisibility(View.VISIBLE);
                this.submitTask.activity.btn_cancel.setVisibility(View.VISIBLE);
            }
        }

        static class CloseListener implements DialogInterface.OnClickListener {
            final SubmitExpectingVisitor submitTask;

            CloseListener(SubmitExpectingVisitor task) {
                this.submitTask = task;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same as the other button handler: setResult with code 11 and an empty Intent first, then
                // finish.
                this.submitTask.activity.setResult(11, new Intent());
                this.submitTask.activity.finish();
            }
        }

        /**
         * Set on both result dialogs, so closing either of them with back also ends the screen
         * with result 11.
         */
        static class DialogCancelListener implements DialogInterface.OnCancelListener {
            final SubmitExpectingVisitor submitTask;

            DialogCancelListener(SubmitExpectingVisitor task) {
                this.submitTask = task;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling this dialog ends the same way as clicking its button: result code 11, then
                // finish.
                this.submitTask.activity.setResult(11, new Intent());
                this.submitTask.activity.finish();
            }
        }
    }
}
