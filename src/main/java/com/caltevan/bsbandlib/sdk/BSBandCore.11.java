package com.caltevan.bsbandlib.sdk;
import android.os.Handler;

import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSResetDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSUpdateAddressListener;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BaseUtil;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class BSBandCore {
    ExecutorService executor;

    final static int STATE_IDLE = 0;
    final static int FLAG_THREE = 3;

    private boolean busy = false;

    Handler mainHandler;


    enum DeviceMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        final static byte CODE_0 = 0x0, CODE_1 = 0x1, CODE_2 = 0x2;
        private byte code = CODE_0;

        byte getCode() {
            return code;
        }
    }

    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;
    BSBluetoothDevice bluetoothDevice = null;
    BSDevFuncManager.BSDevFunc devFunc = null;

    // region getDisplaySelection
    synchronized void getDisplaySelection(final BSGetDisplaySelectionListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetDisplaySelection(
                                        EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> arrayList = new ArrayList<Byte>();
                arrayList.add((byte) 0x3F);
                arrayList.add((byte) 0x8D);
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCmdList((byte) 1, (byte) 0, (byte) 4, arrayList, 5000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onGetDisplaySelection(
                                                EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onGetDisplaySelection(
                                                EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (null == cmdItem) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetDisplaySelection(
                                        EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (cmdItem.isOkFrame()
                            && (((Byte) cmdItem.getPayloadList().get(0)).byteValue() & 0xFF) == 0x3F
                            && (((Byte) cmdItem.getPayloadList().get(1)).byteValue() & 0xFF) == 0x8D) {
                        final int msgType = ((Byte) cmdItem.getPayloadList().get(2)).byteValue() & 0xFF;
                        // bytes 3..10 and 11..18 are two big-endian 64-bit masks
                        final long startBits = (long) ((Byte) cmdItem.getPayloadList().get(3)).byteValue() << 56 & 0xFF00000000000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(4)).byteValue() << 48 & 0x00FF000000000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(5)).byteValue() << 40 & 0x0000FF0000000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(6)).byteValue() << 32 & 0x000000FF00000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(7)).byteValue() << 24 & 0x00000000FF000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(8)).byteValue() << 16 & 0x0000000000FF0000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(9)).byteValue() << 8 & 0x000000000000FF00L
                                | ((Byte) cmdItem.getPayloadList().get(10)).byteValue() & 0xFFL;
                        final long specBits = (long) ((Byte) cmdItem.getPayloadList().get(11)).byteValue() << 56 & 0xFF00000000000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(12)).byteValue() << 48 & 0x00FF000000000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(13)).byteValue() << 40 & 0x0000FF0000000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(14)).byteValue() << 32 & 0x000000FF00000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(15)).byteValue() << 24 & 0x00000000FF000000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(16)).byteValue() << 16 & 0x0000000000FF0000L
                                | (long) ((Byte) cmdItem.getPayloadList().get(17)).byteValue() << 8 & 0x000000000000FF00L
                                | ((Byte) cmdItem.getPayloadList().get(18)).byteValue() & 0xFFL;
                        final BSDeviceDisplay deviceDisplay = new BSDeviceDisplay(msgType,
                                BSDeviceDisplay.fromLongs(startBits, specBits));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    listener.onGetDisplaySelection(
                                            EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, deviceDisplay);
                                }
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    listener.onGetDisplaySelection(
                                            EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                }
                            }
                        });
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetDisplaySelection(
                                        EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    });
                }
            }
        });
    }

    // endregion

    // region update address
    synchronized void updateAddress(final byte[] address /* 6 bytes */, final BSUpdateAddressListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onUpdateAddress(
                                        EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                if (null != address && address.length == 6) {
                    ArrayList<Byte> arrayList = new ArrayList<Byte>();
                    arrayList.add((byte) 0xDA);
                    byte[] _a = address;
                    // inserting at index 1 stores the address bytes in reverse order
                    for (byte b : _a) {
                        arrayList.add(1, (byte) (b & 0xFF));
                    }
                    CmdItem.appendChecksum(arrayList);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCmdList((byte) 1, (byte) 0, (byte) 4, arrayList, 3000);
                    } catch (BandException e) {
                        e.printStackTrace();
                    }
                    if (null != cmdItem && !cmdItem.isOkFrame()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    listener.onUpdateAddress(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onUpdateAddress(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onUpdateAddress(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                            }
                        }
                    });
                }
            }
        });
    }

    // endregion

    // region reset device
    synchronized void resetDevice(final BSResetDeviceListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onResetDevice(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> arrayList = new ArrayList<Byte>();
                arrayList.add((byte) 0x32);
                arrayList.add((byte) 0x02);
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCmdList((byte) 1, (byte) 0, (byte) 4, arrayList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                }
                if (null != cmdItem && !cmdItem.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onResetDevice(
                                        EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onResetDevice(
                                    EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    }
                });
            }
        });
    }

    // endregion

    // region setUndisturbedSetting
    synchronized void setUndisturbedSetting(final BSUndisturbedSetting setting, final BSSetUndisturbedSettingListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSetUndisturbedSetting(
                                        EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                if (null != setting) {
                    ArrayList<Byte> arrayList = new ArrayList<Byte>();
                    arrayList.add((byte) 0x3F);
                    arrayList.add((byte) 0x30);
                    arrayList.add((byte) (setting.isEnable() ? 1 : 0));
                    arrayList.add(BaseUtil.Int2BCD(setting.getStartHour()));
                    arrayList.add(BaseUtil.Int2BCD(setting.getStartMin()));
                    arrayList.add(BaseUtil.Int2BCD(setting.getStopHour()));
                    arrayList.add(BaseUtil.Int2BCD(setting.getStopMin()));
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCmdList((byte) 1, (byte) 0, (byte) 4, arrayList, 3000);
                    } catch (BandException e) {
                        e.printStackTrace();
                        switch (e.getErrorCode()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != listener) {
                                            listener.onSetUndisturbedSetting(
                                                    EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != listener) {
                                            listener.onSetUndisturbedSetting(
                                                    EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                return;
                            default:
                                break;
                        }
                    }
                    if (null == cmdItem) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    listener.onSetUndisturbedSetting(
                                            EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                        return;
                    }
                    if (!cmdItem.isOkFrame()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    listener.onSetUndisturbedSetting(
                                            EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSetUndisturbedSetting(
                                        EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSetUndisturbedSetting(
                                        EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                            }
                        }
                    });
                }
            }
        });
    }

    // endregion

    // region getUndisturbedSetting
    synchronized void getUndisturbedSetting(final BSGetUndisturbedSettingListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetUndisturbedSetting(
                                        EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> arrayList = new ArrayList<Byte>();
                arrayList.add((byte) 0x3F);
                arrayList.add((byte) 0xB0);
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCmdList((byte) 1, (byte) 0, (byte) 4, arrayList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onGetUndisturbedSetting(
                                                EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onGetUndisturbedSetting(
                                                EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });
                            return;
                        default:
                            break;
                    }
                }
                if (null == cmdItem) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetUndisturbedSetting(
                                        EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                    return;
                }
                if (!cmdItem.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetUndisturbedSetting(
                                        EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    });
                    return;
                }
                final BSUndisturbedSetting undisturbedSetting = new BSUndisturbedSetting();
                undisturbedSetting.setEnable(0x00 != (cmdItem.getRawData()[2] & 0xFF));
                undisturbedSetting.setStartHour(BaseUtil.BCD2Int((byte) (cmdItem.getRawData()[3] & 0xFF)));
                undisturbedSetting.setStartMin(BaseUtil.BCD2Int((byte) (cmdItem.getRawData()[4] & 0xFF)));
                undisturbedSetting.setStopHour(BaseUtil.BCD2Int((byte) (cmdItem.getRawData()[5] & 0xFF)));
                undisturbedSetting.setStopMin(BaseUtil.BCD2Int((byte) (cmdItem.getRawData()[6] & 0xFF)));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onGetUndisturbedSetting(
                                    EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, undisturbedSetting);
                        }
                    }
                });
            }
        });
    }

    // endregion

    // region setSportsTargetAlarm
    synchronized void setSportsTargetAlarm(final boolean enable,
                                           final int targetSteps,
                                           final BSSetSportsTargetAlarmListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSetSportsTargetAlarm(
                                        EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> arrayList = new ArrayList<Byte>();
                arrayList.add((byte) 0x3F);
                arrayList.add((byte) 0x21);
                arrayList.add((byte) (enable ? 1 : 0));
                arrayList.add((byte) (targetSteps >> 24 & 0xFF));
                arrayList.add((byte) (targetSteps >> 16 & 0xFF));
                arrayList.add((byte) (targetSteps >> 8 & 0xFF));
                arrayList.add((byte) (targetSteps & 0xFF));
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCmdList((byte) 1, (byte) 0, (byte) 4, arrayList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onSetSportsTargetAlarm(
                                                EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onSetSportsTargetAlarm(
                                                EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        default:
                            break;
                    }
                }
                if (null == cmdItem) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSetSportsTargetAlarm(
                                        EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    return;
                }
                if (!cmdItem.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onSetSportsTargetAlarm(
                                        EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onSetSportsTargetAlarm(
                                    EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    }
                });
            }
        });
    }
    // endregion

    // region getSportsTargetAlarm
    synchronized void getSportsTargetAlarm(final BSGetSportsTargetAlarmListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetSportsTargetAlarm(
                                        EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,
                                        false,
                                        0);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> arrayList = new ArrayList<Byte>();
                arrayList.add((byte) 0x3F);
                arrayList.add((byte) 0xA1);
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCmdList((byte) 1, (byte) 0, (byte) 4, arrayList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onGetSportsTargetAlarm(
                                                EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,
                                                false,
                                                0);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onGetSportsTargetAlarm(
                                                EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,
                                                false,
                                                0);
                                    }
                                }
                            });
                            return;
                        default:
                            break;
                    }
                }
                if (null == cmdItem) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetSportsTargetAlarm(
                                        EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,
                                        false,
                                        0);
                            }
                        }
                    });
                    return;
                }
                if (!cmdItem.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onGetSportsTargetAlarm(
                                        EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                        false,
                                        0);
                            }
                        }
                    });
                    return;
                }
                final boolean enable = 0x00 != (cmdItem.getRawData()[2] & 0xFF);
                final int targetSteps = (cmdItem.getRawData()[3] << 24 & 0xFF000000)
                        | (cmdItem.getRawData()[4] << 16 & 0x00FF0000)
                        | (cmdItem.getRawData()[5] << 8 & 0x0000FF00)
                        | (cmdItem.getRawData()[6] & 0x000000FF);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onGetSportsTargetAlarm(
                                    EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                    enable, targetSteps);
                        }
                    }
                });
            }
        });
    }

    // endregion
}
