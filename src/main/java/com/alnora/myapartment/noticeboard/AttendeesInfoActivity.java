/*
 * Lets a resident set how many adults and children will attend a notice's event, posts that choice
 * to the server, and hands the updated notice back to the caller. The stepper buttons and the "no
 * one going" checkbox keep the two count fields in step with the adultGoing, childGoing and
 * isGoing fields. The send menu action reads the fields again, settles those three values, and
 * starts the background task. The task posts them with the session id and the noticeId taken from
 * the launching intent. Back on the main thread it returns the notice JSON with result code 11,
 * signs the user out, or reports a missing record, depending on the reply.
 */
package com.alnora.myapartment.noticeboard;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeesInfoActivity extends AppCompatActivity implements View.OnClickListener{
    SharedPreferences sharedPreferences;
    NoticeBoardItem noticeBoardItem;
    Toolbar toolbar;
    TextView txtnum_adultgoing,txtnum_childgoing;
    private int interested=0;
    /**
     * -1 means no count has been chosen, and the task then leaves the field out of the request; 0
     * and above are real head counts, as is childGoing below.
     */
    private int adultGoing=-1;
    private int childGoing=-1;
    /**
     * Filled from the launching intent's "noticeId" extra in onCreate and sent with every request.
     */
    private int noticeId=0;
    private int totalInterested=0;
    private int totalGoing=0;
    private int isInterested=0;
    /**
     * 1 when someone is going and -1 when no one is; it holds the int default 0 until the checkbox
     * or the send action sets it.
     */
    private int isGoing;
    private String noticeName;

    private static int ACTION_BUTTON_SELECTED = 1;
    private static int ACTION_BUTTON_UNSELECTED = 2;


    private AppCompatTextView starIV_notice_totalInterested,goingIV_notice_totalGoing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_editpersondialog);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Attendees");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button edultDecreaseButton = (Button)findViewById(R.id.edult_decrease);
        Button edultIncreaseButton = (Button)findViewById(R.id.edult_increase);
        Button childDecreaseButton = (Button)findViewById(R.id.child_decrease);
        Button childIncreaseButton = (Button)findViewById(R.id.child_increase);
         txtnum_adultgoing = (TextView) findViewById(R.id.txtnum_adultgoing);
         txtnum_childgoing = (TextView) findViewById(R.id.txtnum_childgoing);
        final TextView textView1 = (TextView)findViewById(R.id.textView1);
        final TextView textView2 = (TextView)findViewById(R.id.textView2);
        starIV_notice_totalInterested = (AppCompatTextView)findViewById(R.id.starIV_notice_totalInterested);
        goingIV_notice_totalGoing = (AppCompatTextView)findViewById(R.id.goingIV_notice_totalGoing);



        // Lowers the adult count by one but never below 0. The value is read back from the field
        // on each click, so the field is what counts; while the checkbox is ticked the field holds
        // "", and the empty check turns the click into a no-op.
        edultDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!txtnum_adultgoing.getText().toString().isEmpty()){
                    if(Integer.parseInt(txtnum_adultgoing.getText().toString()) != 0) {
                        adultGoing = Integer.parseInt(txtnum_adultgoing.getText().toString());
                        adultGoing = adultGoing - 1;
                        txtnum_adultgoing.setText(String.valueOf(adultGoing));

                    }
                }
            }
        });

        edultIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!txtnum_adultgoing.getText().toString().isEmpty()){
                    // The guard tests only for exactly 100, so a shown 99 goes to 100 and further
                    // clicks then do nothing.
                    if(Integer.parseInt(txtnum_adultgoing.getText().toString()) != 100) {
                        adultGoing = Integer.parseInt(txtnum_adultgoing.getText().toString());
                        adultGoing = adultGoing + 1;
                        txtnum_adultgoing.setText(String.valueOf(adultGoing));
                    }
                }
            }
        });

        // Same floor of 0 as the adult stepper, applied to the child field.
        childDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!txtnum_childgoing.getText().toString().isEmpty()) {
                    if (Integer.parseInt(txtnum_childgoing.getText().toString()) != 0) {
                        childGoing = Integer.parseInt(txtnum_childgoing.getText().toString());
                        childGoing = childGoing - 1;
                        txtnum_childgoing.setText(String.valueOf(childGoing));

                    }
                }
            }
        });

        // Same cap of 100 as the adult stepper, applied to the child field.
        childIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!txtnum_childgoing.getText().toString().isEmpty()) {
                    if (Integer.parseInt(txtnum_childgoing.getText().toString()) != 100) {
                        childGoing = Integer.parseInt(txtnum_childgoing.getText().toString());
                        childGoing = childGoing + 1;
                        txtnum_childgoing.setText(String.valueOf(childGoing));

                    }
                }
            }
        });

        // Seeds the counts from whatever the layout shows at start; an empty field leaves the
        // count at -1.
        if(!txtnum_adultgoing.getText().toString().isEmpty()){
            adultGoing=Integer.parseInt(txtnum_adultgoing.getText().toString());
        }
        if(!txtnum_childgoing.getText().toString().isEmpty()){
            childGoing=Integer.parseInt(txtnum_childgoing.getText().toString());

        }

        final AppCompatCheckBox bt_no_onegoing = (AppCompatCheckBox)findViewById(R.id.bt_no_onegoing);
        bt_no_onegoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ticking clears and disables both fields and records zero adults, zero children
                // and isGoing -1. A later send then finds both fields empty and posts that same
                // not-going answer.
                if(isChecked) {
                    txtnum_adultgoing.setText("");
                    txtnum_adultgoing.setEnabled(false);
                    textView1.setTextColor(ContextCompat.getColor(AttendeesInfoActivity.this, R.color.noticeboard_unselected_color));
                    textView2.setTextColor(ContextCompat.getColor(AttendeesInfoActivity.this, R.color.noticeboard_unselected_color));
                    txtnum_childgoing.setEnabled(false);
                    txtnum_childgoing.setText("");
                    adultGoing=0;
                    childGoing=0;
                    isGoing=-1;
                    bt_no_onegoing.setTextColor(ContextCompat.getColor(AttendeesInfoActivity.this, R.color.noticeboard_unselected_color));
                }
                else {
                    // Unticking restores both fields to "1" and sets the counts back to -1.
                    // Because the send action re-reads the fields, the shown 1s, not the -1s, are
                    // what gets posted, with isGoing 1.
                    txtnum_adultgoing.setText("1");
                    txtnum_adultgoing.setEnabled(true);
                    txtnum_childgoing.setEnabled(true);
                    txtnum_childgoing.setText("1");
                    txtnum_adultgoing.setEnabled(true);
                    textView1.setTextColor(ContextCompat.getColor(AttendeesInfoActivity.this, R.color.divider_color));
                    textView2.setTextColor(ContextCompat.getColor(AttendeesInfoActivity.this, R.color.divider_color));
                    txtnum_childgoing.setEnabled(true);
                    bt_no_onegoing.setTextColor(ContextCompat.getColor(AttendeesInfoActivity.this, R.color.divider_color));
                    adultGoing=-1;
                    childGoing=-1;
                }


            }
        });

        // A missing extra gives 0, which is still posted as the noticeId.
        noticeId=getIntent().getIntExtra("noticeId",0);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_visitor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id) {
            case R.id.action_send:
                String adultgoing=txtnum_adultgoing.getText().toString();
                String childgoing=txtnum_childgoing.getText().toString();
                // Counts as going when either field holds a nonzero number. For example, adult "2"
                // and child "0" post adultGoing 2, childGoing 0 and isGoing 1, while both "0" or
                // both empty post 0, 0 and isGoing -1.
                if((!adultgoing.isEmpty()  && Integer.parseInt(adultgoing) != 0) || (!childgoing.isEmpty()  && Integer.parseInt(childgoing) != 0)) {
                    adultGoing=Integer.parseInt(adultgoing);
                    childGoing=Integer.parseInt(childgoing);
                    isGoing=1;
                }else{
                    adultGoing=0;
                    childGoing=0;
                    isGoing=-1;
                }

                // The task class is abstract, so it is started through an empty anonymous
                // subclass; it takes no parameters and reads the fields set just above.
                new GetNoticeBoard_InterestedGoing(){

                }.execute();



                return true;
            case android.R.id.home :
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Posts the attendance choice off the main thread and yields the raw reply text, or null on
     * any URL, network or read error; onPostExecute turns that text into the activity's result.
     */
    abstract class GetNoticeBoard_InterestedGoing extends AsyncTask<String, Void, String> {

        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Cleared first so that every path that throws ends by returning null.
            result = null;
            // The base address is picked from Utility.URLList by the index stored under
            // "selectedUrlPosition" (0 by default) and joined with the endpoint path.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String serverUrl = Utility.URLList[selectedUrlPosition].concat(Utility.getNoticecountInterestedAndGoing());
            HttpURLConnection urlConnection = null;
            try {
                String sessionId= Utility.getPreferredSessionId(AttendeesInfoActivity.this);
                URL url = new URL(serverUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // The session id goes both into the Cookie header and into the form body.
                urlConnection.setRequestProperty("Cookie", sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ContentValues contentValues = new ContentValues();
                contentValues.put("sessionId", sessionId);
                contentValues.put("noticeId", noticeId);
                contentValues.put("isGoing", isGoing);
                // -1 means the count was not chosen and is left out of the request
                if(adultGoing != -1) {
                    contentValues.put("adultGoing", adultGoing);
                }

                if(childGoing != -1) {
                    contentValues.put("childGoing", childGoing);
                }

                // The form body has to be written and its stream closed before getInputStream,
                // which completes the request and waits for the reply.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    // The reply is decoded as UTF-8, and each line is kept with a trailing
                    // newline.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(bufferedReader.readLine() + "\n");
                    String line = "0";
                    while ((line = bufferedReader.readLine()) != null) {stringBuilder.append(line + "\n");}
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {Log.d("log_tag", "Error converting result " + e.toString());}
            } catch (MalformedURLException e) {} catch (IOException e) {e.printStackTrace();} catch (NullPointerException e) {}
            finally {if (urlConnection != null) {urlConnection.disconnect();}}
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null reply covers every failure in doInBackground, so one connectivity message
                // serves for all of them.
                if(result == null){
                    Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                else{
                    try {
                        // The reply nests JSON inside a string: the outer object's "result" value
                        // is parsed again, and its "response" field picks success, logout or
                        // failure; any other value does nothing.
                        JSONObject responseJson = new JSONObject(result);
                        String response = responseJson.getString("result");
                        JSONObject currentJsonObject = new JSONObject(response);
                        response = currentJsonObject.getString("response");
                        if (response.equalsIgnoreCase("success")) {
                            JSONObject responseJsonObject = currentJsonObject.getJSONObject("data");

                            // The caller receives the server's updated notice as a JSON string
                            // under "noticeJsonObject", with result code 11.
                            Intent intent = new Intent();

                            intent.putExtra("noticeJsonObject",responseJsonObject.toString());
                            setResult(11, intent);
                            finish();
                            // After finishing, a role id in the reply that differs from the stored
                            // one triggers a LogOut built with this activity.
                            if (currentJsonObject.has("roleId") && currentJsonObject.getInt("roleId") != Utility.getRoleId(AttendeesInfoActivity.this)) {
                                LogOut logOut = new LogOut(AttendeesInfoActivity.this, false);
                            }
                        } else if (response.equalsIgnoreCase("logout")) {
                            // A "logout" reply wipes the stored user id, role id, session id,
                            // login status, user info and token-sent flag, then sends the user to
                            // the welcome screen.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AttendeesInfoActivity.this).edit();
                            editor.putInt(getResources().getString(R.string.user_id), -1);
                            editor.putInt(getResources().getString(R.string.role_id), -1);
                            editor.putString(getResources().getString(R.string.j_session_id), "");
                            editor.putInt(getResources().getString(R.string.login_status), 0);
                            editor.putString(getResources().getString(R.string.user_info), "");
                            editor.putBoolean("sentTokenToServer", false);
                            editor.apply();
                            WelcomeScreen.launch(AttendeesInfoActivity.this);
                            finish();
                        } else if (response.equalsIgnoreCase("failure")) {

                            // On "failure", isGoing is flipped between 1 and -1 and the
                            // missing-record dialog is shown, while the activity stays open.
                            if(isGoing==-1){
                                isGoing=1;

                            }else{
                                isGoing=-1;
                            }
                            Utility.showMessageDialogForNoRecord(AttendeesInfoActivity.this, "Record is not available on server.");
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                }
            }catch (NullPointerException e){}
        }
    }
}
