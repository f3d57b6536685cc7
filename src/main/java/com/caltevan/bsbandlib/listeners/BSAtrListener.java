/*
 * Callback giving the status and the ATR bytes returned asynchronously.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.ArrayList;

/**
 * ATR的回调接口
 */
public interface BSAtrListener {
    void onATR_Async(EnumCmdStatus status, ArrayList<Byte> atr);
}
