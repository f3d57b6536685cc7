package com.caltevan.bsbandlib.net;

/**
 * 网络请求的回调接口
 */
public interface RequestCallback {
    /**
     * 请求完成
     * @param request 完成的请求
     */
    void onRequestFinished(BaseRequest request);

    /**
     * 请求出错
     * @param code 错误码
     */
    void onRequestOccurError(int code);
}
