package myg.myg.gamesdk.features.auth;

/**
 * What the login and register tabs hand to their host activity.
 */
public interface IAuthDelegate {
    void onUserTapLogin(String strAccount, String strPassword);

    /**
     * RegisterFragment passes username, password, re-password, phone and invite code, in that order.
     */
    void onUserTapRegister(String strNick, String strAccountName, String strPassword, String strConfirmPassword, String strEmail);

    void onUserTapGoToRegister();

    void onUserTapGoToLogin();

    void onUserTapLoginGoogle();

    void onUserTapLoginFacebook();
}
