/*
 * Serializable row data for one attendee of a notice, displayed by GoingAndInterestedViewHolder.
 * It holds a user name, an optional picture name, adult and child counts, and a flag whose value 1
 * makes the holder show the counts.
 */
package com.alnora.myapartment.noticeboard;

import java.io.Serializable;

public class NoticeBoardListItem implements Serializable{
    private int noticeBoardId;
    private String profile_pic;
    private int adultGoing;
    private int chaildGoing;
    private String userName;

    private int isInteorGoing;

    /**
     * The argument order differs from the field order: userName comes before the two counts.
     */
    public NoticeBoardListItem(int noticeBoardId, String profile_pic, String userName, int adultGoing, int chaildGoing,int isInteorGoing) {
        this.noticeBoardId = noticeBoardId;
        this.profile_pic=profile_pic;
        this.userName=userName;
        this.adultGoing=adultGoing;
        this.chaildGoing=chaildGoing;
        this.isInteorGoing=isInteorGoing;
        }

    public int getNoticeBoardId() {
        return noticeBoardId;
    }

    public void setNoticeBoardId(int noticeBoardId) {
        this.noticeBoardId = noticeBoardId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getChaildGoing() {
        return chaildGoing;
    }

    public int getAdultGoing() {
        return adultGoing;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public int getIsInteorGoing() {
        return isInteorGoing;
    }
}
