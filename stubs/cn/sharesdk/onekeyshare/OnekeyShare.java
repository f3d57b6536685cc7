// Stand-in for ShareSDK's OnekeyShare (not served by any registry): sharing is not rebuilt; the content is kept and show() does nothing visible.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
	}
}
