/*
 * Holds one booking record as a mutable bean: the constructor fills every field at once, then each
 * field has its own getter and setter, with no checks or derived values. It implements
 * Serializable and marks no field transient, so all fifteen values are written out together by
 * Java serialization or when stored as a Serializable in an Intent or Bundle.
 */
package com.alnora.myapartment.calender;

import java.io.Serializable;

public class EventItem implements Serializable {
    /**
     * String fields are stored exactly as given; null is allowed and nothing here parses them.
     */
    private String bookReason;
    private String addByPersonObject;
    private String updateByPersonObject;
    private String description;
    private String resourceInfo;
    /**
     * Times and ids are boxed Long and the amount a boxed Double, so any of them may be null;
     * unboxing a null one into a long or double, for example in arithmetic, throws
     * NullPointerException.
     */
    private Long toDate;
    private Long bookingAddedTime;
    private Long bookingId;
    private Long fromDate;
    private Long timeStamp;
    private Double resourceBookAmount;
    /**
     * The int fields cannot be null and take whatever value the caller passes; nothing here limits
     * their range.
     */
    private int status;
    private int addByPersonId;
    private int bookingByResident;
    private int resourceBookableStatus;

    /**
     * Arguments are positional and several neighbours share a type (five Long values in a row,
     * with toDate before fromDate), so swapping two of them still compiles and silently stores the
     * wrong value.
     */
    public EventItem(String bookReason, String addByPersonObject, String updateByPersonObject, String description, String resourceInfo, Long toDate, Long bookingAddedTime, Long bookingId, Long fromDate, Long timeStamp, Double resourceBookAmount, int status, int addByPersonId, int bookingByResident, int resourceBookableStatus) {
        this.bookReason = bookReason;
        this.addByPersonObject = addByPersonObject;
        this.updateByPersonObject = updateByPersonObject;
        this.description = description;
        this.resourceInfo = resourceInfo;
        this.toDate = toDate;
        this.bookingAddedTime = bookingAddedTime;
        this.bookingId = bookingId;
        this.fromDate = fromDate;
        this.timeStamp = timeStamp;
        this.resourceBookAmount = resourceBookAmount;
        this.status = status;
        this.addByPersonId = addByPersonId;
        this.bookingByResident = bookingByResident;
        this.resourceBookableStatus = resourceBookableStatus;
    }

    public String getBookReason() {
        return bookReason;
    }

    public void setBookReason(String bookReason) {
        this.bookReason = bookReason;
    }

    public String getAddByPersonObject() {
        return addByPersonObject;
    }

    public void setAddByPersonObject(String addByPersonObject) {
        this.addByPersonObject = addByPersonObject;
    }

    public String getUpdateByPersonObject() {
        return updateByPersonObject;
    }

    public void setUpdateByPersonObject(String updateByPersonObject) {
        this.updateByPersonObject = updateByPersonObject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(String resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    /**
     * Returns the stored reference as is; a null given to the constructor or setter comes back as
     * null.
     */
    public Long getToDate() {
        return toDate;
    }

    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }

    public Long getBookingAddedTime() {
        return bookingAddedTime;
    }

    public void setBookingAddedTime(Long bookingAddedTime) {
        this.bookingAddedTime = bookingAddedTime;
    }

    public Long getBookingId() {
        return bookingId;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public Long getFromDate() {
        return fromDate;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Double getResourceBookAmount() {
        return resourceBookAmount;
    }

    public void setResourceBookAmount(Double resourceBookAmount) {
        this.resourceBookAmount = resourceBookAmount;
    }

    /**
     * status is returned as stored; no method here maps its number to a meaning.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAddByPersonId() {
        return addByPersonId;
    }

    public void setAddByPersonId(int addByPersonId) {
        this.addByPersonId = addByPersonId;
    }

    public int getBookingByResident() {
        return bookingByResident;
    }

    public void setBookingByResident(int bookingByResident) {
        this.bookingByResident = bookingByResident;
    }

    public int getResourceBookableStatus() {
        return resourceBookableStatus;
    }

    public void setResourceBookableStatus(int resourceBookableStatus) {
        this.resourceBookableStatus = resourceBookableStatus;
    }
}
