package com.caltevan.bsbandlib.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.caltevan.bsbandlib.SdkConfig;
import com.caltevan.bsbandlib.common.CryptoUtil;
import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.listeners.BSApduListener;
import com.caltevan.bsbandlib.listeners.BSAtrListener;
import com.caltevan.bsbandlib.listeners.BSChangeDfuModeListener;
import com.caltevan.bsbandlib.listeners.BSClearActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener;
import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener2;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.listeners.BSDfuListener;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSGetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSGetDeviceBatteryListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSGetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener2;
import com.caltevan.bsbandlib.listeners.BSGetSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetTimeListener;
import com.caltevan.bsbandlib.listeners.BSGetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSGetUserInfoListener;
import com.caltevan.bsbandlib.listeners.BSModifiyMissedCallListener;
import com.caltevan.bsbandlib.listeners.BSModifiyUnreadSmsListener;
import com.caltevan.bsbandlib.listeners.BSNoticeCallListener;
import com.caltevan.bsbandlib.listeners.BSNoticeSmsListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSResetDeviceListener;
import com.caltevan.bsbandlib.listeners.BSScanDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSeListener;
import com.caltevan.bsbandlib.listeners.BSSendCmdListener;
import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetTimeListener;
import com.caltevan.bsbandlib.listeners.BSSetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSSetUserInfoListener;
import com.caltevan.bsbandlib.listeners.BSStopNoticeCallListener;
import com.caltevan.bsbandlib.net.BaseRequest;
import com.caltevan.bsbandlib.net.DeviceVersionRequest;
import com.caltevan.bsbandlib.net.RequestCallback;
import com.caltevan.bsbandlib.sleepalgo.AlgoVersion;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BaseUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The General SDK to access watch data
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class BSBandSDKManager
{
    // sdk info ------------------------------------------------------------------------------------
    public static String SDK_VERSION = "2.2.3";
    // Fixed at class load to the V001 algorithm name; the instance method getSLEEP_ALGO_VERSION
    // gives the per-device answer once a device has been detected.
    public static String SLEEP_ALGO_VERSION = AlgoVersion.VCOMB_NEW_V001.getVersionName();

    // instance lifecycle --------------------------------------------------------------------------
    private static final String TAG = "BSBandSDKManager";
    // Set only by loadSingleConfig; startFirmwareCheck uses it to choose between the debug and the
    // release version-server host values read from the native helper.
    private static boolean debugMode = false;
    // Process-wide singleton; it stays non-null only after a constructor run that left initialized
    // true, and destroySDK clears it again.
    private static BSBandSDKManager instance = null;
    // Static, so a second initSDK is refused until destroySDK resets it; it takes the license
    // validation result from initWithStream or initWithLicense.
    private static boolean initialized = false;
    // license -------------------------------------------------------------------------------------
    private static BSLicense license = null;
    // Holds the package name, app ID and app key; built in the constructor and read by
    // validateLicense for the package match, by isAppInfoValid and by startFirmwareCheck.
    private static BSApplicationInfo applicationInfo = null;
    // Set by updateDeviceFirmware before its remaining checks; DFU and download events are relayed
    // to it and getRootActivityClass reads it, so an update must have been requested first.
    private static BSDfuListener dfuListener = null;
    // Created in initWithStream or initWithLicense and nulled by destroySDK; most public methods
    // use it directly, so they need an initialized SDK.
    private BSBandCore bandCore;
    // Replaced on each startScanDevice; leScanCallback reports matching advertisements to it.
    private BSScanDeviceListener scanDeviceListener = null;
    // Rebuilt on each connect call; it carries the app listener and the auto and force flags that
    // decide how handleVerification and buildAuthCode build the bind code.
    private BSConnectHandler connectHandler;
    // DFU engine chosen in onDownloadFinish or after a mode switch in startNordicDfu; released
    // after a DFU error, on setup finish and in destroySDK.
    private BSDfuBaseManager dfuManager = null;
    private BSBleStatusListener bleStatusListener = null;
    // Registered only after a license validates and unregistered in destroySDK; it forwards
    // adapter on and off changes to bleStatusListener.
    private BleStatusReceiver bleStatusReceiver;
    // Bound to the main looper, so listener calls posted through it run on the UI thread whichever
    // thread raised them.
    private Handler mainHandler;
    // Single worker thread shared by several kinds of task: delayed detection and auth, firmware
    // download, version checks, multi-alarm runners and three switch commands. They run strictly
    // one after another in submission order, so a 500 ms sleep in one task delays everything
    // queued behind it.
    private ExecutorService executor;
    // Must be initialized before readEncryptedKeyFile runs, because that method takes the license
    // decryption key from it.
    private BSBandJniHelper jniHelper = null;
    // Set by disconnectDevice and cleared again by onConnect.
    private boolean disconnectRequested = false;

    // ====================== internal callbacks ========================================================
    private BSBandCore.BSBandInternalCallback internalCallback = new BSBandCore.BSBandInternalCallback()
    {
        // Core connection events arrive here. onFailToConnect posts the app's onFailedToConnect to
        // the main thread and relies on connectHandler having been set by a connect call.
        @Override
        public void onFailToConnect()
        {
            LogUtil.i(TAG, "onFailToConnect");
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    connectHandler.listener.onFailedToConnect();
                }
            });
        }

        // While a firmware update runs, the disconnect is swallowed so the app sees only DFU
        // events and dfuCheckResult survives. Otherwise the cached check result is dropped and
        // only rebuilt by onCheckDevType after the next connect.
        @Override
        public void onDisconnect()
        {
            LogUtil.i(TAG, "onDisconnect");
            if (updating)
            {
                return;
            }
            dfuCheckResult = null;
            if (connectHandler != null && connectHandler.listener != null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        connectHandler.listener.onDisconnect();
                    }
                });
            }
        }

        /**
         * connect gatt success
         */
        @Override
        public void onConnect()
        {
            // A new link ends any update state and drops the stale check result. Device-type
            // detection is deferred 500 ms on the executor, and its answer comes back through
            // onCheckDevType.
            updating = false;
            disconnectRequested = false;
            dfuCheckResult = null;
            scheduleDelayedStart();
        }

        // Posts the app's onConnectSucceed to the main thread when the core raises onBind; the log
        // text for this event reads onConnect.
        @Override
        public void onBind()
        {
            LogUtil.i(TAG, "onConnect");
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    connectHandler.listener.onConnectSucceed();
                }
            });
        }

        // Sits between detection and binding. A missing devFunc, or a -1 in type, major or minor
        // version, aborts the link. Otherwise the detected type and version seed a fresh
        // dfuCheckResult, and the manufacturer ID is matched against MANUFACTURER_SUPPORT from the
        // license. An empty list accepts any manufacturer, a match proceeds to handleVerification,
        // and no match aborts the link.
        @Override
        public void onCheckDevType(BSDevFuncManager.BSDevFunc mBSDevFunc)
        {
            LogUtil.i(TAG, "onCheckDevType");
            // A -1 in type or in either version part means detection produced no usable answer, so
            // the link is dropped instead of going on to bind.
            if (bandCore.devFunc == null
                    || bandCore.devFunc.getDeviceType() == -1
                    || bandCore.devFunc.getVerMajor() == -1
                    || bandCore.devFunc.getVerMinor() == -1)
            {
                // The teardown call depends on bandCore.device2: disconnectDevice when it is null,
                // cancelConnect otherwise; the same choice is made again below for an unmatched
                // manufacturer.
                if (bandCore.device2 == null)
                {
                    bandCore.disconnectDevice();
                } else
                {
                    bandCore.cancelConnect();
                }
                return;
            }

            // Only type and current version are known at this point; startFirmwareCheck fills in
            // the server's answer later, and checkDeviceFirmwareUpdate refuses to run while this
            // is still null.
            dfuCheckResult = new BSDfuCheckResult();
            dfuCheckResult.setDeviceType(bandCore.devFunc.getDeviceType());
            dfuCheckResult.setOldMajorVersion(bandCore.devFunc.getVerMajor());
            dfuCheckResult.setOldMinorVersion(bandCore.devFunc.getVerMinor());
            LogUtil.d(TAG, "onCheckDevType--->mBSDevFunc.manufacturerID = " + bandCore.devFunc.manufacturerID);
            for (Integer manu_id : BSDevFuncManager.MANUFACTURER_SUPPORT)
            {
                LogUtil.d(TAG, "onCheckDevType--->MANUFACTURER_SUPPORT = " + manu_id);
            }
            if (BSDevFuncManager.MANUFACTURER_SUPPORT == null)
            {
                bandCore.cancelConnect();
                return;
            }

            // An empty list, which validateLicense builds from a license whose devices array is
            // empty, lets any manufacturer go on to binding.
            if (BSDevFuncManager.MANUFACTURER_SUPPORT.isEmpty())
            {
                handleVerification();
                return;
            }


            // License IDs were masked to 16 bits in parseLicense, so a license id of 70000 is
            // stored as 4464, and only a manufacturerID of 4464 matches it.
            for (Integer manu_id : BSDevFuncManager.MANUFACTURER_SUPPORT)
            {
                if (manu_id == bandCore.devFunc.manufacturerID)
                {
                    handleVerification();
                    return;
                }
            }

            if (bandCore.device2 == null)
            {
                bandCore.disconnectDevice();
            } else
            {
                bandCore.cancelConnect();
            }

        }
    };

    // scan devices --------------------------------------------------------------------------------
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        // Filters raw LE advertisements: it locates a 16-byte UUID field, reverses it and compares
        // it with BSBandCore.DEFAULT_KEY, and only a full match reaches scanDeviceListener. The
        // listener is called directly from this callback, not posted to mainHandler.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord)
        {
            LogUtil.i(TAG, "onLeScan--->" + device.getName());
            // A record shorter than 18 bytes cannot hold the two marker bytes plus a 16-byte UUID,
            // so it is dropped before the search.
            if (scanRecord == null || scanRecord.length < 18)
            {
                return;
            }

            int length = scanRecord.length;
            int start = 0, end = 0, n;
            // Looks for a length byte 0x11 (17: one type byte plus 16 UUID bytes) followed by
            // 0x06. The loop does not stop at the first hit, so the last qualifying pair wins; for
            // a pair at n = 5 the UUID spans indices 7 to 22.
            for (n = 0; n < length - 1; ++n)
            {
                if (((scanRecord[n] & 0xff) == 0x11) && ((scanRecord[n + 1] & 0xff) == 0x06))
                {
                    // 已经比较到第二个了，看剩下的数据是否有16个（uuid）
                    if (length - (n + 1) >= 16)
                    {
                        start = n + 2;
                        end = start + 16 - 1;
                    }
                }
            }
            // start is at least 2 after any match, so both still being 0 means no marker pair with
            // enough trailing bytes was found.
            if (start == 0 && end == 0)
            {
                return;
            }

            // 过滤自己的设备蓝牙广播(uuid,major,minor,tx)
            if (end + 1 >= length)
            {
                //若uuid为最后一组数据，则不完整，可以舍弃
                return;
            }

            /*
             * 判断UUID是否匹配，byte序列时，uuid高地位反序放置，需要把原始数据反序，才能和uuid匹配
             */
            byte[] scanRecord_UUID = new byte[16];
            // The UUID is stored byte-reversed in the record, so index i of the copy takes
            // scanRecord[end - i]; with end = 22, copy[0] is byte 22 and copy[15] is byte 7.
            for (int i = 0; i < 16; i++)
            {
                scanRecord_UUID[i] = (byte) (scanRecord[end - i] & 0xff);
            }
            boolean matchUUID = true;
            // Bytes are compared as unsigned values, and the first mismatch ends the check.
            for (int i = 0; i < 16; i++)
            {
                if ((scanRecord_UUID[i] & 0xff) != (BSBandCore.DEFAULT_KEY[i] & 0xff))
                {
                    matchUUID = false;
                    break;
                }
            }

            if (!matchUUID)
            {
                //uuid不匹配，直接return
                return;
            }

            // BluetoothDevice.getName can return null for a device that advertises no name; the
            // value is passed to BSBluetoothDevice as returned.
            scanDeviceListener.onScanDevice(new BSBluetoothDevice(device.getName(), device.getAddress(), rssi));
        }
    };

    private boolean flagS = false, flagT = false, flagU = false, flagV = false;
    private ArrayList<Byte> bytesW = null, bytesX = null;
    // Shared state of the update flow. It is created in onCheckDevType, completed by
    // startFirmwareCheck and makeUpdateDeviceInfo, and given the file in onDownloadFinish. Every
    // connect sets it to null, and so does a disconnect outside an update.
    private BSDfuCheckResult dfuCheckResult = null;
    // Busy flag for firmware update. It is set when the download is queued and by DFU start or
    // preparing events. It is cleared by DFU errors, download errors, a failed mode switch and
    // each new connect. Nearly every device command checks it and answers
    // CMD_STATUS_OTHER_CMD_IS_EXECUTING, null or false while it is true.
    private boolean updating = false;
    // update firmware listeners -------------------------------------------------------------------
    private BSDfuCheckListener dfuCheckListener = null;
    // Translates DFU manager events into the public BSDfuListener vocabulary and posts them to the
    // main thread; it relies on dfuListener, which updateDeviceFirmware stores before any download
    // starts.
    private BSDfuBaseManager.OnDfuManagerListener dfuManagerListener = new BSDfuBaseManager.OnDfuManagerListener()
    {
        @Override
        public void onDfuOccurError(final BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr enumDfuErr)
        {
            LogUtil.e(TAG, "DfuManager.onDfuOccurError--->" + enumDfuErr.name());
            // Internal errors map onto three public codes. DFU_ERROR becomes DFU_ERR_SETUP_ERROR,
            // CAN_NOT_FIND_DEVICE keeps its meaning, and no-space, protocol, wrong-file and
            // SDK-destroyed errors all become DFU_ERR_OTHER_ERROR. Each case keeps the internal
            // message text and clears updating, so commands are accepted again.
            switch (enumDfuErr)
            {
                case DFU_ERR_DFU_ERROR:
                    updating = false;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_SETUP_ERROR, enumDfuErr.getErrMsg());
                        }
                    });
                    break;
                case DFU_ERR_NO_MORE_SPACE:
                    updating = false;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, enumDfuErr.getErrMsg());
                        }
                    });
                    break;
                case DFU_ERR_DFU_PROTOCOL_ERROR:
                    updating = false;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, enumDfuErr.getErrMsg());
                        }
                    });
                    break;
                case DFU_ERR_FILE_IS_WRONG:
                    updating = false;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, enumDfuErr.getErrMsg());
                        }
                    });
                    break;
                case DFU_ERR_CAN_NOT_FIND_DEVICE:
                    updating = false;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE, enumDfuErr.getErrMsg());
                        }
                    });
                    break;
                case DFU_ERR_SDK_IS_DESTROIED:
                    updating = false;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, enumDfuErr.getErrMsg());
                        }
                    });
                    break;
            }

            // The manager is released after every error callback, whether or not the error matched
            // one of the cases above.
            if (dfuManager != null)
            {
                dfuManager.release();
            }
        }

        @Override
        public void onDfuStatusChanged(BSDfuBaseManager.OnDfuManagerListener.EnumDfuStatus enumDfuStatus)
        {
            // START_SETUP and PREPARING both set updating, and both surface to the app as
            // DFU_STATUS_SETUP_START.
            switch (enumDfuStatus)
            {
                case DFU_STATUS_START_SETUP:
                    updating = true;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_START);
                        }
                    });
                    break;
                // SETUP_FINISH releases the manager but leaves updating set; onConnect clears it
                // when the next link comes up.
                case DFU_STATUS_SETUP_FINISH:
                    if (dfuManager != null)
                    {
                        dfuManager.release();
                    }
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
                        }
                    });
                    break;
                case DFU_STATUS_PREPARING:
                    updating = true;
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_START);
                        }
                    });
                    break;
            }
        }

        // Progress is forwarded unchanged as onDfuSetupProgress on the main thread.
        @Override
        public void onDfuProgress(final int progress)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuListener.onDfuSetupProgress(progress);
                }
            });
        }
    };
    // Drives the first half of an update: events come from the BSDownloadRequest running on the
    // executor, and on success the file goes to the DFU route that matches the connected chip.
    private BSDownloadRequest.BSDownloadCallback downloadCallback = new BSDownloadRequest.BSDownloadCallback()
    {

        @Override
        public void onDownloadStart(int length)
        {
            // The app learns of the download start as DFU_STATUS_PREPARING; this one checks
            // dfuListener for null before calling it.
            LogUtil.i(TAG, "onDownloadStart--->" + length);
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (dfuListener != null)
                    {
                        dfuListener.onDfuStatusChanged(BSDfuListener.EnumDfuStatus.DFU_STATUS_PREPARING);
                    }
                }
            });
        }

        // Download progress is only logged; the app's progress callback covers the DFU transfer
        // alone.
        @Override
        public void onDownloadProgress(float progress)
        {
            LogUtil.i(TAG, "onDownloadProgress--->" + progress);
        }

        // A failed download ends the update: updating is cleared and the app gets
        // DFU_ERR_GET_FIRMWARE_FAILED with a fixed message.
        @Override
        public void onDownloadError()
        {
            LogUtil.i(TAG, "onDownloadError--->");
            updating = false;
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_GET_FIRMWARE_FAILED, "Getting firmware file occur error !");
                }
            });
        }

        // Chooses the DFU route by bandCore.devFunc.chipType. Types 3 and 4 each have a manager
        // class built from the context and file. Any other type, or an unknown devFunc, first
        // switches the band into DFU mode through startNordicDfu.
        @Override
        public void onDownloadFinish(File file)
        {
            LogUtil.i(TAG, "onDownloadFinish--->");
            // dfuCheckResult is present here because updateDeviceFirmware refuses to start without
            // it; the file is stored on it so each route reads the same path.
            dfuCheckResult.setFirmwareFile(file);
            updating = true;

            if (bandCore.devFunc == null)
            {
                startNordicDfu();
                return;
            }
            switch (bandCore.devFunc.chipType)
            {
                // Chip type 3: the manager is created with the file and started at once with the
                // shared event translator.
                case 3:
                    dfuManager = BSYiChipDfuManager.getInstance(context, dfuCheckResult.getFirmwareFile());
                    dfuManager.startDfu(dfuManagerListener);
                    break;
                // Chip type 4: the file is handed to the manager through setDownLoadFile before
                // startDfu runs.
                case 4:
                    dfuManager = BSZhuoShengDfuManager.createManager(context);
                    BSZhuoShengDfuManager.createManager(context).setDownLoadFile(dfuCheckResult.getFirmwareFile());
                    dfuManager.startDfu(dfuManagerListener);
                    break;
                default:
                    startNordicDfu();
                    break;
            }
        }
    };
    // Context given to initSDK; used for the receiver, the cache, the DFU managers and the
    // external files directory.
    private Context context;
    // Persistent key/value store; it keeps the hex bind key under authentication_code_2 between
    // connections.
    private BSBandCache cache;

    /// license lifecycle -------------------------------------------------------------------------
    private BSBandSDKManager(Context context, InputStream license)
    {
        // There are two init paths. A license preset through loadConfig takes precedence, and the
        // stream is not read at all. Otherwise the app ID and key come from manifest meta-data and
        // the license is decrypted from the stream. On both paths the executor and cache exist
        // before the core is created, since BSBandCore.init receives the cache.
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        if (BSBandSDKManager.license != null)
        {
            // Only the two listed license types assign applicationInfo here.
            switch (BSBandSDKManager.license.getLicenseType())
            {
                case LICENSE_TYPE_FORCE_BHSDK:
                    applicationInfo = BSApplicationInfo.createSdkInfo();
                    break;
                case LICENSE_TYPE_FORCE_TONGLIAN:
                    applicationInfo = BSApplicationInfo.createPaymentInfo();
                    break;
            }

            // Missing app credentials only log a warning here; the firmware version check refuses
            // to run later instead.
            if (!isAppInfoValid())
            {
                LogUtil.e(TAG, "INIT WARNING: some function is not supported without valid appID and appKey");
            }

            executor = Executors.newSingleThreadExecutor();
            cache = BSBandCache.getInstance(this.context);
            initWithLicense(BSBandSDKManager.license);
        } else
        {
            applicationInfo = new BSApplicationInfo(this.context.getPackageName());
            try
            {
                // App ID and key are read from the meta-data entries of this app's manifest.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null)
                {
                    // An appid written as a number is not returned by Bundle.getString, so it is
                    // read again as an int, and 0 (the default) counts as absent. For example, a
                    // numeric 12345 becomes "12345" and a missing entry becomes null.
                    String appid = info.metaData.getString("appid", null);
                    if (appid == null)
                    {
                        appid = Integer.toString(info.metaData.getInt("appid", 0));
                        appid = appid.equals("0") ? null : appid;
                    }

                    applicationInfo.setAppId(appid);

                    String appkey = info.metaData.getString("appkey", null);
                    applicationInfo.setAppKey(appkey);

                    LogUtil.i(TAG, "BSBandSDKManager--->appid=" + appid);
                }
            } catch (PackageManager.NameNotFoundException e)
            {
                // If the package cannot be found, both credentials are cleared, so isAppInfoValid
                // reports false.
                applicationInfo.setAppId(null);
                applicationInfo.setAppKey(null);
            }

            if (!isAppInfoValid())
            {
                LogUtil.e(TAG, "INIT WARNING: some function is not supported without valid appID and appKey");
            }

            executor = Executors.newSingleThreadExecutor();
            cache = BSBandCache.getInstance(this.context);

            // The stream is consumed and closed inside readEncryptedKeyFile.
            initWithStream(license);
        }
    }

    /**
     * 根据设备类型获取sdk支持的睡眠算法版本
     */
    public String getSLEEP_ALGO_VERSION()
    {
        // Needs a detected device, because bandCore.devFunc is used directly. Devices that report
        // sleep-data support get the V002 algorithm name, and all others get V001.
        if (bandCore.devFunc.supportSleepData)
        {
            return AlgoVersion.VCOMB_NEW_V002.getVersionName();
        }
        return AlgoVersion.VCOMB_NEW_V001.getVersionName();
    }

    // Returns null until initSDK succeeds and again after destroySDK, so callers must check before
    // use.
    public static BSBandSDKManager getSDKManager()
    {
        return instance;
    }

    // The native helper must load first, because readEncryptedKeyFile takes its decryption key
    // from it, and the core is created before the license is checked. Any early return leaves
    // initialized false, which makes initSDK drop the new instance. The Bluetooth receiver is
    // registered only when the license is accepted.
    private void initWithStream(InputStream stream)
    {
        if (initialized)
        {
            return;
        }

        jniHelper = BSBandJniHelper.getInstance();
        boolean succeed = jniHelper.initialize();
        LogUtil.i(TAG, "JNI init--->" + succeed);
        if (!succeed)
        {
            LogUtil.e(TAG, "INIT FAILED: can not load native lib");
            return;
        }

        // The core is created at most once per manager, and a failed init sets it back to null.
        if (bandCore == null)
        {
            bandCore = BSBandCore.getInstance(context);
            if (!bandCore.init(internalCallback, cache))
            {
                LogUtil.e(TAG, "INIT FAILED: init core failed");
                bandCore = null;
                return;
            }
        }

        // A null, empty or undecryptable stream yields null bytes, and parseKeyBytes then returns
        // false.
        succeed = parseKeyBytes(readEncryptedKeyFile(stream));
        if (succeed)
        {
            bleStatusReceiver = new BleStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bleStatusReceiver, filter);
        }

        initialized = succeed;
    }

    // Same sequence as initWithStream, but the preset license object is validated directly instead
    // of being decrypted and parsed from a file.
    private void initWithLicense(BSLicense license)
    {
        if (initialized)
        {
            return;
        }

        jniHelper = BSBandJniHelper.getInstance();
        boolean succeed = jniHelper.initialize();
        LogUtil.i(TAG, "JNI init--->" + succeed);
        if (!succeed)
        {
            LogUtil.e(TAG, "INIT FAILED: can not load native lib");
            return;
        }

        if (bandCore == null)
        {
            bandCore = BSBandCore.getInstance(context);
            if (!bandCore.init(internalCallback, cache))
            {
                LogUtil.e(TAG, "INIT FAILED: init core failed");
                bandCore = null;
                return;
            }
        }

        succeed = validateLicense(license);
        if (succeed)
        {
            bleStatusReceiver = new BleStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bleStatusReceiver, filter);
        }

        initialized = succeed;
    }

    // Must run before initSDK to have any effect, because the constructor reads the static license
    // once. Entries are separated by '|'; "a||b" splits into a, an empty entry and b, and the
    // empty one is skipped.
    public static void loadConfig(String configs)
    {
        if (TextUtils.isEmpty(configs))
        {
            return;
        }

        LogUtil.d(TAG, "loadConfig--->" + configs);

        {
            if (configs.contains("|"))
            {
                String[] values = configs.split("\\|");
                for (String value : values)
                {
                    if (!TextUtils.isEmpty(value))
                    {
                        loadSingleConfig(value);
                    }
                }
            } else
            {
                loadSingleConfig(configs);
            }
        }
    }

    // Each entry is compared against all four SdkConfig labels on its own. The two license labels
    // replace any earlier preset, so when both appear, the later entry wins.
    private static void loadSingleConfig(String value)
    {
        LogUtil.d(TAG, "loadSingleConfig--->" + value);
        if (value.equals(SdkConfig.LABEL_THREE))
        {//打开日志
            LogUtil.setEnabled(true);
        }
        if (value.equals(SdkConfig.LABEL_FOUR))
        {//线上, 测试
            debugMode = true;
        }

        if (value.equals(SdkConfig.LABEL_ONE))
        {
            license = BSLicense.createBhsdkLicense();
        }

        if (value.equals(SdkConfig.LABEL_TWO))
        {
            license = BSLicense.createPartnerLicense();
        }
    }

    // Synchronized static entry point. It rejects API levels below 18, a null context, and the
    // case where no preset license exists and the stream is null or reports nothing available. A
    // second call fails while an instance exists or initialized is true; after destroySDK a new
    // call can succeed.
    public synchronized static boolean initSDK(Context context, InputStream license)
    {
        // 版本判断
        if (Build.VERSION.SDK_INT < 18)
        {
            LogUtil.e(TAG, "INIT FAILED: Android sdk must be upper 18 (4.3)");
            return false;
        }
        try
        {
            // InputStream.available is an estimate of bytes readable without blocking; zero is
            // taken here as an empty license, and the stream is closed before returning false.
            if (context == null || (BSBandSDKManager.license == null && (license == null || license.available() <= 0)))
            {
                if (license != null)
                {
                    license.close();
                }
                LogUtil.e(TAG, "INIT FAILED: attrs are invalid");
                return false;
            }
        } catch (IOException e)
        {
            LogUtil.e(TAG, "INIT FAILED: attrs are invalid");
            return false;
        }

        // The constructor performs initialization. If it did not set initialized, the half-built
        // instance is dropped and false is returned.
        if (instance == null && !initialized)
        {
            instance = new BSBandSDKManager(context, license);
            if (!initialized)
            {
                instance = null;
            }
            return instance != null;
        } else
        {
            LogUtil.e(TAG, "INIT FAILED: can not init duplicately");
            return false;
        }
    }

    // utils ---------------------------------------------------------------------------------------
    private byte[] readEncryptedKeyFile(InputStream inputStream)
    {
        // Reads the whole stream in 1024-byte chunks, closes it, and AES-decrypts the bytes with a
        // key held by the native helper. It returns null on an empty stream or an I/O error. A
        // 2500-byte file is read as 1024, 1024 and 452 bytes, so the buffer grows to 1024, then
        // 2048, then 2500 bytes.
        try
        {
            // 先读取密钥 key_sdk
            BufferedInputStream in = new BufferedInputStream(inputStream);
            // A stream reporting nothing available is treated as no license.
            if (in.available() <= 0)
            {
                return null;
            }

            byte[] byte_keyFile_crypt = null;
            byte[] buffer = new byte[1024];
            int n;
            // Each pass appends only the n bytes actually read, so a short final chunk adds no
            // trailing zeros from the reused buffer.
            while ((n = in.read(buffer)) > 0)
            {
                if (byte_keyFile_crypt == null)
                {
                    byte_keyFile_crypt = Arrays.copyOf(buffer, n);
                    continue;
                }

                byte[] new_keyFile_crypt = new byte[byte_keyFile_crypt.length + n];
                System.arraycopy(byte_keyFile_crypt, 0, new_keyFile_crypt, 0, byte_keyFile_crypt.length);
                System.arraycopy(buffer, 0, new_keyFile_crypt, byte_keyFile_crypt.length, n);

                byte_keyFile_crypt = Arrays.copyOf(new_keyFile_crypt, new_keyFile_crypt.length);
            }

            in.close();
            inputStream.close();
            if (byte_keyFile_crypt == null || byte_keyFile_crypt.length == 0)
            {
                return null;
            }

            // The key comes from the native config, never from the file; the decrypted bytes are
            // returned for parseKeyBytes to read as JSON text.
            String key = jniHelper.getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_AES256_KEY_SDK);
            byte[] src = CryptoUtil.aesDecrypt(key, byte_keyFile_crypt);
            return src;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private boolean parseKeyBytes(byte[] byte_keyFile)
    {
        // Turns decrypted bytes into a BSLicense and validates it; malformed JSON, or any
        // JSONException from parseLicense, yields false.
        BSLicense key = null;
        if (byte_keyFile == null || byte_keyFile.length == 0)
        {
            return false;
        }

        JSONObject jsonObjKey = null;
        try
        {
            // new String decodes with the platform default charset.
            jsonObjKey = new JSONObject(new String(byte_keyFile));
            LogUtil.i(TAG, "keyFile--->" + jsonObjKey.toString());
            key = parseLicense(jsonObjKey);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }

        return validateLicense(key);
    }

    private boolean validateLicense(BSLicense key)
    {
        // Accepts only a version-1 license for the Android platform that lists this app's package
        // name and has a non-null device list. On success, MANUFACTURER_SUPPORT is rebuilt from
        // that list, and onCheckDevType reads it later. Both init paths end here.
        if (key == null)
        {
            return false;
        }

        if (key.getLicenseVersion() != 1)
        {
            return false;
        }

        // 先判断是否为本平台
        if (!key.getPlatform().equals("Android"))
        {
            LogUtil.e(TAG, "PARSE FAILED: platform is not supported");
            return false;
        }

        // 判断包名是否支持
        boolean matchPackageName = false;
        // A package matches only on exact string equality with applicationInfo.getPackageName().
        // Empty entries, which parseLicense writes for apps without an id, never match.
        for (String packageName : key.getPackageNames())
        {
            if (!TextUtils.isEmpty(packageName) && packageName.equals(applicationInfo.getPackageName()))
            {
                matchPackageName = true;
                break;
            }
        }
        if (!matchPackageName)
        {
            LogUtil.e(TAG, "PARSE FAILED: package name isn't supported");
            return false;
        }

        // 判断支持的设备
        List<Integer> devices = key.getManufacturerIDs();
        if (devices == null)
        {
            LogUtil.e(TAG, "PARSE FAILED: no devices supported");
            return false;
        }

        // A fresh list replaces the static one on each validation, so manufacturers from an
        // earlier license do not carry over.
        BSDevFuncManager.MANUFACTURER_SUPPORT = new ArrayList<>();
        for (Integer value : devices)
        {
            if (value == null)
            {
                return false;
            }

            // %04x prints the ID as at least four hex digits; 4464, for example, is logged as
            // 1170.
            LogUtil.i(TAG, "parseKeyFile--->device id=" + value + " " + String.format("%04x", value));
            BSDevFuncManager.MANUFACTURER_SUPPORT.add(value);
        }

        return true;
    }

    private BSLicense parseLicense(JSONObject jsonKey) throws JSONException
    {
        // Expects an object of the form {version: 1, platform, desc, apps: [{id}], devices:
        // [{id}]}. It returns null when the version is not 1, a required key is missing or apps is
        // empty. getJSONObject and getJSONArray throw JSONException for values of the wrong type,
        // and parseKeyBytes turns that into false.
        BSLicense key;
        if (jsonKey == null)
        {
            return null;
        }

        LogUtil.i(TAG, "parseKeyFile--->" + jsonKey.toString());

        // 先判断密钥版本
        int keyVersion = jsonKey.optInt("version", 0);
        // A missing version reads as 0 through optInt and fails this check like any other version.
        if (keyVersion != 1)
        {
            return null;
        }

        if (!jsonKey.has("platform") || !jsonKey.has("apps") || !jsonKey.has("devices"))
        {
            LogUtil.e(TAG, "PARSE FAILED: license format is wrong");
            return null;
        }

        key = new BSLicense();
        // desc and platform default to empty strings, and an empty platform later fails the
        // Android check in validateLicense.
        key.setDescription(jsonKey.optString("desc", ""));
        key.setPlatform(jsonKey.optString("platform", ""));
        key.setLicenseVersion(keyVersion);

        // 解析包名
        JSONArray jarr = jsonKey.optJSONArray("apps");
        if (jarr == null || jarr.length() == 0)
        {
            LogUtil.e(TAG, "PARSE FAILED: can not parse package name");
            return null;
        }

        int col = jarr.length();
        List<String> packageNames = new ArrayList<>();
        for (int i = 0; i < col; i++)
        {
            JSONObject jobj = jarr.getJSONObject(i);
            if (jobj == null)
            {
                continue;
            }
            // An app entry without an id is kept as an empty string, which validateLicense never
            // matches.
            packageNames.add(jobj.optString("id", ""));
        }

        key.setPackageNames(packageNames);

        // 判断支持的设备
        jarr = jsonKey.getJSONArray("devices");
        if (jarr == null)
        {
            LogUtil.e(TAG, "PARSE FAILED: can not parse devices support");
            return null;
        }

        col = jarr.length();
        List<Integer> devices = new ArrayList<>();
        for (int i = 0; i < col; i++)
        {
            JSONObject jobj = jarr.getJSONObject(i);
            if (jobj == null)
            {
                continue;
            }
            // IDs are masked to 16 bits: a missing id becomes 0, and 70000 becomes 4464 (70000 -
            // 65536).
            devices.add(jobj.optInt("id", 0) & 0xffff);
        }

        key.setManufacturerIDs(devices);

        return key;
    }

    private boolean isAppInfoValid()
    {
        // Both the ID and the key must be non-empty; besides the init warnings, only
        // checkDeviceFirmwareUpdate depends on this.
        return !TextUtils.isEmpty(applicationInfo.getAppId()) && !TextUtils.isEmpty(applicationInfo.getAppKey());
    }

    /**
     * see BSBleStatusListener
     */
    public void setBleStateListener(BSBleStatusListener listener)
    {
        // Replaces any earlier listener; BleStatusReceiver reads it on each adapter change and
        // skips a null one.
        bleStatusListener = listener;
    }

    // Undoes initialization: it releases any DFU manager, unregisters the receiver, releases the
    // native helper, and clears the core and singleton so initSDK can run again. The static
    // license settings from loadConfig stay as they are.
    public synchronized void destroySDK()
    {
        if (!initialized)
        {
            return;
        }
        if (dfuManager != null)
        {
            dfuManager.release();
        }
        // The initialized guard above keeps this unregister from running twice for one
        // registration.
        context.unregisterReceiver(bleStatusReceiver);
        initialized = false;
        if (jniHelper != null)
        {
            jniHelper.release();
        }
        bandCore = null;
        instance = null;
    }

    // auth methods --------------------------------------------------------------------------------
    private void scheduleDelayedStart()
    {
        // Queues device-type detection on the executor after a 500 ms pause, and the reply arrives
        // through internalCallback.onCheckDevType. An interrupt during the pause skips detection,
        // so no bind follows.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                    bandCore.detectDeviceType();
                } catch (InterruptedException ignored)
                {
                }
            }
        });
    }

    private void handleVerification()
    {
        // Decides how the bind code is built. A connect made through connectDeviceWithCheck first
        // asks the app to approve the detected device, and the app may supply its own 16-byte key.
        // Any other connect sends a code built from the cache and random bytes. Nothing happens
        // without a connect handler or while bandCore.device2 is null.
        if (connectHandler == null || bandCore.device2 == null)
        {
            return;
        }

        // The cast holds because only connectDeviceWithCheck sets FLAG_FORCE, and it accepts only
        // a BSConnectDeviceListener2.
        if (connectHandler.forceConnect)
        {
            ((BSConnectDeviceListener2) connectHandler.listener).
                    onRequestCheckDevice(bandCore.devFunc, new BSConnectDeviceListener2.BSDeviceConnectCheckListener()
                    {
                        @Override
                        public void onDeviceConnectChecked(boolean ok, String checkCode)
                        {
                            // The app rejected the device, so the link is dropped and
                            // onFailedToConnect is posted to the main thread.
                            if (!ok)
                            {
                                // 校验失败
                                disconnectDevice();
                                mainHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        connectHandler.listener.onFailedToConnect();
                                    }
                                });
                            } else
                            {
                                byte[] verifyCodes;
                                // The app's check code is used only when it is exactly 32
                                // characters of hex that decode to 16 bytes. Anything else,
                                // including null, is silently replaced by 16 random bytes.
                                if (TextUtils.isEmpty(checkCode) || checkCode.length() != 32)
                                {
                                    verifyCodes = randomBytes();
                                } else
                                {
                                    verifyCodes = BaseUtil.formatHexString2ByteArray(checkCode);
                                    if (verifyCodes == null || verifyCodes.length != 16)
                                    {
                                        verifyCodes = randomBytes();
                                    }
                                }
                                sendDelayedAuthWithKey(verifyCodes);
                            }
                        }
                    });
        } else
        {
            sendDelayedAuth();
        }
    }

    private void sendDelayedAuth()
    {
        // Waits 500 ms on the executor before sending. The code is built there, so the app's
        // onReuqestVerificationCode callback runs on the executor thread, not the main thread.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                    byte[] authCode = buildAuthCode();
                    if (authCode != null)
                    {
                        bandCore.bindDevice(authCode);
                    }
                } catch (InterruptedException ignored)
                {
                }
            }
        });
    }

    private void sendDelayedAuthWithKey(final byte[] key)
    {
        // Same delay and thread as sendDelayedAuth, but the 16 key bytes come from the app's check
        // code or from randomBytes.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                    byte[] authCode = buildAuthCodeWithKey(key);
                    if (authCode != null)
                    {
                        bandCore.bindDevice(authCode);
                    }
                } catch (InterruptedException ignored)
                {
                }
            }
        });
    }

    private byte[] buildAuthCode()
    {
        // Builds a 22-byte code: 6 ASCII digits for the number shown to the user, then 16 key
        // bytes. Auto-connect always makes a new random key and asks the app for a number. A
        // manual connect reuses the key cached under authentication_code_2 and sends 888888 as the
        // number, asking the app only when no key is cached.
        byte[] verifyCodes, showNumBytes;
        String verifyCodesHexString = "", showNumArg;
        if (connectHandler.autoConnect)
        {
            verifyCodes = randomBytes();
            showNumArg = connectHandler.listener.onReuqestVerificationCode();
        } else
        {
            // An empty string from the cache means no key was saved by an earlier bind code for
            // this store.
            verifyCodesHexString = cache.getStringData("authentication_code_2", "");
            if (TextUtils.isEmpty(verifyCodesHexString))
            {
                verifyCodes = randomBytes();
                showNumArg = connectHandler.listener.onReuqestVerificationCode();
            } else
            {
                verifyCodes = BaseUtil.formatHexString2ByteArray(verifyCodesHexString);
                showNumArg = "";
            }
        }
        // An empty or malformed number becomes 888888 in padCode, so the code always starts with
        // six digit bytes.
        showNumBytes = padCode(showNumArg, 6);
        byte[] newVerifyCodes = new byte[showNumBytes.length + verifyCodes.length];
        System.arraycopy(showNumBytes, 0, newVerifyCodes, 0, showNumBytes.length);
        System.arraycopy(verifyCodes, 0, newVerifyCodes, showNumBytes.length, verifyCodes.length);

        // The key just used is saved in every case, so the cache always holds the key most
        // recently sent, whether it was new or reused.
        cache.saveStringData("authentication_code_2",
                BaseUtil.formatByteArray2HexString(verifyCodes, true));
        return newVerifyCodes;
    }

    private byte[] buildAuthCodeWithKey(byte[] key)
    {
        // Same 6 + 16 layout as buildAuthCode, with the number always requested from the app; a
        // 16-byte key gives a 22-byte code and replaces the cached key.
        byte[] d = padCode(connectHandler.listener.onReuqestVerificationCode(), 6);
        byte[] mm = new byte[d.length + key.length];
        System.arraycopy(d, 0, mm, 0, d.length);
        System.arraycopy(key, 0, mm, d.length, key.length);

        cache.saveStringData("authentication_code_2",
                BaseUtil.formatByteArray2HexString(key, true));
        return mm;
    }

    private byte[] padCode(String src, int len)
    {
        // 不是len位数字时，整串以‘8’填满
        len = len < 1 ? 6 : len;
        // Anything other than exactly len decimal digits, including null, is replaced by len '8'
        // characters. With len 6, "12345" and "12a456" become "888888", while "123456" is kept.
        if (!isDigitsOfLength(src, len))
        {
            src = "";
        }

        if (TextUtils.isEmpty(src))
        {
            src = "";
            for (int i = 0; i < len; ++i)
            {
                src += "8";
            }
        }

        LogUtil.d(TAG, "formatShowNum--->" + src);
        // Each digit is stored as its ASCII code, so "123456" becomes the bytes 0x31 through 0x36,
        // not the values 1 to 6.
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; ++i)
        {
            bytes[i] = (byte) (src.charAt(i) & 0xff);
        }

        return bytes;
    }

    private boolean isDigitsOfLength(String src, int len)
    {
        // Null and empty strings fail through TextUtils.isEmpty before the length is read.
        if (TextUtils.isEmpty(src) || src.length() != len)
        {
            return false;
        }

        for (int i = 0; i < len; ++i)
        {
            char c = src.charAt(i);
            if (c < '0' || c > '9')
            {
                return false;
            }
        }

        return true;
    }

    private byte[] randomBytes()
    {
        // Produces the 16 key bytes used in bind codes, drawing each one from a fresh
        // SecureRandom.
        SecureRandom rand = new SecureRandom();
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++)
        {
            key[i] = (byte) (rand.nextInt(255) & 0xff);
        }

        return key;
    }
    // scan methods ========================================================================================================================
    public boolean startScanDevice(BSScanDeviceListener listener)
    {
        // A null listener is refused before scanning starts, because leScanCallback calls the
        // listener without checking it; otherwise the result is whatever bandCore.startScanBleDev
        // returns.
        if (listener == null)
        {
            return false;
        }
        scanDeviceListener = listener;
        return bandCore.startScanBleDev(leScanCallback);
    }

    public void stopScanDevice()
    {
        bandCore.stopScanBleDev();
    }

    // connect/disconnect methods ==========================================================================================================
    public synchronized boolean connectDeviceWithCheck(String macAddr, @NonNull BSConnectDeviceListener2 listener)
    {
        // A bare MAC address is wrapped in a BSBluetoothDevice with an empty name, and the rest
        // matches the device overload.
        if (TextUtils.isEmpty(macAddr))
        {
            return false;
        }
        return connectDeviceWithCheck(new BSBluetoothDevice("", macAddr), listener);
    }

    public synchronized boolean connectDeviceWithCheck(BSBluetoothDevice device, @NonNull BSConnectDeviceListener2 listener)
    {
        // Sets only FLAG_FORCE, so autoConnect is false and handleVerification asks the listener
        // to approve the device before binding. The return value shows only whether bandCore took
        // the connect request; success or failure arrives later on the listener.
        LogUtil.i(TAG, "connectDevice--->stop scan");
        if (listener == null)
        {
            return false;
        }

        int flag = 0;
        flag |= BSConnectHandler.FLAG_FORCE;
        connectHandler = new BSConnectHandler(listener, flag);

        return bandCore.connectDevice(device);
    }

    public synchronized boolean connectDevice(String macAddr, boolean autoConnect, @NonNull BSConnectDeviceListener listener)
    {
        if (TextUtils.isEmpty(macAddr))
        {
            return false;
        }
        return connectDevice(new BSBluetoothDevice("", macAddr), autoConnect, listener);
    }

    public synchronized boolean connectDevice(BSBluetoothDevice device, boolean autoConnect, @NonNull BSConnectDeviceListener listener)
    {
        // With autoConnect true, buildAuthCode always makes a new key and asks for a number; with
        // false it reuses a cached key. Replacing connectHandler sends the later callbacks of any
        // connect still in progress to the new listener.
        if (listener == null)
        {
            return false;
        }

        int flag = 0;
        if (autoConnect)
        {
            flag |= BSConnectHandler.FLAG_AUTO;
        }
        connectHandler = new BSConnectHandler(listener, flag);

        return bandCore.connectDevice(device);
    }

    public synchronized boolean disconnectDevice()
    {
        // The flag is set even when there is no core, in which case false is returned without any
        // device traffic.
        disconnectRequested = true;
        if (bandCore == null)
        {
            return false;
        }
        return bandCore.disconnectDevice();
    }

    // ====================================================================================================

    // SE -----------------------------------------------------------------------------------------------------------------------------------

    /**
     * 切换SE工作模式
     */
    public synchronized boolean switchSE(boolean on_off, int type)
    {
        // Synchronous variant: an unsupported SE and an active update both return false. While
        // devFunc is still null, the capability check is skipped and the call goes through.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSE)
        {
            return false;
        }
        if (updating)
        {
            return false;
        }
        return bandCore.switchSE(on_off, type);
    }

    public void switchSE_Async(boolean on_off, int type, final BSSeListener listener)
    {
        // Asynchronous variant. Early answers, checked in the order unsupported then busy, are
        // posted to the main thread with the SE state false. Otherwise the core's answer is
        // forwarded on the thread the core calls back on.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSE)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }
        // The wrapper lets a null listener through without a crash; status and state pass through
        // unchanged.
        bandCore.switchSEAsync(on_off, type, new BSBandCore.BSSeInternalListener()
        {
            public void onSwitchSE_Async(EnumCmdStatus response, boolean se_on_off)
            {
                if (listener != null)
                {
                    listener.onSwitchSE_Async(response, se_on_off);
                }
            }
        });
    }

    // ATR -----------------------------------------------------------------------------------------------------------------------------------

    /**
     * 获取ATR(Answer to Reset)信息
     *
     * @return 同步发送成功, 返回非空ATR结构; 同步发送失败，返回NULL;
     */
    public synchronized ArrayList<Byte> doATR(int seType)
    {
        // An unsupported SE and an active update return null, the same value a failed send gives.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSE)
        {
            return null;
        }
        if (updating)
        {
            return null;
        }
        return bandCore.getAtr(seType);
    }

    public void doATR_Async(int type, final BSAtrListener listener)
    {
        // Same gate order as switchSE_Async; early answers carry a null ATR.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSE)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onATR_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onATR_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.getAtrAsync(type, new BSBandCore.BSAtrInternalListener()
        {
            public void onATR_Async(EnumCmdStatus response, ArrayList<Byte> atr)
            {
                if (listener != null)
                {
                    listener.onATR_Async(response, atr);
                }
            }
        });
    }

    // APDU -----------------------------------------------------------------------------------------------------------------------------------

    /**
     * 发送APDU命令
     *
     * @return 同步发送成功, 返回应答APDU结构; 同步发送失败，返回NULL;
     */
    public synchronized ArrayList<Byte> doAPDU(ArrayList<Byte> input, int seType)
    {
        // The input list goes to the core as given, and seType chooses the SE in the same way as
        // in doATR.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSE)
        {
            return null;
        }
        if (updating)
        {
            return null;
        }
        return bandCore.sendApdu(input, seType);
    }

    public void doAPDU_Async(ArrayList<Byte> input, int seType, final BSApduListener listener)
    {
        // Early answers carry a null response APDU; otherwise the core's status and response are
        // forwarded unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSE)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.sendApduAsync(input, seType, new BSBandCore.BSApduInternalListener()
        {
            public void onAPDU_Async(EnumCmdStatus response, ArrayList<Byte> apdu)
            {
                if (listener != null)
                {
                    listener.onAPDU_Async(response, apdu);
                }
            }
        });
    }

    // sync methods ========================================================================================================================
    public BSDevFuncManager.BSDevFunc getDeviceInfo()
    {
        // Returns the core's own capability object, the same reference bandCore holds, and it
        // stays null until device-type detection has filled it.
        if (bandCore == null)
        {
            return null;
        }
        return bandCore.devFunc;
    }

    public void getDeviceBattery(final BSGetDeviceBatteryListener listener)
    {
        // Only the update gate applies. The level comes from the same BSBandInfo block the alarm
        // getters read, and -1 means no value on busy or failed reads.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetDeviceBattery(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, -1);
                    }
                }
            });
            return;
        }
        bandCore.getAlarm(true, new BSBandCore.BSGetAlarmInternalListener()
        {
            @Override
            public void onGetAlarm(EnumCmdStatus status, BSBandInfo alarm)
            {
                // A non-success status is passed on with -1 as the level, and the block is not
                // read.
                if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    if (listener != null)
                    {
                        listener.onGetDeviceBattery(status, -1);
                    }
                    return;
                }

                if (listener != null)
                {
                    listener.onGetDeviceBattery(status, alarm.getBattery());
                }
            }
        });
    }

    public void setUserInfoSetting(BSUserInfo info, final BSSetUserInfoListener listener)
    {
        // No capability check; the info object goes to the core unchanged and its status is
        // forwarded as is.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setUserInfo(info, new BSBandCore.BSSetUserInfoInternalListener()
        {
            @Override
            public void onSetUserInfo(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onSetUserInfo(status);
                }
            }
        });
    }

    public void setSleepAlarmSetting(BSSleepAlarm alarm, final BSSetSleepAlarmListener listener)
    {
        // Single-alarm setter: it needs supportSingleSleepAlarm, then delegates to index 0 of
        // setSleepAlarmSettingByIndex, which repeats the gates and does the read-then-write.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSingleSleepAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        setSleepAlarmSettingByIndex(0, alarm, listener);
    }

    public void setSitAlarmSetting(final BSSitAlarm sitAlarm, final BSSetSitAlarmListener listener)
    {
        // Read-then-write. The current BSBandInfo block is fetched with getAlarm(false), only the
        // five sit-alarm fields are replaced, and the whole block is written back, so the other
        // settings in the block keep their device values.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSitAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        // A null sitAlarm is caught here, before any device traffic.
        if (sitAlarm == null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }

        bandCore.getAlarm(false, new BSBandCore.BSGetAlarmInternalListener()
        {
            @Override
            public void onGetAlarm(EnumCmdStatus status, BSBandInfo bsBandInfo)
            {
                // A failed read ends the call with that read's status, and nothing is written.
                if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    if (listener != null)
                    {
                        listener.onSetSitAlarm(status);
                    }
                    return;
                }

                bsBandInfo.setSitStartHour(sitAlarm.getmStartTimeOfSportAlarm_24H());
                bsBandInfo.setSitEndHour(sitAlarm.getmEndTimeOfSportAlarm_24H());
                bsBandInfo.setSitRepeat(sitAlarm.getmSportAlarmRepeat_week());
                bsBandInfo.setSitInterval(sitAlarm.getmSportInterval());
                bsBandInfo.setSitOpen(sitAlarm.isSportAlarmOpen());

                if (bsBandInfo == null)
                {
                    if (listener != null)
                    {
                        listener.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                    return;
                }

                // The status of this write is the one the app sees.
                bandCore.setAlarm(bsBandInfo, true, new BSBandCore.BSSetAlarmInternalListener()
                {
                    @Override
                    public void onSetAlarm(EnumCmdStatus status)
                    {
                        if (listener != null)
                        {
                            listener.onSetSitAlarm(status);
                        }
                    }
                });
            }
        });
    }

    public void getUserInfoSetting(final BSGetUserInfoListener listener)
    {
        // Only the update gate applies; the core's status and user info are forwarded unchanged.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        bandCore.getUserInfo(new BSBandCore.BSGetUserInfoInternalListener()
        {
            @Override
            public void onGetUserInfo(EnumCmdStatus status, BSUserInfo userInfo)
            {
                if (listener != null)
                {
                    listener.onGetUserInfo(status, userInfo);
                }
            }
        });
    }

    public void getSleepAlarmSetting(final BSGetSleepAlarmListener listener)
    {
        // Single-alarm getter on index 0. Only the by-index callback of the adapter is used, and
        // its result is passed on as onGetSleepAlarm. The other two adapter methods stay empty
        // because getSleepAlarmSettingByIndex never calls them.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSingleSleepAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        getSleepAlarmSettingByIndex(0, new BSGetSleepAlarmListener2()
        {
            @Override
            public void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm sleepAlarm)
            {

            }

            @Override
            public void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm sleepAlarm)
            {
                if (listener != null)
                {
                    listener.onGetSleepAlarm(status, sleepAlarm);
                }
            }

            @Override
            public void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] sleepAlarm)
            {

            }
        });
    }

    public void getSitAlarmSetting(final BSGetSitAlarmListener listener)
    {
        // Reads the shared BSBandInfo block and copies its five sit-alarm fields into a new
        // BSSitAlarm; the other fields of the block are ignored.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSitAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSitAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSitAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        bandCore.getAlarm(true, new BSBandCore.BSGetAlarmInternalListener()
        {
            @Override
            public void onGetAlarm(EnumCmdStatus status, BSBandInfo alarm)
            {
                if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    if (listener != null)
                    {
                        listener.onGetSitAlarm(status, null);
                    }
                    return;
                }

                // The app receives a new object each time, so changing it has no effect on the
                // band until setSitAlarmSetting is called.
                BSSitAlarm sitAlarm = new BSSitAlarm();
                sitAlarm.setmStartTimeOfSportAlarm_24H(alarm.getSitStartHour());
                sitAlarm.setmEndTimeOfSportAlarm_24H(alarm.getSitEndHour());
                sitAlarm.setSportAlarmOpen(alarm.isSitOpen());
                sitAlarm.setmSportAlarmRepeat_week(alarm.getSitRepeat());
                sitAlarm.setmSportInterval(alarm.getSitInterval());

                if (listener != null)
                {
                    listener.onGetSitAlarm(status, sitAlarm);
                }
            }
        });
    }

    public synchronized void setSleepAlarmSettingByIndex(final int index, final BSSleepAlarm alarm, final BSSetSleepAlarmListener listener)
    {
        // Maps a public alarm index onto the device. If the band has a single alarm in its
        // settings block, index 0 is that alarm and higher indices address the multi-alarm list
        // shifted down by one; otherwise every index goes straight to the multi-alarm list. An
        // unknown devFunc is treated as an illegal argument here.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSleepAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        // Valid indices run from 0 to sleepAlarmMaxSupportSize() - 1; with a size of 4, indices 0
        // to 3 pass and 4 or -1 is illegal.
        if (bandCore.devFunc == null || index < 0 || index > bandCore.devFunc.sleepAlarmMaxSupportSize() - 1 || alarm == null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        if (index == 0)
        {
            if (bandCore.devFunc.supportSingleSleepAlarm)
            {
                // The single-alarm write is read-then-write on the settings block, so only hour,
                // minute, open flag and repeat change.
                bandCore.getAlarm(false, new BSBandCore.BSGetAlarmInternalListener()
                {
                    @Override
                    public void onGetAlarm(EnumCmdStatus status, BSBandInfo alarm2)
                    {
                        if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                        {
                            if (listener != null)
                            {
                                listener.onSetSleepAlarm(status);
                            }
                            return;
                        }

                        alarm2.setAlarmHour(alarm.getmSleepAlarmHour());
                        alarm2.setAlarmMinute(alarm.getmSleepAlarmMinute());
                        alarm2.setAlarmOpen(alarm.isSleepAlarmOpen());
                        alarm2.setAlarmRepeat(alarm.getmSleepAlarmRepeat_week());

                        bandCore.setAlarm(alarm2, true, new BSBandCore.BSSetAlarmInternalListener()
                        {
                            @Override
                            public void onSetAlarm(EnumCmdStatus status)
                            {
                                if (listener != null)
                                {
                                    listener.onSetSleepAlarm(status);
                                }
                            }
                        });
                    }
                });
                return;
            } else if (bandCore.devFunc.supportMultipleSleepAlarm)
            {
                // Index 0 on a band without a single alarm is element 0 of the multi-alarm list.
                bandCore.setMultipleSleepAlarm(index, alarm, new BSBandCore.BSSetMultipleSleepAlarmInternalListener()
                {
                    @Override
                    public void onSetMultipleSleepAlarm(EnumCmdStatus status)
                    {
                        if (listener != null)
                        {
                            listener.onSetSleepAlarm(status);
                        }
                    }
                });
                return;
            }
        } else
        {
            if (bandCore.devFunc.supportMultipleSleepAlarm)
            {
                // With a single alarm present, index 2 becomes element 1 of the multi-alarm list;
                // without one, index 2 stays element 2.
                int realIndex = index - (bandCore.devFunc.supportSingleSleepAlarm ? 1 : 0);
                bandCore.setMultipleSleepAlarm(realIndex, alarm, new BSBandCore.BSSetMultipleSleepAlarmInternalListener()
                {
                    @Override
                    public void onSetMultipleSleepAlarm(EnumCmdStatus status)
                    {
                        if (listener != null)
                        {
                            listener.onSetSleepAlarm(status);
                        }
                    }
                });
                return;
            }
        }
        // Reached when the band has neither form this index needs, such as index 1 on a band whose
        // only alarm is the single one.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                }
            }
        });

    }

    public synchronized void getSleepAlarmSettingByIndex(final int index, final BSGetSleepAlarmListener2 listener)
    {
        // Mirror of setSleepAlarmSettingByIndex, with the same index mapping and limits. The
        // listener always gets the caller's index back, never the shifted index the core sees.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSleepAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, index, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, index, null);
                    }
                }
            });
            return;
        }
        if (bandCore.devFunc == null || index < 0 || index > bandCore.devFunc.sleepAlarmMaxSupportSize() - 1)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, index, null);
                    }
                }
            });
            return;
        }
        if (index == 0)
        {
            if (bandCore.devFunc.supportSingleSleepAlarm)
            {
                // The single alarm is rebuilt from the hour, minute, open flag and repeat in the
                // settings block.
                bandCore.getAlarm(true, new BSBandCore.BSGetAlarmInternalListener()
                {
                    @Override
                    public void onGetAlarm(EnumCmdStatus status, BSBandInfo bsBandInfo)
                    {
                        if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                        {
                            if (listener != null)
                            {
                                listener.onGetSleepAlarmByIndex(status, index, null);
                            }
                            return;
                        }

                        BSSleepAlarm sleepAlarm2 = new BSSleepAlarm();
                        sleepAlarm2.setmSleepAlarmHour(bsBandInfo.getAlarmHour());
                        sleepAlarm2.setmSleepAlarmMinute(bsBandInfo.getAlarmMinute());
                        sleepAlarm2.setSleepAlarmOpen(bsBandInfo.isAlarmOpen());
                        sleepAlarm2.setmSleepAlarmRepeat_week(bsBandInfo.getAlarmRepeat());

                        // Diagnostic only: logs whether the core delivered this reply on the main
                        // thread.
                        LogUtil.d(TAG, "is UIThread:" + Looper.myLooper().equals(Looper.getMainLooper()));
                        if (listener != null)
                        {
                            listener.onGetSleepAlarmByIndex(status, index, sleepAlarm2);
                        }
                    }
                });
                return;
            } else if (bandCore.devFunc.supportMultipleSleepAlarm)
            {
                bandCore.getMultipleSleepAlarm(index, new BSBandCore.BSGetMultipleSleepAlarmInternalListener()
                {
                    @Override
                    public void onGetMultipleSleepAlarm(EnumCmdStatus status, int index2, BSSleepAlarm sleepAlarm)
                    {
                        if (listener != null)
                        {
                            listener.onGetSleepAlarmByIndex(status, index, sleepAlarm);
                        }
                    }
                });
                return;
            }
        } else
        {
            if (bandCore.devFunc.supportMultipleSleepAlarm)
            {
                // Same shift as in the setter: with a single alarm present, index 3 reads element
                // 2 of the multi-alarm list.
                int realIndex = index - (bandCore.devFunc.supportSingleSleepAlarm ? 1 : 0);
                bandCore.getMultipleSleepAlarm(realIndex, new BSBandCore.BSGetMultipleSleepAlarmInternalListener()
                {
                    @Override
                    public void onGetMultipleSleepAlarm(EnumCmdStatus status, int index2, BSSleepAlarm sleepAlarm)
                    {
                        if (listener != null)
                        {
                            listener.onGetSleepAlarmByIndex(status, index, sleepAlarm);
                        }
                    }
                });
                return;
            }
        }

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onGetSleepAlarmByIndex(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, index, null);
                }
            }
        });
    }

    public void setMultipleSleepAlarmArray(BSSleepAlarm[] alarms, final BSSetSleepAlarmListener listener)
    {
        // Validates the whole array up front: it must be non-empty, have no null entries and have
        // no more entries than sleepAlarmMaxSupportSize(). Then RunSetMultipleSleepAlarm, on the
        // executor, writes entry i to index i, and the listener receives one status for the whole
        // batch.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSleepAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        if (alarms == null || alarms.length == 0)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }

        // devFunc must be known to read the limit; a five-entry array for a band supporting four
        // alarms is rejected here.
        if (bandCore.devFunc == null || alarms.length > this.bandCore.devFunc.sleepAlarmMaxSupportSize())
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }

        for (BSSleepAlarm alarm : alarms)
        {
            if (alarm == null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    }
                });
                return;
            }
        }

        RunSetMultipleSleepAlarm runSetMultipleSleepAlarm = new RunSetMultipleSleepAlarm(listener, alarms);
        // The batch runs on the shared executor, so it waits behind any firmware download or
        // version check already queued.
        executor.execute(runSetMultipleSleepAlarm);
    }

    public void getMultipleSleepAlarmArray(final BSGetSleepAlarmListener2 listener)
    {
        // Reads every supported index, 0 to sleepAlarmMaxSupportSize() - 1, through
        // RunGetMultipleSleepAlarm and returns them as one array through onGetSleepAlarmArray.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSleepAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarmArray(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarmArray(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        if (bandCore.devFunc == null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepAlarmArray(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, null);
                    }
                }
            });
            return;
        }

        // count is fixed when the request is made; a band reporting 4 slots yields four reads.
        RunGetMultipleSleepAlarm getMultipleSleepAlarm = new RunGetMultipleSleepAlarm(listener, bandCore.devFunc.sleepAlarmMaxSupportSize());
        executor.execute(getMultipleSleepAlarm);
    }

    public void setDeviceTime(final BSSetTimeListener listener)
    {
        // Takes no time or zone from the caller; the values sent are chosen inside
        // setDeviceTimeWithZone.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.setDeviceTimeWithZone(new BSBandCore.BSSetTimeInternalListener()
        {
            @Override
            public void onSetDeviceTime(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onSetDeviceTime(status);
                }
            }
        });
    }

    public void getDeviceTime(final BSGetTimeListener listener)
    {
        // A busy answer carries timestamp 0 and a null zone.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, 0, null);
                    }
                }
            });
            return;
        }
        bandCore.getDeviceTimeWithZone(new BSBandCore.BSGetTimeInternalListener()
        {
            @Override
            public void onGetDeviceTime(EnumCmdStatus status, long timestamp, TimeZone tZone)
            {
                if (listener != null)
                {
                    listener.onGetDeviceTime(status, timestamp, tZone);
                }
            }
        });
    }

    private void fetchSportsData(final BSGetSportsDataListener listener)
    {
        // The update gate comes before the capability gate, so during an update the busy status
        // wins. The listener goes to the core unwrapped, so the core decides which thread calls
        // it.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        if (bandCore.devFunc != null && !bandCore.devFunc.supportSportsData)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSportsData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }

        bandCore.getSportsDataAsync(true, listener);
    }

    private void fetchSleepData(final BSGetSleepDataListener listener)
    {
        // Same gate order as fetchSportsData; busy and unsupported answers carry null for both the
        // algorithm data and the raw entries.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null, null);
                    }
                }
            });
            return;
        }

        if (bandCore.devFunc != null && !bandCore.devFunc.supportSleepData)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSleepData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null, null);
                    }
                }
            });
            return;
        }

        bandCore.getSleepDataAsync(true, listener);
    }

    public void getHealthData(final BSGetHealthDataListener listener)
    {
        // Update gate first, then supportHealthData; an unknown devFunc passes both, and the
        // request goes to the core.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        if (bandCore.devFunc != null && !bandCore.devFunc.supportHealthData)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }

        //getting health data asynchronously
        bandCore.getHealthDataAsync(true, listener);
    }

    public void getSportsAndSleepData(final BSGetSportsAndSleepDataListener listener)
    {
        // the listener may optionally declare this method to also receive the original sleep data
        final Method method = findMethodByName(listener, "onGetSportsAndSleepDataWithOriData");

        if (updating)
        {
            if (method == null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onGetSportsAndSleepData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null, null);
                    }
                });
            } else
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            method.invoke(listener, EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null, null, null);
                        } catch (Exception e)
                        {

                        }
                    }
                });
            }
            return;
        }

        // Combined path: the core's single reply carries the sports, raw sleep and algorithm data
        // at once, and the reply is passed on in whichever of the two forms the listener supports.
        if (bandCore.devFunc == null || !bandCore.devFunc.supportSportsData || !bandCore.devFunc.supportSleepData)
        {
            bandCore.requestHealthData(new BSBandCore.BSGetHealthDataInternalListener()
            {
                @Override
                public void onGetHealthData(final EnumCmdStatus status, final List<BSSportsData> datas,
                                            final List<BSSleepDataOld> datas2,
                                            final BSSleepAlgoData datas3)
                {
                    if (method == null)
                    {
                        if (listener != null)
                        {
                            listener.onGetSportsAndSleepData(status, datas, datas3);
                        }
                    } else
                    {
                        try
                        {
                            method.invoke(listener, status, datas, datas2, datas3);
                        } catch (Exception e)
                        {
                        }
                    }
                }
            });
            return;
        }

        // Two-step path. Sleep is requested only after sports succeed, and a sports failure ends
        // the call with null data and the sports status. A sleep failure reports the sleep status
        // with null data, and the sports list already read is dropped.
        bandCore.getSportsDataAsync(false, new BSGetSportsDataListener()
        {
            @Override
            public void onGetSportsData(final EnumCmdStatus status, final List<BSSportsData> list)
            {
                if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    bandCore.getSleepDataAsync(true, new BSGetSleepDataListener()
                    {
                        @Override
                        public void onGetSleepData(final EnumCmdStatus status2, final BSSleepAlgoData list2,
                                                   final List<BSSleepDataParser.Data> mListOri2)
                        {
                            if (status2.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                            {
                                if (method == null)
                                {
                                    listener.onGetSportsAndSleepData(status2, list, list2);
                                } else
                                {
                                    try
                                    {
                                        method.invoke(listener, status2, list, mListOri2, list2);
                                    } catch (Exception e)
                                    {
                                    }
                                }
                            } else
                            {
                                if (method == null)
                                {
                                    listener.onGetSportsAndSleepData(status2, null, null);
                                } else
                                {
                                    try
                                    {
                                        method.invoke(listener, status2, null, null, null);
                                    } catch (Exception e)
                                    {
                                    }
                                }
                            }
                        }
                    });
                } else
                {
                    if (method == null)
                    {
                        if (listener != null)
                        {
                            listener.onGetSportsAndSleepData(status, null, null);
                        }
                    } else
                    {
                        try
                        {
                            method.invoke(listener, status, null, null, null);
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }
        });
    }

    private Method findMethodByName(BSGetSportsAndSleepDataListener listener, String methodName)
    {
        // getDeclaredMethods lists only methods the listener's own class declares, so an inherited
        // method of that name is not found. The first method with the name wins, whatever its
        // parameters.
        if (listener == null)
        {
            return null;
        }
        Class<?> clazz = listener.getClass();
        if (clazz == null)
        {
            return null;
        }

        Method[] method = clazz.getDeclaredMethods();
        Method method2 = null;
        for (Method item : method)
        {
            if (item.getName().equals(methodName))
            {
                method2 = item;
                break;
            }
        }

        return method2;
    }

    public void getActualSportData(final BSGetActualSportDataListener listener)
    {
        // No capability check; a busy answer reports -1 for steps, distance and calories.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, -1, -1, -1);
                    }
                }
            });
            return;
        }
        bandCore.requestActualSportData(new BSBandCore.BSGetActualSportDataInternalListener()
        {
            @Override
            public void onGetActualSportData(EnumCmdStatus status, int stepsCount, int distance, int cal)
            {
                if (listener != null)
                {
                    listener.onGetActualSportData(status, stepsCount, distance, cal);
                }
            }
        });
    }

    public void clearSportsAndSleepData(final BSClearDataListener listener)
    {
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onClearData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        {
            // Same routing as getSportsAndSleepData: an unknown device, or one lacking either data
            // type, uses one combined clear. Otherwise sports are cleared first and sleep only
            // after that succeeded, so a failure leaves the sleep data in place.
            if (bandCore.devFunc == null || !bandCore.devFunc.supportSportsData || !bandCore.devFunc.supportSleepData)
            {
                bandCore.requestClearHealthData(new BSBandCore.BSClearHealthDataInternalListener()
                {
                    @Override
                    public void onClearHealthData(EnumCmdStatus status)
                    {
                        if (listener != null)
                        {
                            listener.onClearData(status);
                        }
                    }
                });
                return;
            }

            // 清理sportsData
            bandCore.clearDataAsync(1, new BSClearDataListener()
            {
                @Override
                public void onClearData(EnumCmdStatus status)
                {
                    if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                    {
                        // 再清理sleepData
                        bandCore.clearDataAsync(2, listener);
                    } else
                    {
                        if (listener != null)
                        {
                            listener.onClearData(status);
                        }
                    }
                }
            });
        }
    }

    public void clearHealthData(final BSClearDataListener listener)
    {
        // Update gate first; an unknown devFunc counts as supported here and the clear is sent.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onClearData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        if (bandCore.devFunc == null || bandCore.devFunc.supportHealthData)
        {

            // Passes 3 to clearDataAsync, where the previous method passes 1 and 2.
            bandCore.clearDataAsync(3, listener);
            return;
        }

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onClearData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                }
            }
        });
    }

    public void clearActualSportData(final BSClearActualSportDataListener listener)
    {
        // Only the update gate applies; the core's status is forwarded unchanged.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        bandCore.requestClearActualSportData(new BSBandCore.BSClearActualSportDataInternalListener()
        {
            @Override
            public void onClearActualSportData(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onClearActualSportData(status);
                }
            }
        });
    }

    public void getAncsSwitchSetting(final BSGetAncsSwitchListener listener)
    {
        // First of five notification commands that share one capability flag and check it before
        // the update flag; unsupported and busy answers here report both switches as false.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportAncs)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, false);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, false);
                    }
                }
            });
            return;
        }

        bandCore.requestAncsSwitch(new BSBandCore.BSGetAncsSwitchInternalListener()
        {
            @Override
            public void onGetAncsSwitch(EnumCmdStatus status, boolean enable, boolean enable_missinfo)
            {
                if (listener != null)
                {
                    listener.onGetAncsSwitch(status, enable, enable_missinfo);
                }
            }
        });
    }

    public void setAncsSwitchSetting(boolean enable, boolean enable_missinfo, final BSSetAncsSwitchListener listener)
    {
        // The two booleans in the callback come from the core's reply, not from the arguments
        // passed in.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportAncs)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, false);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, false);
                    }
                }
            });
            return;
        }

        bandCore.setAncsSwitch(enable, enable_missinfo, new BSBandCore.BSSetAncsSwitchInternalListener()
        {
            @Override
            public void onSetAncsSwitch(EnumCmdStatus status, boolean enable, boolean enable_missinfo)
            {
                if (listener != null)
                {
                    listener.onSetAncsSwitch(status, enable, enable_missinfo);
                }
            }
        });
    }

    public void ancsModifiyMissCall(int missCallCount, final BSModifiyMissedCallListener listener)
    {
        // The missed-call count goes to the core as given, with no range check here.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportAncs)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.modifyMissedCall(missCallCount, new BSBandCore.BSModifiyMissedCallInternalListener()
        {
            @Override
            public void onModifiyMissedCall(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onModifiyMissedCall(status);
                }
            }
        });
    }

    public void ancsNoticeSms(int unreadSmsCount, final BSNoticeSmsListener listener)
    {
        // Same two gates as the other notification commands; the unread count is forwarded to
        // noticeSms unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportAncs)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.noticeSms(unreadSmsCount, new BSBandCore.BSNoticeSmsInternalListener()
        {
            @Override
            public void onNoticeSms(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onNoticeSms(status);
                }
            }
        });
    }

    public void ancsModifiyUnreadSms(int unreadSmsCount, final BSModifiyUnreadSmsListener listener)
    {
        // Same gating as ancsNoticeSms, but the count goes to the core's modifyUnreadSms instead
        // of noticeSms.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportAncs)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.modifyUnreadSms(unreadSmsCount, new BSBandCore.BSModifiyUnreadSmsInternalListener()
        {
            @Override
            public void onModifiyUnreadSms(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onModifiyUnreadSms(status);
                }
            }
        });
    }

    public void ancsStopNoticeCall(final BSStopNoticeCallListener listener)
    {
        // Takes no arguments; only the status comes back.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportAncs)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.stopNoticeCall(new BSBandCore.BSStopNoticeCallInternalListener()
        {
            @Override
            public void onStopNoticeCall(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onStopNoticeCall(status);
                }
            }
        });
    }

    public void ancsNoticeCall(String callerinfo, final BSNoticeCallListener listener)
    {
        // callerinfo is passed to the core as given.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportAncs)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.noticeCall(callerinfo, new BSBandCore.BSNoticeCallInternalListener()
        {
            @Override
            public void onNoticeCall(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onNoticeCall(status);
                }
            }
        });
    }

    public boolean isBluetoothEnable()
    {
        // Asks the core directly, so this needs an initialized SDK.
        return bandCore.isBluetoothEnabled();
    }
    // ====================================================================================================

    public boolean isWeChatAvailable()
    {
        // Reports bandCore.serviceReady as is; the three methods below do not consult it before
        // queuing.
        return bandCore.serviceReady;
    }

    public boolean readWeChatAddress(final BSOnGetWeChatAddressListener listener)
    {
        // true only means the request was queued on the executor, and the address arrives later
        // through the listener, which the core calls. false means an update is running or no
        // listener was given.
        if (updating)
        {
            return false;
        }

        if (listener == null)
        {
            return false;
        }

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                bandCore.getWeChatAddress(listener);
            }
        });

        return true;
    }

    public boolean setWeChatSwitch(final boolean on, final BSOnWeChatSwitchListener listener)
    {
        // Queued like readWeChatAddress; on is captured in the task when it is created, not when
        // it runs.
        if (updating)
        {
            return false;
        }

        if (listener == null)
        {
            return false;
        }

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                bandCore.switchWeChat(on, listener);
            }
        });

        return true;
    }

    public boolean getWeChatSwitch(final BSOnWeChatSwitchListener listener)
    {
        // Checks only the update flag before queuing, and the result reaches the listener through
        // the core.
        if (updating)
        {
            return false;
        }

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                bandCore.checkWeChatSwitch(listener);
            }
        });

        return true;
    }

    public void pushActivityNotification(BSActivityNotification notification, final BSPushActivityNotificationListener listener)
    {
        // Only the update gate applies; the notification and listener go to the core unwrapped.
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.pushActivityNotification(notification, listener);
    }

    public void enterRemoteMode(BSRemoteMode.RemoteMode mode, final BSEnterRemoteModeListener listener, final BSRemoteEventListener eventListener)
    {
        // Both listeners are required: if either is null the call returns with no callback at all.
        // The firmware methods below refuse to run unless the core reports MODE_NORMAL_CMD, and
        // their messages name remote mode.
        if (listener == null || eventListener == null)
        {
            return;
        }

        if (bandCore.devFunc != null && !bandCore.devFunc.supportRemoteMode)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        bandCore.enterRemoteMode(mode, listener, eventListener);
    }

    public void exitRemoteMode(final BSExitRemoteModeListener listener)
    {
        // Capability first, then the update flag; the listener goes to the core unwrapped.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportRemoteMode)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.exitRemoteMode(listener);
    }

    public void setDisconnectAlarmSwitch(boolean open, BSDisconnectAlarmMode alarmMode, final BSSetDisconnectAlarmSwitchListener listener)
    {
        // Early answers report the switch as off with a null mode.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportDisconnectAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, null);
                    }
                }
            });
            return;
        }

        bandCore.setDisconnectAlarmSwitch(open, alarmMode, listener);
    }

    public void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener listener)
    {
        // Same gates and early answer values as the setter.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportDisconnectAlarm)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, null);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, null);
                    }
                }
            });
            return;
        }

        bandCore.getDisconnectAlarmSwitch(listener);
    }

    public void setLocBroadcastSwitch(final boolean open, final BSSetLocBroadcastSwitchListener listener)
    {
        // Read-then-write. The current broadcast settings are fetched and written back with only
        // the open flag changed, so seconds, period and tx power keep their device values. The
        // UUID read back is logged but not sent.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportLocBroadcast)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }

        bandCore.getLocBroadcastSwitch(new BSBandCore.BSGetLocBroadcastSwitchInternalListener()
        {
            @Override
            public void onGetLocBroadcastSwitch(final EnumCmdStatus status, boolean open_close, int seconds,
                                                int broadcastPeriod, byte txPower, final UUID clientUuidInt)
            {
                if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    // clientUuidInt is read only after a successful read.
                    LogUtil.d(TAG, "get->set--->uuid=" + clientUuidInt.toString());
                    bandCore.setLocBroadcastSwitch(open, seconds, broadcastPeriod, txPower,
                            new BSBandCore.BSSetLocBroadcastSwitchInternalListener()
                            {
                                @Override
                                public void onSetLocBroadcastSwitch(EnumCmdStatus status2, boolean open2, int seconds2,
                                                                    int broadcastPeriod2, byte txPower2)
                                {
                                    if (listener != null)
                                    {
                                        listener.onSetLocBroadcastSwitch(status2, open2);
                                    }
                                }
                            });
                } else
                {
                    if (listener != null)
                    {
                        // A failed read ends the call with the read's status and the flag false;
                        // nothing is written.
                        listener.onSetLocBroadcastSwitch(status, false);
                    }
                }
            }
        });
    }

    public void getLocBroadcastSwitch(final BSGetLocBroadcastSwitchListener listener)
    {
        // Only the open flag reaches the app; the seconds, period, tx power and UUID in the reply
        // are dropped.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportLocBroadcast)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }

        bandCore.getLocBroadcastSwitch(new BSBandCore.BSGetLocBroadcastSwitchInternalListener()
        {
            @Override
            public void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean openClose, int seconds,
                                                int broadcastPeriod, byte txPower, UUID clientUuidInt)
            {
                if (listener != null)
                {
                    listener.onGetLocBroadcastSwitch(status, openClose);
                }
            }
        });
    }

    public void setRaiseAwake(BSRaiseAwake raiseAwake, final BSSetRaiseAwakeListener listener)
    {
        // Capability first, then the update flag; the setting object goes to the core unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportRaiseAwake)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.setRaiseAwake(raiseAwake, listener);
    }

    public void getRaiseAwake(final BSGetRaiseAwakeListener listener)
    {
        // Same gates as setRaiseAwake; early answers carry a null setting.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportRaiseAwake)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        bandCore.getRaiseAwake(listener);
    }

    public void setDeviceDisplaySelection(@NonNull BSDeviceDisplay screenDisplay, final BSSetDisplaySelectionListener listener)
    {
        // screenDisplay goes straight to the core after the two gates.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportDisplaySelection)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.setDisplaySelection(screenDisplay, listener);
    }

    public void getDeviceDisplaySelection(final BSGetDisplaySelectionListener listener)
    {
        // Capability first, then the update flag; early answers carry a null selection.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportDisplaySelection)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetDisplaySelection(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetDisplaySelection(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        bandCore.getDisplaySelection(listener);
    }

    public void resetDevice(final BSResetDeviceListener listener)
    {
        // Gated by supportReset and then the update flag; the listener goes to the core unwrapped.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportReset)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onResetDevice(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onResetDevice(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.resetDevice(listener);
    }

    public void getUndisturbedSetting(final BSGetUndisturbedSettingListener listener)
    {
        // Capability first, then the update flag; early answers carry a null setting.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportUndisturbed)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }

        bandCore.getUndisturbedSetting(listener);
    }

    public void setUndisturbedSetting(BSUndisturbedSetting undisturbedSetting, final BSSetUndisturbedSettingListener listener)
    {
        // Same gates as the getter; the setting object is forwarded unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportUndisturbed)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.setUndisturbedSetting(undisturbedSetting, listener);
    }

    public void setSportsTargetAlarm(boolean open, int target, final BSSetSportsTargetAlarmListener listener)
    {
        // open and target go to the core unchanged; target is not range-checked here.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSportsTarget)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.setSportsTargetAlarm(open, target, listener);
    }

    public void getSportsTargetAlarm(final BSGetSportsTargetAlarmListener listener)
    {
        // Early answers report the alarm as closed with target 0.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportSportsTarget)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, 0);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, 0);
                    }
                }
            });
            return;
        }

        bandCore.getSportsTargetAlarm(listener);
    }

    public void setCustomizedWord(String word, final BSSetCustomizedWordListener listener)
    {
        // Capability first, then the update flag.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportCustomizedWord)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        // The charset is fixed to UTF-8 here, so callers cannot choose another encoding for the
        // word.
        bandCore.setCustomizedWord(word, Charset.forName("UTF-8"), listener);
    }

    public void setCustomizedWordEnable(boolean enable, final BSSetCustomizedWordEnableListener listener)
    {
        // Shares supportCustomizedWord with setCustomizedWord and getCustomizedWordEnable.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportCustomizedWord)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }

        bandCore.setCustomizedWordEnable(enable, listener);
    }

    public void getCustomizedWordEnable(final BSGetCustomizedWordEnableListener listener)
    {
        // Early answers report the word display as disabled.
        if (bandCore.devFunc != null && !bandCore.devFunc.supportCustomizedWord)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }

        bandCore.getCustomizedWordEnable(listener);
    }
    // ====================================================================================================

    public boolean isUpdateMode()
    {
        // Exposes the same busy flag the commands check, so an app can tell in advance that
        // commands will be refused.
        return updating;
    }
    // UPDATE FIRMWARE IN UPDATE MODE =========================================================

    /**
     * need connect device and change state at connected state
     */
    public void checkDeviceFirmwareUpdate(final BSDfuCheckListener listener)
    {
        // Entry to the update flow; a null listener is ignored silently. Otherwise the listener is
        // stored and each failed precondition posts an error: missing app credentials, an update
        // in progress, a device mode other than normal, or no dfuCheckResult because detection
        // never succeeded. Passing every check leads to the server query in startFirmwareCheck.
        if (listener == null)
        {
            return;
        }

        dfuCheckListener = listener;

        if (!isAppInfoValid())
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuCheckListener.onCheckFirmwareError(
                            BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_INVALID_APP_ID_KEY, "Must append APP_ID and APP_KEY in AndroidManifest.xml !");
                }
            });
            return;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuCheckListener.onCheckFirmwareError(
                            BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_IS_DOING_DFU, "Device has been doing dfu !");
                }
            });
            return;
        }

        if (!BSBandCore.DeviceMode.MODE_NORMAL_CMD.equals(bandCore.getDeviceMode()))
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuCheckListener.onCheckFirmwareError(
                            BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE, "Device is in Remote Mode !");
                }
            });
            return;
        }

        // dfuCheckResult exists only between a successful onCheckDevType and the next disconnect
        // or connect.
        if (dfuCheckResult == null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuCheckListener.onCheckFirmwareError(
                            BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE, "Device is unsupport !");
                }
            });
            return;
        }

        startFirmwareCheck();
    }

    private void makeUpdateDeviceInfo()
    {
        // Works out the name and address the band is expected to use in DFU mode. The last MAC
        // octet is incremented, with FF wrapping to 00, and the name is DM followed by the last
        // three octets of that new address without colons. With trailing octets DD:EE:0F the
        // address ends in EE:10 and the name is DMDDEE10. Any step that cannot proceed leaves the
        // two fields unset, and both callers treat that as an error.
        BluetoothDevice dev = bandCore.getConnectedDevice();
        LogUtil.i(TAG, "makeUpdateDeviceInfo--->getConnectedDevice-->"
                + (dev == null ? "" : dev.getName() + " " + dev.getAddress()));
        if (dev == null || dfuCheckResult == null)
        {
            return;
        }

        String macAddr = dev.getAddress();
        if (macAddr == null || macAddr.length() < 3)
        {
            return;
        }

        // 最后一个冒号的位置，后面的才是有效的MAC地址部分
        int lastColonIndex = macAddr.lastIndexOf(":");
        // 最后一个MAC字节值增加1
        byte value = (byte) (Integer.parseInt(macAddr.substring(lastColonIndex + 1, macAddr.length()), 16) & 0xff);
        // 0xFF wraps to 0x00; any other value gains one.
        value = value == (byte) 0xff ? (byte) 0x00 : (byte) ((value + 1) & 0xff);
        String newHexByte = String.format("%02x", value).toUpperCase();

        // 开始替换操作
        char[] ipChars = macAddr.toCharArray();
        char[] newByteChars = newHexByte.toCharArray();
        // The two new hex digits overwrite the two characters after the last colon, and the rest
        // of the address is untouched.
        System.arraycopy(newByteChars, 0, ipChars, lastColonIndex + 1, newByteChars.length);
        String newIP = new String(ipChars);

        // 提取mac的最后3个字节
        String macAddrTail = "";
        String[] items = newIP.split(":");
        int length = items.length;
        if (length < 3)
        {
            return;
        }

        // Builds the tail from the last three items in order, so items DD, EE and 10 give DDEE10.
        for (int i = length - 1; i > length - 4; --i)
        {
            macAddrTail = items[i] + macAddrTail;
        }

        String updateName = "DM" + macAddrTail;
        LogUtil.i(TAG, "makeUpdateDeviceInfo--->update Name:" + updateName + " update Addr:" + newIP);
        dfuCheckResult.setUpdateDeviceName(updateName);
        dfuCheckResult.setUpdateDeviceAddress(newIP);
    }

    private void startFirmwareCheck()
    {
        // Sends the device type and current version to the version server and completes
        // dfuCheckResult from the reply. Result code 0 is examined further. 201 maps to
        // ERR_CHECK_DFU_FIRMWARE_IS_NEW, 107 to invalid app credentials, 502 to an unsupported
        // device, and any other code to a server error that carries the code. Network failures
        // become ERR_CHECK_DFU_NETWORK_ERR.
        RequestCallback biller = new RequestCallback()
        {
            @Override
            public void onRequestFinished(BaseRequest requester)
            {
                final DeviceVersionRequest request = (DeviceVersionRequest) requester;
                if (request.resultCode == 0)
                {
                    // The server's type must equal the detected type, and a -1 from the server
                    // also counts as unsupported.
                    if (dfuCheckResult.getmDeviceType() != request.beaconType || request.beaconType == -1)
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE, "Device is unsupport !");
                            }
                        });
                        return;
                    }

                    // uptimeMillis marks the time of the check, and updateDeviceFirmware accepts
                    // the result for 10 minutes from here.
                    dfuCheckResult.setCheckTime(SystemClock.uptimeMillis());
                    dfuCheckResult.setNewMajorVersion(request.majorVersion);
                    dfuCheckResult.setNewMinorVersion(request.minorVersion);
                    dfuCheckResult.setDownloadUrl(request.downloadUrl);
                    // Any difference counts as a new version, including a lower one: with the band
                    // at 1.4, a server answer of 1.5 or 1.3 sets hasNewVersion, and only 1.4
                    // clears it.
                    dfuCheckResult.setHasNewVersion(dfuCheckResult.getmOldMajorVersion() != request.majorVersion ||
                            dfuCheckResult.getmOldMinorVersion() != request.minorVersion);
                    dfuCheckResult.setMustUpdate(BSDfuCheckResult.parseMustUpdate(request.mustUpdate));

                    // Must run after the version fields are set and before the result is handed
                    // out, because the DFU name and address checked next come from it.
                    makeUpdateDeviceInfo();

                    if (TextUtils.isEmpty(dfuCheckResult.getUpdateDeviceName()) || TextUtils.isEmpty(dfuCheckResult.getUpdateDeviceAddress()))
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE, "Firmware file exist error !");
                            }
                        });
                    } else
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The app gets BSDfuCheckResult.copyOf of the result, while the
                                // SDK keeps its own instance for updateDeviceFirmware.
                                dfuCheckListener.onCheckFirmwareVersion(BSDfuCheckResult.copyOf(dfuCheckResult));
                            }
                        });
                    }

                } else
                {
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (request.resultCode == 201)
                            {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_FIRMWARE_IS_NEW, "Device is new !");
                            } else if (request.resultCode == 107)
                            {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_INVALID_APP_ID_KEY,
                                        "The appID or appKey is incorrect");
                            } else if (request.resultCode == 502)
                            {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE, "Device is unsupport !");
                            } else
                            {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_SERVER_ERROR, "Server code:" + request.resultCode);
                            }
                        }
                    });
                }
            }

            @Override
            public void onRequestOccurError(int code)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_NETWORK_ERR, "Network connect error !");
                    }
                });
            }
        };
        // The host comes from the native helper's config, and the debug host is used when
        // loadConfig set debugMode. The request runs on the executor behind any queued tasks.
        DeviceVersionRequest check = new DeviceVersionRequest(biller, applicationInfo.getAppId(), applicationInfo.getAppKey(),
                BSBandJniHelper.getInstance().getConfigValue(debugMode
                        ? BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG
                        : BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_HOST_OTA_SDK),
                dfuCheckResult.getmDeviceType(), dfuCheckResult.getmOldMajorVersion(),
                dfuCheckResult.getmOldMinorVersion(),
                applicationInfo.getPackageName());
        executor.execute(check);
    }

    private void changeDfuMode(final BSChangeDfuModeListener listener)
    {
        // Its busy answer calls the listener directly on the calling thread rather than through
        // mainHandler.
        if (updating)
        {
            if (listener != null)
            {
                listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
            }
            return;
        }

        bandCore.changeDfuMode(new BSBandCore.BSChangeDfuModeInternalListener()
        {
            @Override
            public void onChangeDfuMode(EnumCmdStatus status)
            {
                if (listener != null)
                {
                    listener.onChangeDfuMode(status);
                }
            }
        });
    }

    private void startNordicDfu()
    {
        // Route for chips without a dedicated manager. The band is first asked to switch to DFU
        // mode, and only on success is a DFU manager started with the downloaded file and the DFU
        // name and address worked out earlier. A failed switch clears updating and reports
        // DFU_ERR_CHANGED_UPDATE_MODE_FAILED directly on the core's callback thread.
        bandCore.changeDfuMode(new BSBandCore.BSChangeDfuModeInternalListener()
        {
            @Override
            public void onChangeDfuMode(EnumCmdStatus status)
            {
                if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    updating = true;
                    dfuManager = BSNordicDfuManager.getInstance(context, dfuCheckResult.getFirmwareFile(),
                            dfuCheckResult.getUpdateDeviceName(), dfuCheckResult.getUpdateDeviceAddress());
                    dfuManager.startDfu(dfuManagerListener);
                } else
                {
                    updating = false;
                    if (dfuListener != null)
                    {
                        dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_CHANGED_UPDATE_MODE_FAILED,
                                "SDK: Device changed update mode failed");
                    }
                }
            }
        });
    }

    public boolean updateDeviceFirmware(final BSDfuListener listener)
    {
        // Starts an update from an earlier check. The checks run in order: not already updating,
        // device in normal mode, a check result present, checked within the last 10 minutes, DFU
        // name and address worked out, and an external files directory available. true means the
        // download was queued, and progress and errors arrive on the listener.
        if (listener == null)
        {
            return false;
        }

        if (updating)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_ALREADY_UPDATING, "Update already start !");
                }
            });
            return false;
        }

        if (!BSBandCore.DeviceMode.MODE_NORMAL_CMD.equals(bandCore.getDeviceMode()))
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_DEVICE_IN_REMOTE_MODE, "Device is in Remote Mode !");
                }
            });
            return false;
        }

        // The listener is stored before the remaining checks, so their errors and every later DFU
        // event reach it.
        dfuListener = listener;
        if (dfuCheckResult == null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_NOT_CHECKED, "Must check version before update !");
                }
            });
            return false;
        }

        // the check result is valid for 10 minutes
        if (SystemClock.uptimeMillis() - dfuCheckResult.getmCheckTime() > 600000L)
        {
            // uptimeMillis does not advance in deep sleep, so time the phone spends asleep does
            // not count toward the 600000 ms window. A check made at 1,000,000 ms expires once the
            // clock passes 1,600,000 ms.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_CHECKED_OVERTIME,
                            "Must update in " + 10.0 + " minute(s) after " +
                                    "checking version information !");
                }
            });
            return false;
        }

        if (TextUtils.isEmpty(dfuCheckResult.getUpdateDeviceName()) || TextUtils.isEmpty(dfuCheckResult.getUpdateDeviceAddress()))
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, "Can not find device !");
                }
            });
            return false;
        }

        // The firmware file is saved under the app's external files directory. getExternalFilesDir
        // returns null when that storage is unavailable, which ends the attempt before anything is
        // queued.
        File dir = context.getExternalFilesDir("");
        if (dir == null || !dir.exists())
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR, "Can not make dfu file !");
                }
            });
            return false;
        }

        startFirmwareDownload(dfuCheckResult.getDownloadUrl(), dir.getAbsolutePath());

        return true;
    }

    static Class<? extends Activity> getRootActivityClass()
    {
        // Package-private hook for other SDK classes; it reads the static dfuListener, so
        // updateDeviceFirmware must have stored one first.
        return dfuListener.getRootActivityClass();
    }

    private void startFirmwareDownload(String url, String dir)
    {
        // updating is set before the download is queued, so every gated command answers busy from
        // this point on; BSDownloadRequest then reports through downloadCallback.
        if (!updating)
        {
            updating = true;
            executor.execute(new BSDownloadRequest(url, dir, true, downloadCallback));
        } else
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (dfuListener != null)
                    {
                        dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_ALREADY_UPDATING, "Update already start !");
                    }
                }
            });
        }
    }
    //BLE status change -------------------------------------------------------------------------

    /**
     * 获取当前连接的蓝牙设备
     */
    public BSBluetoothDevice getConnectedDevice()
    {
        // Null before init and after destroySDK; otherwise the result of BSBluetoothDevice.copy on
        // the core's device.
        if (bandCore == null)
        {
            return null;
        }

        return BSBluetoothDevice.copy(bandCore.device);
    }

    // ====================================================================================================

    public BSBluetoothDevice.BSDeviceStatus checkDeviceConnStatus()
    {
        // Without a core the device is reported as disconnected instead of failing.
        if (bandCore == null)
        {
            return BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
        }

        return bandCore.getDeviceStatus();
    }

    public void asyncSendCmd(ArrayList<Byte> data, BSSendCmdListener listener)
    {
        // Raw command path with no capability or update gate. Without a core, the listener is
        // called on the calling thread with DEVICE_NOT_CONNECTED and the same data list.
        if (bandCore == null)
        {
            listener.onSendCmd(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, data);
            return;
        }
        bandCore.sendCmd(data, listener);
    }

    // App-side listener for the phone's Bluetooth adapter state, fed by BleStatusReceiver.
    public interface BSBleStatusListener
    {
        /**
         * 手机蓝牙状态变化
         */
        void onBleState(EnumBleState state, String info);
    }

    // BleStatusReceiver sends only BLE_STATE_ON and BLE_STATE_OFF.
    public enum EnumBleState
    {
        BLE_STATE_ON,
        BLE_STATE_NO_BLUETOOTH,
        BLE_STATE_OFF
    }

    // Per-connect settings. flags is a bit set in which FLAG_AUTO is 1 and FLAG_FORCE is 2, so 3
    // would set both. connectDevice passes 1 or 0, and connectDeviceWithCheck passes 2.
    private static class BSConnectHandler
    {
        private static int FLAG_AUTO = 0x1 << 0;
        private static int FLAG_FORCE = 0x1 << 1;

        private BSConnectDeviceListener listener = null;
        private int flags = 0;
        /**
         * The initial true is always overwritten by the constructor.
         */
        private boolean autoConnect = true;
        private boolean forceConnect = false;

        BSConnectHandler(BSConnectDeviceListener listener, int flags)
        {
            this.listener = listener;
            this.flags = flags;

            // Each flag is tested on its own bit: flags 2 gives autoConnect false and forceConnect
            // true.
            autoConnect = (FLAG_AUTO & flags) == FLAG_AUTO;
            forceConnect = (FLAG_FORCE & flags) == FLAG_FORCE;
        }
    }

    // Listens only for adapter state changes. STATE_ON and STATE_OFF are reported with short
    // Chinese info strings meaning Bluetooth on and Bluetooth not on, and the turning-on and
    // turning-off states are ignored.
    private class BleStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }

            String action = intent.getAction();
            if (action == null)
            {
                return;
            }

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // A missing extra reads as -1, which matches neither ON nor OFF, so nothing is
                // reported.
                final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                LogUtil.i(TAG, "BleStatusReceiver--->previousState=" + previousState + " state=" + state);
                if (state == BluetoothAdapter.STATE_ON)
                {
                    // bluetooth on
                    if (bleStatusListener != null)
                    {
                        bleStatusListener.onBleState(EnumBleState.BLE_STATE_ON, "蓝牙已开启");
                    }
                } else if (state == BluetoothAdapter.STATE_OFF)
                {
                    // bluetooth off
                    boolean supportedBLE = bandCore.isBluetoothEnabled();
                    if (bleStatusListener != null)
                    {
                        bleStatusListener.onBleState(EnumBleState.BLE_STATE_OFF, "蓝牙未开启");
                    }
                }
            }
        }
    }

    // Executor task that sends one by-index read per supported alarm and gathers the replies into
    // a single array result.
    private class RunGetMultipleSleepAlarm implements Runnable
    {

        /**
         * Filled in reply order; the index that comes back with each reply is not used for
         * placement.
         */
        private List<BSSleepAlarm> alarms;
        private EnumCmdStatus lastStatus;
        private int index = 0, count = 0;

        /**
         * Cleared on the first failure or once count replies have arrived; later replies are then
         * ignored.
         */
        private boolean running = true;

        /**
         * Monitor shared by the reply callbacks, which may run on threads other than the executor.
         */
        private String lock = "lock";

        private BSGetSleepAlarmListener2 listener;

        public RunGetMultipleSleepAlarm(BSGetSleepAlarmListener2 listener, int count)
        {
            this.listener = listener;
            this.count = count;
        }

        @Override
        public void run()
        {
            // The loop only sends requests and does not wait, so every index is sent at once and
            // the replies come later. When all count replies succeed, the array is posted. On the
            // first failure, the listener gets that status with a null array; with count 3 and a
            // failing second reply, it gets that status and null.
            running = true;

            alarms = new ArrayList<>();

            for (index = 0; index < count; ++index)
            {
                getSleepAlarmSettingByIndex(index, new BSGetSleepAlarmListener2()
                {
                    @Override
                    public void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm sleepAlarm)
                    {
                        synchronized (lock)
                        {
                            if (!running)
                            {
                                return;
                            }

                            lastStatus = status;
                            alarms.add(sleepAlarm);

                            if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) || alarms.size() == count)
                            {
                                running = false;

                                mainHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The array is built only when all count replies arrived;
                                        // an early stop leaves it null.
                                        BSSleepAlarm[] alarms2 = null;
                                        if (alarms.size() == count)
                                        {
                                            alarms2 = new BSSleepAlarm[count];
                                            for (int i = 0; i < count; ++i)
                                            {
                                                alarms2[i] = alarms.get(i);
                                            }
                                        }
                                        if (listener != null)
                                        {
                                            listener.onGetSleepAlarmArray(lastStatus, alarms2);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm sleepAlarm)
                    {

                    }

                    @Override
                    public void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] sleepAlarm)
                    {

                    }
                });
            }
        }
    }

    // Writes alarms[i] to index i through setSleepAlarmSettingByIndex and reports one status for
    // the whole batch.
    private class RunSetMultipleSleepAlarm implements Runnable
    {

        private BSSleepAlarm[] alarms;
        /**
         * Collects reply statuses, and is set to null once a result has been posted, which makes
         * later replies return at once.
         */
        private List<EnumCmdStatus> statuses;
        private int index = 0;

        private String lock = "isRun";

        private BSSetSleepAlarmListener listener;

        public RunSetMultipleSleepAlarm(BSSetSleepAlarmListener listener, BSSleepAlarm[] alarms)
        {
            this.listener = listener;
            this.alarms = alarms;
        }

        @Override
        public void run()
        {
            // All writes are sent without waiting. The first failing reply is reported, or the
            // last success once every write has answered. With three alarms and a failing second
            // reply, the listener gets that failure and the third reply is dropped.
            index = 0;
            final int count = alarms.length;

            statuses = new ArrayList<>();

            for (index = 0; index < count; ++index)
            {
                setSleepAlarmSettingByIndex(index, alarms[index], new BSSetSleepAlarmListener()
                {
                    @Override
                    public void onSetSleepAlarm(final EnumCmdStatus status)
                    {
                        synchronized (lock)
                        {
                            if (statuses == null)
                            {
                                return;
                            }

                            statuses.add(status);

                            // Reporting this reply's own status means a fully successful batch
                            // reports the status of its last reply.
                            if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)
                                    || statuses.size() == count)
                            {
                                statuses = null;

                                mainHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (listener != null)
                                        {
                                            listener.onSetSleepAlarm(status);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }
}
