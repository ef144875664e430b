/*
 * Lets a user compose a text alert and send it either as a personal alert or to a chosen set of
 * building blocks. onCreate wires the views and the alert-type spinner. Picking the group type
 * shows the block section and loads the blocks once through getBlocks. The send menu item runs
 * isValid and then postAlerts, which picks the endpoint by type and turns the selected spinner
 * indices into block ids with getSelectedBlockId. Both server calls return a wrapper whose result
 * field holds a JSON string that is parsed a second time.
 */
package com.alnora.myapartment.sos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sos.rest.ApiClient;
import com.alnora.myapartment.sos.rest.ApiInterface;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the block spinner's selection listener so the select-all checkbox can follow the
 * spinner. It is registered only after blocks load.
 */
public class MakeAlertActivity extends AppCompatActivity implements MultiSelectSpinner.ItemSelectedListener {

  /**
   * These ids are compared with AlertTypeModel.getAlertId() to choose the visible layout, the
   * validation rules and the endpoint.
   */
  private static final int PERSONAL_ALERT_ID = 1;
  private static final int GROUP_ALERT_ID = 2;

  private Toolbar toolbar;
  private LinearLayout multipleAlertLayout;
  private LinearLayout groupAlertLayout;
  private AppCompatSpinner alertTypeSpinner;
  private MultiSelectSpinner multiSelectBlockSpinner;
  private CheckBox selectAllGroup;
  private AppCompatEditText alertMessage;
  /**
   * Built by getAlertTypeList in the same order the spinner shows, so a spinner position indexes
   * this list directly.
   */
  private List<AlertTypeModel> alertTypeList;
  /**
   * Stays null until a block fetch succeeds. Indices reported by the multi-select spinner index
   * into this list.
   */
  private List<BlockModel> blockList;
  /**
   * Starts as the first list entry (personal) because no selection event has arrived yet.
   */
  private AlertTypeModel selectedAlertType;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.actitivty_make_alert);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    multipleAlertLayout = findViewById(R.id.multiple_alert_layout);
    groupAlertLayout = findViewById(R.id.group_alert_layout);
    alertTypeSpinner = findViewById(R.id.alert_type);
    multiSelectBlockSpinner = findViewById(R.id.mySpinner);
    selectAllGroup = findViewById(R.id.all_select);
    alertMessage = findViewById(R.id.alert_message);
    // Block selection stays disabled until getBlocks succeeds and enables both controls.
    multiSelectBlockSpinner.setEnabled(false);
    selectAllGroup.setEnabled(false);

    setFilterForAlertMessage();
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeButtonEnabled(true);

    // Role bits 0x23 may send group alerts; role bit 8 only personal ones
    int roleId = Utility.getRoleId(this);
    // A role with neither bit set leaves the layout's visibility as inflated.
    if ((roleId & 0x23) > 0) {
      multipleAlertLayout.setVisibility(View.VISIBLE);
    } else if ((roleId & 8) > 0) {
      multipleAlertLayout.setVisibility(View.GONE);
    }

    ArrayAdapter<AlertTypeModel> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, getAlertTypeList());
    spinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
    alertTypeSpinner.setAdapter(spinnerArrayAdapter);
    // getAlertTypeList, called while building the adapter above, fills alertTypeList, so get(0)
    // depends on that call running first.
    selectedAlertType = alertTypeList.get(0);

    alertTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedAlertType = alertTypeList.get(position);
        if (selectedAlertType.getAlertId() == GROUP_ALERT_ID) {
          groupAlertLayout.setVisibility(View.VISIBLE);
          // Blocks are fetched only while none are held. A failed fetch, or one that returned an
          // empty list, is retried the next time the group type is chosen.
          if (blockList == null || blockList.size() == 0) {
            getBlocks();
          }
        } else {
          groupAlertLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    selectAllGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
          // Checking the box selects every block through setItemsChecked. Unchecking reloads the
          // same list through setItems.
          multiSelectBlockSpinner.setItemsChecked(blockList);
        } else {
          multiSelectBlockSpinner.setItems(blockList);
        }
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.add_visitor, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.action_send:
        // The event is consumed whether or not validation passes. A failed check only shows a
        // message.
        if (isValid()) {
          postAlerts();
        }
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setFilterForAlertMessage() {
    // Accept only ASCII input, which keeps emoji out of the message
    InputFilter mEnEmojiFilter = new InputFilter() {
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions arrive as an empty source. Returning it unchanged lets the user erase text.
        if (source.equals("")) {
          return source;
        }
        // The whole inserted chunk is judged at once. Pasting "hi" followed by one emoji inserts
        // nothing, because the empty string returned below replaces the chunk.
        if (source.toString().matches("[\\x00-\\x7F]+")) {
          return source;
        }
        return "";
      }
    };
    alertMessage.setFilters(new InputFilter[]{mEnEmojiFilter});
  }

  @Override
  public void onItemSelected() {
    // Called by the spinner after each change. The checkbox is checked only when every block is
    // selected, so 3 of 4 selected leaves it unchecked.
    if (multiSelectBlockSpinner.getSelectedIndicies().size() == blockList.size()) {
      selectAllGroup.setChecked(true);
    } else {
      selectAllGroup.setChecked(false);
    }
  }

  @Override
  protected void onDestroy() {
    // Paired with the registerListener call made after a successful block fetch.
    multiSelectBlockSpinner.unregisterListener(this);
    super.onDestroy();
  }

  private boolean isValid() {
    if (selectedAlertType.getAlertId() == GROUP_ALERT_ID) {
      // A group alert without loaded blocks is rejected without any message.
      if (blockList == null) {
        return false;
      }

      if (multiSelectBlockSpinner.getSelectedIndicies().size() == 0) {
        Snackbar.make(findViewById(R.id.coordinator_layout), "Please select at least one block to send alert.", Snackbar.LENGTH_SHORT).show();
        return false;
      }
    }

    // Trimming rejects a message made only of spaces. This check runs for both alert types.
    if (alertMessage.getText().toString().trim().isEmpty()) {
      alertMessage.requestFocus();
      Snackbar.make(findViewById(R.id.coordinator_layout), "Please write message to send alert.", Snackbar.LENGTH_SHORT).show();
      return  false;
    }
    return true;
  }

  private List<AlertTypeModel> getAlertTypeList() {
    alertTypeList = new ArrayList<>();
    alertTypeList.add(new AlertTypeModel(PERSONAL_ALERT_ID, "Personal Alert"));
    alertTypeList.add(new AlertTypeModel(GROUP_ALERT_ID, "Group Alert"));
    return alertTypeList;
  }

  private void getBlocks() {
    // Non-cancellable by outside touch, so the screen waits until a callback dismisses the dialog.
    final ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Loading Blocks...");
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
    // The server base URL comes from Utility.URLList at an index stored in default preferences,
    // with 0 when unset.
    int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
    ApiInterface apiService = ApiClient.getClient(Utility.URLList[selectedUrlPosition]).create(ApiInterface.class);
    final Call<BlockModelResponse> call = apiService.getBlocks(Utility.getPreferredSessionId(this));

    call.enqueue(new retrofit2.Callback<BlockModelResponse>() {
      @Override
      public void onResponse(Call<BlockModelResponse> call, Response<BlockModelResponse> response) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        // A non-200 code, a response other than "success", or a null block list all fall through
        // to the error snackbar below.
        if (response.code() == 200) {
          BlockModelResponse modelResponse = response.body();
          Gson gson = new Gson();
          // The actual payload is a JSON string inside the result field
          modelResponse = gson.fromJson(modelResponse.getResult(), BlockModelResponse.class);
          if (modelResponse.getResponse().equalsIgnoreCase("success")) {
            blockList = modelResponse.getBlockLists();

            if (blockList != null) {
              multiSelectBlockSpinner.registerListener(MakeAlertActivity.this);
              // After a load every block starts selected and select-all is checked, which matches
              // the rule onItemSelected keeps.
              multiSelectBlockSpinner.setItemsChecked(blockList);
              multiSelectBlockSpinner.setEnabled(true);
              selectAllGroup.setEnabled(true);
              selectAllGroup.setChecked(true);
              return;
            }
          }
        }
        Snackbar.make(findViewById(R.id.coordinator_layout), "Unable to fetch blocks.", Snackbar.LENGTH_SHORT).show();
      }

      @Override
      public void onFailure(Call<BlockModelResponse> call, Throwable t) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        Snackbar.make(findViewById(R.id.coordinator_layout), "Unable to fetch blocks.", Snackbar.LENGTH_SHORT).show();
      }
    });
  }

  private void postAlerts() {
    final ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Submitting...");
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
    int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedUrlPosition", 0);
    ApiInterface apiService = ApiClient.getClient(Utility.URLList[selectedUrlPosition]).create(ApiInterface.class);
    final Call<AlertResponse> call;
    // Group alerts also send the selected block ids as a JSON array string. Personal alerts send
    // only session, user and message.
    if (selectedAlertType.getAlertId() == GROUP_ALERT_ID) {
      call = apiService.postGroupAlert(
          Utility.getPreferredSessionId(this),
          Utility.getUserId(this),
          alertMessage.getText().toString(),
          getSelectedBlockId());
    } else {
      call = apiService.postPersonalAlert(
          Utility.getPreferredSessionId(this),
          Utility.getUserId(this),
          alertMessage.getText().toString());
    }

    call.enqueue(new retrofit2.Callback<AlertResponse>() {
      @Override
      public void onResponse(Call<AlertResponse> call, Response<AlertResponse> response) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        if (response.code() == 200) {
          AlertResponse alertResponse = response.body();
          Gson gson = new Gson();
          alertResponse = gson.fromJson(alertResponse.getResult(), AlertResponse.class);
          if (alertResponse.getResponse().equalsIgnoreCase("success")) {
            // The dialog's OK button finishes this activity.
            showMessageDialog(MakeAlertActivity.this, "Alert has been made successfully.");
            // A changed role on the server forces a fresh login
            if (alertResponse.getRoleId() != Utility.getRoleId(getApplicationContext())){
              new LogOut(MakeAlertActivity.this, false);
            }
            return;
          } else if (alertResponse.getResponse().equalsIgnoreCase("logout")) {
            PreferenceManager.getDefaultSharedPreferences(MakeAlertActivity.this)
                .edit().clear().apply();
            WelcomeScreen.launch(MakeAlertActivity.this);
          }
        }
        Snackbar.make(findViewById(R.id.coordinator_layout), "Unable to make alert.", Snackbar.LENGTH_SHORT).show();
      }

      @Override
      public void onFailure(Call<AlertResponse> call, Throwable t) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        Snackbar.make(findViewById(R.id.coordinator_layout), "Unable to make alert.", Snackbar.LENGTH_SHORT).show();
      }
    });
  }

  private String getSelectedBlockId() {
    List<Integer> blockIds = multiSelectBlockSpinner.getSelectedIndicies();
    JSONArray jsonArray = new JSONArray();
    // Selected positions map to block ids. For example, indices [0, 2] over blocks with ids 11, 12
    // and 13 yield "[11,13]".
    for (int id : blockIds) {
      jsonArray.put(blockList.get(id).getBlockId());
    }
    return jsonArray.toString();
  }

  private void showMessageDialog(final Activity activity, String message) {
    try {
      // The dialog cannot be dismissed except through OK, which finishes the activity. A missing
      // or closed window raises exceptions that the catch below swallows.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
      builder.setMessage(message)
          .setTitle(getString(R.string.app_name))
          .setCancelable(false)
          .setPositiveButton("OK ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              activity.finish();
            }
          });
      //Creating dialog box
      AlertDialog dialog = builder.create();
      dialog.show();
    } catch (NullPointerException | WindowManager.BadTokenException e) {

    }
  }

  /**
   * Starts this screen from any activity without extras.
   */
  public static void launch(Activity activity) {
    activity.startActivity(new Intent(activity, MakeAlertActivity.class));
  }
}
