/*
 * Shows address book entries, each with a name and an address. Taps on a row's delete button, edit
 * button or body are forwarded to WalletAddressBookActivity. The adapter writes the row position
 * into that activity's static position field and then sends empty message 2, 1 or 3 to its static
 * handler. Because position is a single static field, the handler reads whichever position was
 * written last.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.wallet.WalletAddressBookActivity;
import com.drarolia.metroshare.entity.AddressBook;

import java.util.ArrayList;

/**
 * 地址簿适配器
 */
public class AddressBookAdapter extends BaseAdapter {
	Context context;
	private ItemClass itemClass;
	public ArrayList<AddressBook> list;
	private LayoutInflater inflater;
	public AddressBookAdapter(Context context, ArrayList<AddressBook> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
	}
	public Object getItem(int arg0) {
		return list == null ? null : list.get(arg0);
	}
	public long getItemId(int arg0) {
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so each row's listeners are
		// always bound to its current position.
		View view = inflater.inflate(R.layout.item_addressbook, null);
		// The holder's constructor attaches the three click listeners, each capturing this row's
		// position.
		itemClass = new ItemClass(view,position);
		itemClass.tv_address_name=(TextView)view.findViewById(R.id.tv_address_name);
		itemClass.tv_address=(TextView)view.findViewById(R.id.tv_address);
		itemClass.lin_account=(LinearLayout)view.findViewById(R.id.lin_account);
		view.setTag(itemClass);
		AddressBook bdb=list.get(position);
		itemClass.tv_address_name.setText(bdb.getName());
		itemClass.tv_address.setText(bdb.getAddress());
		return view;
	}
	//自定义viewHolder类，使用匿名类
		class ItemClass {
			 	TextView tv_address_name,tv_address;
			 	LinearLayout lin_account;

			/**
			 * Position is final so the anonymous listeners can capture it; each listener only
			 * forwards to the adapter's delete, edit or click.
			 */
			ItemClass(View view,final int position) {
				view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						delete(position);
					}
				});
				view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						edit(position);
					}
				});
				view.findViewById(R.id.lin_account).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						click(position);
					}
				});
			}

		}
		/**
		 * Message 2 means delete; position is written before the message is sent, so the handler
		 * sees the tapped row.
		 */
		public void delete(int position) {
			WalletAddressBookActivity.position=position;
			WalletAddressBookActivity.handler.sendEmptyMessage(2);
	    }
		/**
		 * Message 1 means edit, with the same write-then-send order.
		 */
		public void edit(int position) {
			WalletAddressBookActivity.position=position;
			WalletAddressBookActivity.handler.sendEmptyMessage(1);
	    }
		/**
		 * Message 3 means a tap on the row body.
		 */
		public void click(int position) {
			WalletAddressBookActivity.position=position;
			WalletAddressBookActivity.handler.sendEmptyMessage(3);
	    }

}
