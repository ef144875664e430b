/* Part of the stand-in server (see StandInServer): the notice board, who is interested and who is going. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Kind "notices": the notice's own fields as the app reads them (times in epoch ms, -1 = none;
 * shown while now lies between startDateToDisplay and endDateToDisplay), plus interestedBy
 * [personId] and goingBy [{personId, adultGoing, childGoing}], from which each user's flags and
 * the totals are worked out. totalGoing counts the people going.
 */
class Notices {

    private static final int PAGE_SIZE = 10;

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/noticeListForToday", (request, user) -> {
            long now = System.currentTimeMillis();
            JsonArray data = new JsonArray();
            for (JsonElement e : store.list("notices")) {
                JsonObject notice = e.getAsJsonObject();
                long from = notice.get("startDateToDisplay").getAsLong(), to = notice.get("endDateToDisplay").getAsLong();
                if ((from == -1 || from <= now) && (to == -1 || now <= to)) {
                    JsonObject row = notice.deepCopy();
                    row.remove("interestedBy");
                    row.remove("goingBy");
                    JsonObject counts = counts(notice, user);
                    for (String key : counts.keySet())
                        row.add(key, counts.get(key));
                    row.addProperty("interested", isInterested(notice, user) ? 1 : 0);
                    data.add(row);
                }
            }
            return StandInServer.success(user, data);
        });
        server.user("user/noticecountInterestedAndGoing", (request, user) -> {
            JsonObject notice = store.find("notices", "noticeId", request.getInt("noticeId"));
            if (notice == null)
                return StandInServer.response("failure");
            JsonElement personId = user.get("personId");
            if (request.has("isInterested")) {
                notice.getAsJsonArray("interestedBy").remove(personId);
                if (request.getInt("isInterested") == 1)
                    notice.getAsJsonArray("interestedBy").add(personId);
            }
            if (request.has("isGoing")) {
                JsonObject going = going(notice, user);
                if (going != null)
                    notice.getAsJsonArray("goingBy").remove(going);
                if (request.getInt("isGoing") == 1) {
                    going = new JsonObject();
                    going.add("personId", personId);
                    going.addProperty("adultGoing", request.has("adultGoing") ? request.getInt("adultGoing") : 0);
                    going.addProperty("childGoing", request.has("childGoing") ? request.getInt("childGoing") : 0);
                    notice.getAsJsonArray("goingBy").add(going);
                }
            }
            return StandInServer.success(user, counts(notice, user));
        });
        server.user("user/interestedAndGoingPeople", (request, user) -> {
            JsonObject notice = store.find("notices", "noticeId", request.getInt("noticeId"));
            if (notice == null)
                return StandInServer.response("failure");
            boolean goingList = request.has("isGoing");
            JsonArray people = goingList ? notice.getAsJsonArray("goingBy") : notice.getAsJsonArray("interestedBy");
            int page = request.has("pageNumber") ? request.getInt("pageNumber") : 1;
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(people.size(), page * PAGE_SIZE); i++) {
                JsonObject entry = goingList ? people.get(i).getAsJsonObject() : null;
                JsonObject person = store.user(goingList ? entry.get("personId").getAsInt() : people.get(i).getAsInt());
                JsonObject row = new JsonObject();
                row.add("personId", person.get("personId"));
                row.addProperty("personName", person.get("personFirstName").getAsString() + " " + person.get("personLastName").getAsString());
                row.add("personPhoto", person.get("personProfilePics"));
                if (goingList) {
                    row.add("adultGoing", entry.get("adultGoing"));
                    row.add("childGoing", entry.get("childGoing"));
                }
                data.add(row);
            }
            JsonObject result = StandInServer.success(user, data);
            result.addProperty("totalInterested", notice.getAsJsonArray("interestedBy").size());
            result.addProperty("totalGoing", notice.getAsJsonArray("goingBy").size());
            return result;
        });
        server.bytes("user/downloadNotificationImage", request -> store.files.get(request.get("name")));
    }

    private static boolean isInterested(JsonObject notice, JsonObject user) {
        return notice.getAsJsonArray("interestedBy").contains(user.get("personId"));
    }

    private static JsonObject going(JsonObject notice, JsonObject user) {
        for (JsonElement e : notice.getAsJsonArray("goingBy"))
            if (e.getAsJsonObject().get("personId").equals(user.get("personId")))
                return e.getAsJsonObject();
        return null;
    }

    /** COUNTS: the totals and the user's own interested / going state. */
    private static JsonObject counts(JsonObject notice, JsonObject user) {
        JsonObject going = going(notice, user);
        JsonObject counts = new JsonObject();
        counts.addProperty("totalInterested", notice.getAsJsonArray("interestedBy").size());
        counts.addProperty("totalGoing", notice.getAsJsonArray("goingBy").size());
        counts.addProperty("isInterested", isInterested(notice, user) ? 1 : -1);
        counts.addProperty("isGoing", going != null ? 1 : -1);
        counts.addProperty("adultGoing", going != null ? going.get("adultGoing").getAsInt() : 0);
        counts.addProperty("childGoing", going != null ? going.get("childGoing").getAsInt() : 0);
        return counts;
    }
}
