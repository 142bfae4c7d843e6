package com.uq.blelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store of the library, kept in SharedPreferences. initialize must run first.
 */
public final class MMKVUtils {
    private static SharedPreferences preferences;

    private MMKVUtils() {
    }

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences("blelibrary_kv", Context.MODE_PRIVATE);
    }

    public static void setParam(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored under the key.
     */
    public static String getParam(String key) {
        return preferences.getString(key, "");
    }
}
