package com.drarolia.metroshare.fragment;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.CheckInPaihangAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.web.dto.SigninRankDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到排行榜
 */
public class CheckInPaihangFragment extends ExpressFragment {

	ListView list_paihang;
	String title;
	CheckInPaihangAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout and the rank request happen only on the first creation. Later calls return
		// the cached frame without reloading.
		if (contentView == null) {
			View view = inflater.inflate(R.layout.fragment_checkin_paihang, container,
					false);
			FrameLayout frameLayout = new FrameLayout(mainActivity);
			frameLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			int barheight = UnitsUtils.dip2px(mainActivity, 45);

			title = "签到排行榜";
			topBar = new TopBar(mainActivity, title, null, true, null, null);
			frameLayout.addView(topBar, new LayoutParams(
					LayoutParams.MATCH_PARENT, barheight));
			topBar.bringToFront();

			// The content is offset below the 45 dp bar both by position and by the top margin set
			// further down.
			view.setTop(barheight);
			view.setY(barheight);

			list_paihang = (ListView) view.findViewById(R.id.list_paihang);

			// Without network at creation nothing is requested, and the list stays empty with no
			// message.
			if (AndroidTools.netWorkAvailable(mainActivity)) {
				initData();
			}

			params.setMargins(0, barheight, 0, 0);
			frameLayout.addView(view, params);

			contentView = frameLayout;
		}

		return contentView;
	}

	/**
	 * 加载排行榜
	 */
	@Override
	public void initData() {
		// The application is read here, before the task starts, rather than from the background
		// thread.
		final Application application = getActivity().getApplication();
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				return UserService.getInstance().doCheckInRank(map, mainActivity,
						application);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A null result shows neither the list nor a toast. 0 is success, and any other
				// code shows the failure toast.
				if (result != null) {
					if (result == 0) {
						// The adapter takes its rows from the shared SigninRankDto instance, not
						// from the task's return value.
						adapter = new CheckInPaihangAdapter(mainActivity,
								SigninRankDto.getInstance().getSigninRankDtoList());
						list_paihang.setAdapter(adapter);
					} else {
						AndroidTools.toastError(mainActivity, "内容加载失败");
					}
				}
			}
		}.execute();
	}

}
