/*
 * Mutable description of one complaint status, with plain getters and setters for each field and
 * no checks. It implements Serializable, so instances can be written with Java serialization, and
 * StatusAdapter displays its statusName in a spinner.
 */
package com.alnora.myapartment.complain;

import java.io.Serializable;

public class StatusEnumItem implements Serializable {

    private int statusId;
    private int commentMandatoryOrNot;
    private int statusOrder;
    private int validRoleForState;
    private int validToState;
    /**
     * Boxed, so it can be null; calling code that unboxes it must handle that case.
     */
    private Long timeStamp;
    private String statusName;

    /**
     * Stores each argument as given, so the int fields accept any value, including 0 and
     * negatives.
     */
    public StatusEnumItem(int statusId, int commentMandatoryOrNot, int statusOrder,
                          int validRoleForState, int validToState, Long timeStamp, String statusName) {
        this.statusId = statusId;
        this.commentMandatoryOrNot = commentMandatoryOrNot;
        this.statusOrder = statusOrder;
        this.validRoleForState = validRoleForState;
        this.validToState = validToState;
        this.timeStamp = timeStamp;
        this.statusName = statusName;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getCommentMandatoryOrNot() {
        return commentMandatoryOrNot;
    }

    public void setCommentMandatoryOrNot(int commentMandatoryOrNot) {
        this.commentMandatoryOrNot = commentMandatoryOrNot;
    }

    public int getStatusOrder() {
        return statusOrder;
    }

    public void setStatusOrder(int statusOrder) {
        this.statusOrder = statusOrder;
    }

    public int getValidRoleForState() {
        return validRoleForState;
    }

    public void setValidRoleForState(int validRoleForState) {
        this.validRoleForState = validRoleForState;
    }

    public int getValidToState() {
        return validToState;
    }

    public void setValidToState(int validToState) {
        this.validToState = validToState;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
