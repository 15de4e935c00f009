/*
 * Holds the profile a social or fast login returns (full name, email, type code, username, user
 * id) as a mutable bean. Fields start as empty strings, and the type starts at 0, which matches
 * none of the TYPE_ constants. The getters for email, username and user id turn null into "" and
 * trim whitespace. The username setter stores a 24-character digest from shortenUsername instead
 * of the raw value, so reading it back never gives the name that was passed in.
 */
package myg.myg.gamesdk.entities;

import java.security.MessageDigest;

public class UserOAuth {
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_GOOGLE = 2;
    public static final int TYPE_YAHOO = 3;
    public static final int TYPE_CMN = 4;
    public static final int TYPE_GOSU = 5;

    public static final int TYPE_FAST_LOGIN = 6;

    private String OAuthFullName = "";
    private String OAuthEmail = "";
    private int OAuthType;
    private String OAuthUsername = "";
    private String OAuthUserid = "";

    public String getOAuthFullName() {
        return OAuthFullName;
    }

    public void setOAuthFullName(String OAuthFullName) {
        this.OAuthFullName = OAuthFullName;
    }

    public String getOAuthEmail() {
        return OAuthEmail == null ? "" : OAuthEmail.trim();
    }

    public void setOAuthEmail(String OAuthEmail) {
        this.OAuthEmail = OAuthEmail;
    }

    public int getOAuthType() {
        return OAuthType;
    }

    public void setOAuthType(int OAuthType) {
        this.OAuthType = OAuthType;
    }

    public String getOAuthUsername() {
        return OAuthUsername == null ? "" : OAuthUsername.trim();
    }


    /**
     * Hashes the input's bytes (platform default charset) with SHA-256, writes the 32 bytes as 64
     * lowercase hex characters and keeps the first 24, so equal inputs always map to equal
     * results. If the digest cannot be created, it falls back to the first up to 24 characters of
     * the input, so "alice" stays "alice". The setter never passes null here.
     */
    public static String shortenUsername(String original) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(original.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes) {
                // "%02x" pads each byte to two digits, for example 0x0a becomes "0a", so every
                // byte takes exactly two characters and the 24-character cut covers exactly 12
                // bytes.
                sb.append(String.format("%02x", b));
            }

            // Lấy 24 ký tự đầu của chuỗi hex
            return sb.substring(0, 24);

        } catch (Exception e) {
            return original.substring(0, Math.min(original.length(), 24));
        }
    }

    public void setOAuthUsername(String OAuthUsername) {
        // Null is kept as null, so the getter reports "". Any other value is replaced by its
        // shortened digest.
        this.OAuthUsername = OAuthUsername == null ? null : shortenUsername(OAuthUsername);
    }

    public String getOAuthUserid() {
        return OAuthUserid == null ? "" : OAuthUserid.trim();
    }

    public void setOAuthUserid(String OAuthUserid) {
        this.OAuthUserid = OAuthUserid;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so null or untrimmed values show here even though the getters
        // hide them.
        return "UserOAuth{" +
                "OAuthType=" + OAuthType +
                ", OAuthFullName='" + OAuthFullName + '\'' +
                ", OAuthEmail='" + OAuthEmail + '\'' +
                ", OAuthUsername='" + OAuthUsername + '\'' +
                ", OAuthUserid='" + OAuthUserid + '\'' +
                '}';
    }
}
