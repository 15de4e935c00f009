/*
 * Sends all SDK log calls under one tag. Every level checks the public DEBUG flag at call time, so
 * changing the flag at runtime takes effect at once.
 */
package myg.myg.utils;

import android.util.Log;

/**
 * SDK logging, written through android.util.Log only while DEBUG is on.
 */
public class SDKDebug {
    public static boolean DEBUG = false;
    private static final String TAG = "MYGSdk";

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    /**
     * The one-argument forms pass the SDK tag to the tagged forms.
     */
    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }
}
