/* Part of the stand-in server (see StandInServer): the contacts book (residents, committee, staff, vendors), ratings, skills and vendor categories. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Store kinds (seed.json) besides users and ratings (see Sync):
 *   skills            {skillId:int, skillName, categoryName}
 *   vendorCategories  {categoryId:int, categoryName}
 */
class Contacts {

    private static final int REVIEWS_PER_PAGE = 10;

    static void register(StandInServer server) {
        Store store = server.store;
        Versions versions = new Versions();
        server.user("user/residentContacts", (request, user) ->
                list(request, versions, "residents", Sync.contacts(store, 8, null)));
        server.user("user/staffContact", (request, user) ->
                list(request, versions, "staff " + user.get("personId"), Sync.contacts(store, 4, user)));
        server.user("user/vendorContact", (request, user) ->
                list(request, versions, "vendors " + user.get("personId"), Sync.contacts(store, 16, user)));
        server.user("user/allDataOfManagerAndAdmin", (request, user) -> {
            JsonObject result = StandInServer.response("success");
            result.add("adminArrayData", Sync.contacts(store, 1, null));
            result.add("managerArrayData", Sync.contacts(store, 2, null));
            return result;
        });
        server.user("user/ratingOfStaff", (request, user) -> reviews(store, request.getInt("personId"), request.getInt("page")));
        server.user("user/ratingOfVendor", (request, user) -> reviews(store, request.getInt("vendor_id"), request.getInt("page")));
        server.user("user/giveReviewToVendor", (request, user) -> {
            JsonObject vendor = store.user(request.getInt("vendor_id"));
            int stars = request.getInt("rating_star");
            if (vendor == null || (vendor.get("roleId").getAsInt() & 16) == 0 || stars < 1 || stars > 5)
                return StandInServer.response("failure");
            int userId = user.get("personId").getAsInt();
            // a user has one review of a vendor: giving another replaces it
            JsonObject rating = null;
            for (JsonElement e : store.list("ratings")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("personId").getAsInt() == vendor.get("personId").getAsInt() && r.get("byPersonId").getAsInt() == userId)
                    rating = r;
            }
            if (rating == null) {
                rating = new JsonObject();
                rating.addProperty("ratingId", store.nextId());
                rating.add("personId", vendor.get("personId"));
                rating.addProperty("byPersonId", userId);
                store.list("ratings").add(rating);
            }
            rating.addProperty("ratingStar", stars);
            rating.addProperty("ratingHeading", request.get("heading"));
            rating.addProperty("ratingText", request.get("rating_text"));
            rating.addProperty("ratingDate", System.currentTimeMillis());
            JsonObject worker = Sync.worker(store, vendor, userId), data = new JsonObject();
            for (String key : new String[]{"isRating", "rating", "totalRating", "star1", "star2", "star3", "star4", "star5"})
                data.add(key, worker.get(key));
            return StandInServer.success(data);
        });
        server.user("user/allSkill", (request, user) -> catalog(store, "skills"));
        server.user("user/vendorCategory", (request, user) -> catalog(store, "vendorCategories"));
    }

    /**
     * A contact list with the time it last changed as "timestamp"; the list itself ("data") only
     * when it changed after the timestamp the app sends, which the app takes as "nothing new".
     */
    private static JsonObject list(Request request, Versions versions, String key, JsonArray contacts) {
        long changed = versions.changed(key, contacts);
        JsonObject result = StandInServer.response("success");
        result.addProperty("timestamp", changed);
        if (!request.has("timestamp") || request.getLong("timestamp") < changed)
            result.add("data", contacts);
        return result;
    }

    /** One page (from 1) of the reviews of a staff member or vendor, newest first, each with its author. */
    private static JsonObject reviews(Store store, int personId, int page) {
        List<JsonObject> ratings = Sync.sorted(store.list("ratings"), r -> r.get("personId").getAsInt() == personId, "ratingDate", true);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * REVIEWS_PER_PAGE; i >= 0 && i < Math.min(ratings.size(), page * REVIEWS_PER_PAGE); i++) {
            JsonObject r = ratings.get(i), review = Sync.person(store, r.get("byPersonId").getAsInt());
            for (String key : new String[]{"ratingStar", "ratingHeading", "ratingText", "ratingDate"})
                review.add(key, r.get(key));
            data.add(review);
        }
        return StandInServer.success(data);
    }

    private static JsonObject catalog(Store store, String kind) {
        return StandInServer.success(store.list(kind));
    }

    /** When each contact list last changed, told apart by what it held. */
    private static class Versions {
        private final Map<String, String> held = new HashMap<>();
        private final Map<String, Long> changed = new HashMap<>();
        private long last;

        long changed(String key, JsonArray list) {
            String text = list.toString();
            if (!text.equals(held.get(key))) {
                held.put(key, text);
                last = Math.max(last + 1, System.currentTimeMillis());
                changed.put(key, last);
            }
            return changed.get(key);
        }
    }
}
