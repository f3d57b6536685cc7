/*
 * Callback giving the status and the response bytes of a raw command.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.ArrayList;

/**
 * 发送命令的回调接口
 */
public interface BSSendCmdListener {
    void onSendCmd(EnumCmdStatus status, ArrayList<Byte> data);
}
