/*
 * Runs a firmware update over Bluetooth LE with the Nordic DFU library for one device, identified
 * by name and address. startDfu starts a BLE scan and a watchdog thread. When the scan callback
 * sees the target, it stops scanning and queues a task on a single-thread executor, which waits
 * three seconds before startSetupFirmware hands the firmware zip to the DFU service. Library
 * callbacks reach the caller's listener as start, progress, finish and error events, and the
 * watchdog reports not-found after 20 seconds. release deletes the firmware file, unregisters the
 * progress listener and drops the shared instance.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 对SDK提供DFU固件升级功能的管理类。
 */
public final class BSNordicDfuManager extends BSDfuBaseManager {
	/**
	 * Only a scan record of at least 18 bytes from a device whose name and address both match is
	 * accepted, and deviceFound stops later matches from scheduling a second setup.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// 如果广播包为空或者长度不足18字节，则此从设备不符合搜索条件
			if ((null == scanRecord) || (scanRecord.length < 18)) {
				return;
			}
			// 判断是否已经发现了deviceName在deviceAddress上的设备
			if (!deviceFound && deviceName.equals(device.getName()) && deviceAddress.equals(device.getAddress())) {
				// Setting this flag also ends the watchdog's loop, which checks it once per
				// second.
				deviceFound = true;

				LogUtil.log(TAG, "Dfu device--->" + device.getName() + " " + device.getAddress());
				bandCore.stopScanBleDev();
				
				// startDfu clears setupTask, so at most one setup is queued per update attempt.
				if (null == setupTask) {
					setupTask = new Runnable() {
						@Override
						public void run() {
							try {
								// If the sleep is interrupted, setup is skipped and the listener
								// hears nothing.
								Thread.sleep(3000);
								startSetupFirmware();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					executor.execute(setupTask);
				}

			}
		}
	};
	
	/**
	 * getInstance creates it lazily with double-checked locking, volatile publishes the fully
	 * built object to other threads, and release resets it to null.
	 */
	private static volatile BSNordicDfuManager instance = null;
	
	private String deviceName;
	private String deviceAddress;
	private boolean deviceFound = false;
	private ExecutorService executor;
	private Runnable setupTask;
	
