/* Part of the stand-in server (see StandInServer): the push token of a session's user, visitor answers from a notification. */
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
        // accept (2) or reject (4) from a visitor notification's action; the app reads no reply
        server.user("user/changeVisitorState", (request, user) -> {
            JsonObject visitor = store.find("visitors", "visitorId", request.getInt("visitorId"));
            if (visitor == null)
                return StandInServer.response("failure");
            visitor.addProperty("visitorCurrentStateId", request.getInt("responseId"));
            return StandInServer.response("success");
        });
    }
}
