/*
 * Holds one blacklisted visitor row, with public getters and setters for the adapter, search
 * filter and other screens. The full constructor is the one used when parsing a server reply. It
 * copies the values as given, including the two person-info JSON strings and the timestamp.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.Serializable;

/**
 * `Serializable`, so an item can be placed in an `Intent` extra or a `Bundle`.
 */
public class VisitorBlackListItem implements Serializable {

    private int visitorId;
    private String visitorCurrentStatus;
    private String visitorName;
    private String visitorMobile;
    private String visitorPhoto;
    private String visitorVehicleNumber;
    private String visitorBlackListReason;
    private String visitorUnBlackListReason;
    /**
     * Holds JSON object text describing who blacklisted the visitor, kept unparsed.
     */
    private String blackListPersonInfo;
    private String unblackListPersonInfo;
    /**
     * Boxed `Long`, so it is null on items built with the empty constructor.
     */
    private Long timeStamp;

    /**
     * Takes the person-info values as JSON text and the timestamp as a `Long` read from the
     * reply's `timeStamp` member.
     */
    public VisitorBlackListItem(int visitorId, String visitorCurrentStatus, String visitorName, String visitorMobile,
                                String visitorPhoto, String visitorVehicleNumber,String visitorBlackListReason,
                                String blackListPersonInfo,String unblackListPersonInfo,Long timeStamp) {
        this.visitorId = visitorId;
        this.visitorCurrentStatus = visitorCurrentStatus;
        this.visitorName = visitorName;
        this.visitorMobile = visitorMobile;
        this.visitorPhoto = visitorPhoto;
        this.visitorVehicleNumber = visitorVehicleNumber;
        this.visitorBlackListReason = visitorBlackListReason;

        this.blackListPersonInfo=blackListPersonInfo;
        this.unblackListPersonInfo=unblackListPersonInfo;
        this.timeStamp=timeStamp;
    }

    /**
     * Leaves every field at null or 0. Filtering such an item by name, mobile or vehicle would
     * fail until those three fields are set.
     */
    public VisitorBlackListItem() {

    }

    public int getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(int visitorId) {
        this.visitorId = visitorId;
    }

    public String getVisitorCurrentStatus() {
        return visitorCurrentStatus;
    }

    public void setVisitorCurrentStatus(String visitorCurrentStatus) {
        this.visitorCurrentStatus = visitorCurrentStatus;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getVisitorMobile() {
        return visitorMobile;
    }

    public void setVisitorMobile(String visitorMobile) {
        this.visitorMobile = visitorMobile;
    }

    public String getVisitorPhoto() {
        return visitorPhoto;
    }

    public void setVisitorPhoto(String visitorPhoto) {
        this.visitorPhoto = visitorPhoto;
    }

    public String getVisitorVehicleNumber() {
        return visitorVehicleNumber;
    }

    public void setVisitorVehicleNumber(String visitorVehicleNumber) {
        this.visitorVehicleNumber = visitorVehicleNumber;
    }

    public String getVisitorBlackListReason() {
        return visitorBlackListReason;
    }

    public void setVisitorBlackListReason(String visitorBlackListReason) {
        this.visitorBlackListReason = visitorBlackListReason;
    }

    public String getBlackListPersonInfo() {
        return blackListPersonInfo;
    }

    public void setBlackListPersonInfo(String blackListPersonInfo) {
        this.blackListPersonInfo = blackListPersonInfo;
    }

    public String getUnblackListPersonInfo() {
        return unblackListPersonInfo;
    }

    public void setUnblackListPersonInfo(String unblackListPersonInfo) {
        this.unblackListPersonInfo = unblackListPersonInfo;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
