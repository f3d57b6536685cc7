/*
 * Builds a tabbed screen entirely in code: a full-screen relative layout stacks a fragment
 * container, a collapsible route-reminder badge, a bottom notice bar and a 48dp tab bar, and
 * switches tabs by hiding and showing fragments in one transaction. A Handler created on the main
 * thread takes numbered messages from other components to refresh a floating station overlay,
 * switch tabs, offer a city change or show riding-log dialogs. Much of the state is shared through
 * static fields of SystemConfig, BusList and this class, so other components read and change it
 * directly. Riding records are read from the local ridinglog table and uploaded in a background
 * task, and the table is emptied only after the server reports success.
 */
package com.drarolia.metroshare.express.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.PointMallActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.entity.po.UserRidingLog;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.view.TabBar;
import com.drarolia.metroshare.express.core.view.TabBarItem;
import com.drarolia.metroshare.express.core.view.TabBarItemImpl;
import com.drarolia.metroshare.express.dialog.JifenDialog;
import com.drarolia.metroshare.express.dialog.NormalDialog;
import com.drarolia.metroshare.express.utils.Log;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.FloatView;
import com.drarolia.metroshare.express.views.FloatingFunc;
import com.drarolia.metroshare.service.HomeLocationService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab indexes carry fixed meanings below: 0 is home, 2 is route planning, 3 opens the points mall
 * instead of switching, and 4 is the member page that reloads when the member token changes.
 */
public class ExpressTabActivity extends BaseFragmentActivity {
	private static final String TAG = ExpressTabActivity.class.getSimpleName();
	/**
	 * Message codes for the handler; they share one switch with the bare codes 2, 4 to 12 and 21,
	 * so a new code must not reuse any of these values.
	 */
	public static final int FLOATVIEW_OPEN = 18;
	public static final int FLOATVIEW_UPDATE = 19;
	public static final int FLOATVIEW_CLOSE = 20;
	public static LinearLayout lin_topsearchbottom;
	protected RelativeLayout contentView;
	protected FrameLayout mainContent;
	protected LinearLayout tabContent;
	protected LinearLayout lin_broadcast;
	protected FragmentManager fragmentManager;
	protected TabBar tabBar;
	protected List<TabBarItem> tabBarItems;
	protected List<ExpressFragment> tabFragments;
	/**
	 * Static copy of the last index passed to setTabSelected, readable without holding the
	 * activity.
	 */
	public static int selectIndex;
	/**
	 * Set in onCreate to the most recently created instance, so other components can post to its
	 * handler or call its public methods.
	 */
	public static ExpressTabActivity instance;
	public boolean frombacklogin = false;
	public Handler handler = null;
	/**
	 * Only set to true in this class, by message 6 just before the route-planning tab is shown
	 * again.
	 */
	public static boolean xlghfromlocation;
	public static boolean haslocationRequest;
	/**
	 * Fixed view ids; every tab fragment is added to the container with ID_MAIN_CONTENT.
	 */
	public static final int ID_MAIN_CONTENT = 100000;
	public static final int ID_TAB_CONTENT = 100001;
	protected LinearLayout lin_remind;
	LinearLayout lin_remind_detail;

