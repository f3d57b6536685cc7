package com.caltevan.bsbandlib.listeners;

/**
 * 当链接设备时候的回调接口
 */

public interface BSConnectDeviceListener {
    /**
     * 成功连接设备以后的回调函数
     */
    void onConnectSucceed();
    /**
     * 链接设备超时，或者无法链接设备时候的回调函数
     */
    void onFailedToConnect();
    /**
     * 与设备断开的回调函数
     */
    void onDisconnect();
    /**
     * 请求配对码的回调函数
     * 在app进行配对时候，一般固件会显示随机生成的配对码供用户输入
     * 为了校验当前设备是否是与当前app会话之间的设备，或者是为了识别新的app
     * 一般设备会要求输入配对码。若设备有此要求，则在连接设备时候，会触发此回调
     * 填入正确的配对码以后，才会真正成连接
     * @return 所输入的配对码。应为String类型
     */
    String onReuqestVerificationCode();
}
