/*
 * Connects a Unity game host to the MYGMobileSdk account, widget, payment and tracking calls, and
 * to ITSSdk event tracking, through the ISdkProxy interface. init stores the Activity and creates
 * the SDK singleton, and every other method uses that Activity, so init must run first. Most
 * methods post work to the UI thread with runOnUiThread, call the SDK singleton there, and pass
 * each asynchronous callback to SendDataToUnity. SendDataToUnity serializes any result object with
 * the SDK's Gson and forwards an event name plus an integer status. Most ITS tracking methods are
 * one-way: they catch exceptions and log them, and send nothing back to Unity.
 */
package com.zalmetec.radteamsdk.main;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zalmetec.radteamsdk.commons.ISdkProxy;
import com.zalmetec.radteamsdk.commons.UnityCallbackWrapper;
import com.dalrolia.itc.its.ITSSdk;
import com.dalrolia.itc.its.utils.ItsTrackingProperty;

import java.util.List;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.AuthFinished;
import myg.myg.gamesdk.callback.BalanceFinished;
import myg.myg.gamesdk.callback.FastLoginFinished;
import myg.myg.gamesdk.callback.MYGActivePhoneFinished;
import myg.myg.gamesdk.callback.MYGConnectFinished;
import myg.myg.gamesdk.callback.MYGDeleteFinished;
import myg.myg.gamesdk.callback.MygWidgetCallback;
import myg.myg.gamesdk.callback.PaymentFinished;
import myg.myg.gamesdk.callback.ProfileFinished;
import myg.myg.gamesdk.callback.ShowWidgetFinished;
import myg.myg.gamesdk.callback.TransactionFinished;
import myg.myg.gamesdk.config.MobileSdkConfig;
import myg.myg.gamesdk.entities.InputPaymentData;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.BalanceData;
import myg.myg.network.entities.graph.PaymentData;
import myg.myg.network.entities.graph.TransactionHistoryData;
import myg.myg.network.entities.graph.UserProfileData;
import myg.myg.network.entities.graph.UserSession;

import org.json.JSONObject;

