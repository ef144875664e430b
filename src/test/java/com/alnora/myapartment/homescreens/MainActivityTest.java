package com.alnora.myapartment.homescreens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.complain.ComplainActivity;
import com.alnora.myapartment.contact.ContactsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeGridOpensComplaintsAndContacts() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        RecyclerView grid = home.findViewById(R.id.home_menu);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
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
        waitForDialog("abit Text");
        home.findViewById(R.id.support).performClick();
        waitForDialog("Alert!");
    }
}
