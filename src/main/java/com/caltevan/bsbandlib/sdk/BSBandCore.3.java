package com.caltevan.bsbandlib.sdk;

import android.os.Handler;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class BSBandCore {
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    ExecutorService executor;
    Handler mainHandler;
    private int cmdState = 0;
    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;
    BSBluetoothDevice bluetoothDevice = null;
    BSDevFuncManager.BSDevFunc devFunc = null;

    enum DeviceMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        static final byte CODE_NORMAL_CMD = 0;
        static final byte CODE_REMOTE = 1;
        static final byte CODE_RESERVED = 2;
        private byte code = 0;

        byte getCode() {
            return code;
        }
    }

    interface BSSetAlarmInternalListener {
        void onSetAlarm(EnumCmdStatus status);
    }

    interface  BSGetFirmVersionInternalListener {
        void onGetFirmVersion(EnumCmdStatus status, int major, int minor, int patch);
    }
    interface  BSSetUserInfoInternalListener {
        void onSetUserInfo(EnumCmdStatus status);
    }
    interface  BSGetUserInfoInternalListener {
        void onGetUserInfo(EnumCmdStatus status, BSUserInfo userInfo);
    }

    interface BSApduInternalListener {
        void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> respList);
    }



    synchronized void sendApdu(final ArrayList<Byte> payloadList) {
        if (!isBluetoothEnabled() || cmdState != 4 || payloadList == null) {
            return;
        }

        final CmdItem item = new CmdItem();
        item.setCmd((byte) 1);
        item.setSubCmd((byte) 0);
        byte[] seqBytes = nextSequenceBytes();
        item.setParam1(seqBytes[0]);
        item.setParam2(seqBytes[1]);
        item.setFlags((byte) 0);
        item.setParam3((byte) 4);
        item.setPayloadList(payloadList);
        // The item is prepared here but not sent.
        final byte frameFlag = (devFunc != null ? devFunc.frameFlag : (byte) 0);
        item.buildFrame(frameFlag);

    }








    synchronized void sendApduAsync(final ArrayList<Byte> payloadList,
                                    final int delayMillis,
                                    final BSApduInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (payloadList == null || payloadList.isEmpty()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                            }
                        }
                    });
                    return;
                }
                if (! DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });
                    return;
                }
                CmdItem item = null;
                try {
                    item = sendCmdList((byte) 1, (byte) 1, (byte) 4, payloadList, delayMillis);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {

                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem finalItem = item;
                if (finalItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                    return;
                }

                if (finalItem.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, finalItem.getPayloadList());
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 获取固件版本
     * @param listener
     */
    private void getFirmVersion(BSGetFirmVersionInternalListener listener) {
        final BSGetFirmVersionInternalListener listener1 = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (! DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null) {
                                listener1.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, -1, -1, -1);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> sendList = new ArrayList<>();
                sendList.add(Byte.valueOf((byte) 0xAA));
                sendList.add(Byte.valueOf((byte) 0x02));
                sendList.add(Byte.valueOf((byte) 0x00)); // len
                CmdItem.appendChecksum(sendList);


                CmdItem item = null;
                try {
                    item = sendCmdList((byte)1, (byte)0, (byte)4, sendList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null) {
                                        listener1.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, -1, -1, -1);
                                    }
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null) {
                                        listener1.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, -1, -1, -1);
                                    }
                                }
                            });
                            break;

                    }
                    return;
                }

                final CmdItem finalItem = item;
                if (finalItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null) {
                                listener1.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, -1, -1, -1);
                            }
                        }
                    });
                    return;
                }

                LogUtil.d("BSBandCore", "onCmdRes--->" + (finalItem == null ? "" : LogUtil.formatList(finalItem.getPayloadList(), "version")));
                int major = -1;
                int minor = -1;
                int patch = -1;

                try {
                    if (finalItem.isOkFrame()) {
                        int h = finalItem.getPayloadList().get(0).byteValue() & 0xFF;
                        int v = finalItem.getPayloadList().get(1).byteValue() & 0xFF;
                        int l = finalItem.getPayloadList().get(2).byteValue() & 0xFF;
                        if (h == 0xAA && v == 0x82 && l == 3) {
                            major = (finalItem.getPayloadList().get(3).byteValue() & 0xFF);
                            minor = (finalItem.getPayloadList().get(4).byteValue() & 0xFF);
                            patch = (finalItem.getPayloadList().get(5).byteValue() & 0xFF);
                            final int finalMajor = major;
                            final int finalMinor = minor;
                            final int finalPatch = patch;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null) {
                                        listener1.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, finalMajor, finalMinor, finalPatch);
                                    }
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
                            if (listener1 != null) {
                                listener1.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, -1, -1);
                            }
                        }
                    });
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener1 != null) {
                            listener1.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, -1, -1);
                        }
                    }
                });
            }
        });

    }

    /**
     * 设置用户信息
     * @param userInfo
     * @param listener
     */
    synchronized void setUserInfo(final BSUserInfo userInfo, final BSSetUserInfoInternalListener listener) {
        final BSSetUserInfoInternalListener listener1 = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (null == userInfo) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null)
                                listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    });

                    return;
                }
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null)
                                listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }
                ArrayList<Byte> sendList = userInfo.toPacket();
                CmdItem.appendChecksum(sendList);

                CmdItem item = null;
                try {
                    item = sendCmdList((byte)1, (byte)0, (byte)4, sendList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null)
                                        listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null)
                                        listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            });
                            break;
                    }
                    return;
                }


                final CmdItem finalItem = item;
                if (finalItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null)
                                listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                    return;
                }

                try {
                    if (finalItem.isOkFrame()) {
                        int h = finalItem.getPayloadList().get(0).byteValue() & 0xFF;
                        int v = finalItem.getPayloadList().get(1).byteValue() & 0xFF;
                        int l = finalItem.getPayloadList().get(2).byteValue() & 0xFF;
                        if (h == 0xAA && v == 0x85 && l == 0x0E) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null)
                                        listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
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
                            if (listener1 != null)
                                listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener1 != null)
                            listener1.onSetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                });
            }
        });
    }

    /**
     * 设置闹钟信息
     * @param bandInfo
     * @param isMainProcess
     * @param listener
     */
    synchronized void setAlarm(final BSBandInfo bandInfo, final boolean isMainProcess, final BSSetAlarmInternalListener listener) {
        final BSSetAlarmInternalListener listener1 = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    if (isMainProcess) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener1 != null) {
                                    listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                                }
                            }
                        });
                    }
                    else {
                        if (listener1 != null) {
                            listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }

                    }
                    return;
                }

                if (bandInfo == null) {
                    if (isMainProcess) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener1 != null) {
                                    listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                                }
                            }
                        });
                    } else {
                        if (listener1 != null) {
                            listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    }
                    return;
                }

                ArrayList<Byte> sendList = bandInfo.toPacket();
                CmdItem.appendChecksum(sendList);

                CmdItem item = null;
                try {
                    item = sendCmdList((byte)1, (byte)0, (byte)4, sendList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            if (isMainProcess) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener1 != null) {
                                            listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                            } else {
                                if (listener1 != null) {
                                    listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            }

                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            if (isMainProcess) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener1 != null) {
                                            listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                            } else {
                                if (listener1 != null) {
                                    listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            }

                            break;

                    }
                    return;
                }

                final CmdItem finalItem = item;
                if (finalItem == null) {
                    if (isMainProcess) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener1 != null) {
                                    listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else {
                        if (listener1 != null) {
                            listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    }
                    return;
                }

                try {
                    if (finalItem.isOkFrame()) {
                        int h = finalItem.getPayloadList().get(0).byteValue() & 0xFF;
                        int v = finalItem.getPayloadList().get(1).byteValue() & 0xFF;
                        int l = finalItem.getPayloadList().get(2).byteValue() & 0xFF;
                        if (h == 0xAA && v == 0x86 && l == 0x0D) {
                            if (isMainProcess) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener1 != null) {
                                            listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                        }
                                    }
                                });
                            } else {
                                if (listener1 != null) {
                                    listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();

                    if (isMainProcess) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener1 != null) {
                                    listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    } else {
                        if (listener1 != null) {
                            listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    }
                    return;
                }

                if (isMainProcess) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null) {
                                listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                } else {
                    if (listener1 != null) {
                        listener1.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                }
            }
        });
    }

    /**
     * 获取用户信息
     * @param listener
     */
    synchronized void getUserInfo(BSGetUserInfoInternalListener listener) {
        final BSGetUserInfoInternalListener listener1 = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null) {
                                listener1.onGetUserInfo(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> sendList = new ArrayList<>();
                sendList.add(Byte.valueOf((byte) 0xAA));
                sendList.add(Byte.valueOf((byte) 0x07));
                sendList.add(Byte.valueOf((byte) 0x00));    // len
                CmdItem.appendChecksum(sendList);

                CmdItem item = null;
                try {
                    item = sendCmdList((byte)1, (byte)0, (byte)4, sendList, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null) {
                                        listener1.onGetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener1 != null) {
                                        listener1.onGetUserInfo(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });
                            break;

                    }
                    return;
                }

                final CmdItem finalItem = item;
                if (finalItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null) {
                                listener1.onGetUserInfo(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                    return;
                }

                try {
                    if (finalItem.isOkFrame()) {
                        int h = finalItem.getPayloadList().get(0).byteValue() & 0xFF;
                        int v = finalItem.getPayloadList().get(1).byteValue() & 0xFF;
                        int l = finalItem.getPayloadList().get(2).byteValue() & 0xFF;
                        if (h == 0xAA && v == 0x87 && l == 0x0E) {
                            final BSUserInfo userInfo = new BSUserInfo();
                            if (userInfo.parsePacket(finalItem.getPayloadList())) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener1 != null) {
                                            listener1.onGetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, userInfo);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener1 != null) {
                                listener1.onGetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener1 != null) {
                            listener1.onGetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    }
                });
            }
        });
    }
}
