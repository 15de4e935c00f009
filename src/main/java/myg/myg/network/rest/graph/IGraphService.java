/*
 * Declares the asynchronous account, profile, billing and card operations, each reporting through
 * a callback instead of returning a value. Every nested callback interface extends IBaseCallback
 * and adds an onSuccess typed to the result it delivers. The operation signatures mirror
 * APIGraph's calls but mostly leave out the access token and client credentials, so whatever
 * implements this interface has to supply them itself.
 */
package myg.myg.network.rest.graph;

import java.util.Map;

import myg.myg.gamesdk.callback.IBaseCallback;
import myg.myg.gamesdk.entities.IapProductCache;
import myg.myg.network.entities.BaseObjectResult;
import myg.myg.network.entities.ServerResult;
import myg.myg.network.entities.graph.AuthResult;
import myg.myg.network.entities.graph.BalanceResult;
import myg.myg.network.entities.graph.BuyItemResult;
import myg.myg.network.entities.graph.CardActiveResult;
import myg.myg.network.entities.graph.PaymentResult;
import myg.myg.network.entities.graph.TransactionHistoryResult;
import myg.myg.network.entities.graph.UserProfileResult;
import myg.myg.network.entities.graph.UserSession;
import myg.myg.network.entities.mobile.ServerConfig;

public interface IGraphService {
    /**
     * Each callback here adds one onSuccess to IBaseCallback, so a caller implements a success
     * path for that result type plus the inherited failure path, which takes an int code and a
     * message as MobileBackup uses it.
     */
    interface IUserProfileCallback extends IBaseCallback {
        void onSuccess(UserProfileResult result);
    }

    /**
     * Shared by login, loginOAuth, register and registerOAuth, matching the AuthResult all four
     * APIGraph calls return.
     */
    interface IAuthCallback extends IBaseCallback {
        void onSuccess(AuthResult result);
    }

    interface IUserSessionCallback extends IBaseCallback {
        void onSuccess(UserSession result);
    }

    /**
     * Shared by the profile writes here: updateUsername, updatePassword, updateProfile,
     * linkAccount and updatePhoneNumber.
     */
    interface IServerResultCallback extends IBaseCallback {
        void onSuccess(ServerResult result);
    }

    interface IBuyItemCallback extends IBaseCallback {
        void onSuccess(BuyItemResult result);
    }

    /**
     * Adds a second onFailure that also carries an IapProductCache, next to the inherited
     * two-argument one, so an implementer has both failure paths to handle.
     */
    interface IBuyItemIAPCallback extends IBaseCallback {
        void onSuccess(PaymentResult result);
        void onFailure(int failureCode, String errorMessage, IapProductCache productCache);
    }

    interface IBalanceCallback extends IBaseCallback {
        void onSuccess(BalanceResult result);
    }

    interface ITransactionHistoryCallback extends IBaseCallback {
        void onSuccess(TransactionHistoryResult result);
    }

    /**
     * Delivers a bare String rather than the SaltResult object that APIGraph.getSalt parses.
     */
    interface ISaltCallback extends IBaseCallback {
        void onSuccess(String result);
    }

    /**
     * Used by both useCard and useCardAndTopup, matching their shared CardActiveResult reply.
     */
    interface IUseCardCallback extends IBaseCallback {
        void onSuccess(CardActiveResult result);
    }

    /**
     * Same signature as ISubmitMobile; the two differ only in name, though APIGraph parses the
     * matching replies into GetOtpResult and SubmitResult.
     */
    interface IOtpCallback extends IBaseCallback {
        void onSuccess(BaseObjectResult result);
    }

    interface ISubmitMobile extends IBaseCallback {
        void onSuccess(BaseObjectResult result);
    }

    /**
     * The config hosts' callback: MobileBackup and the main config service report through it too.
     */
    interface IGetServerConfigCallback extends IBaseCallback {
        void onSuccess(ServerConfig result);
    }

