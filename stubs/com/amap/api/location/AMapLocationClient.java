// Stand-in for the AMap location SDK (not served by any registry): reports the position set by the system
// properties amap.latitude / amap.longitude (0 when absent; optional amap.adcode, amap.city, amap.address)
// on startLocation(), then, unless the option asks for one fix, again every interval until stopLocation(), on the
// main Looper. The address is amap.address, or else the position itself (so a new position is a new address).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option;
	private AMapLocationListener listener;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(currentLocation());
			}
			// With no option set, this stub reports once and stops. AMap instead applies its
			// default option, which keeps locating every 2000 ms.
			if (started && listener != null && option != null && !option.isOnceLocation() && option.getInterval() > 0) {
				handler.postDelayed(this, option.getInterval());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		started = true;
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private static AMapLocation currentLocation() {
		AMapLocation location = new AMapLocation("lbs");
		location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
		location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
		location.setLatitude(doubleProperty("amap.latitude"));
		location.setLongitude(doubleProperty("amap.longitude"));
		location.setAdCode(System.getProperty("amap.adcode", ""));
		location.setCity(System.getProperty("amap.city", ""));
		location.setAddress(System.getProperty("amap.address", location.getLongitude() + "," + location.getLatitude()));
		return location;
	}

	private static double doubleProperty(String name) {
		String value = System.getProperty(name);
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
