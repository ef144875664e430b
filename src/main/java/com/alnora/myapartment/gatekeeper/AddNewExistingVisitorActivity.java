package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A gatekeeper registers a visit of a known visitor: an expected guest whose OTP was checked (the
 * visit is pre-approved by the resident who expects the guest), or a visitor of the log who
 * comes again to the same host. The form is the walk-in one with the visitor and host filled in.
 */
public class AddNewExistingVisitorActivity extends AddNewVisitor {

    private int requestCode;

    public static void launch(Activity activity, ExpectingVisitorListItem item, int position, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("expectingVisitorItem", item);
        start(activity, bundle, position, requestCode);
    }

    /** isUpdate: the callers pass false, a new visit. */
    public static void launch(Activity activity, VisitorListItem item, int position, boolean isUpdate, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorListItem", item);
        bundle.putBoolean("isUpdate", isUpdate);
        start(activity, bundle, position, requestCode);
    }

    private static void start(Activity activity, Bundle bundle, int position, int requestCode) {
        bundle.putInt("itemPosition", position);
        bundle.putInt("requestCode", requestCode);
        Intent intent = new Intent(activity, AddNewExistingVisitorActivity.class);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        requestCode = bundle.getInt("requestCode");
        ExpectingVisitorListItem expected = (ExpectingVisitorListItem) bundle.getSerializable("expectingVisitorItem");
        if (expected != null) {
            expVisitorId = expected.getExp_visitor_id();
            fill(expected.getVisitorName(), expected.getMobileNumber(), expected.getVehicleNumber());
            showHost(expected.getVisitingPersonInfo());
        } else {
            VisitorListItem visitor = (VisitorListItem) bundle.getSerializable("visitorListItem");
            fixedVisitingPersonId = visitor.getVisitingId();
            existingPhoto = visitor.getVisitorPhoto();
            fill(visitor.getVisitorName(), visitor.getVisitorMobile(), visitor.getVisitorVehicleNumber());
            showHost(visitor.getVisitingPersonName() + " (" + visitor.getVisitingFlat() + ")");
        }
    }

    private void fill(String name, String mobile, String vehicle) {
        visitorName.setText(name);
        visitorMobileNumber.setText(mobile);
        visitorVehicleNumber.setText(vehicle);
        visitorName.dismissDropDown();
        visitorMobileNumber.dismissDropDown();
    }

    /**
     * Started as a new visitor (request 1) the log shows the visit on top; otherwise the log
     * reloads (result 22).
     */
    @Override
    protected void setVisitorResult(VisitorListItem item) {
        if (requestCode == 1)
            super.setVisitorResult(item);
        else
            setResult(22, new Intent());
    }
}
