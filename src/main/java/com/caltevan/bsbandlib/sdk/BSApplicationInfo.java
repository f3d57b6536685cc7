/*
 * Holds the package name, app ID and app key of the app using the SDK. Both factory methods build
 * an instance from the running app's package name, which is found by reflection. They leave the ID
 * and key null until the setters fill them.
 */
package com.caltevan.bsbandlib.sdk;

import android.app.Application;

/**
 * 使用SDK的应用信息：包名、appId、appKey
 */
class BSApplicationInfo {
    private String packageName;
    private String appId;
    private String appKey;

    BSApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 强制牌照(BHSDK)下的应用信息。
     * 包名取当前运行的应用，牌照仍按包名校验；SDK不附带appId/appKey。
     */
    static BSApplicationInfo createSdkInfo() {
        return new BSApplicationInfo(currentPackageName());
    }

    /**
     * 强制牌照(支付)下的应用信息。
     * 包名取当前运行的应用，牌照仍按包名校验；SDK不附带appId/appKey。
     */
    static BSApplicationInfo createPaymentInfo() {
        return new BSApplicationInfo(currentPackageName());
    }

    /**
     * 当前运行应用的包名（ActivityThread.currentApplication()），取不到时返回null
     */
    private static String currentPackageName() {
        try {
            // Calls the static ActivityThread.currentApplication() by reflection because no
            // Context is passed in. Passing null to invoke works because the method is static.
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                return ((Application) app).getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when reflection throws or yields something other than an Application, so the
        // factories then build an info whose package name is null.
        return null;
    }

    String getPackageName() {
        return packageName;
    }

    String getAppId() {
        return appId;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    String getAppKey() {
        return appKey;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
