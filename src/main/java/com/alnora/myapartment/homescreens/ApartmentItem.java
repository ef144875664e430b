/*
 * Holds one apartment record: an id and a name, plus an optional mobile number and two integer
 * flags. Three constructors each set a different subset of fields. Fields a constructor does not
 * set keep Java defaults, so the shorter constructors leave mobileNumber null and both int flags
 * at 0.
 */
package com.alnora.myapartment.homescreens;

public class ApartmentItem
{
    private int apartmentId;
    private String apartmentName;
    private String mobileNumber;
    private int isResourceGate;
    private int resourceStatus;

    public ApartmentItem(int apartmentId, String apartmentName, String mobileNumber) {
        this.apartmentId = apartmentId;
        this.apartmentName = apartmentName;
        this.mobileNumber = mobileNumber;
    }

    public ApartmentItem(int apartmentId, String apartmentName, String mobileNumber, int isResourceGate, int resourceStatus) {
        this.apartmentId = apartmentId;
        this.apartmentName = apartmentName;
        this.mobileNumber = mobileNumber;
        this.isResourceGate = isResourceGate;
        this.resourceStatus = resourceStatus;
    }

    /**
     * Only id and name are set here, so getMobileNumber returns null for items built this way.
     */
    public ApartmentItem(int apartmentId, String apartmentName) {
        this.apartmentId = apartmentId;
        this.apartmentName = apartmentName;
    }

    public int getApartmentId() {
        return apartmentId;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getIsResourceGate() {
        return isResourceGate;
    }

    public int getResourceStatus() {
        return resourceStatus;
    }
}
