/*
 * Central static helpers over the default shared preferences and the server: the getters read
 * login, role, token and sync state with a fallback for each missing key; post() form-encodes a
 * request, adds the session and returns the reply's inner result object or null; isSuccess() turns
 * that object into a yes or no while handling an unreachable server, a forced logout and a changed
 * role. The dialog helpers swallow failures from screens already gone, and the notification lists
 * of all modules share one preference string holding a JSON object. The path methods return text
 * that post() appends to the selected base.
 */
package com.alnora.myapartment.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Shared state getters, dialogs and the server's addresses. Every request goes to
 * URLList[pref "selectedUrlPosition"] followed by one of the relative paths below.
 */
public class Utility {

    /** The login screen's server picker in its order; index 3 is "Local IP", editable there. */
    public static String[] URLList = {"http://203.0.113.10:8080/", "http://203.0.113.11:8082/",
            "http://staging-host.example/", "http://127.0.0.1:8080/"};

    private static int appUrl;

    public static void setAppUrl(int index) {
        appUrl = index;
    }

    /**
     * Each getter reads the preferences afresh on every call, so a value written by another screen
     * is seen at once; nothing is cached here.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Empty when no session is stored; post() then sends an empty Cookie header and sessionId
     * field.
     */
    public static String getPreferredSessionId(Context context) {
        return prefs(context).getString(context.getString(R.string.j_session_id), "");
    }

    /**
     * -1 means nobody is logged in; logOutLocally writes -1 back.
     */
    public static int getUserId(Context context) {
        return prefs(context).getInt(context.getString(R.string.user_id), -1);
    }

    /**
     * Defaults to 0 before any login but reads -1 after logOutLocally, which stores -1; isSuccess
     * compares a reply's roleId against this value.
     */
    public static int getRoleId(Context context) {
        return prefs(context).getInt(context.getString(R.string.role_id), 0);
    }

    public static String getUserInfo(Context context) {
        return prefs(context).getString(context.getString(R.string.user_info), "");
    }

    /**
     * Zero when no count was stored.
     */
    public static int getNotificationCount(Context context) {
        return prefs(context).getInt("NotificationCount", 0);
    }

    public static String getTokenId(Context context) {
        return prefs(context).getString("tokenId", "");
    }

    /**
     * -1 when no sync time was ever stored; the long is boxed, so the result is never null.
     */
    public static Long getTimestampForSync(Context context) {
        return prefs(context).getLong("syncTimestamp", -1);
    }

    public static String getDeviceType() {
        return "android";
    }

