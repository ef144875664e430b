/*
 * Shows a pull-to-refresh list of resources loaded from the server and lets the user pick one.
 * onCreate wires the toolbar, list and refresh gesture and starts a fetch. The fetch task posts
 * the stored session ticket to the chosen base URL, parses the reply, refills the shared item list
 * and notifies the adapter. Tapping an item copies its fields into default preferences and opens
 * MainActivity. Leaving through home or back clears all default preferences.
 */
package com.alnora.myapartment.loginscreens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ApartmentAdapter;
import com.alnora.myapartment.homescreens.ApartmentItem;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceList extends AppCompatActivity {

    /**
     * Backing list given to the adapter; the fetch task clears and refills this same instance, so
     * the adapter must be notified after each change rather than handed a new list.
     */
    private List<ApartmentItem> chilItems = new ArrayList<ApartmentItem>();
    private ApartmentAdapter chidListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout noResourceFoundLayout;
    private ListView child_resourceList;


    /**
     * Finishes the caller after starting this screen, so going back from here does not return to
     * the launching activity.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ResourceList.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.child_listview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.resource_title));


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Each pull starts a new fetch; the refresh spinner is turned off at the end of
        // onPostExecute whatever the outcome.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty braces make an anonymous subclass, which is needed because the task
                // class is abstract.
                new GetControllAssetListRequest(){}.execute();
            }
        });

        noResourceFoundLayout = (RelativeLayout) findViewById( R.id.noItemLayout);
        child_resourceList = (ListView) findViewById(R.id.child_resourceList);
        chidListAdapter =  new ApartmentAdapter(this, R.layout.spinner_item, chilItems);
        child_resourceList.setAdapter(chidListAdapter);

        // Initial load; the list stays empty until a successful reply is parsed.
        new GetControllAssetListRequest(){}.execute();

        child_resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches store the same values except gate, which is true only when
                // isResourceGate is 1; childResourceId is removed so no earlier child selection
                // reaches MainActivity.
                if (chilItems.get(position).getIsResourceGate() == 1){
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putBoolean("gate", true);
                    editor.putInt("resourceId", chilItems.get(position).getApartmentId());
                    editor.putString("resourceName", chilItems.get(position).getApartmentName());
                    editor.putString("isChild", chilItems.get(position).getMobileNumber());
                    editor.putInt("isResourceGate", chilItems.get(position).getIsResourceGate());
                    editor.putInt("resourceStatus", chilItems.get(position).getResourceStatus());
                    editor.remove("childResourceId");
                    editor.commit();
                    editor.apply();
                    MainActivity.launch(ResourceList.this);
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putBoolean("gate", false);
                    editor.putInt("resourceId", chilItems.get(position).getApartmentId());
                    editor.putString("resourceName", chilItems.get(position).getApartmentName());
                    editor.putString("isChild", chilItems.get(position).getMobileNumber());
                    editor.putInt("isResourceGate", chilItems.get(position).getIsResourceGate());
                    editor.putInt("resourceStatus", chilItems.get(position).getResourceStatus());
                    editor.remove("childResourceId");
                    editor.commit();
                    editor.apply();
                    MainActivity.launch(ResourceList.this);
                }

            }
        });
    }

    /**
     * Fetches the resource list off the main thread; activity views and the item list are touched
     * only in onPreExecute and onPostExecute, which run on the UI thread.
     */
    abstract class GetControllAssetListRequest extends AsyncTask<String, Void, String> {

        /**
         * Shown in onPreExecute and dismissed at the end of onPostExecute.
         */
        private ProgressDialog progressDialog = null;

        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ResourceList.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset so that any failure below returns null, which onPostExecute reports as an
            // unreachable server.
            result = null;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ResourceList.this);
            // Index into Utility.URLList chosen earlier and kept in preferences; 0 is used when
            // none was stored.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String signin_url = Utility.URLList[selectedUrlPosition].concat(Utility.getControlledAssetListURL());

            // Session id stored under a key named by a string resource; empty when absent, and
            // sent as the ticket form field.
            String session_id = sharedPreferences.getString(getApplicationContext().getString(R.string.j_session_id), "");


            HttpURLConnection connection = null;
            try {
                URL url = new URL(signin_url);
                connection = (HttpURLConnection) url.openConnection();
                // Allows up to 15 seconds to connect and 10 seconds per read before an IOException
                // ends the request.
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(15000 /* milliseconds */);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);


                ContentValues postDataParams = new ContentValues();
                postDataParams.put("ticket", session_id);

                // Writing the form body opens the connection, so the connect call that follows
                // adds nothing more.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                connection.connect();
                inputStream = new BufferedInputStream(connection.getInputStream());

                try {
                    // Reads the body line by line and appends a newline after each, so a one-line
                    // JSON reply becomes that text plus a trailing newline, which the JSON parser
                    // still accepts.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();

                    result = stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null value means the request or the read failed in doInBackground.
            if (s != null) {

                try {
                    // The reply nests JSON inside a string: the outer object's result field holds
                    // text that is parsed a second time to reach response and data, for example
                    // {"result":"{\"response\":\"success\",\"data\":[]}"}.
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    JSONObject jsonObject1 = new JSONObject(result);
                    String response = jsonObject1.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("data");

                        // Cleared only on success, so a failed refresh leaves the previous list on
                        // screen.
                        chilItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++){
                            int resourceId = jsonArray.getJSONObject(i).getInt("resourceId");
                            String resourceName = jsonArray.getJSONObject(i).getString("resourceName");
                            // Upper-cases only the first character, so "block a" becomes "Block
                            // a"; the empty check keeps substring from failing on an empty name.
                            if (!resourceName.isEmpty())
                                resourceName = resourceName.substring(0, 1).toUpperCase() + resourceName.substring(1);
                            int isResourceGate = jsonArray.getJSONObject(i).getInt("isResourceGate");
                            // isChildAvailable arrives as an int and is turned into text, so 1
                            // becomes "1", to match the String parameter of ApartmentItem.
                            String isChildAvailable = ""+jsonArray.getJSONObject(i).getInt("isChildAvailable");
                            int resourceStatus = jsonArray.getJSONObject(i).getInt("resourceStatus");

                            chilItems.add(new ApartmentItem(resourceId, resourceName, isChildAvailable, isResourceGate, resourceStatus));

                        }

                        chidListAdapter.notifyDataSetChanged();

                    } else if (response.equalsIgnoreCase("failure")) {
                        // Failure and any other response value show the same message.
                        Utility.showMessageDialog(ResourceList.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    } else {
                        Utility.showMessageDialog(ResourceList.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error partway through the array leaves the list partly refilled, and
                    // this call keeps the ListView in step with it.
                    chidListAdapter.notifyDataSetChanged();
                    Utility.showMessageDialog(ResourceList.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e){
                }

            }else {
                Utility.showMessageDialog(ResourceList.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            // Reached on every path, so both the pull spinner and the progress dialog end.
            swipeRefreshLayout.setRefreshing(false);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clears every default preference, not only those this screen wrote, including the
                // stored URL index, the session id and the reg_ registration values, before
                // closing.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.clear();
                editor.apply();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The base call already finishes the activity; preferences are still cleared afterwards,
        // as for the home button.
        super.onBackPressed();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.clear();
        editor.apply();
        finish();
    }

}
