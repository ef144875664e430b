/*
 * Shows a checkable list and returns the checked entries to the caller, with the list's source
 * chosen by moduleType. Value 3 loads staff skills and value 2 loads vendor categories, both
 * through a background POST. Any other value builds a role list from two index-aligned resource
 * arrays. launch passes the already-selected ids as JSON array text, and entries whose id appears
 * in it start checked. skillList is given to the adapter in onCreate. It is filled at once for
 * roles, or later in onPostExecute, which then notifies the adapter. The send action gathers
 * checked entries into parallel JSON arrays of names and ids and finishes with result code 3; if
 * none is checked, it shows a module-specific message instead.
 */
package com.alnora.myapartment.contact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillCategoryListActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Declared as the base adapter type; the send action casts it back to SkillCategoryAdapter to
     * read the selection state.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar toolbar;
    private Button btnSelection;
    /**
     * Selects the data source: 3 means skills, 2 means vendor categories, and anything else means
     * roles. The background task also reads it to pick the URL and the response fields.
     */
    private int moduleType;
    /**
     * Both arrays are rebuilt on every send press, so repeated presses do not add duplicates.
     */
    private JSONArray selectedNameList = new JSONArray();
    private JSONArray seledectedIdList = new JSONArray();
    /**
     * The same list instance is handed to the adapter, so items added here or in onPostExecute
     * appear once the adapter is notified.
     */
    ArrayList<SkillCategoryListItem> skillList = new ArrayList<>();
    /**
     * JSON array text of preselected ids, such as "[2,5]". It is null when the launching intent
     * has no such extra.
     */
    String selectIdList = "";
/**
 * Request code passed to startActivityForResult by launch.
 */
