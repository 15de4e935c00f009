/*
 * Holds fixed string names for SDK operations: login, in-app payment, sharing a photo, video or
 * link to Facebook, subscribing to or unsubscribing from a Firebase topic, and logout. Being
 * public static final Strings, they are compile-time constants.
 */
package com.zalmetec.radteamsdk.commons;

public class FunctionType {
    public static final String FUNC_LOGIN = "login";
    public static final String FUNC_PAYMENT_IAP = "pay";
    public static final String FUNC_SHARE_PHOTO_FACEBOOK = "sharePhotoToFacebook";
    public static final String FUNC_SHARE_VIDEO_FACEBOOK = "shareVideoToFacebook";
    public static final String FUNC_SHARE_LINK_FACEBOOK = "shareLinkToFacebook";
    public static final String FUNC_SUBSCRIBE_TOPIC_FIREBASE = "subscribeToTopicFirebase";
    public static final String FUNC_UNSUBSCRIBE_TOPIC_FIREBASE = "unsubscribeFromTopicFirebase";
    public static final String FUNC_LOGOUT = "logout";
}
