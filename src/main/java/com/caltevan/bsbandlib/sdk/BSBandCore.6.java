package com.caltevan.bsbandlib.sdk;

import android.os.Handler;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BSBandCore {

    static final int STATE_IDLE = 0;
    static final int FLAG_TWO = 0x02;
    static final int FLAG_THREE = 0x03;
    static final int FLAG_FOUR = 0x04;
    private BSGetHealthDataInternalListener healthDataListener;
    //====================================================================================================
    Handler mainHandler;
    ExecutorService executor; //线程池
    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;
    BSDevFuncManager.BSDevFunc devFunc = null;
    private int ackCounter = 0;

    //设备模式
    enum DeviceMode {
        MODE_NORMAL_CMD,    //普通命令模式
        MODE_REMOTE;        //远控模式

        static final byte CODE_0 = 0x00;
        static final byte CODE_1 = 0x01;
        static final byte CODE_2 = 0x02;

        private byte code = 0; //默认0

        byte getCode() {
            return code;
        }
    }

    //====================================================================================================
    /**
     * 获取手环历史健康数据的回调
     *
     * @see #requestHealthData(BSGetHealthDataInternalListener)
     */
    interface BSGetHealthDataInternalListener {

        /**
         * 获取到手环的历史数据(运动和睡眠数据)
         * <p>When <code>cmdStatus</code> is {@link EnumCmdStatus#CMD_STATUS_CMD_EXECUTE_SUCCEED},
         * the other arguments hold the parsed data; otherwise they are null.
         *
         * @param cmdStatus      result of the operation, always set.
         * @param sportsDataList sports data, possibly null.
         * @param sleepDataList  sleep data, possibly null.
         * @param sleepAlgoData  sleep algo data, possibly null.
         */
        void onGetHealthData(EnumCmdStatus cmdStatus, List<BSSportsData> sportsDataList,
                             List<BSSleepDataOld> sleepDataList, BSSleepAlgoData sleepAlgoData);
    }

    //====================================================================================================

    /**
     * 获取手环当前运动数据
     *
     * @see #requestActualSportData(BSGetActualSportDataInternalListener)
     */
    interface BSGetActualSportDataInternalListener {

        /**
         * When <code>cmdStatus</code> is {@link EnumCmdStatus#CMD_STATUS_CMD_EXECUTE_SUCCEED}, the values
         * come from the device; <code>kCalorie</code> is -1 when the device did not send it.
         * Otherwise all values are -1.
         *
         * @param cmdStatus  result of the operation, always set.
         * @param sportsType first value sent by the device
         * @param duration   second value sent by the device
         * @param kCalorie   third value sent by the device
         */
        void onGetActualSportData(EnumCmdStatus cmdStatus, int sportsType, int duration, int kCalorie);
    }

    //====================================================================================================

    /**
     * @see #requestClearHealthData(BSClearHealthDataInternalListener)
     */
    interface BSClearHealthDataInternalListener {

        void onClearHealthData(EnumCmdStatus cmdStatus);
    }

    //====================================================================================================

    /**
     * @see #requestClearActualSportData(BSClearActualSportDataInternalListener)
     */
    interface BSClearActualSportDataInternalListener {

        void onClearActualSportData(EnumCmdStatus cmdStatus);
    }

    //======================== GetAncsSwitch ===================================================================
    interface BSGetAncsSwitchInternalListener {

        /**
         * 设备返回值: 0-全关 1-全开 2-来电开，短信关 3-来电关,短信开
         */
        void onGetAncsSwitch(EnumCmdStatus cmdStatus, boolean isShowCall, boolean isShowSms);
    }

    //====================================================================================================
    synchronized void requestHealthData(BSGetHealthDataInternalListener listener) {
        healthDataListener = listener;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,
                                        null, null, null);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<Byte> cmdHeadList = new ArrayList<>();
                //---------------------------------------------------------------------------------
                cmdHeadList.add((byte) 0xAA);
                cmdHeadList.add((byte) 0x0C);
                cmdHeadList.add((byte) 0x00);
                CmdItem.appendChecksum(cmdHeadList);
                try {
                    CmdItem cmdAckInfoItem = sendCmdList((byte) 0x01, (byte) DeviceMode.CODE_0, (byte) 0x04, cmdHeadList, 5000);
                    if (cmdAckInfoItem == null) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (healthDataListener != null) {
                                    healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,
                                            null, null, null);
                                }
                            }
                        });
                        return;
                    }
                    if (cmdAckInfoItem.isOkFrame()) {
                        try {
                            int headFlag = (((Byte) cmdAckInfoItem.getPayloadList().get(0)).byteValue() & 0xFF);
                            int headIdentifier = (((Byte) cmdAckInfoItem.getPayloadList().get(1)).byteValue() & 0xFF);
                            int headResult = (((Byte) cmdAckInfoItem.getPayloadList().get(2)).byteValue() & 0xFF);
                            if (headFlag == 0xAA && headIdentifier == 0x8C && headResult == 0x03) {//校验头数据是否正确
                                int dataLen = (((Byte) cmdAckInfoItem.getPayloadList().get(4)).byteValue() << 8) & 0xFF00 |
                                        (((Byte) cmdAckInfoItem.getPayloadList().get(5)).byteValue() & 0xFF); //(高byte << 8) | 低byte
                                int dataCheckSum = ((Byte) cmdAckInfoItem.getPayloadList().get(3)).byteValue() & 0xFF;
                                final BSOldProtocolDataParser dataParser = new BSOldProtocolDataParser(dataLen, dataCheckSum);
                                ackCounter = 0;
                                if (dataLen > 0) {
                                    while (dataParser.getRemainingCount() > 0) {
                                        final EnumCmdStatus cmdStatus = fetchDataPage(dataParser);
                                        if (cmdStatus != EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                            mainHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (listener != null) {
                                                        listener.onGetHealthData(cmdStatus,
                                                                null, null, null);
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        ackCounter++;
                                    }
                                    dataParser.parseFrames();
                                }
                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                    dataParser.getSportsDataList(), dataParser.getSleepDataList(),
                                                    dataParser.getSleepAlgoData());
                                        }
                                    }
                                });
                                return;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (healthDataListener != null) {
                                        healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                                null, null, null);
                                    }
                                }
                            });
                            return;
                        }
                    }
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,
                                                null, null, null);
                                    }
                                }
                            });
                            return;
                        }
                        case EXCEPTION_TYPE_PARAMS_ERROR: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,
                                                null, null, null);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (healthDataListener != null) {
                            healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                    null, null, null);
                        }
                    }
                });
            }
        });
    }

    private EnumCmdStatus fetchDataPage(BSOldProtocolDataParser dataParser) throws BandException {
        CmdItem cmdAckItem;
        if (dataParser == null) {
            return EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS;
        }
        ArrayList<Byte> cmdDataList = new ArrayList<>();
        cmdDataList.add((byte) 0xAA);
        cmdDataList.add((byte) 0x11);
        cmdDataList.add((byte) 0x02);
        cmdDataList.add((byte) ((ackCounter >> 8) & 0xFF));
        cmdDataList.add((byte) (ackCounter & 0xFF));
        CmdItem.appendChecksum(cmdDataList);
        cmdAckItem = sendCmdList((byte) 0x01, (byte) DeviceMode.CODE_0, (byte) 0x04, cmdDataList, 5000);
        if (cmdAckItem == null) {
            return EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
        }
        try {
            if (cmdAckItem.isOkFrame()) {
                int headFlag = (((Byte) cmdAckItem.getPayloadList().get(0)).byteValue() & 0xFF);
                int headIdentifier = (((Byte) cmdAckItem.getPayloadList().get(1)).byteValue() & 0xFF);
                int headResult = (((Byte) cmdAckItem.getPayloadList().get(2)).byteValue() & 0xFF);
                if (headFlag == 0xAA && headIdentifier == 0x91 &&
                        headResult == dataParser.getSingleFrameLength()) {
                    byte[] rawData = new byte[headResult];
                    System.arraycopy(cmdAckItem.getRawData(), 3, rawData, 0, headResult);
                    if (dataParser.addFrame(rawData)) {
                        return EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT;
        }
        return EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT;
    }

    synchronized void requestActualSportData(BSGetActualSportDataInternalListener listener) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,
                                        -1, -1, -1);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<Byte> cmdHeadList = new ArrayList<>();
                //---------------------------------------------------------------------------------
                cmdHeadList.add((byte) 0x50);
                cmdHeadList.add((byte) 0x01);
                CmdItem.appendChecksum(cmdHeadList);
                final CmdItem cmdAckInfoItem;
                try {
                    cmdAckInfoItem = sendCmdList((byte) 0x01, (byte) DeviceMode.CODE_0, (byte) 0x04, cmdHeadList, 5000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,
                                                -1, -1, -1);
                                    }
                                }
                            });
                            return;
                        }
                        case EXCEPTION_TYPE_PARAMS_ERROR: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,
                                                -1, -1, -1);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    return;
                }
                if (cmdAckInfoItem == null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,
                                        -1, -1, -1);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (cmdAckInfoItem.isOkFrame()) {
                        int headFlag = (((Byte) cmdAckInfoItem.getPayloadList().get(0)).byteValue() & 0xFF);
                        int headIdentifier = (((Byte) cmdAckInfoItem.getPayloadList().get(1)).byteValue() & 0xFF);
                        if (headFlag == 0x50 && headIdentifier == 0x01) {
                            final int sportsType = (((Byte) cmdAckInfoItem.getPayloadList().get(2)).byteValue() & 0xFF) |
                                    ((((Byte) cmdAckInfoItem.getPayloadList().get(3)).byteValue() << 8) & 0xFF00) |
                                    ((((Byte) cmdAckInfoItem.getPayloadList().get(4)).byteValue() << 16) & 0xFF0000) |
                                    ((((Byte) cmdAckInfoItem.getPayloadList().get(5)).byteValue() << 24) & 0xFF000000);
                            final int duration = (0xFF & (int) ((Byte) cmdAckInfoItem.getPayloadList().get(6)).byteValue()) |
                                    ((0xFF00 & (((Byte) cmdAckInfoItem.getPayloadList().get(7)).byteValue() << 8))) |
                                    ((0xFF0000 & (((Byte) cmdAckInfoItem.getPayloadList().get(8)).byteValue() << 16))) |
                                    ((0xFF000000 & (((Byte) cmdAckInfoItem.getPayloadList().get(9)).byteValue() << 24)));
                            LogUtil.log("BSBandCore", "doGetShowingSportData--->info len=" +
                                    cmdAckInfoItem.getPayloadList().size());

                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // the third value is only present in a 14-byte payload
                                    if (cmdAckInfoItem.getPayloadList().size() == 14) {
                                        final int kcal = (((Byte) cmdAckInfoItem.getPayloadList().get(10)).byteValue() & 0xFF) |
                                                ((((Byte) cmdAckInfoItem.getPayloadList().get(11)).byteValue() << 8) & 0xFF00) |
                                                ((((Byte) cmdAckInfoItem.getPayloadList().get(12)).byteValue() << 16) & 0xFF0000) |
                                                ((((Byte) cmdAckInfoItem.getPayloadList().get(13)).byteValue() << 24) & 0xFF000000);
                                        if (listener != null) {
                                            listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                    sportsType, duration, kcal);
                                        }
                                    } else if (listener != null) {
                                        listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                sportsType, duration, -1);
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
                            if (listener != null) {
                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                        -1, -1, -1);
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                    -1, -1, -1);
                        }
                    }
                });
            }
        });
    }

    synchronized void requestClearHealthData(BSClearHealthDataInternalListener listener) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<Byte> cmdHeadList = new ArrayList<>();
                //---------------------------------------------------------------------------------
                cmdHeadList.add((byte) 0xAA);
                cmdHeadList.add((byte) 0x14);
                cmdHeadList.add((byte) 0x00);
                CmdItem.appendChecksum(cmdHeadList);
                final CmdItem cmdAckInfoItem;
                try {
                    cmdAckInfoItem = sendCmdList((byte) 0x01, (byte) DeviceMode.CODE_0, (byte) 0x04, cmdHeadList, 5000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        }
                        case EXCEPTION_TYPE_PARAMS_ERROR: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    return;
                }
                if (cmdAckInfoItem == null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (cmdAckInfoItem.isOkFrame()) {
                        int headFlag = (((Byte) cmdAckInfoItem.getPayloadList().get(0)).byteValue() & 0xFF);
                        int headIdentifier = (((Byte) cmdAckInfoItem.getPayloadList().get(1)).byteValue() & 0xFF);
                        int headResult = (((Byte) cmdAckInfoItem.getPayloadList().get(2)).byteValue() & 0xFF);
                        if (headFlag == 0xAA && headIdentifier == 0x94 && headResult == 0x00) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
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
                            if (listener != null) {
                                listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    }
                });
            }
        });
    }

    synchronized void requestClearActualSportData(BSClearActualSportDataInternalListener listener) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<Byte> cmdHeadList = new ArrayList<>();
                //---------------------------------------------------------------------------------
                cmdHeadList.add((byte) 0x50);
                cmdHeadList.add((byte) 0x02);
                CmdItem.appendChecksum(cmdHeadList);
                final CmdItem cmdAckInfoItem;
                try {
                    cmdAckInfoItem = sendCmdList((byte) 0x01, (byte) DeviceMode.CODE_0, (byte) 0x04, cmdHeadList, 5000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        }
                        case EXCEPTION_TYPE_PARAMS_ERROR: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    return;
                }
                if (cmdAckInfoItem == null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    return;
                }
                if (cmdAckInfoItem.isOkFrame()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    }
                });
            }
        });
    }

    synchronized void requestAncsSwitch(BSGetAncsSwitchInternalListener listener) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,
                                        false, false);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<Byte> cmdHeadList = new ArrayList<>();
                //---------------------------------------------------------------------------------
                cmdHeadList.add((byte) 0x3A);
                cmdHeadList.add((byte) 0x87);
                final CmdItem cmdAckInfoItem;
                try {
                    cmdAckInfoItem = sendCmdList((byte) 0x01, (byte) DeviceMode.CODE_0, (byte) 0x04, cmdHeadList, 5000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,
                                                false, false);
                                    }
                                }
                            });
                            return;
                        }
                        case EXCEPTION_TYPE_PARAMS_ERROR: {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,
                                                false, false);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    return;
                }
                if (cmdAckInfoItem == null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,
                                        false, false);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (cmdAckInfoItem.isOkFrame()) {
                        int headFlag = (((Byte) cmdAckInfoItem.getPayloadList().get(0)).byteValue() & 0xFF);
                        int headIdentifier = (((Byte) cmdAckInfoItem.getPayloadList().get(1)).byteValue() & 0xFF);
                        final int result = (((Byte) cmdAckInfoItem.getPayloadList().get(2)).byteValue() & 0xFF);
                        if (headFlag == 0x3A && headIdentifier == 0x87) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    switch (result) {
                                        case 0:
                                            if (listener != null) {
                                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                        false, false);
                                            }
                                            break;
                                        case 1:
                                            if (listener != null) {
                                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                        true, true);
                                            }
                                            break;
                                        case 2:
                                            if (listener != null) {
                                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                        true, false);
                                            }
                                            break;
                                        case 3:
                                            if (listener != null) {
                                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                        false, true);
                                            }
                                            break;
                                    }
                                }
                            });
                            return;
                        }
                    }
                } catch (final IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                        false, false);
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                    false, false);
                        }
                    }
                });
            }
        });
    }
}
