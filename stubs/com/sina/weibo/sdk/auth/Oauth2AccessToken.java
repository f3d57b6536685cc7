// Stand-in for the Weibo SDK (not served by any registry): an access token read from a sign-in result bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "";
	private String uid = "";

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (bundle != null) {
			accessToken.token = bundle.getString("access_token", "");
			accessToken.uid = bundle.getString("uid", "");
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token);
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}
}
