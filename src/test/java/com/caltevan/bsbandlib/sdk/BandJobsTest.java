package com.caltevan.bsbandlib.sdk;

import com.drarolia.metroshare.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's jobs behind the licence, through its core, with the stand-in band at the far end. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {

    @Test
    public void connectBindAndBattery() {
        BandLink link = new BandLink().bound();
        assertEquals(0x0102, link.devFunc.getDeviceType());
        assertEquals(9, link.devFunc.manufacturerID);
        // the binding frame: normal command param3 5, payload 0x02 + the 6 digits + key
        byte[] bind = link.band.frames().get(1);
        assertEquals(0x05, bind[5]);
        assertEquals('1', bind[9]);

        // battery: [AA 08 00 cs] → the band's alarm packet AA 88 0D … with battery 87
        link.band.reply(BandLink.ok(BandLink.withSum(0xAA, 0x88, 0x0D, 0x07, 0x30, 0x81, 9, 18, 60, 0x9F, 87, 0, 0, 0, 0, 0)));
        AtomicReference<Object> got = new AtomicReference<>();
        link.core.getAlarm(true, (status, info) -> got.set(status + ":" + (info == null ? null : info.getBattery())));
        assertTrue(AppHarness.waitFor(() -> got.get() != null, 10000));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:87", got.get());
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x08, 0x00, (byte) 0xB2}, link.lastPayload());
    }
}
