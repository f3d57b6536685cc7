/*
 * Shows one metro station's detail screen: the station's web page loads into the host's web view,
 * with a native header laid over its top and a floating share button placed in a full-size frame
 * around it. onCreateView builds this view tree once and then calls initdata, which starts the
 * page load and four background requests. Their results fill in the transfer-line badges, the
 * collection icon, the header background and whether the map and city-view entries are shown. All
 * taps go through one onClick switch; picking a start or end station writes SystemConfig static
 * fields and then either opens the route screen or switches the tab activity to index 2 and closes
 * activities. The iscollect flag is shared by checkCollection, which sets it from the server, and
 * collectStation, which sends it and flips it on success; fromLogin carries a pending collect
 * across the login screen to onResume.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyCollectionActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.activity.XlAllLineActivity;
import com.drarolia.metroshare.activity.ZhantaiImgActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.NetImageUtil;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.biz.dto.MetroLineDto;
import com.drarolia.metroshare.entity.biz.dto.MetroLineStationDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//站点
public class ZhantaiFragment extends ExpressFragment implements  View.OnClickListener {
    LinearLayout topbar_back;
    ImageView btn_start_site, btn_end_site;
    LinearLayout lin_cityview;
    LinearLayout lin_xiangqing;
    LinearLayout lin_site_trans;
    ImageView btn_station_map, btn_station_collection;
    LinearLayout lin_bg_index_title;
    /**
     * Station id used in the page URL, in every request map and in the share links; it must be set
     * before onCreateView, because initdata reads it straight away.
     */
    public String sid = "";
    public String stationName = "";
    TextView tv_site;
    /**
     * Local mirror of whether the station is in the user's collection: true goes with the
     * btn_station_collection1 icon and false with btn_station_collection.
     */
    private boolean iscollect = false;
    /**
     * Compared against SystemConfig.ACTIVITY_MYCOLLECTION and ACTIVITY_XLALLLINE so that choosing
     * a start or end station also finishes the activity this screen was opened from.
     */
    public String sourceActivity;

    /**
     * Set when a collect tap had to go through the login screen first, so that onResume can finish
     * the collect once the user is back and logged in.
     */
    boolean fromLogin = false;
    int mainViewID = 0;
    View broadView;
    View topView;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getSourceActivity() {
        return sourceActivity;
    }

    public void setSourceActivity(String sourceActivity) {
        this.sourceActivity = sourceActivity;
    }

    View shareView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The tree is built only on the first call; later calls return the cached contentView, so
        // initdata and its requests run once per built view.
        if (this.contentView == null) {
            // The host's page view fills the frame; its top margin is computed as 0 dp, so the
            // page starts at the very top and the header covers its top edge.
            View localView = this.appView.getView();
            FrameLayout localFrameLayout = new FrameLayout(mainActivity);
            FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            localFrameLayout.setLayoutParams(localLayoutParams);

            localLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            int topmargin=UnitsUtils.dip2px(mainActivity, 0);

            // The header is added to webView with wrap-content height, so it overlays only the top
            // of the page rather than pushing the page down.
            topView = inflater.inflate(R.layout.fragment_zhantai, container, false);
            topView.bringToFront();
            webView.addView(topView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mainViewID = webView.getId();
            localLayoutParams.setMargins(0, topmargin, 0, 0);
            localFrameLayout.addView(localView, localLayoutParams);

            lin_bg_index_title = (LinearLayout) topView
                    .findViewById(R.id.lin_bg_index_title);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            broadView = inflater.inflate(R.layout.tabbar_broadcast, container, false);
            lp.gravity = Gravity.BOTTOM;

            //分享按钮
            shareView = inflater.inflate(R.layout.xianlu_share, container, false);
            WindowManager wm = (WindowManager) mainActivity
                    .getSystemService("window");
            // The share button is placed against the screen size in pixels, with 200 px taken off
            // the height so that it sits above the bottom edge.
            int h = wm.getDefaultDisplay().getHeight() - 200;
            int w = wm.getDefaultDisplay().getWidth();

            localLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Converting to dp, subtracting 80 dp and converting back puts the button 80 dp in
            // from the right edge and 80 dp above the reduced height; e.g. a 1080 px wide screen
            // at density 3 gives 360 − 80 = 280 dp, which is about 840 px from the left.
            int shareleft = AppTools.px2dip(mainActivity, w) - 80;
            int sharetop = AppTools.px2dip(mainActivity, h) - 80;
            localLayoutParams.setMargins(AppTools.dip2px(mainActivity,
                    shareleft), AppTools.dip2px(mainActivity, sharetop), 0, 0);
            localFrameLayout.addView(shareView, localLayoutParams);
            LinearLayout lin_share = (LinearLayout) shareView
                    .findViewById(R.id.lin_share);
            // The listener goes on the share view that was just added to the frame; the
            // reassignment below does not change which view is on screen.
            lin_share.setOnClickListener(this);
            shareView = inflater.inflate(R.layout.xianlu_share, container, false);
            // contentView has to be assigned before initdata, because initdata looks up
            // lin_site_trans through it.
            contentView = localFrameLayout;
            initdata();
        }
        return this.contentView;
    }

    private void initdata() {
        // Row that receives one coloured badge for each transfer line at this station.
        lin_site_trans = (LinearLayout) this.contentView.findViewById(R.id.lin_site_trans);

        // The station id appears twice in the page URL, once in the path and once as the sid query
        // value.
        String url = "http://station-app.example/station/" + this.getSid() + "/android?sid=" + this.getSid();
        // initialize sets the page to load and reloadURL then loads it, so the order of these two
        // calls matters.
        this.initialize(new ExpressBundle("", new WebPageInfo(url)));
        this.reloadURL();

        topbar_back = (LinearLayout) topView.findViewById(R.id.topbar_back);
        btn_station_collection = (ImageView) topView.findViewById(R.id.btn_station_collection);
        btn_station_map = (ImageView) topView.findViewById(R.id.btn_station_map);
        tv_site = (TextView) topView.findViewById(R.id.tv_site);
        btn_start_site = (ImageView) topView.findViewById(R.id.btn_start_site);
        btn_end_site = (ImageView) topView.findViewById(R.id.btn_end_site);
        lin_cityview = (LinearLayout) topView.findViewById(R.id.lin_cityview);

        tv_site.setText(this.getStationName());
        btn_start_site.setOnClickListener(this);
        btn_end_site.setOnClickListener(this);
        topbar_back.setOnClickListener(this);
        btn_station_collection.setOnClickListener(this);
        lin_cityview.setOnClickListener(this);
        btn_station_map.setOnClickListener(this);

        // Fetches the station's transfer lines in the background; success is signalled by a result
        // of 0, and the lines are then read from the static list
        // MetroLineDto.getMetroLineDtoArrayList().
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... paramVarArgs) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sid", ZhantaiFragment.this.getSid());
                map.put("withInfo", true);
                return MetroService.getInstance().doGetStaticnTrans(map, mainActivity, mainActivity.getApplication());
            }

            protected void onPostExecute(Integer result) {
                // A null result does nothing at all; any code other than 0 shows a load-failure
                // toast instead.
                if (result != null) {
                    if (result.intValue() == 0) {
                        if (MetroLineDto.getMetroLineDtoArrayList() != null && MetroLineDto
                                .getMetroLineDtoArrayList().size() > 0) {
                            ArrayList<MetroLineDto> lines = MetroLineDto.getMetroLineDtoArrayList();
                            for (int i = 0; i < lines.size(); i++) {
                                MetroLineDto line = lines.get(i);
                                TextView tv_trans = new TextView(mainActivity);
                                tv_trans.setText(line.getKn());
                                tv_trans.setTextColor(Color.parseColor("#ffffff"));
                                tv_trans.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                tv_trans.setGravity(Gravity.CENTER);
                                tv_trans.setBackgroundResource(R.drawable.bg_round);
                                // mutate() gives this badge its own copy of the round background,
                                // so recolouring it does not recolour other views that use the
                                // same drawable.
                                GradientDrawable drawable = (GradientDrawable) tv_trans.getBackground().mutate();
                                // cl is used as a hex colour without the leading '#', e.g.
                                // "E4002B" becomes "#E4002B"; Color.parseColor throws if the
                                // string is not a valid colour.
                                drawable.setColor(Color.parseColor("#" + line.getCl()));
                                // Each badge is a 25 × 25 dp square with 5 dp of space on its
                                // left.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        UnitsUtils.dip2px(mainActivity, 25),
                                        UnitsUtils.dip2px(mainActivity, 25));
                                params.setMargins(UnitsUtils.dip2px(mainActivity, 5), 0, 0, 0);
                                tv_trans.setLayoutParams(params);
                                lin_site_trans.addView(tv_trans);
                            }
                        }
                    } else {
                        AndroidTools.toastError(mainActivity, "内容加载失败");
                    }
                }
            }
        }.execute();
        // The collection state is only asked for when an access token is present and non-empty;
        // otherwise the icon stays as the layout defines it.
        if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
            this.checkCollection();
        }
        // These two requests run alongside the transfer-line request, so their results may arrive
        // in any order.
        this.getStationStreetImg();
        this.getdoStationIntro_exit();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end_site:
                // A non-empty homessid means a start station has already been chosen, so this
                // station becomes the destination and the route screen opens directly.
                if (SystemConfig.homessid.length() > 0) {
                    // Start and end are the same station here, so an error is shown and nothing is
                    // stored.
                    if (SystemConfig.homessid.equals(this.getSid())) {
                        Waiter.alertErrorMessage("请选择不同的起点和终点", mainActivity);
                        return;
                    }
                    Intent intent2 = new Intent(mainActivity, XianluActivity.class);
                    intent2.putExtra("ssid", SystemConfig.homessid);
                    intent2.putExtra("esid", this.getSid());
                    // The destination is also kept in SystemConfig so that the home screen shows
                    // it afterwards.
                    SystemConfig.homeename = this.getStationName();
                    SystemConfig.homeesid = this.getSid();
                    this.mainActivity.startActivity(intent2);
                    this.mainActivity.finish();
                    return;
                }
                // With no start station chosen, this station is only stored as the destination,
                // and tokenchange_xlgh is set before tab index 2 is selected.
                SystemConfig.homeename = this.getStationName();
                SystemConfig.homeesid = this.getSid();
                SystemConfig.tokenchange_xlgh=true;
                ExpressTabActivity.instance.setTabSelected(2,false);
                // The source activity is closed as well as the host, so the user goes straight
                // back to the tab activity.
                if (this.getSourceActivity() != null) {
                    if (sourceActivity.equals(SystemConfig.ACTIVITY_MYCOLLECTION)) {
                        MyCollectionActivity.instance.finish();
                    } else if (sourceActivity.equals(SystemConfig.ACTIVITY_XLALLLINE)) {
                        XlAllLineActivity.instance.finish();
                    }
                }
                this.mainActivity.finish();
                return;
            case R.id.btn_start_site:
                // The start station is always overwritten; unlike the end case, there is no check
                // against an already chosen destination.
                SystemConfig.homessid = this.getSid();
                SystemConfig.homesname = this.getStationName();
                SystemConfig.tokenchange_xlgh=true;
                ExpressTabActivity.instance.setTabSelected(2,false);
                if (this.getSourceActivity() != null) {
                    if (sourceActivity.equals(SystemConfig.ACTIVITY_MYCOLLECTION)) {
                        MyCollectionActivity.instance.finish();
                    } else if (sourceActivity.equals(SystemConfig.ACTIVITY_XLALLLINE)) {
                        XlAllLineActivity.instance.finish();
                    }
                }
                this.mainActivity.finish();
                return;
            case R.id.lin_share:
                String sharetopic = this.getStationName() + "站点详情，想知道的全都有！";
                // The shared link points at the .html station page and carries SystemConfig.TID as
                // its tid parameter.
                String linkurl = "http://station-app.example/station/" + this.getSid() + ".html?tid=" + SystemConfig.TID;
                String content = "坐地铁必备神器，为你提供详细的站点信息。省心的好应用，不来看看吗？";

                Waiter.showShare(mainActivity, sharetopic, linkurl, content, "", "");
                return;

            case R.id.topbar_back:
                this.mainActivity.finish();
                return;
            case R.id.broadcast_close:
                // Hides the broadcast bar that was inflated in onCreateView.
                broadView.setVisibility(View.GONE);
                return;
            case R.id.btn_station_collection:
                // When logged in, the tap toggles the collection at once; otherwise fromLogin is
                // set and the login screen opens with source "zhantai", and onResume retries after
                // the user returns.
                if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
                    this.collectStation();
                    return;
                }
                fromLogin = true;
                Intent login = new Intent(mainActivity, LoginActivity.class);
                login.putExtra("source", "zhantai");
                mainActivity.startActivity(login);
                return;
            case R.id.lin_cityview:
                Intent cityview = new Intent(mainActivity, BrowserActivity.class);
                String urlwap = String.format("http://station-app.example/station/%s/intro", this.getSid());
                cityview.putExtra("title", "城市风光");
                cityview.putExtra("url", urlwap);

                // These BrowserFragment statics are written before each launch, so the browser's
                // share action uses the current station's title, link and text.
                BrowserFragment.sharetitle = "站点风光，这边风景读独好";
                BrowserFragment.sharelinkurl = "http://station-app.example/station/" + this.getSid() + "/intro.html?tid=" + SystemConfig.TID;
                BrowserFragment.sharetext = this.getStationName() + "坐地铁必备神器，实时报站，站讯查询，坐地铁奖积分，玩赚地铁，快来看看吧！";
                startActivity(cityview);
                return;

            case R.id.btn_station_map:
                // The station map screen receives the station id along with a title built from the
                // station name.
                Intent img = new Intent(mainActivity, ZhantaiImgActivity.class);
                img.putExtra("title", this.getStationName() + "站点图");
                img.putExtra("sid", this.getSid());
                startActivity(img);
                return;


        }
    }

    private void collectStation() {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... paramVarArgs) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sid", ZhantaiFragment.this.getSid());
                // The current flag is sent as it is; on success the local flag and icon are
                // flipped to match.
                map.put("iscollect", ZhantaiFragment.this.iscollect);
                return UserService.getInstance().doCollectStation(map, mainActivity, mainActivity.getApplication());
            }

            protected void onPostExecute(Integer result) {
                if (result != null) {
                    // Result 0 means the toggle succeeded: a collected station becomes uncollected
                    // and the reverse, e.g. true with the btn_station_collection1 icon becomes
                    // false with btn_station_collection.
                    if (result.intValue() == 0) {
                        if (ZhantaiFragment.this.iscollect) {
                            ZhantaiFragment.this.btn_station_collection.setImageResource(R.drawable.btn_station_collection);
                            ZhantaiFragment.this.iscollect = false;
                        } else {
                            ZhantaiFragment.this.btn_station_collection.setImageResource(R.drawable.btn_station_collection1);
                            ZhantaiFragment.this.iscollect = true;
                        }
                    } else if (result.intValue() == 40001) {
                        String access_token = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (null != access_token && !access_token.equals("")) {
                            collectStation();
                        }
                    } else {
                        // Result 2 redraws the icon to match the current flag without changing the
                        // flag; any other code shows a collect-failure toast.
                        if (result.intValue() == 2) {
                            if (ZhantaiFragment.this.iscollect) {
                                ZhantaiFragment.this.btn_station_collection.setImageResource(R.drawable.btn_station_collection1);
                                ZhantaiFragment.this.iscollect = true;
                            } else {
                                ZhantaiFragment.this.btn_station_collection.setImageResource(R.drawable.btn_station_collection);
                                ZhantaiFragment.this.iscollect = false;
                            }
                        } else {
                            AndroidTools.toastError(mainActivity, "收藏失败");
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Sets the icon and iscollect from the server's answer for this station: 0 means collected and
     * 2 means not collected.
     */
    private void checkCollection() {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... paramVarArgs) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sid", ZhantaiFragment.this.getSid());
                return UserService.getInstance().doCheckCollectStation(map, mainActivity, mainActivity.getApplication());
            }

            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result.intValue() == 0) {
                        ZhantaiFragment.this.btn_station_collection.setImageResource(R.drawable.btn_station_collection1);
                        ZhantaiFragment.this.iscollect = true;
                    } else if (result.intValue() == 40001) {
                        String access_token = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (null != access_token && !access_token.equals("")) {
                            checkCollection();
                        }
                    } else {
                        // Codes other than 0, 2 and 40001 leave the icon and the flag unchanged.
                        if (result.intValue() == 2) {
                            ZhantaiFragment.this.btn_station_collection.setImageResource(R.drawable.btn_station_collection);
                            ZhantaiFragment.this.iscollect = false;
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads station media details; on 0 the data is read from the MetroLineStationDto singleton
     * rather than from the result itself.
     */
    private void getStationStreetImg() {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... paramVarArgs) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sid", ZhantaiFragment.this.getSid());
                return MetroService.getInstance().doStationStreetImg(map, mainActivity, mainActivity.getApplication());
            }

            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result.intValue() == 0) {
                        if (MetroLineStationDto.getInstance().getStreetimgs() != null && MetroLineStationDto.getInstance().getStreetimgs().size() > 0) {
                            // Only the first street image is used, with SystemConfig.avatarurl in
                            // front of it, as the header background.
                            String streetimg = SystemConfig.avatarurl + MetroLineStationDto.getInstance().getStreetimgs().get(0);
                            NetImageUtil.downloadBgAsyncTask(lin_bg_index_title, streetimg);
                        }
                        // The map button shows only if the station has at least one image; a
                        // non-zero result leaves the button's visibility as it was.
                        if (MetroLineStationDto.getInstance().getImgs() != null && MetroLineStationDto.getInstance().getImgs().size() > 0) {
                            ZhantaiFragment.this.btn_station_map.setVisibility(View.VISIBLE);
                        } else {
                            ZhantaiFragment.this.btn_station_map.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Decides whether the city-view entry is shown, based on data.hasInfo in the JSON response.
     */
    private void getdoStationIntro_exit() {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... paramVarArgs) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sid", ZhantaiFragment.this.getSid());
                String response = MetroService.getInstance().doStationIntro_exit(map, mainActivity, mainActivity.getApplication());
                return response;
            }

            protected void onPostExecute(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // When data is missing or null, the visibility is left unchanged; a
                        // missing hasInfo makes getBoolean throw, and the catch below also leaves
                        // it unchanged.
                        if (!json.isNull("data")) {
                            JSONObject data = json.getJSONObject("data");
                            boolean flag = data.getBoolean("hasInfo");
                            if (flag) {
                                ZhantaiFragment.this.lin_cityview.setVisibility(View.VISIBLE);
                            } else {
                                ZhantaiFragment.this.lin_cityview.setVisibility(View.GONE);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fromLogin is cleared on either branch, so the pending collect runs at most once, and
        // only if the user came back with a token.
        if (fromLogin) {
            if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
                fromLogin = false;
                this.collectStation();
            } else {
                fromLogin = false;
            }
        }
    }
}
