/*
 * Runs an over-the-air firmware update for one kind of band, keeping a single shared manager
 * instance. startDfu enables notifications on the OTA notify characteristic, and the band answers
 * with notify frames that notifyValueChanged dispatches. Those frames drive a chain of Runnables
 * on bandCore.executor: RunInit unzips and checks the package, prepareFirmware loads an image,
 * RunCmdVersionInformation sends the version and size packets, RunCmdSendOtaData streams the
 * image, and RunCmdCRC sends the CRC. When a stack image was flashed, the manager closes the link
 * and scans for the next MAC address. It then reconnects through its own gattCallback and repeats
 * the chain with the app image. Shared flags (isNeedUpdateStack, isAfterZSUpdateStack,
 * isWriteFinished) coordinate the phases across the GATT callback, executor and main threads.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 设备为ZhuoShengDfu的时候使用这个管理器
 */
public class BSZhuoShengDfuManager extends BSDfuBaseManager {
    /**
     * 获取单例
     */
    public static BSZhuoShengDfuManager createManager(Context context) {
        // Double-checked creation: the outer test skips locking once an instance exists, and the
        // inner test stops two racing callers from both constructing. release and clearInstance
        // null the field, so the next call builds a fresh manager.
        if (sInstance == null) {
            synchronized (BSZhuoShengDfuManager.class) {
                if (sInstance == null)
                    sInstance = new BSZhuoShengDfuManager(context);
            }
        }
        return sInstance;
    }

    /**
     * The file set here is what RunInit later validates and unzips; without it RunInit reports
     * DFU_ERR_FILE_IS_WRONG.
     */
    public void setDownLoadFile(File file){
        firmwarePkg = file;
    }

    @Override
    protected void initBandCore() {
        bandCore = BSBandCore.getInstance(context);
    }

