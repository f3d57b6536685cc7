package com.drarolia.metroshare.callback;

/**
 * @title 用于回调的控制器
 * @description 用于控件的点击事件回调和UI回调
 */

public interface OnCallback {
    /**
     * @description 回调
     * @return void
     */
    void callback();

}
