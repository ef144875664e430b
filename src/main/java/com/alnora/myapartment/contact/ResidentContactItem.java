/*
 * Holds one contact's details as a Serializable object so it can be passed whole to the contact
 * details screen. The adapters read its category to group rows into sections, and the view holders
 * read its name, picture and flat JSON. Only category and uniqueId can change after construction.
 */
package com.alnora.myapartment.contact;

import java.io.Serializable;

public class ResidentContactItem implements Serializable {
    /**
     * Neither constructor sets this, so it stays null until setCategory is called. The adapters
     * start a new section whenever it differs from the previous contact's category.
     */
    private String category;
    private int personId;
    private String profilePic;
    /**
     * Defaults to empty only when the no-argument constructor is used; the full constructor stores
     * whatever name it gets, null included.
     */
    private String name = "";
    private String mobileNum1;
    private String mobileNum2;
    private String landLine1;
    private String landLine2;
    private String email1;
    private String email2;
    /**
     * JSON array text whose first object supplies "block" and "flat" for the resident row;
     * ownsFlatInfo has the same shape and serves as the fallback.
     */
    private String flatInfo;
    private String vehicle;
    private String uniqueId;
    private String ownsFlatInfo;

    public ResidentContactItem() {

    }

    /**
     * Leaves category and uniqueId null.
     */
    public ResidentContactItem(int personId, String profilePic, String name, String mobileNum1, String mobileNum2, String landLine1, String landLine2, String email1, String email2, String flatInfo, String vehicle, String ownsFlatInfo) {
        this.personId = personId;
        this.profilePic = profilePic;
        this.name = name;
        this.mobileNum1 = mobileNum1;
        this.mobileNum2 = mobileNum2;
        this.landLine1 = landLine1;
        this.landLine2 = landLine2;
        this.email1 = email1;
        this.email2 = email2;
        this.flatInfo = flatInfo;
        this.vehicle = vehicle;
        this.ownsFlatInfo=ownsFlatInfo;
    }

    public String getOwnsFlatInfo() {
        return ownsFlatInfo;
    }

    public String getVehicle() {
        return vehicle;
    }

    public int getPersonId() {
        return personId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getName() {
        return name;
    }

    public String getMobileNum1() {
        return mobileNum1;
    }

    public String getMobileNum2() {
        return mobileNum2;
    }

    public String getLandLine1() {
        return landLine1;
    }

    public String getLandLine2() {
        return landLine2;
    }

    public String getEmail1() {
        return email1;
    }

    public String getEmail2() {
        return email2;
    }

    public String getFlatInfo() {
        return flatInfo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
