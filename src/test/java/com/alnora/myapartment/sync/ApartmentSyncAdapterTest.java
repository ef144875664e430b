/*
 * Robolectric tests of ApartmentSyncAdapter against the test server's seeded data. home logs in
 * and builds MainActivity, which registers the single sync account; sync, inherited from
 * AppTestBase, runs one sync on it; column and first then read the local tables through the
 * content resolver. The tests cover four cases: the sync schedule, what a first sync writes, that
 * nothing is written for a reply under another role or an ended session, and that the stored
 * timestamp drives incremental syncs, including after a sync that fails part way.
 */
package com.alnora.myapartment.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.net.Uri;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApartmentSyncAdapterTest extends AppTestBase {

    /** Logs in, opens the home screen (which sets the sync up) and returns the sync account. */
    private Account home(String email) {
        Robolectric.buildActivity(MainActivity.class, logIn(email, "pass1234")).setup();
        Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(R.string.sync_account_type));
        // Exactly one account of the sync type must exist after the home screen opens.
        assertEquals(1, accounts.length);
        return accounts[0];
    }

    private List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<>();
        // Sorting by _id gives the rows in the order they were inserted, so the lists compare in
        // order.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{name}, null, null, "_id")) {
            // Index 0 is the one column in the projection.
            while (cursor.moveToNext())
                values.add(cursor.getString(0));
        }
        return values;
    }

    /** The first row's columns, joined by spaces. */
    private String first(Uri uri, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names)
            values.add(column(uri, name).get(0));
        return String.join(" ", values);
    }

    private long syncTimestamp() {
        // Stays -1 while nothing has been stored, as the second test expects, and is positive
        // after a successful sync.
        return Utility.getTimestampForSync(context);
    }

    @Test
    public void homeScreenStartsTheSyncWhichFillsTheLocalTables() throws Exception {
        Account account = home("resident@example.com");
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, context.getString(R.string.content_authority));
        assertTrue(status.syncAutomatically);
        // the new account's first sync and the home screen's own
        assertEquals(2, status.syncRequests);
        // The first periodic sync registered uses the adapter's own interval.
        assertEquals(ApartmentSyncAdapter.SYNC_INTERVAL, status.syncs.get(0).period);

        sync(account);
        // A positive timestamp shows the reply was stored.
        assertTrue(syncTimestamp() > 0);
        assertEquals(Arrays.asList("Open", "Assigned", "Work in progress", "On hold", "Closed", "Re-open", "Verified", "Need more info"),
                column(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, "status_name"));
        assertEquals(Arrays.asList("Plumbing", "Electrical", "Housekeeping"), column(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, "complaint_category_name"));
        // only the resident's own complaint, with its names and raiser
        assertEquals(Arrays.asList("501"), column(ApartmentContract.ComplaintBookEntry.CONTENT_URI, "complaint_id"));
        assertEquals("Plumbing Assigned 4", first(ApartmentContract.ComplaintBookEntry.CONTENT_URI, "complaint_category_name", "complaint_status", "person_id"));
        assertEquals(Arrays.asList("Gym timings"), column(ApartmentContract.SuggestionListEntry.CONTENT_URI, "subject"));
        assertTrue(column(ApartmentContract.SuggestionListEntry.CONTENT_URI, "user_info").get(0).contains("Rita"));
        assertEquals(Arrays.asList("Asha Admin", "Ravi Resident", "Rita Resident"), column(ApartmentContract.ResidentContactsEntry.CONTENT_URI, "resident_name"));
        assertEquals(Arrays.asList("Plumber"), column(ApartmentContract.StaffContactsEntry.CONTENT_URI, "vendor_category"));
        assertEquals(Arrays.asList("Vijay Vendor"), column(ApartmentContract.VendorContactsEntry.CONTENT_URI, "vendor_name"));
        // One rating in all, one four-star rating, and this user has rated the vendor.
        assertEquals("1 1 1", first(ApartmentContract.VendorContactsEntry.CONTENT_URI, "total_rating", "star_four", "is_vendor_rated"));
        assertTrue(column(ApartmentContract.VendorContactsEntry.CONTENT_URI, "my_rating").get(0).contains("Quick delivery"));
        // visitors of this resident only, with the state and host names
        assertEquals(1, column(ApartmentContract.VisitorListEntry.CONTENT_URI, "_id").size());
        assertEquals("Kiran Guest Accepted Rita Resident", first(ApartmentContract.VisitorListEntry.CONTENT_URI, "visitor_name", "visitor_current_state_name", "visiting_person_name"));
        assertEquals(7, column(ApartmentContract.VisitorStatusEnumEntry.CONTENT_URI, "status_name").size());
    }

    @Test
    public void replyForAnotherRoleOrAnEndedSessionWritesNothing() throws Exception {
        Account account = home("resident@example.com");
        // The first sync runs after the server changes this user's role, so the reply is for a
        // role that differs from the client's.
        server.store.user(4).addProperty("roleId", 9);
        sync(account);
        server.store.user(4).addProperty("roleId", 8);
        // The second sync runs with the role at 8 but the session ended.
        server.store.endSession(Utility.getPreferredSessionId(context));
        sync(account);
        // Neither sync stored a timestamp or any rows.
        assertEquals(-1, syncTimestamp());
        for (Uri uri : new Uri[]{ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, ApartmentContract.ComplaintBookEntry.CONTENT_URI,
                ApartmentContract.ResidentContactsEntry.CONTENT_URI, ApartmentContract.VisitorStatusEnumEntry.CONTENT_URI})
            assertEquals(0, column(uri, "_id").size());
    }

    @Test
    public void secondSyncSendsTheStoredTimestamp() throws Exception {
        Account account = home("worker@example.com");
        sync(account);
        long first = syncTimestamp();
        assertEquals(Arrays.asList("501"), column(ApartmentContract.ComplaintBookEntry.CONTENT_URI, "complaint_id"));
        // an entry whose change time is not after the client's timestamp stays out of the reply
        server.store.find("complaintCategories", "categoryId", 1).addProperty("categoryName", "Pipes");
        sync(account);
        // The second sync may keep the same timestamp, but it must never move it back.
        assertTrue(syncTimestamp() >= first);
        assertEquals("Plumbing", column(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, "complaint_category_name").get(0));
        // The status table still has its eight rows, neither duplicated nor dropped.
        assertEquals(8, column(ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI, "_id").size());
    }

    @Test
    public void listsSkippedByASyncThatFailedPartWayComeWithTheNext() throws Exception {
        Account account = home("worker@example.com");
        sync(account);
        long first = syncTimestamp();
        JsonObject open = server.store.find("complaintStatuses", "statusId", 1);
        // Without commentMandatory, the Open status, now newer than the stored timestamp, makes
        // the next sync fail part way.
        JsonElement mandatory = open.remove("commentMandatory");
        open.addProperty("timestamp", first + 1);
        JsonObject plumbing = server.store.find("complaintCategories", "categoryId", 1);
        plumbing.addProperty("categoryName", "Pipes");
        // The category is also changed after the stored timestamp, so it belongs in that same
        // reply.
        plumbing.addProperty("timestamp", first + 1);
        sync(account);
        // The failed sync keeps the old timestamp. The next sync sends it again, so the category
        // changed at first + 1 still counts as new.
        assertEquals(first, syncTimestamp());
        // With the field restored, the next sync succeeds and finally writes the rename it
        // skipped.
        open.add("commentMandatory", mandatory);
        sync(account);
        assertEquals("Pipes", column(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, "complaint_category_name").get(0));
    }
}
