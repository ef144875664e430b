/* Part of the stand-in server (see StandInServer): visitors - the visitor log and its states, expected guests and their OTP, the blacklist, person details, visitor pictures. Visitor records keep Sync.java's shape and are served through Sync.visitor. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Visitors {

    static final int REQUESTED = 1, ACCEPTED = 2, REJECTED = 4, CONFIRMED = 8, COMPLETED = 16, NOT_YET_APPROVED = 64;
    /** A request the host has not answered in this time reads as "not yet approved". */
    static final long ANSWER_TIME = 15 * 60 * 1000L;
    static final long OTP_VALIDITY = 24 * 60 * 60 * 1000L;

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/visitorList", (request, user) -> {
            String search = request.get("searchingText").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject visitor : Gatekeeper.newestFirst(store.list("visitors"), "requestTime"))
                if (seesAll(user) || visitor.get("visitingPersonId").equals(user.get("personId")))
                    if (visitor.get("visitorName").getAsString().toLowerCase().contains(search)
                            || visitor.get("visitorMobile").getAsString().contains(search))
                        rows.add(Sync.visitor(store, current(store, visitor)));
            return StandInServer.success(Gatekeeper.page(rows, request));
        });
        server.user("user/visitorStatusList", (request, user) -> StandInServer.success(store.list("visitorStatuses")));
        server.user("user/visitorDetailById", (request, user) -> {
            JsonObject visitor = store.find("visitors", "visitorId", request.getInt("visitorId"));
            return visitor == null ? StandInServer.response("noRecordsFound") : StandInServer.success(Sync.visitor(store, current(store, visitor)));
        });
        server.user("user/changeVisitorState", (request, user) -> {
            JsonObject visitor = store.find("visitors", "visitorId", request.getInt("visitorId"));
            if (visitor == null)
                return StandInServer.response("noRecordsFound");
            int to = request.getInt("responseId");
            JsonObject from = status(store, current(store, visitor).get("visitorCurrentStateId").getAsInt());
            JsonObject target = status(store, to);
            if (target == null || (from.get("visitorValidToState").getAsInt() & to) == 0)
                return StandInServer.response("alreadyChanged");
            boolean host = visitor.get("visitingPersonId").equals(user.get("personId"));
            if ((target.get("visitorValidRoleForState").getAsInt() & user.get("roleId").getAsInt()) == 0
                    || ((to == ACCEPTED || to == REJECTED) && !host))
                return StandInServer.response("failure");
            visitor.addProperty("visitorCurrentStateId", to);
            long now = System.currentTimeMillis();
            if (to == ACCEPTED || to == REJECTED)
                visitor.addProperty("authorizedTime", now);
            else if (to == CONFIRMED)
                visitor.addProperty("inTime", now);
            else if (to == COMPLETED)
                visitor.addProperty("outTime", now);
            return StandInServer.success(Sync.visitor(store, visitor));
        });
        server.user("user/resendNotification", (request, user) -> {
            JsonObject visitor = store.find("visitors", "visitorId", request.getInt("visitorId"));
            if (visitor == null || current(store, visitor).get("visitorCurrentStateId").getAsInt() != NOT_YET_APPROVED)
                return StandInServer.response("invalidToState");
            visitor.addProperty("visitorCurrentStateId", REQUESTED);
            visitor.addProperty("requestTime", System.currentTimeMillis());
            notifyHost(store, visitor);
            return StandInServer.response("success");
        });
        server.user("user/addNewVisitor", (request, user) -> {
            if (blackListed(store, request.get("visitorMobile"), request.get("visitorVehicleNumber")))
                return StandInServer.response("blackListed");
            JsonObject expected = store.find("expectingVisitors", "exp_visitor_id", request.getInt("expVisitorId"));
            JsonObject host = store.user(expected != null ? expected.get("personId").getAsInt() : request.getInt("visitingPersonId"));
            if (host == null || (expected != null && expected.get("status").getAsInt() != REQUESTED))
                return StandInServer.response("failure");
            int id = store.nextId();
            long now = System.currentTimeMillis();
            JsonObject visitor = new JsonObject();
            visitor.addProperty("visitorId", id);
            visitor.addProperty("visitorTypeId", request.getInt("visitorTypeId"));
            visitor.addProperty("visitorTypeName", request.getInt("visitorTypeId") == 2 ? "Official" : "Personal");
            visitor.add("visitingPersonId", host.get("personId"));
            visitor.addProperty("flatNo", flatNo(store, request, host));
            visitor.addProperty("visitorName", request.get("visitorName"));
            visitor.addProperty("visitorMobile", request.get("visitorMobile"));
            visitor.addProperty("visitorVehicleNumber", request.get("visitorVehicleNumber"));
            visitor.addProperty("visitDescription", request.get("visitDescription"));
            visitor.addProperty("visitingDuration", request.get("visitingDuration"));
            visitor.addProperty("visitorAccompaniedNo", "0");
            visitor.addProperty("progress", "");
            String photo = Gatekeeper.savePicture(store, request, "visitorPhoto", "visitor_" + id + ".jpg");
            visitor.addProperty("visitorPhoto", photo.isEmpty() ? request.get("existingPhoto") : photo);
            visitor.addProperty("visitoridProofImage", Gatekeeper.savePicture(store, request, "idProof", "idproof_" + id + ".jpg"));
            visitor.addProperty("requestTime", now);
            visitor.addProperty("authorizedTime", expected != null ? now : -1);
            visitor.addProperty("inTime", -1L);
            visitor.addProperty("outTime", -1L);
            // an expected guest was let in by the resident beforehand
            visitor.addProperty("visitorCurrentStateId", expected != null ? ACCEPTED : REQUESTED);
            if (expected != null)
                expected.addProperty("status", 4);
            else
                notifyHost(store, visitor);
            store.list("visitors").add(visitor);
            return StandInServer.success(Sync.visitor(store, visitor));
        });
        server.user("user/expectingVisitorList", (request, user) -> {
            String search = request.get("searchText").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject expected : Gatekeeper.newestFirst(store.list("expectingVisitors"), "requestTime"))
                if (seesAll(user) || expected.get("personId").equals(user.get("personId")))
                    if (expected.get("visitorName").getAsString().toLowerCase().contains(search)
                            || expected.get("mobileNumber").getAsString().contains(search))
                        rows.add(expectedRow(expected));
            return StandInServer.success(Gatekeeper.page(rows, request));
        });
        server.user("user/addExpectingVisitor", (request, user) -> {
            int id = request.getInt("exp_visitor_id");
            JsonObject expected = store.find("expectingVisitors", "exp_visitor_id", id);
            long now = System.currentTimeMillis();
            if (id == 0) {
                String otp = store.randomToken(6);
                expected = new JsonObject();
                expected.addProperty("exp_visitor_id", store.nextId());
                expected.add("personId", user.get("personId"));
                expected.addProperty("requestTime", now);
                expected.addProperty("otp", otp);
                expected.addProperty("otpExpiry", now + OTP_VALIDITY);
                JsonArray flats = user.getAsJsonArray("flatInfo");
                String flat = flats.size() == 0 ? "" : " (" + flats.get(0).getAsJsonObject().get("block").getAsString() + " "
                        + flats.get(0).getAsJsonObject().get("flat").getAsString() + ")";
                expected.addProperty("visitingPersonInfo", Gatekeeper.name(user) + flat);
                store.list("expectingVisitors").add(expected);
                store.send(request.get("mobileNumber"), Gatekeeper.name(user) + " expects you. Show this OTP at the gate: " + otp);
            } else if (expected == null || !expected.get("personId").equals(user.get("personId"))) {
                return StandInServer.response("failure");
            } else if (expected.get("status").getAsInt() != REQUESTED) {
                return StandInServer.response("alreadyChanged");
            }
            expected.addProperty("status", request.getInt("status"));
            expected.addProperty("timestamp", now);
            expected.addProperty("visitorName", request.get("visitorName"));
            expected.addProperty("mobileNumber", request.get("mobileNumber"));
            expected.addProperty("vehicleNumber", request.get("vehicleNumber"));
            return StandInServer.success(expectedRow(expected));
        });
        server.user("user/verifyOTP", (request, user) -> {
            for (JsonElement e : store.list("expectingVisitors")) {
                JsonObject expected = e.getAsJsonObject();
                if (expected.get("otp").getAsString().equals(request.get("otp").trim())) {
                    if (expected.get("status").getAsInt() != REQUESTED || expected.get("otpExpiry").getAsLong() < System.currentTimeMillis())
                        return StandInServer.response("otpExpired");
                    return StandInServer.success(expectedRow(expected));
                }
            }
            return StandInServer.response("otpMisMatched");
        });
        server.user("user/visitorBlackList", (request, user) -> {
            String name = given(request.get("name")), mobile = given(request.get("mobile")), vehicle = given(request.get("vehicle"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject entry : Gatekeeper.newestFirst(store.list("blacklist"), "timeStamp"))
                if ((name.isEmpty() && mobile.isEmpty() && vehicle.isEmpty()) || entry.get("mobileNumber").getAsString().equals(mobile)
                        || entry.get("name").getAsString().equalsIgnoreCase(name)
                        || (!vehicle.isEmpty() && entry.get("vehicleNumber").getAsString().equalsIgnoreCase(vehicle)))
                    rows.add(entry);
            return StandInServer.success(Gatekeeper.page(rows, request));
        });
        server.user("user/personDetailById", (request, user) -> personDetail(store, request, "flatInfo", "RoleId"));
        server.user("user/allDataOfPersonById", (request, user) -> personDetail(store, request, "flat", "roleId"));
        server.bytes("user/visitorProfilePic", request -> store.files.get(request.get("name")));
        server.bytes("user/visitorBlackListProfilePic", request -> store.files.get(request.get("name")));
    }

    private static boolean seesAll(JsonObject user) {
        return (user.get("roleId").getAsInt() & (Gatekeeper.ADMIN | Gatekeeper.MANAGER | Gatekeeper.GATEKEEPER)) > 0;
    }

    static JsonObject status(Store store, int id) {
        return store.find("visitorStatuses", "visitorStatusId", id);
    }

    /** The visitor, a request left unanswered too long becoming "not yet approved". */
    private static JsonObject current(Store store, JsonObject visitor) {
        if (visitor.get("visitorCurrentStateId").getAsInt() == REQUESTED
                && System.currentTimeMillis() - visitor.get("requestTime").getAsLong() > ANSWER_TIME)
            visitor.addProperty("visitorCurrentStateId", NOT_YET_APPROVED);
        return visitor;
    }

    /** The host is asked to answer (a push on the real server; the stand-in's outbox here). */
    private static void notifyHost(Store store, JsonObject visitor) {
        JsonObject host = store.user(visitor.get("visitingPersonId").getAsInt());
        store.send(host.get("personMobileNumber1").getAsString(), "Visitor " + visitor.get("visitorName").getAsString()
                + " is waiting at the gate (visitor #" + visitor.get("visitorId").getAsInt() + ")");
    }

    private static boolean blackListed(Store store, String mobile, String vehicle) {
        for (JsonElement e : store.list("blacklist")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.getAsJsonObject("unblackListPersonInfo").size() == 0 && (entry.get("mobileNumber").getAsString().equals(mobile)
                    || (!vehicle.isEmpty() && entry.get("vehicleNumber").getAsString().equalsIgnoreCase(vehicle))))
                return true;
        }
        return false;
    }

    private static String flatNo(Store store, Request request, JsonObject host) {
        if (request.has("flatId")) {
            JsonObject flat = store.find("flats", "flatId", request.getInt("flatId"));
            if (flat != null)
                return flat.get("block").getAsString() + " " + flat.get("flat").getAsString();
        }
        JsonArray flats = host.getAsJsonArray("flatInfo");
        return flats.size() == 0 ? "" : flats.get(0).getAsJsonObject().get("block").getAsString() + " "
                + flats.get(0).getAsJsonObject().get("flat").getAsString();
    }

    private static JsonObject expectedRow(JsonObject expected) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"exp_visitor_id", "status", "timestamp", "requestTime", "visitorName", "mobileNumber",
                "vehicleNumber", "visitingPersonInfo"})
            row.add(key, expected.get(key));
        return row;
    }

    /** A form value the app may send as "null" when it has none. */
    private static String given(String value) {
        return value.equals("null") ? "" : value.trim();
    }

    /** A person's contact details, flats and vehicles; the flat list and role fields under the caller's names. */
    private static JsonObject personDetail(Store store, Request request, String flatKey, String roleKey) {
        JsonObject user = store.user(request.getInt("personId"));
        if (user == null)
            return StandInServer.response("failure");
        JsonObject data = Gatekeeper.person(user);
        data.add(flatKey, user.get("flatInfo"));
        data.add("flatOwns", user.get("flatOwns"));
        data.add("vehicle", user.get("vehicleInfo"));
        data.add(roleKey, user.get("roleId"));
        return StandInServer.success(data);
    }
}
