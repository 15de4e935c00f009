/*
 * Base class for screen tests. Its @Before takes the shared StandInServer, resets its account host
 * and drops any widget left by an earlier test, since MYGMobileSdk lasts as long as the process.
 * Subclasses then call connect to start a game activity and the SDK, and signIn to add and log in
 * a user. They read results back through toastText, page and AuthRecorder.
 */
package myg.myg.gamesdk.features;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import myg.myg.R;
import myg.myg.TestSupport;
import myg.myg.gamesdk.callback.AuthFinished;
import myg.myg.gamesdk.config.MobileSdkConfig;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.gamesdk.services.GameCenter;
import myg.myg.gamesdk.services.IGameCenter;
import myg.myg.network.entities.graph.UserSession;
import standin.AccountHost;
import standin.StandInServer;

/** A game activity connected to the stand-in server, and what the screen tests read back. */
public abstract class ScreenTest {
    /**
     * Both fields are set again for every test: server in startServer and game in connect, so game
     * is null until connect runs.
     */
    protected StandInServer server;
    protected Activity game;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.server();
        // server() hands back the process's shared server, so accounts added by an earlier test
        // are cleared before this one uses it.
        server.account.reset();
        TestSupport.forgetWidget();
    }

    /** Opens the game's activity and runs MYGMobileSdk.create until the config is in. */
    protected void connect() {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before the SDK is created on it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MobileSdkConfig config = new MobileSdkConfig();
        config.setClientId(AccountHost.CLIENT_ID);
        config.setClientSecret(AccountHost.CLIENT_SECRET);
        // A false result means createSdk heard onFailure; a lost answer fails earlier, inside
        // waitUntil.
        assertTrue("no config", TestSupport.createSdk(game, config));
    }

    /** Signs an account of the stand-in in (GameCenter keeps the session in UserCache). */
    protected UserSession signIn(String username, String password) {
        // The user is added on the server before doLogin so that its credentials exist; the third
        // argument is left empty.
        server.account.addUser(username, password, "");
        AtomicReference<UserSession> session = new AtomicReference<>();
        GameCenter.getInstance().doLogin(username, password, new IGameCenter.IDoLoginCallback() {
            @Override
            public void onSuccess(UserSession userSession) {
                session.set(userSession);
            }

            @Override
            public void onFailure(int error, String msg) {
                // The error is raised while waitUntil idles the main looper, so a refused sign-in
                // fails the test at once instead of waiting out the 10 s.
                throw new AssertionError(msg);
            }
        });
        // onSuccess only sets the reference, so this waits for GameCenter's reply to arrive
        // through the main looper.
        TestSupport.waitUntil("sign-in", () -> session.get() != null);
        return session.get();
    }

    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from textView_Toast_Message in the toast's own view; the result is null
        // when no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView_Toast_Message)).getText().toString();
    }

    /** The view of the activity's fragment of that class, once the pager has built it. */
    protected static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        AtomicReference<View> view = new AtomicReference<>();
        TestSupport.waitUntil(type.getSimpleName(), () -> {
            // All fragments are scanned on each poll, because the pager builds its pages later.
            // When several match, the last one with a view wins.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) view.set(f.getView());
            }
            return view.get() != null;
        });
        assertNotNull(view.get());
        return view.get();
    }

    /** Records what the game's AuthFinished hears. */
    public static class AuthRecorder implements AuthFinished {
        /**
         * The fields keep null or false until the matching callback runs; tests poll them with
         * waitUntil or assert on them afterwards.
         */
        public UserSession session;
        public SdkResult failure;
        public boolean cancelled;

        @Override
        public void onSuccess(UserSession userSession) {
            session = userSession;
        }

        @Override
        public void onFailure(SdkResult result) {
            failure = result;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }
}
