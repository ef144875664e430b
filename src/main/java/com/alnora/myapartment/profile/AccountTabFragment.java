/*
 * Shows the signed-in user's profile from a stored JSON user-info string: contact numbers, emails,
 * flats, vehicles with sticker ids, an ID-proof image and a role label. onCreateView puts the
 * first value of each group into a fixed text view and inflates an extra row for each further
 * value. Tapping a vehicle number calls showInputDialog, which checks the edited number against a
 * registration pattern and reopens itself on bad input, carrying that state in two fields. A valid
 * number starts GetVechileNumberInfoURL, which posts it to the server. On success it stores the
 * returned user info and restarts the host activity so the screen is rebuilt from it; on "logout"
 * it clears the stored session and opens the welcome screen.
 */
package com.alnora.myapartment.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.AndroidMultiPartEntity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountTabFragment extends Fragment {

    private LinearLayout mobNumberLayout,emailLayout,flatLayout,vehicleNumLayout,layoutvehicleNumber;
    private AppCompatTextView mobNum1TV,emailTV,flat1TV,vehicle1TV;
    AppCompatTextView profile_stickerid_tv1;
    /**
     * Validation state shared by successive showInputDialog calls. It is 1 after an accepted entry
     * or Cancel, and 0 after OK is pressed with an empty or non-matching number, which makes the
     * next dialog open with an error shown.
     */
    int  visitorVehicleNum_validdate=1;
    /**
     * The text that last failed the pattern check, put back into the field when the dialog
     * reopens. An empty entry does not update it, so the field then shows the previous rejected
     * text, or null if there was none.
     */
    String visitorVehicleNum_validdate1;
    /**
     * Parallel arrays, where index i in all three describes entry i of vehicleInfo. The click
     * listeners search vehicleNumber for the shown text to find the sticker id and vehicle id to
     * pass to showInputDialog.
     */
    private String[] stickerId;
    private int[] vichicleId;
    private String[] vehicleNumber;
    private ImageView id_proof_picture;
    private LinearLayout id_proof_layout;
    AlertDialog.Builder alertDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_account_tab, container, false);
        mobNumberLayout = (LinearLayout) view.findViewById(R.id.landline_layout);
        emailLayout = (LinearLayout) view.findViewById(R.id.mail_layout);
        flatLayout = (LinearLayout) view.findViewById(R.id.flat_info_layout);
        vehicleNumLayout = (LinearLayout) view.findViewById(R.id.vehicle_info_layout);
        layoutvehicleNumber = (LinearLayout) view.findViewById(R.id.layoutvehicleNumber);
        mobNum1TV = (AppCompatTextView) view.findViewById(R.id.mobileNumberTV);
        emailTV = (AppCompatTextView) view.findViewById(R.id.emailTV);
        flat1TV = (AppCompatTextView) view.findViewById(R.id.flatTV);
        vehicle1TV = (AppCompatTextView) view.findViewById(R.id.vehicleTV);
        profile_stickerid_tv1 = (AppCompatTextView) view.findViewById(R.id.profile_stickerid_tv);

        id_proof_picture = (ImageView) view.findViewById(R.id.id_proof_picture);
        id_proof_layout = (LinearLayout) view.findViewById(R.id.id_proof_layout);

        String strJson = Utility.getUserInfo(getActivity());
        AppCompatTextView roleTV = (AppCompatTextView) view.findViewById(R.id.roleTV1);
        // The role label is set before the JSON is parsed, so it appears even when the stored info
        // is empty or fails to parse.
        roleTV.setText(setRoleOnProfileScreen());

        // An empty stored string skips all filling, so every group keeps its layout defaults and
        // only the role is shown.
        if(!strJson.equalsIgnoreCase("")){
            // The org.json getters throw JSONException on a missing key, so, for example, an
            // absent personLandLine2 stops the fill at that point and leaves every later group as
            // the layout defines it.
            try {
                JSONObject jsonObject = new JSONObject(strJson);

                mobNum1TV.setText(jsonObject.getString("personMobileNumber1"));
                emailTV.setText(jsonObject.getString("personEmail1"));

                String mobileNumber2 = jsonObject.getString("personMobileNumber2");
                String landline1 = jsonObject.getString("personLandLine1");
                String landline2 = jsonObject.getString("personLandLine2");
                String email2 = jsonObject.getString("personEmail2");

                // Secondary values become extra rows only when non-empty. Mobile number 2 and both
                // landlines all go under the mobile-number group, and email 2 goes under the email
                // group.
                if(!mobileNumber2.equalsIgnoreCase("")){
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.profile_text_item,null);
                    AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.profile_item_tv);
                    textView.setText(mobileNumber2);
                    mobNumberLayout.addView(view1);
                }

                if(!landline1.equalsIgnoreCase("")){
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.profile_text_item,null);
                    AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.profile_item_tv);
                    textView.setText(landline1);
                    mobNumberLayout.addView(view1);
                }

                if(!landline2.equalsIgnoreCase("")){
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.profile_text_item,null);
                    AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.profile_item_tv);
                    textView.setText(landline2);
                    mobNumberLayout.addView(view1);
                }
                if(!email2.equalsIgnoreCase("")){
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.profile_text_item,null);
                    AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.profile_item_tv);
                    textView.setText(email2);
                    emailLayout.addView(view1);
                }
                JSONArray blockFlatArray;
                // flatInfo is optional, and a missing key is treated as an empty array, so the
                // loop below adds nothing.
                if(!jsonObject.has("flatInfo")){
                    blockFlatArray = new JSONArray();
                }else{
                    blockFlatArray =jsonObject.getJSONArray("flatInfo");
                }
                int length=blockFlatArray.length();
                // Collects each "block flat" string so that owned flats already listed here can be
                // skipped further down.
                String[] blockFlat=new String[blockFlatArray.length()];
                for(int i=0;i<length;i++){
                    // The block and flat are joined with a single space, for example block "A" and
                    // flat "101" give "A 101". Entry 0 fills flat1TV, and every later entry
                    // becomes an inflated row.
                    String block = blockFlatArray.getJSONObject(i).getString("block")+" ";
                    String flat = block + blockFlatArray.getJSONObject(i).getString("flat");
                    blockFlat[i]=flat;
                    if(i == 0){
                        flat1TV.setText(flat);
                    }else{
                        View view1 = getActivity().getLayoutInflater().inflate(R.layout.profile_text_item,null);
                        AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.profile_item_tv);
                        textView.setText(flat);
                        flatLayout.addView(view1);
                    }
                }

                JSONArray blockFlatOwnsArray;
                if(!jsonObject.has("flatOwns")){
                    blockFlatOwnsArray = new JSONArray();
                }else {
                    blockFlatOwnsArray =jsonObject.getJSONArray("flatOwns");
                }
                int length1=blockFlatOwnsArray.length();

                // With no flatInfo entries, the owned flats fill the group on their own, with the
                // first in flat1TV and the rest as flat_info_item rows.
                if(blockFlat.length < 1){
                    for(int i=0;i<length1;i++){
                        String block = blockFlatOwnsArray.getJSONObject(i).getString("block")+" ";
                        String flat = block+blockFlatOwnsArray.getJSONObject(i).getString("flat");
                        if(i==0){
                            flat1TV.setText(flat);
                        }else{
                            View view1 = getActivity().getLayoutInflater().inflate(R.layout.flat_info_item,null);
                            AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.flat_item_tv);
                            textView.setText(flat);
                            flatLayout.addView(view1);
                        }
                    }
                }else{
                    // Each owned flat is built into the same "block flat" string and added once,
                    // unless a flatInfo entry already lists it.
                    for(int i=0;i<length1;i++){
                        String block = blockFlatOwnsArray.getJSONObject(i).getString("block")+" ";
                        String flat = block+blockFlatOwnsArray.getJSONObject(i).getString("flat");
                        if(!Arrays.asList(blockFlat).contains(flat)){
                            // In this branch flatInfo has at least one entry, so length is at
                            // least 1 and each owned flat not already listed is added as an extra
                            // row under the flatInfo entries.
                            if(i == 0 && length < 1){
                                flat1TV.setText(flat);
                            }else{
                                View view1 = getActivity().getLayoutInflater().inflate(R.layout.flat_info_item, null);
                                AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.flat_item_tv);
                                textView.setText(flat);
                                flatLayout.addView(view1);
                            }
                        }
                    }
                }
                // The flat group is hidden only when both flatInfo and flatOwns are empty.
                if(length1<1 && length<1){
                    flatLayout.setVisibility(View.GONE);
                }

                // Unlike the flat arrays, vehicleInfo is read without a has() check, so a missing
                // key throws and skips both the vehicle section and the ID-proof section.
                JSONArray vehicleArray = jsonObject.getJSONArray("vehicleInfo");
                if(vehicleArray.length()>0) {
                    stickerId=new String[vehicleArray.length()];
                    vichicleId=new int[vehicleArray.length()];
                    vehicleNumber=new String[vehicleArray.length()];
                    for (int i = 0; i < vehicleArray.length(); i++) {
                        final String vehicleNo = vehicleArray.getJSONObject(i).getString("vehicleNo");
                        stickerId[i]=vehicleArray.getJSONObject(i).getString("stickerId")+"";
                        vichicleId[i]=vehicleArray.getJSONObject(i).getInt("vehicleId");
                        vehicleNumber[i]=vehicleNo;
                        // The first vehicle uses the fixed views, where both the number and the
                        // sticker id open the edit dialog. Each later vehicle gets an inflated
                        // profile_textvehiclenumber row, where only the number is clickable.
                        if (i == 0) {
                            vehicle1TV.setText(vehicleNo);
                            vehicle1TV.setTag(vehicleNo);
                            profile_stickerid_tv1.setText(stickerId[i]);
                            profile_stickerid_tv1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The vehicle is found by the text currently shown, not by a
                                    // captured index. With duplicate numbers, the first matching
                                    // entry's sticker id and vehicle id are used.
                                    for(int i=0;i<vichicleId.length;i++){
                                        if(vehicleNumber[i].equals(vehicle1TV.getText().toString())){
                                            showInputDialog(vehicle1TV.getText().toString(),stickerId[i],vichicleId[i]);
                                            break;
                                        }
                                    }
                                }
                            });
                            vehicle1TV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for(int i=0;i<vichicleId.length;i++){
                                        if(vehicleNumber[i].equals(vehicle1TV.getText().toString())){
                                            showInputDialog(vehicle1TV.getText().toString(),stickerId[i],vichicleId[i]);
                                            break;
                                        }
                                    }
                                }
                            });
                        } else {
                            // The number's text view is final so that the anonymous listener can
                            // read it when tapped.
                            View view1 = getActivity().getLayoutInflater().inflate(R.layout.profile_textvehiclenumber, null);
                            final AppCompatTextView textView = (AppCompatTextView) view1.findViewById(R.id.profile_item_tv);
                            AppCompatTextView stickerid_tv = (AppCompatTextView) view1.findViewById(R.id.profile_stickerid_tv);
                            textView.setText(vehicleNo);
                            textView.setTag(vehicleNo);
                            stickerid_tv.setText(stickerId[i]);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for (int i=0;i<vichicleId.length;i++){
                                        if(vehicleNumber[i].equals(textView.getText().toString())) {
                                            showInputDialog(textView.getText().toString(),stickerId[i],vichicleId[i]);
                                            break;
                                        }
                                    }
                                }
                            });
                            vehicleNumLayout.addView(view1);
                        }
                    }
                }else {
                    // With no vehicles, both the vehicle list and its surrounding layout are
                    // hidden.
                    vehicleNumLayout.setVisibility(View.GONE);
                    layoutvehicleNumber.setVisibility(View.GONE);
                }


                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String id_picture_name = jsonObject.getString("personIdProof");
                // The server base comes from Utility.URLList at the index stored under
                // selectedUrlPosition, defaulting to index 0, and the ID-proof path is appended to
                // it.
                int urlPosition = prefs.getInt("selectedUrlPosition",0);
                String profileUrl = Utility.URLList[urlPosition].concat(Utility.getIdProofURL());

                if(id_picture_name != null && !id_picture_name.equalsIgnoreCase("")) {
                    // The image name goes in a URL-encoded name query parameter, and Glide shows
                    // the material_flat placeholder until the image arrives.
                    profileUrl = profileUrl + "?name=" + Uri.encode(id_picture_name);
                    Glide.with(getActivity()).
                            load(profileUrl).
                            placeholder(R.drawable.material_flat).
                            dontAnimate().
                            into(id_proof_picture);
                }else{
                    id_proof_layout.setVisibility(View.GONE);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return view;
    }


    /**
     * Returns the display text for the role of the current user.
     */
    private String setRoleOnProfileScreen() {
        // Maps the stored role id to a fixed label, for example 10 gives "Manager, Resident" and
        // 32 gives "Gatekeeper". Any id not listed gives an empty string.
        int role = Utility.getRoleId(getActivity());
        String roles="";
        if(role==11)
            roles="Admin, Manager, Resident";
        else if(role==10)
            roles="Manager, Resident";
        else if(role==8)
            roles="Resident";
        else if(role==9)
            roles="Admin , Resident";
        else if(role==1)
            roles="Admin";
        else if(role==2)
            roles="Manager";
        else if(role==3)
            roles="Admin ,Manager";
        else if(role==4)
            roles="Worker";
        else if(role==32)
            roles="Gatekeeper";
        else if(role==16)
            roles="Vendor";

        return roles;
    }

    /**
     * Each call builds and shows a new dialog pre-filled with the vehicle's number. AlertDialog
     * buttons close the dialog after their listener runs, so a rejected entry is kept in front of
     * the user by calling this method again from the OK handler.
     */
    private void showInputDialog(final String vehicleNumber1, final String stickerId, final int vehicleId) {
       android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View view = layoutInflaterAndroid.inflate(R.layout.update_vichclenumber, null);

        final EditText visitorVehicleNumber = (EditText) view.findViewById(R.id.edit_vechicle);
        visitorVehicleNumber.setText(vehicleNumber1);
        String visitorVehicle=visitorVehicleNumber.getText().toString().trim();

        alertDialogBuilder.setView(view);
         alertDialogBuilder.setTitle("Update vehicle number");

        // After a failed attempt the reopened dialog shows the error and replaces the pre-filled
        // number with the rejected text.
        if(visitorVehicleNum_validdate !=1){
            visitorVehicleNumber.setError("Enter a valid Vehicle number");
            visitorVehicleNumber.setText(visitorVehicleNum_validdate1);

        }
        // setup a dialog window
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String vehicleNo = visitorVehicleNumber.getText().toString().trim();
                Pattern pattern;
                final Matcher matcher;
                // A whole-string match of two capital letters, two digits, one or two capital
                // letters and three or four digits, each group separated by exactly one whitespace
                // character. For example "KA 01 AB 1234" passes, while "ka 01 ab 1234" and
                // "KA01AB1234" fail.
                final String visitorVehicleNum_PATTERN = "^[A-Z]{2}\\s[0-9]{2}\\s[A-Z]{1,2}\\s[0-9]{3,4}$";
                 pattern = Pattern.compile(visitorVehicleNum_PATTERN);
                matcher = pattern.matcher(vehicleNo);
                // An empty entry reopens the dialog without changing the stored rejected text.
                if (vehicleNo.isEmpty()) {
                    visitorVehicleNum_validdate = 0;
                    showInputDialog(vehicleNumber1,stickerId,vehicleId);
                } else if (!matcher.matches()) {

                    Log.e("visitorVehicleNum",vehicleNo);
                    visitorVehicleNum_validdate1=vehicleNo;
                    visitorVehicleNum_validdate = 0;
                    showInputDialog(vehicleNumber1,stickerId,vehicleId);

                } else {
                    // Resetting the flag makes the next dialog open without an error.
                    visitorVehicleNum_validdate = 1;
                    Log.e("visitorVehicleNum..",vehicleNo);
                    visitorVehicleNumber.setError(null);
                    // GetVechileNumberInfoURL is abstract, so an empty anonymous subclass is
                    // created. Its parameters are the vehicle id as text, the new number and the
                    // sticker id, and doInBackground reads only the first two.
                    new GetVechileNumberInfoURL(){}.execute(String.valueOf(vehicleId),vehicleNo,stickerId);
                    dialog.cancel();
                }
            }
        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel clears the error state, so the next tap on a vehicle
                                // opens a normal dialog.
                                visitorVehicleNum_validdate = 1;
                                dialog.cancel();
                            }
                        });

        // create alert dialog
       android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Sends one vehicle-number update. onPreExecute shows a blocking progress dialog on the UI
     * thread, doInBackground returns the response body or null, and onPostExecute acts on the
     * server's answer and then closes the progress dialog.
     */
    abstract class GetVechileNumberInfoURL extends AsyncTask<String, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int urlPosition = prefs.getInt("selectedUrlPosition",0);
            String profileUrl= Utility.URLList[urlPosition].concat(Utility.editVechileNumberInfoURL());
            String responseData = null;
            try{
            String sid = Utility.getPreferredSessionId(getActivity());
            // The session id, vehicle id and new number all travel as query parameters on the POST
            // URL.
            profileUrl=profileUrl+"?sessionId=" +Uri.encode(sid, "utf-8");
            profileUrl=profileUrl+"&vehicleId="+Uri.encode(params[0],"utf-8");
            profileUrl=profileUrl+"&vehicleNumber="+Uri.encode(params[1],"utf-8");
            HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(profileUrl);
                // The session id is also sent on its own as the Cookie header value.
                post.addHeader("Cookie",sid);
                post.addHeader("enctype", "multipart/form-data");
                post.addHeader("method", "post");
                try {
                    // No parts are added to the multipart entity here, and its progress callback
                    // does nothing, so the request body carries no fields.
                    AndroidMultiPartEntity androidMultiPartEntity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                        }
                    });

                    post.setEntity(androidMultiPartEntity);

                    HttpResponse response = client.execute(post);
                    HttpEntity resEntityMultiPart = response.getEntity();
                    // Any status other than 200, or an IOException during the request, leaves
                    // responseData null, which onPostExecute reports as an unreachable server.
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        // server response
                        responseData = EntityUtils.toString(resEntityMultiPart);

                    } else {
                        responseData = null;
                    }

                } catch (IOException e) {
                } finally {
                    // The client's connections are shut down in every case, because a new
                    // DefaultHttpClient is created for each request.
                    client.getConnectionManager().shutdown();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String responseData) {
            super.onPostExecute(responseData);
            if (responseData != null) {
                try {
                    JSONObject jsonRootObject;
                    jsonRootObject = new JSONObject(responseData);
                    // The root object's "result" holds JSON text that is parsed again to read
                    // "response" and, on success, "data".
                    String result = jsonRootObject.getString("result");

                    JSONObject jsonResultObject= new JSONObject(result);

                    String response= jsonResultObject.getString("response");
                    if(response.equalsIgnoreCase("success")){

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

                        try {
                            // On success the returned data replaces the stored user info.
                            // Restarting the activity with its own intent then rebuilds this
                            // fragment from that data, so the new number is shown.
                            editor.putString(getResources().getString(R.string.user_info), jsonResultObject.getString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        editor.apply();
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        startActivity(intent);
                    }else if(response.equalsIgnoreCase("logout")){
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

                        // A logout answer resets the stored user id and role id to -1, the session
                        // id and user info to empty, the login status to 0 and the token-sent flag
                        // to false before the welcome screen is opened.
                        editor.putInt(getResources().getString(R.string.user_id),-1);
                        editor.putInt(getResources().getString(R.string.role_id),-1);
                        editor.putString(getResources().getString(R.string.j_session_id),"");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info),"");
                        editor.putBoolean("sentTokenToServer",false);
                        editor.apply();
                        WelcomeScreen.launch(getActivity());
                    }
                    else if(response.equalsIgnoreCase("vehicleNumberExist")) {
                        Utility.showMessageDialog(getActivity(),"Vehicle number already exist");
                    }else{
                        Utility.showMessageDialog(getActivity(),"Server not reachable. Please check your internet connectivity or try after sometime.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                }
            } else {
                // A null response, whether from a non-200 status or a request failure, is reported
                // in a Snackbar on the activity's content view.
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
              }
            // This line is reached after a caught JSON or null-pointer error too, so the progress
            // dialog is closed in those cases as well.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }
}
