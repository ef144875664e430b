/*
 * Shows one suggestion comment together with its replies, lets the user post a reply, and sends
 * the updated reply list back to the screen that opened it. The caller uses launch, which turns
 * the comment into a JSON string. onCreate parses that string back into a one-item list, puts it
 * in a RecyclerView and starts a background fetch that rebuilds the list as the parent comment
 * followed by the server's replies. A new reply is sent in the background. At the same time it is
 * added both to the displayed list and to the parent's child JSON array. On back or Up, that child
 * array is returned to the caller with result code 12.
 */
package com.alnora.myapartment.suggestions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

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

/**
 * The activity holds all screen state in fields that the UI thread, both AsyncTask subclasses and
 * the click and refresh listeners read and change.
 */
public class SuggestionCommentViewActivity extends AppCompatActivity{

    /**
     * Backing list shared with the adapter, so changes here followed by notifyDataSetChanged
     * redraw the screen. Index 0 is always the parent comment and any later entries are its
     * replies.
     */
    List<SuggestionParentCommentItem> suggestionParentCommentItems1=new ArrayList<>();

    /**
     * The parent comment being viewed. Its child JSON array is what gets returned to the caller,
     * so every reply shown must also be appended there.
     */
    SuggestionParentCommentItem suggestionParentCommentItem;

    private SwipeRefreshLayout swipeRefreshLayout;

    JSONArray suggestionParentCommentItems;
    SubCommentViewAdapter adapter;

    LinearLayout send_suggestion_commentlayout;
    EditText edit_comment_txt;
     ImageView send_suggestion_comment;

     /**
      * Comment id of the parent. It is stamped as commentId into each reply JSON built for the
      * returned child array.
      */
     int parentcommentId;
     private int suggestionId;
    private RecyclerView recycler;
     /**
      * Position of this comment in the caller's list, received at launch and echoed back unchanged
      * in the result bundle.
      */
     int itemPosition;


    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Display name and picture of the current user, refreshed from stored user info on each send.
     * If that info is empty or fails to parse, the previous values (null before the first send)
     * are used for the local reply.
     */
    String personName;
    String profilePic;
    CircleImageView item_child_image;


