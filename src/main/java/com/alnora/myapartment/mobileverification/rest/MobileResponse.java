/*
 * Gson-mapped reply shared by both OTP calls; the activity checks only the "response" string,
 * "result" stays raw JSON, and "roleId" is 0 when absent.
 */
package com.alnora.myapartment.mobileverification.rest;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MobileResponse {

    public com.google.gson.JsonObject getResult() {
        return result;
    }

    @SerializedName("result")
    private JsonObject result;


    public String getResponse() {
        return response;
    }

    @SerializedName("response")
    private String response;

    public int getRoleId() {
        return roleId;
    }

    @SerializedName("roleId")
    private int roleId;

}
