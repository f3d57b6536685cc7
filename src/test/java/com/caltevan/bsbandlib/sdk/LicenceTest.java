package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** initSDK's licence check: this app is named by no licence, so every way in is refused and no manager exists. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Every call below must return false, and none may leave a manager behind.
     */
    @Test
    public void initSdkRefusesAnAppNoLicenceNames() {
        Context ctx = RuntimeEnvironment.getApplication();
        // no licence at all, an empty one
        assertFalse(BSBandSDKManager.initSDK(ctx, null));
        assertFalse(BSBandSDKManager.initSDK(ctx, new ByteArrayInputStream(new byte[0])));
        // A null context is refused even when a non-empty stream is given.
        assertFalse(BSBandSDKManager.initSDK(null, new ByteArrayInputStream(new byte[]{1, 2, 3})));
        // a licence file: encrypted with the key only the native library holds; a plain JSON one naming this app is not a licence
        byte[] plain = ("{\"version\":1,\"platform\":\"Android\",\"desc\":\"x\",\"apps\":[{\"id\":\"" + ctx.getPackageName()
                + "\"}],\"devices\":[]}").getBytes();
        assertFalse(BSBandSDKManager.initSDK(ctx, new ByteArrayInputStream(plain)));
        // None of the refused calls above created a manager.
        assertNull(BSBandSDKManager.getSDKManager());
        // the SDK's own forced licences name their own apps (com.caltevan.bhsdk, com.allinpay.tonglianqianbao), not this one
        BSBandSDKManager.loadConfig(com.caltevan.bsbandlib.SdkConfig.LABEL_ONE); // "FORCE_BHSDK_LICENSE"
        // Each forced licence is tried with a null stream, so only the forced one can be read.
        assertFalse(BSBandSDKManager.initSDK(ctx, null));
        BSBandSDKManager.loadConfig(com.caltevan.bsbandlib.SdkConfig.LABEL_TWO); // "FORCE_TONGLIAN_LICENSE"
        assertFalse(BSBandSDKManager.initSDK(ctx, null));
        // Switching between forced licences does not create a manager either.
        assertNull(BSBandSDKManager.getSDKManager());
    }
}
