/* Part of the stand-in server (see StandInServer): SOS alerts, a resident's own or a group's to chosen blocks. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Each alert is kept in the store's "alerts" with the people it goes to: a personal alert to those
 * who answer for the complex (admin, manager, gatekeeper: role & 0x23), a group alert to the people
 * with a flat in the chosen blocks.
 */
class Sos {

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/getPrestoreBlock", (request, user) -> {
            return StandInServer.success(user, store.list("blocks"));
        });
        server.user("user/personalAlert", (request, user) -> {
            JsonArray recipients = new JsonArray();
            for (JsonElement e : store.list("users"))
                if ((e.getAsJsonObject().get("roleId").getAsInt() & 0x23) > 0)
                    recipients.add(e.getAsJsonObject().get("personId"));
            return keep(store, user, request, recipients, null);
        });
        server.user("user/groupAlert", (request, user) -> {
            if ((user.get("roleId").getAsInt() & 0x23) == 0)
                return withRole(StandInServer.response("unAuthorized"), user);
            JsonArray blocks = new JsonParser().parse(request.get("blockId")).getAsJsonArray();
            JsonArray recipients = new JsonArray();
            for (JsonElement e : store.list("users"))
                if (hasFlatIn(store, e.getAsJsonObject(), blocks))
                    recipients.add(e.getAsJsonObject().get("personId"));
            return keep(store, user, request, recipients, blocks);
        });
    }

    private static JsonObject keep(Store store, JsonObject user, Request request, JsonArray recipients, JsonArray blocks) {
        JsonObject alert = new JsonObject();
        alert.addProperty("alertId", store.nextId());
        alert.add("personId", user.get("personId"));
        alert.addProperty("messageContent", request.get("messageContent"));
        if (blocks != null)
            alert.add("blockIds", blocks);
        recipients.remove(user.get("personId"));
        alert.add("recipients", recipients);
        alert.addProperty("time", System.currentTimeMillis());
        store.list("alerts").add(alert);
        return withRole(StandInServer.response("success"), user);
    }

    private static JsonObject withRole(JsonObject result, JsonObject user) {
        result.add("roleId", user.get("roleId"));
        return result;
    }

    private static boolean hasFlatIn(Store store, JsonObject user, JsonArray blocks) {
        for (String kind : new String[]{"flatInfo", "flatOwns"}) {
            if (!user.has(kind))
                continue;
            for (JsonElement f : user.getAsJsonArray(kind)) {
                JsonElement flatId = f.getAsJsonObject().get("flatId");
                JsonObject flat = flatId == null ? null : store.find("flats", "flatId", flatId.getAsInt());
                if (flat != null && blocks.contains(flat.get("blockId")))
                    return true;
            }
        }
        return false;
    }
}
