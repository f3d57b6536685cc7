/*
 * Groups the steps the metro tests share: reaching the main screen against the test server,
 * switching tabs, tapping home modules, picking stations from autocomplete suggestions or the
 * all-lines list, and reading list rows and texts. Several helpers first wait for an adapter to be
 * set, because screens fill their lists after they start. Private fields such as tabBar are
 * reached through ReflectionHelpers. followNextController and contextItem build the controller and
 * menu item that tests need to drive lifecycle changes and context menus without real gestures.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.entity.po.CommonAD;
import com.drarolia.metroshare.express.core.view.TabBar;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/** Steps a person takes on the metro screens, for the metro tests. */
final class Metro {

	private Metro() {
	}

	/**
	 * The test server is started before the app is driven to its main screen; any other screen
	 * ending the start fails the test.
	 */
	static Activity main() throws Exception {
		AppHarness.server();
		Activity main = AppHarness.startToMain(MainActivity.class);
		if (!(main instanceof MainActivity)) {
			throw new AssertionError("main screen not reached: " + main);
		}
		return main;
	}

	/**
	 * The index is a position in the private tabBar's item list; the tests use 2 for the route tab
	 * and 4 for the my tab. The short pause afterwards lets the tab switch settle.
	 */
	static void tab(Activity main, int index) {
		TabBar tabBar = ReflectionHelpers.getField(main, "tabBar");
		tabBar.getTabBarItems().get(index).performClick();
		AppHarness.waitFor(() -> false, 300);
	}

	/** Taps the home screen's module with this linkId. */
	static void module(Activity main, String linkId) {
		// Waits for the module grid to fill, then finds the first item whose CommonAD linkId
		// matches and taps it with position and id both set to that index. An AssertionError is
		// thrown when no item matches.
		GridView g = main.findViewById(R.id.grd_home_module);
		AppHarness.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0, 20000);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (linkId.equals(((CommonAD) g.getAdapter().getItem(i)).getLinkId())) {
				g.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no module " + linkId);
	}

	/** Types the first letter of a station into an autocomplete field and picks the station from the suggestions. */
	static void pick(AutoCompleteTextView field, String name) {
		// Filters on the first character only, so for 北站 the filter text is 北. The filtered
		// adapter is then scanned for an exact match.
		AppHarness.waitFor(() -> field.getAdapter() != null, 20000);
		field.setText(name.substring(0, 1));
		ListAdapter a = field.getAdapter();
		((Filterable) a).getFilter().filter(name.substring(0, 1));
		AppHarness.waitFor(() -> false, 300);
		// The field's item listener gets a throwaway ListView that holds the same adapter, so a
		// listener that reads the item from its parent finds it; position and id are both the
		// match's index.
		ListView list = new ListView(field.getContext());
		list.setAdapter(a);
		for (int i = 0; i < a.getCount(); i++) {
			if (name.equals(a.getItem(i))) {
				field.getOnItemClickListener().onItemClick(list, null, i, i);
				AppHarness.waitFor(() -> false, 300);
				return;
			}
		}
		// The message reports how many suggestions the filter left, which helps when the station
		// is missing.
		throw new AssertionError("no suggestion " + name + " among " + a.getCount());
	}

	/** Opens a line's group in an all-lines list and taps one of its stations; returns the start/end popup. */
	static View lineStation(ExpandableListView lv, int group, String station) {
		// Expands the group by tapping its group row, if it is not open yet. Each child view is
		// then built from the adapter and searched for the station's text.
		AppHarness.waitFor(() -> lv.getExpandableListAdapter() != null, 20000);
		if (!lv.isGroupExpanded(group)) {
			lv.performItemClick(lv.getChildAt(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))),
					lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
			AppHarness.waitFor(() -> lv.isGroupExpanded(group), 20000);
		}
		for (int c = 0; c < lv.getExpandableListAdapter().getChildrenCount(group); c++) {
			View child = lv.getExpandableListAdapter().getChildView(group, c, false, null, lv);
			if (texts(child).contains(station)) {
				int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, c));
				// Measuring and laying out at 1080 by 10000 makes the matching row an attached
				// child, so getChildAt can find it; the index is taken relative to the first
				// visible position.
				lv.measure(0, 0);
				lv.layout(0, 0, 1080, 10000);
				View shown = lv.getChildAt(flat - lv.getFirstVisiblePosition());
				lv.performItemClick(shown, flat, c);
				// The tap opens a popup, and its content holds the start and end buttons
				// (tv_start_site, tv_end_site) that callers press.
				PopupWindow pw = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return pw.getContentView();
			}
		}
		throw new AssertionError("no station " + station + " in group " + group);
	}

	/** Like AppHarness.followNext, but keeps the controller so that the screen can be paused and resumed. */
	@SuppressWarnings("unchecked")
	static org.robolectric.android.controller.ActivityController<? extends Activity> followNextController() throws Exception {
		// Takes started intents off the queue until one names a component, dropping any that
		// don't, and builds and sets up that activity. Returns null when the queue runs out.
		android.content.Intent next;
		while ((next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				return org.robolectric.Robolectric.buildActivity(cls, next).setup();
			}
		}
		return null;
	}

	/** The list's own rows (without the headers and footers a pull-to-refresh list adds). */
	static ListAdapter rows(ListView list) {
		// Unwraps a HeaderViewListAdapter so that counts and positions cover only the real rows;
		// any other adapter is returned as it is.
		ListAdapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of all rows of a list, one row a line group. */
	static String rowsText(ListView list) {
		// A missing adapter gives an empty string. Each row's texts are followed by a "--" line,
		// so a contains check can match within one row.
		ListAdapter a = rows(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			sb.append(texts(a.getView(i, null, list))).append("--\n");
		}
		return sb.toString();
	}

	/**
	 * Walks the view tree depth-first and appends each TextView's text with a newline, parents
	 * before children.
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The context-menu item a long press on a list row offers (id = the row's position, as AdapterView gives). */
	static MenuItem contextItem(int itemId, View list, int position) {
		// The menu info's id equals the position, as the rows' ids are expected to. The proxy
		// answers getItemId and getMenuInfo. hashCode and equals are answered so the proxy can be
		// compared. Any other method gets false when it returns boolean and null otherwise.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, position, position);
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getItemId": return itemId;
						case "getMenuInfo": return info;
						case "hashCode": return 0;
						case "equals": return proxy == args[0];
						default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}
}
