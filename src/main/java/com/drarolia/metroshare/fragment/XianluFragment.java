/*
 * Shows a planned metro route between two stations as a stacked screen: a map or web view sits
 * under a route detail panel, with a header bar on top. Route data either arrives through
 * setBusList before the view is built, or is fetched by getBusList from ssid and esid. Once a
 * route is present, initdata fills the header totals, the line-colored station strip and the list
 * of transfer and passing stations. Static state on BusList and SystemConfig holds the route
 * chosen for arrival reminders, its station name array and the remind line id; onClick,
 * stationRemind, stationRemindClose and showDialog all read and write it. The favorite state lives
 * in iscollect, which checkCollecLine and collectRoute update, and fromLogin lets onResume retry
 * collecting after the login screen.
 */
package com.drarolia.metroshare.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.Segment;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.dialog.NormalDialog;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.CustomView;
import com.drarolia.metroshare.service.MapService;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.RemindService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for share, back, favorite and reminder controls, so
 * onClick picks the action by view id.
 */
public class XianluFragment extends ExpressFragment implements View.OnClickListener {

    /**
     * Read in onCreateView only, to get the default display height.
     */
    WindowManager wm;
    /**
     * Full-size frame params whose top margin is the display height minus 170 dp, computed in
     * onCreateView.
     */
    FrameLayout.LayoutParams lpt_detail;
    // 路线数据
    private BusList busList;
    /**
     * Found inside mainView_target by id; the map or web view itself is mainView.
     */
    View mainView_detail;
    View mainView;
    /**
     * Inflated from the target layout; it holds the totals, the exchange head badges and the
     * custom view, and it is stacked above mainView.
     */
    View mainView_target;
    TextView tv_start_site, tv_end_site, tv_expensetime, tv_sitecount, tv_transcount, tv_expense, tv_alllength,
            tv_exchangehead_color, tv_exchangehead_startline, tv_startname, tv_endname,
            tv_startname_fangxiang, tv_tixing, tv_tixingnotice, current_site_start, current_site_end;
    LinearLayout lin_exchange_head, lin_middle_site, lin_tixing, lin_xian;
    LayoutInflater inflater;
    ViewGroup container;
    TextView line_start, line_end;
    ImageView btn_collect, img_tixing;
    /**
     * Mirrors the favorite icon. It becomes true when checkCollecLine or collectRoute gets code 0,
     * becomes false on code 2, and is sent unchanged in the collect request.
     */
    Boolean iscollect = false;
    LinearLayout topbar_back;
    /**
     * Start and end station ids. getBusList uses them as query parameters, and both load paths
     * copy them onto the route's start and end POIs, replacing whatever sid the route carried.
     */
    public String ssid;
    public String esid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getEsid() {
        return esid;
    }

    public void setEsid(String esid) {
        this.esid = esid;
    }

    /**
     * Only has an effect if called before the first onCreateView, because the view is built once
     * and later calls do not redraw it.
     */
    public void setBusList(BusList busList) {
        this.busList = busList;
    }

