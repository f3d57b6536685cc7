package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;

import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import static com.caltevan.bsbandlib.sdk.BandLink.await;
import static com.caltevan.bsbandlib.sdk.BandLink.ok;
import static com.caltevan.bsbandlib.sdk.BandLink.withSum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's jobs behind the licence, through its core as BSBandSDKManager joins it, with the stand-in band at the far end. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    @Test
    public void scanFindsTheAdvertisingBand() {
        BandLink link = new BandLink();
        AtomicReference<String> got = new AtomicReference<>();
        BluetoothAdapter.LeScanCallback cb = (device, rssi, record) -> got.set(device.getAddress() + "/" + device.getName() + "/" + rssi);
        assertTrue(link.core.startScanBleDev(cb));
        org.junit.Assert.assertTrue(com.drarolia.metroshare.AppHarness.waitFor(
                () -> !org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 5000));
        link.band.advertise(-60, b(2, 1, 6));
        assertEquals(BandLink.MAC + "/BSBand/-60", await(got));
        link.core.stopScanBleDev();
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED, link.core.getDeviceStatus());
    }

    @Test
    public void connectBindBatteryAndDisconnect() {
        BandLink link = new BandLink().bound();
        assertEquals(0x0102, link.devFunc.getDeviceType());
        assertEquals(9, link.devFunc.manufacturerID);
        // the binding frame: normal command param3 5, payload 0x02 + the 6 digits + key
        byte[] bind = link.band.frames().get(1);
        assertEquals(0x05, bind[5]);
        assertEquals('1', bind[9]);

        // battery: [AA 08 00 cs] → the band's alarm packet AA 88 0D … with battery 87
        link.band.reply(ok(withSum(0xAA, 0x88, 0x0D, 0x07, 0x30, 0x81, 9, 18, 60, 0x9F, 87, 0, 0, 0, 0, 0)));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.getAlarm(true, (status, info) -> got.set(status + ":" + (info == null ? null : info.getBattery())));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:87", await(got));
        assertArrayEquals(b(0xAA, 0x08, 0x00, 0xB2), link.lastPayload());

        assertTrue(link.core.disconnectDevice());
        assertTrue(com.drarolia.metroshare.AppHarness.waitFor(() -> link.events.get().contains("disconnect"), 5000));
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED, link.core.getDeviceStatus());
    }

    @Test
    public void timeAndUserInfo() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        BandLink link = new BandLink().bound();
        link.band.reply(ok(0x32, 0x01, 0x00));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.setDeviceTimeWithZone(s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        byte[] p = link.lastPayload();
        assertEquals(0x32, p[0]);
        assertEquals(0x01, p[1]);
        assertArrayEquals(b(0, 0, 0x70, 0x80), java.util.Arrays.copyOfRange(p, 6, 10)); // 8 h = 28800 s

        // the band's clock: 2026-12-10 12:00:00 UTC, zone -5 h
        long t = 1796904000L;
        link.band.reply(ok(0x32, 0x81, (int) (t >> 24), (int) (t >> 16), (int) (t >> 8), (int) t, 0xFF, 0xFF, 0xB9, 0xB0));
        got.set(null);
        link.core.getDeviceTimeWithZone((s, millis, zone) -> got.set(s.name() + ":" + millis + ":" + zone.getRawOffset()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:" + t * 1000 + ":" + (-5 * 3600 * 1000), await(got));

        link.band.reply(ok(0xAA, 0x85, 0x0E));
        got.set(null);
        link.core.setUserInfo(new BSUserInfo(175, 70, 30, BSUserInfo.SEX_MALE, 70, 90), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        p = link.lastPayload();
        assertArrayEquals(b(0xAA, 0x05, 14, 175, 70, 30, 1, 70, 90), java.util.Arrays.copyOf(p, 9));

        link.band.reply(ok(0xAA, 0x87, 0x0E, 160, 55, 28, 2, 60, 80, 60, 50, 1, 23, 112, 255, 10, 0, 0));
        got.set(null);
        link.core.getUserInfo((s, u) -> got.set(s.name() + ":" + u.getmHeight_cm() + "/" + u.getmWeight_kg() + "/" + u.getmAge() + "/" + u.getmSex()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:160/55/28/2", await(got));
    }

    @Test
    public void alarmsAndStepGoal() {
        BandLink link = new BandLink().bound();
        boolean[] workdays = {true, true, true, true, true, false, false};
        link.band.reply(ok(0x3F, 0x0C, 0x00));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.setMultipleSleepAlarm(1, new BSSleepAlarm(true, 7, 45, workdays), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        assertArrayEquals(b(0x3F, 0x0C, 1, 0x07, 0x45, 0x80 | 0x1F), link.lastPayload());

        link.band.reply(ok(0x3F, 0x8C, 2, 0x22, 0x30, 0x60));
        got.set(null);
        link.core.getMultipleSleepAlarm(2, (s, i, a) -> got.set(s.name() + ":" + i + ":" + a.getmSleepAlarmHour() + ":"
                + a.getmSleepAlarmMinute() + ":" + a.isSleepAlarmOpen() + ":" + java.util.Arrays.toString(a.getmSleepAlarmRepeat_week())));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:2:22:30:false:[false, false, false, false, false, true, true]", await(got));

        link.band.reply(ok(0x3F, 0x21, 0x00));
        got.set(null);
        link.core.setSportsTargetAlarm(true, 12000, s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        assertArrayEquals(b(0x3F, 0x21, 1, 0, 0, 0x2E, 0xE0), link.lastPayload());

        link.band.reply(ok(0x3F, 0xA1, 1, 0, 0, 0x27, 0x10));
        got.set(null);
        link.core.getSportsTargetAlarm((s, on, steps) -> got.set(s.name() + ":" + on + ":" + steps));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:10000", await(got));
    }

    @Test
    public void rawCommandAsTheRemindServiceSendsIt() {
        BandLink link = new BandLink().bound();
        ArrayList<Byte> cmd = new ArrayList<>();
        for (byte x : b(0x52, 0x20, 0x05, 3, 'a', 'b', 'c')) {
            cmd.add(x);
        }
        link.band.reply(ok(0x52, 0xA0, 0x00));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.sendCmd(cmd, (s, reply) -> got.set(s.name() + ":" + reply));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:[82, -96, 0]", await(got));
        assertArrayEquals(b(0x52, 0x20, 0x05, 3, 'a', 'b', 'c'), link.lastPayload());
        byte[] f = link.band.frames().get(link.band.frames().size() - 1);
        assertArrayEquals(b(0x01, 0x00), java.util.Arrays.copyOf(f, 2));
        assertEquals(0x04, f[5]);

        // a band that does not answer: the command times out
        got.set(null);
        link.core.sendCmd(cmd, (s, reply) -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_TIMEOUT", await(got));
    }

    @Test
    public void deviceSettings() {
        BandLink link = new BandLink().bound();
        AtomicReference<String> got = new AtomicReference<>();
        link.band.reply(ok(0x3F, 0x30, 0x00));
        link.core.setUndisturbedSetting(new BSUndisturbedSetting(true, 22, 30, 7, 0), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        assertArrayEquals(b(0x3F, 0x30, 1, 0x22, 0x30, 0x07, 0x00), link.lastPayload());

        link.band.reply(ok(0x3F, 0xB0, 1, 0x23, 0x15, 0x06, 0x45));
        got.set(null);
        link.core.getUndisturbedSetting((s, u) -> got.set(s.name() + ":" + u.isEnable() + ":" + u.getStartHour() + ":" + u.getStartMin()
                + ":" + u.getStopHour() + ":" + u.getStopMin()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:23:15:6:45", await(got));

        link.band.reply(ok(0x3F, 0x8B, 1, 0x08, 0x00, 0x21, 0x30));
        got.set(null);
        link.core.getRaiseAwake((s, r) -> got.set(s.name() + ":" + r.isOpen() + ":" + r.getmStartHour() + ":" + r.getmEndHour() + ":" + r.getmEndMin()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:8:21:30", await(got));

        link.band.reply(ok(0x52, 0x90, 0x00));
        got.set(null);
        link.core.setCustomizedWord("早安", java.nio.charset.Charset.forName("UTF-8"), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        assertArrayEquals(b(0x52, 0x10, 6, 0xE6, 0x97, 0xA9, 0xE5, 0xAE, 0x89), link.lastPayload());

        link.band.reply(ok(0x52, 0x11, 0x01));
        got.set(null);
        link.core.getCustomizedWordEnable((s, on) -> got.set(s.name() + ":" + on));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true", await(got));

        link.band.reply(ok(0x43, 0x84, 0x01, 0x05));
        got.set(null);
        link.core.getDisconnectAlarmSwitch((s, on, mode) -> got.set(s.name() + ":" + on));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true", await(got));

        // the beacon broadcast: on, every 200 × 100 ms, for 300 s, power 2, then its 9-byte id
        link.band.reply(ok(0x43, 0x81, 0x01, 0x00, 0xC8, 0x01, 0x2C, 0x02, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        got.set(null);
        link.core.getLocBroadcastSwitch((s, on, cycle, last, power, uuid) -> got.set(s.name() + ":" + on + ":" + cycle + ":" + last + ":" + power));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:200:300:2", await(got));

        link.band.reply(ok(0x32, 0x02, 0x00));
        got.set(null);
        link.core.resetDevice(s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        assertArrayEquals(b(0x32, 0x02), link.lastPayload());
    }

    @Test
    public void noticesAndRemoteMode() {
        BandLink link = new BandLink().bound();
        AtomicReference<String> got = new AtomicReference<>();
        link.band.reply(ok(0xBB, 0x00, 0x00));
        link.core.noticeSms(3, s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        assertArrayEquals(b(0xBB, 0x00, 0x00, 0x04, 3), link.lastPayload());

        link.band.reply(ok(0x3A, 0x87, 0x01));
        got.set(null);
        link.core.requestAncsSwitch((s, call, sms) -> got.set(s.name() + ":" + call + ":" + sms));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:true", await(got));

        // camera shutter: enter remote mode, a key press on the band, other commands refused, exit
        AtomicReference<String> key = new AtomicReference<>();
        link.band.reply(ok(0x43, 0x02, 0x00));
        got.set(null);
        link.core.enterRemoteMode(BSRemoteMode.RemoteMode.REMOTE_MODE_PHOTO, (s, m) -> got.set(s.name()), e -> key.set(e.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        link.band.push(ok(0x43, 0x03, 0x01));
        assertEquals("REMOTE_EVENT_CLICK", await(key));
        got.set(null);
        link.core.noticeSms(1, s -> got.set(s.name()));
        assertEquals("CMD_STATUS_IN_REMOTE_MODE", await(got));
        link.band.reply(ok(0x43, 0x02, 0x00));
        got.set(null);
        link.core.exitRemoteMode(s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
    }
}
