/*
 * Lazy singleton that builds JSON requests for the ITS server and runs them one at a time on a
 * single daemon thread through OkHttp. Each public method builds a body and hands it to call with
 * an adapter: done when the answer's data is ignored, list for arrays (null read as empty), or its
 * own adapter for init and taskUpdate. call reads the token when the request runs, so anything
 * queued after init runs after it and sees the token init got. Every request, including those that
 * fail on the network or while parsing, ends in exactly one callback.
 */
package com.dalrolia.itc.its.networks;

import com.dalrolia.itc.its.inteface.ISdkNotificationUpdateListener;
import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.utils.SdkException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The ITS server's calls. The host is the system property "its.api.url" (default
 * DEFAULT_API_URL). Every answer is {"code":0,"message":..,"data":..}; any other code is an error.
 * Calls run one at a time, in the order made, on one background thread, and their callbacks come
 * on that thread. Every call but init needs the token init got.
 */
public class ApiManager {
    public static final String DEFAULT_API_URL = "https://its-api.example/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ApiManager instance;

    /**
     * 15 s to connect and 20 s per read; a timeout is an IOException and so ends as NETWORK_ERROR.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    /**
     * A single thread keeps calls in the order made; daemon, so it does not keep the JVM from
     * exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "its-api");
        t.setDaemon(true);
        return t;
    });
    private final Gson gson = new Gson();
    /**
     * Volatile: init clears it on the caller's thread and the sign-in answer sets it on the
     * its-api thread.
     */
    private volatile String token;

    public interface ApiCallback<T> {
        void onSuccess(T data);

        void onError(SdkException error);
    }

    public static synchronized ApiManager getInstance() {
        if (instance == null) instance = new ApiManager();
        return instance;
    }

