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
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;

import com.caltevan.bsbandlib.common.DotMatrixEncoder;
import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetOldSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSResetDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSendCmdListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSUpdateAddressListener;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.utils.AttrUtil;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BaseUtil;
import com.caltevan.bsbandlib.utils.BleUtils;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class BSBandCore {
    
    enum DeviceMode {
        
        MODE_NORMAL_CMD, // 正常命令模式
        MODE_REMOTE; // 遥控模式

        static final byte CODE_0 = 0;
        static final byte CODE_1 = 1;
        static final byte CODE_2 = 2;

        /**
         * code is a field of the enum constant itself, so every user of that constant shares it.
         * setDeviceMode writes it, and exitRemoteMode sends it back to the device.
         */
        private byte code = 0;

        byte getCode () {

            return this.code;
        }

    }
    
    /**
     * onConnect fires after service discovery finds the send and receive characteristics, and
     * onBind after an OK bind reply. onDisconnect fires when a bound link drops. onFailToConnect
     * fires when a link drops or fails before binding, when binding fails, or after cancelConnect.
     * onCheckDevType receives null when detection fails or the device is not supported.
     */
    interface BSBandInternalCallback {
        
        void onBind ();
        void onConnect ();
        void onDisconnect ();
        void onFailToConnect ();
        void onCheckDevType (BSDevFuncManager.BSDevFunc func);
        
    }
    
    /**
     * Both lists and the algorithm data are null for every status other than success.
     */
    interface BSGetHealthDataInternalListener {
        
        void onGetHealthData (EnumCmdStatus status, List<BSSportsData> sportsDataList, List<BSSleepDataOld> sleepDataList, BSSleepAlgoData sleepAlgoData);
        
    }

    private static final String TAG = "BSBandCore";

    /**
     * The value of readState while getWeChatAddress waits for its read.
     */
    private static final int FLAG_ONE = 1;
    static final int STATE_BOUND = 4; // 已绑定（setDevStatus的STATUS_BINDED）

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
    /**
     * Guards pendingChunks. sendBytes fills it on the sending thread and onCharacteristicWrite
     * drains it on the Bluetooth callback thread.
     */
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

    /**
     * A single thread, so command tasks run one at a time in submission order and only one reply
     * is awaited at a time.
     */
    ExecutorService executor; //线程池
    /**
     * Used only by sendCommandAsync.
     */
    private ExecutorService cmdExecutor;

    /**
     * 处理收到数据的线程
     */
    private ExecutorService callbackExecutor;

    /**
     * In this class it is read and written only through getDeviceMode and setDeviceMode, under
     * connectLock.
     */
    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;

    /**
     * 根据蓝牙返回的微信服务数据而产生的是否准备好的标志
     * true为准备好，默认为false
     */
    boolean serviceReady = false;
    /**
     * FLAG_ONE while getWeChatAddress waits for its read, 0 otherwise.
     */
    private int readState = 0;
    /**
     * 蓝牙设备搜索线程
     */
    private ScanRunnable scanRunnable = null;
    /**
     * A new Thread is created for each start, while scanRunnable is reused across starts.
     */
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

    /**
     * Holds the last complete frame, already unescaped, until receiveResponse takes it. Guarded by
     * recvLockKey.
     */
    private byte[] cachedBytesA = null;

    /**
     * Holds the frame being assembled, still escaped and with its 0xC0 delimiters. Guarded by
     * recvLockKey.
     */
    private byte[] cachedBytesB = null;

    /**
     * This is a string literal, so the monitor is the interned String. It is shared with any other
     * code that synchronizes on the same literal.
     */
    private String recvLockKey  = "LOCK_SYNC_RECV";

    /**
     * Guards deviceMode and its code in getDeviceMode and setDeviceMode.
     */
    private ReentrantLock connectLock;
    /**
     * Filled by onCharacteristicRead only while readState is FLAG_ONE.
     */
    private byte[] lastReadValue = null;

    /**
     * 蓝牙关联设备功能
     */
    BSDevFuncManager.BSDevFunc devFunc = null;
    /**
     * Index of the next page that fetchDataPage requests. It is reset to 0 at the start of each
     * requestHealthData transfer.
     */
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
        // UUID.fromString throws IllegalArgumentException on a malformed config value, so the
        // constructor fails, and getInstance with it.
        sendUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_SEND_UUID));
        recvUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_RECV_UUID));
        recvDescriptorUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID));
        serviceUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_WECHAT_RECV_UUID));
    }

    static BSBandCore getInstance(Context context) {

        // Only the first context is kept. Later calls return the existing instance and ignore
        // their argument.
        if (instance == null) {

            instance = new BSBandCore(context);
        }

        return instance;
    }

    /**
     * 初始化BandCore，开启cache底层
     */
    boolean init(BSBandInternalCallback callback, BSBandCache cache) {

        // Returns false on null arguments, or when there is no Bluetooth manager or adapter. The
        // locks and queues are created only after these checks, so the state and command methods
        // need a successful init first.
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
        // callbackExecutor is created once and reused if init runs again.
        if (callbackExecutor == null) {
            callbackExecutor = Executors.newSingleThreadExecutor();
        }

        gattCallback = new BluetoothGattCallback() {

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                LogUtil.debug(TAG, "onCharacteristicRead");

                if (status == BluetoothGatt.GATT_SUCCESS){
                    // Also turns on notifications for the characteristic that was just read.
                    bluetoothGatt.setCharacteristicNotification(characteristic, true);
                    LogUtil.info(TAG, LogUtil.formatBytes(characteristic.getValue(), "read"));
                    // lastReadValue is kept only while getWeChatAddress has readState set to
                    // FLAG_ONE. Reads at any other time are only logged.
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

                // OTA notifications go straight to the OTA manager and skip frame assembly.
                if (TextUtils.equals("0000fd02-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())){
                    LogUtil.debug(TAG, LogUtil.formatBytes(value, "onCharacteristicChanged UUID--->"));
                    // OTA升级模块的通知数据
                    BSZhuoShengDfuManager.createManager(context).notifyValueChanged(value);

                    return;
                }

                // Frames are assembled on callbackExecutor, a single thread separate from
                // executor. Assembly can therefore go on while a command task is blocked in
                // receiveResponse, and notifications are handled in arrival order.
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

                    // A connection reported for an address other than device2 belongs to a stale
                    // attempt and is dropped.
                    if (gatt.getDevice() != null && !BSBandCore.this.isSameDevice(gatt, device2)) {

                        //连接的设备不一致，关闭连接
                        gatt.disconnect();
                        return;
                    }

                    boolean status1 = bluetoothGatt.discoverServices();//开始搜索服务
                    LogUtil.debug(TAG, "Attempting to start service discovery:" + status1);

                    // A null device2 means disconnectDevice ran while the connection was being set
                    // up.
                    if (!status1 || device2 == null) {
                        gatt.disconnect();
                    }

                } else {

                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                        /* 断开GATT */
                        gatt.close();

                        // STATE_CONNECTED also counts as still connecting here, so a drop before
                        // binding reports onFailToConnect and not onDisconnect.
                        if (cmdState == STATE_CONNECTING || cmdState == STATE_CONNECTED) {

                            /* 连接过程中断开 */
                            if (gatt.getDevice() != null && BSBandCore.this.isSameDevice(gatt, device2) && bandCallback != null) {
                                bandCallback.onFailToConnect();
                            }

                        } else if (cmdState == STATE_BOUND) {

                            /* connected成功之后断开 */
                            cmdQueueLock.lock();
                            // After binding, a drop clears pending commands, chunks and
                            // serviceReady before onDisconnect is reported.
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

                        // Any state other than connected or disconnected is handled as a failure.
                        // Unlike the disconnected branch, this branch does not reset the state.
                        gatt.disconnect();//关闭
                        gatt.close();//关闭并清理蓝牙

                        if (cmdState == STATE_CONNECTING || cmdState == STATE_CONNECTED) {//正在连接，说明是连接错误，或超时

                            if (gatt.getDevice() != null && BSBandCore.this.isSameDevice(gatt, device2) && bandCallback != null) {
                                bandCallback.onFailToConnect();//回调
                            }

                        } else if (cmdState == STATE_BOUND) {//已连接，说明是异常断开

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

                // Discovery results for an address other than device2 come from a stale connection
                // and are dropped.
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
                                // The characteristic matching serviceUuid is kept for
                                // getWeChatAddress. Together with the WeChat service it makes
                                // serviceReady true.
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                                weChatCharacteristic = characteristic;
                                hasRec = true;
                            }

                            // The OTA characteristics are only handed to the OTA manager and play
                            // no part in the connect decision below.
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
                                // NOTIFY is checked first, so a characteristic that offers both
                                // notification and indication gets notifications.
                                if (property.contains("NOTIFY")) {
                                    LogUtil.detail(TAG, "\t\t\t--->Bind Recv = NOTIFY");
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                }else if (property.contains("INDICATE")) {
                                    LogUtil.detail(TAG, "\t\t\t--->Bind Recv = INDICATE");
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                }

                                // busy is set as soon as the descriptor write is issued; no
                                // descriptor-write callback is waited for.
                                gatt.writeDescriptor(descriptor);//执行往descriptor中写入内容的操作开启通知
                                busy = true;

                            }

                            if (characteristic.getUuid().equals(sendUuid)) {
                                LogUtil.info(TAG, "       SEND  chara uuid : " + characteristic.getUuid().toString());
                                String property =  BleUtils.getCharPropertie(characteristic.getProperties());
                                LogUtil.detail(TAG, "\t\t\t--->property = " + property);
                                // A no-response write is chosen when the characteristic lists both
                                // write types.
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

                    // The connection succeeds only when both the send characteristic and the
                    // receive descriptor were found in this discovery. Services may come in any
                    // order.
                    if (sendBound && busy && gattCharacteristic != null) {//发送特征值和描述符设定了

                        LogUtil.info(TAG, "----- connect ok -----");

                        /* 更改设备状态 */
                        setDevStatus(STATE_CONNECTED);

                        // 微信服务以及用于替换的接收特征都存在时才准备好
                        serviceReady = hasWc && hasRec;

                        if (bandCallback != null) {
                            bandCallback.onConnect();
                        }

                    } else {

                        // Missing characteristics end the attempt. In STATE_CONNECTING the state
                        // goes back to idle before onFailToConnect is reported.
                        gatt.disconnect();

                        /* 连接失败 */
                        if (cmdState == STATE_CONNECTING) {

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

                // Statuses other than success set nothing here, which leaves sendBytes to run into
                // its timeout.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeAck = true;
                    chunkLock.lock();
                    // Draining the queue here is what sends chunks 2 to n. When the queue is empty
                    // the frame is complete and sendBytes may return.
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

        // Runs under gattLock so that device and device2 change together with cmdState, as seen by
        // isSameDevice on the Bluetooth callback thread.
        gattLock.lock();
        this.cmdState = state;

        // STATUS_SEARCHING matches no case. Only cmdState changes, and deviceStatus keeps the
        // connection state from before the search; stopScanBleDev restores the state from it.
        switch (cmdState) {

            case STATE_IDLE:
                LogUtil.info(TAG, "setDevStatus--->STATUS_DISCONNECTED");
                cmdSequence = null;
                this.device = null;
                this.device2 = null;
                deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
                break;

            case STATE_CONNECTING:
                LogUtil.info(TAG, "setDevStatus--->STATUS_CONNECTING");
                deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING;
                break;

            case STATE_CONNECTED:
                LogUtil.info(TAG, "setDevStatus--->STATUS_CONNECTED");
                // device2 stays set in STATE_CONNECTED because bindDevice still compares against
                // it. It is cleared only when the state moves to bound or idle.
                device = BSBluetoothDevice.copy(device2);
                deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_BLE_CONNECTED;
                break;

            case STATE_BOUND:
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

        // A search is recorded only in cmdState, so it is reported here in place of deviceStatus.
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

        // This is more than a query. With no adapter, or with Bluetooth off, it stops the scan
        // thread and forces STATE_IDLE. When Bluetooth is off it also drops queued commands and
        // chunks and clears serviceReady. getConnectionStatus calls it, so every command send goes
        // through these side effects.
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

    /**
     * Restarts the LE scan every intervalMs and checks every 10 ms whether to stop. The state
     * becomes STATUS_SEARCHING only at the first restart, about intervalMs after the thread
     * starts, not when the first scan begins. The loop also ends as soon as Bluetooth is found
     * turned off.
     */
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

                    // Example: with 3000 ms and 10 ms steps the scan restarts after 300 sleeps.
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

        // When a scan thread is already running, only the callback is swapped. The running thread
        // picks up the new scanCallback at its next restart.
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

        // Only a running search puts STATUS_SEARCHING into cmdState, so only then is the earlier
        // state rebuilt from deviceStatus.
        if (this.cmdState == STATUS_SEARCHING) { //恢复STATUS

            // The state falls back to 0, STATE_IDLE, in two cases: when no GATT-connected device
            // matches device, or when deviceStatus is not one of the three values listed below.
            if (getConnectedDevice() != null) { //之前有连接，恢复之前的状态

                switch (this.deviceStatus){
                    case BLE_DEVICE_CONNECTED:
                        connect_device_status = STATE_BOUND;
                        break;
                    case BLE_DEVICE_BLE_CONNECTED:
                        connect_device_status = STATE_CONNECTED;
                        break;
                    case BLE_DEVICE_CONNECTING:
                        connect_device_status = STATE_CONNECTING;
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

        // stopScanBleDev may restore a connecting, connected or bound state from before the
        // search, so the idle check is repeated after it.
        stopScanBleDev(); // 连接之前停止搜索

        if (this.cmdState != STATE_IDLE) {
            return false;
        }

        // Cleared so that onServicesDiscovered has to find both characteristics again for this
        // connection.
        this.sendBound = false;
        this.busy = false;

        final String address = device.getmAddress();
        if (address == null || address.length() <= 0) {
            return false;
        }

        // 设置状态为STATUS_CONNECTING
        setDevStatus(STATE_CONNECTING);

        // device2 is written under gattLock because the GATT callbacks compare against it on
        // another thread. A callback for any other address disconnects.
        gattLock.lock();
        // 用于连接的蓝牙设备数据
        device2 = BSBluetoothDevice.copy(device);
        gattLock.unlock();

        //获取远程蓝牙设备
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // Runs on the main looper after connectDevice has already returned true. The
                // outcome arrives through gattCallback and then bandCallback.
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
        // Clearing device2 first makes any callback still arriving for a pending connect see a
        // different device and disconnect.
        device2 = null;
        gattLock.unlock();

        // With no GATT object no state callback will come, so the state is forced to idle here.
        // Otherwise the state changes later in onConnectionStateChange.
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

        // onFailToConnect is reported only when a disconnect was actually issued.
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

        // cmdSequence stays null until switchSE opens with a seed from the device, and
        // setDevStatus resets it on idle and on bound. While it is null every frame carries 0x00
        // 0x00.
        if (cmdSequence == null) {
            return new byte[]{0, 0};
        }

        // Incremented before use, so the first frame after a seed of 0x0010 carries 0x0011.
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

        // Big-endian. Example: 0x1234 gives {0x12, 0x34}. Bits above 16 are dropped, so 0x10001
        // gives {0x00, 0x01}.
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

    /**
     * Builds one command frame and waits for its reply. The two sequence bytes go into param1 and
     * param2, cmdParam1 into flags, and cmdParam2 into param3. Until detectDeviceType succeeds the
     * frame is built with protocol type 0. Returns null when the link is not connected or bound.
     */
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

    /**
     * The cmdState values are STATE_IDLE 0, STATUS_SEARCHING 1, STATE_CONNECTING 2,
     * STATE_CONNECTED 3 and STATE_BOUND 4. STATE_CONNECTED means the send and receive
     * characteristics are set up but binding has not finished. Commands can already be sent in
     * this state, and detectDeviceType and bindDevice depend on that.
     */
    static final int STATE_CONNECTING = 0x2;

    static final int STATE_CONNECTED = 0x3;


    /**
     * 命令回调接口
     */
    private interface BSCmdCallback {

        /**
         * 命令回调
         */
        void onCmdResponse(EnumCmdStatus status, CmdItem item);

    }


    /**
     * 异步阻塞发送命令
     */
    private void sendCommandAsync(final byte cmd0, final byte cmd1, final byte cmd2, final ArrayList<Byte> data,
                                  final int timeout, final BSCmdCallback callback, final boolean post2MainThread) {
        // Runs on cmdExecutor, not on executor. Timeout and parameter errors are reported on the
        // worker thread whatever post2MainThread says. The other results go to the main thread
        // only when post2MainThread is true.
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
        // Uses the send characteristic chosen in onServicesDiscovered.
        return sendBytes(data, needEscap, gattCharacteristic);
    }


    /**
     * Writes the bytes to char2Send in 20-byte chunks and blocks the calling thread until the
     * callback for the last chunk arrives. Returns false when the link is not connected or bound,
     * or when the send characteristic is not set up. Throws PARAMS_ERROR for null or empty data,
     * and TIMEOUT when no write callback arrives within 3 s.
     */
    public boolean sendBytes(byte[] bytes, boolean needEscap,
                                BluetoothGattCharacteristic char2Send)
            throws BandException {
        if (bluetoothGatt == null || !sendBound || char2Send == null) {
            return false;
        }
        if (cmdState != STATE_CONNECTED && cmdState != STATE_BOUND) {
            return false;
        }
        LogUtil.log("BSBandCore", "sendBytes");
        if (null == bytes || bytes.length == 0) {
            throw new BandException(BandException.ErrorCode.EXCEPTION_TYPE_PARAMS_ERROR);
        }
        // escapeFrame also adds the 0xC0 delimiters, so data passed with needEscap must not
        // already carry them.
        if (needEscap) {
            bytes = escapeFrame(bytes);
        }
        LogUtil.log("BSBandCore", LogUtil.formatBytes(bytes, "Send"));
        long sendStartTime;
        final int TIMEOUT_SEND = 3000;
        // Example: 45 bytes give ceil(45 / 20.0) = 3 chunks of 20, 20 and 5 bytes. Data of 20
        // bytes or fewer goes out as a single write.
        int pckSize = bytes.length;
        // 每包最多 20 字节
        int chunkCount = (int) Math.ceil(pckSize / 20.0F);
        // Both flags are reset before the first write, because onCharacteristicWrite sets them
        // from the Bluetooth callback thread.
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
                    // Only the chunks after the first are queued. onCharacteristicWrite writes
                    // each one after the previous write succeeds, so the order is kept and only
                    // one write is outstanding at a time.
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
            // Each write callback restarts the 3 s limit. A long frame may take more than 3 s in
            // total as long as each chunk is acknowledged within 3 s. A write that fails sets
            // neither flag, so the send ends in the timeout.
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
        // A send refused because the link is down returns null without waiting for a reply.
        if (!sendRaw(data, needEscape)) {
            return null;
        }
        return receiveResponse(timeoutMs);
    }


    /**
     * 等待命令回复
     */
    private CmdItem receiveResponse(int timeoutMs) throws BandException {
        // Returns null rather than throwing when the receive descriptor was never written or the
        // link is not connected or bound. Callers map null to CMD_STATUS_DEVICE_NOT_CONNECTED.
        if (bluetoothGatt == null || !busy) {
            return null;
        }
        if (cmdState != STATE_CONNECTED && cmdState != STATE_BOUND) {
            return null;
        }
        long startTime = SystemClock.elapsedRealtime();
        // Polls without sleeping until a complete frame is stored, the link leaves
        // connected/bound, or timeoutMs passes.
        while (true) {
            if (SystemClock.elapsedRealtime() - startTime >= timeoutMs) {
                break;
            }
            if ((cmdState != STATE_CONNECTED && cmdState != STATE_BOUND)
                    || cachedBytesA != null) {
                break;
            }
        }
        // A link that dropped during the wait returns null instead of a timeout.
        if (cmdState != STATE_CONNECTED && cmdState != STATE_BOUND) {
            return null;
        }
        // Both caches are cleared together, so the next reply is assembled from an empty buffer.
        synchronized (recvLockKey) {
            // Only a wait that ended with no frame while the link was still up throws the timeout.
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
        // Runs on callbackExecutor, one notification at a time in arrival order. The lock on
        // recvLockKey keeps frame assembly and receiveResponse from seeing a half-updated cache.
        if (recvBytes == null || recvBytes.length == 0) {
            return;
        }
        synchronized (recvLockKey) {
            // A chunk that begins with 0xC0 and is longer than one byte starts a new frame and
            // throws away any partial one. A single 0xC0 byte is appended instead of starting a
            // frame, so a closing delimiter that arrives in a notification of its own still
            // completes the frame in cachedBytesB.
            if (recvBytes[0] == (byte) 0xC0 && recvBytes.length > 1) {
                cachedBytesB = recvBytes;
            } else {
                // A continuation chunk that arrives before any frame has started is dropped.
                if (cachedBytesB == null) {
                    return;
                }
                int oldLen = cachedBytesB.length;
                byte[] sumBytes = new byte[oldLen + recvBytes.length];
                System.arraycopy(cachedBytesB, 0, sumBytes, 0, oldLen);
                System.arraycopy(recvBytes, 0, sumBytes, oldLen, recvBytes.length);
                cachedBytesB = sumBytes;
            }
            // A frame counts as complete only when it is at least 9 bytes long and ends in 0xC0.
            // Until then cachedBytesB keeps growing across notifications.
            if (cachedBytesB.length < 9) {	// 长度不符合,接收到的包不完整
                return;
            }
            if (cachedBytesB[cachedBytesB.length - 1] != (byte) 0xC0) {
                return;
            }

            // In remote mode a complete frame never reaches cachedBytesA, so a command sent in
            // this mode would wait for its reply until it timed out. For this reason the command
            // methods refuse to run outside MODE_NORMAL_CMD.
            if (DeviceMode.MODE_REMOTE.equals(getDeviceMode())) { // 遥控模式接收处理
                byte[] unescapedBytes = unescapeFrame(cachedBytesB);
                if (unescapedBytes == null || unescapedBytes.length < 12) {
                    return;
                }
                final CmdItem receivedFrame = CmdItem.parseFrame(unescapedBytes);
                if (!receivedFrame.isOkFrame()) {
                    return;
                }
                // Payload bytes 0 and 1 identify the event and byte 2 is its sub-code. 0x43 0x03
                // with sub-code 0 or 1 is reported as a click, and other sub-codes are ignored.
                // The listener is called on the main thread.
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
                // Stores the unescaped frame for receiveResponse, which clears it. A newer
                // complete frame overwrites one that has not been picked up yet.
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
        // Example: {0x01, 0xC0, 0xDB} becomes C0 01 DB DC DB DD C0. The output length is the input
        // length, plus one for each escaped byte, plus two delimiters.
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
        // Every 0xC0 is skipped wherever it appears, not only at the ends. Example: C0 01 DB DC DB
        // DD C0 gives 01 C0 DB. A 0xDB in the last position has no following byte and is kept as a
        // literal 0xDB.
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
        // devFunc is cleared first, so the detection frame itself is built with protocol type 0.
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
                // Example: lenHigh 0x01 and lenLow 0x02 give 258.
                int lenval = (cmd.getLenHigh() << 8) & 0xFF00 | (cmd.getLenLow()) & 0xFF;
                BSDevFuncManager.BSDevFunc f = BSDevFuncManager.parse(cmd.getRawData(), lenval);
                if (f == null || !f.supported) {
                    bandCallback.onCheckDevType(null);
                    return;
                }
                LogUtil.log("BSBandCore", "onCheckDevType--->" + f.describe());
                // devFunc is set before the callback, so frames sent after it use the detected
                // protocol type.
                devFunc = f;
                bandCallback.onCheckDevType(f);
            }
        });
    }


    void bindDevice(final byte[] bytes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The device is checked both before and after the 25 s wait, because
                // disconnectDevice or a new connection can change device2 in the meantime. A
                // mismatch only disconnects and reports nothing.
                if (!isSameDevice(bluetoothGatt, device2)) {
                    disconnectDevice();
                    return;
                }
                // The payload is 0x02 followed by the caller's bytes, sent with flags 0x00 and
                // param3 0x05.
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

                // STATE_BOUND moves device2 into device and clears the sequence.
                setDevStatus(STATE_BOUND);
                bandCallback.onBind();
            }
        });

    }



    /**
     * Blocks the calling thread until the reply arrives or the timeout passes. Sends 0x02 to open
     * and 0x01 to close, with flags 0x01. An open reply must carry exactly two raw bytes, which
     * become the sequence seed. Closing returns to 0x00 0x00 sequences.
     */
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
            // Example: payload bytes 0x01 0x2C seed cmdSequence with 300.
            cmdSequence = ((cmd.getPayloadList().get(0) << 8) & 0xFF00)
                    | (cmd.getPayloadList().get(1) & 0xFF);
        } else {
            cmdSequence = null;
        }
        return true;
    }


    /**
     * Same exchange as switchSE, run on executor with every result posted to the main thread. A
     * reply too short to read the seed from is reported as RECV_INFO_INCORRECT.
     */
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



    /**
     * Blocks the calling thread. Returns null in remote mode, on any send error, or when the reply
     * is not OK.
     */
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



    /**
     * Blocks the calling thread. Null or empty data returns null without sending anything.
     */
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
        if (!isBluetoothEnabled() || cmdState != STATE_BOUND || payloadList == null) {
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
        final byte frameFlag = (devFunc != null ? devFunc.protocolType : (byte) 0);
        item.buildFrame(frameFlag);

    }









    /**
     * delayMillis is passed as the reply timeout. All results are posted to the main thread.
     */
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

                // The request is AA 02 00 plus checksum. Replies to these AA requests echo the
                // second byte with 0x80 set, so a valid reply starts AA 82 03 and carries major,
                // minor and patch in payload bytes 3 to 5. Any other reply reports -1 for all
                // three.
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
                // Only a reply that starts AA 85 0E counts as success.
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
                    // isMainProcess true posts every callback to the main thread. False calls the
                    // listener directly on the executor thread.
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
                        // Only a reply that starts AA 86 0D counts as success.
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
                        // The reply must start AA 87 0E. A reply that fails parsePacket falls
                        // through to RECV_INFO_INCORRECT.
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
                // Example: 2024 is sent as 24.
                int year = time.year % 100;
                int month = time.month + 1;
                int day = time.monthDay;
                // Time.weekDay counts Sunday as 0, so this shifts the days to Monday 0 through
                // Sunday 6.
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
                // The request is AA 0A 07 followed by seven BCD bytes and the checksum. The reply
                // must start AA 8A 07, which is 138.
                data.add((byte) 0xAA);
                data.add((byte) 10);
                data.add((byte) 7);
                // Parsing the decimal digits as hex gives BCD. Example: 24 becomes "24" and then
                // 0x24, and 59 becomes 0x59.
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
                    if (item.isOkFrame()) {
                        if ((((Byte) item.getPayloadList().get(0)) & 0xFF) == 0xAA
                                && ((((Byte) item.getPayloadList().get(1)) & 0xFF) == 138)
                                && ((((Byte) item.getPayloadList().get(2)) & 0xFF) == 7)) {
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
                    if (item.isOkFrame()) {
                        // The reply must start AA 8B 07, which is 139.
                        if ((((Byte) item.getPayloadList().get(0)) & 0xFF) == 0xAA
                                && ((((Byte) item.getPayloadList().get(1)) & 0xFF) == (139))
                                && ((((Byte) item.getPayloadList().get(2)) & 0xFF) == 7)) {
                            // Reply bytes 3 to 8 are BCD year, month, day, hour, minute and
                            // second. The year is read as 2000 plus its value, and the date is
                            // interpreted in the default time zone.
                            final SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d H:m:s");

                            final int year =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getPayloadList().get(3)) & 0xFF))
                                            + 2000;
                            final int month =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getPayloadList().get(4)) & 0xFF));
                            final int day =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getPayloadList().get(5)) & 0xFF));

                            final int hour =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getPayloadList().get(6)) & 0xFF));
                            final int minute =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getPayloadList().get(7)) & 0xFF));
                            final int second =
                                    AttrUtil.BCD2Int((byte) (((Byte) item.getPayloadList().get(8)) & 0xFF));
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
                // The offset is parsed from the short display name of the default zone. Example:
                // "GMT+05:30" gives 5 * 3600 + 30 * 60 = 19800 s, and "GMT-05:30" gives -19800.
                // Plain "GMT" gives 0. A name that does not start with "GMT" leaves the 28800
                // default.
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

                // Seconds since the epoch, truncated to int.
                int time = (int) (System.currentTimeMillis() / 1000);
                LogUtil.d("BSBandCore", "setDeviceTime2--->[time]:" + time + " [zone]:" + zoneStr + " [zoneS]:" + zoneS);
                ArrayList<Byte> data = new ArrayList<>();
                // The request is 0x32 0x01 followed by the time and the offset as big-endian
                // 32-bit values. A negative offset goes in two's complement; example: -19800 is
                // sent as FF FF B2 A8.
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
                // Only an OK reply counts. Any other reply retries with setDeviceTime, which
                // queues a new task that reports to the same listener.
                if (item.isOkFrame()) {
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
                // The request is 0x32 0x81, which is 129.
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
                    if (item.isOkFrame()) {
                        // Raw bytes 2 to 5 are the time in seconds and bytes 6 to 9 the offset in
                        // seconds, both big-endian. Example: offset bytes 00 00 70 80 give 28800,
                        // set as a raw offset of 28,800,000 ms.
                        int time =
                                (item.getRawData()[2] << 24 & 0xFF000000)
                                        + (item.getRawData()[3] << 16 & 0xFF0000)
                                        + (item.getRawData()[4] << 8 & 0xFF00)
                                        + (item.getRawData()[5] & 0xFF);
                        int zone =
                                ((item.getRawData()[6] & 0xFF) << 24)
                                        | ((item.getRawData()[7] & 0xFF) << 16)
                                        | ((item.getRawData()[8] & 0xFF) << 8)
                                        | (item.getRawData()[9] & 0xFF);
                        final long timeMillis = time * 1000L;
                        final TimeZone timeZone = TimeZone.getDefault();
                        // TimeZone.getDefault returns a copy, so setting the device offset on it
                        // does not change the process default.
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
                    // A reply too short for these fields also falls back to the older command.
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
                    // isHandlerPost true posts every callback to the main thread. False calls the
                    // listener directly on the executor thread.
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
                    if (item.isOkFrame()) {
                        int headerData = ((Byte) item.getPayloadList().get(0)) & 0xFF;
                        int lengthData = ((Byte) item.getPayloadList().get(1)) & 0xFF;
                        int typeData = ((Byte) item.getPayloadList().get(2)) & 0xFF;
                        // The reply must start AA 88 0D, which is 170 136 13, and must pass
                        // BSBandInfo.parsePacket.
                        if (headerData == 0xAA
                                && (lengthData == 136)
                                && typeData == 13) {

                            final BSBandInfo info = new BSBandInfo();
                            if (info.parsePacket(item.getPayloadList())) {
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


    synchronized void getSportsDataAsync(final boolean isOldProtocol, final BSGetSportsDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    // isOldProtocol only chooses the callback thread here. True posts to the main
                    // thread, and false calls the listener on the executor thread. The transfer
                    // below is the same either way.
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
                    // A non-zero received length from requestData is reported as unsupported. Only
                    // 0 goes on to fetch the data.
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
                        // Other error codes end without a callback.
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
                    // Same flow as getSportsDataAsync, with type 2. isOldProtocol again only
                    // chooses the callback thread.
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
                // Parses the given lines with no device traffic and always reports success. It
                // runs on executor, so it waits behind any pending commands.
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
                // Same as parseSleepDataAsync, using the old-protocol parser.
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
                    // Same flow as getSportsDataAsync, with type 3. The parsed data is wrapped in
                    // a BSHealthDataCollector for the listener.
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
        // Opens a new-protocol transfer with payload 51 01 type, where type 1 is sports, 2 is
        // sleep and 3 is health.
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
        // Reply payload bytes 3 and 4 hold the expected length big-endian, and byte 5 the received
        // length. Example: 0x01 0x2C gives an expected length of 300.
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
        // Pulls the transfer one block at a time, recursing once per non-empty block until the
        // device returns a block of length 0. Only then is the collected data parsed.
        if (dataParser == null)
            return null;

        if (!dataParser.getCmdStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
            return dataParser;
        }

        // An expected length of 0 returns the parser as it is, with no request and no parse.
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

        // The offset is the number of bytes collected so far, sent big-endian in two bytes.
        // Example: 300 goes as 0x01 0x2C. Offsets above 65535 keep only their low 16 bits.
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
        // Raw bytes 5 and 6 give the block length, and the block starts at byte 7. A frame shorter
        // than 7 plus that length is rejected, while extra trailing bytes are ignored. Example: a
        // declared 0x00 0x10 needs at least 23 raw bytes.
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

        // The recursion depth equals the number of non-empty blocks in the transfer.
        if (curSizeOfTime > 0) {
            return fetchMoreData(dataParser);
        } else {
            switch (dataParser.getDataType()) {
                case 1:
                    BSSportsDataParser sportsDataCollector = (BSSportsDataParser) dataParser;
                    // A parse failure still returns the parser, marked RECV_INFO_INCORRECT.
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
                    // Payload 51 03 type asks the device to clear that data type. Any OK reply
                    // counts as success.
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
                        // Other error codes end without a callback.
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
        // Old-protocol transfer. AA 0C 00 plus checksum asks for a header. A reply starting AA 8C
        // 03 carries a checksum byte at position 3 and the data length at positions 4 and 5. Pages
        // are then fetched until the parser reports nothing remaining, and they are parsed
        // together at the end.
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
                                // Example: bytes 0x01 0x2C give a data length of 300. A length of
                                // 0 reports success with whatever the parser holds, without
                                // fetching any page.
                                int dataLen = (((Byte) cmdAckInfoItem.getPayloadList().get(4)).byteValue() << 8) & 0xFF00 |
                                        (((Byte) cmdAckInfoItem.getPayloadList().get(5)).byteValue() & 0xFF); //(高byte << 8) | 低byte
                                int dataCheckSum = ((Byte) cmdAckInfoItem.getPayloadList().get(3)).byteValue() & 0xFF;
                                final BSOldProtocolDataParser dataParser = new BSOldProtocolDataParser(dataLen, dataCheckSum);
                                // The page index restarts at 0 for every transfer.
                                ackCounter = 0;
                                if (dataLen > 0) {
                                    while (dataParser.getRemainingCount() > 0) {
                                        final EnumCmdStatus cmdStatus = fetchDataPage(dataParser);
                                        // The first page that fails ends the transfer, reporting
                                        // that page's status.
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
        // Requests page ackCounter with AA 11 02, the index big-endian in two bytes, and a
        // checksum. The reply must start AA 91 followed by a length equal to the parser's
        // single-frame length. That many bytes, from raw data offset 3, are added as the page.
        // Anything else is RECV_INFO_INCORRECT. This runs inside the requestHealthData task and is
        // not queued on its own.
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
                            // Unlike most replies, these values are little-endian. Example: bytes
                            // 0x10 0x27 0x00 0x00 give 10000. Bytes 2 to 5 hold the first value
                            // and bytes 6 to 9 the second.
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
                // AA 14 00 plus checksum. Success needs a reply that starts AA 94 00.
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
                // 50 02 plus checksum. Any OK reply counts as success; its payload is not checked.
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
                                    // A code outside 0 to 3 produces no callback at all.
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


    interface BSNoticeCallInternalListener {
        void onNoticeCall(EnumCmdStatus status);
    }


    interface BSStopNoticeCallInternalListener {
        void onStopNoticeCall(EnumCmdStatus status);
    }


    interface BSModifiyMissedCallInternalListener {
        void onModifiyMissedCall(EnumCmdStatus status);
    }


    interface BSNoticeSmsInternalListener {
        void onNoticeSms(EnumCmdStatus status);
    }


    interface BSModifiyUnreadSmsInternalListener {
        void onModifiyUnreadSms(EnumCmdStatus status);
    }


    interface BSSetAncsSwitchInternalListener {
        void onSetAncsSwitch(EnumCmdStatus status, boolean callSwitch, boolean smsSwitch);
    }


    /**
     * 设置是否接收电话和短信提醒
     * @param callSwitch true表示接收电话提醒，false表示不接收
     * @param smsSwitch true表示接收短信提醒，false表示不接收
     */
    synchronized void setAncsSwitch(final boolean callSwitch, final boolean smsSwitch, final BSSetAncsSwitchInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, false);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0x3A;
                params.add(b5);

                byte b6 = (byte)0x07;
                params.add(b6);

                // The codes are 0 for both off, 1 for both on, 2 for calls only and 3 for SMS
                // only.
                if(callSwitch && smsSwitch){
                    params.add((byte)0x01);
                }
                else if(callSwitch){
                    params.add((byte)0x02);
                }
                else if(smsSwitch){
                    params.add((byte)0x03);
                }
                else{
                    params.add((byte)0x00);
                }

                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, false);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, false);
                            }
                        }
                    });
                }
                else{
                    try{
                        if(recvCmdItem.isOkFrame()){
                            final int cmdCode = (int)(recvCmdItem.getPayloadList().get(0) & 0x00FF);
                            final int subCmdCode = (int)(recvCmdItem.getPayloadList().get(1) & 0x00FF);
                            final int recvSwitch = (int)(recvCmdItem.getPayloadList().get(2) & 0x00FF);
                            //Command response
                            if(cmdCode == 0x3A && subCmdCode == 0x07){
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reply is mapped back to booleans with the same
                                        // codes. Any other code produces no callback.
                                        switch (recvSwitch) {
                                            case 00:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, false);
                                                }
                                                break;
                                            case 01:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, true);
                                                }
                                                break;
                                            case 02:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, false);
                                                }
                                                break;
                                            case 03:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, true);
                                                }
                                            default :

                                            break;
                                        }
                                    }
                                });
                            }
                            else{
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener != null){
                                            listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                                        }
                                    }
                                });
                            }
                        }
                        else{
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                        }
                    }
                    catch(IndexOutOfBoundsException e){
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 通知手机来电提醒
     * @param phoneNum 电话号码
     */
    synchronized void noticeCall(String phoneNum, final BSNoticeCallInternalListener listener) {
        final String realPhoneNum = phoneNum;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                // The header BB 00 00 01 00 starts a call alert. stopNoticeCall sends BB 02 00 01
                // 00.
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x00;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x01;
                params.add(b8);

                byte b9 = (byte)0x00;
                params.add(b9);

                // A number made only of digits goes as type 0x01, a length byte and the ASCII
                // digits. Anything else is cut to its first 6 characters and sent as type 0x04, a
                // length byte and the dot-matrix bytes from buildDotMatrix.
                if(AttrUtil.isAllNumber(realPhoneNum)){
                    byte b10 = (byte)0x01;
                    params.add(b10);
                    String realPhoneNum2 = realPhoneNum;
                    int len = realPhoneNum2.length();
                    // The length byte keeps only the low 8 bits of the length.
                    byte b11 = (byte)len;
                    params.add(b11);
                    for(int j = 0; j < len; j++){
                        byte code = (byte)realPhoneNum2.charAt(j);
                        params.add(code);
                    }
                }
                else{
                    byte b10 = (byte)0x04;
                    params.add(b10);
                    String realPhoneNum2 = realPhoneNum;
                    if(realPhoneNum2.length() > 6){
                        realPhoneNum2 = realPhoneNum2.substring(0, 6);
                    }
                    ArrayList<Byte> dizhenList = buildDotMatrix(realPhoneNum2);
                    byte b11 = (byte)dizhenList.size();
                    params.add(b11);
                    params.addAll(params.size(), dizhenList);
                }

                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }

                }
            }
        });
    }


    /**
     * 关闭来电提醒
     */
    synchronized void stopNoticeCall(final BSStopNoticeCallInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });

                    return;
                }

                ArrayList<Byte> params = new ArrayList<>();
                // BB 02 00 01 00 ends the call alert.
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x02;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x01;
                params.add(b8);

                byte b9 = (byte)0x00;
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });

                    }

                }
            }
        });
    }


    /**
     * 修改手机未接电话
     * @param num 未接电话次数
     */
    synchronized void modifyMissedCall(final int num, final BSModifiyMissedCallInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x02;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x02;
                params.add(b8);

                // The header is BB 02 00 02. The count keeps only its low 8 bits; example: 300 is
                // sent as 44 and -1 as 0xFF.
                byte b9 = (byte)num;
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }

                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });

                    }

                }
            }
        });
    }


    /**
     * 通知接收短信
     * @param count 手机未阅读短信条数
     */
    synchronized void noticeSms(final int count, final BSNoticeSmsInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                // The header is BB 00 00 04, followed by the count.
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x00;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x04;
                params.add(b8);

                // Negative counts become 0. Counts above 255 keep only their low byte; example:
                // 300 is sent as 44.
                byte b9 = (byte)Math.max(0, count);
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 修改未读短信数目
     * @param count 未读短信数目
     */
    synchronized void modifyUnreadSms(final int count, final BSModifiyUnreadSmsInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                // The header is BB 02 00 04, and the count is clamped the same way as in
                // noticeSms.
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x02;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x04;
                params.add(b8);

                byte b9 = (byte)Math.max(0, count);
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }

                }
            }
        });
    }


    /**
     * 把字符串编码成16行点阵：列数补齐到16的倍数，再按列把第0~7行、第8~15行各打包成一个字节
     */
    private ArrayList<Byte> buildDotMatrix(String phoneNum){
        phoneNum.length();

        ArrayList<Byte> dzList = new ArrayList<>();
        LogUtil.log("BSBandCore", "getDianZhen--->" + phoneNum);
        byte[][] dzArr = new DotMatrixEncoder(context).encode(phoneNum);
        // Pads the columns to a multiple of 16. Example: 20 columns get 12 zero columns, giving
        // 32. The encoder is expected to return 16 rows of equal length.
        int remainder = dzArr[0].length % 16;
        if(remainder != 0){
            int padLen = 16 - remainder;
            byte[][] temp = new byte[16][padLen];
            for(int i = 0; i < 16; i++){
                for(int j = 0; j < padLen; j++){
                    temp[i][j] = (byte)0x0;
                }
            }
            byte[][] padded = new byte[16][dzArr[0].length + 16 - remainder];
            for(int i = 0; i < 16; i++){
                System.arraycopy(dzArr[i], 0, padded[i], 0, dzArr[i].length);
                System.arraycopy(temp[i], 0, padded[i], dzArr[i].length, temp[i].length);
            }
            dzArr = padded;
        }
        int cols = dzArr[0].length;
        // The first half of the output packs rows 0 to 7 of each column, with row m in bit m. The
        // second half packs rows 8 to 15, with row m in bit m - 8. Example: 32 columns give 64
        // bytes.
        for(int lie = 0; lie < cols; lie++){
            byte data = (byte)0x0;
            for(int m = 7; m >= 0; m--){
                data = (byte)(data + ((dzArr[m][lie] << m) & 0xFF));
            }
            dzList.add(data);
        }
        for(int lie = 0; lie < cols; lie++){
            byte data = (byte)0x0;
            for(int m = 15; m >= 8; m--){
                data = (byte)(data + ((dzArr[m][lie] << (m - 8)) & 0xFF));
            }
            dzList.add(data);
        }
        LogUtil.log("BSBandCore", "getDianZhen--->" + dzArr.length + " " + dzArr[0].length + " " + dzList.size());
        return dzList;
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


    synchronized void getWeChatAddress(final BSOnGetWeChatAddressListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A device whose functions have not been detected yet is treated as supporting
                // WeChat.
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
                    // readState is set before the read starts, so the read callback stores its
                    // value into lastReadValue.
                    readState = 1;
                    boolean startR = bluetoothGatt.readCharacteristic(weChatCharacteristic);
                    LogUtil.log("BSBandCore", "read WeChat Addr--->" + startR);
                    // When the read cannot start, or no value arrives within 3 s, the listener is
                    // not called at all.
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
                    // 3F 05 followed by 1 to open or 0 to close.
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

                            // The reply echoes 3F 05 with the device's state in byte 2. The first
                            // callback argument is true when that state matches the request, and
                            // the second is the state itself.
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
                    // 3F 85 reads the switch. A reply byte 2 equal to 1 means the switch is on.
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

        // STATE_CONNECTED already counts as connected, so detection and binding can send commands
        // before STATE_BOUND is reached.
        if (cmdState == STATE_BOUND || cmdState == STATE_CONNECTED) {
            return EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
        } else {
            return EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
        }
    }


    BluetoothDevice getConnectedDevice() {
        BluetoothDevice device = null;

        if (bluetoothGatt == null) {
            return null;
        }

        if (bluetoothManager == null) {
            return null;
        }

        LogUtil.log("BSBandCore", "getConnectedDevice--->111111");
        if (this.device == null) {
            return device;
        }

        // Matches the system's list of GATT-connected devices by address against device, the
        // connected device, not against device2.
        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice dev : devices) {
            LogUtil.log("BSBandCore", "getConnectedDevice--->dev.getAddress()=" +
                    dev.getAddress() +
                    " mCurDevice.getmAddress()=" +
                    this.device.getmAddress());
            if (dev.getAddress().equals(this.device.getmAddress())) {
                device = dev;
                break;
            }
        }
        return device;
    }


    private boolean isSameDevice(BluetoothGatt gatt,
                                 BSBluetoothDevice device) {
        // The address comparison runs under gattLock, so it sees device and device2 as
        // setDevStatus left them.
        gattLock.lock();
        boolean ret = gatt != null &&
                gatt.getDevice() != null &&
                device != null &&
                gatt.getDevice().getAddress().equals(device.getmAddress());
        gattLock.unlock();

        return ret;
    }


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

                // A null notification is reported on the executor thread, not the main thread.
                if (notification == null) {
                    if (listener != null) {
                        listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                    return;
                }

                int size = notification.getParamData() == null ? 0 : notification.getParamData().length;

                // The raw payload is 43 05, then the low byte of the type, then the parameter
                // bytes. It is sent as raw data rather than a byte list.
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
        // Locked because the mode changes on executor while callbackExecutor reads it for every
        // incoming frame.
        connectLock.lock();
        DeviceMode mode = deviceMode;
        connectLock.unlock();
        return mode;
    }


    private void setDeviceMode(DeviceMode mode, byte code) {
        connectLock.lock();
        deviceMode = mode;
        // Also writes the code onto the shared enum constant.
        deviceMode.code = code;
        connectLock.unlock();
    }


    synchronized void enterRemoteMode(final BSRemoteMode.RemoteMode mode,
                                      final BSEnterRemoteModeListener listener,
                                      final BSRemoteEventListener remoteEventListener) {
        // Null arguments return without any callback. The remote event listener is replaced before
        // the task runs.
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
                            // The local mode changes only after the reply has arrived, because in
                            // remote mode the reply would not reach receiveResponse. Only
                            // REMOTE_MODE_PHOTO switches to MODE_REMOTE with code 1; other modes
                            // report success but stay in normal mode.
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

    
	/** 设置定位广播开关监听器 */
	interface BSSetLocBroadcastSwitchInternalListener{
		void onSetLocBroadcastSwitch(EnumCmdStatus result, boolean onOff, int cycle, int last, byte broadcast);
	}

	/** 获取定位广播开关监听器 */
	interface BSGetLocBroadcastSwitchInternalListener{
		void onGetLocBroadcastSwitch(EnumCmdStatus result, boolean onOff, int cycle, int last, byte broadcast, UUID uuid);
	}


	/** 退出远程模式 */
	synchronized void exitRemoteMode(final BSExitRemoteModeListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// The link is checked first. Already being in normal mode reports success without
				// sending anything.
				if(!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
						}
					});

					return;
				}

				if(DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					});

					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x02);
				payloadList.add((byte) 0x00);
				// The code saved when the mode was entered is sent back after 43 02 00.
				payloadList.add(getDeviceMode().getCode());

				// The local mode goes back to normal before sending, because in remote mode the
				// reply would not reach receiveResponse. The mode therefore stays normal even when
				// the command times out or fails.
				setDeviceMode(DeviceMode.MODE_NORMAL_CMD, DeviceMode.CODE_0);

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
						}
					});
					return;
				}

				if(cmdItem.isOkFrame()){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
					}
				});
			}
		});
	}


	/** 设置蓝牙断开提醒 */
	synchronized void setDisconnectAlarmSwitch(final boolean onOff, final BSDisconnectAlarmMode mode, final BSSetDisconnectAlarmSwitchListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
						}

					});
					return;
				}

				if(mode == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, false, null);
						}

					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				// 43 04, then the on/off flag, then mode.getTime() as one byte. The reply must
				// echo 43 04.
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x04);
				payloadList.add(onOff == true ? (byte) 0x01 : (byte) 0x00);
				payloadList.add((byte) mode.getTime());

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
							}

						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
							}

						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
						}
					});
					return;
				}

				try{
					if(cmdItem.isOkFrame() 
							&& (int)(cmdItem.getPayloadList().get(0) & 0xff) == 0x43
							&& (int)(cmdItem.getPayloadList().get(1) & 0xff) == 0x04){

						final boolean isOn		= ((int)(cmdItem.getPayloadList().get(2) & 0xff)) == 0x01 ? true : false;
						// the reported time is read but the default mode is always reported
						final int time		 	= (int)(cmdItem.getPayloadList().get(3) & 0xff);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								BSDisconnectAlarmMode alarmMode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
								listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
										isOn, alarmMode);
							}
						});
						return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
					}
				});
			}
		});
	}


	/** 获取蓝牙断开提醒 */
	synchronized void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
						}
					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				// 43 84 reads the setting, and the reply must echo 43 84.
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x84);

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
						}
					});

					return;
				}

				try{
					if(cmdItem.isOkFrame()
							&& (int)(cmdItem.getPayloadList().get(0) & 0xff) == 0x43
							&& (int)(cmdItem.getPayloadList().get(1) & 0xff) == 0x84){
						final boolean isOn					= (int)(cmdItem.getPayloadList().get(2) & 0xff) == 0x01 ? true : false;
						// the reported time is read but the default mode is always reported
						final int time						= (int)(cmdItem.getPayloadList().get(3) & 0xff);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								BSDisconnectAlarmMode alarmMode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
								listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isOn, alarmMode);
							}
						});
						return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
					}
				});
			}
		});
	}

	
	/** 设置定位广播开关 */
	synchronized void setLocBroadcastSwitch(final boolean onOff, final int cycle, final int last, final byte broadcast, final BSSetLocBroadcastSwitchInternalListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, 0, 0, (byte)0);
						}
					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x01);
				payloadList.add(onOff == true ? (byte) 0x01 : (byte) 0x00);
				// cycle and last are clamped to 1..100 and sent as two big-endian bytes each.
				// broadcast is clamped to 1..9 and sent as one byte. Example: a cycle of 0 goes as
				// 00 01 and 250 as 00 64.
				int cycleTmp = Math.min(100, Math.max(cycle, 1));
				int lastTmp = Math.min(100, Math.max(last, 1));
				byte broadcastTmp = (byte) (Math.min(9, Math.max(broadcast, 1)) & 0xff);
				payloadList.add((byte)((cycleTmp >> 8) & 0xff));
				payloadList.add((byte)(cycleTmp & 0xff));
				payloadList.add((byte)((lastTmp >> 8) & 0xff));
				payloadList.add((byte)(lastTmp & 0xff));
				payloadList.add(broadcastTmp);

				CmdItem cmdItem = null;

				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte)0);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte)0);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte)0);
						}
					});
					return;
				}

				try{
					if(cmdItem.isOkFrame()){
							final boolean on					= (int)(cmdItem.getPayloadList().get(2) & 0xff) == 0x01 ? true : false;
							final int cyc						= (int)((cmdItem.getPayloadList().get(3))<<8 | cmdItem.getPayloadList().get(4));
							final int las						= (int)((cmdItem.getPayloadList().get(5))<<8 | cmdItem.getPayloadList().get(6));
							final byte bro						= (byte) (cmdItem.getPayloadList().get(7) & 0xff);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null)
										listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, cyc, las, bro);
								}
							});
							return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0);
					}
				});
			}
		});
	}


	/** 获取定位广播开关 */
	synchronized void getLocBroadcastSwitch(final BSGetLocBroadcastSwitchInternalListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, -1, -1, (byte)-1, null);
						}
					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x81);

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte)0, null);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte)0, null);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte)0, null);
						}
					});
					return;
				}
				try{
					if(cmdItem.isOkFrame()){
					// Reply byte 2 is on/off, bytes 3-4 and 5-6 are cycle and last big-endian, and
					// byte 7 is the broadcast value.
					final boolean on				= (int)((cmdItem.getPayloadList().get(2)) & 0xff) == 1 ? true : false;
					final int cyc					= (int)((cmdItem.getPayloadList().get(3) & 0xff)<<8 | cmdItem.getPayloadList().get(4) & 0xff);
					final int las					= (int)((cmdItem.getPayloadList().get(5) & 0xff)<<8 | cmdItem.getPayloadList().get(6) & 0xff);
					final byte bro					= (byte) (cmdItem.getPayloadList().get(7) & 0xff);
					StringBuffer uuidStr = new StringBuffer();
					byte[] uuidByteArray = new byte[9];
					for(int i = 8;i < 8 + 9;i++){
						uuidStr.append(String.format("%02x", cmdItem.getPayloadList().get(i) & 0xff));
						uuidByteArray[i-8] = (byte) (cmdItem.getPayloadList().get(i) & 0xff);
					}
					// UUID.nameUUIDFromBytes makes a name-based (version 3, MD5) UUID. The
					// reported UUID is therefore a hash of reply bytes 8 to 16, not those bytes
					// themselves.
					final UUID uuid					= UUID.nameUUIDFromBytes(uuidByteArray);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, cyc, las, bro, uuid);
						}
					});
					return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0, null);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0, null);
					}
				});
			}
		});
	}




	interface BSSetMultipleSleepAlarmInternalListener{
		void onSetMultipleSleepAlarm(EnumCmdStatus cmdStatus);
	}

	interface BSGetMultipleSleepAlarmInternalListener{
		void onGetMultipleSleepAlarm(EnumCmdStatus cmdStatus, int index, BSSleepAlarm sleepAlarm);
	}


	/**
	 * 设置指定序号的睡眠闹钟
	 * 
	 * @param index
	 *            闹钟序号
	 * @param sleepAlarm
	 *            闹钟信息
	 * @param listener
	 *            回执监听 void
	 */
	synchronized void setMultipleSleepAlarm(final int index, final BSSleepAlarm sleepAlarm, final BSSetMultipleSleepAlarmInternalListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				// 3F 0C, the low byte of the index, BCD hour and BCD minute, then the
				// switch/repeat byte.
				list.add((byte) 0x3F);
				list.add((byte) 0x0C);
				list.add((byte) (index & 0xFF));
				list.add(AttrUtil.Int2BCD(sleepAlarm.getmSleepAlarmHour()));
				list.add(AttrUtil.Int2BCD(sleepAlarm.getmSleepAlarmMinute()));
				// 最高位为开关标志，其余位为每周重复
				list.add((byte) ((sleepAlarm.isSleepAlarmOpen() ? 0x80 : 0x00) | AttrUtil.getRepeatBool2Byte(sleepAlarm.getmSleepAlarmRepeat_week())));
				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
					return;
				}
				try {
					// Only the echo of 3F 0C is checked before success is reported.
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x0C) {
                        mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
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
								listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});

			}
		});

	}

	
	/**
	 * 获取指定序号的睡眠闹钟
	 * 
	 * @param index
	 *            闹钟序号
	 * @param listener
	 *            回执监听 void
	 */
	synchronized void  getMultipleSleepAlarm(final int index, final BSGetMultipleSleepAlarmInternalListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, -1, null);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				list.add((byte) 0x3F);
				list.add((byte) 0x8C);
				list.add((byte) (index & 0xFF));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, -1, null);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, -1, null);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, -1, null);
							}
						}
					});
					return;
				}
				final BSSleepAlarm bsSleepAlarm;
				final int index;
				try {
					if (!item.isOkFrame() || (item.getPayloadList().get(0) & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1) & 0xFF) != 0x8C) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, null);
								}
							}
						});
						return;
					}

					// Reply layout: 3F 8C, index, BCD hour, BCD minute, then the switch/repeat
					// byte with the on flag in 0x80. The index reported is the one in the reply,
					// not the one requested.
					index = (item.getPayloadList().get(2) & 0xFF);
					int hour = AttrUtil.BCD2Int((byte) (item.getPayloadList().get(3) & 0xFF));
					int minute = AttrUtil.BCD2Int((byte) (item.getPayloadList().get(4) & 0xFF));
					byte open_weekDay = (byte) (item.getPayloadList().get(5) & 0xFF);
					boolean weekBolls[] = AttrUtil.getRepeatByte2Bool(open_weekDay);
					boolean isOpen = ((open_weekDay & 0x80) == 0x80 ? true : false);
					bsSleepAlarm = new BSSleepAlarm(isOpen, hour, minute, weekBolls);
				} catch (IndexOutOfBoundsException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, null);
							}
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, index, bsSleepAlarm);
						}
					}
				});

			}
		});
	}


	
	/**
	 * 设置抬手亮屏
	 * 
	 * @param raiseAwake
	 * @param listener
	 * void
	 */
	synchronized void setRaiseAwake(
			final BSRaiseAwake raiseAwake, 
			final BSSetRaiseAwakeListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				if(raiseAwake == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				// 3F 0B, the on/off flag, then start and end hour and minute, all four in BCD.
				list.add((byte) 0x3F);
				list.add((byte) 0x0B);
				list.add((byte) (raiseAwake.isOpen()?0x01:0x00));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmStartHour()));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmStartMin()));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmEndHour()));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmEndMin()));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
					return;
				}
				try {
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x0B) {
						mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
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
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});

			}
		});


	}

	
	/**
	 * 获取手环当前抬手亮屏配置
	 * 
	 * @param listener
	 * void
	 */
	synchronized void getRaiseAwake(final BSGetRaiseAwakeListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				// 3F 8B reads the setting. The reply uses the same layout as setRaiseAwake sends.
				list.add((byte) 0x3F);
				list.add((byte) 0x8B);

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
							}
						}
					});
					return;
				}
				boolean isOpen;
				int startHour, startMin, endHour, endMon;
				try {
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x8B){
						mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
								}
							}
						});
						return;
					}

					// Only a byte value of exactly 0x01 counts as on.
					isOpen = (item.getPayloadList().get(2).byteValue() & 0xFF) == 0x01? true:false;
					startHour = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(3).byteValue() & 0xFF));
					startMin = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(4).byteValue() & 0xFF));
					endHour = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(5).byteValue() & 0xFF));
					endMon = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(6).byteValue() & 0xFF));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
							}
						}
					});
					return;
				}
				final BSRaiseAwake bsRaiseAwake = new BSRaiseAwake(startHour, startMin, endHour, endMon, isOpen);
				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, bsRaiseAwake);
						}
					}
				});

			}


		});

	}

	/**
	 * 设置多屏显示整体信息
	 * 
	 * @param display
	 *            设置屏幕显示实体
	 * @param listener
	 *            回执监听 void
	 */

	synchronized void setDisplaySelection(
			final BSDeviceDisplay display,
			final BSSetDisplaySelectionListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				if (display == null || display.getmDisplays() == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
							}
						}
					});
					return;
				}
				BSDeviceDisplay.ScreenDisplay[] screenDisplays=display.getmDisplays();
				ArrayList<Byte> list = new ArrayList<Byte>();
				list.add((byte) 0x3F);
				list.add((byte) 0x0D);
				// Two 64-bit masks follow the screen type, each sent big-endian. Example: enable
				// 0x0000000000000105 goes as 00 00 00 00 00 00 01 05.
				long enable= BSDeviceDisplay.getEnableMask(screenDisplays);
				long disable=BSDeviceDisplay.getDisableMask(screenDisplays);
				byte screenType = (byte) (display.getmScreenType()&0xFF);
				list.add(screenType);
				list.add((byte) ((enable >> 56) & 0xFF));
				list.add((byte) ((enable >> 48) & 0xFF));
				list.add((byte) ((enable >> 40) & 0xFF));
				list.add((byte) ((enable >> 32) & 0xFF));
				list.add((byte) ((enable >> 24) & 0xFF));
				list.add((byte) ((enable >> 16) & 0xFF));
				list.add((byte) ((enable >> 8) & 0xFF));
				list.add((byte) (enable & 0xFF));
				list.add((byte) ((disable >> 56) & 0xFF));
				list.add((byte) ((disable >> 48) & 0xFF));
				list.add((byte) ((disable >> 40) & 0xFF));
				list.add((byte) ((disable >> 32) & 0xFF));
				list.add((byte) ((disable >> 24) & 0xFF));
				list.add((byte) ((disable >> 16) & 0xFF));
				list.add((byte) ((disable >> 8) & 0xFF));
				list.add((byte) (disable & 0xFF));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
					return;
				}
				try {
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x0D) {
						mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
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
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});


			}
		});

	}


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
                        // Each byte is widened to long and masked, so a negative byte does not
                        // spread ones into the higher bytes. Example: 0xFF in the last position
                        // adds only 0xFF.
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
                // Example: {0x11, 0x22, 0x33, 0x44, 0x55, 0x66} is sent as DA 66 55 44 33 22 11
                // plus checksum. Anything other than 6 bytes reports ILLEGAL_ARGUMENTS.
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
                // 32 02 asks the device to reset.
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
                    // 3F 30, the enable flag, then start and stop hour and minute in BCD. Any OK
                    // reply counts as success.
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
                // Read from raw bytes 2 to 6, in the same order in which they are sent.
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
                // The target is sent as a big-endian 32-bit value. Example: 10000 goes as 00 00 27
                // 10.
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
                // Raw bytes 3 to 6 are read back big-endian into a signed int.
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



	/**
	 * 设置自定义消息内容
	 *
	 * @param word   自定义消息文字
	 * @param coding 文字编码
	 */
	synchronized void setCustomizedWord(final String word, final Charset coding, final BSSetCustomizedWordListener listener) {

		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				if (word == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
							}
						}
					});

					return;
				}

				ArrayList<Byte> params = new ArrayList<Byte>();
				params.add((byte) 0x52);
				params.add((byte) 0x10);
				final byte[] bytes = word.getBytes(coding);
				// The length is the encoded byte count, not the character count, and only its low
				// 8 bits are sent.
				params.add((byte) (bytes.length & 0xff));
				for (byte ele : bytes) {
					params.add(ele);
				}

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 3000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});

							return;
						default:
							break;
					}
				}

				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});
				
			}
		});

	}


	/**
	 * 设置自定义消息开关
	 *
	 * @param enable 是否开启
	 */
	synchronized void setCustomizedWordEnable(final boolean enable, final BSSetCustomizedWordEnableListener listener) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});

					return;
				}

				ArrayList<Byte> params = new ArrayList<Byte>();
				// 52 91 followed by 1 to enable or 0 to disable.
				params.add((byte) 0x52);
				params.add((byte) 0x91);
				params.add((byte) (enable ? 0x01 : 0x00));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 3000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});

							return;
						default:
							break;
					}
				}
				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					LogUtil.d("BSBandCore", LogUtil.formatBytes(item.getRawData(), "test"));

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});
			}
		});

	}


	/**
	 * 获取自定义消息开关
	 */
	synchronized void getCustomizedWordEnable(final BSGetCustomizedWordEnableListener listener) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false);
							}
						}
					});

					return;
				}

				ArrayList<Byte> params = new ArrayList<Byte>();
				params.add((byte) 0x52);
				params.add((byte) 0x11);

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 3000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false);
									}
								}
							});

							return;
						default:
							break;
					}
				}

				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
							}
						}
					});

					return;
				}

				// Any non-zero raw byte 2 means enabled.
				final boolean enable = 0 != (item.getRawData()[2] & 0xff);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, enable);
						}
					}
				});

			}
		});
	}


	/**
	 * 发送自定义命令
	 *
	 * @param params   发送数据
	 * @param listener 状态返回
	 */
	synchronized void sendCmd(final ArrayList<Byte> params, final BSSendCmdListener listener) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSendCmd(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
							}
						}
					});

					return;
				}

				CmdItem item = null;
				try {
					// params are sent unchanged as the payload, with flags 0 and param3 4. The
					// reply payload is handed back as it is.
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSendCmd(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSendCmd(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
									}
								}
							});

							return;
						default:
							break;
					}
				}
				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSendCmd(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSendCmd(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
							}
						}
					});

					return;
				}

				final ArrayList<Byte> list = item.getPayloadList();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSendCmd(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, list);
						}
					}
				});
			}
		});
	}
}
