/*
 * Tests staff and vendor check-in and check-out at the main gate. The staff list, opened by tile
 * 3, is driven two ways: scanning an id opens a detail screen whose action checks the person in,
 * and a button on each row clocks the person in or out. The tests also check that an inactive
 * account is refused and writes no record. A child resource picked at the Club House must not
 * carry over to a later check-in at the main gate, and an unknown scanned id is refused.
 */
package com.alnora.myapartment.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;

import com.alnora.myapartment.R;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StaffTest extends GatekeeperTestBase {

    /** The camera reads a code: the scanner answers the screen that started it. */
    private static void scan(Activity screen, Intent scanIntent, String code) {
        // Builds the scanner from the intent the caller recorded, then gives handleResult the code
        // as the camera library would.
        QRCodeScannerActivity scanner = start(QRCodeScannerActivity.class, scanIntent);
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // The scanner must have finished with a result, which is then handed to the caller by
        // hand, since Robolectric does not route it back.
        assertTrue(scanner.isFinishing());
        shadowOf(screen).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void gatekeeperChecksAStaffMemberInAndOut() {
        GatekeeperActivity staff = tile(gatekeeperAt(0), 3, GatekeeperActivity.class);
        RecyclerView list = list(staff, 0, R.id.recyclerView_visitorList);
        assertTrue(shows(row(list, "Wasim Worker"), "Checked Out"));
        // checking in from the scanned id's detail
        staff.findViewById(R.id.fabAdd).performClick();
        // The add button opens the scanner; its answer makes the staff screen start the detail
        // screen for the scanned id.
        scan(staff, shadowOf(staff).getNextStartedActivity(), "U0003");
        Intent opened = shadowOf(staff).getNextStartedActivity();
        StaffDetailActivity detail = start(StaffDetailActivity.class, opened);
        AppCompatTextView action = detail.findViewById(R.id.action_first_text);
        // The button text arrives with the loaded details, so the click waits until it reads CHECK
        // IN.
        waitFor(() -> action.getText().toString().equals("CHECK IN"));
        detail.findViewById(R.id.action_first).performClick();
        waitForDialog("Checked in successfully.");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        // Handing the detail's result back to the list is what lets the row refresh to Checked In.
        shadowOf(staff).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> shows(row(list, "Wasim Worker"), "Checked In"));

        // checking out from the list
        row(list, "Wasim Worker").findViewById(R.id.checkinVendorStaffBtn).performClick();
        waitForDialog("Staff or vendor successfully clocked out");
        waitFor(() -> shows(row(list, "Wasim Worker"), "Checked Out"));
        // Only one check-in record exists here, and clocking out leaves its status at 2.
        assertEquals(2, server.store.list("checkins").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void inactivePersonIsNotCheckedIn() {
        GatekeeperActivity staff = tile(gatekeeperAt(0), 3, GatekeeperActivity.class);
        // The account is made inactive after the list loaded, so the refusal comes from the check
        // made at clock-in time.
        server.store.user(3).addProperty("accountStatus", "inActiveByAdmin");
        row(list(staff, 0, R.id.recyclerView_visitorList), "Wasim Worker").findViewById(R.id.checkinVendorStaffBtn).performClick();
        waitForDialog("Your account is inactive, please contact administrator.");
        assertEquals(0, server.store.list("checkins").size());
    }

    @Test
    public void aChildResourcePickedAtOneGateIsNotUsedAtTheNext() {
        // The Gym is picked under the Club House in one gatekeeper session before a second session
        // at the main gate clocks staff in.
        ChildResourceList clubHouse = tile(gatekeeperAt(1), 5, ChildResourceList.class);
        row(clubHouse.findViewById(R.id.recyclerView_resourceList), "Gym").performClick();
        GatekeeperActivity staff = tile(gatekeeperAt(0), 3, GatekeeperActivity.class);
        row(list(staff, 0, R.id.recyclerView_visitorList), "Wasim Worker").findViewById(R.id.checkinVendorStaffBtn).performClick();
        waitForDialog("Staff or vendor successfully clocked in");
        JsonObject checkin = server.store.list("checkins").get(0).getAsJsonObject();
        // resourceId 0 with parent 1 shows the main gate check-in carries no child resource left
        // over from the Gym pick.
        assertEquals(0, checkin.get("resourceId").getAsInt());
        assertEquals(1, checkin.get("parentResourceId").getAsInt());
    }

    @Test
    public void unknownScannedIdIsRefused() {
        NewGatekeeperActivity gate = gatekeeperAt(0);
        // Tile 4 of the gate screen starts the scanner directly, and an unknown code is answered
        // with a dialog rather than a screen.
        findTile(gate, 4).performClick();
        scan(gate, shadowOf(gate).getNextStartedActivity(), "U9999");
        waitForDialog("Person does not exist.");
    }
}
