/*
 * Wraps one private SharedPreferences file in a lazily created, process-wide singleton that offers
 * typed reads and writes by key. Each write opens an editor, stores one value and saves it with
 * apply, so later reads see it at once while the disk write runs in the background.
 */
package com.drarolia.metroshare.languagelib;

import android.content.Context;
import android.content.SharedPreferences;

public class CommSharedUtil {
	
	private static final String SHARED_PATH = "app_info";
	private SharedPreferences sharedPreferences;
	private static CommSharedUtil helper = null;

	private CommSharedUtil(Context context) {
		// The context passed to the first getInstance call opens the file; contexts passed later
		// are ignored.
		sharedPreferences = context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
	}

	public static CommSharedUtil getInstance(Context context) {
		if (helper == null) {
			helper = new CommSharedUtil(context);
		}
		return helper;
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	public int getInt(String key){
		// An absent key reads as 0, the same as a stored 0. The two-argument overload lets the
		// caller choose another default.
		return sharedPreferences.getInt(key, 0);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public String getString(String key) {
		// Returns null when the key is absent.
		return sharedPreferences.getString(key, null);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}
	
	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public void remove(String key) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.apply();
	}

}
