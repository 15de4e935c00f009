/*
 * Declares asynchronous sign-in and sign-up calls against the account host: plain credentials, an
 * OAuth identity, or fast login from a UserOAuth alone. Every call reports through one shared
 * callback type, with a UserSession on success or an int code and a message on failure.
 */
package myg.myg.gamesdk.services;

import myg.myg.gamesdk.entities.UserOAuth;
import myg.myg.network.entities.graph.UserSession;

/**
 * Sign-in and sign-up with the account host. Each call keeps the session it gets as the current user.
 */
public interface IGameCenter {
    interface IDoLoginCallback {
        void onSuccess(UserSession userSession);

        void onFailure(int error, String msg);
    }

    void doLogin(String username, String password, IDoLoginCallback callback);

    void doRegister(String username, String password, String mobile, String inviteCode, IDoLoginCallback callback);

    void doLoginOAuth(UserOAuth userOAuth, IDoLoginCallback callback);

    void doRegisterOAuth(String username, UserOAuth userOAuth, IDoLoginCallback callback);

    void doFastLogin(UserOAuth userOAuth, IDoLoginCallback callback);
}
