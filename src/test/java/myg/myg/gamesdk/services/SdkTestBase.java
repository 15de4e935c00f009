/*
 * A base class that gives each Robolectric test a freshly reset server account state and a bare
 * host Activity with its own ANDROID_ID. connect creates the SDK for the known client and fails
 * the test if the config does not arrive; signIn registers a user and logs in through GameCenter.
 * Callbacks store their results in an AtomicReference that await polls, and failures are stored as
 * a "code message" string, so a caller's cast to UserSession fails when a login fails.
 */
package myg.myg.gamesdk.services;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import myg.myg.TestSupport;
import myg.myg.gamesdk.config.MobileSdkConfig;
import myg.myg.network.entities.graph.UserSession;
import standin.AccountHost;
import standin.StandInServer;

/** A fresh stand-in state, a host activity with a device id, and the SDK connected on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The same server for every test; its account state is reset before each test.
     */
    protected StandInServer server;
    protected Activity activity;

    /**
     * reset clears the accounts and counters left by earlier tests. The nanoTime suffix gives
     * every test a new device id, which the fast-login test needs so that its first login creates
     * an account.
     */
    @Before
    public void setUpHost() throws Exception {
        server = TestSupport.server();
        server.account.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /** MYGMobileSdk.create with the stand-in's game; fails unless the config arrives. */
    protected void connect() {
        MobileSdkConfig config = new MobileSdkConfig();
        config.setClientId(AccountHost.CLIENT_ID);
        config.setClientSecret(AccountHost.CLIENT_SECRET);
        // createSdk returns false when no host supplies the game's config, so a test cannot go on
        // without a config.
        assertTrue(TestSupport.createSdk(activity, config));
    }

    /** An account the server knows, signed in through GameCenter. */
    protected UserSession signIn(String username, String password) {
        // Every user is added with mobile "0901234567", which the profile test asserts; adding the
        // user is not guarded against the name already existing.
        server.account.addUser(username, password, "0901234567");
        AtomicReference<Object> result = new AtomicReference<>();
        GameCenter.getInstance().doLogin(username, password, loginCallback(result));
        return (UserSession) await("login", result);
    }

    protected static IGameCenter.IDoLoginCallback loginCallback(AtomicReference<Object> result) {
        return new IGameCenter.IDoLoginCallback() {
            @Override
            public void onSuccess(UserSession userSession) {
                result.set(userSession);
            }

            @Override
            public void onFailure(int error, String msg) {
                // For example, a wrong password is stored as "-2 wrong username or password",
                // which tests compare as a string.
                result.set(error + " " + msg);
            }
        };
    }

    protected static <T> T await(String what, AtomicReference<T> ref) {
        // Only non-null counts as done, so a reference that is reused must be set to null first,
        // or the wait returns the previous result at once.
        TestSupport.waitUntil(what, () -> ref.get() != null);
        return ref.get();
    }
}
