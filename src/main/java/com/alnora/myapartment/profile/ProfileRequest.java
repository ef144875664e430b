package com.alnora.myapartment.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.View;

import com.alnora.myapartment.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request and the reply handling that EditProfile and AddNewDepandedActivity share.
 */
final class ProfileRequest {

    private ProfileRequest() {
    }

    /**
     * Posts the values to the path behind a progress dialog, with the button disabled meanwhile.
     * A "success" reply goes to onSuccess with the result object; "logout" ends the session; any
     * other reply, or none, is shown as an unreachable server.
     */
    abstract static class Task extends AsyncTask<ContentValues, Void, JSONObject> {
        private final Activity activity;
        private final String path;
        private final View button;
        private ProgressDialog progressDialog;

        Task(Activity activity, String path, View button) {
            this.activity = activity;
            this.path = path;
            this.button = button;
        }

        abstract void onSuccess(JSONObject result) throws JSONException;

        @Override
        protected void onPreExecute() {
            button.setEnabled(false);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(ContentValues... values) {
            return Utility.post(activity, path, values[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            button.setEnabled(true);
            String response = "";
            try {
                response = result.getString("response");
                if (response.equalsIgnoreCase("success")) {
                    onSuccess(result);
                    return;
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            if (response.equalsIgnoreCase("logout"))
                Utility.logOutLocally(activity);
            else
                Utility.showMessageDialog(activity, "Server not reachable. Please check your internet connectivity or try after sometime.");
        }
    }
}
