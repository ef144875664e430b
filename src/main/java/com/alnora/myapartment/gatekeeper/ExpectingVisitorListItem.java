/*
 * Serializable holder for one expected visitor: ids, status, two times and the visitor's contact
 * strings. Being Serializable lets ExpectingVisitorDetailScreen.launch put it in a Bundle. The
 * adapter groups items by requestTime, and the view holder turns status and requestTime into
 * labels.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.Serializable;

public class ExpectingVisitorListItem implements Serializable {

    private long timestamp;
    /**
     * Milliseconds since the epoch; -1 means no time, which both the adapter's date header and the
     * holder's relative time show as an empty string.
     */
    private long requestTime;
    private int exp_visitor_id;
    /**
     * Read by the view holder: 1 shows the requested label, 4 the confirmed label, and any other
     * value the canceled label.
     */
    private int status;
    /**
     * The holder reads its first character for the avatar, so a bound visitor row needs a
     * non-null, non-empty name.
     */
    private String visitorName;
    private String mobileNumber;
    private String vehicleNumber;
    private String visitingPersonInfo;


    /**
     * Leaves the numbers at 0 and the strings null; set at least visitorName before such an item
     * is bound.
     */
    public ExpectingVisitorListItem() {

    }

    public ExpectingVisitorListItem(int exp_visitor_id, int status,long timestamp, long requestTime, String visitorName, String mobileNumber, String vehicleNumber, String visitingPersonInfo) {
        this.exp_visitor_id = exp_visitor_id;
        this.status = status;
        this.timestamp = timestamp;
        this.requestTime = requestTime;
        this.visitorName = visitorName;
        this.mobileNumber = mobileNumber;
        this.vehicleNumber = vehicleNumber;
        this.visitingPersonInfo = visitingPersonInfo;

    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getExp_visitor_id() {
        return exp_visitor_id;
    }

    public void setExp_visitor_id(int exp_visitor_id) {
        this.exp_visitor_id = exp_visitor_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getVisitingPersonInfo() {
        return visitingPersonInfo;
    }

    public void setVisitingPersonInfo(String visitingPersonInfo) {
        this.visitingPersonInfo = visitingPersonInfo;
    }
}
