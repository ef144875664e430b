/*
 * Holds one resource's status record as a mutable value object. The constructor fills every field
 * except the actual end time, and paired getters and setters then read and replace each field. It
 * implements Serializable, and all its fields are primitives, Strings or boxed numbers, so whole
 * instances can be written with Java object serialization. No method checks or relates the values;
 * for instance, nothing compares the open and close times.
 */
package com.alnora.myapartment.assets;

import java.io.Serializable;

public class ServiceStatusItem implements Serializable{
    String resource_name;
    /**
     * Boxed Double, so the amount may be null, unlike the primitive int fields, which default to
     * zero.
     */
    Double resourceBookAmount;
    String resource_status;
    int resourceId;
    String resourceLocation;
    /**
     * Boxed Long times; the class attaches no unit or time zone to them and accepts null.
     */
    Long resourceOpenTime;
    Long resourceCloseTime;
    Long expectedUnAvailableStartTime;
    Long expectedUnAvailableEndTime;
    /**
     * The only field the constructor leaves unset, so it stays null until setActualEndTime is
     * called.
     */
    Long actualEndTime;
    int resourceStatusEnumId;
    String resource_comment;
    int resourceBookStatus;


    /**
     * Arguments are stored as given, with no copying or validation. The book amount comes last
     * here although its field is declared second, so positional calls must follow this parameter
     * order, not the field order.
     */
    public ServiceStatusItem(String resource_name,String resource_status,int resourceId,String resourceLocation,Long resourceOpenTime,Long resourceCloseTime,Long expectedUnAvailableStartTime,Long expectedUnAvailableEndTime,int resourceStatusEnumId,String resource_comment,int resourceBookStatus,Double resourceBookAmount) {
        this.resource_name=resource_name;
        this.resource_status=resource_status;
        this.resourceId=resourceId;
        this.resourceLocation=resourceLocation;
        this.resourceOpenTime=resourceOpenTime;
        this.resourceCloseTime=resourceCloseTime;
        this.expectedUnAvailableStartTime=expectedUnAvailableStartTime;
        this.expectedUnAvailableEndTime=expectedUnAvailableEndTime;
        this.resourceStatusEnumId=resourceStatusEnumId;
        this.resource_comment=resource_comment;
        this.resourceBookStatus=resourceBookStatus;
        this.resourceBookAmount=resourceBookAmount;
    }

    public String getResource_name() {
        return resource_name;
    }

    public String getResource_status() {
        return resource_status;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceLocation() {
        return resourceLocation;
    }

    public Long getResourceOpenTime() {
        return resourceOpenTime;
    }

    public Long getResourceCloseTime() {
        return resourceCloseTime;
    }

    public Long getExpectedUnAvailableStartTime() {
        return expectedUnAvailableStartTime;
    }

    public Long getExpectedUnAvailableEndTime() {
        return expectedUnAvailableEndTime;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public void setResource_status(String resource_status) {
        this.resource_status = resource_status;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceLocation(String resourceLocation) {
        this.resourceLocation = resourceLocation;
    }

    public void setResourceOpenTime(Long resourceOpenTime) {
        this.resourceOpenTime = resourceOpenTime;
    }

    public void setResourceCloseTime(Long resourceCloseTime) {
        this.resourceCloseTime = resourceCloseTime;
    }

    public void setExpectedUnAvailableStartTime(Long expectedUnAvailableStartTime) {
        this.expectedUnAvailableStartTime = expectedUnAvailableStartTime;
    }

    public void setExpectedUnAvailableEndTime(Long expectedUnAvailableEndTime) {
        this.expectedUnAvailableEndTime = expectedUnAvailableEndTime;
    }

    /**
     * Returns null for any instance whose actual end time was not set after construction.
     */
    public Long getActualEndTime() {
        return actualEndTime;
    }

    public void setActualEndTime(Long actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    public int getResourceStatusEnumId() {
        return resourceStatusEnumId;
    }

    public void setResourceStatusEnumId(int resourceStatusEnumId) {
        this.resourceStatusEnumId = resourceStatusEnumId;
    }

    public String getResource_comment() {
        return resource_comment;
    }

    public void setResource_comment(String resource_comment) {
        this.resource_comment = resource_comment;
    }

    public int getResourceBookStatus() {
        return resourceBookStatus;
    }

    public void setResourceBookStatus(int resourceBookStatus) {
        this.resourceBookStatus = resourceBookStatus;
    }

    /**
     * May return null; unboxing the result into a double would then throw NullPointerException.
     */
    public Double getResourceBookAmount() {
        return resourceBookAmount;
    }

    public void setResourceBookAmount(Double resourceBookAmount) {
        this.resourceBookAmount = resourceBookAmount;
    }
}
