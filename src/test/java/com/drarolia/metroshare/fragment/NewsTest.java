package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.NewsActivity;
import com.drarolia.metroshare.entity.News;
import com.drarolia.metroshare.entity.po.CommonAD;
import com.drarolia.metroshare.express.views.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News by category with paging, reached from the home tab's "资讯" module; an item opens in the browser. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	/** Clicks the home module whose link is linkId. */
	static void clickModule(Activity main, String linkId) {
		GridView modules = main.findViewById(R.id.grd_home_module);
		// The modules come from the server, so the test waits for at least one.
		assertTrue(AppHarness.waitFor(() -> modules.getCount() > 0, 20000));
		for (int i = 0; i < modules.getCount(); i++) {
			if (linkId.equals(((CommonAD) modules.getItemAtPosition(i)).getLinkId())) {
				// getChildAt(i) is the item's view only while the grid's first item is on screen.
				modules.performItemClick(modules.getChildAt(i), i, i);
				return;
			}
		}
		// Fails naming the missing module, rather than clicking nothing.
		throw new AssertionError("no module " + linkId);
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Header and footer rows are left out, so the result counts only news items.
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void newsPagesByCategoryAndAnItemOpensInTheBrowser() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		clickModule(main, "news");
		Activity news = AppHarness.followNext();
		assertTrue(news instanceof NewsActivity);
		RefreshListView list = news.findViewById(R.id.refreshListView);
		// the first page of "热点": ten of the twelve
		assertTrue(AppHarness.waitFor(() -> rows(list) == 10, 20000));
		// at rest the pull-to-refresh header (the first child) is folded away: no blank strip above the rows
		assertTrue(AppHarness.waitFor(() -> !list.isLayoutRequested() && list.getChildCount() > 1, 20000));
		// A folded header has height 0.
		assertEquals(0, list.getChildAt(0).getHeight());
		// scrolled to the bottom: the next page is appended, then the end is reached
		list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		// 10 rows from the first page plus the remaining 2.
		assertTrue(AppHarness.waitFor(() -> rows(list) == 12, 20000));
		list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		// After the last page the list stops asking for more.
		assertTrue(AppHarness.waitFor(() -> !list.isGetMoreable, 20000));
		// Scrolling past the end must not append a page again.
		assertEquals(12, rows(list));

		// a category of the server's list
		android.widget.AdapterView<?> types = news.findViewById(R.id.horizon_news_type);
		// All three categories must load before one is chosen.
		assertTrue(AppHarness.waitFor(() -> types.getAdapter().getCount() == 3, 20000));
		types.performItemClick(null, 2, 2); // 出行
		assertTrue(AppHarness.waitFor(() -> rows(list) == 4, 20000));
		int pos = list.getHeaderViewsCount(); // the newest of 出行
		// The item is read before the click so its id and title can be checked against the
		// browser.
		News item = (News) list.getAdapter().getItem(pos);
		list.performItemClick(null, pos, pos);
		Activity browser = AppHarness.followNext();
		assertTrue(browser instanceof BrowserActivity);
		// the page is laid out below the top bar, not under it (Robolectric's WebView keeps no frame: its layout params)
		BrowserFragment page = ReflectionHelpers.getField(browser, "browserFragment");
		android.view.View web = ReflectionHelpers.getField(page, "webView"), bar = ReflectionHelpers.getField(page, "topBar");
		assertTrue(AppHarness.waitFor(() -> bar.getHeight() > 0, 20000));
		// The web view's top margin must equal the bar's height.
		assertEquals(bar.getHeight(), ((android.view.ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
		// The id must be followed by "&" since more parameters come after it; this also keeps a
		// longer id from matching.
		assertTrue(browser.getIntent().getStringExtra("url").startsWith("http://news-app.example/news/detail?id=" + item.getId() + "&"));
		assertEquals("机场线换乘指南", item.getTitle());
		// The share title is set from the news item that was opened.
		assertEquals(item.getTitle(), BrowserFragment.sharetitle);
	}
}
