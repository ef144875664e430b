package com.alnora.myapartment.gatekeeper;

import android.content.DialogInterface;
import android.content.Intent;

class AddExpectingVisitorActivity$SubmitExpectingVisitor$1 implements DialogInterface.OnClickListener {
    final AddExpectingVisitorActivity.SubmitExpectingVisitor submitTask;

    AddExpectingVisitorActivity$SubmitExpectingVisitor$1(AddExpectingVisitorActivity.SubmitExpectingVisitor task) {
        this.submitTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // setResult comes before finish so that result code 11, with an empty Intent, reaches the
        // calling activity.
        this.submitTask.activity.setResult(11, new Intent());
        this.submitTask.activity.finish();
    }
}
