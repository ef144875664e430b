/*
 * Serializable holder for one resource row: an id, its parent's id, a name, open and close times,
 * two status codes, a booking amount and an access flag. The constructor stores each argument
 * unchanged and every field has a plain getter and setter, so objects are mutable and carry no
 * checks.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java computes one from the class shape, so adding or changing
 * fields breaks reading back objects serialized before the change.
 */
public class AssetChildListItem implements Serializable {


    private int resourceId;
    /**
     * Links this child to its parent only by int id; nothing checks that such a parent exists.
     */
    private int parentResourceId;
    private String resourceName;
    /**
     * Boxed Long, so open and close times may be null; a caller unboxing either into a long would
     * get a NullPointerException.
     */
    private Long resourceOpenTime;
    private Long resourceCloseTime;
    private int resourceStatus;
    private int resourceBookStatus;
    /**
     * Boxed Double, so the booking amount may also be null.
     */
    private Double resourceBookAmount;
    private int accessControlled;



    public AssetChildListItem(int resourceId, int parentResourceId, String resourceName, Long resourceOpenTime, Long resourceCloseTime, int resourceStatus, int resourceBookStatus, Double resourceBookAmount, int accessControlled) {
        this.resourceId = resourceId;
        this.parentResourceId = parentResourceId;
        this.resourceName = resourceName;
        this.resourceOpenTime = resourceOpenTime;
        this.resourceCloseTime = resourceCloseTime;
        this.resourceStatus = resourceStatus;
        this.resourceBookStatus = resourceBookStatus;
        this.resourceBookAmount = resourceBookAmount;
        this.accessControlled = accessControlled;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getParentResourceId() {
        return parentResourceId;
    }

    public void setParentResourceId(int parentResourceId) {
        this.parentResourceId = parentResourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Long getResourceOpenTime() {
        return resourceOpenTime;
    }

    public void setResourceOpenTime(Long resourceOpenTime) {
        this.resourceOpenTime = resourceOpenTime;
    }

    public Long getResourceCloseTime() {
        return resourceCloseTime;
    }

    public void setResourceCloseTime(Long resourceCloseTime) {
        this.resourceCloseTime = resourceCloseTime;
    }

    public int getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(int resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public int getResourceBookStatus() {
        return resourceBookStatus;
    }

    public void setResourceBookStatus(int resourceBookStatus) {
        this.resourceBookStatus = resourceBookStatus;
    }

    public Double getResourceBookAmount() {
        return resourceBookAmount;
    }

    public void setResourceBookAmount(Double resourceBookAmount) {
        this.resourceBookAmount = resourceBookAmount;
    }

    public int getAccessControlled() {
        return accessControlled;
    }

    public void setAccessControlled(int accessControlled) {
        this.accessControlled = accessControlled;
    }
}
