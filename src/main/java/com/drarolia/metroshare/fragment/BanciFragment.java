/*
 * Shows a list of metro lines under a top bar and opens the line detail screen when a line is
 * tapped. onCreateView builds the layout once and caches it in contentView. When the network is up
 * it calls initData, whose background task asks MetroService for the lines. On result 0, the task
 * binds the list from MetroLineWebDto's static accessor to the ListView.
 */
package com.drarolia.metroshare.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.BanciDetailActivity;
import com.drarolia.metroshare.adapter.BanciAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.biz.dto.MetroLineDirectionStationDto;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.MetroService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BanciFragment extends ExpressFragment {
	ListView list_banci;
	String title;
	BanciAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view tree is built only on the first call, and every later call returns the same
		// cached frame.
		if (contentView == null) {
			View view = inflater.inflate(R.layout.fragment_banci, container,
					false);
			FrameLayout frameLayout = new FrameLayout(mainActivity);
			frameLayout
					.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// The bar height is 45dp converted to pixels, and the same value is reused below as
			// the top margin that keeps the list under the bar.
			int barheight = UnitsUtils.dip2px(mainActivity, 45);

			title = "首末班查询";
			topBar = new TopBar(mainActivity, title, null, true, null, null);
			frameLayout.addView(topBar, new LayoutParams(
					LayoutParams.MATCH_PARENT, barheight));
			topBar.bringToFront();

			view.setTop(barheight);
			view.setY(barheight);

			// network available
			if (AndroidTools.netWorkAvailable(mainActivity)) {
				// Starting the load before list_banci is assigned still works, because
				// onPostExecute runs on the main thread only after this onCreateView call has
				// returned.
				initData();
			}

			list_banci = (ListView) view.findViewById(R.id.list_banci);
			list_banci.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(mainActivity,
							BanciDetailActivity.class);

					// The item comes from the adapter, so it is the MetroLineWebDto at the tapped
					// row.
					MetroLineWebDto dto = (MetroLineWebDto) parent
							.getItemAtPosition(position);
					Bundle bundle = new Bundle();
					intent.putExtra("lineposition", position);
					intent.putExtra("ln", dto.getLn());
					intent.putExtra("ls", dto.getLs());

					List<MetroLineDirectionStationDto> listDto = dto
							.getDirectionStations();
					// Station ids come from the first direction only, and they are left out of the
					// intent when the line has no directions.
					if (listDto != null && listDto.size() > 0) {
						intent.putExtra("sid",
								listDto.get(0).getStartStationId());
						intent.putExtra("eid", listDto.get(0).getEndStationId());
					}

					intent.putExtras(bundle);
					mainActivity.startActivity(intent);
				}

			});

			params.setMargins(0, barheight, 0, 0);
			frameLayout.addView(view, params);

			contentView = frameLayout;
		}

		return contentView;
	}

	/**
	 * init data
	 */
	@Override
	public void initData() {
		// The Application is read here on the main thread, before the work moves to the background
		// thread.
		final Application application = getActivity().getApplication();
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("withInfo", true);

				return MetroService.getInstance().doGetLines(map, mainActivity,
						application);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A null result does nothing, 0 binds the adapter, and any other code shows a
				// load-failure toast.
				if (result != null) {
					if (result == 0) {
						adapter = new BanciAdapter(mainActivity,
								MetroLineWebDto.getMetroLineWebDtoList());
						list_banci.setAdapter(adapter);
					} else {
						AndroidTools.toastError(mainActivity, "内容加载失败");
					}
				}
			}
		}.execute();
	}

}
