/*
 * Holds one visitor status as five values set once in the constructor and then only read through
 * getters: an id, an order, a role value, a target-state value and a display name.
 */
package com.alnora.myapartment.gatekeeper;

public class VisitorStatusEnumItem {
    private int statusId;

    private int statusOrder;

    private int validRoleForState;

    private int validToState;

    private String statusName;

    /**
     * Values are stored exactly as passed, with no range or null checks, and there are no setters
     * to change them afterwards.
     */
    public VisitorStatusEnumItem( int statusId, int statusOrder, int validRoleForState, int validToState, String statusName){
        this.statusId=statusId;
        this.statusOrder=statusOrder;
        this.validRoleForState=validRoleForState;
        this.validToState=validToState;
        this.statusName=statusName;

    }
    public int getStatusId(){
        return statusId;
    }
    public int getStatusOrder(){
        return statusOrder;
    }
    public int getValidRoleForState(){
        return validRoleForState;
    }
    public int getValidToState(){
        return validToState;
    }
    public String getStatusName(){
        return statusName;
    }
}
