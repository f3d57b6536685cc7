// Stand-in for the AMap location SDK (not served by any registry): location request options (kept, not acted on).
package com.amap.api.location;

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

	private static AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private AMapLocationPurpose locationPurpose;
	private boolean gpsFirst;
	private long httpTimeOut = 30000;
	private long interval = 2000;
	private boolean needAddress = true;
	private boolean onceLocation;
	private boolean onceLocationLatest;
	private boolean sensorEnable;
	private boolean wifiScan = true;
	private boolean locationCacheEnable = true;

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
		locationProtocol = protocol;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose locationPurpose) {
		this.locationPurpose = locationPurpose;
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
		this.httpTimeOut = httpTimeOut;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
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
		this.onceLocationLatest = onceLocationLatest;
		return this;
	}

	public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
		this.sensorEnable = sensorEnable;
		return this;
	}

	public AMapLocationClientOption setWifiScan(boolean wifiScan) {
		this.wifiScan = wifiScan;
		return this;
	}

	public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
		this.locationCacheEnable = locationCacheEnable;
		return this;
	}
}
