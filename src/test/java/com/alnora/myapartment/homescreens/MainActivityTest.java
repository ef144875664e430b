package com.alnora.myapartment.homescreens;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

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
