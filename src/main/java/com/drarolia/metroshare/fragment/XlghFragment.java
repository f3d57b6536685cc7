/*
 * Route-planning tab: it stacks a station search bar above an embedded web page showing the line
 * map, with a location button laid over the page. The start and end stations live in shared
 * SystemConfig static fields (ids and names), which this fragment reads to build the map URL,
 * swaps, and passes on to the route activity. onCreateView builds the layout once and caches it,
 * and initTopsearch binds the edit fields there. initData later reloads the page when a location
 * or token change is flagged and refreshes the station names, so it relies on onCreateView having
 * run first.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.activity.XlAllLineActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.HomeLocationService;

public class XlghFragment extends ExpressFragment implements View.OnClickListener {

    ImageView img_location;
    public ImageView topbar_list; //线路图按钮
    public ImageView btn_exchange;//交换起点站和终点站按钮
    View topView,topserarch;
    String title;
    EditText edt_start_site; //查询起点
    EditText edt_end_site;//查询终点

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built only on the first call; later calls return the cached frame, so the
        // page is not reloaded just because the view is recreated.
        if (contentView == null) {
            View view = appView.getView();
            FrameLayout frameLayout = new FrameLayout(mainActivity);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            String result = "search";
            title = result;
            // The same height is used for the search bar and for both vertical margins of the web
            // content below.
            int topBarHeight = UnitsUtils.dip2px(mainActivity, 45f);
            topserarch = inflater.inflate(R.layout.top_search, container, false);
            frameLayout.addView(topserarch, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight));
            topserarch.bringToFront();
            initTopsearch();

            topView = inflater.inflate(R.layout.fragment_location, container, false);
            // The location overlay goes onto the web view itself, not the outer frame, so it sits
            // over the page content.
            webView.addView(topView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            img_location = (ImageView) topView.findViewById(R.id.img_location);
            img_location.setOnClickListener(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Top and bottom margins equal to the bar height keep the web content from being
            // hidden under the search bar.
            params.setMargins(0, topBarHeight, 0, topBarHeight);
            frameLayout.addView(view, params);
            loadhomepage();
            contentView = frameLayout;
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_location: {
                if (AndroidTools.netWorkAvailable(mainActivity)) {
                    SystemConfig.serviceIntentHome = new Intent(mainActivity, HomeLocationService.class);
                    SystemConfig.serviceIntentHome.putExtra("source", "1");
                    mainActivity.startService(SystemConfig.serviceIntentHome);
                    Waiter.alertErrorMessage("定位中,请稍后...", mainActivity);
                }
            }
            break;
        }
    }

    /**
     * 加载线路图
     */
    private void loadhomepage() {
        if (AndroidTools.netWorkAvailable(mainActivity)) {
            // Without a network the else branch only records the error page bundle and does not
            // call reloadURL.
            String url = SystemConfig.getURL("map") + "?cityCode=" + SystemConfig.CITYCODE;
            // The location flag is consumed once: it is cleared below, so the next load uses the
            // home start and end ids instead.
            if (ExpressTabActivity.xlghfromlocation) {
                if (SystemConfig.location != null && SystemConfig.location.length() > 0) {
                    if (SystemConfig.currentStationID.length() > 0) {
                        url += "&ssid=" + SystemConfig.currentStationID;
                    }
                }
                ExpressTabActivity.xlghfromlocation = false;
            } else {
                // The end id is appended before the start id; for example, with homeesid "B" and
                // homessid "A" the URL ends in "&esid=B&ssid=A", and an empty id is left out.
                if (SystemConfig.homeesid.length() > 0) {
                    url += "&esid=" + SystemConfig.homeesid;
                }
                if (SystemConfig.homessid.length() > 0) {
                    url += "&ssid=" + SystemConfig.homessid;
                }
            }
            initialize(new ExpressBundle("", new WebPageInfo(url)));
            reloadURL();
        } else {
            expressBundle = new ExpressBundle("", "neterror_refresh.html");
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The token flag is cleared and isLoadedUrl reset before loading so that loadhomepage
        // starts a fresh page load.
        if ((SystemConfig.location != null && SystemConfig.location.length() > 0) || SystemConfig.tokenchange_xlgh) {
            SystemConfig.tokenchange_xlgh = false;
            isLoadedUrl = false;
            loadhomepage();
        }
        setSiteName();
    }

    void initTopsearch() {
        topbar_list = (ImageView) topserarch.findViewById(R.id.topbar_list);
        btn_exchange = (ImageView) topserarch.findViewById(R.id.btn_exchange);
        topbar_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, XlAllLineActivity.class);
                // The line list reuses the start-site request code, so its result is handled like
                // a start station choice.
                mainActivity.startActivityForResult(intent, SystemConfig.RESULT_SITE_START);
            }
        });
        btn_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //界面交换
                String siteName = SystemConfig.homesname;
                SystemConfig.homesname = SystemConfig.homeename;
                SystemConfig.homeename = siteName;
                edt_start_site.setText(SystemConfig.homesname);
                edt_end_site.setText(SystemConfig.homeename);

                //数据id交换
                String ssid = SystemConfig.homessid;
                SystemConfig.homessid = SystemConfig.homeesid;
                SystemConfig.homeesid = ssid;
            }
        });

        edt_start_site = (EditText) topserarch.findViewById(R.id.edt_start_site);
        edt_end_site = (EditText) topserarch.findViewById(R.id.edt_end_site);
        // The fields start empty; the stored names are filled in later by setSiteName from
        // initData.
        edt_start_site.setText("");
        edt_end_site.setText("");
        edt_start_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, SubwayBaseActivity.class);
                intent.putExtra("target", SystemConfig.SEARCH_FRAGMENT);
                // The resultcode extra matches the request code, so the search screen's result
                // tells whether the start or the end station was chosen.
                intent.putExtra("resultcode", SystemConfig.RESULT_SITE_START);
                mainActivity.startActivityForResult(intent, SystemConfig.RESULT_SITE_START);
            }

        });
        edt_end_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, SubwayBaseActivity.class);
                intent.putExtra("target", SystemConfig.SEARCH_FRAGMENT);
                intent.putExtra("resultcode", SystemConfig.RESULT_SITE_END);
                mainActivity.startActivityForResult(intent, SystemConfig.RESULT_SITE_END);
            }
        });
        ImageView btn_chaxun = (ImageView) topserarch.findViewById(R.id.btn_chaxun);
        btn_chaxun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query runs only when both ids are set; if either is empty, tapping does
                // nothing and shows no message.
                if (SystemConfig.homessid.length() > 0 && SystemConfig.homeesid.length() > 0) {
                    if (SystemConfig.homessid.equals(SystemConfig.homeesid)) {
                        Waiter.alertErrorMessage("请选择不同的起点和终点", mainActivity);
                    } else {
                        Intent intent = new Intent(mainActivity, XianluActivity.class);
                        intent.putExtra("ssid", SystemConfig.homessid);
                        intent.putExtra("esid", SystemConfig.homeesid);
                        mainActivity.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void setSiteName() {
        //开始站点名
        edt_start_site.setText(SystemConfig.homesname);
        //结束站点名
        edt_end_site.setText(SystemConfig.homeename);
    }
}
