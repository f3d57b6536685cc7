/*
 * Drives the app from its first screen to the main screen against the server that
 * AppHarness.server() sets up, then follows one path through the home page and the mall. The test
 * waits for the sale title, compares the countdown hours with hours computed from Home's sale
 * times, and opens the sale screen. It then finds the tab bar items by walking the view tree,
 * opens the fourth one, signs in from the mall's cart, and pauses and resumes the mall so its
 * header shows the signed-in user.
 */
package com.drarolia.metroshare.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.entity.Home;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.view.TabBarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** From the app's start: the home page's flash-sale card and the mall tab. */
@RunWith(RobolectricTestRunner.class)
public class MallFromStartTest {

	/**
	 * Depth-first walk that collects every TabBarItem in child order, so index 3 is the fourth one
	 * found; unlike Mall.all it does not skip hidden views, and a TabBarItem that is also a
	 * ViewGroup is both added and searched.
	 */
	private static void tabs(View v, List<View> out) {
		if (v instanceof TabBarItem) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tabs(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void homeFlashSaleCardCountsDownAndOpensTheSaleAndTheMallTabOpensThePointsMall() throws Exception {
		AppHarness.server();
		Activity main = AppHarness.startToMain(MainActivity.class);
		assertTrue(main instanceof MainActivity);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(main).contains("列车模型限时秒杀"), 20000));

		// HomeSekillTimerUtils: hours to the start (or the end) of the sale
		long begin = Home.getInstance().getSeckill().getBeginTime();
		// Before the sale begins the countdown aims at its start; once begun it aims at its end.
		long until = begin > System.currentTimeMillis() ? begin : Home.getInstance().getSeckill().getEndTime();
		// Integer division truncates: 5,400,000 ms left gives 1 hour, shown as "01".
		long hours = (until - System.currentTimeMillis()) / 3600000L;
		String shown = ((TextView) main.findViewById(R.id.skill_timeh)).getText().toString();
		// Either hours or hours + 1 passes, because the screen computed its value a little
		// earlier, and crossing an hour boundary in between leaves it one higher.
		assertTrue(shown, shown.equals(String.format("%02d", hours)) || shown.equals(String.format("%02d", hours + 1)));

		main.findViewById(R.id.lin_skill_detail).performClick();
		assertTrue(AppHarness.followNext() instanceof SkillActivity);

		List<View> items = new ArrayList<>();
		tabs(main.getWindow().getDecorView(), items);
		// Relies on the tab order: the fourth TabBarItem found in the tree must be the mall tab.
		items.get(3).performClick();
		Activity mall = AppHarness.followNext();
		assertTrue(mall instanceof PointMallActivity);

		// signed out, the cart asks for a sign-in; back in the mall, its header shows the user the my tab loaded
		mall.findViewById(R.id.img_cart).performClick();
		// The cart's tap started the sign-in screen, and the seed user signs in there.
		AppHarness.logIn(AppHarness.followNext(), "13800000000");
		// The user's id is filled in only after the user info has loaded from the server.
		assertTrue(AppHarness.waitFor(() -> UserInfo.getInstance().getUserId() != null, 20000));
		// Pausing and then resuming the mall reruns its resume-time work now that a user is signed
		// in.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(mall);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(mall);
		assertTrue(AppHarness.waitFor(() -> Mall.text(mall, R.id.tv_nickname).equals("示例用户"), 20000));
	}
}
