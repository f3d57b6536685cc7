/*
 * Shows a web page in an in-app WebView. The address comes from the starting intent's "url" extra,
 * and the top bar shows whatever title the page reports. The back button closes the screen.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;

public class ScanViewAcitvity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout topbar_back;
	private TextView topbar_title;
	private WebView webview ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanview);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		webview = (WebView)this.findViewById(R.id.webview);
		topbar_back = (LinearLayout) this.findViewById(R.id.topbar_back);
		topbar_title = (TextView)this.findViewById(R.id.topbar_title);
		topbar_back.setOnClickListener(this);
		webview.loadUrl(url);
		// Replaces the top-bar text each time the page reports its title, so the "title" extra
		// read above is never what gets shown.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				topbar_title.setText(title);
			}
		};
		webview.setWebChromeClient(wvcc);
		WebViewClient wvc = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webview.loadUrl(url);
				return true;
			}
		};
		webview.setWebViewClient(wvc);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbar_back:
				finish();
				break;
		}
	}
}
