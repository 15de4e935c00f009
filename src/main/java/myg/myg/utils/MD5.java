/*
 * Hashes text with MessageDigest MD5 and writes each of the 16 digest bytes as two lowercase hex
 * digits, giving 32 characters.
 */
package myg.myg.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * Lowercase hex MD5 of the UTF-8 bytes of the text.
     */
    public static String crypt(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps the leading zero, so byte 0x0a becomes "0a", and a negative byte such
                // as -1 prints as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
