package com.alnora.myapartment.gatekeeper;

import android.content.DialogInterface;
import android.content.Intent;

class AddExpectingVisitorActivity$SubmitExpectingVisitor$4 implements DialogInterface.OnCancelListener {
    final AddExpectingVisitorActivity.SubmitExpectingVisitor submitTask;

    AddExpectingVisitorActivity$SubmitExpectingVisitor$4(AddExpectingVisitorActivity.SubmitExpectingVisitor task) {
        this.submitTask = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling this dialog ends the same way as clicking its button: result code 11, then
        // finish.
        this.submitTask.activity.setResult(11, new Intent());
        this.submitTask.activity.finish();
    }
}
