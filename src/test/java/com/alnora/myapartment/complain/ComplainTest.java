/*
 * Robolectric tests that drive the ticket screens end to end against the in-process HTTP server
 * whose JSON store holds users, tickets, statuses, ratings and uploaded files. Each test seeds
 * tickets either with real requests (call, raise) or by editing the store's JSON directly, then
 * opens screens with Robolectric and follows each started intent to the next screen with
 * started(). Asynchronous loads are awaited by polling with waitFor, and results are checked both
 * on screen and in the store. openRegister must run before register is used, and before rows or
 * changeState, since they read the register's fragments.
 */
package com.alnora.myapartment.complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ImageDetailActivity;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.notification.FilterActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

public class ComplainTest extends AppTestBase {

    /**
     * Controller of the register screen, set only by openRegister; tests pause and resume it to
     * make the register reload its lists.
     */
    private ActivityController<ComplainActivity> register;

    /** Lets this test's requests answer before the stand-in stops, so none reaches the next test. */
    @After
    public void finishRequests() {
        afterEarlierTasks();
    }

    /** The next screen that activity started, of the class given. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Started intents are taken from the queue one by one, so any skipped ones are consumed
        // and later calls cannot see them; when the queue runs out the loop fails with an
        // exception instead of returning.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(screen.getName()))
            next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    /**
     * Logs in, lets the home screen's sync fill the local tables (unless told not to), and opens the
     * register from the home screen, as the home grid's complaint tile does.
     */
    private ComplainActivity openRegister(String email, boolean sync) throws InterruptedException {
        // setup() takes the home screen through create, start and resume with the logged-in
        // intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn(email, "pass1234")).setup().get();
        if (sync)
            sync(AccountManager.get(context).getAccountsByType(context.getString(R.string.sync_account_type))[0]);
        // launch only records a start request on the home screen; started() picks that intent up
        // so the register is built as the app would open it.
        ComplainActivity.launch(home, "Complaint Register");
        register = Robolectric.buildActivity(ComplainActivity.class, started(home, ComplainActivity.class)).setup();
        return register.get();
    }

    /** A request to the stand-in made with a session of the user with this e-mail (fields in the query). */
    private void call(String email, String pathAndQuery) throws Exception {
        // A new session per request, so each call is made as the user looked up by e-mail.
        String session = server.store.newSession(server.store.userByLogin(email));
        // The session is added with '&', so pathAndQuery must already carry a '?' and at least one
        // field.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery + "&sessionId=" + session).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Closing the empty body sends a POST with no content; every field travels in the query
        // string.
        conn.getOutputStream().close();
        // Asking for the response code runs the request; anything but 200 fails the test at once.
        assertEquals(200, conn.getResponseCode());
    }

