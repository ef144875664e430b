/*
 * Serializable value object for one notice, never changed after construction. fromJson reads every
 * field from one element of the server's notice array, passes them to the constructor, and getters
 * expose them. Instances travel between screens through Bundle serialization, both in
 * NoticeBoardActivity's launch intent and as each pager fragment's "item" argument.
 */
package com.alnora.myapartment.noticeboard;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class NoticeBoardItem implements Serializable{
    private int noticeId;
    private String title;
    private String message;
    private String noticeImage;
    private String venue;
    private String venueAddress;
    private String contactInfo;
    /**
     * Dates and times are boxed Long. When built through fromJson they are filled from getLong, so
     * they are never null.
     */
    private Long startEventDate;
    private Long startEventTime;
    private Long endEventDate;
    private Long endEventTime;
    private Long postDate;
    private Long startDateToDisplay;
    private Long endDateToDisplay;
    /**
     * Integer values are copied as the server sends them. The code shown here does not interpret
     * them.
     */
    private int isInterested;
    private int totalInterested;
    private int totalGoing;
    private int isGoing;
    private int adultGoing;
    private int childGoing;
    private int interested;



    /**
     * The argument order must match the call in fromJson. Neighbouring parameters of the same
     * type, such as the seven Long values or the seven trailing ints, would be swapped silently by
     * a misordered call.
     */
    public NoticeBoardItem(int noticeId, String title, String message, String noticeImage, String venue, String venueAddress, String contactInfo,
                           Long startEventDate, Long startEventTime, Long endEventDate, Long endEventTime, Long postDate,
                           Long startDateToDisplay, Long endDateToDisplay, int isInterested, int totalInterested, int totalGoing,
                           int isGoing,int adultGoing,int childGoing,int interested) {
        this.noticeId = noticeId;
        this.title = title;
        this.message = message;
        this.noticeImage = noticeImage;
        this.venue = venue;
        this.venueAddress = venueAddress;
        this.contactInfo = contactInfo;
        this.startEventDate = startEventDate;
        this.startEventTime = startEventTime;
        this.endEventDate = endEventDate;
        this.endEventTime = endEventTime;
        this.postDate = postDate;
        this.startDateToDisplay = startDateToDisplay;
        this.endDateToDisplay = endDateToDisplay;
        this.isInterested = isInterested;
        this.totalInterested = totalInterested;
        this.totalGoing = totalGoing;
        this.isGoing = isGoing;
        this.adultGoing=adultGoing;
        this.childGoing=childGoing;
        this.interested=interested;
    }

    /** One notice of the server's list; every key is required. */
    public static NoticeBoardItem fromJson(JSONObject noticeDetails) throws JSONException {
        // getInt and getLong accept numbers or numeric strings, and throw JSONException when a key
        // is absent or its value is not numeric. getInt truncates a double such as 3.7 to 3.
        int noticeId = noticeDetails.getInt("noticeId");
        String title = noticeDetails.getString("title");
        String message = noticeDetails.getString("message");
        String noticeImage = noticeDetails.getString("noticeImage");
        String venue = noticeDetails.getString("venue");
        String venueAddress = noticeDetails.getString("venueAddress");
        String contactInfo = noticeDetails.getString("contactInfo");
        // The primitive returned by getLong is autoboxed into Long.
        Long startEventDate = noticeDetails.getLong("startEventDate");
        Long startEventTime = noticeDetails.getLong("startEventTime");
        Long endEventDate = noticeDetails.getLong("endEventDate");
        Long endEventTime = noticeDetails.getLong("endEventTime");
        Long postDate = noticeDetails.getLong("postDate");
        Long startDateToDisplay = noticeDetails.getLong("startDateToDisplay");
        Long endDateToDisplay = noticeDetails.getLong("endDateToDisplay");
        int isInterested = noticeDetails.getInt("isInterested");
        int totalInterested = noticeDetails.getInt("totalInterested");
        int totalGoing = noticeDetails.getInt("totalGoing");
        int isGoing = noticeDetails.getInt("isGoing");
        int adultGoing=noticeDetails.getInt("adultGoing");
        int childGoing=noticeDetails.getInt("childGoing");
        int interested= noticeDetails.getInt("interested");
        // Every value read above is passed through unchanged, in the constructor's parameter
        // order.
        return new NoticeBoardItem(noticeId, title, message, noticeImage, venue, venueAddress, contactInfo, startEventDate, startEventTime, endEventDate, endEventTime, postDate, startDateToDisplay, endDateToDisplay, isInterested, totalInterested, totalGoing, isGoing, adultGoing, childGoing, interested);
    }

    public String getVenueAddress() {
        return venueAddress;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getNoticeImage() {
        return noticeImage;
    }

    public String getVenue() {
        return venue;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public Long getStartEventDate() {
        return startEventDate;
    }

    public Long getStartEventTime() {
        return startEventTime;
    }

    public Long getEndEventDate() {
        return endEventDate;
    }

    public Long getEndEventTime() {
        return endEventTime;
    }

    public Long getPostDate() {
        return postDate;
    }

    public Long getStartDateToDisplay() {
        return startDateToDisplay;
    }

    public Long getEndDateToDisplay() {
        return endDateToDisplay;
    }

    public int getIsInterested() {
        return isInterested;
    }

    public int getTotalGoing() {
        return totalGoing;
    }

    public int getTotalInterested() {
        return totalInterested;
    }

    public int getIsGoing() {
        return isGoing;
    }

    public int getChildGoing() {
        return childGoing;
    }

    public int getAdultGoing() {
        return adultGoing;
    }

    public int getInterested() {
        return interested;
    }
}
