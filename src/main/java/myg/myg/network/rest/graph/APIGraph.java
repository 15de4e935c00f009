/*
 * Declares the HTTP endpoints of the graph service for Retrofit, which generates the
 * implementation at runtime from the annotations. Each method returns an unstarted Call whose
 * reply Gson parses into the named result type. A Call runs once, through execute or enqueue, and
 * clone gives a fresh one for a retry. @Query values go into the URL and @Field values into an
 * application/x-www-form-urlencoded body, and Retrofit leaves out any null one. Paths with a
 * leading slash resolve from the host root and ignore the base URL's path, while the four without
 * one resolve under it.
 */
package myg.myg.network.rest.graph;

import java.util.Map;

import myg.myg.network.entities.ServerResult;
import myg.myg.network.entities.graph.AccountServiceResult;
import myg.myg.network.entities.graph.AuthResult;
import myg.myg.network.entities.graph.BalanceResult;
import myg.myg.network.entities.graph.BuyCardResult;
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

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIGraph {
    /**
     * The only call here that sends access_token as a form field rather than in the query string.
     * It is also one of the relative paths, so it lands under the base URL's path.
     */
    @FormUrlEncoded
    @POST("user/deleteaccount")
    Call<DeleteResult> delete(@Field("access_token") String access_token);

    /**
     * GET with just the token in the query; a null token is dropped, so the request goes to /me
     * with no query string at all.
     */
    @GET("/me")
    Call<UserProfileResult> getUserProfile(@Query("access_token") String access_token);

    /**
     * Client credentials travel in the URL query and the account data in the form body. UserAgent,
     * channelId, RefCode, Agent and Platform make up the tail that most write calls in this
     * interface repeat.
     */
    @FormUrlEncoded
    @POST("/authentication/login")
    Call<AuthResult> login(@Query("client_id") String client_id,
                           @Query("client_secret") String client_secret,
                           @Field("username") String username,
                           @Field("password") String password,
                           @Field("UserAgent") String userAgent,
                           @Field("channelId") String channelId,
                           @Field("RefCode") String refCode,
                           @Field("Agent") String agent,
                           @Field("Platform") String platform);

    /**
     * OauthType is a primitive int, so unlike the String fields it is always sent, as decimal
     * text; a caller passing 0 sends OauthType=0.
     */
    @FormUrlEncoded
    @POST("/authentication/loginoauth")
    Call<AuthResult> loginOAuth(@Query("client_id") String client_id,
                                @Query("client_secret") String client_secret,
                                @Field("OauthEmail") String oauthEmail,
                                @Field("OauthType") int oauthType,
                                @Field("OAuthUsername") String oAuthUsername,
                                @Field("OAuthUserid") String oAuthUserId,
                                @Field("OAuthFullname") String oAuthFullname,
                                @Field("UserAgent") String userAgent,
                                @Field("channelId") String channelId,
                                @Field("RefCode") String refCode,
                                @Field("Agent") String agent,
                                @Field("Platform") String platform);

    /**
     * Like login plus mobile and inviteCode; passing null for either leaves that field out of the
     * form rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("/authentication/createandauthenticate")
    Call<AuthResult> register(@Query("client_id") String client_id,
                              @Query("client_secret") String client_secret,
                              @Field("username") String username,
                              @Field("password") String password,
                              @Field("mobile") String mobile,
                              @Field("inviteCode") String inviteCode,
                              @Field("UserAgent") String userAgent,
                              @Field("channelId") String channelId,
                              @Field("RefCode") String refCode,
                              @Field("Agent") String agent,
                              @Field("Platform") String platform);

    /**
     * Sends a chosen username together with the OAuth identity fields, and carries no
     * OAuthFullname field, unlike loginOAuth.
     */
    @FormUrlEncoded
    @POST("/authentication/createaccountoauth")
    Call<AuthResult> registerOAuth(@Query("client_id") String client_id,
                                   @Query("client_secret") String client_secret,
                                   @Field("username") String username,
                                   @Field("OauthEmail") String oauthEmail,
                                   @Field("OauthType") int oauthType,
                                   @Field("OAuthUsername") String oAuthUsername,
                                   @Field("OAuthUserid") String oAuthUserId,
                                   @Field("UserAgent") String userAgent,
                                   @Field("channelId") String channelId,
                                   @Field("RefCode") String refCode,
                                   @Field("Agent") String agent,
                                   @Field("Platform") String platform);

    /**
     * The code goes out twice, from two separate arguments, once in the query and once in the
     * form, so a caller has to fill both; redirect_uri is a form field only.
     */
    @FormUrlEncoded
    @POST("/oauth/access_token")
    Call<UserSession> getAccessToken(@Query("client_id") String client_id,
                                     @Query("client_secret") String client_secret,
                                     @Query("code") String queryCode,
                                     @Field("code") String code,
                                     @Field("redirect_uri") String redirect_uri);

    /**
     * Token in the query, old and new password in the form body; the reply is the generic
     * ServerResult shared with the other profile writes.
     */
    @FormUrlEncoded
    @POST("/user/updatepassword")
    Call<ServerResult> updatePassword(@Query("access_token") String accessToken,
                                      @Field("username") String username,
                                      @Field("oldPassword") String oldPassword,
                                      @Field("newPassword") String newPassword,
                                      @Field("UserAgent") String userAgent,
                                      @Field("channelId") String channelId,
                                      @Field("RefCode") String refCode,
                                      @Field("Agent") String agent,
                                      @Field("Platform") String platform);

    /**
     * gender is a boxed Integer so it can be null: with gender null and fullname set, the form
     * carries fullname but no gender field at all. Shares its path with updatePhoneNumber.
     */
    @FormUrlEncoded
    @POST("/user/update")
    Call<ServerResult> updateProfile(@Query("access_token") String accessToken,
                                     @Field("fullname") String fullname,
                                     @Field("gender") Integer gender, @Field("address") String address,
                                     @Field("phoneNumber") String phoneNumber,
                                     @Field("emailUser") String emailUser,
                                     @Field("birthday") String birthday,
                                     @Field("UserAgent") String userAgent,
                                     @Field("channelId") String channelId,
                                     @Field("RefCode") String refCode,
                                     @Field("Agent") String agent,
                                     @Field("Platform") String platform);

    /**
     * Same tail of client fields as the other profile writes; the new username and password go in
     * the body and the token in the query.
     */
    @FormUrlEncoded
    @POST("/user/renameoauth")
    Call<ServerResult> renameOauth(@Query("access_token") String accessToken,
                                   @Field("newUsername") String newUsername,
                                   @Field("newPassword") String newPassword,
                                   @Field("UserAgent") String userAgent,
                                   @Field("channelId") String channelId,
                                   @Field("RefCode") String refCode,
                                   @Field("Agent") String agent,
                                   @Field("Platform") String platform);

    /**
     * Hits the _v2 path with renameOauth's first three parameters but none of the UserAgent to
     * Platform tail.
     */
    @FormUrlEncoded
    @POST("/user/renameoauth_v2")
    Call<ServerResult> linkAccount(@Query("access_token") String accessToken,
                                   @Field("newUsername") String newUsername,
                                   @Field("newPassword") String newPassword);

    /**
     * Relative path, like delete, submit and the parameterless getAccountService, so changing the
     * base URL's path moves these four but no other call.
     */
    @FormUrlEncoded
    @POST("verifymobile/getotp")
    Call<GetOtpResult> getOtp(@Query("access_token") String accessToken,
                              @Field("username") String username,
                              @Field("mobile") String mobile);

    /**
     * type is sent as whatever string the caller passes; mobile and otp go in the body beside it
     * and the token in the query.
     */
    @FormUrlEncoded
    @POST("verifymobile/submit")
    Call<SubmitResult> submit(@Query("access_token") String accessToken,
                              @Field("mobile") String mobile,
                              @Field("otp") String otp,
                              @Field("type") String type);

    /**
     * Same endpoint as updateProfile but sends only phoneNumber and the client tail, so the other
     * profile fields are absent from the form rather than empty.
     */
    @FormUrlEncoded
    @POST("/user/update")
    Call<ServerResult> updatePhoneNumber(@Query("access_token") String accessToken,
                                         @Field("phoneNumber") String phoneNumber,
                                         @Field("UserAgent") String userAgent,
                                         @Field("channelId") String channelId,
                                         @Field("RefCode") String refCode,
                                         @Field("Agent") String agent,
                                         @Field("Platform") String platform);

    /**
     * Here client_id and client_secret are form fields, not query parameters as in the auth calls.
     * transId is a long written as decimal text, so 1234567890123 goes out as
     * transId=1234567890123.
     */
    @FormUrlEncoded
    @POST("/billing/BuyItems")
    Call<BuyItemResult> buyItem(@Query("access_token") String access_token,
                                @Field("client_id") String clientId,
                                @Field("client_secret") String clientSecret,
                                @Field("itemcode") String itemCode,
                                @Field("itemprice") String itemPrice,
                                @Field("accountIP") String accountIP,
                                @Field("description") String description,
                                @Field("transdate") String transDate,
                                @Field("transId") long transId,
                                @Field("UserAgent") String userAgent,
                                @Field("channelId") String channelId,
                                @Field("RefCode") String refCode,
                                @Field("Agent") String agent,
                                @Field("Platform") String platform,
                                @Field("roleid") String roleId,
                                @Field("characterName") String characterName,
                                @Field("serverid") String serverId,
                                @Field("serverName") String serverName,
                                @Field("packetprice") String packetPrice,
                                @Field("extradata") String extradata);

    /**
     * Same endpoint as buyItem, with every field but the credentials taken from the map and
     * form-encoded entry by entry. Retrofit throws IllegalArgumentException if the map, a key or a
     * value is null. A map entry named client_id would be sent beside the fixed one.
     */
    @FormUrlEncoded
    @POST("/billing/BuyItems")
    Call<BuyItemResult> buyItemWithMapBody(@Query("access_token") String access_token,
                                           @Field("client_id") String clientId,
                                           @Field("client_secret") String clientSecret,
                                           @FieldMap Map<String, String> body);

    /**
     * GET with only the token in the query; nothing is sent in a body.
     */
    @GET("/billing/GetBalance")
    Call<BalanceResult> getBalance(@Query("access_token") String access_token);

    /**
     * Same shape as getBalance, against the history path, with its own result type.
     */
    @GET("/billing/GetHistory")
    Call<TransactionHistoryResult> getTransaction(@Query("access_token") String access_token);

    @POST("accountserver")
    Call<AccountServiceResult> getAccountService();

    /**
     * Overload with the same name and result type but a different, absolute path, and the token in
     * the query.
     */
    @POST("/user/getservices")
    Call<AccountServiceResult> getAccountService(@Query("access_token") String access_token);

    /**
     * Credentials in the query and only the username in the form body; Gson parses the reply into
     * SaltResult.
     */
    @FormUrlEncoded
    @POST("/authentication/salt")
    Call<SaltResult> getSalt(@Query("client_id") String client_id,
                             @Query("client_secret") String client_secret,
                             @Field("username") String username);

    /**
     * CardType is an int and transId a long, both sent as decimal text; Amount and Quantity are
     * strings, so they go out exactly as passed with no numeric check here.
     */
    @FormUrlEncoded
    @POST("/billing/BuyCard")
    Call<BuyCardResult> buyCard(@Query("access_token") String access_token,
                                @Field("client_id") String client_id,
                                @Field("client_secret") String client_secret,
                                @Field("AccountName") String accountName,
                                @Field("MoneyPartner") String moneyPartner,
                                @Field("Amount") String amount,
                                @Field("Quantity") String quantity,
                                @Field("CardType") int cardType,
                                @Field("transId") long transId,
                                @Field("roleid") String roleId,
                                @Field("characterName") String characterName,
                                @Field("serverid") String serverId,
                                @Field("serverName") String serverName,
                                @Field("packetprice") String packetPrice,
                                @Field("extradata") String extraData,
                                @Field("UserAgent") String userAgent,
                                @Field("channelId") String channelId,
                                @Field("RefCode") String refCode,
                                @Field("Agent") String agent,
                                @Field("Platform") String platform);

    /**
     * Field for field the same as useCardAndTopup; only the path differs, and both reply with
     * CardActiveResult.
     */
    @FormUrlEncoded
    @POST("/billing/UseCard")
    Call<CardActiveResult> useCard(@Query("access_token") String access_token,
                                   @Field("client_id") String client_id,
                                   @Field("client_secret") String client_secret,
                                   @Field("AccountName") String accountName,
                                   @Field("CardCode") String cardCode,
                                   @Field("CardSerial") String cardSerial,
                                   @Field("CardType") int cardType,
                                   @Field("transId") long transId,
                                   @Field("roleid") String roleId,
                                   @Field("characterName") String characterName,
                                   @Field("serverid") String serverId,
                                   @Field("serverName") String serverName,
                                   @Field("packetprice") String packetPrice,
                                   @Field("extradata") String extraData,
                                   @Field("UserAgent") String userAgent,
                                   @Field("channelId") String channelId,
                                   @Field("RefCode") String refCode,
                                   @Field("Agent") String agent,
                                   @Field("Platform") String platform);

    /**
     * Shares useCard's fields and their order, so the two differ by path alone.
     */
    @FormUrlEncoded
    @POST("/billing/UseCardAndTopup")
    Call<CardActiveResult> useCardAndTopup(@Query("access_token") String access_token,
                                           @Field("client_id") String client_id,
                                           @Field("client_secret") String client_secret,
                                           @Field("AccountName") String accountName,
                                           @Field("CardCode") String cardCode,
                                           @Field("CardSerial") String cardSerial,
                                           @Field("CardType") int cardType,
                                           @Field("transId") long transId,
                                           @Field("roleid") String roleId,
                                           @Field("characterName") String characterName,
                                           @Field("serverid") String serverId,
                                           @Field("serverName") String serverName,
                                           @Field("packetprice") String packetPrice,
                                           @Field("extradata") String extraData,
                                           @Field("UserAgent") String userAgent,
                                           @Field("channelId") String channelId,
                                           @Field("RefCode") String refCode,
                                           @Field("Agent") String agent,
                                           @Field("Platform") String platform);

    /**
     * Largest form here. myg_logaction and IAPType are ints. The store's purchase token, JSON and
     * signature go as iaptoken, iapjson and iapsignature, and form encoding escapes characters
     * such as & or + inside them so they arrive intact.
     */
    @FormUrlEncoded
    @POST("/billing/InputIAP")
    Call<PaymentResult> sendDataInAppPurchase(@Query("access_token") String access_token,
                                                @Field("client_id") String client_id,
                                                @Field("client_secret") String client_secret,
                                                @Field("myg_logaction") int myGLogAction,
                                                @Field("AccountName") String accountName,
                                                @Field("IAPType") int iapType,
                                                @Field("OrderId") String orderId,
                                                @Field("ProductId") String productId,
                                                @Field("PacketName") String packetName,
                                                @Field("PartnerUser") String partnerUser,
                                                @Field("PartnerAmount") String partnerAmount,
                                                @Field("PartnerCurrency") String partnerCurrency,
                                                @Field("PurchaseTime") String purchaseTime,
                                                @Field("iaptoken") String purchaseToken,
                                                @Field("iapjson") String purchaseJsonData,
                                                @Field("iapsignature") String purchaseSignature,
                                                @Field("roleid") String roleId,
                                                @Field("characterName") String characterName,
                                                @Field("serverid") String serverId,
                                                @Field("serverName") String serverName,
                                                @Field("packetprice") String packetPrice,
                                                @Field("extradata") String extraData,
                                                @Field("UserAgent") String userAgent,
                                                @Field("channelId") String channelId,
                                                @Field("RefCode") String refCode,
                                                @Field("Agent") String agent,
                                                @Field("Platform") String platform);
}
