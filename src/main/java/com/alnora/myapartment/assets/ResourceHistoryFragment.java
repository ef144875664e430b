/*
 * Shows the details and status history of one resource. The scheduled unavailability times and the
 * comment come from the bundle the hosting activity received, and the history rows are fetched
 * from the server. onCreateView reads that bundle, sets which views are visible, wires the list to
 * ResourceHistoryAdapter over a list this fragment owns, and starts GetResourceDetail, which posts
 * the resource id and session id and appends resolved entries to that list. Swipe-to-refresh
 * clears the list before fetching again. DeleteResourceFromHistory posts a delete request and, on
 * success, reopens ResourceDetailActivity; both tasks read the fragment's bundle and preferences
 * fields.
 */
package com.alnora.myapartment.assets;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceHistoryFragment extends Fragment {

    private TextView edit_saprator, expectedStartTime, expectedEndTime;
    private LinearLayout resource_status_history;
    private AppCompatTextView resource_comment_txt, deleteResourceFromHistory;
    private RelativeLayout noItemLayout;
    String expectedStartTime1 = "";
    String expectedEndTime1 = "";
    String resource_status = "";
    SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView scheduleTextview;
    private LinearLayoutManager layoutManager;
    private ArrayList<ResourceHistoryListItem> resourceHistoryListItems;
    private ResourceHistoryAdapter resourceHistoryAdapter;
    String resource_comment;
    Bundle bundle;
    private int resourceStatusEnumId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the xml layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_resource_history, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The bundle comes from the host activity's intent under "resourceupdate"; the code below
        // uses it without a null check, so the activity must supply it.
        bundle = getActivity().getIntent().getBundleExtra("resourceupdate");
        resource_status_history = (LinearLayout) rootView.findViewById(R.id.resource_status_history);
        deleteResourceFromHistory = (AppCompatTextView) rootView.findViewById(R.id.deleteResourceFromHistory);
        resource_comment_txt = (AppCompatTextView) rootView.findViewById(R.id.resource_comment);
        expectedStartTime = (TextView) rootView.findViewById(R.id.expected_startTime);
        expectedEndTime = (TextView) rootView.findViewById(R.id.resource_endTime);

        resource_comment = bundle.getString("comment");
        expectedStartTime1 = bundle.getString("expectedUnAvailableStartTime");
        expectedEndTime1 = bundle.getString("expectedUnAvailableEndTime");
        resource_status = bundle.getString("status");

        // When the status id is 1 the whole status-history section is hidden; otherwise the
        // expected start and end views are made visible only if a start time other than "-1" was
        // supplied.
        resourceStatusEnumId = bundle.getInt("resourceStatusEnumId");
        if (resourceStatusEnumId != 1) {
            if (!bundle.getString("expectedUnAvailableStartTime").equals("-1")) {
                expectedStartTime.setVisibility(View.VISIBLE);
                expectedEndTime.setVisibility(View.VISIBLE);
            }
        } else {
            resource_status_history.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_resourcehisoryList);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        scheduleTextview = (TextView) rootView.findViewById(R.id.scheduleTextview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        noItemLayout = (RelativeLayout) rootView.findViewById(R.id.noItemLayout);
        noItemLayout.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The fragment owns this list; the adapter holds it by reference and the fetch task
        // appends to it on the main thread.
        resourceHistoryListItems = new ArrayList<ResourceHistoryListItem>();
        resourceHistoryAdapter = new ResourceHistoryAdapter(resourceHistoryListItems, getActivity());
        recyclerView.setAdapter(resourceHistoryAdapter);

        final Calendar startCalendar = Calendar.getInstance();
        // The start time string is parsed as epoch milliseconds; startCalendar is also captured by
        // the click listener below.
        startCalendar.setTimeInMillis(Long.valueOf(expectedStartTime1));

        // The current time is captured once for the visibility check below; the click check
        // reads the clock again when the user taps.
        final Calendar currentDate = Calendar.getInstance();

        //do the check for access of the deleteResourceFromHistory view
        if (startCalendar.after(currentDate) && (Utility.getRoleId(getActivity()) & 3) > 0) {
            // Only the two lowest bits of the role id are tested: for example role id 2 gives 2 &
            // 3 = 2 and shows the button, while role id 4 gives 4 & 3 = 0 and hides it even when
            // the start time is still ahead.
            deleteResourceFromHistory.setVisibility(View.VISIBLE);
        } else {
            deleteResourceFromHistory.setVisibility(View.GONE);
        }

        // The button's visibility is not updated later, so once the start time passes while this
        // screen stays open, taps on the still-visible button do nothing.
        deleteResourceFromHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if resource schedule time has not passed then delete the scheduled update.
                if (startCalendar.after(Calendar.getInstance())) {
                    // Both task classes are abstract without abstract methods, so each use creates
                    // an empty anonymous subclass; a fresh instance is needed each time because an
                    // AsyncTask can execute only once.
                    new DeleteResourceFromHistory() {
                    }.execute();
                }
            }
        });

        new GetResourceDetail() {
        }.execute();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because onPostExecute appends rows; without it each
                // refresh would duplicate the list.
                resourceHistoryListItems.clear();
                resourceHistoryAdapter.notifyDataSetChanged();
                new GetResourceDetail() {
                }.execute();
            }
        });

        try {
            // The fetch started above completes on the main thread only after onCreateView
            // returns, so these bundle-based texts are set before any history rows arrive.
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes the two expected-time views and the comment view from the bundle: a missing or "-1"
     * time shows "-" and any other time is formatted; a missing or empty comment hides its view
     * instead of showing blank text.
     */
    private void setData() throws JSONException {

        String startTime = bundle.getString("expectedUnAvailableStartTime");
        String endTime = bundle.getString("expectedUnAvailableEndTime");

        if (startTime != null && !startTime.equals("-1")) {
            expectedStartTime.setText(getLong_toDate(Long.parseLong(startTime)));
        } else {
            expectedStartTime.setText("-");
        }
        if (endTime != null && !endTime.equals("-1")) {
            expectedEndTime.setText(getLong_toDate(Long.parseLong(endTime)));
        } else {
            expectedEndTime.setText("-");
        }
        if (resource_comment != null && !resource_comment.equalsIgnoreCase("")) {
            resource_comment_txt.setText(resource_comment);
        } else {
            resource_comment_txt.setVisibility(View.GONE);
        }


    }

    /**
     * Formats epoch milliseconds as day, abbreviated month name, four-digit year and 24-hour
     * hours:minutes, using the device's default locale and time zone; a new formatter is built on
     * each call.
     */
    private String getLong_toDate(long dateLong) {
        SimpleDateFormat timeformat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        Date d = new Date(dateLong);
        return timeformat.format(d);
    }

    /**
     * Fetches the resource's status history in the background. On the main thread it then appends
     * each entry that has a resolved time to the shared list, stops the refresh spinner and
     * toggles the empty view.
     */
    abstract class GetResourceDetail extends AsyncTask<String, Void, String> {
        private String result = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;

        @Override
        protected String doInBackground(String... params) {
            result = null;

            // The base server address is picked from Utility.URLList by the index stored under
            // "selectedUrlPosition" (default 0), and the detail path is appended to it.
            int position = sharedPreferences.getInt("selectedUrlPosition", 0);
            String desiredUrl = Utility.URLList[position];

            String urlToHit = desiredUrl.concat(Utility.getResourceDetailUrl());
            HttpURLConnection httpCon = null;

            try {
                String preferredSessionId = Utility.getPreferredSessionId(getActivity().getApplicationContext());
                int resourceId = bundle.getInt("resourceId");
                URL url = new URL(urlToHit);
                httpCon = (HttpURLConnection) url.openConnection();
                // The read times out after 10 seconds and the connect after 15; either raises an
                // IOException, which leaves result null.
                httpCon.setReadTimeout(10000);
                httpCon.setConnectTimeout(15000);
                httpCon.setRequestMethod("POST");
                // The session id is sent both in the Cookie header and as a form field next to the
                // resource id.
                httpCon.setRequestProperty("Cookie", preferredSessionId);
                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);
                ContentValues parameters = new ContentValues();
                parameters.put("sessionId", preferredSessionId);
                parameters.put("resourceId", resourceId);
                OutputStream os = httpCon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body must be written and the stream closed before getInputStream, which
                // sends the request and reads the response.
                writer.write(Utility.getQuery(parameters));
                writer.flush();
                writer.close();
                os.close();
                httpCon.connect();

                // Response lines are joined with "\n"; any failure while reading is logged and
                // leaves result null, which onPostExecute treats as no data.
                inputStream = new BufferedInputStream(httpCon.getInputStream());
                try {
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                            inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(bufferReader.readLine() + "\n");
                    String line = null;
                    while ((line = bufferReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                // do nothing
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpCon != null)
                    httpCon.disconnect();
            }
            // Null on any network or read error; onPostExecute still runs and shows the empty view
            // if the list stays empty.
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Expected shape: an outer object whose "result" value is itself parsed as
                    // JSON and holds "response" and, on "success", a "data" array of history
                    // entries.
                    JSONObject jsonObj = new JSONObject(result);
                    String responseData = jsonObj.getString("result");
                    JSONObject obj = new JSONObject(responseData);
                    String status = obj.getString("response");
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray dataArray_get = obj.getJSONArray("data");
                        for (int i = 0; i < dataArray_get.length(); i++) {
                            JSONObject data1 = dataArray_get.getJSONObject(i);
                            String resolved_time = data1.getString("resolvedTime");
                            // Entries whose resolvedTime is "-1" are skipped, so only resolved
                            // entries become rows.
                            if (!resolved_time.equals("-1")) {
                                // getString throws JSONException for a missing key, so an entry
                                // lacking any of these fields ends parsing; rows added before it
                                // stay in the list, but notifyDataSetChanged below is skipped.
                                data1.getString("currentStatus");
                                String expected_startTime = data1.getString("expectedUnAvailableStartTime");
                                String unavailable_endTime = data1.getString("expectedUnAvailableEndTime");
                                String comment = data1.getString("comments");
                                // Constructor order is start time, comment, end time, resolved
                                // time.
                                resourceHistoryListItems.add(new ResourceHistoryListItem(expected_startTime, comment, unavailable_endTime, resolved_time));
                            }
                        }
                        resourceHistoryAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // do nothing
                }
            }

            // Runs whether or not the fetch succeeded, so the refresh spinner always stops. The
            // empty view is shown only while the list has no rows.
            try {
                swipeRefreshLayout.setRefreshing(false);
                if (resourceHistoryListItems.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                // do nothing
            }

        }

    }

    /**
     * Asks the server to delete the resource's scheduled update while a progress dialog covers the
     * screen, then acts on the server's "response" value.
     */
    abstract class DeleteResourceFromHistory extends AsyncTask<String, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is up for the whole
            // request; touching outside it does not close it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            result = null;

            int resourceId = bundle.getInt("resourceId");

            // Same server selection as the detail fetch, with the delete path appended.
            int position = sharedPreferences.getInt("selectedUrlPosition", 0);
            String desiredUrl = Utility.URLList[position];

            String urlToHit = desiredUrl.concat(Utility.deleteResourceFromHistory());
            HttpURLConnection httpCon = null;

            try {
                String preferredSessionId = Utility.getPreferredSessionId(getActivity());
                URL url = new URL(urlToHit);
                httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setReadTimeout(10000);
                httpCon.setConnectTimeout(15000);
                httpCon.setRequestMethod("POST");

                httpCon.setRequestProperty("Cookie", preferredSessionId);
                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);
                ContentValues convalues = new ContentValues();
                convalues.put("resourceId", resourceId);
                convalues.put("sessionId", preferredSessionId);
                OutputStream os = httpCon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(convalues));
                writer.flush();
                writer.close();
                os.close();
                httpCon.connect();

                inputStream = new BufferedInputStream(httpCon.getInputStream());
                try {
                    // This response is decoded as ISO-8859-1, while the detail fetch decodes
                    // UTF-8.
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                            inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(bufferReader.readLine() + "\n");
                    String line = null;
                    while ((line = bufferReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                //do nothing
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                //do nothing
            } finally {
                if (httpCon != null)
                    httpCon.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String responseData = jsonObj.getString("result");
                    JSONObject obj = new JSONObject(responseData);
                    String status = obj.getString("response");

                    // On "deleted" the detail screen is restarted: CLEAR_TOP removes activities
                    // above an existing instance in the task, the bundle gains
                    // notification_message 1 and is passed under the extra key "resourceId", and
                    // this activity finishes.
                    if (status.equalsIgnoreCase("deleted")) {
                        Intent i = new Intent(getActivity(), ResourceDetailActivity.class);
                        bundle.putInt("resourceId", bundle.getInt("resourceId"));
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        bundle.putInt("notification_message", 1);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("resourceId", bundle);
                        startActivity(i);
                        getActivity().finish();
                    } else if (status.equalsIgnoreCase("logout")) {

                        // On "logout" the stored login is reset: user and role ids become -1,
                        // session id and user info become empty, login status becomes 0 and the
                        // token flag becomes false. No navigation happens here, and the dialog is
                        // still dismissed below.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                getActivity()).edit();
                        editor.putInt(getResources().getString(
                                R.string.user_id), -1);
                        editor.putInt(getString(R.string.role_id), -1);
                        editor.putString(getString(R.string.j_session_id), "");
                        editor.putInt(getString(R.string.login_status), 0);
                        editor.putString(getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();

                    } else {
                        // Any other response value is reported with the same connectivity message
                        // as a failed request.
                        String msg = "Server not reachable. Please check your internet connectivity or try after sometime.";
                        Snackbar snackbar = Snackbar.make((getActivity()).findViewById(android.R.id.content), msg,
                                Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON shows a dialog instead of the Snackbar used for the other
                    // failures.
                    Utility.showMessageDialog(getActivity(), "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                String msg = "Server not reachable. Please check your internet connectivity or try after sometime.";

                Snackbar snackbar = Snackbar.make((getActivity()).findViewById(android.R.id.content), msg,
                        Snackbar.LENGTH_LONG).setAction("Action", null);
                snackbar.show();
            }

            // Reached after every handled outcome, so the dialog closes whether the delete
            // succeeded or not.
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    }

}
