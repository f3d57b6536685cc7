package com.caltevan.bsbandlib.listeners;

import android.app.Activity;

/**
 * 升级过程中各种回调提示信息监听器
 */
public interface BSDfuListener {
    /**
     * DFU错误类型
     */
    enum EnumDfuErr{
        DFU_ERR_DEVICE_IN_REMOTE_MODE,
        DFU_ERR_GET_FIRMWARE_FAILED,   //获取固件失败
        DFU_ERR_SETUP_ERROR,     //DFU升级过程中出现错误
        DFU_ERR_CHANGED_UPDATE_MODE_FAILED,//切换更新模式失败
        DFU_ERR_ALREADY_UPDATING,    //正在更新
        DFU_ERR_NOT_CHECKED,         //没有检查版本
        DFU_ERR_CHECKED_OVERTIME,  //版本检测超时
        DFU_ERR_CAN_NOT_FIND_DEVICE,
        DFU_ERR_OTHER_ERROR    //其他问题
    }
    /**
     * DFU升级状态更新
     */
    enum EnumDfuStatus {
        DFU_STATUS_PREPARING,     //正在准备更新
        DFU_STATUS_SETUP_START,   //开始更新
        DFU_STATUS_SETUP_FINISH,  //更新结束
    }


    /**
     * 获取完成升级之后后所返回的Activity的类名
     * 此Activity只是升级完成后的回调函数
     * 通常是设备Connect成功以后所需要进入的界面
     *
     * @return 类型为Class的返回值
     */
    Class<? extends Activity> getRootActivityClass();
    /**
     * 在正在准备更新固件的时候，从平台获取固件的过程中出现异常的回调函数
     * 校验码错误也会触发此回调
     */
    void onDfuOccurError(EnumDfuErr err, String msg);
    /**
     * 获取固件成功进入更新准备时触发的回调函数
     * @param status 当前状态
     */
    void onDfuStatusChanged(EnumDfuStatus status);
    /**
     * 固件升级过程中的回调函数
     * @param progress 当前升级过程进度，已完成百分之几
     */
    void onDfuSetupProgress(int progress);
}
