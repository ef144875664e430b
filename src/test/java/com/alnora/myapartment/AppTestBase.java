package com.alnora.myapartment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alnora.myapartment.loginscreens.LogInActivity;
import com.alnora.myapartment.sync.ApartmentSyncAdapter;
import com.alnora.myapartment.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server for each test and drives the app's screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected Context context;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        useStandIn();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** What the login screen's picker leaves behind after "Local IP" with the stand-in's address. */
    protected void useStandIn() {
        Utility.URLList[3] = server.baseUrl();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("selectedUrlPosition", 3).commit();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until every AsyncTask started so far has run: they share one serial executor. */
    protected static void afterEarlierTasks() {
        AtomicBoolean reached = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
        waitFor(reached::get);
    }

    /** What a pull down does: the list shows it is refreshing, then the screen's listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** One sync pass as the framework runs it: onPerformSync on a thread of its own. */
    protected void sync(Account account) throws InterruptedException {
        String authority = context.getString(R.string.content_authority);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
        Thread thread = new Thread(() -> new ApartmentSyncAdapter(context, true)
                .onPerformSync(account, new Bundle(), authority, client, new SyncResult()));
        thread.start();
        thread.join(15000);
        client.close();
    }

    /** Logs in through the login screen and returns the intent of the screen it opens. */
    protected Intent logIn(String email, String password) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        useStandIn();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return waitForStarted(login);
    }

    /** Waits for a dialog whose message contains the text, and returns it. */
    protected static Dialog waitForDialog(String text) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && dialogText(d).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a Snackbar on the activity showing the text. */
    protected static void waitForSnackbar(Activity activity, String text) {
        waitFor(() -> {
            TextView shown = activity.findViewById(R.id.snackbar_text);
            return shown != null && shown.getText().toString().equals(text);
        });
    }

    /** The flats a screen lists: its flat view and the rows added after it, joined by " | ". */
    protected static String flats(Activity screen) {
        ViewGroup layout = screen.findViewById(R.id.flat_info_layout);
        List<String> shown = new ArrayList<>();
        for (int i = layout.indexOfChild(screen.findViewById(R.id.flatTV)); i < layout.getChildCount(); i++)
            shown.add(find(layout.getChildAt(i), TextView.class).getText().toString());
        return String.join(" | ", shown);
    }

    protected static String dialogText(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The first view of a type below root, depth first. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
