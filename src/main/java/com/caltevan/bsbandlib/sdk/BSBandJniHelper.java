/*
 * Singleton gate to the native library. initialize runs the native init until it succeeds once and
 * then caches that result. release undoes it, so a later initialize runs the native init again.
 * getConfigValue reads one native setting by the enum constant's position.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandnative.BSBandNativeLib;

/**
 * SDK本地库(JNI)的访问类：本地库保存连接设备的UUID、服务器地址和牌照密钥
 */
class BSBandJniHelper {

    /**
     * 本地库中的配置项
     */
    enum BSConfigJniKey {
        /**
         * The native side is queried by ordinal, so these constants must keep their order;
         * inserting or reordering one changes which value every later key reads.
         */
        CONFIG_JNI_KEY_AES256_KEY_SDK,          // 牌照文件的AES256密钥
        CONFIG_JNI_KEY_HOST_OTA_SDK,            // 固件升级服务器
        CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG,      // 固件升级测试服务器
        CONFIG_JNI_KEY_WECHAT_UUID,             // 微信服务uuid
        CONFIG_JNI_KEY_SEND_UUID,               // 发送uuid
        CONFIG_JNI_KEY_RECV_UUID,               // 接收uuid
        CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID,    // 接收的描述uuid
        CONFIG_JNI_KEY_WECHAT_RECV_UUID         // 微信服务中的替换接收uuid
    }

    private static BSBandJniHelper instance;

    private boolean initialized = false;

    private BSBandJniHelper() {
    }

    static synchronized BSBandJniHelper getInstance() {
        if (instance == null) {
            instance = new BSBandJniHelper();
        }
        return instance;
    }

    /**
     * 加载并初始化本地库
     */
    synchronized boolean initialize() {
        if (!initialized) {
            // A failed init leaves the flag false, so the next call tries again.
            initialized = BSBandNativeLib.nativeInit();
        }
        return initialized;
    }

    synchronized void release() {
        if (initialized) {
            BSBandNativeLib.nativeRelease();
            initialized = false;
        }
    }

    /**
     * 读取本地库中的配置项
     */
    String getConfigValue(BSConfigJniKey key) {
        if (key == null) {
            return null;
        }
        // Does not check the initialized flag and is not synchronized; the enum's ordinal is the
        // only thing passed to the native side.
        return BSBandNativeLib.nativeGetConfig(key.ordinal());
    }
}
