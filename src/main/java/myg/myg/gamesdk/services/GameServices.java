/*
 * A process-wide singleton that turns the SDK's requests into calls on MobileService, MobileBackup
 * and GraphService, and maps their answers onto the game's callbacks as SdkResult. It holds two
 * pieces of state: the activity from setActivity, which getServerConfig needs for package data,
 * and the payment data from setExtraData, which doReportIapPurchase reads. Account calls check
 * UserCache first and fail at once with notLoggedIn. Store purchase reports lost in transport are
 * kept as a JSON list under one shared-preference key. resendIapFailedPayment replays them in
 * order and removes each by purchase token once the server takes it.
 */
package myg.myg.gamesdk.services;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.android.billingclient.api.Purchase;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.AuthFinished;
import myg.myg.gamesdk.callback.BalanceFinished;
import myg.myg.gamesdk.callback.BuyItemFinished;
import myg.myg.gamesdk.callback.IBaseCallback;
import myg.myg.gamesdk.callback.PaymentFinished;
import myg.myg.gamesdk.callback.ProfileFinished;
import myg.myg.gamesdk.callback.TransactionFinished;
import myg.myg.gamesdk.common.OpenWebviewActivity;
import myg.myg.gamesdk.config.CampainSetup;
import myg.myg.gamesdk.entities.IapProductCache;
import myg.myg.gamesdk.entities.InputPaymentData;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.helper.AndroidHelper;
import myg.myg.helper.UserProfileHelper;
import myg.myg.network.entities.graph.BalanceResult;
import myg.myg.network.entities.graph.BuyItemResult;
import myg.myg.network.entities.graph.PaymentResult;
import myg.myg.network.entities.graph.TransactionHistoryResult;
import myg.myg.network.entities.graph.UserProfileResult;
import myg.myg.network.entities.mobile.PromoteApp;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.network.rest.backup.MobileBackup;
import myg.myg.network.rest.graph.GraphService;
import myg.myg.network.rest.graph.IGraphService;
import myg.myg.network.rest.mobile.MobileService;
import myg.myg.utils.SDKDebug;
import myg.myg.utils.SharedPref;

/**
 * The SDK's jobs on the config host (MobileService, MobileBackup) and the account host (GraphService): config,
 * account data, logs and payments. Calls that need a signed-in user fail with NOT_LOGGED_IN when there is none.
 */
public class GameServices {
    /**
     * Reports a plain code and message rather than an SdkResult; within this class only
     * resendIapFailedPayment uses it.
     */
    public interface IPaymentInappFinished {
        void onSuccess();

        void onFailure(int code, String error);
    }

    /**
     * A single key holds every kept IAP report as one JSON list, which is read and rewritten whole
     * on each change.
     */
    private static final String PREF_IAP_CACHE = "myg_pref_iap_product_cache";
    /** GraphService.buyItemIAP's myg_logaction and IAPType of a Google Play purchase. */
    private static final int IAP_LOG_ACTION = 1;
    private static final int IAP_TYPE_GOOGLE_PLAY = 1;
    private static final String OS = "android";
    /**
     * Replaces the endpoint's own path, so the payment page always sits at the root of the
     * configured host.
     */
    private static final String PATH_PAYMENT_PAGE = "/payment";

    /**
     * Created lazily by getInstance; the two fields below live as long as the process.
     */
    private static GameServices mInstance;
    /**
     * Must be set before getServerConfig, which reads the package name and version from it.
     */
    private Activity mActivity;
    /**
     * Replaced by each setExtraData and never cleared here, so a later report reuses the previous
     * payment if the game sets none.
     */
    private InputPaymentData mInputPaymentData;

