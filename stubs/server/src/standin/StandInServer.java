/*
 * Stand-in for the app's own server, which can't be had: a small working replacement written from
 * the app's callers (plain Java, the JDK's HTTP server, Gson). Each endpoint the app calls does its
 * work on the in-memory Store, seeded from stubs/server/seed.json. Not the real server.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    /** An endpoint; its answer is sent as {"result": answer} unless it is raw. */
    public interface Handler {
        JsonElement handle(Request request) throws Exception;
    }

    /** An endpoint behind the session: unknown sessions get {"result":{"response":"logout"}}. */
    public interface UserHandler {
        JsonElement handle(Request request, JsonObject user) throws Exception;
    }

    /** An endpoint that answers bytes (images); null is 404. */
    public interface BytesHandler {
        byte[] handle(Request request) throws Exception;
    }

    private static final Gson GSON = new Gson();
    private final Map<String, HttpHandlerFor> routes = new HashMap<>();
    private final HttpServer http;
    public final Store store;

    private interface HttpHandlerFor {
        void serve(Request request, HttpExchange exchange) throws Exception;
    }

    public StandInServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        Login.register(this);
        Profile.register(this);
        Signup.register(this);
        Sos.register(this);
        Surveys.register(this);
        Resources.register(this);
        Suggestions.register(this);
        Notices.register(this);
        Sync.register(this);
        Contacts.register(this);
        Complaints.register(this);
        Notifications.register(this);
        Gatekeeper.register(this);
        Visitors.register(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port,
                Store.load(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"))));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to type into the app's "Local IP" entry. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, (request, exchange) -> send(exchange, 200, envelope(handler.handle(request))));
    }

    /** Answers at the top level, without the "result" envelope. */
    public void raw(String path, Handler handler) {
        routes.put(path, (request, exchange) -> send(exchange, 200, json(handler.handle(request))));
    }

    public void user(String path, UserHandler handler) {
        route(path, request -> {
            JsonObject user = store.sessionUser(request.sessionId());
            return user == null ? response("logout") : handler.handle(request, user);
        });
    }

    public void bytes(String path, BytesHandler handler) {
        routes.put(path, (request, exchange) -> {
            byte[] body = handler.handle(request);
            if (body == null)
                send(exchange, 404, new byte[0]);
            else
                send(exchange, 200, body);
        });
    }

    /** {"response": value}, the shape every answer starts from. */
    public static JsonObject response(String value) {
        JsonObject result = new JsonObject();
        result.addProperty("response", value);
        return result;
    }

    /** "success" with the data. */
    public static JsonObject success(JsonElement data) {
        JsonObject result = response("success");
        result.add("data", data);
        return result;
    }

    /** "success" with the data and the user's roleId, which the app compares with its own. */
    public static JsonObject success(JsonObject user, JsonElement data) {
        JsonObject result = success(data);
        result.add("roleId", user.get("roleId"));
        return result;
    }

    private static byte[] envelope(JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("result", result);
        return json(body);
    }

    /** JSON as ASCII: the app reads most replies as UTF-8, a few status replies as ISO-8859-1. */
    private static byte[] json(JsonElement element) {
        StringBuilder out = new StringBuilder();
        for (char c : GSON.toJson(element).toCharArray())
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            HttpHandlerFor handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            Request request = new Request(exchange);
            log(path + " " + request);
            synchronized (store) {
                handler.serve(request, exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The stand-in's own log: what it is asked and what it "sends" (mails, SMS). */
    public static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.getInteger("standin.port", 8080));
        log("listening on " + server.baseUrl());
    }
}
