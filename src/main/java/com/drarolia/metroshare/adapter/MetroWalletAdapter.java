/*
 * Lists wallet coin balances, one row per MetroWallet, showing the name, the balance text and the
 * worth in the currency selected in SystemConfig. Rows are inflated only when none can be reused,
 * and their TextViews are cached in an ItemClass tag.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.MetroWallet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @description 钱包币种余额列表adapter
 */
public class MetroWalletAdapter extends BaseAdapter {
     Context context;
     public List<MetroWallet> list ;
     private LayoutInflater inflater ;
     private ItemClass itemClass;
     /**
      * Formats worth with at least one integer digit and exactly two decimals and no grouping,
      * e.g. 1234.5 becomes "1234.50" and 0.456 becomes "0.46".
      */
     DecimalFormat df = new DecimalFormat("######0.00");
     public MetroWalletAdapter(Context context, List<MetroWallet> list)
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
           return 0;
     }
     @Override
      public View getView(int position, View convertView, ViewGroup parent) {
           View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_metro_wallet,
						null);
				itemClass = new ItemClass();
				itemClass.tv_wallet_name=(TextView)view.findViewById(R.id.tv_wallet_name);
				itemClass.tv_wallet_balance=(TextView)view.findViewById(R.id.tv_wallet_balance);
				itemClass.tv_wallet_worth=(TextView)view.findViewById(R.id.tv_wallet_worth);
				view.setTag(itemClass);
			} else {
				itemClass = (ItemClass) view.getTag();
			}
			MetroWallet bdb = list.get(position);
			// A null name leaves the field untouched, so a recycled row keeps the previous name.
			// Otherwise the wrapper is stripped, e.g. "Erc20(ABC)" shows as "ABC"; every ")" is
			// removed, not just the last one.
			if (bdb.getName() != null) {
				itemClass.tv_wallet_name.setText(bdb.getName().replace("Erc20(","").replace(")",""));
			}
			itemClass.tv_wallet_balance.setText(bdb.getBalance());
//			按当前货币单位显示资产
			if (SystemConfig.currencyUnit.equals("CNY")) {
				itemClass.tv_wallet_worth.setText("￥" + df.format(bdb.getWorth() * SystemConfig.exchangeRate));
			} else {
				itemClass.tv_wallet_worth.setText("$" + df.format(bdb.getWorth()));
			}
           return view;
      }
      class ItemClass{
        	TextView tv_wallet_name;
        	TextView tv_wallet_balance;
        	TextView tv_wallet_worth;
        }

}
