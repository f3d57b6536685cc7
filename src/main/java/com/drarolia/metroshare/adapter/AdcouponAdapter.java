/*
 * Lists campaign names for a list view. Each row shows one Campaign's name, and rows are recycled
 * through a holder kept in the view's tag. A null list reports zero rows.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.po.Campaign;

import java.util.ArrayList;

/**
 * @description 站点广告优惠券列表adapter
 */
public class AdcouponAdapter extends BaseAdapter {
     Context context;
     public ArrayList<Campaign> list ;
     private LayoutInflater inflater ;
     /**
      * Holder of the row most recently bound. It is reassigned on every getView call, so it is
      * only valid inside that call.
      */
     private ItemClass itemClass;
     public AdcouponAdapter(Context context, ArrayList<Campaign> list)
     {
           this.context=context;
           this.list=list;
           inflater=LayoutInflater.from(context);
     }
     @Override
     public int getCount() {
           return list==null?0:list.size();
     }
     @Override
     public Object getItem(int arg0) {
           return list==null?null:list.get(arg0);
     }
     @Override
     public long getItemId(int arg0) {
           // Every row reports id 0, so item ids can't tell rows apart.
           return 0;
     }
     @Override
      public View getView(int position, View convertView, ViewGroup parent) {
           View view = convertView;
			if (view == null) {
				// Inflated with a null parent, so the row root's layout params are not applied by
				// the list.
				view = inflater.inflate(R.layout.item_ad_coupon,
						null);
				itemClass = new ItemClass();
				itemClass.tv_coupon_name=(TextView)view.findViewById(R.id.tv_coupon_name);
				view.setTag(itemClass);
			} else {
				itemClass = (ItemClass) view.getTag();
			}
			Campaign bdb = list.get(position);
			//优惠券名称,点击领取
			itemClass.tv_coupon_name.setText(bdb.getName());
           return view;
      }
      class ItemClass{
        	TextView tv_coupon_name;
        }

}
