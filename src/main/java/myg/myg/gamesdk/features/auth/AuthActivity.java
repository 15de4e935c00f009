/*
 * Runs the SDK's login screen: a ViewPager with a login tab and a register tab, plus Facebook and
 * Google sign-in. The fragments report user actions through the IAuthDelegate callbacks, and the
 * activity forwards them to an AuthPresenter. The presenter answers through onSuccess, onFailure
 * or onOpenRegisterOAuthForm. Provider sign-in leaves through startActivityForResult or the
 * Facebook LoginManager and returns in onActivityResult, where the profile data is pulled out and
 * sent to the presenter. Most outcomes end with logoutOAuth, so the next attempt starts with no
 * provider session.
 */
package myg.myg.gamesdk.features.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.common.BaseActivity;
import myg.myg.gamesdk.common.adapter.ViewPagerAdapter;
import myg.myg.gamesdk.common.viewscustom.MYGToast;
import myg.myg.helper.AndroidHelper;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.utils.SDKDebug;

import org.json.JSONObject;

public class AuthActivity extends BaseActivity implements IAuthDelegate, AuthContract.View, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "AuthActivity";
    private Activity mActivity;
    private AuthContract.Presenter presenter;
    private ImageView imageViewClose;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private final int DURATION_SMOOTH_TO_TOP = 0;

    // Facebook
    private CallbackManager callbackManager;

    // Google
    private static final int RC_SIGN_IN = 9909;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleApiClient mGoogleApiClient;


    /**
     * Tells the SDK's auth-finished listener, if one is set, that the user cancelled, then closes
     * the screen. Because back presses are swallowed, this and onSuccess are the only ways the
     * activity closes itself.
     */
    View.OnClickListener imageViewCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MYGMobileSdk.getInstance().getOnAuthFinished() != null) {
                MYGMobileSdk.getInstance().getOnAuthFinished().onCancel();
            }

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableCloseDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vn_myg_activity_auth);
        mActivity = this;

        // The presenter is created before the fragments are attached, so any delegate callback
        // from them finds a presenter ready.
        setPresenter(new AuthPresenter(this, this));

        initViews();
        setupViewPager();

        // Facebook
        FacebookSdk.sdkInitialize(mActivity);
        // This manager must exist before any Facebook login, because onActivityResult hands it the
        // Facebook result.
        callbackManager = CallbackManager.Factory.create();

        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token != null) {
            Log.d("FB_DEBUG", "Current userId: " + token.getUserId());
        }
        // Builds the Google sign-in client that onUserTapLoginGoogle and logoutOAuth depend on.
        createGoogleApiClient();

        // Runs last because it needs the pager adapter and the close icon already set up.
        initForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidHelper.hideSoftKeyboard(mActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKDebug.w(TAG, "on Stop");
    }

    @Override
    protected void onDestroy() {
        SDKDebug.w(TAG, "on Destroy");
        // Progress is hidden and the presenter released before super.onDestroy runs.
        hideProgress();
        presenter.onDestroy();
        super.onDestroy();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        imageViewClose = findViewById(R.id.image_view_close);
        imageViewClose.setOnClickListener(imageViewCloseClick);

        // Khi chuyển sang page khác, cập nhật lại chiều cao ViewPager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViewPagerHeight(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void initForm() {
        // The launching Intent must carry extras, because getExtras() is dereferenced directly. A
        // missing CODE_REQUEST reads as 0. A value of 1 opens the register tab, and any other
        // value opens the login tab.
        int openForm = getIntent().getExtras().getInt(MYGMobileSdk.CODE_REQUEST);

        switch (openForm) {
            case 0:
                targetForm(0);
                break;
            case 1:
                targetForm(1);
                break;
            default:
                targetForm(0);
                break;
        }

        // Khởi tạo lần đầu
        updateViewPagerHeight(viewPager.getCurrentItem());
    }
    private void targetForm(int index) {
        viewPager.setCurrentItem(index);
        // The close icon's visibility comes from the loaded server game config and is checked
        // again on every tab switch, so ServerConfig must be loaded before this screen opens.
        if (ServerConfig.getConfig().getGameConfig().getEnableCloseLoginForm()) {
            imageViewClose.setVisibility(View.VISIBLE);
        } else {
            imageViewClose.setVisibility(View.GONE);
        }
    }

    private void setupViewPager() {
        if (adapter == null) {
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
        }
        setupViewPager(viewPager);
    }
    /**
     * The order of addFrag fixes the page indices to 0 for login and 1 for register, which
     * targetForm, initForm and the fragment tag lookup all rely on. Each fragment receives this
     * activity as its IAuthDelegate.
     */
    public void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(LoginFragment.shareInstance(this), getString(R.string.myg_tab_title_login));
        adapter.addFrag(RegisterFragment.shareInstance(this), getString(R.string.myg_tab_title_register));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKDebug.w("AuthActivity : onActivityResult");
        if (callbackManager != null) {
            // Facebook results are routed through the callback manager to facebookCallback. Google
            // results are recognised separately below by RC_SIGN_IN.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == RC_SIGN_IN) {
            SDKDebug.e("AuthActivity : Google SignIn result");
            // The resultCode is not checked here; a cancelled or failed Google sign-in surfaces as
            // an ApiException inside handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Google
    private void createGoogleApiClient() {
        SDKDebug.w("createGoogleApiClient");

        // No ID token or server auth code is requested, so the presenter only ever gets the
        // account id, email, display name and photo URL.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onUserTapLogin(String strAccount, String strPassword) {
        SDKDebug.w("AuthActivity:onUserTapLogin call presenter");
        // The progress shown here is hidden again by onSuccess or onFailure when the presenter
        // responds.
        showProgress();
        presenter.requestLogin(strAccount, strPassword);
    }

    @Override
    public void onUserTapRegister(String strUsername, String strPassword,
                                  String strRePassword,
                                  String strPhone,
                                  String strInviteCode) {
        showProgress();
        presenter.requestRegister(strUsername, strPassword, strRePassword, strPhone, strInviteCode);
    }

    @Override
    public void onUserTapGoToRegister() {
        // The pager's page listener then recomputes the height for the register tab.
        targetForm(1);
    }

    @Override
    public void onUserTapGoToLogin() {
        targetForm(0);
    }

    @Override
    public void onUserTapLoginGoogle() {
        try {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            // A failure to launch the Google intent is rethrown unchecked instead of being
            // reported through onFailure.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUserTapLoginFacebook() {
        if (mActivity == null) {
            return;
        }

        // Any earlier Facebook session is cleared first, so the callback receives a token from
        // this login and not a cached one.
        LoginManager.getInstance().logOut();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);

        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        // Asks for the public_profile and email permissions. The result comes back through
        // onActivityResult to the callback manager and then to facebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void setPresenter(AuthContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(String message) {
        hideProgress();
        new MYGToast(this, message).show();

        // Both providers are signed out after an error, so a retry starts a fresh sign-in.
        logoutOAuth();
    }

    @Override
    public void onSuccess() {
        hideProgress();

        // The provider sessions are only needed long enough to hand the profile to the presenter,
        // so they are cleared before the screen closes.
        logoutOAuth();

        finish();
    }

    /**
     * On success it requests the Graph "me" node asynchronously and then passes the profile to the
     * presenter. A null token or a null Graph object returns after only a log entry, with no
     * progress shown and no message to the user.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            try {
                AccessToken accessToken =loginResult.getAccessToken();
                if (accessToken == null) {
                    SDKDebug.e("AccessToken NULL");
                    return;
                }

                SDKDebug.w("FB Token userId: "+accessToken.getUserId());

                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        ((object, response) -> {
                            if (object == null) {
                                SDKDebug.e("Graph user NULL");
                                return;
                            }

                            // Các trường đã đọc được trước khi lỗi vẫn được giữ lại
                            String id = "";
                            String name = "";
                            String email = "";
                            String avatarUrl = "";

                            try {
                                // optString gives "" for any absent field, so email is "" when the
                                // user declined that permission.
                                id = object.optString("id", "");
                                name = object.optString("name", "");
                                email = object.optString("email", "");

                                // avatar lấy ở nested object
                                if (object.has("picture")) {
                                    // getJSONObject throws if "picture" has no "data" object. The
                                    // catch below then leaves avatarUrl as "" while id, name and
                                    // email keep the values already read.
                                    JSONObject picture = object.getJSONObject("picture")
                                            .getJSONObject("data");
                                    avatarUrl = picture.optString("url", "");
                                }

                            } catch (Exception e) {
                                SDKDebug.e(Log.getStackTraceString(e));
                            }

                            SDKDebug.w("FB LOGIN SUCCESS: " + id);

                            showProgress();
                            // The arguments follow the Presenter signature order: email, full
                            // name, provider user id, picture URL.
                            presenter.requestLoginFacebook(email, name, id, avatarUrl);
                        })
                );

                Bundle parameters = new Bundle();
                // picture.type(large) produces the nested picture.data.url object that the
                // callback reads above.
                parameters.putString("fields", "id,name,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();

            } catch (Exception e) {
                SDKDebug.e("Facebook exception: " + Log.getStackTraceString(e));
            }
        }

        @Override
        public void onCancel() {
            SDKDebug.i("facebook cancel");
        }

        @Override
        public void onError(FacebookException error) {
            // Clears the Facebook session just as a new tap does. Unlike onFailure, no progress is
            // hidden and nothing is shown to the user.
            SDKDebug.e("Facebook exception: " + error.toString());
            LoginManager.getInstance().logOut();
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    };

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        SDKDebug.w(" __________________________________ handleSignInResult ______________________");
        try {
            // Throws an ApiException when sign-in failed or was cancelled. The catch below only
            // logs the status code, so the user sees no message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if(account == null) {
                SDKDebug.e("GoogleSignInAccount = NULL");
                return;
            }

            String imageUrl = "";
            if (account.getPhotoUrl() != null) {
                imageUrl = account.getPhotoUrl().toString();
            }

            SDKDebug.w("account email:" + account.getEmail() + ", display name: " + account.getDisplayName());

            // call presenter
            showProgress();
            // getId is the Google account's id and is sent in the strUserId position.
            presenter.requestLoginGoogle(account.getEmail(), account.getDisplayName(), account.getId(), imageUrl);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            SDKDebug.e("Google sign in failed");
            SDKDebug.e("StatusCode = " + e.getStatusCode());
            SDKDebug.e("Message = " + e.getMessage());
        }
    }

    @Override
    public void onOpenRegisterOAuthForm() {
        // Asks for a username to finish an OAuth registration. Because the dialog cannot be
        // cancelled, only OK, Cancel or the close icon dismiss it. OK sends the typed text, even
        // when empty, shows progress and signs out the providers. Cancel hides progress and signs
        // out. The close icon only dismisses and hides progress, so the provider sessions stay
        // active.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.vn_myg_dialog_register_oauth, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final EditText editTextUsername = dialogView.findViewById(R.id.edit_text_user_name_oauth);
        final ImageView closeButton = dialogView.findViewById(R.id.image_view_close);

        builder.setPositiveButton(getResources().getString(R.string.myg_ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                presenter.requestRegisterOAuth(editTextUsername.getText().toString());
                showProgress();
                logoutOAuth();
            }
        }).setNegativeButton(getResources().getString(R.string.myg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                hideProgress();
                logoutOAuth();
            }
        });

        final AlertDialog dialog = builder.create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                hideProgress();
            }
        });

        dialog.show();
    }

    /**
     * Not calling super keeps the screen open when back is pressed.
     */
    @Override
    public void onBackPressed() {
        // Chặn nút back
    }

    /**
     * The Facebook logout runs on a new thread and only when a token exists. The Google signOut is
     * posted to the UI thread, and revokeAccess is chained to its completion so it runs only after
     * sign-out finishes. Both are fire-and-forget, so callers do not wait for either one.
     */
    private void logoutOAuth() {
        new Thread(() -> {
            try {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);
                    Profile.setCurrentProfile(null);
                }
            } catch (Exception e) {
                Log.e("LOGOUT", "FB error", e);
            }
        }).start();

        runOnUiThread(() -> {
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut().addOnCompleteListener(task ->
                        mGoogleSignInClient.revokeAccess());
            }
        });
    }

    private void updateViewPagerHeight(int position) {
        // Posted so it runs after layout, when the pager's width is known. The tag matches the one
        // androidx FragmentPagerAdapter gives its pages. If the fragment or its view does not
        // exist yet, the height stays unchanged.
        viewPager.post(() -> {
            String fragmentTag = "android:switcher:" + viewPager.getId() + ":" + position;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

            if (fragment != null && fragment.getView() != null) {
                View view = fragment.getView();

                int parentWidth = viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
                if (parentWidth <= 0) return;

                // The width is exact and the height unspecified, so the fragment reports its
                // natural content height. For example, 800px of content with 16px top and bottom
                // padding gives 832.
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );

                int newHeight = view.getMeasuredHeight() + viewPager.getPaddingTop() + viewPager.getPaddingBottom();
                if (newHeight <= 0) return;

                ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                // The layout params are only reassigned when the height actually changes, which
                // avoids an extra layout pass.
                if (lp.height != newHeight) {
                    lp.height = newHeight;
                    viewPager.setLayoutParams(lp);
                }

                // Scroll về top
                ScrollView scrollView = findViewById(R.id.scroll_view);
                if (scrollView != null) {
                    // Posted again so the outer ScrollView returns to the top after the resized
                    // layout is applied.
                    scrollView.post(() -> scrollView.scrollTo(0, 0));
                }
            }
        });
    }
}
