/*
 * Builds the registration screen of an auth dialog and hands every user action except fast play to
 * an IAuthDelegate. shareInstance stores the delegate in a static field, so it must be called
 * before any button is tapped, and every instance uses the delegate from the most recent call.
 * onCreateView picks a landscape or portrait layout and resizes the host window to match, then
 * initViews binds the widgets and click listeners. onConfigurationChanged repeats that sizing and
 * inflation in place and carries the typed text across the swap. Fast play goes straight to
 * MYGMobileSdk.doFastLogin and closes the activity when it succeeds.
 */
package myg.myg.gamesdk.features.auth;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.FastLoginFinished;
import myg.myg.gamesdk.common.BaseFragment;
import myg.myg.gamesdk.common.viewscustom.MYGToast;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.helper.AndroidHelper;
import myg.myg.network.entities.graph.UserSession;

public class RegisterFragment extends BaseFragment {
    private EditText editTextUsername;
    private EditText editTextPassword;
    private EditText editTextRePassword;
    private EditText editTextPhone;
    private EditText editTextInviteCode;
    private Button buttonRegister;
    private Button buttonRegisterFacebook;
    private Button buttonRegisterGoogle;
    private TextView textViewToLogin;
    private Button buttonFastPlay;
    private View mView;

    /**
     * Static, so it is shared by every RegisterFragment and replaced on each shareInstance call;
     * the click listeners read it at tap time, not at creation.
     */
    private static IAuthDelegate authDelegate;

    public static final RegisterFragment shareInstance(IAuthDelegate authDelegate) {
        RegisterFragment registerFragment = new RegisterFragment();
        RegisterFragment.authDelegate = authDelegate;
        return registerFragment;
    }

