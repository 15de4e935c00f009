/*
 * Holds a signed-in session's token, lifetime, account name and link flag, each read through a
 * getter.
 */
package myg.myg.network.entities.graph;

/**
 * A signed-in session: {"access_token", "expires_in" (seconds), "user" (the account name), "is_linked"}.
 */
public class UserSession {
    private String access_token;
    private long expires_in;
    private String user;
    private boolean is_linked;

    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public String getUser() {
        return user;
    }

    public boolean getIsLinked() {
        return is_linked;
    }

    /**
     * Prints only the user, expiry and link flag, so logging a session leaves the access token out
     * of the text.
     */
    @Override
    public String toString() {
        return "UserSession{user='" + user + "', expires_in=" + expires_in + ", is_linked=" + is_linked + "}";
    }
}
