/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (see GoogleAnalytics): keeps its settings and
 * every hit it is given instead of sending them. Only what MYGMobileSdk calls.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final String trackingId;
    public final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> sent = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /**
     * Only records the tracker's fields overlaid by the hit in sent; the real Tracker queues the
     * hit for sending to Analytics.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> m = new HashMap<>(fields);
        m.putAll(hit);
        sent.add(m);
    }

    public void enableExceptionReporting(boolean enable) {
        fields.put("exceptionReporting", String.valueOf(enable));
    }

    public void setSessionTimeout(long seconds) {
        fields.put("sessionTimeout", String.valueOf(seconds));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        fields.put("&ate", enable ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enable) {
        fields.put("autoActivityTracking", String.valueOf(enable));
    }
}
