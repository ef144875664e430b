/*
 * Holds one person's contact and check-in record, including resource ids and names. Because it
 * implements Serializable, it can be stored in a Bundle or Intent extra. Only category and the
 * read flag can change after construction.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.Serializable;

public class StaffListItem implements Serializable {

    private String personProfilePics, personMobile1, personMobile2, personLastName, personEmail2;
    private String personEmail1, personFirstName, personLandLine2, personLandLine1;
    /**
     * personIsActive, roleId, checkInId and status are plain ints, so an absent value must be
     * represented by the caller, for example as 0.
     */
    private int personId, personIsActive, roleId, checkInId, status;
    private String checkInInfo, uniqueId, category;
    /**
     * Boxed Long, so it may be null. Unboxing the result of getTimeOnCheckIn into a long would
     * then throw NullPointerException.
     */
    private Long timeOnCheckIn;
    /**
     * The read flag is not a constructor argument; it starts false and changes only through
     * setRead.
     */
    private boolean isRead = false;
    private String resourceId;
    private String resourceName;
    private String parentResourceName;

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getParentResourceName() {
        return parentResourceName;
    }

    /**
     * Assigned by the constructor like the others, even though it is declared after the getters.
     */
    private String parentResourceId;

    /**
     * All twenty-two arguments are positional. Note that email 2 comes before email 1 and landline
     * 2 before landline 1. The resource arguments run resourceId, parentResourceId, resourceName,
     * parentResourceName. Many adjacent parameters share a type, so a swapped argument compiles
     * and only shows up as wrong data.
     */
    public StaffListItem(String personProfilePics, String personMobile1, String personMobile2, String personLastName, String personEmail2, String personEmail1,
                         String personFirstName, String personLandLine2, String personLandLine1, int personId, int personIsActive, int roleId, int checkInId, Long timeOnCheckIn,
                         int status, String checkInInfo, String uniqueId, String category, String resourceId, String parentResourceId, String resourceName, String parentResourceName) {
        this.personProfilePics = personProfilePics;
        this.personMobile1 = personMobile1;
        this.personMobile2 = personMobile2;
        this.personLastName = personLastName;
        this.personEmail2 = personEmail2;
        this.personEmail1 = personEmail1;
        this.personFirstName = personFirstName;
        this.personLandLine2 = personLandLine2;
        this.personLandLine1 = personLandLine1;
        this.personId = personId;
        this.personIsActive = personIsActive;
        this.roleId = roleId;
        this.checkInId = checkInId;
        this.timeOnCheckIn = timeOnCheckIn;
        this.status = status;
        this.checkInInfo = checkInInfo;
        this.uniqueId = uniqueId;
        this.category = category;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.parentResourceName = parentResourceName;
        this.parentResourceId = parentResourceId;
    }

    public String getPersonProfilePics() {
        return personProfilePics;
    }

    public String getPersonMobile1() {
        return personMobile1;
    }

    public String getPersonMobile2() {
        return personMobile2;
    }

    public String getPersonLastName() {
        return personLastName;
    }

    public String getPersonEmail2() {
        return personEmail2;
    }

    public String getPersonEmail1() {
        return personEmail1;
    }

    public String getPersonFirstName() {
        return personFirstName;
    }

    public String getPersonLandLine2() {
        return personLandLine2;
    }

    public String getPersonLandLine1() {
        return personLandLine1;
    }

    public int getPersonId() {
        return personId;
    }

    public int getPersonIsActive() {
        return personIsActive;
    }

    public int getRoleId() {
        return roleId;
    }

    public int getCheckInId() {
        return checkInId;
    }

    public Long getTimeOnCheckIn() {
        return timeOnCheckIn;
    }

    public int getStatus() {
        return status;
    }

    public String getCheckInInfo() {
        return checkInInfo;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Category is the only field besides the read flag that can change, so code that groups or
     * filters by category sees the updated value.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getParentResourceId() {
        return parentResourceId;
    }

    public String getResourceName() {
        return resourceName;
    }
}
