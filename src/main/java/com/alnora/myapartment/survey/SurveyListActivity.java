/*
 * Lists the complex's surveys and keeps them current. GetSurveyList posts the session id over a
 * raw HttpURLConnection and unwraps the JSON string nested under "result". On success it refills
 * the shared list, toggles the empty-state layout, and logs out if the server's roleId differs
 * from the stored one. A "logout" status instead wipes the default preferences and returns to the
 * welcome screen. When SurveySubmitionActivity returns, onActivityResult swaps the returned item
 * into its row, so the done state shows without a reload.
 */
package com.alnora.myapartment.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The surveys of the complex. A tap opens SurveySubmitionActivity, whose result 10 brings the
 * survey back marked done.
 */
public class SurveyListActivity extends AppCompatActivity {

    /** SurveySubmitionActivity's request code, and its result code after a submit. */
    private static final int SURVEY_SUBMITTED = 10;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout noItemLayout;
    private SurveyAdapter mAdapter;
    /**
     * Shared with mAdapter, so it is refilled in place rather than reassigned.
     */
    private List<SurveyListitem> list = new ArrayList<>();

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SurveyListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.survey_title));

        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SurveyAdapter(list, this);
        recyclerView.setAdapter(mAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dropped at once because the task shows its own progress
                // dialog.
                swipeRefreshLayout.setRefreshing(false);
                new GetSurveyList().execute();
            }
        });
        new GetSurveyList().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be SURVEY_SUBMITTED; a cancelled or any other result leaves the row as
        // it was.
        if (requestCode == SURVEY_SUBMITTED && resultCode == SURVEY_SUBMITTED && data != null) {
            Bundle bundle = data.getBundleExtra(SurveySubmitionActivity.EXTRA_SURVEY_LIST);
            int position = bundle.getInt(SurveySubmitionActivity.EXTRA_CLICKED_ITEM_POSITION);
            // The position was taken when the survey was opened, and a reload in between may have
            // shrunk the list, so out-of-range positions are ignored.
            if (position < list.size()) {
                // The updated item sits in the Bundle under the same key that names the Bundle
                // itself.
                list.set(position, (SurveyListitem) bundle.getSerializable(SurveySubmitionActivity.EXTRA_SURVEY_LIST));
                mAdapter.notifyItemChanged(position);
            }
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

    private void showServerNotReachable() {
        Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.",
                Snackbar.LENGTH_LONG).show();
    }

    // loads the surveys with whether the user has taken each
    class GetSurveyList extends AsyncTask<Void, Void, String> {
        /**
         * Each task run owns its dialog: onPreExecute creates it on the UI thread and
         * onPostExecute dismisses it.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SurveyListActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            // An index into Utility.URLList that picks the server base address; it is 0 when the
            // preference was never set.
            int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(SurveyListActivity.this).getInt("selectedUrlPosition", 0);
            try {
                String sessionId = Utility.getPreferredSessionId(SurveyListActivity.this);
                urlConnection = (HttpURLConnection) new URL(Utility.URLList[selectedUrlPosition].concat(Utility.getSurveyListURL())).openConnection();
                // A 10 s read timeout and a 15 s connect timeout; a timeout throws an IOException,
                // so the task returns null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // The session id goes both in the Cookie header and as a form field in the body.
                urlConnection.setRequestProperty("Cookie", sessionId);
                urlConnection.setDoOutput(true);
                ContentValues contentValues = new ContentValues();
                contentValues.put("sessionId", sessionId);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with "\n", which the JSON parser treats as whitespace
                    // between tokens.
                    result.append(line).append("\n");
                }
                reader.close();
                return result.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // A null result tells onPostExecute that the server could not be reached.
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            progressDialog.dismiss();
            try {
                if (jsonResponse == null) {
                    showServerNotReachable();
                    return;
                }
                // The reply is parsed twice, because its "result" field is itself JSON text
                // holding response, data and an optional roleId.
                JSONObject jsonObject = new JSONObject(new JSONObject(jsonResponse).getString("result"));
                String responseStatus = jsonObject.getString("response");
                if (responseStatus.equalsIgnoreCase("success")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // The list is cleared only once the data array is in hand, so a failed
                    // response keeps the old rows. A JSONException midway leaves a partial list
                    // that the adapter is not told about.
                    list.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject survey = data.getJSONObject(i);
                        list.add(new SurveyListitem(survey.getInt("surveyId"), survey.getString("surveyTitle"),
                                survey.getString("surveyDescription"), survey.getString("surveyStartDate"), survey.getInt("isSurveyDone")));
                    }
                    mAdapter.notifyDataSetChanged();
                    // For example, an empty data array clears the list and shows noItemLayout,
                    // while one survey hides it.
                    noItemLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    // a changed role on the server forces a fresh login
                    if (jsonObject.has("roleId") && jsonObject.getInt("roleId") != Utility.getRoleId(SurveyListActivity.this)) {
                        new LogOut(SurveyListActivity.this, false);
                    }
                } else if (responseStatus.equalsIgnoreCase("logout")) {
                    // Clearing the default preferences drops everything stored there, including
                    // selectedUrlPosition, before the welcome screen opens and this screen
                    // finishes.
                    PreferenceManager.getDefaultSharedPreferences(SurveyListActivity.this).edit().clear().apply();
                    WelcomeScreen.launch(SurveyListActivity.this);
                    finish();
                } else {
                    showServerNotReachable();
                }
            } catch (JSONException e) {
                // Malformed or incomplete JSON is reported the same way as an unreachable server.
                showServerNotReachable();
            }
        }
    }
}
