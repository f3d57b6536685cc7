package com.caltevan.bsbandlib.sdk;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.SystemClock;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 管理设备数据交互
 */
public class BSBandCore {

    static final int STATE_IDLE = 0x0;
    static final int STATE_CONNECTING = 0x2;
    static final int STATE_CONNECTED = 0x3;

    private ReentrantLock cmdQueueLock;

    private boolean busy = false;

    private boolean sendBound = false;
    private int cmdState = STATE_IDLE;
    private Integer cmdSequence = null;

    /**
     * 设备模式
     */
    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;

    /**
     * ble
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic gattCharacteristic;

    /**
     * 分包传送时待发送的包
     */
    private ArrayList<byte[]> pendingChunks;
    private ReentrantLock chunkLock;

    /**
     * 是否发送完数据,等待返回
     */
    private boolean writeDone = false;


    /**
     * 是否收到发送回调
     */
    private boolean writeAck = false;

    BSBluetoothDevice device = null;

    BSBluetoothDevice device2 = null;

    /**
     * 缓存的返回数据,未解析
     */
    private byte[] cachedBytesA = null;

    /**
     * 缓存的返回数据,未解析
     */
    private byte[] cachedBytesB = null;

    private String recvLockKey = "LOCK_SYNC_RECV";

    /**
     * 设备功能状态
     */
    BSDevFuncManager.BSDevFunc devFunc = null;

    private BSBandInternalCallback bandCallback;

    private BSRemoteEventListener remoteEventListener = null;

    Handler mainHandler;

    ExecutorService executor;

    /**
     * 命令回调接口
     */
    private interface BSCmdCallback {

        /**
         * 命令回调
         */
        void onCmdResponse(EnumCmdStatus status, CmdItem item);

    }

    private ExecutorService cmdExecutor;

