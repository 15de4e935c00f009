/*
 * Acts as the one entry point a game uses for the SDK: create() loads a cached or freshly fetched
 * server config, and setUpAfterHaveServerConfig() then sets the endpoint and secret, starts the
 * Facebook, AppsFlyer, Google Analytics, AdWords and ITSSdk integrations, prepares Google Play
 * in-app billing and stores channel data read from a bundled properties file. Login, widget,
 * payment and account calls check that config and the cached user, then hand work to GameServices,
 * GameCenter or GraphService and pass results back through the game's callbacks. The singleton
 * also drives the link-account and phone-activation dialogs, whose views, OTP timer and form mode
 * sit in instance fields shared by the click listeners. create() must run first, because the other
 * methods read the activity, preferences and config it stores.
 */
package myg.myg.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.dalrolia.itc.its.ITSSdk;
import com.dalrolia.itc.its.inteface.iTSListener;
import com.dalrolia.itc.its.utils.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import myg.myg.R;
import myg.myg.gamesdk.callback.AuthFinished;
import myg.myg.gamesdk.callback.BalanceFinished;
import myg.myg.gamesdk.callback.BuyItemFinished;
import myg.myg.gamesdk.callback.FastLoginFinished;
import myg.myg.gamesdk.callback.MYGActivePhoneFinished;
import myg.myg.gamesdk.callback.MYGConnectFinished;
import myg.myg.gamesdk.callback.MYGDeleteCallback;
import myg.myg.gamesdk.callback.MYGDeleteFinished;
import myg.myg.gamesdk.callback.MygWidgetCallback;
import myg.myg.gamesdk.callback.PaymentFinished;
import myg.myg.gamesdk.callback.ProfileFinished;
import myg.myg.gamesdk.callback.ShowWidgetFinished;
import myg.myg.gamesdk.callback.TransactionFinished;
import myg.myg.gamesdk.common.viewscustom.MYGToast;
import myg.myg.gamesdk.config.CampainSetup;
import myg.myg.gamesdk.config.MobileSdkConfig;
import myg.myg.gamesdk.entities.AppProperties;
import myg.myg.gamesdk.entities.InputPaymentData;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.entities.UserOAuth;
import myg.myg.gamesdk.features.auth.AuthActivity;
import myg.myg.gamesdk.features.auth.PhoneUtils;
import myg.myg.gamesdk.features.payment.iap.PaymentIapActivity;
import myg.myg.gamesdk.features.tracking.MyGsdk;
import myg.myg.gamesdk.features.user.UserActivity;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.gamesdk.services.GameCenter;
import myg.myg.gamesdk.services.GameServices;
import myg.myg.gamesdk.services.IGameCenter;
import myg.myg.helper.AndroidHelper;
import myg.myg.helper.UserProfileHelper;
import myg.myg.inapputilities.IabHelper;
import myg.myg.inapputilities.IabResult;
import myg.myg.inapputilities.Inventory;
import myg.myg.inapputilities.SkuDetails;
import myg.myg.inapputilities.SkuDetailsComparator;
import myg.myg.network.rest.graph.IGraphService.IGetServerConfigCallback;
import myg.myg.network.entities.BaseObjectResult;
import myg.myg.network.entities.ServerResult;
import myg.myg.network.entities.graph.UserProfileData;
import myg.myg.network.entities.graph.UserSession;
import myg.myg.network.entities.mobile.PromoteApp;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.network.entities.mobile.TabGameConfig;
import myg.myg.network.rest.graph.GraphService;
import myg.myg.network.rest.graph.IGraphService;
import myg.myg.utils.MD5;
import myg.myg.utils.SDKDebug;
import myg.myg.utils.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

import vn.mozaa.widget.OnWidgetClickListener;
import vn.mozaa.widget.WidgetManager;

/**
 * Every caller reaches the same object through getInstance(), so every field here, dialog views
 * included, is shared process-wide state rather than per-screen state.
 */
public class MYGMobileSdk implements IMYGMobileSdk {
    /**
     * Inclusive bounds checked by requestUpdateProfile: a 5-character password is rejected, 6
     * through 16 characters pass, and 17 is rejected.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;
    /**
     * Inclusive bounds for the link-account username: "abc" (3 characters) fails, "player1" (7)
     * passes, and anything over 30 characters fails.
     */
    private static final int USERNAME_MIN_LENGTH = 6;
    private static final int USERNAME_MAX_LENGTH = 30;

    private static final int GA_TIME_OUT = 120000;
    /**
     * Static, so the billing helper outlives any one activity; setupIAPWithServerConfig builds it
     * only while this is null, which means billing setup runs at most once per process.
     */
    private static IabHelper mIabHelper;
    private AuthFinished mAuthFinished = null;
    private BuyItemFinished mBuyItemFinished = null;
    private PaymentFinished mPaymentFinished = null;
    private MygWidgetCallback mWidgetCallback = null;
    private ServerConfig mServerConfig;
    private MobileSdkConfig mMobileSdkConfig;
    private InputPaymentData mInputPaymentData;
    private MYGConnectFinished mMygConnectFinished = null;
    /**
     * Static and replaced wholesale when the inventory query finishes; until then getListSku()
     * returns this empty list, never null.
     */
    private static List<SkuDetails> listSku = new ArrayList<>();
    /**
     * Store product ids taken from the server IAP config; the same list is used for both billing
     * setup and the inventory query.
     */
    private List<String> listProduct = new ArrayList<>();
    /**
     * Set as a string from the packet price of the last doShowPaymentForm call; it stays empty
     * until that method has run once.
     */
    private String mPacketPrice = "";
    private WidgetManager mWidgetManager;
    private SharedPref mSharedPref;
    private Activity mActivity;
    private Tracker tracker;
    private List<PromoteApp> mListPromoteApps;
    private Gson mGson;
    private static MYGMobileSdk mInstance;

