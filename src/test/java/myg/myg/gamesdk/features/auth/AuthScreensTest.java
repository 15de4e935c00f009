/*
 * Runs the auth screens end to end against StandInServer. A test connects the SDK, calls doAuth to
 * get the AuthActivity intent, builds the activity from that intent and clicks through its
 * fragments. It then checks what AuthRecorder heard, what the server stored and whether the
 * activity is finishing. Social sign-in is entered through AuthPresenter's requestLoginFacebook
 * and requestLoginGoogle, the same way AuthActivity's own callbacks enter it. Other tests cover
 * the input checks, the tracker hit, forgot password and close.
 */
package myg.myg.gamesdk.features.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import myg.myg.R;
import myg.myg.TestSupport;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.features.ScreenTest;
import myg.myg.gamesdk.features.forgot_password.ForgotPasswordActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest extends ScreenTest {
    /**
     * JUnit creates a new test instance per test, so every test starts with an empty recorder.
     */
    private final AuthRecorder finished = new AuthRecorder();

    /** doAuth with no cached user asks for AuthActivity; returns the screen built from that intent. */
    private AuthActivity openAuth(int codeRequest) {
        MYGMobileSdk.getInstance().doAuth(game, codeRequest, finished);
        // Robolectric only records the intent; the activity is built below from that same intent
        // so that its extras, such as the code, reach AuthActivity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void fillRegister(View form, String user, String pass, String rePass, String phone) {
        type(form, R.id.edit_text_username, user);
        type(form, R.id.edit_text_password, pass);
        type(form, R.id.edit_text_re_password, rePass);
        type(form, R.id.edit_text_phone, phone);
        form.findViewById(R.id.button_register).performClick();
    }

    @Test
    public void doAuthOpensLoginTabAndRegisterTabForCode1() {
        connect();
        // Code 0 lands on page index 0 and code 1 on page index 1. Each openAuth call builds a
        // separate AuthActivity.
        assertEquals(0, ((ViewPager) openAuth(0).findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, ((ViewPager) openAuth(1).findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void loginThroughTheScreenReachesOnSuccess() {
        connect();
        server.account.addUser("player01", "secret01", "");
        AuthActivity auth = openAuth(0);
        View login = page(auth, LoginFragment.class);
        type(login, R.id.edit_text_username, "player01");
        type(login, R.id.edit_text_password, "secret01");
        login.findViewById(R.id.button_login).performClick();
        TestSupport.waitUntil("onSuccess", () -> finished.session != null);
        // The session reports the signed-in name, and UserCache now counts as logged in; the
        // screen finishes itself after success.
        assertEquals("player01", finished.session.getUser());
        assertTrue(UserCache.isLoggedIn());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void registrationThroughTheScreenReachesOnSuccess() {
        connect();
        View register = page(openAuth(1), RegisterFragment.class);
        // The phone is typed in +84 form, and the server's record below holds the local 0 form
        // that toVNLocal produces.
        fillRegister(register, "newplayer1", "secret01", "secret01", "+84912345678");
        TestSupport.waitUntil("onSuccess", () -> finished.session != null);
        assertEquals("newplayer1", finished.session.getUser());
        assertEquals("0912345678", server.account.user("newplayer1").mobile);
    }

    @Test
    public void wrongInputShowsItsMessageAndSendsNothing() {
        connect();
        AuthActivity auth = openAuth(1);
        View register = page(auth, RegisterFragment.class);
        // Three forms fail in turn: a mismatched re-password, the phone "12345" and the
        // 5-character username "short". Each toast is read straight after its click, because the
        // check runs before any request.
        fillRegister(register, "newplayer1", "secret01", "secret02", "");
        assertEquals(auth.getString(R.string.myg_err_re_password_not_same), toastText());
        fillRegister(register, "newplayer1", "secret01", "secret01", "12345");
        assertEquals(auth.getString(R.string.myg_err_phone), toastText());
        fillRegister(register, "short", "secret01", "secret01", "");
        assertEquals(auth.getString(R.string.myg_err_username_length_error), toastText());
        // The condition is already true, so this only idles the main looper once; anything the
        // clicks posted runs before the checks that nothing was stored or reported.
        TestSupport.waitUntil("idle", () -> true);
        assertNull(server.account.user("newplayer1"));
        assertNull(finished.session);
        assertFalse(auth.isFinishing());

        // What passes the checks is sent, and the server's refusal is shown.
        server.account.addUser("player01", "secret01", "");
        // page() finds the login fragment by class, even though the register tab is the current
        // one.
        View login = page(auth, LoginFragment.class);
        type(login, R.id.edit_text_username, "player01");
        type(login, R.id.edit_text_password, "wrong01");
        login.findViewById(R.id.button_login).performClick();
        // The refusal text comes from the server's reply and is compared literally with the toast.
        TestSupport.waitUntil("refusal", () -> "wrong username or password".equals(toastText()));
        assertNull(finished.session);
    }

    /** The social buttons start the libraries' own sign-in activities, which the manifest declares. */
    @Test
    public void facebookAndGoogleButtonsStartTheirSignInActivities() {
        connect();
        AuthActivity auth = openAuth(0);
        View login = page(auth, LoginFragment.class);
        login.findViewById(R.id.button_login_facebook).performClick();
        // The buttons start their activities for a result. resolveActivity returning non-null
        // shows that the manifest declares the target.
        Intent facebook = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertNotNull(auth.getPackageManager().resolveActivity(facebook, 0));
        login.findViewById(R.id.button_login_google).performClick();
        Intent google = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        assertNotNull(auth.getPackageManager().resolveActivity(google, 0));
    }

    /** With the game config's Google Analytics on, each SDK screen that opens is sent to the tracker by name. */
    @Test
    public void openedScreenIsSentToTheTracker() {
        // The properties go into the server's game config before connect, so the config that
        // createSdk fetches has analytics on.
        server.account.game().gameConfig().addProperty("enableGa", true);
        server.account.game().gameConfig().addProperty("googleAnalyticsTrackingId", "UA-1");
        connect();
        Tracker tracker = MYGMobileSdk.getInstance().getDefaultTracker();
        // Hits sent during connect are cleared, so index 0 is the hit from opening AuthActivity.
        // In Google Analytics hits, &t is the hit type and &cd the screen name.
        tracker.sent.clear();
        openAuth(0);
        Map<String, String> hit = tracker.sent.get(0);
        assertEquals("screenview", hit.get("&t"));
        assertEquals(AuthActivity.class.getName(), hit.get("&cd"));
    }

    /** Forgot password opens the authorize page in its mode, redirecting over HTTPS. */
    @Test
    public void forgotPasswordOpensTheAuthorizePage() {
        connect();
        AuthActivity auth = openAuth(0);
        page(auth, LoginFragment.class).findViewById(R.id.textview_forgot_password).performClick();
        Intent intent = shadowOf(auth).getNextStartedActivity();
        WebView web = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get()
                .findViewById(R.id.webview_fotgot_password);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is checked in three parts: it starts from the config's endpoint plus
        // /oauth/authorize?, carries an https redirect_uri, and ends with the forgetpassword
        // action.
        assertTrue(url, url.startsWith(MYGMobileSdk.getInstance().getMobileSdkConfig().getEndPoint() + "/oauth/authorize?"));
        assertTrue(url, url.contains("&redirect_uri=https://") && url.endsWith("&action=forgetpassword"));
    }

    @Test
    public void closeReportsCancel() {
        connect();
        AuthActivity auth = openAuth(0);
        auth.findViewById(R.id.image_view_close).performClick();
        // Closing reports onCancel before the activity finishes, with no session set.
        assertTrue(finished.cancelled);
        assertTrue(auth.isFinishing());
    }

    /** From AuthActivity's Facebook callback on: no account yet, so the user picks a username. */
    @Test
    public void facebookUserWithoutAccountPicksAUsername() {
        connect();
        AuthActivity auth = openAuth(0);
        // The presenter is made and set by hand, so the test can call requestLoginFacebook as the
        // Facebook callback would; the same presenter then handles the username dialog.
        AuthPresenter presenter = new AuthPresenter(auth, auth);
        auth.setPresenter(presenter);
        presenter.requestLoginFacebook("", "Fb Player", "1001", "");
        // The wait checks for the username field itself, so a dialog without that field does not
        // end it.
        TestSupport.waitUntil("username form", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text_user_name_oauth) != null);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.edit_text_user_name_oauth)).setText("fbplayer1");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("onSuccess", () -> finished.session != null);
        assertEquals("fbplayer1", finished.session.getUser());

        // The same Facebook user signs straight in next time.
        MYGMobileSdk.getInstance().doLogout();
        finished.session = null;
        new AuthPresenter(auth, auth).requestLoginFacebook("", "Fb Player", "1001", "");
        TestSupport.waitUntil("onSuccess", () -> finished.session != null);
        assertEquals("fbplayer1", finished.session.getUser());
    }

    /** From AuthActivity's Google sign-in result on, for a Google user who has an account. */
    @Test
    public void googleUserWithAccountSignsIn() {
        connect();
        // addUser returns the user so the OAuth id "g-42" can be attached; requestLoginGoogle
        // below passes the same id and reaches this account.
        server.account.addUser("ggplayer1", "secret01", "").addOAuth(2, "g-42");
        AuthActivity auth = openAuth(0);
        new AuthPresenter(auth, auth).requestLoginGoogle("gg.player@gmail.com", "Gg Player", "g-42", "");
        TestSupport.waitUntil("onSuccess", () -> finished.session != null);
        assertEquals("ggplayer1", finished.session.getUser());
        assertTrue(auth.isFinishing());
    }
}
