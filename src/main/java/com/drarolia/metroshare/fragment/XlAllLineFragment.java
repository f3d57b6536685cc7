/*
 * Shows every metro line as a group in an expandable list, with the line's stations as children.
 * Line data comes from the static list in MetroLineWebDto, either reused when already filled or
 * fetched in the background through MetroService. Station times for a line are loaded only when
 * its group is first clicked, and only one group stays open at a time. Tapping a station opens a
 * popup that can show the station, make it the trip start or make it the trip end. The start and
 * end choices are stored in static SystemConfig fields and then the host activity is finished.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.activity.ZhantaiActivity;
import com.drarolia.metroshare.adapter.XlAllLineAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.biz.dto.MetroStationFirstLastTimeDto;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.express.core.ExpressConstants;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.ExpressEngine;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngine;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.MetroService;

import java.util.HashMap;
import java.util.Map;

/**
 * A native list screen inside the Express framework; its web, engine and bundle hooks below are
 * stubbed out.
 */
public class XlAllLineFragment extends ExpressFragment {
    /**
     * Assigned in onCreateView before initData runs, because initData attaches the adapter to it.
     */
    ExpandableListView listView;
    /**
     * Built in initData once line data exists; the click listeners read children and swap the line
     * list through it.
     */
    XlAllLineAdapter xlAllLineAdapter;
    /**
     * Replaced by a new popup on every station tap; the popup's own click handlers dismiss the
     * current one.
     */
    PopupWindow mPw;
    /**
     * Returning true makes onCreateView build the TopBar with its back control shown.
     */
    @Override
    public Boolean isShowBackward() {
        return true;
    }

    /**
     * This and the other overrides below do nothing or return null or false, so framework callers
     * get no bundle, params, id, URL, engine, web view or JS engine from this fragment.
     */
    @Override
    public void back() {

    }

    @Override
    public void setTitle(String u) {

    }

    @Override
    public ExpressBundle getExpressBundle() {
        return null;
    }

    @Override
    public void setExpressBundle(ExpressBundle expressBundle) {

    }

    @Override
    public Map<String, Object> getParams_2() {
        return null;
    }

    @Override
    public String _id() {
        return null;
    }