    /**
     * Lazily creates the singleton with a double check, so the class lock is only taken while the
     * instance is still null; later calls return the stored object directly.
     */
    public static MYGMobileSdk getInstance() {
        if (mInstance == null) {
            synchronized (MYGMobileSdk.class) {
                if (mInstance == null) {
                    mInstance = new MYGMobileSdk();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * Handles the notification permission request made in create(); granted or denied, the app
     * goes on and another open-app event is logged, which also overwrites the stored start time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SDKDebug.w("^^^ permission was granted");
            sendMYGLogOpenApp();
        } else {
            sendMYGLogOpenApp();// user denied - continue app
        }
    }

    /**
     * Stores the activity, config and callback before anything else, because the config callbacks
     * and the logging below read them. A cached server config that has not expired is applied at
     * once and reports success synchronously; otherwise GameServices fetches it and
     * onGetAppConfigFinished finishes the setup later.
     */
    @Override
    public void create(Activity activity, MobileSdkConfig mobileSdkConfig, MYGConnectFinished callback) {
        mActivity = activity;
        mMobileSdkConfig = mobileSdkConfig;
        this.mMygConnectFinished = callback;
        // Must be created before sendMYGLogOpenApp at the end of this method, which writes the
        // start time into these preferences.
        mSharedPref = new SharedPref(activity);
        mGson = new Gson();
        AppsFlyerLib.getInstance().setDebugLog(true);
        //Get Server config or app config
        mServerConfig = ServerConfig.getConfig();
        if (mServerConfig == null || ServerConfig.isServerConfigExpired()) {
            GameServices.getInstance().setActivity(activity);
            GameServices.getInstance().getServerConfig(onGetAppConfigFinished);
        } else {
            setUpAfterHaveServerConfig(mServerConfig);
            this.mMygConnectFinished.onSuccess();
        }
        sendMYGLogOpenApp();

        // The notification permission exists only on Android 13 and later, so older versions skip
        // the request; the result arrives in onRequestPermissionsResult and never blocks startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS
                }, 1007);// just request and continue app only
            }
        }

        // Retries in-app payments that earlier failed to reach the server; both outcomes are
        // ignored here, so startup does not wait on it.
        GameServices.getInstance().resendIapFailedPayment(new GameServices.IPaymentInappFinished() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }

    /**
     * Starts ITSSdk only when the server config carries both a client id and a secret key.
     * getServerConfig() must already be non-null, which holds when this runs from
     * setUpAfterHaveServerConfig. The resulting itsSdk field is what onResumeITs checks.
     */
    public void initItsSdk() {
        // The client id and secret key of the game are required for the library to work.
        if (getServerConfig().getGameConfig().getValuePotionClientId() != null && getServerConfig().getGameConfig().getValuePotionSecretKey() != null) {
            try {
                String keyString = getServerConfig().getGameConfig().getValuePotionClientId();
                String secretString = getServerConfig().getGameConfig().getValuePotionSecretKey();

                itsSdk = ITSSdk.getInstance();
                // Additional game information passed to the library
                JSONObject customInfo = new JSONObject();

                // Extra game information given to the library as a JSON object; put() declares
                // JSONException, which the catch below turns into a log line instead of a crash.
                customInfo.put("version", "1.1.2");

                itsSdk.initSdk(mActivity,
                        keyString,
                        secretString,
                        customInfo,
                        new iTSListener() {
                            @Override
                            public void OnInitializeSuccess() {
                                Log.d("ITS_TAG", "SDK initialized successfully");
                            }

                            @Override
                            public void onInitializeError(SdkException e) {
                                Log.e("ITS_TAG", "SDK initialization failed: " + e.getMessage());
                            }

                            @Override
                            public void onNotifyNewTask(int taskId) {
                            }
                        });
            } catch (JSONException e) {
                Log.e("ITS_TAG", "Error creating customInfo JSON:" + e);
            }
        }
    }

    /**
     * Forwards activity resume to ITSSdk; before initItsSdk has assigned itsSdk this does nothing.
     */
    public void onResumeITs() {
        if (itsSdk != null) {
            itsSdk.onActivityResumeListener();
        }
    }

    /**
     * Applies a server config in a fixed order: the endpoint and client secret first, then the
     * tracking SDKs, promotion data and ITSSdk, all inside one try block. An exception in that
     * block skips every step after it and is only logged. The Play Services check, billing setup
     * and app-properties read come after the try block, so they run even if a tracking step
     * failed.
     */
    private void setUpAfterHaveServerConfig(ServerConfig configServer) {
        mServerConfig = configServer;
        TabGameConfig config = mServerConfig.getGameConfig();

        try {
            // Reads the MobileSdkConfig stored by create(); calling this before create() has
            // stored one throws, and the catch below absorbs it.
            getInstance().getMobileSdkConfig().setEndPoint(config.getDomainServer().trim());
            getInstance().getMobileSdkConfig().setClientSecret(config.getClientSecret().trim());

            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            FacebookSdk.sdkInitialize(mActivity);
            String fbAppID = mServerConfig.getGameConfig().getFacebookAppId().trim();
            // An empty id after trimming leaves the Facebook application id untouched.
            if (!fbAppID.isEmpty()) {
                FacebookSdk.setApplicationId(fbAppID);
            }
            // AppsFlyer is set up with the server key only when the server enables it; init must
            // come before start.
            if (mServerConfig.getGameConfig().isEnableAppflyer()) {
                String afKey = mServerConfig.getGameConfig().getAppsflyerKey().trim();
                AppsFlyerLib.getInstance().init(afKey, null, mActivity);
                AppsFlyerLib.getInstance().start(mActivity);
                MyGsdk.startAppsFlyer();
            }
            if (mServerConfig.getGameConfig().isEnableGa()) {
                setupGoogleAnalytics(mServerConfig.getGameConfig().getGoogleAnalyticsTrackingId());
            }
            if (mServerConfig.getGameConfig().isEnableGgAdword()) {
                // Reports a conversion with a fixed value of "0.00" using the id and label from
                // the server config, trimmed of spaces.
                AdWordsConversionReporter.reportWithConversionId(mActivity,
                        mServerConfig.getGameConfig().getGoogleAdwordConversionID().trim(),
                        mServerConfig.getGameConfig().getGoogleAdwordLabel().trim(),
                        "0.00",
                        false);
            }
            if (mServerConfig.getGameConfig().isEnableFA()) {
                AppEventsLogger.activateApp(mActivity.getApplication());
            }
            // Promotion data is fetched only when the game button is enabled in the server config.
            if (mServerConfig.getButtons().getBtnGame().isEnabled()) {
                SDKDebug.i("app promote is enable");
                GameServices.getInstance().getPromote();
            }
            initItsSdk();
        } catch (Exception e) {
            SDKDebug.e("Setup data config Error : " + Log.getStackTraceString(e));
        }

        // Billing depends on Google Play Services: only a SUCCESS result goes on to IAP setup. A
        // failure the user can fix shows Google's error dialog, and cancelling it just logs
        // through onCancelUpdate.
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(mActivity);
        if (code == ConnectionResult.SUCCESS) {
            SDKDebug.d("GoogleApi available -- code: " + code);
            setupIAPWithServerConfig(mServerConfig);
        } else {
            SDKDebug.w("GoogleApi not available");
            if (api.isUserResolvableError(code)) {
                api.getErrorDialog(mActivity, code, PLAY_SERVICES_RESOLUTION_REQUEST, onCancelUpdate).show();
            }
        }
        // Runs no matter how the steps above ended, so the channel and referral data are stored
        // even when billing or tracking setup failed.
        retrieveDataAppProperties(mActivity);
    }

    /**
     * Returns early when any link from config to product list is null or the list is empty,
     * leaving billing unset.
     */
    private void setupIAPWithServerConfig(ServerConfig config) {
        if (config == null || config.getIap() == null || config.getIap().getListproductId() == null || config.getIap().getListproductId().isEmpty()) {
            SDKDebug.w("IAP config or product list is null / empty");
            return;
        }

        // Cleared first so repeated config applies do not pile up duplicate product ids.
        listProduct.clear();
        for (int i = 0; i < config.getIap().getListproductId().size(); i++) {
            listProduct.add(config.getIap().getListproductId().get(i).getProductIdStore());
        }

        // Only the first successful pass builds the helper; its setup result arrives in
        // onIabSetupFinishedListener, which then starts the inventory query. An
        // IllegalStateException from a repeated setup is logged and ignored.
        if (mIabHelper == null) {
            try {
                mIabHelper = new IabHelper(mActivity, config.getGameConfig().getIapClientSecrets());
                mIabHelper.startSetup(listProduct, onIabSetupFinishedListener);
            } catch (IllegalStateException e) {
                SDKDebug.w("Please, just call once time at first launch! Setup IAP failed: " + Log.getStackTraceString(e));
            }
        }
        SDKDebug.i("setupIAPWithServerConfig end.");
    }

    private DialogInterface.OnCancelListener onCancelUpdate = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            SDKDebug.w("UserCancel Dialog required update ");
        }
    };

    /**
     * Second step of the billing chain: a successful setup triggers an async inventory query for
     * listProduct, including product details, answered by queryInventoryFinishedListener.
     */
    IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // Also returns when the static helper is null, so a callback arriving without a helper
            // does nothing.
            if (mIabHelper == null || result.isFailure()) {//if it error result
                SDKDebug.w("setup IAP failed: " + result.getResponse() + " : " + result.getMessage());
                return;
            }
            try {
                mIabHelper.queryInventoryAsync(true, listProduct, queryInventoryFinishedListener);
            } catch (IllegalStateException e) {
                SDKDebug.w("Please, just call once time at first launch! Query inventory failed: " + Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Last step of the billing chain: stores every SKU from the inventory in the static listSku,
     * sorted by SkuDetailsComparator, for getListSku() and the payment screens to read.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mIabHelper == null || result.isFailure()) {//if it error result
                SDKDebug.w("cannot query inventory, IabHelper is null or IabResult is not success");
                return;
            }

            // Any exception while reading the inventory is logged, and listSku then keeps whatever
            // value it held before.
            try {
                inventory.getPurchase("inapp");
                listSku = inventory.getAllSku();
                //sort list sku
                Collections.sort(listSku, new SkuDetailsComparator());
                SDKDebug.w("list sku size: " + listSku.size());
            } catch (Exception e) {
                SDKDebug.w("query inventory exception. don't know what happened");
            }
            SDKDebug.i("QueryInventoryFinishedListener finish");

        }
    };

    /**
     * Finishes the async path of create(): the fetched config is saved first, so
     * ServerConfig.getConfig() sees it, then applied, and only then is the game told setup
     * succeeded. On failure the game gets onFailure and no setup runs.
     */
    IGetServerConfigCallback onGetAppConfigFinished = new IGetServerConfigCallback() {
        @Override
        public void onSuccess(ServerConfig config) {
            ServerConfig.saveConfig(config);
            setUpAfterHaveServerConfig(config);
            mMygConnectFinished.onSuccess();
            SDKDebug.i("log to know MygConnectFinished");
        }

        @Override
        public void onFailure(int code, String error) {
            SDKDebug.i("get Server Config Failure + " + error);
            mMygConnectFinished.onFailure();
        }
    };


    /**
     * Builds the tracker only on the first call; later calls keep the existing tracker and ignore
     * the new id. It always returns true.
     */
    private boolean setupGoogleAnalytics(String trackingID) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mActivity);
            analytics.setLocalDispatchPeriod(1800);

            tracker = analytics.newTracker(trackingID);

            tracker.enableExceptionReporting(true);
            tracker.setSessionTimeout(GA_TIME_OUT);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);//track screen automatically, no need add manual code per activity
        }
        return true;
    }


    /**
     * Does nothing when Analytics is disabled (no tracker) or no class is given; otherwise the
     * class's full name becomes the screen name.
     */
    @Override
    public void trackScreen(Class sourceClass) {
        if (tracker != null && sourceClass != null) {
            tracker.setScreenName(sourceClass.getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Same as the class variant but uses the given name; an empty or null name sends nothing.
     */
    @Override
    public void trackScreen(String screenName) {
        if (tracker != null && !TextUtils.isEmpty(screenName)) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Sends the quit log, whose play time is measured from the start time written by
     * sendMYGLogOpenApp.
     */
    @Override
    public void onDestroy() {
        SDKDebug.w("MYGSDKDestroy");
        doSendLogQuitGame();
    }

    /**
     * Fills the channel id and referral code preferences once: when both are already non-empty it
     * returns at once. Otherwise it reads META-INF/app.properties as JSON into AppProperties and
     * stores both values; an empty file result leaves the preferences unchanged.
     */
    private void retrieveDataAppProperties(Activity activity) {
        String channel_id = mSharedPref.getPref("myg_pref_chanel_id", "");
        String refCode = mSharedPref.getPref("myg_pref_ref_code", "");
        if (!channel_id.isEmpty() && !refCode.isEmpty()) {
            //data exists in shared preferences, just use them
            return;
        }

        String appPro = readFileProperties(activity);
        if (!TextUtils.isEmpty(appPro)) {
            AppProperties appProperties = mGson.fromJson(appPro, AppProperties.class);
            SDKDebug.i("properties to string:" + appProperties.toString());
            mSharedPref.setPref("myg_pref_chanel_id", appProperties.getChannelID());
            mSharedPref.setPref("myg_pref_ref_code", appProperties.getRefCode());
        }
    }

    /**
     * Reads the bundled META-INF/app.properties through the context's class loader, joining its
     * lines with "\n". Any exception during the read, a missing resource included, sends control
     * to the outer catch, so callers get an empty string rather than an error.
     */
    public String readFileProperties(Context context) {
        String json;
        try {
            InputStream is = context.getClass().getClassLoader().getResourceAsStream("META-INF/app.properties");
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isReader);
            StringBuilder sb = new StringBuilder();
            String str;
            if (is != null) {
                try {
                    while ((str = reader.readLine()) != null) {
                        sb.append(str).append("\n");
                    }
                    is.close();
                } catch (IOException e) {
                    //you get the IOException, manage it
                    SDKDebug.e("data catch: " + Log.getStackTraceString(e));
                }
            }
            json = sb.toString();
        } catch (Exception e) {
            SDKDebug.w("input stream catch: " + Log.getStackTraceString(e));
            json = "";
        }

        return json;
    }

    /**
     * Returns the payment data stored by doShowPaymentForm or doShowUserPage; it is null until one
     * of them has run.
     */
    public InputPaymentData getInPutPaymentData() {
        return mInputPaymentData;
    }

    public String getPacketPrice() {
        return mPacketPrice;
    }

    public static List<SkuDetails> getListSku() {
        return listSku;
    }

    public static IabHelper getIabHelper() {
        return mIabHelper;
    }

    public Tracker getDefaultTracker() {
        return tracker;
    }

    public final AuthFinished getOnAuthFinished() {
        return mAuthFinished;
    }

    public final BuyItemFinished getOnBuyItemFinished() {
        return mBuyItemFinished;
    }

    public final MygWidgetCallback getWidgetCallback() {
        return mWidgetCallback;
    }


    public MobileSdkConfig getMobileSdkConfig() {
        return mMobileSdkConfig;
    }

    public void setMobileSdkConfig(MobileSdkConfig mobileSdkConfig) {
        this.mMobileSdkConfig = mobileSdkConfig;
    }

    public final SharedPref getSharePref() {
        return mSharedPref;
    }

    public Activity getActivity() {
        return mActivity;
    }

    private void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public List<PromoteApp> getListPromoteApps() {
        return mListPromoteApps;
    }

    public void setListPromoteApps(List<PromoteApp> listPromoteApps) {
        this.mListPromoteApps = listPromoteApps;
    }

    public ServerConfig getServerConfig() {
        return mServerConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.mServerConfig = serverConfig;
    }

    public PaymentFinished getPaymentFinished() {
        return mPaymentFinished;
    }

    public void setPaymentFinished(PaymentFinished mPaymentFinished) {
        this.mPaymentFinished = mPaymentFinished;
    }

    /**
     * Unlike the other getters this creates a Gson on demand, so it never returns null even before
     * create().
     */
    public Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * Sets a static flag in SDKDebug, so the change holds for every SDK log call made afterwards.
     */
    @Override
    public void setDebugEnable(boolean debug) {
        SDKDebug.DEBUG = debug;
    }

    @Override
    public void doAuth(Activity activity, int codeRequest, AuthFinished authFinished) {
        this.mActivity = activity;
        this.mAuthFinished = authFinished;
        if (getInstance().getServerConfig() == null) {
            authFinished.onFailure(new SdkResult(-10011, "Game started without config, please quit and open game again."));
            return;
        }

        if (getInstance().getServerConfig().getGameConfig().isFastPlayByServer()) {
            this.doFastLogin(activity, new FastLoginFinished() {
                @Override
                public void onSuccess(UserSession userSession) {
                    authFinished.onSuccess(userSession);
                }

                @Override
                public void onFailure(SdkResult sdkResult) {
                    authFinished.onFailure(sdkResult);
                }
            });
            return;
        }


        UserCache user = UserCache.getCurrentUser();

        if (user != null && !UserCache.isAccesstokenExpired()) {
            // doLoginInBackground login request
            GameServices.getInstance().doLoginInBackground(user, authFinished);
        } else {
            // Chuyển qua màn hình authentication
            Intent intent = new Intent(mActivity, AuthActivity.class);
            // Passes the game's request code on to AuthActivity under the shared CODE_REQUEST key.
            intent.putExtra(CODE_REQUEST, codeRequest);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void doFastLogin(Activity act, FastLoginFinished fastLoginFinished) {
        this.mActivity = act;
        if (getInstance().getServerConfig() == null) {
            fastLoginFinished.onFailure(new SdkResult(-10011, "Game started without config, please quit and open game again."));
            return;
        }

        // Held in a field because both nested callbacks read it after this method has returned; a
        // second fast login started before the first ends replaces it.
        mUserOAuth = new UserOAuth();
        mUserOAuth.setOAuthUsername(AndroidHelper.getDeviceId(getInstance().getActivity().getApplicationContext()));
        mUserOAuth.setOAuthType(UserOAuth.TYPE_FAST_LOGIN);

        GameCenter.getInstance().doFastLogin(mUserOAuth, new IGameCenter.IDoLoginCallback() {
            @Override
            public void onSuccess(UserSession userSession) {
                UserCache ucache = new UserCache();
                ucache.setUserType(UserOAuth.TYPE_FAST_LOGIN);
                ucache.setUserOAuth(mUserOAuth);
                ucache.setUserSession(userSession);
                UserCache.addUser(ucache);
                fastLoginFinished.onSuccess(userSession);
            }

            @Override
            public void onFailure(int error, String msg) {
                //register
                GameCenter.getInstance().doRegisterOAuth(mUserOAuth.getOAuthUsername(), mUserOAuth, new IGameCenter.IDoLoginCallback() {
                    @Override
                    public void onSuccess(UserSession userSession) {
                        UserCache ucache = new UserCache();
                        ucache.setUserType(UserOAuth.TYPE_FAST_LOGIN);
                        ucache.setUserOAuth(mUserOAuth);
                        ucache.setUserSession(userSession);
                        UserCache.addUser(ucache);
                        fastLoginFinished.onSuccess(userSession);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Only a failed registration reaches the game; a failed first login is
                        // never reported on its own.
                        fastLoginFinished.onFailure(new SdkResult(errorCode, msg));
                    }
                });

            }
        });
    }

    @Override
    public void doLogout() {//user logout
        if (UserCache.getCurrentUser() != null) {
            UserCache.logout();

            //remove current profile in memory
            UserProfileHelper.removeCurrentProfile();
        }

        if (mWidgetManager != null) {
            mWidgetManager.hideWidget();
        }
    }

    @Override
    public void doShowWidget(Activity activity, MygWidgetCallback callback, ShowWidgetFinished wfinished){
        SDKDebug.w("MYGMobileSdk : doShowWidget");
        getInstance().setActivity(activity);
        this.mWidgetCallback=callback;

        if(ServerConfig.getConfig()==null){
            wfinished.onResult(new SdkResult(-1,"Game started without config, please quit and open game again."));
            return;
        }

        if(!ServerConfig.getConfig().isAssistiveTouchEnabled()){
            SDKDebug.i("Widget have to turn off, right?");
            wfinished.onResult(new SdkResult(-1,"Widget turn off by server"));
            return;
        }
        if(!UserCache.isLoggedIn()){
            SDKDebug.w("MYGMobileSdk : doShowWidget : USER NOT LOGGED IN");
            wfinished.onResult(new SdkResult(-1,"User is not logged in."));
            return;
        }
        if(mWidgetManager==null){
            SDKDebug.w("doShowWidget : Create widget manager");
            mWidgetManager = new WidgetManager.Builder(mActivity)
                    .setWidgetLayout(R.layout.view_widget)
                    .setTrashLayout(R.layout.view_widget_trash)
                    .setSharedPref(mSharedPref)
                    .build();

            mWidgetManager.initialize();
            mWidgetManager.setOnWidgetClickListener(new OnWidgetClickListener() {
                @Override
                public void onWidgetClickListener(View view) {
                    SDKDebug.w("MYGMobileSdk : onWidgetClickListener");
                    // Login is checked again at click time because the user may have logged out
                    // after the widget appeared; a logged-out click does nothing.
                    if(UserCache.isLoggedIn()){
                        SDKDebug.w("MYGMobileSdk : onWidgetClickListener : UserCache NOT NULL -> show user page");
                        Intent intent = new Intent(activity, UserActivity.class);
                        // Request code 0 marks the widget as the way the user page was opened,
                        // while doShowUserPage sends 1.
                        intent.putExtra(CODE_REQUEST, 0);
                        activity.startActivity(intent);
                    }
                }
            });
        }
        mWidgetManager.showWidget();
        wfinished.onResult(new SdkResult(1,"done"));
    }

    @Override
    public void doShowUserPage(Activity activity) {
        if (!UserCache.isLoggedIn()) {
            return;
        }
        mInputPaymentData = new InputPaymentData("server_id", "S9999", "p1", "role_id", "charactername", "extradata", false);
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra(CODE_REQUEST, 1);
        activity.startActivity(intent);
    }

    @Override
    public void doHideWidget() {
        if (mWidgetManager != null) {
            mWidgetManager.hideWidget();
        }
    }

    @Override
    public void doShowPaymentForm(Activity activity, PaymentFinished paymentFinished, InputPaymentData inputPaymentData) {
        this.mPaymentFinished = paymentFinished;
        mPacketPrice = "" + inputPaymentData.getPacketPrice();
        this.mInputPaymentData = inputPaymentData;
        this.mActivity = activity;
        GameServices.getInstance().setExtraData(inputPaymentData);
        if (UserCache.getCurrentUser() == null) {
            SDKDebug.e("MYGMobileSdk : doShowPaymentForm : current user NULL");
            paymentFinished.onFailure(new SdkResult(-1, "User is not logged in."));
            return;
        }
        // Local payment form for VN, otherwise in-app purchase
        if (getServerConfig().getGameConfig().isShowBit() && inputPaymentData.isVN()) {
            GameServices.getInstance().doShowPaymentForm(activity, paymentFinished, inputPaymentData);
        } else {
            activity.startActivity(new Intent(activity, PaymentIapActivity.class));
        }
    }

    /**
     * Pure forwarding to GameServices; no login or config check is done here.
     */
    @Override
    public void doBuyItem(Map<String, String> params, BuyItemFinished buyItemCallback, InputPaymentData inputPaymentData) {
        GameServices.getInstance().doBuyItem(params, buyItemCallback, inputPaymentData);
    }

    @Override
    public void doGetBalance(BalanceFinished balanceFinished) {
        GameServices.getInstance().doGetBalance(balanceFinished);
    }

    @Override
    public void doGetProfile(ProfileFinished profileFinished) {
        GameServices.getInstance().doGetProfile(profileFinished);
    }

    @Override
    public void doGetTransactionHistory(TransactionFinished transactionFinished) {
        GameServices.getInstance().doGetTransactionHistory(transactionFinished);
    }

    @Override
    public void doSendMygLog(Activity activity, int actionID, String description) {
        GameServices.getInstance().sendMygLog(activity, actionID, description);
    }

    @Override
    public void tracking(Activity activity, String eventName, String eventValue){
        GameServices.getInstance().tracking(activity, eventName, eventValue);
    }

    @Override
    public void doLoginWithAccount(String username, String password, IGameCenter.IDoLoginCallback callback) {
        GameCenter.getInstance().doLogin(username, password, callback);
    }

    @Override
    public void doRegisterWithAccount(String userName, String password, String phoneNumber, String gameRole, IGameCenter.IDoLoginCallback iDoLogin) {
        GameCenter.getInstance().doRegister(userName, password, phoneNumber, gameRole, iDoLogin);
    }

    @Override
    public void doLoginOAuth(int oaAuthType, String email, String oauthToken, String oauthFullname, String oauthId, IGameCenter.IDoLoginCallback callback) {
        String oAuthusername = "";
        String finalEmail = "";


        switch (oaAuthType) {
            case UserOAuth.TYPE_FACEBOOK:
                if (TextUtils.isEmpty(email)) {
                    oAuthusername = "fb_" + oauthId;
                    finalEmail = oauthId + "@facebook.com";
                } else {
                    oAuthusername = "fb_" + email.split("@")[0];
                    finalEmail = email;
                }
                break;
            case UserOAuth.TYPE_GOOGLE:
                if (TextUtils.isEmpty(email)) {
                    oAuthusername = "gg_" + oauthId;
                } else {
                    oAuthusername = "gg_" + email.split("@")[0];
                }
                finalEmail = email;
                break;
            default:
                return;
        }

        final UserOAuth userOauth = new UserOAuth();

        userOauth.setOAuthEmail(finalEmail);
        userOauth.setOAuthType(oaAuthType);
        // Overwritten three lines below, so the username sent is the prefixed name, not the email.
        userOauth.setOAuthUsername(finalEmail);
        userOauth.setOAuthUserid(oauthId);
        userOauth.setOAuthFullName(oauthFullname);
        userOauth.setOAuthUsername(oAuthusername);

        final String finalUserName = oAuthusername;
        // A failed login falls through to registration with the same identity, and the game's
        // callback receives the result of that registration instead.
        GameCenter.getInstance().doLoginOAuth(userOauth,new IGameCenter.IDoLoginCallback() {
            @Override
            public void onSuccess(UserSession userSession) {
                callback.onSuccess(userSession);
            }

            @Override
            public void onFailure(int error, String msg) {
                GameCenter.getInstance().doRegisterOAuth(finalUserName,userOauth,callback);
            }
        });
    }

    /**
     * Request code handed to Google's Play Services error dialog in setUpAfterHaveServerConfig.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void showLinkAccountDialog(final MYGActivePhoneFinished callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.vn_myg_dialog_link_account, null);
        builder.setView(layout);
        builder.setCancelable(true);
        mActivePhoneFinished = callback;

        editTextUsername = layout.findViewById(R.id.edit_text_username);
        editTextPassword = layout.findViewById(R.id.edit_text_password);
        clearFieldErrors();

        Button btnSend = layout.findViewById(R.id.button_update);
        Button btnExit = layout.findViewById(R.id.btnExit);
        dialogLinkAccount = builder.create();
        dialogLinkAccount.show();

        Window window = dialogLinkAccount.getWindow();
        if (window != null) {
            // Fixes the dialog width to 420 dp converted to pixels, while its height follows the
            // content.
            window.setLayout(dpToPx(mActivity, 420), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = editTextUsername.getText().toString();
                String password = editTextPassword.getText().toString();
                requestUpdateProfile(username, password, mActivePhoneFinished);
            }
        });

        btnExit.setOnClickListener(onExitClick);
    }

    /**
     * Converts density-independent pixels to pixels with rounding; at density 2.0, 420 dp becomes
     * 840 px, and at 2.75 it becomes 1155 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The fields below belong to whichever dialog was shown last; each show method rebinds them to
     * its new layout, and the listeners always act on the current binding.
     */
    AlertDialog dialogLinkAccount;
    AlertDialog dialogActivePhone;
    EditText editTextUsername;
    EditText editTextPassword;
    EditText editTextPhone;
    EditText editTextCodeActive;
    UserProfileData mUserProfileData;
    /**
     * Callback for the phone-activation flow, used by onDoneClick on submit and by onExitClick
     * with -1007 when the user leaves.
     */
    private IGraphService.ISubmitMobile mSubmitMobileCallback;
    /**
     * Shared with the callbacks of doFastLogin, which read it after the login request returns.
     */
    UserOAuth mUserOAuth;

    Button btnEdit; // Chỉnh sửa
    Button btnAddPhone; // Thêm điện thoại
    Button btnSaveEdit; // Lưu tạm
    Button btnCancelEdit; // Đóng
    Button btnSendCode; // Gửi lại mã
    Button btnExit;
    LinearLayout layoutEditButtons; // btnSaveEdit. btnCancelEdit
    LinearLayout layoutCodeActive; // editTextCodeActive. btnSendCode
    LinearLayout layoutActivePhone;
    TextView tvError;
    Button btnCopy, btnComplete;

    private MYGActivePhoneFinished mActivePhoneFinished;
    /**
     * Last phone number known to be saved on the server; the edit, cancel and save listeners
     * compare against it and restore it.
     */
    String phoneSaved;
    TextView tvSmsContent;
    ITSSdk itsSdk;

    @Override
    public void showActivePhone(UserProfileData data, final IGraphService.ISubmitMobile callback) {
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
            sendCodeTimer = null;
        }
        mSubmitMobileCallback = callback;
        mUserProfileData = data;
        formId = getServerConfig().getGameConfig().getMobileVerifyType();
        phoneSaved = mUserProfileData.getMobile();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.vn_myg_dialog_active_phone, null);
        builder.setView(layout);
        builder.setCancelable(false);

        layoutEditButtons = layout.findViewById(R.id.layoutEditButtons);
        layoutCodeActive = layout.findViewById(R.id.layoutCodeActive);
        layoutActivePhone = layout.findViewById(R.id.layoutActivePhone);

        editTextPhone = layout.findViewById(R.id.edit_text_phone);
        editTextCodeActive = layout.findViewById(R.id.edit_text_code_active);

        tvSmsContent = layout.findViewById(R.id.tvSmsContent);
        tvError = layout.findViewById(R.id.tvError);
        clearFieldErrors();


        btnEdit = layout.findViewById(R.id.btnEditPhone);
        btnSaveEdit = layout.findViewById(R.id.btnSaveEditPhone);
        btnCancelEdit = layout.findViewById(R.id.btnCloseEditPhone);
        btnSendCode = layout.findViewById(R.id.btnSendCode);
        btnComplete = layout.findViewById(R.id.button_done);
        btnCopy = layout.findViewById(R.id.btnCopy);
        btnAddPhone = layout.findViewById(R.id.btnAddPhone);
        btnExit= layout.findViewById(R.id.btnExit);

        // Must run before the dialog is built, because it sets which parts of the layout are
        // visible.
        showFormActive(formId, phoneSaved);

        dialogActivePhone = builder.create();
        dialogActivePhone.show();
        Window window = dialogActivePhone.getWindow();
        if (window != null) {
            window.setLayout(dpToPx(mActivity, 420), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        btnEdit.setOnClickListener(onEditPhoneClick);
        btnSaveEdit.setOnClickListener(onSaveEditPhoneClick);
        btnCancelEdit.setOnClickListener(onCancelEditPhoneClick);
        btnSendCode.setOnClickListener(onSendCodeClick);
        btnCopy.setOnClickListener(onCopyClick);
        btnComplete.setOnClickListener(onDoneClick);
        btnAddPhone.setOnClickListener(onAddPhoneClick);
        btnExit.setOnClickListener(onExitClick);
    }


    /**
     * Saves the current time as the session start, which doSendLogQuitGame later subtracts from,
     * and then sends an open_app tracking event. mSharedPref must already exist.
     */
    private void sendMYGLogOpenApp() {
        long startAppTime = System.currentTimeMillis();
        mSharedPref.setPref("myg_pref_time_start_app", startAppTime);
        getInstance().tracking(mActivity,"open_app","open_app");
    }

    /**
     * Play time is the current time minus the stored start; if no start was ever saved the default
     * equals the end time, giving "0". A start of 1000 and an end of 61000 sends "60000".
     */
    private void doSendLogQuitGame() {
        long endAppTime = System.currentTimeMillis();
        long startAppTime = mSharedPref.getPref("myg_pref_time_start_app", endAppTime);
        long longtimePlay = endAppTime - startAppTime;
        GameServices.getInstance().sendLogQuitGame(getActivity(), String.valueOf(longtimePlay));
    }

    /**
     * Checks run in order and stop at the first failure: empty username, then username length
     * outside 6 to 30, then password length outside 6 to 16, each putting an error on the matching
     * field. Only valid input reaches the server, with the password passed through MD5.crypt.
     */
    private void requestUpdateProfile(String username, String password, final MYGActivePhoneFinished callback) {

        // Validate
        if (TextUtils.equals("", username)) {
            onUsernameEmpty();
            return;
        } else if (username.length() < USERNAME_MIN_LENGTH || username.length() > USERNAME_MAX_LENGTH) {
            onUsernameError();
            return;
        }

        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            onPasswordLengthError();
            return;
        }


        GraphService.getInstance().linkAccount(username, MD5.crypt(password), new IGraphService.IServerResultCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                new MYGToast(getActivity(), message).show();
            }

            @Override
            public void onSuccess(ServerResult result) {
                // Closes and clears the dialog only on success; on failure it stays open with just
                // a toast so the user can correct the input.
                dialogLinkAccount.dismiss();
                dialogLinkAccount = null;
                new MYGToast(getActivity(), getActivity().getString(R.string.myg_msg_username_change_success)).show();
                callback.onSuccess();
            }
        });
    }

    /**
     * Each field is checked for null because the fields are bound only once their dialog has been
     * shown, and either dialog may be the first to call this.
     */
    private void clearFieldErrors() {
        if (editTextUsername != null) {
            editTextUsername.setError(null);
        }

        if (editTextPassword != null) {
            editTextPassword.setError(null);
        }

        if (editTextPhone != null) {
            editTextPhone.setError(null);
        }
        if (editTextCodeActive != null) {
            editTextCodeActive.setError(null);
        }

    }


    /**
     * Clears every field error before setting one, so only the latest validation message is
     * visible.
     */
    private void onUsernameEmpty() {
        clearFieldErrors();
        editTextUsername.setError(editTextUsername.getContext().getString(R.string.myg_err_empty_username));
    }

    private void onUsernameError() {
        clearFieldErrors();
        editTextUsername.setError(editTextUsername.getContext().getString(R.string.myg_err_username));
    }

    private void onPasswordLengthError() {
        clearFieldErrors();
        editTextPassword.setError(editTextPassword.getContext().getString(R.string.myg_err_password_new_length_error));
    }

    private void onPhoneError() {
        clearFieldErrors();
        editTextPhone.setError(editTextPhone.getContext().getString(R.string.myg_err_phone));
    }


    Integer formId = 0; // 1: form nhập mã xác nhận, 0: form kích hoạt qua SMS
    /**
     * Minimum OTP length for onDoneClick; a shorter code is rejected before any request is sent.
     */
    private int LENGTH_OTP = 6;


    /**
     * Sends the new number with the campaign values from CampainSetup. On success phoneSaved is
     * taken from the text field as it reads when the reply arrives, not from the converted number
     * passed in, so cancel and later compares use the typed form.
     */
    private void requestUpdateMobileNumber(String mobileNumber) {
        GraphService.getInstance().updatePhoneNumber(mobileNumber, CampainSetup.getUserAgent(), CampainSetup.getChanelId(),
                CampainSetup.getRefCode(), CampainSetup.getAgent(), CampainSetup.getPlatform(), new IGraphService.IServerResultCallback() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                    new MYGToast(getActivity(), message).show();
                }

                    @Override
                    public void onSuccess(ServerResult result) {
                    new MYGToast(getActivity(), "Cập nhật thành công").show();
                    phoneSaved = editTextPhone.getText().toString();
                }
                });

    }

    /**
     * Logs in again with the given credentials; the callback itself only shows a toast on success
     * or logs the error code and message.
     */
    public void updateUserCache(String username, String password) {
        GameCenter.getInstance().doLogin(username, password, new IGameCenter.IDoLoginCallback() {
            @Override
            public void onSuccess(UserSession userSession) {

                new MYGToast(getActivity(), getActivity().getString(R.string.myg_msg_username_change_success)).show();
            }
            @Override
            public void onFailure(int error, String msg) {
                SDKDebug.i(error + " : " + msg);
            }
        });
    }


    /**
     * Starts by hiding every optional control, then shows only what fits: an empty phone shows the
     * add button with a hint, a saved phone shows the edit button with the number. Either way the
     * field stays disabled until edit or add is pressed. Mode 1 shows the code-entry row and mode
     * 0 the SMS activation block with the account name; any other value shows neither.
     */
    private void showFormActive(Integer formId, String phone) {

        hideButtons();

        if (TextUtils.isEmpty(phone)) {
            btnAddPhone.setVisibility(View.VISIBLE);
            editTextPhone.setEnabled(false);
            editTextPhone.setHint("Chưa có số điện thoại");
        } else {
            btnEdit.setVisibility(View.VISIBLE);
            editTextPhone.setText(phone);
            editTextPhone.setEnabled(false);
        }

        if (formId == 1) {
            btnComplete.setText("Xác nhận");
            btnSendCode.setText("Gửi mã");
            layoutCodeActive.setVisibility(View.VISIBLE);
        } else if (formId == 0) {
            btnComplete.setText("Hoàn tất");
            layoutActivePhone.setVisibility(View.VISIBLE);
            tvSmsContent.setText(String.format(getActivity().getString(R.string.myg_username_active_2), mUserProfileData.getAccountName()));
        }
    }


    /**
     * Null checks let this run before either dialog has bound its views.
     */
    private void hideButtons() {
        if (btnEdit != null) {
            btnEdit.setVisibility(View.GONE); // ẩn Edit phone
        }
        if (btnAddPhone != null) {
            btnAddPhone.setVisibility(View.GONE); // ẩn Add phone
        }
        if (layoutEditButtons != null) {
            layoutEditButtons.setVisibility(View.GONE); // ẩn Edit. Close
        }
        if (layoutCodeActive != null) {
            layoutCodeActive.setVisibility(View.GONE);  // ẩn Nhập mã
        }
        if (layoutActivePhone != null) {
            layoutActivePhone.setVisibility(View.GONE); // ẩn Form kích hoạt
        }

        if (tvError != null) {
            tvError.setVisibility(View.GONE);
        }
    }



    /**
     * Helper: Focus vào EditText, mở bàn phím, và đặt con trỏ cuối
     */
    private void focusAndShowKeyboard(EditText editText) {
        // The field is re-enabled and made focusable here because showFormActive and the save and
        // cancel listeners leave it disabled.
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // Đặt con trỏ vào cuối chuỗi
        editText.setSelection(editText.getText().length());

        // Mở bàn phím
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }


    /**
     * 30-second resend lock started by onSendCodeClick; it is cleared when it finishes, when the
     * send fails, on exit and when a new activation dialog opens.
     */
    private CountDownTimer sendCodeTimer;
    // Sự kiện: Xác nhận hoặc hoàn tất
    View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String type = "";
            String otp = "";
            if (formId == 1) {
                otp = editTextCodeActive.getText().toString();
                if (TextUtils.isEmpty(otp)) {
                    new MYGToast(getActivity(), "Vui lòng nhập mã xác nhận").show();
                    return;
                } else if (otp.length() < LENGTH_OTP) {
                    new MYGToast(getActivity(), "Mã xác nhận không hợp lệ").show();
                    return;
                }
                type = "1";

            } else {
                type = formId == 0 ? "2" : "1";
            }
            String mobile = editTextPhone.getText().toString();
            String finalType = type;
            setInputEnabled(false);
            GraphService.getInstance().submitMobile(mobile, otp, type, new IGraphService.ISubmitMobile() {
                @Override
                public void onSuccess(BaseObjectResult result) {
                    setInputEnabled(true);
                    dialogActivePhone.dismiss();
                    dialogActivePhone = null;
                    // The dialog is dismissed before the callback, so a listener that opens
                    // another screen does not find the dialog still showing.
                    mSubmitMobileCallback.onSuccess(result);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    setInputEnabled(true);
                    // Only the SMS form shows the error text; the width is set again because
                    // showing the text changes the dialog's content.
                    if (finalType.equals("2") && tvError != null) {
                        tvError.setVisibility(View.VISIBLE);
                        Window window = dialogActivePhone.getWindow();
                        if (window != null) {
                            window.setLayout(dpToPx(mActivity, 420), WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    mSubmitMobileCallback.onFailure(errorCode, message);
                }
            });
        }
    };

    /**
     * Shared by both dialogs. The activation dialog is checked first and reports -1007 to its
     * callback, which checkShowActivePhone treats as a request to log out and start login again;
     * otherwise the link-account dialog reports -1007 through mActivePhoneFinished. Any running
     * resend timer is cancelled first.
     */
    View.OnClickListener onExitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hủy Timer nếu đang chạy
            if (sendCodeTimer != null) {
                sendCodeTimer.cancel();
                sendCodeTimer = null;
            }
            if (dialogActivePhone != null) {
                dialogActivePhone.dismiss(); // Ẩn Dialog
                dialogActivePhone = null; // Xoá để tránh leak
                mSubmitMobileCallback.onFailure(-1007,"Exit form.");
            } else if (dialogLinkAccount != null) {
                dialogLinkAccount.dismiss(); // Ẩn Dialog
                dialogLinkAccount = null; // Xoá để tránh leak
                mActivePhoneFinished.onFailure(new SdkResult(-1007,"Exit form."));

            }
        }
    };

    // Sự kiện: Bấm nút Edit để cho phép sửa lại số điện thoại
    View.OnClickListener onEditPhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnEdit.setVisibility(View.GONE); // ẩn Edit phone
            layoutEditButtons.setVisibility(View.VISIBLE); // hiện Edit. Close
            focusAndShowKeyboard(editTextPhone);

        }
    };

    /**
     * Same as editing, but starts from the add button shown when no phone is saved.
     */
    View.OnClickListener onAddPhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnAddPhone.setVisibility(View.GONE); // ẩn Add phone
            layoutEditButtons.setVisibility(View.VISIBLE); // hiện Edit. Close
            focusAndShowKeyboard(editTextPhone);
        }
    };

    // Sự kiện: Bấm nút Gửi mã
    View.OnClickListener onSendCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled before the request so repeated taps cannot send several OTP requests;
            // success keeps it disabled until the timer ends, and failure enables it again.
            btnSendCode.setEnabled(false);
            // Requires a logged-in user, since the OTP request is built from the current session's
            // user.
            GraphService.getInstance().getOtp(UserCache.getCurrentUser().getUserSession().getUser(), editTextPhone.getText().toString(), new IGraphService.IOtpCallback() {
                @Override
                public void onSuccess(BaseObjectResult result) {
                    //countdown
                    btnSendCode.setText("Gửi lại (30s)");
                    sendCodeTimer = new CountDownTimer(30000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Rounds the remaining time up so the label never reads 0 while
                            // counting: 29500 ms left shows "30s" and 500 ms shows "1s".
                            int seconds = (int) Math.ceil((double) millisUntilFinished / 1000);
                            btnSendCode.setText("Gửi lại (" + seconds + "s)");
                        }

                        @Override
                        public void onFinish() {
                            btnSendCode.setEnabled(true);
                            btnSendCode.setText("Gửi mã");
                            sendCodeTimer = null;
                        }
                    }.start();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    new MYGToast(getActivity(), msg).show();
                    if (sendCodeTimer != null) {
                        sendCodeTimer.cancel();
                        sendCodeTimer = null;
                    }
                    btnSendCode.setEnabled(true);
                    btnSendCode.setText("Gửi mã");
                }
            });
        }
    };

    //Sư kiện lưu trong chỉnh sửa số điện thoại kích hoạt
    View.OnClickListener onSaveEditPhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = editTextPhone.getText().toString();
            if (TextUtils.isEmpty(phone) || !PhoneUtils.isValidPhone(phone)) {
                new MYGToast(getActivity(), getActivity().getString(R.string.myg_err_phone)).show();
                return;
            }
            layoutEditButtons.setVisibility(View.GONE);
            editTextPhone.setEnabled(false);
            btnEdit.setVisibility(View.VISIBLE);

            if (!TextUtils.equals(phone, phoneSaved)) {
                requestUpdateMobileNumber(PhoneUtils.toVNLocal(phone));
            }

        }
    };

    //Sự kiện Hủy sửa số điện thoại kích hoạt
    View.OnClickListener onCancelEditPhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            layoutEditButtons.setVisibility(View.GONE); // Ẩn toàn bộ 2 nút lưu và hủy lưu
            editTextPhone.setEnabled(false);
            if (TextUtils.isEmpty(phoneSaved)){
                btnAddPhone.setVisibility(View.VISIBLE);
                editTextPhone.setText("");
                editTextPhone.setHint("Chưa có số điện thoại");

            } else {
                btnEdit.setVisibility(View.VISIBLE);
                editTextPhone.setText(phoneSaved); // Khôi phục giá trị cũ
            }
        }
    };


    /**
     * Blocks repeated copy taps; it is set on a tap and reset one second after a successful copy.
     */
    private boolean isCopying = false;

    View.OnClickListener onCopyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCopying) return; // Nếu đang xử lý sao chép thì không làm gì cả

            isCopying = true; // Đặt trạng thái xử lý
            String textToCopy = tvSmsContent.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) v.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            // The flag is cleared only on this path, so without a clipboard service later taps are
            // ignored.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("SMS Content", textToCopy);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(v.getContext(), "Đã sao chép", Toast.LENGTH_SHORT).show();

                // Reset lại trạng thái sau 1 giây để cho phép bấm lần tiếp theo
                v.postDelayed(() -> isCopying = false, 1000);
            }
        }
    };


    /**
     * Intent extra key read by AuthActivity and UserActivity to tell how they were opened.
     */
    public static final String CODE_REQUEST = "codeRequest";

    /**
     * With mobile verification turned off by the server, the stored auth callback gets the session
     * at once. Otherwise touch input is blocked while the profile loads. Confirm codes 2 and 5
     * finish auth directly, and every other code opens the activation dialog, which finishes auth
     * only after a successful submit. Input is unblocked after either profile outcome.
     */
    public void checkShowActivePhone(UserSession userSession) {
        if (!getServerConfig().getGameConfig().getEnableCheckMobileVerify()) {
            if (getOnAuthFinished() != null) {
                getOnAuthFinished().onSuccess(userSession);
            }
            return;
        }
        setInputEnabled(false);
        doGetProfile(new ProfileFinished() {
            @Override
            public void onSuccess(UserProfileData userProfileData) {
                if(userProfileData.getConfirmCode() != 2 &&
                        userProfileData.getConfirmCode() != 5){
                    showActivePhone(userProfileData, new IGraphService.ISubmitMobile() {
                        @Override
                        public void onSuccess(BaseObjectResult result) {
                            if (getOnAuthFinished() != null) {
                                getOnAuthFinished().onSuccess(userSession);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            // -1007 is the code onExitClick sends, so leaving the form logs the
                            // user out and restarts authentication with the original callback;
                            // other failures only show the message.
                            if (errorCode == -1007) {
                                doLogout();
                                doAuth(mActivity, 0, mAuthFinished);
                            } else {
                                new MYGToast(getActivity(), message).show();
                            }


                        }
                    });
                }else{
                    if (getOnAuthFinished() != null) {
                        getOnAuthFinished().onSuccess(userSession);
                    }
                }
                // Runs right after the dialog is shown, without waiting for the submit;
                // onDoneClick manages touch blocking during the submit itself.
                setInputEnabled(true);
            }

            @Override
            public void onFailure(SdkResult sdkResult) {
                setInputEnabled(true);
                new MYGToast(getActivity(), sdkResult.getMessage()).show();
            }
        });
    }

    // InputEnabled
    private void setInputEnabled(boolean isEnable) {
        Window window = getInstance().getActivity().getWindow();
        if (isEnable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Relays the server's delete result, wrapping failures in an SdkResult with the server's code
     * and message.
     */
    public void deleteAccount(MYGDeleteFinished deleteFinished) {
        GraphService.getInstance().deleteAccount(new MYGDeleteCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                deleteFinished.onFailure(new SdkResult(errorCode, message));
            }

            @Override
            public void onSuccess() {
                deleteFinished.onSuccess();
            }
        });
    }


}
