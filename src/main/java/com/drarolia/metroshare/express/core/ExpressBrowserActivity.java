/*
 * Runs ExpressActivity as a plain browser page: the parent's layout step is replaced, so no title
 * bar is added and no top margin is set. The back key and back() walk the web view's history
 * before finishing the activity.
 */
package com.drarolia.metroshare.express.core;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.drarolia.metroshare.express.core.ExpressConstants.ControllerType;

/**
 * 以浏览器方式显示Express窗口
 */
public class ExpressBrowserActivity extends ExpressActivity {
	@SuppressWarnings("unused")
	private static final String TAG = ExpressBrowserActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initPageView() {
		// This replaces the parent's layout step entirely, so the web view keeps its default
		// position.
		if(topBar!=null) topBar.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed here: it steps back in web history when possible and closes the
        // activity only when no history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	if (getWebView().canGoBack()) {
        		getWebView().goBack();
			}else{
				finish();
			}
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public ControllerType getControllerType() {
		return ControllerType.BROWSER;
	}

	@Override
	public void back() {
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			super.back();
		}
	}
}
