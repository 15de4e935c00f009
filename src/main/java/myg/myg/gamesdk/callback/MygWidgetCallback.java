package myg.myg.gamesdk.callback;

import myg.myg.network.entities.graph.UserSession;

/**
 * Both events deliver a UserSession, so the game can update its own login state.
 */
public interface MygWidgetCallback {
    /**
     * Hỗ trợ chuyển đổi tài khoản đăng nhập
     *
     * @param userSession userSession
     */
    void onSwitchUser(UserSession userSession);

    /**
     * Hỗ trợ đăng xuất khỏi game
     *
     * @param userSession userSession
     */
    void onLogout(UserSession userSession);
}
