/*
 * Lists delivery addresses with consignee name, mobile number, and region followed by the street
 * address. The default address, where major equals 1, gets a blue background, a visible default
 * icon and a "[默认地址]" prefix. Each row is inflated fresh, so the holder is never reused.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.mall.UserAddress;

import java.util.List;

public class AdressListAdapter extends BaseAdapter {
     Context context;
     public List<UserAddress> list ;
     private LayoutInflater inflater ;
     private Item itemClass;
     public AdressListAdapter(Context context, List<UserAddress> list)
     {
           this.context=context;
           this.list=list;
           inflater=LayoutInflater.from(context);
     }
     @Override
     public int getCount() {
           // A null list is treated as empty.
           return list==null?0:list.size();
     }
     @Override
     public Object getItem(int arg0) {
           return list==null?null:list.get(arg0);
     }
     @Override
     public long getItemId(int arg0) {
           return 0;
     }
     @Override
      public View getView(int position, View convertView, ViewGroup parent) {
           // A new row is inflated on every call, so non-default rows start from the layout's
           // defaults and need no reset of the highlight.
           View view = inflater.inflate(R.layout.item_adress_list,
						null);
				itemClass = new Item();
				itemClass.tv_name=(TextView)view.findViewById(R.id.tv_name);
				itemClass.tv_consigneeMobile=(TextView)view.findViewById(R.id.tv_consigneeMobile);
				itemClass.tv_consigneeAddress=(TextView)view.findViewById(R.id.tv_consigneeAddress);
				itemClass.lin_adress=(LinearLayout)view.findViewById(R.id.lin_adress);
				itemClass.img_default=(ImageView) view.findViewById(R.id.img_default);
				view.setTag(itemClass);
			UserAddress bdb = list.get(position);
			itemClass.tv_name.setText(bdb.getConsigneeName());
			itemClass.tv_consigneeMobile.setText(bdb.getConsigneeMobile());
			//判断是否设为默认地址
			if(bdb.getMajor() != null && bdb.getMajor() == 1) {
				itemClass.lin_adress.setBackgroundColor(context.getResources().getColor(R.color.blue_eef1fc));
				itemClass.img_default.setVisibility(View.VISIBLE);
				itemClass.tv_consigneeAddress.setText("[默认地址]"+bdb.getRegionName()+bdb.getConsigneeAddress());
            }else {
            	// Region and address are joined with no separator.
            	itemClass.tv_consigneeAddress.setText(bdb.getRegionName()+bdb.getConsigneeAddress());
            }
           return view;
      }
      class Item{
        	TextView tv_name,tv_consigneeMobile,tv_consigneeAddress;
        	LinearLayout lin_adress;
        	ImageView img_default;
        }

}
