/*
 * The login tab. It inflates a layout for the current orientation, sizes the host window to match,
 * wires every control, and re-inflates on rotation while keeping the typed username and password.
 * Login, social and go-to-register taps go to the static authDelegate set by shareInstance, so
 * shareInstance must run before any tap. Fast play calls the SDK's doFastLogin directly and closes
 * the activity itself on success. The Facebook and Google buttons become visible only when the
 * server config enables them.
 */
package myg.myg.gamesdk.features.auth;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.FastLoginFinished;
import myg.myg.gamesdk.common.BaseFragment;
import myg.myg.gamesdk.common.viewscustom.MYGToast;
import myg.myg.gamesdk.features.forgot_password.ForgotPasswordActivity;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.helper.AndroidHelper;
import myg.myg.network.entities.graph.UserSession;

/**
 * Hosts the login form and hands every action to the shared authDelegate, except fast play, which
 * this fragment runs itself, and forgot password, which opens its own page.
 */
public class LoginFragment extends BaseFragment {
    private EditText editTextUsername;
    private EditText editTextPassword;
    private Button buttonLogin;
    private Button buttonLoginFacebook;
    private Button buttonLoginGoogle;
    private Button buttonFastPlay;
    private TextView textViewToRegister;
    private TextView textViewForgotPassword;
    private View mView;

    /** Static like RegisterFragment's: the latest shareInstance call serves every instance. */
    private static IAuthDelegate authDelegate;

    /**
     * A fragment the system recreates through the empty constructor keeps whatever delegate was
     * set last.
     */
    public static final LoginFragment shareInstance(IAuthDelegate authDelegate) {
        LoginFragment loginFragment = new LoginFragment();
        LoginFragment.authDelegate = authDelegate;
        return loginFragment;
    }

    /**
     * The empty public constructor lets the framework recreate the fragment after a configuration
     * or process restart.
     */
    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflateForOrientation(container);
        initViews(mView);
        return mView;
    }

    /**
     * Inflates the layout of the current orientation and sizes the window as RegisterFragment does:
     * landscape 45% x 75% of the screen, portrait the fixed width with wrapped height.
     */
    private View inflateForOrientation(ViewGroup container) {
        int screenWidth;
        int screenHeight;
        // API 30 and above read the current window bounds, while older versions read the display
        // size; both give the pixel sizes used for the landscape window below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = requireActivity().getWindowManager().getCurrentWindowMetrics().getBounds();
            screenWidth = bounds.width();
            screenHeight = bounds.height();
        } else {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }

        View view;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.vn_myg_fragment_login_l, container, false);
            // For example, a 2400 x 1080 landscape screen gives a 1080 x 810 px window.
            requireActivity().getWindow().setLayout((int) (screenWidth * 0.45f), (int) (screenHeight * 0.75f));
        } else {
            view = inflater.inflate(R.layout.vn_myg_fragment_login, container, false);
            // The portrait width comes from a dimension resource in pixels, truncated by the cast;
            // the height wraps the content.
            requireActivity().getWindow().setLayout((int) getResources().getDimension(R.dimen.myg_screen_width_portrait), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return view;
    }

    public void initViews(View v) {
        editTextUsername = v.findViewById(R.id.edit_text_username);
        editTextPassword = v.findViewById(R.id.edit_text_password);
        buttonLogin = v.findViewById(R.id.button_login);
        buttonLoginFacebook = v.findViewById(R.id.button_login_facebook);
        buttonLoginGoogle = v.findViewById(R.id.button_login_google);
        buttonFastPlay = v.findViewById(R.id.button_fast_play);
        textViewToRegister = v.findViewById(R.id.textview_to_register);
        textViewForgotPassword = v.findViewById(R.id.textview_forgot_password);

        buttonLogin.setOnClickListener(buttonLoginClick);
        buttonLoginFacebook.setOnClickListener(buttonLoginFacebookClick);
        buttonLoginGoogle.setOnClickListener(buttonLoginGoogleClick);
        buttonFastPlay.setOnClickListener(buttonFastPlayClick);
        textViewToRegister.setOnClickListener(textViewToRegisterClick);
        textViewForgotPassword.setOnClickListener(textViewForgotPasswordClick);

        // As in RegisterFragment: the layouts start with the social buttons gone, the config only shows them.
        if (MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getShowLoginFacebook()) {
            buttonLoginFacebook.setVisibility(View.VISIBLE);
        }
        if (MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getShowLoginGoogle()) {
            buttonLoginGoogle.setVisibility(View.VISIBLE);
        }
        // Called after both visibilities are set, so it sees the final state of the two buttons.
        updateSocialButtons(buttonLoginFacebook, buttonLoginGoogle);
    }

    /** Swaps in the layout of the new orientation, keeping what the user typed. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The keyboard is hidden first because the field that has focus is about to be removed.
        AndroidHelper.hideSoftKeyboard(getActivity());
        // The text is read before re-inflation replaces both EditText fields.
        String username = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();

        // The first root stays in place: its children are removed and the new layout is nested
        // inside it, so getView() returns the same object afterwards.
        ViewGroup container = (ViewGroup) getView();
        mView = inflateForOrientation(container);
        container.removeAllViews();
        container.addView(mView);
        // initViews points the fields and listeners at the new layout's widgets before the saved
        // text is put back.
        initViews(mView);

        editTextUsername.setText(username);
        editTextPassword.setText(password);
    }

    View.OnClickListener buttonLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The raw, untrimmed text goes to the delegate; this fragment runs no checks of its
            // own.
            authDelegate.onUserTapLogin("" + editTextUsername.getText().toString(), "" + editTextPassword.getText().toString());
        }
    };

    View.OnClickListener buttonLoginFacebookClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authDelegate.onUserTapLoginFacebook();
        }
    };

    View.OnClickListener buttonLoginGoogleClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authDelegate.onUserTapLoginGoogle();
        }
    };

    View.OnClickListener textViewToRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authDelegate.onUserTapGoToRegister();
        }
    };

    View.OnClickListener textViewForgotPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Forgot password opens as a separate activity on top, without going through the
            // delegate.
            startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
        }
    };

    View.OnClickListener buttonFastPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as RegisterFragment's fast play.
            MYGMobileSdk.getInstance().doFastLogin(getActivity(), new FastLoginFinished() {
                @Override
                public void onSuccess(UserSession userSession) {
                    // The answer can arrive after the user has left or the fragment is hidden;
                    // this check keeps a hidden or detached fragment from finishing the activity
                    // or showing a toast.
                    if (isVisible() && getActivity() != null) {
                        // The activity closes first, and then the active-phone check runs with the
                        // new session.
                        getActivity().finish();
                        MYGMobileSdk.getInstance().checkShowActivePhone(userSession);
                    }
                }

                @Override
                public void onFailure(SdkResult sdkResult) {
                    if (isVisible() && getActivity() != null) {
                        // On failure the form stays open and the SDK's message appears as a long
                        // toast.
                        new MYGToast(getActivity(), sdkResult.getMessage()).show();
                    }
                }
            });
        }
    };
}
