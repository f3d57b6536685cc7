/*
 * Static entry point to the app's caches and access token. getInstance lazily builds one shared
 * instance that keeps the first context given. The cache getters and token methods are static and
 * delegate directly to LocalCache, SessionCache and Cache.
 */
package com.drarolia.metroshare.express.global;

import android.content.Context;

import com.drarolia.metroshare.express.application.MainApplication;
import com.drarolia.metroshare.express.cache.Cache;
import com.drarolia.metroshare.express.cache.LocalCache;
import com.drarolia.metroshare.express.cache.SessionCache;

/**
 * @ClassName: CacheManager
 */
public class CacheManager {

    private Context context;

    private static CacheManager cacheManager;

    private CacheManager(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of CacheManager class
     */
    public static synchronized CacheManager getInstance(Context context) {
        // Only the first caller's context is stored; contexts passed later are ignored.
        if (cacheManager == null) {
            cacheManager = new CacheManager(context);
        }
        return cacheManager;
    }

    /**
     * Get the instance of LocalCache class
     */
    public static synchronized LocalCache getLocalCache(Context context) {
        // A null context falls back to MainApplication.globalContext, so callers without a context
        // still get a LocalCache.
        return LocalCache.getInstance(context == null ? MainApplication.globalContext : context);
    }

    /**
     * Get the instance of SessionCache class
     */
    public static synchronized SessionCache getSessionCache() {
        return SessionCache.getInstance();
    }

    /**
     * 设置AccessToken
     */
    public static void setToken(Context context, String accessToken) {
        Cache.setToken(context, accessToken);
    }

    /**
     * @return AccessToken
     */
    public static String getToken(Context context) {
        return Cache.getToken(context);
    }

}
