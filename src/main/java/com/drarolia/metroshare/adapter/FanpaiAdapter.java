/*
 * Lays out flip cards from maps holding "num" and an optional "cur". Each getView call inflates a
 * new row. A "num" of "0" shows the alternate image with no text, and any other value shows the
 * number. After hasFanpai is set, every card's back image is hidden and the card with "cur" equal
 * to "1" gets a mark.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.metro.best.R;

import java.util.ArrayList;
import java.util.Map;

public class FanpaiAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	Context context;
	private Item itemClass ;
	public ArrayList<Map<String, Object>> list;
	/**
	 * Read on each getView call, so changing it only affects rows bound after the change.
	 */
	public boolean hasFanpai = false;//是否已经翻过牌，没有翻过就放置牌背面
	
	
	public FanpaiAdapter( Context context, ArrayList<Map<String, Object>> list ){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			// A row is inflated on every call, so the one-sided visibility changes below always
			// start from the layout defaults.
			convertView = inflater.inflate(R.layout.item_fanpai, null);
			itemClass = new Item();
			itemClass.tv_fanpai_result = (TextView) convertView.findViewById(R.id.tv_fanpai_result) ;
			itemClass.image_pai_b = (ImageView) convertView.findViewById(R.id.image_pai_b) ;
			itemClass.image_yes = (ImageView) convertView.findViewById(R.id.image_yes) ;
			itemClass.image_pai_guli = (ImageView) convertView.findViewById(R.id.image_pai_guli) ;
			convertView.setTag(itemClass);
		Map<String, Object> map = list.get(position);
		// "num" must be present, since toString on a missing value throws. The comparison goes
		// through the string form, so both the Integer 0 and the text "0" count as no win.
		String num = map.get("num").toString() ;
		if(num.equals("0")){
			itemClass.image_pai_guli.setImageResource(R.drawable.image_pai_thanks);//没中奖
			itemClass.tv_fanpai_result.setText("");//没中奖
		}else{
			itemClass.tv_fanpai_result.setText(num);
		}
		if(hasFanpai){
			itemClass.image_pai_b.setVisibility(View.GONE);
			// "cur" is also compared by its string form, so a missing value or anything other than
			// "1" leaves the mark hidden.
			if((map.get("cur") != null )&& (map.get("cur").toString()).equals("1")){//本次翻牌的
				itemClass.image_yes.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	class Item{
		TextView tv_fanpai_result;
		ImageView image_pai_b;//背面图片
		ImageView image_yes;
		
		ImageView image_pai_guli;//没中奖 值为0 
	} 
}
