// Stand-in for the AMap location SDK (not served by any registry): location request options (only the interval and the one-fix flag are kept and acted on).
package com.amap.api.location;

/**
 * The static setLocationProtocol ignores its protocol in this stub, while AMap's SDK switches its
 * network requests to that protocol.
 */
public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	public enum AMapLocationPurpose {
		Transport
	}

	private long interval = 2000;
	private boolean onceLocation;

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		return this;
	}

	public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose locationPurpose) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
		return this;
	}

	public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
		return this;
	}

	public AMapLocationClientOption setWifiScan(boolean wifiScan) {
		return this;
	}

	public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
		return this;
	}
}
