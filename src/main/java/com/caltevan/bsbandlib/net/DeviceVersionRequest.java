/*
 * Sends a signed POST with a beacon type, firmware major and minor version, SDK details and the
 * app package, and reads back a version, download link and must-update flag. The constructor
 * builds and signs the JSON body. run performs the request through BaseRequest, copies the reply's
 * data fields into public fields and then notifies the listener.
 */
package com.caltevan.bsbandlib.net;

import com.caltevan.bsbandlib.SdkConfig;
import com.caltevan.bsbandlib.common.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVersionRequest extends BaseRequest {
	private static final String TAG = "CheckDeviceVersionRequest";
	private final String opCode = "f10501";
	private static final int VENDOR_ID = 2;
	public int resultCode = 1;
	public int beaconType = -1;
	public int majorVersion = -1;
	public int minorVersion = -1;
	public String downloadUrl = "";
	public int mustUpdate = 0;

	public DeviceVersionRequest(RequestCallback listener, String appId, String signKey, String url, int beaconType, int fmajorversion, int fminorversion, String packageName) {
		super(listener, appId, signKey);

		this.method = HttpMethod.POST;
		this.url = url;
		body = new JSONObject();

		try {
			// Whole seconds since the epoch, narrowed to int.
			body.put("ct", (int)(System.currentTimeMillis() / 1000L));
			body.put("op", opCode);
			body.put("appid", appId);
			body.put("token", "");
			body.put("beacontype", beaconType);
			body.put("fmajorversion", fmajorversion);
			body.put("fminorversion", fminorversion);
			body.put("sdk_vcode", SdkConfig.VERSION_CODE);
			body.put("sdk_vendor", VENDOR_ID);

			JSONObject app_info = new JSONObject();
			app_info.put("os", 2);
			app_info.put("package_name", packageName);
			body.put("appinfo", app_info);
		}catch (JSONException e) {
			e.printStackTrace();
		}

		signRequest();
		parseJson = true;
	}

	public void run() {
		super.run();

		if(succeeded) {
			LogUtil.log(TAG, responseText);
			try {
				resultCode = response.getInt("result");
				// A data key is required whatever the result. If it is absent, the JSONException
				// path reports 2002 and onRequestFinished is not called.
				final String data = response.getString("data");
				if(resultCode == 0) {
					JSONObject data_obj = response.getJSONObject("data");
					// Missing keys leave the -1, empty or 0 defaults instead of throwing.
					beaconType = data_obj.optInt("beacontype", -1);
					majorVersion = data_obj.optInt("fmajorversion", -1);
					minorVersion = data_obj.optInt("fminorversion", -1);
					downloadUrl = data_obj.optString("download", "");
					mustUpdate = data_obj.optInt("mustupdate", 0);
				}
				// Reached for any result code, so listeners must check resultCode before using the
				// version fields.
				listener.onRequestFinished(this);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onRequestOccurError(2002);
			}
		}
	}
}