    @Override
    public ExpressConstants.ControllerType getControllerType() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public ExpressEngine getEngine() {
        return null;
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public ExpressJsEngine getJsEngine() {
        return null;
    }

    @Override
    public String getLaunchUrl() {
        return null;
    }

    @Override
    public boolean canSettableTitleFromHtml() {
        return false;
    }

    /**
     * Builds the view only when contentView is still null and reuses it afterwards, so the
     * listeners and adapter are set up once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            View view = inflater.inflate(R.layout.fragment_xl_all_line, container, false);

            FrameLayout frameLayout = new FrameLayout(mainActivity);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The top bar height from UnitsUtils.dip2px serves as the bar's own height and as the
            // top offset of the list layout, so the list starts below the bar.
            int topBarHeight = UnitsUtils.dip2px(mainActivity, 45f);
            String title = getResources().getString(R.string.plan_line_setting);
            topBar = new TopBar(mainActivity, title, null, isShowBackward(), null, null);
            frameLayout.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight));
            // The bar is added first, so bringToFront keeps it drawn above the list layout that is
            // added to the same FrameLayout afterwards.
            topBar.bringToFront();
            // The offset is applied three ways (top, Y and top margin), all with the same
            // topBarHeight value.
            view.setTop(topBarHeight);
            view.setY(topBarHeight);
            params.setMargins(0, topBarHeight, 0, 0);
            frameLayout.addView(view, params);

            contentView = frameLayout;

            // initData needs listView already set, because both of its paths call
            // listView.setAdapter.
            listView = (ExpandableListView) view.findViewById(R.id.alllinelist);
            initData();

            //隐藏默认箭头
            listView.setGroupIndicator(null);
            //点击选项监听
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
            // Collapses every other group whenever one expands. With 5 groups, expanding group 2
            // collapses groups 0, 1, 3 and 4. This also runs when the station loader calls
            // expandGroup.
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    //禁止重复展开
                    int groupCount = listView.getExpandableListAdapter().getGroupCount();
                    for (int j = 0; j < groupCount; j++) {
                        if (i != j)// 关闭其他分组
                        {
                            listView.collapseGroup(j);
                        }
                    }
                }
            });

            // Decides whether a group click expands at once or must first load that line's station
            // times.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    //判断加载
                    final int position = i;
                    // Indexes the static line list by group position, so that list has to be in
                    // the same order as the adapter's groups.
                    MetroLineWebDto metroLineWebDto = MetroLineWebDto.getMetroLineWebDtoList().get(i);
                    final MetroLineWebDto metroLineWebDto1 = metroLineWebDto;
                    // Station times still missing: if the group is already open, returning false
                    // lets the default handling collapse it; otherwise they are fetched first.
                    if(metroLineWebDto.getStationtimes()==null){
                        if(expandableListView.isGroupExpanded(i))//如果指定位置的分组是伸展开的，则返回true，否则返回false
                        {
                            return false;
                        }
                        //加载线路的所有站点
                        AsyncTask<Void, Void, Integer> staticnsTask = new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Void... voids) {
                                Map<String, Object> paramMap = new HashMap<String, Object>();
                                paramMap.put("line", metroLineWebDto1.getLs());
                                paramMap.put("position", position);
                                return MetroService.getInstance().doGetStaticnsForLine(paramMap, mainActivity, mainActivity.getApplication());
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                if (result != null) {
                                    if (result == 0) {
                                        //禁止重复展开
                                        int groupCount1 = listView.getExpandableListAdapter().getGroupCount();
                                        for (int j = 0; j < groupCount1; j++) {
                                            if (position != j)// 关闭其他分组
                                            {
                                                listView.collapseGroup(j);
                                            }
                                        }
                                        // The adapter is pointed at the static list again so it
                                        // sees the station times just stored there, and then the
                                        // clicked group is expanded by code.
                                        xlAllLineAdapter.metroLineWebDtoArrayList = MetroLineWebDto.getMetroLineWebDtoList();
                                        listView.expandGroup(position);
                                    }
                                    else {
                                        // A non-zero result leaves the group closed and only shows
                                        // a toast; a later click tries the load again because the
                                        // station times are still null.
                                        AndroidTools.toastError(mainActivity, "内容加载失败");
                                    }
                                }
                            }
                        };
                        staticnsTask.execute();
                        //false：默认展开分组 ，true:不展开
                        return true;
                    }
                    // Station times already present: returning false lets the list toggle the
                    // group normally.
                    return false;
                }
            });

            // A station tap shows a small popup over the tapped row. The handler returns true so
            // the list does no further default handling of the tap.
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                    // Captured as final so all three popup click handlers act on the same station.
                    final MetroStationFirstLastTimeDto metroLineStationDto = xlAllLineAdapter.getChild(groupPosition, childPosition);
                    LayoutInflater layoutInflater = LayoutInflater.from(mainActivity);
                    View popView = layoutInflater.inflate(R.layout.dialog_start_end_site, null);
                    ImageView img_site_info = (ImageView) popView.findViewById(R.id.img_site_info);
                    TextView tv_start_site = (TextView) popView.findViewById(R.id.tv_start_site);
                    TextView tv_end_site = (TextView) popView.findViewById(R.id.tv_end_site);
                    // The popup is 212 by 60 units. It is shown shifted 95 units right and moved
                    // up by its own 60-unit height, so it sits over the tapped row instead of
                    // below it.
                    mPw = new PopupWindow(popView,UnitsUtils.dip2px(mainActivity, 212f),UnitsUtils.dip2px(mainActivity, 60f));
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_dialog);
                    mPw.setBackgroundDrawable(drawable);
                    // Together with the background drawable set just above, this lets a touch
                    // outside the popup close it.
                    mPw.setOutsideTouchable(true);
                    mPw.showAsDropDown(view,UnitsUtils.dip2px(mainActivity, 95f),-UnitsUtils.dip2px(mainActivity, 60f));
                    // Station info: closes the popup and opens ZhantaiActivity with the station id
                    // and name, and tags this screen as the source.
                    img_site_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPw.dismiss();
                            Intent intent = new Intent(mainActivity, ZhantaiActivity.class);
                            intent.putExtra("sid", metroLineStationDto.getStationId());
                            intent.putExtra("stationName", metroLineStationDto.getCurrentStationName());
                            intent.putExtra("sourceActivity", SystemConfig.ACTIVITY_XLALLLINE);
                            startActivity(intent);
                        }
                    });
                    // Set as start: stores the station in SystemConfig.homessid and homesname. It
                    // returns the name and id in bundle "b" with result code RESULT_SITE_START,
                    // then finishes the host activity.
                    tv_start_site.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mainActivity, MainActivity.class);
                            mPw.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("name", metroLineStationDto.getCurrentStationName());
                            bundle.putString("ssid", metroLineStationDto.getStationId());
                            intent.putExtra("b", bundle);
                            SystemConfig.homessid = metroLineStationDto.getStationId();
                            SystemConfig.homesname = metroLineStationDto.getCurrentStationName();
                            mainActivity.setResult(SystemConfig.RESULT_SITE_START, intent);
                            mainActivity.finish();
                        }
                    });
                    // Set as end: what happens depends on whether a start station id is already
                    // stored; homessid must not be null here because length() is called on it.
                    tv_end_site.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPw.dismiss();
                            if (SystemConfig.homessid.length() > 0) {
                                // Picking the stored start station as the end shows an error alert
                                // and leaves this screen open.
                                if (SystemConfig.homessid.equals(metroLineStationDto.getStationId())) {
                                    Waiter.alertErrorMessage("请选择不同的起点和终点", mainActivity);
                                }else{
                                    // A different station opens XianluActivity with the start id
                                    // as ssid and this station as esid, records it as the end, and
                                    // finishes the host activity.
                                    Intent intent = new Intent(mainActivity, XianluActivity.class);
                                    intent.putExtra("ssid", SystemConfig.homessid);
                                    intent.putExtra("esid", metroLineStationDto.getStationId());
                                    SystemConfig.homeename = metroLineStationDto.getCurrentStationName();
                                    SystemConfig.homeesid = metroLineStationDto.getStationId();
                                    mainActivity.startActivity(intent);
                                    mainActivity.finish();
                                }
                            }else {
                                // With no start stored, the station becomes the end.
                                // tokenchange_xlgh is raised, the tab at index 2 of
                                // ExpressTabActivity.instance is selected, and the host activity
                                // finishes.
                                Intent intent = new Intent(mainActivity, MainActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("name", metroLineStationDto.getCurrentStationName());
                                bundle.putString("ssid", metroLineStationDto.getStationId());
                                intent.putExtra("b", bundle);
                                SystemConfig.homeename = metroLineStationDto.getCurrentStationName();
                                SystemConfig.homeesid = metroLineStationDto.getStationId();
                                SystemConfig.tokenchange_xlgh = true;
                                ExpressTabActivity.instance.setTabSelected(2, false);
                                mainActivity.finish();
                            }
                        }
                    });
                    return true;
                }
            });
        }
        return contentView;
    }


    /**
     * 初始化数据
     */
    @Override
    public void initData() {
		/* 从现有的数据源中获取List-集合对象 */
        boolean getmetrolinewebdto = false;//是否可以从缓存中获取
        // The cached line list is reused only when it is non-empty and its first line has
        // non-empty node stations; otherwise every line is fetched again.
        if(MetroLineWebDto.getMetroLineWebDtoList() != null && MetroLineWebDto.getMetroLineWebDtoList().size()>0){
            MetroLineWebDto metroLineWebDto = MetroLineWebDto.getMetroLineWebDtoList().get(0);
            if(metroLineWebDto.getNodeStations() != null && metroLineWebDto.getNodeStations().size()>0){
                getmetrolinewebdto = true;
                xlAllLineAdapter = new XlAllLineAdapter(mainActivity, getActivity().getApplication(), MetroLineWebDto.getMetroLineWebDtoList(), listView);
                listView.setAdapter(xlAllLineAdapter);
			}
        }
        // The fetch asks for lines with withInfo set to true and builds the adapter from the
        // static list that MetroService fills.
        if(!getmetrolinewebdto){
            AsyncTask<Void, Void, Integer> linestationsTask = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("withInfo", true);
                    return MetroService.getInstance().doGetLines(paramMap, mainActivity, mainActivity.getApplication());
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // If the fragment is no longer attached when the fetch finishes, it returns
                    // before building an adapter from getActivity().
                    if (getActivity() == null) {
                        return;
                    }
                    if (result != null) {
                        // Success needs both result 0 and a non-null static list; anything else
                        // shows a toast. A null result leaves the list empty without any message.
                        if (result == 0&&MetroLineWebDto.getMetroLineWebDtoList() != null) {
                            xlAllLineAdapter = new XlAllLineAdapter(mainActivity, getActivity().getApplication(), MetroLineWebDto.getMetroLineWebDtoList(), listView);
                            listView.setAdapter(xlAllLineAdapter);
                        }
                        else {
                            AndroidTools.toastError(mainActivity, "内容加载失败");
                        }
                    }
                }
            };
            linestationsTask.execute();
        }
    }

}