    public static GameServices getInstance() {
        if (mInstance == null) {
            synchronized (GameServices.class) {
                if (mInstance == null) {
                    mInstance = new GameServices();
                }
            }
        }
        return mInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds a new object with status -1 on each call; callers needing both parts call it twice
     * and get equal values.
     */
    private static SdkResult notLoggedIn() {
        return new SdkResult(-1, "User is not logged in.");
    }

    //region Config host
    /**
     * Asks the main config host; when it fails, the backup host, whose answer (or failure) is reported.
     */
    public void getServerConfig(final IGraphService.IGetServerConfigCallback callback) {
        final String clientId = MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId();
        final String packageName = mActivity.getPackageName();
        // Device description sent with the request: maker and model, then the Android release
        // after a slash.
        final String userInfo = Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE;
        String versionName = "";
        // Defaults used when the package manager cannot find this package: an empty name and code
        // 0, which are still sent.
        long versionCode = 0;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            // Copied from the int versionCode field and later sent as its decimal text.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SDKDebug.w("no package info: " + e);
        }
        final String finalVersionName = versionName;
        // Built once, so the same strings go to the backup host if the main host fails.
        final String finalVersionCode = String.valueOf(versionCode);
        MobileService.getInstance().getServerConfig(OS, clientId, packageName, userInfo, finalVersionName,
                finalVersionCode, new IGraphService.IGetServerConfigCallback() {
                    @Override
                    public void onSuccess(ServerConfig result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Every main-host failure falls through to the backup, and the caller's
                        // own callback is handed over, so it hears the backup's success or failure
                        // directly and never the main failure.
                        SDKDebug.w("main config host failed (" + code + " " + message + "), asking the backup host");
                        MobileBackup.getInstance().getServerConfigBackup(MobileService.M_GET_CONFIG, OS, clientId,
                                packageName, userInfo, finalVersionName, finalVersionCode, finalVersionCode, null,
                                callback);
                    }
                });
    }

    /**
     * Has no callback; a signed-out user is logged with an empty username.
     */
    public void sendMygLog(Activity activity, int actionId, String description) {
        MobileService.getInstance().sendMygLog(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                AndroidHelper.getDeviceId(activity), currentUsername(), actionId, description);
    }

    /**
     * Sends the same client id, device id and current username as sendMygLog, with an event name
     * and value.
     */
    public void tracking(Activity activity, String eventName, String eventValue) {
        MobileService.getInstance().tracking(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                AndroidHelper.getDeviceId(activity), currentUsername(), eventName, eventValue);
    }

    /**
     * playTime is passed through as text, exactly as given.
     */
    public void sendLogQuitGame(Activity activity, String playTime) {
        MobileService.getInstance().sendLogQuitGame(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                AndroidHelper.getDeviceId(activity), currentUsername(), playTime);
    }

    /**
     * Needs the SDK's activity for the package name. On success the list is stored on
     * MYGMobileSdk; on failure only a warning is logged and the stored list stays as it was.
     */
    public void getPromote() {
        MobileService.getInstance().getPromote(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getActivity().getPackageName(), new MobileService.IGetPromoteCallback() {
                    @Override
                    public void onSuccess(List<PromoteApp> promoteApps) {
                        MYGMobileSdk.getInstance().setListPromoteApps(promoteApps);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        SDKDebug.w("get promote apps failed: " + code + " " + message);
                    }
                });
    }

    private static String currentUsername() {
        UserCache user = UserCache.getCurrentUser();
        // Returns an empty string, not null, when nobody is signed in or the cached entry has no
        // session.
        return user == null || user.getUserSession() == null ? "" : user.getUserSession().getUser();
    }
    //endregion

    //region Account host
    /**
     * doAuth's path for a cached session that has not expired: the account host confirms it (profile), then it goes
     * on through checkShowActivePhone; a refused session is dropped from the cache.
     */
    public void doLoginInBackground(final UserCache user, final AuthFinished authFinished) {
        // The confirmed profile is cached, but authFinished is not called on success here; the
        // flow continues in checkShowActivePhone with the cached session.
        GraphService.getInstance().getUserProfile(new IGraphService.IUserProfileCallback() {
            @Override
            public void onSuccess(UserProfileResult result) {
                UserProfileHelper.setCurrentProfile(result.get_data());
                MYGMobileSdk.getInstance().checkShowActivePhone(user.getUserSession());
            }

            @Override
            public void onFailure(int code, String message) {
                // A refused session is removed from both the user cache and the profile cache
                // before the failure is reported, so a retry starts signed out.
                UserCache.logout();
                UserProfileHelper.removeCurrentProfile();
                authFinished.onFailure(new SdkResult(code, message));
            }
        });
    }

