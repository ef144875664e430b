/* Part of the stand-in server (see StandInServer): amenities and resources, their status windows and bookings. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Resources {

    static final int PAGE_SIZE = 10;

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/resourceService", (request, user) -> {
            settle(store);
            JsonArray all = store.list("resources"), page = new JsonArray();
            for (int i = (request.getInt("page") - 1) * PAGE_SIZE; i >= 0 && i < all.size() && page.size() < PAGE_SIZE; i++)
                page.add(resource(all.get(i).getAsJsonObject()));
            JsonObject result = StandInServer.success(page);
            result.addProperty("timestamp", System.currentTimeMillis());
            return result;
        });
        // the resource's status history, newest first, and the resource itself
        server.user("user/resourceDetail", (request, user) -> {
            settle(store);
            JsonObject resource = store.find("resources", "resourceId", request.getInt("resourceId"));
            if (resource == null)
                return StandInServer.response("failure");
            JsonArray history = new JsonArray();
            for (JsonElement e : store.list("resourceHistory"))
                if (e.getAsJsonObject().get("resourceId").getAsInt() == request.getInt("resourceId"))
                    history.add(e);
            JsonArray newestFirst = new JsonArray();
            for (int i = history.size() - 1; i >= 0; i--)
                newestFirst.add(history.get(i));
            JsonObject result = StandInServer.success(newestFirst);
            result.add("resourceInfo", resource(resource));
            return result;
        });
        server.user("user/bookingEventDetail", (request, user) -> {
            JsonObject resource = store.find("resources", "resourceId", request.getInt("resourceId"));
            if (resource == null || resource.get("resourceBookStatus").getAsInt() != 1)
                return StandInServer.response("notBookable");
            JsonArray bookings = new JsonArray();
            for (JsonElement e : store.list("bookings")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("resourceId").getAsInt() == request.getInt("resourceId") && holds(b)
                        && b.get("fromDate").getAsLong() <= request.getLong("toDate") && b.get("toDate").getAsLong() >= request.getLong("fromDate"))
                    bookings.add(booking(store, b));
            }
            return StandInServer.success(bookings);
        });
        server.user("user/addBookingResource", (request, user) -> {
            JsonObject resource = store.find("resources", "resourceId", request.getInt("resourceId"));
            if (resource == null || resource.get("resourceBookStatus").getAsInt() != 1)
                return StandInServer.response("NotBookable");
            long from = request.getLong("fromDate"), to = request.getLong("toDate");
            int bookingId = request.getInt("bookingId");
            if (overlapping(store, resource.get("resourceId").getAsInt(), from, to, bookingId) != null)
                return StandInServer.response("alreadyBooked");
            JsonObject b = bookingId == -1 ? null : store.find("bookings", "bookingId", bookingId);
            if (b == null)
                b = newBooking(store, resource.get("resourceId").getAsInt(), user, 1, 1);
            setBooking(b, from, to, request.get("bookReason"));
            return StandInServer.success(booking(store, b));
        });
        server.user("user/bookingResourceByBookingId", (request, user) -> {
            JsonObject b = store.find("bookings", "bookingId", request.getInt("bookingId"));
            if (b == null)
                return StandInServer.response("failure");
            return StandInServer.success(booking(store, b));
        });
        // status 2 accepts, 3 rejects (both only while requested), 4 closes
        server.user("user/updateStateBooking", (request, user) -> {
            JsonObject b = store.find("bookings", "bookingId", request.getInt("bookingId"));
            if (b == null)
                return StandInServer.response("deleted");
            int now = b.get("status").getAsInt(), wanted = request.getInt("status");
            if (now == 4 || (now != 1 && wanted != 4))
                return StandInServer.response(new String[]{"", "", "AlreadyAccepted", "AlreadyRejected", "AlreadyClosed"}[now]);
            b.addProperty("status", wanted);
            b.add("updateByPersonId", user.get("personId"));
            b.addProperty("updateDate", System.currentTimeMillis());
            b.addProperty("timeStamp", System.currentTimeMillis());
            return StandInServer.success(booking(store, b));
        });
        // newStatus 2: down for the window newEUST..newEUET (scheduled, enum 3, while it lies ahead); any other: up again
        server.user("user/resourceStatusUpadte", (request, user) -> {
            settle(store);
            JsonObject resource = store.find("resources", "resourceId", request.getInt("resourceId"));
            if (resource == null)
                return StandInServer.response("failure");
            int id = resource.get("resourceId").getAsInt(), status = resource.get("resourceStatus").getAsInt();
            if (request.getInt("newStatus") == 2) {
                if (status != 1)
                    return StandInServer.response("alreadyDown");
                long from = request.getLong("newEUST"), to = request.getLong("newEUET");
                if (overlapping(store, id, from, to, -1) != null)
                    return StandInServer.response("alreadyBooked");
                JsonObject entry = new JsonObject();
                entry.addProperty("historyId", store.nextId());
                entry.addProperty("resourceId", id);
                entry.addProperty("expectedUnAvailableStartTime", from);
                entry.addProperty("expectedUnAvailableEndTime", to);
                entry.addProperty("comments", request.get("comments"));
                entry.addProperty("resolvedTime", -1);
                entry.addProperty("currentStatus", 2);
                store.list("resourceHistory").add(entry);
                // the window blocks the calendar as a maintenance booking
                JsonObject block = newBooking(store, id, user, 2, 0);
                setBooking(block, from, to, request.get("comments"));
                block.add("historyId", entry.get("historyId"));
                setStatus(resource, from > System.currentTimeMillis() ? 3 : 2, from, to, request.get("comments"));
            } else {
                if (status == 1)
                    return StandInServer.response("alreadyUp");
                JsonObject entry = pending(store, id);
                if (entry != null) {
                    entry.addProperty("resolvedTime", System.currentTimeMillis());
                    entry.addProperty("currentStatus", 1);
                    endBlock(store, entry);
                }
                setStatus(resource, 1, -1, -1, request.get("comments"));
            }
            JsonObject result = StandInServer.response("success");
            result.add("resourceStatusEnumId", resource.get("resourceStatus"));
            return result;
        });
        // cancels the resource's status change that has not started yet
        server.user("user/deleteResourceFromHistory", (request, user) -> {
            settle(store);
            JsonObject resource = store.find("resources", "resourceId", request.getInt("resourceId"));
            JsonObject entry = resource == null ? null : pending(store, resource.get("resourceId").getAsInt());
            if (entry == null || entry.get("expectedUnAvailableStartTime").getAsLong() <= System.currentTimeMillis())
                return StandInServer.response("failure");
            store.list("resourceHistory").remove(entry);
            endBlock(store, entry);
            setStatus(resource, 1, -1, -1, "");
            return StandInServer.response("deleted");
        });
        server.user("user/resource_InfoUmdate", (request, user) -> {
            JsonObject resource = store.find("resources", "resourceId", request.getInt("resourceId"));
            if (resource == null)
                return StandInServer.response("failure");
            if (request.has("newResourceName"))
                resource.addProperty("resourceName", request.get("newResourceName"));
            if (request.has("newResourceLocation"))
                resource.addProperty("resourceLocation", request.get("newResourceLocation"));
            if (request.has("newOpenTime"))
                resource.addProperty("resourceOpenTime", request.getLong("newOpenTime"));
            if (request.has("newCloseTime"))
                resource.addProperty("resourceCloseTime", request.getLong("newCloseTime"));
            JsonObject result = StandInServer.success(resource(resource));
            result.addProperty("timestamp", System.currentTimeMillis());
            return result;
        });
    }

    /** Brings each resource's status up to the time: an unresolved window turns it down (2) once it begins, up (1) and resolved once it ends. */
    static void settle(Store store) {
        long now = System.currentTimeMillis();
        for (JsonElement e : store.list("resourceHistory")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject resource = store.find("resources", "resourceId", h.get("resourceId").getAsInt());
            long to = h.get("expectedUnAvailableEndTime").getAsLong();
            if (h.get("resolvedTime").getAsLong() != -1 || h.get("expectedUnAvailableStartTime").getAsLong() > now)
                continue;
            if (to > now)
                resource.addProperty("resourceStatus", 2);
            else {
                h.addProperty("resolvedTime", to);
                h.addProperty("currentStatus", 1);
                setStatus(resource, 1, -1, -1, "");
            }
        }
    }

    /** A resource as the list shows it; the stored resourceStatus (1 up, 2 down, 3 down ahead) is its enum. */
    static JsonObject resource(JsonObject r) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"resourceId", "resourceName", "resourceLocation", "resourceOpenTime", "resourceCloseTime",
                "resourceBookStatus", "resourceBookAmount", "expectedUnAvailableStartTime", "expectedUnAvailableEndTime", "comment"})
            row.add(key, r.get(key));
        row.add("resourceStatusEnumId", r.get("resourceStatus"));
        row.addProperty("resourceStatus", r.get("resourceStatus").getAsInt() == 2 ? "Down" : "Up");
        return row;
    }

    /** A new stored booking; bookingByResident 0 marks a maintenance window. */
    private static JsonObject newBooking(Store store, int resourceId, JsonObject user, int status, int byResident) {
        JsonObject b = new JsonObject();
        b.addProperty("bookingId", store.nextId());
        b.addProperty("resourceId", resourceId);
        b.add("addByPersonId", user.get("personId"));
        b.addProperty("bookingAddedTime", System.currentTimeMillis());
        b.addProperty("status", status);
        b.addProperty("bookingByResident", byResident);
        store.list("bookings").add(b);
        return b;
    }

    private static void setBooking(JsonObject b, long from, long to, String reason) {
        b.addProperty("fromDate", from);
        b.addProperty("toDate", to);
        b.addProperty("bookReason", reason);
        b.addProperty("timeStamp", System.currentTimeMillis());
    }

    private static void setStatus(JsonObject resource, int status, long from, long to, String comment) {
        resource.addProperty("resourceStatus", status);
        resource.addProperty("expectedUnAvailableStartTime", from);
        resource.addProperty("expectedUnAvailableEndTime", to);
        resource.addProperty("comment", comment);
    }

    /** Requested and accepted bookings (maintenance windows too) hold their time. */
    private static boolean holds(JsonObject b) {
        return b.get("status").getAsInt() <= 2;
    }

    private static JsonObject overlapping(Store store, int resourceId, long from, long to, int exceptBookingId) {
        for (JsonElement e : store.list("bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("resourceId").getAsInt() == resourceId && holds(b) && b.get("bookingId").getAsInt() != exceptBookingId
                    && b.get("fromDate").getAsLong() < to && b.get("toDate").getAsLong() > from)
                return b;
        }
        return null;
    }

    /** The resource's unresolved status window, or null. */
    private static JsonObject pending(Store store, int resourceId) {
        for (JsonElement e : store.list("resourceHistory")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("resourceId").getAsInt() == resourceId && h.get("resolvedTime").getAsLong() == -1)
                return h;
        }
        return null;
    }

    /** Frees the calendar from a window's maintenance booking. */
    private static void endBlock(Store store, JsonObject entry) {
        JsonObject block = store.find("bookings", "historyId", entry.get("historyId").getAsInt());
        if (block != null)
            block.addProperty("status", 4);
    }

    /** A booking as the app reads it (all keys present, person objects nested). */
    static JsonObject booking(Store store, JsonObject b) {
        JsonObject resource = store.find("resources", "resourceId", b.get("resourceId").getAsInt());
        JsonObject out = new JsonObject();
        for (String key : new String[]{"bookingId", "fromDate", "toDate", "bookingAddedTime", "timeStamp", "status", "addByPersonId", "bookingByResident", "bookReason"})
            out.add(key, b.get(key));
        out.add("description", b.get("bookReason"));
        out.add("resourceBookStatus", resource.get("resourceBookStatus"));
        out.add("resourceBookAmount", resource.get("resourceBookAmount"));
        out.add("resourceInfo", resource(resource));
        JsonObject adder = person(store.user(b.get("addByPersonId").getAsInt()));
        adder.add("personId", b.get("addByPersonId"));
        out.add("addByPersonObject", adder);
        JsonObject updater = new JsonObject();
        if (b.has("updateByPersonId")) {
            updater = person(store.user(b.get("updateByPersonId").getAsInt()));
            updater.add("updateDate", b.get("updateDate"));
        }
        out.add("updateByPersonObject", updater);
        return out;
    }

    private static JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.add("personFirstName", user.get("personFirstName"));
        p.add("personLastName", user.get("personLastName"));
        p.add("personPhoto", user.get("personProfilePics"));
        p.add("personEmail", user.get("personEmail1"));
        p.add("personMobile", user.get("personMobileNumber1"));
        StringBuilder flats = new StringBuilder();
        for (JsonElement f : user.getAsJsonArray("flatInfo"))
            flats.append(flats.length() == 0 ? "" : ", ").append(f.getAsJsonObject().get("block").getAsString()).append("-").append(f.getAsJsonObject().get("flat").getAsString());
        p.addProperty("flatInfo", flats.toString());
        return p;
    }
}
