/*
 * Stand-in for the ITS server (in-game tasks & promotions), which can't be had here. Not the real server.
 * Served under /its/ by StandInServer. It signs games in by client id + secret key (refusing others), keeps every
 * tracking event it is sent, and keeps tasks and promotions with their states, so its answers come from what it
 * was sent and what a test seeded. Answers are {"code":0,"message":"ok","data":...}; refusals carry another code.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ItsHost {
    /** The game's ITS client id and secret key the config host hands out (valuePotionClientId / SecretKey). */
    public static final String CLIENT_ID = "its-demo-client";
    public static final String SECRET_KEY = "its-demo-secret";

    /** The credentials this server accepts; a test may change them. */
    public volatile String clientId = CLIENT_ID;
    public volatile String secretKey = SECRET_KEY;
    /** Client ids signed in, in order. */
    public final List<String> signIns = new CopyOnWriteArrayList<>();
    /** Every tracking event: {"event", "fields", "customInfo", "clientId"}. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** Tasks and promotions by id, as served; tests seed them with addTask / addPromotion. */
    public final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    public final Map<String, JsonObject> promotions = new LinkedHashMap<>();

    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Gson gson = new Gson();

    void register(HttpServer http) {
        http.createContext("/its/", this::handle);
    }

    /** Forgets tasks, promotions and events (sessions stay). */
    public synchronized void reset() {
        tasks.clear();
        promotions.clear();
        events.clear();
    }

    /**
     * A new task ("in_app", "video" or "survey"), status "new", readState "new". content is what the type's dialog
     * reads (in_app: title, description, imageUrl, readMoreUrl and "event", the tracking event that does it; video:
     * videoUrl, duration; survey: surveyUrl).
     */
    public synchronized JsonObject addTask(String type, String title, JsonObject content) {
        JsonObject task = new JsonObject();
        String id = String.valueOf(nextId.getAndIncrement());
        task.addProperty("taskId", id);
        task.addProperty("taskType", type);
        task.addProperty("status", "new");
        task.addProperty("readState", "new");
        task.addProperty("title", title);
        task.addProperty("description", "Do " + title);
        task.addProperty("thumbnail", "");
        task.addProperty("endDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
        task.addProperty("rewardTitle", "Gift of " + title);
        task.addProperty("rewardLabel", "Reward");
        task.addProperty("rewardDetails", "Reward for <b>" + title + "</b>");
        task.addProperty("rewardIcon", "");
        task.add("content", content == null ? new JsonObject() : content);
        tasks.put(id, task);
        return task;
    }

    /** A new promotion, readState "new", sent now. */
    public synchronized JsonObject addPromotion(String title, String html) {
        JsonObject promotion = new JsonObject();
        String id = String.valueOf(nextId.getAndIncrement());
        promotion.addProperty("notificationId", id);
        promotion.addProperty("notificationType", "promotion");
        promotion.addProperty("readState", "new");
        promotion.addProperty("sendDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        JsonObject content = new JsonObject();
        content.addProperty("title", title);
        content.addProperty("imageUrl", "");
        content.addProperty("content", html);
        content.addProperty("readMoreUrl", "");
        promotion.add("content", content);
        promotions.put(id, promotion);
        return promotion;
    }

    public synchronized String taskField(String taskId, String field) {
        return tasks.get(taskId).get(field).getAsString();
    }

    public synchronized String promotionReadState(String id) {
        return promotions.get(id).get("readState").getAsString();
    }

    /** The events received with this name. */
    public List<JsonObject> events(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : events) if (e.get("event").getAsString().equals(name)) found.add(e);
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/its/".length());
            String text = "POST".equals(ex.getRequestMethod()) ? StandInServer.body(ex) : "";
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (path.equals("sdk/init")) {
                String id = str(body, "clientId");
                if (!clientId.equals(id) || !secretKey.equals(str(body, "secretKey"))) {
                    reply(ex, 401, 1001, "Invalid client id or secret key", null);
                    return;
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, id);
                signIns.add(id);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                reply(ex, 200, 0, "ok", data);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String client = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
            if (client == null) {
                reply(ex, 401, 1002, "Unknown token", null);
                return;
            }
            synchronized (this) {
                route(ex, path, body, client);
            }
        } catch (RuntimeException e) {
            reply(ex, 400, 1000, "Bad request: " + e, null);
        }
    }

    private void route(HttpExchange ex, String path, JsonObject body, String client) throws IOException {
        switch (path) {
            case "events": {
                JsonObject event = new JsonObject();
                String name = str(body, "event");
                event.addProperty("event", name);
                event.add("fields", body.has("fields") ? body.get("fields") : new JsonObject());
                event.add("customInfo", body.has("customInfo") ? body.get("customInfo") : new JsonObject());
                event.addProperty("clientId", client);
                events.add(event);
                // An in-game task is done by the event it names.
                for (JsonObject task : tasks.values()) {
                    JsonObject content = task.getAsJsonObject("content");
                    if ("in_app".equals(str(task, "taskType")) && name.equals(str(content, "event"))
                            && !"done".equals(str(task, "status")) && !"claimed".equals(str(task, "status"))) {
                        task.addProperty("status", "done");
                    }
                }
                reply(ex, 200, 0, "ok", null);
                return;
            }
            case "tasks":
                reply(ex, 200, 0, "ok", array(tasks.values()));
                return;
            case "tasks/unseen": {
                JsonArray ids = new JsonArray();
                for (JsonObject task : tasks.values()) if ("new".equals(str(task, "readState"))) ids.add(str(task, "taskId"));
                reply(ex, 200, 0, "ok", ids);
                return;
            }
            case "tasks/read":
                for (JsonElement id : body.getAsJsonArray("taskIds")) {
                    JsonObject task = tasks.get(id.getAsString());
                    if (task != null) task.addProperty("readState", "read");
                }
                reply(ex, 200, 0, "ok", null);
                return;
            case "tasks/update":
                updateTask(ex, body);
                return;
            case "notifications":
                reply(ex, 200, 0, "ok", array(promotions.values()));
                return;
            case "notifications/seen":
                for (JsonElement id : body.getAsJsonArray("ids")) {
                    JsonObject promotion = promotions.get(id.getAsString());
                    if (promotion != null && "new".equals(str(promotion, "readState"))) {
                        promotion.addProperty("readState", "seen");
                    }
                }
                reply(ex, 200, 0, "ok", null);
                return;
            case "notifications/read": {
                JsonObject promotion = promotions.get(str(body, "id"));
                if (promotion == null) {
                    reply(ex, 404, 1004, "No such notification", null);
                    return;
                }
                promotion.addProperty("readState", "read");
                reply(ex, 200, 0, "ok", promotion);
                return;
            }
            default:
                reply(ex, 404, 1404, "No such endpoint: " + path, null);
        }
    }

    /**
     * processing: a task not yet complete starts; complete: the player did it; done: only a complete task is
     * confirmed; claim: only a done task gives its reward; final: the player left its page (kept as "final").
     * The player's progress (the content sent) is kept as "progress".
     */
    private void updateTask(HttpExchange ex, JsonObject body) throws IOException {
        JsonObject task = tasks.get(str(body, "taskId"));
        if (task == null) {
            reply(ex, 404, 1004, "No such task", null);
            return;
        }
        String status = str(task, "status");
        boolean finished = status.equals("complete") || status.equals("done") || status.equals("claimed");
        String action = str(body, "action");
        switch (action) {
            case "processing":
                if (!finished) task.addProperty("status", "processing");
                break;
            case "complete":
                if (!finished) task.addProperty("status", "complete");
                break;
            case "done":
                if (status.equals("complete")) task.addProperty("status", "done");
                else if (!status.equals("done") && !status.equals("claimed")) {
                    reply(ex, 409, 1009, "Task is not complete", null);
                    return;
                }
                break;
            case "claim":
                if (!status.equals("done")) {
                    reply(ex, 409, 1009, "Reward is not available", null);
                    return;
                }
                task.addProperty("status", "claimed");
                break;
            case "final":
                task.addProperty("final", str(body, "data"));
                break;
            default:
                reply(ex, 400, 1000, "Unknown action " + action, null);
                return;
        }
        if (body.has("content") && body.get("content").isJsonObject()) task.add("progress", body.get("content"));
        reply(ex, 200, 0, "ok", task);
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item.deepCopy());
        return array;
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private void reply(HttpExchange ex, int status, int code, String message, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) answer.add("data", data);
        StandInServer.send(ex, status, "application/json; charset=utf-8", gson.toJson(answer));
    }
}
