/*
 * Shows a news feed in a pull-to-refresh list, filtered by category, with a horizontal category
 * strip and an expandable category grid on top. Categories and the first news items come from a
 * local database cache at startup, then from NewsService in background tasks that leave their
 * results in static lists on NewsType, News and AdDto, which the tasks read back on the main
 * thread. Refresh, load-more and category changes all go through getAdvertBytype, which uses the
 * page counter p, the refreshloading flag and the loadSeq number to decide whether a response
 * replaces the list, is appended, or is dropped. Tapping an item opens either an ad flow or a
 * detail page in BrowserActivity, after setting BrowserFragment's static share fields.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.SkillActivity;
import com.drarolia.metroshare.adapter.NewsAdapter;
import com.drarolia.metroshare.adapter.NewsTypeAdapter;
import com.drarolia.metroshare.adapter.NewsTypeChooseAdapter;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.News;
import com.drarolia.metroshare.entity.NewsType;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.HorizontalListView;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.express.views.VideoPlayerStandard;
import com.drarolia.metroshare.service.NewsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds its view once and caches it in contentView; later calls return the same view, so the
 * setup in onCreateView runs a single time per instance.
 */
public class NewsFragment extends ExpressFragment implements View.OnClickListener {

    /**
     * Only blocks load-more requests while set; a refresh (p reset to 1) still goes through and
     * supersedes the pending request.
     */
    private boolean refreshloading = false;//标记列表是否正在刷新中
    /**
     * Incremented for each list request; a response is applied only if its captured number still
     * equals this value, so responses from older requests are ignored.
     */
    private int loadSeq = 0;//当前有效的列表请求序号

