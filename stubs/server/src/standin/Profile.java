/* Part of the stand-in server (see StandInServer): profile, vehicle numbers, password, logout, dependents, profile pictures. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Profile {

    /** What EditProfile may change. */
    private static final String[] EDITABLE = {"personFirstName", "personLastName", "personMobileNumber2",
            "personLandLine1", "personLandLine2", "personEmail2"};

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/profileInfo", (request, user) -> profile(user));
        // the app sends an empty multipart body and these values in the query string
        server.user("user/editVechileNumberInfo", (request, user) -> {
            JsonObject vehicle = vehicle(user, request.getInt("vehicleId"));
            if (vehicle == null)
                return StandInServer.response("failure");
            String number = request.get("vehicleNumber").trim();
            for (JsonElement u : store.list("users"))
                for (JsonElement v : u.getAsJsonObject().getAsJsonArray("vehicleInfo"))
                    if (v != vehicle && v.getAsJsonObject().get("vehicleNo").getAsString().equalsIgnoreCase(number))
                        return StandInServer.response("vehicleNumberExist");
            vehicle.addProperty("vehicleNo", number);
            return profile(user);
        });
        server.user("user/editProfile", (request, user) -> {
            for (String field : EDITABLE)
                user.addProperty(field, request.get(field).trim());
            return profile(user);
        });
        server.user("user/changePassword", (request, user) -> {
            String password = request.get("password"), newPassword = request.get("newpassword");
            if (!user.get("password").getAsString().equals(password))
                return StandInServer.response("wrongPassword");
            if (newPassword.equals(password))
                return StandInServer.response("samePassword");
            user.addProperty("password", newPassword);
            return StandInServer.response("success");
        });
        server.user("user/logout", (request, user) -> {
            store.endSession(request.sessionId());
            return StandInServer.response("success");
        });
        server.user("user/dependedAllList", (request, user) -> {
            int personId = request.getInt("personId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("dependents")) {
                JsonObject dependent = e.getAsJsonObject().deepCopy();
                if (dependent.remove("personId").getAsInt() == personId)
                    rows.add(dependent);
            }
            return StandInServer.success(Gatekeeper.page(rows, request));
        });
        server.user("user/addDepended", (request, user) -> {
            JsonObject dependent = new JsonObject();
            dependent.addProperty("id", store.nextId());
            dependent.add("personId", user.get("personId"));
            dependent.addProperty("name", request.get("name").trim());
            dependent.addProperty("mobile", request.get("mobile").trim());
            dependent.addProperty("image", "");
            dependent.addProperty("time", -1);
            dependent.addProperty("rName", request.get("rName"));
            dependent.addProperty("rId", request.getInt("rId"));
            store.list("dependents").add(dependent);
            return StandInServer.response("success");
        });
        server.bytes("user/profilePic", request -> store.files.get(request.get("name")));
        server.bytes("user/idProof", request -> store.files.get(request.get("name")));
    }

    private static JsonObject profile(JsonObject user) {
        return StandInServer.success(Store.userInfo(user));
    }

    private static JsonObject vehicle(JsonObject user, int vehicleId) {
        for (JsonElement v : user.getAsJsonArray("vehicleInfo"))
            if (v.getAsJsonObject().get("vehicleId").getAsInt() == vehicleId)
                return v.getAsJsonObject();
        return null;
    }
}
