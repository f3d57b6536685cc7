package com.drarolia.metroshare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;

/**
 * 内部浏览器(资讯、广告、活动、订单等网页)
 * fromandroid=true: 应用自己的页面(.../android)，经 Express 容器加载；false: 第三方页面，直接加载
 */
public class BrowserFragment extends ExpressFragment {

	// 分享内容(打开页面前由调用方设置；sharetitle 为空不显示分享按钮，"gomain" 返回时回到首页)
	public static String sharetitle = "";
	public static String sharelinkurl = "";
	public static String sharetext = "";

	public String title = "";
	public String url = "";
	private boolean fromandroid = true;
	private boolean hidetop = false;

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		if (topBar != null) {
			topBar.setTitle(title);
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFromandroid(boolean fromandroid) {
		this.fromandroid = fromandroid;
	}

	public void setHidetop(boolean hidetop) {
		this.hidetop = hidetop;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The frame is built only once. Later calls return the same contentView, so url, title,
		// hidetop and fromandroid must be set before the first call.
		if (contentView == null) {
			View view = appView.getView();

			FrameLayout frame = new FrameLayout(mainActivity);
			frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			int topHeight = 0;
			if (!hidetop) {
				topHeight = UnitsUtils.dip2px(mainActivity, 45);
				String rightTitle = null;
				// "gomain" is tested before the non-empty check because it is itself non-empty and
				// would otherwise show the share button.
				if (sharetitle != null && sharetitle.equals("gomain")) {
					rightTitle = "gomain";
				} else if (sharetitle != null && sharetitle.length() > 0) {
					rightTitle = "share";
				}
				topBar = new TopBar(mainActivity, title, null, true, null, rightTitle);
				frame.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight));
			}

			if (view instanceof WebView) {
				webView = (WebView) view;
			}
			// The web view is moved down by topHeight both by position and by top margin. With
			// hidetop, topHeight stays 0 and the page fills the frame.
			view.setTop(topHeight);
			view.setY(topHeight);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, topHeight, 0, 0);
			frame.addView(view, params);
			if (topBar != null) {
				// The top bar was added before the web view, so it is brought back above it in
				// drawing order.
				topBar.bringToFront();
			}

			if (fromandroid) {
				initialize(new ExpressBundle("", new WebPageInfo(url)));
			} else {
				initialize(new ExpressBundle("", url));
			}
			// This runs only on the first creation. Use refresh() to load the page again.
			reloadURL();

			contentView = frame;
		}
		return contentView;
	}

	/**
	 * 重新加载当前页面
	 */
	public void refresh() {
		isLoadedUrl = false;
		reloadURL();
	}
}
