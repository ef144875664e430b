/*
 * Holds one person's gate-pass record as read from JSON, with each @SerializedName key mapping a
 * response field onto a private field. The getters return those fields and no setters are shown,
 * so the values come only from deserialization. Flats, owned flats and vehicles arrive as nested
 * lists of the inner classes, which are Serializable like the outer class.
 */
package com.alnora.myapartment.gatekeeper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GatePassDetailModel implements Serializable {

    /**
     * Starts at -1, so a record whose JSON has no checkInId key keeps -1 when Gson builds it
     * through the no-arg constructor. A real id from the response replaces it.
     */
    @SerializedName("checkInId")
    private int checkInId = -1;
    @SerializedName("personId")
    private int personId;
    @SerializedName("roleId")
    private int roleId;
    @SerializedName("status")
    private int status;
    @SerializedName("personProfilePics")
    private String profilePic;
    /**
     * The names default to empty strings instead of null, which covers an absent key. An explicit
     * JSON null still overwrites this default with null.
     */
    @SerializedName("personFirstName")
    private String firstName = "";
    @SerializedName("personLastName")
    private String lastName = "";
    @SerializedName("personMobile1")
    private String mobileNum1;
    @SerializedName("personMobile2")
    private String mobileNum2;
    @SerializedName("personLandLine1")
    private String landLine1;
    @SerializedName("personLandLine2")
    private String landLine2;
    @SerializedName("personEmail1")
    private String email1;
    @SerializedName("personEmail2")
    private String email2;
    /**
     * None of the three lists has an initializer, so each one stays null, not empty, when its key
     * is missing from the response.
     */
    @SerializedName("flat")
    private List<FlatInfo> flatInfo;
    @SerializedName("vehicle")
    private List<VehicleInfo> vehicle;
    /**
     * Filled from the "flatOwns" key, separately from the "flat" list above, and its rows also
     * carry an occupancy status.
     */
    @SerializedName("flatOwns")
    private List<OwnFlatInfo> ownsFlatInfo;

    public List<OwnFlatInfo> getOwnsFlatInfo() {
        return ownsFlatInfo;
    }

    /**
     * Gson uses this no-arg constructor when it is present, which lets the field initializers
     * above run before the JSON values are applied.
     */
    public GatePassDetailModel() {

    }

    public int getStatus() {
        return status;
    }

    public int getCheckInId() {
        return checkInId;
    }

    public int getPersonId() {
        return personId;
    }


    public int getRoleId() {
        return roleId;
    }


    public String getProfilePic() {
        return profilePic;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNum1() {
        return mobileNum1;
    }

    public String getMobileNum2() {
        return mobileNum2;
    }

    public String getLandLine1() {
        return landLine1;
    }

    public String getLandLine2() {
        return landLine2;
    }

    public String getEmail1() {
        return email1;
    }

    public String getEmail2() {
        return email2;
    }

    public List<FlatInfo> getFlatInfo() {
        return flatInfo;
    }

    public List<VehicleInfo> getVehicle() {
        return vehicle;
    }

    /**
     * This is an inner (non-static) class, so each instance belongs to an enclosing
     * GatePassDetailModel. All four vehicle fields, ids included, are read as strings.
     */
    public class VehicleInfo implements Serializable {
        @SerializedName("vehicleId")
        private String vehicleId;
        @SerializedName("vehicleNo")
        private String vehicleNo;
        @SerializedName("strickerId")
        private String stikerId;
        @SerializedName("stickerEnumId")
        private String stickerEnumId;

        public String getStickerEnumId() {
            return stickerEnumId;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }

        public String getVehicleId() {
            return vehicleId;
        }

        public String getStikerId() {
            return stikerId;
        }
    }

    /**
     * One entry of the "flat" list, holding the id, flat name and block name as strings.
     */
    public class FlatInfo implements Serializable {
        @SerializedName("flatId")
        private String flatId;
        @SerializedName("flat")
        private String flatName;
        @SerializedName("block")
        private String blockName;

        public String getBlockName() {
            return blockName;
        }

        public String getFlatName() {
            return flatName;
        }

        public String getFlatId() {
            return flatId;
        }
    }

    /**
     * Has the same shape as FlatInfo plus an occupancy status, and is filled from the "flatOwns"
     * list.
     */
    public class OwnFlatInfo implements Serializable {
        @SerializedName("flatId")
        private String flatId;
        @SerializedName("flat")
        private String flatName;
        @SerializedName("block")
        private String blockName;
        @SerializedName("occupacyStatus")
        private String occupancyStatus;

        public String getBlockName() {
            return blockName;
        }

        public String getOccupancyStatus() {
            return occupancyStatus;
        }

        public String getFlatName() {
            return flatName;
        }

        public String getFlatId() {
            return flatId;
        }
    }
}
