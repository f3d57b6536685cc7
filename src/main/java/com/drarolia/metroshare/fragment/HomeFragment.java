/*
 * Builds the home tab as one pull-to-refresh page. The page shows a carousel, a module grid,
 * nearby station entrances, ads, news, parks, a timed sale, first and last train times, and
 * recommended products. The data comes from the Home and HomeModule singletons, which service
 * calls fill in the background. onCreateView builds the view tree once, wires every listener,
 * creates the static handler and starts the location service, the module fetch and a repeating
 * timer. initData and pull-to-refresh go through loadhomepage, which fetches station data only
 * when the station name has changed; onLoadStationData then redraws every section. Background
 * results post message codes to the handler, which updates the check-in badge, the mining count,
 * the prompts and the health icon on the main thread. The fromLogin and loginsource pair remembers
 * which action needed a login, so onResume can continue it.
 */
package com.drarolia.metroshare.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.AdvertActivity;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.BrowserH5Activity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MycartActivity;
import com.drarolia.metroshare.activity.NewsActivity;
import com.drarolia.metroshare.activity.PointMallActivity;
import com.drarolia.metroshare.activity.SkillActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.TulingActivity;
import com.drarolia.metroshare.activity.ZhantaiActivity;
import com.drarolia.metroshare.adapter.HomeEntrancesAdapter;
import com.drarolia.metroshare.adapter.HomeFacilityAdapter;
import com.drarolia.metroshare.adapter.HomeFltimesAdapter;
import com.drarolia.metroshare.adapter.HomeMallAdapter;
import com.drarolia.metroshare.adapter.HomeModuleAdapter;
import com.drarolia.metroshare.adapter.HomeNewsAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Home;
import com.drarolia.metroshare.entity.HomeModule;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.News;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.entity.mall.RecommendProduct;
import com.drarolia.metroshare.entity.mall.Seckill;
import com.drarolia.metroshare.entity.po.CommonAD;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.entity.po.User;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.entity.web.dto.MetroStationEntranceWebDto;
import com.drarolia.metroshare.entity.web.dto.NearFirstLastTimeDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.dialog.CheckinDialog;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.GlideImageLoader;
import com.drarolia.metroshare.express.views.NoScrollGridView;
import com.drarolia.metroshare.express.views.XRadioGroup;
import com.drarolia.metroshare.express.views.zoomer.HomeSekillTimerUtils;
import com.drarolia.metroshare.service.HealthService;
import com.drarolia.metroshare.service.HomeLocationService;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.NewsService;
import com.drarolia.metroshare.service.UserService;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment behind the home tab. Every view reference below is filled inside the single build pass
 * of onCreateView, so the other methods assume that pass has run.
 */
public class HomeFragment extends ExpressFragment implements View.OnClickListener
{
	View topView;
	LinearLayout topbar_checkin_days;
	LinearLayout topbar_wk;
	LinearLayout lin_module;
	LayoutInflater inflater;
	LinearLayout lin_btn_open_index;
	LinearLayout lin_home_entrance;
	LinearLayout lin_home_ads;
	LinearLayout lin_home_news_;
	LinearLayout lin_home_parks;
	LinearLayout lin_home_parks_;
	LinearLayout lin_home_mall_;
	LinearLayout lin_home_ads_;
	LinearLayout lin_advert_more;
	LinearLayout lin_mall_more;
	LinearLayout lin_skill_detail;
	LinearLayout lin_home_facilities;
	LinearLayout lin_skill;
	LinearLayout lin_skill_awordtoken;
	LinearLayout lin_bg_index_title;
	LinearLayout lin_ftime;
	
	TextView skill_title;
	TextView skill_price;
	TextView skill_marketprice;
	TextView skill_awordtoken;
	
	TextView skill_begintitle;
	TextView skill_timeh;
	TextView skill_timem;
	TextView skill_times;
	
	TextView tv_site;
	TextView tv_home_msg;
	TextView tv_empty;
	TextView tv_checkin_days;
	TextView tv_home_wk_num;
	ImageView btn_open_index;
	ImageView img_skill;
	ImageView btn_start_site;
	/**
	 * Shows either list_entrance_open or list_entrance_close, depending on the expand arrow.
	 */
	HomeEntrancesAdapter adapter;
	HomeFacilityAdapter facilityadapter;

	HomeNewsAdapter newsAdapter;
	/**
	 * Countdown for the timed sale. It is replaced on each redraw, and the old one is finished
	 * first so only one timer writes to the hour, minute and second views.
	 */
	public HomeSekillTimerUtils sekillTimerUtils;
	HomeFltimesAdapter timesAdapter;
	HomeMallAdapter mallAdapter;
	NoScrollGridView grd_home_entrance;
	NoScrollGridView grd_home_facilities;
	NoScrollGridView grd_home_module;
	ListView list_news;
	NoScrollGridView list_mall;
	ListView list_fltimes;
	ScrollView mScrollView;
	
