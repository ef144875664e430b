/*
 * Immutable holder for one progress entry on a complaint, filled once through the constructor and
 * read only through getters. ProgressMessageItemViewHolder.bind reads every field to lay out one
 * list row, so the constraints below come from how that method uses each value.
 */
package com.alnora.myapartment.complain;

import org.json.JSONArray;

public class ProgressMessageItem {

    /**
     * Epoch milliseconds; the view holder turns -1 into an empty date string, and any other value
     * is formatted as a date.
     */
    private Long timestamp;
    /**
     * Each entry is read with getString and sent as the serial parameter of an attached-image URL;
     * null or an empty array hides the image strip.
     */
    private JSONArray imageArray;
    private String name;
    private String mobileNumber;
    private String address;
    private String status;
    private String description;
    private String workerName;
    private String workerNumber;
    private String profileImage;
    private int complainId;
    private int complaintStatusProgressId;
    /**
     * Epoch milliseconds shown as the expected finish time; -1 gives an empty string, like
     * timestamp.
     */
    private Long toBeFinishedDate;
    private String actualCost;

    public String getEstimateCost() {
        return estimateCost;
    }

    /**
     * Null is shown as "Rs. 0/-"; any other text is shown between "Rs. " and "/-", so "1500"
     * becomes "Rs. 1500/-".
     */
    private String estimateCost;
    /**
     * 0 hides the actual-cost notice in the worker block; any other value shows it.
     */
    private int isPaid;

    /**
     * Stores every argument as given, with no null or range checks; the view holder expects
     * address and name to be non-null and name to be non-empty.
     */
    public ProgressMessageItem(Long timestamp, JSONArray imageArray, String name, String mobileNumber,
                               String address, String status, String description,
                               String workerName, String workerNumber, String profileImage,
                               int complainId, int complaintStatusProgressId, Long toBeFinishedDate,
                               String actualCost, String estimateCost, int isPaid){
        this.timestamp = timestamp;
        this.imageArray = imageArray;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.status = status;
        this.description = description;
        this.workerName = workerName;
        this.workerNumber = workerNumber;
        this.profileImage = profileImage;
        this.complainId = complainId;
        this.complaintStatusProgressId = complaintStatusProgressId;
        this.toBeFinishedDate = toBeFinishedDate;
        this.actualCost = actualCost;
        this.estimateCost = estimateCost;
        this.isPaid = isPaid;
    }

    public String getActualCost() {
        return actualCost;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public Long getToBeFinishedDate() {return toBeFinishedDate;}

    public int getComplaintStatusProgressId() {return complaintStatusProgressId;}

    public String getProfileImage() {
        return profileImage;
    }

    public int getComplainId() {return complainId;}

    public Long getTimestamp() {
        return timestamp;
    }

    public JSONArray getImageArray() {
        return imageArray;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getWorkerName() {return workerName;}

    public String getWorkerNumber() {return workerNumber;}

}
