/*
 * Tests the login flow against the test server. It covers reaching login from the launcher,
 * pointing the app at a server through a hidden picker, the state a successful login stores, the
 * gate choice for a gatekeeper, forgot password, field validation, refused accounts and resending
 * an activation link. logInExpectingDialog is shared by the tests that expect a refusal dialog.
 * Most checks read the default shared preferences or the server store.
 */
package com.alnora.myapartment.loginscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LogInTest extends AppTestBase {

    /**
     * Login state is kept in the default shared preferences, which the tests read directly.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void launcherOffersLoginAndResidentLogsInThroughThePicker() throws Exception {
        // The entry screen is resolved from the package manager's launch intent, so the test does
        // not fix which class the launcher opens.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity welcome = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        welcome.findViewById(R.id.btn_welcome_login).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());

        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, next).setup().get();
        // Slot 3 gets a known value first, so the wait below ends only when the address dialog has
        // replaced it.
        Utility.URLList[3] = "http://127.0.0.1:8080/";
        // A long click on the heading opens the server picker. Choosing row 3 then opens a dialog
        // for typing that slot's address.
        login.findViewById(R.id.heading_logIn_Screen).performLongClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = picker.getListView();
        // performItemClick needs a row view, so getView builds the row for position 3, which is
        // also passed as the position and the id.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        AlertDialog address = (AlertDialog) ShadowDialog.getLatestDialog();
        find(address.getWindow().getDecorView(), EditText.class).setText(server.baseUrl());
        address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Utility.URLList[3].equals(server.baseUrl()));
        // Saving the picker's position in preferences keeps the chosen server for later starts.
        assertEquals(3, prefs().getInt("selectedUrlPosition", 0));

        ((EditText) login.findViewById(R.id.input_email)).setText("resident@example.com");
        ((EditText) login.findViewById(R.id.input_password)).setText("pass1234");
        // The login goes to the server address set just above.
        login.findViewById(R.id.btn_login).performClick();
        Intent home = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The resident is user 4 with role 8. The server's session for the stored session id
        // belongs to person 4, the user info holds a string from the user's record, and no
        // password is kept in preferences.
        assertEquals(4, Utility.getUserId(context));
        assertEquals(8, Utility.getRoleId(context));
        assertEquals(4, server.store.sessionUser(Utility.getPreferredSessionId(context)).get("personId").getAsInt());
        assertTrue(Utility.getUserInfo(context).contains("MH 12 AB 1234"));
        assertFalse(prefs().contains("user_password"));
        Robolectric.buildActivity(MainActivity.class, home).setup();
    }

    @Test
    public void loggedInUserStartsAtHome() {
        // With a login already stored, WelcomeScreen forwards straight to MainActivity and
        // finishes itself.
        logIn("resident@example.com", "pass1234");
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void gatekeeperPicksAGateThenGoesHome() {
        Intent next = logIn("gate@example.com", "pass1234");
        // For the gate account, logIn returns a ResourceList intent instead of the home intent.
        assertEquals(ResourceList.class.getName(), next.getComponent().getClassName());
        ResourceList resources = Robolectric.buildActivity(ResourceList.class, next).setup().get();
        ListView list = resources.findViewById(R.id.child_resourceList);
        // The list fills in the background. The wait ends when both gates are in the adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking row 0 saves the gate flag, resourceId 1 and isChild as the string "1", then
        // starts home.
        assertTrue(prefs().getBoolean("gate", false));
        assertEquals(1, prefs().getInt("resourceId", 0));
        assertEquals("1", prefs().getString("isChild", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(resources).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsANewOne() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        useStandIn();
        ((EditText) login.findViewById(R.id.input_email)).setText("resident@example.com");
        login.findViewById(R.id.forgot_password).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("New password has been sent to your email id.");
        // The server has replaced the password, and its first outgoing message is addressed to the
        // user's email.
        assertFalse(server.store.userByLogin("resident@example.com").get("password").getAsString().equals("pass1234"));
        assertTrue(server.store.outbox.get(0).startsWith("resident@example.com"));
    }

    @Test
    public void fieldErrors() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        EditText email = login.findViewById(R.id.input_email), password = login.findViewById(R.id.input_password);
        TextInputLayout emailLayout = login.findViewById(R.id.layoutinput_email), passwordLayout = login.findViewById(R.id.layoutinput_password);
        // With both fields empty, the email layout shows the invalid-email message and the
        // password layout shows the empty-password message.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.email_invalid_message), emailLayout.getError().toString());
        assertEquals(login.getString(R.string.password_empty_message), passwordLayout.getError().toString());
        // Nine digits count as a mobile number that is too short, so this field takes a mobile
        // number as well as an email. A five-character password is refused as invalid.
        email.setText("900000000");
        password.setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.mobile_invalid_message), emailLayout.getError().toString());
        assertEquals(login.getString(R.string.password_invalid_message), passwordLayout.getError().toString());
        email.setText("not-an-email");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.email_invalid_message), emailLayout.getError().toString());
        // A failed check leaves the login button enabled for another try.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        // The first login uses a mobile number. A wrong password and an unknown email get the same
        // message. Pending and blocked accounts get messages of their own.
        logInExpectingDialog("9000000004", "wrongpass", "The email and password don't match.");
        logInExpectingDialog("nobody@example.com", "pass1234", "The email and password don't match.");
        logInExpectingDialog("pending@example.com", "pass1234", "Your account is not yet approved.");
        logInExpectingDialog("blocked@example.com", "pass1234", "please contact your administrator");
        // After every refusal, no user id is stored, so the id still reads -1.
        assertEquals(-1, Utility.getUserId(context));
    }

    @Test
    public void inactiveAccountCanResendItsActivationLink() {
        LogInActivity login = logInExpectingDialog("inactive@example.com", "pass1234", "To resend activation link");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("Activation link has been sent to your email id.");
        assertTrue(server.store.outbox.get(0).startsWith("inactive@example.com"));
    }

    /**
     * Builds a new login screen, submits the given credentials, and waits until a dialog with the
     * message is showing. It returns the screen so callers can act on that dialog.
     */
    private LogInActivity logInExpectingDialog(String email, String password, String message) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        useStandIn();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Dialog dialog = waitForDialog(message);
        assertTrue(dialog.isShowing());
        return login;
    }
}
