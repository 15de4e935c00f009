/*
 * Each sign-in or sign-up sends the credentials and the campaign values from CampainSetup to
 * GraphService, and wraps the caller's callback in keepSession. On success keepSession builds a
 * UserCache entry and adds it before passing the session on, so the caller already finds it
 * cached. Failures pass straight through and nothing is cached. Fast login is OAuth login with the
 * device identity.
 */
package myg.myg.gamesdk.services;

import myg.myg.gamesdk.config.CampainSetup;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.entities.UserOAuth;
import myg.myg.network.entities.graph.AuthResult;
import myg.myg.network.rest.graph.GraphService;
import myg.myg.network.rest.graph.IGraphService;
import myg.myg.utils.MD5;

/**
 * Sign-in and sign-up through GraphService. Passwords travel as MD5.crypt(password); a session that comes back
 * is stored in UserCache (user type 0 for an account, UserOAuth.TYPE_* otherwise) before the callback hears of it.
 */
public class GameCenter implements IGameCenter {
    /**
     * Created lazily by getInstance; the class keeps no other state, so every call behaves the
     * same on the one shared instance.
     */
    private static GameCenter mInstance;

    public static GameCenter getInstance() {
        if (mInstance == null) {
            synchronized (GameCenter.class) {
                if (mInstance == null) {
                    mInstance = new GameCenter();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void doLogin(String username, String password, IDoLoginCallback callback) {
        // The password is hashed here, so callers pass it in plain form; keepSession(0, null)
        // marks the cached entry as a plain account with no OAuth data.
        GraphService.getInstance().login(username, MD5.crypt(password), CampainSetup.getUserAgent(),
                CampainSetup.getChanelId(), CampainSetup.getRefCode(), CampainSetup.getAgent(),
                CampainSetup.getPlatform(), keepSession(0, null, callback));
    }

    @Override
    public void doRegister(String username, String password, String mobile, String inviteCode, IDoLoginCallback callback) {
        // Same hashing, campaign values and caching as doLogin; mobile and inviteCode are passed
        // on as given, with no check here.
        GraphService.getInstance().register(username, MD5.crypt(password), mobile, inviteCode,
                CampainSetup.getUserAgent(), CampainSetup.getChanelId(), CampainSetup.getRefCode(),
                CampainSetup.getAgent(), CampainSetup.getPlatform(), keepSession(0, null, callback));
    }

    @Override
    public void doLoginOAuth(UserOAuth userOAuth, IDoLoginCallback callback) {
        // The OAuth type doubles as the cached user type, and the UserOAuth is kept so the entry
        // carries its provider data.
        GraphService.getInstance().loginOAuth(userOAuth.getOAuthEmail(), userOAuth.getOAuthType(),
                userOAuth.getOAuthUsername(), userOAuth.getOAuthUserid(), userOAuth.getOAuthFullName(),
                CampainSetup.getUserAgent(), CampainSetup.getChanelId(), CampainSetup.getRefCode(),
                CampainSetup.getAgent(), CampainSetup.getPlatform(),
                keepSession(userOAuth.getOAuthType(), userOAuth, callback));
    }

    @Override
    public void doRegisterOAuth(String username, UserOAuth userOAuth, IDoLoginCallback callback) {
        // username is sent ahead of the OAuth fields, which come from the UserOAuth exactly as in
        // doLoginOAuth.
        GraphService.getInstance().registerOAuth(username, userOAuth.getOAuthEmail(), userOAuth.getOAuthType(),
                userOAuth.getOAuthUsername(), userOAuth.getOAuthUserid(), userOAuth.getOAuthFullName(),
                CampainSetup.getUserAgent(), CampainSetup.getChanelId(), CampainSetup.getRefCode(),
                CampainSetup.getAgent(), CampainSetup.getPlatform(),
                keepSession(userOAuth.getOAuthType(), userOAuth, callback));
    }

    /**
     * The device identity (UserOAuth.TYPE_FAST_LOGIN) signs in as an OAuth user; an unknown device fails here and
     * the caller signs it up with doRegisterOAuth.
     */
    @Override
    public void doFastLogin(UserOAuth userOAuth, IDoLoginCallback callback) {
        // Same request and caching as doLoginOAuth, so the cached user type is the identity's own
        // OAuth type.
        doLoginOAuth(userOAuth, callback);
    }

    private IGraphService.IAuthCallback keepSession(int userType, UserOAuth userOAuth, IDoLoginCallback callback) {
        return new IGraphService.IAuthCallback() {
            @Override
            public void onSuccess(AuthResult result) {
                // Built fresh on every success, holding the type and OAuth data captured when the
                // request was made.
                UserCache user = new UserCache();
                user.setUserType(userType);
                user.setUserOAuth(userOAuth);
                user.setUserSession(result.get_data());
                UserCache.addUser(user);
                // Called after addUser, so the callback already sees this session in the cache.
                callback.onSuccess(result.get_data());
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure leaves UserCache as it was.
                callback.onFailure(code, message);
            }
        };
    }
}