    public void doGetBalance(final BalanceFinished balanceFinished) {
        // Checked only against the local cache; an expired token still goes to the server and
        // fails there.
        if (UserCache.getCurrentUser() == null) {
            balanceFinished.onFailure(notLoggedIn());
            return;
        }
        GraphService.getInstance().getBalance(new IGraphService.IBalanceCallback() {
            @Override
            public void onSuccess(BalanceResult result) {
                balanceFinished.onSuccess(result.get_data());
            }

            @Override
            public void onFailure(int code, String message) {
                // The server's code and message pass into SdkResult unchanged, and the profile and
                // history calls below do the same.
                balanceFinished.onFailure(new SdkResult(code, message));
            }
        });
    }

    public void doGetProfile(final ProfileFinished profileFinished) {
        if (UserCache.getCurrentUser() == null) {
            profileFinished.onFailure(notLoggedIn());
            return;
        }
        GraphService.getInstance().getUserProfile(new IGraphService.IUserProfileCallback() {
            @Override
            public void onSuccess(UserProfileResult result) {
                // Cached before the game's callback runs, as doLoginInBackground also does.
                UserProfileHelper.setCurrentProfile(result.get_data());
                profileFinished.onSuccess(result.get_data());
            }

            @Override
            public void onFailure(int code, String message) {
                profileFinished.onFailure(new SdkResult(code, message));
            }
        });
    }

    public void doGetTransactionHistory(final TransactionFinished transactionFinished) {
        if (UserCache.getCurrentUser() == null) {
            transactionFinished.onFailure(notLoggedIn());
            return;
        }
        GraphService.getInstance().getTransactionHistory(new IGraphService.ITransactionHistoryCallback() {
            @Override
            public void onSuccess(TransactionHistoryResult result) {
                transactionFinished.onSuccess(result.get_data());
            }

            @Override
            public void onFailure(int code, String message) {
                transactionFinished.onFailure(new SdkResult(code, message));
            }
        });
    }
    //endregion

    //region Payment
    /**
     * The payment the game asked for last; the IAP report goes with it.
     */
    public void setExtraData(InputPaymentData inputPaymentData) {
        // Stored by reference; the report reads this field when it runs, not when the purchase
        // began.
        mInputPaymentData = inputPaymentData;
    }

    /**
     * The local payment form: the account host's payment page for the signed-in user and this payment, in
     * OpenWebviewActivity, whose close button reports paymentFinished.onClose().
     */
    public void doShowPaymentForm(Activity activity, PaymentFinished paymentFinished, InputPaymentData inputPaymentData) {
        UserCache user = UserCache.getCurrentUser();
        if (user == null) {
            paymentFinished.onFailure(notLoggedIn());
            return;
        }
        // Stored before the page starts, replacing any earlier PaymentFinished.
        MYGMobileSdk.getInstance().setPaymentFinished(paymentFinished);
        // Insertion order is kept, so the query lists the payment fields first, then access_token
        // and client_id.
        Map<String, String> query = paymentFields(inputPaymentData);
        query.put("access_token", user.getUserSession().getAccessToken());
        query.put("client_id", MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId());
        // The endpoint keeps its scheme and host but its path becomes /payment, and each field is
        // then appended as an encoded query parameter.
        Uri.Builder url = Uri.parse(MYGMobileSdk.getInstance().getMobileSdkConfig().getEndPoint()).buildUpon()
                .path(PATH_PAYMENT_PAGE);
        for (Map.Entry<String, String> field : query.entrySet()) {
            url.appendQueryParameter(field.getKey(), field.getValue());
        }
        Intent intent = new Intent(activity, OpenWebviewActivity.class);
        // The header title and the full address are the only extras; the web page itself carries
        // out the payment.
        intent.putExtra(OpenWebviewActivity.BUNDLE_HEADER_NAME, activity.getString(R.string.myg_tab_title_payment));
        intent.putExtra(OpenWebviewActivity.BUNDLE_URL_WEB, url.build().toString());
        activity.startActivity(intent);
    }

