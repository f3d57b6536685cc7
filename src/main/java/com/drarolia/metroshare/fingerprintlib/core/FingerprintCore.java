/*
 * Reports whether the device has detectable fingerprint hardware, using the platform
 * FingerprintManager.
 */
package com.drarolia.metroshare.fingerprintlib.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.drarolia.metroshare.fingerprintlib.FPLog;

/**
 * 指纹识别
 */
public class FingerprintCore {

	private FingerprintManager mFingerprintManager;
	private boolean mHasFeature;

	public FingerprintCore(Context context) {
		mHasFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
		// FingerprintManager exists only from API 23, so without that level or the declared
		// feature the field stays null and isSupport answers false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mHasFeature) {
			mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		}
	}

	/**
	 * 设备是否支持指纹识别(有指纹传感器)
	 */
	public boolean isSupport() {
		try {
			return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
		} catch (SecurityException e) {
			FPLog.log("isSupport: " + e.getMessage());
			return false;
		}
	}
}
