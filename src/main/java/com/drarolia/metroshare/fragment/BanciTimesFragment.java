/*
 * Shows the train times of one line at one station as an hourly timetable, with the two directions
 * side by side and a column of hour numbers that scrolls the table. Callers set title, lid and sid
 * before the view is created: title labels the top bar, and lid and sid go to
 * MetroService.doGetSiteTimes in a background task. When that returns 0 and the shared
 * StationTimes list holds exactly two entries, addview groups each direction's times by hour and
 * builds one row per hour from 5 to 23. It also records running row counts in map_quick, which the
 * hour column uses to compute scroll offsets.
 */
package com.drarolia.metroshare.fragment;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.entity.StationTimes;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.MetroService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanciTimesFragment extends ExpressFragment implements
		View.OnClickListener {
	TextView startsite, endsite;
	LinearLayout lin_sitetimes;
	ListView list_quick_times;
	ScrollView scrollview_sitetimes;
	/**
	 * Maps an hour key such as "07" to the times in that hour for the first direction; map_right
	 * does the same for the second.
	 */
	Map<String, ArrayList<String>> map_left;
	Map<String, ArrayList<String>> map_right;
	/**
	 * Maps each hour from 5 to 23 to the number of time entries shown up to and including that
	 * hour, where each hour adds the larger of its two column counts.
	 */
	Map<Integer, Integer> map_quick;
	private String title, lid, sid;

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (contentView == null) {
			View view = inflater.inflate(R.layout.fragment_sitetimes,
					container, false);
			FrameLayout frameLayout = new FrameLayout(mainActivity);
			frameLayout
					.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			int barheight = UnitsUtils.dip2px(mainActivity, 45);

			topBar = new TopBar(mainActivity, title, null, true, null, null);
			frameLayout.addView(topBar, new LayoutParams(
					LayoutParams.MATCH_PARENT, barheight));
			topBar.bringToFront();

			view.setTop(barheight);
			view.setY(barheight);

			// The load can start before the views below are looked up, because onPostExecute runs
			// on the main thread only after onCreateView returns.
			initData(inflater);
			startsite = (TextView) view.findViewById(R.id.startsite);
			endsite = (TextView) view.findViewById(R.id.endsite);
			lin_sitetimes = (LinearLayout) view
					.findViewById(R.id.lin_sitetimes);
			list_quick_times = (ListView) view
					.findViewById(R.id.list_quick_times);
			scrollview_sitetimes = (ScrollView) view
					.findViewById(R.id.scrollview_sitetimes);

			params.setMargins(0, barheight, 0, 0);
			frameLayout.addView(view, params);

			contentView = frameLayout;
		}

		return contentView;
	}

	/**
	 * init data
	 */
	public void initData(final LayoutInflater inflater) {
		// The maps are recreated before each load, so grouping always starts from empty.
		map_left = new HashMap<String, ArrayList<String>>();
		map_right = new HashMap<String, ArrayList<String>>();
		map_quick = new HashMap<Integer, Integer>();
		final Application application = getActivity().getApplication();
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("lid", getLid());
				map.put("sid", getSid());

				return MetroService.getInstance().doGetSiteTimes(map,
						mainActivity, application);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					if (result == 0) {
						// Exactly two entries are needed: index 0 fills the left column and index
						// 1 the right. Any other count leaves the table empty and shows no
						// message.
						if (StationTimes.getStationTimesArrayList() != null
								&& StationTimes.getStationTimesArrayList()
										.size() == 2) {
							addview(inflater);
						}
					} else {
						AndroidTools.toastError(mainActivity, "内容加载失败");
					}
				}
			}
		}.execute();
	}

	private void addview(final LayoutInflater inflater) {
		ArrayList<StationTimes> list = StationTimes.getStationTimesArrayList();
		for (int i = 0; i < list.size(); i++) {
			StationTimes stationTimes = list.get(i);
			ArrayList<Long> list1 = stationTimes.getTimes();
			if (list1 != null) {

				if (i == 0) {
					for (int j = 0; j < list1.size(); j++) {
						String time = AppTools.timestamp2StringForHour(list1
								.get(j));
						// The key is the text before the first colon, so each time is grouped
						// under its hour.
						String key = time.split(":")[0];
						ArrayList<String> list_left_tmp = new ArrayList<String>();
						if (map_left.get(key) != null) {
							list_left_tmp = map_left.get(key);
						}
						list_left_tmp.add(time);
						map_left.put(key, list_left_tmp);
					}

					startsite.setText(stationTimes.getDirection());
				} else {
					for (int j = 0; j < list1.size(); j++) {
						String time = AppTools.timestamp2StringForHour(list1
								.get(j));
						String key = time.split(":")[0];
						ArrayList<String> list_right_tmp = new ArrayList<String>();
						if (map_right.get(key) != null) {
							list_right_tmp = map_right.get(key);
						}
						list_right_tmp.add(time);
						map_right.put(key, list_right_tmp);
						// This runs once per time, so the right label is set only when the second
						// direction has at least one time.
						endsite.setText(stationTimes.getDirection());
					}
				}
			}
		}

		// The current hour and minute are read once here, so the highlighting reflects the moment
		// the data arrived.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String currentTime = format.format(date);

		String[] tmp = currentTime.split(":");
		int hour = Integer.parseInt(tmp[0]);
		int second = Integer.parseInt(tmp[1]);

		ArrayList<Integer> sitetimeslist = new ArrayList<Integer>();
		int totalcount = 0;
		// Only hours 5 to 23 get a row; times grouped under other hour keys are never shown.
		for (int i = 5; i < 24; i++) {
			int mapleftcount = 0, maprightcount = 0;
			ArrayList<String> left_list = new ArrayList<String>();
			String lefthour = String.format("%02d", i);
			if (map_left.get(lefthour) != null) {
				left_list = map_left.get(lefthour);
				mapleftcount = left_list.size();
			}
			ArrayList<String> right_list = new ArrayList<String>();
			if (map_right.get(lefthour) != null) {
				right_list = map_right.get(lefthour);
				maprightcount = right_list.size();
			}

			// A row is as tall as its longer column. For 3 left and 5 right times, 5 is added.
			if (mapleftcount >= maprightcount) {
				totalcount += mapleftcount;
			} else {
				totalcount += maprightcount;
			}
			map_quick.put(i, totalcount);
			// i - hour is negative for past hours, 0 for the current hour and positive for later
			// hours.
			View sitetimes = getView(i, left_list, right_list, i - hour,
					second, inflater);
			lin_sitetimes.addView(sitetimes);
			// The hour list holds 5 to 23 in order, so list position p is hour p + 5.
			sitetimeslist.add(i);
		}

		ArrayAdapter<Integer> arrayAdapter1 = new ArrayAdapter<Integer>(
				mainActivity, R.layout.item_quick_times, sitetimeslist);
		list_quick_times.setAdapter(arrayAdapter1);

		list_quick_times.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int height = 0;
				// map_quick at p + 4 is the count through the hour before the tapped one. With 4
				// entries at hour 5 and 6 at hour 6, tapping 7 (position 2) reads 10 and scrolls
				// 350dp, converted to pixels. Position 0 stays at the top.
				if (position > 0) {
					height = map_quick.get(position + 4);
					height = UnitsUtils.dip2px(mainActivity, height * 35);
				}

				scrollview_sitetimes.smoothScrollTo(0, height);
			}

		});

	}

	/**
	 * Builds the timetable row for one hour; flag is the hour's offset from
	 * the current hour and second holds the current minute.
	 */
	public View getView(int hour, ArrayList<String> left_list,
			ArrayList<String> right_list, int flag, int second, LayoutInflater inflater) {
		View view = inflater.inflate(
				R.layout.item_sitetimes, null);
		StationItem stationItem = new StationItem();
		stationItem.tv_item_sitetimes_hour = (TextView) view
				.findViewById(R.id.tv_item_sitetimes_hour);
		stationItem.lin_item_sitetimes_line = (LinearLayout) view
				.findViewById(R.id.lin_item_sitetimes_line);
		stationItem.lin_item_sitetimes_line_left = (LinearLayout) view
				.findViewById(R.id.lin_item_sitetimes_line_left);
		stationItem.lin_item_sitetimes_line_right = (LinearLayout) view
				.findViewById(R.id.lin_item_sitetimes_line_right);
		stationItem.item_sitetimes_line = (TextView) view
				.findViewById(R.id.item_sitetimes_line);
		stationItem.tv_item_sitetimes_hour.setText(hour + "");
		
		// The current and later hours get the blue hour badge and line. mutate() gives this badge
		// its own drawable state, so recoloring it does not change other rows built from the same
		// background.
		if (flag >= 0) {
			((GradientDrawable) stationItem.tv_item_sitetimes_hour
					.getBackground().mutate())
					.setColor(getResources().getColor(R.color.blue_5777e3));
			stationItem.item_sitetimes_line.setBackgroundColor(getResources()
					.getColor(R.color.blue_5777e3));

			// The current hour also tints its right column.
			if (flag == 0)
				stationItem.lin_item_sitetimes_line_right
						.setBackgroundColor(getResources().getColor(
								R.color.blue_dce2f6));

		}
		
		// Each time entry is 35dp tall, which is the per-entry height the scroll offsets multiply
		// by.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, UnitsUtils.dip2px(
						mainActivity, 35));
		for (int i = 0; i < left_list.size(); i++) {
			TextView item_sitetimes_line_left = new TextView(mainActivity);
			item_sitetimes_line_left.setGravity(0x0004);
			item_sitetimes_line_left.setTextAppearance(mainActivity,
					R.style.gray_99_26_normal);
			
			item_sitetimes_line_left.setText(left_list.get(i));
			item_sitetimes_line_left.setPadding(0,
					UnitsUtils.dip2px(mainActivity, 9), 0, 0);
			stationItem.lin_item_sitetimes_line_left.addView(
					item_sitetimes_line_left, layoutParams);
			// In the current hour, only times at or after the current minute are darkened. At
			// 08:30, 08:25 keeps the style color and 08:30 turns dark. Earlier hours keep the
			// style color for every entry.
			if (flag == 0) {
				int second_left = Integer.parseInt(left_list.get(i).split(":")[1]);
				if (second_left >= second) {
					item_sitetimes_line_left
							.setTextColor(getResources().getColor(
									R.color.gray_333333));
				}
			} else if (flag > 0) {
				item_sitetimes_line_left
						.setTextColor(getResources().getColor(
								R.color.gray_333333));
			}
		}
		// The right column follows the same minute rule as the left.
		for (int i = 0; i < right_list.size(); i++) {
			TextView item_sitetimes_line_right = new TextView(mainActivity);
			item_sitetimes_line_right.setGravity(0x0004);
			
			item_sitetimes_line_right.setText(right_list.get(i));
			item_sitetimes_line_right.setPadding(0,
					UnitsUtils.dip2px(mainActivity, 9), 0, 0);
			item_sitetimes_line_right.setTextAppearance(mainActivity,
					R.style.gray_99_26_normal);
			stationItem.lin_item_sitetimes_line_right.addView(
					item_sitetimes_line_right, layoutParams);
			if (flag == 0) {
				int second_right = Integer.parseInt(right_list.get(i).split(":")[1]);
				if (second_right >= second) {
					item_sitetimes_line_right
							.setTextColor(getResources().getColor(
									R.color.gray_333333));
				}
			} else if (flag > 0) {
				item_sitetimes_line_right.setTextColor(getResources().getColor(
						R.color.gray_333333));
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Holds the views of one hour row while getView fills it. It is not kept once the row is
	 * returned.
	 */
	class StationItem {
		TextView tv_item_sitetimes_hour;
		LinearLayout lin_item_sitetimes_line;
		LinearLayout lin_item_sitetimes_line_left;
		LinearLayout lin_item_sitetimes_line_right;
		TextView item_sitetimes_line;
	}
}