    /**
     * Returns false only for a null listener; otherwise it reports errors through the listener and
     * returns true even when no GATT or characteristic is known yet, in which case nothing is
     * written.
     */
    @Override
    public synchronized boolean startDfu(OnDfuManagerListener listener) {
        if(listener == null) return false;
        LogUtil.warn(TAG,"---OPEN OTA Notification --->>");
        this.listener = listener;
        if(bandCore == null){
            this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            return false;
        }
        this.listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_PREPARING);
        //开启OTA通知
        LogUtil.warn(TAG,"---OPEN OTA Notification --->>");
        // Both flags are reset so a new run starts with the stack/app decision unmade and with
        // writes going through bandCore rather than this class's own GATT connection.
        isNeedUpdateStack = false;
        isAfterZSUpdateStack = false;
        // Enabling notifications is the first step; the band is expected to reply with a version
        // frame (type 0x10, sub-command 1) that starts the rest of the chain.
        writeNotificationDescriptor();
        return true;
    }

    /**
     * Called from the delayed task posted in onServicesDiscovered; it only acts in the second
     * phase after a stack update, so discovery during a normal run does not re-enable
     * notifications.
     */
    public void enableNotification() {
        if (!isAfterZSUpdateStack){
            return;
        }
        writeNotificationDescriptor();
    }

    /**
     * 开启升级流程
     */
    private void writeNotificationDescriptor(){
        // Silently does nothing when the GATT handle or notify characteristic has not been set
        // yet, either by the caller or by onServicesDiscovered.
        if (mBluetoothGatt != null && mOtaNotificationCharacteristic != null) {
            mBluetoothGatt.setCharacteristicNotification(mOtaNotificationCharacteristic, true);
            // The descriptor UUID is the standard Client Characteristic Configuration descriptor;
            // writing ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send notifications,
            // while setCharacteristicNotification only enables local delivery.
            BluetoothGattDescriptor bluetoothGattDescriptor = mOtaNotificationCharacteristic.getDescriptor(UUID.fromString(UUID_OTA_NOTIFICATION));
            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
        }
    }

    /**
     * 释放本次下载的内容
     */
    @Override
    protected void release() {
        // Deletes the downloaded package and the directory RunInit unpacked it into, drops the
        // loaded image and clears the singleton so the next createManager starts over.
        if (firmwarePkg != null && firmwarePkg.exists()) FileUtil.deleteFileCleanly(firmwarePkg);
        if (firmwarePkg != null && firmwarePkg.exists()) FileUtil.deleteFileCleanly(firmwarePkg);
        if (unpackDir != null && unpackDir.exists()) FileUtil.deleteFileCleanly(unpackDir);
        fileBuffer = null;
        sInstance = null;
    }





    /**
     * fd02 carries both control packets and notifications from the band; fd01 carries the raw
     * firmware chunks.
     */
    public static final String UUID_OTA_NOTIFICATIONCHAR = "0000fd02-0000-1000-8000-00805f9b34fb";
    public static final String UUID_OTA_WRITECHAR = "0000fd01-0000-1000-8000-00805f9b34fb";
    /**
     * Standard Client Characteristic Configuration descriptor UUID, looked up on the notify
     * characteristic.
     */
    public static final String UUID_OTA_NOTIFICATION = "00002902-0000-1000-8000-00805f9b34fb";
    private static BSZhuoShengDfuManager sInstance;

    /**
     * mOtaCtrlCharacteristic and mOtaNotificationCharacteristic both point to the fd02
     * characteristic once discovery runs; mOtaCharacteristic is the fd01 data characteristic.
     */
    public BluetoothGattCharacteristic mOtaCtrlCharacteristic; // 写数据节点
    public BluetoothGattCharacteristic mOtaCharacteristic;
    public BluetoothGattCharacteristic mOtaNotificationCharacteristic;
    /**
     * Used directly by this class only after a stack update, when retryConnect opens its own
     * connection; before that, writes go through bandCore and this handle is needed only for
     * enabling notifications and for close.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * True between a successful stack flash and the end of the following app flash; it switches
     * writes to this class's own sendBytes and makes a version frame go straight to
     * prepareFirmware(false).
     */
    public boolean isAfterZSUpdateStack;
    /**
     * Set by buildOTAByte when the stack image's version differs from the band's; RunCmdCRC reads
     * it to decide whether to reconnect for an app phase.
     */
    private boolean isNeedUpdateStack;
    private File stackOtaFile;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private File unpackDir;
    private File manifestFile;
    private File binFile;
    private boolean hasStackFile;
    /**
     * Sum of the app image length and, if present, the stack image length; it is the denominator
     * for progress, so progress spans both phases.
     */
    private long totalFileLength;
    /**
     * Timestamp guard that lets retryConnect start a scan at most once per 10 seconds.
     */
    private long lastRetryTime;
    /**
     * Upper bound for the busy-wait in sendBytes on the write callback.
     */
    private static final int SEND_TIMEOUT_MS = 3000;
    public String macAddress;
    private final boolean isOtaDisabled = false;
    /**
     * Timestamp guard so service discovery is started at most once per 10 seconds, even if
     * connection callbacks repeat.
     */
    private long lastConnectTime;
    /**
     * Set when the band rejects the CRC step (sub-command 3 without 0x55); RunCmdCRC consumes it
     * to stop without reporting completion.
     */
    private boolean hasSendError;
    /**
     * The first 16 bytes of each image form a header, which is split into three control packets: 1
     * opcode byte plus header bytes 0–7, 8–11 and 12–15, giving sizes 9, 5 and 5.
     */
    private byte[] headerBuffer = new byte[16];
    private byte[] ctrlVersionPacket = new byte[9];
    private byte[] ctrlCodeSizePacket = new byte[5];
    private byte[] ctrlCrcPacket = new byte[5];
    /**
     * Whole image currently being flashed, header included; replaced when switching between the
     * stack and app images.
     */
    private byte[] fileBuffer = null; // 文件流
    /**
     * Versions parsed from the image header by buildOTAByte, compared against the recv* values
     * reported by the band.
     */
    byte[] stackVersion=new byte[1];
    byte[] appVersion=new byte[4];
    byte[] bootVersion=new byte[1];
    byte[] appBootVersion=new byte[1];
    byte[] appStackVersion=new byte[1];
    /**
     * Versions reported by the band in its sub-command 1 frame; several are copied into
     * ctrlVersionPacket so only the field being upgraded differs from the band's current values.
     */
    byte[] recvStackVersion = new byte[1];
    byte[] recvAppVersion = new byte[4];
    byte[] recvRootVersion = new byte[1];
    byte[] recvTailByte = new byte[1];
    byte[] recvSizeByte = new byte[1];
    /**
     * Main-thread handler used to delay enabling notifications after service discovery.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts firmware bytes reported as sent; reset only in RunInit, so after a stack phase the
     * app phase continues from where the stack left off.
     */
    long sentBytes = 0;
    /**
     * Callback used only for connections opened by retryConnect; the write callback releases the
     * busy-wait in sendBytes.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.debug(TAG,"onCharacteristicRead------------------->");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.debug(TAG,"onCharacteristicChanged---------------->");
            byte[] data = characteristic.getValue();
            String notifyuuid = "0000fd02-0000-1000-8000-00805f9b34fb";
            // Only frames from the fd02 notify characteristic are parsed; anything else is just
            // logged.
            if (TextUtils.equals(notifyuuid,characteristic.getUuid().toString())){
                LogUtil.debug(TAG, LogUtil.printByteArray(data, "onCharacteristicChanged --->"));
                notifyValueChanged(data);
            } else {
                LogUtil.debug(TAG,LogUtil.printByteArray(data,"recv Ori"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.info(TAG,"onConnectionStateChange--->status=" + status
                    + " newState = " + newState
                    + " GATT_SUCCESS = " + BluetoothGatt.GATT_SUCCESS
                    + " STATE_CONNECTED = " + BluetoothGatt.STATE_CONNECTED
                    + " STATE_DISCONNECTED = " + BluetoothGatt.STATE_DISCONNECTED);
            // Discovery is started only on a successful connect, and at most once per 10 seconds
            // via lastConnectTime.
            if ((status == BluetoothGatt.GATT_SUCCESS)
                    && (newState == BluetoothGatt.STATE_CONNECTED)) {
                if (System.currentTimeMillis() - lastConnectTime > 10000) {
                    lastConnectTime = System.currentTimeMillis();
                    boolean discove = mBluetoothGatt.discoverServices();
                    LogUtil.info(TAG, "Attempting to start service discovery:" + discove);
                }

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED
                    && isAfterZSUpdateStack){
                // A disconnect during the app phase after a stack update closes the stale handle
                // and scans again for the device.
                LogUtil.debug(TAG,"after updatestack retryconnct--->");
                mBluetoothGatt.close();
                retryConnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.info(TAG,"onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Walks every characteristic of every service and records the two OTA
                // characteristics by UUID; the last match wins if a UUID appears in more than one
                // service.
                for (BluetoothGattService service : gatt.getServices()) {
                    LogUtil.info(TAG, "----- service uuid : " + service.getUuid().toString());
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        LogUtil.info(TAG,"        chara uuid : " + characteristic.getUuid().toString());
                        if (TextUtils.equals(characteristic.getUuid().toString(),UUID_OTA_WRITECHAR)){
                            LogUtil.debug(TAG, "---ZhuoSheng OTA CHAR------------------------->");
                            mOtaCharacteristic = characteristic;
                        } else if (TextUtils.equals(characteristic.getUuid().toString(),UUID_OTA_NOTIFICATIONCHAR)){
                            LogUtil.debug(TAG, "---ZhuoSheng OTA Notification CHAR------------->");
                            // fd02 serves as both the control write target and the notify source,
                            // so both fields are set to it.
                            mOtaCtrlCharacteristic = characteristic;
                            mOtaNotificationCharacteristic = characteristic;
                            // Notifications are enabled 5 seconds after discovery on the main
                            // thread; enableNotification ignores this unless the manager is in the
                            // post-stack phase.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.debug(TAG, "afterupdatestack enableNotification()------> isAfterZSUpdateStack = " + isAfterZSUpdateStack);
                                    enableNotification();
                                }
                            }, 5000);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.info(TAG,"onCharacteristicWrite status="+status+" "+LogUtil.printByteArray(characteristic.getValue(),"value") );
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Only a successful write releases sendBytes; a failed status leaves the flag false,
            // so the sender waits out its timeout and returns false.
            if (status == BluetoothGatt.GATT_SUCCESS){
                isWriteFinished = true;
            }

        }
    };


    private BSZhuoShengDfuManager(Context context) {
        super(context);
    }



    private BSZhuoShengDfuManager(Context context, File file) {
        super(context, file);
    }

    /**
     * Drops the singleton without deleting files, unlike release.
     */
    public static void clearInstance(){
        sInstance = null;
    }

    /**
     * Dispatches frames whose first byte is 0x10 by the sub-command in byte 1; other first bytes
     * and empty arrays are ignored.
     */
    public void notifyValueChanged(byte[] value){
        if (value.length == 0){
            return;
        }
        LogUtil.debug(TAG, LogUtil.printByteArray(value, "notifyValueChanged--->"));
        if ((value[0] & 0xff) == 0x10){
            switch (value[1] & 0xff){
                case 1:
                    // Version frame layout: byte 4 root/boot version, byte 5 stack version, bytes
                    // 6–8 app version; byte 8 is also stored as the size byte and byte 9 as the
                    // tail byte.
                    recvRootVersion[0] = value[4];
                    recvStackVersion[0] = value[5];
                    System.arraycopy(value,6,recvAppVersion,0,3);
                    recvTailByte[0] = value[9];
                    recvSizeByte[0] = value[8];

                    LogUtil.debug(TAG, "isAfterUpdateStack222 = " + isAfterZSUpdateStack);
                    // After a stack update the package is already unpacked and checked, so the app
                    // image is loaded directly instead of rerunning RunInit.
                    if (isAfterZSUpdateStack){
                        prepareFirmware(false);
                    } else {
                        bandCore.executor.execute(new RunInit());
                    }
                    break;
                case 2:
                    // Byte 2 equal to 85 (0x55) acknowledges that the data phase was accepted and
                    // triggers sending the CRC packet.
                    if (value[2] == 85) {
                        bandCore.executor.execute(new RunCmdCRC());
                    }
                    break;
                case 3:
                    if (value[2] == 85) {
                        listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
                    } else {
                        // A rejection here is remembered so a pending RunCmdCRC returns without
                        // reporting completion.
                        hasSendError = true;
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Unpacks the package, validates it against manifest.json and decides whether a stack image is
     * flashed first; every failure ends the chain with DFU_ERR_FILE_IS_WRONG.
     */
    private class RunInit implements Runnable {
        @Override
        public void run() {
            if(firmwarePkg == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            LogUtil.debug(TAG,"firmwarePkg=" + firmwarePkg.getAbsolutePath()+" "+firmwarePkg.exists());
            if (firmwarePkg == null || !firmwarePkg.exists() || !firmwarePkg.isFile()){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            // Unpacks next to the package into a "<package name>-Content" directory, which release
            // deletes.
            unpackDir = new File(firmwarePkg.getParentFile().getAbsolutePath()
                    + "/" + firmwarePkg.getName() + "-Content");
            LogUtil.debug(TAG,"mDfuPkg--->"+unpackDir.getAbsolutePath()+" "+unpackDir.exists()+" "+unpackDir.isDirectory());
            try {
                if (!FileUtil.unpackZip(firmwarePkg, unpackDir)) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                // The manifest is searched within the unpacked tree (the true flag is passed
                // through to FileUtil.searchFile); manifest.application must exist or the
                // JSONException is caught below.
                manifestFile = FileUtil.searchFile(unpackDir, "manifest.json", true);
                if (manifestFile == null){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                String json = FileUtil.readFileStringContent(manifestFile);
                if (TextUtils.isEmpty(json)){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                JSONObject jsonObject = new JSONObject(json);
                jsonObject = jsonObject.getJSONObject("manifest").getJSONObject("application");
                //read md5
                json = jsonObject.getJSONObject("init_packet_data").optString("firmware_md5", "");
                String binfile = jsonObject.optString("bin_file");
                LogUtil.debug(TAG, "config md5 = " + json +" bin_file = " + binfile);
                binFile = FileUtil.searchFile(unpackDir, binfile, true);
                if (binFile == null){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                // The app image must match its manifest MD5 before anything is sent.
                if (!FileUtil.checkFileMD5(binFile, json)){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                // Progress restarts for a fresh package; the total starts as the app image length.
                sentBytes = 0;
                totalFileLength = binFile.length();
                LogUtil.debug(TAG, "dfufile leng = " + totalFileLength);
                // The stack section is optional; when it names a file, that file must exist and
                // match its MD5, and its length is added to the progress total.
                jsonObject = jsonObject.optJSONObject("stack_file");
                hasStackFile = false;
                if (jsonObject != null) {
                    json = jsonObject.optString("stack_ota_file");
                    String md5 = jsonObject.optString("stack_ota_md5");
                    LogUtil.debug(TAG, "stack_ota_file = " + json + " stack_ota_md5");
                    if (!TextUtils.isEmpty(json)) {
                        stackOtaFile = FileUtil.searchFile(unpackDir, json, true);
                        if (stackOtaFile == null) {
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }
                        if (!FileUtil.checkFileMD5(stackOtaFile, md5)) {
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }
                        // For example, an 80 KB app plus a 40 KB stack gives a total of 120 KB, so
                        // progress covers both phases.
                        totalFileLength += stackOtaFile.length();
                        hasStackFile = true;
                    } else {
                        hasStackFile = false;
                    }
                } else {
                    hasStackFile = false;
                }
                LogUtil.debug(TAG,"mTotalDfuFileLength = " + totalFileLength/1024 + " KB");
                // When a stack image is present it is loaded first; RunCmdVersionInformation falls
                // back to the app image if the stack needs no update.
                prepareFirmware(hasStackFile);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
            }
        }
    }

    /**
     * Splits the image header into the three control packets and decides from header versions
     * versus the band's versions whether to flash; returns false when nothing is to be sent.
     */
    public boolean buildOTAByte(){
        if (fileBuffer == null || fileBuffer.length == 0){
            return false;
        }
        // Reads the 16-byte header from the start of fileBuffer.
        System.arraycopy(fileBuffer, 0 ,headerBuffer ,0 ,16);
        if (headerBuffer.length == 16){
            ctrlVersionPacket[0] = 0x01;
            ctrlCodeSizePacket[0] = 0x02;
            ctrlCrcPacket[0] = 0x03;
            // ctrlVersionPacket[i+1] holds header[i], so index 3 is the boot version, 4 the stack
            // version, 5–6 the app version, and 7–8 the next header bytes.
            System.arraycopy(headerBuffer, 0 ,ctrlVersionPacket ,1 ,8);
            System.arraycopy(headerBuffer, 8 ,ctrlCodeSizePacket ,1 ,4);
            System.arraycopy(headerBuffer, 12 ,ctrlCrcPacket ,1 ,4);
            //boot_version
            bootVersion[0] = headerBuffer[2];
            LogUtil.info(TAG,"boot_version：" + String.format("%02x",bootVersion[0]));
            //stack_version
            stackVersion[0] = headerBuffer[3];
            LogUtil.info(TAG,"stack_version：" + String.format("%02x",stackVersion[0]));
            //app_version
            System.arraycopy(headerBuffer,4,appVersion,0,3);
            LogUtil.info(TAG,"app_version：" + String.format("%02x",appVersion[1])+String.format("%02x",appVersion[0]));
            //app_in_boot
            appBootVersion[0] = appVersion[3];
            LogUtil.info(TAG,"app_boot：" + String.format("%02x",appBootVersion[0]));
            //app_in_stack
            appStackVersion[0] = appVersion[2];
            LogUtil.info(TAG,"app_stack：" + String.format("%02x",appStackVersion[0]));
            LogUtil.debug(TAG,"\n"+LogUtil.printByteArray(appVersion,"app_version =")
                    +"\n"+LogUtil.printByteArray(recvAppVersion,"recv_app_version =")
                    +" \nBoot_version[0] = " + String.format("%02x",appStackVersion[0])
                    +" \nrecv_root_version[0] = " + String.format("%02x",recvRootVersion[0])
                    +" \nStack_version[0] = " + String.format("%02x",stackVersion[0])
                    +" \nrecv_stack_version[0] = " + String.format("%02x",recvStackVersion[0]));
            // A boot image: if its version differs, every other field of the version packet is
            // replaced with the band's current values so only the boot field changes; equal
            // versions are reported as an error.
            if (bootVersion[0] != 0) {
                if (bootVersion[0] !=  recvRootVersion[0]){
                    if (bootVersion[0] <  recvRootVersion[0]){
                        LogUtil.debug(TAG,"Be careful, Press Start will update to an older root version.");
                    } else {
                        LogUtil.debug(TAG,"Root version unequal,Press Start to update root.");
                    }
                    // Index 4 takes the band's stack version, indices 5–6 its app version, and 7–8
                    // its size and tail bytes.
                    ctrlVersionPacket[4] = recvStackVersion[0];
                    ctrlVersionPacket[5] = recvAppVersion[0];
                    ctrlVersionPacket[6] = recvAppVersion[1];
                    ctrlVersionPacket[7] = recvSizeByte[0];
                    ctrlVersionPacket[8] = recvTailByte[0];
                    return true;
                } else {
                    LogUtil.debug(TAG,"You need not to ota");
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return false;
                }
            } else {
                // A stack image: a different version marks that a stack flash is needed, which
                // later makes RunCmdCRC reconnect for the app phase; an equal version returns
                // false without an error so the caller can switch to the app image.
                if (stackVersion[0] != 0){
                    if (stackVersion[0] !=  recvStackVersion[0]){
                        if (stackVersion[0]  <  recvStackVersion[0]){
                            LogUtil.debug(TAG,"Be careful, Press Start will update to an older stack version.");
                        } else {
                            LogUtil.debug(TAG,"\nStack version unequal,Press Start to update stack.");
                        }
                        // The band's root version, app version, size and tail replace the
                        // header's, leaving only the stack field from the image.
                        ctrlVersionPacket[3] = recvRootVersion[0];
                        ctrlVersionPacket[5] = recvAppVersion[0];
                        ctrlVersionPacket[6] = recvAppVersion[1];
                        ctrlVersionPacket[7] = recvSizeByte[0];
                        ctrlVersionPacket[8] = recvTailByte[0];
                        isNeedUpdateStack = true;
                        LogUtil.debug(TAG,"isNeedUpdateStack = " + isNeedUpdateStack);
                        return true;
                    } else {
                        LogUtil.debug(TAG,"You need not to ota stack,Stack_version is same");
                        isNeedUpdateStack = false;
                        return false;
                    }
                } else {
                    // An app image: the root and stack fields always take the band's values, and
                    // the method returns true even when the app versions are equal, so the app is
                    // still sent.
                    isNeedUpdateStack = false;
                    LogUtil.debug(TAG,"isNeedUpdateStack ===>" + isNeedUpdateStack);
                    // Combines two signed Java bytes as high*256 + low; for example bytes 0x01 and
                    // 0x02 give 258.
                    if ((appVersion[0] <<8) + appVersion[1] != 0){
                        if (((appVersion[0] <<8) + appVersion[1]) != ((recvAppVersion[0] << 8) + recvAppVersion[1])){
                            if (((appVersion[0] <<8) + appVersion[1]) <  ((recvAppVersion[0] << 8) + recvAppVersion[1])){
                                LogUtil.debug(TAG,"Be careful, You will update to an older app version.");
                            } else {
                                LogUtil.debug(TAG,"App Version unequal.");
                            }
                            LogUtil.debug(TAG,"App_in_boot[0] = " + appBootVersion[0] + " recv_root_version[0] = " + recvRootVersion[0]
                                    +" App_in_stack = " + String.format("%02x",appStackVersion[0])
                                    +" App_in_stack[0] = " + String.format("%02x",recvStackVersion[0]));
                            ctrlVersionPacket[3] = recvRootVersion[0];
                            ctrlVersionPacket[4] = recvStackVersion[0];
                        } else {
                            ctrlVersionPacket[3] = recvRootVersion[0];
                            ctrlVersionPacket[4] = recvStackVersion[0];
                            LogUtil.debug(TAG,"You need not to ota,appversion is new");
                        }
                    } else {
                        ctrlVersionPacket[3] = recvRootVersion[0];
                        ctrlVersionPacket[4] = recvStackVersion[0];
                        LogUtil.debug(TAG,"You need not to ota");
                    }
                    LogUtil.debug(TAG, LogUtil.printByteArray(ctrlVersionPacket, "mOtaCtrlVersion--->"));
                    LogUtil.debug(TAG, LogUtil.printByteArray(ctrlCodeSizePacket, "mOtaCtrlCodeSize--->"));
                    LogUtil.debug(TAG, LogUtil.printByteArray(ctrlCrcPacket, "mOtaCtrlCrc--->"));
                }
            }
        }
        // Also reached for an app image with no differing version, so the app is flashed
        // regardless.
        return true;
    }

    /**
     * Loads either the stack or the app image into fileBuffer, then continues on the executor; an
     * unreadable file ends the run with DFU_ERR_FILE_IS_WRONG.
     */
    private void prepareFirmware(boolean isUpdateStack){
        if (isUpdateStack){
            //获取stack的bin流
            fileBuffer = readFileBytes(stackOtaFile);
        } else {
            //获取app的bin流
            fileBuffer = readFileBytes(binFile);
        }
        LogUtil.debug(TAG,"isUpdateStack = " + isUpdateStack + " mFileBuffer--->"
                + (fileBuffer == null ? "null" : "size=" + fileBuffer.length));
        if (fileBuffer == null){
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
            return;
        }
        // Runs on the executor rather than inline, so the calling thread (for example the GATT
        // callback that delivered the version frame) is not blocked by the writes.
        bandCore.executor.execute(new RunCmdVersionInformation());
    }

    /**
     * Scans for the device at the current MAC address with its last octet incremented, then
     * connects with this class's gattCallback; calls within 10 seconds of the previous scan are
     * ignored.
     */
    private void retryConnect(){
        long retryConnectSpace = System.currentTimeMillis() - lastRetryTime;
        LogUtil.debug(TAG, "retryConnect2UpdateDfu macAddress = " + incrementMacAddress(macAddress) +
                " retryConnectSpace = " + retryConnectSpace);
        // Throttling also means a disconnect shortly after a scan started does not start a second
        // overlapping scan.
        if (retryConnectSpace > 10000) {
            lastRetryTime = System.currentTimeMillis();
            if (bluetoothManager == null || bluetoothAdapter == null){
                bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            // The scan keeps running until a matching address is seen; only then is it stopped.
            bluetoothAdapter.startLeScan(new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    LogUtil.debug(TAG, "retryConnect2UpdateDfu scandevice--->"
                            + " address = " + device.getAddress());
                    // incrementMacAddress returns upper-case hex, matching the format Android uses
                    // for device addresses.
                    if (TextUtils.equals(device.getAddress(), incrementMacAddress(macAddress))) {
                        bluetoothAdapter.stopLeScan(this);
                        LogUtil.debug(TAG, "device.connectGatt--->"
                                + " address = " + device.getAddress());
                        // autoConnect is false, so the connection is attempted directly;
                        // onConnectionStateChange then starts service discovery.
                        mBluetoothGatt = device.connectGatt(context, false, gattCallback);
                    }
                }
            });
        }
    }

    /**
     * Builds the control packets and sends the version packet followed by the code-size packet on
     * the control characteristic, then queues the data transfer.
     */
    private class RunCmdVersionInformation implements Runnable {
        @Override
        public void run() {
            boolean isSucceed = false;
            if (bandCore == null){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }
            isSucceed = buildOTAByte();
            // A stack image whose version matches the band's leaves isNeedUpdateStack false; the
            // app image is then loaded and the progress total becomes its length alone.
            if (!isSucceed && hasStackFile && !isNeedUpdateStack){
                LogUtil.debug(TAG,"stack version same only update app");
                fileBuffer = readFileBytes(binFile);
                totalFileLength = binFile.length();
                isSucceed = buildOTAByte();
            }
            if (!isSucceed){
                return;
            }
            LogUtil.debug(TAG, LogUtil.printByteArray(ctrlVersionPacket, "send otacrtlVersion--->"
                    + "isAfterZSUpdateStack=" + isAfterZSUpdateStack));
            // After a stack update the band is on this class's own GATT connection, so writes use
            // sendBytes here; otherwise they go through bandCore.
            if (isAfterZSUpdateStack){
                isSucceed = sendBytes(ctrlVersionPacket, mOtaCtrlCharacteristic);
            } else {
                try {
                   isSucceed = bandCore.sendBytes(ctrlVersionPacket, false, mOtaCtrlCharacteristic);
                } catch (BandException e) {
                    isSucceed = false;
                    e.printStackTrace();
                }
            }
            // The code-size packet is sent only after the version packet succeeded.
            if (isSucceed) {
                LogUtil.debug(TAG, LogUtil.printByteArray(ctrlCodeSizePacket, "send OtaCtrlCodeSize--->"));
                if (isAfterZSUpdateStack) {
                    isSucceed = sendBytes(ctrlCodeSizePacket, mOtaCtrlCharacteristic);
                }else {
                    try {
                        isSucceed = bandCore.sendBytes(ctrlCodeSizePacket, false, mOtaCtrlCharacteristic);
                    } catch (BandException e) {
                        isSucceed = false;
                        e.printStackTrace();
                    }
                }
            }
            // A failure of either packet ends the run with DFU_ERR_DFU_ERROR.
            if (!isSucceed){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }
            LogUtil.debug(TAG,"RunCmdVersionInformation isSucceed--->" + isSucceed);
            bandCore.executor.execute(new RunCmdSendOtaData());
        }
    }

    /**
     * Streams the image; the band answers with sub-command 2, which triggers RunCmdCRC.
     */
    private class RunCmdSendOtaData implements Runnable {
        @Override
        public void run() {
            LogUtil.debug(TAG, "size = " + fileBuffer.length);
            if (bandCore == null){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }
            boolean isSucceed = sendFirmwareData();
            LogUtil.debug(TAG,"flushdata isSucceed = " + isSucceed);
            // A failed transfer in the post-stack phase reports no error and sets the byte counter
            // to the stack image length.
            if (!isSucceed && isAfterZSUpdateStack){
                sentBytes = stackOtaFile.length();
            }
        }
    }

    /**
     * Sends the image body after its 16-byte header in 20-byte chunks to the data characteristic,
     * updating progress after each chunk; stops at the first failed write.
     */
    private boolean sendFirmwareData(){
        boolean result = false;
        InputStream stream = null;
        if (bandCore == null){
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            return false;
        }
        // Chunks are read from the in-memory image, so the whole file was already loaded by
        // prepareFirmware.
        stream = new ByteArrayInputStream(fileBuffer);
        byte[] data = new byte[20];
        int len;
        try {
            // 跳过16字节的文件头
            stream.skip(16);
            while ((len = stream.read(data)) != -1) {
                // A short final read is copied to an exact-length array so no stale bytes from the
                // previous chunk are written; for example, a 66-byte body gives three 20-byte
                // chunks and one 6-byte chunk.
                if (len != 20) {
                    byte[] lastData = new byte[len];
                    System.arraycopy(data, 0, lastData, 0, len);
                    LogUtil.debug(TAG, LogUtil.printByteArray(lastData, "sendLastData--->"));
                    if (isAfterZSUpdateStack) {
                        result = sendBytes(lastData, mOtaCharacteristic);
                    } else {
                        result = bandCore.sendBytes(lastData,false, mOtaCharacteristic);
                    }
                } else {
                    LogUtil.debug(TAG, LogUtil.printByteArray(data, "sendData--->"));
                    if (isAfterZSUpdateStack){
                        result = sendBytes(data, mOtaCharacteristic);
                    } else {
                        result = bandCore.sendBytes(data,false, mOtaCharacteristic);
                    }
                }
                LogUtil.debug(TAG,"sendBytes result = " + result);
                if (!result) {
                    break;
                }
                // Adds 20 per chunk, including the shorter final one, so the counter can slightly
                // exceed the bytes actually sent.
                sentBytes+=data.length;
                // Percentage is rounded up and capped at 100; for example 20 of 3000 bytes gives
                // 0.67, reported as 1.
                int progress = (int) Math.min(Math.ceil((float) sentBytes * 1.0f / totalFileLength * 100.0f), 100);
                listener.onDfuProgress(progress);
            }
        } catch (IOException e) {
        } catch (BandException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        // An image with no body after the header never enters the loop, leaves result false and is
        // reported here; in the post-stack phase no error is reported.
        if (!result && !isAfterZSUpdateStack) {
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
            return false;
        }
        LogUtil.debug(TAG,"FLUSH DATA RESULT = " + result);
        return result;
    }

    /**
     * Sends the CRC packet, then either reports completion or, after a stack flash, reconnects to
     * flash the app image.
     */
    private class RunCmdCRC implements Runnable {
        @Override
        public void run() {
            if (bandCore == null){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }
            LogUtil.debug(TAG, LogUtil.printByteArray(ctrlCrcPacket, "send mOtaCtrlCrc--->"));
            boolean isSucceed;
            if (isAfterZSUpdateStack){
                isSucceed = sendBytes(ctrlCrcPacket, mOtaCtrlCharacteristic);
            } else {
                try {
                    isSucceed = bandCore.sendBytes(ctrlCrcPacket, false, mOtaCtrlCharacteristic);
                } catch (BandException e) {
                    isSucceed = false;
                    e.printStackTrace();
                }
            }
            if (!isSucceed){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }
            // If the band already rejected the update, the flag is cleared and no completion is
            // reported.
            if (hasSendError){
                hasSendError = false;
                return;
            }
            LogUtil.debug(TAG,"RunCmdCRC isSucceed--->" + true);
            // No stack flash was needed or done, so the update ends here.
            if (!isNeedUpdateStack){
                isAfterZSUpdateStack = false;
                listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
                return;
            }
            // The stack was flashed: the next phase uses this class's own connection, and the flag
            // is cleared so the app phase ends normally after its CRC.
            isAfterZSUpdateStack = true;
            isNeedUpdateStack = false;
            LogUtil.debug(TAG,"stack升级成功 开始升级app ---> retryConnect2UpdateDfu = " + incrementMacAddress(macAddress));
            // The current handle is closed before scanning for the device at its incremented
            // address.
            mBluetoothGatt.close();
            retryConnect();
        }
    }

    /**
     * Reads the whole file into memory; returns null for a missing path, a directory or an I/O
     * error, which prepareFirmware reports as a bad file.
     */
    private byte[] readFileBytes(File file){
        if (file != null && file.exists() && file.isFile()){
            ByteArrayOutputStream boutput = new ByteArrayOutputStream();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    boutput.write(buffer, 0, len);
                }
                buffer = boutput.toByteArray();
                LogUtil.debug(TAG,"parseDfuFile---> buffer.length = " + buffer.length);
                StringBuffer sb = new StringBuffer();
                // The first 16 bytes are logged only when the file is longer than the header.
                if (buffer.length > 16){
                    for (int i = 0 ; i < 16 ; i++){
                        sb.append(String.format("%02x",buffer[i])+" ");
                    }
                    LogUtil.debug(TAG,"New DfuFile BEGIN 16 BYTES--> " + sb.toString());
                }
                return buffer;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null ) fileInputStream.close();
                    if (boutput != null) boutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes one value to the given characteristic on this class's own connection and busy-waits
     * until onCharacteristicWrite reports success or SEND_TIMEOUT_MS passes; returns false for
     * null or empty data and on timeout.
     */
    public boolean sendBytes(byte[] data ,BluetoothGattCharacteristic bluetoothGattCharacteristic){
        LogUtil.info(TAG, "sendBytes");
        if (data == null || data.length == 0) {
            return false;
        }
        LogUtil.info(TAG, LogUtil.printByteArray(data, "Send"));
        long startSendTime = System.currentTimeMillis();
        long sendTime;
        // The flag must be cleared before the write is issued so an earlier callback is not taken
        // as this write's completion.
        isWriteFinished = false;
        bluetoothGattCharacteristic.setValue(data);
        mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
        // 等待写入回调或超时
        while (!isWriteFinished) {
            // Spins on the calling executor thread until the GATT callback thread sets the flag.
            sendTime = System.currentTimeMillis() - startSendTime;
            if (sendTime > SEND_TIMEOUT_MS) {
                break;
            }
        }
        LogUtil.debug(TAG,"isSendFinish = " + isWriteFinished);
        if (!isWriteFinished){
            return false;
        }
        return true;
    }

    /**
     * 最后一位累计
     */
    private String incrementMacAddress(String address) {
        // Needs a non-null address of at least three characters; otherwise returns null, which
        // matches no scanned device.
        if (address != null && address.length() >= 3) {
            // Parses the hex after the last colon; for "AA:BB:CC:DD:EE:0F" that is 0x0F.
            int macOffset = address.lastIndexOf(":") + 1;
            int number = Integer.parseInt(address.substring(macOffset, address.length()), 16);
            // Only the last octet changes, wrapping 0xFF to 0x00 with no carry into earlier
            // octets; 0x0F becomes 0x10.
            if ((number & 0xFF) == 0xFF) {
                number = 0;
            } else {
                number = (number + 1) & 0xFF;
            }
            // Formats as two upper-case hex digits; for a byte, the formatter prints the unsigned
            // value, so 0xFE gives "FE".
            String nextMacAddressEnd = String.format("%02X", (byte) number);
            char[] buf = address.toCharArray();
            char[] numberbuf = nextMacAddressEnd.toCharArray();
            // The two digits overwrite the old last octet in place, giving "AA:BB:CC:DD:EE:10" in
            // the example.
            System.arraycopy(numberbuf, 0, buf, macOffset, numberbuf.length);
            return new String(buf);
        }
        return null;
    }

    /**
     * Set false by sendBytes before each write and set true by onCharacteristicWrite on success.
     */
    private boolean isWriteFinished;
}
