package com.caltevan.bsbandlib.sdk;

import android.Manifest;
import android.content.Context;

import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.standinband.StandInBand;
import com.drarolia.metroshare.AppHarness;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the SDK's core joined as BSBandSDKManager joins it once initSDK has accepted a licence
 * (onConnect → detectDeviceType, onCheckDevType → bindDevice), with the stand-in band at the far end.
 */
final class BandLink implements BSBandCore.BSBandInternalCallback {

    static final String MAC = "C0:FF:EE:00:00:01";
    /** device type 0x0102, version 1.3, manufacturer 9, Nordic chip, protocol flag 0, every function, 2 multiple alarms */
    static final byte[] DEV_FUNC = {0x01, 0x02, 0x01, 0x03, 0x00, 0x09, 0x00, 0x00, 0x00, 0x03, (byte) 0xFF, (byte) 0xFF, 0x02};

    final StandInBand band = new StandInBand(MAC, "BSBand");
    final BSBandCore core;
    /**
     * Each callback appends its name and a semicolon, so a test can wait for one event or check
     * the order, as in "connect;type;bind;".
     */
    final AtomicReference<String> events = new AtomicReference<>("");
    BSDevFuncManager.BSDevFunc devFunc;

    BandLink() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Android 12 and later refuse Bluetooth connect and scan calls without these runtime
        // permissions, so they are granted before the core is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // each test is a fresh start of the phone's process (the core and its cache are singletons)
        ReflectionHelpers.setStaticField(BSBandCore.class, "instance", null);
        ReflectionHelpers.setStaticField(BSBandCache.class, "instance", null);
        BSZhuoShengDfuManager.clearInstance();
        assertTrue(BSBandJniHelper.getInstance().initialize());
        core = BSBandCore.getInstance(ctx);
        assertTrue(core.init(this, BSBandCache.getInstance(ctx)));
    }

    /** Connects and binds with the band answering the device-type query and the binding. */
    BandLink bound() {
        // Both replies are queued before connecting, because onConnect starts the type query at
        // once. They are given in the order the SDK asks: first the 0xAC device-function frame,
        // then the bind acknowledgement.
        band.reply(frame(0xAC, 0, 0, DEV_FUNC), ok(0x02));
        assertTrue(core.connectDevice(new BSBluetoothDevice("BSBand", MAC)));
        // bind is reported only after the type check and the bind reply. A null device type never
        // binds, so in that case this wait runs out after 20 s.
        assertTrue(AppHarness.waitFor(() -> events.get().contains("bind"), 20000));
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED, core.getDeviceStatus());
        return this;
    }

    @Override
    public void onBind() {
        events.set(events.get() + "bind;");
    }

    @Override
    public void onConnect() {
        events.set(events.get() + "connect;");
        core.detectDeviceType();
    }

    @Override
    public void onDisconnect() {
        events.set(events.get() + "disconnect;");
    }

    @Override
    public void onFailToConnect() {
        events.set(events.get() + "fail;");
    }

    @Override
    public void onCheckDevType(BSDevFuncManager.BSDevFunc func) {
        devFunc = func;
        events.set(events.get() + "type;");
        if (func != null) {
            // The bind code is 22 bytes: the six ASCII digits, then zeros.
            byte[] code = new byte[22];
            System.arraycopy("123456".getBytes(), 0, code, 0, 6);
            core.bindDevice(code);
        }
    }

    /** A reply frame as the band sends it: [cmd, 0, seq, seq, flags, param3, len, len, payload…, xor of the header]. */
    static byte[] frame(int cmd, int flags, int param3, byte... payload) {
        CmdItem item = new CmdItem();
        item.setCmd((byte) cmd);
        item.setFlags((byte) flags);
        item.setParam3((byte) param3);
        ArrayList<Byte> list = new ArrayList<>();
        for (byte b : payload) {
            list.add(b);
        }
        item.setPayloadList(list);
        item.buildFrame((byte) 0);
        return item.getFrame();
    }

    /** A normal-command reply: cmd 0x01, flags 0, param3 0, the given payload. */
    static byte[] ok(int... payload) {
        byte[] b = new byte[payload.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) payload[i];
        }
        return frame(0x01, 0, 0, b);
    }

    /** A payload with the band's additive checksum appended (as CmdItem.appendChecksum). */
    static int[] withSum(int... p) {
        int[] r = java.util.Arrays.copyOf(p, p.length + 1);
        int s = 0;
        for (int v : p) {
            s += v & 0xff;
        }
        // The additive sum is kept to one byte: withSum(0xFF, 0x02) gives [0xFF, 0x02, 0x01],
        // since 0x101 & 0xFF is 0x01.
        r[p.length] = s & 0xff;
        return r;
    }

    /** Waits (running the main looper) for a listener to report, and returns what it reported. */
    static String await(AtomicReference<String> got) {
        assertTrue(AppHarness.waitFor(() -> got.get() != null, 20000));
        return got.get();
    }

    /** The payload of the last frame the SDK wrote. */
    byte[] lastPayload() {
        java.util.List<byte[]> f = band.frames();
        byte[] last = f.get(f.size() - 1);
        // Drops the 8 header bytes and the trailing xor byte. It throws if the SDK has written no
        // frame yet.
        return java.util.Arrays.copyOfRange(last, 8, last.length - 1);
    }
}
