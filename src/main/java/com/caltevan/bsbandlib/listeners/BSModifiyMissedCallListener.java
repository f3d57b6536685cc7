/*
 * Callback reporting only the status of changing the missed call count.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 修改未接来电数的回调接口
 */
public interface BSModifiyMissedCallListener {
    void onModifiyMissedCall(EnumCmdStatus status);
}
