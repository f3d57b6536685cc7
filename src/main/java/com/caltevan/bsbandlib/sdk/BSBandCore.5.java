package com.caltevan.bsbandlib.sdk;
import android.os.Handler;

import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetOldSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsDataListener;
import com.caltevan.bsbandlib.util.LogUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BSBandCore {

    enum DeviceMode {
        /* Normal commands mode */
        MODE_NORMAL_CMD,
        /* Remote messages mode */
        MODE_REMOTE;

        private byte code = 0x00;

        final static byte CODE_0 = 0x00;
        final static byte CODE_1 = 0x01;
        final static byte CODE_2 = 0x02;

        byte getCode() {
            return code;
        }
    }

    final static int FLAG_ZERO = 0x00;
    final static int FLAG_TWO = 0x02;
    final static int FLAG_THREE = 0x03;
    final static int FLAG_FOUR = 0x04;

    /* Device mode in current status */
    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;

    Handler mainHandler;

    ExecutorService executor;

    BSDevFuncManager.BSDevFunc devFunc = null;

    synchronized void getSportsDataAsync(final boolean isOldProtocol, final BSGetSportsDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    if (isOldProtocol) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    }
                    return;
                }

                try {
                    final BSNewProtocolDataParser dataParser = requestData(1);
                    if (dataParser.getReceivedLength() == 0) {
                        BSSportsDataParser sportsDataParser = (BSSportsDataParser) fetchMoreData(dataParser);
                        if (sportsDataParser == null) {
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                }
                            }
                            return;
                        }
                        final BSSportsDataParser finalSportsDataParser = sportsDataParser;
                        if (finalSportsDataParser.getCmdStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            /* Parse data success */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSportsData(finalSportsDataParser.getCmdStatus(), finalSportsDataParser.getData());
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSportsData(finalSportsDataParser.getCmdStatus(), finalSportsDataParser.getData());
                                }
                            }
                        } else {
                            /* Parse data failed */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSportsData(finalSportsDataParser.getCmdStatus(), null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSportsData(finalSportsDataParser.getCmdStatus(), null);
                                }
                            }
                        }
                    } else {
                        /* Current device does not support this function */
                        if (isOldProtocol) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            /* Timeout */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            }
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            /* Param error(Send error)  */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    synchronized void getSleepDataAsync(final boolean isOldProtocol, final BSGetSleepDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    if (isOldProtocol) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null, null);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null, null);
                        }
                    }
                    return;
                }

                try {
                    final BSNewProtocolDataParser dataParser = requestData(2);
                    if (dataParser.getReceivedLength() == 0) {
                        BSSleepDataParser sleepDataParser = (BSSleepDataParser) fetchMoreData(dataParser);
                        if (sleepDataParser == null) {
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null, null);
                                }
                            }
                            return;
                        }
                        final BSSleepDataParser finalSleepDataParser = sleepDataParser;
                        if (finalSleepDataParser.getCmdStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            /* Parse data success */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSleepData(finalSleepDataParser.getCmdStatus(), finalSleepDataParser.getAlgoData(), finalSleepDataParser.getData());
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSleepData(finalSleepDataParser.getCmdStatus(), finalSleepDataParser.getAlgoData(), finalSleepDataParser.getData());
                                }
                            }
                        } else {
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSleepData(finalSleepDataParser.getCmdStatus(), null, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSleepData(finalSleepDataParser.getCmdStatus(), null, null);
                                }
                            }
                        }
                    } else {
                        /* Current device does not support this function */
                        if (isOldProtocol) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null, null);
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null, null);
                            }
                        }
                    }
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            /* Timeout */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null, null);
                                }
                            }
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            /* Param error(Send error)  */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null, null);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    synchronized void parseSleepDataAsync(final List<String> lines, final BSGetSleepDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BSSleepDataParser sleepDataParser = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                sleepDataParser.parseSleepFile(lines);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, sleepDataParser.getAlgoData(), sleepDataParser.getData());
                        }
                    }
                });
            }
        });
    }

    synchronized void parseOldSleepDataAsync(final List<String> lines, final BSGetOldSleepDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BSOldProtocolDataParser sleepDataParser = new BSOldProtocolDataParser();
                sleepDataParser.parseSleepFile(lines);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, sleepDataParser.getSleepAlgoData(), sleepDataParser.getSleepDataList());
                        }
                    }
                });
            }
        });
    }

    synchronized void getHealthDataAsync(final boolean isOldProtocol, final BSGetHealthDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    if (isOldProtocol) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    }
                    return;
                }

                try {
                    final BSNewProtocolDataParser dataParser = requestData(3);
                    if (dataParser.getReceivedLength() == 0) {
                        BSHealthDataParser healthDataParser = (BSHealthDataParser) fetchMoreData(dataParser);
                        if (healthDataParser == null) {
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                }
                            }
                            return;
                        }
                        final BSHealthDataParser finalHealthDataParser = healthDataParser;
                        if (finalHealthDataParser.getCmdStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            /* Parse data success */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetHealthData(finalHealthDataParser.getCmdStatus(), new BSHealthDataCollector(finalHealthDataParser.getData()));
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetHealthData(finalHealthDataParser.getCmdStatus(), new BSHealthDataCollector(finalHealthDataParser.getData()));
                                }
                            }
                        } else {
                            /* Parse data failed */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetHealthData(finalHealthDataParser.getCmdStatus(), null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetHealthData(finalHealthDataParser.getCmdStatus(), null);
                                }
                            }
                        }
                    } else {
                        /* Current device does not support this function */
                        if (isOldProtocol) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            /* Timeout */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            }
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            /* Param error(Send error)  */
                            if (isOldProtocol) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private synchronized BSNewProtocolDataParser requestData(int type) throws BandException {
        /* Construct parameter data */
        ArrayList<Byte> paramsList = new ArrayList<>();
        paramsList.add((byte) 0x51);
        paramsList.add((byte) 0x01);

        paramsList.add((byte) (type & 0xFF));

        CmdItem result = sendCmdList((byte) 0x01, (byte) 0x00, (byte) 0x04, paramsList, 5000);
        if (result == null) {
            switch (type) {
                case 1:
                    return new BSSportsDataParser(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 2:
                    return new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 3:
                    return new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                default:
                    break;
            }
        }
        if (!result.isOkFrame()) {
            /* Cmd reply error(Receiving error) */
            switch (type) {
                case 1:
                    return new BSSportsDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 2:
                    return new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 3:
                    return new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                default:
                    break;
            }
        }

        BSNewProtocolDataParser dataParser = null;
        switch (type) {
            case 1:
                dataParser = new BSSportsDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                break;
            case 2:
                dataParser = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                break;
            case 3:
                dataParser = new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                break;
            default:
                break;
        }
        try {
            /* Record the total length and the currently received data length */
            dataParser.setExpectedLength(
                    ((result.getPayloadList().get(3) << 8) & 0xFF00)
                            + (result.getPayloadList().get(4) & 0xFF));
            dataParser.setReceivedLength((result.getPayloadList().get(5)) & 0xFF);
        } catch (IndexOutOfBoundsException e) {
        /* Protect crash due to illegal payload list */
            switch (type) {
                case 1:
                    return new BSSportsDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 2:
                    return new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                default:
                    return new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
            }
        }
        return dataParser;
    }

    private synchronized BSNewProtocolDataParser fetchMoreData(BSNewProtocolDataParser dataParser) throws BandException {
        if (dataParser == null)
            return null;

        if (!dataParser.getCmdStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
            return dataParser;
        }

        if (dataParser.getExpectedLength() == 0)
            return dataParser;

        /* Construct parameter data */
        ArrayList<Byte> paramsList = new ArrayList<>();
        paramsList.add((byte) 0x51);
        paramsList.add((byte) 0x02);

        switch (dataParser.getDataType()) {
            case 1:
                /* Obtain sports data */
                paramsList.add((byte) 0x01);
                break;
            case 2:
                /* Obtain sleep data */
                paramsList.add((byte) 0x02);
                break;
            case 3:
                /* Obtain health data */
                paramsList.add((byte) 0x03);
                break;
            default:
                break;
        }

        int curSize = dataParser.getOrigDataLength();
        LogUtil.d("BSBandCore", "getDataWithNewProtocol--->[curSize]:" + curSize);
        /* Add param data */
        paramsList.add((byte) ((curSize >> 8) & 0xFF));
        paramsList.add((byte) (curSize & 0xFF));

        CmdItem result = sendCmdList((byte) 0x01, (byte) 0x00, (byte) 0x04, paramsList, 5000);
        if (result == null) {
            switch (dataParser.getDataType()) {
                case 1:
                    return new BSSportsDataParser(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 2:
                    return new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 3:
                    return new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                    default:
                        break;
            }
        }
        if (!result.isOkFrame()) {
            /* Cmd reply error(Receiving error) */
            switch (dataParser.getDataType()) {
                case 1:
                    return new BSSportsDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 2:
                    return new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 3:
                    return new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    default:
                        break;
            }
        }
        byte[] rawData = result.getRawData();
        if (rawData == null || rawData.length < 7
                || rawData.length - 7 < ((rawData[5] << 8) & 0xFF00) + (rawData[6] & 0xFF)) {
            /* Frame shorter than its declared length (Receiving error) */
            switch (dataParser.getDataType()) {
                case 1:
                    return new BSSportsDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 2:
                    return new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                default:
                    return new BSHealthDataParser(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
            }
        }
        byte[] headerList = new byte[7];
        System.arraycopy(rawData, 0, headerList, 0, 7);
        byte flag_cmd_group = headerList[3];
        byte flag_cmd_item = headerList[4];
        int curSizeOfTime = ((headerList[5] << 8) & 0xFF00) + (headerList[6] & 0xFF);
        byte[] curPayload = new byte[curSizeOfTime];
        System.arraycopy(rawData, 7, curPayload, 0, curSizeOfTime);

        dataParser.addOrigData(curPayload);

        if (curSizeOfTime > 0) {
            return fetchMoreData(dataParser);
        } else {
            switch (dataParser.getDataType()) {
                case 1:
                    BSSportsDataParser sportsDataCollector = (BSSportsDataParser) dataParser;
                    if (sportsDataCollector.parseData(16)) {
                        return sportsDataCollector;
                    } else {
                        return sportsDataCollector.setCmdStatus(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                case 2:
                    BSSleepDataParser sleepDataCollector = (BSSleepDataParser) dataParser;
                    if (sleepDataCollector.parseData(2)) {
                        return sleepDataCollector;
                    } else {
                        return sleepDataCollector.setCmdStatus(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                case 3:
                    BSHealthDataParser healthDataCollector = (BSHealthDataParser) dataParser;
                    if (healthDataCollector.parseData(8)) {
                        return healthDataCollector;
                    } else {
                        return healthDataCollector.setCmdStatus(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                default:
                    break;
            }
            return dataParser;
        }
    }

    synchronized void clearDataAsync(final int type, final BSClearDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                try {
                    /* Construct parameter data */
                    ArrayList<Byte> paramsList = new ArrayList<>();
                    paramsList.add((byte) 0x51);
                    paramsList.add((byte) 0x03);

                    paramsList.add((byte) (type & 0xFF));

                    CmdItem result = sendCmdList((byte) 0x01, (byte) 0x00, (byte) 0x04, paramsList, 5000);
                    if (result == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                        return;
                    }
                    if (result.isOkFrame()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                        return;
                    }
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            /* Cmd reply timeout */
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                        /* Sending error  */
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }

                }
                /* Receiving error */
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClearData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    }
                });
            }
        });
    }
}
