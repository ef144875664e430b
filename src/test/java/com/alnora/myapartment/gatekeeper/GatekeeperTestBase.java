package com.alnora.myapartment.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.loginscreens.ResourceList;

import org.robolectric.Robolectric;

/** Reaches the gatekeeper screens the way the app joins them, and finds rows in their lists. */
public abstract class GatekeeperTestBase extends AppTestBase {

    /** The gatekeeper logs in, picks a resource (0 Main Gate, 1 Club House) and gets the tiles. */
    protected NewGatekeeperActivity gatekeeperAt(int resource) {
        ResourceList resources = Robolectric.buildActivity(ResourceList.class, logIn("gate@example.com", "pass1234")).setup().get();
        ListView list = resources.findViewById(R.id.child_resourceList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(resource, null, list), resource, resource);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(resources).getNextStartedActivity()).setup().get();
        return start(NewGatekeeperActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** A resident (or any user without the gatekeeper role) opens the tiles from the home menu. */
    protected NewGatekeeperActivity tilesOf(String email) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn(email, "pass1234")).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_gatekeeper);
        return start(NewGatekeeperActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Taps the tile of a module and opens the screen it starts. */
    protected <T extends Activity> T tile(NewGatekeeperActivity tiles, int module, Class<T> screen) {
        findTile(tiles, module).performClick();
        return start(screen, shadowOf(tiles).getNextStartedActivity());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A list of a page of the gatekeeper screen (the pages share the list's id). */
    protected static RecyclerView list(GatekeeperActivity screen, int page, int id) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(id);
    }

    /** The list row (laid out like on a phone screen) that shows the text, once it shows. */
    protected static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++)
                if (shows(list.getChildAt(i), text))
                    found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    protected static View findTile(NewGatekeeperActivity tiles, int module) {
        return findTagged(tiles.findViewById(R.id.container), module);
    }

    private static View findTagged(View view, Object tag) {
        if (tag.equals(view.getTag()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null)
                    return found;
            }
        return null;
    }
}
