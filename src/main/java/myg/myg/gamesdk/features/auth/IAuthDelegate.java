package myg.myg.gamesdk.features.auth;

/**
 * What the login and register tabs hand to their host activity.
 */
public interface IAuthDelegate {
    void onUserTapLogin(String strAccount, String strPassword);

    void onUserTapRegister(String strUsername, String strPassword, String strRePassword, String strPhone, String strInviteCode);

    void onUserTapGoToRegister();

    void onUserTapGoToLogin();

    void onUserTapLoginGoogle();

    void onUserTapLoginFacebook();
}
