/* Part of the stand-in server (see StandInServer): the push token of a session's user. A visitor notification's answers go to user/changeVisitorState in Visitors.java. */
package standin;

import com.google.gson.JsonObject;

class Notifications {

    static void register(StandInServer server) {
        Store store = server.store;
        // one push token per user: the device that last sent one gets the user's pushes
        server.user("user/updateGCM", (request, user) -> {
            JsonObject device = store.find("devices", "personId", user.get("personId").getAsInt());
            if (device == null) {
                device = new JsonObject();
                device.add("personId", user.get("personId"));
                store.list("devices").add(device);
            }
            device.addProperty("deviceType", request.get("deviceType"));
            device.addProperty("deviceRegNum", request.get("deviceRegNum"));
            return StandInServer.response("success");
        });
    }
}
