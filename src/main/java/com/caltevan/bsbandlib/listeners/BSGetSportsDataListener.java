/*
 * Callback giving the status and the list of BSSportsData records that were read.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.List;

/**
 * 获取运动数据的回调接口
 */
public interface BSGetSportsDataListener {
    void onGetSportsData(EnumCmdStatus status, List<BSSportsData> sportsDataList);
}