	LinearLayout lin_countstation;
	TextView tv_currentStation, tv_countsite, broadcase_content;
	/**
	 * Comma-joined sid values built by saveRidinglog0 and read by its background task; reset to
	 * empty after a successful upload.
	 */
	String sids = "";
	/**
	 * Station name that last triggered the sound; a new sound plays only when
	 * SystemConfig.currentStation differs from it.
	 */
	String stationName="";
	/**
	 * Pool for the latest station sound, kept so it can be released before the next one and in
	 * onDestroy.
	 */
	private SoundPool stationPool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 弹出软键盘时平移窗口，不改变布局大小，并默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		instance = this;
		frombacklogin = false;
		// Lists are created only when null, so any items already present are kept.
		if (this.tabBarItems == null) {
			this.tabBarItems = new ArrayList<TabBarItem>();
		}
		if (this.tabFragments == null) {
			this.tabFragments = new ArrayList<ExpressFragment>();
		}
		this.fragmentManager = this.getSupportFragmentManager();
		// A no-argument Handler made here binds to the main looper, so each case below runs on the
		// UI thread and may touch views even when the message was sent from a background thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case FLOATVIEW_OPEN:
					// The overlay opens only when the automatic window notice is on; on API 23 and
					// above showFloatViewp also needs overlay permission.
					if (SystemConfig.windownoticeauto) {
						showFloatViewp(getBaseContext());
					}
					break;
				case FLOATVIEW_UPDATE:
					// tv_currentStation stays null until showFloatView has inflated the overlay,
					// so updates arriving before the first open are ignored.
					if (tv_currentStation != null) {
						if (SystemConfig.currentStation != null && SystemConfig.currentStation.length() > 0) {
							tv_currentStation.setText(SystemConfig.currentStation);
							// The count row appears only with an active reminder route and a
							// positive count; for example countStation 3 sets the text to "3" plus
							// a fixed suffix.
							if (BusList.getRemindBuslist() != null && SystemConfig.countStation > 0) {
								lin_countstation.setVisibility(View.VISIBLE);
								tv_countsite.setText(String.valueOf(SystemConfig.countStation) + "\u7ad9");
							} else {
								lin_countstation.setVisibility(View.GONE);
							}
							// 站点变化时播放提示音
							if (SystemConfig.setvoice && !SystemConfig.currentStation.equals(stationName)) {
								stationName=SystemConfig.currentStation;
								// Releasing the previous pool keeps at most one alive; play runs
								// in the load listener because load is asynchronous and the sample
								// cannot play before it finishes.
								if (stationPool != null) {
									stationPool.release();
								}
								final SoundPool pool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
								stationPool = pool;
								final int soundId = pool.load(ExpressTabActivity.this, R.raw.station, 1);
								pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
									@Override
									public void onLoadComplete(SoundPool sp, int sampleId, int status) {
										sp.play(soundId, 1, 1, 1, 0, 1f);
									}
								});
							}

						} else {
							// An empty current station hides the overlay instead of showing blank
							// text.
							hideFloatView();
						}
					}
					break;
				case FLOATVIEW_CLOSE:
					if (SystemConfig.windownoticeauto) {
						hideFloatView();
					}
					break;
				// Codes 2, 10 and 11 select their tab unconditionally, while 5, 6 and 7 select it
				// only when it is already current, which reruns its refresh branch in
				// setTabSelected.
				case 2:
					setTabSelected(2, false);
					break;
				case 4:
					// 清除站点数据
					SystemConfig.currentStation = "";
					SystemConfig.location = "";
					break;
				case 5:
					// 跳转到首页
					if (tabBar.getSelectedIndex() == 0) {
						setTabSelected(0, false);
					}
					break;
				case 6:
					// 跳转到线路规划页面
					xlghfromlocation = true;
					if (tabBar.getSelectedIndex() == 2) {
						setTabSelected(2, false);
					}
					break;
				case 7:
					// 线路规划 地点查询
					if (tabBar.getSelectedIndex() == 2) {
						setTabSelected(2, false);
					}
					break;
				case 8:
					// Message 8 must carry a data bundle with cityname and citycode strings.
					Bundle dataBundle = msg.getData();
					final String cityname = dataBundle.getString("cityname");
					final String citycode = dataBundle.getString("citycode");
					showChangeCityDialog(ExpressTabActivity.this, getApplication(), cityname, citycode);
					break;
				case 9:// 检查乘车记录
					checkLicheng0(ExpressTabActivity.this);
					break;
				case 10:// 线路规划
					setTabSelected(2, false);
					break;
				case 11:// 首页
					setTabSelected(0, false);
					break;
				case 12:// 线路规划 到达目的地对话框
					showArriveDialog(ExpressTabActivity.this);
					break;
				// Message 21 handles the account being signed in elsewhere: it shows the overlay
				// notice, then at once clears stored registration, resets the user singleton and
				// cart count, and marks the member token as changed so tab 4 reloads.
				case 21:
					showFloatViewLoginOut(ExpressTabActivity.this);
					NativeDataService.getInstance().deleteRegisterInfo(ExpressTabActivity.this);
					UserInfo.setInstance();
					SystemConfig.shopcartnum = 0;
					SystemConfig.tokenchange_member = true;
				}
			}
		};
		// Order matters: createContentView builds tabBar, the items must exist before being added
		// to it, and the initial selection needs both.
		this.createContentView();
		this.initTabData();
		this.tabBar.addTabBarItems(this.tabBarItems);
		this.tabBar.setOnTabBarActionListener(this.tabBarActionListener);

		int index = this.initialSelectedTabIndex();
		// An out-of-range index from initialSelectedTabIndex is ignored, leaving no fragment added
		// at all.
		if (index >= 0 && index < this.tabBarItems.size()) {
			this.setTabSelected(index, false);
		}

		// topnews is dereferenced directly and must not be null; an empty string keeps the bar
		// hidden.
		if (SystemConfig.topnews.length() > 0) {
			broadcase_content.setText(SystemConfig.topnews);
			lin_broadcast.setVisibility(View.VISIBLE);
		} else {
			lin_broadcast.setVisibility(View.GONE);
		}
	}

	/**
	 * Hook giving the tab shown first; the base returns home.
	 */
	protected int initialSelectedTabIndex() {
		return 0;
	}

	@SuppressWarnings("deprecation")
	protected void createContentView() {
		this.contentView = new RelativeLayout(this);
		// Alpha 0x80 is 128 of 255, roughly half-transparent black behind the fragments.
		this.contentView.setBackgroundColor(0x80000000);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.contentView.setLayoutParams(lp);

		this.mainContent = new FrameLayout(this);
		this.mainContent.setId(ID_MAIN_CONTENT);
		this.mainContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		this.mainContent.setPadding(0, 0, 0, 0);
		this.contentView.addView(this.mainContent);

		/*
		 * 添加微提醒
		 */
		lin_remind = new LinearLayout(this);
		// The reminder row sits 200dp from the top and right-aligned, with a right margin of 20
		// raw pixels, not converted from dp.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lin_remind.setLayoutParams(layoutParams);
		lin_remind.setGravity(Gravity.RIGHT);
		// Margins set after setLayoutParams still apply, because they change the same params
		// object the view now holds.
		layoutParams.setMargins(0, UnitsUtils.dip2px(getApplicationContext(), 200), 20, 0);

		View chileview = this.getLayoutInflater().inflate(R.layout.child_remind, null);
		lin_remind_detail = (LinearLayout) chileview.findViewById(R.id.lin_remind_detail);
		ImageView img_tixing = (ImageView) chileview.findViewById(R.id.img_tixing);
		TextView tv_remind_detail = (TextView) chileview.findViewById(R.id.tv_remind_detail);
		TextView tv_remind_del = (TextView) chileview.findViewById(R.id.tv_remind_del);
		// The detail panel starts collapsed; tapping the bell image toggles it.
		lin_remind_detail.setVisibility(View.GONE);
		img_tixing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (lin_remind_detail.getVisibility() == View.GONE) {
					lin_remind_detail.setVisibility(View.VISIBLE);
				} else {
					lin_remind_detail.setVisibility(View.GONE);
				}
			}
		});
		tv_remind_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExpressTabActivity.this, XianluActivity.class);
				Bundle bundle = new Bundle();
				// Passes whatever reminder route is current, which is null after the delete button
				// has cleared it.
				bundle.putSerializable("busList", BusList.getRemindBuslist());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		tv_remind_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deleting the reminder also clears station and location; the tracking service is
				// stopped only when auto notice, window notice and noticesid are all off or empty,
				// so another feature still using it keeps it running.
				BusList remindBuslist = null;
				BusList.setRemindBuslist(remindBuslist);
				SystemConfig.currentStation = "";
				SystemConfig.location = "";
				if (!SystemConfig.noticeauto && SystemConfig.noticesid.equals("") && !SystemConfig.windownoticeauto) {
					stopService(SystemConfig.serviceIntent);
				}
				lin_remind.setVisibility(View.GONE);
			}
		});
		lin_remind.addView(chileview);
		lin_remind.setVisibility(View.GONE);
		this.contentView.addView(lin_remind);

		/*
		 * 添加底部公告栏
		 */
		lin_broadcast = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lin_broadcast.setLayoutParams(layoutParams1);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// The 48dp bottom margin equals the tab bar height, so the notice sits just above the
		// tabs.
		layoutParams1.setMargins(0, 0, 0, UnitsUtils.dip2px(this, 48));
		View broadview = this.getLayoutInflater().inflate(R.layout.tabbar_broadcast, null);
		broadcase_content = (TextView) broadview.findViewById(R.id.broadcase_content);
		ImageView broadcast_close = (ImageView) broadview.findViewById(R.id.broadcast_close);
		broadcast_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lin_broadcast.setVisibility(View.GONE);
				// Clearing topnews keeps the bar hidden on later home-tab selections as well.
				SystemConfig.topnews = "";
			}
		});
		lin_broadcast.setOrientation(LinearLayout.VERTICAL);
		// Adding the gravity flags works as a bitwise OR here because BOTTOM and CENTER_HORIZONTAL
		// share no bits.
		lin_broadcast.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
		lin_broadcast.addView(broadview);
		contentView.addView(lin_broadcast);
		lin_broadcast.setVisibility(View.GONE);

		this.tabContent = new LinearLayout(this);
		this.tabContent.setId(ID_TAB_CONTENT);
		this.tabContent.setOrientation(LinearLayout.VERTICAL);
		this.tabContent.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		marginParams.setMargins(0, 0, 0, 0);
		RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(marginParams);
		tabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.tabContent.setLayoutParams(tabLayoutParams);

		this.tabBar = new TabBar(this);
		this.tabBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitsUtils.dip2px(this, 48)));
		this.tabContent.addView(this.tabBar);
		this.tabBar.bringToFront();
		this.contentView.addView(this.tabContent);

		setContentView(contentView);
	}

	/**
	 * The base registers one home tab backed by index.html; item and fragment lists must stay
	 * parallel, because setTabSelected uses one index for both.
	 */
	protected void initTabData() {
		// 首页
		TabBarItem tabBarItem = new TabBarItemImpl(this, R.drawable.logo, "\u9996\u9875-default", 0);
		this.tabBarItems.add(tabBarItem);
		ExpressFragment fragment = new ExpressFragment();
		fragment.initialize(new ExpressBundle("\u9996\u9875-default", "index.html"));
		this.tabFragments.add(fragment);
	}

	/**
	 * Hides every added fragment, then either refreshes and shows the chosen one if it is already
	 * added, or adds it to the main container the first time. For example, a first selection of 2
	 * only adds it; a later one calls initData when tokenchange_xlgh is set and setSiteName
	 * otherwise.
	 */
	public void setTabSelected(int index, Boolean reload) {
		FragmentTransaction trans = this.fragmentManager.beginTransaction();
		for (ExpressFragment fragment : this.tabFragments) {
			if (fragment.isAdded()) {
				trans.hide(fragment);
			}
		}
		selectIndex = index;
		this.tabBar.setSelectedIndex(index);
		// Throws IndexOutOfBoundsException when index is not below the fragment count, so callers
		// selecting 2 or 4 need that many tabs.
		ExpressFragment tabFragment1 = this.tabFragments.get(index);
		if (tabFragment1.isAdded()) {
			if (index == 0) {// 首页
				tabFragment1.initData();
			} else if (index == 1) {
				tabFragment1.initData();
			} else if (index == 2) {// 线路规划页面
				if (SystemConfig.tokenchange_xlgh) {
					tabFragment1.initData();
				} else {
					tabFragment1.setSiteName();
				}
			} else if (index == 4) {
				// The flag is cleared before reloading, so onResume does not reload tab 4 again
				// until the token changes.
				SystemConfig.tokenchange_member = false;
				tabFragment1.initData();
			}
			trans.show(tabFragment1);
		} else {
			trans.add(ID_MAIN_CONTENT, tabFragment1);
		}
		// Reads back the index just set: only home shows the reminder badge and notice bar, every
		// other tab hides both.
		if (this.tabBar.getSelectedIndex() == 0) {// 首页
			if (BusList.getRemindBuslist() != null && BusList.getRemindBuslist().getSegmentlist() != null) {
				lin_remind_detail.setVisibility(View.GONE);
				lin_remind.setVisibility(View.VISIBLE);
				SharedPreferences sharedPrefs = getSharedPreferences("native_info_private", Context.MODE_PRIVATE);
				if (sharedPrefs != null) {
					// Without the stored istxicon_home preference set to true, a tip dialog is
					// shown each time home is selected with an active reminder route.
					boolean istxicon_home = sharedPrefs.getBoolean("istxicon_home", false);
					if (!istxicon_home) {
						Waiter.tishiDialog(ExpressTabActivity.this, 4, 200);
					}
				}
			} else {

				lin_remind.setVisibility(View.GONE);
			}
			if (SystemConfig.topnews.length() > 0) {
				broadcase_content.setText(SystemConfig.topnews);
				lin_broadcast.setVisibility(View.VISIBLE);
			} else {
				lin_broadcast.setVisibility(View.GONE);
			}
		} else {
			lin_broadcast.setVisibility(View.GONE);
			lin_remind.setVisibility(View.GONE);
		}
		// commitAllowingStateLoss lets this run from handler messages after onSaveInstanceState
		// without throwing, though the change can be lost if the activity is later restored.
		trans.commitAllowingStateLoss();
	}

	/**
	 * Asks whether to switch to the located city; confirming restarts MainActivity with the new
	 * city, declining only dismisses.
	 */
	public void showChangeCityDialog(final Context context, Application app, final String cityname, final String citycode) {
		ArrayList<String> cbuttons = new ArrayList<String>();
		cbuttons.add("\u662f");
		cbuttons.add("\u5426");
		String cmessage = "\u5b9a\u4f4d\u5230\u60a8\u5728" + cityname + "\n\u662f\u5426\u5207\u6362\u5230\u8be5\u57ce\u5e02\uff01";
		final NormalDialog cconfirmDialog = new NormalDialog(context, "\u63d0\u793a", cmessage, cbuttons);
		cconfirmDialog.show();
		cconfirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				cconfirmDialog.dismiss();
				// Requires MainActivity.instance to be set; the old main screen is finished before
				// the replacement starts.
				MainActivity.instance.finish();
				Intent intent = new Intent(context, MainActivity.class);
				// City, home route, station and notice globals are reset before startActivity, so
				// the new MainActivity starts with the chosen city and no stale station state.
				SystemConfig.CITYCODE = citycode;
				SystemConfig.locationcity = cityname;
				SystemConfig.homessid = "";
				SystemConfig.homesname = "";
				SystemConfig.homeesid = "";
				SystemConfig.homeename = "";
				SystemConfig.location = "";
				SystemConfig.currentStation = "";
				SystemConfig.currentStation_home = "";
				SystemConfig.currentStationID = "";
				SystemConfig.currentMessage = "";
				SystemConfig.topnews = "";
				HomeLocationService.locationstr = "";
				MainActivity.haslocationRequest = false;
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				// The cached metro line list is dropped and the city is persisted only after the
				// new activity has been started.
				MetroLineWebDto.setMetroLineWebDtoList(null);
				NativeDataService.getInstance().saveCitycode(context, citycode, cityname);
			}

			@Override
			public void doCancel() {
				cconfirmDialog.dismiss();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing is refreshed without a network connection.
		if (AndroidTools.netWorkAvailable(getApplicationContext())) {
			if (this.tabBar.getSelectedIndex() == 4) {// 刷新成员营销、会员营销页面
				ExpressFragment tabFragment2 = this.tabFragments.get(4);
				// Tab 4 reloads only while tokenchange_member is set; message 21 sets it and
				// setTabSelected clears it.
				if (SystemConfig.tokenchange_member) {// token变化后重新加载页面
					tabFragment2.initData();
				}
			} else if (this.tabBar.getSelectedIndex() == 0) {
				// On home only the reminder badge is updated here; the notice bar keeps its state.
				if (BusList.getRemindBuslist() != null && BusList.getRemindBuslist().getSegmentlist() != null) {
					lin_remind.setVisibility(View.VISIBLE);
				} else {

					lin_remind.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Releasing and nulling the pool frees its native resources and prevents a second release.
		if (stationPool != null) {
			stationPool.release();
			stationPool = null;
		}
		super.onDestroy();
	}

	/**
	 * Prompts only when more than one ridinglog row exists and Waiter.isBackground reports the app
	 * in the foreground.
	 */
	public void checkLicheng0(Context context) {
		ArrayList<HashMap<String, String>> listdata = selectLicehng(context);
		if (listdata != null && listdata.size() > 1) {
			if (!Waiter.isBackground(context)) {
				showLichengDialog0(context);
			}
		}
	}

	/**
	 * Uploads the ride from at least two rows ordered by offtime: sids joins every sid, offTime
	 * comes from the first row, onTime from the last, and offtime is the last row's value.
	 * Example: rows a, b, c whose first and last timestamps differ by 1800 give sids "a,b,c" and
	 * totalminite 30.
	 */
	private void saveRidinglog0(final Context context, final boolean opendialog) {
		ArrayList<HashMap<String, String>> datas = selectLicehng(context);
		if (datas != null && datas.size() > 1) {
			Long offTime = 0l;
			Long onTime = 0l;
			final int size = datas.size();
			sids = "";
			String lastOfftime = "";
			for (int i = 0; i < size; i++) {
				HashMap<String, String> map = datas.get(i);
				sids += map.get("sid") + ",";
				lastOfftime = map.get("offtime");
				if (i == 0) {
					offTime = AppTools.StringForDate2timestamp(map.get("offtime"));
				} else if (i == size - 1) {
					onTime = AppTools.StringForDate2timestamp(map.get("offtime"));
					// The trailing comma is cut only at the last index; more than one row is
					// required, so this runs exactly once.
					sids = sids.substring(0, sids.length() - 1);
				}
			}
			// Integer division truncates, so a difference of 1799 gives 29.
			final long totalminite = (onTime - offTime) / 60;
			final String offtime = lastOfftime;

			// executeOnExecutor with the thread pool keeps this upload from waiting behind other
			// AsyncTasks on the default serial executor.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("sids", sids);
					paramsMap.put("totalminite", totalminite);
					paramsMap.put("offtime", offtime);

					String resultJson = UserService.getInstance().doSaveRidinglog(paramsMap, context, ExpressTabActivity.this.getApplication());
					return resultJson;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject jo = JSONObject.parseObject(result);
						// Code 0 means the upload succeeded, so sids is reset before the reply
						// data is read.
						if (jo.get("code") != null && jo.getIntValue("code") == 0) {// 上传成功，清除本地换乘
							sids = "";
							if (jo.get("data") != null) {
								UserRidingLog data = JSONObject.parseObject(jo.getString("data"), UserRidingLog.class);
								// A missing score becomes 0 so the dialog shows a number.
								if (data.getScore() == null) {
									data.setScore(0);
								}
								if (opendialog) {
									// size is the number of ridinglog rows uploaded and is shown
									// as the station count.
									new JifenDialog(context, "\u606d\u559c\u60a8\uff0c\u672c\u6b21\u5171\u4e58\u5750\u4e86" + size + "\u7ad9 <br/> \u83b7\u5f97" + " <font color='#ff6633'>" + data.getScore()
											+ "</font> \u79ef\u5206" + "<font color='#ff6633'>" + data.getMetrocoin() + "</font> METRO \u79ef\u5206", data.getId(),
											null, null).show();
								}
								// The local table is emptied only on success with data present;
								// any other reply leaves the rows for a later upload.
								ExpressTabActivity.this.clearLicheng();
							}
						} else if (jo.get("code") != null && jo.getIntValue("code") == 40001) {
							String token = NativeDataService.getInstance().loadLoginInfo(context, ExpressTabActivity.this.getApplication());
							if (token != null && !token.equals("")) {
								ExpressTabActivity.this.saveRidinglog0(context, false);
							}
						}
					} catch (Exception e) {
						// A null or malformed reply throws inside the try and is only printed,
						// leaving the local rows in place.
						e.printStackTrace();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Deletes every row of ridinglog through one DBHelper transaction.
	 */
	private void clearLicheng() {
		DBHelper dbHelper = new DBHelper(this);
		ArrayList<String> datalist = new ArrayList<String>();
		datalist.add("delete from  ridinglog");
		dbHelper.executeTransactionSQLBoolean(datalist);
	}

	/**
	 * The first button only dismisses; the second ends the trip by uploading with the reward
	 * dialog when a token exists, or opening login without dismissing otherwise. Both paths of the
	 * second button stop the tracking service and set needstopTimer.
	 */
	private void showLichengDialog0(final Context context) {
		ArrayList<String> cbuttons = new ArrayList<String>();
		cbuttons.add("\u7ee7\u7eed");
		cbuttons.add("\u7ed3\u675f");
		final NormalDialog confirmDialog0 = new NormalDialog(context, "", this.getString(R.string.plan_title_remind_dialog), cbuttons);
		confirmDialog0.show();
		confirmDialog0.setClicklistener(new NormalDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				confirmDialog0.dismiss();
			}

			@Override
			public void doCancel() {
				if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
					ExpressTabActivity.this.saveRidinglog0(context, true);
					confirmDialog0.dismiss();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("source", "mainactivity");
					context.startActivity(intent);
				}
				// 停止轨迹服务
				context.stopService(SystemConfig.serviceIntent);
				SystemConfig.needstopTimer = true;
			}
		});
	}

	/**
	 * The message depends on the row count: with more than one row the SPOINT placeholder becomes
	 * that count, so 5 rows show 5; otherwise both notice options are switched off before the
	 * dialog appears. Confirming calls saveRidinglog0, which does nothing with fewer than two
	 * rows.
	 */
	public void showStopLocationDialog(final Context context) {
		ArrayList<String> cbuttons = new ArrayList<String>();
		cbuttons.add(this.getString(R.string.plan_button_yes));
		cbuttons.add(this.getString(R.string.plan_button_no));
		ArrayList<HashMap<String, String>> remindDialog = selectLicehng(context);
		String sss = this.getString(R.string.plan_title_remind_closelocation1);
		if (remindDialog != null && remindDialog.size() > 1) {
			int spoint = remindDialog.size();
			sss = this.getString(R.string.plan_title_remind_closelocation).replace("SPOINT", "" + spoint);
		} else {
			SystemConfig.noticeauto = false;
			SystemConfig.windownoticeauto = false;
		}
		final NormalDialog confirmDialoglocation = new NormalDialog(context, "", sss, cbuttons);
		confirmDialoglocation.show();
		confirmDialoglocation.setClicklistener(new NormalDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				confirmDialoglocation.dismiss();
				ExpressTabActivity.this.saveRidinglog0(context, true);
			}

			@Override
			public void doCancel() {
				confirmDialoglocation.dismiss();
			}
		});
	}

	/**
	 * Shown only when more than one ridinglog row exists; its single button triggers doConfirm.
	 * Both handlers switch off notices and set needstopTimer, and only doConfirm also stops the
	 * tracking service.
	 */
	private void showArriveDialog(Context context) {
		ArrayList<String> cbuttons = new ArrayList<String>();
		cbuttons.add(this.getString(R.string.plan_button_yes));
		ArrayList<HashMap<String, String>> remindDialog = selectLicehng(context);
		if (remindDialog != null && remindDialog.size() > 1) {
			String sss = this.getString(R.string.plan_title_remind_Arrivedialog);
			final NormalDialog confirmDialoglocation = new NormalDialog(context, "", sss, cbuttons);
			confirmDialoglocation.show();
			confirmDialoglocation.setClicklistener(new NormalDialog.ClickListenerInterface() {
				@Override
				public void doConfirm() {
					// 停止轨迹服务
					stopService(SystemConfig.serviceIntent);
					SystemConfig.noticeauto = false;
					SystemConfig.windownoticeauto = false;
					SystemConfig.needstopTimer = true;
					confirmDialoglocation.dismiss();
				}

				@Override
				public void doCancel() {
					SystemConfig.noticeauto = false;
					SystemConfig.windownoticeauto = false;
					SystemConfig.needstopTimer = true;
					confirmDialoglocation.dismiss();
				}
			});
		}
	}

	/**
	 * Index 3 starts the points mall and leaves the selection unchanged; tapping the tab already
	 * selected does nothing; any other tab resets frombacklogin and is selected.
	 */
	protected TabBar.OnTabBarActionListener tabBarActionListener = new TabBar.OnTabBarActionListener() {
		@Override
		public void onClickItemAction(TabBarItem item, final int index) {
			Log.d(TAG, "Click tab index: " + index + ", text = " + item.getText());
			if (index == 3) {
				// 点击积分打开积分商城
				Intent intent = new Intent(getApplicationContext(), PointMallActivity.class);
				intent.putExtra("target", SystemConfig.MYPOINT_FRAGMENT);
				startActivity(intent);
			} else {
				if (ExpressTabActivity.this.tabBar.getSelectedIndex() != index) {
					ExpressTabActivity.this.frombacklogin = false;
					ExpressTabActivity.this.setTabSelected(index, true);
				}
			}
		}
	};

	/**
	 * On API 23 and above the overlay appears only with draw-over-apps permission and is otherwise
	 * skipped without notice; earlier versions always show it.
	 */
	public void showFloatViewp(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(context)) {
				showFloatView(context);
			}
		} else {
			showFloatView(context);
		}
	}

	/**
	 * Same permission gate as showFloatViewp, applied to the signed-out notice.
	 */
	public void showFloatViewLoginOut(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(context)) {
				showFloatLoginOut(context);
			}
		} else {
			showFloatLoginOut(context);
		}
	}

	/**
	 * Inflates the small overlay, keeps its station views in fields so FLOATVIEW_UPDATE can
	 * refresh them, colours it from the stored theme and shows it through FloatView.
	 */
	private void showFloatView(final Context context) {
		final View view = LayoutInflater.from(context).inflate(R.layout.common_small_window, null);
		tv_currentStation = (TextView) view.findViewById(R.id.tv_currentstation);
		tv_countsite = (TextView) view.findViewById(R.id.tv_countsite);
		TextView frist = (TextView) view.findViewById(R.id.tv_currents_frist);
		TextView second = (TextView) view.findViewById(R.id.tv_currentstation);
		TextView tv_currents_mudi = (TextView) view.findViewById(R.id.tv_currents_mudi);
		TextView tv_currents_xian = (TextView) view.findViewById(R.id.tv_currents_xian);
		lin_countstation = (LinearLayout) view.findViewById(R.id.lin_countstation);
		RelativeLayout rela_current = (RelativeLayout) view.findViewById(R.id.rela_current);
		Map<String, String> themetxtmap = NativeDataService.getInstance().loadBaozhantheme(context);
		// Color.parseColor throws on null or malformed text, so the theme map must hold valid
		// colours under all three keys.
		String firstcolor = themetxtmap.get("firstcolor");
		String maincolor = themetxtmap.get("maincolor");
		String bgcolor = themetxtmap.get("bgcolor");
		frist.setTextColor(Color.parseColor(firstcolor));
		second.setTextColor(Color.parseColor(maincolor));
		tv_currents_mudi.setTextColor(Color.parseColor(firstcolor));
		tv_currents_xian.setBackgroundColor(Color.parseColor(firstcolor));
		tv_countsite.setTextColor(Color.parseColor(maincolor));
		((GradientDrawable) rela_current.getBackground()).setColor(Color.parseColor(bgcolor));
		// Prefers the live station, falls back to the home station, and hides the overlay when
		// both are empty.
		if (SystemConfig.currentStation != null && SystemConfig.currentStation.length() > 0) {
			tv_currentStation.setText(SystemConfig.currentStation);
		} else if (SystemConfig.currentStation_home != null && SystemConfig.currentStation_home.length() > 0) {
			tv_currentStation.setText(SystemConfig.currentStation_home);
		} else {
			hideFloatView();
		}

		if (BusList.getRemindBuslist() != null && SystemConfig.countStation > 0) {
			lin_countstation.setVisibility(View.VISIBLE);
			tv_countsite.setText(String.valueOf(SystemConfig.countStation) + "\u7ad9");
		}
		// The confirm row hides the overlay and sets showStopLocationDailog before relaunching the
		// app.
		LinearLayout linlayout = (LinearLayout) view.findViewById(R.id.iknonw);
		linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideFloatView();
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getResources().getString(R.string.package_name));
				SystemConfig.showStopLocationDailog = true;
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(launchIntent);
			}
		});
		FloatView.showFloatView(context, view);
		// A tap on the overlay itself relaunches the app without setting that flag.
		FloatView.setOnClickListener(new FloatView.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getResources().getString(R.string.package_name));
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(launchIntent);
			}
		});
	}

	/**
	 * Thin wrapper so handler cases and listeners share one hide call.
	 */
	public void hideFloatView() {
		FloatView.hideFloatView();
	}

	
	/**
	 * Builds a one-button notice from the normal dialog layout and shows it as an overlay;
	 * pressing the button closes it, clears the session and opens login.
	 */
	private void showFloatLoginOut(final Context context) {
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
		LinearLayout lin_border = (LinearLayout) view.findViewById(R.id.lin_border);
		LinearLayout lin_button = (LinearLayout) view.findViewById(R.id.dialog_lin_button);
		TextView tvtitle = (TextView) view.findViewById(R.id.dialog_title);
		TextView tvcontent = (TextView) view.findViewById(R.id.dialog_content);
		Button onesure = (Button) view.findViewById(R.id.dialog_onesure);
		tvtitle.setText("\u63d0\u793a");
		tvcontent.setText("\u6b64\u8d26\u53f7\u6b63\u5728\u5176\u4ed6\u8bbe\u5907\u4e0a\u767b\u5f55");
		lin_button.setVisibility(View.GONE);
		onesure.setVisibility(View.VISIBLE);
		onesure.setText("\u786e\u5b9a");

		// 获取当前Activity所在的窗体
		Window dialogWindow = getWindow();
		// 获取窗体的属性
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The activity window's attribute object is used as the view's layout params, with width
		// and height set to the full screen size in pixels.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		// 设置窗口的大小
		view.setLayoutParams(lp);
		// 布局背景的圆角图形
		GradientDrawable gd = (GradientDrawable) lin_border.getBackground();
		// 设置背景颜色
		gd.setColor(context.getResources().getColor(R.color.white));
		onesure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FloatingFunc.close(context);
				// Repeats the session cleanup that message 21 already ran, then opens login marked
				// with the mainactivity source.
				NativeDataService.getInstance().deleteRegisterInfo(context);
				UserInfo.setInstance();
				SystemConfig.shopcartnum = 0;
				SystemConfig.tokenchange_member = true;
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("source", "mainactivity");
				context.startActivity(intent);
			}
		});
		FloatingFunc.show(context, view);
	}
	
	/**
	 * Returns every ridinglog row, earliest offtime first; callers treat null like an empty list.
	 */
	private ArrayList<HashMap<String, String>> selectLicehng(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		ArrayList<HashMap<String, String>> datalist = null;
		String sql = "select * from ridinglog order by offtime asc";
		datalist = dbHelper.querySQL(sql, null);
		return datalist;
	}
}
