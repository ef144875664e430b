/*
 * Holds a flat's id and name, which the spinner shows, plus optional resident and owner info.
 */
package com.alnora.myapartment.gatekeeper;

public class VisitingFlatInfo {

    private int flatId;
    private String flatName;

    public String getFlatResidentInfo() {
        return flatResidentInfo;
    }

    private String flatResidentInfo;

    public String getFlatOwnerInfo() {
        return flatOwnerInfo;
    }

    private String flatOwnerInfo;


    public VisitingFlatInfo(int flatId, String flatName, String flatResidentInfo, String flatOwnerInfo) {
        this.flatId = flatId;
        this.flatName = flatName;
        this.flatResidentInfo = flatResidentInfo;
        this.flatOwnerInfo = flatOwnerInfo;

    }

    /**
     * Leaves flatResidentInfo and flatOwnerInfo null, so their getters return null for flats built
     * this way.
     */
    public VisitingFlatInfo(int flatId, String flatName) {
        this.flatId = flatId;
        this.flatName = flatName;
    }


    public int getFlatId() {
        return flatId;
    }

    public String getFlatName() {
        return flatName;
    }
}
