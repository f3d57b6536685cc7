// Stand-in for the AMap location SDK (not served by any registry): one located position plus its error code, type and address fields.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	static final int LOCATION_SUCCESS = 0;
	static final int LOCATION_TYPE_GPS = 1;

	private int errorCode = LOCATION_SUCCESS;
	private int locationType;
	private String adCode = "";
	private String city = "";
	private String address = "";

	AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getLocationType() {
		return locationType;
	}

	void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getAdCode() {
		return adCode;
	}

	void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}
}
