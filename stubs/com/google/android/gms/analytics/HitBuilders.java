/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (see GoogleAnalytics): a hit is a map of
 * parameters as in the real library. Only what MYGMobileSdk calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
