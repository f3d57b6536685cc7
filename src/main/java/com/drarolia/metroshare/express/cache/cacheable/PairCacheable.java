package com.drarolia.metroshare.express.cache.cacheable;

import java.io.Serializable;
import java.util.Map;

/**
 * 以key=value形式本地缓存<br/>
 * key=String类型,value=Object
 */
public interface PairCacheable extends Cacheable {
    /**
     * Retrieve all values from the preferences.
     * <p/>
     * <p>Note that you <em>must not</em> modify the collection returned
     * by this method, or alter any of its contents.  The consistency of your
     * stored data is not guaranteed if you do.
     *
     * @return Returns a map containing a list of pairs key/value representing
     * the preferences.
     * <p/>
     * return preference-key, value
     * @see #exists(String)
     */
    Map<String, ?> getAll();

    /**
     * get @code{String} preference value. this store is just string type
     *
     * @param key preference key
     * @return value with key
     * @see #exists(String)
     */
    String getString(String key);

    /**
     * Retrieve a @{@link java.io.Serializable} preference value if it exists. Throws ClassCastException if there is a
     * preference with this name that is not a @{@link java.io.Serializable}.
     *
     * @param key The name of the preference to retrieve.
     * @return Returns the preference value if it exists.  Throws
     * ClassCastException if there is a preference with this name that is not a
     * @{@link java.io.Serializable}.
     * @throws ClassCastException
     * @see #exists(String)
     */
    Serializable getSerializable(String key);

    /**
     * preference value is exists?
     *
     * @param key preference key
     * @return if preference is exists return true,otherwise return false;
     * @see #exists(String)
     */
    boolean exists(String key);

    /**
     * get @{@link Integer} preference value. this store is just Integer type
     *
     * @param key          preference key
     * @param defaultValue if key is not exists, this defaultValue will be return
     * @return value with key,or <var>defaultValue</var>.
     * @see #exists(String)
     */
    int getInt(String key, int defaultValue);

    /**
     * get @{@link Long} preference value. this store is just Long type
     *
     * @param key          preference key
     * @param defaultValue if key is not exists, this defaultValue will be return
     * @return value with key,or <var>defaultValue</var>.
     * @see #exists(String)
     */
    long getLong(String key, long defaultValue) ;

    /**
     * get @code{Float} preference value. this store is just Float type
     *
     * @param key          preference key
     * @param defaultValue if key is not exists, this defaultValue will be return
     * @return value with key,or <var>defaultValue</var>.
     * @see #exists(String)
     */
    float getFloat(String key, float defaultValue);

    /**
     * get @code{Double} preference value. this store is just Double type
     *
     * @param key          preference key
     * @param defaultValue if key is not exists, this defaultValue will be return
     * @return value with key,or <var>defaultValue</var>.
     * @see #exists(String)
     */
    double getDouble(String key, double defaultValue) ;

    /**
     * get @code{Boolean} preference value. this store is just Boolean type
     *
     * @param key          preference key
     * @param defaultValue if key is not exists, this defaultValue will be return
     * @return value with key,or <var>defaultValue</var>.
     * @see #exists(String)
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * get @code{Object} preference value.
     * this store is just string, int, boolean, float, long type.
     *
     * @param key preference key
     * @return value with key,or <var>null</var>.
     * @see #exists(String)
     */
    Object get(String key);

    /**
     * set preference value
     *
     * @param key value key
     * @param value value
     */
    void put(String key, String value);
    void put(String key, int value);
    void put(String key, long value);
    void put(String key, float value);
    void put(String key, double value);
    void put(String key, boolean value);
    void put(String key, Serializable value);
    void put(String key, Object value);

    /**
     * remove value by key
     *
     * @param key preference key
     * @return value if value is exists, return value, otherwise return <var>none</var>
     * @see #exists(String)
     */
    Object remove(String key);

    /**
     * clear all preferences
     *
     * @see #exists(String)
     */
    void clear();

}
