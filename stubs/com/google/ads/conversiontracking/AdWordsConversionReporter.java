/*
 * Stand-in for Google's com.google.ads.conversiontracking.AdWordsConversionReporter (googleadwordsconversiontracking,
 * not served): keeps each conversion it is given instead of reporting it. Only what MYGMobileSdk calls.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    /** Each report as {conversionId, label, value, repeatable}. */
    public static final List<String[]> reports = Collections.synchronizedList(new ArrayList<>());

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        // Only appends to reports and ignores context; the real library sends the conversion to
        // Google.
        reports.add(new String[]{conversionId, label, value, String.valueOf(isRepeatable)});
    }
}
