package com.drarolia.metroshare.express;

import android.app.Activity;
import android.widget.EditText;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.express.core.ExpressFragment;

import org.apache.cordova.CordovaWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** Signs the stand-in's seed user in on the login screen the home page's script opens (ExpressPlugin "login"). */
final class SignIn {

	private SignIn() {
	}

	static void seedUser(Activity main) throws Exception {
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		CordovaWebView home = ReflectionHelpers.getField(tabs.get(0), "appView");
		PageJs.exec(home, "ExpressPlugin", "login", "[]", 2000);
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.edt_login_mobile)).setText("13800000000");
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppHarness.waitFor(() -> Login.getInstance().getAccess_token() != null
				&& !Login.getInstance().getAccess_token().isEmpty(), 20000));
	}
}
