/*
 * Robolectric tests that drive the contacts book end to end against the test server held by
 * AppTestBase, whose store some tests edit or read. Each screen is reached the way a user gets
 * there: log in, build MainActivity, launch ContactsActivity, click a module tile, then build
 * whatever activity the previous screen's shadow reports as next started, so every click must be
 * followed by exactly one read of that intent. The list, card, review and skill-picker screens
 * load asynchronously, so checks poll with waitFor on the rows currently laid out in the
 * RecyclerView. Rating tests check both the screen's totals and the ratings entries the server
 * stored.
 */
package com.alnora.myapartment.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ContactsTest extends AppTestBase {

    /** Logs in and opens the contacts book as the home grid does. */
    private ContactsActivity contactsBook(String email) {
        // logIn yields the home screen's intent, and setup() takes the activity through create,
        // start and resume so it is live before ContactsActivity.launch uses it as the starting
        // context.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn(email, "pass1234")).setup().get();
        ContactsActivity.launch(home, "Contacts Book");
        // getNextStartedActivity pops the recorded intent, so a second call for the same launch
        // would return null.
        return Robolectric.buildActivity(ContactsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps a module's tile in the contacts book and opens the list it starts. */
    private ContactInfoActivity openModule(String email, int moduleId) {
        ContactsActivity contacts = contactsBook(email);
        // findViewWithTag compares with equals, so the tile's tag must be an Integer equal to the
        // module id for the click to land.
        contacts.findViewById(R.id.container).findViewWithTag(moduleId).performClick();
        return Robolectric.buildActivity(ContactInfoActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.resident_contacts_list);
    }

    /** What the list shows, row by row in adapter order: a header's text, or a row's name (and flat). */
    private static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        // Keyed by adapter position because RecyclerView children need not be in adapter order;
        // children with NO_POSITION, such as rows being removed, are left out.
        TreeMap<Integer, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Headers and contact rows both use category_name; only a contact row has non-empty
            // flat_info, so a name with flat "B 201" becomes "name / B 201" while a header stays a
            // bare letter or category.
            String text = ((TextView) child.findViewById(R.id.category_name)).getText().toString();
            TextView flat = child.findViewById(R.id.flat_info);
            if (list.getChildAdapterPosition(child) != RecyclerView.NO_POSITION)
                rows.put(list.getChildAdapterPosition(child), flat == null || flat.getText().length() == 0 ? text : text + " / " + flat.getText());
        }
        // Only laid-out children are seen, so rows scrolled off screen never appear in the result.
        return new ArrayList<>(rows.values());
    }

    private void waitForRows(Activity activity, String... expected) {
        // Equality on the whole list, so order and count must match; with no expected values it
        // waits for an empty list.
        waitFor(() -> rows(activity).equals(Arrays.asList(expected)));
    }

    /**
     * Waits until the list shows the rows and has settled: its first server reply rewrites the
     * local table, whose loader then delivers the list again and asks the server once more.
     */
    private void waitForSettledRows(ContactInfoActivity info, String... expected) {
        // The loaders belong to the fragment in R.id.container, not to the activity, so the
        // activity's own LoaderManager would report nothing.
        LoaderManager loaders = info.getSupportFragmentManager().findFragmentById(R.id.container).getLoaderManager();
        int[] quiet = {0};
        // quiet is a one-element array because the lambda can only capture effectively final
        // locals; each poll adds one while the rows match and no loader runs and resets to 0
        // otherwise, so eleven quiet polls in a row are needed, e.g. a loader restarting on poll 6
        // starts the count again.
        waitFor(() -> (quiet[0] = rows(info).equals(Arrays.asList(expected)) && !loaders.hasRunningLoaders() ? quiet[0] + 1 : 0) > 10);
    }

    /** Taps the row showing the text and opens the screen it starts. */
    private static <T extends Activity> T openRow(Activity activity, String text, Class<T> screen) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Every matching child is clicked, and headers share category_name, so a header with
            // the same text as the name would be clicked as well.
            if (((TextView) child.findViewById(R.id.category_name)).getText().toString().equals(text))
                child.performClick();
        }
        // A click that starts nothing leaves next null and the following line fails with a
        // NullPointerException rather than an assertion message.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and use view-local coordinates because they go straight
        // to the view; y is the vertical middle and the caller picks x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void contactsBookOffersFourModules() {
        ContactsActivity contacts = contactsBook("resident@example.com");
        List<String> titles = new ArrayList<>();
        // Tiles are visited in the order 1, 3, 2, 4 so the collected titles match the list
        // asserted below: Residents, Staff, Vendors, Managing Committee.
        for (int moduleId : new int[]{1, 3, 2, 4}) {
            View tile = contacts.findViewById(R.id.container).findViewWithTag(moduleId);
            titles.add(((TextView) tile.findViewById(R.id.module_title)).getText().toString());
            tile.performClick();
            ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
            // The opened list's toolbar title must equal the title just read from the tile.
            assertEquals(titles.get(titles.size() - 1), ((Toolbar) info.findViewById(R.id.toolbar)).getTitle().toString());
        }
        assertEquals(Arrays.asList("Residents", "Staff", "Vendors", "Managing Committee"), titles);
    }

    @Test
    public void residentsDirectoryListsTheStandInsResidents() {
        ContactInfoActivity info = openModule("resident@example.com", 1);
        waitForRows(info, "A", "Asha Admin / A 101", "R", "Ravi Resident / B 201", "Rita Resident / A 102");
    }

    @Test
    public void aContactListThatCouldNotBeReadIsAskedForAgain() {
        String[] residentRows = {"A", "Asha Admin / A 101", "R", "Ravi Resident / B 201", "Rita Resident / A 102"};
        ContactInfoActivity residents = openModule("resident@example.com", 1);
        // Both lists are left to settle first so the stored read times are final before they are
        // recorded below.
        waitForSettledRows(residents, residentRows);
        ContactInfoActivity staff = openModule("resident@example.com", 3);
        waitForSettledRows(staff, "Plumber", "Wasim Worker");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is returned only when a key was never written.
        long residentsRead = prefs.getLong("residentContactTimestamp", -1), staffRead = prefs.getLong("staffContactTimestamp", -1);
        // a row without its second email is one that the app cannot read
        server.store.user(10).remove("personEmail2");
        server.store.user(3).remove("personEmail2");
        // Reopened from the same intent, the list must still show the earlier rows although the
        // server now returns an unreadable row.
        waitForSettledRows(Robolectric.buildActivity(ContactInfoActivity.class, residents.getIntent()).setup().get(), residentRows);
        ContactInfoActivity staffAgain = Robolectric.buildActivity(ContactInfoActivity.class, staff.getIntent()).setup().get();
        waitForSettledRows(staffAgain, "Plumber", "Wasim Worker");
        // Pending background work is run out before the final checks, so a late empty-state flip
        // or timestamp write would be caught.
        afterEarlierTasks();
        waitFor(() -> true);
        assertEquals(View.GONE, staffAgain.findViewById(R.id.noItemLayout).getVisibility());
        // Unchanged times mean the unreadable replies did not overwrite the stored read time of
        // either list.
        assertEquals(residentsRead, prefs.getLong("residentContactTimestamp", -1));
        assertEquals(staffRead, prefs.getLong("staffContactTimestamp", -1));
    }

    @Test
    public void committeeDirectoryListsAdminsThenManagers() {
        ContactInfoActivity info = openModule("resident@example.com", 4);
        // Committee rows are grouped with the "Admin" header ahead of "Manager".
        waitForRows(info, "Admin", "Asha Admin", "Manager", "Manoj Manager");
    }

    @Test
    public void staffDirectoryListsStaffByCategory() {
        waitForRows(openModule("resident@example.com", 3), "Plumber", "Wasim Worker");
    }

    @Test
    public void residentCardShowsFlatsAndTextsTheTappedNumber() {
        ContactInfoActivity info = openModule("resident@example.com", 1);
        waitForRows(info, "A", "Asha Admin / A 101", "R", "Ravi Resident / B 201", "Rita Resident / A 102");
        ContactDetailsActivity card = openRow(info, "Ravi Resident", ContactDetailsActivity.class);
        assertEquals("Ravi Resident", ((Toolbar) card.findViewById(R.id.contact_detail_toolbar)).getTitle().toString());
        // flatTV shows the first flat; further flats are added as children of flat_info_layout,
        // and the last one here must be "A 101", so this contact holds two flats.
        assertEquals("B 201", text(card, R.id.flatTV));
        LinearLayout flats = card.findViewById(R.id.flat_info_layout);
        assertEquals("A 101", ((TextView) flats.getChildAt(flats.getChildCount() - 1).findViewById(R.id.flat_item_tv)).getText().toString());
        // The given-review card stays hidden on a resident's card.
        assertEquals(View.GONE, card.findViewById(R.id.givenReviewCard).getVisibility());

        View second = card.findViewById(R.id.mobileNumberTV2);
        // The tap lands two pixels inside the right edge of the second number, and the test
        // expects that to start an sms: intent for it.
        tap(second, second.getWidth() - 2);
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals("sms:9000000110", sms.getDataString());
    }

    /** The reviewers and titles the reviews screen lists. */
    private static List<String> reviews(ReviewDetailActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        List<String> reviews = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.personName);
            // Only review rows carry personName; other children are skipped.
            if (name != null)
                reviews.add(name.getText() + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.reviewTitle)).getText());
        }
        return reviews;
    }

    /** Opens a staff or vendor list holding one contact (its category, then its name) and the contact's card. */
    private ContactDetailsActivity openCard(String email, int moduleId, String category, String name) {
        ContactInfoActivity info = openModule(email, moduleId);
        // Exactly two rows are required: the category header, then the one contact.
        waitForRows(info, category, name);
        return openRow(info, name, ContactDetailsActivity.class);
    }

    /** Taps "View more reviews" once the card has drawn its ratings, and waits for the reviews listed. */
    private void waitForAllReviews(ContactDetailsActivity card, String... expected) {
        // A non-empty total count shows the ratings have been drawn; the more-reviews tap is made
        // only after that.
        waitFor(() -> text(card, R.id.totalRating).length() > 0);
        card.findViewById(R.id.more_review_tv).performClick();
        ReviewDetailActivity all = Robolectric.buildActivity(ReviewDetailActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        waitFor(() -> reviews(all).equals(Arrays.asList(expected)));
    }

    @Test
    public void staffCardLeadsToAllReviewsOfTheStaffMember() {
        ContactDetailsActivity card = openCard("resident@example.com", 3, "Plumber", "Wasim Worker");
        assertEquals(View.GONE, card.findViewById(R.id.giveReviewCard).getVisibility());
        waitForAllReviews(card, "Ravi Resident: Tap fixed");
        // One five-star review gives a total of "1" and an average of "5.0".
        assertEquals("1", text(card, R.id.totalRating));
        assertEquals("5.0", text(card, R.id.averageRating));
    }

    @Test
    public void staffCardShowsTheMobileNumberAndTextsIt() {
        ContactDetailsActivity card = openCard("resident@example.com", 3, "Plumber", "Wasim Worker");
        View mobile = card.findViewById(R.id.mobileNumberTV);
        assertTrue(mobile.isShown());
        assertEquals("9000000003", text(card, R.id.mobileNumberTV));
        tap(mobile, mobile.getWidth() - 2);
        assertEquals("sms:9000000003", shadowOf(card).getNextStartedActivity().getDataString());
    }

    @Test
    public void staffCardStillShowsTheContactWhenRecreated() {
        Intent opened = openCard("resident@example.com", 3, "Plumber", "Wasim Worker").getIntent();
        // recreate() destroys and rebuilds the activity from the same intent and saved state; the
        // number must still be shown afterwards.
        ContactDetailsActivity card = Robolectric.buildActivity(ContactDetailsActivity.class, opened).setup().recreate().get();
        assertEquals("9000000003", text(card, R.id.mobileNumberTV));
    }

    @Test
    public void workerTypeOneIsVendorsInTheListButStaffInTheReviews() {
        // Module 2 is the Vendors list, yet its card leads to the same review screen used for
        // staff.
        ContactDetailsActivity card = openCard("resident@example.com", 2, "Grocery", "Vijay Vendor");
        assertEquals(View.VISIBLE, card.findViewById(R.id.given_feedback_layout).getVisibility());
        waitForAllReviews(card, "Rita Resident: Quick delivery");
    }

    /** The stand-in's rating of the vendor (5) by a user. */
    private JsonObject givenBy(int personId) {
        // Scans every ratings entry in the server store and returns the first match for person 5,
        // or null when none exists.
        for (JsonElement e : server.store.list("ratings"))
            if (e.getAsJsonObject().get("personId").getAsInt() == 5 && e.getAsJsonObject().get("byPersonId").getAsInt() == personId)
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void ratingAVendorAddsTheReviewAndChangesItsTotals() {
        ContactDetailsActivity card = openCard("resident2@example.com", 2, "Grocery", "Vijay Vendor");
        assertEquals(View.VISIBLE, card.findViewById(R.id.giveReviewCard).getVisibility());
        assertEquals("Ravi Resident", text(card, R.id.userName));
        ((RatingBar) card.findViewById(R.id.ratingBarGivingReview)).setRating(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Neutral", ((TextView) dialog.findViewById(R.id.rating_text_dialog)).getText().toString());
        ((EditText) dialog.findViewById(R.id.title_et_dialog)).setText("Fair prices");
        ((EditText) dialog.findViewById(R.id.description_et_dialog)).setText("Good but slow.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The total goes from 1 to 2; the average of "3.5" follows from the earlier four-star
        // review: (4 + 3) / 2 = 3.5.
        waitFor(() -> text(card, R.id.totalRating).equals("2"));
        assertEquals("3.5", text(card, R.id.averageRating));
        assertEquals("Fair prices", text(card, R.id.reviewTitle));
        assertEquals(View.GONE, card.findViewById(R.id.giveReviewCard).getVisibility());
        // The new rating is stored under byPersonId 10, the id this test expects for the logged-in
        // user.
        assertEquals(3, givenBy(10).get("ratingStar").getAsInt());
        assertEquals("Good but slow.", givenBy(10).get("ratingText").getAsString());
    }

    @Test
    public void afterRatingAVendorTheListReloadsAndTheCardShowsTheReview() {
        ContactInfoActivity info = openModule("resident2@example.com", 2);
        waitForRows(info, "Grocery", "Vijay Vendor");
        ContactDetailsActivity card = openRow(info, "Vijay Vendor", ContactDetailsActivity.class);
        ((RatingBar) card.findViewById(R.id.ratingBarGivingReview)).setRating(4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(card, R.id.totalRating).equals("2"));
        card.onBackPressed();
        // Robolectric does not pass results between activities on its own, so the card's result is
        // handed to the list by hand to trigger its reload.
        shadowOf(info).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // the list shows the vendor's new total once it has reloaded
        waitFor(() -> {
            for (int i = 0; i < list(info).getChildCount(); i++) {
                TextView total = list(info).getChildAt(i).findViewById(R.id.totalRating);
                // The list shows each total in parentheses, so "(2)" marks the vendor row after
                // the reload.
                if (total != null && total.getText().toString().equals("(2)"))
                    return true;
            }
            return false;
        });
        ContactDetailsActivity again = openRow(info, "Vijay Vendor", ContactDetailsActivity.class);
        // After the reload the card opened from the list no longer offers a rating to this user.
        assertEquals(View.GONE, again.findViewById(R.id.giveReviewCard).getVisibility());
        waitFor(() -> text(again, R.id.totalRating).equals("2"));
    }

    @Test
    public void theRatingDialogKeepsAtLeastOneStar() {
        ContactDetailsActivity card = openCard("resident2@example.com", 2, "Grocery", "Vijay Vendor");
        ((RatingBar) card.findViewById(R.id.ratingBarGivingReview)).setRating(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RatingBar stars = dialog.findViewById(R.id.ratingBar_dialog);
        stars.setRating(0);
        // Setting zero stars is pushed back to one, and the label follows the clamped value.
        assertEquals(1f, stars.getRating(), 0);
        assertEquals("Extremely Unsatisfied", ((TextView) dialog.findViewById(R.id.rating_text_dialog)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(card, R.id.totalRating).equals("2"));
        // The server stores the clamped value, 1, not the 0 that was set.
        assertEquals(1, givenBy(10).get("ratingStar").getAsInt());
    }

    private static void search(ContactInfoActivity info, String query) {
        Toolbar toolbar = info.findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search))).setQuery(query, false);
    }

    @Test
    public void searchMatchesNameThenFlatThenVehicle() {
        ContactInfoActivity info = openModule("resident@example.com", 1);
        waitForSettledRows(info, "A", "Asha Admin / A 101", "R", "Ravi Resident / B 201", "Rita Resident / A 102");
        // Matching ignores case: "RAVI" finds one name.
        search(info, "RAVI");
        waitForRows(info, "R", "Ravi Resident / B 201");
        // "a 10" matches no name but two flats, "A 101" and "A 102", each under its own header.
        search(info, "a 10");
        waitForRows(info, "A", "Asha Admin / A 101", "R", "Rita Resident / A 102");
        // "ab 12" appears in no shown name or flat, so the row is expected to match on a field the
        // list does not display.
        search(info, "ab 12");
        waitForRows(info, "R", "Rita Resident / A 102");
        search(info, "nobody");
        waitForRows(info);
        // With no match the empty layout shows and its text names the residents module.
        assertEquals(View.VISIBLE, info.findViewById(R.id.noItemLayout).getVisibility());
        assertEquals("No Resident Found", text(info, R.id.defualt_text));
        search(info, "");
        waitForRows(info, "A", "Asha Admin / A 101", "R", "Ravi Resident / B 201", "Rita Resident / A 102");
    }

    @Test
    public void staffListOpensTheSkillPicker() {
        ContactInfoActivity info = openModule("resident@example.com", 3);
        // The menu tap must start the picker for a result with request code
        // SkillCategoryListActivity.ACTION.
        shadowOf(info).clickMenuItem(R.id.action_pick_list);
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(SkillCategoryListActivity.ACTION, started.requestCode);
        SkillCategoryListActivity picker = Robolectric.buildActivity(SkillCategoryListActivity.class, started.intent).setup().get();
        RecyclerView skills = picker.findViewById(R.id.my_recycler_view);
        waitFor(() -> skills.getChildCount() == 3);
        assertEquals("Plumber(Maintenance)", ((TextView) skills.getChildAt(0).findViewById(R.id.tvName)).getText().toString().trim());
        shadowOf(picker).clickMenuItem(R.id.action_send);
        // Sending with nothing checked shows a dialog instead of returning a result.
        waitForDialog("Please select at least one skill.");
        skills.getChildAt(1).findViewById(R.id.chkSelected).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_send);
        // The picker returns result code 3 and the checked names as a JSON array string.
        assertEquals(3, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("[\"Electrician(Maintenance)\"]", result.getStringExtra("selectedNameList"));
        // Once the result reaches the list, the next picker launch carries the picked skill's id,
        // so the list keeps the selection.
        shadowOf(info).receiveResult(started.intent, 3, result);
        shadowOf(info).clickMenuItem(R.id.action_pick_list);
        assertEquals("[2]", shadowOf(info).getNextStartedActivityForResult().intent.getStringExtra("selectIdList"));
    }
}