	/**
	 * Station name that loadhomepage last requested. Pull-to-refresh resets it to an empty string
	 * to force a new fetch for the same station.
	 */
	String station_home="";
	LinearLayout linearLayout2;
	/**
	 * Static and assigned in onCreateView on the main thread, so messages posted from timer
	 * threads or async callbacks are handled on the main thread. Codes 1 to 4 plus CLICK_HEALTH
	 * and LOAD_HEALTH_USER are the only ones handled.
	 */
	public static Handler handler;
	public static boolean flag_location = true;
	XRadioGroup radiogroup_home_trans;
	Timer timerscan;
	Timer timerscan1;
	public static String address = "";
	/**
	 * Full entrance list after sorting by distance. list_entrance_close holds the collapsed view
	 * of it.
	 */
	List<MetroStationEntranceWebDto> list_entrance_open;
	List<MetroStationEntranceWebDto> list_entrance_close;
	TranslateAnimation animation;
	/**
	 * Screen width plus 100 pixels. It is the start offset of the slide-in animation, so the block
	 * begins fully off screen to the left.
	 */
	int width;
	HomeModuleAdapter moduleAdapter;
	/**
	 * Number of news items left after filtering in setLin_home_news.
	 */
	int newssize;
	Banner banner;
	String title ;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Health status from the last health lookup. It is -1 when unknown or when the lookup failed;
	 * 1, 2 and 3 pick the module icon, and any value above 0 opens the QR page on tap.
	 */
	int healthstate=-1;
	/**
	 * Message codes that follow the plain codes 1 to 4 used by the handler.
	 */
	private static final int CLICK_HEALTH = 5;
	private static final int LOAD_HEALTH_USER = 6;
	/**
	 * Guards checkSignIn and checkIn so that only one sign-in request is in flight at a time. Each
	 * onPostExecute clears it.
	 */
	boolean ispost=false;
	/**
	 * Set when an action sends the user to login. onResume checks it together with loginsource to
	 * finish that action after the user returns.
	 */
	boolean fromLogin=false;
	/**
	 * Set when the mining detail page is opened, so onResume reloads the count once on return.
	 */
	boolean fromWk=false;
	String loginsource="";
	/**
	 * 0 while the fragment is resumed, 1 after onPause or onStop. Banner page views are logged
	 * only while it is 0.
	 */
	public int pageState = 0;
	/**
	 * Count read from the local database. Handler message 3 turns it into the displayed mining
	 * figure.
	 */
	public int wkCount =0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is built only once. Later calls return the cached contentView, so none of the
		// setup below runs again.
		if (contentView == null) {
			// Starts the location service only if the network is up and no location request is
			// already pending. The pending flag lives on the tab activity, so every fragment
			// shares it.
			if (AndroidTools.netWorkAvailable(mainActivity) && !ExpressTabActivity.instance.haslocationRequest) {
				ExpressTabActivity.instance.haslocationRequest = true;
				SystemConfig.serviceIntentHome = new Intent(mainActivity, HomeLocationService.class);
				SystemConfig.serviceIntentHome.putExtra("source","0");
				mainActivity.startService(SystemConfig.serviceIntentHome);
			}
			// Starts the periodic ScanTask. Its first run is 3 minutes from now, then it repeats
			// every 2 minutes.
			timer_scan();
			this.inflater = inflater;
			// This local variable hides the field of the same name. It holds the web-container
			// view; the field is assigned the outer FrameLayout at the end.
			View contentView = appView.getView();
			FrameLayout layout = new FrameLayout(mainActivity);
			layout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			title = mainActivity.getResources().getString(com.mob.guard.R.string.app_name);
			int bottomheight = UnitsUtils.dip2px(mainActivity, 45);
			// The home layout is added inside webView. The container then fills the frame, minus a
			// 45 dp bottom margin that keeps it clear of the tab bar.
			topView = inflater.inflate(R.layout.fragment_home, container, false);
			FrameLayout.LayoutParams topViewParam2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			webView.addView(topView, topViewParam2);
			FrameLayout.LayoutParams appViewContainerParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			appViewContainerParam2.setMargins(0, 0, 0, bottomheight);
			layout.addView(contentView, appViewContainerParam2);
			RelativeLayout layoutWk = (RelativeLayout) topView.findViewById(R.id.ra_wk);
			LinearLayout layoutCheckin=(LinearLayout)topView.findViewById(R.id.topbar_checkin);
			topbar_checkin_days=(LinearLayout)topView.findViewById(R.id.topbar_checkin_days);
			topbar_wk=(LinearLayout)topView.findViewById(R.id.topbar_wk);
			banner=(Banner)topView.findViewById(R.id.banner);
			// Starts the async module fetch. Its callback runs after onCreateView returns, so the
			// handler created below already exists when it posts.
			getbanner();
			layoutCheckin.setOnClickListener(this);
			layoutWk.setOnClickListener(this);
			lin_bg_index_title=(LinearLayout)topView.findViewById(R.id.lin_bg_index_title);
			radiogroup_home_trans=(XRadioGroup)topView.findViewById(R.id.radiogroup_home_trans);
			tv_site=(TextView)topView.findViewById(R.id.tv_site);
			tv_home_msg=(TextView)topView.findViewById(R.id.tv_home_msg);
			tv_checkin_days=(TextView)topView.findViewById(R.id.tv_checkin_days);
			tv_home_wk_num=(TextView)topView.findViewById(R.id.tv_home_wk_num);
			btn_start_site=(ImageView)topView.findViewById(R.id.btn_start_site);
			btn_start_site.setOnClickListener(this);
			tv_site.setOnClickListener(this);
			btn_open_index=(ImageView)topView.findViewById(R.id.btn_open_index);
			lin_btn_open_index=(LinearLayout)topView.findViewById(R.id.lin_btn_open_index);
			lin_btn_open_index.setOnClickListener(this);
			lin_home_entrance=(LinearLayout)topView.findViewById(R.id.lin_home_entrance);
			lin_home_ads=(LinearLayout)topView.findViewById(R.id.lin_home_ads);
			lin_home_ads_=(LinearLayout)topView.findViewById(R.id.lin_home_ads_);
			lin_home_news_=(LinearLayout)topView.findViewById(R.id.lin_home_news_);
			lin_module=(LinearLayout)topView.findViewById(R.id.lin_module);
			lin_ftime=(LinearLayout)topView.findViewById(R.id.lin_ftime);
			lin_home_parks=(LinearLayout)topView.findViewById(R.id.lin_home_parks);
			lin_home_parks_=(LinearLayout)topView.findViewById(R.id.lin_home_parks_);
			lin_advert_more=(LinearLayout)topView.findViewById(R.id.lin_advert_more);
			lin_advert_more.setOnClickListener(this);
			lin_home_mall_=(LinearLayout)topView.findViewById(R.id.lin_home_mall_);
			lin_mall_more=(LinearLayout)topView.findViewById(R.id.lin_mall_more);
			lin_mall_more.setOnClickListener(this);
			list_news=(ListView)topView.findViewById(R.id.list_news);
			list_mall=(NoScrollGridView)topView.findViewById(R.id.list_mall);
			list_fltimes=(ListView)topView.findViewById(R.id.list_fltimes);
			// Any row of the train-times list opens the detail page of the current station, not a
			// page for the row.
			list_fltimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					Intent intent = new Intent(mainActivity, ZhantaiActivity.class);
					intent.putExtra("sid", SystemConfig.currentStationID);
					intent.putExtra("stationName", SystemConfig.currentStation_home);
					intent.putExtra("sourceActivity","");
					mainActivity.startActivity(intent);
				}
			});
			skill_title=(TextView)topView.findViewById(R.id.skill_title);
			skill_price=(TextView)topView.findViewById(R.id.skill_price);
			skill_marketprice=(TextView)topView.findViewById(R.id.skill_marketprice);
			// Strike-through plus anti-alias shows the market price as crossed out next to the
			// sale price.
			skill_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			skill_marketprice.getPaint().setAntiAlias(true);
			skill_begintitle=(TextView)topView.findViewById(R.id.skill_begintitle);
			skill_timeh=(TextView)topView.findViewById(R.id.skill_timeh);
			skill_timem=(TextView)topView.findViewById(R.id.skill_timem);
			skill_times=(TextView)topView.findViewById(R.id.skill_times);
			skill_awordtoken=(TextView)topView.findViewById(R.id.skill_awordtoken);
			lin_skill=(LinearLayout)topView.findViewById(R.id.lin_skill);
			lin_skill_detail=(LinearLayout)topView.findViewById(R.id.lin_skill_detail);
			lin_skill_awordtoken=(LinearLayout)topView.findViewById(R.id.lin_skill_awordtoken);
			lin_skill_detail.setOnClickListener(this);
			lin_home_facilities=(LinearLayout)topView.findViewById(R.id.lin_home_facilities);
			img_skill=(ImageView)topView.findViewById(R.id.img_skill);
			skill_begintitle.setOnClickListener(this);
			linearLayout2=(LinearLayout)topView.findViewById(R.id.linearLayout2);
			tv_empty = (TextView)topView.findViewById(R.id.tv_empty);
			grd_home_entrance=(NoScrollGridView)topView.findViewById(R.id.grd_home_entrance);
			grd_home_facilities=(NoScrollGridView)topView.findViewById(R.id.grd_home_facilities);
			grd_home_module=(NoScrollGridView)topView.findViewById(R.id.grd_home_module);
			list_entrance_open = new ArrayList<MetroStationEntranceWebDto>();
			// Every adapter starts with a null list. The set-up methods later assign a list to
			// each and call notifyDataSetChanged.
			adapter=new HomeEntrancesAdapter(mainActivity,null);
			grd_home_entrance.setAdapter(adapter);
			facilityadapter=new HomeFacilityAdapter(mainActivity,null);
			grd_home_facilities.setAdapter(facilityadapter);
			lin_home_facilities.setOnClickListener(this);
			moduleAdapter = new HomeModuleAdapter(mainActivity,null);
			grd_home_module.setAdapter(moduleAdapter);
			newsAdapter=new HomeNewsAdapter(mainActivity,null);
			WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
			// Uses the default display's width. This getter is deprecated on newer APIs but still
			// returns pixels.
			width=wm.getDefaultDisplay().getWidth()+100;
			list_news.setAdapter(newsAdapter);
			mallAdapter = new HomeMallAdapter(mainActivity,null);
			list_mall.setAdapter(mallAdapter);
			grd_home_facilities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(mainActivity, ZhantaiActivity.class);
					intent.putExtra("sid", SystemConfig.currentStationID);
					intent.putExtra("stationName", SystemConfig.currentStation_home);
					intent.putExtra("sourceActivity","");
					mainActivity.startActivity(intent);
				}
			});
			// Builds the product page URL from the product ID and passes the logo and a price line
			// as share extras for the opened page.
			list_mall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					RecommendProduct recommendProduct = (RecommendProduct) arg0.getItemAtPosition(arg2);
					Intent intent = new Intent(mainActivity, SubwayBaseActivity.class);
					intent.putExtra("title", "商品详情");
					String url = "http://metro.example/shop/product/" + recommendProduct.getID() + "/android";
					intent.putExtra("fromandroid",true);
					intent.putExtra("url", url);
					intent.putExtra("target", SystemConfig.SKU_FRAGMENT);
					intent.putExtra( "shareImg",recommendProduct.getLogoUrl_300());
					intent.putExtra( "shareDesc",recommendProduct.getName() + "\n优惠价:￥" + recommendProduct.getSkuMinPrice());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					mainActivity.startActivity(intent);
				}
			});
			// Dispatches on the module's linkId. Login-gated entries either open their page or
			// record fromLogin and loginsource and open login. The coupon branch does not record
			// them, so onResume takes no follow-up action after that login. A linkId that matches
			// no branch does nothing.
			grd_home_module.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					CommonAD commonAd= (CommonAD) arg0.getItemAtPosition(arg2);
					if(commonAd.getLinkId().equals("active")){
						Intent intent=new Intent(mainActivity,AdvertActivity.class);
						intent.putExtra("expressBundle",expressBundle);
						mainActivity.startActivity(intent);
					}else if(commonAd.getLinkId().equals("news")){
						Intent intent=new Intent(mainActivity,NewsActivity.class);
						intent.putExtra("expressBundle",expressBundle);
						mainActivity.startActivity(intent);
					}else if(commonAd.getLinkId().equals("task")){
						Intent intent=new Intent(mainActivity,SubwayBaseActivity.class);
						intent.putExtra("target", SystemConfig.TASKS_FRAGMENT);
						mainActivity.startActivity(intent);
					}else if(commonAd.getLinkId().equals("survey")){
						// Logged in means a non-empty access token on the Login singleton. The
						// same test guards coupon, orders and healthCode.
						if(Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
							Intent intent = new Intent(mainActivity, SubwayBaseActivity.class);
							intent.putExtra("target", SystemConfig.SURVEY_FRAGMENT);
							mainActivity.startActivity(intent);
						}else{
							fromLogin=true;
							loginsource="survey";
							Intent intent1 = new Intent(mainActivity, LoginActivity.class);
							intent1.putExtra("source","home");
							intent1.putExtra("b", new Bundle());
							mainActivity.startActivity(intent1);
						}
					}else if(commonAd.getLinkId().equals("map")){
						Intent intent=new Intent(mainActivity,SubwayBaseActivity.class);
						intent.putExtra("target", SystemConfig.BAOZHAN_FRAGMENT);
						mainActivity.startActivity(intent);
					}else if(commonAd.getLinkId().equals("fltime")){
						Intent intent=new Intent(mainActivity,SubwayBaseActivity.class);
						intent.putExtra("target", SystemConfig.BANCI_FRAGMENT);
						mainActivity.startActivity(intent);
					}else if(commonAd.getLinkId().equals("coupon")){
						if(Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
							Intent intent = new Intent(mainActivity, MycartActivity.class);
							mainActivity.startActivity(intent);
						}else{
							Intent intent = new Intent(mainActivity, LoginActivity.class);
							intent.putExtra("source","home");
							intent.putExtra("b", new Bundle());
							mainActivity.startActivity(intent);
						}
					}else if(commonAd.getLinkId().equals("help")){
						Intent intent=new Intent(mainActivity,BrowserActivity.class);
						intent.putExtra("title","");
						intent.putExtra("fromandroid",true);
						intent.putExtra("url","http://metro.example/article/type/help/android");
						intent.putExtra("hidetop",true);
						// Clears the shared share title so the browser page does not reuse one
						// left by an earlier launch.
						BrowserFragment.sharetitle="";
						mainActivity.startActivity(intent);
					}else if(commonAd.getLinkId().equals("orders")){
						if(Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
							Intent intent = new Intent(mainActivity, BrowserActivity.class);
							intent.putExtra("title", getString(R.string.shop_my_orders));
							intent.putExtra("url", "http://metro.example/api/user/orders/android");
							intent.putExtra("fromandroid", true);
							BrowserFragment.sharetitle="";
							mainActivity.startActivity(intent);
						}else {
							fromLogin=true;
							loginsource="orders";
							Intent intent1 = new Intent(mainActivity, LoginActivity.class);
							intent1.putExtra("source", "home");
							intent1.putExtra("b", new Bundle());
							mainActivity.startActivity(intent1);
						}
					}else if(commonAd.getLinkId().equals("tuling")){
						Intent intent=new Intent(mainActivity,TulingActivity.class);
						intent.putExtra("target", SystemConfig.TULING_FRAGMENT);
						mainActivity.startActivity(intent);
					}else if(commonAd.getLinkId().equals("healthCode")) {
						if (Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
							Message message = new Message();
							message.obj = healthstate;
							message.what = CLICK_HEALTH;
							handler.sendMessage(message);
						}else{
							fromLogin=true;
							loginsource="healthCode";
							Intent intent1 = new Intent(mainActivity, LoginActivity.class);
							intent1.putExtra("source", "home");
							intent1.putExtra("b", new Bundle());
							mainActivity.startActivity(intent1);
						}
					}
				}
			});
			/**
			 * 轮播图点击事件回调接口
			 */
			banner.setOnBannerClickListener(new OnBannerClickListener() {
				@Override
				public void OnBannerClick(int position) {
					// Treats the reported position as 1-based: position 1 maps to carousel entry
					// 0. Only entries with a non-empty linkId open anything, through opencover.
					CommonAD advert = HomeModule.getInstance().getCarousel().get(position-1);
					if(advert.getLinkId()!=null&&advert.getLinkId().length()>0){
						opencover(advert.getType().toString(),advert.getId());
					}
				}
			});
			banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
				}

				@Override
				public void onPageSelected(int position) {
					// Logs a page view only while the fragment is resumed and the home tab (index
					// 0) is selected, so the carousel's auto-play does not record views in the
					// background.
					if(pageState == 0&& ExpressTabActivity.selectIndex==0)
						addlog(position);
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});
			timesAdapter = new HomeFltimesAdapter(mainActivity,null);
			list_fltimes.setAdapter(timesAdapter);
			// Draws whatever Home and HomeModule already hold, which may be data from an earlier
			// fetch, before fresh requests finish.
			onLoadStationData();
			loadbanner();
			// Slides linearLayout2 in from the left over one second. The refresh handler replays
			// the same animation.
			animation = new TranslateAnimation(-width, 0,0, 0);
			animation.setDuration(1000);
			linearLayout2.startAnimation(animation);
			mPullRefreshScrollView = (PullToRefreshScrollView) topView.findViewById(R.id.pull_refresh_scrollview);
	        // Set a listener to be invoked when the list should be refreshed.
	        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// A refresh proceeds only with the network up and no location request pending.
					// Clearing station_home makes loadhomepage fetch even when the station is
					// unchanged. Otherwise the spinner is stopped at once so it does not hang.
					if(AndroidTools.netWorkAvailable(mainActivity)&&!ExpressTabActivity.instance.haslocationRequest) {
						ExpressTabActivity.instance.haslocationRequest = true;
						SystemConfig.serviceIntentHome = new Intent(mainActivity, HomeLocationService.class);
						SystemConfig.serviceIntentHome.putExtra("source", "0");
						mainActivity.startService(SystemConfig.serviceIntentHome);
						station_home="";
						linearLayout2.startAnimation(animation);
						loadhomepage();
						getHealthAccount(false);
					}else{
						mPullRefreshScrollView.onRefreshComplete();
					}
	            }
	        });
	        // Checks sign-in status at start-up so the check-in badge can show without a tap.
	        if(Login.getInstance().getAccess_token()!=null&& Login.getInstance().getAccess_token().length()>0){
				checkSignIn(false);
			}
			mScrollView = mPullRefreshScrollView.getRefreshableView();
			// Handlers created with no looper argument bind to the current thread's looper.
			// onCreateView runs on the main thread, so all cases below run there.
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int what=msg.what;
					switch (what) {
						case 1:
							// Code 1 shows the stored check-in day count in the top bar, only when
							// it is above zero.
							Map<String, Object> checkinMap = NativeDataService.getInstance().loadCheckInDays(mainActivity);
							int checkindays=0;
							if(checkinMap.get("checkindays") != null){
								checkindays=Integer.parseInt(checkinMap.get("checkindays").toString());
							}
							if(checkindays>0){
								topbar_checkin_days.setVisibility(View.VISIBLE);
								tv_checkin_days.setText(checkindays+"");
							}
							break;
						case 2:
							if(topbar_checkin_days!=null)
							topbar_checkin_days.setVisibility(View.GONE);
							break;
						case 3:
							// Code 3 reads the "mining" parameter as "<rate>/<unit>". For "min"
							// the figure is wkCount×2×rate; for "h" it is that value divided by
							// 60. The result is rounded half-up to 4 decimals. Example: wkCount 3
							// with "0.5/min" gives 3.0, and with "0.5/h" gives 0.05. Any other
							// form leaves the figure at 0.0.
							if(SysParam.getSysmap()!=null&&SysParam.getSysmap().get("mining")!=null) {
								String mining = SysParam.getSysmap().get("mining");
								double count = 0;
								String[] miningStr = mining.split("/");
								if (miningStr.length == 2) {
									if (miningStr[1].equals("min")) {
										count = wkCount * 2 * Double.parseDouble(miningStr[0]);
									} else if (miningStr[1].equals("h")) {
										count = (wkCount * 2 * Double.parseDouble(miningStr[0])) / 60;
									}
									BigDecimal b = new BigDecimal(count);
									count = b.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
								}
								tv_home_wk_num.setText(count + "");
							}
							break;
						case 4:
							// Code 4 shows home prompts in order. It shows prompt 2 when "iswk" is
							// unset, and prompt 3 only once "iswk" is set but "isyjdc" is not.
							SharedPreferences checks=mainActivity.getSharedPreferences("native_info_private",Context.MODE_PRIVATE);
							if(checks!=null) {
								Boolean isWK=checks.getBoolean("iswk",false);
								if(!isWK){
									Waiter.tishiDialogHome(mainActivity, 2, 34);
								}
								Boolean isyjdc=checks.getBoolean("isyjdc",false);
								if(isWK) {
									if (!isyjdc) {
										Waiter.tishiDialogHome(mainActivity, 3, 350);
									}
								}
							}
							break;
						case CLICK_HEALTH:{
							if(msg.obj != null){
								String url;
								// Either a stored pass value above zero or a cached state above
								// zero opens the QR page; otherwise the authorization page opens.
								if(NativeDataService.getInstance().loadGreenPass(mainActivity)>0||healthstate>0) {
									url = "http://metro.example/health/qrcode.html";
								}else{
									url = "http://metro.example/health/authorization.html";
								}
								Intent intent=new Intent(mainActivity,BrowserH5Activity.class);
								intent.putExtra("url",url);
								intent.putExtra("fromandroid",false);
								BrowserFragment.sharetitle="";
								mainActivity.startActivity(intent);
							}
							break;
						}
						case LOAD_HEALTH_USER:{
							if(msg.obj != null){
								// Swaps the cover of every module whose linkId is healthCode for
								// the icon matching healthstate. States other than 1, 2 and 3 fall
								// back to the same icon as 3. The adapter is then rebound so the
								// grid redraws.
								if(HomeModule.getInstance().getModules()!=null && HomeModule.getInstance().getModules().size()>0) {
									for (int i = 0; i < HomeModule.getInstance().getModules().size(); i++) {
										CommonAD item=HomeModule.getInstance().getModules().get(i);
										if(item.getLinkId().equals("healthCode")){
											if(healthstate == 1) {
												item.setCover("http://metro.example/resources/images/healthcode/home_icon_pass_g.png");
											}else if(healthstate == 2) {
												item.setCover("http://metro.example/resources/images/healthcode/home_icon_pass_r.png");
											}else if(healthstate == 3) {
												item.setCover("http://metro.example/resources/images/healthcode/home_icon_pass_y.png");
											}else{
												item.setCover("http://metro.example/resources/images/healthcode/home_icon_pass_y.png");
											}
											HomeModule.getInstance().getModules().set(i,item);
										}
									}
								}
								moduleAdapter.list=HomeModule.getInstance().getModules();
								moduleAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			};
			// With no user ID in memory, reloads login info from storage when the token or its
			// timestamps are missing, or when the login is older than expires_in. The elapsed
			// milliseconds are compared with expires_in after every ".0" is removed from it, e.g.
			// "7200000.0" becomes 7200000.
			UserInfo userInfo=UserInfo.getInstance();
			if (userInfo.getUserId() == null || userInfo.getUserId().equals("")) {
				Login item= Login.getInstance();
				if (item.getAccess_token()==null || item.getLoginTime()==null || item.getExpires_in()==null || (System.currentTimeMillis() - item.getLoginTime()) > Double.parseDouble(item.getExpires_in().replace(".0", ""))) {
					NativeDataService.getInstance().loadLoginInfo(mainActivity, null);
				}
			}
			if(SysParam.getSysmap()!=null){
				NativeDataService.getInstance().loadSysParams(mainActivity);
			}
			// Loads the avatar URL from storage only when none is held in SystemConfig yet.
			if(SystemConfig.avatarurl==null||SystemConfig.avatarurl.length()==0)
				NativeDataService.getInstance().loadImgURL(mainActivity);
			// Must run after the handler is assigned, because it may post message 3 synchronously.
			loadWknum();
			this.contentView = layout;
		}
		return this.contentView;
	}

	/**
	 * Called when the tab is shown. It refreshes station data if a station is known, shows any
	 * pending error once, and stops a running refresh.
	 */
	@Override
	public void initData() {
		super.initData();
		if(SystemConfig.currentStationID != null && SystemConfig.currentStationID.length() > 0)
			loadhomepage();
		// The message is cleared after it is shown, so it appears only once and only while the app
		// is in the foreground.
		if(!Waiter.isBackground(mainActivity) && SystemConfig.currentMessage!=null && SystemConfig.currentMessage.length()>0) {
			AndroidTools.alertErrorMessageCenter(SystemConfig.currentMessage, mainActivity);
			SystemConfig.currentMessage = "";
		}
		if(mPullRefreshScrollView != null)
			mPullRefreshScrollView.onRefreshComplete();
		// First-use prompts as a chain of flags: prompt 1 until "isqd" is set, then prompt 2 until
		// "iswk" is set, then prompt 3 until "isyjdc" is set. At most one prompt shows per call.
		SharedPreferences checks=mainActivity.getSharedPreferences("native_info_private",Context.MODE_PRIVATE);
		if(checks!=null) {
			Boolean isqd=checks.getBoolean("isqd",false);
			if(!isqd) {
				Waiter.tishiDialogHome(mainActivity, 1, 0);
			}else{
				Boolean isWK=checks.getBoolean("iswk",false);
				if(!isWK){
					Waiter.tishiDialog(mainActivity, 2, 34);
				}else {
					Boolean isyjdc=checks.getBoolean("isyjdc",false);
					if(!isyjdc) {
						Waiter.tishiDialog(mainActivity, 3, 350);
					}
				}
			}
		}
	}

	/**
	 * Redraws every station section from the Home singleton. Sections whose data is null keep
	 * their previous content.
	 */
	private void onLoadStationData(){
 		// The ads and parks methods append views, so their containers are emptied first to avoid
 		// duplicate rows on a redraw.
 		if(lin_home_ads!=null)
 			lin_home_ads.removeAllViews();
 		if(lin_home_parks!=null)
 			lin_home_parks.removeAllViews();
 		if(Home.getInstance().getsEntrances() != null){
			setLin_home_entrance();
		}
		if(Home.getInstance().getAds() != null){
			setLin_home_ads();
		}
		if(Home.getInstance().getNews() != null){
			setLin_home_news();
		}
		if(Home.getInstance().getParks() != null){
			setLin_home_parks();
		}
		if(Home.getInstance().getSeckill() != null){
			setLin_home_sekill();
		}
		// Train times also rebuild the line selector. The section shows only when the list has
		// entries.
		if(Home.getInstance().getsFltimes() != null){
			setStationTrans();
			timesAdapter.list=Home.getInstance().getsFltimes();
			timesAdapter.notifyDataSetChanged();
			if(timesAdapter.list!=null&&timesAdapter.list.size()>0)
			lin_ftime.setVisibility(View.VISIBLE);
		}
		if(Home.getInstance().getFacilities() != null){
			facilityadapter.list=Home.getInstance().getFacilities();
			facilityadapter.notifyDataSetChanged();
		}
		// The mall section shows only for a non-empty product list; null or empty hides it.
		if(Home.getInstance().getRecommendProducts() != null && Home.getInstance().getRecommendProducts().size() > 0){
			mallAdapter.list=Home.getInstance().getRecommendProducts();
			mallAdapter.notifyDataSetChanged();
			lin_home_mall_.setVisibility(View.VISIBLE);
		}else{
			lin_home_mall_.setVisibility(View.GONE);
		}
		tv_site.setText(Home.getInstance().getStationName());
	}

	@Override
	public void changeTag(){
		if(AndroidTools.netWorkAvailable(mainActivity)) {
			if(SystemConfig.serviceIntent!=null)
				mainActivity.startService(SystemConfig.serviceIntent);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId())
		{
			case R.id.btn_start_site:
				// Hands the current station to the route tab through SystemConfig and sets its
				// change flag, then switches to tab 2.
				SystemConfig.homessid=SystemConfig.currentStationID;
				SystemConfig.homesname=SystemConfig.currentStation_home;
				SystemConfig.tokenchange_xlgh=true;
				ExpressTabActivity.instance.setTabSelected(2,false);
				break;
			case R.id.lin_advert_more:
				Intent advertintent=new Intent(mainActivity,AdvertActivity.class);
				advertintent.putExtra("expressBundle",expressBundle);
				mainActivity.startActivity(advertintent);
				break;
			case R.id.lin_btn_open_index:
				// Toggles the entrance list. If more than one entrance is showing it collapses to
				// the nearest one; otherwise it shows the full list. With one entrance or none,
				// both lists are the same, so only the arrow changes.
				if(adapter.list!=null&&adapter.list.size()>1){
					btn_open_index.setImageResource(R.drawable.home_btn_jiantou_down);
					adapter.list=list_entrance_close;
					adapter.notifyDataSetChanged();
				}else{
					btn_open_index.setImageResource(R.drawable.home_btn_jiantou_up);
					adapter.list=list_entrance_open;
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.lin_home_facilities:
				Intent intent = new Intent(mainActivity, ZhantaiActivity.class);
				intent.putExtra("sid", SystemConfig.currentStationID);
				intent.putExtra("stationName", SystemConfig.currentStation_home);
				intent.putExtra("sourceActivity","");
				mainActivity.startActivity(intent);
				break;
			case R.id.lin_mall_more:
				Intent intentMall=new Intent(mainActivity,PointMallActivity.class);
				intentMall.putExtra("target", SystemConfig.MYPOINT_FRAGMENT);
				mainActivity.startActivity(intentMall);
				break;
			case R.id.lin_skill_detail:
				Intent intentSkill=new Intent(mainActivity,SkillActivity.class);
				mainActivity.startActivity(intentSkill);
				break;
			case R.id.ra_wk:
				// Opening the detail page sets fromWk, so onResume reloads the count on return.
				// Without a token the tap goes to login and records "wkdetail" for onResume.
				if(Login.getInstance().getAccess_token()!=null&&Login.getInstance().getAccess_token().length()>0) {
					Intent wkintent = new Intent(mainActivity, SubwayBaseActivity.class);
					wkintent.putExtra("target", "WkDetailFragment");
					fromWk=true;
					mainActivity.startActivity(wkintent);
				}else{
					fromLogin=true;
					loginsource="wkdetail";
					Intent intent1 = new Intent(mainActivity, LoginActivity.class);
					intent1.putExtra("source","home");
					mainActivity.startActivity(intent1);
				}
				break;
			case R.id.topbar_checkin:
				// A logged-in tap runs the check with fromcheckin true, which can trigger the
				// actual check-in.
				if(Login.getInstance().getAccess_token()!=null&&Login.getInstance().getAccess_token().length()>0) {
					checkSignIn(true);
				}else{
					fromLogin=true;
					loginsource="checkin";
					Intent intent1 = new Intent(mainActivity, LoginActivity.class);
					intent1.putExtra("source","home");
					mainActivity.startActivity(intent1);
				}
				break;
			case R.id.tv_site:
				Intent intent1 = new Intent(mainActivity, ZhantaiActivity.class);
				intent1.putExtra("sid", SystemConfig.currentStationID);
				intent1.putExtra("stationName", SystemConfig.currentStation_home);
				intent1.putExtra("sourceActivity","");
				mainActivity.startActivity(intent1);
				break;
			default:
				break;
		}
	}

	/**
	 * Fetches the module and carousel data in the background. Result 0 means success: the grid and
	 * carousel are redrawn and the health state is refreshed, which reapplies the health icon
	 * through LOAD_HEALTH_USER.
	 */
	private void getbanner()
	{
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(
					Void... params) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				return MetroService.getInstance().doGetHomeModule(parameters, mainActivity,mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if(result!=null&&result==0) {
					loadbanner();
					getHealthAccount(false);
				}
			}
		}.execute();
	}

	/**
	 * Binds the module grid and carousel from HomeModule. The module section is hidden when the
	 * list is null or empty.
	 */
	private void loadbanner() {
		moduleAdapter.list = HomeModule.getInstance().getModules();
		moduleAdapter.notifyDataSetChanged();
		if(moduleAdapter.list!=null&&moduleAdapter.list.size()!=0)
			lin_module.setVisibility(View.VISIBLE);
		else
			lin_module.setVisibility(View.GONE);
		if(HomeModule.getInstance().getCarousel()!=null) {
			//设置banner样式
			banner.setBannerStyle(1);
			//设置图片加载器
			banner.setImageLoader(new GlideImageLoader());
			//设置图片集合
			List<String> images=new ArrayList<String>();
			// One image per carousel entry, taken from its cover, in the same order as the
			// carousel list so click positions line up.
			for (int i=0;i<HomeModule.getInstance().getCarousel().size();i++){
				CommonAD advert= HomeModule.getInstance().getCarousel().get(i);
				images.add(advert.getCover());
			}
			banner.setImages(images);
			//设置banner动画效果
			banner.setBannerAnimation(Transformer.Default);
			//设置自动轮播
			banner.isAutoPlay(true);
			//设置轮播时间
			banner.setDelayTime(5000);
			//设置指示器位置（当banner模式中有指示器时）
			banner.setIndicatorGravity(6);
			//banner设置方法全部调用完毕时最后调用
			banner.start();
		}
	}

	/**
	 * Fetches station data only when the current station name differs from the last request. The
	 * name is recorded before the network check, so a failed offline attempt is not retried for
	 * the same station until a refresh clears station_home.
	 */
	private void loadhomepage() {
		if (station_home.equals(SystemConfig.currentStation_home))
			return;
		else {
			station_home = SystemConfig.currentStation_home;
			if(AndroidTools.netWorkAvailable(mainActivity))
				getStationHome();
			else
				Waiter.alertErrorMessage("网络异常,请检查",mainActivity);
			tv_site.setText(SystemConfig.currentStation_home);
		}
	}

	/**
	 * Refreshes the mining count. If the parameter is missing, it only loads parameters from
	 * storage and shows nothing this time. A value of "0" hides the bar. Otherwise a known user ID
	 * reads the count from the database and posts message 3, and with only a token it requests
	 * user info instead.
	 */
	private void loadWknum(){
		if(SysParam.getSysmap() == null || SysParam.getSysmap().get("mining") == null){
			NativeDataService.getInstance().loadSysParams(mainActivity);
		}else{
			String status = SysParam.getSysmap().get("mining");
			if( !status.equals("0") ){
				if(UserInfo.getInstance().getUserId() != null) {
					DBHelper db = new DBHelper(mainActivity);
					wkCount = db.selectOpenApp(UserInfo.getInstance().getUserId());
					handler.sendEmptyMessage(3);
				}else if(Login.getInstance().getAccess_token()!=null)
					getUserInfo();
			}else{
				topbar_wk.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds the line selector from the train-times list: one radio row per line, labelled with
	 * the line and tinted from its colour.
	 */
	private void setStationTrans(){
		radiogroup_home_trans.removeAllViews();
		List<NearFirstLastTimeDto> list;
		list=Home.getInstance().getsFltimes();
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				NearFirstLastTimeDto item=list.get(i);
				RelativeLayout line=(RelativeLayout)inflater.inflate(R.layout.item_home_trans, null);
				RadioButton radio=(RadioButton)line.findViewById(R.id.radio_trans);
				TextView  titleTv=(TextView)line.findViewById(R.id.titleTv);
				// This first setChecked is overridden below, which leaves only index 0 checked.
				radio.setChecked(true);
				titleTv.setText(item.getLine());
				// mutate() gives this row its own drawable, so setting the colour does not tint
				// every row that shares the background.
				GradientDrawable myGrad = (GradientDrawable)titleTv.getBackground().mutate();
				// The colour is stored without '#'. A value such as ff0000 is parsed as #ff0000,
				// and a malformed value makes parseColor throw.
				myGrad.setColor(Color.parseColor("#"+item.getColor()));
				if(i==0) {
					radio.setChecked(true);
					tv_site.setText(Home.getInstance().getStationName());
				}
				else
					radio.setChecked(false);
				// Each radio's ID equals its list index, so the checkedId seen below is the row
				// position passed to setSelection.
				radio.setId(i);
				radiogroup_home_trans.addView(line);
			}
			radiogroup_home_trans.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(XRadioGroup group, int checkedId) {
					list_fltimes.setSelection(checkedId);
				}
			});
		}
	}

	/**
	 * Requests the home data for the current station ID and location. On result 0 every section is
	 * redrawn; the empty-state text is hidden whatever the result.
	 */
	private void getStationHome()
	{
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(
					Void... params) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("sid", SystemConfig.currentStationID);
				parameters.put("location", SystemConfig.location);
				return MetroService.getInstance().doGetStationHome(parameters, mainActivity,mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if(result!=null&&result==0) {
					onLoadStationData();
				}
				tv_empty.setVisibility(View.GONE);
			}
		}.execute();

		// This runs right after the task starts, so the refresh spinner stops before the response
		// arrives.
		if(mPullRefreshScrollView != null)
			mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Looks up the health status when a token exists. fromClick decides the follow-up: true posts
	 * CLICK_HEALTH to open a page, false posts LOAD_HEALTH_USER to update the module icon.
	 */
	private void getHealthAccount(final boolean fromClick){
		if(Login.getInstance()!=null && Login.getInstance().getAccess_token()!=null) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... param) {
					Map<String, Object> parameter = new HashMap<String, Object>();
					parameter.put("helathStatus", true);
					return HealthService.getInstance().doUserInfo(parameter, mainActivity, mainActivity.getApplication());
				}

				@Override
				protected void onPostExecute(String result) {
					// An empty response posts no message. A parse exception is printed and also
					// posts no message, so healthstate keeps its previous value.
					if(StringUtils.isNotEmpty(result)){
						try {
							JSONObject json = JSONObject.parseObject(result);
							// Only code 0 updates the state and stores it as the pass value; the
							// returned uid is copied into the User singleton. Any other code
							// resets healthstate to -1.
							if(json != null && json.get("code") != null && json.getIntValue("code") == 0){
								if(json.get("healthStatus") != null){
									healthstate = json.getIntValue("healthStatus");
									NativeDataService.getInstance().saveGreenPass(mainActivity,healthstate);
								}
								if(json.get("uid") != null){
									User item = User.getInstance();
									item.setId(json.getString("uid"));
								}
							}else{
								healthstate = -1;
							}
							if(fromClick) {
								Message message = new Message();
								message.obj = healthstate;
								message.what = CLICK_HEALTH;
								handler.sendMessage(message);
							}else{
								Message message = new Message();
								message.obj = healthstate;
								message.what = LOAD_HEALTH_USER;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Static so that checkIn can call it through the class. Both dialog buttons only dismiss the
	 * dialog.
	 */
	public static void checkDialog(Context mainAcitvity, Application application) {
		final CheckinDialog confirmDialog = new CheckinDialog(mainAcitvity,application);
		confirmDialog.show();
		confirmDialog.setClicklistener(new CheckinDialog.ClickListenerInterface() {
		
			@Override
			public void doConfirm() {		
				confirmDialog.dismiss();
			}
		
			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * Decides what the check-in control does. It first uses the stored day count and flag, then
	 * asks the server when no request is pending. Result 2 either performs the check-in (when
	 * tapped) or shows the badge. Result 0 hides the badge. Any other non-null result shows the
	 * badge and an error toast.
	 */
	private void checkSignIn(final boolean fromcheckin) {
		Map<String, Object> checkinMap = NativeDataService.getInstance().loadCheckInDays(mainActivity);
		int checkindays=0;
		if(checkinMap.get("checkindays") != null){
			checkindays=Integer.parseInt(checkinMap.get("checkindays").toString());
		}
		boolean isCheckIn=false;
		if(checkinMap.get("isCheckIn") != null){
			isCheckIn=Boolean.parseBoolean(checkinMap.get("isCheckIn").toString());
		}
		// When the store says the user already checked in today, a tap only shows the dialog and
		// sends no request. The start-up check falls through to the server request.
		if(checkindays>0) {
			if(isCheckIn){
				if(fromcheckin){
					checkDialog(MainActivity.instance, mainActivity.getApplication());
					return;
				}
			}else {
				topbar_checkin_days.setVisibility(View.VISIBLE);
				tv_checkin_days.setText(checkindays + "");
			}
		}
		if(ispost)
			return;
		ispost=true;
		new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				return UserService.getInstance().doCheckSignIn(parameters,mainActivity, mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				// ispost is cleared before checkIn is called, otherwise checkIn's own guard would
				// return at once.
				ispost=false;
				if(result!=null){
					if(result==2) {
						if(fromcheckin)
							checkIn();
						else
							handler.sendEmptyMessage(1);
					}else if(result==0){
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(1);
						AndroidTools.toastError(mainActivity,"检测失败");
					}
				}
			}

		}.execute();
		
	}

	/**
	 * Performs the check-in. On result 0 it marks member data as changed, shows the dialog and
	 * hides the badge; any other non-null result shows an error toast.
	 */
	private void checkIn()
	{
		if(ispost)
			return;
		ispost=true;
		new AsyncTask<Void, Void, Integer>()
		{

			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> parameters = new HashMap<>();
				return UserService.getInstance().doCheckIn(parameters,mainActivity, mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				ispost=false;
				if(result!=null ){
					if(result==0) {
						SystemConfig.tokenchange_member = true;
						HomeFragment.checkDialog(MainActivity.instance, mainActivity.getApplication());
						handler.sendEmptyMessage(2);
					}else{
						AndroidTools.toastError(mainActivity,"签到失败");
					}
				}
			}

		}.execute();
	}

	/**
	 * Takes the entrance list from Home, sorts it by distance and builds the collapsed one-item
	 * list that the adapter shows by default.
	 */
	private void setLin_home_entrance(){
		list_entrance_open=Home.getInstance().getsEntrances();
		list_entrance_close = new ArrayList<MetroStationEntranceWebDto>();
		if(list_entrance_open!=null&&list_entrance_open.size()!=0)
		lin_home_entrance.setVisibility(View.VISIBLE);
		else
		lin_home_entrance.setVisibility(View.GONE);
		// nearest entrance first
		Collections.sort(list_entrance_open, new Comparator<MetroStationEntranceWebDto>() {
			@Override
			public int compare(MetroStationEntranceWebDto arg0,
							   MetroStationEntranceWebDto arg1) {
				// Distances are strings parsed as doubles, ascending. For example "120", "45",
				// "300" sorts to 45, 120, 300, and the collapsed list shows only the 45 entry.
				return Double.compare(Double.parseDouble(arg0.getDistance()), Double.parseDouble(arg1.getDistance()));
			}
		});
		if(list_entrance_open.size()>1){
			for(int i=0;i<list_entrance_open.size()&&i<1;i++){
				list_entrance_close.add(list_entrance_open.get(i));
			}
		}else{
			// With one entrance or none, both fields point at the same list.
			list_entrance_close=list_entrance_open;
		}
		adapter.list=list_entrance_close;
		adapter.notifyDataSetChanged();
		if(list_entrance_open.size()<1)
			btn_open_index.setVisibility(View.GONE);
		else
			btn_open_index.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds a row for each of the first two ads at most. The arrow shows when an ad has a URL or a
	 * campaign, and the image is hidden when there is no picture.
	 */
	private void setLin_home_ads(){
		if(Home.getInstance().getAds()==null) {
			lin_home_ads_.setVisibility(View.GONE);
			return;
		}
		List<AdDto> list=Home.getInstance().getAds();
		for(int i=0;i<list.size()&&i<2;i++){
			View view = inflater.inflate(R.layout.item_home_advert, null);
			ImageView img=(ImageView)view.findViewById(R.id.img_advert);
			ImageView img_page=(ImageView)view.findViewById(R.id.img_advert_page);
			TextView tv=(TextView)view.findViewById(R.id.tv_advert_name);
			final AdDto item=list.get(i);
			tv.setText(item.getTitle());
			if((item.getAdUrl()!=null&&item.getAdUrl().length()>0)||(item.getHasCampaign()!=null&&item.getHasCampaign()))
				img_page.setVisibility(View.VISIBLE);
			String logo="";
			if(item.getPic()!=null&&item.getPic().length()>0) {
				logo=item.getPic();
				Glide.with(mainActivity).load(logo).into(img);
			}else{
				img.setVisibility(View.GONE);
			}
			lin_home_ads.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					BrowserFragment.sharetitle="";
					// Campaign ads default to a page built from the ad ID. visitUrl replaces it
					// and sets fromandroid false. Without visitUrl, directCampaignId builds a
					// campaign page, with "api/" added when logged in. The share link drops
					// "/android" and "/api" and appends the TID and web marker.
					if(item.getHasCampaign()!=null&&item.getHasCampaign()) {
						String url = "http://metro.example/" + "ad/" + item.getId()
								+ "/campaigns/android";
						boolean fromandroid=true;
						if (item.getVisitUrl() != null) {
							url = item.getVisitUrl();
							fromandroid=false;
						} else if (item.getDirectCampaignId() != null) {
							String campaignid = item.getDirectCampaignId();
							String header = "http://metro.example/";
							if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
								header += "api/";
							}
							url = header + "campaign/" + campaignid + "/android";
						}
						Intent intent = new Intent(mainActivity, BrowserActivity.class);
						intent.putExtra("title", getResources().getString(R.string.home_take_part_in));
						intent.putExtra("url", url);
						intent.putExtra("fromandroid",fromandroid);
						BrowserFragment.sharetitle=item.getTitle();
						BrowserFragment.sharelinkurl = url.replace("/android", "").replace("/api","") + "?tid=" + SystemConfig.TID + "&mobilefrom=web";
						BrowserFragment.sharetext = item.getSummary() == null ? item.getTitle() : item.getSummary();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						mainActivity.startActivity(intent);
					}else {
						// Non-campaign ads open only when adUrl contains "http". A seckill
						// campaign path opens the sale activity; anything else opens the browser
						// with share data.
						if (item.getAdUrl() != null && item.getAdUrl().contains("http")) {
							Intent intent;
							String url = item.getAdUrl();
							if (url.contains("campaigns/seckill")) {
								intent=new Intent(mainActivity,SkillActivity.class);
							} else {
								intent = new Intent(mainActivity, BrowserActivity.class);
								intent.putExtra("title", getResources().getString(R.string.home_take_part_in));
								intent.putExtra("url", url);
								BrowserFragment.sharetitle = item.getTitle();
								BrowserFragment.sharelinkurl = url.replace("/android", "").replace("/api", "") + "?tid=" + SystemConfig.TID + "&mobilefrom=web";
								BrowserFragment.sharetext = item.getSummary() == null ? item.getTitle() : item.getSummary();
							}
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							mainActivity.startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Binds the news list, dropping items with an empty title or a missing site. The click
	 * listener is attached even when there is no news.
	 */
	private void setLin_home_news(){
		if(Home.getInstance().getNews()==null)
			lin_home_news_.setVisibility(View.GONE);
		else{
			List<News> newsList=Home.getInstance().getNews();
			for(int i=0;i<newsList.size();i++){
				News item=newsList.get(i);
				if(item.getTitle().equals("")||(item.getSite()==null||item.getSite().equals(""))) {
					newsList.remove(i);
					// Steps back after a removal so the item shifted into this index is checked
					// too. For [A, bad, bad, B], index 1 is examined twice.
					i--;
				}
			}
			newsAdapter.list=newsList;
			newsAdapter.notifyDataSetChanged();
			newssize = newsList.size();
		}
		list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Uses the adapter's filtered list, so arg2 matches the visible row. The share link
			// swaps "/detail?" for "/detail.html?".
			Intent intent=new Intent(mainActivity,BrowserActivity.class);
			News news=newsAdapter.list.get(arg2);
			intent.putExtra("title", "资讯详情");
			String url= "http://metro.example/"+"news/detail?id="+news.getId()+"&mobileId="
					+ SystemConfig.mobileID+"&index="+news.getIndex();
			intent.putExtra("url",url);
			BrowserFragment.sharetitle=news.getTitle();
			BrowserFragment.sharelinkurl= url.replace("/detail?","/detail.html?");
			String text = news.getTitle();
			BrowserFragment.sharetext = news.getContentSummary() != null && news.getContentSummary().length() > 0 ? news.getContentSummary() : text;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mainActivity.startActivity(intent);
		}
		});
	}

	/**
	 * Shows the timed sale with a countdown. Before the start it counts down to the begin time
	 * under the start title; between start and end it counts to the end time. After the end, or
	 * with no ID, the block is hidden. Example: begin time 90,000 ms from now gives a 1m30s
	 * countdown.
	 */
	private void setLin_home_sekill(){
		Seckill item=Home.getInstance().getSeckill();
		if(item!=null&&item.getID()!=null) {
			skill_title.setText(item.getTitle());
			skill_price.setText("￥" + item.getPrice());
			skill_marketprice.setText("￥" + item.getMarketPrice());
			String title = getString(R.string.terminal_time);
			long daojishi = 0;
			long sjc = System.currentTimeMillis();
			if (item.getBeginTime() > sjc) {
				title = getString(R.string.start_time);
				daojishi = item.getBeginTime() - sjc;
			} else if (item.getEndTime() > sjc) {
				daojishi = item.getEndTime() - sjc;
			}else {
				lin_skill.setVisibility(View.GONE);
				return;
			}
			if (sekillTimerUtils != null) {
				sekillTimerUtils.onFinish();
			}
			sekillTimerUtils = new HomeSekillTimerUtils(skill_timeh, skill_timem, skill_times, daojishi, 1000);
			skill_begintitle.setText(title);
			Glide.with(mainActivity).load(item.getThumbUrl()).into(img_skill);

			sekillTimerUtils.start();
			lin_skill.setVisibility(View.VISIBLE);
			// An award of "0" or null hides the award row.
			if(item.getAwardToken()!=null&&!item.getAwardToken().equals("0"))
				skill_awordtoken.setText("奖" + item.getAwardToken() + "METRO积分");
			else
				lin_skill_awordtoken.setVisibility(View.GONE);
		}else{
			lin_skill.setVisibility(View.GONE);
		}
	}
	/**
	 * Adds one row per park with its name and, when present, an image. A tap opens the walking
	 * route from naviUrl, or shows an alert when there is none.
	 */
	private void setLin_home_parks(){
		if( Home.getInstance().getParks()==null||Home.getInstance().getParks().size()==0) {
			lin_home_parks_.setVisibility(View.GONE);
			return;
		}
		List<Map<String,Object>> list=Home.getInstance().getParks();
		for(int i=0;i<list.size();i++){
			View view = inflater.inflate(R.layout.item_home_parks, null);
			ImageView img=(ImageView)view.findViewById(R.id.img_home_park);
			TextView tv=(TextView)view.findViewById(R.id.tv_home_park);
			Map<String,Object> item=list.get(i);
			tv.setText(item.get("name").toString());
			if(item.get("url")!=null && item.get("url").toString().length()>0){
				String url= item.get("url").toString();
				Glide.with(mainActivity).load(url).into(img);
			}
			lin_home_parks.addView(view);
			final String url=item.get("naviUrl")!=null?item.get("naviUrl").toString():null;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(url==null||url.length()<=0){
						Waiter.alertErrorMessage("暂无步行方案",mainActivity);
					}else{
						Intent intent = new Intent(mainActivity, BrowserActivity.class);
						intent.putExtra("title", getResources().getString(R.string.home_walking_plan));
						intent.putExtra("url", url);
						BrowserFragment.sharetitle="";
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						mainActivity.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * The first run is after 3 minutes, then every 2 minutes, on the Timer's own thread.
	 */
	public void timer_scan(){
		timerscan=new Timer();
		timerscan.schedule(new ScanTask(), 3*60*1000,1000*60*2);
	}

	/**
	 * Same first delay of 3 minutes, then every 10 minutes.
	 */
	public void timer_scan1(){
		timerscan1=new Timer();
		timerscan1.schedule(new ScanTask1(), 3*60*1000,1000*60*10);
	}

	/**
	 * Periodic refresh. It stops any running refresh, restarts the location service, and when
	 * mining is not "0" recounts from the database and posts message 3 so the handler updates the
	 * text on the main thread.
	 */
	class ScanTask extends TimerTask {
		@Override
		public void run() {
			if(mPullRefreshScrollView != null)
				mPullRefreshScrollView.onRefreshComplete();
			SystemConfig.serviceIntentHome=new Intent(mainActivity,HomeLocationService.class);
			SystemConfig.serviceIntentHome.putExtra("source","0");
			mainActivity.startService(SystemConfig.serviceIntentHome);
			if(SysParam.getSysmap()!=null&&SysParam.getSysmap().get("mining")!=null) {
				String m = SysParam.getSysmap().get("mining");
				if(!m.equals("0")) {
					if(UserInfo.getInstance().getUserId() != null){
						DBHelper db = new DBHelper(mainActivity);
						// Unlike loadWknum, this uses openAPPToSql rather than selectOpenApp to
						// get the count.
						wkCount = db.openAPPToSql(UserInfo.getInstance().getUserId());
						handler.sendEmptyMessage(3);
					}else if(Login.getInstance().getAccess_token()!=null)
						getUserInfo();
				}
			}

		}
	}
	/**
	 * Cancels its own timer on the first run after SystemConfig.needstopTimer is set; otherwise it
	 * does nothing.
	 */
	class ScanTask1 extends TimerTask {
		@Override
		public void run() {
			if(SystemConfig.needstopTimer) {
				timerscan1.cancel();
				return;
			}
		}
	}
	/**
	 * Fixes list heights: the mall grid gets the tallest item's measured height, and the news list
	 * the height of only its first item, measured with unspecified specs.
	 */
	private void setHeight(){
		if(mallAdapter.list!=null) {
			int height = 0;
			View listItem = null;
			for (int i = 0; i < mallAdapter.list.size(); i++) {
				listItem = mallAdapter.getView(i, null, list_mall);
				if(height<listItem.getMeasuredHeight())
					height=listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = list_mall.getLayoutParams();
			params.height =  height ;
			list_mall.setLayoutParams(params);
		}
		if(newsAdapter!=null&&newsAdapter.list!=null) {
			int height = 0;
			View listItem = null;
			for (int i = 0; i < newsAdapter.list.size()&&i<1; i++) {
				listItem = newsAdapter.getView(i, null, list_news);
				listItem.measure(0,0);
				height+=listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = list_news.getLayoutParams();
			params.height = height;
			list_news.setLayoutParams(params);
		}
	}
	/**
	 * Asks the news service to resolve a carousel entry by type and ID, which fills the shared
	 * AdDto. It then routes like an ad tap. A non-zero result shows an error; a null result does
	 * nothing.
	 */
	private void opencover(final String type,final String id){
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("type",type);
				parameters.put("id",id);
				return NewsService.getInstance().doGetStartOpen(parameters, mainActivity, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if(result!=null) {
					if (result == 0) {
						final AdDto item = AdDto.getDto();
						BrowserFragment.sharetitle="";
						if(item.getHasCampaign()!=null&&item.getHasCampaign()) {
							String url = "http://metro.example/" + "ad/" + item.getId()
									+ "/campaigns/android";
							boolean fromandroid=true;
							if (item.getVisitUrl() != null) {
								url = item.getVisitUrl();
								fromandroid=false;
							} else if (item.getDirectCampaignId() != null) {
								String campaignid = item.getDirectCampaignId();
								String header = "http://metro.example/";
								if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
									header += "api/";
								}
								url = header + "campaign/" + campaignid + "/android";
								// In the direct-campaign case the share link only drops "/android"
								// and gets no TID suffix, unlike the ad-tap path.
								BrowserFragment.sharetitle = item.getTitle();
								BrowserFragment.sharelinkurl = url.replace("/android", "");
								String text = item.getTitle();
								BrowserFragment.sharetext = item.getSummary() == null ? text : item.getSummary();
							}
							Intent intent = new Intent(mainActivity, BrowserActivity.class);
							intent.putExtra("title", getResources().getString(R.string.home_take_part_in));
							intent.putExtra("url", url);
							intent.putExtra("fromandroid",fromandroid);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							mainActivity.startActivity(intent);
						}else if(item.getAdUrl() != null && item.getAdUrl().contains("http")) {
							Intent intent;
							String url = item.getAdUrl();
							if (url.contains("campaigns/seckill")) {
								intent=new Intent(mainActivity,SkillActivity.class);
							} else {
								intent = new Intent(mainActivity, BrowserActivity.class);
								intent.putExtra("title", getResources().getString(R.string.home_take_part_in));
								intent.putExtra("url", url);
								BrowserFragment.sharetitle = item.getTitle();
								BrowserFragment.sharelinkurl = url.replace("/android", "").replace("/api", "") + "?tid=" + SystemConfig.TID + "&mobilefrom=web";
								BrowserFragment.sharetext = item.getSummary() == null ? item.getTitle() : item.getSummary();
							}
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							mainActivity.startActivity(intent);
						}
					} else {
						Waiter.alertErrorMessage(getString(R.string.home_error_open_activity), mainActivity);
					}
				}
			}
		}.execute();
	}
	/**
	 * Records a carousel page view. It maps the 1-based position to the list the same way as the
	 * click handler and skips positions outside 1 to size.
	 */
	private void addlog(final int position) {
		List<CommonAD> ads=HomeModule.getInstance().getCarousel();
		if(ads!=null&&ads.size()>position-1&&position>0) {
			CommonAD item=ads.get(position-1);
			List<String> list = new ArrayList<String>();
			// Every value passes through escapeSql before being placed inside the quoted SQL
			// literals.
			list.add("insert into " + DBHelper.TABLE_NAME_BANNER_RECORDS + "(id,type,linkId) values('"
					+ escapeSql(item.getId()) + "','" + escapeSql(item.getType()) + "','" + escapeSql(item.getLinkId()) + "')");
			DBHelper db = new DBHelper(mainActivity);
			db.executeTransactionSQLBoolean(list);
		}
	}
	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(Object value) {
		// For example, O'Hare becomes O''Hare. A null value becomes the text "null" through
		// String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}
	@Override
	public void onResume() {
		super.onResume();
		this.pageState = 0;
		if(fromLogin){
			// A token means the login succeeded: the action saved in loginsource is finished and
			// the flag cleared. With no token the flag is just cleared, so the action is dropped.
			if(Login.getInstance().getAccess_token()!=null&& Login.getInstance().getAccess_token().length()>0) {
				fromLogin=false;
				if(loginsource.equals("checkin")){
					checkSignIn(true);
				}else if(loginsource.equals("survey")){
					Intent intent = new Intent(mainActivity, SubwayBaseActivity.class);
					intent.putExtra("target", SystemConfig.SURVEY_FRAGMENT);
					mainActivity.startActivity(intent);
				}else if(loginsource.equals("wkdetail")){
					fromWk=true;
					Intent wkintent = new Intent(mainActivity, SubwayBaseActivity.class);
					wkintent.putExtra("target", "WkDetailFragment");
					mainActivity.startActivity(wkintent);
				}else if(loginsource.equals("orders")){
					Intent wkintent=new Intent(mainActivity,BrowserActivity.class);
					wkintent.putExtra("title",getString(R.string.shop_my_orders));
					wkintent.putExtra("url","http://metro.example/api/user/orders/android");
					wkintent.putExtra("fromandroid",true);
					BrowserFragment.sharetitle="";
					mainActivity.startActivity(wkintent);
				}else if(loginsource.equals("healthCode")) {
					getHealthAccount(true);
				}
			}
			else
				fromLogin=false;
		}
		getHealthAccount(false);
		if(fromWk) {
			loadWknum();
			fromWk = false;
		}
	}

	/**
	 * Requests user info with the current token. The result is not used here, and without a token
	 * no request is made.
	 */
	public void getUserInfo() {
		if(Login.getInstance().getAccess_token()==null||Login.getInstance().getAccess_token().equals("")){
			return;
		}
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("access_token", Login.getInstance().getAccess_token());
				return UserService.getInstance().doUserInfo(parameters, mainActivity, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
			}
		}.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.pageState = 1;
		if(topbar_checkin_days!=null)
		topbar_checkin_days.setVisibility(View.GONE);
	}
	@Override
	public void onStop() {
		super.onStop();
		this.pageState = 1;
	}

	@Override
	public void onDestroy() {
		if(timerscan!=null)
			timerscan.cancel();
		super.onDestroy();
	}


}
