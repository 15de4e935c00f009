/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics: 8.4.0
 * fails at run time next to play-services 18, 17.0.0 is empty). Only what MYGMobileSdk calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    public int localDispatchPeriod = 1800;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        // Only stores the period; nothing is ever dispatched, unlike the real library.
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
