/*
 * Hosts a web page inside a fragment: the web view taken from the inherited appView sits in a
 * FrameLayout under an optional top bar, all configured by an ExpressBundle. Call initialize
 * before the view is built, since its title decides whether a top bar is created and whether HTML
 * page titles may replace it. onCreate builds the two engines and exposes the JS engine's
 * interface on the web view. onCreateView builds the layout once and caches it, and the first
 * onResume loads the bundle's URL.
 */
package com.drarolia.metroshare.express.core.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarolia.metroshare.express.core.BaseFragment;
import com.drarolia.metroshare.express.core.ExpressConstants;
import com.drarolia.metroshare.express.core.ExpressUtils;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.ExpressEngine;
import com.drarolia.metroshare.express.core.engine.ExpressEngineImpl;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngine;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngineImpl;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.Log;
import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.util.Map;
import java.util.UUID;

public class ExpressFragment extends BaseFragment {

    private static final String TAG = "ExpressFragment";

    /**
     * Random per instance, so every fragment gets its own identifier through _id().
     */
    protected final String _id = UUID.randomUUID().toString();

    /**
     * Starts as an empty bundle so the getters have something to read before initialize runs;
     * initialize(null) keeps this default.
     */
    protected ExpressBundle expressBundle = new ExpressBundle();

    protected TopBar topBar;

    protected WebView webView;

    protected ExpressEngine expressEngine;
    protected ExpressJsEngine expressJsEngine;

    private View contentView;

    /**
     * Makes onResume load the URL on the first resume only, so returning to the fragment does not
     * reload the page.
     */
    private boolean isLoadedUrl = false;
    /**
     * 是否可用来自html标题
     */
    private boolean canSettableTitleFromHtml = true;

    /**
     * Replaces the bundle and, when its options carry a title, copies that title into the bundle
     * and turns off titles coming from HTML, so a fixed title is not overwritten by the page.
     */
    public void initialize(final ExpressBundle expressBundle) {

        if (expressBundle != null) {
            this.expressBundle = expressBundle;
            if (expressBundle.options != null && expressBundle.options.title != null) {
                this.expressBundle.title = expressBundle.options.title;
                this.canSettableTitleFromHtml = false;
            }
        }

    }

    /**
     * The JS engine must exist before the interface is added, because both the interface object
     * and the bridge name come from it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Log.d(TAG, "ExpressFragment onCreate()...");

        super.onCreate(savedInstanceState);


        this.expressEngine = new ExpressEngineImpl();
        this.expressJsEngine = new ExpressJsEngineImpl(this.mainActivity, this);

        // If appView's view is not a WebView, webView stays null here and getWebView returns null.
        final View view = this.appView.getView();
        if (view != null && view instanceof WebView) {
            this.webView = (WebView) view;
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.addJavascriptInterface(this.expressJsEngine.getJavascriptInterface(), this.expressJsEngine.getJavascriptBridge());
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Log.d(TAG, "ExpressFragment onCreateView()...");

        // The layout is built only once and reused, so title or options changed after this point
        // reach the screen only through setTitle on an existing top bar.
        if (this.contentView == null) {

            final View view = this.appView.getView();

            final FrameLayout layout = new FrameLayout(this.mainActivity);
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // This height is reserved by the top margin below whether or not a top bar is shown,
            // so the web view is always pushed down by it.
            final int topBarHeight = UnitsUtils.dip2px(this.mainActivity, 45F);

            String title = null;
            if (this.expressBundle != null) {
                title = this.expressBundle.title;
            }
            // A null or empty title means no top bar is created.
            if (title != null && title.length() > 0) {

                this.topBar = new TopBar(this.mainActivity, title, null, isShowBackward(), null);

                final FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
                layout.addView(this.topBar, topBarParams);
                this.topBar.bringToFront();
            } else if (this.topBar != null) {

                layout.removeView(this.topBar);
            }

            if (view instanceof WebView) {
                this.webView = (WebView) view;
                this.webView.setTop(topBarHeight);
            } else if (this.webView != null) {
                this.webView.setTop(topBarHeight);
            }

            // The margin equals the bar height, so the web view starts just below the bar instead
            // of under it.
            param.setMargins(0, topBarHeight, 0, 0);
            layout.addView(view, param);

            this.contentView = layout;
        }

        return this.contentView;
    }

    @Override
    public void onResume() {

        Log.d(TAG, "ExpressFragment onResume()...");

        super.onResume();

        // The flag is set only after loadUrl returns, so if the bundle was set to null nothing is
        // loaded and the next resume tries again.
        if (!this.isLoadedUrl && this.expressBundle != null) {

            ExpressUtils.loadUrl(this, this.expressBundle.getUrl());

            this.isLoadedUrl = true;
        }

    }

    @Override
    public void back() {

    }

    /**
     * Creates a bundle if setExpressBundle(null) cleared it; the top bar is updated only when it
     * already exists and the title is non-empty, and no bar is created here.
     */
    @Override
    public void setTitle(final String title) {

        if (this.expressBundle == null) {
            this.expressBundle = new ExpressBundle();
        }

        this.expressBundle.title = title;
        if (this.topBar != null && title.length() > 0) {
            this.topBar.setTitle(title);
        }

    }

    @Override
    public ExpressConstants.ControllerType getControllerType() {
        return ExpressConstants.ControllerType.FRAGMENT;
    }

    @Override
    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public String getUrl() {
        // Returns null after setExpressBundle(null).
        return this.expressBundle != null ? this.expressBundle.url : null;
    }

    @Override
    public String getLaunchUrl() {
        return this.launchUrl;
    }

    @Override
    public Map<String, Object> getParams_2() {
        return (this.expressBundle != null) ? this.expressBundle.params : null;
    }

    @Override
    public ExpressBundle getExpressBundle() {
        return this.expressBundle;
    }

    /**
     * Accepts null; the getters then return null and isShowBackward returns false, while the
     * cached view and the HTML-title flag are left unchanged.
     */
    @Override
    public void setExpressBundle(final ExpressBundle expressBundle) {
        this.expressBundle = expressBundle;
    }

    /**
     * Any missing level (bundle, options or the flag itself) yields false.
     */
    @Override
    public Boolean isShowBackward() {

        if (this.expressBundle != null && this.expressBundle.options != null && this.expressBundle.options.showBackward != null) {
            return this.expressBundle.options.showBackward;
        }

        return false;
    }

    /**
     * False only after initialize received options with a title.
     */
    @Override
    public boolean canSettableTitleFromHtml() {
        return this.canSettableTitleFromHtml;
    }

    @Override
    public ExpressEngine getEngine() {
        return this.expressEngine;
    }

    @Override
    public ExpressJsEngine getJsEngine() {
        return this.expressJsEngine;
    }

    @Override
    public String _id() {
        return this._id;
    }

}
