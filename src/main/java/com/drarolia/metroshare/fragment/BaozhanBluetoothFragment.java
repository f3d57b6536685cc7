/*
 * Drives a station-announcement screen from Bluetooth LE iBeacon scans. A Timer runs ScanTask
 * every 20 seconds; it starts a 60-second scan through scanLeDevice when none is running and
 * counts rounds in exeTimes. Each scan result is checked against like_UUID on the UI thread. When
 * the beacon's minor value changes, initData asks MetroService for next-stop data in the
 * background, and insertTree fills both the compact and the enlarged view from
 * MetroStationNextStopDto. After three rounds without a matching beacon, the no-beacon banner
 * returns, and savePoint may submit the counted stations. An adapter-state receiver stops or
 * restarts the timer.
 */
package com.drarolia.metroshare.fragment;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.bluetooth.le.iBeaconClass;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.MetroStationNextStopDto;
import com.drarolia.metroshare.entity.Segment;
import com.drarolia.metroshare.entity.biz.dto.MetroLineDto;
import com.drarolia.metroshare.entity.biz.dto.MetroLineStationDto;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.utils.Log;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.FloatingFunc;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Timer thread (ScanTask), the scan callback's UI runnable and the broadcast receiver all read
 * and write the plain fields mScanning, exeTimes, currentTimes, stationNumber and savescroeing.
 */