    /**
     * Returns result code 12 with the suggestion id, the position and the parent's child array as
     * a JSON string under suggestionObject. It does the same as the Up button in
     * onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SuggestionCommentViewActivity.this,
                SuggestionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("suggestionId",suggestionId);
        // Unlike launch, where suggestionObject holds the whole serialized comment, here the key
        // carries only the child array, for example a string starting with "[{" rather than "{".
        bundle.putString("suggestionObject", suggestionParentCommentItem.getVisibleItemsChild().toString
                ());
        bundle.putInt("itemPosition",itemPosition);
        intent.putExtra("bundle", bundle);
        setResult(12, intent);
        finish();
    }

    /**
     * Starts this activity for a result, passing the comment as a JSON string. onCreate rebuilds
     * it with the String-taking overload of getSuggestionParentCommentItem, so the two methods
     * must agree on key names. The caller receives the reply in onActivityResult under
     * requestCode, with result code 12 and the bundle described in onBackPressed.
     */
    public static void launch(Activity activity,
                              SuggestionParentCommentItem suggestionItem,
                              int itempostion,
                              int requestCode) {

        Intent intent = new Intent(activity.getApplicationContext(),
                SuggestionCommentViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("suggestionObject", SuggestionCommentViewActivity
                .getSuggestionParentCommentItem(suggestionItem));
        bundle.putInt("itemPosition",itempostion);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_comment_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle("Suggestion Comment");

        send_suggestion_commentlayout = (LinearLayout)findViewById(R.id.send_suggestion_commentlayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);


        Intent intent = getIntent();
        // Everything arrives inside a nested Bundle under the key "bundle", as put there by
        // launch. A launch without it makes the reads below fail.
        Bundle bundle = intent.getBundleExtra("bundle");
        itemPosition = bundle.getInt("itemPosition");
        recycler = (RecyclerView) findViewById(R.id.main_recycler);




        edit_comment_txt = (EditText)findViewById(R.id.edit_comment_);
        send_suggestion_comment = (ImageView)findViewById(R.id.send_suggestion_comment);

        // The get(0) below relies on this parse producing its one-element list. On a JSONException
        // the list keeps its initial empty value.
        try {
            suggestionParentCommentItems1 = getSuggestionParentCommentItem(bundle.getString("suggestionObject"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        suggestionParentCommentItem = suggestionParentCommentItems1.get(0);

        // The suggestion id comes from the parsed comment itself, since launch puts no separate
        // suggestionId extra.
        suggestionId = suggestionParentCommentItem.getSugesstionId();
        // The spinner is turned off in GetSubCommentOfCommentId.onPostExecute whether or not the
        // fetch succeeds.
        swipeRefreshLayout.setRefreshing(true);
        // The empty braces create an anonymous subclass, which is needed because
        // GetSubCommentOfCommentId is declared abstract and cannot be instantiated directly.
        GetSubCommentOfCommentId GetSubCommentOfCommentId = new GetSubCommentOfCommentId() {
        };
        GetSubCommentOfCommentId.execute();

        // launch never puts replyType, so Bundle.getBoolean returns its default false here.
        boolean replyType = bundle.getBoolean("replyType");
        send_suggestion_commentlayout.setTag("Visibility");
        if(replyType){
            send_suggestion_commentlayout.setVisibility(View.GONE);
        }else{
            send_suggestion_commentlayout.setVisibility(View.VISIBLE);
        }

        suggestionParentCommentItem.setFlag(true);
        suggestionParentCommentItems = suggestionParentCommentItem.getVisibleItemsChild();

        send_suggestion_commentlayout.setVisibility(View.VISIBLE);
        parentcommentId = suggestionParentCommentItem.getCommentId();
        // The adapter holds the same list object that both tasks and the click handler change, so
        // it must not be replaced with a new list later.
        adapter = new SubCommentViewAdapter (suggestionParentCommentItems1, this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        // Scrolls to the newest entry. For example, a list of the parent plus three replies has
        // size 4, so position 3 is shown.
        if(suggestionParentCommentItems1.size()>0){
            recycler.scrollToPosition(suggestionParentCommentItems1.size()-1);
        }

        edit_comment_txt.setHint("Reply on this comment...");


        // Posting a reply takes several steps. It validates the text, checks connectivity and
        // starts the send. Then it adds the reply to the screen and to the child JSON array at
        // once, without waiting for the server to answer.
        send_suggestion_comment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                hideSoftKeyboard();
                String comment = edit_comment_txt.getText().toString().trim();
                // trim() means input made only of spaces also counts as empty and is refused with
                // an inline error.
                if(comment == null || comment.isEmpty()){
                    edit_comment_txt.setError("Comment cannot be empty");
                }else{
                    // When the Utility check reports no connection, only a Snackbar is shown. The
                    // typed text stays in the box and nothing is sent or added.
                    if(!Utility.isWifiAvailable(SuggestionCommentViewActivity.this)){

                        try{
                            Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        SendSuggestionCommentById SendSuggestionCommentById = new SendSuggestionCommentById() {
                        };
                        // The argument order is suggestion id, parent comment id, then text.
                        // SendSuggestionCommentById.doInBackground reads them as params[0],
                        // params[1] and params[2].
                        SendSuggestionCommentById.execute(String.valueOf(suggestionId), String.valueOf(suggestionParentCommentItem.getCommentId()), comment);
                        String infoJSON = Utility.getUserInfo(SuggestionCommentViewActivity.this);
                        if(!infoJSON.equalsIgnoreCase("")){

                            try {
                                JSONObject json = new JSONObject(infoJSON);
                                personName = json.getString("personFirstName") + " " + json.getString("personLastName");
                                profilePic = json.getString("personProfilePics");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        parentcommentId = suggestionParentCommentItem.getCommentId();
                        // The local list entry is given the role "Admin", while the JSON copy
                        // built below has an empty role. The adapter and the returned array can
                        // therefore show different roles for the same reply.
                        suggestionParentCommentItems1.add(new SuggestionParentCommentItem(
                                personName,profilePic,
                                comment, "Admin",System.currentTimeMillis(),
                                        parentcommentId,suggestionId,null));
                        // This mirrors the new reply into the parent's child array, which is the
                        // array onBackPressed and Up return. Any exception here is swallowed, so
                        // the reply can appear on screen without being returned.
                        JSONObject childJsonObject = new JSONObject();
                        try {
                            JSONObject jobject = new JSONObject();
                            jobject.put("name", personName);
                            jobject.put("profilePic", profilePic);
                            jobject.put("role", "");
                            childJsonObject.put("personInfo", jobject);
                            childJsonObject.put("timeOfComment", System.currentTimeMillis());
                            childJsonObject.put("commentId", parentcommentId);
                            childJsonObject.put("comment", comment);
                            childJsonObject.put("suggestionId", suggestionId);

                            suggestionParentCommentItem.getVisibleItemsChild().put(childJsonObject);
                        }catch(Exception e){

                        }
                        adapter.notifyDataSetChanged();
                        // The box is cleared only after the reply has been added, so a failed
                        // connectivity check leaves the text in place for a retry.
                        edit_comment_txt.setText("");
                        if(suggestionParentCommentItems1.size()>0){
                            recycler.scrollToPosition(suggestionParentCommentItems1.size()-1);
                        }
                    }
                }
            }
        });

        // A pull-to-refresh creates a new task each time, because an AsyncTask instance can be
        // executed only once.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener(){
                    @Override
                    public void onRefresh(){
                        GetSubCommentOfCommentId GetSubCommentOfCommentId = new GetSubCommentOfCommentId() {
                        };
                        GetSubCommentOfCommentId.execute();
                    }
                }
        );
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        logOutCallReceiver();
    }

    /**
     * Fetches the replies of the parent comment and rebuilds the shared list on the UI thread.
     * doInBackground returns the raw response text, or null on any caught failure. A null result
     * makes onPostExecute show a Snackbar instead of changing the list.
     */
    abstract class GetSubCommentOfCommentId extends AsyncTask<String, Void, String> {

        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String ... params) {

            result = null;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SuggestionCommentViewActivity.this);
            // The server base address is chosen by a stored index into Utility.URLList, defaulting
            // to entry 0, and the endpoint path is appended to it.
            int index = sp.getInt("selectedUrlPosition", 0);
            String webServerURL = Utility.URLList[index].concat(Utility.getCommentListByCommentIdURL());
            URL url;
            HttpURLConnection urlConnection = null;

            try{
                // The session id is sent twice: as the Cookie header and as a sessionId form
                // field.
                String sessionId = Utility.getPreferredSessionId(SuggestionCommentViewActivity.this);
                Utility.getRoleId(SuggestionCommentViewActivity.this);
                url = new URL(webServerURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 seconds and the connect timeout is 15 seconds. A timeout
                // surfaces as an IOException and leaves result null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Cookie", sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ContentValues cv = new ContentValues();
                // The parent comment id is read from the activity field, so it asks for replies to
                // the comment this screen was opened with.
                cv.put("commentId", suggestionParentCommentItem.getCommentId());
                cv.put("sessionId", sessionId);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is written and the stream closed before the response is read, because
                // HttpURLConnection sends the request body before it gives out the response
                // stream.
                writer.write(Utility.getQuery(cv));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();

                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try{
                    // Each line is rejoined with "\n". The reader's 8-character buffer only limits
                    // how much is read at a time, not the length of a line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.append(reader.readLine() + "\n");
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                }catch(Exception e){
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            }catch(MalformedURLException e){

            }catch(IOException e){

                e.printStackTrace();
            }catch(NullPointerException e){

            }finally{
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
            // Any error caught above leaves result null, which onPostExecute treats as the server
            // being unreachable.
            return result;
        }

        @Override
        protected void onPostExecute(String result){

            super.onPostExecute(result);
            // The spinner is stopped first, so it ends even when parsing fails or the status is
            // not success.
            swipeRefreshLayout.setRefreshing(false);
            if(result != null){

                try{
                    // The response nests JSON inside a string. For example,
                    // {"result":"{\"response\":\"success\",\"data\":[...]}"} is parsed twice,
                    // first for result and then for response and data. Any status other than
                    // success, compared without regard to case, leaves the list unchanged.
                    JSONObject jsonObject = new JSONObject(result);
                    String res = jsonObject.getString("result");
                    jsonObject = new JSONObject(res);
                    String status = jsonObject.getString("response");
                    if(status.equalsIgnoreCase("success")){
                        // The parent is taken from index 0 before the list is cleared, so it can
                        // be put back at the front afterwards.
                        SuggestionParentCommentItem sugCmdItm = suggestionParentCommentItems1.get(0);

                        List<SuggestionParentCommentItem> replies = new ArrayList<>();
                        JSONArray jsonArrayChild = new JSONArray();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i = 0; i < jsonArray.length(); i++){

                            // Each entry needs comment, commentId, timeOfComment, personInfo with
                            // name, profilePic and role, and childComment. A missing key ends the
                            // loop through the JSONException handler, before the list is
                            // changed.
                            JSONObject json = jsonArray.getJSONObject(i);
                            String comment = json.getString("comment");
                            int commentId = json.getInt("commentId");
                            Long timeOfComment = json.getLong("timeOfComment");
                            JSONObject personInfo = json.getJSONObject("personInfo");
                            String name = personInfo.getString("name");
                            String profilePic = personInfo.getString("profilePic");
                            String role = personInfo.getString("role");
                            JSONArray childComment = json.getJSONArray("childComment");
                            SuggestionParentCommentItem suggestionParentCommentItem = new SuggestionParentCommentItem
                                    (name,profilePic,
                                    comment, role,timeOfComment,commentId,suggestionId,childComment);
                           replies.add(suggestionParentCommentItem);


                            // The copy stored for the returned child array carries the parent's id
                            // under commentId, matching how a locally sent reply is stored at the
                            // send click.
                            json.put("personInfo", personInfo);
                            json.put("timeOfComment", timeOfComment);
                            json.put("commentId", parentcommentId);
                            json.put("comment", comment);
                            json.put("suggestionId", suggestionId);
                            jsonArrayChild.put(json);
                        }
                        // The parent's child array is replaced as a whole with the server's
                        // replies. This drops any locally added reply the server did not return.
                        suggestionParentCommentItem.setVisibleItemsChild(jsonArrayChild);
                        // If the list was [parent, r1, r2] and the server returned a, b and c, it
                        // becomes [parent, a, b, c] before the adapter is told to redraw.
                        suggestionParentCommentItems1.clear();
                        suggestionParentCommentItems1.addAll(replies);
                        suggestionParentCommentItems1.add(0,sugCmdItm);
                        adapter.notifyDataSetChanged();


                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
            }else{
                try{
                    Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * Posts one reply to the server. The screen has already been updated by the click handler, so
     * the result only decides whether a connectivity Snackbar appears.
     */
    abstract class SendSuggestionCommentById extends AsyncTask<String, Void, String>
    {
        private InputStream  inputStream  = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String ... params)
        {
            HttpURLConnection urlConnection = null;
            result = null;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SuggestionCommentViewActivity.this);
            int index = sp.getInt("selectedUrlPosition", 0);
            String webServerURL = Utility.URLList[index].concat(Utility.sencSuggestion_CommentByIdURL());
            URL url = null;
            try {

                String sessionId = Utility.getPreferredSessionId(SuggestionCommentViewActivity.this);
                Utility.getRoleId(SuggestionCommentViewActivity.this);

                url = new URL(webServerURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty ("Cookie", sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                ContentValues cv=new ContentValues();

                // params[0] is parsed back into the suggestionId field. With the call made from
                // the send click this is the value the field already held. Non-numeric text would
                // throw NumberFormatException, which is not among the exceptions caught below.
                suggestionId=Integer.parseInt(params[0]);

                cv.put("suggestionId", params[0]);
                cv.put("comment", params[2]);
                cv.put("parentCommentId", params[1]);

                cv.put("sessionId",sessionId);
                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(cv));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();

                // Read the response
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    // This task decodes the response as ISO-8859-1, while the fetch task uses
                    // UTF-8. Here the text is only inspected for its status.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();

                    String line = null;
                    stringBuilder.append(reader.readLine() + "\n");
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {

                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            }catch(MalformedURLException e) {

            }catch (IOException e) {

                e.printStackTrace();
            }catch(NullPointerException e){

            }finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        /**
         * A success status leads to no action, and a failure status or a JSONException is only
         * logged. The reply shown locally therefore stays on screen whatever the server answered.
         */
        @Override
        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);
            // Only a null result, meaning the request failed before a response was read, gives the
            // user a visible message.
            if(result !=null )
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String res = jsonObject.getString("result");

                    jsonObject = new JSONObject(res);
                    String status = jsonObject.getString("response");

                    if(status.equalsIgnoreCase("success"))
                    {
                    }
                }
                catch (JSONException e){

                    e.printStackTrace();
                } catch (NullPointerException e) {

                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                catch(Exception e)
                {
                }
            }
        }
    }
    /**
     * The toolbar Up arrow returns the same result bundle as onBackPressed. Any other menu item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                Intent intent = new Intent(SuggestionCommentViewActivity.this,
                        SuggestionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("suggestionId",suggestionId);
                bundle.putInt("itemPosition",itemPosition);
                bundle.putString("suggestionObject", suggestionParentCommentItem.getVisibleItemsChild().toString
                        ());
                intent.putExtra("bundle", bundle);
                setResult(12, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Finishes this screen when the app broadcasts the logout action. The receiver is kept in a
     * field so onDestroy can unregister it.
     */
    private void logOutCallReceiver(){

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d("onReceive", "Logout in progress");
                SuggestionCommentViewActivity.this.finish();
            }
        };

        registerReceiver(mBroadcastReceiver, filter);
    }
    /**
     * Hides the keyboard only when some view has focus, since the window token comes from the
     * focused view.
     */
    private void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Unregisters the receiver set up by logOutCallReceiver. Without this, the registered receiver
     * would keep a reference to the destroyed activity.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Flattens a comment into a JSON object string for the launch Intent. The child array is
     * stored as a nested string, for example "visibleItemsChild":"[...]", rather than as a JSON
     * array. The String-taking overload reverses this and re-parses that string.
     */
    private static String getSuggestionParentCommentItem(SuggestionParentCommentItem item) {
        String name = item.getName();
        String personInfo = item.getPersonInfo();
        String comment = item.getComment();
        String role = item.getRole();
        Long timeOfComment = item.getTimeOfComment();
        int commentId = item.getCommentId();
        int sugesstionId = item.getSugesstionId();
        JSONArray visibleItemsChild = item.getVisibleItemsChild();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("personInfo",personInfo);
            jsonObject.put("comment",comment);
            jsonObject.put("role",role);
            jsonObject.put("timeOfComment",timeOfComment);
            jsonObject.put("commentId",commentId);
            jsonObject.put("suggestionId",sugesstionId);
            jsonObject.put("visibleItemsChild",visibleItemsChild.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Rebuilds the comment from the string made by the static overload, using the same seven plain
     * keys plus the stringified child array. It returns a one-element list so the result can serve
     * directly as the adapter's list with the parent at index 0. A missing key or an unparseable
     * child string throws JSONException to the caller.
     */
    private List<SuggestionParentCommentItem> getSuggestionParentCommentItem(String jsonObject)
            throws JSONException
    {
        JSONObject json = new JSONObject(jsonObject);
        String suggestionMessage =json.getString("name");
        String personInfo = json.getString("personInfo");
        String comment = json.getString("comment");
        String role=json.getString("role");
        Long timeOfComment=json.getLong("timeOfComment");
        int commentId = json.getInt("commentId");
        int sugesstionId = json.getInt("suggestionId");
        // The child array is re-parsed from the string form written by the static overload. The
        // same string must therefore hold valid array text.
        JSONArray visibleItemsChild = new JSONArray (json.getString("visibleItemsChild"));
        SuggestionParentCommentItem suggestionItem = new SuggestionParentCommentItem (
                   suggestionMessage,personInfo,
                    comment,role,timeOfComment,commentId,sugesstionId,
                    visibleItemsChild);

        List<SuggestionParentCommentItem> suggestionParentCommentItems = new ArrayList<>();
        suggestionParentCommentItems.add(suggestionItem);
        return suggestionParentCommentItems;
    }
}
