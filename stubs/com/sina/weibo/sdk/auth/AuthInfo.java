// Stand-in for the Weibo SDK (not served by any registry): the app's Weibo key, redirect url and scope (not kept).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