    private static String url(String path) {
        // Read on every call, so changing the property redirects later requests; a base without a
        // trailing slash gets one, so "…/api" and "tasks" give "…/api/tasks".
        String base = System.getProperty("its.api.url", DEFAULT_API_URL);
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /** Signs the game in; on success later calls carry the token the server gave. */
    public void init(String clientId, String secretKey, JSONObject customInfo, ApiCallback<Void> callback) {
        // Cleared on the caller's thread, so signed calls still waiting in the queue fail with
        // NOT_INITIALIZED instead of using the old session.
        token = null;
        JsonObject body = new JsonObject();
        body.addProperty("clientId", clientId);
        body.addProperty("secretKey", secretKey);
        // The org.json object is copied into Gson's tree through its text form; a null customInfo
        // becomes {}.
        body.add("customInfo", customInfo == null ? new JsonObject() : JsonParser.parseString(customInfo.toString()));
        // Unsigned: the only call made without a token.
        call("sdk/init", body, false, new ApiCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement data) {
                // Keeps data.token for every later signed call; the caller receives only success.
                token = data.getAsJsonObject().get("token").getAsString();
                callback.onSuccess(null);
            }

            @Override
            public void onError(SdkException error) {
                callback.onError(error);
            }
        });
    }

    public void trackEvent(String event, Map<String, Object> fields, JSONObject customInfo,
                           ISdkNotificationUpdateListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("event", event);
        // Values are turned into JSON by Gson; keys keep the order of the map ITSSdk built.
        body.add("fields", gson.toJsonTree(fields));
        body.add("customInfo", customInfo == null ? new JsonObject() : JsonParser.parseString(customInfo.toString()));
        call("events", body, true, done(listener));
    }

    public void getTasks(ApiCallback<List<TaskDetail>> callback) {
        // No body, so call sends a GET.
        call("tasks", null, true, list(callback, new TypeToken<List<TaskDetail>>() {}));
    }

    /** Ids of the tasks the player has not seen yet. */
    public void getUnseenTaskIds(ApiCallback<List<String>> callback) {
        call("tasks/unseen", null, true, list(callback, new TypeToken<List<String>>() {}));
    }

    public void taskMarkRead(List<String> taskIds, ISdkNotificationUpdateListener listener) {
        JsonObject body = new JsonObject();
        body.add("taskIds", gson.toJsonTree(taskIds));
        call("tasks/read", body, true, done(listener));
    }

    /**
     * Moves a task on the server: action is processing, complete, done, claim or final. The task's
     * content goes along, so the server keeps the player's progress. Answers the task as it is now.
     */
    public void taskUpdate(TaskDetail task, String action, String data, ApiCallback<TaskDetail> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("taskId", task.getTaskId());
        body.addProperty("action", action);
        body.addProperty("data", data);
        // getTaskContent parses the raw content if it has not been parsed yet, so any progress
        // stored in it goes to the server; no content gives a JSON null.
        body.add("content", gson.toJsonTree(task.getTaskContent()));
        call("tasks/update", body, true, new ApiCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // The answer becomes a new TaskDetail with no parsed content; merging it through
                // updateFrom keeps the local progress.
                callback.onSuccess(gson.fromJson(result, TaskDetail.class));
            }

            @Override
            public void onError(SdkException error) {
                callback.onError(error);
            }
        });
    }

    public void getNotifications(ApiCallback<List<NotificationDetail>> callback) {
        call("notifications", null, true, list(callback, new TypeToken<List<NotificationDetail>>() {}));
    }

    public void notificationMarkSeen(List<String> notificationIds, ISdkNotificationUpdateListener listener) {
        JsonObject body = new JsonObject();
        body.add("ids", gson.toJsonTree(notificationIds));
        call("notifications/seen", body, true, done(listener));
    }

    public void notificationMarkRead(String notificationId, ISdkNotificationUpdateListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("id", notificationId);
        call("notifications/read", body, true, done(listener));
    }

    /**
     * Drops the answer's data and passes on only success or the error.
     */
    private ApiCallback<JsonElement> done(ISdkNotificationUpdateListener listener) {
        return new ApiCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement data) {
                listener.onSuccess();
            }

            @Override
            public void onError(SdkException error) {
                listener.onError(error);
            }
        };
    }

    /**
     * The TypeToken keeps the element type that erasure would lose; missing or null data parses to
     * null and is passed on as an empty list.
     */
    private <T> ApiCallback<JsonElement> list(ApiCallback<List<T>> callback, TypeToken<List<T>> type) {
        return new ApiCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement data) {
                List<T> items = gson.fromJson(data, type.getType());
                callback.onSuccess(items == null ? new ArrayList<>() : items);
            }

            @Override
            public void onError(SdkException error) {
                callback.onError(error);
            }
        };
    }

    /** POST body (or GET without one) on the ITS thread; answers data or the error. */
    private void call(String path, JsonObject body, boolean signed, ApiCallback<JsonElement> callback) {
        // Everything, the token check included, runs on the its-api thread, so results arrive in
        // request order.
        executor.execute(() -> {
            JsonElement data = null;
            SdkException error = null;
            String sessionToken = token;
            // A signed call with no token fails here, before any network access.
            if (signed && sessionToken == null) {
                error = new SdkException(SdkException.NOT_INITIALIZED, "ITS SDK is not initialised");
            } else {
                Request.Builder request = new Request.Builder().url(url(path));
                if (sessionToken != null) request.header("Authorization", "Bearer " + sessionToken);
                // Without a body the builder stays a GET.
                if (body != null) request.post(RequestBody.create(JSON, gson.toJson(body)));
                try (Response response = client.newCall(request.build()).execute()) {
                    ResponseBody responseBody = response.body();
                    // An empty or non-object body makes getAsJsonObject throw, which the
                    // RuntimeException branch turns into BAD_RESPONSE.
                    JsonObject answer = JsonParser.parseString(responseBody == null ? "" : responseBody.string())
                            .getAsJsonObject();
                    // A missing code falls back to the HTTP status. Example: HTTP 500 with
                    // {"message":"x"} gives error 500 "x", HTTP 200 with {"code":3} gives error 3,
                    // and HTTP 200 with no code gives 200, which is also an error.
                    int code = answer.has("code") ? answer.get("code").getAsInt() : response.code();
                    if (!response.isSuccessful() || code != 0) {
                        String message = answer.has("message") ? answer.get("message").getAsString() : response.message();
                        // If the code is 0 but the HTTP status failed, the HTTP status becomes the
                        // error code.
                        error = new SdkException(code != 0 ? code : response.code(), message);
                    } else {
                        // When the key data is absent, null is passed to the callback.
                        data = answer.get("data");
                    }
                } catch (java.io.IOException e) {
                    // String.valueOf turns a null exception message into the text "null".
                    error = new SdkException(SdkException.NETWORK_ERROR, String.valueOf(e.getMessage()));
                } catch (RuntimeException e) {
                    error = new SdkException(SdkException.BAD_RESPONSE, "Bad answer from ITS server: " + e.getMessage());
                }
            }
            // Runs after the response has been closed, and exactly one of the two callbacks is
            // called.
            if (error != null) callback.onError(error);
            else callback.onSuccess(data);
        });
    }
}
