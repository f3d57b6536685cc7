/*
 * Lists route plans, one row per BusList, each showing a chain of line badges built from its
 * segments and a summary of time, station count, transfers, cost and distance. getView reuses a
 * recycled row through the holder stored in its tag and empties the badge container. It then adds
 * one inflated route item per segment, tinted with that segment's color. As each row is drawn, the
 * computed station count is written back into its BusList through setSitecount, so the list
 * entries change.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.entity.Segment;

import java.util.ArrayList;

public class FanganAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	Context context;
	private SubweySiteItem itemClass ;
	ArrayList<BusList> list;
	
	public FanganAdapter(Context c,ArrayList<BusList> list2){
		this.context = c;
		this.list = list2;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = inflater.inflate(R.layout.item_fangan, null);
			itemClass = new SubweySiteItem();
			itemClass.tv_fangan_info = (TextView) convertView.findViewById(R.id.tv_fangan_info) ;
			itemClass.lin_fangan = (LinearLayout) convertView.findViewById(R.id.lin_fangan) ;
			convertView.setTag(itemClass);
		}else{
			itemClass = (SubweySiteItem) convertView.getTag();
		}
		// Recycled rows still hold the previous plan's badges, so the container is emptied before
		// new ones are added.
		itemClass.lin_fangan.removeAllViews();
		BusList busList = list.get(position);
		ArrayList<Segment> segmentlist = busList.getSegmentlist();
		// A plan without segments returns here, so no summary text is set and no station count is
		// stored.
		if(segmentlist == null){
			return convertView;		
		}
		int sitecount = 0;
		for (int i = 0; i < segmentlist.size(); i++) {
			Segment segment = segmentlist.get(i);
			View line_item = inflater.inflate(R.layout.item_fangan_route, null);
			TextView tv_line = (TextView) line_item.findViewById(R.id.tv_line);
			tv_line.setText(segment.getMetro_line());// 地铁名称
			// mutate() gives this badge its own drawable, so setting its color does not tint other
			// views that share the same background state.
			GradientDrawable background = (GradientDrawable) tv_line.getBackground().mutate();
			// The color is expected as hex without '#', e.g. "FF0000" becomes "#FF0000";
			// parseColor throws IllegalArgumentException on a malformed value.
			background.setColor(Color.parseColor("#" + segment.getColor()));
			// Only the last segment hides its arrow, so the chain ends without a trailing arrow.
			if (i == (segmentlist.size() - 1)) {
				ImageView img_arrow = (ImageView) line_item.findViewById(R.id.img_arrow);
				img_arrow.setVisibility(View.GONE);
			}
			itemClass.lin_fangan.addView(line_item);
			// Each segment counts its passed stations plus one, e.g. counts "3" and "5" give 4 + 6
			// = 10; a non-numeric count throws NumberFormatException.
			sitecount += Integer.parseInt(segment.getPassdepotcount())+1;//站点数量
		}
		busList.setSitecount(sitecount+"");
		// The time is divided by 60 and rounded to minutes ("1530" gives 26), transfers are
		// segments minus one, ".0" is removed from the cost ("4.0" shows "4"), and the length is
		// divided by 1000 and rounded to kilometres ("12400" gives 12).
		String info = "约" + Math.round(Double.parseDouble(busList.getExpensetime())/60)+"分钟"
				+" \t|\t "+sitecount+"站"
				+" \t|\t 换乘"+(busList.getSegmentlist().size()-1)+"次"
				+" \t|\t "+busList.getExpense().replace(".0", "")+"元"
				+" \t|\t "+Math.round(Double.parseDouble(busList.getAllLength())/1000)+"公里"
				;
		itemClass.tv_fangan_info.setText(info);
		return convertView;
	}

	
	
	/**
	 * Holds the views looked up once per inflated row, kept as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class SubweySiteItem{
		TextView tv_line;
		TextView tv_fangan_info;
		LinearLayout lin_fangan;
	} 

}
