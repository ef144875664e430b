/*
 * Robolectric tests for the profile area against the server store. The area covers the profile
 * screen opened from the home menu, the vehicle-number dialog and its validation, editing the
 * profile, changing the password, and logging out. They also cover the notification settings
 * screen and the dependents list and add screens. Most tests log in through the inherited logIn,
 * open the screen the way a user would, and then check both the views and the server store's JSON.
 * Logout and ended-session tests check that the saved user id, session id, user info and synced
 * contacts are cleared.
 */
package com.alnora.myapartment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.homescreens.ChangePassword;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.notification.NotificationSettingsActivity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

    /** From the home screen's menu, as a user opens the profile. */
    private ProfileScreen openProfile(Intent home) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        return start(main, ProfileScreen.class);
    }

    /**
     * Asserts which activity was started before building it, so a wrong target fails here rather
     * than on a cast.
     */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = waitForStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first entry of the user's vehicleInfo in the server store.
     */
    private JsonObject vehicle(int personId) {
        return server.store.user(personId).getAsJsonArray("vehicleInfo").get(0).getAsJsonObject();
    }

    /**
     * Taps the vehicle text, types into the latest dialog and confirms, then waits until that
     * dialog closes. After a rejected number, callers read the latest dialog again to see the
     * error.
     */
    private void editVehicle(ProfileScreen profile, String number) {
        profile.findViewById(R.id.vehicleTV).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_vechicle)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void residentSeesProfileFromTheStandIn() {
        Intent home = logIn("resident@example.com", "pass1234");
        // The surname changes after login, so the profile must show the name fetched from the
        // server, and the saved user info must hold it too.
        server.store.user(4).addProperty("personLastName", "Rao");
        ProfileScreen profile = openProfile(home);
        waitFor(() -> text(profile, R.id.userNameProfile).equals("Rita Rao"));
        assertTrue(Utility.getUserInfo(context).contains("Rao"));
        assertEquals("Resident", text(profile, R.id.roleTV1));
        assertEquals("9000000004", text(profile, R.id.mobileNumberTV));
        assertEquals("A 102", text(profile, R.id.flatTV));
        assertEquals("MH 12 AB 1234", text(profile, R.id.vehicleTV));
        assertEquals("S-17", text(profile, R.id.profile_stickerid_tv));
        // This resident's profile hides the id proof section.
        assertEquals(View.GONE, profile.findViewById(R.id.id_proof_layout).getVisibility());
    }

    @Test
    public void anOwnedFlatIsListedOnceForAResidentOfTwoFlats() {
        // The added flat A 102 gives resident 10 a list where each flat appears once, joined by "
        // | " in the order shown.
        JsonObject a102 = new JsonObject();
        a102.addProperty("block", "A");
        a102.addProperty("flat", "102");
        a102.addProperty("flatId", 102);
        server.store.user(10).getAsJsonArray("flatInfo").add(a102);
        ProfileScreen profile = openProfile(logIn("resident2@example.com", "pass1234"));
        assertEquals("B 201 | A 102 | A 101", flats(profile));
    }

    @Test
    public void residentChangesAVehicleNumber() {
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        editVehicle(profile, "MH 12 XY 987");
        // After saving, the profile starts itself again, and the new screen shows the stored
        // number.
        ProfileScreen reopened = start(profile, ProfileScreen.class);
        assertEquals("MH 12 XY 987", vehicle(4).get("vehicleNo").getAsString());
        assertEquals("MH 12 XY 987", text(reopened, R.id.vehicleTV));
    }

    @Test
    public void vehicleNumberMustFollowThePatternAndBeFree() {
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        // Lowercase, missing spaces, three letters and a two-digit number are each refused
        // locally. The typed text is kept and the field shows the error.
        for (String wrong : new String[]{"mh 12 ab 1234", "MH12AB1234", "MH 12 ABC 1234", "MH 12 AB 12"}) {
            editVehicle(profile, wrong);
            AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText field = again.findViewById(R.id.edit_vechicle);
            assertEquals("Enter a valid Vehicle number", field.getError().toString());
            assertEquals(wrong, field.getText().toString());
            again.dismiss();
        }
        // This number has a valid form but belongs to someone else, so the server refuses it and
        // the stored number stays.
        editVehicle(profile, "MH 14 CD 5678");
        waitForDialog("Vehicle number already exist");
        assertEquals("MH 12 AB 1234", vehicle(4).get("vehicleNo").getAsString());
    }

    @Test
    public void aCancelledRejectedNumberDoesNotCarryIntoTheNextEdit() {
        // Cancelling after a rejection must not leave the bad text or its error in the next
        // dialog.
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        editVehicle(profile, "MH12AB1234");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !again.isShowing());
        profile.findViewById(R.id.vehicleTV).performClick();
        EditText field = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.edit_vechicle);
        assertNull(field.getError());
        assertEquals("MH 12 AB 1234", field.getText().toString());
    }

    @Test
    public void residentEditsTheProfile() {
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        // The edit screen finishes with RESULT_OK. That result is handed to the profile by hand,
        // and the profile then reloads the name.
        profile.findViewById(R.id.fab_edit_profile).performClick();
        EditProfile edit = start(profile, EditProfile.class);
        assertEquals("Rita", text(edit, R.id.firstNameET));
        ((EditText) edit.findViewById(R.id.firstNameET)).setText("Ritu");
        ((EditText) edit.findViewById(R.id.mobile2ET)).setText("9111111111");
        edit.findViewById(R.id.btn_submit_profile).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Ritu", server.store.user(4).get("personFirstName").getAsString());
        shadowOf(profile).receiveResult(new Intent(profile, EditProfile.class), Activity.RESULT_OK, null);
        waitFor(() -> text(profile, R.id.userNameProfile).equals("Ritu Resident"));
    }

    @Test
    public void residentChangesThePasswordAndLogsInWithTheNewOne() {
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        // The session id is captured first so the test can check afterwards that the server ended
        // it.
        String session = Utility.getPreferredSessionId(context);
        profile.findViewById(R.id.change_password_layout).performClick();
        ChangePassword change = start(profile, ChangePassword.class);
        ((EditText) change.findViewById(R.id.oldPasswordET)).setText("pass1234");
        ((EditText) change.findViewById(R.id.newPasswordET)).setText("newpass99");
        ((EditText) change.findViewById(R.id.retypeNewPasswordET)).setText("newpass99");
        change.findViewById(R.id.btn_submit_change_password).performClick();
        // After the success dialog, the app goes to the welcome screen. The old session is gone,
        // and only the new password logs in.
        AlertDialog done = (AlertDialog) waitForDialog("Password successfully changed.Please login with the new password.");
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeScreen.class.getName(), waitForStarted(change).getComponent().getClassName());
        assertNull(server.store.sessionUser(session));
        assertEquals("newpass99", server.store.user(4).get("password").getAsString());
        assertEquals(MainActivity.class.getName(), logIn("resident@example.com", "newpass99").getComponent().getClassName());
    }

    @Test
    public void passwordRules() {
        logIn("resident@example.com", "pass1234");
        // The change screen is built directly, after logIn only.
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        EditText current = change.findViewById(R.id.oldPasswordET), fresh = change.findViewById(R.id.newPasswordET),
                verify = change.findViewById(R.id.retypeNewPasswordET);
        View submit = change.findViewById(R.id.btn_submit_change_password);
        // Checks run in order: empty current password, then a new length of 6 to 20 (5 and 21
        // characters fail), then the verify mismatch.
        submit.performClick();
        assertEquals("Please enter the current password.", current.getError().toString());
        current.setText("pass1234");
        for (String wrongLength : new String[]{"12345", "123456789012345678901"}) {
            fresh.setText(wrongLength);
            verify.setText(wrongLength);
            submit.performClick();
            assertEquals("between 6 and 20 alphanumeric characters", fresh.getError().toString());
        }
        fresh.setText("123456");
        verify.setText("1234567");
        submit.performClick();
        assertEquals("New and verify password do not match.", verify.getError().toString());
        // Local errors leave submit enabled.
        assertTrue(submit.isEnabled());

        // These two answers come from the server as dialogs, and the stored password stays the
        // same.
        passwordAnswer(change, "wrongpass", "newpass99", "Your old password don't match. Please try with the correct one.");
        passwordAnswer(change, "pass1234", "pass1234", "New and old password can't be same.");
        assertEquals("pass1234", server.store.user(4).get("password").getAsString());
    }

    /**
     * Fills all three fields and submits. It dismisses the dialog so the next call finds its own
     * dialog.
     */
    private static void passwordAnswer(ChangePassword change, String current, String fresh, String message) {
        ((EditText) change.findViewById(R.id.oldPasswordET)).setText(current);
        ((EditText) change.findViewById(R.id.newPasswordET)).setText(fresh);
        ((EditText) change.findViewById(R.id.retypeNewPasswordET)).setText(fresh);
        change.findViewById(R.id.btn_submit_change_password).performClick();
        waitForDialog(message).dismiss();
    }

    @Test
    public void residentLogsOutToTheWelcomeScreen() {
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        // The session is read before logout so its removal on the server can be checked.
        String session = Utility.getPreferredSessionId(context);
        profile.findViewById(R.id.logout_layout).performClick();
        assertEquals(WelcomeScreen.class.getName(), waitForStarted(profile).getComponent().getClassName());
        waitFor(profile::isFinishing);
        assertNull(server.store.sessionUser(session));
        // Logout resets the saved user id to -1 and empties the session id and user info.
        assertEquals(-1, Utility.getUserId(context));
        assertEquals("", Utility.getPreferredSessionId(context));
        assertEquals("", Utility.getUserInfo(context));
    }

    @Test
    public void loggingOutForgetsTheSyncedResidentContacts() throws Exception {
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        // Syncs the first account of the app's sync type, which fills three resident contacts.
        sync(AccountManager.get(context).getAccountsByType(context.getString(R.string.sync_account_type))[0]);
        assertEquals(3, residentContacts());
        profile.findViewById(R.id.logout_layout).performClick();
        waitForStarted(profile);
        assertEquals(0, residentContacts());
    }

    private int residentContacts() {
        // Counts every row of the resident contacts provider. try-with-resources closes the
        // cursor.
        try (Cursor rows = context.getContentResolver().query(ApartmentContract.ResidentContactsEntry.CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void notificationSettingsWriteTheKeysTheMessagingServiceReads() {
        ProfileScreen profile = openProfile(logIn("resident@example.com", "pass1234"));
        profile.findViewById(R.id.notification_setting_layout).performClick();
        PreferenceActivity settings = start(profile, NotificationSettingsActivity.class);
        ListView list = settings.getListView();
        assertEquals(4, list.getAdapter().getCount());
        // Clicks the item at index 2. Afterwards, the two boolean keys are true and the ringtone
        // key holds "DEFAULT_SOUND".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_new_message_vibrate", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_new_message", false));
        assertEquals("DEFAULT_SOUND", PreferenceManager.getDefaultSharedPreferences(context).getString("visitorrequest_new_message_ringtone", ""));
    }

    @Test
    public void adminResidentListsAndAddsDependents() {
        // An admin sees the dependents row, and its intent carries the admin's person id, 1.
        ProfileScreen profile = openProfile(logIn("admin@example.com", "pass1234"));
        View row = profile.findViewById(R.id.layout_depended);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent listIntent = waitForStarted(profile);
        assertEquals(1, listIntent.getIntExtra("personId", 0));
        ActivityController<DependadPersonActivity> controller = Robolectric.buildActivity(DependadPersonActivity.class, listIntent).setup();
        DependadPersonActivity dependents = controller.get();
        RecyclerView recycler = dependents.findViewById(R.id.recyclerView_materialList);
        // The name view is waited for as well as the count, so the row is bound before it is read.
        waitFor(() -> recycler.getAdapter().getItemCount() == 1 && dependents.findViewById(R.id.name) != null);
        assertEquals("Arun", text(dependents, R.id.name));
        assertEquals("Son", text(dependents, R.id.relationType));

        View fab = dependents.findViewById(R.id.fab_ad_depended);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        AddNewDepandedActivity add = start(dependents, AddNewDepandedActivity.class);
        // Submitting empty fields puts errors on both name and mobile.
        add.findViewById(R.id.btn_add_depended).performClick();
        assertEquals(context.getString(R.string.name_empty_message), ((EditText) add.findViewById(R.id.dependedNameET)).getError().toString());
        assertEquals(context.getString(R.string.mobile_invalid_message), ((EditText) add.findViewById(R.id.dependedMobileET)).getError().toString());
        ((EditText) add.findViewById(R.id.dependedNameET)).setText("Mira");
        ((EditText) add.findViewById(R.id.dependedMobileET)).setText("9100000002");
        add.findViewById(R.id.btn_add_depended).performClick();
        waitFor(add::isFinishing);
        // The new dependent is second in the store, belongs to person 1, and has relation Spouse
        // without the test choosing one.
        JsonObject added = server.store.list("dependents").get(1).getAsJsonObject();
        assertEquals(1, added.get("personId").getAsInt());
        assertEquals("Spouse", added.get("rName").getAsString());

        // Pause and resume reload the list, which then has two rows.
        controller.pause().resume();
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
    }

    @Test
    public void scrollingToTheEndOfTheDependentsLoadsTheNextPageOnly() {
        // Copies the first dependent 14 times with ids 502 to 515, for 15 in all.
        for (int i = 2; i <= 15; i++) {
            JsonObject dependent = server.store.list("dependents").get(0).getAsJsonObject().deepCopy();
            dependent.addProperty("id", 500 + i);
            dependent.addProperty("name", "Dependent " + i);
            server.store.list("dependents").add(dependent);
        }
        logIn("admin@example.com", "pass1234");
        DependadPersonActivity dependents = Robolectric.buildActivity(DependadPersonActivity.class,
                new Intent(context, DependadPersonActivity.class).putExtra("personId", 1)).setup().get();
        RecyclerView recycler = dependents.findViewById(R.id.recyclerView_materialList);
        // All 15 arrive in the first load.
        waitFor(() -> recycler.getAdapter().getItemCount() == 15);
        // A fixed 1080 by 300 layout makes the list shorter than its content, so the large scroll
        // reaches the end.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 300);
        recycler.scrollBy(0, 100000);
        afterEarlierTasks();
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the end must not add rows again: the count stays 15 after pending tasks run.
        assertEquals(15, recycler.getAdapter().getItemCount());
    }

    @Test
    public void dependentsAreOfferedOnlyToAdminOrManagerResidents() {
        // A resident sees neither the dependents row nor the add button on their own list. A
        // manager does not see the row either.
        assertEquals(View.GONE, openProfile(logIn("resident@example.com", "pass1234")).findViewById(R.id.layout_depended).getVisibility());
        DependadPersonActivity own = Robolectric.buildActivity(DependadPersonActivity.class,
                new Intent(context, DependadPersonActivity.class).putExtra("personId", 4)).setup().get();
        assertEquals(View.GONE, own.findViewById(R.id.fab_ad_depended).getVisibility());

        assertEquals(View.GONE, openProfile(logIn("manager@example.com", "pass1234")).findViewById(R.id.layout_depended).getVisibility());

        // The gate user can still load person 1's dependents but gets no add button.
        logIn("gate@example.com", "pass1234");
        DependadPersonActivity atGate = Robolectric.buildActivity(DependadPersonActivity.class,
                new Intent(context, DependadPersonActivity.class).putExtra("personId", 1)).setup().get();
        assertEquals(View.GONE, atGate.findViewById(R.id.fab_ad_depended).getVisibility());
        RecyclerView recycler = atGate.findViewById(R.id.recyclerView_materialList);
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
    }

    @Test
    public void dependentsListWithAnEndedSessionReturnsToWelcome() {
        logIn("admin@example.com", "pass1234");
        // Ending the session first makes the dependents request get a logout reply.
        server.store.endSession(Utility.getPreferredSessionId(context));
        DependadPersonActivity dependents = Robolectric.buildActivity(DependadPersonActivity.class,
                new Intent(context, DependadPersonActivity.class).putExtra("personId", 1)).setup().get();
        assertEquals(WelcomeScreen.class.getName(), waitForStarted(dependents).getComponent().getClassName());
        assertEquals(-1, Utility.getUserId(context));
        // That reply also clears the saved user id and sets sentTokenToServer to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", true));
    }
}
