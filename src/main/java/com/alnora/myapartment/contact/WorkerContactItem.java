/*
 * Holds one contact person's data and is Serializable, so it can be written to a stream or stored
 * in a Bundle. The single constructor sets every field; afterwards only the rating counts,
 * totalRating, isRating, myRating and vehicle have setters. Name, category, phones, emails,
 * picture, personId and personIsActive stay as constructed.
 */
package com.alnora.myapartment.contact;

import java.io.Serializable;

public class WorkerContactItem implements Serializable {

    private boolean isWorker;
    private String personName;
    private String category;
    private String mobileNumber2;
    private String mobileNumber1;
    private String landLine1;
    private String landLine2;
    private String email1;
    private String email2, profilePic;
    /**
     * Both are plain ints; personIsActive is a numeric flag, not a boolean.
     */
    private int personId, personIsActive;
    /**
     * Each count and totalRating is stored separately, and no setter recomputes totalRating when a
     * star count changes.
     */
    private int oneStar, twoStar, threeStar, fourStar, fiveStar, totalRating;
    private int isRating;
    private String myRating;
    private String vehicle;


    /**
     * Argument order differs from field order: mobileNumber1 comes before mobileNumber2, and
     * totalRating comes before the five star counts. Callers that pass these positionally must
     * follow this order. st_staffEmail1, st_staffEmail2 and st_profilePic are stored as email1,
     * email2 and profilePic.
     */
    public WorkerContactItem(String personName, String category, String mobileNumber1,
                             String mobileNumber2, String landLine1, String landLine2,
                             String st_staffEmail1, String st_staffEmail2,
                             String st_profilePic, int personId,
                             int personIsActive, int totalRating, int oneStar, int twoStar,
                             int threeStar, int fourStar, int fiveStar, boolean isWorker, int isRating, String myRating, String vehicle) {

        this.personName = personName;
        this.category = category;
        this.mobileNumber1 = mobileNumber1;
        this.mobileNumber2 = mobileNumber2;
        this.landLine1 = landLine1;
        this.landLine2 = landLine2;
        this.email1 = st_staffEmail1;
        this.email2 = st_staffEmail2;
        this.profilePic = st_profilePic;
        this.personId = personId;
        this.personIsActive = personIsActive;

        this.totalRating = totalRating;
        this.oneStar = oneStar;
        this.twoStar = twoStar;
        this.threeStar = threeStar;
        this.fourStar = fourStar;
        this.fiveStar = fiveStar;

        this.isWorker = isWorker;

        this.isRating = isRating;
        this.myRating = myRating;
        this.vehicle = vehicle;
    }

    /**
     * isRating and myRating can change after construction, so one instance can be updated in place
     * instead of being rebuilt.
     */
    public void setIsRating(int isRating) {
        this.isRating = isRating;
    }

    public void setMyRating(String myRating) {
        this.myRating = myRating;
    }

    public int getIsRating() {

        return isRating;
    }

    public String getMyRating() {
        return myRating;
    }

    public String getLandLine1() {
        return landLine1;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getLandLine2() {
        return landLine2;
    }

    public int getTotalRating() {
        return totalRating;
    }

    public int getOneStar() {
        return oneStar;
    }

    public int getTwoStar() {
        return twoStar;
    }

    public int getThreeStar() {
        return threeStar;
    }

    public int getFourStar() {
        return fourStar;
    }

    public int getFiveStar() {
        return fiveStar;
    }

    public boolean isWorker() {
        return isWorker;
    }

    public String getPersonName() {
        return personName;
    }

    public String getCategory() {
        return category;
    }

    public String getMobileNumber2() {
        return mobileNumber2;
    }

    public String getMobileNumber1() {
        return mobileNumber1;
    }

    public String getEmail1() {
        return email1;
    }

    public String getEmail2() {
        return email2;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getPersonId() {
        return personId;
    }

    public int getPersonIsActive() {
        return personIsActive;
    }

    public void setOneStar(int oneStar) {
        this.oneStar = oneStar;
    }

    public void setTwoStar(int twoStar) {
        this.twoStar = twoStar;
    }

    public void setThreeStar(int threeStar) {
        this.threeStar = threeStar;
    }

    public void setFourStar(int fourStar) {
        this.fourStar = fourStar;
    }

    public void setFiveStar(int fiveStar) {
        this.fiveStar = fiveStar;
    }

    /**
     * Sets only the stored total; the star counts are left as they are.
     */
    public void setTotalRating(int totalRating) {
        this.totalRating = totalRating;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
}
