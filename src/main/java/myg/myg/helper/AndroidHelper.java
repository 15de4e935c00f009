/*
 * Static Android utilities: reading the device id, hiding the on-screen keyboard for whichever
 * view holds focus, and checking whether a package is installed.
 */
package myg.myg.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidHelper {
    /**
     * The device's ANDROID_ID, the identity of fast login.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either may be null: with no focused view there is no window token to hide the keyboard
        // from, and the service lookup can return null, so the call then does nothing.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            // Flag 0 asks for no extra package data; only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