    public RegisterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Measures the full window so the landscape dialog can be sized as a fraction of it; API
        // 30 and later use WindowMetrics, and older versions use the deprecated Display.getSize.
        int screenWidth;
        int screenHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            screenWidth = bounds.width();
            screenHeight = bounds.height();
        } else {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }

        // Landscape takes 45% of the width and 75% of the height, e.g. a 2400x1080 window gives
        // (int)(2400*0.45f)=1080 by (int)(1080*0.75f)=810; the float results are truncated toward
        // zero.
        int screen_landscape_width = (int) (screenWidth * 0.45f);
        int screen_landscape_height = (int) (screenHeight * 0.75f);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflates through the inflater field inherited from BaseFragment rather than the
            // method parameter, and attachToRoot is false because the returned view is attached by
            // the fragment framework.
            mView = this.inflater.inflate(R.layout.vn_myg_fragment_register_l, container, false);
            requireActivity().getWindow().setLayout(screen_landscape_width, screen_landscape_height);
        } else {
            mView = this.inflater.inflate(R.layout.vn_myg_fragment_register, container, false);
            // Portrait uses a fixed width from resources and lets the height wrap the content, so
            // only the landscape case depends on the measured screen size.
            requireActivity().getWindow().setLayout((int) getResources().getDimension(R.dimen.myg_screen_width_portrait), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        initViews(mView);

        return mView;
    }

    /**
     * Looks up every widget in the given root and wires its listener; it is called again after a
     * layout swap, so each call rebinds the fields to the new views.
     */
    public void initViews(View v) {
        editTextUsername = v.findViewById(R.id.edit_text_username);
        editTextPassword = v.findViewById(R.id.edit_text_password);
        editTextRePassword = v.findViewById(R.id.edit_text_re_password);
        editTextPhone = v.findViewById(R.id.edit_text_phone);
        editTextInviteCode = v.findViewById(R.id.edit_text_invite_code);
        buttonRegister = v.findViewById(R.id.button_register);
        buttonRegisterFacebook = v.findViewById(R.id.button_register_facebook);
        buttonRegisterGoogle = v.findViewById(R.id.button_register_google);
        textViewToLogin = v.findViewById(R.id.text_view_to_login);
        buttonFastPlay = v.findViewById(R.id.button_fast_play);

        buttonRegister.setOnClickListener(buttonRegisterClick);
        buttonRegisterFacebook.setOnClickListener(buttonRegisterFacebookClick);
        buttonRegisterGoogle.setOnClickListener(buttonRegisterGoogleClick);
        textViewToLogin.setOnClickListener(buttonToLoginClick);
        buttonFastPlay.setOnClickListener(buttonFastPlayClick);

        // The two social buttons are only ever made visible here, never hidden, so when a flag is
        // false the button keeps whatever visibility the layout gives it.
        boolean isShowLoginFacebook = MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getShowLoginFacebook();
        boolean isShowLoginGoogle = MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getShowLoginGoogle();

        if (isShowLoginFacebook) {
            buttonRegisterFacebook.setVisibility(View.VISIBLE);
        }

        if (isShowLoginGoogle) {
            buttonRegisterGoogle.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility changes so updateSocialButtons sees the final state of both
        // buttons.
        updateSocialButtons(buttonRegisterFacebook, buttonRegisterGoogle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout for the new orientation without recreating the fragment, so the
        // hardware state has to be carried over by hand.
        AndroidHelper.hideSoftKeyboard(getActivity());

        // Reads all five inputs before the views are replaced; once initViews runs, these fields
        // point at the new, empty EditTexts.
        String username = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();
        String rePassword = editTextRePassword.getText().toString();
        String phone = editTextPhone.getText().toString();
        String inviteCode = editTextInviteCode.getText().toString();

        int screenWidth;
        int screenHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            screenWidth = bounds.width();
            screenHeight = bounds.height();
        } else {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }

        int screen_landscape_width = (int) (screenWidth * 0.45f);
        int screen_landscape_height = (int) (screenHeight * 0.75f);

        // The fragment's current root view becomes the parent: the old children are removed and
        // the freshly inflated layout is added in their place.
        ViewGroup container = (ViewGroup) getView();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mView = inflater.inflate(R.layout.vn_myg_fragment_register_l, container, false);

            requireActivity().getWindow().setLayout(screen_landscape_width, screen_landscape_height);
        } else {
            mView = inflater.inflate(R.layout.vn_myg_fragment_register, container, false);

            requireActivity().getWindow().setLayout((int) getResources().getDimension(R.dimen.myg_screen_width_portrait), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        container.removeAllViews();
        container.addView(mView);

        // Must come before the setText calls, because until it runs the fields still refer to the
        // discarded views.
        initViews(mView);

        editTextUsername.setText(username);
        editTextPassword.setText(password);
        editTextRePassword.setText(rePassword);
        editTextPhone.setText(phone);
        editTextInviteCode.setText(inviteCode);
    }

    /**
     * Forwards the five raw field values to the delegate with no validation here; checks such as
     * matching passwords are left to the delegate.
     */
    View.OnClickListener buttonRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authDelegate.onUserTapRegister("" + editTextUsername.getText().toString()
                    , "" + editTextPassword.getText().toString()
                    , "" + editTextRePassword.getText().toString()
                    , "" + editTextPhone.getText().toString()
                    , "" + editTextInviteCode.getText().toString());
        }
    };

    View.OnClickListener buttonRegisterFacebookClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authDelegate.onUserTapLoginFacebook();
        }
    };

    View.OnClickListener buttonRegisterGoogleClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authDelegate.onUserTapLoginGoogle();
        }
    };

    View.OnClickListener buttonToLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authDelegate.onUserTapGoToLogin();
        }
    };

    View.OnClickListener buttonFastPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Fast login bypasses the delegate and calls MYGMobileSdk.doFastLogin directly.
            MYGMobileSdk.getInstance().doFastLogin(getActivity(), new FastLoginFinished() {
                @Override
                public void onSuccess(UserSession userSession) {
                    if (isVisible() && getActivity() != null) {
                        getActivity().finish();
                        MYGMobileSdk.getInstance().checkShowActivePhone(userSession);
                    }
                }

                @Override
                public void onFailure(SdkResult sdkResult) {
                    if (isVisible() && getActivity() != null) {
                        new MYGToast(getActivity(), sdkResult.getMessage()).show();
                    }
                }
            });
        }
    };
}
