/*
 * Stand-in for the smart band (the device at the far end of the com.caltevan.bsbandlib SDK), which can't be had.
 * A plain band over Robolectric's Bluetooth shadows: it is a remote device of the phone's adapter that can advertise
 * to the running LE scans; when the phone opens a GATT connection to it, it accepts the connection (the phone's
 * BluetoothManager then lists it among the connected GATT devices) and offers the
 * band's service (the UUIDs the SDK's native-library stand-in gives: service FEE7, write FEC7, notify FEC8 with its
 * CCC descriptor, FEC9). It takes the frames the phone writes (0xC0-delimited, SLIP-escaped, in 20-byte chunks),
 * keeps them unescaped, and for each whole frame notifies back the next reply frame it was given (escaped and
 * chunked the same way). It computes nothing of the band's protocol: the replies are what it is given.
 * It also offers a ZhuoSheng chip's OTA service (FD00: data FD01, control FD02 with its CCC descriptor) and answers it
 * as that chip's updater expects: its versions once the control notifications are enabled, 0x55 (good) once the
 * code size the phone announced has been written to FD01, and 0x55 to the CRC packet; it keeps what was written.
 */
package com.caltevan.standinband;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public final class StandInBand {

    public static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID READ = UUID.fromString("0000fec9-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_DATA = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CTRL = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb");
    /** the OTA version answer: 0x10 0x01, two bytes, root 2, stack 5, app 1.0, size 0, tail 0 */
    public static final byte[] OTA_VERSION = {0x10, 0x01, 0, 0, 2, 5, 1, 0, 0, 0};

    private final String address;
    private final BluetoothDevice device;
    private final List<byte[]> written = new ArrayList<>();
    private final LinkedList<byte[]> replies = new LinkedList<>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifyChar;
    private BluetoothGattCharacteristic otaCtrl;
    private final List<byte[]> otaWritten = new ArrayList<>();
    private long otaCodeLeft;

    /** A band of this address and name, known to the phone's adapter, accepting GATT connections. */
    public StandInBand(String address, String name) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setGattConnectionInterceptor(this::accept);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Sends one advertisement (scan record as the band would broadcast it) to every LE scan running now. */
    public void advertise(int rssi, byte[] scanRecord) {
        ShadowBluetoothAdapter sa = shadowOf(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(sa.getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, scanRecord);
        }
    }

    /** Reply frames (unescaped: header, payload, checksum), notified back one per frame the phone writes. */
    public synchronized StandInBand reply(byte[]... frames) {
        replies.addAll(Arrays.asList(frames));
        return this;
    }

    /** The frames the phone has written so far, unescaped. */
    public synchronized List<byte[]> frames() {
        return new ArrayList<>(written);
    }

    /** What the phone has written to the OTA characteristics so far, in order. */
    public synchronized List<byte[]> otaWrites() {
        return new ArrayList<>(otaWritten);
    }

    /** Notifies one frame now, unasked (as the band does for key presses). */
    public void push(byte[] frame) {
        notifier.execute(() -> notifyFrame(frame));
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // the read characteristic holds the band's address (as a WeChat Airsync device shows it)
        String[] hex = address.split(":");
        byte[] mac = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) {
            mac[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        read.setValue(mac);
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(read);
        sg.addDiscoverableService(service);
        BluetoothGattService ota = new BluetoothGattService(UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(new BluetoothGattCharacteristic(OTA_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        otaCtrl = new BluetoothGattCharacteristic(OTA_CTRL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        otaCtrl.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        ota.addCharacteristic(otaCtrl);
        sg.addDiscoverableService(ota);
        phone = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(gatt, descriptor, status);
                if (OTA_CTRL.equals(descriptor.getCharacteristic().getUuid())) {
                    notifyOta(OTA_VERSION);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicRead(gatt, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                if (WRITE.equals(c.getUuid())) {
                    take(c.getValue());
                } else if (OTA_DATA.equals(c.getUuid()) || OTA_CTRL.equals(c.getUuid())) {
                    takeOta(c.getUuid(), c.getValue());
                }
                phone.onCharacteristicWrite(gatt, c, status);
            }
        });
        // the band answers the connection once the phone holds its BluetoothGatt; the phone's BluetoothManager lists it
        new Handler(Looper.getMainLooper()).post(() -> {
            shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            sg.notifyConnection(address);
        });
    }

    private synchronized void take(byte[] chunk) {
        if (chunk == null) {
            return;
        }
        for (byte b : chunk) {
            if (b == (byte) 0xC0) {
                if (partial.size() > 0) {
                    written.add(unescape(partial.toByteArray()));
                    partial.reset();
                    final byte[] next = replies.poll();
                    if (next != null) {
                        notifier.execute(() -> notifyFrame(next));
                    }
                }
            } else {
                partial.write(b);
            }
        }
    }

    // the answers come at once, as the updater checks the CRC answer as soon as its write returns
    private synchronized void takeOta(UUID uuid, byte[] v) {
        otaWritten.add(v.clone());
        if (OTA_DATA.equals(uuid)) {
            otaCodeLeft -= v.length;
            if (otaCodeLeft <= 0 && otaCodeLeft + v.length > 0) {
                notifyOta(new byte[]{0x10, 0x02, 0x55});
            }
        } else if (v[0] == 0x02) {
            otaCodeLeft = (v[1] & 0xFF) | (v[2] & 0xFF) << 8 | (v[3] & 0xFF) << 16 | (long) (v[4] & 0xFF) << 24;
        } else if (v[0] == 0x03) {
            notifyOta(new byte[]{0x10, 0x03, 0x55});
        }
    }

    private void notifyOta(byte[] value) {
        otaCtrl.setValue(value);
        phone.onCharacteristicChanged(gatt, otaCtrl);
    }

    /**
     * Frames are notified whether or not the phone has enabled notifications on the CCC
     * descriptor. A real GATT server sends notifications only after the client has enabled them.
     */
    private void notifyFrame(byte[] frame) {
        byte[] escaped = escape(frame);
        for (int i = 0; i < escaped.length; i += 20) {
            notifyChar.setValue(Arrays.copyOfRange(escaped, i, Math.min(escaped.length, i + 20)));
            phone.onCharacteristicChanged(gatt, notifyChar);
        }
    }

    static byte[] escape(byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xC0);
        for (byte b : frame) {
            if (b == (byte) 0xC0) {
                out.write(0xDB);
                out.write(0xDC);
            } else if (b == (byte) 0xDB) {
                out.write(0xDB);
                out.write(0xDD);
            } else {
                out.write(b);
            }
        }
        out.write(0xC0);
        return out.toByteArray();
    }

    static byte[] unescape(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < body.length; i++) {
            if (body[i] == (byte) 0xDB && i + 1 < body.length) {
                out.write(body[++i] == (byte) 0xDC ? 0xC0 : 0xDB);
            } else {
                out.write(body[i]);
            }
        }
        return out.toByteArray();
    }
}
