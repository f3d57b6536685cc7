/*
 * Walks the launched app through simulated finger taps: it accepts the first dialog, reaches the
 * main screen, and then tries one way in from each of the five tabs, checking which activity each
 * tap asks for. Every press goes through touch(), so each step also proves that the control is
 * visible, has a size, lies inside the window and screen, and receives the event at its centre.
 * assertStarted() empties the queue of started-activity intents, so each check sees only what the
 * taps since the last check asked for. AppHarness.server() must run before launch so that the
 * app's HTTP calls reach the local server.
 */
package com.drarolia.metro.best.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.LaidOutWebView;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyCollectionActivity;
import com.drarolia.metroshare.activity.PointMallActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.ZhantaiActivity;
import com.drarolia.metroshare.entity.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a phone of 360 by 740 dp, drawn for real, walked by touch from its start as a person goes in: each
 * control the walk touches is shown, not 0 px, inside the screen, and the touch at its middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h740dp", shadows = LaidOutWebView.class)
public class WalkTest {

	/**
	 * The order matters: the collections row is tapped before sign-in so that it leads to the
	 * login screen, and the queued intents are emptied after sign-in so the last check sees only
	 * the second tap on that row.
	 */
	@Test
	public void eachWayInFromTheStartIsReachedByTouch() throws Exception {
		AppHarness.server();
		Activity index = AppHarness.launch();
		// The dialog's sure button must be tapped here, by touch, before goOnTo follows the app on
		// to the main screen.
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() != null, 20000));
		touch(AppHarness.shownDialog().findViewById(R.id.dialog_sure));
		// goOnTo keeps accepting dialogs and starting the screens the app asks for until a
		// MainActivity is current, then returns it.
		MainActivity main = (MainActivity) AppHarness.goOnTo(index, MainActivity.class);
		// The station name arrives later, from the position fixed in AppHarness.server(), so
		// seeing it shows the home tab has loaded its data.
		assertTrue(AppHarness.waitFor(() -> "人民广场".equals(((TextView) main.findViewById(R.id.tv_site)).getText().toString()), 20000));

		// home: the station's name opens the station's screen
		touch(main.findViewById(R.id.tv_site));
		assertStarted(ZhantaiActivity.class);

		// news: the first news of the list opens its page
		touchTab(main, 1);
		ListView news = main.findViewById(R.id.refreshListView);
		// The touch goes to the row at index 1, so at least two rows must be laid out before it.
		assertTrue(AppHarness.waitFor(() -> news.getChildCount() > 1, 20000));
		touch(news.getChildAt(1));
		assertStarted(BrowserActivity.class);

		// route planning: the destination field opens the station search
		touchTab(main, 2);
		touch(main.findViewById(R.id.edt_end_site));
		assertStarted(SubwayBaseActivity.class);

		// points mall: its tab opens the points screen
		touchTab(main, 3);
		assertStarted(PointMallActivity.class);

		// my: the collections row asks for sign-in first; signed in by touch, the row opens the collections
		touchTab(main, 4);
		touch(main.findViewById(R.id.tr_my_collection));
		// followNext builds and shows the login activity so its fields can be touched;
		// assertStarted would only inspect the intent.
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		touch(login.findViewById(R.id.edt_login_mobile));
		((TextView) login.findViewById(R.id.edt_login_mobile)).setText("13800000000");
		touch(login.findViewById(R.id.edt_login_pwd));
		((TextView) login.findViewById(R.id.edt_login_pwd)).setText("123456");
		touch(login.findViewById(R.id.btn_login));
		// A successful sign-in leaves a token in the Login singleton and finishes the login
		// screen; both must hold.
		assertTrue(AppHarness.waitFor(() -> !TextUtils.isEmpty(Login.getInstance().getAccess_token()) && login.isFinishing(), 20000));
		// The empty body is intended: the loop only drops every queued started-activity intent, so
		// the last assertStarted sees only what the second tap on the row asks for.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the sign-in went on to is not followed: the walk goes back to the main screen
		}
		// In this test the main activity is never brought back by the framework when the login
		// screen closes, so it is paused and resumed by hand.
		AppHarness.resume(main);
		AppHarness.waitFor(() -> false, 1000);
		touch(main.findViewById(R.id.tr_my_collection));
		assertStarted(MyCollectionActivity.class);
	}

	/**
	 * The tabs are the children of the activity's private tabBar field, read by reflection, so
	 * index 1 to 4 are the tabs as the walk uses them. The second of looper time afterwards lets
	 * the tab's content lay out before its controls are touched.
	 */
	private static void touchTab(MainActivity main, int index) {
		touch(((ViewGroup) ReflectionHelpers.getField(main, "tabBar")).getChildAt(index));
		AppHarness.waitFor(() -> false, 1000);
	}

	/** Asserts the app asked for a screen of cls since the last check. */
	private static void assertStarted(Class<? extends Activity> cls) {
		// Every queued intent is drained, not only the first, so a tap that starts several screens
		// passes if any one of them is cls, and the failure message lists them all.
		StringBuilder asked = new StringBuilder();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			asked.append(next).append(' ');
		}
		// The match is against Intent.toString(), which holds for example
		// "cmp=com.drarolia.metro.best/com.drarolia.metroshare.activity.ZhantaiActivity".
		assertTrue("asked for: " + asked, asked.toString().contains("cmp=com.drarolia.metro.best/" + cls.getName()));
	}

	/** A finger on the middle of v: v must show, have a size, lie inside the screen, and get the touch. */
	private static void touch(View v) {
		assertNotNull(v);
		// Failure messages use the resource entry name when the view has an id, and the view's
		// toString() when it does not.
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
		assertTrue(name + " not shown", v.isShown());
		assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int[] window = new int[2];
		root.getLocationOnScreen(window);
		int screenW = v.getResources().getDisplayMetrics().widthPixels;
		int screenH = v.getResources().getDisplayMetrics().heightPixels;
		// Two bounds are checked. The view must lie inside the root view in window coordinates,
		// and the root's screen offset plus the view's far edge must fit within the display
		// pixels. For example, a view at x = 300 that is 100 px wide, in a root 360 px wide, fails
		// because 400 > 360.
		assertTrue(name + " off the screen at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight(),
				at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight()
						&& window[0] + at[0] + v.getWidth() <= screenW && window[1] + at[1] + v.getHeight() <= screenH);
		// The centre of the view in window coordinates: a view at (20, 100) that is 80 × 40 gets
		// the touch at (60, 120).
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		boolean[] reached = new boolean[1];
		// The listener returns false, so the view's own touch and click handling still runs. It
		// only records whether dispatch reached v, which it does not when a view on top takes the
		// event first.
		v.setOnTouchListener((view, e) -> {
			reached[0] = true;
			return false;
		});
		long t = SystemClock.uptimeMillis();
		// Both events go in at the root, so hit-testing through the whole hierarchy decides which
		// view gets them, as with a real finger. The up event follows the down event by 80 ms of
		// event time, which makes it a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		// The temporary listener is cleared right after the tap so it does not stay on the view.
		v.setOnTouchListener(null);
		assertTrue(name + " not reached by a touch (covered)", reached[0]);
		// Running the main looper here lets the app handle the tap before the caller checks what
		// it asked for.
		shadowOf(Looper.getMainLooper()).idle();
		AppHarness.waitFor(() -> false, 300);
	}
}
