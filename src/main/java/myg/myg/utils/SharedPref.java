/*
 * Wraps one private SharedPreferences file, opened through the application context, with typed get
 * and set pairs. Every write goes through apply, which updates memory at once and saves to disk in
 * the background.
 */
package myg.myg.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SharedPref {
    private static final String PREF_NAME = "myg_sdk_pref";
    private final SharedPreferences mPref;

    public SharedPref(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getPref(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void setPref(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences throws ClassCastException when a key stored as a string is read through
     * this long getter, so each key must keep one type.
     */
    public long getPref(String key, long defValue) {
        return mPref.getLong(key, defValue);
    }

    public void setPref(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }
}
