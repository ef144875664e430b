/*
 * Holds one staff member's names, skill, email, mobile number, person id and staff id, all set
 * once in the constructor with no setters.
 */
package com.alnora.myapartment.gatekeeper;

import com.alnora.myapartment.item.Item;

public class StaffItem implements Item{
    private String firstName;
    private String lastName;
    private String skillName;
    private String email;
    private String mobileNumber;
    private int personId;
    private int staffId;

    /**
     * Argument order matters because five of the parameters are Strings: lastName comes second,
     * mobileNumber fifth, personId sixth and staffId last.
     */
    public StaffItem(String firstName, String lastName, String skillName,
                     String email, String mobileNumber, int personId, int staffId){
        this.firstName = firstName;
        this.lastName = lastName;
        this.skillName = skillName;
        this.email = email;
        this.mobileNumber = mobileNumber;
        this.personId = personId;
        this.staffId = staffId;
    }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public String getSkillName() { return skillName; }

    public String getEmail() { return email; }

    public String getMobileNumber() { return mobileNumber; }

    public int getPersonId() { return personId; }

    public int getStaffId() { return staffId; }

    @Override
    public boolean isSection() {
        return false;
    }
}
