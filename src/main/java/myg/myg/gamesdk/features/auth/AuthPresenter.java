/*
 * Presenter behind the login, register and OAuth forms. Each request runs the local checks in
 * order, stops at the first failing message, and otherwise passes the input to GameCenter. Every
 * GameCenter answer ends in loginCallback, which reports only while a view is attached, so answers
 * that arrive after onDestroy are dropped. OAuth sign-in keeps the user it built in mUserOAuth so
 * that a later requestRegisterOAuth can create the account under a chosen username; onCreate
 * clears it.
 */
package myg.myg.gamesdk.features.auth;

import android.app.Activity;
import android.text.TextUtils;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.IBaseCallback;
import myg.myg.gamesdk.entities.UserOAuth;
import myg.myg.gamesdk.services.GameCenter;
import myg.myg.gamesdk.services.IGameCenter;
import myg.myg.network.entities.graph.UserSession;

/**
 * Checks the auth forms' input with the SDK's own messages, then signs in through GameCenter. Input that
 * fails a check is reported to the view and nothing is sent.
 */
public class AuthPresenter implements AuthContract.Presenter {
    /**
     * The bounds are inclusive: a trimmed username of 6 to 30 characters and an untrimmed password
     * of 6 to 16 characters both pass.
     */
    private static final int USERNAME_MIN_LENGTH = 6;
    private static final int USERNAME_MAX_LENGTH = 30;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    private final Activity mActivity;
    private AuthContract.View mView;
    /** The Facebook/Google user waiting for a username, when the account host has no account for them. */
    private UserOAuth mUserOAuth;

    public AuthPresenter(Activity activity, AuthContract.View view) {
        mActivity = activity;
        mView = view;
    }

    @Override
    public void onCreate() {
        mUserOAuth = null;
    }

    @Override
    public void onDestroy() {
        // Answers arriving after the screen is gone are dropped.
        mView = null;
    }

    @Override
    public void requestLogin(String strAccount, String strPassword) {
        String error = checkUsername(strAccount);
        // The checks are chained, so only the first failing rule's message reaches the view.
        if (error == null) error = checkPassword(strPassword);
        if (error != null) {
            fail(error);
            return;
        }
        // The username is sent trimmed and the password as typed, so spaces in a password count
        // toward its length and are kept.
        GameCenter.getInstance().doLogin(strAccount.trim(), strPassword, loginCallback);
    }

    /** Gets RegisterFragment's fields: username, password, re-password, phone, invite code. */
    @Override
    public void requestRegister(String strUsername, String strPassword, String strRePassword, String strPhone, String strInviteCode) {
        // Phone and invite code are trimmed up front, so a phone of only spaces counts as empty
        // and skips the phone check.
        String phone = strPhone.trim(), inviteCode = strInviteCode.trim();
        String error = checkUsername(strUsername);
        if (error == null) error = checkPassword(strPassword);
        if (error == null && TextUtils.isEmpty(strRePassword)) error = mActivity.getString(R.string.myg_err_re_password_empty);
        // The compare is exact and untrimmed, so "abc123 " and "abc123" do not match.
        if (error == null && !strRePassword.equals(strPassword)) error = mActivity.getString(R.string.myg_err_re_password_not_same);
        if (error == null && !phone.isEmpty() && !PhoneUtils.isValidPhone(phone)) error = mActivity.getString(R.string.myg_err_phone);
        if (error != null) {
            fail(error);
            return;
        }
        GameCenter.getInstance().doRegister(strUsername.trim(), strPassword, PhoneUtils.toVNLocal(phone), inviteCode, loginCallback);
    }

    @Override
    public void requestLoginFacebook(String strEmail, String strFullName, String strUserId, String strPicture) {
        // The picture argument plays no part in sign-in.
        loginOAuth(UserOAuth.TYPE_FACEBOOK, strEmail, strFullName, strUserId);
    }

