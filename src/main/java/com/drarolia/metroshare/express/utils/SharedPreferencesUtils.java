/*
 * Stores and reads key-value settings through Android SharedPreferences. Every method reopens the
 * store with openLocalStorage, where a null name selects the app's default preferences file and
 * any other name selects a private file of that name, so reads and writes must pass the same name
 * to see the same data. Each setter creates its own editor and calls commit, which writes
 * synchronously on the calling thread and reports success. Several setter calls are therefore
 * separate commits rather than one batch.
 */
package com.drarolia.metroshare.express.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

/**
 * 操作客户端本地存储
 * 主要使用 SharedPreferences 完成
 *
 */
public class SharedPreferencesUtils {

    /**
     * 打开本地存储
     *
     * @param context 上下文
     * @param name    文件名, 默认为默认名称
     * @return SharedPreferences操作对象
     */
    public static SharedPreferences openLocalStorage(Context context, String name) {
        // A null name and a non-null name never refer to the same file, so data saved through one
        // is not visible through the other.
        if (name == null) {//使用默认配置文件
            return PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * defValue is returned only when the key is absent; if the key holds a different type,
     * SharedPreferences throws ClassCastException instead of falling back to defValue.
     */
    public static String getItem(Context context, String name, String key, String defValue) {
        return openLocalStorage(context, name).getString(key, defValue);
    }


    public static boolean setItem(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.putString(key, value);
        // commit returns true when the new value reached storage and false when the write failed.
        return editor.commit();
    }

    public static int getIntItem(Context context, String name, String key, int defValue) {
        return openLocalStorage(context, name).getInt(key, defValue);
    }

    public static boolean setIntItem(Context context, String name, String key, int value) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static long getLongItem(Context context, String name, String key, long defValue) {
        return openLocalStorage(context, name).getLong(key, defValue);
    }

    public static boolean setLongItem(Context context, String name, String key, long value) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean getBooleanItem(Context context, String name, String key, boolean defValue) {
        return openLocalStorage(context, name).getBoolean(key, defValue);
    }

    public static boolean setBooleanItem(Context context, String name, String key, boolean value) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static float getFloatItem(Context context, String name, String key, float defValue) {
        return openLocalStorage(context, name).getFloat(key, defValue);
    }

    public static boolean setFloatItem(Context context, String name, String key, float value) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * Like the other setters, this overwrites any existing value under the key, whatever its type.
     */
    public static boolean setStringSetItem(Context context, String name, String key, Set<String> value) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.putStringSet(key, value);
        return editor.commit();
    }

    /**
     * The returned set belongs to the preferences instance and should not be modified; copy it
     * before changing it.
     */
    public static Set<String> getStringSetItem(Context context, String name, String key, Set<String> defValue) {
        return openLocalStorage(context, name).getStringSet(key, defValue);
    }

    public static boolean containsItem(Context context, String name, String key) {
        return openLocalStorage(context, name).contains(key);
    }

    /**
     * Removing a key that isn't present still commits and leaves the stored data unchanged.
     */
    public static boolean removeItem(Context context, String name, String key) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Clears every key in the chosen file only, not in other named files.
     */
    public static boolean clear(Context context, String name) {
        SharedPreferences.Editor editor = openLocalStorage(context, name).edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Treat the returned map as read-only, like the string set above.
     */
    public static Map<String, ?> getAll(Context context, String name) {
        SharedPreferences sp = openLocalStorage(context, name);
        return sp.getAll();
    }

}
