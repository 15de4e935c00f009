/*
 * Singleton front of the ITS tracking SDK that hands every call to ApiManager. initSdk clears the
 * initialized flag, stores customInfo and the listener, and asks ApiManager to sign in; only the
 * success callback sets the flag, and every listener call is reposted to the main looper. Each
 * tracking method goes through track or trackCustomEvent, which check the flag, build an ordered
 * field map and pass it to send, where a failure is only logged. onActivityResumeListener fetches
 * unseen task ids and uses announcedTasks so each id is announced once for the life of the
 * instance.
 */
package com.dalrolia.itc.its;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrolia.itc.its.inteface.ISdkNotificationUpdateListener;
import com.dalrolia.itc.its.inteface.iTSListener;
import com.dalrolia.itc.its.networks.ApiManager;
import com.dalrolia.itc.its.utils.ItsTrackingProperty;
import com.dalrolia.itc.its.utils.SdkException;
import com.dalrolia.itc.its.view.task.ItsTaskActivity;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entry of the in-game task & promotion SDK. initSdk signs the game in with the ITS server; until
 * that succeeds every tracking call and the task screen are refused with an SdkException. Listener
 * calls come on the main thread.
 */
public class ITSSdk {
    private static final String TAG = "ITSSdk";
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one instance and
     * its state.
     */
    private static ITSSdk instance;

    /**
     * ApiManager's callbacks run on its background thread; this handler moves listener calls onto
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Task ids already passed to onNotifyNewTask; it is never cleared, not even by a new initSdk.
     */
    private final Set<String> announcedTasks = new HashSet<>();
    /**
     * Volatile because it is written on ApiManager's thread and read on the caller's thread.
     */
    private volatile boolean initialized;
    /**
     * Sent with every event; replaced by each initSdk call.
     */
    private JSONObject customInfo;
    private iTSListener listener;

    public static synchronized ITSSdk getInstance() {
        if (instance == null) instance = new ITSSdk();
        return instance;
    }

