/*
 * Lists every operation a channel implementation must supply: activity lifecycle hooks, login and
 * account actions, widget, payment and user-page screens, balance, profile and history queries,
 * logging, and in-game tracking events. All methods return void except isSupportLogout, so no
 * other call can report its outcome as a return value. ZalmetecSDKProxy holds one implementation
 * and calls these methods one-for-one from its static methods.
 */
package com.zalmetec.radteamsdk.commons;

import android.app.Activity;
import android.content.Intent;

import com.dalrolia.itc.its.utils.ItsTrackingProperty;

/**
 * The channel contract that ZalmetecSDKProxy forwards every call to. ZalmetecSDKProxy calls init right
 * after creating the implementation, so implementations may rely on init having run before any
 * other method.
 */
public interface ISdkProxy {
  public void init(Activity mainActivity);
  /**
   * Receives the host activity's request code, result code and Intent exactly as ZalmetecSDKProxy
   * gets them, with no filtering by request code.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data);
  public void onActivityPause();
  public void onActivityResume();
  public void onActivityDestroy();

  public void login();
  public void onAuth(int provider);
  public void doFastLogin();
  public void doShowLinkAccountDialog();
  public void doShowWidget();
  public void doHideWidget();
  public void doShowPaymentForm(String inputPaymentDataJSON);
  public void doShowUserPage();
  public void doGetBalance();
  public void doGetProfile();
  public void doGetTransactionHistory();
  public void doSendMygLog(int type, String content);
  public void trackingEvent(String eventName, String eventValue);
  public void logout();
  /**
   * The only method with a return value; ZalmetecSDKProxy returns this answer to its caller
   * without caching, so the channel is asked again on every call.
   */
  public boolean isSupportLogout();
  public void deleteAccount();

  public void ITS_tracking_register(String userId);
  public void ITS_tracking_login(String userId, String serverId, String characterId);
  public void ITS_tracking_createNewCharacter(String userId, String serverId, String characterId, String characterName);
  public void ITS_tracking_enterGame(String userId, String serverId, String characterId, String characterName);
  public void ITS_tracking_startTutorial(String userId, String serverId, String characterId, String tutorialId);
  public void ITS_tracking_completeTutorial(String userId, String serverId, String characterId, String tutorialId);
  /**
   * price and exchangedRate are boxed Float and may be null, while characterLevel is a primitive
   * int and always has a value.
   */
  public void ITS_tracking_checkout(String productId, String productName, String productType, String currency, String userId, String serverId, int characterLevel, String characterId, Float price, String paymentType, Float exchangedRate);
  public void ITS_tracking_purchase(String productId, String productName, String productType, String currency, String userId, String serverId, int characterLevel, String characterId, Float price, String paymentType, Float exchangedRate);
  public void ITS_tracking_levelUp(String userId, String serverId, String characterId, int level);
  public void ITS_tracking_vipUp(String userId, String serverId, String characterId, int vipLevel);
  public void ITS_tracking_useItem(String userId, String serverId, String characterId, String itemId, int ingameCurrencySpent);
  public void ITS_tracking_trackActivityResult(String userId, String serverId, String characterId, String activityName, String result);
  /**
   * ZalmetecSDKProxy builds properties from a string before calling this, so implementations
   * receive the converted object, not raw text.
   */
  public void ITS_tracking_trackCustomEvent(String eventName, ItsTrackingProperty properties);
  public void ITS_tracking_logout();
}
