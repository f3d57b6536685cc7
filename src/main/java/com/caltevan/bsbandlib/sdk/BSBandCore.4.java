package com.caltevan.bsbandlib.sdk;

import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.utils.AttrUtil;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class BSBandCore {

    static final int STATE_IDLE = 0;

    static final int FLAG_TWO = 2;

    static final int FLAG_THREE = 3;

    static final int FLAG_FOUR = 4;

    BSBluetoothDevice device = null;

    private UUID serviceUuid = null;

    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;

    /**
     * 主线程的handler,回调通过它切到主线程
     */
    Handler mainHandler;

    ExecutorService executor;

    BSDevFuncManager.BSDevFunc devFunc = null;

    /**
     * 设置设备的时间
     */
    synchronized void setDeviceTime(final BSSetTimeInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }
                Time time = new Time(Time.getCurrentTimezone());
                time.setToNow();
                int year = time.year % 100;
                int month = time.month + 1;
                int day = time.monthDay;
                int weekday = (time.weekDay - 1);
                if (weekday == -1) {
                    weekday = 6;
                }
                int hour = time.hour;
                int minute = time.minute;
                int second = time.second;
                LogUtil.log("BSBandCore", "setBandTime--->"
                        + year + " "
                        + month + " "
                        + day + " "
                        + hour + " "
                        + minute + " "
                        + second + " "
                        + weekday);
                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 0xAA);
                data.add((byte) 10);
                data.add((byte) 7);
                data.add(Byte.parseByte(Integer.toString(year), 16));
                data.add(Byte.parseByte(Integer.toString(month), 16));
                data.add(Byte.parseByte(Integer.toString(day), 16));
                data.add(Byte.parseByte(Integer.toString(hour), 16));
                data.add(Byte.parseByte(Integer.toString(minute), 16));
                data.add(Byte.parseByte(Integer.toString(second), 16));
                data.add(Byte.parseByte(Integer.toString(weekday), 16));
                CmdItem.appendChecksum(data);
                CmdItem item;
                try {
                    item = sendCmdList((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            });
                            break;
                    }
                    return;
                }
                if (item == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                    return;
                }
                try {
                    if (item.isRecvSucceed()) {
                        if ((((Byte) item.getRecvList().get(0)) & 0xFF) == 0xAA
                                && ((((Byte) item.getRecvList().get(1)) & 0xFF) == 138)
                                && ((((Byte) item.getRecvList().get(2)) & 0xFF) == 7)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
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
                            if (listener != null)
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                });
            }
        });
    }

    /**
     * 获取设备的时间
     */
    synchronized void getDeviceTime(final BSGetTimeInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, 0, null);
                        }
                    });
                    return;
                }
                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 0xAA);
                data.add((byte) 11);
                data.add((byte) 0);
                CmdItem.appendChecksum(data);
                CmdItem item;
                try {
                    item = sendCmdList((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, 0, null);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, 0, null);
                                }
                            });
                            break;
                    }
                    return;
                }
                if (item == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, 0, null);
                        }
                    });
                    return;
                }
                try {
                    if (item.isRecvSucceed()) {
                        if ((((Byte) item.getRecvList().get(0)) & 0xFF) == 0xAA
                                && ((((Byte) item.getRecvList().get(1)) & 0xFF) == (139))
                                && ((((Byte) item.getRecvList().get(2)) & 0xFF) == 7)) {
                            final SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d H:m:s");

                            final int year =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getRecvList().get(3)) & 0xFF))
                                            + 2000;
                            final int month =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getRecvList().get(4)) & 0xFF));
                            final int day =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getRecvList().get(5)) & 0xFF));

                            final int hour =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getRecvList().get(6)) & 0xFF));
                            final int minute =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getRecvList().get(7)) & 0xFF));
                            final int second =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getRecvList().get(8)) & 0xFF));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Date date = dateFormat.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                                        if (listener != null) {
                                            listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, date.getTime(), TimeZone.getDefault());
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                                        }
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
                            if (listener != null)
                                listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                    }
                });
            }
        });
    }

    synchronized void setDeviceTimeWithZone(final BSSetTimeInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }
                String zoneStr = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                int zoneS = 28800;//GMT+8
                if (!TextUtils.isEmpty(zoneStr) && zoneStr.startsWith("GMT")) {
                    if (zoneStr.length() == 3) {
                        // plain "GMT" carries no offset
                        zoneS = 0;
                    } else {
                        boolean isNegative = zoneStr.charAt(3) == '-';
                        String hh, mm;
                        int hhmmSplit = zoneStr.lastIndexOf(":");
                        hh = zoneStr.substring(4, hhmmSplit);
                        mm = zoneStr.substring(hhmmSplit + 1, zoneStr.length());
                        zoneS = 60 * 60 * Integer.parseInt(hh) + 60 * Integer.parseInt(mm);
                        if (isNegative) {
                            zoneS = 0 - zoneS;
                        }
                    }
                }

                int time = (int) (System.currentTimeMillis() / 1000);
                LogUtil.d("BSBandCore", "setDeviceTime2--->[time]:" + time + " [zone]:" + zoneStr + " [zoneS]:" + zoneS);
                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 50);
                data.add((byte) 1);
                data.add((byte) ((time >> 24) & 0xFF));
                data.add((byte) ((time >> 16) & 0xFF));
                data.add((byte) ((time >> 8) & 0xFF));
                data.add((byte) ((time >> 0) & 0xFF));

                data.add((byte) (zoneS >> 24));
                data.add((byte) (zoneS >> 16));
                data.add((byte) (zoneS >> 8));
                data.add((byte) (zoneS >> 0));
                CmdItem item;
                try {
                    item = sendCmdList((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            });
                            break;
                    }
                    return;
                }
                if (item == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                    return;
                }
                if (item.isRecvSucceed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                    return;
                }
                // fall back to the older time command
                setDeviceTime(listener);
            }
        });
    }

    synchronized void getDeviceTimeWithZone(final BSGetTimeInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, 0, null);
                        }
                    });
                    return;
                }
                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 50);
                data.add((byte) 129);
                CmdItem item;
                try {
                    item = sendCmdList((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, 0, null);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, 0, null);
                                }
                            });
                            break;
                    }
                    return;
                }
                if (item == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, 0, null);
                        }
                    });
                    return;
                }
                try {
                    if (item.isRecvSucceed()) {
                        int time =
                                (item.getRecvBytes()[2] << 24 & 0xFF000000)
                                        + (item.getRecvBytes()[3] << 16 & 0xFF0000)
                                        + (item.getRecvBytes()[4] << 8 & 0xFF00)
                                        + (item.getRecvBytes()[5] & 0xFF);
                        int zone =
                                ((item.getRecvBytes()[6] & 0xFF) << 24)
                                        | ((item.getRecvBytes()[7] & 0xFF) << 16)
                                        | ((item.getRecvBytes()[8] & 0xFF) << 8)
                                        | (item.getRecvBytes()[9] & 0xFF);
                        final long timeMillis = time * 1000L;
                        final TimeZone timeZone = TimeZone.getDefault();
                        timeZone.setRawOffset(zone * 1000);
                        LogUtil.d("BSBandCore", "getDeviceTime2--->[time]:" + time + " [zone]:" + timeZone.getDisplayName(false, TimeZone.SHORT) + " [zoneS]:" + zone);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, timeMillis, timeZone);
                                }
                            }
                        });
                        return;
                    }
                    // fall back to the older time command
                    getDeviceTime(listener);
                    return;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    getDeviceTime(listener);
                    return;
                }
            }
        });
    }


    /**
     * 获取设备的闹钟
     */
    synchronized void getAlarm(final boolean isHandlerPost, final BSGetAlarmInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    if (isHandlerPost) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        });
                    } else {
                        if (listener != null)
                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                    }

                    return;
                }
                // [0xAA,8,0]
                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 0xAA);
                data.add((byte) 8);
                data.add((byte) 0);
                //添加校验位
                CmdItem.appendChecksum(data);
                final CmdItem item;
                try {
                    item = sendCmdList(
                            (byte) 1,
                            (byte) 0,
                            (byte) 4,
                            data,
                            3000);
                } catch (BandException exception) {
                    exception.printStackTrace();
                    switch (exception.getErrorCode()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            if (isHandlerPost) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                });
                            } else {
                                if (listener != null)
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                            }
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            if (isHandlerPost) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                });
                            } else {
                                if (listener != null)
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                            }
                            break;
                    }
                    return;
                }
                if (item == null) {
                    if (isHandlerPost) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        });
                    } else {
                        if (listener != null)
                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                    }
                    return;
                }
                try {
                    if (item.isRecvSucceed()) {
                        int headerData = ((Byte) item.getRecvList().get(0)) & 0xFF;
                        int lengthData = ((Byte) item.getRecvList().get(1)) & 0xFF;
                        int typeData = ((Byte) item.getRecvList().get(2)) & 0xFF;
                        if (headerData == 0xAA
                                && (lengthData == 136)
                                && typeData == 13) {

                            final BSBandInfo info = new BSBandInfo();
                            if (info.parsePacket(item.getRecvList())) {
                                if (isHandlerPost) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null)
                                                listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, info);
                                        }
                                    });
                                } else {
                                    if (listener != null)
                                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, info);
                                }
                                return;
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    if (isHandlerPost) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        });
                    } else {
                        if (listener != null)
                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                    }
                    return;
                }

                //接收到的结果不完全
                if (isHandlerPost) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    });
                } else {
                    if (listener != null)
                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                }
            }
        });
    }

    interface BSGetAlarmInternalListener {
        void onGetAlarm(EnumCmdStatus status, BSBandInfo alarmInfo);
    }

    interface BSGetTimeInternalListener {
        void onGetDeviceTime(EnumCmdStatus status, long millionSecond, TimeZone timeZone);
    }

    interface BSSetTimeInternalListener {
        void onSetDeviceTime(EnumCmdStatus status);
    }

    /**
     * 模式类型
     */
    enum DeviceMode {

        //正常命令模式
        MODE_NORMAL_CMD,
        //远程命令模式
        MODE_REMOTE;

        static final byte CODE_0 = 0;
        static final byte CODE_1 = 1;
        static final byte CODE_2 = 2;
        private byte code = 0;

        byte getCode() {
            return code;
        }
    }
}
