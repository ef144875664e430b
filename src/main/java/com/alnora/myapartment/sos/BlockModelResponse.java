/*
 * Gson fills this holder from a server reply: the "data" array becomes a list of BlockModel items,
 * next to a raw "result" JSON object, a "response" string and a "roleId" number.
 */
package com.alnora.myapartment.sos;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlockModelResponse {

    @SerializedName("result")
    private JsonObject result;
    @SerializedName("data")
    private List<BlockModel> blockLists;
    @SerializedName("response")
    private String response;
    @SerializedName("roleId")
    private int roleId;

    public JsonObject getResult() {
        return result;
    }

    public List<BlockModel> getBlockLists() {
        return blockLists;
    }

    public String getResponse() {
        return response;
    }

    public int getRoleId() {
        return roleId;
    }
}
