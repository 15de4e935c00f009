/*
 * Exposes the SDK to Unity as static methods that forward each call to a single channel
 * implementation held in a static field. init must run first: it stores the activity, creates a
 * GosuSdkProxy and initialises it, and every other method except setUnityCallback dereferences
 * that field. setUnityCallback only sets where UnityCallbackWrapper delivers results and does not
 * depend on the channel. Most methods write a "Call ..." log line and then pass their arguments
 * through unchanged; the lifecycle hooks skip the log, and ITS_tracking_trackCustomEvent is the
 * one method that converts an argument first.
 */
package com.zalmetec.radteamsdk.main;

import android.app.Activity;
import android.content.Intent;

import com.zalmetec.radteamsdk.commons.ISdkProxy;
import com.zalmetec.radteamsdk.commons.UnityCallbackWrapper;
import com.zalmetec.radteamsdk.main.util.Logger;
import com.zalmetec.radteamsdk.main.util.Util;

public class ZalmetecSDKProxy {

    private static ZalmetecSDKProxy instance;
    private static Activity mainActivity;
    /**
     * Null until init, so any forwarding method called before init throws NullPointerException.
     */
    private static ISdkProxy channelSdkProxy;


  //#region ACTIVITY FROM ANDROID
  public static void init(Activity activity)
  {
    mainActivity = activity;
    // Calling init again replaces the channel with a fresh instance; the previous one gets no
    // further calls, lifecycle hooks included.
    channelSdkProxy = new GosuSdkProxy();
    channelSdkProxy.init(mainActivity);
  }
  //#endregion

  public static void setUnityCallback(String gameObject, String sdkCallback){
    // Touches only UnityCallbackWrapper, so it may be called before or after init, and a later
    // call retargets every result sent afterwards.
    UnityCallbackWrapper.init(gameObject, sdkCallback);
  }

  //#region ACTIVITY LIFE CYCLE
  public static void onActivityResult(int requestCode, int resultCode, Intent data) { channelSdkProxy.onActivityResult(requestCode, resultCode, data); }
  /**
   * The lifecycle hooks, onActivityResult included, forward without logging; the host activity has
   * to call them itself, since nothing in this class registers for activity events.
   */
  public static void onActivityPause() { channelSdkProxy.onActivityPause(); }
  public static void onActivityResume() { channelSdkProxy.onActivityResume(); }
  public static void onActivityDestroy() { channelSdkProxy.onActivityDestroy(); }
  //#endregion

  //#region LOGIN / LOGOUT & Social Network
  public static void login() {
    Logger.Log("Call Login");
    channelSdkProxy.login();
  }
    public static void onAuth(int provider) {
        Logger.Log("Call onAuth");
        // provider is passed through as an int with no range check in this class.
        channelSdkProxy.onAuth(provider);
    }
    public static void doFastLogin() {
        Logger.Log("Call doFastLogin");
        channelSdkProxy.doFastLogin();
    }
    public static void doShowLinkAccountDialog() {
        Logger.Log("Call doShowLinkAccountDialog");
        channelSdkProxy.doShowLinkAccountDialog();
    }
  //#endregion

    //#region UI / PAYMENTS SDK
    public static void doShowWidget(){
        Logger.Log("Call doShowWidget");
        channelSdkProxy.doShowWidget();
    }
    public static void doHideWidget(){
        Logger.Log("Call doHideWidget");
        channelSdkProxy.doHideWidget();
    }
    public static void doShowPaymentForm(String inputPaymentDataJSON){
        Logger.Log("Call doShowPaymentForm");
        // The JSON text is forwarded as a string; this method neither parses nor validates it.
        channelSdkProxy.doShowPaymentForm(inputPaymentDataJSON);
    }
    public static void doShowUserPage(){
        Logger.Log("Call doShowUserPage");
        channelSdkProxy.doShowUserPage();
    }
    public static void doGetBalance(){
        Logger.Log("Call doGetBalance");
        channelSdkProxy.doGetBalance();
    }
    public static void doGetProfile(){
        Logger.Log("Call doGetProfile");
        channelSdkProxy.doGetProfile();
    }
    public static void doGetTransactionHistory(){
        Logger.Log("Call doGetTransactionHistory");
        channelSdkProxy.doGetTransactionHistory();
    }
    //#endregion

    //#region SEND LOG
    public static void doSendMygLog(int type, String content){
        Logger.Log("Call doSendMygLog");
        channelSdkProxy.doSendMygLog(type, content);
    }
    /**
     * Unlike its neighbours, this method does not log.
     */
    public static void doTrackingEvent(String eventName, String eventParams){
        // eventParams becomes the channel's eventValue argument with no conversion, whereas
        // ITS_tracking_trackCustomEvent parses its string into an ItsTrackingProperty.
        channelSdkProxy.trackingEvent(eventName, eventParams);
    }
    //#endregion

