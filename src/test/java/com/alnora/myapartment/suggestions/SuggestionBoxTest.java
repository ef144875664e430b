/*
 * Robolectric tests of the suggestion box: listing suggestions, adding one, reading a suggestion
 * with its comments, replying to a comment, opening from a notification, and the add screen's
 * checks and logout path. Screens are built by hand from the intents that earlier screens record.
 * Results are handed back with receiveResult, so each test follows the order of start, finish and
 * return. Row helpers scroll a recycler to a position and run the main looper, so the row is bound
 * before its text is read. Effects on the server are checked through the test server's store.
 */
package com.alnora.myapartment.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

public class SuggestionBoxTest extends AppTestBase {

    private SuggestionBoxActivity openBox(String email) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn(email, "pass1234")).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_suggestions);
        SuggestionBoxActivity box = Robolectric.buildActivity(SuggestionBoxActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits until the first row shows a subject, meaning the first page has loaded and been
        // bound.
        waitFor(() -> text(box.findViewById(R.id.recyclerView_suggestionList), 0, R.id.suggestion_subject).length() > 0);
        return box;
    }

    private SuggestionDetailActivity openDetail(Intent intent, int rows) {
        SuggestionDetailActivity detail = Robolectric.buildActivity(SuggestionDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.main_recycler);
        // Waits for both the expected row count and a bound header row with a subject before
        // returning.
        waitFor(() -> list.getAdapter().getItemCount() == rows && text(list, 0, R.id.suggestion_subject_tv).length() > 0);
        return detail;
    }

    /** The text of a view in the row at position, scrolled into sight; "" while there is none. */
    private static String text(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolls only when the position exists, then runs the main looper for 20 ms so the
        // recycler lays out and binds the row. A position past the end gives null.
        if (position < list.getAdapter().getItemCount()) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        // A missing holder and a missing view both give "", so waitFor conditions can poll before
        // rows exist without null checks.
        TextView view = holder == null ? null : holder.itemView.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private JsonObject stored(int suggestionId) {
        return server.store.find("suggestions", "suggestionId", suggestionId);
    }

    @Test
    public void residentAddsASuggestionAndFindsItInTheList() {
        SuggestionBoxActivity box = openBox("resident@example.com");
        RecyclerView list = box.findViewById(R.id.recyclerView_suggestionList);
        assertEquals("Gym timings", text(list, 0, R.id.suggestion_subject));
        // Counts the stored suggestions before the add, so the new one is read at that index
        // afterwards; with 2 stored, it sits at index 2.
        int suggestions = server.store.list("suggestions").size();

        box.findViewById(R.id.addNewSuggestionFAB).performClick();
        // The button starts the add screen for a result; the same intent is later passed back with
        // that result.
        Intent addIntent = shadowOf(box).getNextStartedActivityForResult().intent;
        AddSuggestionActivity add = Robolectric.buildActivity(AddSuggestionActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.suggestion_subject_et)).setText("Parking lights");
        ((EditText) add.findViewById(R.id.suggestion_message_et)).setText("The basement lights stay off at night.");
        shadowOf(add).clickMenuItem(R.id.action_send);
        ((AlertDialog) waitForDialog("Thank you for your suggestion.")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(add::isFinishing);
        ShadowActivity addShadow = shadowOf(add);
        // Hands the add screen's result code and intent back to the list, which then shows the new
        // suggestion in row 0 above the older one.
        shadowOf(box).receiveResult(addIntent, addShadow.getResultCode(), addShadow.getResultIntent());

        waitFor(() -> text(list, 0, R.id.suggestion_subject).equals("Parking lights"));
        assertEquals("Gym timings", text(list, 1, R.id.suggestion_subject));
        // The stored suggestion keeps the message under comment and the resident's person id 4.
        JsonObject added = server.store.list("suggestions").get(suggestions).getAsJsonObject();
        assertEquals("The basement lights stay off at night.", added.get("comment").getAsString());
        assertEquals(4, added.get("personId").getAsInt());
    }

    @Test
    public void adminSeesEverySuggestionWithItsAuthor() {
        RecyclerView list = openBox("admin@example.com").findViewById(R.id.recyclerView_suggestionList);
        // An admin's list has rows from different residents, and each row names its author.
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals("More bicycle stands", text(list, 0, R.id.suggestion_subject));
        assertEquals("Ravi Resident", text(list, 0, R.id.personName));
        assertEquals("Rita Resident", text(list, 1, R.id.personName));
    }

    @Test
    public void aFirstPageWithAnUnreadableRowLeavesTheListAsItWas() throws Exception {
        SuggestionBoxActivity box = openBox("admin@example.com");
        RecyclerView list = box.findViewById(R.id.recyclerView_suggestionList);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // After the first load of two rows, suggestion 501 loses its subject on the server. A pull
        // to refresh then leaves both rows in place, with the old subject still shown in row 1.
        stored(501).remove("subject");
        SwipeRefreshLayout swipe = box.findViewById(R.id.swiperefresh);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Gym timings", text(list, 1, R.id.suggestion_subject));
    }

    @Test
    public void openingASuggestionShowsItsCommentsAndTakesANewOne() {
        SuggestionBoxActivity box = openBox("resident@example.com");
        RecyclerView rows = box.findViewById(R.id.recyclerView_suggestionList);
        // Clicking the first row starts the detail screen, which lists the suggestion as row 0
        // followed by its comments, three rows in all here.
        row(rows, 0).itemView.performClick();
        SuggestionDetailActivity detail = openDetail(shadowOf(box).getNextStartedActivity(), 3);
        RecyclerView list = detail.findViewById(R.id.main_recycler);
        assertEquals("Please open the gym at 5 am on weekdays.", text(list, 0, R.id.suggestion_message_tv));
        // Row 1 shows a comment's author name and a child comment beneath it.
        assertEquals("Asha Admin", text(list, 1, R.id.item_header_name));
        assertEquals("Thank you.", text(list, 1, R.id.item_child_commment));

        ((EditText) detail.findViewById(R.id.edit_comment_)).setText("Could it be 5:30?");
        detail.findViewById(R.id.send_suggestion_comment).performClick();
        // The new comment is appended as row 3 under the resident's name and is stored as the
        // fourth comment of suggestion 501.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && text(list, 3, R.id.item_header_commment).equals("Could it be 5:30?"));
        assertEquals("Rita Resident", text(list, 3, R.id.item_header_name));
        assertEquals(4, stored(501).getAsJsonArray("comments").size());
    }

    @Test
    public void aReplyToACommentReachesTheServerAndTheSuggestion() {
        Intent open = new Intent(context, SuggestionDetailActivity.class);
        // The detail screen opens from an item extra built here, with id 501, a time in
        // milliseconds and "{}"; logIn is called only for its effect on the saved session.
        open.putExtra("item", new SuggestionItem(501, 1767250800000L, "Gym timings", "Please open the gym at 5 am on weekdays.", "{}"));
        logIn("resident@example.com", "pass1234");
        SuggestionDetailActivity detail = openDetail(open, 3);
        RecyclerView list = detail.findViewById(R.id.main_recycler);
        // The reply control on row 2 starts the reply screen for a result.
        row(list, 2).itemView.findViewById(R.id.reply_comment_tv).performClick();
        Intent replyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;

        SuggestionCommentViewActivity replies = Robolectric.buildActivity(SuggestionCommentViewActivity.class, replyIntent).setup().get();
        SwipeRefreshLayout loading = replies.findViewById(R.id.swiperefresh);
        waitFor(() -> !loading.isRefreshing()); // the replies it fetches on opening are in
        ((EditText) replies.findViewById(R.id.edit_comment_)).setText("Then 6 am is fine.");
        replies.findViewById(R.id.send_suggestion_comment).performClick();
        // The reply is stored as the fourth comment of suggestion 501, with parent comment 603.
        waitFor(() -> stored(501).getAsJsonArray("comments").size() == 4);
        JsonObject reply = stored(501).getAsJsonArray("comments").get(3).getAsJsonObject();
        assertEquals(603, reply.get("parentCommentId").getAsInt());
        assertEquals("Then 6 am is fine.", reply.get("comment").getAsString());

        // Going back sets the reply screen's result. Handing that result to the detail screen
        // makes row 2 show the reply as its child comment.
        replies.onBackPressed();
        shadowOf(detail).receiveResult(replyIntent, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
        waitFor(() -> text(list, 2, R.id.item_child_commment).equals("Then 6 am is fine."));
    }

    @Test
    public void aSuggestionNotificationOpensItUnreadAndMarksItRead() throws Exception {
        // A notification for suggestion 501 is saved under module4 before the list opens. Because
        // its isRead is false, the row's subject takes the unread colour.
        JSONObject notification = new JSONObject().put("notificationTypeId", 3).put("isRead", false).put("NotificationId", 1)
                .put("data", new JSONObject().put("controlId", 14).put("controlMessage", "New comment").put("suggestionId", 501));
        ArrayList<String> module4 = new ArrayList<>();
        module4.add(notification.toString());
        Utility.saveArray("module4", module4, context);
        SuggestionBoxActivity box = openBox("resident@example.com");
        TextView subject = row(box.findViewById(R.id.recyclerView_suggestionList), 0).itemView.findViewById(R.id.suggestion_subject);
        assertEquals(box.getResources().getColor(R.color.unreadmessagecolor), subject.getCurrentTextColor());

        Bundle bundle = new Bundle();
        bundle.putString("message", "New comment");
        bundle.putInt("isChecked", 2);
        bundle.putInt("id", 4);
        bundle.putSerializable("suggestionId", 501);
        // The detail screen opened from a notification bundle loads suggestion 501 by id and marks
        // the saved notification as read.
        SuggestionDetailActivity detail = openDetail(new Intent(context, SuggestionDetailActivity.class).putExtra("bundleSuggestionId", bundle), 3);
        assertEquals("Gym timings", text(detail.findViewById(R.id.main_recycler), 0, R.id.suggestion_subject_tv));
        assertTrue(new JSONObject(Utility.getArray("module4", context).get(0)).getBoolean("isRead"));
    }

    @Test
    public void subjectAndMessageAreRequired() {
        logIn("resident@example.com", "pass1234");
        int suggestions = server.store.list("suggestions").size();
        // Built without an intent. An empty send shows the subject rule, a send with only a
        // subject shows the message rule, and nothing is stored.
        AddSuggestionActivity add = Robolectric.buildActivity(AddSuggestionActivity.class).setup().get();
        shadowOf(add).clickMenuItem(R.id.action_send);
        waitForDialog("Enter valid subject of minimum 5 characters.");
        ((EditText) add.findViewById(R.id.suggestion_subject_et)).setText("Lifts");
        shadowOf(add).clickMenuItem(R.id.action_send);
        waitForDialog("Enter valid message of minimum 5 characters.");
        assertEquals(suggestions, server.store.list("suggestions").size());
    }

    @Test
    public void aLogoutReplyLeadsToTheWelcomeScreen() {
        logIn("resident@example.com", "pass1234");
        // With the session ended on the server, sending leads to the welcome screen and clears the
        // saved session id, and no suggestion is stored.
        server.store.endSession(Utility.getPreferredSessionId(context));
        int suggestions = server.store.list("suggestions").size();
        AddSuggestionActivity add = Robolectric.buildActivity(AddSuggestionActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.suggestion_subject_et)).setText("Lifts");
        ((EditText) add.findViewById(R.id.suggestion_message_et)).setText("Service them monthly.");
        shadowOf(add).clickMenuItem(R.id.action_send);
        assertEquals(WelcomeScreen.class.getName(), waitForStarted(add).getComponent().getClassName());
        assertEquals("", Utility.getPreferredSessionId(context));
        assertEquals(suggestions, server.store.list("suggestions").size());
    }
}
