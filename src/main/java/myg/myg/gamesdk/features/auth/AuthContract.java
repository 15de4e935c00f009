/*
 * Defines the two sides of the login screen. The View, implemented by AuthActivity, passes user
 * input and provider profiles to the Presenter's request methods. The Presenter reports back
 * through onSuccess, onFailure, or onOpenRegisterOAuthForm, which asks the user for a username
 * that requestRegisterOAuth then submits.
 */
package myg.myg.gamesdk.features.auth;

import myg.myg.gamesdk.features.BasePresenter;
import myg.myg.gamesdk.features.BaseView;

public interface AuthContract {
    interface View extends BaseView<Presenter> {

        void onSuccess();

        void onOpenRegisterOAuthForm();

    }

    interface Presenter extends BasePresenter {
        void requestLogin(String strAccount, String strPassword);

        void requestRegister(String strUsername, String strPassword,
                             String strRePassword,
                             String strPhone,
                             String strInviteCode);

        /**
         * Facebook and Google send the same four values in the same order: email, display name,
         * provider user id and picture URL. The Facebook values default to "" when missing.
         */
        void requestLoginFacebook(String strEmail, String strFullName, String strUserId, String strPicture);

        void requestLoginGoogle(String strEmail, String strFullName, String strUserId, String strPicture);

        void requestRegisterOAuth(String username);

    }
}
