/*
 * Supplies the page data to ExpressBrowserActivity from the intent. When fromandroid is true (the
 * default), the URL is wrapped in a WebPageInfo; otherwise the raw URL string is passed to
 * ExpressBundle.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;

import com.drarolia.metroshare.express.core.ExpressBrowserActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;

/**
 * H5 页面(无标题栏，返回键先后退网页)
 * extras: url, fromandroid(默认true)
 */
public class BrowserH5Activity extends ExpressBrowserActivity {

	@Override
	protected void initPageData() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		boolean fromandroid = intent.getBooleanExtra("fromandroid", true);
		if (fromandroid) {
			expressBundle = new ExpressBundle("", new WebPageInfo(url));
		} else {
			expressBundle = new ExpressBundle("", url);
		}
	}
}
