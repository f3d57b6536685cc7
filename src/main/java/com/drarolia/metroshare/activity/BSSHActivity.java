/*
 * Scans for wristband devices and connects to the one tapped. The band SDK is initialized once per
 * process from an asset. startScan then clears the list and adds found devices to the adapter on
 * the UI thread, skipping addresses already listed. The scanning flag records whether the SDK
 * accepted the scan, so stopScan only stops a running scan; a connect, a new search and onDestroy
 * all stop the scan first.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener;
import com.caltevan.bsbandlib.listeners.BSScanDeviceListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.SHSearchAdapter;
import com.drarolia.metroshare.common.AndroidTools;

import java.io.IOException;

/**
 * 搜索并连接智能手环
 */
public class BSSHActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context mContext;
	private ListView list_bssh;
	private TextView btn_bssh_search;
	private SHSearchAdapter adapter;
	private boolean scanning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bssh);
		mContext = this;

		LinearLayout topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);
		btn_bssh_search = (TextView) findViewById(R.id.btn_bssh_search);
		btn_bssh_search.setOnClickListener(this);

		list_bssh = (ListView) findViewById(R.id.list_bssh);
		adapter = new SHSearchAdapter(mContext);
		list_bssh.setAdapter(adapter);
		list_bssh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect((BSBluetoothDevice) adapter.getItem(position));
			}
		});

		// 手环 SDK 初始化(授权文件 assets/license)
		if (BSBandSDKManager.getSDKManager() == null) {
			try {
				BSBandSDKManager.initSDK(getApplicationContext(), getAssets().open("license"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		startScan();
	}

	private void startScan() {
		BSBandSDKManager manager = BSBandSDKManager.getSDKManager();
		if (manager == null) {
			AndroidTools.toastError(mContext, "手环初始化失败");
			return;
		}
		adapter.devices.clear();
		adapter.notifyDataSetChanged();
		// The return value tells whether the scan started; false is reported to the user as
		// Bluetooth being off.
		scanning = manager.startScanDevice(new BSScanDeviceListener() {
			@Override
			public void onScanDevice(final BSBluetoothDevice device) {
				// The device list is changed only on the UI thread, through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Devices are de-duplicated by address, so a device reported more than
						// once appears in one row.
						for (BSBluetoothDevice d : adapter.devices) {
							if (d.getmAddress().equals(device.getmAddress())) {
								return;
							}
						}
						adapter.devices.add(device);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		if (!scanning) {
			AndroidTools.toastError(mContext, "请打开蓝牙");
		}
	}

	private void stopScan() {
		if (scanning && BSBandSDKManager.getSDKManager() != null) {
			BSBandSDKManager.getSDKManager().stopScanDevice();
		}
		// Cleared even when no manager exists.
		scanning = false;
	}

	private void connect(BSBluetoothDevice device) {
		stopScan();
		// A manager exists here, because devices only reach the list through a scan, and a scan
		// needs a manager.
		BSBandSDKManager.getSDKManager().connectDevice(device, true, new BSConnectDeviceListener() {
			@Override
			public void onConnectSucceed() {
				toast("手环连接成功");
			}

			@Override
			public void onFailedToConnect() {
				toast("手环连接失败");
			}

			@Override
			public void onDisconnect() {
				toast("手环已断开");
			}

			@Override
			public String onReuqestVerificationCode() {
				return "";
			}
		});
	}

	/**
	 * Connection callbacks use this helper so that their toasts are shown on the UI thread.
	 */
	private void toast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AndroidTools.toastError(mContext, msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.btn_bssh_search:
			// Stops before restarting, so the earlier scan does not keep running alongside the new
			// one.
			stopScan();
			startScan();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScan();
	}
}