    /**
     * The only operation here that takes an access token; its values are APIGraph.renameOauth's,
     * with the token moved after the new password.
     */
    void updateUsername(String newUsername, String newPassword,
                                 String accessToken,
                                 String userAgent, String channelId, String refCode, String agent,
                                 String platform,
                                 IServerResultCallback serverResultCallback);
    /**
     * Takes no token, so the implementation must supply the access_token that
     * APIGraph.getUserProfile sends in the query.
     */
    void getUserProfile(IUserProfileCallback userProfileCallback);
    /**
     * Same values as APIGraph.login in the same order, minus client_id and client_secret.
     */
    void login(String username, String password, String userAgent, String channelId,
                        String refCode, String agent, String platform, IAuthCallback authCallback);
    /**
     * Same order as APIGraph.loginOAuth once its credentials are dropped.
     */
    void loginOAuth(String oauthEmail, int oauthType, String oAuthUsername, String oAuthUserId,
                             String oAuthFullname, String userAgent, String channelId, String refCode,
                             String agent, String platform, IAuthCallback authCallback);
    void register(String username, String password, String mobile, String inviteCode,
                           String userAgent, String channelId, String refCode, String agent,
                           String platform, IAuthCallback authCallback);
    void registerOAuth(String username, String oauthEmail, int oauthType, String oAuthUsername,
                                String oAuthUserId, String oAuthFullname, String userAgent,
                                String channelId, String refCode, String agent, String platform,
                                IAuthCallback authCallback);
    /**
     * One code argument, while APIGraph.getAccessToken takes the query code and the form code
     * separately.
     */
    void getAccessToken(String code, String redirectUri,
                                 IUserSessionCallback userSessionCallback);
    void updatePassword(String username, String oldPassword, String newPassword,
                                 String userAgent,
                                 String channelId, String refCode, String agent, String platform,
                                 IServerResultCallback serverResultCallback);
    /**
     * gender stays a boxed Integer so null can reach the request, where Retrofit leaves the field
     * out.
     */
    void updateProfile(String fullname, Integer gender, String address, String phoneNumber,
                                String emailUser, String birthday, String userAgent,
                                String channelId, String refCode, String agent, String platform,
                                IServerResultCallback serverResultCallback);
    void linkAccount(String newUsername, String newPassword, IServerResultCallback serverResultCallback);
    void updatePhoneNumber(String phoneNumber, String userAgent, String channelId, String refCode,
                                    String agent, String platform, IServerResultCallback serverResultCallback);
    /**
     * Arguments follow APIGraph.buyItem in order, without the token and client credentials.
     */
    void buyItem(String itemCode, String itemPrice, String accountIP, String description,
                          String transDate, long transId, String userAgent, String channelId,
                          String refCode, String agent, String platform, String roleId,
                          String characterName, String serverId, String serverName,
                          String packetPrice, String extraData, IBuyItemCallback buyItemCallback);
    /**
     * The map must hold no null key or value, since APIGraph.buyItemWithMapBody's form encoding
     * rejects them.
     */
    void buyItemWithMapBody(Map<String, String> body,
                                      IBuyItemCallback buyItemCallback);
    void getBalance(IBalanceCallback balanceCallback);
    void getTransactionHistory(ITransactionHistoryCallback transactionHistoryCallback);
    /**
     * Only the username is passed; the client credentials that APIGraph.getSalt sends in the query
     * come from elsewhere.
     */
    void getSalt(String username, ISaltCallback saltCallback);
    /**
     * Parameters follow APIGraph.useCard in order once its token and client credentials are
     * dropped, with the client tail after extraData.
     */
    void useCard(String accountName, String cardCode, String cardSerial, int cardType, long transId,
                          String roleId, String characterName,
                          String serverId, String serverName, String packetPrice, String extraData,
                          String userAgent, String channelId, String refCode, String agent,
                          String platform, IUseCardCallback useCardCallback);
    void useCardAndTopup(String accountName, String cardCode, String cardSerial, int cardType,
                                  long transId, String roleId,
                                  String characterName, String serverId, String serverName,
                                  String packetPrice, String extraData, String userAgent,
                                  String channelId, String refCode, String agent, String platform,
                                  IUseCardCallback useCardCallback);
    /**
     * Parameters follow APIGraph.sendDataInAppPurchase in order without token and credentials; the
     * two int codes come first and third.
     */
    void buyItemIAP(int myGLogAction, String accountName, int iapType, String orderId,
                                 String productId, String packetName, String partnerUser,
                                 String partnerAmount, String partnerCurrency, String purchaseTime,
                                 String purchaseToken, String purchaseJsonData, String purchaseSignature,
                                 String roleId, String characterName, String serverId, String serverName,
                                 String packetPrice, String extraData, String userAgent, String channelId,
                                 String refCode, String agent, String platform,
                                 IBuyItemIAPCallback buyItemIAPCallback);
}
