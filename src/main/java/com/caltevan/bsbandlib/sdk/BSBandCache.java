/*
 * Process-wide singleton over one private SharedPreferences file, offering string reads and writes
 * by key.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK本地缓存（SharedPreferences）
 */
class BSBandCache {
    private static final String CACHE_NAME = "bsbandlib_cache";

    private static BSBandCache instance;

    private SharedPreferences preferences;

    private BSBandCache(Context context) {
        // Takes the application context, so the singleton does not keep an Activity alive. Only
        // the context from the first getInstance call is ever used.
        preferences = context.getApplicationContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    static synchronized BSBandCache getInstance(Context context) {
        if (instance == null) {
            instance = new BSBandCache(context);
        }
        return instance;
    }

    String getStringData(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    void saveStringData(String key, String value) {
        // apply() writes to disk in the background, but getStringData sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
