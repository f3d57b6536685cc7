/*
 * Tests the address list and editor against the addresses the server holds, reaching them through
 * the Mall helpers. Setup logs in, builds AdressListActivity through setup(), and lets pending
 * work settle. Each test then adds addresses through AdressEditActivity, picking a region from a
 * two-entry list, and checks both the screen text and the JSON array at mall/addresses. The list
 * reloads only on resume, so backOnList pauses and resumes it before polling its description.
 */
package com.drarolia.metroshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The address book: add with the code's checks, edit, set the default, delete; the server keeps the addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AddressTest {

	/**
	 * Kept as a controller rather than an activity so the tests can pause and resume the list.
	 */
	private ActivityController<AdressListActivity> listScreen;

	@Before
	public void setUp() throws Exception {
		Mall.login();
		// as the task "add a shipping address" opens it
		listScreen = Robolectric.buildActivity(AdressListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdressListActivity.class)).setup();
		Mall.settle();
	}

	/**
	 * The server's current address array. Its length before and after a save shows whether
	 * anything was stored.
	 */
	private static JSONArray held() throws Exception {
		return Mall.server("mall/addresses").getJSONArray("obj");
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Waits until the picker holds its two regions, taps the one at index, and hands the picker's
	 * result back to the editor once it closes.
	 */
	private static void chooseRegion(Activity edit, int index) throws Exception {
		edit.findViewById(R.id.tr_adr_regionname).performClick();
		Activity regions = AppHarness.followNext();
		ListView list = regions.findViewById(R.id.list_region);
		assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 2, 20000));
		Mall.tapItem(list, index);
		assertTrue(AppHarness.waitFor(regions::isFinishing, 20000));
		Mall.returnResult(edit, regions);
	}

	/** Back on the list: it reloads on resume; true when it then shows what it should. */
	private boolean backOnList(java.util.function.Predicate<String> shows) {
		listScreen.pause().resume();
		return AppHarness.waitFor(() -> shows.test(AppHarness.describe(listScreen.get())), 20000);
	}

	/**
	 * Fills the name, street and phone but not the region; callers choose the region.
	 */
	private Activity addAddress(String name, String mobile) throws Exception {
		listScreen.get().findViewById(R.id.lin_add_adr).performClick();
		Activity edit = AppHarness.followNext();
		assertTrue(edit instanceof AdressEditActivity);
		type(edit, R.id.tv_adr_name, name);
		type(edit, R.id.tv_adr_consigneeaddress, "人民大道1号");
		type(edit, R.id.tv_adr_consigneemobile, mobile);
		return edit;
	}

	/**
	 * Taps the top bar's right button, then settles so the reply is handled before the checks.
	 */
	private static void save(Activity edit) {
		edit.findViewById(R.id.topbar_rightbtn).performClick();
		Mall.settle();
	}

	@Test
	public void addChecksTheFieldsTheRegionAndThePhone() throws Exception {
		int before = held().length();
		// Starts with an empty name and a three-digit phone. The saves below fail first on the
		// name, then on the region, then on the phone format, and nothing reaches the server.
		Activity edit = addAddress("", "123");
		save(edit);
		assertEquals(edit.getString(R.string.message_notnull), ((EditText) edit.findViewById(R.id.tv_adr_name)).getHint().toString());
		type(edit, R.id.tv_adr_name, "李四");
		save(edit);
		assertEquals("不能为空", ((TextView) edit.findViewById(R.id.tv_adr_regionname)).getHint().toString());
		chooseRegion(edit, 1);
		assertEquals("北区", Mall.text(edit, R.id.tv_adr_regionname));
		save(edit);
		assertEquals("手机号码格式错误", Mall.toast());
		assertEquals(before, held().length());

		type(edit, R.id.tv_adr_consigneemobile, "13900000002");
		save(edit);
		assertTrue(AppHarness.waitFor(edit::isFinishing, 20000));
		// The new address is appended at index before, which is the old length.
		JSONObject a = held().getJSONObject(before);
		assertEquals("李四", a.getString("consigneeName"));
		// Region index 1 is stored with regionID 310102.
		assertEquals("310102", a.getString("regionID"));
		assertTrue(backOnList(s -> s.contains("北区人民大道1号")));
	}

	@Test
	public void editSetDefaultKeepDefaultAndDelete() throws Exception {
		for (String name : new String[]{"王五", "赵六"}) {
			Activity edit = addAddress(name, "13900000003");
			chooseRegion(edit, 0);
			save(edit);
			assertTrue(AppHarness.waitFor(edit::isFinishing, 20000));
		}
		assertTrue(backOnList(s -> s.contains("赵六")));
		ListView list = listScreen.get().findViewById(R.id.refreshListView);
		// Counts address rows without header and footer views. With the two addresses just added,
		// n - 1 is the last one and n - 2 the one before, as the name checks confirm.
		int n = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();

		// the last one becomes the default
		Mall.tapItem(list, n - 1);
		Activity edit = AppHarness.followNext();
		assertEquals("赵六", ((EditText) edit.findViewById(R.id.tv_adr_name)).getText().toString());
		edit.findViewById(R.id.tr_adr_default).performClick();
		assertTrue(AppHarness.waitFor(edit::isFinishing, 20000));
		assertTrue(backOnList(s -> s.contains("[默认地址]中心区人民大道1号")));

		// edited, the default stays the default
		Mall.tapItem(list, n - 1);
		edit = AppHarness.followNext();
		// Once an address is the default, the set-default row is hidden in its editor.
		assertEquals(View.GONE, edit.findViewById(R.id.tr_adr_default).getVisibility());
		type(edit, R.id.tv_adr_name, "赵六六");
		save(edit);
		assertTrue(AppHarness.waitFor(edit::isFinishing, 20000));
		JSONObject last = held().getJSONObject(held().length() - 1);
		assertEquals("赵六六", last.getString("consigneeName"));
		// major 1 marks the default, and editing the name keeps it.
		assertEquals(1, last.getInt("major"));
		assertTrue(backOnList(s -> s.contains("赵六六")));

		// the first one deleted
		Mall.tapItem(list, n - 2);
		edit = AppHarness.followNext();
		assertEquals("王五", ((EditText) edit.findViewById(R.id.tv_adr_name)).getText().toString());
		edit.findViewById(R.id.tr_adr_del).performClick();
		assertTrue(AppHarness.waitFor(edit::isFinishing, 20000));
		assertTrue(backOnList(s -> !s.contains("王五")));
		for (int i = 0; i < held().length(); i++) {
			assertTrue(!held().getJSONObject(i).getString("consigneeName").equals("王五"));
		}
		// Deleting must open no further screen.
		assertNull(AppHarness.followNext());
	}
}
