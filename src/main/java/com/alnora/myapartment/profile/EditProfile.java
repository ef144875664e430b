/*
 * Fills six fields from the cached user-info JSON, checks them in isValid, and posts all six
 * trimmed values through ProfileRequest.Task to the edit-profile path. On a "success" reply, the
 * reply's "data" string is written under the user_info key of the default preferences before the
 * result is set. A "logout" reply ends the session, and any other reply shows the
 * server-unreachable dialog.
 */
package com.alnora.myapartment.profile;

import android.content.ContentValues;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the name and the secondary contacts of the signed-in user. On success the server's new
 * user info replaces the cached copy and the screen closes with RESULT_OK; ProfileScreen then
 * rebuilds its tabs from it.
 */
public class EditProfile extends AppCompatActivity implements View.OnClickListener {

    private EditText firstName, lastName, mobile2, landline1, landline2, email2;
    private AppCompatButton submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile_edit));
        firstName = (EditText) findViewById(R.id.firstNameET);
        lastName = (EditText) findViewById(R.id.lastNameET);
        mobile2 = (EditText) findViewById(R.id.mobile2ET);
        landline1 = (EditText) findViewById(R.id.landline1ET);
        landline2 = (EditText) findViewById(R.id.landline2ET);
        email2 = (EditText) findViewById(R.id.email2ET);
        submitButton = (AppCompatButton) findViewById(R.id.btn_submit_profile);
        submitButton.setOnClickListener(this);
        // optString yields an empty string for a missing key, so absent contacts leave their
        // fields blank; cached text that does not parse as a JSON object throws before any field
        // is filled, and the exception is only logged.
        try {
            JSONObject userInfo = new JSONObject(Utility.getUserInfo(this));
            firstName.setText(userInfo.optString("personFirstName"));
            lastName.setText(userInfo.optString("personLastName"));
            mobile2.setText(userInfo.optString("personMobileNumber2"));
            landline1.setText(userInfo.optString("personLandLine1"));
            landline2.setText(userInfo.optString("personLandLine2"));
            email2.setText(userInfo.optString("personEmail2"));
        } catch (JSONException e) {
            e.printStackTrace();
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

    @Override
    public void onClick(View v) {
        // A tap on any other view, or a failed validation, sends nothing; isValid has already set
        // the error on each bad field.
        if (v.getId() != R.id.btn_submit_profile || !isValid())
            return;
        // All six keys are sent every time, empty strings included, so a cleared optional field
        // goes out as an empty value rather than being left out.
        ContentValues values = new ContentValues();
        values.put("personFirstName", firstName.getText().toString().trim());
        values.put("personLastName", lastName.getText().toString().trim());
        values.put("personMobileNumber2", mobile2.getText().toString().trim());
        values.put("personLandLine1", landline1.getText().toString().trim());
        values.put("personLandLine2", landline2.getText().toString().trim());
        values.put("personEmail2", email2.getText().toString().trim());
        new ProfileRequest.Task(this, Utility.getEditProfileURL(), submitButton) {
            @Override
            void onSuccess(JSONObject result) throws JSONException {
                // apply writes to disk later but updates the in-memory preferences at once, so a
                // read after finish sees the new copy.
                PreferenceManager.getDefaultSharedPreferences(EditProfile.this).edit()
                        .putString(getString(R.string.user_info), result.getString("data")).apply();
                setResult(RESULT_OK);
                finish();
            }
        }.execute(values);
    }

    /** First name required; the second mobile number, when given, has 10 digits; the second e-mail is an address. */
    private boolean isValid() {
        // Every check runs even after one fails, so all bad fields show their errors together.
        boolean valid = true;
        if (firstName.getText().toString().trim().isEmpty()) {
            firstName.setError(getString(R.string.name_empty_message));
            valid = false;
        }
        // The second mobile is optional: empty passes; otherwise it needs exactly ten digits, so
        // "12345" fails and "0123456789" passes.
        String mobile = mobile2.getText().toString().trim();
        if (!mobile.isEmpty() && !mobile.matches("[0-9]{10}")) {
            mobile2.setError(getString(R.string.mobile_invalid_message));
            valid = false;
        }
        String email = email2.getText().toString().trim();
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email2.setError(getString(R.string.email_invalid_message));
            valid = false;
        }
        return valid;
    }
}