    /**
     * Buys an item with the account's balance: the payment data's fields and the client values, then the game's
     * own fields (which win), as form fields of GraphService.buyItemWithMapBody.
     */
    public void doBuyItem(Map<String, String> params, final BuyItemFinished buyItemFinished, InputPaymentData inputPaymentData) {
        if (UserCache.getCurrentUser() == null) {
            buyItemFinished.onFailure(notLoggedIn());
            return;
        }
        Map<String, String> body = paymentFields(inputPaymentData);
        // Campaign values that are null are left out rather than sent empty.
        putIfSet(body, "UserAgent", CampainSetup.getUserAgent());
        putIfSet(body, "channelId", CampainSetup.getChanelId());
        putIfSet(body, "RefCode", CampainSetup.getRefCode());
        putIfSet(body, "Agent", CampainSetup.getAgent());
        putIfSet(body, "Platform", CampainSetup.getPlatform());
        if (params != null) {
            for (Map.Entry<String, String> field : params.entrySet()) {
                // A null value in params is skipped, so it cannot clear a field set above; a
                // non-null value replaces it.
                putIfSet(body, field.getKey(), field.getValue());
            }
        }
        GraphService.getInstance().buyItemWithMapBody(body, new IGraphService.IBuyItemCallback() {
            @Override
            public void onSuccess(BuyItemResult result) {
                buyItemFinished.onSuccess(result.get_data());
            }

            @Override
            public void onFailure(int code, String message) {
                buyItemFinished.onFailure(new SdkResult(code, message));
            }
        });
    }

