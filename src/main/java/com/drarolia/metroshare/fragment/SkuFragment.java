/*
 * Shows a product detail page in the fragment's inherited web view, with a transparent top bar
 * laid over the top of the page whose back, cart and share buttons are handled in onClick. The
 * cart button opens the cart when an access token exists; otherwise it opens login and records
 * fromLogin and loginsource, so that onResume can open the cart once a token appears. Sharing
 * turns the page URL into a share URL and builds a share title, using any price found in
 * shareDesc. onResume also refreshes the cart icon from SystemConfig.shopcartnum. The url field
 * must be set before onCreateView, and shareImg and shareDesc before sharing.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.ShopCartActivity;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.rounded.RoundedImageView;

/**
 * 商品详情
 */
public class SkuFragment extends ExpressFragment implements View.OnClickListener {

    /**
     * onCreateView overwrites this with the fixed page heading, so a value set through setTitle
     * beforehand is lost.
     */
    public String title = "";
    /**
     * Read by onCreateView to build the WebPageInfo and by the share button, so it has to be set
     * before the view is created.
     */
    public String url = "";

    public String shareImg = "";

    /**
     * Share text. When the page is not a promotion, the piece after its last ￥ sign becomes the
     * price in the share title.
     */
    public String shareDesc = "";

    public int num = 0;

    public ImageView img_cart;

    public ImageView img_share;

    public TextView tv_my_orders;
    public RoundedImageView mg_my_head;


    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public TextView tv_nickname;
    public TextView tv_point;

    View topView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree is built only once and cached in contentView, so later calls return the
        // same frame without reloading the page.
        if (contentView == null) {
            View webView = appView.getView();

            FrameLayout frame = new FrameLayout(mainActivity);
            frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            title = "商品详情";

            int top_height = UnitsUtils.dip2px(mainActivity, 60);

            //初始化一个topView
            View topView = inflater.inflate(R.layout.topbar_sku, container, false);
            img_cart = (ImageView) topView.findViewById(R.id.img_shopcart);

            img_share = (ImageView) topView.findViewById(R.id.img_share);

            topView.setBackgroundResource(R.drawable.transparent_background);

            LinearLayout topbar_back = (LinearLayout) topView.findViewById(R.id.topbar_back);
            topbar_back.setOnClickListener(this);
            img_cart.setOnClickListener(this);
            img_share.setOnClickListener(this);


            FrameLayout.LayoutParams params_web = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params_web.setMargins(0, 0, 0, 0);
            // The web view is added first and fills the frame. The top bar is added after it with
            // a fixed height, so it draws over the top of the page instead of pushing it down.
            frame.addView(webView, params_web);

            FrameLayout.LayoutParams params_top = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, top_height);
            frame.addView(topView, params_top);
            topView.bringToFront();

            //最后初始化我们的内部的webView
            initialize(new ExpressBundle("", new WebPageInfo(getUrl())));
            reloadURL();

            contentView = frame;
        }
        return contentView;
    }

    private boolean fromLogin = false;
    String loginsource = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_shopcart:
                // The user counts as logged out when there is no Login instance or its token is
                // null or empty.
                if (Login.getInstance() == null || Login.getInstance().getAccess_token() == null || Login.getInstance().getAccess_token().equals("")) {
                    // Marks a pending cart visit. onResume opens the cart when the user comes back
                    // with a token.
                    fromLogin = true;
                    loginsource = "shopcart";
                    Intent intent_login = new Intent(mainActivity, LoginActivity.class);
                    Bundle bundle2 = new Bundle();
                    intent_login.putExtra("b", bundle2);
                    intent_login.putExtra("source", "sku");
                    mainActivity.startActivity(intent_login);
                } else {
                    Intent intent_shopcart = new Intent(mainActivity, ShopCartActivity.class);
                    mainActivity.startActivity(intent_shopcart);
                }
                break;
            case R.id.topbar_back:
                mainActivity.finish();
                break;
            case R.id.img_share:
                // Every "android" in the page URL becomes "share", and tid is appended when the
                // URL has no "tid" yet. For example "/android/item?id=5" becomes
                // "/share/item?id=5&tid=<TID>&", and "/android/item" becomes
                // "/share/item?&tid=<TID>&".
                String url = this.getUrl().replace("android", "share");
                if (!url.contains("tid")) {
                    if (!url.contains("?")) {
                        url += "?";
                    }
                    url += "&tid=" + SystemConfig.TID + "&";
                }

                String share_title = "优质好货限时秒，尽在最地铁最货秒杀！";
                String share_content = "";
                if (getUrl().contains("promotionID")) {
                    share_title = "优质好货限时秒，尽在最地铁最货秒杀！";
                    share_content = this.getShareDesc();
                } else {
                    share_title = "优质好货尽在最地铁，淘货新选择！";
                    share_content = this.getShareDesc();
                    // For example, "Tea ￥12.5" splits into "Tea " and "12.5", so 12.5 goes into
                    // the title. With no ￥, or only a trailing one (split drops trailing empty
                    // strings), one piece remains and the generic title is kept.
                    String[] ss = share_content.split("￥");
                    if (ss.length > 1) {
                        share_title = "优质好货仅需" + ss[ss.length - 1] + "元，淘货新选择！";
                    }
                }

                Waiter.showShare(mainActivity, share_title, url, share_content, shareImg, "");
                break;
            default:
                break;
        }
    }

    /**
     * Chooses between two cart icons depending on whether shopcartnum is positive. Because it runs
     * on every resume, the icon catches up after returning from the cart or login.
     */
    private void setshopcartnum() {
        if (SystemConfig.shopcartnum > 0) {
            img_cart.setImageResource(R.drawable.gwc_icon_g1);
        } else {
            img_cart.setImageResource(R.drawable.gwc_icon_g);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        this.setshopcartnum();
        // The flag is cleared in both branches, so a return from login triggers at most one cart
        // opening, and only if a token now exists.
        if (fromLogin) {
            if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
                fromLogin = false;
                if (loginsource.equals("shopcart")) {
                    Intent intent_shopcart = new Intent(mainActivity, ShopCartActivity.class);
                    mainActivity.startActivity(intent_shopcart);
                }
            } else {
                fromLogin = false;
            }
        }
    }

}
