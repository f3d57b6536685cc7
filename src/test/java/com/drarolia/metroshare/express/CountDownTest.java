package com.drarolia.metroshare.express;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.IndexADActivity;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.RegisterActivity;
import com.drarolia.metroshare.express.core.ExpressFragment;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The count-down timers the screens use: the start ad's skip button (IndexTimerUtils), the SMS code button (CountDownTimerUtils). */
@RunWith(RobolectricTestRunner.class)
public class CountDownTest {

	@Test
	public void theStartAdCountsDownToTheMainScreen() throws Exception {
		AppHarness.server();
		AppHarness.startToMain(MainActivity.class).finish(); // the first start: privacy notice agreed
		Activity ad = AppHarness.startToMain(IndexADActivity.class); // the next start shows the start ad
		assertTrue(ad instanceof IndexADActivity);
		// The skip label must be on screen with its countdown text before the timer is run.
		TextView skip = ad.findViewById(R.id.tv_cover);
		assertTrue(skip.getText().toString(), skip.getText().toString().startsWith("跳过广告"));
		// The main looper is idled for six seconds so the ad's timer runs out and the ad starts
		// the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(AppHarness.followNext() instanceof MainActivity);
	}

	@Test
	public void theSmsCodeButtonCountsDownThenOffersAnotherCode() throws Exception {
		AppHarness.server();
		Activity main = AppHarness.startToMain(MainActivity.class);
		// tabFragments is private and is read by name. Renaming it breaks every test that uses it.
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		// Tab 0 is the home tab, and its appView is the web view that page calls go through.
		CordovaWebView home = ReflectionHelpers.getField(tabs.get(0), "appView");
		PageJs.exec(home, "ExpressPlugin", "login", "[]", 2000);
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		// The register screen is reached only from the sign-in screen.
		login.findViewById(R.id.tv_login_register).performClick();
		Activity register = AppHarness.followNext();
		assertTrue(register instanceof RegisterActivity);

		((EditText) register.findViewById(R.id.tv_login_mobile)).setText("13900000009");
		TextView code = register.findViewById(R.id.btn_vercode);
		code.performClick();
		// The code request goes out before the count starts, so the label is polled.
		assertTrue(AppHarness.waitFor(() -> code.getText().toString().endsWith("秒后重新获取"), 20000));
		// While the count runs, the button takes no clicks.
		assertFalse(code.isClickable());
		// 61 seconds is longer than the whole count. After it, the label must read the retry text
		// and the button must be clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", code.getText().toString());
		assertTrue(code.isClickable());
	}
}
