/*
 * Checks the firmware-update query and the download of the package it offers, against the test
 * server that AppHarness starts. setUp starts the server, then initialises the native helper and
 * reads the OTA host from its config into url; check passes url into every request, so setUp must
 * finish first. check runs one DeviceVersionRequest and flattens whichever callback fired into a
 * single string, so each test compares a whole answer at once. The download test takes the offered
 * URL from check's output, then fetches, unpacks and verifies the package.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.net.BaseRequest;
import com.caltevan.bsbandlib.net.DeviceVersionRequest;
import com.caltevan.bsbandlib.net.RequestCallback;
import com.drarolia.metroshare.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The firmware check as BSBandSDKManager.checkDeviceFirmwareUpdate makes it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {

    private String url;

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        // Asserting here makes a failed native start fail setUp, rather than showing up later as a
        // wrong url in each test.
        assertTrue(BSBandJniHelper.getInstance().initialize());
        url = BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_HOST_OTA_SDK);
    }

    private String check(String appId, String appKey, int type, int major, int minor) {
        // The anonymous callback hands its result out through this holder; if neither callback
        // runs, check returns null.
        AtomicReference<String> got = new AtomicReference<>();
        DeviceVersionRequest req = new DeviceVersionRequest(new RequestCallback() {
            @Override
            public void onRequestFinished(BaseRequest request) {
                DeviceVersionRequest r = (DeviceVersionRequest) request;
                got.set(r.resultCode + ":" + r.beaconType + ":" + r.majorVersion + "." + r.minorVersion + ":" + r.downloadUrl);
            }

            @Override
            public void onRequestOccurError(int code) {
                got.set("error " + code);
            }
        }, appId, appKey, url, type, major, minor, "com.drarolia.metro.best");
        // run() is called on the test thread rather than started elsewhere, and got is read
        // straight afterwards, so the test relies on the callback having run by then.
        req.run();
        return got.get();
    }

    @Test
    public void aNewerFirmwareIsOffered() {
        // Type 0x0102 at version 1.3 is offered 1.4; the 258 in the answer is 0x0102 written in
        // decimal.
        assertEquals("0:258:1.4:http://ota.bsband.example/firmware/band-258-1.4.zip", check("metro-band-app", "5f0c1d2e3a4b", 0x0102, 1, 3));
    }

    @Test
    public void theServersRefusals() {
        // Each refusal changes one input from the successful call (already at 1.4, a wrong key, an
        // unknown type), and each gets its own result code.
        assertEquals("201:-1:-1.-1:", check("metro-band-app", "5f0c1d2e3a4b", 0x0102, 1, 4));
        assertEquals("107:-1:-1.-1:", check("metro-band-app", "wrong-key", 0x0102, 1, 3));
        assertEquals("502:-1:-1.-1:", check("metro-band-app", "5f0c1d2e3a4b", 0x0999, 1, 0));
    }

    @Test
    public void theOfferedPackageDownloadsWhole() throws Exception {
        // The split limit of 4 keeps the colon after "http" inside the fourth part, so the whole
        // URL survives.
        String url = check("metro-band-app", "5f0c1d2e3a4b", 0x0102, 1, 3).split(":", 4)[3];
        java.io.File dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir("");
        AtomicReference<java.io.File> file = new AtomicReference<>();
        new BSDownloadRequest(url, dir.getAbsolutePath(), true, new BSDownloadRequest.BSDownloadCallback() {
            @Override
            public void onDownloadStart(int len) {
            }

            @Override
            public void onDownloadProgress(float progress) {
            }

            @Override
            public void onDownloadError() {
            }

            @Override
            public void onDownloadFinish(java.io.File f) {
                file.set(f);
            }
        }).run();
        // Only onDownloadFinish sets file, so a null here means the download errored or never
        // finished.
        assertTrue(file.get() != null && file.get().isFile());
        // what the YiChip update checks: the image inside matches the manifest's MD5
        java.io.File content = new java.io.File(dir, "content");
        assertTrue(com.caltevan.bsbandlib.utils.FileUtil.unpackZip(file.get(), content));
        String manifest = com.caltevan.bsbandlib.utils.FileUtil.readFileStringContent(new java.io.File(content, "manifest.json"));
        String md5 = new org.json.JSONObject(manifest).getJSONObject("manifest").getJSONObject("application")
                .getJSONObject("init_packet_data").getString("firmware_md5");
        java.io.File image = new java.io.File(content, "YC1021_EEPROM.dat");
        assertTrue(com.caltevan.bsbandlib.utils.FileUtil.checkFileMD5(image, md5));
        assertEquals(36, java.nio.file.Files.readAllLines(image.toPath()).size());
    }
}