    /**
     * Builds the whole screen once and caches it in contentView. Later calls return the same view,
     * so initdata never appends its rows a second time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == contentView) {
            mainView = appView.getView();
            mainView_target = inflater.inflate(R.layout.fragment_xianlu_target,
                    container, false);
            this.inflater = inflater;
            this.container = container;
            FrameLayout show = new FrameLayout(mainActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            show.setLayoutParams(params);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The 45 dp title bar height in pixels; the map view is pushed down by this amount so
            // the header does not cover it.
            int titlemagirnheight = UnitsUtils.dip2px(mainActivity, 45);
            //路线详情
            View xianlucontent = inflater.inflate(R.layout.fragment_xianlu, container, false);
            xianlucontent.bringToFront();
            // A WebView is also kept in the inherited webView field. Any other view is shifted
            // both by its top edge and by its Y translation.
            if (mainView instanceof WebView) {
                webView = (WebView) mainView;
                webView.setTop(titlemagirnheight);
            } else {
                mainView.setTop(titlemagirnheight);
                mainView.setY(titlemagirnheight);
            }
            // 自定义View
            CustomView customview = (CustomView) (mainView_target.findViewById(R.id.customview));
            mainView_detail = mainView_target.findViewById(R.id.mainView_detail);
            tv_start_site = (TextView) xianlucontent.findViewById(R.id.tv_start_site);
            tv_end_site = (TextView) xianlucontent.findViewById(R.id.tv_end_site);
            tv_expensetime = (TextView) mainView_target.findViewById(R.id.tv_expensetime);
            tv_sitecount = (TextView) mainView_target.findViewById(R.id.tv_sitecount);
            tv_transcount = (TextView) mainView_target.findViewById(R.id.tv_transcount);
            tv_expense = (TextView) mainView_target.findViewById(R.id.tv_expense);
            tv_alllength = (TextView) mainView_target.findViewById(R.id.tv_alllength);
            lin_exchange_head = (LinearLayout) mainView_target.findViewById(R.id.lin_exchange_head);
            tv_exchangehead_color = (TextView) mainView_target.findViewById(R.id.tv_exchangehead_color);
            tv_exchangehead_startline = (TextView) mainView_target.findViewById(R.id.tv_exchangehead_startline);
            btn_collect = (ImageView) xianlucontent.findViewById(R.id.btn_collect);

            ImageView btn_share = (ImageView) xianlucontent.findViewById(R.id.share);
            btn_share.setOnClickListener(this);

            wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
            // Converts the display height to dp and subtracts 170, then converts back for the top
            // margin. For example, 1920 px that converts to 640 dp gives 470 dp.
            int phoneHeight = (AppTools.px2dip(mainActivity,
                    wm.getDefaultDisplay().getHeight()) - 85 - 85);
            lpt_detail = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lpt_detail.setMargins(0, AppTools.dip2px(mainActivity, phoneHeight), 0, 0);
            // 返回按钮
            topbar_back = (LinearLayout) xianlucontent.findViewById(R.id.topbar_back);
            topbar_back.setOnClickListener(this);
            btn_collect.setOnClickListener(this);
            // The map gets the title height as its top margin, so it starts right under the header
            // bar.
            fl.setMargins(0, titlemagirnheight, 0, 0);
            // FrameLayout draws later children above earlier ones. Adding the map first, the
            // target layout second and the header last sets that stacking, and reordering these
            // calls would hide the header or the details.
            show.addView(mainView, fl);
            RelativeLayout.LayoutParams fl1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // RelativeLayout params are passed to a FrameLayout parent here; both are MATCH_PARENT
            // in each direction.
            show.addView(mainView_target, fl1);
            // The header only wraps its content in height, so the layers below it stay visible.
            FrameLayout.LayoutParams detailparams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            show.addView(xianlucontent, detailparams);
            contentView = show;
            // These lookups run on the assembled tree, after all three layouts are added. An id
            // found here can therefore live in any of them.
            lin_xian = (LinearLayout) contentView.findViewById(R.id.lin_xian);
            lin_middle_site = (LinearLayout) contentView.findViewById(R.id.lin_middle_site);
            line_start = (TextView) contentView.findViewById(R.id.line_start);
            line_end = (TextView) contentView.findViewById(R.id.line_end);
            current_site_start = (TextView) contentView.findViewById(R.id.current_site_start);
            current_site_end = (TextView) contentView.findViewById(R.id.current_site_end);
            tv_startname = (TextView) contentView.findViewById(R.id.tv_startname);
            tv_endname = (TextView) contentView.findViewById(R.id.tv_endname);
            tv_startname_fangxiang = (TextView) contentView.findViewById(R.id.tv_startname_fangxiang);
            lin_tixing = (LinearLayout) contentView.findViewById(R.id.lin_tixing);
            tv_tixingnotice = (TextView) contentView.findViewById(R.id.tv_tixingnotice);
            lin_tixing.setOnClickListener(this);
            tv_tixing = (TextView) contentView.findViewById(R.id.tv_tixing);
            img_tixing = (ImageView) contentView.findViewById(R.id.img_tixing);

            // Without a preset route the data loads asynchronously and initdata runs in the
            // callback. A preset route whose start POI has no name leaves the panel unfilled, with
            // no message.
            if (busList == null) {
                getBusList();
            } else {
                if (busList.getSpoi() != null && busList.getSpoi().getName() != null) {
                    // Overwriting both sids makes reminder matching, sharing and collecting use
                    // the ids this screen was opened with.
                    busList.getSpoi().setSid(getSsid());
                    busList.getEpoi().setSid(getEsid());
                    initdata();
                    // The favorite state is checked only when a non-empty access token exists.
                    // Otherwise the icon keeps its layout default.
                    if (Login.getInstance().getAccess_token() != null
                            && Login.getInstance().getAccess_token().length() > 0) {
                        checkCollecLine();
                    }
                }
            }
        }
        return contentView;
    }

    /**
     * Walks the segments once, in order. It fills the first-segment header, the last-segment end
     * marker, three transfer views per later segment, and colored connectors plus names for
     * passing stations. It then writes the totals and the reminder button state. Each call appends
     * rows, so it must run once per built view.
     */
    private void initdata() {
        // Rebuilt here from scratch because stationRemind sends this string to the server.
        transferStationNames = "";
        int stationcount = 0;
        // A one-segment route enters both the start and the end branch with i equal to 0 and adds
        // no transfer views.
        ArrayList<Segment> segmentlist = busList.getSegmentlist();
        for (int i = 0; i < segmentlist.size(); i++) {
            Segment segment = segmentlist.get(i);
            // ->起点
            if (i == 0) {
                // mutate gives this view its own drawable state, so recoloring it does not recolor
                // other views that share the same background resource.
                GradientDrawable circle = (GradientDrawable) tv_exchangehead_color.getBackground().mutate();
                // Colors arrive without the hash sign; a value such as E4002B becomes #E4002B.
                // parseColor throws IllegalArgumentException on text it cannot parse.
                circle.setColor(Color.parseColor("#" + segment.getColor()));
                // Removes a fixed word from the line key name to get the short badge label.
                tv_exchangehead_startline.setText(segment.getBus_key_name().replace("地铁", ""));
                line_start.setText(segment.getMetro_line());
                // 当前站点是否在起始站点
                if (SystemConfig.currentStation.equals(segment.getStartname())) {
                    current_site_start.setVisibility(View.VISIBLE);
                }
                circle = (GradientDrawable) line_start.getBackground().mutate();
                circle.setColor(Color.parseColor("#" + segment.getColor()));
                tv_startname.setText(segment.getStartname());
                tv_startname_fangxiang.setText(segment.getBusname());
            }
            // ->终点
            if (i == segmentlist.size() - 1) {
                line_end.setText(segment.getMetro_line());
                if (SystemConfig.currentStation.equals(segment.getEndname())) {
                    current_site_end.setVisibility(View.VISIBLE);
                }
                GradientDrawable circle = (GradientDrawable) line_end.getBackground().mutate();
                circle.setColor(Color.parseColor("#" + segment.getColor()));
                tv_endname.setText(segment.getEndname());
            }
            // ->换乘
            if (i != 0) {
                // 换乘线路
                LinearLayout row = (LinearLayout) inflater.inflate(
                        R.layout.child_xianlu_detail_change, container, false);
                TextView tv_change_startline = (TextView) row
                        .findViewById(R.id.tv_change_startline);
                TextView tv_change_endline = (TextView) row
                        .findViewById(R.id.tv_change_endline);
                Segment segmentOld = segmentlist.get(i - 1);
                GradientDrawable circle = (GradientDrawable) tv_change_startline
                        .getBackground().mutate();
                circle.setColor(Color.parseColor("#" + segmentOld.getColor()));
                tv_change_startline.setText(segmentOld.getMetro_line());
                circle = (GradientDrawable) tv_change_endline.getBackground().mutate();
                circle.setColor(Color.parseColor("#" + segment.getColor()));
                tv_change_endline.setText(segment.getMetro_line());
                lin_xian.addView(row);
                // 换乘站点
                LinearLayout row2 = (LinearLayout) inflater.inflate(
                        R.layout.child_xianlu_detail_sites, container, false);
                TextView tv_change_line = (TextView) row2
                        .findViewById(R.id.tv_change_line);
                tv_change_line.setText(segment.getMetro_line());
                TextView tv_change_site = (TextView) row2
                        .findViewById(R.id.tv_change_site);
                tv_change_site.setText(segment.getStartname());
                lin_middle_site.addView(row2);
                TextView tv_change_fangxiang = (TextView) row2
                        .findViewById(R.id.tv_change_fangxiang);
                tv_change_fangxiang.setText(segment.getDirection());
                // Names are joined with a trailing comma; transfers at A and then B give "A,B,".
                transferStationNames = transferStationNames + segment.getStartname() + ",";
                // 换乘头图
                LinearLayout changehead = (LinearLayout) inflater.inflate(
                        R.layout.child_xianlu_detail_exchangehead, container,
                        false);
                TextView tv_exchangehead_color = (TextView) changehead
                        .findViewById(R.id.tv_exchangehead_color);
                TextView tv_exchangehead_line = (TextView) changehead
                        .findViewById(R.id.tv_exchangehead_line);
                circle = (GradientDrawable) tv_exchangehead_color
                        .getBackground().mutate();
                circle.setColor(Color.parseColor("#" + segment.getColor()));
                tv_exchangehead_line.setText(segment.getBus_key_name().replace("地铁", ""));
                lin_exchange_head.addView(changehead);
            }
            // ->途径站点
            // 第一个竖线
            TextView tv_first_xian = new TextView(mainActivity);
            tv_first_xian.setLayoutParams(new LinearLayout.LayoutParams(UnitsUtils.dip2px(mainActivity, 3), UnitsUtils
                    .dip2px(mainActivity, 15)));
            tv_first_xian.setBackgroundColor(Color.parseColor("#" + segment.getColor()));
            lin_xian.addView(tv_first_xian);
            RelativeLayout xian_jiange = (RelativeLayout) inflater.inflate(
                    R.layout.child_xianlu_detail_xian, container, false);
            TextView tv_xian = (TextView) xian_jiange
                    .findViewById(R.id.xian_jiange);
            tv_xian.setBackgroundColor(Color.parseColor("#" + segment.getColor()));
            TextView tv_time = (TextView) xian_jiange.findViewById(R.id.xian_time);
            ImageView xian_round = (ImageView) xian_jiange.findViewById(R.id.xian_round);
            xian_round.setBackgroundColor(Color.parseColor("#" + segment.getColor()));
            lin_xian.addView(xian_jiange);

            // Passing station names are space separated. They become underscores and are then
            // split, so "X Y Z" gives three entries. A blank value adds no rows.
            String passdepotnames = segment.getPassdepotname().replace(" ", "_");
            if (passdepotnames.trim().length() > 0) {
                String[] stations = passdepotnames.split("_");
                // Each passing station adds one connector to lin_xian and one 38 dp bottom-aligned
                // name to lin_middle_site, which keeps the two columns in step.
                for (int j = 0; j < stations.length; j++) {
                    RelativeLayout xian_jiange_stations = (RelativeLayout) inflater.inflate(
                            R.layout.child_xianlu_detail_xian, container, false);
                    TextView tv_xian_stations = (TextView) xian_jiange_stations
                            .findViewById(R.id.xian_jiange);
                    tv_xian_stations.setBackgroundColor(Color.parseColor("#" + segment.getColor()));
                    TextView tv_time_stations = (TextView) xian_jiange_stations.findViewById(R.id.xian_time);
                    TextView current_site_stations = (TextView) xian_jiange_stations.findViewById(R.id.current_site_spot);
                    ImageView xian_round_stations = (ImageView) xian_jiange_stations.findViewById(R.id.xian_round);
                    xian_round_stations.setBackgroundColor(Color.parseColor("#" + segment.getColor()));
                    lin_xian.addView(xian_jiange_stations);
                    TextView textview_site_stations = new TextView(mainActivity);
                    LinearLayout.LayoutParams textviewparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, UnitsUtils.dip2px(mainActivity, 38));
                    textview_site_stations.setGravity(Gravity.BOTTOM);
                    textview_site_stations.setLayoutParams(textviewparams);
                    textview_site_stations.setTextAppearance(mainActivity, R.style.gray66_site);
                    textview_site_stations.setText(stations[j]);
                    textview_site_stations.setBottom(0);
                    // 当前站点是否在途径站点
                    if (j < stations.length - 1) {
                        if (SystemConfig.currentStation.equals(stations[j + 1])) {
                            current_site_stations.setVisibility(View.VISIBLE);
                        }
                    }
                    lin_middle_site.addView(textview_site_stations);
                }
            }
            // Counts passing stations plus one per segment. Segments with 5 and 3 passing stations
            // give 6 + 4 = 10. parseInt throws NumberFormatException on non-numeric counts.
            stationcount = stationcount
                    + Integer.parseInt(segment.getPassdepotcount()) + 1;
        }
        busList.setSitecount(stationcount + "");
        tv_start_site.setText(busList.getSpoi().getName());
        tv_end_site.setText(busList.getEpoi().getName());
        // The time value is divided by 60 and rounded before it replaces N in the template; 1530
        // gives 25.5, which rounds to 26.
        tv_expensetime.setText(getString(R.string.plan_xianlu_jc_time).replace(
                "N", Math.round((Double.parseDouble(busList.getExpensetime()) / 60))
                        + ""));
        tv_sitecount.setText(busList.getSitecount() + getString(R.string.plan_xianlu_jc_stations));
        tv_transcount.setText(getString(R.string.plan_xianlu_jc_trans).replace(
                "N", (busList.getSegmentlist().size() - 1) + ""));
        // Removes every ".0" from the fare text, so "4.0" is shown as 4.
        tv_expense.setText("￥" + busList.getExpense().replace(".0", ""));
        // Length divided by 1000 and rounded; 12600 shows as 13 km.
        tv_alllength.setText(Math.round((Double.parseDouble(busList.getAllLength()) / 1000))
                + getString(R.string.plan_xianlu_jc_km));

