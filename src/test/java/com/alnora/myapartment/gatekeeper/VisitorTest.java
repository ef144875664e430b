package com.alnora.myapartment.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VisitorTest extends GatekeeperTestBase {

    @Test
    public void gatekeeperAddsAWalkInVisitorAndTheResidentAcceptsIt() {
        GatekeeperActivity visitors = tile(gatekeeperAt(0), 2, GatekeeperActivity.class);
        visitors.findViewById(R.id.fabAdd).performClick();
        Intent form = shadowOf(visitors).getNextStartedActivityForResult().intent;
        AddNewVisitor add = start(AddNewVisitor.class, form);
        AppCompatSpinner flats = add.findViewById(R.id.flat_spinner), persons = add.findViewById(R.id.visiting_person_spinner);
        waitFor(() -> flats.getAdapter().getCount() == 2);
        flats.setSelection(1);
        waitFor(() -> persons.getAdapter().getCount() == 1);
        ((EditText) add.findViewById(R.id.visitor_name_et)).setText("Vikram Visitor");
        ((EditText) add.findViewById(R.id.visitor_mob_num_et)).setText("9222222222");
        add.findViewById(R.id.btn_submit).performClick();
        waitForDialog("Visitor request has been sent.");
        JsonObject visitor = server.store.list("visitors").get(0).getAsJsonObject();
        assertEquals(4, visitor.get("visitingPersonId").getAsInt());
        assertEquals("A 102", visitor.get("flatNo").getAsString());
        assertTrue(server.store.outbox.get(0).startsWith("9000000004: Visitor Vikram Visitor"));

        GatekeeperActivity mine = tile(tilesOf("resident@example.com"), 2, GatekeeperActivity.class);
        row(mine.findViewById(R.id.recyclerView_visitorList), "Vikram Visitor").performClick();
        VisitorDetailActivity detail = start(VisitorDetailActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent);
        AppCompatTextView accept = detail.findViewById(R.id.action_second_text);
        waitFor(() -> accept.getText().toString().equals("ACCEPT"));
        detail.findViewById(R.id.action_second).performClick();
        waitForDialog("Visitor Request accepted successfully");
        assertEquals(2, visitor.get("visitorCurrentStateId").getAsInt());
    }
}
