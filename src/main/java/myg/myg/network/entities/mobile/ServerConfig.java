/*
 * Reads and writes the whole config as one Gson JSON string in SharedPref, with the save time in
 * milliseconds under a second key, and uses those two values to decide whether the cached copy is
 * stale. The SharedPref is built from the SDK's current activity, so these static calls need that
 * activity to be set. Gson matches JSON keys to field names, both in the server's answer and in
 * the stored copy, so renaming a field drops that value from configs already saved.
 */
package myg.myg.network.entities.mobile;

import android.app.Activity;

import com.google.gson.Gson;

import java.util.List;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.utils.SharedPref;

/**
 * The game's config from the config host, kept in the SDK's SharedPref with the time it was saved.
 */
public class ServerConfig {
    private static final String PREF_CONFIG = "myg_pref_server_config";
    private static final String PREF_CONFIG_TIME = "myg_pref_server_config_time";

    private TabGameConfig gameConfig;
    private Iap iap;
    private Buttons buttons;
    private boolean assistiveTouch;

    public static ServerConfig getConfig() {
        SharedPref pref = pref();
        if (pref == null) return null;
        String json = pref.getPref(PREF_CONFIG, "");
        // An empty stored string means nothing was saved yet, and the answer is null.
        return json.isEmpty() ? null : new Gson().fromJson(json, ServerConfig.class);
    }

    public static void saveConfig(ServerConfig config) {
        SharedPref pref = pref();
        pref.setPref(PREF_CONFIG, new Gson().toJson(config));
        pref.setPref(PREF_CONFIG_TIME, System.currentTimeMillis());
    }

    /**
     * True when no config is saved, or its time_expire seconds have passed since it was saved.
     */
    public static boolean isServerConfigExpired() {
        ServerConfig config = getConfig();
        if (config == null || config.getGameConfig() == null) return true;
        long savedAt = pref().getPref(PREF_CONFIG_TIME, 0L);
        // Example: a config saved at 1,000,000 ms with timeExpire 600 s expires at 1,600,000 ms,
        // and at exactly that moment it already counts as expired.
        return System.currentTimeMillis() >= savedAt + config.getGameConfig().getTimeExpire() * 1000L;
    }

    private static SharedPref pref() {
        Activity activity = MYGMobileSdk.getInstance().getActivity();
        return activity == null ? null : new SharedPref(activity);
    }

    public TabGameConfig getGameConfig() {
        return gameConfig;
    }

    public Iap getIap() {
        return iap;
    }

    public Buttons getButtons() {
        return buttons;
    }

    public boolean isAssistiveTouchEnabled() {
        return assistiveTouch;
    }

    public static class Iap {
        private List<IAPProduct> listproductId;

        public List<IAPProduct> getListproductId() {
            return listproductId;
        }
    }

    public static class Buttons {
        private Button btnGame;

        public Button getBtnGame() {
            return btnGame;
        }
    }

    public static class Button {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
