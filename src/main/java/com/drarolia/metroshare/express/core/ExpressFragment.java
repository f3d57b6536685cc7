/*
 * Shows a web page inside a fragment by wrapping appView's view in a FrameLayout, placed under a
 * TopBar or, when the title is exactly "search", under a 135 dp SearchBar. The expected order is:
 * initialize(bundle) first; then onCreate, which builds the engines and registers the JS bridge on
 * the WebView; then onCreateView, which builds the layout once and caches it; then onResume, which
 * loads the bundle URL through reloadURL only the first time. Helper methods show and dismiss
 * dialogs only while the hosting activity is not finishing.
 */
package com.drarolia.metroshare.express.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.ExpressEngine;
import com.drarolia.metroshare.express.core.engine.ExpressEngineImpl;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngine;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngineImpl;
import com.drarolia.metroshare.express.core.view.SearchBar;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

public class ExpressFragment extends BaseFragment {

	private static final String TAG = "ExpressFragment";
	
    protected final String _id = UUID.randomUUID().toString();

	protected ExpressBundle expressBundle = new ExpressBundle();
	protected TopBar topBar;
	protected WebView webView;
	
	protected ExpressEngine expressEngine;
	protected ExpressJsEngine expressJsEngine;
	 
	/**
	 * Set after the first load so that later onResume calls do not reload the page.
	 */
	protected boolean isLoadedUrl = false;
	protected  View contentView;
	private boolean canSettableTitleFromHtml = true;
	/**
	 * Filled from the bundle in onCreateView. A null or empty title removes the bar and sets the
	 * web view's offset to zero.
	 */
	private  String title = "";
	private Dialog messageDialog = null;
	private Dialog progressDialog = null;
	private Dialog quitDialog = null;
	/**
	 * Must run before onCreateView, because the layout is built from the title only once. A null
	 * bundle leaves the default empty one in place.
	 */
	public void initialize(ExpressBundle expressBundle) {
		// 输入封装 ExpressBundle 类型的数据
		if (expressBundle != null) {
			this.expressBundle = expressBundle;
			if (this.expressBundle.options != null && this.expressBundle.options.title != null) {
				this.expressBundle.title = this.expressBundle.options.title;
				canSettableTitleFromHtml = false;
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化业务对象
		this.expressEngine= new ExpressEngineImpl();
		// The engines are created here rather than in a constructor, so mainActivity must already
		// be available when onCreate runs.
		this.expressJsEngine = new ExpressJsEngineImpl(mainActivity, this);
		
		// 初始化 WebView
		View view = appView.getView();
		if (view != null && view instanceof WebView) {
			webView = (WebView) view;
			webView.getSettings().setJavaScriptEnabled(true);
 
			//注册JS接口
			webView.addJavascriptInterface(this.expressJsEngine.getJavascriptInterface(),
					this.expressJsEngine.getJavascriptBridge());
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The built frame is cached in contentView. Later calls return the same view, so a title
		// changed after the first build does not switch between the search bar and the top bar.
		if (contentView == null) {
	        View view = appView.getView();
	        FrameLayout frameLayout = new FrameLayout(mainActivity);
	        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams wvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			int barHeight = UnitsUtils.dip2px(mainActivity,(float) 45);//TopBar 高度
			// Starts at the bar height and drops to 0 only when there is no title.
			int padding = barHeight;
			// 初始化页面脚本参数
			if (expressBundle!= null)
				title = expressBundle.title;
			if(title !=null && title.length()>0){
				// Only the exact string "search" selects the 135 dp SearchBar. Any other non-empty
				// title gets a TopBar with that text.
				if(title.equals("search")){
					SearchBar searchbar = new SearchBar(mainActivity,inflater);
					frameLayout.addView(searchbar,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,UnitsUtils.dip2px(mainActivity,(float) 135)));
					searchbar.bringToFront();
				}else{
					//TopBar
					topBar = new TopBar(mainActivity, title, null, this.isShowBackward(), null, null);
					frameLayout.addView(topBar,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight));
					topBar.bringToFront();
				}
			}else{
				if(topBar !=null)
					frameLayout.removeView(topBar);
				padding = 0;
			}
			// Moves the view down by the offset. A non-WebView view also has its Y translation set
			// to the same value.
			if (view instanceof WebView) {
				webView = (WebView) view;
				webView.setTop(padding);
			}else {
				view.setTop(padding);
				view.setY(padding);
			}
			 // Applies the same margin at the top and the bottom. With a title, the web view is
			 // inset by the 45 dp bar height at both edges; without one, there is no inset.
			 wvLayoutParams.setMargins(0, padding, 0, padding);
			 //WebView
			 frameLayout.addView(view,wvLayoutParams);
			 contentView = frameLayout;
		}
		return contentView;
	}

	public void reloadURL() {
		// Loads only once, and only when the bundle exposes a non-null URL through getUrl(). A
		// null URL leaves isLoadedUrl false, so the next onResume tries again.
		if (!isLoadedUrl && expressBundle != null && expressBundle.getUrl() != null) {
            // 初始化页面
            ExpressUtils.loadUrl(this, expressBundle.getUrl());
			isLoadedUrl = true;
		}
	}

	@Override
	public void setTitle(String title) {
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
		return ExpressConstants.ControllerType.FRAGMENT;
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
	
	@Override
	public Boolean isShowBackward() {
		if (expressBundle != null && expressBundle.options != null && expressBundle.options.showBackward != null) { 
			return expressBundle.options.showBackward;
		}
		// Falls back to false here, unlike ExpressDialog, which shows the back arrow by default.
		return false; 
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

	public void changeTag() {
		
		
	}

	public void initData() {
		
		
	}

	public void setSiteName() {
		
		
	}
	
	
	@Override
	public String _id() {
		return _id;
	}
	
	
	protected void showQuitDialog() {
		showDialog(this.quitDialog);
	}
	
	protected void showMessageDialog(String message) {
		if (mainActivity != null && !mainActivity.isFinishing()) {
			// Sets the title and shows the dialog only when it is not already showing; a dialog
			// that is already visible keeps its earlier message.
			if (messageDialog != null && !messageDialog.isShowing()) {
				messageDialog.setTitle(message);
				messageDialog.show();
			}
		}
	}
	
	protected void showProgressDialog() {
		showDialog(this.progressDialog);
	}

	protected void dismissProgressDialog() {
		dismisDialog(progressDialog);
	}
	
	protected void showDialog(Dialog dialog) {
		// Skips the call when the activity is null or finishing, because Android rejects showing a
		// dialog whose activity window is going away.
		if (mainActivity != null && !mainActivity.isFinishing()) {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	protected void dismisDialog(Dialog dialog) {
		if (mainActivity != null && !mainActivity.isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Uses reflection to find "mShowing" declared on the direct superclass of the dialog's runtime
	 * class, then writes isClosed into it. If that superclass does not declare the field, the
	 * exception is caught and only its stack trace is printed.
	 */
	protected void resetDiologClickClose(DialogInterface dialogInterface,
			boolean isClosed) {
		try {
			if (dialogInterface != null) {
				Field field = dialogInterface.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// 通过反射设置对话框的 mShowing 变量
				field.set(dialogInterface, isClosed);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Runs after onCreateView, so the web view is already in the layout when the first load
		// starts. Later resumes are ignored once isLoadedUrl is true.
		this.reloadURL();
	}
	
}
