/*
 * Drives the band library's command and data paths end to end: each test builds a BandLink,
 * usually already bound, queues the band's answers with reply() or sends them unasked with push(),
 * then calls a link.core method and blocks in await() on an AtomicReference that the callback
 * fills. The bytes the host wrote are read back through lastPayload(), frames() or otaWrites() and
 * compared with the expected encoding. Replies must be queued before the command is issued,
 * because the band answers from its queue as each frame arrives, and a command with nothing queued
 * is left to time out. The firmware-update tests build a real zip package on disk and follow each
 * DFU manager's listener up to its setup-finished status.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;

import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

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

    /**
     * Builds a byte array from int literals; each value is cast down to its low 8 bits, so 0xAA is
     * stored as -86, which keeps the expected arrays below readable in unsigned hex.
     */
    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    @Test
    public void scanFindsTheAdvertisingBand() {
        // A fresh, unbound link, so the scan result comes from advertising alone and the status
        // afterwards is the disconnected one.
        BandLink link = new BandLink();
        AtomicReference<String> got = new AtomicReference<>();
        BluetoothAdapter.LeScanCallback cb = (device, rssi, record) -> got.set(device.getAddress() + "/" + device.getName() + "/" + rssi);
        assertTrue(link.core.startScanBleDev(cb));
        // The band must not advertise until a scan callback is registered on the default adapter;
        // an advertisement sent earlier would reach no one and await() would get nothing.
        org.junit.Assert.assertTrue(com.drarolia.metroshare.AppHarness.waitFor(
                () -> !org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 20000));
        link.band.advertise(-60, b(2, 1, 6));
        assertEquals(BandLink.MAC + "/BSBand/-60", await(got));
        link.core.stopScanBleDev();
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED, link.core.getDeviceStatus());
    }

    @Test
    public void connectBindBatteryAndDisconnect() {
        // bound() brings the link to the bound state, so the device type, manufacturer ID and the
        // frames written while binding can be checked straight away.
        BandLink link = new BandLink().bound();
        assertEquals(0x0102, link.devFunc.getDeviceType());
        assertEquals(9, link.devFunc.manufacturerID);
        // the binding frame: normal command param3 5, payload 0x02 + the 6 digits + key
        byte[] bind = link.band.frames().get(1);
        // The frame header is eight bytes, so byte 5 carries the command parameter and byte 9 is
        // the second payload byte, which is the first binding digit after the 0x02 marker.
        assertEquals(0x05, bind[5]);
        assertEquals('1', bind[9]);

        // battery: [AA 08 00 cs] → the band's alarm packet AA 88 0D … with battery 87
        link.band.reply(ok(withSum(0xAA, 0x88, 0x0D, 0x07, 0x30, 0x81, 9, 18, 60, 0x9F, 87, 0, 0, 0, 0, 0)));
        AtomicReference<String> got = new AtomicReference<>();
        // The alarm reply was queued above, so it answers this request; the callback reports the
        // status and the battery byte, 87, taken from that packet.
        link.core.getAlarm(true, (status, info) -> got.set(status + ":" + (info == null ? null : info.getBattery())));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:87", await(got));
        // The last byte is the checksum, the sum of the earlier bytes modulo 256: 0xAA + 0x08 +
        // 0x00 = 0xB2.
        assertArrayEquals(b(0xAA, 0x08, 0x00, 0xB2), link.lastPayload());

        // a scan while bound: once it has searched, stopping it gives the bound state back (the band is a connected device)
        assertTrue(link.core.startScanBleDev((d, rssi, record) -> { }));
        // The private cmdState field is read by reflection until it shows STATUS_SEARCHING; a stop
        // issued before the search begins would test a different path, and the bound state might
        // not be restored.
        assertTrue(com.drarolia.metroshare.AppHarness.waitFor(() -> (int) org.robolectric.util.ReflectionHelpers.getField(link.core, "cmdState")
                == BSBandCore.STATUS_SEARCHING, 20000));
        link.core.stopScanBleDev();
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED, link.core.getDeviceStatus());

        assertTrue(link.core.disconnectDevice());
        // Disconnection is reported asynchronously through the link's event log, so the status is
        // only checked after "disconnect" has appeared there.
        assertTrue(com.drarolia.metroshare.AppHarness.waitFor(() -> link.events.get().contains("disconnect"), 20000));
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED, link.core.getDeviceStatus());
    }

    @Test
    public void timeAndUserInfo() {
        // The default zone is set before binding so that setDeviceTimeWithZone sends a known
        // offset of +8 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        BandLink link = new BandLink().bound();
        link.band.reply(ok(0x32, 0x01, 0x00));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.setDeviceTimeWithZone(s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        byte[] p = link.lastPayload();
        assertEquals(0x32, p[0]);
        assertEquals(0x01, p[1]);
        // Bytes 6 to 9 of the payload hold the zone offset in seconds, big-endian: 8 × 3600 =
        // 28800 = 0x00007080.
        assertArrayEquals(b(0, 0, 0x70, 0x80), java.util.Arrays.copyOfRange(p, 6, 10)); // 8 h = 28800 s

        // the band's clock: 2026-12-10 12:00:00 UTC, zone -5 h
        long t = 1796904000L;
        // The time is four big-endian bytes in seconds, followed by the zone offset as a signed
        // 32-bit count of seconds: 0xFFFFB9B0 = -18000 s = -5 h, which the callback receives as
        // -18,000,000 ms of raw offset.
        link.band.reply(ok(0x32, 0x81, (int) (t >> 24), (int) (t >> 16), (int) (t >> 8), (int) t, 0xFF, 0xFF, 0xB9, 0xB0));
        got.set(null);
        link.core.getDeviceTimeWithZone((s, millis, zone) -> got.set(s.name() + ":" + millis + ":" + zone.getRawOffset()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:" + t * 1000 + ":" + (-5 * 3600 * 1000), await(got));

        link.band.reply(ok(0xAA, 0x85, 0x0E));
        got.set(null);
        // Height 175 cm, weight 70 kg, age 30, male; the two trailing values, 70 and 90, are
        // passed through into the payload unchanged.
        link.core.setUserInfo(new BSUserInfo(175, 70, 30, BSUserInfo.SEX_MALE, 70, 90), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        p = link.lastPayload();
        // Only the first nine bytes are compared: the 0xAA 0x05 command, the length 14 (0x0E),
        // then the six fields, with SEX_MALE encoded as 1.
        assertArrayEquals(b(0xAA, 0x05, 14, 175, 70, 30, 1, 70, 90), java.util.Arrays.copyOf(p, 9));

        // In the getUserInfo reply the first four fields after the length are height, weight, age
        // and sex, read as 160, 55, 28 and 2; the bytes that follow are not checked.
        link.band.reply(ok(0xAA, 0x87, 0x0E, 160, 55, 28, 2, 60, 80, 60, 50, 1, 23, 112, 255, 10, 0, 0));
        got.set(null);
        link.core.getUserInfo((s, u) -> got.set(s.name() + ":" + u.getmHeight_cm() + "/" + u.getmWeight_kg() + "/" + u.getmAge() + "/" + u.getmSex()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:160/55/28/2", await(got));
    }

    @Test
    public void alarmsAndStepGoal() {
        BandLink link = new BandLink().bound();
        // Seven repeat flags in Monday-first order, with only the first five set.
        boolean[] workdays = {true, true, true, true, true, false, false};
        link.band.reply(ok(0x3F, 0x0C, 0x00));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.setMultipleSleepAlarm(1, new BSSleepAlarm(true, 7, 45, workdays), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // The hour and minute go as BCD, so 7:45 becomes 0x07 0x45. The last byte is the repeat
        // mask, bits 0 to 4 for the five weekdays, with bit 7 set because the alarm is on: 0x80 |
        // 0x1F.
        assertArrayEquals(b(0x3F, 0x0C, 1, 0x07, 0x45, 0x80 | 0x1F), link.lastPayload());

        // Reading the same layout back: 0x22 0x30 is 22:30, and the mask 0x60 sets only bits 5 and
        // 6, the last two days, with bit 7 clear, so the alarm is reported as off.
        link.band.reply(ok(0x3F, 0x8C, 2, 0x22, 0x30, 0x60));
        got.set(null);
        link.core.getMultipleSleepAlarm(2, (s, i, a) -> got.set(s.name() + ":" + i + ":" + a.getmSleepAlarmHour() + ":"
                + a.getmSleepAlarmMinute() + ":" + a.isSleepAlarmOpen() + ":" + java.util.Arrays.toString(a.getmSleepAlarmRepeat_week())));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:2:22:30:false:[false, false, false, false, false, true, true]", await(got));

        link.band.reply(ok(0x3F, 0x21, 0x00));
        got.set(null);
        link.core.setSportsTargetAlarm(true, 12000, s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // The on flag, then the goal as a four-byte big-endian value: 12000 = 0x00002EE0.
        assertArrayEquals(b(0x3F, 0x21, 1, 0, 0, 0x2E, 0xE0), link.lastPayload());

        // The same layout in the reply: on, and 0x00002710 = 10000 steps.
        link.band.reply(ok(0x3F, 0xA1, 1, 0, 0, 0x27, 0x10));
        got.set(null);
        link.core.getSportsTargetAlarm((s, on, steps) -> got.set(s.name() + ":" + on + ":" + steps));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:10000", await(got));
    }

    @Test
    public void rawCommandAsTheRemindServiceSendsIt() {
        BandLink link = new BandLink().bound();
        // sendCmd takes a boxed byte list, as a caller outside the core builds it, and sends the
        // bytes unchanged.
        ArrayList<Byte> cmd = new ArrayList<>();
        for (byte x : b(0x52, 0x20, 0x05, 3, 'a', 'b', 'c')) {
            cmd.add(x);
        }
        link.band.reply(ok(0x52, 0xA0, 0x00));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.sendCmd(cmd, (s, reply) -> got.set(s.name() + ":" + reply));
        // The callback receives the band's raw reply as signed bytes: 0x52 0xA0 0x00 prints as
        // [82, -96, 0].
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:[82, -96, 0]", await(got));
        assertArrayEquals(b(0x52, 0x20, 0x05, 3, 'a', 'b', 'c'), link.lastPayload());
        // The frame written for a raw command begins with 0x01 0x00 and carries the parameter 0x04
        // at byte 5, where the binding frame carried 0x05.
        byte[] f = link.band.frames().get(link.band.frames().size() - 1);
        assertArrayEquals(b(0x01, 0x00), java.util.Arrays.copyOf(f, 2));
        assertEquals(0x04, f[5]);

        // a band that does not answer: the command times out
        got.set(null);
        // No reply is queued, so the band stays silent and the core's own timeout produces
        // CMD_STATUS_CMD_TIMEOUT.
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
        // Enabled, then the start and stop times as BCD: 22:30 becomes 0x22 0x30 and 7:00 becomes
        // 0x07 0x00.
        assertArrayEquals(b(0x3F, 0x30, 1, 0x22, 0x30, 0x07, 0x00), link.lastPayload());

        // 0x23 0x15 to 0x06 0x45 decodes as 23:15 to 6:45, with the leading 1 as the enabled flag.
        link.band.reply(ok(0x3F, 0xB0, 1, 0x23, 0x15, 0x06, 0x45));
        got.set(null);
        link.core.getUndisturbedSetting((s, u) -> got.set(s.name() + ":" + u.isEnable() + ":" + u.getStartHour() + ":" + u.getStartMin()
                + ":" + u.getStopHour() + ":" + u.getStopMin()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:23:15:6:45", await(got));

        // The getRaiseAwake reply is read as the open flag followed by BCD times: 0x08 gives start
        // hour 8, and 0x21 0x30 gives end 21:30.
        link.band.reply(ok(0x3F, 0x8B, 1, 0x08, 0x00, 0x21, 0x30));
        got.set(null);
        link.core.getRaiseAwake((s, r) -> got.set(s.name() + ":" + r.isOpen() + ":" + r.getmStartHour() + ":" + r.getmEndHour() + ":" + r.getmEndMin()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:8:21:30", await(got));

        // screens shown on the band: type 1, screens 0 and 2 on, 1 off, as two 64-bit big-endian masks
        link.band.reply(ok(0x3F, 0x0D, 0x00));
        got.set(null);
        link.core.setDisplaySelection(new BSDeviceDisplay(1, new BSDeviceDisplay.ScreenDisplay[]{new BSDeviceDisplay.ScreenDisplay(0, true),
                new BSDeviceDisplay.ScreenDisplay(1, false), new BSDeviceDisplay.ScreenDisplay(2, true)}), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // The mask of screens turned on has bits 0 and 2 set, which is 5; the mask of screens
        // turned off has bit 1 set, which is 2. Each mask is 8 bytes, most significant byte first.
        assertArrayEquals(b(0x3F, 0x0D, 1, 0, 0, 0, 0, 0, 0, 0, 0x05, 0, 0, 0, 0, 0, 0, 0, 0x02), link.lastPayload());
        // Here the on mask is 0x80…01, so bits 63 and 0 are set, and the off mask 0x02 sets bit 1;
        // the result lists the screens by index as 0+, 1-, 63+, with screen type 2.
        link.band.reply(ok(0x3F, 0x8D, 2, 0x80, 0, 0, 0, 0, 0, 0, 0x01, 0, 0, 0, 0, 0, 0, 0, 0x02));
        got.set(null);
        link.core.getDisplaySelection((s, d) -> {
            StringBuilder sb = new StringBuilder(s.name() + ":" + d.getmScreenType());
            for (BSDeviceDisplay.ScreenDisplay sd : d.getmDisplays()) {
                sb.append(':').append(sd.getIndex()).append(sd.isEnable() ? "+" : "-");
            }
            got.set(sb.toString());
        });
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:2:0+:1-:63+", await(got));

        link.band.reply(ok(0x52, 0x90, 0x00));
        got.set(null);
        link.core.setCustomizedWord("早安", java.nio.charset.Charset.forName("UTF-8"), s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // Each of the two characters takes three bytes in UTF-8, so the length byte is 6 and the
        // encoded bytes follow it as they are.
        assertArrayEquals(b(0x52, 0x10, 6, 0xE6, 0x97, 0xA9, 0xE5, 0xAE, 0x89), link.lastPayload());

        // The single 0x01 after the command bytes is read as the enable flag.
        link.band.reply(ok(0x52, 0x11, 0x01));
        got.set(null);
        link.core.getCustomizedWordEnable((s, on) -> got.set(s.name() + ":" + on));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true", await(got));

        link.band.reply(ok(0x43, 0x84, 0x01, 0x05));
        got.set(null);
        // The reply carries 0x01, read as the on flag, then 0x05 as the mode; only the flag is
        // checked.
        link.core.getDisconnectAlarmSwitch((s, on, mode) -> got.set(s.name() + ":" + on));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true", await(got));

        // the beacon broadcast: on, every 200 × 100 ms, for 300 s, power 2, then its 9-byte id
        link.band.reply(ok(0x43, 0x81, 0x01, 0x00, 0xC8, 0x01, 0x2C, 0x02, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        got.set(null);
        // The cycle and duration are big-endian 16-bit values: 0x00C8 = 200 and 0x012C = 300. The
        // power byte follows, and the nine id bytes are passed to the callback without being
        // checked.
        link.core.getLocBroadcastSwitch((s, on, cycle, last, power, uuid) -> got.set(s.name() + ":" + on + ":" + cycle + ":" + last + ":" + power));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:200:300:2", await(got));

        link.band.reply(ok(0x32, 0x02, 0x00));
        got.set(null);
        link.core.resetDevice(s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // A reset is just the two command bytes with no payload.
        assertArrayEquals(b(0x32, 0x02), link.lastPayload());
    }

    @Test
    public void noticesAndRemoteMode() {
        BandLink link = new BandLink().bound();
        AtomicReference<String> got = new AtomicReference<>();
        link.band.reply(ok(0xBB, 0x00, 0x00));
        link.core.noticeSms(3, s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // The message count, 3, is the last payload byte, after the 0x04 type.
        assertArrayEquals(b(0xBB, 0x00, 0x00, 0x04, 3), link.lastPayload());

        // an incoming call by number: the digits go as ASCII
        link.band.reply(ok(0xBB, 0x00, 0x00));
        got.set(null);
        link.core.noticeCall("13800138000", s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        byte[] ring = link.lastPayload();
        // A call given by number uses type 0x01, and the digits make up the tail of the payload as
        // ASCII, one byte each.
        assertArrayEquals(b(0xBB, 0x00, 0x00, 0x01), java.util.Arrays.copyOf(ring, 4));
        assertEquals("13800138000", new String(java.util.Arrays.copyOfRange(ring, ring.length - 11, ring.length), java.nio.charset.StandardCharsets.US_ASCII));
        // by name: a 16-row dot matrix from the fonts (blank placeholders): 王 16 columns + L, i 8 each → 2 × 32 bytes
        link.band.reply(ok(0xBB, 0x00, 0x00));
        got.set(null);
        link.core.noticeCall("王Li", s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // Byte 6 holds the dot-matrix length: two 32-byte images make 64, and the 7-byte header
        // brings the payload to 71 bytes.
        assertArrayEquals(b(0xBB, 0x00, 0x00, 0x01, 0x00, 0x04, 64), java.util.Arrays.copyOf(link.lastPayload(), 7));
        assertEquals(71, link.lastPayload().length);

        link.band.reply(ok(0x3A, 0x87, 0x01));
        got.set(null);
        // A single 0x01 in the reply makes both the call and SMS switches report true.
        link.core.requestAncsSwitch((s, call, sms) -> got.set(s.name() + ":" + call + ":" + sms));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:true:true", await(got));

        // camera shutter: enter remote mode, a key press on the band, other commands refused, exit
        AtomicReference<String> key = new AtomicReference<>();
        link.band.reply(ok(0x43, 0x02, 0x00));
        got.set(null);
        // Besides the result callback, enterRemoteMode takes a key listener that stays active
        // until exit; it receives the band's unsolicited key events.
        link.core.enterRemoteMode(BSRemoteMode.RemoteMode.REMOTE_MODE_PHOTO, (s, m) -> got.set(s.name()), e -> key.set(e.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // push() sends a notification without any request, unlike reply(), which only answers a
        // frame the host writes.
        link.band.push(ok(0x43, 0x03, 0x01));
        assertEquals("REMOTE_EVENT_CLICK", await(key));
        got.set(null);
        link.core.noticeSms(1, s -> got.set(s.name()));
        // No reply is queued, because the core refuses commands in remote mode by itself and never
        // writes them to the band.
        assertEquals("CMD_STATUS_IN_REMOTE_MODE", await(got));
        link.band.reply(ok(0x43, 0x02, 0x00));
        got.set(null);
        link.core.exitRemoteMode(s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
    }

    /** A downloaded firmware package: manifest.json (its application part: extra, then the image's MD5) and the image. */
    private static java.io.File firmwarePackage(String name, String extra, String entry, byte[] image) throws Exception {
        // The MD5 is written as lowercase two-digit hex, which is the form placed into the
        // manifest's firmware_md5 field.
        StringBuilder md5 = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(image)) {
            md5.append(String.format("%02x", x & 0xFF));
        }
        // The zip goes under the app's external files directory, where the DFU managers are handed
        // the file.
        java.io.File zip = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(""), name);
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("manifest.json"));
            // extra is placed inside the application object ahead of init_packet_data, so a caller
            // can add fields such as bin_file; the entry written next is the image under the given
            // name.
            z.write(("{\"manifest\":{\"application\":{" + extra + "\"init_packet_data\":{\"firmware_md5\":\"" + md5 + "\"}}}}").getBytes("UTF-8"));
            z.putNextEntry(new java.util.zip.ZipEntry(entry));
            z.write(image);
        }
        return zip;
    }

    /** A DFU listener: got is the error, or the statuses and progress seen up to the first setup finished. */
    private static BSDfuBaseManager.OnDfuManagerListener untilSetupFinished(AtomicReference<String> got) {
        // A StringBuffer, because the DFU callbacks can run on a thread other than the test's.
        StringBuffer seen = new StringBuffer();
        return new BSDfuBaseManager.OnDfuManagerListener() {
            @Override
            public void onDfuOccurError(EnumDfuErr err) {
                // An error overwrites whatever got already holds, so a failure is reported even
                // after setup has finished.
                got.set(err.name());
            }

            @Override
            public void onDfuStatusChanged(EnumDfuStatus status) {
                seen.append(status.name()).append(';');
                if (status == EnumDfuStatus.DFU_STATUS_SETUP_FINISH) {
                    // Only the first setup-finished status publishes the trace; compareAndSet also
                    // leaves an earlier error in place.
                    got.compareAndSet(null, seen.toString());
                }
            }

            @Override
            public void onDfuProgress(int progress) {
                // Progress values are interleaved with the statuses, so their order relative to
                // the status changes is checked too.
                seen.append(progress).append(';');
            }
        };
    }

    /** A new-protocol page reply [51 82 type group item len(2) data…]. */
    private static byte[] page(int type, byte[] data) {
        // Seven header bytes: command, type, the group and item bytes (left at 0), and a two-byte
        // big-endian length.
        byte[] p = new byte[7 + data.length];
        p[0] = 0x51;
        p[1] = (byte) 0x82;
        p[2] = (byte) type;
        p[5] = (byte) (data.length >> 8);
        p[6] = (byte) data.length;
        System.arraycopy(data, 0, p, 7, data.length);
        // Wrapped as a band frame with parameter 0x01, the same way as the raw page data the band
        // sends.
        return BandLink.frame(0x01, 0, 0, p);
    }

    @Test
    public void sportsAndSleepDataNewProtocol() {
        BandLink link = new BandLink().bound();
        // two sports records of 16 bytes: 09:00 walk 30 min 2400 steps 96.5 kcal 1800 m; 18:00 run 20 min 3000 steps
        long t1 = Night.start().getTimeInMillis() / 1000 - 12 * 3600, t2 = t1 + 9 * 3600;
        // Each record is time (4), duration in seconds (2), type (2), steps (4), kcal × 10 (2) and
        // metres (2), which gives 16 bytes; the second record starts 9 h = 32400 s after the
        // first.
        byte[] sports = new byte[32];
        java.nio.ByteBuffer.wrap(sports).putInt((int) t1).putShort((short) 1800).putShort((short) 1).putInt(2400).putShort((short) 965).putShort((short) 1800)
                .putInt((int) t2).putShort((short) 1200).putShort((short) 2).putInt(3000).putShort((short) 1500).putShort((short) 2600);
        // The first reply gives the total size, 0x0020 = 32 bytes. One page carries both records,
        // and an empty page ends the transfer.
        link.band.reply(ok(0x51, 0x81, 0x01, 0, 32, 0), page(1, sports), page(1, new byte[0]));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.getSportsDataAsync(true, (s, list) -> {
            StringBuilder sb = new StringBuilder(s.name());
            for (BSSportsData d : list) {
                sb.append(';').append(d.getTimestamp() / 1000 - t1).append('/').append(d.getDuration() / 60000).append('/').append(d.getType())
                        .append('/').append(d.getQuantity()).append('/').append(d.getkCalorie()).append('/').append(d.getDistance_m());
            }
            got.set(sb.toString());
        });
        // 1800 s is 30 minutes and 965 tenths is 96.5 kcal; the second record gives 1200 s = 20
        // minutes and 1500 → 150.0 kcal, at offset 32400.
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED;0/30/SPORTS_TYPE_WALK/2400/96.5/1800;32400/20/SPORTS_TYPE_RUN/3000/150.0/2600", await(got));
        // The request echoes the type and the 0x0020 size from the size reply.
        assertArrayEquals(b(0x51, 0x02, 0x01, 0, 32), link.lastPayload());

        // the night, one sample each 2 minutes: [start (4)] then (posture << 12 | quantity) per sample
        java.util.Calendar c = Night.start();
        java.io.ByteArrayOutputStream night = new java.io.ByteArrayOutputStream();
        // The start time in seconds, big-endian, ahead of the samples.
        night.write((int) (c.getTimeInMillis() / 1000 >> 24));
        night.write((int) (c.getTimeInMillis() / 1000 >> 16));
        night.write((int) (c.getTimeInMillis() / 1000 >> 8));
        night.write((int) (c.getTimeInMillis() / 1000));
        // 330 samples two minutes apart cover 660 minutes; each sample is the posture in the top 4
        // bits and the quantity in the low 12.
        for (int i = 0; i < 330; i++, c.add(java.util.Calendar.MINUTE, 2)) {
            int v = Night.posture(c, i) << 12 | Night.quantity(c, i);
            night.write(v >> 8);
            night.write(v);
        }
        byte[] data = night.toByteArray();
        // The size header is 4 + 330 × 2 = 664 bytes, split into its high and low bytes.
        link.band.reply(ok(0x51, 0x81, 0x02, data.length >> 8, data.length & 0xFF, 0), page(2, data), page(2, new byte[0]));
        got.set(null);
        link.core.getSleepDataAsync(true, (s, algo, samples) -> got.set(s.name() + ":" + samples.size() + ":"
                + Night.hm(algo.getGotoSleepPoint()) + "-" + Night.hm(algo.getGetUpPoint()) + ":" + algo.getLightSleepTime() / 60000
                + "/" + algo.getDeepSleepTime() / 60000));
        // The sleep algorithm runs on the 330 samples and yields bedtime, rise time and the light
        // and deep totals in minutes.
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:330:23:02-06:36:180/274", await(got));
    }

    @Test
    public void sportsAndSleepDataOldProtocol() {
        BandLink link = new BandLink().bound();
        // 6-byte segments, two to a 12-byte frame: FE×6, time (BCD 2026-12-09 09:10), 10-minute sports records
        // (steps, 0.1 kcal, metres); FD×6, time (BCD 2026-12-09 21:10), sleep: three 200-second quantities a segment
        java.util.List<byte[]> segs = new ArrayList<>();
        // A run of six 0xFE bytes marks the sports block; the BCD time segment follows.
        segs.add(b(0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE));
        segs.add(b(0x20, 0x26, 0x12, 0x09, 0x09, 0x10));
        // One record: steps 0x012C = 300, energy 0x0078 = 120 tenths = 12.0 kcal, distance 0x00D2
        // = 210 m.
        segs.add(b(0x01, 0x2C, 0x00, 0x78, 0x00, 0xD2));
        segs.add(b(0x00, 0x00, 0x00, 0x00, 0x00, 0x00));
        segs.add(b(0xFD, 0xFD, 0xFD, 0xFD, 0xFD, 0xFD));
        segs.add(b(0x20, 0x26, 0x12, 0x09, 0x21, 0x10));
        java.util.Calendar c = Night.start();
        // 198 quantities, three to a segment, so 66 sleep segments; each one's Night sample index
        // is its 200-second offset divided into 120-second steps.
        for (int i = 0; i < 198; i += 3) {
            byte[] seg = new byte[6];
            for (int k = 0; k < 3; k++, c.add(java.util.Calendar.SECOND, 200)) {
                int q = Night.quantity(c, (i + k) * 200 / 120);
                seg[2 * k] = (byte) (q >> 8);
                seg[2 * k + 1] = (byte) q;
            }
            segs.add(seg);
        }
        java.util.List<byte[]> replies = new ArrayList<>();
        // The count reply: segment size 12 and 72 segments / 2 = 36 frames, followed by the
        // checksum.
        replies.add(ok(withSum(0xAA, 0x8C, 0x03, 12, 0, segs.size() / 2)));
        for (int f = 0; f < segs.size() / 2; f++) {
            // Each data frame is 0xAA 0x91, the length 12, then two 6-byte segments.
            byte[] p = new byte[15];
            p[0] = (byte) 0xAA;
            p[1] = (byte) 0x91;
            p[2] = 12;
            System.arraycopy(segs.get(2 * f), 0, p, 3, 6);
            System.arraycopy(segs.get(2 * f + 1), 0, p, 9, 6);
            replies.add(BandLink.frame(0x01, 0, 0, p));
        }
        link.band.reply(replies.toArray(new byte[0][]));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.requestHealthData((s, sports, sleep, algo) -> got.set(s.name() + ":" + sports.size() + "/" + Night.hm(sports.get(0).getTimestamp())
                + "/" + sports.get(0).getQuantity() + "/" + sports.get(0).getkCalorie() + "/" + sports.get(0).getDistance_m() + ":" + sleep.size() + ":"
                + Night.hm(algo.getGotoSleepPoint()) + "-" + Night.hm(algo.getGetUpPoint()) + ":" + algo.getLightSleepTime() / 60000
                + "/" + algo.getDeepSleepTime() / 60000));
        // The sleep list holds one entry per 200-second quantity, 198 in all, and the algorithm's
        // totals come out in whole minutes.
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:1/09:00/300/12.0/210:198:23:03-06:33:293/156", await(got));
        // the last page asked for: [AA 11 02 ack(2) cs]
        byte[] last = link.lastPayload();
        // Pages are acknowledged by index, so the last one requested is 36 - 1 = 35.
        assertEquals(segs.size() / 2 - 1, last[4]);
    }

    @Test
    public void firmwareUpdateYiChipOverTheBandLink() throws Exception {
        BandLink link = new BandLink().bound();
        // the downloaded package: manifest.json with the image's MD5, the image as one hex byte a line
        StringBuilder image = new StringBuilder();
        int sum = 0;
        // 50 image bytes, written as one two-digit hex line each, so the .dat file is 150 ASCII
        // bytes while the size sent to the band is 50; sum is the byte total used for the header.
        for (int i = 0; i < 50; i++) {
            image.append(String.format("%02X\n", (i * 37) & 0xFF));
            sum += (i * 37) & 0xFF;
        }
        byte[] dat = image.toString().getBytes("US-ASCII");
        java.io.File zip = firmwarePackage("band-258-1.4.zip", "", "YC1021_EEPROM.dat", dat);
        // the band: its DFU version, a block size of 20, then an ack for each of the 3 blocks
        link.band.reply(BandLink.frame(0xAE, 0, 0, b(1, 0)), BandLink.frame(0xAE, 0, 0, b(20, 0)),
                BandLink.frame(0xAE, 0, 0, b(0)), BandLink.frame(0xAE, 0, 0, b(0)), BandLink.frame(0xAE, 0, 0, b(0)));
        AtomicReference<String> got = new AtomicReference<>();
        // The manager takes the zip directly and talks to the band through the already bound link.
        BSYiChipDfuManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication(), zip).startDfu(untilSetupFinished(got));
        // A block size of 20 splits the 50 bytes into 20, 20 and 10, so progress reaches 40, 80
        // and 100.
        assertEquals("DFU_STATUS_PREPARING;DFU_STATUS_START_SETUP;40;80;100;DFU_STATUS_SETUP_FINISH;", await(got));
        java.util.List<byte[]> f = link.band.frames();
        // the header frame: [size LE4, sum LE4]; the blocks numbered 0, 1, 2 in the sequence bytes
        byte[] header = f.get(f.size() - 4);
        // The header frame comes four before the end (header plus three blocks) and carries the
        // size and the sum as 4-byte little-endian values from payload offset 8.
        assertArrayEquals(b(50, 0, 0, 0, sum & 0xFF, sum >> 8 & 0xFF, 0, 0), java.util.Arrays.copyOfRange(header, 8, 16));
        // Byte 3 of the last frame is the block sequence number; the third block is 2.
        assertEquals(2, f.get(f.size() - 1)[3]);
        // The last block holds the remaining 10 bytes, and the frame around it adds 9.
        assertEquals(10 + 9, f.get(f.size() - 1).length);
    }

    @Test
    public void firmwareUpdateZhuoShengOverItsOtaService() throws Exception {
        BandLink link = new BandLink().bound();
        // the downloaded package: manifest.json naming the image and its MD5; the image: a 16-byte header
        // (boot 0 and stack 0: an app update, app 1.2, code size 64 LE, CRC LE) and 64 bytes of code
        byte[] bin = new byte[16 + 64];
        // The header bytes at 4 and 5 (2, 1) are the app version, bytes 8 to 11 give the code size
        // 64 little-endian, and bytes 12 to 15 are the CRC as it is sent.
        System.arraycopy(b(0x5A, 0xA5, 0, 0, 2, 1, 0, 0, 64, 0, 0, 0, 0x78, 0x56, 0x34, 0x12), 0, bin, 0, 16);
        for (int i = 16; i < bin.length; i++) {
            bin[i] = (byte) (i * 7);
        }
        // bin_file in the manifest names the image entry, so the manager can locate app.bin inside
        // the zip.
        java.io.File zip = firmwarePackage("band-zs.zip", "\"bin_file\":\"app.bin\",", "app.bin", bin);
        AtomicReference<String> got = new AtomicReference<>();
        // as BSBandSDKManager starts it for a ZhuoSheng chip once the package is downloaded
        BSZhuoShengDfuManager dfu = BSZhuoShengDfuManager.createManager(org.robolectric.RuntimeEnvironment.getApplication());
        dfu.setDownLoadFile(zip);
        // startDfu returns false when the update cannot begin; with a valid package it returns
        // true and continues asynchronously.
        assertTrue(dfu.startDfu(untilSetupFinished(got)));
        // The 64 code bytes go in four writes, so progress moves in steps of 25 and no start-setup
        // status is reported.
        assertEquals("DFU_STATUS_PREPARING;25;50;75;100;DFU_STATUS_SETUP_FINISH;", await(got));
        // on FD02: the version packet with the band's root and stack versions, the code size; on FD01 the code
        // without its header in 20-byte writes; on FD02 the CRC
        java.util.List<byte[]> w = link.band.otaWrites();
        // One version write, one size write, four code writes (20, 20, 20, 4) and one CRC write: 7
        // in all.
        assertEquals(7, w.size());
        // The version packet carries the band's own version bytes (2, 5) followed by the image's
        // 2, 1 from header bytes 4 and 5.
        assertArrayEquals(b(0x01, 0x5A, 0xA5, 2, 5, 2, 1, 0, 0), w.get(0));
        assertArrayEquals(b(0x02, 64, 0, 0, 0), w.get(1));
        // The code is sent without its 16-byte header, so the first write is bin[16..36) and the
        // fourth is the 4-byte tail bin[76..80).
        assertArrayEquals(java.util.Arrays.copyOfRange(bin, 16, 36), w.get(2));
        assertArrayEquals(java.util.Arrays.copyOfRange(bin, 76, 80), w.get(5));
        assertArrayEquals(b(0x03, 0x78, 0x56, 0x34, 0x12), w.get(6));
    }

    @Test
    public void healthDataTodaysStepsAndClearing() {
        BandLink link = new BandLink().bound();
        // 8-byte records: time (4), type (1 heart rate, 3 blood pressure), three values
        long t = Night.start().getTimeInMillis() / 1000;
        byte[] records = new byte[16];
        // Each record is time, type, and three values: type 1 is heart rate 72, and type 3, 600 s
        // later, is blood pressure 121/79.
        java.nio.ByteBuffer.wrap(records).putInt((int) t).put(b(1, 72, 0, 0)).putInt((int) t + 600).put(b(3, 121, 79, 0));
        // Type 3 selects health data; the size reply gives 16 bytes, then one page and an empty
        // page.
        link.band.reply(ok(0x51, 0x81, 0x03, 0, 16, 0), page(3, records), page(3, new byte[0]));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.getHealthDataAsync(true, (s, h) -> got.set(s.name() + ":" + h.getHeartRateDatas().get(0).getHeartRate() + ":"
                + h.getBloodPressureDatas().get(0).getSystolicPressure() + "/" + h.getBloodPressureDatas().get(0).getDiastolicPressure()
                + ":" + (h.getBloodPressureDatas().get(0).getTimestamp() / 1000 - t)));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:72:121/79:600", await(got));

        // today's running totals: three little-endian 4-byte values
        link.band.reply(ok(0x50, 0x01, 0x10, 0x27, 0, 0, 0x40, 0x1F, 0, 0, 0x2C, 0x01, 0, 0));
        got.set(null);
        // Each total is 4 bytes little-endian: 0x2710 = 10000, 0x1F40 = 8000 and 0x012C = 300.
        link.core.requestActualSportData((s, a, b2, c) -> got.set(s.name() + ":" + a + "/" + b2 + "/" + c));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:10000/8000/300", await(got));

        link.band.reply(ok(0x51, 0x83, 0x01));
        got.set(null);
        link.core.clearDataAsync(1, s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // The clear request carries the same data type, 1, that was passed to clearDataAsync.
        assertArrayEquals(b(0x51, 0x03, 0x01), link.lastPayload());
    }

    @Test
    public void secureElementAndWeChat() {
        BandLink link = new BandLink().bound();
        // SE on: the band answers the sequence number its channel starts from; later frames count on from it
        link.band.reply(ok(0x12, 0x34));
        // switchSE blocks for up to the given milliseconds and reports success as a boolean
        // instead of through a callback.
        assertTrue(link.core.switchSE(true, 5000));
        // Bytes 4 and 5 of the frame that turns the SE on are 0x01 0x02.
        byte[] on = link.band.frames().get(link.band.frames().size() - 1);
        assertEquals(0x01, on[4]);
        assertEquals(0x02, on[5]);
        link.band.reply(ok(0x3B, 0x8F, 0x80, 0x01));
        // getAtr returns the reply bytes as a list, printed as signed values: 0x3B 0x8F 0x80 0x01
        // becomes [59, -113, -128, 1].
        assertEquals("[59, -113, -128, 1]", String.valueOf(link.core.getAtr(5000)));
        ArrayList<Byte> apdu = new ArrayList<>();
        for (byte x : b(0x00, 0xA4, 0x04, 0x00)) {
            apdu.add(x);
        }
        link.band.reply(ok(0x90, 0x00));
        assertEquals("[-112, 0]", String.valueOf(link.core.sendApdu(apdu, 5000)));
        byte[] sent = link.band.frames().get(link.band.frames().size() - 1);
        // The APDU frame's sequence bytes read 0x1236, two on from the 0x1234 the band announced,
        // because the ATR request used the sequence number in between.
        assertArrayEquals(b(0x12, 0x36, 0x01, 0x04), java.util.Arrays.copyOfRange(sent, 2, 6));
        link.band.reply(ok(0x00));
        // Turning the SE off also waits for a one-byte answer.
        assertTrue(link.core.switchSE(false, 5000));

        // WeChat: the band's address from its read characteristic, and the WeChat switch
        AtomicReference<String> got = new AtomicReference<>();
        // No reply is queued: the address is read from the band's characteristic, not through a
        // command frame.
        link.core.getWeChatAddress(addr -> got.set(java.util.Arrays.toString(addr)));
        assertEquals(java.util.Arrays.toString(b(0xC0, 0xFF, 0xEE, 0x00, 0x00, 0x01)), await(got));
        link.band.reply(ok(0x3F, 0x05, 0x01));
        got.set(null);
        // Only onSwitchWeChat fills got; the check callback is left empty because only the switch
        // is exercised here.
        link.core.switchWeChat(true, new com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener() {
            @Override
            public void onSwitchWeChat(boolean ok, boolean on) {
                got.set(ok + ":" + on);
            }

            @Override
            public void onCheckWeChatSwitch(boolean ok, boolean on) {
            }
        });
        assertEquals("true:true", await(got));
    }

    /**
     * Host stand-in: a worker thread's SystemClock.sleep waits in real time, as on a phone (Robolectric's moves the
     * simulated clock at once, so the manager's 20-second search ran out before or after the scan began, by chance).
     */
    @Implements(SystemClock.class)
    public static class WorkerSleep extends ShadowPausedSystemClock {
        /**
         * Sleeps on the main looper keep Robolectric's paused-clock behaviour, so tasks posted
         * there still run in simulated time.
         */
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                try {
                    // Any other thread really sleeps, which ties the manager's search window to
                    // real time, as it runs on a phone.
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so that the worker's caller can still see
                    // the interrupt.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Test
    @Config(shadows = WorkerSleep.class)
    public void firmwareUpdateNordicAsFarAsTheHostGoes() throws Exception {
        BandLink link = new BandLink().bound();
        // the band is told to restart into its bootloader
        link.band.reply(ok(0xDF, 0xB6));
        AtomicReference<String> got = new AtomicReference<>();
        // The restart command is sent over the bound link like any other command and needs the
        // queued acknowledgement.
        link.core.changeDfuMode(s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        assertArrayEquals(b(0xDF, 0xB6, 0xDA, 0x7E, 0x12, 0x11, 0xE5, 0x8B, 0xCF), link.lastPayload());

        // the bootloader shows up as "DM000002" at the next address; the manager finds it and hands the package
        // to Nordic's DFU service (the service's own GATT transfer is beyond the host)
        com.caltevan.standinband.StandInBand boot = new com.caltevan.standinband.StandInBand("C0:FF:EE:00:00:02", "DM000002");
        // A 22-byte file is written to the path; the test only checks that this path reaches the
        // DFU service's intent.
        java.io.File zip = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(""), "nordic.zip");
        java.nio.file.Files.write(zip.toPath(), b(0x50, 0x4B, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // The manager is given the bootloader's name and address, and it must find that device by
        // scanning before it starts the service.
        BSNordicDfuManager dfu = BSNordicDfuManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication(), zip, "DM000002", "C0:FF:EE:00:00:02");
        StringBuffer seen = new StringBuffer();
        assertTrue(dfu.startDfu(new BSDfuBaseManager.OnDfuManagerListener() {
            @Override
            public void onDfuOccurError(EnumDfuErr err) {
                seen.append(err.name());
            }

            @Override
            public void onDfuStatusChanged(EnumDfuStatus status) {
                seen.append(status.name());
            }

            @Override
            public void onDfuProgress(int progress) {
            }
        }));
        // The bootloader advertises only once the manager's scan is registered, so the
        // advertisement is not lost.
        assertTrue(com.drarolia.metroshare.AppHarness.waitFor(() -> !org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter())
                .getLeScanCallbacks().isEmpty(), 20000));
        boot.advertise(-50, new byte[20]);
        AtomicReference<android.content.Intent> started = new AtomicReference<>();
        // (the service is only looked at here, not run: AppHarness.waitFor would start it)
        for (int n = 0; n < 1500 && started.get() == null; n++) {
            // Each round advances the main looper by 100 ms of simulated time and lets the worker
            // run for 10 ms of real time; 1500 rounds bound the wait.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
            // peekNextStartedService looks at the queued intent without taking it, so the loop can
            // check it again on each pass.
            started.set(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService());
        }
        assertTrue(started.get() != null);
        assertEquals(BSDfuService.class.getName(), started.get().getComponent().getClassName());
        assertEquals("C0:FF:EE:00:00:02", started.get().getStringExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), started.get().getStringExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_FILE_PATH));
        // The trace is the assertion message, so a failure shows every status the manager
        // reported, and the check requires that the device search did not fail.
        assertTrue(seen.toString(), !seen.toString().contains("CAN_NOT_FIND_DEVICE"));
    }
}