    @Override
    public void requestLoginGoogle(String strEmail, String strFullName, String strUserId, String strPicture) {
        loginOAuth(UserOAuth.TYPE_GOOGLE, strEmail, strFullName, strUserId);
    }

    @Override
    public void requestRegisterOAuth(String username) {
        // With no pending OAuth user (no social sign-in has run, or onCreate has reset it), the
        // request fails with the empty-field message and nothing is sent.
        String error = mUserOAuth == null ? mActivity.getString(R.string.myg_err_facebook_field_empty) : checkUsername(username);
        if (error != null) {
            fail(error);
            return;
        }
        GameCenter.getInstance().doRegisterOAuth(username.trim(), mUserOAuth, loginCallback);
    }

    /** Builds the OAuth user as MYGMobileSdk.doLoginOAuth does (fb_/gg_ names) and signs it in. */
    private void loginOAuth(int type, String email, String fullName, String userId) {
        // Takes the part of the email before @, or the user id when there is no email. An email
        // whose local part is player1 gives the username fb_player1 or gg_player1.
        String name = TextUtils.isEmpty(email) ? userId : email.split("@")[0];
        UserOAuth userOAuth = new UserOAuth();
        // A Facebook user with no email gets one built from the user id; a Google user keeps the
        // email as given, even when it is empty.
        userOAuth.setOAuthEmail(type == UserOAuth.TYPE_FACEBOOK && TextUtils.isEmpty(email) ? userId + "@facebook.com" : email);
        userOAuth.setOAuthType(type);
        userOAuth.setOAuthUserid(userId);
        userOAuth.setOAuthFullName(fullName);
        userOAuth.setOAuthUsername((type == UserOAuth.TYPE_FACEBOOK ? "fb_" : "gg_") + name);
        // The user is stored before the call, so it is already in place when the failure branch
        // opens the register form.
        mUserOAuth = userOAuth;
        GameCenter.getInstance().doLoginOAuth(userOAuth, new IGameCenter.IDoLoginCallback() {
            @Override
            public void onSuccess(UserSession userSession) {
                loginCallback.onSuccess(userSession);
            }

            @Override
            public void onFailure(int error, String msg) {
                // The account host has no account for this OAuth user: ask for a username to create it.
                if (error == IBaseCallback.CODE_LOGIN_OAUTH_FAILED && mView != null) {
                    mView.onOpenRegisterOAuthForm();
                } else {
                    loginCallback.onFailure(error, msg);
                }
            }
        });
    }

    private final IGameCenter.IDoLoginCallback loginCallback = new IGameCenter.IDoLoginCallback() {
        @Override
        public void onSuccess(UserSession userSession) {
            // When the answer arrives after the screen has closed, neither the view update nor the
            // active-phone check runs.
            if (mView == null) return;
            mView.onSuccess();
            // Runs after the view has been told of success, with the new session.
            MYGMobileSdk.getInstance().checkShowActivePhone(userSession);
        }

        @Override
        public void onFailure(int error, String msg) {
            // The message from GameCenter is shown as is, unlike the local checks, which use
            // string resources.
            fail(msg);
        }
    };

    private String checkUsername(String username) {
        // A username of only whitespace counts as empty, not as too short.
        if (TextUtils.isEmpty(username) || username.trim().isEmpty()) {
            return mActivity.getString(R.string.myg_err_username_empty);
        }
        int length = username.trim().length();
        if (length < USERNAME_MIN_LENGTH || length > USERNAME_MAX_LENGTH) {
            return mActivity.getString(R.string.myg_err_username_length_error);
        }
        return null;
    }

    private String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return mActivity.getString(R.string.myg_err_password_empty);
        }
        // The length is measured untrimmed, so "  abcd" counts as 6 characters and passes.
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            return mActivity.getString(R.string.myg_err_password_new_length_error);
        }
        return null;
    }

    private void fail(String message) {
        if (mView != null) {
            mView.onFailure(message);
        }
    }
}
