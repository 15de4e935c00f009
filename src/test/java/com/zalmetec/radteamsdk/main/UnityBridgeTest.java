/*
 * Calls ZalmetecSDKProxy the way a Unity game would and reads back the messages it sends through
 * UnityPlayer.messages. Each message is JSON with a "type" and a "code"; in these tests 1 is
 * success, 0 a logout, -1 a failure and -2 a cancel. When there is a "data" object, its
 * "jsonString" holds the payload as text, and message() replaces data with the parsed payload.
 * Before every test, initBridge registers the game on the account server, sets the callback
 * target, calls init and waits for the server config. Screens the proxy opens are caught as
 * started intents and built by hand so their buttons can be pressed.
 */
package com.zalmetec.radteamsdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalrolia.itc.its.ITSSdk;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import myg.myg.R;
import myg.myg.TestSupport;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.features.auth.AuthActivity;
import myg.myg.gamesdk.features.payment.iap.PaymentIapActivity;
import myg.myg.gamesdk.features.user.UserActivity;
import myg.myg.gamesdk.services.SdkTestBase;
import myg.myg.network.entities.mobile.ServerConfig;

/** What a Unity game calls, through ZalmetecSDKProxy, and the JSON messages it gets back. */
public class UnityBridgeTest extends SdkTestBase {

