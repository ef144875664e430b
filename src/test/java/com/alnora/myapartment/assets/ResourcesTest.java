package com.alnora.myapartment.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResourcesTest extends AppTestBase {

    @Test
    public void homeMenuListsResourcesAndARowOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_resources);
        ResourcesList list = Robolectric.buildActivity(ResourcesList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView_resourceList);
        waitFor(() -> rows.getAdapter().getItemCount() == 7 && rows.getChildCount() > 2);
        View clubHouse = rows.getChildAt(2);
        assertEquals("Club House", ((TextView) clubHouse.findViewById(R.id.resourcename)).getText().toString());
        assertEquals("Up", ((TextView) clubHouse.findViewById(R.id.resourcestatus)).getText().toString());
        clubHouse.performClick();
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(3, detail.getBundleExtra("resourceupdate").getInt("resourceId"));
    }
}
