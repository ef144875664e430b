/*
 * Serializable, mutable record of an id, a name, a mobile number and a vechileNumber; the
 * constructor copies each argument into its field and each field has a plain getter and setter.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.Serializable;

public class AutoCompleteItem implements Serializable {

	
	private int id;
    private String name;
    private String mobileNumber;
    private String vechileNumber;

    /**
     * No argument is checked, so null strings pass straight through and getName or getMobileNumber
     * may later return null.
     */
    public AutoCompleteItem(int id, String name, String mobileNumber, String vechileNumber){
    	this.id = id;
    	this.name = name;
        this.mobileNumber = mobileNumber;
        this.vechileNumber = vechileNumber;

    }

    
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getVechileNumber() {
		return vechileNumber;
	}

	public void setVechileNumber(String vechileNumber) {
		this.vechileNumber = vechileNumber;
	}


	public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
}
