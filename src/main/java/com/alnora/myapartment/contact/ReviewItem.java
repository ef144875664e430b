/*
 * Holds one review as shown in the review list: the star rating, the reviewer's name, phone and
 * picture, the review heading and text, and its time. Values are set once in the constructor and
 * only read back through getters.
 */
package com.alnora.myapartment.contact;

import java.io.Serializable;

public class ReviewItem implements Serializable {

    /**
     * Stored as float, though the activity passes whole star counts from the reply.
     */
    private float ratingStar;
    private String personName;
    private String personMobileNumber;
    private String personProfilePic;
    private String ratingTitle;
    private String ratingText;
    /**
     * Taken from the reply's ratingDate as a long, in whatever unit the server sends.
     */
    private Long ratingTime;

    public ReviewItem(float ratingStar, String personName, String personMobileNumber,
                      String personProfilePic, String ratingTitle, String ratingText, Long ratingTime) {
        this.ratingStar = ratingStar;
        this.personName = personName;
        this.personMobileNumber = personMobileNumber;
        this.personProfilePic = personProfilePic;
        this.ratingTitle = ratingTitle;
        this.ratingText = ratingText;
        this.ratingTime = ratingTime;
    }

    public float getRatingStar(){
        return this.ratingStar;
    }

    public String getPersonName(){
        return this.personName;
    }

    public String getPersonMobileNumber(){
        return this.personMobileNumber;
    }

    public String getPersonProfilePic(){
        return this.personProfilePic;
    }

    public String getRatingTitle(){
        return this.ratingTitle;
    }

    public String getRatingText(){
        return this.ratingText;
    }

    public Long getRatingTime(){
        return this.ratingTime;
    }
}