public class GosuSdkProxy implements ISdkProxy {
    /**
     * Integer codes sent to Unity as the status of an event. NONE marks widget notifications that
     * do not answer a request. CANCEL marks user dismissals: auth cancel and payment form close.
     */
    protected enum SdkStatus {
        NONE(0),
        SUCCESS(1),
        FAILURE(-1),
        CANCEL(-2);
        public final int value;
        SdkStatus(int value) {this.value = value;}
    }
    /**
     * Each value string is the event name Unity receives as the first argument of sendToUnity.
     * Renaming a string changes the name Unity must match, even if the constant name stays the
     * same.
     */
    protected enum SdkEvent {
        ON_CREATE("onCreate"),
        ON_AUTH("onAuth"),
        DO_FAST_LOGIN("doFastLogin"),
        DO_SHOW_LINK_ACCOUNT_DIALOG("doShowLinkAccountDialog"),
        DO_SHOW_WIDGET("doShowWidget"),
        DO_HIDE_WIDGET("doHideWidget"),
        ON_WIDGET_LOGOUT("onWidgetLogout"),
        ON_WIDGET_SWITCH_USER("onWidgetSwitchUser"),
        DO_SHOW_PAYMENT_FORM("doShowPaymentForm"),
        DO_SHOW_USER_PAGE("doShowUserPage"),
        DO_GET_BALANCE("doGetBalance"),
        DO_GET_PROFILE("doGetProfile"),
        DO_GET_TRANSACTION_HISTORY("doGetTransactionHistory"),
        DO_SEND_MYG_LOG("doSendMygLog"),
        DELETE_ACCOUNT("deleteAccount");
        public final String value;
        SdkEvent(String value) {this.value = value;}
    }
    /**
     * Set only in init and never cleared. Until init runs it is null, so any other method that
     * calls runOnUiThread on it throws a NullPointerException.
     */
    private Activity mainActivity;
    @Override
    public void init(Activity activity) {
        mainActivity = activity;

        // initialize myg sdk
        MobileSdkConfig config = new MobileSdkConfig();
        config.setClientId("YOUR_CLIENT_ID");
        config.setClientSecret("YOUR_CLIENT_SECRET");
        Log.e("GosuSdkProxy", "init clientId: " + config.getClientId());
        // Connection is asynchronous. Unity learns the outcome only through the ON_CREATE event
        // sent from one of the two callbacks below.
        MYGMobileSdk.getInstance().create(
            mainActivity,
            config,
            new MYGConnectFinished() {
                @Override
                public void onSuccess() {
                    //ITS sdk
                    MYGMobileSdk.getInstance().initItsSdk();
                    SendDataToUnity(null, SdkEvent.ON_CREATE, SdkStatus.SUCCESS);
                }
                @Override
                public void onFailure() {
                    // The failure carries no payload, so Unity gets a FAILURE status with no
                    // SdkResult explaining why.
                    SendDataToUnity(null, SdkEvent.ON_CREATE, SdkStatus.FAILURE);
                }
            }
        );
    }
    @Override
    public void onActivityPause() {
        Log.e("GosuSdkProxy", "Pause");
    }
    @Override
    public void onActivityResume() {
        Log.e("GosuSdkProxy", "Resume");
    }
    @Override
    public void onActivityDestroy() {
        Log.e("GosuSdkProxy", "Destroy");
        // Only destroy is forwarded to the SDK; pause and resume just log.
        MYGMobileSdk.getInstance().onDestroy();
    }
    @Override
    public void login() {
        // do auth
        Log.e("GosuSdkProxy", "SDK Request ShowLogin");
        // Posts doFastLogin, which posts to the UI thread again itself. The SDK call therefore
        // runs one queued message later than this runnable.
        mainActivity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    doFastLogin();
                }
            }
        );
    }

    /**
     * Two output shapes. With null data, the two-argument sendToUnity sends only the event and
     * status. Otherwise the object is serialized with the SDK's Gson and wrapped as {"jsonString":
     * "<json>"}, so Unity has to parse the inner string a second time. This method does not switch
     * threads; each caller decides which thread it runs on.
     */
    private void SendDataToUnity(Object data, SdkEvent event, SdkStatus status) {
        JSONObject obj = new JSONObject();
        try {
            if(data != null) {
                // Serialization happens before anything is sent. If Gson or JSONObject.put throws,
                // the catch below prints the trace and Unity receives nothing for this event.
                String json = MYGMobileSdk.getInstance().getGson().toJson(data);
                Log.e("GosuSdkProxy", String.format("%s : %s", event.value, json));
                obj.put("jsonString", json);
                UnityCallbackWrapper.sendToUnity(event.value, status.value, obj);
            }
            else
                UnityCallbackWrapper.sendToUnity(event.value, status.value);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAuth(int authType) {
        // authType is passed to doAuth unchanged. On success the result is posted back to the UI
        // thread before it is sent. Failure and cancel are sent on whichever thread the SDK calls
        // them on.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doAuth(
                mainActivity,
                authType,
                new AuthFinished() {
                    @Override
                    public void onSuccess(UserSession userSession) {
                        mainActivity.runOnUiThread(
                            () -> SendDataToUnity(userSession, SdkEvent.ON_AUTH, SdkStatus.SUCCESS)
                        );
                    }
                    @Override
                    public void onFailure(SdkResult sdkResult) {
                        SendDataToUnity(sdkResult, SdkEvent.ON_AUTH, SdkStatus.FAILURE);
                    }
                    @Override
                    public void onCancel() {
                        SendDataToUnity(null, SdkEvent.ON_AUTH, SdkStatus.CANCEL);
                    }
                }
            )
        );
    }
    @Override
    public void doFastLogin() {
        // Fast login reports only success or failure, under DO_FAST_LOGIN; there is no cancel
        // path.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doFastLogin(
                mainActivity,
                new FastLoginFinished() {
                    @Override
                    public void onSuccess(UserSession userSession) {
                        SendDataToUnity(userSession, SdkEvent.DO_FAST_LOGIN, SdkStatus.SUCCESS);
                    }
                    @Override
                    public void onFailure(SdkResult sdkResult) {
                        SendDataToUnity(sdkResult, SdkEvent.DO_FAST_LOGIN, SdkStatus.FAILURE);
                    }
                }
            )
        );
    }
    @Override
    public void doShowLinkAccountDialog() {
        mainActivity.runOnUiThread(
            () -> {
                // Stays false when there is no cached user or no session, so in those cases the
                // link dialog is shown as well.
                boolean isLinked = false;
                UserSession userSession = null;
                if(UserCache.getCurrentUser() != null)
                    userSession = UserCache.getCurrentUser().getUserSession();
                // Counts as linked only when a session exists and getIsLinked returns true.
                if(userSession != null && userSession.getIsLinked())
                    isLinked = true;

                // The dialog is shown only for unlinked accounts. A linked account goes to the
                // else branch and gets an immediate FAILURE.
                if(!isLinked)
                    // do show link account dialog
                    MYGMobileSdk.getInstance().showLinkAccountDialog(
                        new MYGActivePhoneFinished() {
                            @Override
                            public void onSuccess() {
                                // After a successful link the proxy logs out and authenticates
                                // again with auth type 0. The outcome is reported under ON_AUTH,
                                // not DO_SHOW_LINK_ACCOUNT_DIALOG, so Unity must listen for onAuth
                                // to see the result of a successful link.
                                MYGMobileSdk.getInstance().doLogout();
                                MYGMobileSdk.getInstance().doAuth(
                                    mainActivity,
                                    0,
                                    new AuthFinished() {
                                        @Override
                                        public void onSuccess(UserSession userSession) {
                                            mainActivity.runOnUiThread(
                                                () -> SendDataToUnity(userSession, SdkEvent.ON_AUTH, SdkStatus.SUCCESS)
                                            );
                                        }
                                        @Override
                                        public void onFailure(SdkResult sdkResult) {
                                            SendDataToUnity(sdkResult, SdkEvent.ON_AUTH, SdkStatus.FAILURE);
                                        }
                                        @Override
                                        public void onCancel() {
                                            SendDataToUnity(null, SdkEvent.ON_AUTH, SdkStatus.CANCEL);
                                        }
                                    }
                                );
                            }
                            @Override
                            public void onFailure(SdkResult sdkResult) {
                                // status -1007: log out and authenticate again
                                if(sdkResult.getStatus() == -1007) {
                                    MYGMobileSdk.getInstance().doLogout();
                                    MYGMobileSdk.getInstance().doAuth(
                                        mainActivity,
                                        0,
                                        new AuthFinished() {
                                            @Override
                                            public void onSuccess(UserSession userSession) {
                                                mainActivity.runOnUiThread(
                                                    () -> SendDataToUnity(userSession, SdkEvent.ON_AUTH, SdkStatus.SUCCESS)
                                                );
                                            }
                                            @Override
                                            public void onFailure(SdkResult sdkResult) {
                                                SendDataToUnity(sdkResult, SdkEvent.ON_AUTH, SdkStatus.FAILURE);
                                            }
                                            @Override
                                            public void onCancel() {
                                                SendDataToUnity(null, SdkEvent.ON_AUTH, SdkStatus.CANCEL);
                                            }
                                        }
                                    );
                                } else {
                                    // Any other failure is reported under
                                    // DO_SHOW_LINK_ACCOUNT_DIALOG with the SdkResult attached.
                                    SendDataToUnity(sdkResult, SdkEvent.DO_SHOW_LINK_ACCOUNT_DIALOG, SdkStatus.FAILURE);
                                }
                            }
                        }
                    );
                else {
                    Log.e("GosuSdkProxy", "Tài khoản đã liên kết!");
                    // Uses the same event and FAILURE status as an SDK failure. It can be told
                    // apart only because it has no payload, while SDK failures carry an SdkResult.
                    SendDataToUnity(null, SdkEvent.DO_SHOW_LINK_ACCOUNT_DIALOG, SdkStatus.FAILURE);
                }
            }
        );
    }
    @Override
    public void doShowWidget() {
        // Uses two callbacks. MygWidgetCallback reports logout and user switches made inside the
        // widget with status NONE. ShowWidgetFinished reports the result of opening the widget.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doShowWidget(
                mainActivity,
                new MygWidgetCallback() {
                    @Override
                    public void onLogout(UserSession userSession) {
                        SendDataToUnity(userSession, SdkEvent.ON_WIDGET_LOGOUT, SdkStatus.NONE);
                    }
                    @Override
                    public void onSwitchUser(UserSession userSession) {
                        SendDataToUnity(userSession, SdkEvent.ON_WIDGET_SWITCH_USER, SdkStatus.NONE);
                    }
                },
                new ShowWidgetFinished() {
                    @Override
                    public void onResult(SdkResult sdkResult) {
                        // A status of 1 becomes SUCCESS; any other value, for example 0 or -1,
                        // becomes FAILURE. The SdkResult is attached in both cases.
                        SendDataToUnity(sdkResult, SdkEvent.DO_SHOW_WIDGET, sdkResult.getStatus() == 1 ? SdkStatus.SUCCESS : SdkStatus.FAILURE);
                    }
                }
            )
        );
    }
    @Override
    public void doHideWidget() {
        // Hiding has no callback, so Unity gets no event back.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doHideWidget()
        );
    }
    @Override
    public void doShowPaymentForm(String inputPaymentDataJSON) {
        // The JSON argument is parsed with the SDK's Gson inside the runnable, on the UI thread,
        // before doShowPaymentForm is called. Its fields must match InputPaymentData.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doShowPaymentForm(
                mainActivity,
                new PaymentFinished() {
                    @Override
                    public void onInAppPurchaseSuccess(PaymentData paymentData) {
                        SendDataToUnity(paymentData, SdkEvent.DO_SHOW_PAYMENT_FORM, SdkStatus.SUCCESS);
                    }
                    @Override
                    public void onFailure(SdkResult sdkResult) {
                      SendDataToUnity(sdkResult, SdkEvent.DO_SHOW_PAYMENT_FORM, SdkStatus.FAILURE);
                    }
                    @Override
                    public void onClose() {
                      // Closing the form is reported as CANCEL with no payload, while a completed
                      // purchase carries PaymentData.
                      SendDataToUnity(null, SdkEvent.DO_SHOW_PAYMENT_FORM, SdkStatus.CANCEL);
                    }
                },
                MYGMobileSdk.getInstance().getGson().fromJson(inputPaymentDataJSON, InputPaymentData.class)
            )
        );
    }

    @Override
    public void doShowUserPage() {
        // Opens the user page with no callback; Unity receives no event.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doShowUserPage(
                mainActivity
            )
        );
    }
    @Override
    public void doGetBalance() {
        // Balance data or the SdkResult is serialized into the jsonString payload under
        // DO_GET_BALANCE.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doGetBalance(
                new BalanceFinished() {
                    @Override
                    public void onSuccess(BalanceData balanceData) {
                        SendDataToUnity(balanceData, SdkEvent.DO_GET_BALANCE, SdkStatus.SUCCESS);
                    }
                    @Override
                    public void onFailure(SdkResult sdkResult) {
                        SendDataToUnity(sdkResult, SdkEvent.DO_GET_BALANCE, SdkStatus.FAILURE);
                    }
                }
            )
        );
    }

    @Override
    public void doGetProfile() {
        // Same pattern as doGetBalance, with UserProfileData on success.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doGetProfile(
                new ProfileFinished() {
                    @Override
                    public void onSuccess(UserProfileData userProfileData) {
                        SendDataToUnity(userProfileData, SdkEvent.DO_GET_PROFILE, SdkStatus.SUCCESS);
                    }
                    @Override
                    public void onFailure(SdkResult sdkResult) {
                        SendDataToUnity(sdkResult, SdkEvent.DO_GET_PROFILE, SdkStatus.FAILURE);
                    }
                }
            )
        );
    }
    @Override
    public void doGetTransactionHistory() {
        // The whole list is serialized at once, so jsonString holds a JSON array. An empty history
        // becomes "[]" and still counts as SUCCESS.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doGetTransactionHistory(
                new TransactionFinished() {
                    @Override
                    public void onSuccess(List<TransactionHistoryData> listTransistionHistory) {
                        SendDataToUnity(listTransistionHistory, SdkEvent.DO_GET_TRANSACTION_HISTORY, SdkStatus.SUCCESS);
                    }
                    @Override
                    public void onFailure(SdkResult sdkResult) {
                        SendDataToUnity(sdkResult, SdkEvent.DO_GET_TRANSACTION_HISTORY, SdkStatus.FAILURE);
                    }
                }
            )
        );
    }
    @Override
    public void doSendMygLog(int type, String content) {
        // type and content are passed to the SDK unchanged, and no result is sent back to Unity.
        mainActivity.runOnUiThread(
            () -> MYGMobileSdk.getInstance().doSendMygLog(
                mainActivity,
                type,
                content
            )
        );
    }
    @Override
    public void trackingEvent(String key, String value) {
        Log.e("GosuSdkProxy", String.format("%s: %s",key, value));
        // The key and value are logged on the calling thread, then forwarded to the SDK tracking
        // call on the UI thread.
        mainActivity.runOnUiThread(
            () -> {
                MYGMobileSdk.getInstance().tracking(
                    mainActivity,
                    key,
                    value
                );
            }
        );
    }

    /********** ITS ITSSDK ***********/
    @Override
    public void ITS_tracking_register(String userId) {
        // This and the ITS methods below share one pattern: post to the UI thread and call the
        // ITSSdk singleton inside try/catch. An exception is logged and is not passed to Unity.
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().completeRegistration(userId);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_login(String userId, String serverId, String roleId) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().login(userId, serverId, roleId);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_createNewCharacter(String userId, String serverId, String roleId, String characterName) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().createNewCharacter(userId, serverId, roleId, characterName);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_enterGame(String userId, String serverId, String roleId, String characterName) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().enterGame(userId, serverId, roleId, characterName);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_startTutorial(String userId, String serverId, String roleId, String tutorId) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().startTutorial(userId, serverId, roleId, tutorId);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_completeTutorial(String userId, String serverId, String roleId, String tutorId) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().completeTutorial(userId, serverId, roleId, tutorId);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_checkout(String productId, String productName, String productType, String currency, String userId, String serverId, int characterLevel, String characterId, Float price, String paymentType, Float exchangedRate) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().checkout(productId, productName, productType, currency, userId, serverId, characterLevel, characterId, price, paymentType, exchangedRate);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_purchase(String productId, String productName, String productType, String currency, String userId, String serverId, int characterLevel, String characterId, Float price, String paymentType, Float exchangedRate) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    // Same argument list as checkout, recorded through ITSSdk.purchase instead.
                    ITSSdk.getInstance().purchase(productId, productName, productType, currency, userId, serverId, characterLevel, characterId, price, paymentType, exchangedRate);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_levelUp(String userId, String serverId, String roleId, int level) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().levelUp(userId, serverId, roleId, level);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_vipUp(String userId, String serverId, String roleId, int vipLevel) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().vipUp(userId, serverId, roleId, vipLevel);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_useItem(String userId, String serverId, String roleId, String itemId, int ingameCurrencySpent) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().useItem(userId, serverId, roleId, itemId, ingameCurrencySpent);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_trackActivityResult(String userId, String serverId, String roleId, String activityName, String result) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    ITSSdk.getInstance().trackActivityResult(userId, serverId, roleId, activityName, result);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_trackCustomEvent(String eventName, ItsTrackingProperty itsTrackingProperty) {
        mainActivity.runOnUiThread(
            () -> {
                try {
                    // The event name and property object are handed to ITSSdk exactly as received
                    // from the caller.
                    ITSSdk.getInstance().trackCustomEvent(eventName, itsTrackingProperty);
                }catch (Exception ex) {
                    Log.e("GosuSdkProxy", String.format("%s: %s","ITS_tracking_register", ex.getMessage()));
                }
            }
        );
    }
    @Override
    public void ITS_tracking_logout() {
        mainActivity.runOnUiThread(
            () -> {
                ITSSdk.getInstance().logout();
            }
        );
    }
    @Override
    public void logout() {
        // do switch user / logout
        Log.e("GosuSdkProxy", "SDK Request logout");
        // Only the MYG session is logged out. ITS logout is a separate method and is not called
        // here, and Unity gets no event.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MYGMobileSdk.getInstance().doLogout();
            }
        });
    }
    @Override
    public void deleteAccount() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success Unity receives DELETE_ACCOUNT with no payload; on failure it receives
                // the SdkResult.
                MYGMobileSdk.getInstance().deleteAccount(new MYGDeleteFinished() {
                    @Override
                    public void onSuccess() {
                        SendDataToUnity(null, SdkEvent.DELETE_ACCOUNT, SdkStatus.SUCCESS);
                    }
                    @Override
                    public void onFailure(SdkResult sdkResult) {
                        SendDataToUnity(sdkResult, SdkEvent.DELETE_ACCOUNT, SdkStatus.FAILURE);
                    }
                });
            }
        });
    }
    @Override
    public boolean isSupportLogout() {
        // Always true: logout is exposed to callers.
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
