/*
 * Shows a list of color themes, each given as a map with the keys "id", "name", "firstcolor",
 * "maincolor" and "bgcolor". getView reuses recycled rows through a holder kept in the view's tag.
 * It paints a preview strip in each row using the parsed colors. A check mark appears only on the
 * row whose id equals SystemConfig.baozhantheme.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;

import java.util.ArrayList;
import java.util.Map;

public class BaozhanThemeAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	Context context;
	/**
	 * Holds the views of whichever row was bound last, and is overwritten on every getView call,
	 * so it is only meaningful within that call.
	 */
	private CityItem itemClass ;
	public ArrayList<Map<String, String>> list;
	
	
	public BaozhanThemeAdapter( Context context, ArrayList<Map<String, String>> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as an empty list with zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its views looked up once; a recycled row brings its holder
		// back through getTag, which skips the findViewById calls.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.item_theme, null);
			itemClass = new CityItem();
			itemClass.tv_themename = (TextView) convertView.findViewById(R.id.tv_themename) ;
			itemClass.img_yes = (ImageView) convertView.findViewById(R.id.img_yes) ;
			itemClass.tv_currents_frist = (TextView) convertView.findViewById(R.id.tv_currents_frist) ;
			itemClass.tv_currentstation = (TextView) convertView.findViewById(R.id.tv_currentstation) ;
			itemClass.tv_currents_xian = (TextView) convertView.findViewById(R.id.tv_currents_xian) ;
			itemClass.tv_currents_mudi = (TextView) convertView.findViewById(R.id.tv_currents_mudi) ;
			itemClass.tv_countsite = (TextView) convertView.findViewById(R.id.tv_countsite) ;
			itemClass.rela_current = (RelativeLayout) convertView.findViewById(R.id.rela_current) ;
			itemClass.lin_countstation = (LinearLayout) convertView.findViewById(R.id.lin_countstation) ;
			itemClass. lin_theme_item = (LinearLayout) convertView.findViewById(R.id.lin_theme_item) ;
			convertView.setTag(itemClass);
		}else{
			itemClass = (CityItem) convertView.getTag();
		}
		
		// Every map must hold all five keys. A missing "id" makes the equals call below throw, and
		// Color.parseColor throws on null or on text that is not a form like "#RRGGBB" or
		// "#AARRGGBB".
		Map<String, String> map = list.get(position);
		String id= map.get("id");
		String name = map.get("name") ;
		String firstcolor = map.get("firstcolor");
		String maincolor = map.get("maincolor");
		String bgcolor = map.get("bgcolor");
		itemClass.tv_themename.setText(name);
		itemClass.tv_currents_frist.setTextColor(Color.parseColor(firstcolor));
		itemClass.tv_currentstation.setTextColor(Color.parseColor(maincolor));
		itemClass.tv_currents_xian.setTextColor(Color.parseColor(firstcolor));
		itemClass.tv_currents_mudi.setTextColor(Color.parseColor(maincolor));
		// The cast requires the background of rela_current to be a GradientDrawable, and setColor
		// then recolors it to the theme's bgcolor.
		GradientDrawable background = (GradientDrawable) itemClass.rela_current
				.getBackground();
		background.setColor(Color.parseColor(bgcolor));
		// Both branches set the visibility because a recycled row may still show the mark from the
		// row it held before; INVISIBLE keeps the mark's space so rows stay aligned.
		if(id.equals(SystemConfig.baozhantheme)){
			itemClass.img_yes.setVisibility(View.VISIBLE);
		}else{
			itemClass.img_yes.setVisibility(View.INVISIBLE);
		}
		background = (GradientDrawable) itemClass.lin_theme_item
				.getBackground();
		// The outer row background is a fixed gray whatever the theme, and the count area is
		// hidden in every row.
		background.setColor(context.getResources().getColor(R.color.gray_e6e6e6));
		itemClass.lin_countstation.setVisibility(View.GONE);
		return convertView;
	}
	
	class CityItem{

		TextView tv_themename;
		ImageView img_yes;
		TextView tv_currents_frist;
		TextView tv_currentstation;
		TextView tv_currents_xian;
		TextView tv_currents_mudi;
		TextView tv_countsite;
		RelativeLayout rela_current;
		LinearLayout lin_countstation;
		LinearLayout lin_theme_item;//item 主题布局
	} 
}
