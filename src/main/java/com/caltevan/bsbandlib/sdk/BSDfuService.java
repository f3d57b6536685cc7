/*
 * Nordic DFU service whose only change is pointing its notification tap at the SDK's root activity
 * class.
 */
package com.caltevan.bsbandlib.sdk;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic固件升级服务
 */
public class BSDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return BSBandSDKManager.getRootActivityClass();
    }
}
