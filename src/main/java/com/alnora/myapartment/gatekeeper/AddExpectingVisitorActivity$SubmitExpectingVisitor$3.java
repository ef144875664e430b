package com.alnora.myapartment.gatekeeper;

import android.content.DialogInterface;
import android.content.Intent;

class AddExpectingVisitorActivity$SubmitExpectingVisitor$3 implements DialogInterface.OnClickListener {
    final AddExpectingVisitorActivity.SubmitExpectingVisitor submitTask;

    AddExpectingVisitorActivity$SubmitExpectingVisitor$3(AddExpectingVisitorActivity.SubmitExpectingVisitor task) {
        this.submitTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same as the other button handler: setResult with code 11 and an empty Intent first, then
        // finish.
        this.submitTask.activity.setResult(11, new Intent());
        this.submitTask.activity.finish();
    }
}
