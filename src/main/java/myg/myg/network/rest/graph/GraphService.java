/*
 * Wraps the Retrofit interface APIGraph so the game SDK can call account, profile, payment, card,
 * OTP and delete endpoints and get results through callbacks. A lazily created singleton builds
 * the Retrofit client once, from the SDK activity's application context and the configured domain;
 * if that build throws, a static flag records it and requests then fail early. Every request
 * method first runs setupServiceFirst, which checks the domain, client id, client secret and that
 * flag. It then enqueues an APIGraph call carrying the client credentials, the current user's
 * access token from UserCache, or both. Most responses pass through checkDataResponse before
 * onSuccess, and transport failures map to CODE_RESPONSE_FAIL.
 */
package myg.myg.network.rest.graph;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.IBaseCallback;
import myg.myg.gamesdk.callback.MYGDeleteCallback;
import myg.myg.gamesdk.entities.IapProductCache;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.network.entities.BaseObjectResult;
import myg.myg.network.entities.ServerResult;
import myg.myg.network.entities.graph.AuthResult;
import myg.myg.network.entities.graph.BalanceResult;
import myg.myg.network.entities.graph.BuyItemResult;
import myg.myg.network.entities.graph.CardActiveResult;
import myg.myg.network.entities.graph.DeleteResult;
import myg.myg.network.entities.graph.GetOtpResult;
import myg.myg.network.entities.graph.PaymentResult;
import myg.myg.network.entities.graph.SaltResult;
import myg.myg.network.entities.graph.SubmitResult;
import myg.myg.network.entities.graph.TransactionHistoryResult;
import myg.myg.network.entities.graph.UserProfileResult;
import myg.myg.network.entities.graph.UserSession;
import myg.myg.network.helper.APIHelper;
import myg.myg.network.rest.APIClient;
import myg.myg.utils.SDKDebug;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Service call API from graph api
 */
public class GraphService implements IGraphService {
    /**
     * Log tag used by the Log.d and Log.e calls in getOtp, submitMobile and deleteAccount; the
     * other methods log through SDKDebug instead.
     */
    private static final String TAG = GraphService.class.getSimpleName();
    /**
     * Becomes true only when building the Retrofit client in getInstance throws. It is private and
     * set nowhere else, so once true it stays true for the loaded class, and every later request
     * fails with CODE_SERVICE_SETUP_FAILED.
     */
    private static boolean isServiceCannotSetup = false;

    /**
     * Volatile because of the double-checked locking in getInstance: mApiGraph is written before
     * this field, so a thread that sees a non-null instance also sees the mApiGraph assignment
     * made before it.
     */
    private static volatile GraphService mInstance = null;

    /**
     * Retrofit proxy shared by all calls. It stays null when client setup threw, which is why
     * every method must pass setupServiceFirst before it dereferences this field.
     */
    private static APIGraph mApiGraph;

