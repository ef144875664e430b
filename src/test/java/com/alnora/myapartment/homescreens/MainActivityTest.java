/*
 * Tests the resident's home screen after login. Grid items start the complaint and contact
 * screens, the second tab swaps the grid for a panel with about and support dialogs, and a logout
 * followed by a new login requests a fresh sync that refills the tables a ticket screen reads.
 * Every test builds MainActivity from the intent logIn returns.
 */
package com.alnora.myapartment.homescreens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.complain.ChangeStateActivity;
import com.alnora.myapartment.complain.ComplainActivity;
import com.alnora.myapartment.complain.ComplainDetailsScreen;
import com.alnora.myapartment.contact.ContactsActivity;
import com.alnora.myapartment.profile.ProfileScreen;
import com.alnora.myapartment.sync.ApartmentSyncAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeGridOpensComplaintsAndContacts() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        RecyclerView grid = home.findViewById(R.id.home_menu);
        // The RecyclerView must be measured and laid out before it creates item views. Without
        // this, findViewHolderForAdapterPosition has nothing to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // getNextStartedActivity takes each started intent off the queue, so the second check sees
        // only the start caused by the second click.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ComplainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ContactsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreTabShowsAboutAndSupport() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(1).select();
        assertEquals(View.VISIBLE, home.findViewById(R.id.more_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_menu).getVisibility());
        home.findViewById(R.id.aboutIcon).performClick();
        // The about icon and the support entry each open a dialog, identified here by the text it
        // shows.
        waitForDialog("abit Text");
        home.findViewById(R.id.support).performClick();
        waitForDialog("Alert!");
    }

    @Test
    public void eachLoginAsksForASyncSoATicketCanBeCommentedAgain() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        Account account = ApartmentSyncAdapter.getSyncAccount(context);
        // This status records sync requests for the app's account and content authority. It is
        // read before and after the second login.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, context.getString(R.string.content_authority));
        // Profile -> Settings -> Logout empties the local tables
        shadowOf(home).clickMenuItem(R.id.action_profile);
        // waitForStarted yields the intent the home screen started from the profile menu item,
        // which builds the profile screen.
        ProfileScreen profile = Robolectric.buildActivity(ProfileScreen.class, waitForStarted(home)).setup().get();
        profile.findViewById(R.id.logout_layout).performClick();
        // Waiting for the next start confirms that the logout click moved on from the profile
        // screen.
        waitForStarted(profile);

        // Taking the count just before the second login shows that the login alone adds exactly
        // one request.
        int requests = status.syncRequests;
        Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup();
        assertEquals(requests + 1, status.syncRequests);
        // Running the sync puts ticket 501 back into the tables that the logout emptied.
        sync(account);
        Bundle bundle = new Bundle();
        // The ticket id goes in as a Serializable inside a Bundle under "bundleComplainId".
        bundle.putSerializable("complainId", 501);
        ComplainDetailsScreen ticket = Robolectric.buildActivity(ComplainDetailsScreen.class,
                new Intent(context, ComplainDetailsScreen.class).putExtra("bundleComplainId", bundle)).setup().get();
        TextView message = ticket.findViewById(R.id.complain_detail_message);
        // The message text appears only once the ticket has been read from the refilled tables.
        waitFor(() -> message.getText().toString().equals("Kitchen tap is leaking"));
        shadowOf(ticket).clickMenuItem(R.id.action_comment);
        // The comment item starts ChangeStateActivity for a result, which shows the ticket is open
        // to comments again.
        assertEquals(ChangeStateActivity.class.getName(), shadowOf(ticket).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
