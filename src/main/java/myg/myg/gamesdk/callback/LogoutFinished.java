package myg.myg.gamesdk.callback;

import myg.myg.network.entities.graph.UserSession;

/**
 * Logout Callback
 */
public interface LogoutFinished {

    /**
     * Invoke on logout success
     *
     * @param session session
     */
    void onSuccess(UserSession session);

    /**
     * Invoke on failure
     */
    void onError();
}
