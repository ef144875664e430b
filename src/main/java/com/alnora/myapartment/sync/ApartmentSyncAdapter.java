/*
 * Keeps the app's local complaint, suggestion, contact and visitor tables in step with a server,
 * and arranges for that to happen on a schedule. The framework runs onPerformSync. It reads the
 * chosen server and the session string from default SharedPreferences, POSTs them with the last
 * sync timestamp, reads the whole reply into a string and passes it to getDataFromJson. That
 * method checks the reply's success flag and role. Then, for each list present, it clears the
 * matching content-provider table, bulk-inserts the new rows and stores the reply's timestamp
 * under "syncTimestamp" last. On the static side, initializeSyncAdapter and getSyncAccount create
 * the sync account once, and that first creation sets up periodic scheduling, automatic sync and
 * an immediate sync.
 */
package com.alnora.myapartment.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.utility.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AbstractThreadedSyncAdapter runs onPerformSync on a background thread it starts for each sync,
 * so the blocking network read and the provider writes here stay off the main thread. The static
 * methods need only a Context and touch no instance state.
 */
public class ApartmentSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Instance field, so each adapter carries its own copy. Its value is the class's simple name,
     * "ApartmentSyncAdapter", and it tags the log lines below.
     */
    public final String LOG_TAG = ApartmentSyncAdapter.class.getSimpleName();

    // Interval at which to sync, in seconds (3 hours), and the flex time around it.
    public static final int SYNC_INTERVAL = 60 * 180;
    /**
     * Half the interval: 10800 / 2 = 5400 seconds, or 90 minutes. On KitKat and later,
     * configurePeriodicSync passes this as the flex window, so with these defaults a periodic sync
     * may run anywhere from 90 minutes to 3 hours after the previous one.
     */
    public static final int SYNC_FLEXTIME = SYNC_INTERVAL / 2;
    private static final long DAY_IN_MILLIS = 60 * 180;
    private static final int STATUS_CHANGED_NOTIFICATION_ID = 3004;

    /**
     * The Context given to the constructor. onPerformSync and getDataFromJson use it for
     * SharedPreferences, string resources and Utility calls, while the provider writes go through
     * getContext(), the context the superclass keeps.
     */
    private Context context;

    /**
     * Source-only annotation, so it leaves nothing in the class file. It marks setSyncStatus's int
     * parameter as one of the STATUS_* codes below, but nothing enforces that.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationStatus {}

    /**
     * Codes passed to setSyncStatus. onPerformSync passes STATUS_SERVER_DOWN when the request
     * fails with an IOException or the reply body is empty, and STATUS_SERVER_INVALID when a
     * JSONException reaches its handler.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_SERVER_DOWN = 1;
    public static final int STATUS_SERVER_INVALID = 2;
    public static final int STATUS_UNKNOWN = 3;
    public static final int STATUS_INVALID = 4;

    private static final String[] NOTIFY_COMPLAIN_PROJECTION = new String[] {
            /* 0 */        "complaint_id",
            /* 1 */        "complaint",
            /* 2 */        "complaint_open_timestamp",
            /* 3 */        "complaint_closed_timestamp",
            /* 4 */        "complaint_picture_path",
            /* 5 */        "complaint_category_id",
            /* 6 */        "complaint_status_id",
            /* 7 */        "person_id",
            /* 8 */        "complaint_progress",
            /* 9 */        "complaint_raised_by",
    };

    private static final int INDEX_COMPLAINT_ID = 0;
    private static final int INDEX_COMPLAINT = 1;
    private static final int INDEX_COMPLAINT_OPEN_TIMESTAMP = 2;
    private static final int INDEX_COMPLAINT_CLOSED_TIMESTAMP = 3;
    private static final int INDEX_COMPLAINT_PICTURE_PATH = 4;
    private static final int INDEX_COMPLAINT_CATEGORY_ID = 5;
    private static final int INDEX_COMPLAINT_STATUS_ID = 6;
    private static final int INDEX_PERSON_ID = 7;
    private static final int INDEX_COMPLAINT_PROGRESS = 9;
    private static final int INDEX_ASSIGNED_TO = 8;
    private static final int INDEX_COMPLAINT_RAISED_BY = 10;


    /**
     * autoInitialize goes to the superclass unchanged. The context is also kept in the field for
     * the preference and resource lookups done during a sync.
     */
    public ApartmentSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }


    /**
     * Runs one sync as a single blocking request-and-store pass. The account, extras, authority,
     * provider client and SyncResult arguments are not read: the request is built from
     * preferences, and every table write goes through getContext().getContentResolver(). Failures
     * end in one of the catch blocks. The finally block releases the connection and reader on
     * every path, including the early returns.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d(LOG_TAG, "Starting sync");
        Log.e("sync service", "Starting sync");

        // Declared outside the try so the finally block can release whichever of the two was
        // opened before a failure. Each stays null until its own step succeeds.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        // Contains the JSON response as a string.
        String complaintBookJsonStr = null;

        // Utility.getTimestampForSync supplies the timestamp sent with the request. A value of -1
        // leaves the timestamp out of the body, as tested further down.
        try {
            // Construct the URL for the sync query
            Long timestamp = Utility.getTimestampForSync(context);
            // Retrieve the selected URL from SharedPreferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored position picks the server from Utility.URLList, and with no saved value
            // the default 0 selects the list's first entry. The array is indexed directly, so the
            // stored position must lie within the list.
            int position = prefs.getInt("selectedUrlPosition", 0);
            String baseUrl = Utility.URLList[position];
            // The endpoint is the chosen base with Utility.getSyncURL() appended by plain
            // concatenation, so any separator between the two has to come from one of the strings.
            final String URL_QUERY_PARAM_STRING = baseUrl.concat(Utility.getSyncURL());


            // The preference key is the text of the j_session_id string resource, not a literal.
            // If nothing is stored, the session string is empty and the request still goes out
            // with an empty cookie and ticket.
            String sessionId = prefs.getString(context.getString(R.string.j_session_id), "");

            // A badly formed address throws MalformedURLException, a subclass of IOException, so
            // it lands in the IOException handler just like a network failure.
            URL url = new URL(URL_QUERY_PARAM_STRING);

            // Create the request to the server, and open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            // POST carries the ticket and timestamp in the request body rather than in the URL.
            urlConnection.setRequestMethod("POST");
            // The stored session string is sent as the whole Cookie header, exactly as stored, and
            // is also repeated as the ticket form field below.
            urlConnection.setRequestProperty("Cookie", sessionId);
            urlConnection.setDoInput(true);
            // setDoOutput(true) must come before getOutputStream below, otherwise that call throws
            // instead of giving a stream for the body.
            urlConnection.setDoOutput(true);

            // Form fields for the body: ticket always, timestamp only when one is known. For
            // example, a timestamp of -1 yields a body with the ticket alone, while any other
            // value adds a second field, timestamp.
            ContentValues params = new ContentValues();
            params.put("ticket", sessionId);
            if (timestamp != -1) {
                params.put("timestamp", timestamp);
            }

            // getOutputStream opens the connection, and the body is written as UTF-8 before any
            // reply is read. Utility.getQuery turns the fields into the body text. Closing the
            // writer flushes it and closes the stream beneath it.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(Utility.getQuery(params));
            writer.flush();
            writer.close();
            os.close();

            // The connection is already open once getOutputStream has been called, so
            // URLConnection ignores this call. The exchange completes when the input stream is
            // requested below.
            urlConnection.connect();


            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            // HttpURLConnection's getInputStream throws an IOException when the server answers
            // with an error status, so error replies go to the IOException handler instead of
            // being parsed. The buffer gathers the whole body before any parsing starts.
            StringBuffer buffer = new StringBuffer();
            // Returning here reports no status, but the finally block still runs and disconnects.
            // The reader is still null, so there is nothing to close.
            if (inputStream == null) {
                // Nothing to do.
                return;
            } else {
                // No charset is given, so bytes are decoded with the platform default, which on
                // Android is UTF-8.
                reader = new BufferedReader(new InputStreamReader(inputStream));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                // But it does make debugging a *lot* easier if you print out the completed
                // buffer for debugging.
                buffer.append(line + "\n");
            }

            // Only a reply with no characters at all counts as empty. A reply holding just one
            // blank line has length 1 once the newline is added, so it goes on to parsing, where
            // it fails as JSON inside getDataFromJson.
            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                setSyncStatus(getContext(), STATUS_SERVER_DOWN);
                return;
            }
            String res="";
            complaintBookJsonStr = buffer.toString();
            // Parsing and every table write happen inside this call, still within the try, so the
            // connection is only released after the data has been stored.
            getDataFromJson(complaintBookJsonStr, res);
        } catch (IOException e) {
            // If the data couldn't be fetched, there's no point in attempting
            // to parse it.
            Log.e(LOG_TAG, "Error ", e);
            // Network failures, bad URLs and HTTP error statuses all end here. The early return
            // below still runs the finally block.
            setSyncStatus(getContext(), STATUS_SERVER_DOWN);
            return;
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
            setSyncStatus(getContext(), STATUS_SERVER_INVALID);
        } catch (NullPointerException e) {
            // Missing sync settings or data end the sync silently; resources are released below.
        } finally {
            // Runs after success, after each handled failure and after each early return.
            // disconnect releases the underlying HTTP connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    // Closing the reader also closes the InputStreamReader and the response stream
                    // it wraps. A failure to close is only logged, since the sync has already
                    // finished or failed by this point.
                    reader.close();
                } catch (final IOException e) {
                    Log.e(LOG_TAG, "Error closing stream", e);
                }
            }
        }
    }

    /**
     * Parses a body of the form {"result": {"response", "roleId", "timestamp", lists...}} into the
     * local tables. Sections run in a fixed order with no transaction around them. If one throws,
     * the tables replaced before it keep their new rows, the sections after it are skipped and the
     * stored timestamp stays as it was.
     * JSON errors are caught and logged inside this method, not passed back to onPerformSync.
     */
    private void getDataFromJson(String complaintBookJsonStr,
                                 String locationSetting)
            throws JSONException {


        // Reused for two objects: first the whole reply, then only its "result" object, which
        // every lookup below reads from.
        JSONObject jsonResponse = null;
        // Starts at -1 and is replaced only by the roleId of a successful reply.
        int roleId = -1;
        // A null body does nothing at all: no table is touched and no timestamp is stored.
        if (complaintBookJsonStr != null) {
            try {
                // Any of these throws before a table is touched, and the exception is caught at
                // the end of this method: text that is not a JSON object, a reply without a
                // "result" object, or one without a "response" string.
                jsonResponse = new JSONObject(complaintBookJsonStr);
                jsonResponse = jsonResponse.getJSONObject("result");
                String response = jsonResponse.getString("response");
                // Compared ignoring case, so "Success" and "SUCCESS" pass too. Any other value
                // writes nothing and stores no timestamp.
                if (response.equalsIgnoreCase("success")) {
                    roleId = jsonResponse.getInt("roleId");
                    // The reply is applied only when its roleId equals the role stored on the
                    // device. For example, a reply with roleId 2 on a device where
                    // Utility.getRoleId returns 3 is skipped whole, tables and timestamp alike,
                    // and nothing is logged.
                    if (roleId == Utility.getRoleId(context)) {
                        // Each section below is optional and independent of the others. A missing
                        // key leaves its table as it was, while a key holding an empty array
                        // clears the table: the delete runs and the insert is skipped.
                        if (jsonResponse.has("complaintStatusEnum")) {

                            JSONArray statusEnumArray = jsonResponse.getJSONArray("complaintStatusEnum");

                            // Rows are built fully in memory before the table is cleared. A bad
                            // field in any element therefore throws before the delete, and the old
                            // rows stay in place.
                            Vector<ContentValues> cVVector = new Vector<ContentValues>(statusEnumArray.length());
                            for (int i = 0; i < statusEnumArray.length(); i++) {
                                // Each getInt or getLong throws if its field is missing or not a
                                // number, which aborts this section and every later one. org.json
                                // also accepts a numeric string, so "1" reads as 1.
                                int commentsMandatory = statusEnumArray.getJSONObject(i).getInt("commentMandatory");

                                int sId = statusEnumArray.getJSONObject(i).getInt("statusId");
                                int statusOrder = statusEnumArray.getJSONObject(i).getInt("statusOrder");
                                int vRoleForState = statusEnumArray.getJSONObject(i).getInt("validRoleForState");
                                int vToState = statusEnumArray.getJSONObject(i).getInt("validToState");
                                // This per-row timestamp belongs to the status entry and is
                                // separate from the sync timestamp stored at the end.
                                Long timestamp = statusEnumArray.getJSONObject(i).getLong("timestamp");

                                String statusName = statusEnumArray.getJSONObject(i).getString("statusName");

                                ContentValues statusEnumValues = new ContentValues();
                                statusEnumValues.put("complaint_status_id", sId);
                                statusEnumValues.put("comment_mandatory_or_not", commentsMandatory);
                                statusEnumValues.put("status_name", statusName);
                                statusEnumValues.put("status_order", statusOrder);
                                statusEnumValues.put("timestamp", timestamp);
                                statusEnumValues.put("valid_role_for_state", vRoleForState);
                                statusEnumValues.put("valid_to_state", vToState);

                                cVVector.add(statusEnumValues);
                            }

                            // Delete with no selection or arguments, asking the provider to remove
                            // every status row before the fresh set is inserted.
                            getContext().getContentResolver().delete(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI,
                                    null, null);
                            // toArray fills an array of exactly the vector's size. The insert is
                            // skipped for an empty list because there is nothing to add.
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, cvArray);
                            }

                        }

                        // Categories follow the same build, clear and insert sequence. Each row
                        // needs categoryId, categoryName and timestamp.
                        if (jsonResponse.has("complaintCategoryEnum")) {

                            JSONArray categoryEnumArray = jsonResponse.getJSONArray("complaintCategoryEnum");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(categoryEnumArray.length());
                            for (int i = 0; i < categoryEnumArray.length(); i++) {
                                int catId = categoryEnumArray.getJSONObject(i).getInt("categoryId");
                                String caName = categoryEnumArray.getJSONObject(i).getString("categoryName");
                                Long timestamp = categoryEnumArray.getJSONObject(i).getLong("timestamp");
                                ContentValues categoryEnumValues = new ContentValues();
                                categoryEnumValues.put("complaint_category_id", catId);
                                categoryEnumValues.put("complaint_category_name", caName);
                                categoryEnumValues.put("timestamp", timestamp);
                                cVVector.add(categoryEnumValues);

                            }

                            getContext().getContentResolver().delete(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI,
                                    null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, cvArray);
                            }
                        }

                        // Records whether the full complaint list replaced the table in this
                        // reply, so the byMe section below knows whether to clear the table
                        // itself.
                        boolean complainList = false;
                        if (jsonResponse.has("complainList")) {

                            complainList = true;
                            JSONArray complaintListArray = jsonResponse.getJSONArray("complainList");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(complaintListArray.length());
                            for (int i = 0; i < complaintListArray.length(); i++) {
                                // Every field read here is required, closeTime included, so each
                                // complaint must carry all of them, even one that is still open.
                                int compId = complaintListArray.getJSONObject(i).getInt("complainId");
                                int catId = complaintListArray.getJSONObject(i).getInt("categoryId");
                                int compStatId = complaintListArray.getJSONObject(i).getInt("currentStatus");
                                String catName = complaintListArray.getJSONObject(i).getString("categoryName");
                                String compStatName = complaintListArray.getJSONObject(i).getString("currentStatusName");
                                String compNar = complaintListArray.getJSONObject(i).getString("complain");
                                // The image array is stored as its JSON text. A one-element array
                                // becomes the string ["x"] in complaint_picture_path and has to be
                                // parsed again when read.
                                JSONArray images = complaintListArray.getJSONObject(i).getJSONArray("images");
                                Long openTime = complaintListArray.getJSONObject(i).getLong("openTime");
                                Long closeTime = complaintListArray.getJSONObject(i).getLong("closeTime");
                                String compProg = complaintListArray.getJSONObject(i).getString("progress");
                                // complainBy is used twice. Its whole text goes to
                                // complaint_raised_by, and it is also parsed as a JSON object just
                                // to read personId for person_id. If the text is not a JSON object
                                // with a numeric personId, a JSONException ends the whole parse.
                                String assign = complaintListArray.getJSONObject(i).getString("complainBy");
                                JSONObject assignedTo = new JSONObject(assign);
                                int perId = assignedTo.getInt("personId");
                                ContentValues complaintBookValues = new ContentValues();
                                complaintBookValues.put("complaint_id", compId);
                                complaintBookValues.put("complaint", compNar);
                                complaintBookValues.put("complaint_open_timestamp", openTime);
                                complaintBookValues.put("complaint_closed_timestamp", closeTime);
                                complaintBookValues.put("complaint_picture_path", images.toString());
                                complaintBookValues.put("complaint_category_id", catId);
                                complaintBookValues.put("complaint_status_id", compStatId);
                                complaintBookValues.put("person_id", perId);
                                complaintBookValues.put("complaint_progress", compProg);
                                complaintBookValues.put("complaint_raised_by", assign);
                                // Category and status names are copied onto each complaint row
                                // alongside their ids, so readers of the complaint table get the
                                // names without another lookup.
                                complaintBookValues.put("complaint_category_name", catName);
                                complaintBookValues.put("complaint_status", compStatName);

                                cVVector.add(complaintBookValues);

                            }

                            // The complaint table is cleared only after every complaint in this
                            // list has been read without error.
                            getContext().getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.ComplaintBookEntry.CONTENT_URI, cvArray);
                            }

                        }

                        // byMe carries complaints in the same shape as complainList and fills the
                        // same table with the same columns.
                        if (jsonResponse.has("byMe")) {

                            JSONArray complaintListArray = jsonResponse.getJSONArray("byMe");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(complaintListArray.length());
                            for (int i = 0; i < complaintListArray.length(); i++) {
                                int compId = complaintListArray.getJSONObject(i).getInt("complainId");
                                int catId = complaintListArray.getJSONObject(i).getInt("categoryId");
                                int compStatId = complaintListArray.getJSONObject(i).getInt("currentStatus");
                                String catName = complaintListArray.getJSONObject(i).getString("categoryName");
                                String compStatName = complaintListArray.getJSONObject(i).getString("currentStatusName");
                                String compNar = complaintListArray.getJSONObject(i).getString("complain");
                                JSONArray images = complaintListArray.getJSONObject(i).getJSONArray("images");
                                Long openTime = complaintListArray.getJSONObject(i).getLong("openTime");
                                Long closeTime = complaintListArray.getJSONObject(i).getLong("closeTime");
                                String compProg = complaintListArray.getJSONObject(i).getString("progress");
                                String assign = complaintListArray.getJSONObject(i).getString("complainBy");
                                JSONObject assignedTo = new JSONObject(assign);
                                int perId = assignedTo.getInt("personId");
                                ContentValues complaintBookValues = new ContentValues();
                                complaintBookValues.put("complaint_id", compId);
                                complaintBookValues.put("complaint", compNar);
                                complaintBookValues.put("complaint_open_timestamp", openTime);
                                complaintBookValues.put("complaint_closed_timestamp", closeTime);
                                complaintBookValues.put("complaint_picture_path", images.toString());
                                complaintBookValues.put("complaint_category_id", catId);
                                complaintBookValues.put("complaint_status_id", compStatId);
                                complaintBookValues.put("person_id", perId);
                                complaintBookValues.put("complaint_progress", compProg);
                                complaintBookValues.put("complaint_raised_by", assign);
                                complaintBookValues.put("complaint_category_name", catName);
                                complaintBookValues.put("complaint_status", compStatName);

                                cVVector.add(complaintBookValues);

                            }
                            // Complaints raised by the user are appended to the full list when both are present
                            if (!complainList) {
                                // Clearing happens only when complainList was absent, so byMe
                                // alone then replaces whatever the table held from earlier syncs.
                                getContext().getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI,
                                        null, null);
                            }
                            // For example, a reply with 5 complaints in complainList and 2 in byMe
                            // leaves 7 rows, while a reply with only byMe holding 2 leaves 2. A
                            // complaint present in both lists is passed to bulkInsert twice.
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.ComplaintBookEntry.CONTENT_URI, cvArray);
                            }

                        }

                        // Suggestions map timeOfComment to the timestamp column and comment to
                        // message. personInfo is stored as its text in user_info.
                        if (jsonResponse.has("suggestionList")) {

                            JSONArray suggestionList = jsonResponse.getJSONArray("suggestionList");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(suggestionList.length());
                            for (int i = 0; i < suggestionList.length(); i++) {
                                int sugId = suggestionList.getJSONObject(i).getInt("suggestionId");
                                Long timestamp = suggestionList.getJSONObject(i).getLong("timeOfComment");
                                String sub = suggestionList.getJSONObject(i).getString("subject");
                                String msg = suggestionList.getJSONObject(i).getString("comment");
                                String userInfo = suggestionList.getJSONObject(i).getString("personInfo");
                                ContentValues suggestionValues = new ContentValues();
                                suggestionValues.put("suggestion_id", sugId);
                                suggestionValues.put("timestamp", timestamp);
                                suggestionValues.put("subject", sub);
                                suggestionValues.put("message", msg);
                                suggestionValues.put("user_info", userInfo.toString());

                                cVVector.add(suggestionValues);

                            }

                            getContext().getContentResolver().delete(ApartmentContract.SuggestionListEntry.CONTENT_URI, null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.SuggestionListEntry.CONTENT_URI, cvArray);
                            }

                        }



                        // Every contact field is required in each resident entry. An empty value
                        // must still appear under its key, because getString throws on a missing
                        // key.
                        if (jsonResponse.has("residentContactList")) {

                            JSONArray residentListArray = jsonResponse.getJSONArray("residentContactList");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(residentListArray.length());
                            for (int i = 0; i < residentListArray.length(); i++) {
                                int resId = residentListArray.getJSONObject(i).getInt("personId");
                                // The display name joins the first and last names with one space.
                                // "Ana" and "Roy" give "Ana Roy", and an empty last name leaves a
                                // trailing space: "Ana ".
                                String resName = residentListArray.getJSONObject(i).getString("personFirstName") +" "+ residentListArray.getJSONObject(i).getString("personLastName");
                                String resProfilePic = residentListArray.getJSONObject(i).getString("personProfilePics");
                                String resMobile1 = residentListArray.getJSONObject(i).getString("personMobile1");
                                String resMobile2 = residentListArray.getJSONObject(i).getString("personMobile2");
                                String resEmail1 = residentListArray.getJSONObject(i).getString("personEmail1");
                                String resEmail2 = residentListArray.getJSONObject(i).getString("personEmail2");
                                String resLandLine1 = residentListArray.getJSONObject(i).getString("personLandLine1");
                                String resLandLine2 = residentListArray.getJSONObject(i).getString("personLandLine2");
                                String resVehicle = residentListArray.getJSONObject(i).getString("vehicle");
                                String resFlat = residentListArray.getJSONObject(i).getString("flat");
                                String resFlatOwnership = residentListArray.getJSONObject(i).getString("flatOwns");

                                ContentValues residentContactValues = new ContentValues();
                                residentContactValues.put("resident_id", resId);
                                residentContactValues.put("resident_name", resName);
                                residentContactValues.put("profile_pic", resProfilePic);
                                residentContactValues.put("mobile_one", resMobile1);
                                residentContactValues.put("mobile_two", resMobile2);
                                residentContactValues.put("email_one", resEmail1.toString());
                                residentContactValues.put("email_two", resEmail2);
                                residentContactValues.put("tel_one", resLandLine1);
                                residentContactValues.put("tel_two", resLandLine2);
                                residentContactValues.put("vehicle_info", resVehicle.toString());
                                residentContactValues.put("flat_info", resFlat.toString());
                                residentContactValues.put("owns_flat_info", resFlatOwnership.toString());

                                cVVector.add(residentContactValues);

                            }

                            getContext().getContentResolver().delete(ApartmentContract.ResidentContactsEntry.CONTENT_URI, null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.ResidentContactsEntry.CONTENT_URI, cvArray);
                            }

                        }



                        // Staff contacts use the vendor column names (vendor_name, vendor_category
                        // and the is_vendor_* flags) but put the person id in resident_id.
                        if (jsonResponse.has("staffContactList")) {

                            JSONArray staffListArray = jsonResponse.getJSONArray("staffContactList");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(staffListArray.length());
                            for (int i = 0; i < staffListArray.length(); i++) {
                                int staffId = staffListArray.getJSONObject(i).getInt("personId");
                                String staffName = staffListArray.getJSONObject(i).getString("personFirstName") +" "+ staffListArray.getJSONObject(i).getString("personLastName");
                                String staffProfilePic = staffListArray.getJSONObject(i).getString("personProfilePics");
                                String staffCategory = staffListArray.getJSONObject(i).getString("category");
                                String staffMobile1 = staffListArray.getJSONObject(i).getString("personMobileNumber1");
                                String staffMobile2 = staffListArray.getJSONObject(i).getString("personMobileNumber2");
                                String staffEmail1 = staffListArray.getJSONObject(i).getString("personEmail1");
                                String staffEmail2 = staffListArray.getJSONObject(i).getString("personEmail2");
                                String staffLandLine1 = staffListArray.getJSONObject(i).getString("personLandLine1");
                                String staffLandLine2 = staffListArray.getJSONObject(i).getString("personLandLine2");
                                int staffIsActive = staffListArray.getJSONObject(i).getInt("personIsActive");
                                // The rating fields (isRating, totalRating and star1 to star5)
                                // must be integers. They are copied as they are, and no totals are
                                // computed here.
                                int staffIsRated = staffListArray.getJSONObject(i).getInt("isRating");
                                int staffTotalRating = staffListArray.getJSONObject(i).getInt("totalRating");
                                int starOne = staffListArray.getJSONObject(i).getInt("star1");
                                int starTwo = staffListArray.getJSONObject(i).getInt("star2");
                                int starThree = staffListArray.getJSONObject(i).getInt("star3");
                                int starFour = staffListArray.getJSONObject(i).getInt("star4");
                                int starFive = staffListArray.getJSONObject(i).getInt("star5");
                                String myRating = "";
                                // rating is the only optional field in a staff entry. Without it,
                                // my_rating stores an empty string rather than being left out of
                                // the row.
                                if (staffListArray.getJSONObject(i).has("rating"))
                                    myRating = staffListArray.getJSONObject(i).getString("rating");

                                ContentValues staffContactValues = new ContentValues();
                                staffContactValues.put("resident_id", staffId);
                                staffContactValues.put("vendor_name", staffName);
                                staffContactValues.put("profile_pic", staffProfilePic);
                                staffContactValues.put("vendor_category", staffCategory);
                                staffContactValues.put("mobile_one", staffMobile1);
                                staffContactValues.put("mobile_two", staffMobile2);
                                staffContactValues.put("email_one", staffEmail1);
                                staffContactValues.put("email_two", staffEmail2.toString());
                                staffContactValues.put("tel_one", staffLandLine1);
                                staffContactValues.put("tel_two", staffLandLine2);
                                staffContactValues.put("is_vendor_active", staffIsActive);
                                staffContactValues.put("is_vendor_rated", staffIsRated);
                                staffContactValues.put("total_rating", staffTotalRating);
                                staffContactValues.put("star_one", starOne);
                                staffContactValues.put("star_two", starTwo);
                                staffContactValues.put("star_three", starThree);
                                staffContactValues.put("star_four", starFour);
                                staffContactValues.put("star_five", starFive);
                                staffContactValues.put("my_rating", myRating.toString());

                                cVVector.add(staffContactValues);

                            }

                            getContext().getContentResolver().delete(ApartmentContract.StaffContactsEntry.CONTENT_URI, null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.StaffContactsEntry.CONTENT_URI, cvArray);
                            }

                        }



                        // Vendor entries use the same fields as staff, except that the person id
                        // goes to vendor_id instead of resident_id.
                        if (jsonResponse.has("vendorContactList")) {

                            JSONArray vendorListArray = jsonResponse.getJSONArray("vendorContactList");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(vendorListArray.length());
                            for (int i = 0; i < vendorListArray.length(); i++) {
                                int vendorId = vendorListArray.getJSONObject(i).getInt("personId");
                                String vendorName = vendorListArray.getJSONObject(i).getString("personFirstName") +" "+ vendorListArray.getJSONObject(i).getString("personLastName");
                                String vendorProfilePic = vendorListArray.getJSONObject(i).getString("personProfilePics");
                                String vendorCategory = vendorListArray.getJSONObject(i).getString("category");
                                String vendorMobile1 = vendorListArray.getJSONObject(i).getString("personMobileNumber1");
                                String vendorMobile2 = vendorListArray.getJSONObject(i).getString("personMobileNumber2");
                                String vendorEmail1 = vendorListArray.getJSONObject(i).getString("personEmail1");
                                String vendorEmail2 = vendorListArray.getJSONObject(i).getString("personEmail2");
                                String vendorLandLine1 = vendorListArray.getJSONObject(i).getString("personLandLine1");
                                String vendorLandLine2 = vendorListArray.getJSONObject(i).getString("personLandLine2");
                                int vendorIsActive = vendorListArray.getJSONObject(i).getInt("personIsActive");
                                int vendorIsRated = vendorListArray.getJSONObject(i).getInt("isRating");
                                int vendorTotalRating = vendorListArray.getJSONObject(i).getInt("totalRating");
                                int starOne = vendorListArray.getJSONObject(i).getInt("star1");
                                int starTwo = vendorListArray.getJSONObject(i).getInt("star2");
                                int starThree = vendorListArray.getJSONObject(i).getInt("star3");
                                int starFour = vendorListArray.getJSONObject(i).getInt("star4");
                                int starFive = vendorListArray.getJSONObject(i).getInt("star5");
                                String myRating = "";
                                // As with staff, a missing rating is stored as an empty my_rating.
                                if (vendorListArray.getJSONObject(i).has("rating"))
                                    myRating = vendorListArray.getJSONObject(i).getString("rating");

                                ContentValues vendorContactValues = new ContentValues();
                                vendorContactValues.put("vendor_id", vendorId);
                                vendorContactValues.put("vendor_name", vendorName);
                                vendorContactValues.put("profile_pic", vendorProfilePic);
                                vendorContactValues.put("vendor_category", vendorCategory);
                                vendorContactValues.put("mobile_one", vendorMobile1);
                                vendorContactValues.put("mobile_two", vendorMobile2);
                                vendorContactValues.put("email_one", vendorEmail1);
                                vendorContactValues.put("email_two", vendorEmail2.toString());
                                vendorContactValues.put("tel_one", vendorLandLine1);
                                vendorContactValues.put("tel_two", vendorLandLine2);
                                vendorContactValues.put("is_vendor_active", vendorIsActive);
                                vendorContactValues.put("is_vendor_rated", vendorIsRated);
                                vendorContactValues.put("total_rating", vendorTotalRating);
                                vendorContactValues.put("star_one", starOne);
                                vendorContactValues.put("star_two", starTwo);
                                vendorContactValues.put("star_three", starThree);
                                vendorContactValues.put("star_four", starFour);
                                vendorContactValues.put("star_five", starFive);
                                vendorContactValues.put("my_rating", myRating.toString());

                                cVVector.add(vendorContactValues);

                            }

                            getContext().getContentResolver().delete(ApartmentContract.VendorContactsEntry.CONTENT_URI, null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.VendorContactsEntry.CONTENT_URI, cvArray);
                            }

                        }



                        // Visitor rows need all four times (requestTime, authorizedTime, inTime
                        // and outTime) as numbers, present even for a visitor who has not yet come
                        // in or gone out.
                        if (jsonResponse.has("visitorList")) {

                            JSONArray visitorListArray = jsonResponse.getJSONArray("visitorList");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(visitorListArray.length());
                            for (int i = 0; i < visitorListArray.length(); i++) {
                                int visitorId = visitorListArray.getJSONObject(i).getInt("visitorId");
                                int visitorTypeId = visitorListArray.getJSONObject(i).getInt("visitorTypeId");
                                int visitorCurrentState = visitorListArray.getJSONObject(i).getInt("visitorCurrentStateId");
                                int visitingPersonId = visitorListArray.getJSONObject(i).getInt("visitingPersonId");
                                String visitingPersonName = visitorListArray.getJSONObject(i).getString("visitingPersonName");
                                String visitorName = visitorListArray.getJSONObject(i).getString("visitorName");
                                String visitorTypeName = visitorListArray.getJSONObject(i).getString("visitorTypeName");
                                String visitorCurrentStateName = visitorListArray.getJSONObject(i).getString("visitorCurrentStateName");
                                String visitorMobile = visitorListArray.getJSONObject(i).getString("visitorMobile");

                                String visitorPhoto = visitorListArray.getJSONObject(i).getString("visitorPhoto");
                                String visitorVehicleNo = visitorListArray.getJSONObject(i).getString("visitorVehicleNumber");
                                Long requestTime = visitorListArray.getJSONObject(i).getLong("requestTime");
                                Long authTime = visitorListArray.getJSONObject(i).getLong("authorizedTime");
                                Long inTime = visitorListArray.getJSONObject(i).getLong("inTime");
                                Long outTime = visitorListArray.getJSONObject(i).getLong("outTime");
                                String reqProgress = visitorListArray.getJSONObject(i).getString("progress");
                                String visitingFlatNo = visitorListArray.getJSONObject(i).getString("flatNo");
                                // The visitingDuration value goes to the visitor_request_duration
                                // column, and visitDescription goes to visitor_request_descrition,
                                // with the keys spelled as written here.
                                String visitingPurpose = visitorListArray.getJSONObject(i).getString("visitingDuration");
                                String visitorDescription = visitorListArray.getJSONObject(i).getString("visitDescription");

                                ContentValues visitorValues = new ContentValues();
                                visitorValues.put("visitor_id", visitorId);
                                visitorValues.put("visitor_type_id", visitorTypeId);
                                visitorValues.put("visitor_current_state", visitorCurrentState);
                                visitorValues.put("visitor_name", visitorName);
                                visitorValues.put("visitor_type_name", visitorTypeName);
                                visitorValues.put("visitor_current_state_name", visitorCurrentStateName);
                                visitorValues.put("visitor_mobile", visitorMobile);
                                visitorValues.put("visitor_photo", visitorPhoto);
                                visitorValues.put("visitor_vehicle", visitorVehicleNo);
                                visitorValues.put("visitor_request_time", requestTime);
                                visitorValues.put("visitor_authorized_time", authTime);
                                visitorValues.put("visitor_in_time", inTime);
                                visitorValues.put("visitor_out_time", outTime);
                                visitorValues.put("visiting_id", visitingPersonId);
                                visitorValues.put("visiting_person_name", visitingPersonName.toString());
                                visitorValues.put("visiting_flat", visitingFlatNo);
                                visitorValues.put("visitor_request_progress", reqProgress);
                                visitorValues.put("visitor_request_descrition", visitorDescription);
                                visitorValues.put("visitor_request_duration", visitingPurpose);

                                cVVector.add(visitorValues);

                            }

                            getContext().getContentResolver().delete(ApartmentContract.VisitorListEntry.CONTENT_URI, null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.VisitorListEntry.CONTENT_URI, cvArray);
                            }

                        }



                        // Unlike the complaint statuses, visitor statuses carry no timestamp. Each
                        // row holds the id, name, order, and the role and target-state ids.
                        if (jsonResponse.has("visitorStatus")) {

                            JSONArray vStatusListArray = jsonResponse.getJSONArray("visitorStatus");

                            Vector<ContentValues> cVVector = new Vector<ContentValues>(vStatusListArray.length());
                            for (int i = 0; i < vStatusListArray.length(); i++) {
                                int statusId = vStatusListArray.getJSONObject(i).getInt("visitorStatusId");
                                String statusName = vStatusListArray.getJSONObject(i).getString("visitorStatusName");
                                int statusOrder = vStatusListArray.getJSONObject(i).getInt("statusOrder");
                                int vRoleOfState = vStatusListArray.getJSONObject(i).getInt("visitorValidRoleForState");
                                int vToState = vStatusListArray.getJSONObject(i).getInt("visitorValidToState");

                                ContentValues vStatusValues = new ContentValues();
                                vStatusValues.put("status_id", statusId);
                                vStatusValues.put("status_name", statusName);
                                vStatusValues.put("status_order", statusOrder);
                                vStatusValues.put("valid_role_for_state", vRoleOfState);
                                vStatusValues.put("valid_to_state", vToState);

                                cVVector.add(vStatusValues);

                            }

                            // This is the last table replaced, so once it is written, every
                            // section present in the reply has been applied.
                            getContext().getContentResolver().delete(ApartmentContract.VisitorStatusEnumEntry.CONTENT_URI, null, null);
                            if (cVVector.size() > 0) {
                                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                cVVector.toArray(cvArray);
                                getContext().getContentResolver().bulkInsert(ApartmentContract.VisitorStatusEnumEntry.CONTENT_URI, cvArray);
                            }

                        }
                        // The timestamp is stored only after every table is written, so if a
                        // section throws, the next sync asks again for the changes it missed.
                        // apply() writes it to disk in the background.
                        if (jsonResponse.has("timestamp")) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = prefs.edit();
                            // getLong throws if the timestamp is not numeric. By then every table
                            // has already been replaced, so the new rows stay and only the stored
                            // timestamp is not updated.
                            editor.putLong("syncTimestamp", jsonResponse.getLong("timestamp"));
                            editor.apply();
                        }
                    }
                }else if (response.equalsIgnoreCase("logout")) {
                }
            } catch (JSONException e) {
                // Any JSON failure ends up here, whether it comes from the envelope, a section or
                // the timestamp. It is logged and swallowed, so onPerformSync sets no status for a
                // malformed reply.
                Log.e(LOG_TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }

    }

    long addLocation(String locationSetting, String cityName, double lat, double lon) {
        return 2;
    }


    /**
     * Helper method to schedule the sync adapter periodic execution
     */
    public static void configurePeriodicSync(Context context, int syncInterval, int flexTime) {
        // getSyncAccount creates the account if it is not registered yet, and that first creation
        // also schedules syncs through onAccountCreated.
        Account account = getSyncAccount(context);
        String authority = context.getString(R.string.content_authority);
        // From KitKat on, a SyncRequest carries a flex window. syncPeriodic(interval, flex) lets
        // the system run the sync up to flex seconds before the interval ends, so 10800 and 5400
        // give a window from 1.5 to 3 hours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // we can enable inexact timers in our periodic sync
            SyncRequest request = new SyncRequest.Builder().
                    syncPeriodic(syncInterval, flexTime).
                    setSyncAdapter(account, authority).
                    setExtras(new Bundle()).build();
            // requestSync with a periodic request registers the schedule rather than starting one
            // sync now.
            ContentResolver.requestSync(request);
        } else {
            // Older releases have no flex window, so flexTime is ignored here and the sync is
            // scheduled every syncInterval seconds with an empty extras bundle.
            ContentResolver.addPeriodicSync(account,
                    authority, new Bundle(), syncInterval);
        }
    }

    /**
     * Helper method to have the sync adapter sync immediately
     * @param context The context used to access the account service
     */
    public static void syncImmediately(Context context) {
        // Expedited asks for this sync to start ahead of queued ones. Manual makes the request run
        // even when automatic sync is turned off for the account.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // The account is looked up again through getSyncAccount, which only returns it when it is
        // already registered.
        ContentResolver.requestSync(getSyncAccount(context),
                context.getString(R.string.content_authority), bundle);

    }

    private void notifyWeather() {
    }

    private static void setSyncStatus(Context c, @LocationStatus int locationStatus){
    }

    /**
     * Helper method to get the fake account to be used with SyncAdapter, or make a new one
     * if the fake account doesn't exist yet.  If we make a new account, we call the
     * onAccountCreated method so we can initialize things.
     *
     * @param context The context used to access the account service
     * @return a fake account.
     */
    public static Account getSyncAccount(Context context) {
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // Create the account type and default account
        Account newAccount = new Account(
                context.getString(R.string.app_name), context.getString(R.string.sync_account_type));

        // If the password doesn't exist, the account doesn't exist
        if (null == accountManager.getPassword(newAccount)) {

        /*
         * Add the account and account type, no password or user data
         * If successful, return the Account object, otherwise return null.
         */
            if (!accountManager.addAccountExplicitly(newAccount, "", null)) {
                // A failed add returns null and skips setup, so no schedule or first sync is set
                // up on that call.
                return null;
            }
            // Setup runs only when the account is first added. Later calls to getSyncAccount
            // return the same account without rescheduling or forcing another sync.
            onAccountCreated(newAccount, context);
        }

        return newAccount;
    }

    /**
     * Runs once, right after getSyncAccount adds the account, and the order of its steps matters.
     * First the periodic schedule is registered. Then automatic sync is switched on for the
     * account and authority. Last, an immediate sync fetches data without waiting for the first
     * period to pass.
     */
    private static void onAccountCreated(Account newAccount, Context context) {
        /*
         * Since we've created an account
         */
        ApartmentSyncAdapter.configurePeriodicSync(context, SYNC_INTERVAL, SYNC_FLEXTIME);

        /*
         * Without calling setSyncAutomatically, our periodic sync will not be enabled.
         */
        ContentResolver.setSyncAutomatically(newAccount, context.getString(R.string.content_authority), true);

        /*
         * Finally, let's do a sync to get things started
         */
        syncImmediately(context);
    }

    /**
     * Makes sure the account exists. The returned account is not needed here, because
     * getSyncAccount does all the first-time setup itself.
     */
    public static void initializeSyncAdapter(Context context) {
        getSyncAccount(context);
    }
}
