package com.alnora.myapartment.complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.homescreens.ImageDetailActivity;
import com.alnora.myapartment.homescreens.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ComplainTest extends AppTestBase {

    private ActivityController<ComplainActivity> register;

    /** Logs in and opens the register from the home screen, as the home grid's complaint tile does. */
    private ComplainActivity openRegister(String email) {
        syncComplaintTables();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn(email, "pass1234")).setup().get();
        ComplainActivity.launch(home, "Complaint Register");
        register = Robolectric.buildActivity(ComplainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return register.get();
    }

    /** The complaint states and categories in the local tables, as the sync leaves them. */
    private void syncComplaintTables() {
        List<ContentValues> states = new ArrayList<>(), categories = new ArrayList<>();
        for (JsonElement e : server.store.list("complaintStatuses")) {
            JsonObject s = e.getAsJsonObject();
            ContentValues v = new ContentValues();
            v.put("complaint_status_id", s.get("statusId").getAsInt());
            v.put("status_name", s.get("statusName").getAsString());
            v.put("comment_mandatory_or_not", s.get("commentMandatory").getAsInt());
            v.put("status_order", s.get("statusOrder").getAsInt());
            v.put("valid_role_for_state", s.get("validRoleForState").getAsInt());
            v.put("valid_to_state", s.get("validToState").getAsInt());
            v.put("timestamp", s.get("timestamp").getAsLong());
            states.add(v);
        }
        for (JsonElement e : server.store.list("complaintCategories")) {
            JsonObject c = e.getAsJsonObject();
            ContentValues v = new ContentValues();
            v.put("complaint_category_id", c.get("categoryId").getAsInt());
            v.put("complaint_category_name", c.get("categoryName").getAsString());
            v.put("timestamp", c.get("timestamp").getAsLong());
            categories.add(v);
        }
        context.getContentResolver().bulkInsert(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, states.toArray(new ContentValues[0]));
        context.getContentResolver().bulkInsert(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, categories.toArray(new ContentValues[0]));
    }

    /** A ticket raised through the stand-in by the user with this e-mail; returns its number. */
    private int raise(String email, int categoryId, String message) throws Exception {
        String session = server.store.newSession(server.store.userByLogin(email));
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "user/raiseComplain?complaintCategoryId="
                + categoryId + "&complaint=" + Uri.encode(message) + "&sessionId=" + session).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().close();
        assertEquals(200, conn.getResponseCode());
        List<JsonElement> all = new ArrayList<>();
        server.store.list("complaints").forEach(all::add);
        return all.get(all.size() - 1).getAsJsonObject().get("complainId").getAsInt();
    }

    private JsonObject ticket(int id) {
        return server.store.find("complaints", "complainId", id);
    }

    private static RecyclerView list(Activity activity) {
        return find(activity.findViewById(R.id.fragment_complain_list_container) != null
                ? activity.findViewById(R.id.fragment_complain_list_container) : activity.findViewById(R.id.viewpager), RecyclerView.class);
    }

    private static String rowTitle(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.complain_message)).getText().toString();
    }

    private static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            TextView row = spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.category_item);
            if (row != null && row.getText().toString().equals(text)) {
                spinner.setSelection(i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void send(Activity activity, String expected) {
        shadowOf(activity).clickMenuItem(R.id.action_send);
        waitForDialog(expected);
    }

    @Test
    public void residentRaisesATicketWithAPictureAndSeesItInTheRegister() throws Exception {
        ComplainActivity activity = openRegister("resident@example.com");
        RecyclerView rows = list(activity);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);

        activity.findViewById(R.id.fabAddComplain).performClick();
        AddComplain add = Robolectric.buildActivity(AddComplain.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Spinner departments = add.findViewById(R.id.category_spinner);
        waitFor(() -> departments.getCount() == 4);
        choose(departments, "Plumbing");
        ((EditText) add.findViewById(R.id.message)).setText("Kitchen tap leaks");

        File picture = new File(context.getCacheDir(), "tap.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
        shadowOf((Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(add).clickMenuItem(R.id.nav_gallery);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> true);
        assertEquals(1, ((android.view.ViewGroup) add.findViewById(R.id.container_attached_file)).getChildCount());

        send(add, "has been registered successfully.");
        JsonObject raised = server.store.list("complaints").get(0).getAsJsonObject();
        int id = raised.get("complainId").getAsInt();
        assertEquals("Your ticket #" + id + " has been registered successfully.", dialogText(ShadowDialog.getLatestDialog()));
        assertEquals("Kitchen tap leaks", raised.get("complain").getAsString());
        assertEquals(102, raised.get("flatId").getAsInt());
        assertEquals(1, raised.getAsJsonArray("images").size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(add::isFinishing);

        register.pause().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("#" + id + " Plumbing", rowTitle(rows, 0));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ComplainDetailsScreen details = Robolectric.buildActivity(ComplainDetailsScreen.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView steps = details.findViewById(R.id.complain_progress_list);
        waitFor(() -> steps.getAdapter().getItemCount() == 1 && steps.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Kitchen tap leaks", ((TextView) details.findViewById(R.id.complain_detail_message)).getText().toString());
        steps.findViewHolderForAdapterPosition(0).itemView.findViewById(0).performClick();
        Intent image = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringArrayExtra("urls")[0].endsWith("user/complainProgressImage?complainStatusProgressId="
                + raised.getAsJsonArray("progress").get(0).getAsJsonObject().get("complaintStatusProgressId").getAsInt() + "&serial=1"));
    }
}
