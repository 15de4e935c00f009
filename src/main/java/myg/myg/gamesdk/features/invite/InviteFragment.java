/*
 * Builds a tab of community shortcuts: invite friends, the game's fan page and group, and an
 * optional gift-code app. Button visibility and targets come from the game config on
 * MYGMobileSdk's server config, read once in onCreateView and kept in gameConfigs for the click
 * listeners. Inviting is passed to the IUserDelegate given to the constructor, while the other
 * buttons start external activities through implicit or launch intents.
 */
package myg.myg.gamesdk.features.invite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.common.BaseFragment;
import myg.myg.gamesdk.features.user.IUserDelegate;
import myg.myg.gamesdk.features.user.UserActivity;
import myg.myg.helper.AndroidHelper;
import myg.myg.network.entities.mobile.TabGameConfig;
import myg.myg.utils.SDKDebug;

public class InviteFragment extends BaseFragment {
    private View mView;
    private LinearLayout rl_invite_wrapper;

    private TabGameConfig gameConfigs;
    private Button btnInviteFriends;
    private Button btnFanPageFacebook;
    private Button btnGroupFacebook;
    private Button btnGiftCode;
    private IUserDelegate userDelegate;

    /**
     * The delegate arrives only through this constructor and is not saved in arguments, so a
     * fragment the system recreates through the no-argument path has no delegate.
     */
    public InviteFragment(IUserDelegate userDelegate) {
        this.userDelegate = userDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.vn_myg_fragment_invite, container, false);

        initViews();
        // The wrapper is kept at least as tall as the height reported by UserActivity, so this tab
        // matches the shared content area.
        rl_invite_wrapper.setMinimumHeight(UserActivity.getLayoutHeight());

        // Loaded before any click can fire; the group, fan page and gift-code listeners all read
        // from this field.
        gameConfigs = MYGMobileSdk.getInstance().getServerConfig().getGameConfig();

        // Only the gift-code button is shown or hidden by config, and its icon and listener are
        // set only when it is enabled.
        if (gameConfigs.isGiftCodeEnable()) {
            btnGiftCode.setVisibility(View.VISIBLE);
            setIconButton(btnGiftCode, R.drawable.ic_myg_gift);
            btnGiftCode.setOnClickListener(onButtonGiftCodeClick);
        } else {
            btnGiftCode.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        rl_invite_wrapper = mView.findViewById(R.id.rl_invite_wrapper);
        btnInviteFriends = mView.findViewById(R.id.button_invite);
        btnFanPageFacebook = mView.findViewById(R.id.button_fanpage);
        btnGroupFacebook = mView.findViewById(R.id.button_group);
        btnGiftCode = mView.findViewById(R.id.button_giftcode);

        setIconButton(btnInviteFriends, R.drawable.ic_myg_invite);
        setIconButton(btnFanPageFacebook, R.drawable.ic_myg_fanpage);
        setIconButton(btnGroupFacebook, R.drawable.ic_myg_group);

        btnGroupFacebook.setOnClickListener(btnGroupFacebookOnClick());
        btnFanPageFacebook.setOnClickListener(btnFanPageFacebookOnClick);
        btnInviteFriends.setOnClickListener(btnInviteFriendsOnClick);
    }

    /**
     * Does nothing for null or empty strings, so an unconfigured group URL makes the button a
     * no-op instead of starting an empty VIEW intent.
     */
    private void startUri(String uri) {
        if (uri != null && !uri.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    View.OnClickListener btnInviteFriendsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            userDelegate.onInviteFacebook();
        }
    };

    private View.OnClickListener btnGroupFacebookOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUri(gameConfigs.getUrlGroupFacebook());
            }
        };
    }

    private View.OnClickListener btnFanPageFacebookOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tries the native app's page scheme first; if no installed app handles it,
            // startActivity throws ActivityNotFoundException and the same page id is opened as a
            // mobile web page instead.
            try {
                String uri = "fb://page/" + gameConfigs.getUrlPageFacebook();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                String uri = "http://touch.facebook.com/pages/x/" + gameConfigs.getUrlPageFacebook();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        }
    };

    View.OnClickListener onButtonGiftCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Launches the gift-code app when it is installed. Otherwise it opens the configured
            // store URL, and does nothing when that URL is empty.
            String packagename = gameConfigs.getGiftCodePackagename();
            SDKDebug.w("packagename: " + packagename);

            if (AndroidHelper.isPackageInstalled(packagename, getActivity())) {
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packagename);
                startActivity(launchIntent);
            } else {
                if (!TextUtils.isEmpty(gameConfigs.getGiftCodeUrlStore())) {
                    SDKDebug.w("url download: " + gameConfigs.getGiftCodeUrlStore());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameConfigs.getGiftCodeUrlStore()));
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the fixed 40x35 pixel bounds
     * set the icon size. SRC_ATOP paints the header colour only where the icon is opaque, which
     * keeps its shape but replaces its colours.
     */
    private void setIconButton(Button button, int drawable) {
        Drawable drawableIcon = ContextCompat.getDrawable(getActivity(), drawable);
        drawableIcon.setBounds(0, 0, 40, 35);
        drawableIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.myg_text_header_color), PorterDuff.Mode.SRC_ATOP);
        button.setCompoundDrawables(drawableIcon, null, null, null);
    }

}