    @Before
    public void initBridge() {
        // Registers the client id and secret that the SDK's config is expected to carry;
        // initThenLoginSendsTheSession checks that the secret came back in ServerConfig.
        server.account.addGame("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        UnityPlayer.currentActivity = activity;
        // Drops earlier tests' messages so message() only finds this test's.
        UnityPlayer.messages.clear();
        // Every message must go to this game object and method; message() asserts both.
        ZalmetecSDKProxy.setUnityCallback("SdkObject", "OnSdkMessage");
        ZalmetecSDKProxy.init(activity);
        // init fetches the config asynchronously; the tests start only once it has been saved.
        TestSupport.waitUntil("config", () -> ServerConfig.getConfig() != null);
    }

    /** The first message of this type, its "data" replaced by the parsed "jsonString" the data carries. */
    private JSONObject message(String type) throws Exception {
        // Looks for the quoted type anywhere in the raw text, only to know when to stop waiting;
        // the loop below then checks the parsed type exactly.
        TestSupport.waitUntil(type, () -> UnityPlayer.messages.stream().anyMatch(m -> m.message.contains("\"" + type + "\"")));
        // Scans in arrival order, so when several messages share a type the earliest one is
        // returned.
        for (UnityPlayer.Message m : UnityPlayer.messages) {
            JSONObject json = new JSONObject(m.message);
            if (type.equals(json.getString("type"))) {
                assertEquals("SdkObject", m.gameObject);
                assertEquals("OnSdkMessage", m.method);
                if (json.has("data")) {
                    // jsonString is text holding JSON, and nextValue turns it into an object or an
                    // array; doGetTransactionHistory's data, for example, becomes an array.
                    json.put("data", new JSONTokener(json.getJSONObject("data").getString("jsonString")).nextValue());
                }
                return json;
            }
        }
        // Reached when the quoted type appeared only inside some other field and never as a
        // message's own type.
        throw new AssertionError(type);
    }

    private JSONObject login() throws Exception {
        // The proxy's login replies with type doFastLogin and code 1, and the helper returns the
        // session data.
        ZalmetecSDKProxy.login();
        JSONObject msg = message("doFastLogin");
        assertEquals(1, msg.getInt("code"));
        return msg.getJSONObject("data");
    }

    @Test
    public void initThenLoginSendsTheSession() throws Exception {
        assertEquals("YOUR_CLIENT_SECRET", ServerConfig.getConfig().getGameConfig().getClientSecret());
        assertEquals(1, message("onCreate").getInt("code"));
        JSONObject session = login();
        // The session sent to Unity carries the same access token that UserCache now holds.
        assertEquals(UserCache.getCurrentUser().getUserSession().getAccessToken(), session.getString("access_token"));
    }

    @Test
    public void onAuthConfirmsTheCachedSession() throws Exception {
        String user = login().getString("user");
        ZalmetecSDKProxy.onAuth(0);
        // onAuth answers from the cached session, so its user must match the one from login.
        JSONObject msg = message("onAuth");
        assertEquals(1, msg.getInt("code"));
        assertEquals(user, msg.getJSONObject("data").getString("user"));
    }

    @Test
    public void linkDialogOfLinkedAccountReportsFailure() throws Exception {
        // This account is expected to be linked already, so the dialog reports -1 and sends no
        // data.
        signIn("linkeduser", "secret1");
        ZalmetecSDKProxy.doShowLinkAccountDialog();
        JSONObject msg = message("doShowLinkAccountDialog");
        assertEquals(-1, msg.getInt("code"));
        assertFalse(msg.has("data"));
    }

    @Test
    public void widgetShowsForSignedInUserAndHides() throws Exception {
        TestSupport.forgetWidget(); // built anew on this test's activity
        login();
        ZalmetecSDKProxy.doShowWidget();
        JSONObject msg = message("doShowWidget");
        assertEquals(1, msg.getInt("code"));
        assertEquals("done", msg.getJSONObject("data").getString("message"));
        View widget = TestSupport.widget(activity);
        assertEquals(View.VISIBLE, widget.getVisibility());
        ZalmetecSDKProxy.doHideWidget();
        // The hide is expected to take effect only once queued main-looper work has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, widget.getVisibility());
    }

    /** After fast login (no onAuth callback held), a switch of account closed without a new sign-in is a logout. */
    @Test
    public void switchAccountClosedWithoutSignInTellsUnityOfTheLogout() throws Exception {
        // Path: login, show the widget, open the user page, press switch account, which starts
        // AuthActivity, then close that screen without signing in.
        String user = login().getString("user");
        ZalmetecSDKProxy.doShowWidget();
        // Waits until the widget is reported shown before the user page is opened from it.
        message("doShowWidget");
        ZalmetecSDKProxy.doShowUserPage();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric only records started activities, so the intent is taken and the screen is
        // built by hand to press its button.
        Intent page = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(UserActivity.class, page).setup().get().findViewById(R.id.button_switch_account).performClick();
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        Robolectric.buildActivity(AuthActivity.class, auth).setup().get().findViewById(R.id.image_view_close).performClick();
        // Closing without a new sign-in must report onWidgetLogout with code 0 and the old user,
        // and must clear UserCache.
        JSONObject msg = message("onWidgetLogout");
        assertEquals(0, msg.getInt("code"));
        assertEquals(user, msg.getJSONObject("data").getString("user"));
        assertNull(UserCache.getCurrentUser());
    }

    @Test
    public void paymentFormFromJsonOpensStoreScreenAndCloseIsCancel() throws Exception {
        login();
        // The payment form arrives as a JSON string, with packetPrice given as a string.
        ZalmetecSDKProxy.doShowPaymentForm("{\"serverId\":\"s1\",\"serverName\":\"S1\",\"packetPrice\":\"22000\","
                + "\"roleId\":\"r1\",\"characterName\":\"Hero\",\"extraData\":\"x\",\"isVN\":false}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentIapActivity.class.getName(), intent.getComponent().getClassName());
        PaymentIapActivity screen = Robolectric.buildActivity(PaymentIapActivity.class, intent).setup().get();
        screen.findViewById(R.id.image_view_close).performClick();
        // Closing the store screen reports code -2.
        assertEquals(-2, message("doShowPaymentForm").getInt("code"));
    }

    @Test
    public void userPageOpensForSignedInUser() throws Exception {
        login();
        ZalmetecSDKProxy.doShowUserPage();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountDataReachUnity() throws Exception {
        String user = login().getString("user");
        // The balance is set on the server after login, so doGetBalance must fetch it afresh to
        // see 12345.
        server.account.user(user).balance = 12345;
        ZalmetecSDKProxy.doGetBalance();
        assertEquals(12345, message("doGetBalance").getJSONObject("data").getLong("balance"));
        ZalmetecSDKProxy.doGetProfile();
        assertEquals(user, message("doGetProfile").getJSONObject("data").getString("account_name"));
        JsonObject entry = new JsonObject();
        entry.addProperty("trans_id", "T7");
        // The history entry is likewise added after login, so it must be fetched as well.
        server.account.user(user).history.add(entry);
        ZalmetecSDKProxy.doGetTransactionHistory();
        assertEquals("T7", message("doGetTransactionHistory").getJSONArray("data").getJSONObject(0).getString("trans_id"));
    }

    @Test
    public void logAndTrackingEventsReachConfigHost() throws Exception {
        // Both calls land in the account server's event list: the log is the entry with m "log",
        // and the tracking event is the one with eventvalue "5".
        ZalmetecSDKProxy.doSendMygLog(3, "tutorial done");
        ZalmetecSDKProxy.doTrackingEvent("level", "5");
        TestSupport.waitUntil("events", () -> server.account.events.stream().anyMatch(e -> "5".equals(e.get("eventvalue")))
                && server.account.events.stream().anyMatch(e -> "log".equals(e.get("m"))));
        // findFirst().get() cannot fail here, because the wait above already saw a "log" entry.
        Map<String, String> log = server.account.events.stream().filter(e -> "log".equals(e.get("m"))).findFirst().get();
        assertEquals("tutorial done", log.get("description"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login();
        assertTrue(ZalmetecSDKProxy.isSupportLogout());
        ZalmetecSDKProxy.logout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(UserCache.getCurrentUser());
    }

    @Test
    public void deleteAccountReachesServerAndUnity() throws Exception {
        String user = login().getString("user");
        ZalmetecSDKProxy.deleteAccount();
        assertEquals(1, message("deleteAccount").getInt("code"));
        // Deleting the account removes the user on the server, not only in the local cache.
        assertNull(server.account.user(user));
    }

    @Test
    public void everyItsTrackingCallReachesItsServer() {
        // Clears any ITS state left by init so the count below covers only these calls.
        server.its.reset();
        // The proxy's init starts ITS in the background, and ITSSdk refuses calls before it is
        // initialized, so the test waits for that first.
        TestSupport.waitUntil("ITS init", () -> ITSSdk.getInstance().isInitialized());
        ZalmetecSDKProxy.ITS_tracking_register("u1");
        ZalmetecSDKProxy.ITS_tracking_login("u1", "s1", "r1");
        ZalmetecSDKProxy.ITS_tracking_createNewCharacter("u1", "s1", "r1", "Hero");
        ZalmetecSDKProxy.ITS_tracking_enterGame("u1", "s1", "r1", "Hero");
        ZalmetecSDKProxy.ITS_tracking_startTutorial("u1", "s1", "r1", "t1");
        ZalmetecSDKProxy.ITS_tracking_completeTutorial("u1", "s1", "r1", "t1");
        ZalmetecSDKProxy.ITS_tracking_checkout("p1", "Gem", "inapp", "VND", "u1", "s1", 5, "r1", 22000f, "store", 1f);
        ZalmetecSDKProxy.ITS_tracking_purchase("p1", "Gem", "inapp", "VND", "u1", "s1", 5, "r1", 22000f, "store", 1f);
        ZalmetecSDKProxy.ITS_tracking_levelUp("u1", "s1", "r1", 6);
        ZalmetecSDKProxy.ITS_tracking_vipUp("u1", "s1", "r1", 2);
        ZalmetecSDKProxy.ITS_tracking_useItem("u1", "s1", "r1", "potion", 3);
        ZalmetecSDKProxy.ITS_tracking_trackActivityResult("u1", "s1", "r1", "arena", "win");
        // Custom properties arrive as a JSON string and must reach the server as the fields
        // object, with turns still an int.
        ZalmetecSDKProxy.ITS_tracking_trackCustomEvent("boss_killed", "{\"boss\":\"dragon\",\"turns\":12}");
        ZalmetecSDKProxy.ITS_tracking_logout();
        // Waits for at least the 14 events these calls produce.
        TestSupport.waitUntil("ITS events", () -> server.its.events.size() >= 14);
        JsonObject checkout = server.its.events("checkout").get(0).getAsJsonObject("fields");
        assertEquals("p1", checkout.get("productId").getAsString());
        assertEquals("u1", checkout.get("userId").getAsString());
        JsonObject custom = server.its.events("boss_killed").get(0).getAsJsonObject("fields");
        assertEquals("dragon", custom.get("boss").getAsString());
        assertEquals(12, custom.get("turns").getAsInt());
    }
}
