/*
 * Static helpers that send GET, POST, DELETE and multipart requests through the HttpHelper
 * singleton and return the response body as a string. Most helpers start from Waiter's empty map,
 * add version fields from Waiter.setVersionInfo and then copy in the caller's parameters. The
 * 3-argument getPostJson adds no version fields, and getNetWorkJson sends no query map. A failed
 * network check returns "", a request that throws returns null, and a null parameters map throws
 * NullPointerException at keySet. errorMessage is shared static state that every helper resets to
 * null before sending.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.HttpHelper;
import com.drarolia.metroshare.common.Waiter;

import java.io.InputStream;
import java.util.Map;

public class HttpService {
    public static String errorMessage;

    public static String getGetJson(Map<String, Object> parameters,
                                    Context con, Application mApplication, String urlAddress) {
        // A null context skips the network check entirely instead of failing it.
        if (con != null && !AndroidTools.netWorkAvailable(con)) {
            return "";
        }

        String json = null;
        HttpHelper httpHelper = HttpHelper.getInstance();
        Map<String, Object> queryParas = Waiter.getEmptyIdentityHashMap();
        // 加入接口版本号
        queryParas = Waiter.setVersionInfo(queryParas, con, mApplication);
        // 把参数加入
        for (String key : parameters.keySet()) {
            // Caller parameters are copied after the version fields are added.
            queryParas.put(key, parameters.get(key));
        }
        errorMessage = null;
        try {
            json = httpHelper.sendGet(urlAddress, queryParas);
        } catch (Exception e) {
            if (con != null) {
                // A failed GET opens MainActivity. FLAG_ACTIVITY_NEW_TASK is required because the
                // context may not be an Activity, for example an application context.
                Intent intent = new Intent(con, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                con.startActivity(intent);
            }
            e.printStackTrace();
        }
        return json;

    }

    public static String getNetWorkJson(String urlAddress) {
        String json = null;
        HttpHelper httpHelper = HttpHelper.getInstance();
        errorMessage = null;
        try {
            // No version fields and no network check are used, and a null query map is passed to
            // sendGet.
            json = httpHelper.sendGet(urlAddress, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    public static String getPostJson(Map<String, Object> parameters,
                                     Context con, String urlAddress) {
        // Unlike getGetJson, this calls the network check with the context unconditionally.
        if (!AndroidTools.netWorkAvailable(con)) {
            return "";
        }
        String json = null;
        HttpHelper httpHelper = HttpHelper.getInstance();
        // This variant sends only the caller's parameters, with no version fields.
        Map<String, Object> queryParas = Waiter.getEmptyIdentityHashMap();
        // 把参数加入
        for (String key : parameters.keySet()) {
            queryParas.put(key, parameters.get(key));
        }
        errorMessage = null;
        try {
            json = httpHelper.sendPost(urlAddress, queryParas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getPostJson(Map<String, Object> parameters,
                                     Context con, Application mApplication, String urlAddress) {
        String json = null;
        HttpHelper httpHelper = HttpHelper.getInstance();
        Map<String, Object> queryParas = Waiter.getEmptyIdentityHashMap();
        // The network check comes after the map is created but before any parameters are added, so
        // no work is wasted on the "" return.
        if (!AndroidTools.netWorkAvailable(con)) {
            return "";
        }
        // 加入接口版本号
        queryParas = Waiter.setVersionInfo(queryParas, con, mApplication);
        // 把参数加入
        for (String key : parameters.keySet()) {
            queryParas.put(key, parameters.get(key));
        }
        errorMessage = null;
        try {
            json = httpHelper.sendPost(urlAddress, queryParas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    public static String getDeleteJson(Map<String, Object> parameters,
                                       Context con, Application mApplication, String urlAddress) {
        // No network check is made, so an offline call surfaces as a caught exception and returns
        // null instead of "".
        String json = null;
        HttpHelper httpHelper = HttpHelper.getInstance();
        Map<String, Object> queryParas = Waiter.getEmptyIdentityHashMap();
        // 加入接口版本号
        queryParas = Waiter.setVersionInfo(queryParas, con, mApplication);
        // 把参数加入
        for (String key : parameters.keySet()) {
            queryParas.put(key, parameters.get(key));
        }
        errorMessage = null;
        try {
            json = httpHelper.sendDelete(urlAddress, queryParas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    public static String getPostForMultipartJson(Map<String, Object> parameters, Context con,
                                                 Application mApplication, String urlAddress,
                                                 Map<String, InputStream> fileParameters) {
        String json = null;
        HttpHelper httpHelper = HttpHelper.getInstance();
        Map<String, Object> queryParas = Waiter.getEmptyIdentityHashMap();
        // 加入接口版本号
        queryParas = Waiter.setVersionInfo(queryParas, con, mApplication);
        // 把参数加入
        for (String key : parameters.keySet()) {
            queryParas.put(key, parameters.get(key));
        }
        errorMessage = null;
        try {
            // File streams are passed to sendPostForMultipart as given. This method neither checks
            // the network nor closes the streams.
            json = httpHelper.sendPostForMultipart(urlAddress, queryParas, fileParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

}
