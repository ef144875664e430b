/* Part of the stand-in server (see StandInServer): login, forgotten password, activation link, a gatekeeper's assets. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Login {

    static void register(StandInServer server) {
        Store store = server.store;
        server.route("user/logIn", request -> {
            JsonObject user = store.userByLogin(request.get("email").trim());
            if (user == null)
                return StandInServer.response("notExist");
            if (!user.get("password").getAsString().equals(request.get("password")))
                return StandInServer.response("unAuthorized");
            String status = accountStatus(user);
            if (!status.equals("success"))
                return StandInServer.response(status);
            JsonObject result = StandInServer.response("success");
            result.add("id", user.get("personId"));
            result.add("roleId", user.get("roleId"));
            result.addProperty("jsessionid", store.newSession(user));
            result.add("data", Store.userInfo(user));
            return result;
        });
        server.route("user/forgotPassword", request -> {
            JsonObject user = store.userByLogin(request.get("email").trim());
            if (user == null)
                return StandInServer.response("notExist");
            String status = accountStatus(user);
            if (status.equals("success")) {
                String password = store.randomToken(8);
                user.addProperty("password", password);
                store.send(user.get("personEmail1").getAsString(), "Your new password is " + password);
            }
            return StandInServer.response(status);
        });
        server.route("user/resendActivationLink", request -> {
            JsonObject user = store.userByLogin(request.get("email").trim());
            if (user == null)
                return StandInServer.response("failure");
            String status = accountStatus(user);
            if (status.equals("inActive")) {
                store.send(user.get("personEmail1").getAsString(), "Activate your account: activation link " + store.randomToken(12));
                return StandInServer.response("success");
            }
            return StandInServer.response(status.equals("roleNotSet") ? status : "failure");
        });
        server.user("user/controlledAssetList", (request, user) -> {
            JsonArray assets = new JsonArray();
            Resources.settle(store);
            for (JsonElement id : user.getAsJsonArray("controlledAssets")) {
                JsonObject resource = store.find("resources", "resourceId", id.getAsInt());
                JsonObject asset = new JsonObject();
                asset.add("resourceId", resource.get("resourceId"));
                asset.add("resourceName", resource.get("resourceName"));
                asset.add("isResourceGate", resource.get("isResourceGate"));
                asset.addProperty("isChildAvailable", hasChildren(store, id.getAsInt()) ? 1 : 0);
                asset.add("resourceStatus", resource.get("resourceStatus"));
                assets.add(asset);
            }
            return StandInServer.success(assets);
        });
    }

    /** "success" for an active account, else what stops it: inActive, roleNotSet or inActiveByAdmin. */
    static String accountStatus(JsonObject user) {
        return user.has("accountStatus") ? user.get("accountStatus").getAsString() : "success";
    }

    private static boolean hasChildren(Store store, int resourceId) {
        for (JsonElement e : store.list("resources")) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("parentResourceId") && r.get("parentResourceId").getAsInt() == resourceId)
                return true;
        }
        return false;
    }
}
