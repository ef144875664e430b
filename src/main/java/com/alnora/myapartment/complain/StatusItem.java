/*
 * Immutable triple of a status id, its display name and an in-progress flag, set once in the
 * constructor and exposed only through getters.
 */
package com.alnora.myapartment.complain;

public class StatusItem{

    private int statusId;
    private String statusName;
    private boolean isInProgress;

    public StatusItem(int statusId, String statusName, boolean isInProgress) {

        this.statusId = statusId;
        this.statusName = statusName;
        this.isInProgress = isInProgress;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

}
