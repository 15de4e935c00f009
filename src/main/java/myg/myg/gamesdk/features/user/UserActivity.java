/*
 * Builds the user page from the current UserCache entry and closes at once when nobody is signed
 * in. The window size and the static tab height come from setupConfiguration, which runs again on
 * every configuration change. Logout signs out and reports the old session. Switch account signs
 * out, closes the page and starts doAuth on the SDK's activity; it then reports onSwitchUser, or
 * onLogout with the old session when no new sign-in follows.
 */
package myg.myg.gamesdk.features.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.AuthFinished;
import myg.myg.gamesdk.callback.MygWidgetCallback;
import myg.myg.gamesdk.common.BaseActivity;
import myg.myg.gamesdk.common.adapter.ViewPagerAdapter;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.features.invite.InviteFragment;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.UserSession;

/**
 * The signed-in user's page (opened by the widget and doShowUserPage): the account, the invite tab, logout
 * and switch account. Logout and switch account are reported to the game's widget callback.
 */
public class UserActivity extends BaseActivity implements IUserDelegate {
    /** Height of the tab content, set from the window size before the tabs are built. */
    private static int sLayoutHeight;

    /**
     * Reads the static value, so it is zero until a UserActivity has run setupConfiguration, and
     * it keeps the last computed height after the page closes.
     */
    public static int getLayoutHeight() {
        return sLayoutHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableCloseDialog();
        super.onCreate(savedInstanceState);
        // Closes before any layout is set, so nothing below runs for a signed-out user.
        if (UserCache.getCurrentUser() == null) {
            finish();
            return;
        }
        setContentView(R.layout.vn_myg_activity_user);
        // Runs before the tabs are added, so sLayoutHeight is already set when they are built.
        setupConfiguration();

        ((TextView) findViewById(R.id.text_view_user_name)).setText(UserCache.getCurrentUser().getUserSession().getUser());
        findViewById(R.id.image_view_close).setOnClickListener(imageViewCloseClick);
        findViewById(R.id.button_logout).setOnClickListener(buttonLogoutClick);
        findViewById(R.id.button_switch_account).setOnClickListener(buttonSwitchAccountClick);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Invite is the only tab; the page passes itself as the IUserDelegate the fragment calls
        // back.
        adapter.addFrag(new InviteFragment(this), getString(R.string.myg_tab_title_invite));
        ((ViewPager) findViewById(R.id.viewpager)).setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizes the window for the new orientation; sLayoutHeight changes too, but a tab that
        // already read it keeps the old value.
        setupConfiguration();
    }

    /** Sizes the window as the SDK's other pages do; the tabs get what the header and footer leave. */
    private void setupConfiguration() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Resource dimensions are pixel floats, and each one is cut to an int separately.
        int width = (int) getResources().getDimension(landscape ? R.dimen.myg_screen_width_landscape : R.dimen.myg_screen_width_portrait);
        int height = (int) getResources().getDimension(landscape ? R.dimen.myg_screen_height_landscape : R.dimen.myg_screen_height_portrait);
        getWindow().setLayout(width, height);
        // The space left for tab content: a 300-pixel window with a 40-pixel header and a 50-pixel
        // footer leaves 210.
        sLayoutHeight = height - (int) getResources().getDimension(R.dimen.myg_form_header_height)
                - (int) getResources().getDimension(R.dimen.myg_form_footer_height);
    }

    /** Shares the game's Facebook page link. */
    @Override
    public void onInviteFacebook() {
        String page = MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getUrlPageFacebook();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The config holds only the page name, which is appended to the Facebook address; the
        // system chooser lets the user pick the app that shares it.
        share.putExtra(Intent.EXTRA_TEXT, "https://www.facebook.com/" + page);
        startActivity(Intent.createChooser(share, getString(R.string.myg_widget_button_invite)));
    }

    View.OnClickListener imageViewCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    View.OnClickListener buttonLogoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read before doLogout, so the report still names the session that is ending.
            UserSession session = UserCache.getCurrentUser().getUserSession();
            // Also hides the widget.
            MYGMobileSdk.getInstance().doLogout();
            reportLogout(session);
            // The callback is told after the SDK has logged out, and then the page closes.
            finish();
        }
    };

    View.OnClickListener buttonSwitchAccountClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A switch that ends without a new sign-in (closed or failed) leaves the user signed out: reported as a logout.
            final UserSession signedOut = UserCache.getCurrentUser().getUserSession();
            MYGMobileSdk.getInstance().doLogout();
            // The page closes before sign-in starts, so doAuth runs on the SDK's activity instead
            // of this finishing one.
            finish();
            MYGMobileSdk.getInstance().doAuth(MYGMobileSdk.getInstance().getActivity(), 0, new AuthFinished() {
                @Override
                public void onSuccess(UserSession userSession) {
                    MygWidgetCallback callback = MYGMobileSdk.getInstance().getWidgetCallback();
                    if (callback != null) {
                        // A successful switch reports only onSwitchUser, never a logout of the old
                        // session.
                        callback.onSwitchUser(userSession);
                    }
                }

                @Override
                public void onFailure(SdkResult result) {
                    // Failure and cancel both report the same saved session as logged out.
                    reportLogout(signedOut);
                }

                @Override
                public void onCancel() {
                    reportLogout(signedOut);
                }
            });
        }
    };

    /** Tells the game's widget callback that this session was signed out. */
    private static void reportLogout(UserSession session) {
        // With no widget callback set, the event is dropped.
        MygWidgetCallback callback = MYGMobileSdk.getInstance().getWidgetCallback();
        if (callback != null) {
            callback.onLogout(session);
        }
    }
}
