/* Part of the stand-in server (see StandInServer): the background sync (user/sync) and the record shapes it serves from. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/*
 * Store kinds (seed.json) and the fields of their entries; the endpoints that write them keep these shapes.
 *   complaintStatuses   {statusId:int (one bit: 1 Open, 2 Assigned, 4 Work in progress, 8 On hold, 16 Closed,
 *                        32 Re-open, 64 Verified, 128 Need more info), statusName, statusOrder:int,
 *                        commentMandatory:int (0/1), validRoleForState:int (role bits that may move a ticket
 *                        into this status), validToState:int (status bits a ticket in this status may go to),
 *                        timestamp:long (ms of its last change)}
 *   complaintCategories {categoryId:int, categoryName, timestamp:long (ms of its last change)}
 *   complaints          {complainId:int, personId:int (who raised it), assignedTo:int (staff personId, -1 none),
 *                        flatId:int (-1 none), categoryId:int, currentStatus:int (status bit), complain (text),
 *                        images:[file names], openTime:long, closeTime:long (-1 while open), progress (text),
 *                        estimateCost, actualCost (text), isPaid:int (0/1)}
 *   suggestions         see Suggestions.java; the sync sends those the user may see, as its list does
 *   visitors            {visitorId:int, visitorTypeId:int (1 Personal, 2 Official), visitorTypeName,
 *                        visitorCurrentStateId:int (visitor status bit), visitingPersonId:int, flatNo, visitorName,
 *                        visitorMobile, visitorPhoto (file name or ""), visitorVehicleNumber, requestTime,
 *                        authorizedTime, inTime, outTime:long (-1 unset), progress, visitingDuration (minutes
 *                        as text, or ""), visitDescription, visitorAccompaniedNo (text)}
 *   visitorStatuses     {visitorStatusId:int (one bit: 1 Requested, 2 Accepted, 4 Rejected, 8 Confirmed,
 *                        16 Completed, 32 Closed, 64 Not yet approved), visitorStatusName, statusOrder:int,
 *                        visitorValidRoleForState:int (role bits), visitorValidToState:int (status bits)}
 *   ratings             {ratingId:int, personId:int (the staff member or vendor rated), byPersonId:int,
 *                        ratingStar:int 1..5, ratingHeading, ratingText, ratingDate:long}
 *   users               residents are the users with role bit 8, staff bit 4, vendors bit 16; staff and vendors
 *                        carry "category" (their skill or trade).
 * Names (category, status, person) are not copied into records: the builders below add them when serving.
 */
