/*
 * Gson maps a server reply about an alert into this holder: a raw "result" JSON object, a
 * "response" string and a "roleId" number, read through getters.
 */
package com.alnora.myapartment.sos;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class AlertResponse {
    @SerializedName("result")
    private JsonObject result;
    @SerializedName("response")
    private String response;
    @SerializedName("roleId")
    private int roleId;

    public JsonObject getResult() {
        return result;
    }

    public String getResponse() {
        return response;
    }

    public int getRoleId() {
        return roleId;
    }
}
