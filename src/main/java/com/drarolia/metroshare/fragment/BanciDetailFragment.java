/*
 * Shows the first and last train times for one metro line: a fixed-height top bar sits above an
 * inflated layout that holds a direction spinner and a list of station times. Callers must set ln,
 * ls, linposition and list_s before the view is created, because onCreateView reads them once.
 * Choosing a direction in the spinner stores its start and end station ids and calls initData
 * again. initData runs a service call off the main thread and, when it returns 0, fills the list
 * from MetroLineWebDto's static line list at linposition.
 */
package com.drarolia.metroshare.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.BanciDetailAdapter;
import com.drarolia.metroshare.adapter.BanciDirectionAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.entity.biz.dto.MetroLineDirectionStationDto;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.MetroService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BanciDetailFragment extends ExpressFragment{
	String lineId;
		ListView list_banci;
		/**
		 * Index into MetroLineWebDto's static line list, sent as "position"; it stays -1 until a
		 * caller sets it.
		 */
		private int linposition=-1;
	BanciDetailAdapter adapter;
	BanciDirectionAdapter adapter_s;
	private String title;
	private String ln;
	private String ls;
	private String Sid;
	private  String Eid;
	private Spinner spinner;
	private List<MetroLineDirectionStationDto> list_s;
	public String getTitle() {
		return title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	public int getLinposition() {
		return linposition;
	}
	public void setLinposition(int linposition) {
		this.linposition = linposition;
	}
	public String getLn() {
		return ln;
	}
	public void setLn(String ln) {
		this.ln = ln;
	}
	public String getLs() {
		return ls;
	}
	public void setLs(String ls) {
		this.ls = ls;
	}
	public String getSid() {
		return Sid;
	}
	public void setSid(String sid) {
		Sid = sid;
	}
	public String getEid() {
		return Eid;
	}
	public void setEid(String eid) {
		Eid = eid;
	}
	public List<MetroLineDirectionStationDto> getList_s() {
		return list_s;
	}
	public void setList_s(List<MetroLineDirectionStationDto> list_s) {
		this.list_s = list_s;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container is built only once and cached in contentView, so later calls return the
		// same views with their loaded data.
		if (contentView == null) {
			
			View view = inflater.inflate(R.layout.fragment_banci, container,
					false);
			

			FrameLayout contentContainer = new FrameLayout(mainActivity);
			contentContainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The title comes from ln, so setLn must run before this fragment's view is created.
			title=getLn();
			// 顶部栏
			int topBarHeight = UnitsUtils.dip2px(mainActivity, 45);
			topBar = new TopBar(mainActivity, title, null, true,
					null, "share");
			FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
			contentContainer.addView(topBar, topBarParams);
			topBar.bringToFront();
			
			view.setTop(topBarHeight);
			view.setY(topBarHeight);
			// The line id is copied from ls here and later sent as the "line" request parameter.
			lineId=getLs();
			
			spinner=(Spinner) view.findViewById(R.id.spinner);
			list_banci=(ListView) view.findViewById(R.id.list_banci);
			((RelativeLayout)(view.findViewById(R.id.re_spinner_banci))).setVisibility(View.VISIBLE);
			// The list adapter starts with no data; onPostExecute fills adapter.list after a load
			// succeeds.
			adapter=new BanciDetailAdapter(mainActivity,null);
			
			// The spinner shows list_s, the same list the selection listener indexes by position,
			// so both must stay aligned.
			adapter_s=new BanciDirectionAdapter(mainActivity,getList_s());
			list_banci.setAdapter(adapter);
			list_banci.setFocusable(false);
			list_banci.setFocusableInTouchMode(false);
			spinner.setAdapter(adapter_s);
			spinner.setDropDownVerticalOffset(AppTools.dip2px(mainActivity, 2));
			// The first load uses whatever Sid and Eid were set before creation, which are null if
			// no setter was called.
			initData();
			
			// These are static fields on BrowserFragment, so each newly built view overwrites the
			// share title, link and text for every user of them.
			BrowserFragment.sharetitle=getTitle()+"首末班车时间表";
			BrowserFragment.sharelinkurl="http://metro.app.example/line/"+lineId+"/fltime.html?tid="+SystemConfig.TID;
			BrowserFragment.sharetext="坐地铁必备神器，实时报站，站讯查询，坐地铁奖积分，玩赚地铁，快来看看吧！";
			
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View selectedView,
						int position, long id) {
					// The spinner position maps directly onto list_s; the chosen entry's station
					// ids replace Sid and Eid before reloading.
					MetroLineDirectionStationDto bean=list_s.get(position);
					setSid(bean.getStartStationId());
					setEid(bean.getEndStationId());
					initData();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			params.setMargins(0, topBarHeight, 0, 0);
			contentContainer.addView(view, params);
			contentView = contentContainer;
		}
		
		return contentView;
	}
	@Override
	public void initData() {
		 new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... voids) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("line", lineId);
				params.put("startsid", getSid());
				params.put("endsid", getEid());
				params.put("position", getLinposition());
				// The service returns an integer status code, not the timetable itself.
				return MetroService.getInstance().doGetStaticnsTimesForLine(params, mainActivity,mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {

				// A null result changes nothing on screen, while any nonzero code shows an error
				// toast.
				if (result != null) {
					if (result == 0) {
						// The station times are read from MetroLineWebDto's static list at
						// linposition, which must be a valid index into it.
						adapter.list=MetroLineWebDto.getMetroLineWebDtoList().get(getLinposition()).getStationtimes();
						adapter.notifyDataSetChanged();
					} else {
						AndroidTools
								.toastError(mainActivity,"内容加载失败");
					}
				}

			}
		}.execute();
	}
}
