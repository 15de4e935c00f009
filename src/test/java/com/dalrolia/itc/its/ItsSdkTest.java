/*
 * Drives the ITSSdk singleton under Robolectric against the server from TestSupport.server() and
 * checks what reaches that server or the listener. Before each test, setUp clears the server's ITS
 * state. The init helper turns the asynchronous listener outcome into a string by polling, so
 * tests can treat init as a blocking call. Tracking calls are checked by the order of event names
 * and by the JSON fields recorded for each event. Every event must also carry the "version" passed
 * at init as its customInfo. Each test calls init itself, because ITSSdk.getInstance() is shared
 * and holds whatever the last init left.
 */
package com.dalrolia.itc.its;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrolia.itc.its.inteface.iTSListener;
import com.dalrolia.itc.its.utils.ItsTrackingProperty;
import com.dalrolia.itc.its.utils.SdkException;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import myg.myg.TestSupport;
import myg.myg.gamesdk.config.MobileSdkConfig;
import standin.AccountHost;
import standin.ItsHost;
import standin.StandInServer;

/** ITS core (issue 9): sign-in, tracking, refusal before init, new tasks on resume. */
@RunWith(RobolectricTestRunner.class)
public class ItsSdkTest {
    /**
     * Set in setUp; tests read its its.events, its.signIns and task list to see what the SDK sent.
     */
    private StandInServer server;
    private Activity activity;
    /**
     * Task ids handed to onNotifyNewTask, in arrival order; newTaskIsAnnouncedOnResumeOnce expects
     * exactly one entry.
     */
    private final List<Integer> newTasks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears ITS events and sign-ins, so counts such as the 14 events below start from zero in
        // every test.
        server.its.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** initSdk's outcome: "ok" or the error code. */
    private String init(String secret) throws Exception {
        // Stays null until one of the init callbacks fires, which is the condition waitUntil polls
        // on.
        AtomicReference<String> result = new AtomicReference<>();
        // This JSONObject is the custom info that eachTrackingCallReachesTheServerWithItsFields
        // expects back as customInfo on every event.
        ITSSdk.getInstance().initSdk(activity, ItsHost.CLIENT_ID, secret, new JSONObject().put("version", "1.1.2"),
                new iTSListener() {
                    @Override
                    public void OnInitializeSuccess() {
                        result.set("ok");
                    }

                    @Override
                    public void onInitializeError(SdkException e) {
                        // Error codes come back as strings, for example "1001" when the secret is
                        // wrong.
                        result.set(String.valueOf(e.getCode()));
                    }

                    @Override
                    public void onNotifyNewTask(int taskId) {
                        newTasks.add(taskId);
                    }
                });
        TestSupport.waitUntil("init", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void sdkCreateSignsInWithTheGameConfigsIts() {
        // Clears earlier account state and ITS sign-ins, so the one-element list compare below can
        // hold.
        server.account.reset();
        server.its.signIns.clear();
        MobileSdkConfig config = new MobileSdkConfig();
        config.setClientId(AccountHost.CLIENT_ID);
        config.setClientSecret(AccountHost.CLIENT_SECRET);
        // Creating the game SDK is expected to sign into ITS by itself, with ITS's client id
        // rather than the account client id set in the config.
        TestSupport.createSdk(activity, config);
        TestSupport.waitUntil("ITS sign-in", () -> !server.its.signIns.isEmpty());
        // Exactly one sign-in, carrying ItsHost.CLIENT_ID and not AccountHost.CLIENT_ID.
        assertEquals(List.of(ItsHost.CLIENT_ID), server.its.signIns);
    }

    @Test
    public void wrongSecretIsReportedAndLaterCallsAreRefused() throws Exception {
        // A failed init leaves the SDK uninitialized: login throws NOT_INITIALIZED, showTaskScreen
        // throws, and logout returns without throwing.
        assertEquals("1001", init("not-the-secret"));
        SdkException refused = assertThrows(SdkException.class, () -> ITSSdk.getInstance().login("u1", "s1", "r1"));
        assertEquals(SdkException.NOT_INITIALIZED, refused.getCode());
        assertThrows(SdkException.class, () -> ITSSdk.getInstance().showTaskScreen(activity));
        ITSSdk.getInstance().logout();
        // Checked right after logout: the server holds no ITS event.
        assertTrue(server.its.events.isEmpty());
    }

    @Test
    public void eachTrackingCallReachesTheServerWithItsFields() throws Exception {
        assertEquals("ok", init(ItsHost.SECRET_KEY));
        ITSSdk sdk = ITSSdk.getInstance();
        // Thirteen tracking calls plus logout make the 14 events awaited below, and the order of
        // the calls is the order asserted for the event names.
        sdk.completeRegistration("u1");
        sdk.login("u1", "s1", "r1");
        sdk.createNewCharacter("u1", "s1", "r1", "g1");
        sdk.enterGame("u1", "s1", "r1", "g1");
        sdk.startTutorial("u1", "s1", "r1", "t1");
        sdk.completeTutorial("u1", "s1", "r1", "t1");
        // The positional arguments map onto the purchase fields compared below, from productId
        // through exchangedRate.
        sdk.checkout("p1", "Gems", "gem", "USD", "u1", "s1", 2, "r1", 1.5f, "iap", 1f);
        sdk.purchase("p1", "Gems", "gem", "USD", "u1", "s1", 2, "r1", 1.5f, "iap", 1f);
        sdk.levelUp("u1", "s1", "r1", 7);
        sdk.vipUp("u1", "s1", "r1", 3);
        sdk.useItem("u1", "s1", "r1", "sword", 4);
        sdk.trackActivityResult("u1", "s1", "r1", "e1", "win");
        // Custom properties become the event's fields as given, so 12 stays a JSON number.
        sdk.trackCustomEvent("boss_killed", new ItsTrackingProperty().put("boss", "dragon").put("turns", 12));
        sdk.logout();
        TestSupport.waitUntil("14 events", () -> server.its.events.size() == 14);

        List<String> names = new ArrayList<>();
        for (JsonObject e : server.its.events) {
            names.add(e.get("event").getAsString());
            assertEquals("1.1.2", e.getAsJsonObject("customInfo").get("version").getAsString());
        }
        assertEquals(List.of("complete_registration", "login", "create_new_character", "enter_game", "start_tutorial",
                "complete_tutorial", "checkout", "purchase", "level_up", "vip_up", "use_item", "activity_result",
                "boss_killed", "logout"), names);
        // The compare is on the serialized text, so field order matters as well; 1.5f is written
        // as 1.5 and 1f as 1.0.
        assertEquals("{\"productId\":\"p1\",\"productName\":\"Gems\",\"productType\":\"gem\",\"currency\":\"USD\","
                        + "\"userId\":\"u1\",\"serverId\":\"s1\",\"characterLevel\":2,\"characterId\":\"r1\",\"price\":1.5,"
                        + "\"paymentType\":\"iap\",\"exchangedRate\":1.0}",
                server.its.events("purchase").get(0).get("fields").toString());
        assertEquals(7, server.its.events("level_up").get(0).getAsJsonObject("fields").get("level").getAsInt());
        assertEquals("{\"boss\":\"dragon\",\"turns\":12}", server.its.events("boss_killed").get(0).get("fields").toString());
    }

    @Test
    public void newTaskIsAnnouncedOnResumeOnce() throws Exception {
        assertEquals("ok", init(ItsHost.SECRET_KEY));
        // The server returns taskId as a string; it is parsed so it can be compared with the int
        // the listener receives.
        int id = Integer.parseInt(server.its.addTask("video", "Watch", new JsonObject()).get("taskId").getAsString());
        // The first resume is expected to find the new task and announce it through
        // onNotifyNewTask.
        ITSSdk.getInstance().onActivityResumeListener();
        TestSupport.waitUntil("announcement", () -> !newTasks.isEmpty());
        // The second resume must not announce the same task again.
        ITSSdk.getInstance().onActivityResumeListener();
        // Clears the events so the wait below can only be satisfied by logout's event.
        server.its.events.clear();
        ITSSdk.getInstance().logout(); // a call behind the second resume: once it arrives, the resume was answered
        TestSupport.waitUntil("logout", () -> !server.its.events.isEmpty());
        // A single entry, the added task's id, shows that the second resume added nothing.
        assertEquals(List.of(id), newTasks);
    }
}
