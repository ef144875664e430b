/* Part of the stand-in server (see StandInServer): the complaint register (tickets, their history and pictures). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on the kinds complaintStatuses, complaintCategories and complaints, in the shapes Sync.java's
 * head gives, and serves a ticket as Sync.complaint() builds it. A ticket's progress is the text of
 * a JSON array of its steps, oldest first: {complaintStatusProgressId, timestamp, images [serials],
 * name, mobileNumber, address, profileImage (who wrote the step), status, description, workerName,
 * workerNumber, toBeFinishedDate, estimateCost, actualCost, isPaid}; its images are the serials of
 * the pictures it was raised with. A picture is store.files "complaint/<progressId>/<serial>". The
 * owner's rating at Verified goes to the ratings kind, for the staff member the ticket was assigned to.
 */
class Complaints {

    private static final int PAGE_SIZE = 10;
    private static final int ASSIGNED = 2, CLOSED = 16, RE_OPEN = 32, VERIFY = 64, NEED_MORE_INFO = 128;

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/myComplainList", (request, user) -> page(store, request, user, true));
        server.user("user/complainList", (request, user) -> page(store, request, user, false));
        server.user("user/complaintById", (request, user) -> {
            JsonObject complaint = request.get("complaintId").trim().matches("\\d{1,9}")
                    ? store.find("complaints", "complainId", request.getInt("complaintId")) : null;
            if (complaint == null || !visible(complaint, user))
                return StandInServer.response("failure");
            return StandInServer.success(user, Sync.complaint(store, complaint));
        });
        // Not enveloped: the app reads complaintCategoryEnum at the top level.
        server.raw("user/complaintCategory", request -> {
            if (store.sessionUser(request.sessionId()) == null)
                return StandInServer.response("logout");
            JsonObject result = new JsonObject();
            result.add("complaintCategoryEnum", store.list("complaintCategories").deepCopy());
            return result;
        });
        server.user("user/raiseComplain", (request, user) -> raise(store, request, user));
        server.user("user/getAllStaff", (request, user) -> {
            JsonArray staff = new JsonArray();
            for (JsonElement e : store.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if ((u.get("roleId").getAsInt() & 4) == 0)
                    continue;
                JsonObject s = new JsonObject();
                s.add("skillName", u.get("category"));
                s.add("firstName", u.get("personFirstName"));
                s.add("lastName", u.get("personLastName"));
                s.add("email", u.get("personEmail1"));
                s.add("mobileNumber1", u.get("personMobileNumber1"));
                s.add("staffId", u.get("personId"));
                s.add("personId", u.get("personId"));
                staff.add(s);
            }
            return StandInServer.success(user, staff);
        });
        server.user("user/changeComplainState", (request, user) -> changeState(store, request, user));
        server.bytes("user/complainProgressImage", request ->
                store.files.get("complaint/" + request.get("complainStatusProgressId") + "/" + request.get("serial")));
    }

    /** One page of a list: "my" tickets, or by role the others' (Admin, Manager), the assigned (Worker) or the own. */
    private static JsonObject page(Store store, Request request, JsonObject user, boolean mine) {
        int role = user.get("roleId").getAsInt(), me = user.get("personId").getAsInt();
        int status = request.has("status") ? request.getInt("status") : 0;
        JsonArray categories = request.get("category").startsWith("[")
                ? new JsonParser().parse(request.get("category")).getAsJsonArray() : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("complaints")) {
            JsonObject c = e.getAsJsonObject();
            boolean own = owner(c) == me;
            boolean listed = mine || (role & 3) == 0 && (role & 4) == 0 ? own
                    : (role & 3) > 0 ? !own : c.get("assignedTo").getAsInt() == me;
            if (listed && (status == 0 || (c.get("currentStatus").getAsInt() & status) > 0)
                    && (categories.size() == 0 || categories.contains(c.get("categoryId"))))
                found.add(0, c);
        }
        int first = (Math.max(request.has("page") ? request.getInt("page") : 1, 1) - 1) * PAGE_SIZE;
        JsonArray data = new JsonArray();
        for (int i = first; i < Math.min(found.size(), first + PAGE_SIZE); i++)
            data.add(Sync.complaint(store, found.get(i)));
        return StandInServer.success(user, data);
    }

    private static JsonObject raise(Store store, Request request, JsonObject user) {
        int me = user.get("personId").getAsInt();
        // Resolved tickets wait for their owner's verification before a new one is taken.
        JsonArray waiting = new JsonArray();
        for (JsonElement e : store.list("complaints")) {
            JsonObject c = e.getAsJsonObject();
            if (owner(c) == me && c.get("currentStatus").getAsInt() == CLOSED)
                waiting.add(c.get("complainId").getAsInt());
        }
        if (waiting.size() > 0) {
            JsonObject result = StandInServer.response("complaintClosed");
            result.add("complaints", waiting);
            return result;
        }
        JsonObject category = store.find("complaintCategories", "categoryId", request.getInt("complaintCategoryId"));
        if (category == null || request.get("complaint").trim().isEmpty())
            return StandInServer.response("failure");
        long now = System.currentTimeMillis();
        JsonObject complaint = new JsonObject();
        complaint.addProperty("complainId", store.nextId());
        complaint.add("categoryId", category.get("categoryId"));
        complaint.addProperty("currentStatus", 1);
        complaint.addProperty("complain", request.get("complaint"));
        complaint.addProperty("openTime", now);
        complaint.addProperty("closeTime", -1);
        complaint.addProperty("personId", me);
        complaint.addProperty("flatId", request.has("flatId") ? request.getInt("flatId") : -1);
        complaint.addProperty("assignedTo", -1);
        complaint.addProperty("estimateCost", "");
        complaint.addProperty("actualCost", "");
        complaint.addProperty("isPaid", 0);
        complaint.addProperty("progress", "");
        JsonObject step = addStep(store, complaint, request, user, status(store, 1), null, -1);
        complaint.add("images", step.get("images"));
        store.list("complaints").add(complaint);
        JsonObject data = new JsonObject();
        data.add("complainId", complaint.get("complainId"));
        return StandInServer.success(user, data);
    }

    /** A comment (messageType 1) or a move to stateid, checked against the states' rules. */
    private static JsonObject changeState(Store store, Request request, JsonObject user) {
        JsonObject complaint = store.find("complaints", "complainId", request.getInt("complainId"));
        if (complaint == null || !visible(complaint, user))
            return StandInServer.response("failure");
        int role = user.get("roleId").getAsInt(), me = user.get("personId").getAsInt();
        int current = complaint.get("currentStatus").getAsInt();
        if ((role & 3) == 0 && (role & 4) > 0 && owner(complaint) != me && complaint.get("assignedTo").getAsInt() != me)
            return StandInServer.response("unAuthorized");
        boolean comment = request.get("messageType").equals("1");
        if (!comment && request.getInt("fromState") != current) {
            JsonObject result = StandInServer.success(user, Sync.complaint(store, complaint));
            result.addProperty("response", "alreadyChanged");
            return result;
        }
        int target = comment ? current : request.getInt("stateid");
        JsonObject from = status(store, current), to = status(store, target);
        JsonObject worker = null;
        if (!comment) {
            boolean owner = owner(complaint) == me;
            boolean reachable = to != null && (target & from.get("validToState").getAsInt()) > 0
                    && (target != current || current == ASSIGNED);
            // As the app offers them: the role may set the state, Re-Open and Verify are the
            // owner's, Need More Info is answered by Admin or Manager; a Closed ticket's owner or an
            // Admin may take any of its next states.
            boolean allowed = reachable && ((role & to.get("validRoleForState").getAsInt()) > 0
                    && (target == VERIFY || target == RE_OPEN ? owner : current != NEED_MORE_INFO || (role & 3) > 0)
                    || current == CLOSED && (owner || (role & 1) > 0));
            if (target == ASSIGNED) {
                worker = store.user(request.getInt("personId"));
                allowed &= worker != null && (worker.get("roleId").getAsInt() & 4) > 0 && request.getLong("dueDate") > System.currentTimeMillis();
            }
            if (target == VERIFY)
                allowed &= request.getInt("ratingStar") >= 1 && request.getInt("ratingStar") <= 5;
            if (!allowed)
                return StandInServer.response("invalidToState");
        }
        long due = -1;
        if (worker != null) {
            due = request.getLong("dueDate");
            complaint.add("assignedTo", worker.get("personId"));
            complaint.addProperty("isPaid", request.getInt("isPaid"));
            complaint.addProperty("estimateCost", request.get("estimateCost"));
        }
        if (target == CLOSED && !comment)
            complaint.addProperty("closeTime", System.currentTimeMillis());
        if (target == VERIFY && !comment) {
            complaint.addProperty("actualCost", request.get("actualCost"));
            JsonObject rating = new JsonObject();
            rating.addProperty("ratingId", store.nextId());
            rating.add("personId", complaint.get("assignedTo"));
            rating.addProperty("byPersonId", me);
            rating.addProperty("ratingStar", request.getInt("ratingStar"));
            rating.addProperty("ratingHeading", request.get("ratingHeader"));
            rating.addProperty("ratingText", request.get("ratingText"));
            rating.addProperty("ratingDate", System.currentTimeMillis());
            store.list("ratings").add(rating);
        }
        complaint.addProperty("currentStatus", target);
        addStep(store, complaint, request, user, to, worker, due);
        return StandInServer.success(user, Sync.complaint(store, complaint));
    }

    /** Adds to the ticket's progress a step written by user, with the request's note and pictures. */
    private static JsonObject addStep(Store store, JsonObject complaint, Request request, JsonObject user, JsonObject status, JsonObject worker, long due) {
        int id = store.nextId();
        JsonArray images = new JsonArray();
        for (Request.Part part : request.files) {
            if (!part.name.startsWith("files") || images.size() == 5)
                continue;
            String serial = String.valueOf(images.size() + 1);
            store.files.put("complaint/" + id + "/" + serial, part.bytes);
            images.add(serial);
        }
        JsonObject step = new JsonObject();
        step.addProperty("complaintStatusProgressId", id);
        step.addProperty("timestamp", System.currentTimeMillis());
        step.add("images", images);
        step.addProperty("name", fullName(user));
        step.add("mobileNumber", user.get("personMobileNumber1"));
        JsonArray flats = user.getAsJsonArray("flatInfo");
        step.addProperty("address", flats != null && flats.size() > 0 ? flat(flats.get(0).getAsJsonObject()) : "-");
        step.add("profileImage", user.get("personProfilePics"));
        step.add("status", status.get("statusName"));
        step.addProperty("description", request.has("note") ? request.get("note") : request.get("complaint"));
        step.addProperty("workerName", worker == null ? "" : fullName(worker));
        step.addProperty("workerNumber", worker == null ? "" : worker.get("personMobileNumber1").getAsString());
        step.addProperty("toBeFinishedDate", due);
        step.addProperty("estimateCost", worker == null ? "" : request.get("estimateCost"));
        step.addProperty("actualCost", request.get("actualCost"));
        step.addProperty("isPaid", worker == null ? 0 : request.getInt("isPaid"));
        String progress = complaint.get("progress").getAsString();
        JsonArray steps = progress.isEmpty() ? new JsonArray() : new JsonParser().parse(progress).getAsJsonArray();
        steps.add(step);
        complaint.addProperty("progress", steps.toString());
        return step;
    }

    private static boolean visible(JsonObject complaint, JsonObject user) {
        int me = user.get("personId").getAsInt();
        return owner(complaint) == me || (user.get("roleId").getAsInt() & 3) > 0 || complaint.get("assignedTo").getAsInt() == me;
    }

    private static int owner(JsonObject complaint) {
        return complaint.get("personId").getAsInt();
    }

    private static JsonObject status(Store store, int id) {
        return store.find("complaintStatuses", "statusId", id);
    }

    private static String fullName(JsonObject user) {
        return user.get("personFirstName").getAsString() + " " + user.get("personLastName").getAsString();
    }

    private static String flat(JsonObject flat) {
        return flat.get("block").getAsString() + " " + flat.get("flat").getAsString();
    }
}
