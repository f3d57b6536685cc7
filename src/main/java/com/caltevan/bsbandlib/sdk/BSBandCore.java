package com.caltevan.bsbandlib.sdk;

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
import android.text.TextUtils;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BleUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class BSBandCore {
    
    enum DeviceMode {
        
        MODE_NORMAL_CMD, // 正常命令模式
        MODE_REMOTE; // 遥控模式

        static final byte CODE_NORMAL_CMD = 0;
        static final byte CODE_REMOTE = 1;
        static final byte CODE_RESERVED = 2;

        private byte code = 0;

        byte getCode () {

            return this.code;
        }

    }
    
    interface BSBandInternalCallback {
        
        void onBind ();
        void onConnect ();
        void onDisconnect ();
        void onFailToConnect ();
        void onCheckDevType (BSDevFuncManager.BSDevFunc func);
        
    }
    
    interface BSGetHealthDataInternalListener {
        
        void onGetHealthData (EnumCmdStatus status, List<BSSportsData> sportsDataList, List<BSSleepDataOld> sleepDataList, BSSleepAlgoData sleepAlgoData);
        
    }

    private static final String TAG = "BSBandCore";

    private static final int FLAG_ZERO = 0;
    private static final int FLAG_ONE = 1;
    static final int FLAG_TWO = 2;
    static final int FLAG_THREE = 3;
    static final int FLAG_FOUR = 4;

    /**
     * 设备状态：空闲（连接关闭、搜索结束），正在搜索
     */
    static final int STATE_IDLE = 0; // 连接关闭、搜索结束
    static final int STATUS_SEARCHING = 1; // 正在搜索

    /* 密钥 */
    static final byte[] DEFAULT_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /* 单例对象 */
    private static BSBandCore instance;

    private Context context;
    Handler mainHandler;

    private BSBandCache cache;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * cache外层接口的回调
     */
    private BSBandInternalCallback bandCallback;

    /* BLE连接相关对象 */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic gattCharacteristic;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothGattCallback gattCallback;

    private ReentrantLock gattLock;

    private BluetoothGattCharacteristic weChatCharacteristic;

    /**
     * 厂商指定微信服务uuid
     */
    private UUID wechatServiceUuid = null;

    /**
     * 厂商指定 ble标准-发送uuid
     */
    private UUID sendUuid = null;

    /**
     * 厂商指定 ble标准-接收uuid
     */
    private UUID recvUuid = null;

    /**
     * 厂商指定 ble标准-接收的描述
     */
    private UUID recvDescriptorUuid = null;

    /**
     * 替换uuid: 替换掉收包wechat服务中的接收uuid
     */
    private UUID serviceUuid = null;

    /**
     * 接收特征是否已绑定（已开启通知）
     */
    private boolean busy = false;

    /**
     * 是否准备好发送命令
     */
    private boolean sendBound = false;

    /**
     * 发送对象列队
     */
    private ArrayList<CmdItem> cmdQueue;
    private ReentrantLock cmdQueueLock;

    /**
     * 分包内容列队
     */
    private ArrayList<byte[]> pendingChunks;
    private ReentrantLock chunkLock;

    private ReentrantLock syncLock;

    /**
     * write 是否完成（发送完成）
     */
    private boolean writeDone = false;
    /**
     * 分包发送中是否收到写入成功的回调
     */
    private boolean writeAck = false;

    /**
     * 设备的几种状态，idel空闲[以及连接被关闭]，isSearching搜索，isConnecting连接，isConnected已连接，isBinded绑定完成
     */
    private int cmdState = STATE_IDLE; // 设备状态


    /**
     * 设备状态(对外的)，共五种状态，已连接，已绑定，搜索，链接，未连接
     */
    private BSBluetoothDevice.BSDeviceStatus deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
    /**
     * 命令体序列号
     */
    private Integer cmdSequence = null;

    ExecutorService executor; //线程池
    private ExecutorService cmdExecutor;

    /**
     * 处理收到数据的线程
     */
    private ExecutorService callbackExecutor;

    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;

    /**
     * 根据蓝牙返回的微信服务数据而产生的是否准备好的标志
     * true为准备好，默认为false
     */
    boolean serviceReady = false;
    private int readState = 0;
    /**
     * 蓝牙设备搜索线程
     */
    private ScanRunnable scanRunnable = null;
    private Thread scanThread = null;

    private BSGetHealthDataInternalListener healthDataListener;

    /**
     * 重新开启扫描的间隔（毫秒）
     */
    private static final int SCAN_INTERVAL_MS = 3000;

    /**
     * 已连接的设备与正在连接的设备
     */
    BSBluetoothDevice device = null, device2 = null;

    private byte[] cachedBytesA = null;

    private byte[] cachedBytesB = null;

    private String recvLockKey  = "LOCK_SYNC_RECV";

    private ReentrantLock connectLock;
    private byte[] lastReadValue = null;

    /**
     * 蓝牙关联设备功能
     */
    BSDevFuncManager.BSDevFunc devFunc = null;
    private int ackCounter = 0;

    /**
     * 遥控事件的监听
     */
    private BSRemoteEventListener remoteEventListener = null;


    private BSBandCore(Context context) {
        this.context = context;
        cmdExecutor = Executors.newSingleThreadExecutor();
        executor = Executors.newSingleThreadExecutor();
        connectLock = new ReentrantLock();

        /* 从JNI配置中读取GATT通信用的uuid */
        wechatServiceUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_WECHAT_UUID));
        sendUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_SEND_UUID));
        recvUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_RECV_UUID));
        recvDescriptorUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID));
        serviceUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_WECHAT_RECV_UUID));
    }

    static BSBandCore getInstance(Context context) {

        if (instance == null) {

            instance = new BSBandCore(context);
        }

        return instance;
    }

    /**
     * 初始化BandCore，开启cache底层
     */
    boolean init(BSBandInternalCallback callback, BSBandCache cache) {

        if (callback == null || cache == null) {

            return false;
        }

        this.bandCallback = callback;
        this.cache = cache;
        this.mainHandler = new Handler (Looper.getMainLooper());

        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            return false;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            return false;
        }

        initBluetoothCallbacks();

        cmdQueue = new ArrayList<>();
        pendingChunks = new ArrayList<>();
        cmdQueueLock = new ReentrantLock();
        chunkLock = new ReentrantLock();
        syncLock = new ReentrantLock();
        gattLock = new ReentrantLock();

        return true;
    }

    private void initBluetoothCallbacks() {
        if (callbackExecutor == null) {
            callbackExecutor = Executors.newSingleThreadExecutor();
        }

        gattCallback = new BluetoothGattCallback() {

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                LogUtil.debug(TAG, "onCharacteristicRead");

                if (status == BluetoothGatt.GATT_SUCCESS){
                    bluetoothGatt.setCharacteristicNotification(characteristic, true);
                    LogUtil.info(TAG, LogUtil.formatBytes(characteristic.getValue(), "read"));
                    if(readState == FLAG_ONE){
                        lastReadValue = characteristic.getValue();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                LogUtil.debug(TAG, "onCharacteristicChanged");

                final byte[] value = characteristic.getValue();
                LogUtil.info(TAG, LogUtil.formatBytes(value, "recv Ori"));

                if (TextUtils.equals("0000fd02-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())){
                    LogUtil.debug(TAG, LogUtil.formatBytes(value, "onCharacteristicChanged UUID--->"));
                    // OTA升级模块的通知数据
                    BSZhuoShengDfuManager.createManager(context).notifyValueChanged(value);

                    return;
                }

                callbackExecutor.execute(new Runnable () {

                    @Override
                    public void run () {

                        onFrameReceived(value);
                    }
                });
            }

            //当连接的状态改变时调用此方法
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                LogUtil.debug(TAG, "onConnectionStateChange--->status=" + status + " newState=" + newState + " GATT_SUCCESS=" + BluetoothGatt.GATT_SUCCESS
                        + " STATE_CONNECTED=" + BluetoothProfile.STATE_CONNECTED + " STATE_DISCONNECTED=" + BluetoothProfile.STATE_DISCONNECTED);

                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {

                    if (gatt.getDevice() != null && !BSBandCore.this.isSameDevice(gatt, device2)) {

                        //连接的设备不一致，关闭连接
                        gatt.disconnect();
                        return;
                    }

                    boolean status1 = bluetoothGatt.discoverServices();//开始搜索服务
                    LogUtil.debug(TAG, "Attempting to start service discovery:" + status1);

                    if (!status1 || device2 == null) {
                        gatt.disconnect();
                    }

                } else {

                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                        /* 断开GATT */
                        gatt.close();

                        if (cmdState == FLAG_TWO || cmdState == FLAG_THREE) {

                            /* 连接过程中断开 */
                            if (gatt.getDevice() != null && BSBandCore.this.isSameDevice(gatt, device2) && bandCallback != null) {
                                bandCallback.onFailToConnect();
                            }

                        } else if (cmdState == FLAG_FOUR) {

                            /* connected成功之后断开 */
                            cmdQueueLock.lock();
                            cmdQueue.clear();
                            cmdQueueLock.unlock();
                            chunkLock.lock();
                            pendingChunks.clear();
                            chunkLock.unlock();

                            serviceReady =  false;

                            /* 断开连接 */
                            if (gatt.getDevice() != null && BSBandCore.this.isSameDevice(gatt, device) && bandCallback != null) {
                                bandCallback.onDisconnect();
                            }
                        }

                        /* 关闭设备，变为STATUS_DISCONNECTED状态 */
                        BSBandCore.this.setDevStatus(STATE_IDLE);

                    } else {//其他状态也认为是关闭了

                        gatt.disconnect();//关闭
                        gatt.close();//关闭并清理蓝牙

                        if (cmdState == FLAG_TWO || cmdState == FLAG_THREE) {//正在连接，说明是连接错误，或超时

                            if (gatt.getDevice() != null && BSBandCore.this.isSameDevice(gatt, device2) && bandCallback != null) {
                                bandCallback.onFailToConnect();//回调
                            }

                        } else if (cmdState == FLAG_FOUR) {//已连接，说明是异常断开

                            if (gatt.getDevice() != null && BSBandCore.this.isSameDevice(gatt, device) && bandCallback != null) {
                                bandCallback.onDisconnect();//回调
                            }
                        }
                    }


                }
            }

            @Override   //发现服务后回调此函数
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtil.debug(TAG, "onServicesDiscovered--->status = " + status + " GATT_SUCCESS = " + BluetoothGatt.GATT_SUCCESS);

                if (gatt.getDevice() != null && !BSBandCore.this.isSameDevice(gatt, device2)) {//连接的设备不一致，关闭连接
                    gatt.disconnect();
                    return;
                }

                if (status == BluetoothGatt.GATT_SUCCESS) {

                    boolean hasWc = false;
                    boolean hasRec = false;
                    for (BluetoothGattService service : gatt.getServices()) {//遍历服务

                        LogUtil.info(TAG, "----- service uuid : " + service.getUuid().toString());

                        if (service.getUuid().equals(wechatServiceUuid)) {
                            hasWc = true;
                        }

                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {//遍历服务中的特征

                            LogUtil.info(TAG, "        chara uuid : " + characteristic.getUuid().toString());

                            // 获取服务中的某一项，主要是启用其允许通信中以供ble通信使用
                            if (characteristic.getUuid().equals(serviceUuid)) {
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                                weChatCharacteristic = characteristic;
                                hasRec = true;
                            }

                            if (TextUtils.equals(characteristic.getUuid().toString(), "0000fd01-0000-1000-8000-00805f9b34fb")){
                                // OTA升级模块，回调设置
                                LogUtil.debug(TAG, "---ZhuoSheng OTA CHAR--->>");
                                BSZhuoShengDfuManager.createManager(context).mOtaCharacteristic = characteristic;
                            }else if (TextUtils.equals(characteristic.getUuid().toString(), "0000fd02-0000-1000-8000-00805f9b34fb")){
                                // OTA升级模块，回调设置
                                LogUtil.debug(TAG, "---ZhuoSheng OTA Notification CHAR--->>");
                                BSZhuoShengDfuManager.createManager(context).mOtaCtrlCharacteristic = characteristic;
                                BSZhuoShengDfuManager.createManager(context).mOtaNotificationCharacteristic = characteristic;
                                BSZhuoShengDfuManager.createManager(context).mBluetoothGatt = bluetoothGatt;
                                BSZhuoShengDfuManager.createManager(context).macAddress = bluetoothGatt.getDevice().getAddress();
                            }

                            if (characteristic.getUuid().equals(recvUuid)) {
                                LogUtil.info(TAG, "        RECV chara uuid : " + characteristic.getUuid().toString());
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);

                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(recvDescriptorUuid);//往这个Descriptor中写入即开启通知或指示
                                String property =  BleUtils.getCharPropertie(characteristic.getProperties());
                                LogUtil.detail(TAG, "\t\t\t--->property = " + property);
                                if (property.contains("NOTIFY")) {
                                    LogUtil.detail(TAG, "\t\t\t--->Bind Recv = NOTIFY");
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                }else if (property.contains("INDICATE")) {
                                    LogUtil.detail(TAG, "\t\t\t--->Bind Recv = INDICATE");
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                }

                                gatt.writeDescriptor(descriptor);//执行往descriptor中写入内容的操作开启通知
                                busy = true;

                            }

                            if (characteristic.getUuid().equals(sendUuid)) {
                                LogUtil.info(TAG, "       SEND  chara uuid : " + characteristic.getUuid().toString());
                                String property =  BleUtils.getCharPropertie(characteristic.getProperties());
                                LogUtil.detail(TAG, "\t\t\t--->property = " + property);
                                if (property.contains("WRITE_NO_RESPONSE")) {
                                    LogUtil.detail(TAG, "\t\t\t--->Bind Send = WRITE_TYPE_NO_RESPONSE");
                                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                }else if (property.contains("WRITE_WITH_RESPONSE")) {
                                    LogUtil.detail(TAG, "\t\t\t--->Bind Send = WRITE_TYPE_DEFAULT");
                                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                }

                                gattCharacteristic = characteristic;
                                sendBound = true;

                            }
                        }
                    }

                    if (sendBound && busy && gattCharacteristic != null) {//发送特征值和描述符设定了

                        LogUtil.info(TAG, "----- connect ok -----");

                        /* 更改设备状态 */
                        setDevStatus(FLAG_THREE);

                        // 微信服务以及用于替换的接收特征都存在时才准备好
                        serviceReady = hasWc && hasRec;

                        if (bandCallback != null) {
                            bandCallback.onConnect();
                        }

                    } else {

                        gatt.disconnect();

                        /* 连接失败 */
                        if (cmdState == FLAG_TWO) {

                            if (bandCallback != null) {

                                /* 设备状态改成STATUS_DISCONNECTED */
                                BSBandCore.this.setDevStatus(STATE_IDLE);
                                bandCallback.onFailToConnect();
                            }
                        }
                    }

                } else {

                    gatt.disconnect();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                LogUtil.debug(TAG,"onCharacteristicWrite status=" + status);

                super.onCharacteristicWrite(gatt, characteristic, status);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeAck = true;
                    chunkLock.lock();
                    if (!pendingChunks.isEmpty()) {
                        // 上一包写入成功后再发送下一包，使分包按顺序发送
                        byte[] chunk = pendingChunks.remove(0);
                        LogUtil.info(TAG, LogUtil.formatBytes(chunk, "send more"));
                        gattCharacteristic.setValue(chunk);
                        bluetoothGatt.writeCharacteristic(gattCharacteristic);
                    } else {
                        writeDone = true;
                    }
                    chunkLock.unlock();

                }
            }
        };
    }

    /**
     * 设备状态改变对应改变的动作，除了更新当前的状态[cmdState]外，同时更新连接状态和其他参数：
     * setDevStatus(STATUS_DISCONNECTED)，将序列号和设备清空
     * setDevStatus(STATUS_CONNECTING)，记录status为<code>BLE_DEVICE_CONNECTING</code>
     * setDevStatus(STATUS_CONNECTED)，将正在连接的设备复制为已连接的设备
     * setDevStatus(STATUS_BINDED)，将正在连接的设备复制为已连接的设备并清空正在连接的设备
     * 更新当前的deviceStatus为描述当前设备连接的状态
     * @param state 当前设备的状态表示值
     */
    private void setDevStatus(int state) {

        gattLock.lock();
        this.cmdState = state;

        switch (cmdState) {

            case STATE_IDLE:
                LogUtil.info(TAG, "setDevStatus--->STATUS_DISCONNECTED");
                cmdSequence = null;
                this.device = null;
                this.device2 = null;
                deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
                break;

            case FLAG_TWO:
                LogUtil.info(TAG, "setDevStatus--->STATUS_CONNECTING");
                deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING;
                break;

            case FLAG_THREE:
                LogUtil.info(TAG, "setDevStatus--->STATUS_CONNECTED");
                device = BSBluetoothDevice.copy(device2);
                deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_BLE_CONNECTED;
                break;

            case FLAG_FOUR:
                LogUtil.info(TAG, "setDevStatus--->STATUS_BINDED");
                cmdSequence = null;
                if (device2 != null) {
                    device = BSBluetoothDevice.copy(device2);
                    device2 = null;
                }
                deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED;

                break;
        }
        gattLock.unlock();
    }

    /**
     * 给外部接口查询当前设备状态
     * @return 设备状态，取值为BSBluetoothDevice.BSDeviceStatus
     */
    BSBluetoothDevice.BSDeviceStatus getDeviceStatus() {

        if (this.cmdState == STATUS_SEARCHING) {
            return BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_SEARCHING;
        }

        return this.deviceStatus;
    }

    /**
     * 判断是否打开手机蓝牙功能
     * @return 手机蓝牙开启的状态
     */
    boolean isBluetoothEnabled() {

        if (bluetoothAdapter == null) {
            // 设备初始化时未成功
            if (scanRunnable != null) {
                scanRunnable.running = false;
            }
            setDevStatus(STATE_IDLE);
            return false;
        }

        boolean enabled = bluetoothAdapter.isEnabled();

        if (!enabled) {

            // 蓝牙已关闭
            setDevStatus(STATE_IDLE);
            cmdQueueLock.lock();
            cmdQueue.clear();
            cmdQueueLock.unlock();
            chunkLock.lock();
            pendingChunks.clear();
            chunkLock.unlock();
            serviceReady =  false;

            if (scanRunnable != null) {
                scanRunnable.running = false;
            }
        }

        return enabled;
    }

    private void restartLeScan(BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter.stopLeScan(callback);
        bluetoothAdapter.startLeScan(callback);
    }

    private void startLeScan(BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter.startLeScan(callback);
    }

    private void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter.stopLeScan(callback);
    }

    private class ScanRunnable implements Runnable {

        private boolean running = true;
        private final int stepMs = 10; // 10ms
        private int intervalMs = SCAN_INTERVAL_MS;
        private int elapsedMs = 0;

        ScanRunnable() {
            super();
        }

        ScanRunnable(int realScanInterval) {
            super();
            // 间隔不小于一个步长
            this.intervalMs = Math.max(stepMs, realScanInterval);
        }

        @Override
        public void run() {

            restartLeScan(scanCallback);
            elapsedMs = 0;

            try {

                while (running && isBluetoothEnabled()) {

                    if (elapsedMs >= intervalMs) {

                        elapsedMs = 0;
                        restartLeScan(scanCallback); // 再次扫描
                        setDevStatus(STATUS_SEARCHING);
                    }

                    elapsedMs += stepMs;
                    Thread.sleep(stepMs);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始扫描BLE设备，扫描线程已在运行时只更新回调
     * @param scanCallback 扫描到设备的回调
     * @return 蓝牙未开启时返回false
     */
    public boolean startScanBleDev(BluetoothAdapter.LeScanCallback scanCallback) {
        if (!isBluetoothEnabled()) {
            return false; // not enable
        }

        this.scanCallback = scanCallback;

        if (scanThread != null && scanThread.isAlive() && scanRunnable.running) {
            return true; // running
        }

        if (scanRunnable == null) {
            // 没有搜索线程，就先做一个出来
            scanRunnable = new ScanRunnable();
        }

        scanRunnable.running = true; // 设置为状态搜索中
        scanThread = new Thread(scanRunnable); // 没有搜索线程或原来的线程已被关闭
        scanThread.start(); // 开启搜索线程

        return true;
    }

    /**
     * 停止扫描，若处于搜索状态则恢复之前的连接状态
     * 调用点为停止扫描及在连接设备时
     */
    public void stopScanBleDev() {
        int connect_device_status = 0;

        if (scanThread != null && scanThread.isAlive()) {
            scanRunnable.running = false;
        }

        stopLeScan(scanCallback);//停止扫描

        if (this.cmdState == STATUS_SEARCHING) { //恢复STATUS

            if (getConnectedDevice() != null) { //之前有连接，恢复之前的状态

                switch (this.deviceStatus){
                    case BLE_DEVICE_CONNECTED:
                        connect_device_status = FLAG_FOUR;
                        break;
                    case BLE_DEVICE_BLE_CONNECTED:
                        connect_device_status = FLAG_THREE;
                        break;
                    case BLE_DEVICE_CONNECTING:
                        connect_device_status = FLAG_TWO;
                        break;
                }
            }else { //之前无连接
                connect_device_status = STATE_IDLE;
            }
            this.setDevStatus(connect_device_status);
        }
    }

    /**
     * 连接某个设备
     * 首先停止搜索，只有在空闲状态下才开始连接
     * @param device 蓝牙扫描到的设备，里面有其指定的device mac等的信息
     * @return 是否开始连接
     */
    boolean connectDevice(BSBluetoothDevice device) {

        if (!isBluetoothEnabled()) {//蓝牙关闭
            return false;
        }

        if (this.cmdState != STATE_IDLE && this.cmdState != STATUS_SEARCHING) {
            return false;// 设备不在空闲状态，仅保持原状
        }

        stopScanBleDev(); // 连接之前停止搜索

        if (this.cmdState != STATE_IDLE) {
            return false;
        }

        this.sendBound = false;
        this.busy = false;

        final String address = device.getmAddress();
        if (address == null || address.length() <= 0) {
            return false;
        }

        // 设置状态为STATUS_CONNECTING
        setDevStatus(FLAG_TWO);

        gattLock.lock();
        // 用于连接的蓝牙设备数据
        device2 = BSBluetoothDevice.copy(device);
        gattLock.unlock();

        //获取远程蓝牙设备
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback); // 连接设备

            }
        });

        return true;
    }

    /**
     * 取消连接/断开连接
     * @return 是否断开连接成功/取消连接成功
     */
    boolean disconnectDevice() {

        // 清除正在连接的设备
        gattLock.lock();
        device2 = null;
        gattLock.unlock();

        if (!isBluetoothEnabled() || bluetoothGatt == null) {
            setDevStatus(STATE_IDLE);
            return false;
        }

        bluetoothGatt.disconnect();
        return true;
    }

    /**
     * 取消连接，成功时回调连接失败
     */
    void cancelConnect() {

        if (disconnectDevice()) {
            if (bandCallback != null) {
                bandCallback.onFailToConnect();
            }
        }
    }

    /**
     * 生成下一个命令序列号（两字节）
     * @return 序列号未设置时返回{0, 0}，否则返回自增后的序列号
     */
    private byte[] nextSequenceBytes() {

        if (cmdSequence == null) {
            return new byte[]{0, 0};
        }

        cmdSequence++;
        return intToTwoBytes(cmdSequence);
    }

    /**
     * 把一个整型值的低两个字节，转换成两个byte表示的字节值
     * 以大端的数据存储格式
     * @param value 2byte的整型值
     * @return 对应的两个byte值
     */
    static byte[] intToTwoBytes(int value) {

        byte[] result = new byte[2];
        result[1] = (byte) (value & 0xFF);
        result[0] = (byte) ((value >> 8) & 0xFF);

        return result;
    }

    /**
     * 使用下一个序列号组装命令并发送
     * @param cmd 命令号
     * @param cmdParam1 命令参数1
     * @param cmdParam2 命令参数2
     * @param data 数据内容
     * @param timeout 操作超时时间
     */
    private synchronized CmdItem sendCmdList(byte cmd, byte cmdParam1, byte cmdParam2, ArrayList<Byte> data, int timeout) throws BandException {
        return sendCmdListWithSeq(cmd, nextSequenceBytes(), cmdParam1, cmdParam2, data, timeout);
    }

    synchronized CmdItem sendCmdListWithSeq(byte cmd, byte[] cmdSeq, byte cmdParam1, byte cmdParam2, ArrayList<Byte> data, int timeout) throws BandException {
        if (!(this.getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))) {
            return null;
        }
        CmdItem item = new CmdItem();
        item.setCmd(cmd);
        item.setSubCmd((byte) 0);
        item.setParam1(cmdSeq[0]);
        item.setParam2(cmdSeq[1]);
        item.setFlags(cmdParam1);
        item.setParam3(cmdParam2);
        item.setPayloadList(data);
        item.buildFrame(devFunc != null ? devFunc.protocolType : (byte) 0);
        return sendAndReceive(item.getFrame(), true, timeout);
    }

    private synchronized CmdItem sendCmdBytes(byte cmd, byte cmdParam1, byte cmdParam2, byte[] rawData, int timeout) throws BandException {
        return sendCmdBytesWithSeq(cmd, nextSequenceBytes(), cmdParam1, cmdParam2, rawData, timeout);
    }

    synchronized CmdItem sendCmdBytesWithSeq(byte cmd, byte[] cmdSeq, byte cmdParam1, byte cmdParam2, byte[] rawData, int timeout) throws BandException {
        if (!(this.getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))) {
            return null;
        }
        CmdItem item = new CmdItem();
        item.setCmd(cmd);
        item.setSubCmd((byte) 0);
        item.setParam1(cmdSeq[0]);
        item.setParam2(cmdSeq[1]);
        item.setFlags(cmdParam1);
        item.setParam3(cmdParam2);
        item.setRawData(rawData);
        item.buildFrame(devFunc != null ? devFunc.protocolType : (byte) 0);
        return sendAndReceive(item.getFrame(), true, timeout);
    }
}
