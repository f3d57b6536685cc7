/*
 * Builds the rows of a flash-sale list from Sku entries. Position 0 uses its own layout and the
 * other rows share one. Each row shows the title, the price, a struck-through market price and an
 * award-points line when the award is neither null nor "0". When the caller has set both startTime
 * and endTime, each getView call starts a new SekillTimerUtils countdown on the row's three time
 * fields and keeps only the newest one in sekillTimerUtils.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.mall.Sku;
import com.drarolia.metroshare.express.views.SekillTimerUtils;

import java.util.List;

public class SekillAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	public List<Sku> list;
	private Item itemClass;

	public SekillTimerUtils sekillTimerUtils;
	public boolean isNext;
	/**
	 * Compared with System.currentTimeMillis(), so the value is in epoch milliseconds. No
	 * countdown is built unless endTime is also non-null.
	 */
	public Long startTime;
	public Long endTime;

	public SekillAdapter(Context context, List<Sku> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);

	}

	class Item {
		TextView skill_title;
		ImageView img_skill;
		TextView skill_price, skill_marketprice, skill_begintitle;
		TextView skill_timeh, skill_timem, skill_times;
		TextView skill_awordtoken;
		TextView skill_btn;
		LinearLayout lin_skill_awordtoken,firstItemBottom_layout;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is never reused. Position 0 gets
		// the first-item layout.
		View view = null;
		if (position == 0) {
			view = inflater.inflate(R.layout.item_first_seckill, null);
		} else {
			view = inflater.inflate(R.layout.item_seckill, null);
		}
		itemClass = new Item();
		itemClass.img_skill = (ImageView) view.findViewById(R.id.img_skill);
		itemClass.skill_title = (TextView) view.findViewById(R.id.skill_title);
		itemClass.skill_price = (TextView) view.findViewById(R.id.skill_price);
		itemClass.skill_marketprice = (TextView) view.findViewById(R.id.skill_marketprice);
		itemClass.skill_begintitle = (TextView) view.findViewById(R.id.skill_begintitle);

		itemClass.skill_timeh = (TextView) view.findViewById(R.id.skill_timeh);
		itemClass.skill_timem = (TextView) view.findViewById(R.id.skill_timem);
		itemClass.skill_times = (TextView) view.findViewById(R.id.skill_times);
		itemClass.skill_btn = (TextView) view.findViewById(R.id.skill_btn);
		itemClass.skill_awordtoken = (TextView) view.findViewById(R.id.skill_awordtoken);
		if(position==0){
			// Only the first-row layout's bottom area is looked up. It is used only in the
			// position-0 branch below.
			itemClass.firstItemBottom_layout = (LinearLayout) view.findViewById(R.id.skill_bottom_layout);
		}
		itemClass.lin_skill_awordtoken = (LinearLayout) view.findViewById(R.id.lin_skill_awordtoken);
		view.setTag(itemClass);

		final Sku sk = list.get(position);
		itemClass.skill_title.setText(sk.getTitle());
		itemClass.skill_price.setText("￥" + sk.getPrice());
		itemClass.skill_marketprice.setText("￥" + sk.getMarketPrice());
		// setFlags replaces the paint's whole flag set with strike-through alone.
		itemClass.skill_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// 有奖励积分时显示
		if (sk.getAwardToken() != null && !sk.getAwardToken().equals("0")) {
			itemClass.skill_awordtoken.setText("奖励" + sk.getAwardToken() + "METRO积分");
			itemClass.lin_skill_awordtoken.setVisibility(View.VISIBLE);
		}
		// Default label is empty for row 0 and terminal_time for the others. Row 0 gets start_time
		// only before the sale starts.
		String titile = "";
		if(position!=0){
			titile = context.getString(R.string.terminal_time);
		}
		// Countdown length in ms. If startTime is 60000 ms ahead of now, this gives 60000 and the
		// start styling. Between start and end it is endTime minus now. After endTime it stays 0.
		long time = 0;
		long sysTime = System.currentTimeMillis();
		if (null != startTime && endTime != null) {
			if (startTime > sysTime) {// 显示开始时间
				time = startTime - sysTime;
				itemClass.skill_timeh.setBackgroundResource(R.drawable.bg_button);
				itemClass.skill_timem.setBackgroundResource(R.drawable.bg_button);
				itemClass.skill_times.setBackgroundResource(R.drawable.bg_button);
				if(position!=0){
					titile = context.getString(R.string.terminal_time);
					itemClass.skill_btn.setVisibility(View.GONE);
				}else{
					titile = context.getString(R.string.start_time);
					itemClass.skill_btn.setText(context.getString(R.string.expectation));
					itemClass.firstItemBottom_layout.setBackgroundResource(R.drawable.bg_shape_oval_blue);
				}
			} else if (endTime > sysTime) {// 显示结束时间
				time = endTime - sysTime;
			}
			// Ticks every 1000 ms. Each bound row overwrites the field, so only the last row's
			// timer stays referenced.
			sekillTimerUtils = new SekillTimerUtils(itemClass.skill_timeh, itemClass.skill_timem, itemClass.skill_times, time, 1000);
			itemClass.skill_begintitle.setText(titile);
			sekillTimerUtils.start();
		}
		Glide.with(context).load(sk.getLogoUrl()).into(itemClass.img_skill);
		return view;
	}

}