public static final int ACTION = 12;

    /**
     * Starts this screen for a result. selectIdList should be JSON array text of integer ids, or
     * empty for no preselection.
     */
    public static void launch(Activity activity, int moduleType, String selectIdList) {
        Intent intent = new Intent(activity,
                SkillCategoryListActivity.class);
        intent.putExtra("module_type", moduleType);
        intent.putExtra("selectIdList", selectIdList);
        activity.startActivityForResult(intent, ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_category_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // A missing extra gives 0, which falls through to the role list.
        moduleType = intent.getIntExtra("module_type", 0);
        selectIdList = getIntent().getStringExtra(
                "selectIdList");
        if (moduleType == 3) {
            getSupportActionBar().setTitle("Staff Skill List");
            // GetVendorCategory is abstract, so an empty anonymous subclass is created. execute
            // runs doInBackground off the UI thread and onPostExecute back on it.
            GetVendorCategory getVendorCategory = new GetVendorCategory() {
            };
            getVendorCategory.execute();
        } else if (moduleType == 2) {
            getSupportActionBar().setTitle("Vendor Category List");
            GetVendorCategory getVendorCategory = new GetVendorCategory() {
            };
            getVendorCategory.execute();
        } else {
            getSupportActionBar().setTitle("Role List");
            // Only the role list is built synchronously here; the two network branches above start
            // with an empty list.
            if (selectIdList != null && selectIdList.length() > 0) {
                try {
                    // If the text is not valid JSON or holds non-integers, the exception is caught
                    // below and the role list may be left empty or partly filled.
                    JSONArray jsonArray = new JSONArray(selectIdList);
                    if (jsonArray != null) {
                        String roleList[] = getResources().getStringArray(R.array.role_type);
                        int roleId[] = getResources().getIntArray(R.array.role_type_with_id);
                        // roleList and roleId are read by the same index, so role_type must have
                        // at least as many entries as role_type_with_id. Example: with ids {1,2,3}
                        // and selectIdList "[2,5]", only the entry with id 2 starts checked; 5
                        // matches nothing.
                        for (int index = 0; index < roleId.length; index++) {
                            boolean flag = false;
                            for (int inc = 0; inc < jsonArray.length(); inc++) {
                                if (jsonArray.getInt(inc) == roleId[index]) {
                                    flag = true;
                                }
                            }

                            skillList.add(new SkillCategoryListItem(roleList[index], roleId[index], "", flag));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                String roleList[] = getResources().getStringArray(R.array.role_type);
                int roleId[] = getResources().getIntArray(R.array.role_type_with_id);
                for (int index = 0; index < roleId.length; index++) {
                    // The three-argument constructor is used here, so selection is left to that
                    // constructor's default.
                    skillList.add(new SkillCategoryListItem(roleList[index], roleId[index], ""));
                }
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // use this setting to
        // improve performance if you know that changes
        // in content do not change the layout size
        // of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Created before any network result arrives; for modules 2 and 3 it shows nothing until
        // onPostExecute notifies it.
        mAdapter = new SkillCategoryAdapter(skillList);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Hides the soft keyboard if a view has focus
     */
    private void hideSoftKeyboard() {
        // getCurrentFocus returns null when no view has focus, and a window token cannot be taken
        // from null.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add_visitor menu supplies the action_send item handled below.
        getMenuInflater().inflate(R.menu.add_visitor, menu);
        return true;
    }


    /**
     * On selecting action bar icons
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish the activity
                finish();
                return true;

            case R.id.action_send:
                hideSoftKeyboard();

                String msg = "";
                // These are the adapter's own items, whose selected flags the row checkboxes
                // update on each click.
                List<SkillCategoryListItem> stList = ((SkillCategoryAdapter) mAdapter).getSkillCategoryList();

                ArrayList<Integer> checkedList = new ArrayList<Integer>();
                selectedNameList = new JSONArray();
                seledectedIdList = new JSONArray();
                // Example: A (id 4, checked), B (id 7), C (id 9, checked) gives names ["A","C"]
                // and ids [4,9], in list order.
                for (int i = 0; i < stList.size(); i++) {
                    SkillCategoryListItem singleStudent = stList.get(i);
                    if (singleStudent.isSelected() == true) {
                        msg += "\n" + singleStudent.getName().toString();
                        checkedList.add(singleStudent.getId());
                        selectedNameList.put(singleStudent.getName());
                        seledectedIdList.put(singleStudent.getId());
                    }

                }
                // checkedList is used here only for its count; the names and ids are returned from
                // the JSON arrays.
                if (checkedList.size() != 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selectedNameList", selectedNameList.toString());
                    returnIntent.putExtra("seledectedIdList", seledectedIdList.toString());
                    returnIntent.putExtra("moduleType", moduleType);
                    // Result code 3 is used instead of RESULT_OK (-1), so the receiving side must
                    // compare against 3.
                    setResult(3,returnIntent);
                    finish();
                } else {

                    // The message matches the moduleType mapping used in onCreate.
                    if (moduleType == 3) {
                        Utility.showMessageDialog(this,
                                getString(R.string.skill_message));
                    } else if (moduleType == 2) {
                        Utility.showMessageDialog(this,
                                getString(R.string.category_message));
                    }else{

                        Utility.showMessageDialog(this,
                                getString(R.string.role_message));
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a cancelable dialog. OK returns arrayList's contents under "idArray" with result code
     * 3 and finishes; cancelling finishes without setting a result in this method.
     * NullPointerException and BadTokenException, which can occur when the activity window is no
     * longer valid, are caught and ignored.
     */
    private void showMessageDialog(final Activity activity,
                                   String message, final ArrayList arrayList) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    R.style.AppTheme_Dialog);
            builder.setMessage(message).setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int id) {
                            Intent returnIntent = new Intent();
                            // toArray returns an Object[], and arrays are Serializable, so the
                            // cast lets the array go into the intent extra.
                            returnIntent.putExtra("idArray", (Serializable) arrayList.toArray());
                            setResult(3,returnIntent);
                            activity. finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (NullPointerException | WindowManager.BadTokenException
                d) {

        }
    }

    /**
     * This inner, non-static task reads moduleType, selectIdList and skillList from the enclosing
     * activity. It is run only for modules 2 and 3.
     */
    abstract class GetVendorCategory extends
            AsyncTask<String, Void, String> {

        /**
         * Stays null if reading the response fails before it is assigned.
         */
        private StringBuilder stringBuilder = null;

        private InputStream inputStream = null;

        private String result = null;

        // before making http calls

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches the skill or vendor category list
         */
        @Override
        protected String doInBackground(String... arg0) {

            URL url = null;

            HttpURLConnection httpURLConnection = null;
            // Reset on each run; it stays null unless the whole body is read, and onPostExecute
            // treats null as "do nothing".
            result = null;

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(SkillCategoryListActivity.this);
            int selectedUrlPosition = sharedPreferences.getInt(
                    "selectedUrlPosition", 0);
            String sessionId = Utility.getPreferredSessionId(SkillCategoryListActivity.this);
            String getAllNotesURL = null;
            // The URL is the stored server base plus a module-specific path; which base is used
            // depends on the saved preference index.
            if (moduleType == 3) {

                getAllNotesURL = Utility.URLList[selectedUrlPosition].concat(Utility.getAllSkill());
            } else if (moduleType == 2) {
                getAllNotesURL = Utility.URLList[selectedUrlPosition]
                        .concat(Utility.getVendorCategory());
            }

            try {
                url = new URL(getAllNotesURL);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Read timeout is 10 s and connect timeout is 15 s. Exceeding either raises an
                // IOException, which is caught below and leaves the result null.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                // The only request field is the session id. Utility.getQuery turns it into the
                // body, which is written as UTF-8.
                ContentValues contentValues = new ContentValues();
                contentValues.put("sessionId", sessionId);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();

                httpURLConnection.connect();

                inputStream = new BufferedInputStream(
                        httpURLConnection.getInputStream());

                try {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"),
                            8);
                    stringBuilder = new StringBuilder();
                    // Every line is kept with a trailing newline. The text is decoded as
                    // UTF-8.
                    stringBuilder.append(bufferedReader.readLine() + "\n");
                    // The initial "0" is overwritten by the first readLine in the loop condition.
                    String line = "0";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    // On a read or decode failure the result stays null, so the list is not
                    // changed.
                    Log.e("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e1) {
                e1.printStackTrace();

            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // Runs on success and on failure, releasing the connection.
                httpURLConnection.disconnect();
            }

            // Null after any failure, or the full body with one newline after each line.
            return result;
        }

        /**
         * Fills the list from the server response
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // when result is not null
            if (result != null) {
                try {
                    // Expected shape: an outer object whose "result" holds another object, which
                    // has "response" and a "data" array. Because "result" is read with getString
                    // and then parsed again, it may hold either that object or its JSON text.
                    JSONObject jsonObject = new JSONObject(result);
                    String getData = jsonObject.getString("result");
                    JSONObject resultObject = new JSONObject(getData);
                    String response = resultObject.getString("response");

                    // Any other response value leaves the list unchanged and skips the adapter
                    // notification.
                    if (response.equalsIgnoreCase("success")) {
                        JSONArray responseArray = resultObject
                                .getJSONArray("data");
                        if (moduleType == 3) {
                            for (int start = 0; start < responseArray.length(); start++) {

                                JSONObject jsonObjectResult = responseArray
                                        .getJSONObject(start);

                                String skillCategoryName = jsonObjectResult
                                        .getString("categoryName");
                                String skillName = jsonObjectResult
                                        .getString("skillName");
                                int skillId = jsonObjectResult
                                        .getInt("skillId");
                                // Example: skillName "Plumbing" with categoryName "Repair" shows
                                // as "Plumbing(Repair)", and skillId becomes the item id.
                                String name = skillName + "(" + skillCategoryName + ")";
                                boolean isSelected = false;
                                if (selectIdList != null && selectIdList.length() > 0) {
                                    // The preselection text is parsed again for each entry; a
                                    // parse error ends the loop through the outer catch.
                                    JSONArray jsonArray = new JSONArray(selectIdList);
                                    if (jsonArray != null) {
                                        for (int inc = 0; inc < jsonArray.length(); inc++) {
                                            if (jsonArray.getInt(inc) == skillId) {
                                                isSelected = true;
                                            }
                                        }
                                    }
                                }
                                SkillCategoryListItem skillCategoryListItem = new SkillCategoryListItem(name, skillId, "", isSelected);
                                skillList.add(skillCategoryListItem);
                            }
                        } else if (moduleType == 2) {
                            for (int start = 0; start < responseArray.length(); start++) {

                                JSONObject jsonObjectResult = responseArray
                                        .getJSONObject(start);

                                String skillCategoryName = jsonObjectResult
                                        .getString("categoryName");
                                // For vendor categories, categoryId becomes the item id returned
                                // on send.
                                int skillId = jsonObjectResult
                                        .getInt("categoryId");
                                boolean isSelected = false;
                                if (selectIdList != null && selectIdList.length() > 0) {
                                    JSONArray jsonArray = new JSONArray(selectIdList);
                                    if (jsonArray != null) {
                                        for (int inc = 0; inc < jsonArray.length(); inc++) {
                                            if (jsonArray.getInt(inc) == skillId) {
                                                isSelected = true;
                                            }
                                        }
                                    }
                                }
                                SkillCategoryListItem skillCategoryListItem = new SkillCategoryListItem(skillCategoryName, skillId, "", isSelected);
                                skillList.add(skillCategoryListItem);
                            }
                        }

                        // Reached only when every entry parsed without error; a missing key or bad
                        // value in any entry jumps to the catch blocks and skips this call.
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
