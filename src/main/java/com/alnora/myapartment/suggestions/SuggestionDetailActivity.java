/*
 * Shows one suggestion followed by its comments, and lets the user post a new top-level comment.
 * onCreate fills the header row from the intent, or takes only the id when opened from a
 * notification, then marks the stored notifications for that id as read and starts
 * GetSuggestionById. GetSuggestionById rebuilds commentItems in place under the same header object
 * and refreshes the adapter. Posting runs SendSuggestionComment, which starts another
 * GetSuggestionById on success. onActivityResult replaces the replies of a single comment row with
 * the ones handed back by the reply screen.
 */
package com.alnora.myapartment.suggestions;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One suggestion and its comments: row 0 is the suggestion itself, each later row a comment with
 * its first reply. Opened from the suggestion list (extra "item") or from a suggestion
 * notification (bundle "bundleSuggestionId" with the suggestionId). A comment's replies open in
 * SuggestionCommentViewActivity, which answers 12 with the comment's replies.
 */
public class SuggestionDetailActivity extends AppCompatActivity {

    /**
     * Used as both the request code and the expected result code, so onActivityResult acts only
     * when both equal it.
     */
    private static final int COMMENT_VIEW_REQUEST = 12;
    /**
     * The adapter holds this same list, so it is only cleared and refilled, never reassigned;
     * after onCreate, index 0 is suggestionHeader.
     */
    private final List<SuggestionParentCommentItem> commentItems = new ArrayList<>();
    /**
     * One object reused as row 0 across refreshes; each successful fetch overwrites its subject
     * and text with the server's.
     */
    private final SuggestionParentCommentItem suggestionHeader = new SuggestionParentCommentItem();
    private SuggestionCommentViewAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText edit_comment_txt;
    /**
     * Stays 0 when the intent carries neither extra, and that 0 is then sent to the server and
     * used to match notifications.
     */
    private int suggestionId;