    /**
     * Double-checked lazy creation. The first call reads the SDK's activity and server domain, so
     * both must be available by then. The client is bound to that domain, and later changes to the
     * configured domain do not rebuild it.
     */
    public static GraphService getInstance() {
        if (mInstance == null) {
            synchronized (GraphService.class) {
                if (mInstance == null) {
                    try {
                        // Builds the Retrofit instance for the configured domain and creates the
                        // APIGraph proxy. The caught exceptions are the checked key store,
                        // certificate, TLS and I/O failures that client construction can raise.
                        mApiGraph = APIClient.getGraphClient(MYGMobileSdk.getInstance().getActivity().getApplicationContext(),
                                MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getDomainServer()).create(APIGraph.class);
                    } catch (KeyManagementException | CertificateException | KeyStoreException | NoSuchAlgorithmException | IOException e) {
                        SDKDebug.e("Setup Service Failed: " + Log.getStackTraceString(e));
                        // Records the failure instead of rethrowing, so getInstance still returns
                        // an object and callers learn about the problem through their callback's
                        // onFailure rather than an exception.
                        isServiceCannotSetup = true;
                    }
                    // The instance is created even after a failed setup. Later getInstance calls
                    // then skip the block above, so a failed setup is never retried.
                    mInstance = new GraphService();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true when the request must be abandoned, and in that case it has already called
     * callback.onFailure. The checks run in order and stop at the first hit; for example, with
     * both the domain and the client id empty, only DOMAIN_EMPTY is reported. TextUtils.isEmpty
     * treats null and "" alike.
     */
    private boolean setupServiceFirst(IBaseCallback callback) {
        if (TextUtils.isEmpty(MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getDomainServer())) {
            callback.onFailure(IBaseCallback.CODE_PARAM_EMPTY, IBaseCallback.DOMAIN_EMPTY);
            return true;
        } else if (TextUtils.isEmpty(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId())) {
            callback.onFailure(IBaseCallback.CODE_PARAM_EMPTY, IBaseCallback.CLIENT_ID_EMPTY);
            return true;
        } else if (TextUtils.isEmpty(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret())) {
            callback.onFailure(IBaseCallback.CODE_PARAM_EMPTY, IBaseCallback.CLIENT_SECRET_EMPTY);
            return true;
        } else if (isServiceCannotSetup) {
            callback.onFailure(IBaseCallback.CODE_SERVICE_SETUP_FAILED, IBaseCallback.MSG_SERVICE_SETUP_FAILED);
            return true;
        }
        return false;
    }

    /**
     * Shared response gate: returns true after reporting failure, false when the caller may
     * continue to onSuccess. A null body arises when Retrofit gets no convertible body, such as a
     * non-2xx HTTP status, and is reported as CODE_RESULT_DATA_NULL. Any body _code other than
     * CODE_SUCCESS is passed to the callback with the server's message. For example, a body with
     * code -2 and no message becomes onFailure(-2, "failed").
     */
    private boolean checkDataResponse(BaseObjectResult baseResult, IBaseCallback callback) {
        if (baseResult == null) {
            callback.onFailure(IBaseCallback.CODE_RESULT_DATA_NULL, IBaseCallback.MSG_OBJECT_NULL);
            return true;
        } else if (baseResult.get_code() != IBaseCallback.CODE_SUCCESS) {
            if (baseResult.get_message() != null) {
                callback.onFailure(baseResult.get_code(), baseResult.get_message());
            } else {
                callback.onFailure(baseResult.get_code(), "failed");
            }
            return true;
        }
        return false;
    }

    @Override
    public void getSalt(final String username, final ISaltCallback onSaltCallback) {
        if (setupServiceFirst(onSaltCallback)) return;

        mApiGraph.getSalt(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                username).enqueue(new Callback<SaltResult>() {
            @Override
            public void onResponse(Call<SaltResult> call, Response<SaltResult> response) {
                SDKDebug.i("salt response: " + response.body());
                // Once this check passes, response.body() is known to be non-null, so the repeated
                // body() call below can dereference it.
                if (checkDataResponse(response.body(), onSaltCallback)) return;
                SDKDebug.i("salt success");
                onSaltCallback.onSuccess(response.body().get_data());
            }

            @Override
            public void onFailure(Call<SaltResult> call, Throwable t) {
                SDKDebug.w("salt failure" + t.toString());
                // Retrofit reaches onFailure only for transport or conversion errors, not for
                // server error codes; the Throwable's text is appended to the message for the
                // caller.
                onSaltCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "Failure: " + t.toString());
            }
        });
    }

    @Override
    public void login(String username,
                      String password,
                      String userAgent,
                      String channelId,
                      String refCode,
                      String agent,
                      String platform,
                      final IAuthCallback onAuthCallback) {
        if (setupServiceFirst(onAuthCallback)) return;
        mApiGraph.login(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                username,
                password,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<AuthResult>() {
            @Override
            public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
                if (checkDataResponse(response.body(), onAuthCallback)) return;
                SDKDebug.i("login success");
                onAuthCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<AuthResult> call, Throwable t) {
                SDKDebug.w("login failed" + t.toString());
                onAuthCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "login failed: " + t.toString());
            }
        });
    }

    @Override
    public void getAccessToken(final String code,
                               final String redirectUri,
                               final IUserSessionCallback onUserSessionCallback) {
        if (setupServiceFirst(onUserSessionCallback)) return;
        mApiGraph.getAccessToken(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                code,
                code,
                redirectUri).enqueue(new Callback<UserSession>() {
            @Override
            public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                if (response.body() != null) {
                    // The full session body is logged at warning level before it is delivered.
                    SDKDebug.w(response.body().toString());
                    onUserSessionCallback.onSuccess(response.body());
                } else {
                    onUserSessionCallback.onFailure(IBaseCallback.CODE_RESULT_DATA_NULL, IBaseCallback.MSG_OBJECT_NULL);
                }
            }

            @Override
            public void onFailure(Call<UserSession> call, Throwable t) {
                SDKDebug.i("access token failed " + t);
                onUserSessionCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "AccessToken Failure: " + t.toString());
            }
        });
    }

    @Override
    public void loginOAuth(String oauthEmail,
                           int oauthType,
                           String oAuthUsername,
                           String oAuthUserId,
                           String oAuthFullname,
                           String userAgent,
                           String channelId,
                           String refCode,
                           String agent,
                           String platform,
                           final IAuthCallback onAuthCallback) {
        if (setupServiceFirst(onAuthCallback)) return;
        mApiGraph.loginOAuth(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                oauthEmail,
                oauthType,
                oAuthUsername,
                oAuthUserId,
                oAuthFullname,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<AuthResult>() {
            @Override
            public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
                // Guards against a null Response object, reporting it the same way as a null body.
                if (response == null) {
                    onAuthCallback.onFailure(IBaseCallback.CODE_RESULT_DATA_NULL, IBaseCallback.MSG_OBJECT_NULL);
                } else if (response.body() != null && response.body().get_data() != null && response.body().get_code() < 0) {
                    onAuthCallback.onFailure(response.body().get_code(), response.body().get_message());
                } else if (response.body() != null && response.body().get_code() == IBaseCallback.CODE_BLOCK_LOGIN) {
                    onAuthCallback.onFailure(IBaseCallback.CODE_BLOCK_LOGIN, response.body().get_message());
                } else if (response.body() != null && response.body().get_data() != null && response.code() >= 0) {
                    onAuthCallback.onSuccess(response.body());
                } else {
                    // Everything else, such as a body without data (code -5 and no data gives
                    // CODE_LOGIN_OAUTH_FAILED with the server's message) or a null body (gives
                    // "failed"), ends up here.
                    onAuthCallback.onFailure(IBaseCallback.CODE_LOGIN_OAUTH_FAILED, response.body() != null ? response.body().get_message() : "failed");
                }
            }

            @Override
            public void onFailure(Call<AuthResult> call, Throwable t) {
                onAuthCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "login OAuth failed: " + t.toString());
            }
        });
    }

    @Override
    public void register(String username,
                         String password,
                         String mobile,
                         String inviteCode,
                         String userAgent,
                         String channelId,
                         String refCode,
                         String agent,
                         String platform,
                         final IAuthCallback onAuthCallback) {
        if (setupServiceFirst(onAuthCallback)) return;
        mApiGraph.register(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                username,
                password,
                mobile,
                inviteCode,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<AuthResult>() {
            @Override
            public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
                if (checkDataResponse(response.body(), onAuthCallback)) return;
                SDKDebug.i("register success");
                onAuthCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<AuthResult> call, Throwable t) {
                SDKDebug.i("resiger failed");
                onAuthCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "register Failed: " + t.toString());
            }
        });
    }

    @Override
    public void registerOAuth(String username,
                              String oauthEmail,
                              int oauthType,
                              String oAuthUsername,
                              String oAuthUserId,
                              String oAuthFullname,
                              String userAgent,
                              String channelId,
                              String refCode,
                              String agent,
                              String platform,
                              final IAuthCallback onAuthCallback) {
        if (setupServiceFirst(onAuthCallback)) return;
        // oAuthFullname is not sent with this request
        mApiGraph.registerOAuth(MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                username,
                oauthEmail,
                oauthType,
                oAuthUsername,
                oAuthUserId,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<AuthResult>() {
            @Override
            public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
                if (checkDataResponse(response.body(), onAuthCallback)) return;
                SDKDebug.i("register OAuth success");
                onAuthCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<AuthResult> call, Throwable t) {
                SDKDebug.i("register OAuth failed: " + t);
                onAuthCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "register OAuth failed: " + t.toString());
            }
        });
    }

    @Override
    public void updateProfile(String fullname,
                              Integer gender,
                              String address,
                              String phoneNumber,
                              String emailUser,
                              String birthday,
                              String userAgent,
                              String channelId,
                              String refCode,
                              String agent,
                              String platform,
                              IServerResultCallback onServerResultCallback) {
        if (setupServiceFirst(onServerResultCallback)) return;
        mApiGraph.updateProfile(UserCache.getCurrentUser().getUserSession().getAccessToken(),
                fullname,
                gender,
                address,
                phoneNumber,
                emailUser,
                birthday,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<ServerResult>() {
            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                if (checkDataResponse(response.body(), onServerResultCallback)) return;
                onServerResultCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                onServerResultCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "Update profile failed: " + t);
            }
        });
    }

    @Override
    public void updatePhoneNumber(String phoneNumber, String userAgent, String channelId, String refCode, String agent, String platform, final IServerResultCallback onServerResultCallback) {
        if (setupServiceFirst(onServerResultCallback)) return;
        mApiGraph.updatePhoneNumber(UserCache.getCurrentUser().getUserSession().getAccessToken(),
                phoneNumber,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<ServerResult>() {
            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                if (checkDataResponse(response.body(), onServerResultCallback)) return;
                onServerResultCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                onServerResultCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "Update profile failed: " + t);
            }
        });
    }

    @Override
    public void updatePassword(String username, String oldPassword, String newPassword, String userAgent, String channelId, String refCode, String agent, String platform, final IServerResultCallback onServerResultCallback) {
        if (setupServiceFirst(onServerResultCallback)) return;
        mApiGraph.updatePassword(UserCache.getCurrentUser().getUserSession().getAccessToken(),
                username,
                oldPassword,
                newPassword,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<ServerResult>() {
            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                if (checkDataResponse(response.body(), onServerResultCallback)) return;
                onServerResultCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                onServerResultCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "Update password failed: " + t.toString());
            }
        });
    }

    @Override
    public void updateUsername(String newUsername, String newPassword, String accessToken, String userAgent, String channelId, String refCode, String agent, String platform, final IServerResultCallback onServerResultCallback) {
        if (setupServiceFirst(onServerResultCallback)) return;
        // accessToken is not sent with this request; the current session's token is
        mApiGraph.renameOauth(UserCache.getCurrentUser().getUserSession().getAccessToken(),
                newUsername,
                newPassword,
                userAgent,
                channelId,
                refCode,
                agent,
                platform).enqueue(new Callback<ServerResult>() {
            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                if (checkDataResponse(response.body(), onServerResultCallback)) return;
                onServerResultCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                onServerResultCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "Update account failed: " + t.toString());
            }
        });
    }

    @Override
    public void linkAccount(String newUsername, String newPassword, final IServerResultCallback onServerResultCallback) {
        if (setupServiceFirst(onServerResultCallback)) return;
        // Only the new username and password are sent with the user's access token. Client
        // credentials are not part of this request.
        mApiGraph.linkAccount(UserCache.getCurrentUser().getUserSession().getAccessToken(),
                newUsername,
                newPassword).enqueue(new Callback<ServerResult>() {
            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                if (checkDataResponse(response.body(), onServerResultCallback)) return;
                onServerResultCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                onServerResultCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "Update account failed: " + t.toString());
            }
        });
    }

    @Override
    public void getUserProfile(final IUserProfileCallback onUserProfileCallback) {
        if (setupServiceFirst(onUserProfileCallback)) return;
        mApiGraph.getUserProfile(
                UserCache.getCurrentUser().getUserSession().getAccessToken())
                .enqueue(new Callback<UserProfileResult>() {
                    @Override
                    public void onResponse(Call<UserProfileResult> call, Response<UserProfileResult> response) {
                        if (checkDataResponse(response.body(), onUserProfileCallback)) return;
                        onUserProfileCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<UserProfileResult> call, Throwable t) {
                        onUserProfileCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "get Profile Failed: " + t.toString());
                    }
                });
    }

    @Override
    public void getBalance(final IBalanceCallback onBalanceCallback) {
        if (setupServiceFirst(onBalanceCallback)) return;
        mApiGraph.getBalance(
                UserCache.getCurrentUser().getUserSession().getAccessToken())
                .enqueue(new Callback<BalanceResult>() {
                    @Override
                    public void onResponse(Call<BalanceResult> call, Response<BalanceResult> response) {
                        if (checkDataResponse(response.body(), onBalanceCallback)) return;
                        onBalanceCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<BalanceResult> call, Throwable t) {
                        onBalanceCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "get balance failed: " + t.toString());
                    }
                });
    }

    @Override
    public void getTransactionHistory(final ITransactionHistoryCallback onTransactionHistoryCallback) {
        if (setupServiceFirst(onTransactionHistoryCallback)) return;
        mApiGraph.getTransaction(
                UserCache.getCurrentUser().getUserSession().getAccessToken())
                .enqueue(new Callback<TransactionHistoryResult>() {
                    @Override
                    public void onResponse(Call<TransactionHistoryResult> call, Response<TransactionHistoryResult> response) {
                        if (checkDataResponse(response.body(), onTransactionHistoryCallback)) return;
                        onTransactionHistoryCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<TransactionHistoryResult> call, Throwable t) {
                        onTransactionHistoryCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "get transaction history failed: " + t.toString());
                    }
                });
    }

    @Override
    public void buyItem(String itemCode,
                        String itemPrice,
                        String accountIP,
                        String description,
                        String transDate,
                        long transId,
                        String userAgent,
                        String channelId,
                        String refCode,
                        String agent,
                        String platform,
                        String roleId,
                        String characterName,
                        String serverId,
                        String serverName,
                        String packetPrice,
                        String extraData,
                        final IBuyItemCallback onBuyItemCallback) {
        if (setupServiceFirst(onBuyItemCallback)) return;
        // Purchase requests send both the user's access token and the client id and secret. The
        // transId is a long, and the price fields stay strings all the way to APIGraph.
        mApiGraph.buyItem(
                UserCache.getCurrentUser().getUserSession().getAccessToken(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                itemCode,
                itemPrice,
                accountIP,
                description,
                transDate,
                transId,
                userAgent,
                channelId,
                refCode,
                agent,
                platform,
                roleId,
                characterName,
                serverId,
                serverName,
                packetPrice,
                extraData).enqueue(new Callback<BuyItemResult>() {
            @Override
            public void onResponse(Call<BuyItemResult> call, Response<BuyItemResult> response) {
                // A non-success body code, such as a refused purchase, reaches the callback as the
                // server's code and message instead of onSuccess.
                if (checkDataResponse(response.body(), onBuyItemCallback)) return;
                onBuyItemCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BuyItemResult> call, Throwable t) {
                onBuyItemCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "buy item failed: " + t);
            }
        });
    }

    @Override
    public void buyItemWithMapBody(Map<String, String> payment, final IBuyItemCallback onBuyItemCallback) {
        if (setupServiceFirst(onBuyItemCallback)) return;
        mApiGraph.buyItemWithMapBody(
                UserCache.getCurrentUser().getUserSession().getAccessToken(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                payment).enqueue(new Callback<BuyItemResult>() {
            @Override
            public void onResponse(Call<BuyItemResult> call, Response<BuyItemResult> response) {
                if (checkDataResponse(response.body(), onBuyItemCallback)) return;
                onBuyItemCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BuyItemResult> call, Throwable t) {
                onBuyItemCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "BuyItem failed: " + t.toString());
            }
        });
    }

    @Override
    public void buyItemIAP(int action, String account_name, int iap_type, String order_id,
                        String product_id, String packet_name, String partner_user,
                        String partner_amount, String partner_currency, String purchase_time,
                        String purchase_token, String purchase_original_json, String purchase_signature,
                        String role_id, String character_name, String server_id, String server_name,
                        String packet_price, String extra_data, String user_agent, String channel_id,
                        String ref_code, String agent, String platform,
                        final IBuyItemIAPCallback onBuyItemIAPCallback) {
        if (setupServiceFirst(onBuyItemIAPCallback)) return;
        APIHelper.enqueueWithRetry(
                mApiGraph.sendDataInAppPurchase(UserCache.getCurrentUser().getUserSession().getAccessToken(),
                        MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                        MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                        action, account_name, iap_type, order_id, product_id, packet_name, partner_user,
                        partner_amount, partner_currency, purchase_time, purchase_token, purchase_original_json,
                        purchase_signature, role_id, character_name, server_id, server_name, packet_price,
                        extra_data, user_agent, channel_id, ref_code, agent, platform),
                5,
                new Callback<PaymentResult>() {
                    @Override
                    public void onResponse(Call<PaymentResult> call, Response<PaymentResult> response) {
                        // A non-success server result goes through checkDataResponse, which uses
                        // the two-argument onFailure, so only transport failures reach the branch
                        // that attaches the purchase data.
                        if (checkDataResponse(response.body(), onBuyItemIAPCallback)) return;
                        onBuyItemIAPCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<PaymentResult> call, Throwable t) {
                        // On a transport failure, every request field is copied into an
                        // IapProductCache through its chained setters, and the cache is passed to
                        // the three-argument onFailure so the caller gets the full purchase data
                        // along with the error.
                        IapProductCache productCache = new IapProductCache();
                        productCache.setAction(action).setAccount_name(account_name).setIap_type(iap_type).setOrder_id(order_id).setProduct_id(product_id)
                                .setPacket_name(packet_name).setPartner_user(partner_user).setPartner_amount(partner_amount).setPartner_currency(partner_currency)
                                .setPurchase_time(purchase_time).setPurchase_token(purchase_token).setPurchase_original_json(purchase_original_json)
                                .setPurchase_signature(purchase_signature).setRole_id(role_id).setCharacter_name(character_name).setServer_id(server_id)
                                .setServer_name(server_name).setPacket_price(packet_price).setExtra_data(extra_data).setUser_agent(user_agent)
                                .setChannel_id(channel_id).setRef_code(ref_code).setAgent(agent).setPlatform(platform);
                        onBuyItemIAPCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "Buy Item IAP failed: " + t.toString(), productCache);
                    }
                }
        );
    }

    @Override
    public void useCard(String accountName,
                        String cardCode,
                        String cardSerial,
                        int cardType,
                        long transId,
                        String roleId,
                        String characterName,
                        String serverId,
                        String serverName,
                        String packetPrice,
                        String extraData,
                        String userAgent,
                        String channelId,
                        String refCode,
                        String agent,
                        String platform,
                        final IUseCardCallback onUseCardCallback) {
        if (setupServiceFirst(onUseCardCallback)) return;
        mApiGraph.useCard(
                UserCache.getCurrentUser().getUserSession().getAccessToken(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                accountName,
                cardCode,
                cardSerial,
                cardType,
                transId,
                roleId,
                characterName,
                serverId,
                serverName,
                packetPrice,
                extraData,
                userAgent,
                channelId,
                refCode,
                agent,
                platform)
                .enqueue(new Callback<CardActiveResult>() {
                    @Override
                    public void onResponse(Call<CardActiveResult> call, Response<CardActiveResult> response) {
                        if (checkDataResponse(response.body(), onUseCardCallback)) return;
                        onUseCardCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<CardActiveResult> call, Throwable t) {
                        onUseCardCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "use card failed: " + t.toString());
                    }
                });
    }

    @Override
    public void useCardAndTopup(String accountName,
                                String cardCode,
                                String cardSerial,
                                int cardType,
                                long transId,
                                String roleId,
                                String characterName,
                                String serverId,
                                String serverName,
                                String packetPrice,
                                String extraData,
                                String userAgent,
                                String channelId,
                                String refCode,
                                String agent,
                                String platform,
                                final IUseCardCallback onUseCardCallback) {
        if (setupServiceFirst(onUseCardCallback)) return;
        mApiGraph.useCardAndTopup(
                UserCache.getCurrentUser().getUserSession().getAccessToken(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId(),
                MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret(),
                accountName,
                cardCode,
                cardSerial,
                cardType,
                transId,
                roleId,
                characterName,
                serverId,
                serverName,
                packetPrice,
                extraData,
                userAgent,
                channelId,
                refCode,
                agent,
                platform)
                .enqueue(new Callback<CardActiveResult>() {
                    @Override
                    public void onResponse(Call<CardActiveResult> call, Response<CardActiveResult> response) {
                        if (checkDataResponse(response.body(), onUseCardCallback)) return;
                        onUseCardCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<CardActiveResult> call, Throwable t) {
                        onUseCardCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "use card failed: " + t.toString());
                    }
                });
    }

    /**
     * Asks for an OTP for the given username and mobile, authenticated by the session token. It is
     * not part of IGraphService's overrides, so callers reach it through the concrete class
     * returned by getInstance.
     */
    public void getOtp(String username, String mobile, final IOtpCallback onOtpCallback) {
        if (setupServiceFirst(onOtpCallback)) return;
        mApiGraph.getOtp(
                UserCache.getCurrentUser().getUserSession().getAccessToken(),
                username,
                mobile)
                .enqueue(new Callback<GetOtpResult>() {
                    @Override
                    public void onResponse(Call<GetOtpResult> call, Response<GetOtpResult> response) {
                        if (checkDataResponse(response.body(), onOtpCallback)) return;
                        Log.d(TAG, "get otp success");
                        onOtpCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<GetOtpResult> call, Throwable t) {
                        onOtpCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "get otp failed: " + t.toString());
                    }
                });
    }

    /**
     * Submits a phone number with its SMS code and a request type under the session token. Like
     * getOtp, it is declared only on this class.
     */
    public void submitMobile(String phone, String smsCode, String requestType, final ISubmitMobile onSubmitMobileCallback) {
        if (setupServiceFirst(onSubmitMobileCallback)) return;
        mApiGraph.submit(
                UserCache.getCurrentUser().getUserSession().getAccessToken(),
                phone,
                smsCode,
                requestType)
                .enqueue(new Callback<SubmitResult>() {
                    @Override
                    public void onResponse(Call<SubmitResult> call, Response<SubmitResult> response) {
                        if (checkDataResponse(response.body(), onSubmitMobileCallback)) return;
                        onSubmitMobileCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<SubmitResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t );
                        onSubmitMobileCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "get otp failed: " + t.toString());
                    }
                });
    }

    /**
     * Deletes the account of the current session token. setupServiceFirst and checkDataResponse
     * accept this callback as an IBaseCallback, and on success the callback gets no payload, only
     * onSuccess().
     */
    public void deleteAccount(MYGDeleteCallback callback) {
        if (setupServiceFirst(callback)) return;
        mApiGraph.delete(
                UserCache.getCurrentUser().getUserSession().getAccessToken())
                .enqueue(new Callback<DeleteResult>() {
                    @Override
                    public void onResponse(Call<DeleteResult> call, Response<DeleteResult> response) {
                        // Deletion counts as done only when the body's code equals CODE_SUCCESS. A
                        // null body, for example from an HTTP error status, is reported as
                        // CODE_RESULT_DATA_NULL.
                        if (checkDataResponse(response.body(), callback)) return;
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(Call<DeleteResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t );
                        callback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "get otp failed: " + t.toString());
                    }
                });
    }

}
