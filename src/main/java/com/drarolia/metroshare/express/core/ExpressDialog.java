/*
 * Hosts a web page in a dialog styled by R.style.ExpressDialog, with a 45 dp top bar over the view
 * taken from appView. The constructor stores the ExpressBundle and creates the engine and JS
 * engine. onCreate then enables JavaScript on that view when it is a WebView, registers the JS
 * engine's interface under its bridge name, builds the top bar and loads the bundle's URL. So the
 * bundle has to be in place before the dialog is created. Both back() and the bar's back action
 * dismiss the dialog.
 */
package com.drarolia.metroshare.express.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.ExpressEngine;
import com.drarolia.metroshare.express.core.engine.ExpressEngineImpl;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngine;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngineImpl;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.util.Map;
import java.util.UUID;

public class ExpressDialog extends BaseDialog {

	private static final String TAG = "ExpressDialog";
	
    /**
     * A new random UUID for each instance, returned unchanged by _id().
     */
    protected final String _id = UUID.randomUUID().toString();

	/**
	 * Starts as an empty bundle so the getters have something to read if the constructor receives
	 * null. setExpressBundle can still store null, which is why the getters check for it.
	 */
	protected ExpressBundle expressBundle = new ExpressBundle();
	protected TopBar topBar;
	protected WebView webView;

	protected ExpressEngine expressEngine;
	protected ExpressJsEngine expressJsEngine;

	/**
	 * Cleared by initPageData when the options supply a title, so the options title wins over any
	 * title the page reports.
	 */
	private boolean canSettableTitleFromHtml = true;
	
	public ExpressDialog(Activity activity, ExpressBundle expressBundle) {
		super(activity, R.style.ExpressDialog);

		// Set before initPageData and the engines are built, because initPageView later creates
		// the TopBar with this activity.
		this.activity = activity;
		
		// 输入封装 ExpressBundle 类型的数据
		initPageData(expressBundle);
		
		// 初始化业务对象
		this.expressEngine= new ExpressEngineImpl();
		// The JS engine receives this dialog as its host. It is built in the constructor so that
		// it exists when onCreate registers its interface.
		this.expressJsEngine = new ExpressJsEngineImpl(activity, this);
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // ADJUST_PAN pans the window rather than resizing it when the keyboard opens, and
		 // STATE_HIDDEN keeps the keyboard closed when the dialog appears.
		 this.getWindow().setSoftInputMode(
	               android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
	                       | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// 初始化 WebView
		View view = appView.getView();
		// Only a WebView gets JavaScript and the bridge. Any other view is still padded in
		// initPageView but gets neither.
		if (view != null && view instanceof WebView) {
			webView = (WebView) view;
			webView.getSettings().setJavaScriptEnabled(true);
 
			//注册JS接口
			webView.addJavascriptInterface(this.expressJsEngine.getJavascriptInterface(),
					this.expressJsEngine.getJavascriptBridge());
		}

		// 初始化页面 View
		initPageView();

		// 初始化页面
		ExpressUtils.loadUrl(this, expressBundle != null ? expressBundle.url : null);
	}

	/**
	 * 输入封装 ExpressBundle 类型的数据
	 * @param expressBundle
	 */
	private void initPageData(ExpressBundle expressBundle) {
		if (expressBundle != null) {
			this.expressBundle = expressBundle;
			// options.title overrides the bundle's title. For example, options.title "Help" with
			// title "Loading" gives a bar reading "Help", and HTML titles are then refused.
			if (this.expressBundle.options != null && this.expressBundle.options.title != null) {
				this.expressBundle.title = this.expressBundle.options.title;
				canSettableTitleFromHtml = false;
			}
		}
	}

	/**
	 * 初始化页面 View
	 */
	protected void initPageView() {
		// The 45 dp converted by UnitsUtils serves both as the bar height and as the web view's
		// top padding, so the page content starts below the bar.
		int topPadding = UnitsUtils.dip2px(activity,(float) 45); //TopBar 高度
		// 初始化 TopBar
		String title = expressBundle != null ? expressBundle.title : null;
		// The back arrow follows isShowBackward, which defaults to true in this class.
		topBar = new TopBar(activity, title, null, this.isShowBackward(), null, null);
		addContentView(topBar,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topPadding));
		topBar.setOnTopBarEventListener(new TopBar.OnTopBarEventListener() {
			@Override
			public void onBackAction(View view) {
				dismiss();
			}
		});
		// Raises the bar above its siblings so the content added earlier does not cover it.
		topBar.bringToFront();
		
		// 设置 WebView 顶部边距
		View view = appView.getView();
		if (view instanceof WebView) {
			webView = (WebView) view;
			webView.setPadding(0, topPadding, 0, 0);
		}else{
			view.setPadding(0, topPadding, 0, 0);
		}
	}


	@Override
	public void setTitle(String title) {
		// Recreates the bundle if setExpressBundle stored null. The bar only updates once onCreate
		// has built it; a title set before that is kept in the bundle and used when the bar is
		// created.
		if (expressBundle == null) {
			expressBundle = new ExpressBundle();
		}
		expressBundle.title = title;
		if (topBar != null) {
			topBar.setTitle(title);
		}
	}
	
	
	@Override
	public ExpressConstants.ControllerType getControllerType() {
		return ExpressConstants.ControllerType.DIALOG;
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	/* (non-Javadoc)
	 * @see com.drarolia.metroshare.express.core.Express#back()
	 */
	@Override
	public void back(){
		dismiss();
	}

	@Override
	public String getUrl() {
		return expressBundle != null ? expressBundle.url : null;
	}


	@Override
	public String getLaunchUrl() {
		// Returns the inherited launchUrl field, which can differ from getUrl(), since getUrl()
		// reads the bundle.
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
	
	@Override
	public Boolean isShowBackward() {
		// Falls back to true here, whereas ExpressFragment falls back to false.
		if (expressBundle != null && expressBundle.options != null && expressBundle.options.showBackward != null) {
			return expressBundle.options.showBackward;
		}
		return true;
	}

	@Override
	public boolean canSettableTitleFromHtml() {
		return canSettableTitleFromHtml;
	}

	/* (non-Javadoc)
	 * @see com.drarolia.metroshare.express.core.Express#getEngine()
	 */
	@Override
	public ExpressEngine getEngine() {
		return expressEngine;
	}

	/* (non-Javadoc)
	 * @see com.drarolia.metroshare.express.core.Express#getJsEngine()
	 */
	@Override
	public ExpressJsEngine getJsEngine() {
		return expressJsEngine;
	}

	@Override
	public String _id() {
		return _id;
	}

}
