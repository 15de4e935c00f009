/*
 * Lets a tab call back into its host page; UserActivity implements it and hands itself to
 * InviteFragment.
 */
package myg.myg.gamesdk.features.user;

/**
 * What the user page's tabs hand to the page.
 */
public interface IUserDelegate {
    void onInviteFacebook();
}
