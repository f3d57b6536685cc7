/*
 * Wraps one private SharedPreferences file named "app_info" behind a single lazily created
 * instance, with typed put and get methods and remove by key. Each write opens a fresh editor and
 * finishes with apply, so later reads through this instance see the change at once while saving to
 * disk happens in the background.
 */
package com.drarolia.metroshare.express.languagelib;

import android.content.Context;
import android.content.SharedPreferences;

public class CommSharedUtil {

    /**
     * Created by the first getInstance call and kept for the life of the process, so any context
     * passed to later calls is ignored.
     */
    private static CommSharedUtil helper;
    private SharedPreferences sharedPreferences;
    private static final String SHARED_PATH = "app_info";

    private CommSharedUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
    }

    public static CommSharedUtil getInstance(Context context) {
        if (helper == null) {
            helper = new CommSharedUtil(context);
        }
        return helper;
    }

    public void putInt(String key, int result) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, result);
        editor.apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, the same as a stored zero; the two-argument overload lets
        // callers pick a different default.
        return sharedPreferences.getInt(key, 0);
    }

    public void putString(String key, String result) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, result);
        editor.apply();
    }

    public String getString(String key) {
        // Returns null when the key was never stored or has been removed.
        return sharedPreferences.getString(key, null);
    }

    public void putBoolean(String key, boolean result) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, result);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Takes effect like the put methods: visible to reads right away, written to disk later.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
