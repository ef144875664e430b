package com.alnora.myapartment.gatekeeper;

import android.content.DialogInterface;

class AddExpectingVisitorActivity$SubmitExpectingVisitor$2 implements DialogInterface.OnCancelListener {
    final AddExpectingVisitorActivity.SubmitExpectingVisitor submitTask;

    AddExpectingVisitorActivity$SubmitExpectingVisitor$2(AddExpectingVisitorActivity.SubmitExpectingVisitor task) {
        this.submitTask = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 0 is View.VISIBLE. Cancelling the dialog brings the update and cancel buttons back on
        // screen.
        this.submitTask.activity.btn_update.setVisibility(0);
        this.submitTask.activity.btn_cancel.setVisibility(0);
    }
}