    /** Tickets raised through the stand-in by the user with this e-mail, then put in the given states; returns their numbers. */
    private int[] raise(String email, int categoryId, String message, int... states) throws Exception {
        // Every ticket is raised first and only then given its state, so the server sees each one
        // as a fresh ticket; for example raise(e, 1, m, 1, 2, 16, 16) makes four tickets in states
        // 1, 2, 16 and 16.
        int[] ids = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            call(email, "user/raiseComplain?complaintCategoryId=" + categoryId + "&complaint=" + Uri.encode(message));
            JsonArray all = server.store.list("complaints");
            // The newest entry of the store's list is taken as the ticket just raised, which
            // depends on the store appending new tickets at the end.
            ids[i] = all.get(all.size() - 1).getAsJsonObject().get("complainId").getAsInt();
        }
        for (int i = 0; i < states.length; i++)
            ticket(ids[i]).addProperty("currentStatus", states[i]);
        return ids;
    }

    private JsonObject ticket(int id) {
        return server.store.find("complaints", "complainId", id);
    }

    /** The rows of the register's list of this type (1 My, 2 Others, 3 assigned, 4 own), once loaded. */
    private static RecyclerView rows(ComplainActivity activity, int type, int count) {
        // One-element array so the polling lambda can hand the list back.
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> {
            // The fragments are scanned on each poll because a list's fragment and view may appear
            // only after a later pass; its "argumentObj" argument tells which list it is.
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f.getArguments().getInt("argumentObj") == type && f.getView() != null)
                    rows[0] = find(f.getView(), RecyclerView.class);
            // The count must match exactly, so a list that grows past count keeps waiting; for a
            // nonzero count the first row must also be laid out so text() can read it.
            return rows[0] != null && rows[0].getAdapter().getItemCount() == count
                    && (count == 0 || rows[0].findViewHolderForAdapterPosition(0) instanceof ComplainItemViewHolder);
        });
        return rows[0];
    }

    private static String text(RecyclerView rows, int position, int viewId) {
        // Reads a row's text by view id; the row must be laid out, or the holder is null and this
        // throws.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given text; a partial
        // match does not count.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString().equals(text);
        // The ViewGroup check is part of the loop condition, so a view that is neither text nor
        // group gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** The spinner's entries as shown. */
    private static List<String> entries(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            names.add(find(spinner.getAdapter().getView(i, null, spinner), TextView.class).getText().toString());
        return names;
    }

    private static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (shows(spinner.getAdapter().getView(i, null, spinner), text)) {
                spinner.setSelection(i);
                // An always-true waitFor gives posted work, such as the selection callback, a
                // chance to run before the test goes on.
                waitFor(() -> true);
                return;
            }
        // The error lists the entries found, so a missing name shows what was offered instead.
        throw new AssertionError("no " + text + " in " + entries(spinner));
    }

    private static void send(Activity activity, String expected) {
        // Clicks the screen's send action and waits for the dialog; the first test passes only the
        // end of the message here and checks the full text afterwards.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        waitForDialog(expected);
    }

    /**
     * The date and time pickers are platform AlertDialogs, unlike the support dialogs the screens
     * show for messages.
     */
    private static void clickDialogButton(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitFor(() -> true);
    }

    /** Opens the ticket from the register's row, then the change-state screen from its menu. */
    private ChangeStateActivity changeState(ComplainActivity activity, RecyclerView rows, ComplainDetailsScreen[] details) {
        // Always opens the first row of the list.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The details screen is handed back through the array because the method returns the
        // change-state screen and callers need both.
        details[0] = Robolectric.buildActivity(ComplainDetailsScreen.class, started(activity, ComplainDetailsScreen.class)).setup().get();
        RecyclerView steps = details[0].findViewById(R.id.complain_progress_list);
        // Waiting for the progress steps makes sure the ticket has loaded before its menu is used.
        waitFor(() -> steps.getAdapter().getItemCount() > 0);
        shadowOf(details[0]).clickMenuItem(R.id.action_change_state);
        // The change-state screen is started for a result; finishChange passes that result back to
        // the details screen.
        return Robolectric.buildActivity(ChangeStateActivity.class, shadowOf(details[0]).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Closes the success dialog and hands the changed ticket back to the details screen. */
    private void finishChange(ChangeStateActivity change, ComplainDetailsScreen details) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's button finishes the change-state screen; waiting for that ensures
        // its result is set before it is read.
        waitFor(change::isFinishing);
        // Feeds the result to the details screen as the system would, which is how the details
        // screen learns the new state.
        shadowOf(details).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
    }

    @Test
    public void residentRaisesATicketWithAPictureAndSeesItInTheRegister() throws Exception {
        // The sync fills the local tables before the register opens.
        ComplainActivity activity = openRegister("resident@example.com", true);
        // The resident's own list (type 4) starts with one ticket, so after raising one it should
        // hold two.
        rows(activity, 4, 1);

        activity.findViewById(R.id.fabAddComplain).performClick();
        AddComplain add = Robolectric.buildActivity(AddComplain.class, started(activity, AddComplain.class)).setup().get();
        choose(add.findViewById(R.id.category_spinner), "Plumbing");
        ((EditText) add.findViewById(R.id.message)).setText("Kitchen tap leaks");
        // The picture is written to the app's cache directory from fixed image bytes given inline
        // as Base64.
        File picture = new File(context.getCacheDir(), "tap.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
        // The storage permission is granted first so the gallery is opened without a permission
        // request.
        shadowOf((Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(add).clickMenuItem(R.id.nav_gallery);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the file's URI, as a gallery app would.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // One attached picture gives one child in the attachment container.
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.container_attached_file)).getChildCount());

        send(add, "has been registered successfully.");
        JsonArray all = server.store.list("complaints");
        // The last ticket in the store is the one just sent.
        JsonObject raised = all.get(all.size() - 1).getAsJsonObject();
        int id = raised.get("complainId").getAsInt();
        assertEquals("Your ticket #" + id + " has been registered successfully.", dialogText(ShadowDialog.getLatestDialog()));
        assertEquals("Kitchen tap leaks", raised.get("complain").getAsString());
        // The ticket carries flat 102, which the details screen later shows as A-102.
        assertEquals(102, raised.get("flatId").getAsInt());
        assertEquals(1, raised.getAsJsonArray("images").size());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(add::isFinishing);

        // Pausing and resuming the register makes it reload, so the new ticket appears.
        register.pause().resume();
        RecyclerView rows = rows(activity, 4, 2);
        // The new ticket is at position 0, ahead of the one already there.
        assertEquals("#" + id + " Plumbing", text(rows, 0, R.id.complain_message));
        assertEquals("Open", text(rows, 0, R.id.complain_status));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ComplainDetailsScreen details = Robolectric.buildActivity(ComplainDetailsScreen.class, started(activity, ComplainDetailsScreen.class)).setup().get();
        RecyclerView steps = details.findViewById(R.id.complain_progress_list);
        waitFor(() -> steps.getAdapter().getItemCount() == 1 && steps.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Kitchen tap leaks", ((TextView) details.findViewById(R.id.complain_detail_message)).getText().toString());
        assertEquals("A-102", ((TextView) details.findViewById(R.id.complain_detail_flat)).getText().toString());
        // the picture's thumbnail has its index as id
        steps.findViewHolderForAdapterPosition(0).itemView.findViewById(0).performClick();
        Intent image = started(details, ImageDetailActivity.class);
        // The image URL ends with the id of the ticket's first progress entry, read from the JSON
        // text in "progress", and serial 1 for the first picture.
        assertTrue(image.getStringArrayExtra("urls")[0].endsWith("user/complainProgressImage?complainStatusProgressId="
                + new JsonParser().parse(raised.get("progress").getAsString()).getAsJsonArray().get(0).getAsJsonObject().get("complaintStatusProgressId").getAsInt() + "&serial=1"));
    }

    @Test
    public void eachOwnedFlatIsOfferedOnceToAResidentOfTwoFlats() throws Exception {
        // An extra flat, A 102, is appended to the second resident's flat list in the store before
        // logging in.
        JsonObject flat = new JsonObject();
        flat.addProperty("block", "A");
        flat.addProperty("flat", "102");
        flat.addProperty("flatId", 102);
        server.store.userByLogin("resident2@example.com").getAsJsonArray("flatInfo").add(flat);
        ComplainActivity activity = openRegister("resident2@example.com", false);
        activity.findViewById(R.id.fabAddComplain).performClick();
        AddComplain add = Robolectric.buildActivity(AddComplain.class, started(activity, AddComplain.class)).setup().get();
        // Each flat appears once in the flat spinner, in exactly this order.
        assertEquals(Arrays.asList("B 201", "A 102", "A 101"), entries(add.findViewById(R.id.flat_spinner)));
    }

    @Test
    public void aCameraPhotoIsUploadedScaledToItsOwnProportions() throws Exception {
        ComplainActivity activity = openRegister("resident@example.com", true);
        activity.findViewById(R.id.fabAddComplain).performClick();
        AddComplain add = Robolectric.buildActivity(AddComplain.class, started(activity, AddComplain.class)).setup().get();
        choose(add.findViewById(R.id.category_spinner), "Plumbing");
        ((EditText) add.findViewById(R.id.message)).setText("Broken tile");
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the capture intent resolves
        // and the app starts it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf((Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        shadowOf(add).clickMenuItem(R.id.nav_camera);
        // the camera writes a 1920x1080 photo where it was asked to, and answers OK with no data
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        // The screen names the file it wants through EXTRA_OUTPUT; only its last path segment is
        // used to place the photo in the external pictures directory.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // A null data intent means the screen must read the photo from the file it asked for.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);

        send(add, "has been registered successfully.");
        JsonArray all = server.store.list("complaints");
        String progress = all.get(all.size() - 1).getAsJsonObject().get("progress").getAsString();
        // Uploaded files are stored under "complaint/<progress id>/<serial>".
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(server.store.files.get("complaint/"
                + new JsonParser().parse(progress).getAsJsonArray().get(0).getAsJsonObject().get("complaintStatusProgressId").getAsInt() + "/1")));
        // 816 is the upload width; 1920 scaled to 816 is a factor of 0.425, and 1080 times 0.425
        // is 459, so the photo keeps its 16:9 shape.
        assertEquals(816, uploaded.getWidth());
        assertEquals(459, uploaded.getHeight());
    }

    @Test
    public void managerAssignsATicketToAWorkerAfterTheChecksInTheirOrder() throws Exception {
        // The resident's ticket starts in state 1 (Open).
        int id = raise("resident@example.com", 1, "Bathroom drain blocked", 1)[0];
        ComplainActivity activity = openRegister("manager@example.com", true);
        // The manager's own list (type 1) is empty and the others list (type 2) has three tickets.
        rows(activity, 1, 0);
        RecyclerView others = rows(activity, 2, 3);
        ComplainDetailsScreen[] details = new ComplainDetailsScreen[1];
        ChangeStateActivity change = changeState(activity, others, details);

        // Each send fails on the first missing field, in order: state, staff, estimate once Paid
        // is chosen, date, time, then a time in the past.
        send(change, "Please select status to be changed to.");
        choose(change.findViewById(R.id.category_spinner), "Assigned");
        send(change, "Please select a staff to assign this ticket.");
        Spinner staff = change.findViewById(R.id.staff_spinner);
        // The staff list loads on its own request, so its three entries are awaited before one is
        // chosen.
        waitFor(() -> staff.getCount() == 3);
        assertTrue(shows(staff.getAdapter().getView(1, null, staff), "Plumber"));
        choose(staff, "Wasim Worker");
        choose(change.findViewById(R.id.payment_type_spinner), "Paid");
        send(change, "Please enter estimate cost.");
        ((EditText) change.findViewById(R.id.estimated_amount_et)).setText("500");
        send(change, "Please select date.");
        Calendar now = Calendar.getInstance();
        change.findViewById(R.id.dateTV).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        send(change, "Please select time.");
        change.findViewById(R.id.timeTV).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        send(change, "Selected time is in the past.");
        // Moving the date to tomorrow, still at 00:00, puts the due time in the future so the
        // change can be sent.
        now.add(Calendar.DAY_OF_MONTH, 1);
        change.findViewById(R.id.dateTV).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) change.findViewById(R.id.message)).setText("Plumber comes tomorrow");
        send(change, "State changed successfully.");
        finishChange(change, details[0]);

        JsonObject assigned = ticket(id);
        // State 2 is Assigned; the store records worker id 3, paid flag 1 and the estimate as
        // text.
        assertEquals(2, assigned.get("currentStatus").getAsInt());
        assertEquals(3, assigned.get("assignedTo").getAsInt());
        assertEquals(1, assigned.get("isPaid").getAsInt());
        assertEquals("500", assigned.get("estimateCost").getAsString());
        assertEquals("Assigned", ((TextView) details[0].findViewById(R.id.complain_detail_status)).getText().toString());
        RecyclerView steps = details[0].findViewById(R.id.complain_progress_list);
        // The details screen shows a second progress step after the change, naming the worker and
        // the note.
        waitFor(() -> steps.getAdapter().getItemCount() == 2 && steps.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Wasim Worker", text(steps, 1, R.id.worker_name));
        assertEquals("Plumber comes tomorrow", text(steps, 1, R.id.description_message));
        // back on the register, the list shows the new state
        register.pause().resume();
        // rows() is called again inside the poll, so each check reads the reloaded list.
        waitFor(() -> "Assigned".equals(text(rows(activity, 2, 3), 0, R.id.complain_status)));
    }

    @Test
    public void workerSeesTheTicketsAssignedToHim() throws Exception {
        // A category 1 ticket left unassigned, then a category 2 (Electrical) ticket that gets
        // assigned.
        raise("resident@example.com", 1, "Geyser not heating", 1);
        int id = raise("resident@example.com", 2, "Corridor light off", 1)[0];
        // The assignment is made by a real request as the manager: state 1 to 2 for person 3, due
        // one day ahead (86400000 ms is 24 hours).
        call("manager@example.com", "user/changeComplainState?complainId=" + id + "&stateid=2&personId=3&messageType=2&fromState=1&dueDate="
                + (System.currentTimeMillis() + 86400000L) + "&ratingStar=0&note=&isPaid=0&estimateCost=&actualCost=");
        ComplainActivity activity = openRegister("worker@example.com", true);
        // The worker's assigned list (type 3) has two rows, with the ticket just assigned first.
        RecyclerView rows = rows(activity, 3, 2);
        assertEquals("#" + id + " Electrical", text(rows, 0, R.id.complain_message));
        assertEquals("Assigned", text(rows, 0, R.id.complain_status));
        // A worker gets no button to add tickets.
        assertEquals(View.GONE, activity.findViewById(R.id.fabAddComplain).getVisibility());
    }

    @Test
    public void ownerVerifiesAClosedTicketWithARating() throws Exception {
        // State 16 is Closed, the state from which an owner can verify.
        int id = raise("resident@example.com", 1, "Tap fixed?", 16)[0];
        // The ticket is given an assignee so the rating can be recorded against that person.
        ticket(id).addProperty("assignedTo", 3);
        ComplainActivity activity = openRegister("resident@example.com", true);
        ComplainDetailsScreen[] details = new ComplainDetailsScreen[1];
        ChangeStateActivity change = changeState(activity, rows(activity, 4, 2), details);

        choose(change.findViewById(R.id.category_spinner), "Verified");
        // Choosing Verified shows the card for giving a review.
        assertEquals(View.VISIBLE, change.findViewById(R.id.giveReviewCard).getVisibility());
        // Sending without a review brings up the rating dialog with this prompt.
        send(change, "Ticket #" + id + " is closed now, please share your feedback on this ticket to serve you better.");
        ((RatingBar) change.findViewById(R.id.ratingBarGivingReview)).setRating(4);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Four stars are shown as "Satisfied".
        assertEquals("Satisfied", ((TextView) rating.findViewById(R.id.rating_text_dialog)).getText().toString());
        ((EditText) rating.findViewById(R.id.title_et_dialog)).setText("Quick fix");
        ((android.support.v7.app.AlertDialog) rating).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the rating dialog is confirmed the given review card appears, and only then does
        // the send succeed.
        waitFor(() -> change.findViewById(R.id.givenReviewCard).getVisibility() == View.VISIBLE);
        send(change, "State changed successfully.");
        finishChange(change, details[0]);

        // State 64 is Verified; the rating goes to the assignee (3) from the owner (4).
        assertEquals(64, ticket(id).get("currentStatus").getAsInt());
        JsonArray ratings = server.store.list("ratings");
        JsonObject given = ratings.get(ratings.size() - 1).getAsJsonObject();
        assertEquals(3, given.get("personId").getAsInt());
        assertEquals(4, given.get("byPersonId").getAsInt());
        assertEquals(4, given.get("ratingStar").getAsInt());
        assertEquals("Quick fix", given.get("ratingHeading").getAsString());
        assertEquals("Verified", ((TextView) details[0].findViewById(R.id.complain_detail_status)).getText().toString());
    }

    @Test
    public void notificationOpensTheTicketByItsNumber() throws Exception {
        int id = raise("resident@example.com", 2, "Doorbell dead", 1)[0];
        // Logging in stores the session the details screen needs, without opening the home screen.
        logIn("resident@example.com", "pass1234");
        ComplainDetailsScreen details = Robolectric.buildActivity(ComplainDetailsScreen.class, fromNotification(id)).setup().get();
        TextView message = details.findViewById(R.id.complain_detail_message);
        waitFor(() -> message.getText().toString().equals("Doorbell dead"));
        // The title joins the ticket number with its category name (category 2 is Electrical).
        assertEquals("#" + id + " Electrical", details.getSupportActionBar().getTitle().toString());

        // A number not in the store makes the screen show "No Ticket Found"; confirming it closes
        // the screen.
        ComplainDetailsScreen unknown = Robolectric.buildActivity(ComplainDetailsScreen.class, fromNotification(id + 50)).setup().get();
        ((android.support.v7.app.AlertDialog) waitForDialog("No Ticket Found")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(unknown::isFinishing);
    }

    /** The intent of a ticket's notification, as the messaging service builds it. */
    private Intent fromNotification(int id) {
        Bundle bundle = new Bundle();
        // The ticket number goes in as a Serializable Integer inside a nested bundle stored under
        // "bundleComplainId".
        bundle.putSerializable("complainId", id);
        bundle.putString("message", "Ticket Raised");
        bundle.putInt("id", 1);
        return new Intent(context, ComplainDetailsScreen.class).putExtra("bundleComplainId", bundle);
    }

    @Test
    public void raisingChecksTicketTypeDepartmentMessageThenTicketsToVerify() throws Exception {
        // The admin already has a Closed ticket (state 16) waiting for verification.
        int waiting = raise("admin@example.com", 3, "Lobby cleaned?", 16)[0];
        // The ticket count before, to show later that nothing was raised.
        int tickets = server.store.list("complaints").size();
        ComplainActivity activity = openRegister("admin@example.com", false);
        activity.findViewById(R.id.fabAddComplain).performClick();
        AddComplain add = Robolectric.buildActivity(AddComplain.class, started(activity, AddComplain.class)).setup().get();
        Spinner departments = add.findViewById(R.id.category_spinner);
        // the categories come from the stand-in, then from the local table they were written to
        waitFor(() -> departments.getCount() == 4 && shows(departments.getAdapter().getView(1, null, departments), "Electrical"));

        // Each send fails on the first missing field in order: ticket type, department, message,
        // then the unverified ticket.
        send(add, "Please select ticket type to proceed.");
        choose(add.findViewById(R.id.ticket_type), "Personal Tickets");
        send(add, "Please select department to proceed.");
        choose(departments, "Housekeeping");
        send(add, "Please enter ticket message.");
        ((EditText) add.findViewById(R.id.message)).setText("Stairs dusty");
        send(add, "Ticket #" + waiting + " yet to verify. Please verify it before creating new ticket.");
        // The unverified ticket blocks the new one, so the store still holds the same number of
        // tickets.
        assertEquals(tickets, server.store.list("complaints").size());
    }

    @Test
    public void statesOfferedDependOnRoleOwnerAndCurrentState() throws Exception {
        // Owner 4 is the resident; each call gives the states offered for that role and ticket
        // state, with 1 Open, 2 Assigned, 16 Closed and 128 Need more info.
        assertEquals(Arrays.asList("Assigned", "Closed", "Need more info"), offered("manager@example.com", 4, 1));
        assertEquals(Arrays.asList(), offered("resident@example.com", 4, 1));
        assertEquals(Arrays.asList("Closed", "Need more info", "On hold", "Work in progress"), offered("worker@example.com", 4, 2));
        assertEquals(Arrays.asList("Re-open", "Verified"), offered("resident@example.com", 4, 16));
        // a Closed ticket: an Admin may also re-open or verify it, a Manager may not
        assertEquals(Arrays.asList("Re-open", "Verified"), offered("admin@example.com", 4, 16));
        assertEquals(Arrays.asList(), offered("manager@example.com", 4, 16));
        // Need more info is answered by Admin or Manager only
        assertEquals(Arrays.asList(), offered("worker@example.com", 4, 128));
        assertEquals(Arrays.asList("Assigned", "Closed"), offered("manager@example.com", 4, 128));
    }

    /** The states ChangeStateActivity offers (sorted, without the prompt) to the user on a ticket of owner in state. */
    private List<String> offered(String email, int owner, int state) {
        JsonObject user = server.store.userByLogin(email);
        // The user, role and session are written straight to the preferences instead of logging
        // in; commit() writes at once, so the screen reads them when it is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.user_id), user.get("personId").getAsInt())
                .putInt(context.getString(R.string.role_id), user.get("roleId").getAsInt())
                .putString(context.getString(R.string.j_session_id), server.store.newSession(user)).commit();
        // Status definitions are built from the store's list, keyed by status id, as the screen
        // expects.
        HashMap<Integer, StatusEnumItem> states = new HashMap<>();
        for (JsonElement e : server.store.list("complaintStatuses")) {
            JsonObject s = e.getAsJsonObject();
            states.put(s.get("statusId").getAsInt(), new StatusEnumItem(s.get("statusId").getAsInt(), s.get("commentMandatory").getAsInt(),
                    s.get("statusOrder").getAsInt(), s.get("validRoleForState").getAsInt(), s.get("validToState").getAsInt(), 0L, s.get("statusName").getAsString()));
        }
        // The ticket is in the given state and its owner JSON names the owner's person id, which
        // the screen compares with the current user.
        ComplainItem item = new ComplainItem(7, state, owner, 1, -1L, 0L, "m", "{\"personId\":" + owner + "}", "[]", "[]", "Plumbing", "", "", "", 0);
        ChangeStateActivity change = Robolectric.buildActivity(ChangeStateActivity.class,
                ChangeStateActivity.getLaunchIntent(context, ChangeStateActivity.ACTION_CHANGE_STATE, item, states)).setup().get();
        // the staff list answers for this user before the next one is set
        Spinner staff = change.findViewById(R.id.staff_spinner);
        // The staff spinner holds three entries once its request has answered.
        waitFor(() -> staff.getCount() == 3);
        List<String> names = entries(change.findViewById(R.id.category_spinner));
        // Entry 0 is the "Change state to" prompt; it is checked and removed.
        assertEquals("Change state to", names.remove(0));
        // Sorted by name, so the lists compared do not depend on status order.
        names.sort(null);
        return names;
    }

    @Test
    public void searchInTheToolbarLooksUpTheTypedTicketNumber() throws Exception {
        // Two new tickets plus the resident's existing one make three rows.
        int[] ids = raise("resident@example.com", 1, "Shower head broken", 1, 1);
        ComplainActivity activity = openRegister("resident@example.com", true);
        rows(activity, 4, 3);
        SearchView search = find(activity.findViewById(R.id.toolbar), SearchView.class);
        search.findViewById(R.id.search_button).performClick();
        // The query is set without submitting; the list narrows to the ticket with that number.
        search.setQuery(String.valueOf(ids[0]), false);
        assertEquals("#" + ids[0] + " Plumbing", text(rows(activity, 4, 1), 0, R.id.complain_message));
    }

    @Test
    public void filterSendsTheChosenCategoriesAndTheStatusesAsABitmask() throws Exception {
        // Four Plumbing tickets in states 1, 2, 16 and 16.
        int[] plumbing = raise("resident@example.com", 1, "Basin cracked", 1, 2, 16, 16);
        // The last ticket moves to category 2, so the Plumbing filter drops it.
        ticket(plumbing[3]).addProperty("categoryId", 2);
        ComplainActivity activity = openRegister("resident@example.com", true);
        rows(activity, 4, 5);

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), start.getComponent().getClassName());
        // The filter screen gets a parceled copy of the intent, as the system would deliver it.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, parceled(start)).setup().get();
        RecyclerView groups = filter.findViewById(R.id.filter_dialog_listview);
        RecyclerView values = filter.findViewById(R.id.filter_value_listview);
        tick(values, "Plumbing");
        // Position 1 of the groups is the status group; clicking it switches the values list to
        // statuses.
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        tick(values, "Open");
        tick(values, "Closed");
        filter.findViewById(R.id.btn_filter).performClick();
        // The filter screen answers with result code 5.
        assertEquals(5, shadowOf(filter).getResultCode());
        shadowOf(activity).receiveResult(start, 5, parceled(shadowOf(filter).getResultIntent()));

        // Only Plumbing tickets in Open or Closed remain, newest first: the Closed ticket, then
        // the Open one; the state-2 ticket and the recategorised one are dropped.
        RecyclerView rows = rows(activity, 4, 2);
        assertEquals("#" + plumbing[2] + " Plumbing", text(rows, 0, R.id.complain_message));
        assertEquals("#" + plumbing[0] + " Plumbing", text(rows, 1, R.id.complain_message));
        // The toolbar shows 3, matching the three values ticked.
        assertTrue(shows(activity.findViewById(R.id.toolbar), "3"));
    }

    /** The intent as the other activity gets it from the system: its extras copied, not shared. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is reset to the start before the copy is read back from the parcel.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static void tick(RecyclerView values, String name) {
        // Polls until a laid-out row showing the name is found and clicked; rows without a holder
        // yet are skipped.
        waitFor(() -> {
            for (int i = 0; i < values.getAdapter().getItemCount(); i++)
                if (values.findViewHolderForAdapterPosition(i) != null && shows(values.findViewHolderForAdapterPosition(i).itemView, name)) {
                    values.findViewHolderForAdapterPosition(i).itemView.performClick();
                    return true;
                }
            return false;
        });
    }
}
