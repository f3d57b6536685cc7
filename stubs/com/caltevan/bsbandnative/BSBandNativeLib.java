/*
 * Stand-in for the smart-band SDK's native library (the JNI .so behind
 * com.caltevan.bsbandlib.sdk.BSBandJniHelper), which can't be had.
 * It returns what the native part hands to the SDK: the GATT UUIDs of the band link
 * (here the public WeChat Airsync profile: service FEE7, write FEC7, indicate FEC8,
 * read FEC9, CCC descriptor 2902), the firmware-check server URLs (hosts under .example,
 * to be answered by the stand-in server), and no licence-decryption key: the real key
 * is in the native library only, so licence files can't be decrypted here and initSDK
 * refuses every licence stream.
 */
package com.caltevan.bsbandnative;

public final class BSBandNativeLib {

    /* keys, in the order of BSBandJniHelper.BSConfigJniKey */
    public static final int KEY_AES256_KEY_SDK = 0;
    public static final int KEY_HOST_OTA_SDK = 1;
    public static final int KEY_HOST_OTA_SDK_DEBUG = 2;
    public static final int KEY_WECHAT_UUID = 3;
    public static final int KEY_SEND_UUID = 4;
    public static final int KEY_RECV_UUID = 5;
    public static final int KEY_RECV_DESCRIPTOR_UUID = 6;
    public static final int KEY_WECHAT_RECV_UUID = 7;

    private static boolean loaded = false;

    private BSBandNativeLib() {
    }

    public static synchronized boolean nativeInit() {
        loaded = true;
        return true;
    }

    public static synchronized void nativeRelease() {
        loaded = false;
    }

    public static synchronized String nativeGetConfig(int key) {
        if (!loaded) {
            return null;
        }
        switch (key) {
            case KEY_AES256_KEY_SDK:
                return null;
            case KEY_HOST_OTA_SDK:
                return "http://ota.bsband.example/api/ota";
            case KEY_HOST_OTA_SDK_DEBUG:
                return "http://ota-test.bsband.example/api/ota";
            case KEY_WECHAT_UUID:
                return "0000fee7-0000-1000-8000-00805f9b34fb";
            case KEY_SEND_UUID:
                return "0000fec7-0000-1000-8000-00805f9b34fb";
            case KEY_RECV_UUID:
                return "0000fec8-0000-1000-8000-00805f9b34fb";
            case KEY_RECV_DESCRIPTOR_UUID:
                return "00002902-0000-1000-8000-00805f9b34fb";
            case KEY_WECHAT_RECV_UUID:
                return "0000fec9-0000-1000-8000-00805f9b34fb";
            default:
                return null;
        }
    }
}