    /**
     * Signs the game in with clientId and secretKey; customInfo goes with every event. The result
     * comes through listener.OnInitializeSuccess or onInitializeError. A new call starts over.
     */
    public void initSdk(Activity activity, String clientId, String secretKey, JSONObject customInfo,
                        iTSListener listener) {
        // Cleared first, so calls made while the new sign-in is pending are refused;
        // ApiManager.init likewise drops its old token.
        initialized = false;
        this.customInfo = customInfo;
        this.listener = listener;
        ApiManager.getInstance().init(clientId, secretKey, customInfo, new ApiManager.ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                initialized = true;
                // The flag is set before the post, so tracking calls are already accepted when
                // OnInitializeSuccess runs on the main thread.
                mainHandler.post(listener::OnInitializeSuccess);
            }

            @Override
            public void onError(SdkException error) {
                // The flag stays false after an error, so every tracking call keeps failing until
                // a later initSdk succeeds.
                mainHandler.post(() -> listener.onInitializeError(error));
            }
        });
    }

    /** True once the server has accepted the game's sign-in. */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The checked exception reaches the game from every public tracking method and from
     * showTaskScreen.
     */
    private void checkInitialized() throws SdkException {
        if (!initialized) throw new SdkException(SdkException.NOT_INITIALIZED, "ITS SDK is not initialised");
    }

    /** Sends event with its fields given as name, value, name, value... */
    private void track(String event, Object... nameValues) throws SdkException {
        checkInitialized();
        Map<String, Object> fields = new LinkedHashMap<>();
        // Reads the arguments two at a time: login("u", "S1", "h") gives {userId=u, serverId=S1,
        // characterId=h} in that order. With an odd count the last name has no value and is
        // dropped, and a repeated name keeps its last value.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            // A name that is not a String throws ClassCastException here.
            fields.put((String) nameValues[i], nameValues[i + 1]);
        }
        send(event, fields);
    }

    /**
     * Queues the request on ApiManager's thread and returns at once; success is ignored and an
     * error is only logged, so the caller never learns that an event failed.
     */
    private void send(String event, Map<String, Object> fields) {
        ApiManager.getInstance().trackEvent(event, fields, customInfo, new ISdkNotificationUpdateListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(SdkException error) {
                Log.e(TAG, "Tracking " + event + " failed: " + error.getMessage());
            }
        });
    }

    public void completeRegistration(String userId) throws SdkException {
        track("complete_registration", "userId", userId);
    }

    public void login(String userId, String serverId, String characterId) throws SdkException {
        track("login", "userId", userId, "serverId", serverId, "characterId", characterId);
    }

    public void createNewCharacter(String userId, String serverId, String characterId, String characterName) throws SdkException {
        track("create_new_character", "userId", userId, "serverId", serverId, "characterId", characterId, "characterName", characterName);
    }

    public void enterGame(String userId, String serverId, String characterId, String characterName) throws SdkException {
        track("enter_game", "userId", userId, "serverId", serverId, "characterId", characterId, "characterName", characterName);
    }

    public void startTutorial(String userId, String serverId, String characterId, String tutorialId) throws SdkException {
        track("start_tutorial", "userId", userId, "serverId", serverId, "characterId", characterId, "tutorialId", tutorialId);
    }

    public void completeTutorial(String userId, String serverId, String characterId, String tutorialId) throws SdkException {
        track("complete_tutorial", "userId", userId, "serverId", serverId, "characterId", characterId, "tutorialId", tutorialId);
    }

    /**
     * price and exchangedRate are boxed and go into the map as given, null included;
     * characterLevel is boxed to an Integer by the varargs.
     */
    public void checkout(String productId, String productName, String productType, String currency, String userId,
                         String serverId, int characterLevel, String characterId, Float price, String paymentType,
                         Float exchangedRate) throws SdkException {
        track("checkout", "productId", productId, "productName", productName, "productType", productType,
                "currency", currency, "userId", userId, "serverId", serverId, "characterLevel", characterLevel,
                "characterId", characterId, "price", price, "paymentType", paymentType, "exchangedRate", exchangedRate);
    }

    public void purchase(String productId, String productName, String productType, String currency, String userId,
                         String serverId, int characterLevel, String characterId, Float price, String paymentType,
                         Float exchangedRate) throws SdkException {
        // Same fields as checkout, under the purchase event name.
        track("purchase", "productId", productId, "productName", productName, "productType", productType,
                "currency", currency, "userId", userId, "serverId", serverId, "characterLevel", characterLevel,
                "characterId", characterId, "price", price, "paymentType", paymentType, "exchangedRate", exchangedRate);
    }

    public void levelUp(String userId, String serverId, String characterId, int level) throws SdkException {
        track("level_up", "userId", userId, "serverId", serverId, "characterId", characterId, "level", level);
    }

    public void vipUp(String userId, String serverId, String characterId, int vipLevel) throws SdkException {
        track("vip_up", "userId", userId, "serverId", serverId, "characterId", characterId, "vipLevel", vipLevel);
    }

    public void useItem(String userId, String serverId, String characterId, String itemId, int ingameCurrencySpent) throws SdkException {
        track("use_item", "userId", userId, "serverId", serverId, "characterId", characterId, "itemId", itemId,
                "ingameCurrencySpent", ingameCurrencySpent);
    }

    public void trackActivityResult(String userId, String serverId, String characterId, String activityName,
                                    String result) throws SdkException {
        track("activity_result", "userId", userId, "serverId", serverId, "characterId", characterId,
                "activityName", activityName, "result", result);
    }

    /** Sends the game's own event under eventName with the values of properties (none if null). */
    public void trackCustomEvent(String eventName, ItsTrackingProperty properties) throws SdkException {
        // Runs before the name check, so an unnamed event sent before init reports
        // NOT_INITIALIZED, not BAD_REQUEST.
        checkInitialized();
        if (eventName == null || eventName.isEmpty()) {
            throw new SdkException(SdkException.BAD_REQUEST, "Custom event needs a name");
        }
        // The map from properties.getValues() is passed to send as it is; null properties send an
        // empty field map.
        send(eventName, properties == null ? new LinkedHashMap<>() : properties.getValues());
    }

    /** Sends the logout event; before init there is no one to log out, so it is refused with a log line. */
    public void logout() {
        // Unlike the tracking methods it throws nothing, so callers need no try block; before init
        // it only logs.
        if (!initialized) {
            Log.w(TAG, "logout refused: ITS SDK is not initialised");
            return;
        }
        send("logout", new LinkedHashMap<>());
    }

    /**
     * Call from the game activity's onResume: asks the server for the tasks the player has not
     * seen and tells the listener of each one not told yet. Does nothing before init.
     */
    public void onActivityResumeListener() {
        // Returns quietly before init, so it can be called from every onResume, even while initSdk
        // is still pending.
        if (!initialized) return;
        ApiManager.getInstance().getUnseenTaskIds(new ApiManager.ApiCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> taskIds) {
                // Runs on ApiManager's thread, after the unseen-ids request has completed.
                for (String taskId : taskIds) {
                    // add returns false for an id already announced, which is then skipped. The id
                    // is recorded before it is parsed, so a non-numeric id is logged only once.
                    synchronized (announcedTasks) {
                        if (!announcedTasks.add(taskId)) continue;
                    }
                    try {
                        // Ids arrive as strings while the listener takes an int: "12" is announced
                        // as 12.
                        int id = Integer.parseInt(taskId);
                        // The lambda reads the listener field when it runs, so a listener set by a
                        // later initSdk receives the call.
                        mainHandler.post(() -> listener.onNotifyNewTask(id));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Task id is not a number: " + taskId);
                    }
                }
            }

            @Override
            public void onError(SdkException error) {
                Log.e(TAG, "Checking new tasks failed: " + error.getMessage());
            }
        });
    }

    /** Opens the task & promotion screen over activity. */
    public void showTaskScreen(Activity activity) throws SdkException {
        // Refused before init; the task screen starts as a new activity on top of the given one.
        checkInitialized();
        activity.startActivity(new Intent(activity, ItsTaskActivity.class));
    }
}
