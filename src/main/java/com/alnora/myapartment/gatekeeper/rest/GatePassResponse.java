/*
 * Gson model of a gate pass reply. The "data" object maps to GatePassDetailModel, "result" stays
 * an untyped JsonObject, and keys missing from the reply leave fields null or 0. The getters are
 * read-only, with no setters.
 */
package com.alnora.myapartment.gatekeeper.rest;

import com.alnora.myapartment.gatekeeper.GatePassDetailModel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GatePassResponse implements Serializable{

    @SerializedName("result")
    private JsonObject result;

    @SerializedName("data")
    private GatePassDetailModel gatePassDetail;

    @SerializedName("response")
    private String response;

    @SerializedName("roleId")
    private int roleId;

    public JsonObject getResult() {
        return result;
    }

    public GatePassDetailModel getGatePassDetailModel() {
        return gatePassDetail;
    }

    public String getResponse() {
        return response;
    }

    public int getRoleId() {
        return roleId;
    }
}