public class BaozhanBluetoothFragment extends ExpressFragment implements View.OnClickListener {
	private static final String TAG = "BaozhanBluetoothFragment";
	LayoutInflater maininflater;
	LinearLayout lin_trans_t;
	LinearLayout lin_trans_line_t;
	LinearLayout topbar_back;
	/**
	 * Holds the result of the last BluetoothAdapter.enable() call. The receiver also sets it to
	 * true on STATE_TURNING_ON.
	 */
	boolean enable=false;
	private BluetoothAdapter mBluetoothAdapter;
	boolean hasbeacon=false;
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * A scan lasts 60000 ms, but ScanTask fires every 20000 ms. While mScanning is true, a tick
	 * only increments exeTimes, so roughly one tick in three starts a new scan.
	 */
	private static final long SCAN_PERIOD = 60000;
	TextView tv_baozhan_notice_t,tv_last_site_t, tv_current_site_t,tv_next_site_t,tv_start_site_t,tv_end_site_t,tv_line_t;
	View mainContentView,mainContentViewT;
	Application application;
	LinearLayout lin_main_tree;
	int contentViewID;
	Timer timerscan;
	String []stations=new String[21];
	String destStation="208";
	/**
	 * exeTimes counts ScanTask ticks. currentTimes holds the tick at which a matching beacon was
	 * last seen. Starting at -1, a non-matching result at exeTimes 2 already gives a gap of 3.
	 */
	int exeTimes=0;
	int currentTimes=-1;
	/**
	 * Passed to iBeaconClass.fromScanData and compared again with proximityUuid, so only beacons
	 * carrying this exact UUID drive the screen.
	 */
	private static String like_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9bbc6";
	private static int like_minor = 63316;
	TextView current_site_bg;
	TextView tv_baozhan_notice,tv_next_site,tv_start_site,tv_end_site,tv_line;
	LinearLayout lin_baozhan_shu;
	LinearLayout topbar_back1,topbar_back0;
	ImageView img_bluetooth;
	LinearLayout lin_top_nobluetooth;
	/**
	 * Ride state: stationNumber counts initData lookups, startStationId is the minor of the first
	 * lookup, and endStationId is the minor of the latest successful one. savePoint resets all
	 * three.
	 */
	int stationNumber=0;
	String startStationId="";
	String endStationId="";
	String scode="";
	/**
	 * Minor of the last beacon acted on, so repeated sightings of the same beacon do not trigger
	 * another lookup.
	 */
	int currentsite=0;
	/**
	 * True while a savePoint request is in flight. It prevents duplicate score submissions.
	 */
	boolean savescroeing=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// i - 12 maps 12 to index 0 and 32 to index 20, exactly filling the 21 slots with "12"
		// through "32".
		for (int i = 12; i < 33; i++) {
			stations[i-12]=""+i;
		}
		// The view tree, receiver and timer are set up only on the first call. Later calls return
		// the cached contentView, and onDestroy relies on the same null check to unregister.
		if (contentView == null) {
			final BluetoothManager bluetoothManager =
					(BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// Without an adapter only a toast is shown. setBlutoothEnable then skips enabling, so
			// no timer starts.
			if (mBluetoothAdapter == null) {
				AndroidTools.toastError(mainActivity, "Bluetooth not supported.");
			}
			mHandler = new Handler();
			// The receiver is registered before enabling, so the state broadcasts caused by
			// enable() can reach mReceiver, which calls timer_scan again on STATE_TURNING_ON.
			mainActivity.registerReceiver(mReceiver, makeFilter());
			enable = setBlutoothEnable();
			View view = inflater.inflate(R.layout.fragment_baozhan, container, false);
			LinearLayout lin_fragment_baozhan = (LinearLayout) view.findViewById(R.id.lin_fragment_baozhan);
			mainContentView = inflater.inflate(R.layout.fragment_baozhan_s, container, false);
			lin_fragment_baozhan.addView(mainContentView);

			// The enlarged layout starts hidden. onClick swaps it with mainContentView.
			mainContentViewT = inflater.inflate(R.layout.fragment_baozhan_t, container, false);
			mainContentViewT.setVisibility(View.GONE);
			lin_fragment_baozhan.addView(mainContentViewT);

			FrameLayout mainFragment = new FrameLayout(mainActivity);
			mainFragment.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			ImageView btn_enlarge = (ImageView) mainContentView.findViewById(R.id.btn_enlarge);
			btn_enlarge.setOnClickListener(this);
			ImageView btn_narrow= (ImageView) mainContentViewT.findViewById(R.id.btn_narrow);
			btn_narrow.setOnClickListener(this);
			lin_main_tree = (LinearLayout) mainContentView.findViewById(R.id.lin_main_tree);
			img_bluetooth = (ImageView) mainContentView.findViewById(R.id.img_bluetooth);
			lin_top_nobluetooth = (LinearLayout) mainContentView.findViewById(R.id.lin_top_nobluetooth);
			topbar_back1 = (LinearLayout) mainContentView.findViewById(R.id.topbar_back1);
			topbar_back0 = (LinearLayout) mainContentView.findViewById(R.id.topbar_back0);
			topbar_back0.setOnClickListener((View.OnClickListener) this);
			topbar_back1.setOnClickListener((View.OnClickListener) this);
			maininflater = inflater;
			lin_main_tree.setVisibility(View.GONE);
			// The icon reflects the adapter state at creation time. The banner stays visible until
			// a matching beacon is seen.
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				if(isAdded()){
					img_bluetooth.setImageResource(R.drawable.beacon_ing);
				}
			}else {
				img_bluetooth.setImageResource(R.drawable.image_no_bluetooth);
			}
			lin_top_nobluetooth.setVisibility(View.VISIBLE);

			lin_baozhan_shu = (LinearLayout) mainContentView.findViewById(R.id.lin_baozhan_shu);
			current_site_bg = (TextView) mainContentView.findViewById(R.id.current_site_bg);
			tv_baozhan_notice = (TextView) mainContentView.findViewById(R.id.tv_baozhan_notice);
			tv_next_site = (TextView) mainContentView.findViewById(R.id.tv_next_site);
			tv_start_site = (TextView) mainContentView.findViewById(R.id.tv_start_site);
			tv_end_site = (TextView) mainContentView.findViewById(R.id.tv_end_site);
			tv_line = (TextView) mainContentView.findViewById(R.id.tv_line);


			lin_trans_t = (LinearLayout) mainContentViewT.findViewById(R.id.lin_trans_t);
			lin_trans_line_t = (LinearLayout) mainContentViewT.findViewById(R.id.lin_trans_line_t);
			topbar_back = (LinearLayout) mainContentViewT.findViewById(R.id.topbar_back);
			topbar_back.setOnClickListener((View.OnClickListener) this);
			tv_baozhan_notice_t = (TextView) mainContentViewT.findViewById(R.id.tv_baozhan_notice_t);
			tv_last_site_t = (TextView) mainContentViewT.findViewById(R.id.tv_last_site_t);
			tv_current_site_t = (TextView) mainContentViewT.findViewById(R.id.tv_current_site_t);
			tv_next_site_t = (TextView) mainContentViewT.findViewById(R.id.tv_next_site_t);
			tv_start_site_t = (TextView) mainContentViewT.findViewById(R.id.tv_start_site_t);
			tv_end_site_t = (TextView) mainContentViewT.findViewById(R.id.tv_end_site_t);
			tv_line_t = (TextView) mainContentViewT.findViewById(R.id.tv_line_t);

			mainFragment.addView(view, param);
			contentView = mainFragment;
		}
		// Refreshed on every call. The MetroService and UserService requests take this
		// Application.
		application = getActivity().getApplication();
		return contentView;
	}
	/**
	 * Cancelling the old Timer first keeps only one ScanTask schedule alive. The first run happens
	 * immediately on the Timer's own thread, then every 20000 ms.
	 */
	public void timer_scan() {
		if (timerscan != null) {
			timerscan.cancel();
		}
		timerscan = new Timer();
		timerscan.schedule(new ScanTask(), 0, 20 * 1000);
	}
	@Override
	public void onDestroy() {
		if (timerscan != null) {
			timerscan.cancel();
		}
		if (contentView != null) {
			mainActivity.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	/**
	 * If the enable request is accepted, scanning is marked idle and the timer starts right away,
	 * without waiting for a state broadcast.
	 */
	private boolean setBlutoothEnable() {
		if (mBluetoothAdapter != null) {
			enable = mBluetoothAdapter.enable();
			if (enable) {
				mScanning=false;
				timer_scan();
			}
		}
		return enable;
	}

	/**
	 * 搜索设备
	 *
	 * @param enable
	 */
	private void scanLeDevice(final boolean enable) {

		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Posted on mHandler, which was created in onCreateView, so this UI work runs
					// on the main thread. When the period ends, the banner is shown again whether
					// or not a beacon was found, and the next match hides it.
					img_bluetooth.setVisibility(View.VISIBLE);
					lin_top_nobluetooth.setVisibility(View.VISIBLE);
					if (isAdded()) {
						if (mBluetoothAdapter.isEnabled()) {
							img_bluetooth.setImageResource(R.drawable.beacon_ing);
						} else {
							img_bluetooth.setImageResource(R.drawable.beacon_faild);
						}
					}
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mainActivity.invalidateOptionsMenu();
				}
			}, SCAN_PERIOD);

			// mScanning is set before starting the scan, so later ScanTask ticks skip scanLeDevice
			// until the delayed runnable clears it.
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		mainActivity.invalidateOptionsMenu();
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
					// Parsing happens on the scan callback thread, and only the resulting object
					// is handed to the UI thread. The null check below covers results from which
					// no iBeacon object is obtained.
					final iBeaconClass.iBeacon ibeacon = iBeaconClass.fromScanData(device, rssi, scanRecord, like_UUID);
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (ibeacon != null && ibeacon.proximityUuid.equals(like_UUID)) {
								hasbeacon = true;
								img_bluetooth.setVisibility(View.GONE);
								lin_top_nobluetooth.setVisibility(View.GONE);
								lin_main_tree.setVisibility(View.VISIBLE);
								// Repeated reports of the same minor only refresh currentTimes.
								// For example, minors 101, 101, 102 cause two initData calls.
								if(currentsite!=ibeacon.minor){
									currentsite = ibeacon.minor;
									initData(maininflater,ibeacon);
								}
								// Records the tick of this sighting. The three-round timeout in
								// the else branch is measured from this value.
								currentTimes=exeTimes;
							} else {
								// No matching beacon for at least three scan rounds
								if((exeTimes-currentTimes)>=3) {
									// Any non-matching advertisement runs this check. For example,
									// exeTimes 7 and currentTimes 4 give a gap of 3, so the screen
									// falls back to the no-beacon state.
									img_bluetooth.setVisibility(View.VISIBLE);
									lin_top_nobluetooth.setVisibility(View.VISIBLE);
									if (isAdded()) {
										img_bluetooth.setImageResource(R.drawable.beacon_faild);
									}
									lin_main_tree.setVisibility(View.GONE);
									// A score is sent only when at least one lookup ran and the
									// user holds a non-empty access token.
									if (stationNumber > 0 && Login.getInstance().getAccess_token() != null
										&& Login.getInstance().getAccess_token().length() > 0) {
										// The flag stays true until savePoint's onPostExecute
										// handles a non-null response. Later non-matching
										// callbacks in the same gap therefore send no second
										// request.
										if (savescroeing == false) {
											savescroeing = true;
											savePoint();
										}
									}
								}
							}
						}
					});
				}
			};
	/**
	 * Runs on the Timer thread. It clears hasbeacon, starts a scan only when none is active, and
	 * always increments exeTimes, so exeTimes counts 20-second ticks rather than scans.
	 */
	class ScanTask extends TimerTask{
		@Override
		public void run() {
			hasbeacon=false;
			if (!mScanning) {
				scanLeDevice(true);
			}
			exeTimes++;
		}
	}
	/**
	 * 设置广播过滤器
	 *
	 * @return
	 */
	private IntentFilter makeFilter() {
		// Only adapter on/off transitions are listened for.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	/**
	 * 监听ble的状态信息
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra defaults to 0, which matches no case and is ignored.
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
					case BluetoothAdapter.STATE_OFF:
						Log.e(TAG, "onReceive---------STATE_OFF");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:

						Log.e(TAG, "onReceive---------STATE_TURNING_OFF");
						// Polling stops, and forcing mScanning to true keeps ScanTask from
						// starting a scan until STATE_TURNING_ON resets it.
						if(timerscan!=null) {
							timerscan.cancel();
						}
						mScanning = true;
						if (isAdded()) {
							img_bluetooth.setImageDrawable(getResources().getDrawable(R.drawable.image_no_bluetooth));
						}
						img_bluetooth.setVisibility(View.VISIBLE);
						lin_top_nobluetooth.setVisibility(View.VISIBLE);
						lin_main_tree.setVisibility(View.GONE);
						break;
					case BluetoothAdapter.STATE_ON:
						Log.e(TAG, "onReceive---------STATE_ON");
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						Log.e(TAG, "onReceive---------STATE_TURNING_ON");
						// Restarts polling. timer_scan replaces any earlier Timer, so repeated
						// turn-on broadcasts do not stack schedules.
						enable = true;
						mScanning = false;
						if (isAdded()) {
							img_bluetooth.setImageDrawable(getResources().getDrawable(R.drawable.beacon_ing));
						}
						img_bluetooth.setVisibility(View.VISIBLE);
						lin_top_nobluetooth.setVisibility(View.VISIBLE);
						lin_main_tree.setVisibility(View.GONE);
						timer_scan();

						break;

				}
			}
		}
	};
	/**
	 * Beacons with a zero major, minor or fdata are ignored. The caller has already stored the
	 * minor in currentsite, so the same beacon is not retried.
	 */
	public void initData(final LayoutInflater inflater, final iBeaconClass.iBeacon ibeacon) {
		if(ibeacon.major==0||ibeacon.minor==0||ibeacon.fdata==0){
			return;
		}

		// Space-separated in the order minor, fdata, major. For example, minor 5, fdata 7 and
		// major 2 give "5 7 2", which is appended to the UUID in the "codes" entry.
		scode=ibeacon.minor+" "+ibeacon.fdata+" "+ibeacon.major;

		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Incremented on the background thread before the response arrives, so failed
				// lookups still count toward the submitted stationNumber.
				stationNumber++;
				// Set only for the first lookup of a ride, because savePoint clears it back to
				// empty.
				if(startStationId.length()==0) {
					startStationId = ibeacon.minor + "";
				}
				Map map = new HashMap();
				map.put("cityCode", 3100);
				map.put("codes",like_UUID+" "+scode);
				// The returned code decides the outcome in onPostExecute. On 0, insertTree reads
				// its data from MetroStationNextStopDto.getInstance().
				return MetroService.getInstance().doStationNextstop(map, mainActivity, application);
			}

			@Override
			protected void onPostExecute(Integer responseCode) {
				// A null code neither updates the screen nor shows a toast.
				if (responseCode != null) {
					if (responseCode == 0) {
						endStationId=ibeacon.minor + "";
						insertTree(inflater);
					} else {
						AndroidTools.toastError(mainActivity, "内容加载失败");
					}
				}
			}
		};

		task.execute();



	}
	/**
	 * stationNumber is sent as stationNumber, kilometre and score alike. On any non-null response
	 * the ride counters reset and savescroeing clears; a null response leaves them unchanged.
	 */
	private void savePoint(){
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map map=new HashMap();
				map.put("startStationId",startStationId);
				map.put("endStationId",endStationId);
				map.put("stationNumber",stationNumber);
				//路程
				map.put("kilometre",stationNumber);
				map.put("score",stationNumber);
				map.put("type","ride");
				return UserService.getInstance().doUserScore(map, mainActivity,application);
			}
			@Override
			protected void onPostExecute(Integer responseCode) {
				if (responseCode != null) {
					if (responseCode == 0) {
						// Success only raises SystemConfig.tokenchange_member; the flag is
						// consumed elsewhere.
						SystemConfig.tokenchange_member=true;
					} else {
						AndroidTools.toastError(mainActivity, "内容加载失败");
					}
					stationNumber=0;
					startStationId="";
					endStationId="";
					savescroeing=false;
				}
			}
		};

		task.execute();
	}

	/**
	 * Runs on the UI thread from onPostExecute. It writes the same next-stop data into both
	 * layouts, checks the route reminder, then rebuilds the station list.
	 */
	private void insertTree(LayoutInflater inflater) {
		MetroStationNextStopDto nextStop = MetroStationNextStopDto.getInstance();
		List<MetroLineStationDto> metroLineStationDtos = nextStop.getStations();
		MetroLineWebDto line = nextStop.getLine();
		tv_baozhan_notice.setText(nextStop.getContent());
		tv_next_site.setText(nextStop.getCurrentStationName());
		tv_start_site.setText(nextStop.getStartStationName());
		tv_end_site.setText(nextStop.getDestStationName());

		tv_start_site_t.setText(nextStop.getStartStationName());
		tv_end_site_t.setText(nextStop.getDestStationName());
		// getCl() is prefixed with "#" and parsed as a colour, and the same colour tints both line
		// badges.
		tv_line.setText(nextStop.getLine().getKn());
		tv_line_t.setText(nextStop.getLine().getKn());
		tv_baozhan_notice_t.setText(nextStop.getContent());
		((GradientDrawable) tv_line.getBackground()).setColor(Color.parseColor("#" + nextStop.getLine().getCl()));
		((GradientDrawable) tv_line_t.getBackground()).setColor(Color.parseColor("#" + nextStop.getLine().getCl()));


		/**
		 * 判断是否需要提醒
		 */
		BusList remindBuslist = BusList.getRemindBuslist();
		// Finds the first segment ending at the current station. For a 3-segment route, a match at
		// i = 1 shows a transfer notice naming segment 2's busname. A match at i = 2 shows the
		// final notice, clears the reminder and sends message 4 to the tab activity's handler.
		if (remindBuslist != null) {
			ArrayList<Segment> segmentlist = remindBuslist.getSegmentlist();
			if (segmentlist != null && segmentlist.size() > 0) {
				for (int i = 0; i < segmentlist.size(); i++) {
					Segment segment = segmentlist.get(i);
					if (nextStop.getCurrentStationName().equals(segment.getEndname())) {
						String noticeStr = "";
						if (i < segmentlist.size() - 1) {
							Segment segment1 = segmentlist.get(i + 1);
							noticeStr = segment.getEndname() + "到了，请下车换乘" + segment1.getBusname() + "方向";
						} else {
							noticeStr = segment.getEndname() + "到了，请下车！";
							BusList.setRemindBuslist(null);
							if((ExpressTabActivity.instance != null) && (ExpressTabActivity.instance.handler != null)){
								ExpressTabActivity.instance.handler.sendEmptyMessage(4);
							}
						}
						showNotification(noticeStr);
						break;
					}
				}
			}
		}
		/**
		 * 清除childview
		 */
		lin_baozhan_shu.removeAllViews();
		// Both containers are emptied because every call rebuilds all rows and transfer badges
		// from scratch.
		lin_trans_line_t.removeAllViews();
		/**
		 * 当前站点之前（含当前站点）为true，之后为false
		 */
		boolean pass = true;
		/**
		 * 过站的个数
		 */
		int number=0;
		//获取当前站点
		for (int i = 0; i < metroLineStationDtos.size(); i++) {
			// Each station gets its own inflated row. The row's transfer badges go into its own
			// lin_baozhan_trans_line.
			MetroLineStationDto dtoStation = metroLineStationDtos.get(i);
			RelativeLayout ll = (RelativeLayout) inflater.inflate(R.layout.child_baozhan_site, null, false);
			LinearLayout lin_baozhan_trans_line = (LinearLayout) ll.findViewById(R.id.lin_baozhan_trans_line);
			TextView tv_baozhan_xian = (TextView) ll.findViewById(R.id.tv_baozhan_xian);
			TextView tv_baozhan_sitexian = (TextView) ll.findViewById(R.id.tv_baozhan_sitexian);
			ImageView yuan = (ImageView) ll.findViewById(R.id.yuan);
			ImageView icon_change = (ImageView) ll.findViewById(R.id.icon_change);
			TextView tv_baozhan_site = (TextView) ll.findViewById(R.id.tv_baozhan_site);
			tv_baozhan_site.setText(dtoStation.getStationName());
			// When the station is current, its name is emphasised and the enlarged view gets the
			// current name plus its neighbours. A neighbour is hidden at either end of the list or
			// when its name is null.
			if (dtoStation.getStationId().equals(nextStop.getCurrentStationId())) {
				tv_baozhan_site.setTextColor(Color.BLACK);
				tv_baozhan_site.setTextSize(16);
				tv_current_site_t.setText(dtoStation.getStationName());
				if(i-1>=0) {
					MetroLineStationDto dtoStation_last = metroLineStationDtos.get(i - 1);
					if (dtoStation_last != null && dtoStation_last.getStationName() != null) {
						tv_last_site_t.setText(dtoStation_last.getStationName());
						tv_last_site_t.setVisibility(View.VISIBLE);
					} else {
						tv_last_site_t.setVisibility(View.GONE);
					}
				}else{
					tv_last_site_t.setVisibility(View.GONE);
				}
				if(i+1<metroLineStationDtos.size()) {
					MetroLineStationDto dtoStation_next = metroLineStationDtos.get(i + 1);
					if (dtoStation_next != null && dtoStation_next.getStationName() != null) {
						tv_next_site_t.setText(dtoStation_next.getStationName());
						tv_next_site_t.setVisibility(View.VISIBLE);
					} else {
						tv_next_site_t.setVisibility(View.GONE);
					}
				}else{
					tv_next_site_t.setVisibility(View.GONE);
				}
				// Transfer badges for the enlarged view are built only for the current station.
				// Each badge mutates its own background copy so that colours do not bleed between
				// badges.
				if (dtoStation.getTransLine() != null && dtoStation.getTransLine().size() > 0) {
					lin_trans_t.setVisibility(View.VISIBLE);
					/**
					 * 添加换乘线路
					 */
					List<MetroLineDto> transLineDtos = dtoStation.getTransLine();
					LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(UnitsUtils.dip2px(mainActivity, 20), UnitsUtils.dip2px(mainActivity, 20));
					paramsText.setMargins(0, 0, UnitsUtils.dip2px(mainActivity, 5), 0);
					for (int j = 0; j < transLineDtos.size(); j++) {
						MetroLineDto dto = transLineDtos.get(j);
						TextView textView = new TextView(mainActivity);
						textView.setLayoutParams(paramsText);
						textView.setText(dto.getKn());
						if(isAdded()) {
							textView.setBackground(getResources().getDrawable(R.drawable.bg_round));
							((GradientDrawable) textView.getBackground().mutate()).setColor(Color.parseColor("#" + dto.getCl()));
							textView.setTextColor(Color.WHITE);
							textView.setGravity(Gravity.CENTER);
						}
						lin_trans_line_t.addView(textView);
					}
				}else {
					lin_trans_t.setVisibility(View.GONE);
				}
				// pass flips to false before the check below, so the current station itself gets
				// the line colour and is counted.
				pass = false;
			}
			// number ends as the count of the current station plus all later ones. For example, 10
			// stations with the current one at index 3 give 7.
			if (!pass) {
				number++;
				tv_baozhan_xian.setBackgroundColor(Color.parseColor("#" + line.getCl()));
				tv_baozhan_sitexian.setBackgroundColor(Color.parseColor("#" + line.getCl()));
				yuan.setBackgroundColor(Color.parseColor("#" + line.getCl()));
				tv_baozhan_site.setTextColor(Color.BLACK);
			}
			// The last row hides its connector.
			if (i == metroLineStationDtos.size() - 1) {
				tv_baozhan_xian.setVisibility(View.GONE);
			}
			List<MetroLineDto> transLineDtos = dtoStation.getTransLine();

			// Rows without transfer lines hide the change icon. The others get one coloured badge
			// per transfer line, built the same way as in the enlarged view.
			if (transLineDtos == null || transLineDtos.size() == 0) {
				icon_change.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(UnitsUtils.dip2px(mainActivity, 20), UnitsUtils.dip2px(mainActivity, 20));
				paramsText.setMargins(0, 0, UnitsUtils.dip2px(mainActivity, 5), 0);
				for (int k = 0; k < transLineDtos.size(); k++) {
					MetroLineDto dto = transLineDtos.get(k);
					TextView textView = new TextView(mainActivity);
					textView.setLayoutParams(paramsText);
					textView.setText(dto.getKn());
					if(isAdded()) {
						textView.setBackground(getResources().getDrawable(R.drawable.bg_round));
						((GradientDrawable) textView.getBackground().mutate()).setColor(Color.parseColor("#" + dto.getCl()));
						textView.setTextColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER);
					}
					lin_baozhan_trans_line.addView(textView);
				}
			}
			lin_baozhan_shu.addView(ll);
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current_site_bg.getLayoutParams();
		// The top margin is -(number*54-28) dp. For example, number 7 gives -350 dp. If no station
		// matched, number is 0 and the margin becomes +28 dp.
		layoutParams.setMargins(0,UnitsUtils.dip2px(mainActivity,-(number*54-28)),0, 0);
		current_site_bg.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
			int ID = v.getId();
			switch (ID) {
				case R.id.btn_enlarge:
					mainContentView.setVisibility(View.GONE);
					mainContentViewT.setVisibility(View.VISIBLE);
					break;
				case R.id.btn_narrow:
					mainContentView.setVisibility(View.VISIBLE);
					mainContentViewT.setVisibility(View.GONE);
					break;
				case R.id.topbar_back:
					mainActivity.finish();
					break;
				case R.id.topbar_back1:
					mainActivity.finish();
					break;
				case R.id.topbar_back0:
					mainActivity.finish();
					break;
				default:
					break;
			}
	}
	/**
	 * 显示提示信息
	 * @param msg
	 */
	protected void showNotification(String msg) {
		// The alert is shown as a floating overlay through FloatingFunc rather than as a dialog,
		// and its button closes that overlay.
		View view = LayoutInflater.from(mainActivity).inflate(R.layout.common_alert, null);
		TextView tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);
		tv_notice_content.setText(msg);
		Button iknonw_btn=(Button)view.findViewById(R.id.iknonw);
		iknonw_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatingFunc.close(mainActivity);
			}
		});
		FloatingFunc.show(mainActivity,view);
	}
}
