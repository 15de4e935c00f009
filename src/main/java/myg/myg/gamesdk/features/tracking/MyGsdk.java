/*
 * Sends the SDK's own start event through the AppsFlyer library, using the activity the SDK
 * currently holds.
 */
package myg.myg.gamesdk.features.tracking;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.utils.SDKDebug;

/**
 * The SDK's own events to AppsFlyer, once AppsFlyerLib is initialised and started.
 */
public class MyGsdk {
    public static final String EVENT_SDK_START = "myg_sdk_start";

    /**
     * Logs that the SDK started in the current activity.
     */
    public static void startAppsFlyer() {
        Activity activity = MYGMobileSdk.getInstance().getActivity();
        // Without a current activity the event is dropped with a warning rather than queued, so it
        // is logged only by a later call.
        if (activity == null) {
            SDKDebug.w("startAppsFlyer: no activity");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(activity, EVENT_SDK_START, null);
    }
}
