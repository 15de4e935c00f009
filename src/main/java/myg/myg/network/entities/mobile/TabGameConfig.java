/*
 * Carries the per-game settings that arrive nested in ServerConfig: hosts and keys for sign-in and
 * tracking services, switches for login buttons, mobile verification and gift codes, and the cache
 * lifetime. Gson fills it by field name, so an absent boolean stays false, an absent number 0 and
 * an absent string null. Every member is a read-only getter, so values change only when a new
 * server response is parsed.
 */
package myg.myg.network.entities.mobile;

/**
 * The game's part of the server config: the account host (domainServer), the client secret, the sign-in and
 * tracking switches and the links the SDK's pages show. timeExpire is in seconds.
 */
public class TabGameConfig {
    private String domainServer;
    private String clientSecret;
    private String facebookAppId;
    private boolean enableAppflyer;
    private String appsflyerKey;
    private boolean enableGa;
    private String googleAnalyticsTrackingId;
    private boolean enableGgAdword;
    private String googleAdwordConversionID;
    private String googleAdwordLabel;
    private boolean enableFA;
    private String iapClientSecrets;
    private String valuePotionClientId;
    private String valuePotionSecretKey;
    private boolean fastPlayByServer;
    private boolean showLoginFacebook;
    private boolean showLoginGoogle;
    private boolean enableCloseLoginForm;
    private boolean enableCheckMobileVerify;
    private int mobileVerifyType;
    private boolean showBit;
    private String urlPageFacebook;
    private String urlGroupFacebook;
    private boolean giftCodeEnable;
    private String giftCodePackagename;
    private String giftCodeUrlStore;
    /**
     * The number of seconds the saved config stays fresh. ServerConfig.isServerConfigExpired
     * multiplies it by 1000 and adds it to the save time, so a value of 0 makes a saved config
     * expire at once.
     */
    private long timeExpire;

    public String getDomainServer() {
        return domainServer;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public boolean isEnableAppflyer() {
        return enableAppflyer;
    }

    public String getAppsflyerKey() {
        return appsflyerKey;
    }

    public boolean isEnableGa() {
        return enableGa;
    }

    public String getGoogleAnalyticsTrackingId() {
        return googleAnalyticsTrackingId;
    }

    public boolean isEnableGgAdword() {
        return enableGgAdword;
    }

    public String getGoogleAdwordConversionID() {
        return googleAdwordConversionID;
    }

    public String getGoogleAdwordLabel() {
        return googleAdwordLabel;
    }

    public boolean isEnableFA() {
        return enableFA;
    }

    public String getIapClientSecrets() {
        return iapClientSecrets;
    }

    public String getValuePotionClientId() {
        return valuePotionClientId;
    }

    public String getValuePotionSecretKey() {
        return valuePotionSecretKey;
    }

    public boolean isFastPlayByServer() {
        return fastPlayByServer;
    }

    /**
     * The login switches use get prefixes rather than is. Gson reads the fields, not these
     * getters, so the prefix matters only to callers.
     */
    public boolean getShowLoginFacebook() {
        return showLoginFacebook;
    }

    public boolean getShowLoginGoogle() {
        return showLoginGoogle;
    }

    public boolean getEnableCloseLoginForm() {
        return enableCloseLoginForm;
    }

    public boolean getEnableCheckMobileVerify() {
        return enableCheckMobileVerify;
    }

    public int getMobileVerifyType() {
        return mobileVerifyType;
    }

    public boolean isShowBit() {
        return showBit;
    }

    public String getUrlPageFacebook() {
        return urlPageFacebook;
    }

    public String getUrlGroupFacebook() {
        return urlGroupFacebook;
    }

    public boolean isGiftCodeEnable() {
        return giftCodeEnable;
    }

    public String getGiftCodePackagename() {
        return giftCodePackagename;
    }

    public String getGiftCodeUrlStore() {
        return giftCodeUrlStore;
    }

    public long getTimeExpire() {
        return timeExpire;
    }
}
