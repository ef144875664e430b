/*
 * Carries one complaint's ids, timestamps, texts, costs and paid marker, set once by the
 * constructor and read through getters, plus a read flag and flatblock_value that only setters
 * change. It is Serializable and does not override equals, so list lookups in the adapters match
 * by instance.
 */
package com.alnora.myapartment.complain;

import java.io.Serializable;

public class ComplainItem implements Serializable{
    private int complainId;
    private int complainStatusId;
    private int personId;
    private int complainCategoryId;
    /**
     * Boxed, so either timestamp may hold null; code unboxing them must check first.
     */
    private Long complainOpenTimestamp;
    private Long complainClosedTimestamp;
    private String complainMessage;
    private String complainRaisedBy;
    private String complainProgress;
    private String complainPicturePath;
    private String complainCategoryName;
    private String complainStatus;
    private String estimateCostvalue;
    private String actualCost;
    /**
     * Kept as an int rather than a boolean; getIsPaid returns it unchanged.
     */
    private int isPaid;
    /**
     * Not set by the constructor; starts false until setIsread_flag is called.
     */
    private boolean isread_flag=false;

    public String getFlatblock_value() {
        return flatblock_value;
    }

    public void setFlatblock_value(String flatblock_value) {
        this.flatblock_value = flatblock_value;
    }

    /**
     * Defaults to an empty string, not null, so getFlatblock_value returns "" until set.
     */
    private String flatblock_value="";
    public boolean isread_flag() {
        return isread_flag;
    }

    public void setIsread_flag(boolean isread_flag) {
        this.isread_flag = isread_flag;
    }

    /**
     * Argument order differs from field order: the closed timestamp comes before the open one, and
     * actualCost before estimateCostvalue, so positional calls must follow this signature exactly.
     */
    public ComplainItem(int complainId, int complainStatusId, int personId, int complainCategoryId,
                        Long complainClosedTimestamp, Long complainOpenTimestamp,
                        String complainMessage, String complainRaisedBy,
                        String complainProgress, String complainPicturePath,
                        String complainCategoryName, String complainStatus,
                        String actualCost, String estimateCostvalue, int isPaid) {
        this.complainId = complainId;
        this.complainStatusId = complainStatusId;
        this.personId = personId;
        this.complainCategoryId = complainCategoryId;
        this.complainClosedTimestamp = complainClosedTimestamp;
        this.complainOpenTimestamp = complainOpenTimestamp;
        this.complainMessage = complainMessage;
        this.complainRaisedBy = complainRaisedBy;
        this.complainProgress = complainProgress;
        this.complainPicturePath = complainPicturePath;
        this.complainCategoryName = complainCategoryName;
        this.complainStatus = complainStatus;
        this.actualCost = actualCost;
        this.estimateCostvalue = estimateCostvalue;
        this.isPaid = isPaid;
    }

    public String getActualCost() {
        return actualCost;
    }

    /**
     * Returns estimateCostvalue; costs are kept as strings, not parsed numbers.
     */
    public String getEstimateCost() {
        return estimateCostvalue;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public String getComplainStatus() {
        return complainStatus;
    }

    public String getComplainCategoryName() {
        return complainCategoryName;
    }

    public int getComplainId() {
        return complainId;
    }

    public int getComplainStatusId() {
        return complainStatusId;
    }

    public int getPersonId() {
        return personId;
    }

    public int getComplainCategoryId() {
        return complainCategoryId;
    }

    public Long getComplainOpenTimestamp() {
        return complainOpenTimestamp;
    }

    public Long getComplainClosedTimestamp() {
        return complainClosedTimestamp;
    }

    public String getComplainMessage() {
        return complainMessage;
    }

    public String getComplainRaisedBy() {
        return complainRaisedBy;
    }

    public String getComplainProgress() {
        return complainProgress;
    }

    public String getComplainPicturePath() {
        return complainPicturePath;
    }

}
