/*
 * Static getters for the campaign fields sent with account requests: a device string built from
 * Build, the channel id and ref code read from prefs, the package name and a fixed platform name.
 * Each lookup that needs a context goes through the SDK's current activity and yields an empty
 * string when no activity is set.
 */
package myg.myg.gamesdk.config;

import android.app.Activity;
import android.os.Build;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.utils.SharedPref;

/**
 * Campaign values sent with account calls. Channel id and ref code come from the prefs that
 * MYGMobileSdk.retrieveDataAppProperties fills from META-INF/app.properties.
 */
public class CampainSetup {
    public static String getUserAgent() {
        // Gives a string such as "Android 12; Maker Model".
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getChanelId() {
        return pref("myg_pref_chanel_id");
    }

    public static String getRefCode() {
        return pref("myg_pref_ref_code");
    }

    /**
     * The game's package name.
     */
    public static String getAgent() {
        Activity activity = MYGMobileSdk.getInstance().getActivity();
        return activity == null ? "" : activity.getPackageName();
    }

    public static String getPlatform() {
        return "android";
    }

    private static String pref(String key) {
        Activity activity = MYGMobileSdk.getInstance().getActivity();
        // A key that was never stored also reads as an empty string, through the default.
        return activity == null ? "" : new SharedPref(activity).getPref(key, "");
    }
}
