/*
 * Receives the result of a WeChat login request and turns it into an app login. onCreate and
 * onNewIntent hand each incoming intent to the SDK, which calls back onReq or onResp. Only a
 * successful SendAuth response with a non-empty code starts the background login; every other path
 * closes the page. The login result then picks a toast or the binding screen, and the page
 * finishes in every case.
 */
package com.drarolia.metro.best.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyinfoModifyActivity;
import com.drarolia.metroshare.service.AccountService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信回调页面: 微信把登录授权结果(SendAuth.Resp)交给本页面, 用其 code 登录, 同微博、QQ登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the SDK cannot handle the launching intent, no callback will arrive, so the page
		// closes at once instead of staying open and empty.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery, because a reused instance
		// receives later callbacks here.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// All three checks must hold; a cancelled or denied response, or one with an empty code,
		// falls through to finish.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
				&& !TextUtils.isEmpty(((SendAuth.Resp) resp).code)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("code", ((SendAuth.Resp) resp).code);
			wechat_callback(map);
		} else {
			finish();
		}
	}

	private void wechat_callback(final Map<String, Object> callback_map) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Runs the network login off the main thread; the integer it returns decides the
				// next screen in onPostExecute.
				return AccountService.getInstance().doWechatLogin(callback_map, getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 0) {
					Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				} else if (result == 40006) {
					// 未绑定手机号: 去绑定(微信只交来授权 code)
					Intent intent = new Intent(getApplicationContext(), MyinfoModifyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("modifytype", "bind");
					bundle.putString("openid", callback_map.get("code").toString());
					// Source, target and targetID are passed on only when the login began from a
					// notice window, so the binding screen can continue to that target.
					if (LoginActivity.source.equals("noticeWindow")) {
						intent.putExtra("source", LoginActivity.source);
						intent.putExtra("target", LoginActivity.target);
						intent.putExtra("targetID", LoginActivity.targetID);
					}
					intent.putExtra("b", bundle);
					startActivity(intent);
				} else {
					Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
				// Reached after every branch, including the one that starts the binding screen.
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
