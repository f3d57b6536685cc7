package com.caltevan.bsbandlib.sdk;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.SystemClock;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class BSBandCore {

    static final int STATE_IDLE = 0;
    static final int STATE_DISCONNECTING = 3;
    static final int STATE_ENABLING_NOTIFICATION = 4;

    private static BSBandCore instance;
    private BluetoothGattCharacteristic weChatCharacteristic;
    Handler mainHandler;
    private BluetoothManager bluetoothManager;
    // 1 while a characteristic read is pending, 0 otherwise
    private int readState = 0;
    BSBluetoothDevice mCurDevice = null;
    BSDevFuncManager.BSDevFunc devFunc = null;
    private byte[] lastReadValue = null;
    ExecutorService executor;
    private ReentrantLock connectLock;

    enum DeviceMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        static final byte CODE_0 = 0x00;
        static final byte CODE_1 = 0x01;
        static final byte CODE_2 = 0x02;

        private byte code = CODE_0;

        byte getCode() {
            return code;
        }
    }


    interface BSChangeDfuModeInternalListener {
        void onChangeDfuMode(EnumCmdStatus status);
    }

    synchronized void changeDfuMode(final BSChangeDfuModeInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte) 0xDF);
                payloadList.add((byte) 0xB6);
                payloadList.add((byte) 0xDA);
                payloadList.add((byte) 0x7E);
                payloadList.add((byte) 0x12);
                payloadList.add((byte) 0x11);
                payloadList.add((byte) 0xE5);
                payloadList.add((byte) 0x8B);
                payloadList.add((byte) 0xCF);
                CmdItem item = null;
                try {
                    item = sendCmdList(
                            (byte) 1,
                            (byte) 0,
                            (byte) 4,
                            payloadList, 5000);
                } catch (BandException e) {
                    e.printStackTrace();
                }

                if (item == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                    return;
                }

                if (item.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                }
            }
        });

    }


    private int cmdState = STATE_IDLE;

    synchronized void getWeChatAddress(final BSOnGetWeChatAddressListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (devFunc == null || devFunc.weChatSupported) {
                    final EnumCmdStatus status = getConnectionStatus();
                    if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetWeChatBleAddress(null);
                            }
                        });
                        return;
                    }

                    if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetWeChatBleAddress(null);
                                }
                            }
                        });
                        return;
                    }

                    if (bluetoothGatt == null ||
                            weChatCharacteristic == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetWeChatBleAddress(null);
                            }
                        });
                        return;
                    }

                    long start = SystemClock.elapsedRealtime();
                    lastReadValue = null;
                    readState = 1;
                    boolean startR = bluetoothGatt.readCharacteristic(weChatCharacteristic);
                    LogUtil.log("BSBandCore", "read WeChat Addr--->" + startR);
                    if (!startR) {
                        return;
                    }

                    // wait up to 3 seconds for the read callback to fill lastReadValue
                    while (true) {
                        if ((SystemClock.elapsedRealtime() - start) < 3000) {
                            if (lastReadValue == null) {
                                continue;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    readState = 0;

                    if (lastReadValue != null) {
                        LogUtil.log("BSBandCore", "--->Read WeChat " +
                                LogUtil.formatBytes(lastReadValue, "WeChat Address"));

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetWeChatBleAddress(lastReadValue);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetWeChatBleAddress(null);
                            }
                        }
                    });
                }
            }
        });
    }

    synchronized void switchWeChat(final boolean open, final BSOnWeChatSwitchListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (devFunc == null || devFunc.weChatSupported) {

                    if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchWeChat(false, false);
                                }
                            }
                        });
                        return;
                    }

                    ArrayList<Byte> payloadList = new ArrayList<Byte>();
                    payloadList.add((byte) 0x3F);
                    payloadList.add((byte) 0x05);
                    payloadList.add((byte) (open ? 0x01 : 0x00));
                    CmdItem item = null;
                    try {
                        item = sendCmdList(
                                (byte) 1,
                                (byte) 0,
                                (byte) 4,
                                payloadList, 5000);
                    } catch (BandException e) {
                        e.printStackTrace();

                        switch (e.getErrorCode()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSwitchWeChat(false, false);
                                        }
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSwitchWeChat(false, false);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }

                    try {
                        if (item != null && item.isOkFrame()) {
                            int id1 = item.getPayloadList().get(0) & 0xFF;
                            int id2 = item.getPayloadList().get(1) & 0xFF;
                            final int stateValue = item.getPayloadList().get(2) & 0xFF;

                            if (id1 == 0x3F && id2 == 0x05) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSwitchWeChat((stateValue == 1) == open, stateValue == 1);
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSwitchWeChat(false, open);
                                    }
                                });
                            }
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSwitchWeChat(false, open);
                                }
                            });
                        }
                    } catch (IndexOutOfBoundsException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSwitchWeChat(false, open);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchWeChat(false, false);
                            }
                        }
                    });
                }
            }
        });
    }

    synchronized void checkWeChatSwitch(final BSOnWeChatSwitchListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (instance.devFunc == null || instance.devFunc.weChatSupported) {
                    if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onCheckWeChatSwitch(false, false);
                                }
                            }
                        });
                        return;
                    }

                    ArrayList<Byte> payloadList = new ArrayList<Byte>();
                    payloadList.add((byte) 0x3F);
                    payloadList.add((byte) 0x85);
                    CmdItem item = null;
                    try {
                        item = sendCmdList(
                                (byte) 1,
                                (byte) 0,
                                (byte) 4,
                                payloadList, 5000);
                    } catch (BandException e) {
                        e.printStackTrace();

                        switch (e.getErrorCode()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onCheckWeChatSwitch(false, false);
                                        }
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onCheckWeChatSwitch(false, false);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    try {
                        if (item != null && item.isOkFrame()) {
                            int id1 = item.getPayloadList().get(0) & 0xFF;
                            int id2 = item.getPayloadList().get(1) & 0xFF;
                            final int value = item.getPayloadList().get(2) & 0xFF;

                            if (id1 == 0x3F && id2 == 0x85) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onCheckWeChatSwitch(true, value == 1);
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onCheckWeChatSwitch(false, false);
                                    }
                                });
                            }
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCheckWeChatSwitch(false, false);
                                }
                            });
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCheckWeChatSwitch(false, false);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCheckWeChatSwitch(false, false);
                            }
                        }
                    });
                }
            }
        });
    }

    EnumCmdStatus getConnectionStatus() {
        if (!isBluetoothEnabled()) {
            return EnumCmdStatus.CMD_STATUS_BLE_NOT_OPEN;
        }

        if (cmdState == STATE_ENABLING_NOTIFICATION || cmdState == STATE_DISCONNECTING) {
            return EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
        } else {
            return EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
        }
    }

    private ReentrantLock gattLock;

    private BluetoothGatt bluetoothGatt;

    BluetoothDevice getConnectedDevice() {
        BluetoothDevice device = null;

        if (bluetoothGatt == null) {
            return null;
        }

        if (bluetoothManager == null) {
            return null;
        }

        LogUtil.log("BSBandCore", "getConnectedDevice--->111111");
        if (mCurDevice == null) {
            return device;
        }

        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice dev : devices) {
            LogUtil.log("BSBandCore", "getConnectedDevice--->dev.getAddress()=" +
                    dev.getAddress() +
                    " mCurDevice.getmAddress()=" +
                    mCurDevice.getmAddress());
            if (dev.getAddress().equals(mCurDevice.getmAddress())) {
                device = dev;
                break;
            }
        }
        return device;
    }

    private boolean isSameDevice(BluetoothGatt gatt,
                                 BSBluetoothDevice device) {
        gattLock.lock();
        boolean ret = gatt != null &&
                gatt.getDevice() != null &&
                device != null &&
                gatt.getDevice().getAddress().equals(device.getmAddress());
        gattLock.unlock();

        return ret;
    }

    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;

    synchronized void pushActivityNotification(final BSActivityNotification notification,
                                               final BSPushActivityNotificationListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (DeviceMode.MODE_REMOTE.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                if (notification == null) {
                    if (listener != null) {
                        listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                    return;
                }

                int size = notification.getParamData() == null ? 0 : notification.getParamData().length;

                byte[] buffer = new byte[size + 3];
                buffer[0] = 0x43;
                buffer[1] = (byte) 0x05;
                buffer[2] = (byte) (notification.getType() & 0xFF);
                if (notification.getParamData() != null) {
                    System.arraycopy(
                            notification.getParamData(),
                            0,
                            buffer,
                            3,
                            notification.getParamData().length);
                }

                CmdItem item = null;
                try {
                    item = sendCmdBytes(
                            (byte) 1,
                            (byte) 0,
                            (byte) 4,
                            buffer,
                            5000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }

                if (item == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    return;
                }

                if (item.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                }
            }
        });
    }

    DeviceMode getDeviceMode() {
        connectLock.lock();
        DeviceMode mode = deviceMode;
        connectLock.unlock();
        return mode;
    }

    private void setDeviceMode(DeviceMode mode, byte code) {
        connectLock.lock();
        deviceMode = mode;
        deviceMode.code = code;
        connectLock.unlock();
    }

    private BSRemoteEventListener remoteEventListener = null;

    synchronized void enterRemoteMode(final BSRemoteMode.RemoteMode mode,
                                      final BSEnterRemoteModeListener listener,
                                      final BSRemoteEventListener remoteEventListener) {
        if (mode == null || listener == null || remoteEventListener == null) {
            return;
        }

        this.remoteEventListener = remoteEventListener;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (DeviceMode.MODE_REMOTE.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, mode);
                            }
                        }
                    });
                    return;
                }

                if (mode == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, null);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte) 0x43);
                payloadList.add((byte) 0x02);
                payloadList.add((byte) 0x01);
                payloadList.add(mode.getMode());
                CmdItem item = null;
                try {
                    item = sendCmdList(
                            (byte) 1,
                            (byte) 0,
                            (byte) 4,
                            payloadList,
                            5000);
                } catch (BandException e) {
                    e.printStackTrace();

                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, mode);
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, mode);
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }

                if (item == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnterRemoteMode(
                                    EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, mode);
                        }
                    });
                    return;
                }

                try {
                    if (item.isOkFrame()) {
                        int id1 = item.getPayloadList().get(0) & 0xFF;
                        int id2 = item.getPayloadList().get(1) & 0xFF;
                        if (id1 == 0x43 && id2 == 0x02) {
                            switch (mode) {
                                case REMOTE_MODE_PHOTO:
                                    setDeviceMode(DeviceMode.MODE_REMOTE, DeviceMode.CODE_1);
                                    break;
                                default:
                                    setDeviceMode(DeviceMode.MODE_NORMAL_CMD, DeviceMode.CODE_0);
                                    break;
                            }

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, mode);
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, mode);
                        }
                    });
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, mode);
                    }
                });
            }
        });
    }


}
