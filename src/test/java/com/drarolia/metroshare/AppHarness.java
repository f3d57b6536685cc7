/*
 * Runs the app under Robolectric as a person would move through it. server() routes plain HTTP
 * through a local server and fixes the reported location; launch() starts the launcher activity;
 * followNext() turns the intents the app queued into running activities. waitFor() is the clock
 * every test relies on: it advances the main looper in 100 ms steps, starts any queued services
 * and sleeps briefly so background threads can progress, until a condition holds or wall time runs
 * out. goOnTo() builds on these to pass dialogs and the guide page until a chosen activity is
 * reached. Because the server field is shared by all tests in the JVM, server() must run before
 * anything makes a network call.
 */
package com.drarolia.metroshare;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.entity.Login;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in server, as a person would: what the app starts is started. */
public final class AppHarness {

	/**
	 * Set once under the class lock and kept for the life of the JVM.
	 */
	private static StandInServer server;

	private AppHarness() {
	}

	/** Starts the stand-in server once and points the JVM's HTTP proxy setting at it. */
	public static synchronized StandInServer server() throws IOException {
		// Later calls return the same server and leave the properties as they are.
		if (server == null) {
			server = StandInServer.start();
			// java.net HTTP connections read these standard proxy properties, so plain http
			// requests from the app and from FragmentSteps go to the local server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			// where the AMap stand-in says the phone is: by 人民广场 (S102) of the stand-in's city
			System.setProperty("amap.latitude", "31.2321");
			System.setProperty("amap.longitude", "121.4751");
			System.setProperty("amap.adcode", "310101");
		}
		return server;
	}

	/** Lets the main looper, its timers and the app's background tasks run until cond holds. */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		// The deadline is wall time, while looper time advances by 100 ms on each pass. With a
		// 1000 ms timeout and at least 10 ms per pass, at most 100 passes run, so looper time can
		// move on by as much as 10 s.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// With a condition that never holds, such as () -> false, the call becomes a timed
				// run of the app, and the callers ignore its false result.
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// Services asked for by code that ran on the looper during this pass are created
				// and started here.
				startServices();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a timeout would.
				return false;
			}
		}
		return true;
	}

	/** Starts the activity the manifest names as launcher. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts the next of the app's own activities that the app asked for, or returns null (other apps' screens are not run). */
	public static Activity followNext() throws Exception {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// Intents without a component, such as implicit ones for other apps, are dropped from
			// the queue, and the loop moves on to the next.
			if (next.getComponent() != null) {
				return start(next);
			}
		}
		return null;
	}

	/** Starts each of the app's services that the app asked for. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (next.getComponent() != null) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				// Each service is created and given one start command with start id 1.
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The intent must name an explicit component. setup() takes the activity through create,
		// start and resume, so it is on screen when returned.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity comes back to the front (the one above it finished). */
	public static void resume(Activity back) {
		// Calls the hidden lifecycle methods by reflection: pause first, then resume with the
		// arguments false and "back", so the activity goes through a full pause-and-resume cycle.
		ReflectionHelpers.callInstanceMethod(back, "performPause");
		ReflectionHelpers.callInstanceMethod(back, "performResume", ReflectionHelpers.ClassParameter.from(boolean.class, false),
				ReflectionHelpers.ClassParameter.from(String.class, "back"));
	}

	/** The dialog on top, if one is showing. */
	public static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog is returned even after it has been dismissed, so it is kept only while
		// it is still showing.
		return d != null && d.isShowing() ? d : null;
	}

	/** Goes on from the launcher as a person would: agrees to a privacy notice, waits, follows each screen the app opens. */
	public static Activity startToMain(Class<? extends Activity> mainClass) throws Exception {
		return goOnTo(launch(), mainClass);
	}

	/** Goes on from the current screen as startToMain does. */
	public static Activity goOnTo(Activity current, Class<? extends Activity> mainClass) throws Exception {
		// After 60 s of wall time the loop stops and returns whatever is current, so callers must
		// cast or check the result.
		long end = System.currentTimeMillis() + 60000;
		while (!mainClass.isInstance(current) && System.currentTimeMillis() < end) {
			waitFor(() -> false, 200);
			Dialog d = shownDialog();
			// Only a dialog with a dialog_sure button is accepted; any other dialog is left open.
			if (d != null && d.findViewById(R.id.dialog_sure) != null) {
				d.findViewById(R.id.dialog_sure).performClick();
			}
			// The guide page is recognised only when no dialog is showing. String.valueOf turns a
			// null URL into the text "null", which does not end with guid.html.
			if (d == null && current instanceof CordovaActivity && String.valueOf(webView(current).getUrl()).endsWith("guid.html")) {
				// the guide page's start button: cordova.exec(null, null, 'ExpressPlugin', 'gomain', [])
				webView(current).getPluginManager().exec("ExpressPlugin", "gomain", "guide", "[]");
			}
			// At most one new screen is followed on each pass of the loop.
			Activity next = followNext();
			if (next != null) {
				if (current.isFinishing()) {
					// as the phone does, a finished screen is destroyed: the index screen's Cordova load timer stops with it
					InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(current);
				}
				current = next;
			}
		}
		return current;
	}

	/** Signs a user of the stand-in's data file in on the login screen (its password 123456) and waits for the screen to close. */
	public static void logIn(Activity login, String phone) {
		((TextView) login.findViewById(R.id.edt_login_mobile)).setText(phone);
		((TextView) login.findViewById(R.id.edt_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// If sign-in does not complete within 20 s, the error carries the latest toast text, which
		// is where the app reports its reason.
		if (!waitFor(() -> !TextUtils.isEmpty(Login.getInstance().getAccess_token()) && login.isFinishing(), 20000)) {
			throw new AssertionError("login did not finish: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Opens the login screen as the app's login-gated screens do, and signs in there. */
	public static void logIn(String phone) {
		// Builds a new LoginActivity directly instead of following a screen the app started.
		logIn(Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get(), phone);
	}

	/** The Cordova web view of a web screen. */
	public static CordovaWebView webView(Activity activity) {
		// Read by reflection from the activity's private appView field.
		return ReflectionHelpers.getField(activity, "appView");
	}

	/** The screen as text: the activity and the texts a person sees. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is INVISIBLE or GONE is skipped together with all of its children, so hidden
		// text never appears in describe().
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
