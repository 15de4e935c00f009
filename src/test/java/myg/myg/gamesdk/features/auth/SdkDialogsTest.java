/*
 * Tests the dialogs that MYGMobileSdk shows itself: link account for a device account made by
 * doFastLogin, and active phone, shown by checkShowActivePhone after sign-in. dialogWith waits
 * until the latest AlertDialog holds a given view. Clicks then drive that dialog, and the test
 * reads the StandInServer's user record to see what reached the server.
 */
package myg.myg.gamesdk.features.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import myg.myg.R;
import myg.myg.TestSupport;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.FastLoginFinished;
import myg.myg.gamesdk.callback.MYGActivePhoneFinished;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.features.ScreenTest;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.UserSession;
import standin.AccountHost;

/** MYGMobileSdk's own dialogs: link account and active phone. */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest extends ScreenTest {

    private static AlertDialog dialogWith(int id) {
        // The dialog is matched by a view it contains, so an earlier dialog without that view does
        // not count.
        TestSupport.waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void linkAccountGivesTheDeviceAccountAUsername() {
        connect();
        // The device's ANDROID_ID is given before doFastLogin creates the device account.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
        AtomicReference<UserSession> device = new AtomicReference<>();
        MYGMobileSdk.getInstance().doFastLogin(game, new FastLoginFinished() {
            @Override
            public void onSuccess(UserSession data) {
                device.set(data);
            }

            @Override
            public void onFailure(SdkResult result) {
                throw new AssertionError(result.getMessage());
            }
        });
        TestSupport.waitUntil("device account", () -> device.get() != null);

        AtomicBoolean linked = new AtomicBoolean();
        // The link dialog acts on the device account that doFastLogin just signed in.
        MYGMobileSdk.getInstance().showLinkAccountDialog(new MYGActivePhoneFinished() {
            @Override
            public void onSuccess() {
                linked.set(true);
            }

            @Override
            public void onFailure(SdkResult result) {
                throw new AssertionError(result.getMessage());
            }
        });
        AlertDialog dialog = dialogWith(R.id.button_update);
        type(dialog, R.id.edit_text_username, "abc");
        type(dialog, R.id.edit_text_password, "secret01");
        dialog.findViewById(R.id.button_update).performClick();
        // The 3-character "abc" is refused on the form itself, as an error on the username field
        // rather than a toast.
        assertEquals(game.getString(R.string.myg_err_username),
                ((EditText) dialog.findViewById(R.id.edit_text_username)).getError().toString());

        // Only the username is retyped; the password field still holds "secret01".
        type(dialog, R.id.edit_text_username, "linked01");
        dialog.findViewById(R.id.button_update).performClick();
        TestSupport.waitUntil("linked", linked::get);
        AccountHost.User user = server.account.user("linked01");
        assertTrue(user.linked);
        // The server keeps the password's md5, so the record is compared with AccountHost.md5 of
        // what was typed.
        assertEquals(AccountHost.md5("secret01"), user.password);
        assertFalse(dialog.isShowing());
    }

    /** After sign-in with the phone check on: add a number (a wrong one is refused), get the code, confirm. */
    @Test
    public void activePhoneDialogVerifiesTheNumberByCode() {
        // Both properties are set before connect, so the fetched config has the phone check on.
        server.account.game().gameConfig().addProperty("enableCheckMobileVerify", true);
        server.account.game().gameConfig().addProperty("mobileVerifyType", 1);
        connect();
        AuthRecorder finished = new AuthRecorder();
        // doAuth registers finished first. signIn then logs in through GameCenter, and finished
        // hears onSuccess only once the code is confirmed.
        MYGMobileSdk.getInstance().doAuth(game, 0, finished);
        UserSession session = signIn("player01", "secret01");
        AccountHost.User user = server.account.user("player01");
        MYGMobileSdk.getInstance().checkShowActivePhone(session);

        AlertDialog dialog = dialogWith(R.id.btnAddPhone);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnAddPhone).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutCodeActive).getVisibility());
        dialog.findViewById(R.id.btnAddPhone).performClick();
        type(dialog, R.id.edit_text_phone, "12345");
        dialog.findViewById(R.id.btnSaveEditPhone).performClick();
        // "12345" fails the phone check; a toast is shown and the number is not saved.
        assertEquals(game.getString(R.string.myg_err_phone), toastText());
        type(dialog, R.id.edit_text_phone, "0912345678");
        dialog.findViewById(R.id.btnSaveEditPhone).performClick();
        // The test polls the server's record, where the saved number appears.
        TestSupport.waitUntil("number saved", () -> "0912345678".equals(user.mobile));

        dialog.findViewById(R.id.btnSendCode).performClick();
        // The server stores the code it sent in otp, and the test types it back in below.
        TestSupport.waitUntil("code sent", () -> user.otp != null);
        // a missing code is refused and leaves the game's window touchable
        dialog.findViewById(R.id.button_done).performClick();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        type(dialog, R.id.edit_text_code_active, user.otp);
        dialog.findViewById(R.id.button_done).performClick();
        TestSupport.waitUntil("onSuccess", () -> finished.session != null);
        assertEquals(2, user.confirmCode);
        assertFalse(dialog.isShowing());
    }

    /** Once a phone check is done, a later link dialog's exit closes that dialog and reports to its own callback. */
    @Test
    public void linkDialogExitAfterAPhoneCheckReportsToTheLinkDialog() {
        server.account.game().gameConfig().addProperty("enableCheckMobileVerify", true);
        connect();
        AuthRecorder finished = new AuthRecorder();
        MYGMobileSdk.getInstance().doAuth(game, 0, finished);
        UserSession session = signIn("player01", "secret01");
        // The number is placed on the server before checkShowActivePhone, so pressing done with no
        // code typed completes the check and reaches finished.
        server.account.user("player01").mobile = "0912345678";
        server.account.smsReceived.add("0912345678");
        MYGMobileSdk.getInstance().checkShowActivePhone(session);
        dialogWith(R.id.layoutActivePhone).findViewById(R.id.button_done).performClick();
        TestSupport.waitUntil("phone checked", () -> finished.session != null);

        AtomicReference<SdkResult> exit = new AtomicReference<>();
        MYGMobileSdk.getInstance().showLinkAccountDialog(new MYGActivePhoneFinished() {
            @Override
            public void onSuccess() {
                throw new AssertionError("linked");
            }

            @Override
            public void onFailure(SdkResult result) {
                exit.set(result);
            }
        });
        AlertDialog link = dialogWith(R.id.button_update);
        // Exit reports onFailure to the link dialog's own callback with status -1007 and closes
        // only that dialog; the user stays logged in.
        link.findViewById(R.id.btnExit).performClick();
        assertEquals(-1007, exit.get().getStatus());
        assertFalse(link.isShowing());
        assertTrue(UserCache.isLoggedIn());
    }
}