    public static void launch(FragmentActivity activity, SuggestionItem suggestionItem) {
        Intent intent = new Intent(activity, SuggestionDetailActivity.class);
        intent.putExtra("item", suggestionItem);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_comment_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Suggestion");

        // An item from the list gives the header its subject and text at once; a notification
        // gives only the id, so the header stays blank until the fetch returns.
        SuggestionItem suggestionItem = (SuggestionItem) getIntent().getSerializableExtra("item");
        if (suggestionItem != null) {
            suggestionId = suggestionItem.getSuggestionId();
            suggestionHeader.setSubject(suggestionItem.getSubject());
            suggestionHeader.setSuggestion(suggestionItem.getMessage());
        } else if (getIntent().hasExtra("bundleSuggestionId")) {
            suggestionId = getIntent().getBundleExtra("bundleSuggestionId").getInt("suggestionId");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
        }
        // Runs for either source, and before the first fetch.
        setReadNotificationBySuggestionId(suggestionId);
        commentItems.add(suggestionHeader);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.main_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SuggestionCommentViewAdapter(commentItems, this);
        recycler.setAdapter(adapter);

        edit_comment_txt = (EditText) findViewById(R.id.edit_comment_);
        edit_comment_txt.setHint("Write a comment...");
        findViewById(R.id.send_suggestion_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = edit_comment_txt.getText().toString().trim();
                if (comment.isEmpty()) {
                    edit_comment_txt.setError("Comment cannot be empty");
                } else if (!Utility.isWifiAvailable(SuggestionDetailActivity.this)) {
                    Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    // The task classes are abstract, so each run needs an anonymous subclass,
                    // which the empty braces create. The field is cleared right after the task
                    // starts, without waiting for the server's answer.
                    new SendSuggestionComment() {
                    }.execute(comment);
                    edit_comment_txt.setText("");
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetSuggestionById() {
                }.execute();
            }
        });
        // The spinner is turned on by hand for the first load because setRefreshing(true) does not
        // fire onRefresh; GetSuggestionById turns it off when it finishes.
        swipeRefreshLayout.setRefreshing(true);
        new GetSuggestionById() {
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment's replies as SuggestionCommentViewActivity left them, for its row.
        if (requestCode == COMMENT_VIEW_REQUEST && resultCode == COMMENT_VIEW_REQUEST && data != null) {
            Bundle bundle = data.getBundleExtra("bundle");
            // A refresh may have shrunk the list while the reply screen was open, so the stored
            // position can point past the end; the IndexOutOfBoundsException catch then drops the
            // update.
            int itemPosition = bundle.getInt("itemPosition");
            try {
                // The replies arrive as JSON text and replace only that row's replies; every other
                // row is left untouched.
                commentItems.get(itemPosition).setVisibleItemsChild(new JSONArray(bundle.getString("suggestionObject")));
                adapter.notifyItemChanged(itemPosition);
            } catch (JSONException | IndexOutOfBoundsException e) {
                e.printStackTrace();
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

    /** Marks the stored "module4" notifications of this suggestion as read. */
    private void setReadNotificationBySuggestionId(int id) {
        try {
            // Each stored entry is a JSON string whose "data" object holds a suggestionId;
            // matching entries get isRead set to true and are written back at the same index.
            ArrayList<String> dataList = Utility.getArray("module4", this);
            for (int i = 0; i < dataList.size(); i++) {
                JSONObject main = new JSONObject(dataList.get(i));
                if (main.getJSONObject("data").getInt("suggestionId") == id) {
                    main.put("isRead", true);
                    dataList.set(i, main.toString());
                }
            }
            // The whole list is saved back even when nothing matched; a JSONException on any entry
            // skips this save, so no entry is marked.
            Utility.saveArray("module4", dataList, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Fetches the suggestion with its comments, each with its replies. */
    abstract class GetSuggestionById extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            ContentValues values = new ContentValues();
            values.put("suggestionId", suggestionId);
            return Utility.post(SuggestionDetailActivity.this, Utility.getSuggestionByIdURL(), values);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The spinner is cleared before parsing so it stops even when the response is a
            // failure or fails to parse.
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (Utility.isSuccess(SuggestionDetailActivity.this, result)) {
                    JSONObject data = result.getJSONObject("data");
                    suggestionHeader.setSubject(data.getString("subject"));
                    suggestionHeader.setSuggestion(data.getString("comment"));
                    // Clearing and re-adding the same header keeps it at row 0 while dropping
                    // every old comment. A JSONException partway through the loop leaves only the
                    // comments read so far, and the adapter is not notified.
                    commentItems.clear();
                    commentItems.add(suggestionHeader);
                    JSONArray comments = data.getJSONArray("comments");
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject json = comments.getJSONObject(i);
                        JSONObject personInfo = json.getJSONObject("personInfo");
                        // Each row carries the commenter's details, the comment's childComment
                        // array and this activity's suggestionId.
                        commentItems.add(new SuggestionParentCommentItem(personInfo.getString("name"),
                                personInfo.getString("profilePic"), json.getString("comment"), personInfo.getString("role"),
                                json.getLong("timeOfComment"), json.getInt("commentId"), suggestionId,
                                json.getJSONArray("childComment")));
                    }
                    adapter.notifyDataSetChanged();
                } else if (result != null && result.getString("response").equalsIgnoreCase("failure")) {
                    Utility.showMessageDialogForNoRecord(SuggestionDetailActivity.this, "Record is not available on server.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sends a comment on the suggestion itself (parent comment 0), then reloads the comments. */
    abstract class SendSuggestionComment extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            ContentValues values = new ContentValues();
            // Sent as strings here, while GetSuggestionById puts the id in as an int.
            values.put("suggestionId", String.valueOf(suggestionId));
            values.put("comment", params[0]);
            values.put("parentCommentId", "0");
            return Utility.post(SuggestionDetailActivity.this, Utility.sencSuggestion_CommentByIdURL(), values);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (Utility.isSuccess(SuggestionDetailActivity.this, result)) {
                    // On success the spinner shows and the list reloads, so the new comment
                    // appears only after that fetch returns.
                    swipeRefreshLayout.setRefreshing(true);
                    new GetSuggestionById() {
                    }.execute();
                } else if (result != null && !result.getString("response").equalsIgnoreCase("logout")) {
                    Utility.showMessageDialog(SuggestionDetailActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
