/*
 * Collects a dependent's name, ten-digit mobile number and relation, checks them in onClick, and
 * posts them through ProfileRequest.Task to the add-dependent path. The task disables the Add
 * button and shows a progress dialog while it runs. Only a "success" reply reaches the override
 * that closes the screen; a "logout" reply ends the session and any other reply shows a
 * server-unreachable dialog.
 */
package com.alnora.myapartment.profile;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import org.json.JSONObject;

/**
 * Adds a dependent (name, mobile number, relation) to the signed-in user. The screen closes on
 * success; DependadPersonActivity reloads its list when it comes back to the front.
 */
public class AddNewDepandedActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in onCreate; onClick reads and trims their text on every tap, so the values sent are
     * the ones on screen at that moment.
     */
    private EditText name, mobile;
    private AppCompatSpinner relation;
    private AppCompatButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_depanded);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.dependents_add));
        name = (EditText) findViewById(R.id.dependedNameET);
        mobile = (EditText) findViewById(R.id.dependedMobileET);
        relation = (AppCompatSpinner) findViewById(R.id.dependedRelationSpinner);
        addButton = (AppCompatButton) findViewById(R.id.btn_add_depended);
        addButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the Add button is handled; onCreate sets this listener on it alone.
        if (v.getId() != R.id.btn_add_depended)
            return;
        // Both fields are checked before returning, so each invalid one shows its own error at
        // once.
        boolean valid = true;
        if (name.getText().toString().trim().isEmpty()) {
            name.setError(getString(R.string.name_empty_message));
            valid = false;
        }
        // Exactly ten ASCII digits after trimming: "9876543210" passes, "+919876543210" and "98765
        // 43210" fail.
        if (!mobile.getText().toString().trim().matches("[0-9]{10}")) {
            mobile.setError(getString(R.string.mobile_invalid_message));
            valid = false;
        }
        if (!valid)
            return;
        ContentValues values = new ContentValues();
        values.put("name", name.getText().toString().trim());
        values.put("mobile", mobile.getText().toString().trim());
        // relation ids are the positions in the relation list, from 1
        values.put("rId", relation.getSelectedItemPosition() + 1);
        // The relation's display text is sent alongside its position-based id.
        values.put("rName", relation.getSelectedItem().toString());
        // The task disables addButton while the request runs and enables it again when the reply
        // arrives.
        new ProfileRequest.Task(this, Utility.getAddDependedURL(), addButton) {
            @Override
            void onSuccess(JSONObject result) {
                finish();
            }
        }.execute(values);
    }
}
