/*
 * Covers resident check-in at a child resource. A gatekeeper at the Club House picks the Gym, then
 * scans or types an id, and the resident detail screen checks the person in. The tests check the
 * stored check-in's person, resource and parent resource, and how a person's flats are listed.
 * They also cover lookup by flat with the dependents screen, refusal of an unknown id, and that
 * the child list and the detail screen keep working after their activity is recreated.
 */
package com.alnora.myapartment.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.EditText;

import com.alnora.myapartment.R;
import com.alnora.myapartment.profile.DependadPersonActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ResidentCheckinTest extends GatekeeperTestBase {

    /** At the Club House the gatekeeper picks its child resource, the Gym, and gets its scanner. */
    private QRCodeScannerResidentCheckin gymScanner(NewGatekeeperActivity clubHouse) {
        // The camera permission is granted before the scanner is built, so that screen's setup
        // runs with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Tile 5 of the Club House opens its child resources; tapping the Gym row then starts the
        // scanner for that child.
        ChildResourceList children = tile(clubHouse, 5, ChildResourceList.class);
        row(children.findViewById(R.id.recyclerView_resourceList), "Gym").performClick();
        return start(QRCodeScannerResidentCheckin.class, shadowOf(children).getNextStartedActivity());
    }

    @Test
    public void gatekeeperScansAResidentsIdAndChecksHerIn() {
        NewGatekeeperActivity clubHouse = gatekeeperAt(1);
        QRCodeScannerResidentCheckin scanner = gymScanner(clubHouse);
        // The decoded QR text is fed straight to handleResult, the same entry the camera library
        // calls.
        scanner.handleResult(new Result("U0004", null, null, BarcodeFormat.QR_CODE));
        // The scanner finishes itself once it has started the detail screen, which the next
        // assertion checks.
        ResidentDetailActivity detail = start(ResidentDetailActivity.class, waitForStarted(scanner));
        assertTrue(scanner.isFinishing());
        assertEquals("CHECK IN", ((AppCompatTextView) detail.findViewById(R.id.action_first_text)).getText().toString());
        assertEquals("A 102", ((AppCompatTextView) detail.findViewById(R.id.flatTV)).getText().toString());
        detail.findViewById(R.id.action_first).performClick();
        waitForDialog("Checked in successfully.");
        JsonObject checkin = server.store.list("checkins").get(0).getAsJsonObject();
        assertEquals(4, checkin.get("personId").getAsInt());
        // The check-in keeps the child picked in gymScanner as resourceId and the gate it belongs
        // to as parentResourceId.
        assertEquals(6, checkin.get("resourceId").getAsInt());
        assertEquals(3, checkin.get("parentResourceId").getAsInt());

        // the Club House's movement log shows her in at the Gym
        GatekeeperActivity log = tile(clubHouse, 6, GatekeeperActivity.class);
        View row = row(list(log, 0, R.id.recyclerView_visitorList), "Rita Resident");
        assertTrue(shows(row, "Checked In") && shows(row, "Club House"));
    }

    @Test
    public void theGatePassListsEachFlatOnce() {
        QRCodeScannerResidentCheckin scanner = gymScanner(gatekeeperAt(1));
        scanner.handleResult(new Result("U0010", null, null, BarcodeFormat.QR_CODE));
        ResidentDetailActivity ravi = start(ResidentDetailActivity.class, waitForStarted(scanner));
        // The scanned person has two flats; the expected text joins them with " | " and names
        // neither one twice.
        assertEquals("B 201 | A 101", flats(ravi));
    }

    @Test
    public void gatekeeperFindsAResidentByFlatAndOpensTheDependents() {
        QRCodeScannerResidentCheckin scanner = gymScanner(gatekeeperAt(1));
        ((EditText) scanner.findViewById(R.id.edit_barcodeId)).setText("A 101");
        scanner.findViewById(R.id.btn_empId).performClick();
        ResidentContactListActivity persons = start(ResidentContactListActivity.class, waitForStarted(scanner));
        row(persons.findViewById(R.id.resident_contacts_list), "Asha Admin").performClick();
        ResidentDetailActivity detail = start(ResidentDetailActivity.class, waitForStarted(persons));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_second).getVisibility());
        detail.findViewById(R.id.action_second).performClick();
        Intent dependents = shadowOf(detail).getNextStartedActivity();
        assertEquals(DependadPersonActivity.class.getName(), dependents.getComponent().getClassName());
        // The dependents screen gets the chosen person's id, 1 here, under personId; 0 is only the
        // default returned when the extra is absent.
        assertEquals(1, dependents.getIntExtra("personId", 0));

        ((EditText) scanner.findViewById(R.id.edit_barcodeId)).setText("C 301");
        scanner.findViewById(R.id.btn_empId).performClick();
        waitForDialog("No flat found in this block.");
    }

    @Test
    public void unknownIdAtAResourceIsRefused() {
        QRCodeScannerResidentCheckin scanner = gymScanner(gatekeeperAt(1));
        scanner.handleResult(new Result("U9999", null, null, BarcodeFormat.QR_CODE));
        // An unmatched id at a resource gives a dialog instead of starting the detail screen.
        waitForDialog("Please enter valid unique id.");
    }

    @Test
    public void theChildResourcesShowAgainWhenTheScreenIsRecreated() {
        NewGatekeeperActivity clubHouse = gatekeeperAt(1);
        findTile(clubHouse, 5).performClick();
        // The controller is kept so the activity can be recreated; the first lookup waits for the
        // Gym row to load before that.
        ActivityController<ChildResourceList> children = Robolectric.buildActivity(ChildResourceList.class, shadowOf(clubHouse).getNextStartedActivity()).setup();
        row(children.get().findViewById(R.id.recyclerView_resourceList), "Gym");
        // After recreate, get() returns the new instance, so the lookup below checks the list it
        // builds from scratch.
        children.recreate();
        row(children.get().findViewById(R.id.recyclerView_resourceList), "Gym");
    }

    @Test
    public void gatekeeperChecksAResidentInAfterTheDetailScreenIsRecreated() {
        QRCodeScannerResidentCheckin scanner = gymScanner(gatekeeperAt(1));
        scanner.handleResult(new Result("U0004", null, null, BarcodeFormat.QR_CODE));
        ActivityController<ResidentDetailActivity> detail = Robolectric.buildActivity(ResidentDetailActivity.class, waitForStarted(scanner)).setup();
        // Recreating before the click checks that the detail screen still holds the scanned
        // person; the stored check-in must still name person 4.
        detail.recreate();
        detail.get().findViewById(R.id.action_first).performClick();
        waitForDialog("Checked in successfully.");
        assertEquals(4, server.store.list("checkins").get(0).getAsJsonObject().get("personId").getAsInt());
    }
}