    /**
     * Reports a store purchase with the payment set by setExtraData. A report lost in transport is kept, to be sent
     * again by resendIapFailedPayment.
     */
    public void doReportIapPurchase(Purchase purchase, String packetName, String amount, String currency,
                                    final IGraphService.IBuyItemIAPCallback callback) {
        // Read once into a local; when setExtraData was never called this is null and all six
        // payment fields go as null.
        InputPaymentData payment = mInputPaymentData;
        String accountName = currentUsername();
        // The current username fills both the account argument and the partner user argument; only
        // the first product is reported, and the purchase time goes as its millisecond value in
        // text.
        GraphService.getInstance().buyItemIAP(IAP_LOG_ACTION, accountName, IAP_TYPE_GOOGLE_PLAY, purchase.getOrderId(),
                purchase.getProducts().get(0), packetName, accountName, amount, currency,
                String.valueOf(purchase.getPurchaseTime()), purchase.getPurchaseToken(), purchase.getOriginalJson(),
                purchase.getSignature(), payment == null ? null : payment.getRoleId(),
                payment == null ? null : payment.getCharacterName(), payment == null ? null : payment.getServerId(),
                payment == null ? null : payment.getServerName(), payment == null ? null : payment.getPacketPrice(),
                payment == null ? null : payment.getExtraData(), CampainSetup.getUserAgent(),
                CampainSetup.getChanelId(), CampainSetup.getRefCode(), CampainSetup.getAgent(),
                CampainSetup.getPlatform(), new IGraphService.IBuyItemIAPCallback() {
                    @Override
                    public void onSuccess(PaymentResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(int code, String message, IapProductCache productCache) {
                        // The three-argument failure is the transport-loss case: the report is
                        // saved before the caller hears of it, so the caller may consume the
                        // purchase and still resend it later. The two-argument failure keeps
                        // nothing.
                        keepIapProductCache(productCache);
                        callback.onFailure(code, message, productCache);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }
                });
    }

    /**
     * Sends the kept IAP reports again, one after the other; each one the server takes is dropped. Nothing kept,
     * nothing sent (onSuccess). onFailure carries the last failure when any report is still kept.
     */
    public void resendIapFailedPayment(IPaymentInappFinished callback) {
        // Reads the stored list once, so reports kept while this run is going are not part of it.
        List<IapProductCache> kept = getIapProductCaches();
        // Checked before sign-in and config, so an empty store succeeds even when nobody is signed
        // in.
        if (kept.isEmpty()) {
            callback.onSuccess();
            return;
        }
        if (UserCache.getCurrentUser() == null) {
            callback.onFailure(notLoggedIn().getStatus(), notLoggedIn().getMessage());
            return;
        }
        // Resending needs the server config to be loaded.
        if (MYGMobileSdk.getInstance().getServerConfig() == null) {
            callback.onFailure(IBaseCallback.CODE_SERVER_CONFIG_NULL, IBaseCallback.MSG_SERVER_CONFIG_NULL);
            return;
        }
        // Starts the chain at index 0 with no failure yet.
        resendNext(kept, 0, null, callback);
    }

    private void resendNext(final List<IapProductCache> kept, final int index, final SdkResult lastFailure,
                            final IPaymentInappFinished callback) {
        // Past the end, the run succeeds only if no report in it failed. For example, with three
        // kept and the second refused, the first and third are dropped, the second stays, and
        // onFailure gets the second's code.
        if (index >= kept.size()) {
            if (lastFailure == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(lastFailure.getStatus(), lastFailure.getMessage());
            }
            return;
        }
        // Each kept entry is sent with exactly the values saved when it first failed, including
        // the campaign values of that time.
        final IapProductCache c = kept.get(index);
        GraphService.getInstance().buyItemIAP(c.getAction(), c.getAccount_name(), c.getIap_type(), c.getOrder_id(),
                c.getProduct_id(), c.getPacket_name(), c.getPartner_user(), c.getPartner_amount(),
                c.getPartner_currency(), c.getPurchase_time(), c.getPurchase_token(), c.getPurchase_original_json(),
                c.getPurchase_signature(), c.getRole_id(), c.getCharacter_name(), c.getServer_id(), c.getServer_name(),
                c.getPacket_price(), c.getExtra_data(), c.getUser_agent(), c.getChannel_id(), c.getRef_code(),
                c.getAgent(), c.getPlatform(), new IGraphService.IBuyItemIAPCallback() {
                    @Override
                    public void onSuccess(PaymentResult result) {
                        // Dropped by purchase token before moving on, so a run stopped partway
                        // leaves only the unsent reports.
                        dropIapProductCache(c.getPurchase_token());
                        resendNext(kept, index + 1, lastFailure, callback);
                    }

                    @Override
                    public void onFailure(int code, String message, IapProductCache productCache) {
                        // A failure that hands back a new entry is treated as a plain failure:
                        // nothing is kept again, and the original entry stays stored.
                        onFailure(code, message);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        SDKDebug.w("IAP report kept, not taken: " + code + " " + message);
                        // The entry stays stored and the chain moves on; this failure replaces any
                        // earlier one as the one reported.
                        resendNext(kept, index + 1, new SdkResult(code, message), callback);
                    }
                });
    }

    /**
     * Creates a new SharedPref over the SDK's current activity each time; that activity must be
     * set for the cache to be read or written.
     */
    private static SharedPref pref() {
        return new SharedPref(MYGMobileSdk.getInstance().getActivity());
    }

    private static List<IapProductCache> getIapProductCaches() {
        // Empty text means nothing is kept, and a JSON null also becomes an empty list that can be
        // added to.
        String json = pref().getPref(PREF_IAP_CACHE, "");
        List<IapProductCache> list = json.isEmpty() ? null : MYGMobileSdk.getInstance().getGson()
                .fromJson(json, new TypeToken<List<IapProductCache>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private static void saveIapProductCaches(List<IapProductCache> list) {
        pref().setPref(PREF_IAP_CACHE, MYGMobileSdk.getInstance().getGson().toJson(list));
    }

    /**
     * Synchronised on the class together with dropIapProductCache, because each does a whole
     * read-modify-write of the one key; without the lock, two updates could each save a list
     * missing the other's change.
     */
    private static synchronized void keepIapProductCache(IapProductCache cache) {
        List<IapProductCache> list = getIapProductCaches();
        list.add(cache);
        saveIapProductCaches(list);
    }

    private static synchronized void dropIapProductCache(String purchaseToken) {
        List<IapProductCache> list = getIapProductCaches();
        // Walks backwards so remove(i) does not shift an entry not yet visited; every entry with
        // the token is removed, duplicates included.
        for (int i = list.size() - 1; i >= 0; i--) {
            // A null token matches nothing, but the list is still rewritten.
            if (purchaseToken != null && purchaseToken.equals(list.get(i).getPurchase_token())) {
                list.remove(i);
            }
        }
        saveIapProductCaches(list);
    }

    /**
     * The payment's fields under the account host's names (as in APIGraph.buyItem); unset ones are left out.
     */
    private static Map<String, String> paymentFields(InputPaymentData data) {
        // Insertion order becomes the order of the query parameters and form fields.
        Map<String, String> fields = new LinkedHashMap<>();
        if (data != null) {
            putIfSet(fields, "roleid", data.getRoleId());
            putIfSet(fields, "characterName", data.getCharacterName());
            putIfSet(fields, "serverid", data.getServerId());
            putIfSet(fields, "serverName", data.getServerName());
            putIfSet(fields, "packetprice", data.getPacketPrice());
            putIfSet(fields, "extradata", data.getExtraData());
        }
        return fields;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        // Empty strings are kept; only a null key or value is skipped.
        if (key != null && value != null) {
            map.put(key, value);
        }
    }
    //endregion
}
