/*
 * Hosts an Express page in the web view that BaseActivity provides as appView. onCreate creates
 * the engines before registering the JavaScript bridge, reads the ExpressBundle from the intent,
 * then builds the layout and loads the bundle's URL last. The reads must come before the layout
 * because the layout depends on the bundle's title. When a title exists, a TopBar is overlaid and
 * the web view is pushed below it with a top margin. The overrides expose the bundle, its URL,
 * params and the engines to the rest of the framework.
 */
package com.drarolia.metroshare.express.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.drarolia.metroshare.express.core.ExpressConstants.ControllerType;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.ExpressEngine;
import com.drarolia.metroshare.express.core.engine.ExpressEngineImpl;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngine;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngineImpl;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.util.Map;
import java.util.UUID;

/**
 * Express Container for Android<br>
 *
 */
public class ExpressActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = ExpressActivity.class.getSimpleName();
	
	/**
	 * Activity上下文参数的key
	 */
	public static final String EXPRESS_BUNDLE = "expressBundle";
	
    /**
     * Reassigned in every onCreate, so it refers to the most recently created instance.
     */
    public static ExpressActivity instance	= null;				// Express.Android Activity静态变量
    
	/**
	 * A fresh random UUID per instance, returned by _id().
	 */
	protected final String _id = UUID.randomUUID().toString();	// Activity的id
	protected ExpressBundle expressBundle;
	/**
	 * Becomes false when the bundle's options fix the title, so page HTML should not replace it.
	 */
	private boolean canSettableTitleFromHtml = true;

	protected WebView webView;
	protected TopBar topBar;

    protected ExpressEngine expressEngine;
    protected ExpressJsEngine expressJsEngine;

    private String url = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        instance = this;

        expressEngine = new ExpressEngineImpl();
        expressJsEngine = new ExpressJsEngineImpl(this, this);

        // webview config
        View contentView = this.appView.getView();
		// Only a real WebView gets JavaScript and the bridge object registered under the name from
		// getJavascriptBridge.
		if(contentView !=null && contentView instanceof WebView) {
			webView = (WebView) contentView;
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(expressJsEngine.getJavascriptInterface(), expressJsEngine.getJavascriptBridge());
		}

		initPageData();
		initPageView();

		// Kept in a field so onResume can reload the same address; it is null when no bundle
		// arrived.
		url = expressBundle != null ? expressBundle.url : null;
		ExpressUtils.loadUrl(this, url);
	}

    @Override
    public void onResume(){
        super.onResume();
        // 这些页面返回时需要重新加载
        if( expressBundle != null && expressBundle.title != null && (expressBundle.title.indexOf("地址管理") > 0 || expressBundle.title.indexOf("订单确认") == 0)){
	        ExpressUtils.loadUrl(this, url);
        }
    }

    protected void initPageData() {
		// 从intent中获取expressBundle
		Intent intent = getIntent();
		if (intent != null) {
			ExpressBundle expressBundle = (ExpressBundle) intent.getSerializableExtra(EXPRESS_BUNDLE);
			if (expressBundle != null) {
				this.expressBundle = expressBundle;
				// 这种情况就是标题通过options固定下来
				if (expressBundle.options != null
						&& expressBundle.options.title != null) {
					// A title in options overrides the bundle title and also locks it against HTML
					// changes.
					this.expressBundle.title=this.expressBundle.options.title;
					canSettableTitleFromHtml = false;
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	protected void initPageView() {
		// Stays 0 when there is no title, so no bar is added and the content fills the window.
		int contentTop = 0;
		String title = null;
		if(expressBundle != null) {
			title = expressBundle.title;
		}
		if (title != null && title.length() > 0) {
			// 45 dp converted to pixels; on a density of 2.0 this gives 90 px.
			int titleHeight = UnitsUtils.dip2px(this, 45.0f);
            // One specific page title gets an extra "shopCartbtn" argument for its bar.
            if (title.equals("商品详情")) {
                topBar = new TopBar(this, title, null, isShowBackward(), null, "shopCartbtn");
            } else {
                topBar = new TopBar(this, title, null, isShowBackward(), null, null);
            }
			addContentView(topBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));
			topBar.bringToFront();
			contentTop = titleHeight;
		}

		View contentView = appView.getView();
		if(contentView != null && contentView instanceof WebView) {
			webView = (WebView) contentView;
			webView.setTop(contentTop);
		}else{
			contentView.setTop(contentTop);
		}

		// FrameLayout stacks children, so the top margin is what keeps the content from sitting
		// under the bar.
		FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(0, contentTop, 0, 0);
		contentView.setLayoutParams(lp);
	}

    @Override
	public void setTitle(String title) {
		// Creates a bundle when none exists so the new title is remembered even without an intent
		// bundle.
		if (expressBundle == null) expressBundle = new ExpressBundle();
		expressBundle.title = title;
		if (topBar != null) topBar.setTitle(title);
	}

	@Override
	public ControllerType getControllerType() {
		return ControllerType.ACTIVITY;
	}
	
	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public void back() {
		finish();
	}

	@Override
	public String getUrl() {
        return expressBundle != null ? expressBundle.url : null;
    }

	@Override
	public String getLaunchUrl() {
		return launchUrl;
	}

	@Override
	public Map<String, Object> getParams_2() {
        return expressBundle != null ? expressBundle.params : null;
    }

	@Override
	public ExpressBundle getExpressBundle() {
		return expressBundle;
	}

	@Override
	public void setExpressBundle(ExpressBundle expressBundle) {
		this.expressBundle = expressBundle;
	}

	/**
	 * Defaults to showing the back control unless options explicitly set showBackward.
	 */
	@Override
	public Boolean isShowBackward() {
        if(expressBundle != null && expressBundle.options != null && expressBundle.options.showBackward != null) {
            return expressBundle.options.showBackward;
        }
		return true;
	}

	@Override
	public boolean canSettableTitleFromHtml() {
		return canSettableTitleFromHtml;
	}

	@Override
	public ExpressEngine getEngine() {
		return expressEngine;
	}

	@Override
	public ExpressJsEngine getJsEngine() {
		return expressJsEngine;
	}

	@Override
	public String _id() {
		return _id;
	}
}
