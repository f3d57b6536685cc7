/*
 * Base for firmware-upgrade managers: it holds the context, an optional firmware package and a
 * listener slot, and defines the callbacks that report errors, status stages and percent progress.
 * Both constructors end by calling the abstract initBandCore, and subclasses supply startDfu and
 * release. Because initBandCore runs inside this constructor, a subclass's version runs before
 * that subclass's own field initializers and constructor body.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import java.io.File;

/**
 * 固件升级管理基类
 */
abstract class BSDfuBaseManager {

    /**
     * 升级过程的回调接口
     */
    interface OnDfuManagerListener {

        /**
         * 升级错误类型
         */
        enum EnumDfuErr {
            DFU_ERR_DFU_ERROR,              // 升级出错
            DFU_ERR_NO_MORE_SPACE,          // 空间不足
            DFU_ERR_DFU_PROTOCOL_ERROR,     // 升级协议错误
            DFU_ERR_FILE_IS_WRONG,          // 固件文件错误
            DFU_ERR_CAN_NOT_FIND_DEVICE,    // 找不到升级设备
            DFU_ERR_SDK_IS_DESTROIED,       // SDK已销毁
            DFU_ERR_DFU_TRANSMIT_TIMEOUT;   // 传输超时

            /**
             * The message is stored on the shared enum constant, so text set for one error stays
             * visible to every later holder of that constant until it is set again.
             */
            private String errMsg = null;

            String getErrMsg() {
                return errMsg;
            }

            void setErrMsg(String errMsg) {
                this.errMsg = errMsg;
            }
        }

        /**
         * 升级状态
         */
        enum EnumDfuStatus {
            DFU_STATUS_PREPARING,       // 正在准备
            DFU_STATUS_START_SETUP,     // 开始升级
            DFU_STATUS_SETUP_FINISH     // 升级结束
        }

        void onDfuOccurError(EnumDfuErr err);

        void onDfuStatusChanged(EnumDfuStatus status);

        void onDfuProgress(int percent);
    }

    /**
     * Computed per instance from the runtime class, so each subclass logs under its own simple
     * name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context context;
    protected BSBandCore bandCore;
    protected OnDfuManagerListener listener;

    /**
     * 固件升级包
     */
    protected File firmwarePkg;

    protected BSDfuBaseManager(Context context) {
        this(context, null);
    }

    protected BSDfuBaseManager(Context context, File firmwarePkg) {
        this.context = context;
        this.firmwarePkg = firmwarePkg;
        // This runs last, after context and firmwarePkg are assigned, so initBandCore can read
        // them; subclass fields with initializers are assigned only after it returns.
        initBandCore();
    }

    /**
     * 初始化bandCore
     */
    protected abstract void initBandCore();

    /**
     * 开始升级
     */
    protected abstract boolean startDfu(OnDfuManagerListener listener);

    /**
     * 释放资源
     */
    protected abstract void release();
}
