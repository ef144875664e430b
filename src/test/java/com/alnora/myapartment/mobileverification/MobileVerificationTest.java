/*
 * Tests signing up and verifying a mobile number by one-time code. The sign-up dialog on the
 * launcher screen starts MobileVerificationActivity with the number. The codes are read from the
 * server store's outbox, and verify types a code and submits it. signUp keeps the launcher screen
 * and the verification intent in fields, so tests can return the screen's result to the launcher
 * or open the same screen again.
 */
package com.alnora.myapartment.mobileverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.loginscreens.RegistrationDetailModel;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class MobileVerificationTest extends AppTestBase {

    /**
     * Set by signUpForm. Later it receives the verification result and shows which activity was
     * started.
     */
    private WelcomeScreen welcome;
    /**
     * Kept so the result can be sent back to the launcher and the same screen opened again with
     * the same extras.
     */
    private Intent verificationIntent;

    private AlertDialog signUpForm() {
        welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        welcome.findViewById(R.id.btn_welcome_sign_up).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Signs up on the launcher screen and opens the verification screen it starts. */
    private MobileVerificationActivity signUp(String mobile) {
        AlertDialog form = signUpForm();
        type(form.getWindow().getDecorView(), R.id.input_first_name, "Nina");
        type(form.getWindow().getDecorView(), R.id.input_last_name, "New");
        type(form.getWindow().getDecorView(), R.id.input_sign_up_email, "nina@example.com");
        type(form.getWindow().getDecorView(), R.id.input_mobile, mobile);
        type(form.getWindow().getDecorView(), R.id.input_sign_up_password, "secret12");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The form's positive button starts verification with the number under "mobile".
        verificationIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MobileVerificationActivity.class.getName(), verificationIntent.getComponent().getClassName());
        assertEquals(mobile, verificationIntent.getStringExtra("mobile"));
        return Robolectric.buildActivity(MobileVerificationActivity.class, verificationIntent).setup().get();
    }

    /** The OTP of the count-th SMS the stand-in sent, once it is sent. */
    private String otpSent(int count, String mobile) {
        List<String> outbox = server.store.outbox;
        // Waits until the outbox has exactly count entries. Each entry begins with the number, a
        // colon and a space.
        waitFor(() -> outbox.size() == count);
        assertTrue(outbox.get(count - 1).startsWith(mobile + ": "));
        // The greedy ".* " removes everything up to the last space, leaving the final word. For
        // example, "9123456780: 482913" becomes "482913".
        return outbox.get(count - 1).replaceAll(".* ", "");
    }

    private static void verify(MobileVerificationActivity verification, String otp) {
        type(verification.getWindow().getDecorView(), R.id.inputOtp, otp);
        // The screen's button under its content view submits the typed code.
        find(verification.findViewById(android.R.id.content), Button.class).performClick();
    }

    @Test
    public void signUpVerifiesTheMobileNumberByOtp() {
        MobileVerificationActivity verification = signUp("9123456780");
        verify(verification, otpSent(1, "9123456780"));
        AlertDialog done = (AlertDialog) waitForDialog("Mobile number verification done successfully.");
        // The OK result is set before the success dialog is dismissed. Dismissing the dialog then
        // finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(verification).getResultCode());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(verification::isFinishing);

        // Returning OK to the launcher makes it save the sign-up details. A new
        // RegistrationDetailModel reads them back, marked as verified.
        shadowOf(welcome).receiveResult(verificationIntent, Activity.RESULT_OK, null);
        RegistrationDetailModel saved = new RegistrationDetailModel(context);
        assertTrue(saved.getMobileVerified());
        assertEquals("Nina", saved.getFirstName());
        assertEquals("nina@example.com", saved.getEmailId());
        assertEquals("secret12", saved.getPassword());
    }

    @Test
    public void signUpFormChecksItsFields() {
        AlertDialog form = signUpForm();
        View root = form.getWindow().getDecorView();
        // The names are left empty, and email, mobile and password are each invalid, so all five
        // layouts show errors together.
        type(root, R.id.input_sign_up_email, "not-an-email");
        type(root, R.id.input_mobile, "91234");
        type(root, R.id.input_sign_up_password, "12345");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(welcome.getString(R.string.first_name_empty_message), error(root, R.id.layoutinput_first_name));
        assertEquals(welcome.getString(R.string.last_name_empty_message), error(root, R.id.layoutinput_last_name));
        assertEquals(welcome.getString(R.string.email_invalid_message), error(root, R.id.layoutinput_sign_up_email));
        assertEquals(welcome.getString(R.string.mobile_invalid_message), error(root, R.id.layoutinput_mobile));
        assertEquals(welcome.getString(R.string.password_invalid_message), error(root, R.id.layoutinput_sign_up_password));
        // Once the password is emptied, its error changes to the empty-password message. The form
        // stays open and nothing is started.
        type(root, R.id.input_sign_up_password, "");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(welcome.getString(R.string.password_empty_message), error(root, R.id.layoutinput_sign_up_password));
        assertTrue(form.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    private static String error(View root, int layoutId) {
        CharSequence error = ((TextInputLayout) root.findViewById(layoutId)).getError();
        // Returns null when the layout has no error set.
        return error == null ? null : error.toString();
    }

    @Test
    public void wrongOtpShowsTheServersMessage() {
        MobileVerificationActivity verification = signUp("9123456780");
        String otp = otpSent(1, "9123456780");
        // Picks a code sure to differ from the one sent.
        verify(verification, otp.equals("000000") ? "111111" : "000000");
        waitForDialog("The OTP you entered is incorrect.");
        // A wrong code leaves the result cancelled and the screen open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verification).getResultCode());
        assertFalse(verification.isFinishing());
    }

    @Test
    public void otpIsSentOnceAndResentOnlyAfterTheCountdown() {
        MobileVerificationActivity verification = signUp("9123456780");
        String first = otpSent(1, "9123456780");
        TextView counter = verification.findViewById(R.id.counter);
        waitFor(() -> counter.length() > 0); // the countdown starts when the app has the reply
        View resend = verification.findViewById(R.id.resend_otp);
        assertEquals(View.GONE, resend.getVisibility());
        // The resend link appears between 58 and 60 seconds of idle main-looper time after the
        // countdown starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Resending sends a second code and restarts the countdown, which hides the link again.
        resend.performClick();
        String second = otpSent(2, "9123456780");
        waitFor(() -> counter.length() > 0);
        assertEquals(View.GONE, resend.getVisibility());
        // The first code is stale after a resend. If both codes happen to be equal, "x" is used so
        // the entry is still wrong.
        verify(verification, first.equals(second) ? "x" : first);
        waitForDialog("The OTP you entered is incorrect.");

        // opened again for the same number, the screen sends none; a new number gets its own
        Robolectric.buildActivity(MobileVerificationActivity.class, verificationIntent).setup();
        // Running the main looper gives the reopened screen a chance to send. The outbox staying
        // at two shows it did not.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.store.outbox.size());
        // A different number gets a third code of its own.
        signUp("9123456781");
        otpSent(3, "9123456781");
    }
}