class Sync {

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/sync", (request, user) -> {
            int personId = user.get("personId").getAsInt();
            int roleId = user.get("roleId").getAsInt();
            // the app sends the timestamp of its last sync: lists whose entries carry a change time
            // are left out when nothing in them changed since
            long since = request.has("timestamp") ? request.getLong("timestamp") : -1;
            JsonObject result = StandInServer.response("success");
            result.addProperty("roleId", roleId);
            result.addProperty("timestamp", System.currentTimeMillis());
            if (changedSince(store.list("complaintStatuses"), since)) {
                JsonArray statuses = new JsonArray();
                for (JsonObject status : sorted(store.list("complaintStatuses"), s -> true, "statusOrder", false))
                    statuses.add(status);
                result.add("complaintStatusEnum", statuses);
            }
            if (changedSince(store.list("complaintCategories"), since))
                result.add("complaintCategoryEnum", store.list("complaintCategories"));
            JsonArray assigned = new JsonArray(), byMe = new JsonArray();
            for (JsonObject c : sorted(store.list("complaints"), c -> true, "openTime", true)) {
                if (c.get("personId").getAsInt() == personId)
                    byMe.add(complaint(store, c));
                else if (c.get("assignedTo").getAsInt() == personId)
                    assigned.add(complaint(store, c));
            }
            result.add("complainList", assigned);
            result.add("byMe", byMe);
            JsonArray suggestions = new JsonArray();
            for (JsonObject s : sorted(store.list("suggestions"), s -> Suggestions.canSee(user, s), "timeOfComment", true))
                suggestions.add(Suggestions.summary(store, s));
            result.add("suggestionList", suggestions);
            result.add("residentContactList", contacts(store, 8, null));
            result.add("staffContactList", contacts(store, 4, user));
            result.add("vendorContactList", contacts(store, 16, user));
            JsonArray visitors = new JsonArray();
            for (JsonObject v : sorted(store.list("visitors"), v -> (roleId & 0x20) > 0
                    || v.get("visitingPersonId").getAsInt() == personId, "requestTime", true))
                visitors.add(visitor(store, v));
            result.add("visitorList", visitors);
            result.add("visitorStatus", store.list("visitorStatuses"));
            return result;
        });
    }

    private static boolean changedSince(JsonArray entries, long since) {
        for (JsonElement e : entries)
            if (since == -1 || e.getAsJsonObject().get("timestamp").getAsLong() > since)
                return true;
        return false;
    }

    /** The entries of a list that pass the filter, ordered by a numeric field. */
    static List<JsonObject> sorted(JsonArray entries, Predicate<JsonObject> filter, String field, boolean newestFirst) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : entries)
            if (filter.test(e.getAsJsonObject()))
                list.add(e.getAsJsonObject());
        Comparator<JsonObject> order = Comparator.comparingLong(o -> o.get(field).getAsLong());
        list.sort(newestFirst ? order.reversed() : order);
        return list;
    }

    /** Who a record names, as the app shows a person: id, name, picture, mobile. */
    static JsonObject person(Store store, int personId) {
        JsonObject user = store.user(personId), person = new JsonObject();
        person.addProperty("personId", personId);
        for (String key : new String[]{"personFirstName", "personLastName", "personProfilePics", "personMobileNumber1"})
            person.addProperty(key, user == null ? "" : user.get(key).getAsString());
        return person;
    }

    private static String name(Store store, String kind, String idField, int id, String nameField) {
        JsonObject entry = store.find(kind, idField, id);
        return entry == null ? "" : entry.get(nameField).getAsString();
    }

    /** A complaint as the app reads it (complaint list, sync, state change). */
    static JsonObject complaint(Store store, JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("personId");
        out.remove("assignedTo");
        out.addProperty("categoryName", name(store, "complaintCategories", "categoryId", c.get("categoryId").getAsInt(), "categoryName"));
        out.addProperty("currentStatusName", name(store, "complaintStatuses", "statusId", c.get("currentStatus").getAsInt(), "statusName"));
        out.add("complainBy", person(store, c.get("personId").getAsInt()));
        JsonObject flat = store.find("flats", "flatId", c.get("flatId").getAsInt());
        out.addProperty("blockOfComplain", flat == null ? "" : flat.get("block").getAsString());
        out.addProperty("flatOfComplain", flat == null ? "" : flat.get("flat").getAsString());
        return out;
    }

    /** A visitor as the app reads it, with the names of its state and of the person visited. */
    static JsonObject visitor(Store store, JsonObject v) {
        JsonObject out = v.deepCopy();
        out.addProperty("visitorCurrentStateName", name(store, "visitorStatuses", "visitorStatusId", v.get("visitorCurrentStateId").getAsInt(), "visitorStatusName"));
        JsonObject host = person(store, v.get("visitingPersonId").getAsInt());
        out.addProperty("visitingPersonName", host.get("personFirstName").getAsString() + " " + host.get("personLastName").getAsString());
        return out;
    }

    /**
     * The users with a role bit as contacts: residents (bit 8, active accounts, by name) in the
     * resident shape; staff (4) and vendors (16) by category in the worker shape, with their
     * ratings as the viewer sees them.
     */
    static JsonArray contacts(Store store, int roleBit, JsonObject viewer) {
        List<JsonObject> users = sorted(store.list("users"), u -> (u.get("roleId").getAsInt() & roleBit) > 0
                && (viewer != null || Login.accountStatus(u).equals("success")), "personId", false);
        users.sort(Comparator.comparing((JsonObject u) -> viewer == null ? "" : u.get("category").getAsString())
                .thenComparing(u -> u.get("personFirstName").getAsString() + " " + u.get("personLastName").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject u : users)
            out.add(viewer == null ? resident(u) : worker(store, u, viewer.get("personId").getAsInt()));
        return out;
    }

    private static JsonObject contact(JsonObject u, String mobileKey) {
        JsonObject c = new JsonObject();
        c.add("personId", u.get("personId"));
        for (String key : new String[]{"personFirstName", "personLastName", "personProfilePics", "personEmail1",
                "personEmail2", "personLandLine1", "personLandLine2"})
            c.add(key, u.get(key));
        c.add(mobileKey + "1", u.get("personMobileNumber1"));
        c.add(mobileKey + "2", u.get("personMobileNumber2"));
        c.add("vehicle", u.get("vehicleInfo"));
        return c;
    }

    static JsonObject resident(JsonObject u) {
        JsonObject c = contact(u, "personMobile");
        c.add("flat", u.get("flatInfo"));
        c.add("flatOwns", u.get("flatOwns"));
        return c;
    }

    static JsonObject worker(Store store, JsonObject u, int viewerId) {
        JsonObject c = contact(u, "personMobileNumber");
        c.add("category", u.get("category"));
        c.addProperty("personIsActive", Login.accountStatus(u).equals("success") ? 1 : 0);
        int[] stars = new int[6];
        int total = 0;
        JsonObject mine = null;
        for (JsonElement e : store.list("ratings")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("personId").getAsInt() != u.get("personId").getAsInt())
                continue;
            total++;
            stars[r.get("ratingStar").getAsInt()]++;
            if (r.get("byPersonId").getAsInt() == viewerId)
                mine = r;
        }
        c.addProperty("totalRating", total);
        for (int i = 1; i <= 5; i++)
            c.addProperty("star" + i, stars[i]);
        c.addProperty("isRating", mine == null ? 0 : 1);
        if (mine != null)
            c.add("rating", rating(store, mine));
        return c;
    }

    /** A rating as the app reads it (object R): the text, the stars, the date and who gave it. */
    static JsonObject rating(Store store, JsonObject r) {
        JsonObject out = person(store, r.get("byPersonId").getAsInt());
        out.remove("personId");
        out.remove("personMobileNumber1");
        for (String key : new String[]{"ratingHeading", "ratingText", "ratingDate", "ratingStar"})
            out.add(key, r.get(key));
        return out;
    }
}