    NewsAdapter adapter;
    EditText edt_end_site, edt_start_site;
    HorizontalListView horizon_news_type;
    RefreshListView refreshListView;
    GridView gd_newstype;
    View topView, topserarch;
    ImageView img_moretype;
    ImageView img_location;
    public ImageView btn_exchange;
    public ImageView topbar_list;
    LinearLayout lin_null;//列表为空时显示的背景
    LinearLayout lin_gdtype;//新闻类型网格显示
    LinearLayout lin_data;//列表布局
    NewsTypeAdapter newsTypeAdapter;
    NewsTypeChooseAdapter newsTypeChooseAdapter;
    private ArrayList<News> list;
    ArrayList<NewsType> newsTypeList;
    private String selectType = "";//选中新闻资讯类型
    static public NewsFragment instance = null;
    Context mContext;
    /**
     * Index of the chosen category; setSelection scrolls the horizontal strip to it.
     */
    int typeposition = 0;
    /**
     * Next page number to request, starting at 1; getAdvertBytype sends the current value and then
     * increments it.
     */
    int p = 1;
    String title;
    private boolean isPause;
    JZVideoPlayer.JZAutoFullscreenListener sensorEventListener;
    SensorManager sensorManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs only on the first call; the inflated views, adapters and listeners
        // are kept across later view creations.
        if (contentView == null) {
            mContext = mainActivity;
            View view = appView.getView();
            FrameLayout fl = new FrameLayout(mainActivity);
            fl.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            title = "最新资讯";
            Context context = mainActivity;
            // Bottom margin reserved below the content, 45dp converted to pixels for the current
            // screen density.
            int tabBarH = UnitsUtils.dip2px(context, 45.0F);
            topView = inflater.inflate(R.layout.activity_news, container, false);
            webView.addView(topView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // Static reference to the newest instance, reassigned whenever a fresh view is built.
            instance = this;
            //重力感应自动全屏
            Activity act = mainActivity;
            Activity activity = mainActivity;
            sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
            // The listener is registered in onResume and unregistered in onPause, so onResume
            // depends on this assignment having run first.
            sensorEventListener = new JZVideoPlayer.JZAutoFullscreenListener();
            ((TextView) topView.findViewById(R.id.topbar_title)).setText(getString(R.string.home_best_news));
            ((LinearLayout) topView.findViewById(R.id.topbar_back)).setVisibility(View.GONE);
            horizon_news_type = (HorizontalListView) topView.findViewById(R.id.horizon_news_type);
            refreshListView = (RefreshListView) topView.findViewById(R.id.refreshListView);
            gd_newstype = (GridView) topView.findViewById(R.id.gd_newstype);
            lin_null = (LinearLayout) topView.findViewById(R.id.lin_common_null);
            lin_gdtype = (LinearLayout) topView.findViewById(R.id.lin_gdtype);
            lin_data = (LinearLayout) topView.findViewById(R.id.lin_data);
            img_moretype = (ImageView) topView.findViewById(R.id.img_moretype);

            // Adapters start with a null list; setViewData, initNews and the type loader assign
            // their lists later.
            adapter = new NewsAdapter(mContext, null);
            newsTypeAdapter = new NewsTypeAdapter(mContext, null);
            horizon_news_type.setAdapter(newsTypeAdapter);
            newsTypeChooseAdapter = new NewsTypeChooseAdapter(mContext, null);
            gd_newstype.setAdapter(newsTypeChooseAdapter);
            img_moretype.setOnClickListener(this);

            horizon_news_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                    // Changing category starts again from page 1 with an empty list; the adapter
                    // keeps showing the old items until the new response is applied.
                    typeposition = i;
                    selectType = newsTypeAdapter.getItem(i).getSearchName();
                    newsTypeAdapter.setSelectIndex(i);
                    newsTypeAdapter.notifyDataSetChanged();
                    list = new ArrayList<News>();
                    p = 1;
                    list = new ArrayList<News>();
                    getAdvertBytype(selectType);
                    lin_gdtype.setVisibility(View.GONE);
                }
            });
            gd_newstype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                    // The grid's position is also used as the horizontal strip's selected index,
                    // which lines up because initNews and getNewsType give both adapters the same
                    // newsTypeList.
                    typeposition = i;
                    selectType = newsTypeChooseAdapter.getItem(i).getSearchName();
                    newsTypeAdapter.setSelectIndex(i);
                    newsTypeAdapter.notifyDataSetChanged();
                    p = 1;
                    list = new ArrayList<News>();
                    getAdvertBytype(selectType);
                    lin_gdtype.setVisibility(View.GONE);
                    // Closes the grid, shows the list again and scrolls the strip to the chosen
                    // category after a short delay.
                    lin_data.setVisibility(View.VISIBLE);
                    setSelection();
                }
            });

            refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list's click position is one higher than the index in adapter.list, so
                    // position 1 maps to the first news item.
                    News news = adapter.list.get(position - 1);
                    // Items with state "METROAD" are ads and go through a server check before
                    // anything opens.
                    if (news.getState().equals("METROAD")) {
                        checkAdOpen(news);
                    } else {
                        if (news.getVideo() != null && news.getVideo().length() != 0) {
                        } else {
                            Intent intent1 = new Intent(mContext, BrowserActivity.class);
                            intent1.putExtra("title", "资讯详情");
                            // Detail URL built from the item's id, the device's mobile id and the
                            // item's index.
                            String listUrl = "http://app.example/news/detail"
                                    + "?" + "id" + "=" + news.getId()
                                    + "&" + "mobileId" + "=" + SystemConfig.mobileID
                                    + "&" + "index" + "=" + news.getIndex();
                            intent1.putExtra("url", listUrl);
                            // Share data is passed through BrowserFragment's static fields, which
                            // the browser screen reads after it opens.
                            BrowserFragment.sharetitle = news.getTitle();
                            // The shared link points to the .html page, e.g.
                            // ".../news/detail?id=5&..." becomes ".../news/detail.html?id=5&...".
                            BrowserFragment.sharelinkurl = listUrl.replace("/detail?", "/detail.html?");
                            String linkStr = news.getTitle();
                            // The share text uses the summary when it is non-empty and falls back
                            // to the title otherwise.
                            if (news.getContentSummary() != null && news.getContentSummary().length() > 0) {
                                linkStr = news.getContentSummary();
                            }
                            BrowserFragment.sharetext = linkStr;
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            mContext.startActivity(intent1);
                        }
                    }
                }
            });

            refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Setting this listener routes scroll events here, so the list's own onScroll
                    // is called explicitly to keep its scroll handling running alongside the video
                    // release.
                    refreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    //滑动时释放视频
                    VideoPlayerStandard.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
            // list must exist before initNews, which appends cached items to it; the adapters
            // created above must also exist, because initNews updates them.
            list = new ArrayList<News>();
            newsTypeList = new ArrayList<NewsType>();
            p = 1;
            initNews(mainActivity);
            getNewsType();
            // The default category is set after initNews and getNewsType are started, so the first
            // network request always asks for this category.
            selectType = "早报";
            refreshListView.setAdapter(adapter);
            // With p at 1 this requests page 1 and leaves p at 2.
            getAdvertBytype(selectType);
            setUpListener();
            // Shows any cached items from initNews at once and enables load-more if there are any.
            setViewData();
            FrameLayout.LayoutParams invoiceLay = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The content stops 45dp short of the bottom of the frame.
            invoiceLay.setMargins(0, 0, 0, tabBarH);
            fl.addView(view, invoiceLay);
            contentView = fl;
        }
        return contentView;
    }

    /*获取新闻分类*/
    private void getNewsType() {
        // Runs the request off the main thread; the service stores the parsed categories in
        // NewsType's static list, which onPostExecute reads on the main thread.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... arg0) {
                HashMap params = new HashMap();
                Integer result = NewsService.getInstance().doGetNewsTypes(params, mainActivity,
                        mainActivity.getApplication());
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null) {
                    // A result of 0 means success; null or any other code leaves the categories
                    // loaded from the cache in place.
                    if (result == 0) {
                        if (NewsType.getNewsTypeList() != null) {
                            newsTypeList = NewsType.getNewsTypeList();
                            // Both adapters share one list object, so an index chosen in the grid
                            // also identifies the same category in the strip.
                            newsTypeAdapter.list = newsTypeList;
                            newsTypeChooseAdapter.list = newsTypeList;
                            newsTypeAdapter.setSelectIndex(0);
                            newsTypeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }.execute();
    }

    private void setViewData() {
        adapter.list = list;
        adapter.notifyDataSetChanged();
        // Load-more is only switched on here, never off; getAdvertBytype turns it off when a page
        // comes back empty.
        if (list != null && list.size() > 0 && !refreshListView.isGetMoreable) {
            refreshListView.isGetMoreable = true;
        }
    }

    private void setUpListener() {
        //上拉
        refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
            // Pull-up asks for the next page of the current category, using whatever p already
            // holds.
            public void getMoreList() {
                getAdvertBytype(selectType);
            }
        });
        //下拉
        refreshListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-down starts again from page 1 with a fresh list; the guard in
                // getAdvertBytype lets this through even while a load is running.
                p = 1;
                list = new ArrayList<>();
                getAdvertBytype(selectType);
            }
        });
    }

    /**
     * 获取新闻列表
     */
    private void getAdvertBytype(final String type) {
        //防止在加载过程中反复触发加载更多
        if (refreshloading && p != 1) {
            // A load-more while another request is running is dropped; when p is 1 the request
            // always proceeds.
            return;
        }
        //刷新时将数据清空
        News.setNewsList(null);
        refreshloading = true;
        final int seq = ++loadSeq;
        // Sends the current page and advances p, e.g. p=1 sends page 1 and leaves p=2, so the next
        // load-more asks for page 2.
        final int toPage = p++;
        new AsyncTask<Void, Void, Integer>() {

            protected void onPostExecute(Integer aBoolean) {
                // Only the newest request gets past this check; an older response returns here
                // without clearing refreshloading, which the newest request still owns.
                if (seq != loadSeq) {
                    return;
                }
                refreshloading = false;
                if (aBoolean != null) {
                    // Both indicators are ended whichever gesture started the request.
                    refreshListView.onRefreshComplete();
                    refreshListView.onGetMoreComplete();
                    if (aBoolean == 0) {
                        if (News.getNewsList() != null) {
                            ArrayList<News> newsList = News.getNewsList();
                            if (newsList != null && newsList.size() > 0) {
                                // Among requests that reach this point, p is always one more than
                                // the page sent, so p == 2 means page 1 was loaded and it replaces
                                // the list; later pages are appended.
                                if (p == 2) {
                                    list = newsList;
                                } else {
                                    list.addAll(newsList);
                                }
                                // An empty page turns load-more off; a non-empty page turns it on
                                // again.
                                refreshListView.isGetMoreable = true;
                            } else {
                                //没有更多数据,取消上拉刷新
                                refreshListView.isGetMoreable = false;
                            }
                            rollbackPage();
                        }
                        // The adapter is pointed at the current list object because a refresh or a
                        // first page replaces list rather than clearing it.
                        adapter.list = list;
                        adapter.notifyDataSetChanged();
                    }
                    // The empty-state layout is shown for any non-null result, including error
                    // codes, whenever no items are held.
                    if (list.size() == 0) {
                        lin_null.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    } else {
                        refreshListView.setVisibility(View.VISIBLE);
                        lin_null.setVisibility(View.GONE);
                    }
                }
            }

            protected Integer doInBackground(Void... params) {
                // Parameters: "c" is the category search name and "p" is the page number.
                Map<String, Object> parameters = new HashMap<>(8);
                parameters.put("c", type);
                parameters.put("p", toPage);
                // For the "本地" category the located city is sent with "市" removed, e.g. "上海市"
                // becomes "上海".
                if (type.equals("本地")) {
                    parameters.put("city", SystemConfig.locationcity.replace("市", ""));
                }
                Integer doGetNextCampaignsResult = NewsService.getInstance().doGetNewsByType
                        (parameters, mainActivity, null);
                return doGetNextCampaignsResult;
            }
        }.execute();
    }

    /**
     * Shows the list when it holds items and hides it otherwise.
     */
    private void rollbackPage() {
        if (list != null && list.size() != 0) {
            boolean isMoreBtnOn = refreshListView.isGetMoreable;
            refreshListView.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_moretype) {
            // Toggles between the category grid and the news list, showing one and hiding the
            // other and switching the arrow icon to match.
            if (lin_gdtype.getVisibility() == View.VISIBLE) {
                img_moretype.setImageResource(R.drawable.icon_information_menu);
                lin_gdtype.setVisibility(View.GONE);
                lin_data.setVisibility(View.VISIBLE);
            } else {
                img_moretype.setImageResource(R.drawable.icon_information_menu_up);
                lin_gdtype.setVisibility(View.VISIBLE);
                lin_data.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server about the ad with this news item's id; the service leaves the details in
     * AdDto's static instance, and onPostExecute picks a destination from them.
     */
    private void checkAdOpen(final News news) {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("id", news.getId());
                return NewsService.getInstance().doCheckAdOpen(parameters, mainActivity,
                        mainActivity.getApplication());
            }

            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result == 0) {
                        AdDto dto = AdDto.getDto();
                        String url = null;
                        Intent intent = null;
                        boolean flag = false;
                        // Cleared first so a title from an earlier item is never shared; only the
                        // direct-campaign branch sets it again.
                        BrowserFragment.sharetitle = "";
                        if (dto.getHasCampaign() != null && dto.getHasCampaign()) {
                            // Default campaign page, flagged with fromandroid=true; a visit URL
                            // replaces it and clears the flag.
                            url = "http://app.example/" + "ad/" + dto.getId() + "/campaigns/android";
                            flag = true;
                            if (dto.getVisitUrl() != null) {
                                url = dto.getVisitUrl();
                                flag = false;
                            } else {
                                if (dto.getDirectCampaignId() != null) {
                                    String urlAdder = "http://app.example/";
                                    if (Login.getInstance().getAccess_token() != null &&
                                            Login.getInstance().getAccess_token().length() > 0) {
                                        urlAdder = urlAdder + "api/";
                                    }
                                    url = urlAdder + "campaign/" + dto.getDirectCampaignId() + "/android";
                                    BrowserFragment.sharetitle = dto.getTitle();
                                    // The shared link removes "/android" and "/api", e.g.
                                    // ".../api/campaign/7/android" becomes ".../campaign/7", then
                                    // adds the tid and mobilefrom=web.
                                    BrowserFragment.sharelinkurl = url.replace("/android", "").replace("/api", "") + "?tid=" +
                                            SystemConfig.TID + "&mobilefrom=web";
                                    BrowserFragment.sharetext = dto.getTitle();
                                }
                            }
                            intent = new Intent(mainActivity, BrowserActivity.class);
                            intent.putExtra("title", mainActivity.getResources().getString(R.string.home_take_part_in));
                            intent.putExtra("url", url);
                            intent.putExtra("fromandroid", flag);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            mainActivity.startActivity(intent);
                        } else {
                            // Without a campaign, only an ad URL containing "http" opens anything;
                            // seckill URLs go to SkillActivity with no extras, and all others go
                            // to the browser.
                            if (dto.getAdUrl() != null && dto.getAdUrl().contains("http")) {
                                url = dto.getAdUrl();
                                //跳转到秒杀
                                if (url.contains("campaigns/seckill")) {
                                    intent = new Intent(mainActivity, SkillActivity.class);
                                } else {
                                    intent = new Intent(mainActivity, BrowserActivity.class);
                                    intent.putExtra("title", mainActivity.getResources().getString(R.string.home_take_part_in));
                                    intent.putExtra("url", url);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                mainActivity.startActivity(intent);
                            }
                        }
                    } else {
                        // Any non-zero result shows an error; a null result shows nothing.
                        Waiter.alertErrorMessage("打开活动失败", mainActivity);
                    }
                }

            }
        }.execute();
    }

    //延迟滚动到选中的类型
    public void setSelection() {
        // The Handler uses the calling thread's looper, so this must be called from a thread that
        // has one, such as the main thread from the grid click handler.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                horizon_news_type.setSelection(typeposition);
            }
        }, 350);
    }

    /**
     * 初始化新闻资讯栏目,从数据库读取
     */
    public void initNews(Context context) {
        // Reads the cached rows for categories and news; rows with a null type or content are
        // skipped, and each "news" row appends its items to list in row order.
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<HashMap<String, String>> resultList =
                dbHelper.querySQL("select * from native where type='newstype' or type='news'", null);
        if (resultList != null && resultList.size() > 0) {
            for (int i = 0; i < resultList.size(); i++) {
                HashMap<String, String> listData = resultList.get(i);
                if (listData.get("type") != null && listData.get("content") != null) {
                    if (listData.get("type").equals("newstype")) {
                        // Parsing fills NewsType's static list, which is then shared by both
                        // adapters just as in getNewsType.
                        NewsService.getInstance().parseNewsTypesJson(listData.get("content").toString(), context);
                        if (NewsType.getNewsTypeList() != null) {
                            newsTypeList = NewsType.getNewsTypeList();
                            newsTypeAdapter.list = newsTypeList;
                            newsTypeChooseAdapter.list = newsTypeList;
                            newsTypeAdapter.setSelectIndex(0);
                            newsTypeAdapter.notifyDataSetChanged();
                        }
                    } else if (listData.get("type").equals("news")) {
                        NewsService.getInstance().parseNewsJson(listData.get("content").toString(), context);
                        if (News.getNewsList() != null) {
                            ArrayList<News> newsList = News.getNewsList();
                            if (newsList != null && newsList.size() > 0) {
                                // Items are appended, so they add to whatever list already holds
                                // rather than replacing it.
                                list.addAll(newsList);
                            }
                        }
                        adapter.list = list;
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    protected void onBackPressed() {
        // Gives the video player the first chance to handle back.
        if (JZVideoPlayer.backPress()) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables gravity-based automatic fullscreen for videos while the fragment is visible.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorEventListener);
        // Unregisters the sensor and stops all playing videos when the fragment leaves the
        // foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the whole host activity, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            mainActivity.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
