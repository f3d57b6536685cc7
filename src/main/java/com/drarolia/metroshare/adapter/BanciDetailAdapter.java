/*
 * Lists the stations of a metro line with their first and last arrival times, formatted by
 * AppTools.timestamp2StringForHour, and shows the lin_clear view only under the last station. Row
 * views are recycled through a holder kept in each view's tag.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.entity.biz.dto.MetroStationFirstLastTimeDto;

import java.util.List;

public class BanciDetailAdapter extends BaseAdapter {
     Context context;
     public List<MetroStationFirstLastTimeDto> list ;
     private LayoutInflater inflater ;
     private MetroLineStationDtoItem itemClass;
     public BanciDetailAdapter(Context context, List<MetroStationFirstLastTimeDto> list){
           this.context=context;
           this.list=list;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
	}
	public Object getItem(int arg0) {
		return list == null ? null : list.get(arg0);
	}
	public long getItemId(int arg0) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated only when there is nothing to recycle; otherwise the holder is
		// taken back from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_xl_site, null);
			itemClass = new MetroLineStationDtoItem();
			itemClass.lin_clear=(LinearLayout)view.findViewById(R.id.lin_clear);
			itemClass.tv_site_name=(TextView)view.findViewById(R.id.tv_site_name);
			itemClass.tv_site_time_start=(TextView)view.findViewById(R.id.tv_site_time_start);
			itemClass.tv_site_time_end=(TextView)view.findViewById(R.id.tv_site_time_end);
			view.setTag(itemClass);
		} else {
			itemClass = (MetroLineStationDtoItem) view.getTag();
		}
		MetroStationFirstLastTimeDto bdb = list.get(position);
		//站点名称及首末班时间
		itemClass.tv_site_name.setText(bdb.getCurrentStationName());
		// Times are written only when both first and last arrival are present; otherwise neither
		// time field is set.
		if(bdb.getFirstArriveTime()!=null&&bdb.getLastArriveTime()!=null){
			itemClass.tv_site_time_start.setText(AppTools.timestamp2StringForHour(bdb.getFirstArriveTime()));
			itemClass.tv_site_time_end.setText(AppTools.timestamp2StringForHour(bdb.getLastArriveTime()));
		}
		//判断是否为最后一个站点
		 if(position==getCount()-1){
			itemClass.lin_clear.setVisibility(View.VISIBLE);
		}else{
			itemClass.lin_clear.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Holds the four views of one station row so recycled rows skip findViewById.
	 */
	class MetroLineStationDtoItem {
		LinearLayout lin_clear;
		public TextView tv_site_name;
		public TextView tv_site_time_start,tv_site_time_end;
	}

}
