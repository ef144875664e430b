/*
 * Decides at launch between the logged-in home screens and the welcome screen, and runs the
 * sign-up from there. A login status of 1 in the default shared preferences skips the welcome
 * layout entirely. Otherwise the login button hands off to LogInActivity and the sign-up button
 * opens a dialog that validates every field. Valid details are stored through
 * RegistrationDetailModel before MobileVerificationActivity is started for a result.
 * onActivityResult marks the number verified only when that request comes back with RESULT_OK.
 */
package com.alnora.myapartment.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.loginscreens.LogInActivity;
import com.alnora.myapartment.loginscreens.RegistrationDetailModel;
import com.alnora.myapartment.loginscreens.ResourceList;
import com.alnora.myapartment.mobileverification.MobileVerificationActivity;
import com.alnora.myapartment.utility.Utility;

/**
 * The launcher. A logged-in user goes on as after a login; anyone else is offered the login and the
 * sign-up, whose mobile number is verified by OTP.
 * Every logout ends in launch(), which closes the logged-in screens.
 */
public class WelcomeScreen extends AppCompatActivity {

    /**
     * Request code given to the mobile verification screen and matched again in onActivityResult;
     * results for any other code are ignored there.
     */
    private static final int REQUEST_MOBILE_VERIFICATION = 1;

    public static void launch(Activity activity) {
        // The broadcast goes out before the new start, so screens listening for this action
        // receive it while they are still running.
        activity.sendBroadcast(new Intent("com.alnora.myapartment.ACTION_LOGOUT"));
        Intent intent = new Intent(activity, WelcomeScreen.class);
        // CLEAR_TASK together with NEW_TASK starts the welcome screen in an emptied task, so Back
        // cannot return to any screen opened before the logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the value 1 counts as logged in; a missing preference reads as 0 and leads to the
        // welcome layout.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.login_status), 0) == 1) {
            // A role id with this bit set opens ResourceList instead of the main screen; only the
            // main-screen branch finishes this activity.
            if ((Utility.getRoleId(this) & 0x20) > 0) {
                ResourceList.launch(this);
            } else {
                MainActivity.launch(this);
                finish();
            }
            // Returning here skips setContentView, so a logged-in launch never shows the welcome
            // layout.
            return;
        }
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_welcome_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogInActivity.launch(WelcomeScreen.this);
            }
        });
        findViewById(R.id.btn_welcome_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    /** Collects the sign-up details; valid ones are kept and their mobile number goes to verification. */
    private void signUp() {
        final View form = getLayoutInflater().inflate(R.layout.dialog_sign_up, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog).setTitle(R.string.sign_up)
                .setView(form).setPositiveButton(R.string.sign_up, null).setNegativeButton(R.string.close_btn, null).create();
        dialog.show();
        // set after show, so that a form with errors stays open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = text(form, R.id.input_first_name), lastName = text(form, R.id.input_last_name);
                String email = text(form, R.id.input_sign_up_email), mobile = text(form, R.id.input_mobile);
                String password = ((EditText) form.findViewById(R.id.input_sign_up_password)).getText().toString();
                // Every check runs even after an earlier one fails, because &= does not
                // short-circuit, so all bad fields show their errors at once; with && only the
                // first failing field would be marked.
                boolean valid = check(form, R.id.layoutinput_first_name, firstName.isEmpty() ? R.string.first_name_empty_message : 0);
                valid &= check(form, R.id.layoutinput_last_name, lastName.isEmpty() ? R.string.last_name_empty_message : 0);
                valid &= check(form, R.id.layoutinput_sign_up_email, Patterns.EMAIL_ADDRESS.matcher(email).matches() ? 0 : R.string.email_invalid_message);
                // Requires exactly ten digits: "9876543210" passes, while "+919876543210" or a
                // number with spaces fails.
                valid &= check(form, R.id.layoutinput_mobile, mobile.matches("[0-9]{10}") ? 0 : R.string.mobile_invalid_message);
                // The password is read untrimmed: all blanks count as empty, but surrounding
                // spaces count toward the 6 to 16 length, so "abc" gets the invalid message and
                // "abcdef" passes.
                valid &= check(form, R.id.layoutinput_sign_up_password, password.trim().isEmpty() ? R.string.password_empty_message
                        : password.length() < 6 || password.length() > 16 ? R.string.password_invalid_message : 0);
                if (!valid)
                    return;
                // the OTP sent for another number does not stand for this one
                RegistrationDetailModel previous = new RegistrationDetailModel(WelcomeScreen.this);
                if (!previous.getMobileNumber().equals(mobile))
                    previous.setOTPGeneratedOnce(false);
                // The object is not kept; constructing it with the details is how they are stored
                // for the verification step.
                new RegistrationDetailModel(WelcomeScreen.this, firstName, lastName, email, mobile, password);
                dialog.dismiss();
                MobileVerificationActivity.launch(WelcomeScreen.this, REQUEST_MOBILE_VERIFICATION, mobile);
            }
        });
    }

    /**
     * Trims the text; used for every field except the password, which is read as typed.
     */
    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString().trim();
    }

    /** Shows the message (a string id, 0 for none) on the field's layout; true when there is none. */
    private boolean check(View form, int layoutId, int message) {
        TextInputLayout layout = (TextInputLayout) form.findViewById(layoutId);
        layout.setError(message == 0 ? null : getString(message));
        layout.setErrorEnabled(message != 0);
        return message == 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification leaves the stored number unverified.
        if (requestCode == REQUEST_MOBILE_VERIFICATION && resultCode == RESULT_OK)
            new RegistrationDetailModel(this).setMobileVerified(true);
    }
}
