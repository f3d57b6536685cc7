package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.MerchantIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On-train announcements: a station beacon seen over Bluetooth LE is told as the current station of its line. */
@RunWith(RobolectricTestRunner.class)
public class OnTrainAnnouncementTest {

	/** An iBeacon advertisement: Apple's 0x4c00 0x02 0x15, the uuid, major, minor, tx power, then one more byte (fdata). */
	private static byte[] beacon(String uuid, int major, int minor, int fdata) {
		String hex = uuid.replace("-", "");
		// 32 bytes: the code writes 28 (fdata lands at index 27), and the last 4 stay zero.
		byte[] b = new byte[2 + 4 + 16 + 4 + 1 + 1 + 4];
		int i = 0;
		// Length 0x1a = 26 covers the type byte 0xff through the tx power 0xc5 (1 + 2 + 2 + 16 + 4
		// + 1), so fdata lies past this structure.
		b[i++] = 0x1a;
		b[i++] = (byte) 0xff;
		b[i++] = 0x4c;
		b[i++] = 0x00;
		b[i++] = 0x02;
		b[i++] = 0x15;
		for (int k = 0; k < 16; k++) {
			// The uuid must give 32 hex digits once the dashes are removed; fewer makes substring
			// throw.
			b[i++] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
		}
		// Major and minor are written big-endian, low 16 bits only: 1 becomes 0x00 0x01.
		b[i++] = (byte) (major >> 8);
		b[i++] = (byte) major;
		b[i++] = (byte) (minor >> 8);
		b[i++] = (byte) minor;
		// As a signed byte 0xc5 reads as -59.
		b[i++] = (byte) 0xc5;
		b[i] = (byte) fdata;
		return b;
	}

	@Test
	public void aStationBeaconShowsTheTrainsLineDestinationAndStation() throws Exception {
		Activity main = Metro.main();
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		ShadowBluetoothAdapter bt = shadowOf(adapter);
		bt.setEnabled(true);
		Metro.module(main, "map");
		Activity map = AppHarness.followNext();
		// the station-announcement screen's Bluetooth button
		map.findViewById(R.id.img_bluetooth).performClick();
		Activity screen = AppHarness.followNext();
		assertTrue(screen instanceof MerchantIndexActivity);
		Fragment f = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
		// Scan callbacks exist only once the screen starts scanning; a record fed earlier would
		// reach no one.
		assertTrue(AppHarness.waitFor(() -> !bt.getLeScanCallbacks().isEmpty(), 20000));
		// line 1 (1号线), its first station (北站), fdata 2: toward the line's last station (南站)
		byte[] record = beacon("2f234454-cf6d-4a0f-adf2-f4911ba9bbc6", 1, 1, 2);
		for (BluetoothAdapter.LeScanCallback cb : bt.getLeScanCallbacks()) {
			// Every registered callback gets the same record, at an rssi of -60.
			cb.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record);
		}
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(screen).contains("当前到站：北站"), 20000));
		String shown = AppHarness.describe(screen);
		assertTrue(shown, shown.contains("本次列车开往南站") && shown.contains("中山公园"));
		assertTrue(f.isAdded());
	}
}
