/*
 * Fills a drop-down of line directions. Each row names a direction by its end station, using a
 * holder kept in the view tag, and a null list reports zero rows.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.biz.dto.MetroLineDirectionStationDto;

import java.util.List;

/**
 * @description 首末班详情的线路方向下拉adapter
 */
public class BanciDirectionAdapter extends BaseAdapter {
     Context context;
     public List<MetroLineDirectionStationDto> list ;
     private LayoutInflater inflater ;
     /**
      * Holder of the row being bound, reassigned on each getView call.
      */
     private DirectionItem itemClass;
     public BanciDirectionAdapter(Context context, List<MetroLineDirectionStationDto> list){
           this.context=context;
           this.list=list;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	public Object getItem(int arg0) {
		return list == null ? null : list.get(arg0);
	}
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids don't distinguish rows.
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_banci_direction, null);
			itemClass = new DirectionItem();
			itemClass.tv_direction=(TextView)view.findViewById(R.id.tv_direction);
			view.setTag(itemClass);
		} else {
			itemClass = (DirectionItem) view.getTag();
		}
		MetroLineDirectionStationDto bdb = list.get(position);
		//开往方向
		itemClass.tv_direction.setText("往" + bdb.getEndStationName() + "方向");
		return view;
	}

	class DirectionItem {
		TextView tv_direction;
	}

}
