/*
 * Lists metro lines. Each row shows a line's name and a second label, whose background takes the
 * line's colour when one is given. Rows reuse a holder stored in the view tag, and a null list
 * reports zero rows.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;

import java.util.ArrayList;

/**
 * @description 首末班查询线路列表adapter
 */
public class BanciAdapter extends BaseAdapter {
     Context context;
     public ArrayList<MetroLineWebDto> list ;
     private LayoutInflater inflater ;
     /**
      * Holder of the row being bound, reassigned on each getView call.
      */
     private LineItem itemClass;
     public BanciAdapter(Context context, ArrayList<MetroLineWebDto> list){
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
		// Every row reports id 0.
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_banci, null);
			itemClass = new LineItem();
			itemClass.tv_lin_name=(TextView)view.findViewById(R.id.tv_lin_name);
			itemClass.tv_lin_name_kn=(TextView)view.findViewById(R.id.tv_lin_name_kn);
			view.setTag(itemClass);
		} else {
			itemClass = (LineItem) view.getTag();
		}
		MetroLineWebDto bdb = list.get(position);
		//线路名称及线路颜色
		itemClass.tv_lin_name.setText(bdb.getLn());
		itemClass.tv_lin_name_kn.setText(bdb.getKn());
		if (bdb.getCl() != null) {
			// The colour is taken as hex without "#": "FF0000" becomes "#FF0000", which is red.
			// Color.parseColor throws IllegalArgumentException on text it can't parse.
			itemClass.tv_lin_name_kn.setBackgroundColor(Color.parseColor("#" + bdb.getCl()));
		}
		return view;
	}

	class LineItem {
		TextView tv_lin_name;
		TextView tv_lin_name_kn;
	}

}