    /**
     * 异步阻塞发送命令
     */
    private void sendCommandAsync(final byte cmd0, final byte cmd1, final byte cmd2, final ArrayList<Byte> data,
                                  final int timeout, final BSCmdCallback callback, final boolean post2MainThread) {
        cmdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final CmdItem cmd;
                try {
                    cmd = sendCmdList(cmd0, cmd1, cmd2, data, timeout);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:// cmd 指令超时
                            if (callback != null) {
                                callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                            }
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:// 传递参数出错
                            if (callback != null) {
                                callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                            }
                            break;
                    }
                    return;
                }
                LogUtil.log("BSBandCore", "cmd == null " + (cmd == null));
                if (post2MainThread) {
                    /* 返回指令数据 */
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cmd == null) {
                                callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            } else {
                                callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, cmd);
                            }
                        }
                    });
                } else {
                    if (cmd == null) {
                        callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                    } else {
                        callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, cmd);
                    }
                }
            }
        });
    }

    /**
     * 发送命令
     */
    private boolean sendRaw(byte[] data, boolean needEscap) throws BandException {
        return sendBytes(data, needEscap, gattCharacteristic);
    }

    public boolean sendBytes(byte[] bytes, boolean needEscap,
                                BluetoothGattCharacteristic char2Send)
            throws BandException {
        if (bluetoothGatt == null || !sendBound || char2Send == null) {
            return false;
        }
        if (cmdState != STATE_CONNECTED && cmdState != 0x4) {
            return false;
        }
        LogUtil.log("BSBandCore", "sendBytes");
        if (null == bytes || bytes.length == 0) {
            throw new BandException(BandException.ErrorCode.EXCEPTION_TYPE_PARAMS_ERROR);
        }
        if (needEscap) {
            bytes = escapeFrame(bytes);
        }
        LogUtil.log("BSBandCore", LogUtil.formatBytes(bytes, "Send"));
        long sendStartTime;
        final int TIMEOUT_SEND = 3000;
        int pckSize = bytes.length;
        // 每包最多 20 字节
        int chunkCount = (int) Math.ceil(pckSize / 20.0F);
        writeAck = false;
        writeDone = false;
        if (chunkCount <= 1) { // 单包发送
            byte[] singleChunk = Arrays.copyOf(bytes, pckSize);
            sendStartTime = SystemClock.elapsedRealtime();
            LogUtil.log("BSBandCore", LogUtil.formatBytes(singleChunk, "send detail"));

            char2Send.setValue(singleChunk);
            bluetoothGatt.writeCharacteristic(char2Send);

        } else { // 分段发送
            byte[] firstChunk = null;
            for (int i = 0; i < chunkCount; i++) {
                int startPos = i * 20;
                int curChunkSize = pckSize - startPos > 20 ? 20 : pckSize -
                        startPos;
                final byte[] curChunk = Arrays.copyOfRange(bytes, startPos, startPos + curChunkSize);
                if (i == 0) {
                    firstChunk = Arrays.copyOf(curChunk, curChunk.length);
                } else {
                    chunkLock.lock();
                    pendingChunks.add(curChunk);
                    chunkLock.unlock();
                }
            }

            sendStartTime = SystemClock.elapsedRealtime();
            LogUtil.log("BSBandCore", LogUtil.formatBytes(firstChunk, "send detail"));

            char2Send.setValue(firstChunk);
            bluetoothGatt.writeCharacteristic(char2Send);

        }
        // 等待发送完成，每收到一次发送回调重新计时
        while (!writeDone && SystemClock.elapsedRealtime() - sendStartTime < TIMEOUT_SEND) {
            if (writeAck) {
                writeAck = false;
                sendStartTime = SystemClock.elapsedRealtime();
            }
        }
        if (!writeDone) {
            throw new BandException("Send data timeout. ", BandException.ErrorCode.EXCEPTION_TYPE_TIMEOUT);
        }
        return true;
    }


    /**
     * 发送命令并获得回复
     */
    private CmdItem sendAndReceive(byte[] data, boolean needEscape, int timeoutMs) throws BandException {
        if (!sendRaw(data, needEscape)) {
            return null;
        }
        return receiveResponse(timeoutMs);
    }

    /**
     * 等待命令回复
     */
    private CmdItem receiveResponse(int timeoutMs) throws BandException {
        if (bluetoothGatt == null || !busy) {
            return null;
        }
        if (cmdState != STATE_CONNECTED && cmdState != 0x4) {
            return null;
        }
        long startTime = SystemClock.elapsedRealtime();
        while (true) {
            if (SystemClock.elapsedRealtime() - startTime >= timeoutMs) {
                break;
            }
            if ((cmdState != STATE_CONNECTED && cmdState != 0x4)
                    || cachedBytesA != null) {
                break;
            }
        }
        if (cmdState != STATE_CONNECTED && cmdState != 0x4) {
            return null;
        }
        synchronized (recvLockKey) {
            if (cachedBytesA == null) {
                throw new BandException("Recv data timeout. ", BandException.ErrorCode.EXCEPTION_TYPE_TIMEOUT);
            }
            byte[] respBytes = Arrays.copyOf(cachedBytesA, cachedBytesA.length);
            LogUtil.log("BSBandCore", "recvBytes--->" + LogUtil.formatBytes(respBytes, "Recv"));
            cachedBytesA = null;
            cachedBytesB = null;
            return CmdItem.parseFrame(respBytes);
        }
    }

    /**
     * 从蓝牙收到数据回调
     */
    private void onFrameReceived(byte[] recvBytes) {
        if (recvBytes == null || recvBytes.length == 0) {
            return;
        }
        synchronized (recvLockKey) {
            if (recvBytes[0] == (byte) 0xC0 && recvBytes.length > 1) {
                cachedBytesB = recvBytes;
            } else {
                if (cachedBytesB == null) {
                    return;
                }
                int oldLen = cachedBytesB.length;
                byte[] sumBytes = new byte[oldLen + recvBytes.length];
                System.arraycopy(cachedBytesB, 0, sumBytes, 0, oldLen);
                System.arraycopy(recvBytes, 0, sumBytes, oldLen, recvBytes.length);
                cachedBytesB = sumBytes;
            }
            if (cachedBytesB.length < 9) {	// 长度不符合,接收到的包不完整
                return;
            }
            if (cachedBytesB[cachedBytesB.length - 1] != (byte) 0xC0) {
                return;
            }

            if (DeviceMode.MODE_REMOTE.equals(getDeviceMode())) { // 遥控模式接收处理
                byte[] unescapedBytes = unescapeFrame(cachedBytesB);
                if (unescapedBytes == null || unescapedBytes.length < 12) {
                    return;
                }
                final CmdItem receivedFrame = CmdItem.parseFrame(unescapedBytes);
                if (!receivedFrame.isOkFrame()) {
                    return;
                }
                byte cmdid0 = (byte)(receivedFrame.getPayloadList().get(0) & 0xFF);
                byte cmdid1 = (byte)(receivedFrame.getPayloadList().get(1) & 0xFF);
                final byte subCmd = (byte)(receivedFrame.getPayloadList().get(2) & 0xFF);
                if(cmdid0 == 0x43 && cmdid1 == 0x03) {
                    if (remoteEventListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (subCmd) {
                                    case 0x00:
                                    case 0x01:
                                        remoteEventListener.onRemoteEvent(BSRemoteMode.RemoteEvent.REMOTE_EVENT_CLICK);
                                        break;
                                }
                            }
                        });

                    }
                }

            } else {    // 普通模式接收处理
                cachedBytesA = unescapeFrame(cachedBytesB);
            }
        }

    }


    /**
     * 逐字节转义<br>
     * 对于 包内出现的和转义字符 0xC0/0xDB 相等的字节，我们需要对这个字节进行转义，转义规则如下 0xDB->0xDB 0xDD , 0xC0->0xDB 0xDC
     *
     * @param origByte
     *            原始数据
     * @return 转义后的数据
     */
    private byte[] escapeFrame(byte[] origByte) {
        int datalen = origByte.length;
        ArrayList<Byte> saveList = new ArrayList<>();
        for (int i = 0; i < datalen; i++) {
            if (origByte[i] == (byte) 0xC0) {// 遇到0xC0做转义,替换0xC0->为0xDB, 0xDC
                saveList.add((byte) 0xDB);
                saveList.add((byte) 0xDC);
            } else if (origByte[i] == (byte) 0xDB) {// 遇到0xDB做转义替换0xDB->为 0xDB, 0xDD
                saveList.add((byte) 0xDB);
                saveList.add((byte) 0xDD);
            } else {
                saveList.add(origByte[i]);
            }
        }
        // 首尾都加上0xC0分隔符
        saveList.add(0, (byte) 0xC0);// 头部
        saveList.add((byte) 0xC0);// 尾部
        int savefrmlen = saveList.size();
        byte[] savefrmbuf = new byte[savefrmlen];
        for (int j = 0; j < savefrmlen; j++) {
            savefrmbuf[j] = saveList.get(j);
        }
        return savefrmbuf;
    }

    /**
     * 解转义<br>
     * 单字节解转义
     *
     * @param datareceived
     *            接收到的数据
     * @return 解转义后的数据
     */
    private byte[] unescapeFrame(byte[] datareceived) {
        int recvdatalen = datareceived.length;
        int recordpointer = 0;
        ArrayList<Byte> recvSaveList = new ArrayList<>();
        // 跳过0xC0
        while (recordpointer < recvdatalen) {
            byte recvByte = datareceived[recordpointer];
            if (recvByte == (byte) 0xC0) {
                recordpointer++;
                continue;
            }
            if (recvByte == (byte) 0xDB && recordpointer < recvdatalen - 1) {// 0xDB后至少还要跟个字符
                if (datareceived[recordpointer + 1] == (byte) 0xDC) {// 0xDB,0xDC转为0xC0
                    recvSaveList.add((byte) 0xC0);
                    recordpointer += 2;
                } else if (datareceived[recordpointer + 1] == (byte) 0xDD) {// 0xDB,0xDD转为0xDB
                    recvSaveList.add((byte) 0xDB);
                    recordpointer += 2;
                } else {
                    // 无效的转义，丢弃0xDB
                    recordpointer++;
                }
            } else {
                recvSaveList.add(recvByte);
                recordpointer += 1;
            }
        }
        int saveRvcFrmLen = recvSaveList.size();
        byte[] saveRcvBuf = new byte[saveRvcFrmLen];
        for (int k = 0; k < saveRvcFrmLen; k++) {
            saveRcvBuf[k] = recvSaveList.get(k);
        }
        return saveRcvBuf;
    }

    void detectDeviceType() {
        devFunc = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CmdItem cmd;
                try {
                    cmd = sendCmdList((byte) 0xAC, (byte) 0x20, (byte) 0x01, null, 5000);
                } catch (BandException e) {
                    e.printStackTrace();
                    bandCallback.onCheckDevType(null);
                    return;
                }
                if (cmd == null || !cmd.checkResponse((byte) 0xAC)) {
                    bandCallback.onCheckDevType(null);
                    return;
                }
                int lenval = (cmd.getLenHigh() << 8) & 0xFF00 | (cmd.getLenLow()) & 0xFF;
                BSDevFuncManager.BSDevFunc f = BSDevFuncManager.parse(cmd.getRawData(), lenval);
                if (f == null || !f.supported) {
                    bandCallback.onCheckDevType(null);
                    return;
                }
                LogUtil.log("BSBandCore", "onCheckDevType--->" + f.describe());
                devFunc = f;
                bandCallback.onCheckDevType(f);
            }
        });
    }

    void bindDevice(final byte[] bytes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isSameDevice(bluetoothGatt, device2)) {
                    disconnectDevice();
                    return;
                }
                ArrayList<Byte> bindData = new ArrayList<>();
                bindData.add((byte) 0x02);

                int bLen = bytes.length;
                for (int i = 0; i < bLen; i++) {
                    bindData.add(bytes[i]);
                }
                final CmdItem cmd;
                try {
                    cmd = sendCmdList((byte) 0x01, (byte) 0x00, (byte) 0x05,
                            bindData, 25000);
                } catch (BandException e) {
                    e.printStackTrace();
                    if (!isSameDevice(bluetoothGatt, device2)) {
                        disconnectDevice();
                        return;
                    }
                    setDevStatus(STATE_IDLE);
                    bandCallback.onFailToConnect();
                    disconnectDevice();
                    return;
                }

                if (!isSameDevice(bluetoothGatt, device2)) {
                    disconnectDevice();
                    return;
                }

                if (cmd == null || !cmd.isOkFrame()) {
                    setDevStatus(STATE_IDLE);
                    disconnectDevice();
                    bandCallback.onFailToConnect();
                    return;
                }

                setDevStatus(0x4);
                bandCallback.onBind();
            }
        });

    }


    synchronized boolean switchSE(boolean open, int timeout) {
        /* 0. 只有处于普通模式的时候可以切换SE */
        if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
            return false;
        }
        /* 1. 发送切换SE的命令 */
        int seState = open ? 0x02 : 0x01;
        CmdItem cmd;
        try {
            cmd = sendCmdList((byte) 0x01, (byte) 0x01, (byte) seState,
                    null, timeout);
        } catch (BandException e) {
            e.printStackTrace();
            return false;
        }
        if (cmd == null || !cmd.isOkFrame()) {
            return false;
        }
        /* 2. 解析应答 */
        if (open) {
            if (cmd.getRawData() == null || cmd.getRawData().length != 2) {
                return false;
            }
            cmdSequence = ((cmd.getPayloadList().get(0) << 8) & 0xFF00)
                    | (cmd.getPayloadList().get(1) & 0xFF);
        } else {
            cmdSequence = null;
        }
        return true;
    }

    synchronized void switchSEAsync(final boolean open, final int timeout, final BSSeInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                /* 1. 先判断是否为普通模式 */
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false);
                            }
                        }
                    });
                    return ;
                }

                CmdItem cmd = null;
                try {
                     cmd = sendCmdList((byte) 0x01, (byte) 0x01, (byte) (open ? 2 : 1), null, timeout);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:// cmd 指令超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false);
                                    }
                                }
                            });

                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:// 传递参数出错
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false);
                                    }
                                }
                            });
                            break;
                    }
                    return ;
                }
                final CmdItem cmdFrame = cmd;

                if (cmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (cmd.isOkFrame()) {
                        /* 2. 解析应答 */
                        if (open) {
                            if (cmd.getRawData() == null || cmd.getRawData().length != 2) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                                    open);
                                        }
                                    }
                                });
                                return;
                            }
                            cmdSequence = ((cmdFrame.getPayloadList().get(0) << 8) & 0xFF00)
                                    | (cmdFrame.getPayloadList().get(1) & 0xFF);
                        } else {
                            cmdSequence = null;
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                            open);
                                }
                            }
                        });

                        return;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
                            }
                        }
                    });
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
                        }
                    }
                });
            }
        });

    }


    synchronized ArrayList<Byte> getAtr(int timeout) {
        if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
            return null;
        }
        CmdItem cmd;
        try {
            cmd = sendCmdList((byte) 0x01, (byte) 0x01, (byte) 0x03,
                    null, timeout);
        } catch (BandException e) {
            e.printStackTrace();
            return null;
        }
        if (cmd == null || !cmd.isOkFrame()) {
            return null;
        }
        return cmd.getPayloadList();
    }

    /**
     * 异步获取atr
     */
    synchronized void getAtrAsync(final int timeout, final BSAtrInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                /* 1. 先判断是否为普通模式 */
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onATR_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });

                    return ;
                }

                final CmdItem cmd;
                try {
                     cmd = sendCmdList((byte) 0x01, (byte) 0x01, (byte) 0x03, null, timeout);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:// cmd 指令超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onATR_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });

                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:// 传递参数出错
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onATR_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });

                            break;
                    }
                    return ;
                }

                if (cmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onATR_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                    return;
                }

                if (cmd.isOkFrame()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onATR_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                        cmd.getPayloadList());
                            }
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onATR_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    }
                });
            }
        });
    }


    synchronized ArrayList<Byte> sendApdu(ArrayList<Byte> data, int timeout) {
        if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
            return null;
        }
        if (data == null || data.isEmpty()) {
            return null;
        }
        CmdItem cmd;
        try {
            cmd = sendCmdList((byte) 0x01, (byte) 0x01, (byte) 0x04,
                    data, timeout);
        } catch (BandException e) {
            e.printStackTrace();
            return null;
        }
        if (cmd == null || !cmd.isOkFrame()) {
            return null;
        }
        return cmd.getPayloadList();
    }






    /**
     * se模式异步查询结果
     */
    interface BSSeInternalListener {

        /**
         * 查询结果
         * @param status    查询状态
         * @param open      是/否开启se模式
         */
        void onSwitchSE_Async(EnumCmdStatus status, boolean open);
    }


    /**
     * atr异步查询结果
     */
    interface BSAtrInternalListener {

        /**
         * atr查询结果内部回调
         * @param status    查询状态
         * @param content   返回内容
         */
        void onATR_Async(EnumCmdStatus status, ArrayList<Byte> content);
    }


    enum DeviceMode {

        /**
         * 普通命令模式
         */
        MODE_NORMAL_CMD,

        /**
         * 遥控模式
         */
        MODE_REMOTE;

        final static byte CODE_0 = 0x00;
        final static byte CODE_1 = 0x01;
        final static byte CODE_2 = 0x02;

        private byte code = CODE_0;

        byte getCode() {
            return code;
        }

    }
}
