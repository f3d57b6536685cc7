/*
 * Callback giving the status and response APDU bytes delivered asynchronously.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.ArrayList;

/**
 * APDU的回调接口
 */
public interface BSApduListener {
    void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> apdu);
}
