/* Part of the stand-in server (see StandInServer): the in-memory store, seeded from seed.json. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** Everything the stand-in knows, by kind ("users", "resources", ...): the seed, then what the app sends. */
    public final JsonObject data;
    /** Uploaded and stored files (pictures) by name. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** What the stand-in "sent" by mail or SMS, newest last. */
    public final List<String> outbox = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 1000;

    public Store(JsonObject data) {
        this.data = data;
    }

    public static Store load(Path seed) throws IOException {
        return new Store(new JsonParser().parse(Files.readString(seed)).getAsJsonObject());
    }

    /** The list of one kind, made empty when the seed has none. */
    public JsonArray list(String kind) {
        if (!data.has(kind))
            data.add(kind, new JsonArray());
        return data.getAsJsonArray(kind);
    }

    /** The entry of a kind whose idField is id, or null. */
    public JsonObject find(String kind, String idField, int id) {
        for (JsonElement e : list(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idField) && o.get(idField).getAsInt() == id)
                return o;
        }
        return null;
    }

    public int nextId() {
        return ++lastId;
    }

    public String randomToken(int digits) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < digits; i++)
            token.append(random.nextInt(10));
        return token.toString();
    }

    public void send(String to, String text) {
        outbox.add(to + ": " + text);
        StandInServer.log("to " + to + ": " + text);
    }

    public JsonObject user(int personId) {
        return find("users", "personId", personId);
    }

    /** The user whose e-mail or mobile number is login. */
    public JsonObject userByLogin(String login) {
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (login.equalsIgnoreCase(u.get("personEmail1").getAsString())
                    || login.equals(u.get("personMobileNumber1").getAsString()))
                return u;
        }
        return null;
    }

    public String newSession(JsonObject user) {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(id, user.get("personId").getAsInt());
        return id;
    }

    public void endSession(String id) {
        sessions.remove(id);
    }

    public JsonObject sessionUser(String id) {
        Integer personId = sessions.get(id);
        return personId == null ? null : user(personId);
    }

    /** The user's profile as the app reads it (USERINFO): the stored user without its secrets. */
    public static JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("accountStatus");
        return info;
    }
}
