/*
 * Holds one visitor record as plain fields with getters and setters, and implements Serializable
 * so a whole item can go through Java serialization, for example as an Intent extra or inside a
 * Bundle. The 21-argument constructor fills every field except blackName and the read/unread flag,
 * which start as null and false and change only through their setters. Nothing validates or links
 * values: numeric codes and their display names, and the four time stamps, are each stored
 * independently as given.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.Serializable;

/*
 * Class for data item of visitor in Gatekeeper.
 */

public class VisitorListItem implements Serializable {
    /**
     * Numeric codes for visitor type and current state sit beside their display names
     * visitorTypeName and visitorCurrentStateName; each setter changes only its own field, so
     * callers must keep every code and name pair in agreement themselves.
     */
    private int visitorId;
    private int visitorTypeId;
    private int visitorCurrentState;
    private int visitingId;
    /**
     * Starts false and is not a constructor argument; only setSetflag_readunread changes it.
     */
    private boolean setflag_readunread=false;
    private String visitorName;
    private String visitorTypeName;
    /**
     * Not set by the constructor, so it stays null until setBlackName is called.
     */
    private String blackName;
    private String visitorCurrentStateName;
    private String visitorMobile;
    private String visitorPhoto;
    private String visitorVehicleNumber;
    private String visitingFlat;
    private String visitorRequestProgress;
    private String visitingPersonName;
    /**
     * The four times are boxed Long, so unlike the int ids they can be null; a caller that unboxes
     * one must check for null first.
     */
    private Long visitorRequestTime;
    private Long visitorAuthorizedTime;
    private Long visitorInTime;
    private Long visitorOutTime;
    private String visitingDurationTime;
    private String visitingDescrition;
    private String visitorAccompaniedNo;
    private String visitorIdProof;

    public String getVisitorIdProof() {
        return visitorIdProof;
    }

    public boolean isSetflag_readunread() {
        return setflag_readunread;
    }

    public void setSetflag_readunread(boolean setflag_readunread) {
        this.setflag_readunread = setflag_readunread;
    }

    public String getVisitingPersonName() { return visitingPersonName; }

    public String getVisitorVehicleNumber() {
        return visitorVehicleNumber;
    }

    public int getVisitorId() {
        return visitorId;
    }

    public int getVisitorTypeId() {
        return visitorTypeId;
    }

    public int getVisitorCurrentState() {
        return visitorCurrentState;
    }

