/*
 * Static getters and setters over the private "secure_preferences" file, one pair per value type;
 * each call opens the file through the given Context, and each write commits synchronously before
 * it returns. The key constants name entries that several classes share, such as the busy flag
 * CallActivity clears on hang-up and the device id WatchService sends.
 */
package com.mivilio.flame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (not the default ones that hold the profile).
 */
public class SecurePreferences {

    public static final String BUSY = "BUSY";
    public static final String ANDROID_ID = "ANDROID_ID";
    public static final String USER_ID = "USER_ID";
    public static final String IS_LOGIN = "IS_LOGIN";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
    }

    public static void setPreference(String key, String value, Context context) {
        get(context).edit().putString(key, value).commit();
    }

    public static String getPreference(String key, String defaultValue, Context context) {
        return get(context).getString(key, defaultValue);
    }

    public static void setPreferenceBoolean(String key, boolean value, Context context) {
        get(context).edit().putBoolean(key, value).commit();
    }

    /**
     * The default comes back when the key is missing; reading a key stored under another type
     * throws ClassCastException.
     */
    public static boolean getPreferenceBoolean(String key, boolean defaultValue, Context context) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void setPreferenceInt(String key, int value, Context context) {
        get(context).edit().putInt(key, value).commit();
    }

    public static int getPreferenceInt(String key, int defaultValue, Context context) {
        return get(context).getInt(key, defaultValue);
    }
}
