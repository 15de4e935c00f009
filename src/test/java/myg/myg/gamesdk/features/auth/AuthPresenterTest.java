/*
 * Drives AuthPresenter directly with a view that only records the message passed to onFailure.
 * onSuccess and onOpenRegisterOAuthForm throw, so any input that gets past the checks fails the
 * test. Each helper call submits one form and compares the recorded message with the string
 * resource for the rule that input breaks.
 */
package myg.myg.gamesdk.features.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import myg.myg.R;

/** Each rule of the forms, checked before anything is sent (so no server is needed here). */
@RunWith(RobolectricTestRunner.class)
public class AuthPresenterTest {
    /**
     * The activity is built but never set up; it serves only as the Context for the presenter and
     * for getString.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    /**
     * Each onFailure overwrites this field, and it is never cleared between the calls of one test.
     */
    private String shown;
    private final AuthPresenter presenter = new AuthPresenter(activity, new AuthContract.View() {
        @Override
        public void setPresenter(AuthContract.Presenter presenter) {
        }

        @Override
        public void onFailure(String message) {
            shown = message;
        }

        @Override
        public void onSuccess() {
            throw new AssertionError("nothing should be sent");
        }

        @Override
        public void onOpenRegisterOAuthForm() {
            throw new AssertionError("nothing should be sent");
        }
    });

    private void login(String user, String pass, int message) {
        presenter.requestLogin(user, pass);
        assertEquals(activity.getString(message), shown);
    }

    private void register(String user, String pass, String rePass, String phone, int message) {
        presenter.requestRegister(user, pass, rePass, phone, "");
        assertEquals(activity.getString(message), shown);
    }

    @Test
    public void loginRules() {
        // Usernames of 5 and 31 characters are refused as too short or too long, while the
        // 8-character "player01" passes. Likewise, passwords of 5 and 17 characters are refused
        // while the 8-character "secret01" passes.
        login("", "secret01", R.string.myg_err_username_empty);
        login("abcde", "secret01", R.string.myg_err_username_length_error);
        login("a234567890123456789012345678901", "secret01", R.string.myg_err_username_length_error);
        login("player01", "", R.string.myg_err_password_empty);
        login("player01", "12345", R.string.myg_err_password_new_length_error);
        login("player01", "12345678901234567", R.string.myg_err_password_new_length_error);
    }

    @Test
    public void registerRules() {
        // Each call breaks one rule while keeping the others: the fourth differs from a valid form
        // only in rePass. The last uses the landline prefix that PhoneUtilsTest refuses, whereas
        // an empty phone passes the phone check.
        register("", "secret01", "secret01", "", R.string.myg_err_username_empty);
        register("player01", "12345", "12345", "", R.string.myg_err_password_new_length_error);
        register("player01", "secret01", "", "", R.string.myg_err_re_password_empty);
        register("player01", "secret01", "secret02", "", R.string.myg_err_re_password_not_same);
        register("player01", "secret01", "secret01", "0212345678", R.string.myg_err_phone);
    }

    @Test
    public void registerOAuthNeedsAPendingOAuthUser() {
        // No OAuth login came first, so the presenter has no pending OAuth user and reports the
        // Facebook empty-field message.
        presenter.requestRegisterOAuth("player01");
        assertEquals(activity.getString(R.string.myg_err_facebook_field_empty), shown);
    }
}