    public int getVisitingId() {
        return visitingId;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public String getVisitorTypeName() {
        return visitorTypeName;
    }

    public String getVisitorCurrentStateName() {
        return visitorCurrentStateName;
    }

    public String getVisitorMobile() {
        return visitorMobile;
    }

    public String getVisitorPhoto() {
        return visitorPhoto;
    }

    public String getVisitingFlat() {
        return visitingFlat;
    }

    public String getVisitorRequestProgress() {
        return visitorRequestProgress;
    }

    /**
     * Returns the boxed value as stored, which is null whenever null was passed to the constructor
     * or setter.
     */
    public Long getVisitorRequestTime() {
        return visitorRequestTime;
    }

    public Long getVisitorAuthorizedTime() {
        return visitorAuthorizedTime;
    }

    public Long getVisitorInTime() {
        return visitorInTime;
    }

    public Long getVisitorOutTime() {
        return visitorOutTime;
    }

    public String getVisitingDurationTime() {
        return visitingDurationTime;
    }

    public String getVisitingDescrition() {
        return visitingDescrition;
    }

    // Setter Method
    public void setVisitorId(int visitorId) {
        this.visitorId = visitorId;
    }

    public void setVisitorTypeId(int visitorTypeId) {
        this.visitorTypeId = visitorTypeId;
    }

    public void setVisitorCurrentState(int visitorCurrentState) {
        this.visitorCurrentState = visitorCurrentState;
    }

    public void setVisitingId(int visitingId) {
        this.visitingId = visitingId;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public void setVisitorTypeName(String visitorTypeName) {
        this.visitorTypeName = visitorTypeName;
    }

    public void setVisitorCurrentStateName(String visitorCurrentStateName) {
        this.visitorCurrentStateName = visitorCurrentStateName;
    }

    public void setVisitorMobile(String visitorMobile) {
        this.visitorMobile = visitorMobile;
    }

    public void setVisitorPhoto(String visitorPhoto) {
        this.visitorPhoto = visitorPhoto;
    }

    public void setVisitorVehicleNumber(String visitorVehicleNumber) {
        this.visitorVehicleNumber = visitorVehicleNumber;
    }

    public void setVisitingFlat(String visitingFlat) {
        this.visitingFlat = visitingFlat;
    }

    public void setVisitorRequestProgress(String visitorRequestProgress) {
        this.visitorRequestProgress = visitorRequestProgress;
    }

    public void setVisitingPersonName(String visitingPersonName) {
        this.visitingPersonName = visitingPersonName;
    }

    public void setVisitorRequestTime(Long visitorRequestTime) {
        this.visitorRequestTime = visitorRequestTime;
    }

    public void setVisitorAuthorizedTime(Long visitorAuthorizedTime) {
        this.visitorAuthorizedTime = visitorAuthorizedTime;
    }

    public void setVisitorInTime(Long visitorInTime) {
        this.visitorInTime = visitorInTime;
    }

    public void setVisitorOutTime(Long visitorOutTime) {
        this.visitorOutTime = visitorOutTime;
    }

    public void setVisitingDurationTime(String visitingDurationTime) {
        this.visitingDurationTime = visitingDurationTime;
    }

    public void setVisitingDescrition(String visitingDescrition) {
        this.visitingDescrition = visitingDescrition;
    }

    public String getVisitorAccompaniedNo() {
        return visitorAccompaniedNo;
    }

    public void setVisitorAccompaniedNo(String visitorAccompaniedNo) {
        this.visitorAccompaniedNo = visitorAccompaniedNo;
    }

    /**
     * blackName has no constructor parameter, so this returns null for any item whose setter was
     * never called.
     */
    public String getBlackName() {
        return blackName;
    }

    public void setBlackName(String blackName) {
        this.blackName = blackName;
    }

    public void setVisitorIdProof(String visitorIdProof) {
        this.visitorIdProof = visitorIdProof;
    }

    //constructor
    public VisitorListItem(int visitorId, int visitorTypeId, int visitorCurrentState, int visitingId, String visitorName, String visitorTypeName, String visitorCurrentStateName, String visitorMobile, String visitorPhoto, String visitingFlat, String visitorRequestProgress, Long visitorRequestTime, Long visitorAuthorizedTime, Long visitorInTime, Long visitorOutTime, String visitorVehicleNumber, String visitingPersonName, String visitingDurationTime, String visitingDescrition,String visitorIdProof,String visitorAccompaniedNo) {
        this.visitorId = visitorId;
        this.visitorTypeId = visitorTypeId;
        this.visitorCurrentState = visitorCurrentState;
        this.visitingId = visitingId;
        this.visitorName = visitorName;
        this.visitorTypeName = visitorTypeName;
        this.visitorCurrentStateName = visitorCurrentStateName;
        this.visitorMobile = visitorMobile;
        this.visitorPhoto = visitorPhoto;
        this.visitingFlat = visitingFlat;
        this.visitorRequestProgress = visitorRequestProgress;
        this.visitorRequestTime = visitorRequestTime;
        this.visitorAuthorizedTime = visitorAuthorizedTime;
        this.visitorInTime = visitorInTime;
        this.visitorOutTime = visitorOutTime;
        this.visitorVehicleNumber = visitorVehicleNumber;
        this.visitingPersonName = visitingPersonName;
        this.visitingDurationTime = visitingDurationTime;
        this.visitingDescrition = visitingDescrition;
        this.visitorIdProof=visitorIdProof;
        this.visitorAccompaniedNo=visitorAccompaniedNo;
    }
}
