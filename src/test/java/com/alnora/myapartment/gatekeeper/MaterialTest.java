/*
 * Runs the material-movement flow end to end through the real activities. A resident files a
 * request with a photo, and the server's store is checked for it. A gatekeeper at the main gate
 * then approves it from the list and sees the row's status change. A second test takes the device
 * offline and checks that a search with no hits shows the offline message. Each screen is started
 * from the intent the screen before it recorded, so each step relies on the click before it having
 * fired.
 */
package com.alnora.myapartment.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MaterialTest extends GatekeeperTestBase {

    @Test
    public void residentRequestsAMaterialMovementAndTheGatekeeperApprovesIt() {
        GatekeeperActivity mine = tile(tilesOf("resident@example.com"), 1, GatekeeperActivity.class);
        mine.findViewById(R.id.fabAdd).performClick();
        AddNewMaterialMovementActivity add = start(AddNewMaterialMovementActivity.class, shadowOf(mine).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.item_name_et)).setText("Sofa");
        ((EditText) add.findViewById(R.id.item_description_et)).setText("Moving the old sofa out");
        add.findViewById(R.id.take_photo_btn).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Answers the camera intent with an 8 by 8 bitmap in the "data" extra; the assertion below
        // then expects a non-empty file stored under the name in materialImage.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        add.findViewById(R.id.btn_submit).performClick();
        waitForDialog("Submitted successfully.");
        // Index 0 is this request only because the test stores no other material before it.
        JsonObject material = server.store.list("materials").get(0).getAsJsonObject();
        assertEquals(4, material.get("personId").getAsInt());
        assertTrue(server.store.files.get(material.get("materialImage").getAsString()).length > 0);

        GatekeeperActivity gate = tile(gatekeeperAt(0), 1, GatekeeperActivity.class);
        RecyclerView list = list(gate, 0, R.id.recyclerView_materialList);
        assertTrue(shows(row(list, "Sofa"), "Requested"));
        row(list, "Sofa").performClick();
        Intent opened = shadowOf(gate).getNextStartedActivity();
        MaterialMovDetailActivity detail = start(MaterialMovDetailActivity.class, opened);
        detail.findViewById(R.id.action_Approved_layout).performClick();
        waitForDialog("Submitted successfully.");
        // The object was fetched before the approval, so this passes only if the store changes
        // that same object rather than replacing it.
        assertEquals("2", material.get("ApproveStatus").getAsString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        // Robolectric does not pass the detail's result back by itself, so it is handed to the
        // list screen by hand, which lets the row refresh to Approved.
        shadowOf(gate).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> shows(row(list, "Sofa"), "Approved"));
    }

    @Test
    public void anOfflineSearchThatFindsNoMaterialSaysSo() {
        GatekeeperActivity gate = tile(gatekeeperAt(0), 1, GatekeeperActivity.class);
        View empty = gate.findViewById(R.id.noItemLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(shows(empty, "No material found"));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the search runs.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Toolbar toolbar = gate.findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search))).setQuery("Piano", false);
        // shows matches case-sensitively, so this message is told apart from the online empty
        // message checked above only by its capitals.
        assertTrue(shows(empty, "No Material Found"));
    }
}
