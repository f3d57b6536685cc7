/*
 * Opens the chat bot through the home module with link id "tuling", waits for its greeting, and
 * sends three messages by typing and pressing Enter. A route question must get a route answer. A
 * news question must get a row that opens an article list in MerchantIndexActivity, whose first
 * article opens in TulingBrowserActivity. A "线路图" question must get a row that opens
 * BrowserActivity with a map address. Answers arrive asynchronously, so each check waits up to 20
 * s on the screen's text.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.MerchantIndexActivity;
import com.drarolia.metroshare.activity.TulingActivity;
import com.drarolia.metroshare.activity.TulingBrowserActivity;
import com.drarolia.metroshare.entity.TulingMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat bot, from the home tab's "小助手" module: answers computed by the stand-in from the message. */
@RunWith(RobolectricTestRunner.class)
public class TulingTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	/**
	 * Only a key-down Enter event is sent, with no button press; the screen's key handling is what
	 * sends the text.
	 */
	private static void send(Activity bot, String text) {
		EditText edt = bot.findViewById(R.id.edt_message);
		edt.setText(text);
		edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theBotAnswersRoutesNewsListsAndLinks() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		NewsTest.clickModule(main, "tuling");
		Activity bot = AppHarness.followNext();
		assertTrue(bot instanceof TulingActivity);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(bot).contains("我是地铁小助手"), 20000));

		send(bot, "北站到机场怎么走");
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(bot).contains("从北站乘坐1号线"), 20000));
		// The user's own message is also shown in the list, next to the answer.
		assertTrue(AppHarness.describe(bot).contains("北站到机场怎么走"));

		// a news answer: its row opens the article list, an article opens in the bot's browser
		send(bot, "换乘新闻");
		ListView messages = bot.findViewById(R.id.list_message);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(bot).contains("条相关新闻"), 20000));
		// The answer is the newest row, at count - 1, and the same position indexes the static
		// TulingMessage list that backs the rows.
		int pos = messages.getAdapter().getCount() - 1;
		// The news answer is recognised by this code, which decides that clicking its row opens
		// the article list.
		assertEquals(302000, TulingMessage.getTulingMessageList().get(pos).getCode());
		messages.performItemClick(null, pos, pos);
		Activity info = AppHarness.followNext();
		assertTrue(info instanceof MerchantIndexActivity);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(info).contains("机场线换乘指南"), 20000));
		ListView articles = info.findViewById(R.id.list_message);
		// Position 0 is the first article, the one whose detail address is checked below.
		articles.performItemClick(null, 0, 0);
		Activity article = AppHarness.followNext();
		assertTrue(article instanceof TulingBrowserActivity);
		assertEquals("http://news-app.example/news/detail.html?id=N3", article.getIntent().getStringExtra("url"));

		// a link answer opens in the browser
		send(bot, "线路图");
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(bot).contains("已帮你找到线路图"), 20000));
		// Taken again at count - 1 because the link answer is now the newest row.
		int last = messages.getAdapter().getCount() - 1;
		messages.performItemClick(null, last, last);
		Activity link = AppHarness.followNext();
		assertTrue(link instanceof BrowserActivity);
		assertEquals("http://map.example/metro?city=3100", link.getIntent().getStringExtra("url"));
	}
}