    /** Form body "k1=v1&k2=v2", URL-encoded as UTF-8. */
    public static String getQuery(ContentValues values) throws UnsupportedEncodingException {
        // For name = "A B" and id = 5 the result is "name=A+B&id=5", in the iteration order of the
        // values; String.valueOf turns a null value into "null", and empty values give an empty
        // string.
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (result.length() > 0)
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * POSTs the form, with the session as its sessionId field and as the Cookie, to
     * URLList[selected] + path. Returns the reply's "result" object, or null when the server can't
     * be reached or answers no such JSON.
     */
    public static JSONObject post(Context context, String path, ContentValues values) {
        // Declared outside the try so the finally block can disconnect it whichever step fails.
        HttpURLConnection connection = null;
        try {
            String sessionId = getPreferredSessionId(context);
            // The base is chosen by the "selectedUrlPosition" preference (0 when unset) and the
            // path is appended, e.g. position 1 with "user/logIn" gives URLList[1] + "user/logIn";
            // a stored index outside the array throws ArrayIndexOutOfBoundsException, which this
            // method does not catch.
            connection = (HttpURLConnection) new URL(URLList[prefs(context).getInt("selectedUrlPosition", 0)].concat(path)).openConnection();
            // Times are in milliseconds: 15 s to connect and 10 s of read silence; exceeding
            // either raises an IOException and the call returns null.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", sessionId);
            connection.setDoOutput(true);
            // This adds sessionId to the caller's own ContentValues before encoding, so the field
            // is in the body and stays in that object afterwards.
            values.put("sessionId", sessionId);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(getQuery(values));
            // Closing the writer flushes the body; it has to come before getInputStream, which
            // sends the request and waits for the reply.
            writer.close();
            // On a 4xx or 5xx status HttpURLConnection throws here instead of returning a stream,
            // so error replies also end as null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                body.append(line).append("\n");
            reader.close();
            // The reply must be a JSON object whose "result" value, read as text, is itself a JSON
            // object, e.g. {"result":"{\"response\":\"success\"}"}; a missing key or any other
            // shape throws JSONException and yields null.
            return new JSONObject(new JSONObject(body.toString()).getString("result"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on both caught failures, releasing the connection.
            if (connection != null)
                connection.disconnect();
        }
    }

    /** After a "logout" reply: forgets the session, empties the complaint table, opens WelcomeScreen. */
    public static void logOutLocally(Activity activity) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the getters see the cleared session immediately.
        SharedPreferences.Editor editor = prefs(activity).edit();
        editor.putInt(activity.getString(R.string.user_id), -1);
        editor.putInt(activity.getString(R.string.role_id), -1);
        editor.putString(activity.getString(R.string.j_session_id), "");
        editor.putInt(activity.getString(R.string.login_status), 0);
        editor.putString(activity.getString(R.string.user_info), "");
        editor.putBoolean("sentTokenToServer", false);
        editor.apply();
        // The null selection deletes every row of the complaint table, so no complaint of the
        // logged-out user is left behind.
        activity.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
        WelcomeScreen.launch(activity);
    }

    /**
     * What every reply of post() shares: null shows the connectivity message; "logout" logs out
     * locally and closes the screen; a roleId other than the stored one runs LogOut. True on
     * "success".
     */
    public static boolean isSuccess(Activity activity, JSONObject result) throws JSONException {
        // Null is what post() returns on any network, status or parse failure.
        if (result == null) {
            Snackbar.make(activity.findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return false;
        }
        // A reply without "response" throws JSONException to the caller, as declared.
        String response = result.getString("response");
        // Compared case-insensitively; the screen is finished before returning false, so callers
        // see a plain failure.
        if (response.equalsIgnoreCase("logout")) {
            logOutLocally(activity);
            activity.finish();
            return false;
        }
        // The role check runs whatever the response is, so a successful reply can still construct
        // LogOut and return true; a reply without roleId skips it.
        if (result.has("roleId") && result.getInt("roleId") != getRoleId(activity))
            new LogOut(activity, false);
        // Any other value, such as "failure", returns false without a message.
        return response.equalsIgnoreCase("success");
    }

    /** Closes a stream if it was opened; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted so a finally block can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the dialog cancelable and leaves the screen open when it is closed.
     */
    public static void showMessageDialog(Activity activity, String message) {
        showDialog(activity, message, false);
    }

    /** As showMessageDialog, but closing it also finishes the screen whose record is gone. */
    public static void showMessageDialogForNoRecord(Activity activity, String message) {
        showDialog(activity, message, true);
    }

    /**
     * With finish true the dialog can't be cancelled by back or an outside tap, so the button,
     * which finishes the activity, is the only way out; with false it is cancelable and the button
     * only dismisses it.
     */
    private static void showDialog(final Activity activity, String message, final boolean finish) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message).setTitle(activity.getString(R.string.app_name));
            builder.setPositiveButton(activity.getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finish)
                        activity.finish();
                }
            });
            builder.setCancelable(!finish);
            builder.create().show();
        } catch (NullPointerException | WindowManager.BadTokenException exception) {
            // the screen is gone
        }
    }

    /** True when any network (Wi-Fi or cellular) is connected. */
    public static boolean isWifiAvailable(Context context) {
        // getActiveNetworkInfo is null with no network, which gives false before isConnected is
        // asked.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** The stored notifications of one module ("module1".."module6"), each a JSON text. */
    public static ArrayList<String> getArray(String moduleKey, Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // optJSONArray returns null for a missing key or a non-array value, and the loop
            // condition turns that into an empty list; each element goes through toString, so
            // stored JSON objects come back as their JSON text.
            JSONArray array = storedNotifications(context).optJSONArray(moduleKey);
            for (int i = 0; array != null && i < array.length(); i++)
                list.add(array.get(i).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveArray(String moduleKey, ArrayList<String> list, Context context) {
        try {
            // Reads the object holding every module's list, replaces only this module's entry and
            // commits the whole object synchronously, so the other modules' lists are kept.
            JSONObject stored = storedNotifications(context);
            stored.put(moduleKey, new JSONArray(list));
            prefs(context).edit().putString("notificationmessage", stored.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject storedNotifications(Context context) throws JSONException {
        // The "NOPREFSAVED" default tells a never-saved preference from a saved one and starts an
        // empty object; stored text that isn't a JSON object throws, which both callers catch and
        // log.
        String stored = prefs(context).getString("notificationmessage", "NOPREFSAVED");
        return stored.equals("NOPREFSAVED") ? new JSONObject() : new JSONObject(stored);
    }

    // ---------------- server paths, relative to URLList[i] ----------------
    public static String addBookingResource() { return "user/addBookingResource"; }
    /**
     * Each path method returns a fixed text under "user/" for post()'s path argument; nothing is
     * validated or encoded.
     */
    public static String getAddExpectingVisitorUrl() { return "user/addExpectingVisitor"; }
    public static String getAddMaterialMovementUrl() { return "user/addMaterialMovement"; }
    public static String getAddNewVisitorUrl() { return "user/addNewVisitor"; }
    public static String approvedMaterialItemURL() { return "user/approvedMaterialItem"; }
    public static String bookingEventDetail() { return "user/bookingEventDetail"; }
    public static String deleteResourceFromHistory() { return "user/deleteResourceFromHistory"; }
    public static String downloadNotificationImageURL() { return "user/downloadNotificationImage"; }
    public static String editVechileNumberInfoURL() { return "user/editVechileNumberInfo"; }
    public static String getAddDependedURL() { return "user/addDepended"; }
    public static String getAddSuggestionURL() { return "user/addSuggestion"; }
    public static String getAllDataOfManagerAndAdmin() { return "user/allDataOfManagerAndAdmin"; }
    public static String getAllDataOfPersonById() { return "user/allDataOfPersonById"; }
    public static String getAllSkill() { return "user/allSkill"; }
    public static String getBookingResourceByBookingId() { return "user/bookingResourceByBookingId"; }
    public static String getBlockFlatListUrl() { return "user/blockFlatList"; }
    public static String getChangeComplainStateURL() { return "user/changeComplainState"; }
    public static String getChangePasswordURL() { return "user/changePassword"; }
    public static String getChangeVisitorStateUrl() { return "user/changeVisitorState"; }
    public static String getCommentListByCommentIdURL() { return "user/commentListByCommentId"; }
    public static String getComplainListURL() { return "user/complainList"; }
    public static String getComplainProgressImageURL() { return "user/complainProgressImage"; }
    public static String getComplaintByIdURL() { return "user/complaintById"; }
    public static String getComplaintCategory() { return "user/complaintCategory"; }
    public static String getControlledAssetChildListURL() { return "user/controlledAssetChildList"; }
    public static String getControlledAssetListURL() { return "user/controlledAssetList"; }
    public static String getDataByMobileAndFlatUrl() { return "user/dataByMobileAndFlat"; }
    public static String getDependedAllList() { return "user/dependedAllList"; }
    public static String getEditProfileURL() { return "user/editProfile"; }
    public static String getExpectingVisitorListUrl() { return "user/expectingVisitorList"; }
    public static String getForgotPasswordURL() { return "user/forgotPassword"; }
    public static String getGetAllStaffURL() { return "user/getAllStaff"; }
    public static String getGiveReviewToVendorURL() { return "user/giveReviewToVendor"; }
    public static String getIdProofURL() { return "user/idProof"; }
    public static String getInterestedAndGoingPeople() { return "user/interestedAndGoingPeople"; }
    public static String getLogInURL() { return "user/logIn"; }
    public static String getLogoutURL() { return "user/logout"; }
    public static String getMaterialMovementListData() { return "user/materialMovementListData"; }
    public static String getMaterialPic() { return "user/materialPic"; }
    public static String getMyComplainListURL() { return "user/myComplainList"; }
    public static String getNoticeListForTodayURL() { return "user/noticeListForToday"; }
    public static String getNoticecountInterestedAndGoing() { return "user/noticecountInterestedAndGoing"; }
    public static String getPersonDetailById() { return "user/personDetailById"; }
    public static String getProfileInfoURL() { return "user/profileInfo"; }
    public static String getProfilePicURL() { return "user/profilePic"; }
    public static String getQuestionBySurveyId() { return "user/questionBySurveyId"; }
    public static String getRaiseComplainURL() { return "user/raiseComplain"; }
    public static String getRatingOfStaffURL() { return "user/ratingOfStaff"; }
    public static String getRatingOfVendorURL() { return "user/ratingOfVendor"; }
    public static String getResendActivationLinkURL() { return "user/resendActivationLink"; }
    public static String getResendNotification() { return "user/resendNotification"; }
    public static String getResidentContactsURL() { return "user/residentContacts"; }
    public static String getResourceDetailUrl() { return "user/resourceDetail"; }
    public static String getResourceServiceUrl() { return "user/resourceService"; }
    public static String getResourceStatusUpadteUrl() { return "user/resourceStatusUpadte"; }
    public static String getResource_InfoUmdate() { return "user/resource_InfoUmdate"; }
    public static String getStaffContactURL() { return "user/staffContact"; }
    public static String getStaffListUrl() { return "user/staffList"; }
    public static String getSuggestionByIdURL() { return "user/suggestionById"; }
    public static String getSuggestionListURL() { return "user/suggestionList"; }
    public static String getSurveyListURL() { return "user/surveyList"; }
    /**
     * The only path with a further segment, so the request goes to the base plus
     * "user/gatekeeper/staffVendorCheckIn".
     */
    public static String getStaffVendorCheckInUrl() { return "user/gatekeeper/staffVendorCheckIn"; }
    public static String getSyncURL() { return "user/sync"; }
    public static String getUpdateGCMURL() { return "user/updateGCM"; }
    public static String getVendorCategory() { return "user/vendorCategory"; }
    public static String getVendorContactURL() { return "user/vendorContact"; }
    public static String getVerifyOTPURL() { return "user/verifyOTP"; }
    public static String getVisitorBlackListProfilePicURL() { return "user/visitorBlackListProfilePic"; }
    public static String getVisitorBlackListUrl() { return "user/visitorBlackList"; }
    public static String getVisitorDetailByIdUrl() { return "user/visitorDetailById"; }
    public static String getVisitorListUrl() { return "user/visitorList"; }
    public static String getVisitorProfilePicURL() { return "user/visitorProfilePic"; }
    public static String getVisitorStatusListUrl() { return "user/visitorStatusList"; }
    public static String saveResponse() { return "user/saveResponse"; }
    public static String sencSuggestion_CommentByIdURL() { return "user/sencSuggestion_CommentById"; }
    public static String updateStateBooking() { return "user/updateStateBooking"; }
}
