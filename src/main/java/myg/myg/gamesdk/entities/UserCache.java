/*
 * Keeps a single current user as Gson JSON under one pref key. addUser overwrites it, logout
 * removes it, and every static query re-reads and parses it. Pref access goes through the SDK's
 * current activity; with no activity the reads act as if no user is stored.
 */
package myg.myg.gamesdk.entities;

import android.app.Activity;

import com.google.gson.Gson;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.network.entities.graph.UserSession;
import myg.myg.utils.SharedPref;

/**
 * The signed-in user, kept in the SDK's SharedPref so that it outlives a restart of the game.
 */
public class UserCache {
    private static final String PREF_CURRENT_USER = "myg_pref_current_user";

    private int userType;
    private UserOAuth userOAuth;
    private UserSession userSession;
    /**
     * When the session was stored, in ms; its expires_in counts from here.
     */
    private long loginTime;

    public static UserCache getCurrentUser() {
        SharedPref pref = pref();
        if (pref == null) return null;
        String json = pref.getPref(PREF_CURRENT_USER, "");
        // An empty default means no stored user. Each call parses afresh and returns a new object,
        // so changes to it are not saved unless addUser is called with it.
        return json.isEmpty() ? null : new Gson().fromJson(json, UserCache.class);
    }

    public static void addUser(UserCache user) {
        // The stamp is set here, so the expiry clock restarts every time a user is stored, even
        // when the same session is stored again.
        user.loginTime = System.currentTimeMillis();
        pref().setPref(PREF_CURRENT_USER, new Gson().toJson(user));
    }

    public static void logout() {
        SharedPref pref = pref();
        if (pref != null) pref.remove(PREF_CURRENT_USER);
    }

    public static boolean isLoggedIn() {
        // This checks only that a user is stored, not that its session is still valid.
        return getCurrentUser() != null;
    }

    /**
     * True when there is no session, or its expires_in seconds have passed since it was stored.
     */
    public static boolean isAccesstokenExpired() {
        UserCache user = getCurrentUser();
        if (user == null || user.userSession == null) return true;
        // expires_in is in seconds. For example, a session stored at 1,000,000 ms with expires_in
        // 3600 expires at 1,000,000 + 3,600,000 = 4,600,000 ms. The long literal keeps the product
        // in long arithmetic.
        return System.currentTimeMillis() >= user.loginTime + user.userSession.getExpiresIn() * 1000L;
    }

    private static SharedPref pref() {
        Activity activity = MYGMobileSdk.getInstance().getActivity();
        return activity == null ? null : new SharedPref(activity);
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }


    public void setUserOAuth(UserOAuth userOAuth) {
        this.userOAuth = userOAuth;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }
}
