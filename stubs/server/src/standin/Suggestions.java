/* Part of the stand-in server (see StandInServer): the suggestion box, its comments and their replies. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind "suggestions": {suggestionId, personId (author), subject, comment, timeOfComment, comments
 * [{commentId, parentCommentId (0 on the suggestion itself), personId, comment, timeOfComment}]}.
 * Admins and managers see every suggestion, the others their own.
 */
class Suggestions {

    private static final int PAGE_SIZE = 10;

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/suggestionList", (request, user) -> {
            List<JsonObject> visible = new ArrayList<>();
            for (JsonElement e : store.list("suggestions"))
                if (canSee(user, e.getAsJsonObject()))
                    visible.add(e.getAsJsonObject());
            visible.sort((a, b) -> Long.compare(b.get("timeOfComment").getAsLong(), a.get("timeOfComment").getAsLong()));
            int page = request.has("pageNumber") ? request.getInt("pageNumber") : 1;
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(visible.size(), page * PAGE_SIZE); i++)
                data.add(summary(store, visible.get(i)));
            return StandInServer.success(user, data);
        });
        server.user("user/addSuggestion", (request, user) -> {
            String subject = request.get("subject").trim(), comment = request.get("comment").trim();
            if (subject.isEmpty() || comment.isEmpty())
                return StandInServer.response("failure");
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("suggestionId", store.nextId());
            suggestion.addProperty("timeOfComment", System.currentTimeMillis());
            suggestion.addProperty("subject", subject);
            suggestion.addProperty("comment", comment);
            suggestion.add("personId", user.get("personId"));
            suggestion.add("comments", new JsonArray());
            store.list("suggestions").add(suggestion);
            return StandInServer.success(user, summary(store, suggestion));
        });
        server.user("user/suggestionById", (request, user) -> {
            JsonObject suggestion = store.find("suggestions", "suggestionId", request.getInt("suggestionId"));
            if (suggestion == null || !canSee(user, suggestion))
                return StandInServer.response("failure");
            JsonObject data = summary(store, suggestion);
            data.add("comments", replies(store, suggestion, 0, true));
            return StandInServer.success(user, data);
        });
        server.user("user/commentListByCommentId", (request, user) -> {
            int commentId = request.getInt("commentId");
            for (JsonElement e : store.list("suggestions"))
                if (comment(e.getAsJsonObject(), commentId) != null && canSee(user, e.getAsJsonObject()))
                    return StandInServer.success(user, replies(store, e.getAsJsonObject(), commentId, false));
            return StandInServer.response("failure");
        });
        server.user("user/sencSuggestion_CommentById", (request, user) -> {
            JsonObject suggestion = store.find("suggestions", "suggestionId", request.getInt("suggestionId"));
            int parent = request.getInt("parentCommentId");
            String text = request.get("comment").trim();
            if (suggestion == null || !canSee(user, suggestion) || text.isEmpty() || (parent != 0 && comment(suggestion, parent) == null))
                return StandInServer.response("failure");
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", store.nextId());
            comment.addProperty("parentCommentId", parent);
            comment.add("personId", user.get("personId"));
            comment.addProperty("comment", text);
            comment.addProperty("timeOfComment", System.currentTimeMillis());
            comments(suggestion).add(comment);
            return StandInServer.response("success");
        });
    }

    static boolean canSee(JsonObject user, JsonObject suggestion) {
        return (user.get("roleId").getAsInt() & 3) != 0
                || suggestion.get("personId").equals(user.get("personId"));
    }

    /** A list row: the suggestion without its comments, personInfo naming the author. */
    static JsonObject summary(Store store, JsonObject suggestion) {
        JsonObject row = suggestion.deepCopy(), author = store.user(suggestion.get("personId").getAsInt()), personInfo = new JsonObject();
        row.remove("comments");
        row.remove("personId");
        for (String key : new String[]{"personId", "personFirstName", "personLastName", "personProfilePics"})
            personInfo.add(key, author.get(key));
        row.add("personInfo", personInfo);
        return row;
    }

    /** The suggestion's comments, made empty when it has none yet. */
    private static JsonArray comments(JsonObject suggestion) {
        if (!suggestion.has("comments"))
            suggestion.add("comments", new JsonArray());
        return suggestion.getAsJsonArray("comments");
    }

    private static JsonObject comment(JsonObject suggestion, int commentId) {
        for (JsonElement e : comments(suggestion))
            if (e.getAsJsonObject().get("commentId").getAsInt() == commentId)
                return e.getAsJsonObject();
        return null;
    }

    /** The comments under parent, oldest first, each with its own replies when withChildren. */
    private static JsonArray replies(Store store, JsonObject suggestion, int parent, boolean withChildren) {
        JsonArray list = new JsonArray();
        for (JsonElement e : comments(suggestion)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentCommentId").getAsInt() != parent)
                continue;
            JsonObject author = store.user(c.get("personId").getAsInt());
            JsonObject personInfo = new JsonObject();
            personInfo.addProperty("name", author.get("personFirstName").getAsString() + " " + author.get("personLastName").getAsString());
            personInfo.add("profilePic", author.get("personProfilePics"));
            personInfo.addProperty("role", roleName(author.get("roleId").getAsInt()));
            JsonObject reply = new JsonObject();
            reply.add("comment", c.get("comment"));
            reply.add("commentId", c.get("commentId"));
            reply.add("timeOfComment", c.get("timeOfComment"));
            reply.add("personInfo", personInfo);
            reply.add("childComment", withChildren ? replies(store, suggestion, c.get("commentId").getAsInt(), false) : new JsonArray());
            list.add(reply);
        }
        return list;
    }

    private static String roleName(int roleId) {
        String[] names = {"Admin", "Manager", "Worker", "Resident", "Vendor", "Gatekeeper"};
        for (int bit = 0; bit < names.length; bit++)
            if ((roleId & (1 << bit)) != 0)
                return names[bit];
        return "";
    }
}
