/*
 * Shows every metro line as an expandable group whose children are that line's stations with first
 * and last train times, and lets the user pick a station as route start or end. initData reuses
 * the static MetroLineWebDto list when it already holds terminal stations, otherwise loads lines
 * through MetroService before building the adapter. Station times are fetched lazily when a group
 * is opened, or again with the terminals reversed when the handler receives message 1 and calls
 * getfc. A child tap opens a popup whose three actions write the chosen station into
 * SystemConfig's static start and end fields and then leave this screen.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.XlAllLineAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.biz.dto.MetroLineStationDto;
import com.drarolia.metroshare.entity.biz.dto.MetroStationFirstLastTimeDto;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.express.application.MainApplication;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.MetroService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XlAllLineActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Context mContext;
	private final String mPageName = getClass().getName();
	LinearLayout layout;
	ExpandableListView listView;
	/**
	 * Set to the newest instance in onCreate; together with the public handler it lets a message
	 * reach getfc from outside this class.
	 */
	public static XlAllLineActivity instance = null;
	public Handler handler;
	/**
	 * Null until initData has a usable line list, either cached or after doGetLines succeeds; the
	 * group and child listeners dereference it.
	 */
	XlAllLineAdapter xlAllLineAdapter;
	/**
	 * Popup for the most recently tapped station; kept as a field so its own buttons and onDestroy
	 * can dismiss it.
	 */
	PopupWindow mPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.fragment_xl_all_line);
		instance = this;
		mContext = getApplicationContext();
		FrameLayout mAddLayout = new FrameLayout(mContext);
		mAddLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.topbar_back);
		TextView titletextview = (TextView) findViewById(R.id.topbar_title);
		titletextview.setText(getResources().getString(R.string.plan_line_setting));
		layout.setOnClickListener(this);
		// Values of what at or below 0 return early; for 1, obj carries the line and arg1 its
		// group index, which getfc needs to refresh that group.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what <= 0)
					return;
				switch (msg.what) {
				case 1:
					MetroLineWebDto metroLineWebDto = (MetroLineWebDto) msg.obj;
					int position = msg.arg1;
					getfc(metroLineWebDto, position);
					break;
				default:
					break;
				}
			}
		};
		listView = (ExpandableListView) findViewById(R.id.alllinelist);
		// The adapter may be attached later by initData's background task, so the listeners below
		// must tolerate a list without one until then.
		initData();
		listView.setGroupIndicator(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int groupPosition, long id) {
				return;
			}
		});
		// 只保留一个分组展开
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						int count = listView.getExpandableListAdapter().getGroupCount();
						for (int i = 0; i < count; i++) {
							if (groupPosition != i) {
								listView.collapseGroup(i);
							}
						}
					}
				});
		// Returning true consumes the click, so the list does not toggle the group itself. That
		// happens only when a closed group has no times yet, and expansion is left to
		// onPostExecute. Every other case returns false and the default toggle runs.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							final View v, final int position, long id) {
						// Indexes the static list by group position, so that list must keep the
						// same order as the adapter's data.
						final MetroLineWebDto metroLineWebDto = MetroLineWebDto
								.getMetroLineWebDtoList().get(position);
						boolean isExpand = false;
						List<MetroStationFirstLastTimeDto> buxians = null;
						buxians = metroLineWebDto.getStationtimes();
						isExpand = parent.isGroupExpanded(position);
						if (isExpand) {
							// -1 tells the adapter that no group is current.
							xlAllLineAdapter.curPosition = -1;// 关闭
						} else {
							parent.setSelectedGroup(position);
							xlAllLineAdapter.curPosition = position;
						}
						if (buxians == null) {// 尚无首末班时间时请求服务
							if (!isExpand) {// 打开子项
								// Runs the time request off the UI thread; the group stays closed
								// until the result arrives.
								new AsyncTask<Void, Void, Integer>() {
									@Override
									protected Integer doInBackground(
											Void... voids) {
										Map<String, Object> parameters = new HashMap<String, Object>();
										parameters.put("line",
												metroLineWebDto.getLs());
										List<MetroLineStationDto> metroLineStationDtos = metroLineWebDto
												.getNodeStations();
										if (metroLineStationDtos != null
												&& metroLineStationDtos.size() == 2) {// 端点站作为起始站和终点站
											parameters.put("startsid",
													metroLineStationDtos.get(0)
															.getStationId());
											parameters
													.put("endsid",
															metroLineStationDtos
																	.get(1).getStationId());
										}
										// The group index travels with the request parameters
										// alongside the line and its terminals.
										parameters.put("position", position);
										return MetroService.getInstance()
												.doGetStaticnsTimesForLine(
														parameters,
														mContext,
														getApplication());
									}

									@Override
									protected void onPostExecute(Integer result) {
										if (result != null) {
											if (result == 0) {
												// Other groups are collapsed again because the user
												// may have opened one while this request was
												// running.
												int count = listView
														.getExpandableListAdapter()
														.getGroupCount();
												for (int i = 0; i < count; i++) {
													if (position != i) {
														listView.collapseGroup(i);
													}
												}
												// Repoints the adapter at the static list so it
												// shows the times just loaded.
												xlAllLineAdapter.metroLineWebDtoArrayList = MetroLineWebDto
														.getMetroLineWebDtoList();
												listView.expandGroup(position);
											} else {
												AndroidTools
														.toastError(
																mContext,
																"内容加载失败");

											}
										}
									}
								}.execute();
								return true;
							}
							// A group that has no times and is being closed collapses normally.
							return false;
						} else {
							return false;
						}
					}
				});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, final int childPostion,
							long id) {
						// Children are station time records, not line stations, so their station
						// id and name feed the popup actions.
						final MetroStationFirstLastTimeDto metroLineStationDto = xlAllLineAdapter
								.getChild(groupPosition, childPostion);
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.dialog_start_end_site, null);
						ImageView img_site_info = (ImageView) view
								.findViewById(R.id.img_site_info);
						TextView tv_start_site = (TextView) view
								.findViewById(R.id.tv_start_site);
						TextView tv_end_site = (TextView) view
								.findViewById(R.id.tv_end_site);
						// Popup is 212 by 60 dp, shifted 95 dp right and raised by its own height,
						// so it sits over the tapped row rather than below it.
						mPw = new PopupWindow(view,
								UnitsUtils.dip2px(mContext, 212),
								UnitsUtils.dip2px(mContext, 60));
						// On older Android releases a PopupWindow dismisses on outside touches
						// only if it has a background, so both calls are needed.
						Drawable drawable = getResources().getDrawable(
								R.drawable.bg_dialog);
						mPw.setBackgroundDrawable(drawable);
						mPw.setOutsideTouchable(true);
						mPw.showAsDropDown(v, UnitsUtils.dip2px(mContext, 95),
								-UnitsUtils.dip2px(mContext, 60));
						// Opens the station detail screen with the station id, its name, and this
						// screen as source.
						img_site_info.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mPw.dismiss();
										Intent it = new Intent(mContext,
												ZhantaiActivity.class);
										it.putExtra("sid",
												metroLineStationDto
														.getStationId());
										it.putExtra("stationName",
												metroLineStationDto
														.getCurrentStationName());
										it.putExtra("sourceActivity",
												SystemConfig.ACTIVITY_XLALLLINE);
										startActivity(it);
									}
								});
						// Records the station as route start in SystemConfig and hands it back to
						// the caller as RESULT_SITE_START, with a bundle "b" holding name and
						// ssid.
						tv_start_site
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent it = new Intent(mContext,
												MainActivity.class);
										mPw.dismiss();
										Bundle b = new Bundle();
										b.putString("name",
												metroLineStationDto
														.getCurrentStationName());
										b.putString("ssid",
												metroLineStationDto
														.getStationId());
										it.putExtra("b", b);
										SystemConfig.homessid = metroLineStationDto
												.getStationId();// 起点id
										SystemConfig.homesname = metroLineStationDto
												.getCurrentStationName();// 起点
										setResult(
												SystemConfig.RESULT_SITE_START,
												it);
										finish();
									}
								});

						tv_end_site
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mPw.dismiss();
										// An empty homessid means no start has been chosen;
										// length() requires it to be non-null.
										if (SystemConfig.homessid.length() > 0) {// 已选起点时跳到线路，否则回到首页
											if (SystemConfig.homessid
													.equals(metroLineStationDto
															.getStationId())) {// 如果起点终点一致，提示
												Waiter.alertErrorMessage(
														"请选择不同的起点和终点",
														mContext);
											} else {
												// With both ends set, the route screen opens with
												// start and end ids and this screen closes.
												Intent it = new Intent(
														mContext,
														XianluActivity.class);
												it.putExtra("ssid",
														SystemConfig.homessid);
												it.putExtra("esid",
														metroLineStationDto
																.getStationId());
												SystemConfig.homeename = metroLineStationDto
														.getCurrentStationName();// 终点名称
												SystemConfig.homeesid = metroLineStationDto
														.getStationId();// 终点
												startActivity(it);
												finish();
											}
										} else {
											// Without a start, the end is stored, tokenchange_xlgh
											// is raised and ExpressTabActivity switches to tab 2
											// before this screen closes.
											Intent it = new Intent(mContext,
													MainActivity.class);
											Bundle b = new Bundle();
											b.putString("name",
													metroLineStationDto
															.getCurrentStationName());
											b.putString("esid",
													metroLineStationDto
															.getStationId());
											it.putExtra("b", b);
											SystemConfig.homeename = metroLineStationDto
													.getCurrentStationName();// 终点名称
											SystemConfig.homeesid = metroLineStationDto
													.getStationId();// 终点
											SystemConfig.tokenchange_xlgh = true;
											ExpressTabActivity.instance.setTabSelected(
															2, false);
											finish();
										}
									}
								});
						// Consumes the child click so the list takes no default action.
						return true;
					}
				});
	}

	/**
	 * Only the first line is checked for terminal stations and stands in for the whole cached
	 * list. If the list is null, empty, or that line lacks terminals, all lines are reloaded.
	 */
	public void initData() {
		boolean needReload = true; // 是否需要重新获取线路
		if (MetroLineWebDto.getMetroLineWebDtoList() != null) { // 判断线路是否存在
			if (MetroLineWebDto.getMetroLineWebDtoList().size() > 0) {
				MetroLineWebDto metroLineWebDto = MetroLineWebDto // 判断线路端点是否存在
						.getMetroLineWebDtoList().get(0);
				if (metroLineWebDto.getNodeStations() != null
						&& metroLineWebDto.getNodeStations().size() > 0) {
					needReload = false;
					xlAllLineAdapter = new XlAllLineAdapter(mContext,getApplication(),
							MetroLineWebDto.getMetroLineWebDtoList(), listView);
					listView.setAdapter(xlAllLineAdapter);
				}
			}
		}
		if (needReload) {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... voids) {
					Map<String, Object> parameters = new HashMap<String, Object>();
					// The existing comment notes that withInfo asks for detailed line data;
					// without it the terminals checked above may be absent.
					parameters.put("withInfo", true);// 返回有详细内容的接口
					return MetroService.getInstance().doGetLines(parameters,
							mContext, getApplication());
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result != null) {
						// A result of 0 means success; a null result leaves the list empty and
						// shows no toast.
						if (result == 0
								&& MetroLineWebDto.getMetroLineWebDtoList() != null) {
							xlAllLineAdapter = new XlAllLineAdapter(mContext,getApplication(),
									MetroLineWebDto.getMetroLineWebDtoList(),
									listView);
							listView.setAdapter(xlAllLineAdapter);

						} else {
							AndroidTools.toastError(mContext, "内容加载失败");
						}
					}
				}
			}.execute();
		}
	}

	// 获取首末班时间
	private void getfc(final MetroLineWebDto metroLineWebDto,
			final int position) {
		// Swaps the two terminals in place on the shared DTO, so each call reverses direction. For
		// example, nodes [A, B] become [B, A] and the request sends startsid B and endsid A; a
		// second call restores A to B. Lines without exactly two terminals are sent without start
		// and end ids.
		if (metroLineWebDto.getNodeStations() != null
				&& metroLineWebDto.getNodeStations().size() == 2) {// 端点站顺序对调
			List<MetroLineStationDto> mylist = new ArrayList<MetroLineStationDto>();
			mylist.add(metroLineWebDto.getNodeStations().get(1));
			mylist.add(metroLineWebDto.getNodeStations().get(0));
			metroLineWebDto.setNodeStations(mylist);
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... voids) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("line", metroLineWebDto.getLs());
				List<MetroLineStationDto> metroLineStationDtos = metroLineWebDto
						.getNodeStations();
				if (metroLineStationDtos != null
						&& metroLineStationDtos.size() == 2) {// 端点站作为起始站和终点站
					parameters.put("startsid", metroLineStationDtos.get(0)
							.getStationId());
					parameters.put("endsid", metroLineStationDtos.get(1)
							.getStationId());
				}
				parameters.put("position", position);
				return MetroService.getInstance().doGetStaticnsTimesForLine(
						parameters, mContext, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					if (result == 0) {
						// The adapter is repointed before the group is reopened so the reopened
						// children read the new times.
						xlAllLineAdapter.metroLineWebDtoArrayList = MetroLineWebDto.getMetroLineWebDtoList();
						listView.collapseGroup(position);// 关得再开，这样便于更新数据。
						listView.expandGroup(position);
					} else {
						// Uses the application context, matching the other error toasts here.
						AndroidTools.toastError(getApplication(), "内容加载失败");
					}
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing when the activity is destroyed is dismissed here.
		if (mPw != null) {
			mPw.dismiss();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Only the top bar back area is registered with this listener, and it closes the screen.
		if (arg0.getId() == R.id.topbar_back) {
			finish();
		}
	}

}
