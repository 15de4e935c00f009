/*
 * Converts between the server's timestamp text and Date, and renders a Date in a shorter day-first
 * form for display. Missing or unreadable input gives null or an empty string instead of an
 * exception.
 */
package com.dalrolia.itc.its.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the ITS server: parse reads its "yyyy-MM-dd HH:mm:ss", format writes a date for display.
 */
public class ItsDate {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_FORMAT = "dd/MM/yyyy HH:mm";

    /** The date, or null when the text is missing or not in the server's format. */
    public static Date parse(String date) {
        if (date == null || date.isEmpty()) return null;
        try {
            // Each call makes a new formatter because SimpleDateFormat keeps mutable state. The
            // fixed US locale makes parsing independent of the device locale.
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "dd/MM/yyyy HH:mm", or "" for no date. */
    public static String format(Date date) {
        return date == null ? "" : new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(date);
    }
}
