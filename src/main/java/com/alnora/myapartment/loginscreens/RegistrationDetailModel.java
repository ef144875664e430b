/*
 * Keeps the registration details and two progress flags in the context's default SharedPreferences
 * under reg_ keys, so any later instance can read them back. The one-argument constructor restores
 * every value from storage. The six-argument constructor saves the five text fields. The two
 * setters write their flag to storage and then update the field.
 */
package com.alnora.myapartment.loginscreens;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RegistrationDetailModel {
    private String firstName;
    private String lastName;
    private String emailId;
    private String mobileNumber;
    private String password;
    private Boolean isOTPGeneratedOnce;
    private Boolean isMobileVerified;
    
    /**
     * Default preferences of the given context; every write goes here, so a model built later with
     * the one-argument constructor sees the same values.
     */
    SharedPreferences sharedPreferences;

    /**
     * Restores a model from storage; a missing string becomes empty and a missing flag becomes
     * false.
     */
    public RegistrationDetailModel(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        firstName = sharedPreferences.getString("reg_first_name", "");
        lastName = sharedPreferences.getString("reg_last_name", "");
        emailId = sharedPreferences.getString("reg_email_id", "");
        mobileNumber = sharedPreferences.getString("reg_mobile_number", "");
        password = sharedPreferences.getString("reg_password", "");
        isOTPGeneratedOnce = sharedPreferences.getBoolean("reg_is_otp_generated_once", false);
        isMobileVerified = sharedPreferences.getBoolean("reg_is_mobile_verified", false);
    }

    /**
     * Overwrites the five stored text fields; the two flags are neither read nor written here, so
     * their fields stay null until a setter runs, and their stored values keep whatever was there
     * before.
     */
    public RegistrationDetailModel(Context context, String firstName, String lastName, String emailId,
                                   String mobileNumber, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailId = emailId;
        this.mobileNumber = mobileNumber;
        this.password = password;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("reg_first_name", firstName);
        editor.putString("reg_last_name", lastName);
        editor.putString("reg_email_id", emailId);
        editor.putString("reg_mobile_number", mobileNumber);
        editor.putString("reg_password", password);
        editor.commit();
        editor.apply();
    }

    public String getFirstName() {
        return firstName;
    }
    
    public String getLastName (){
        return lastName;
    }

    public String getEmailId (){
        return emailId;
    }

    public String getMobileNumber (){
        return mobileNumber;
    }

    public String getPassword (){
        return password;
    }

    /**
     * Returns null on an instance made by the six-argument constructor until setOTPGeneratedOnce
     * is called.
     */
    public Boolean getOTPGeneratedOnce(){
        return isOTPGeneratedOnce;
    }

    public Boolean getMobileVerified(){
        return isMobileVerified;
    }

    /**
     * Stores the flag before updating the field, so a model read from preferences afterwards
     * reports the same value.
     */
    public void setOTPGeneratedOnce(Boolean isOTPGeneratedOnce){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("reg_is_otp_generated_once", isOTPGeneratedOnce);
        editor.commit();
        editor.apply();

        this.isOTPGeneratedOnce = isOTPGeneratedOnce;
    }

    /**
     * Same order as setOTPGeneratedOnce: storage first, then the field.
     */
    public void setMobileVerified(Boolean isMobileVerified){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("reg_is_mobile_verified", isMobileVerified);
        editor.commit();
        editor.apply();

        this.isMobileVerified = isMobileVerified;
    }

}
