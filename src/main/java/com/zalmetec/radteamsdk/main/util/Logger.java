/*
 * Sends debug and error lines to Android's Log under one fixed tag, so one logcat filter on that
 * tag shows them all.
 */
package com.zalmetec.radteamsdk.main.util;

import android.util.Log;

/**
 * Log lines of the Unity bridge, under one tag.
 */
public class Logger {
    private static final String TAG = "ZalmetecSDK";

    public static void Log(String message) {
        Log.d(TAG, message);
    }

    public static void Error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
