package com.drarolia.metroshare.callback;

public interface OnResultCallback {

    /**
     * @description 带结果的回调
     * @param result 回调结果
     * @return void
     */
    public void callback(Object result);

}
