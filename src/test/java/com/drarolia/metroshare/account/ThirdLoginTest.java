/*
 * Exercises the WeChat, Weibo and QQ sign-in paths of LoginActivity by handing prepared answers to
 * the activity's own callbacks instead of going through SDK screens. When a sign-in's account has
 * no phone, MyinfoModifyActivity opens. There the test binds a phone with an SMS code read from
 * the server, and for a new phone it also sets a password. Binding closes both the bind screen and
 * the login. Later steps log out, sign in again with the same Weibo uid, and then clear the token
 * to check that a fresh start signs in with the saved account. WeChat is driven through
 * MMessageActV2.send, so its answer reaches WXEntryActivity.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.wxapi.WXEntryActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyinfoModifyActivity;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.express.core.view.TabBar;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * WeChat/Weibo/QQ sign-in: the SDKs are stand-ins (WeChat's open SDK is served), so a test gives the answer a sign-in
 * would hand to the app's own callback; from there the app asks the server and binds a phone to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	/**
	 * Read through smsCodeFor so the test can type the code the server issued.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.server();
	}

	private static boolean toasted(String text) {
		return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	/**
	 * Takes a View rather than an Activity because the bind screen's fields are looked up through
	 * its decor view.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Polls followNext every 100 ms for up to 20 s, since the next screen opens only after the
	 * server answers. Returns null if nothing starts in that time.
	 */
	private static Activity nextScreen() throws Exception {
		Activity next = null;
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
			AppHarness.waitFor(() -> false, 100);
			next = AppHarness.followNext();
		}
		return next;
	}

	@Test
	public void weiboSignInOfANewAccountBindsAPhoneThenSignsInDirectly() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		AppHarness.waitFor(() -> false, 500);
		main.findViewById(R.id.tv_nickname).performClick();
		LoginActivity login = (LoginActivity) AppHarness.followNext();

		// the Weibo stand-in reports the sign-in cancelled
		login.findViewById(R.id.login_sina).performClick();
		// Clicking the Weibo button here ends in a cancelled sign-in, which must show the cancel
		// toast.
		assertTrue(toasted("微博授权取消"));

		// a sign-in whose account has no phone yet: the server asks for one, the app opens the bind screen
		Map<String, Object> weibo = new HashMap<>();
		weibo.put("token", "wb-token");
		weibo.put("uid", "wb-uid-1");
		// wb-uid-1 has no phone at the server yet. The same uid is used again below to sign in
		// directly once it is bound.
		login.weibo_callback(weibo);
		Activity bind = nextScreen();
		assertTrue(bind instanceof MyinfoModifyActivity);
		View screen = bind.getWindow().getDecorView();
		// the agreements come from the server
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(bind).contains("用户注册协议"), 20000));

		type(screen, R.id.edt_myinfo_mobile, "13911112222");
		screen.findViewById(R.id.btn_vercode).performClick();
		assertTrue(toasted("验证码已发送"));
		String code = server.smsCodeFor("13911112222");
		assertNotNull(code);
		type(screen, R.id.edt_myinfo_vercode, code);
		screen.findViewById(R.id.btn_myinfo_update).performClick();
		// A correct code is not enough: while the agreement box is unchecked, the save is refused
		// with the agreement toast.
		assertTrue(toasted("请同意注册协议"));
		((CheckBox) screen.findViewById(R.id.check_register)).setChecked(true);
		screen.findViewById(R.id.btn_myinfo_update).performClick();
		// a new phone: the server asks for a password, the screen shows the password step
		assertTrue(AppHarness.waitFor(() -> screen.findViewById(R.id.lin_bind_pwd).getVisibility() == View.VISIBLE, 20000));
		type(screen, R.id.edt_myinfo_bindpwd, "pass66");
		// The two passwords differ (pass66 and pass67), so the save is refused as incomplete and
		// the bind screen stays open.
		type(screen, R.id.edt_myinfo_bindpwd_re, "pass67");
		screen.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(toasted("信息填写不完整"));
		type(screen, R.id.edt_myinfo_bindpwd_re, "pass66");
		screen.findViewById(R.id.btn_myinfo_update).performClick();
		Activity bound = bind;
		assertTrue(AppHarness.waitFor(bound::isFinishing, 20000));
		// Binding also finishes the login screen that started the flow.
		assertTrue(login.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		String firstToken = Login.getInstance().getAccess_token();
		assertTrue(firstToken.length() > 0);

		// logged out, the same Weibo account signs in directly now (the Weibo SDK hands its answer to the app's listener)
		((View) bar.getTabBarItems().get(0)).performClick();
		((View) bar.getTabBarItems().get(4)).performClick();
		assertTrue(AppHarness.waitFor(() -> !main.getString(R.string.mine_login)
				.equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString()), 20000));
		main.findViewById(R.id.tv_nickname).performClick();
		Activity info = AppHarness.followNext();
		info.findViewById(R.id.btn_myinfo_logout).performClick();
		assertTrue(AppHarness.waitFor(info::isFinishing, 20000));
		// Carries an empty Bundle under "b", as the other directly built login screens in this
		// file do.
		Intent again = new Intent(main, LoginActivity.class).putExtra("b", new Bundle());
		LoginActivity login2 = org.robolectric.Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		Bundle answer = new Bundle();
		answer.putString("access_token", "wb-token");
		answer.putString("uid", "wb-uid-1");
		// AuthListener is an inner class of LoginActivity. It is built by reflection with login2
		// as its outer instance, and onComplete is called with access_token and uid to hand over
		// the Weibo answer.
		ReflectionHelpers.callConstructor(Class.forName(LoginActivity.class.getName() + "$AuthListener").asSubclass(WeiboAuthListener.class),
				ReflectionHelpers.ClassParameter.from(LoginActivity.class, login2)).onComplete(answer);
		assertTrue(AppHarness.waitFor(login2::isFinishing, 20000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		String secondToken = Login.getInstance().getAccess_token();
		// The direct sign-in must yield a token different from the one obtained by binding.
		assertTrue(!firstToken.equals(secondToken));

		// a new process: the start signs in again with the saved Weibo account
		Login.getInstance().setAccess_token(null);
		AppHarness.startToMain(MainActivity.class);
		assertTrue(AppHarness.waitFor(() -> {
			String t = Login.getInstance().getAccess_token();
			return t != null && !t.isEmpty() && !t.equals(secondToken);
		}, 20000));
	}

	@Test
	public void qqSignInBindsAnExistingPhoneWithTheCodeAlone() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("b", new Bundle());
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		Map<String, Object> qq = new HashMap<>();
		qq.put("token", "qq-token");
		qq.put("openid", "qq-openid-1");
		login.qq_callback(qq);
		Activity bind = nextScreen();
		assertTrue(bind instanceof MyinfoModifyActivity);
		View screen = bind.getWindow().getDecorView();
		// A seven-digit number is rejected with the wrong-number toast, before any code is sent.
		type(screen, R.id.edt_myinfo_mobile, "1380000");
		screen.findViewById(R.id.btn_vercode).performClick();
		assertTrue(toasted("手机号码有误!"));
		// 13800000000 already has an account, so after the code the bind goes through without the
		// password step.
		type(screen, R.id.edt_myinfo_mobile, "13800000000");
		screen.findViewById(R.id.btn_vercode).performClick();
		assertTrue(toasted("验证码已发送"));
		((CheckBox) screen.findViewById(R.id.check_register)).setChecked(true);
		type(screen, R.id.edt_myinfo_vercode, server.smsCodeFor("13800000000"));
		screen.findViewById(R.id.btn_myinfo_update).performClick();
		Activity bound = bind;
		assertTrue(AppHarness.waitFor(bound::isFinishing, 20000));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void weChatSignInHandsTheRequestToTheWeChatSdkAndClosesTheLogin() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("b", new Bundle());
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.login_wechat).performClick();
		// Tapping WeChat closes the login at once; the flow continues in WXEntryActivity.
		assertTrue(login.isFinishing());

		// WeChat answers with the sign-in's code, sent to the app's WXEntryActivity as the WeChat app sends it
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "wx-code-1";
		Bundle b = new Bundle();
		// The response is written into a Bundle through the SDK's toBundle, and the wx_token_key
		// entry is added to it.
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = login.getPackageName();
		args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
		args.bundle = b;
		// The test fails unless send reports success. followNext must then yield WXEntryActivity.
		assertTrue(MMessageActV2.send(org.robolectric.RuntimeEnvironment.getApplication(), args));
		Activity wx = AppHarness.followNext();
		assertTrue(wx instanceof WXEntryActivity);
		// an account with no phone yet: the server asks for one, the bind screen opens
		assertTrue(nextScreen() instanceof MyinfoModifyActivity);
		// WXEntryActivity has finished once the bind screen is open.
		assertTrue(wx.isFinishing());
	}
}
