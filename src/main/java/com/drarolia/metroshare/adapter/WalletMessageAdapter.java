/*
 * Binds a list of wallet messages to list rows: each row shows the title, the send time formatted
 * by Waiter, and a direction line read from the message's JSON payload. getView reuses recycled
 * rows through the ViewHolder stored in the view tag. It compares the payload's fromAddress with
 * the message alias to choose which address to show. The row background is tinted while the
 * message is unread and white once it is read.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.WalletMessage;
import com.drarolia.metroshare.common.Waiter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletMessageAdapter extends BaseAdapter {

    /**
     * Built once from the constructor's context and used by every getView call that needs a new
     * row.
     */
    private LayoutInflater inflater;
    Context                context;
    /**
     * Shared by all getView calls and overwritten on each one, so it only holds the row currently
     * being bound.
     */
    private ViewHolder     viewHolder;
    public ArrayList<WalletMessage> list;

    public WalletMessageAdapter(Context context, ArrayList<WalletMessage> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list == null ? null : list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_walletmessage, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
            viewHolder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
            viewHolder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
            viewHolder.lin_manage = (LinearLayout) convertView.findViewById(R.id.lin_manage);
            
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag set when it was first inflated,
            // so no findViewById lookups are repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WalletMessage walletMessage = list.get(position);
        viewHolder.tv_message_title.setText(walletMessage.getTitle());
        viewHolder.tv_message_time.setText(Waiter.timestamp2StringForTime(Long.valueOf(walletMessage.getSendTime())));
        // Cleared first because a recycled row may still show the previous message's text, and the
        // branches below do not always set it.
        viewHolder.tv_message_content.setText("");
        if (walletMessage.getJson()!=null) {
        	try {
        		JSONObject jsonObject = new JSONObject(walletMessage.getJson());
        		// With no fromAddress in the payload the content stays empty; a payload that fails
        		// to parse is only logged and also leaves it empty.
        		if (!jsonObject.isNull("fromAddress")) {
        			String fromAddress = jsonObject.getString("fromAddress");
					// For example, if fromAddress equals the alias, the row shows the message_in
					// string followed by toAddress; otherwise it shows message_out followed by
					// fromAddress.
					if (fromAddress.equals(walletMessage.getAlias())) {
						String toAddress = jsonObject.getString("toAddress");
						viewHolder.tv_message_content.setText(context.getString(R.string.message_in)+toAddress);
					}else {
						viewHolder.tv_message_content.setText(context.getString(R.string.message_out)+fromAddress);
					}
				}
        		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
        
        // Both branches set a colour, so a recycled row never keeps the previous row's read state.
        if (!walletMessage.isRead()) {
        	viewHolder.lin_manage.setBackgroundColor(Color.parseColor("#e7fff7"));
		}else {
			viewHolder.lin_manage.setBackgroundColor(Color.parseColor("#ffffff"));
		}

        return convertView;
    }

    class ViewHolder {
        TextView tv_message_title,tv_message_content,tv_message_time;
        LinearLayout lin_manage;
    }

}