        // 上次设置提醒的路线
        BusList buslist = BusList.getRemindBuslist();
        // 路线是否设置过提醒
        if (buslist != null
                && buslist.getSpoi().getSid()
                .equals(busList.getSpoi().getSid())
                && buslist.getEpoi().getSid()
                .equals(busList.getEpoi().getSid())) {
            tv_tixing.setText(getString(R.string.plan_close_report));
            tv_tixing.setTextColor(getResources().getColor(R.color.white));
            img_tixing.setImageResource(R.drawable.icon_mute);
            tv_tixingnotice.setText(getString(R.string.plan_signal_inaccurate));
            lin_tixing.setBackground(getResources().getDrawable(
                    R.drawable.bg_shap_blue_site_noborder));
            // Rebuilds the reminder name array from each segment's passing names followed by its
            // end name. Segments ("X Y", end T) and ("Z", end E) give "X_Y_T_Z_E", which splits
            // into five names; the start station is not included.
            ArrayList<Segment> list = busList.getSegmentlist();
            String passName = "";
            for (int i = 0; i < list.size(); i++) {
                Segment segment = list.get(i);
                if (segment.getPassdepotname() != null && segment.getPassdepotname().length() > 0) {
                    passName = passName + segment.getPassdepotname().replace(" ", "_") + "_";
                }
                passName = passName + segment.getEndname() + "_";
            }
            // Drops the final underscore appended by the loop.
            passName = passName.substring(0, passName.length() - 1);
            String[] passNameArr = passName.split("_");
            if (passNameArr != null) {
                BusList.setPassdepotnameList(passNameArr);
            }
        } else {
            tv_tixing.setText(getResources().getString(R.string.plan_open_report));
            img_tixing.setImageResource(R.drawable.icon_play);
            tv_tixingnotice.setText(getString(R.string.plan_remind_introduction));
            tv_tixing.setTextColor(getResources().getColor(R.color.blue_5777e3));
            lin_tixing.setBackground(getResources().getDrawable(
                    R.drawable.bg_blue_border));
            // Clears the stored name array when the reminder belongs to no route or to another
            // route.
            if (BusList.getPassdepotnameList() != null) {
                BusList.setPassdepotnameList(null);
            }
        }
    }

    /**
     * Set when the favorite button is tapped while logged out, and read and cleared in onResume.
     */
    boolean fromLogin = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_tixing:// 设置提醒
                // The reminder state is read back from the button text. The close-report text
                // means this route's reminder is on, and a tap turns it off.
                if (tv_tixing.getText().equals(getString(R.string.plan_close_report)))//已经设置提醒
                {
                    // 清空设置提醒路线
                    BusList.setRemindBuslist(null);
                    if (SystemConfig.serviceIntent != null) {
                        if (!SystemConfig.noticeauto && SystemConfig.noticesid.equals("")
                                && !SystemConfig.windownoticeauto) {
                            mainActivity.stopService(SystemConfig.serviceIntent);
                        }
                    }
                    // 清空当前站点
                    SystemConfig.currentStation = "";
                    SystemConfig.location = "";
                    tv_tixing.setText(getResources().getString(R.string.plan_open_report));
                    img_tixing.setImageResource(R.drawable.icon_play);
                    tv_tixingnotice.setText(getString(R.string.plan_remind_introduction));
                    tv_tixing.setTextColor(getResources().getColor(R.color.blue_5777e3));
                    lin_tixing.setBackground(getResources().getDrawable(R.drawable.bg_blue_border));
                    // 提醒关闭接口
                    stationRemindClose();
                    if (BusList.getPassdepotnameList() != null) {
                        BusList.setPassdepotnameList(null);
                    }
                } else {
                    // With no reminder route set, the handler message depends on whether location
                    // is available (1 if so, 2 if not), and then this route becomes the reminder
                    // route.
                    if (BusList.getRemindBuslist() == null) {
                        if (AndroidTools.locAvailable(mainActivity)) {
                            XianluActivity.instance.handler.sendEmptyMessage(1);
                        } else {
                            XianluActivity.instance.handler.sendEmptyMessage(2);
                        }
                        BusList.setRemindBuslist(busList);
                        tv_tixing.setText(getString(R.string.plan_close_report));
                        tv_tixing.setTextColor(getResources().getColor(R.color.white));
                        img_tixing.setImageResource(R.drawable.icon_mute);
                        tv_tixingnotice.setText("已开启到站提醒，因信号强弱可能会产生误差");
                        lin_tixing.setBackground(getResources().getDrawable(
                                R.drawable.bg_shap_blue_site_noborder));
                        // 提醒设置接口
                        stationRemind();
                        // Stores the passing-and-end name array for this route before the service
                        // starts, in the same order that initdata builds.
                        if (busList.getSegmentlist() != null) {
                            ArrayList<Segment> segmentlist = busList.getSegmentlist();
                            String passDepotList = "";
                            for (int i = 0; i < segmentlist.size(); i++) {
                                Segment segment = segmentlist.get(i);
                                passDepotList = passDepotList
                                        + segment.getPassdepotname().replace(" ", "_") + "_" + segment.getEndname() + "_";
                            }
                            passDepotList = passDepotList.substring(0, passDepotList.length() - 1);
                            String[] passDepotArray = passDepotList.split("_");
                            if (passDepotArray != null) {
                                BusList.setPassdepotnameList(passDepotArray);
                            }
                        }
                        // The intent is kept in SystemConfig so the off branch can stop this same
                        // service later.
                        SystemConfig.serviceIntent = new Intent(mainActivity, RemindService.class);
                        mainActivity.startService(SystemConfig.serviceIntent);
                    } else {
                        // Another route already holds the reminder, so the user is asked whether
                        // to switch.
                        showDialog();
                    }
                }
                break;
            case R.id.btn_collect:
                // With a token, the favorite toggle request goes out at once. Without one, the
                // login screen opens with a source extra, and onResume retries after the user
                // returns.
                if (Login.getInstance().getAccess_token() != null
                        && Login.getInstance().getAccess_token().length() > 0) {
                    // 收藏路线
                    collectRoute();
                } else {
                    fromLogin = true;
                    Intent loginintent = new Intent(mainActivity, LoginActivity.class);
                    loginintent.putExtra("source", "xianlu");
                    mainActivity.startActivity(loginintent);
                }
                break;
            case R.id.topbar_back:
                // Flags the route planner for refresh, clears the home station names and ids,
                // selects tab index 2 and closes the activity.
                SystemConfig.tokenchange_xlgh = true;
                SystemConfig.homesname = "";
                SystemConfig.homeename = "";
                SystemConfig.homessid = "";
                SystemConfig.homeesid = "";
                ExpressTabActivity.instance.setTabSelected(2, false);
                mainActivity.finish();
                break;
            case R.id.share:// 分享
                // The share link carries the TID and both sids. The title is built from the start
                // and end station names.
                String shareurl = "http://metro.example/metro/route.html?tid=" + SystemConfig.TID + "&" +
                        "ssid=" + busList.getSpoi().getSid() + "&esid=" + busList.getEpoi().getSid();
                String sharetitle = busList.getSpoi().getName() + "-" + busList.getEpoi().getName() + "，精准路线看这里！";
                String sharecontent = "出行前查一查，精准路线全知道。您坐地铁的必备神器——最地铁。";
                Waiter.showShare(mainActivity, sharetitle, shareurl, sharecontent, "", "");
                break;
        }
    }

    /**
     * Comma-separated transfer station names, filled by initdata and read by stationRemind.
     */
    private String transferStationNames = "";

    /**
     * Sends the start and end ids, the transfer names, an empty transfer id list and, when
     * non-empty, the user id. A JSON reply with non-null data stores it as remindLineID, which
     * stationRemindClose later sends back. A null reply is ignored, and a reply that is not JSON
     * only prints a stack trace.
     */
    private void stationRemind() {
        if (busList == null || busList.getSpoi() == null) {
            return;
        }
        // execute() queues this task on AsyncTask's default serial executor.
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                Map<String, Object> infos = new HashMap<String, Object>();
                infos.put("startStationId", busList.getSpoi().getSid());
                infos.put("endStationId", busList.getEpoi().getSid());
                infos.put("transferStationNames", transferStationNames);
                infos.put("transferStationIds", "");
                if (UserInfo.getInstance().getUserId() != null
                        && !UserInfo.getInstance().getUserId().equals("")) {
                    infos.put("userID", UserInfo.getInstance().getUserId());
                }
                String result = MetroService
                        .getInstance()
                        .doStationRemind(infos, mainActivity,
                                mainActivity.getApplication());
                return result;
            }

            protected void onPostExecute(String JsonResult) {
                if (JsonResult != null) {
                    try {
                        JSONObject object = new JSONObject(JsonResult);
                        if (!object.isNull("data")) {
                            SystemConfig.remindLineID = object.getString("data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends the stored remindLineID and clears it only when data is true. A data value that
     * JSONObject cannot read as a boolean ends in the catch block.
     */
    private void stationRemindClose() {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                Map<String, Object> infos = new HashMap<String, Object>();
                infos.put("id", SystemConfig.remindLineID);
                String result = MetroService.getInstance().doStationRemindClose(infos, mainActivity,
                        mainActivity.getApplication());
                return result;
            }

            protected void onPostExecute(String JsonResult) {
                if (JsonResult != null) {
                    try {
                        JSONObject object = new JSONObject(JsonResult);
                        if (!object.isNull("data")) {
                            boolean bool = object.getBoolean("data");
                            if (bool) {
                                SystemConfig.remindLineID = "";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * 获取路线内容
     */
    private void getBusList() {
        // Without both ids nothing is requested, and the screen stays unfilled.
        if (getSsid() == null || getEsid() == null) {
            return;
        }
        // Runs on the thread pool executor, so it does not wait behind tasks queued with
        // execute().
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                Map<String, Object> infos = new HashMap<String, Object>();
                infos.put("ssid", getSsid());
                infos.put("esid", getEsid());
                if (UserInfo.getInstance() != null
                        && UserInfo.getInstance().getUserId() != null) {
                    infos.put("userId", UserInfo.getInstance().getUserId());
                }
                // The service returns a status code and leaves the parsed plans in the static
                // BusList list. Code 0 is success, and only the first plan is shown.
                Integer result = MapService.getInstance().doGetRoute(infos, mainActivity, mainActivity.getApplication());
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Stops here if the fragment is no longer attached, which avoids touching views
                // and resources without an activity.
                if (getActivity() == null) {
                    return;
                }
                // A null result shows nothing. Any non-zero code, an empty plan list or a start
                // POI without a name shows the load-failure toast.
                if (result != null) {
                    if (result == 0) {
                        if (BusList.getBusListList() != null && BusList.getBusListList().size() > 0) {
                            busList = BusList.getBusListList().get(0);
                            if (busList.getSpoi() != null && busList.getSpoi().getName() != null) {
                                busList.getSpoi().setSid(getSsid());
                                busList.getEpoi().setSid(getEsid());
                                initdata();
                                if (Login.getInstance().getAccess_token() != null
                                        && Login.getInstance().getAccess_token().length() > 0) {
                                    checkCollecLine();
                                }
                            } else {
                                AndroidTools.toastError(mainActivity, "内容加载失败");
                            }
                        } else {
                            AndroidTools.toastError(mainActivity, "内容加载失败");
                        }
                    } else {
                        AndroidTools.toastError(mainActivity, "内容加载失败");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 验证路线是否收藏
     */
    private void checkCollecLine() {
        // Asks whether this start and end pair is saved under SEARCH_TAG. Code 0 marks it saved
        // and 2 marks it unsaved. Code 40001 reloads the stored login and repeats the check
        // whenever that returns a non-empty value. Other codes leave the icon as it is.
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                Map<String, Object> infos = new HashMap<String, Object>();
                infos.put("ssid", busList.getSpoi().getSid());
                infos.put("esid", busList.getEpoi().getSid());
                infos.put("tag", SystemConfig.SEARCH_TAG);
                Integer result = UserService.getInstance().doCheckCollectLine(
                        infos, mainActivity, mainActivity.getApplication());
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result == 0) {
                        btn_collect.setImageResource(R.drawable.btn_collect1);
                        iscollect = true;
                    } else if (result == 40001 && getActivity() != null) {
                        String relogin = NativeDataService.getInstance()
                                .loadLoginInfo(mainActivity,
                                        getActivity().getApplication());
                        if (relogin != null && !relogin.equals("")) {
                            checkCollecLine();
                        }
                    } else if (result == 2) {
                        btn_collect.setImageResource(R.drawable.btn_collect);
                        iscollect = false;
                    }
                }
            }
        }.execute();
    }

    /**
     * 收藏路线
     */
    private void collectRoute() {
        // Does nothing until a route with a start POI is loaded.
        if (busList == null || busList.getSpoi() == null) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                Map<String, Object> infos = new HashMap<String, Object>();
                infos.put("startStationId", busList.getSpoi().getSid());
                infos.put("startStationName", busList.getSpoi().getName());
                infos.put("endStationId", busList.getEpoi().getSid());
                infos.put("endStationName", busList.getEpoi().getName());
                // Joins each segment's start, passing and end names with underscores. A HashSet
                // then removes repeats such as a transfer station that ends one segment and starts
                // the next. HashSet order is unspecified, so the comma-joined names need not
                // follow route order.
                ArrayList<Segment> segmentlist = busList.getSegmentlist();
                Set<String> stationset = new HashSet<String>();
                String stationstr = "";
                String metfl = "";
                for (int i = 0; i < segmentlist.size(); i++) {
                    Segment segment = segmentlist.get(i);
                    stationstr = stationstr + segment.getStartname() + "_" + segment.getPassdepotname().replace(" ", "_")
                            + "_" + segment.getEndname() + "_";
                    // Line ids are comma-joined in segment order; two segments give a value such
                    // as 1,4.
                    metfl = metfl + segment.getMetro_li();
                    if (i != segmentlist.size() - 1) {
                        metfl = metfl + ",";
                    }
                }
                String[] stations = stationstr.split("_");
                for (String station : stations) {
                    stationset.add(station);
                }
                String stationnames = StringUtils.join(stationset, ",");
                infos.put("stationNames", stationnames);
                infos.put("metroLis", metfl);
                infos.put("iscollect", iscollect);
                Integer result = UserService.getInstance().doCollectRoute(
                        infos, mainActivity, mainActivity.getApplication());
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null) {
                    // On code 0 the icon turns on and a toast appears, but only when iscollect was
                    // false. Code 40001 reloads the login and retries. Code 2 leaves the current
                    // state in place. Any other code shows the failure toast.
                    if (result == 0) {
                        if (!iscollect) {
                            btn_collect.setImageResource(R.drawable.btn_collect1);
                            iscollect = true;
                            AndroidTools.toastError(mainActivity, "收藏成功");
                        }
                    } else if (result == 40001) {
                        String relogin = NativeDataService.getInstance()
                                .loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (relogin != null && !relogin.equals("")) {
                            collectRoute();
                        }
                    } else if (result == 2) {
                        if (iscollect) {
                            btn_collect.setImageResource(R.drawable.btn_collect1);
                            iscollect = true;
                        } else {
                            btn_collect.setImageResource(R.drawable.btn_collect);
                            iscollect = false;
                        }
                    } else {
                        AndroidTools.toastError(mainActivity, "收藏失败");
                    }
                }
            }
        }.execute();
    }

    // 提醒中
    private void showDialog() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("是");
        list.add("否");
        final NormalDialog confirmDialog = new NormalDialog(mainActivity,
                "当前已设置过提醒", "是否更换为当前路线?", list);
        confirmDialog.show();
        confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                tv_tixing.setText(getString(R.string.plan_close_report));
                img_tixing.setImageResource(R.drawable.icon_mute);
                tv_tixing.setTextColor(getResources().getColor(R.color.white));
                lin_tixing.setBackground(getResources().getDrawable(
                        R.drawable.bg_shap_blue_site_noborder));
                BusList.setRemindBuslist(busList);
                ArrayList<Segment> segmentlist = busList.getSegmentlist();
                String passDepotList = "";
                for (int i = 0; i < segmentlist.size(); i++) {
                    Segment segment = segmentlist.get(i);
                    passDepotList = passDepotList
                            + segment.getPassdepotname().replace(" ", "_") + "_"
                            + segment.getEndname() + "_";
                }
                // The list here keeps its trailing underscore, but String.split drops trailing
                // empty strings, so the result matches the array built elsewhere.
                String[] passDepotArray = passDepotList.split("_");
                if (passDepotArray != null) {
                    BusList.setPassdepotnameList(passDepotArray);
                }
                confirmDialog.dismiss();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    // 返回确认
    private void showBackDialog() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("是");
        list.add("否");
        final NormalDialog confirmDialog = new NormalDialog(mainActivity,
                "提示", "返回后需要重新规划路线，是否返回", list);
        confirmDialog.show();
        confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                // 标识地图路线
                SystemConfig.tokenchange_xlgh = true;
                SystemConfig.homesname = "";
                SystemConfig.homeename = "";
                if (BusList.getRemindBuslist() == null) {
                    SystemConfig.homessid = "";
                    SystemConfig.homeesid = "";
                }
                // The tab activity is used only if its static instance exists.
                if (ExpressTabActivity.instance != null) {
                    ExpressTabActivity.instance.setTabSelected(2, false);
                }
                confirmDialog.dismiss();
                mainActivity.finish();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * After a trip to the login screen, retries the favorite request if a token now exists. The
     * flag is cleared either way, so the retry happens at most once per trip.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fromLogin) {
            if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
                fromLogin = false;
                collectRoute();
            } else {
                fromLogin = false;
            }
        }
    }
}
