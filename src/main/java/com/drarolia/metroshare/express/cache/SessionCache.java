/*
 * In-memory key-value store with the same interface as LocalCache, backed by one synchronized
 * HashMap inside a lazily created singleton. Values keep their Java type, so the typed getters
 * simply cast them, with no prefix encoding. The contents are lost when the process ends.
 */
package com.drarolia.metroshare.express.cache;

import com.drarolia.metroshare.express.cache.cacheable.PairCacheable;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 会话缓存,只保存在内存中,进程结束后消失
 */
public class SessionCache implements PairCacheable {

	private static SessionCache sessionCache;

	/**
	 * Collections.synchronizedMap guards single calls, but iteration needs the explicit lock that
	 * getAll takes.
	 */
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

	private SessionCache() {
	}

	public static synchronized SessionCache getInstance() {
		if (sessionCache == null) {
			sessionCache = new SessionCache();
		}
		return sessionCache;
	}

	@Override
	public Map<String, ?> getAll() {
		synchronized (values) {
			// Copying iterates the map, so it runs under the map's own lock. Callers get a
			// snapshot that later puts do not change.
			return new HashMap<String, Object>(values);
		}
	}

	@Override
	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	@Override
	public Serializable getSerializable(String key) {
		// Throws ClassCastException if the stored object is not Serializable, which put(String,
		// Object) allows.
		return (Serializable) values.get(key);
	}

	@Override
	public boolean exists(String key) {
		return values.containsKey(key);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		Object value = values.get(key);
		// Casts without converting. A value stored with put(key, 5L) is a Long, so getInt on that
		// key throws ClassCastException; a key mapped to null returns defaultValue.
		return value == null ? defaultValue : (Integer) value;
	}

	@Override
	public long getLong(String key, long defaultValue) {
		Object value = values.get(key);
		return value == null ? defaultValue : (Long) value;
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		Object value = values.get(key);
		return value == null ? defaultValue : (Float) value;
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		Object value = values.get(key);
		return value == null ? defaultValue : (Double) value;
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = values.get(key);
		return value == null ? defaultValue : (Boolean) value;
	}

	@Override
	public Object get(String key) {
		return values.get(key);
	}

	@Override
	public void put(String key, String value) {
		// A null value is kept as a mapping, so exists reports true while getString returns null.
		values.put(key, value);
	}

	@Override
	public void put(String key, int value) {
		values.put(key, value);
	}

	@Override
	public void put(String key, long value) {
		values.put(key, value);
	}

	@Override
	public void put(String key, float value) {
		values.put(key, value);
	}

	@Override
	public void put(String key, double value) {
		values.put(key, value);
	}

	@Override
	public void put(String key, boolean value) {
		values.put(key, value);
	}

	@Override
	public void put(String key, Serializable value) {
		values.put(key, value);
	}

	@Override
	public void put(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public Object remove(String key) {
		return values.remove(key);
	}

	@Override
	public void clear() {
		values.clear();
	}
}