	boolean dfuRegistered = false;
	
	
	/**
	 * Returns null for a missing firmware file or an empty name or address. Once an instance
	 * exists, later calls return it and ignore the new arguments until release clears it.
	 */
	static BSNordicDfuManager getInstance(Context context, File dfuFile, String deviceName, String deviceAddress){
		if ((null == dfuFile) || (!dfuFile.exists())
				|| (TextUtils.isEmpty(deviceName))
				|| (TextUtils.isEmpty(deviceAddress))) {
			return null;
		}
		if (null == instance) {
			synchronized (BSNordicDfuManager.class) {
				if (null == instance) {
					instance = new BSNordicDfuManager(context, dfuFile, deviceName, deviceAddress);
				}
			}
		}
		
		return instance;
	}

	
	private BSNordicDfuManager(Context context, File dfuFile, String deviceName, String deviceAddress){
		super(context, dfuFile);
		
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	
	@Override
	protected void initBandCore(){
		bandCore = BSBandCore.getInstance(this.context);
	}
	
	private void startSetupFirmware(){
		// Without a firmware package the listener gets a wrong-file error and no DFU service is
		// started.
		if (null == firmwarePkg) {
			listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
			return;
		}
		
		LogUtil.log(TAG, "startSetupFirmware--->");
		// The progress listener is registered once and stays registered across attempts until
		// release unregisters it.
		if (!dfuRegistered) {
			// 注册进度监听器
			DfuServiceListenerHelper.registerProgressListener(context, progressListener);
			dfuRegistered = true;
		}
		// Targets the scanned address, asks the library not to keep the bond, and passes the zip
		// both as a file URI and as a path.
		final DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
				.setDeviceName(deviceName)
				.setKeepBond(false);
		starter.setZip(Uri.fromFile(firmwarePkg), firmwarePkg.getPath());
		starter.start(context, BSDfuService.class);
	}
	
	/**
	 * Only process start, progress, completion and errors reach the caller; the other callbacks
	 * just log, so an abort produces no listener event.
	 */
	private DfuProgressListener progressListener = new DfuProgressListener() {
		@Override
		public void onDeviceConnecting(String deviceAddress) {
			LogUtil.log("Dialog", "onDeviceConnecting--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onDeviceConnected(String deviceAddress) {
			LogUtil.log("Dialog", "onDeviceConnected--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onDfuProcessStarting(String deviceAddress) {
			LogUtil.log("Dialog", "onDfuProcessStarting--->deviceAddress=" + deviceAddress);
			listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_START_SETUP);
		}

		@Override
		public void onDfuProcessStarted(String deviceAddress) {
			LogUtil.log("Dialog", "onDfuProcessStarted--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onEnablingDfuMode(String deviceAddress) {
			LogUtil.log("Dialog", "onEnablingDfuMode--->");
		}

		@Override
		public void onProgressChanged(final String deviceAddress, final int percent,
				final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
			LogUtil.log("Dialog", "onProgressChanged--->deviceAddress=" + deviceAddress
					+ " percent=" + percent + " speed=" + speed + " avgSpeed=" + avgSpeed
					+ " currentPart=" + currentPart + " partsTotal=" + partsTotal);
			listener.onDfuProgress(percent);
		}

		@Override
		public void onFirmwareValidating(String deviceAddress) {
			LogUtil.log("Dialog", "onFirmwareValidating--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onDeviceDisconnecting(String deviceAddress) {
			LogUtil.log("Dialog", "onDeviceDisconnecting--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onDeviceDisconnected(String deviceAddress) {
			LogUtil.log("Dialog", "onDeviceDisconnected--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onDfuCompleted(String deviceAddress) {
			LogUtil.log("Dialog", "onDfuCompleted--->deviceAddress=" + deviceAddress);
			listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
		}

		@Override
		public void onDfuAborted(String deviceAddress) {
			LogUtil.log("Dialog", "onDfuAborted--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onError(String deviceAddress, int error, int errorType, String message) {
			LogUtil.log("Dialog", "onError--->error=" + error
					+ " errorType=" + errorType + " message=" + message);
			OnDfuManagerListener.EnumDfuErr errCodeObj = OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR;
			// The error message carries the library's numeric code and its text, separated by a
			// newline.
			errCodeObj.setErrMsg("errCode:" + error + "\nmsg: " + message);
			listener.onDfuOccurError(errCodeObj);
		}
	};
	
	@Override
	protected synchronized boolean startDfu(OnDfuManagerListener listener){
		// Returns false only for a null listener or a missing band core; a scan that fails to
		// start is reported through the listener, and the call still returns true.
		if (null == listener) {
			return false;
		}
		this.listener = listener;
		
		// Resetting both lets a new attempt schedule setup again after an earlier one found the
		// device.
		setupTask = null;
		deviceFound = false;

		if (null == bandCore) {
			this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
			return false;
		} else {
			if (bandCore.startScanBleDev(scanCallback)) {
	            final Thread findUpdateDeviceThread = new Thread(new RunFindUpdateDevice());
	            findUpdateDeviceThread.start();
			} else {
				this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
			}
		}
		
		return true;
	}
	
	@Override
	protected void release(){
		// Once instance is cleared, the next getInstance builds a new manager with fresh
		// arguments.
		if ((null != firmwarePkg) && firmwarePkg.exists()) {
			FileUtil.deleteFileCleanly(firmwarePkg);
		}
		if (dfuRegistered) {
			DfuServiceListenerHelper.unregisterProgressListener(context, progressListener);
			dfuRegistered = false;
		}
		instance = null;
	}
	
	
/*******************************工作子线程********************************/
    private class RunFindUpdateDevice implements Runnable {
    	private int timeoutMs = 20000;	/*默认超时时间为20秒钟*/
    	
        RunFindUpdateDevice(){
        }
        RunFindUpdateDevice(int totalTimeoutMs){
        	this.timeoutMs = totalTimeoutMs; 
        }
        
        @Override
        public void run() {
        	final long start = SystemClock.elapsedRealtime();
        	// Polling in 1-second steps means the default 20000 ms gives about 20 checks, and a
        	// found device is noticed within a second.
        	while (!deviceFound && (SystemClock.elapsedRealtime() - start < timeoutMs)) {
				SystemClock.sleep(1000);
			}
        	
        	// On timeout the scan stops and a not-found error is reported; if the device was found
        	// the thread just ends, because the scan callback has already queued setup.
        	if (!deviceFound) {
				bandCore.stopScanBleDev();
				listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
				return;
			}
        }
    }
}
