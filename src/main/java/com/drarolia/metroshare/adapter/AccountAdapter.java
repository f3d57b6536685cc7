/*
 * Lists wallet accounts by name and marks the account whose address equals SystemConfig.address.
 * When fromhome is true the mark is a grey row background; otherwise it is a check image. Row
 * views are recycled through an ItemClass holder kept in the view's tag.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.Accounts;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {
     Context context;
     public ArrayList<Accounts> list ;
     private LayoutInflater inflater ;
     private ItemClass itemClass;
     /**
      * Chooses how the current account is marked: background colour when true, check image when
      * false.
      */
     private boolean fromhome;
     public AccountAdapter(Context context, ArrayList<Accounts> list,boolean fromhome)
     {
           this.context=context;
           this.list=list;
           this.fromhome=fromhome;
           inflater=LayoutInflater.from(context);
     }
     @Override
     public int getCount() {
           // A null list is treated as empty, so the list view shows no rows instead of failing.
           return list==null?0:list.size();
     }
     @Override
     public Object getItem(int arg0) {
           return list==null?null:list.get(arg0);
     }
     @Override
     public long getItemId(int arg0) {
           // Every row reports id 0, so item ids cannot tell rows apart.
           return 0;
     }
     @Override
      public View getView(int position, View convertView, ViewGroup parent) {
           View view = convertView;
			// A new row is inflated only when there is nothing to recycle; otherwise the holder is
			// taken back from the tag, avoiding repeated findViewById calls.
			if (view == null) {
				view = inflater.inflate(R.layout.item_account,
						null);
				itemClass = new ItemClass();
				itemClass.tv_wallet_name=(TextView)view.findViewById(R.id.tv_wallet_name);
				itemClass.lin_account=(LinearLayout)view.findViewById(R.id.lin_account);
				itemClass.img_yes=(ImageView) view.findViewById(R.id.img_yes);
				view.setTag(itemClass);
			} else {
				itemClass = (ItemClass) view.getTag();
			}
			Accounts bdb = list.get(position);
			itemClass.tv_wallet_name.setText(bdb.getWalletname());
//			判断该对象下是否为选中账户
			if(bdb.getAddress().equals(SystemConfig.address)){
//				判断是否为首页进入不同的状态
				if(fromhome){
					itemClass.lin_account.setBackgroundColor(Color.parseColor("#f0f0f0"));
				}else{
					itemClass.img_yes.setVisibility(View.VISIBLE);
				}
			}else{
				// Non-current rows reset both the check and the background to white, clearing
				// state a recycled row may carry.
				itemClass.img_yes.setVisibility(View.INVISIBLE);
				itemClass.lin_account.setBackgroundColor(Color.parseColor("#ffffff"));
			}
          
           return view;
      }
      class ItemClass{
        	TextView tv_wallet_name;
        	LinearLayout lin_account;
        	ImageView img_yes;
        }

}