    //#region INGAME TRACKING SDK
    public static void ITS_tracking_register(String userId){
        Logger.Log("Call ITS_tracking_register");
        channelSdkProxy.ITS_tracking_register(userId);
    }
    public static void ITS_tracking_login(String userId, String serverId, String characterId){
        Logger.Log("Call ITS_tracking_login");
        channelSdkProxy.ITS_tracking_login(userId, serverId, characterId);
    }
    public static void ITS_tracking_createNewCharacter(String userId, String serverId, String characterId, String characterName){
        Logger.Log("Call ITS_tracking_createNewCharacter");
        channelSdkProxy.ITS_tracking_createNewCharacter(userId, serverId, characterId, characterName);
    }
    public static void ITS_tracking_enterGame(String userId, String serverId, String characterId, String characterName){
        Logger.Log("Call ITS_tracking_enterGame");
        channelSdkProxy.ITS_tracking_enterGame(userId, serverId, characterId, characterName);
    }
    public static void ITS_tracking_startTutorial(String userId, String serverId, String characterId, String tutorialId){
        Logger.Log("Call ITS_tracking_startTutorial");
        channelSdkProxy.ITS_tracking_startTutorial(userId, serverId, characterId, tutorialId);
    }
    public static void ITS_tracking_completeTutorial(String userId, String serverId, String characterId, String tutorialId){
        Logger.Log("Call ITS_tracking_completeTutorial");
        channelSdkProxy.ITS_tracking_completeTutorial(userId, serverId, characterId, tutorialId);
    }
    public static void ITS_tracking_checkout(String productId, String productName, String productType, String currency, String userId, String serverId, int characterLevel, String characterId, Float price, String paymentType, Float exchangedRate){
        Logger.Log("Call ITS_tracking_checkout");
        // price and exchangedRate are boxed Float, so a null reaches the channel as null;
        // characterLevel is the only primitive among the numbers.
        channelSdkProxy.ITS_tracking_checkout(productId, productName, productType, currency, userId, serverId, characterLevel, characterId, price, paymentType, exchangedRate);
    }
    public static void ITS_tracking_purchase(String productId, String productName, String productType, String currency, String userId, String serverId, int characterLevel, String characterId, Float price, String paymentType, Float exchangedRate){
        Logger.Log("Call ITS_tracking_purchase");
        // Argument order matches checkout; since most neighbouring parameters are Strings,
        // swapping two of them still compiles and only shows up in the tracked data.
        channelSdkProxy.ITS_tracking_purchase(productId, productName, productType, currency, userId, serverId, characterLevel, characterId, price, paymentType, exchangedRate);
    }
    public static void ITS_tracking_levelUp(String userId, String serverId, String characterId, int level){
        Logger.Log("Call ITS_tracking_levelUp");
        channelSdkProxy.ITS_tracking_levelUp(userId, serverId, characterId, level);
    }
    public static void ITS_tracking_vipUp(String userId, String serverId, String characterId, int vipLevel){
        Logger.Log("Call ITS_tracking_vipUp");
        channelSdkProxy.ITS_tracking_vipUp(userId, serverId, characterId, vipLevel);
    }
    public static void ITS_tracking_useItem(String userId, String serverId, String characterId, String itemId, int ingameCurrencySpent){
        Logger.Log("Call ITS_tracking_useItem");
        channelSdkProxy.ITS_tracking_useItem(userId, serverId, characterId, itemId, ingameCurrencySpent);
    }
    public static void ITS_tracking_trackActivityResult(String userId, String serverId, String characterId, String activatyName, String result){
        Logger.Log("Call ITS_tracking_trackActivityResult");
        // activatyName is passed as the channel's activityName parameter.
        channelSdkProxy.ITS_tracking_trackActivityResult(userId, serverId, characterId, activatyName, result);
    }
    public static void ITS_tracking_trackCustomEvent(String eventName, String params){
        Logger.Log("Call ITS_tracking_trackCustomEvent");
        // The params string is converted by Util.parseParamsToItsTrackingProperty before
        // forwarding, so the accepted string format is decided there, not here.
        channelSdkProxy.ITS_tracking_trackCustomEvent(eventName, Util.parseParamsToItsTrackingProperty(params));
    }
    public static void ITS_tracking_logout(){
        Logger.Log("Call ITS_tracking_logout");
        channelSdkProxy.ITS_tracking_logout();
    }
    //#endregion

    public static boolean isSupportLogout(){
        Logger.Log("Call IsSupportLogout");
        // Returns the channel's answer on every call without caching it.
        return channelSdkProxy.isSupportLogout();
    }
    public static void logout(){
        Logger.Log("Call logout");
        // Does not send ITS_tracking_logout; a caller that wants both the account logout and the
        // tracking event must call each.
        channelSdkProxy.logout();
    }
    public static void deleteAccount(){
        Logger.Log("Call deleteAccount");
        // Forwards at once; no confirmation or state check happens in this class.
        channelSdkProxy.deleteAccount();
    }
}
