/*
 * Runs the Unity host's side of the SDK as one Robolectric test. It registers a game with the test
 * server, builds an activity that sets UnityPlayer.currentActivity, gives the device an
 * ANDROID_ID, then calls ZalmetecSDKProxy init, login, profile and balance in turn. After each
 * call, printUntil prints the queued UnityPlayer.messages until one of the expected type appears,
 * so each step starts only once the previous answer has reached Unity. The shared cursor printed
 * keeps a message from being printed twice across these waits. Last, an ITS login event is sent
 * and the test waits until the ITS server has recorded it.
 */
import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.zalmetec.radteamsdk.main.ZalmetecSDKProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import myg.myg.TestSupport;
import standin.StandInServer;

/**
 * The start: does the Unity host's part and no more, under Robolectric (the Android host here) against the
 * stand-in servers, and prints each message Unity receives.
 * Run: ./ci.sh -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** Stands in for the Unity player's activity. */
    public static class UnityHostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set in onCreate, so UnityPlayer.currentActivity already points at this activity
            // before the proxy is initialised.
            UnityPlayer.currentActivity = this;
        }
    }

    /**
     * Index of the next UnityPlayer message to print; it only grows, so each message is printed
     * once across all printUntil calls.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        StandInServer server = TestSupport.server();
        // the game's client id and secret, as GosuSdkProxy.init gives them
        server.account.addGame("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

        // setup() takes the activity through its create and resume steps, so onCreate has run
        // before the SDK is given the activity.
        Activity activity = Robolectric.buildActivity(UnityHostActivity.class).setup().get();
        // a device has an ANDROID_ID (fast login's identity); Robolectric's has none until one is set
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2e9a7b3d4c60");
        ZalmetecSDKProxy.setUnityCallback("SdkReceiver", "OnSdkMessage");
        ZalmetecSDKProxy.init(activity);
        printUntil("onCreate");

        ZalmetecSDKProxy.login();
        printUntil("doFastLogin");
        ZalmetecSDKProxy.doGetProfile();
        printUntil("doGetProfile");
        ZalmetecSDKProxy.doGetBalance();
        printUntil("doGetBalance");

        ZalmetecSDKProxy.ITS_tracking_login("user-1", "S1", "hero-1");
        // Passes once any recorded event's text holds the character id, that is, once the login
        // event has reached the server.
        TestSupport.waitUntil("the ITS login event", () -> server.its.events.stream().anyMatch(e -> e.toString().contains("hero-1")));
        // Prints the newest recorded event, which is not necessarily the one the wait matched if
        // more events arrived.
        System.out.println("ITS server received: " + server.its.events.get(server.its.events.size() - 1));
    }

    /** Prints each new Unity message until one of the given type has come. */
    private void printUntil(String type) {
        TestSupport.waitUntil("Unity message " + type, () -> {
            boolean seen = false;
            while (printed < UnityPlayer.messages.size()) {
                UnityPlayer.Message m = UnityPlayer.messages.get(printed++);
                System.out.println("Unity receives " + m);
                // Uses |= so the loop keeps draining and printing every queued message after a
                // match; seen covers only the messages of this pass.
                seen |= m.message.contains("\"type\":\"" + type + "\"");
            }
            return seen;
        });
    }
}
