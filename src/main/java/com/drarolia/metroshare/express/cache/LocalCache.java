/*
 * Persistent key-value store on SharedPreferences, shared through one synchronized, lazily created
 * instance. Strings, ints, longs, floats and booleans are stored natively. Doubles and other
 * Serializable objects become prefixed strings, which getDouble and getSerializable recognise and
 * convert back. Each write calls commit, so it reaches storage before the call returns.
 */
package com.drarolia.metroshare.express.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.drarolia.metroshare.express.cache.cacheable.PairCacheable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * 本地缓存,保存在SharedPreferences中,应用重启后依然存在
 */
public class LocalCache implements PairCacheable {

	/**
	 * SharedPreferences文件名
	 */
	public static final String PREFERENCES_NAME = "express_local_cache";

	/**
	 * Serializable值的前缀(Base64编码后保存为字符串)
	 */
	private static final String SERIALIZABLE_PREFIX = "__serializable__:";

	/**
	 * double值的前缀(SharedPreferences不支持double)
	 */
	private static final String DOUBLE_PREFIX = "__double__:";

	private static LocalCache localCache;

	private SharedPreferences preferences;

	/**
	 * Uses the application context, so the cache does not keep a passed-in Activity alive.
	 */
	private LocalCache(Context context) {
		this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context matters; later calls ignore their argument and return the
	 * existing instance.
	 */
	public static synchronized LocalCache getInstance(Context context) {
		if (localCache == null) {
			localCache = new LocalCache(context);
		}
		return localCache;
	}

	@Override
	public Map<String, ?> getAll() {
		return preferences.getAll();
	}

	@Override
	public String getString(String key) {
		// Reads through getAll, so any stored type works without a ClassCastException. For
		// example, an int 7 gives "7", and a double 2.5 gives the raw "__double__:2.5".
		Object value = preferences.getAll().get(key);
		return value == null ? null : value.toString();
	}

	@Override
	public Serializable getSerializable(String key) {
		// getString throws ClassCastException when the key holds a non-string value, such as an
		// int.
		String value = preferences.getString(key, null);
		if (value == null) {
			return null;
		}
		// A plain string without the prefix is returned as is, since String is itself
		// Serializable.
		if (!value.startsWith(SERIALIZABLE_PREFIX)) {
			return value;
		}
		try {
			byte[] bytes = Base64.decode(value.substring(SERIALIZABLE_PREFIX.length()), Base64.DEFAULT);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return (Serializable) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure in decoding or deserializing, such as bad Base64 or a class that cannot
			// be found, surfaces as a ClassCastException that names the key.
			throw new ClassCastException(key + " is not a Serializable value: " + e.getMessage());
		}
	}

	@Override
	public boolean exists(String key) {
		return preferences.contains(key);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		String value = preferences.getString(key, null);
		// Only values written by put(String, double) carry the prefix. A missing key or a plain
		// string returns defaultValue, a key holding an int throws ClassCastException from
		// getString, and a stored "__double__:2.5" yields 2.5.
		if (value == null || !value.startsWith(DOUBLE_PREFIX)) {
			return defaultValue;
		}
		return Double.parseDouble(value.substring(DOUBLE_PREFIX.length()));
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	@Override
	public Object get(String key) {
		return preferences.getAll().get(key);
	}

	@Override
	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	@Override
	public void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	@Override
	public void put(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	@Override
	public void put(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	@Override
	public void put(String key, double value) {
		// A value of 2.5 is stored as "__double__:2.5", so getFloat or getInt on the same key
		// throws ClassCastException.
		preferences.edit().putString(key, DOUBLE_PREFIX + value).commit();
	}

	@Override
	public void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	@Override
	public void put(String key, Serializable value) {
		// null and String take the plain-string path, so they are never serialized. A null passed
		// on to putString removes the key.
		if (value == null || value instanceof String) {
			put(key, (String) value);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing flushes the object stream, so toByteArray sees the whole object.
			out.close();
			// NO_WRAP keeps the Base64 text on one line, and the DEFAULT decode in getSerializable
			// reads it back.
			put(key, SERIALIZABLE_PREFIX + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			// Raised, for example, when the object graph contains a field whose type is not
			// Serializable.
			throw new IllegalArgumentException(key + " can not be serialized: " + e.getMessage(), e);
		}
	}

	@Override
	public void put(String key, Object value) {
		// The order matters: String and all the boxed types are Serializable, so they must be
		// matched before the Serializable branch. Otherwise they would be stored as Base64 blobs
		// and the typed getters would no longer read them.
		if (value == null) {
			put(key, (String) null);
		} else if (value instanceof String) {
			put(key, (String) value);
		} else if (value instanceof Integer) {
			put(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			put(key, ((Long) value).longValue());
		} else if (value instanceof Float) {
			put(key, ((Float) value).floatValue());
		} else if (value instanceof Double) {
			put(key, ((Double) value).doubleValue());
		} else if (value instanceof Boolean) {
			put(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Serializable) {
			put(key, (Serializable) value);
		} else {
			// Objects that are not Serializable keep only their toString text, so they cannot be
			// read back as objects.
			put(key, value.toString());
		}
	}

	@Override
	public Object remove(String key) {
		// Captures the raw stored value first, so a double or a Serializable comes back in its
		// prefixed string form.
		Object value = get(key);
		preferences.edit().remove(key).commit();
		return value;
	}

	@Override
	public void clear() {
		// Wipes every key in this preferences file, including the access token that Cache keeps
		// here.
		preferences.edit().clear().commit();
	}
}
