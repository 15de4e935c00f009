/*
 * Checks and normalises Vietnamese mobile numbers with one precompiled pattern; both methods trim
 * first, and toVNLocal rewrites the prefix without validating.
 */
package myg.myg.gamesdk.features.auth;

import java.util.regex.Pattern;

/**
 * Vietnamese mobile numbers: 10 digits in the local form (03x, 05x, 07x, 08x, 09x) or +84 followed by the
 * local number without its leading 0.
 */
public final class PhoneUtils {
    /**
     * Anchored at both ends: 0 or +84, then a digit from 3, 5, 7, 8 or 9, then exactly eight
     * digits, so "0912345678" and "+84912345678" match but "0412345678" does not.
     */
    private static final Pattern VN_MOBILE = Pattern.compile("^(0|\\+84)[35789][0-9]{8}$");

    private PhoneUtils() {
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && VN_MOBILE.matcher(phone.trim()).matches();
    }

    /** +84xxxxxxxxx becomes 0xxxxxxxxx; any other text is returned trimmed. */
    public static String toVNLocal(String phone) {
        String p = phone == null ? "" : phone.trim();
        return p.startsWith("+84") ? "0" + p.substring(3) : p;
    }
}
