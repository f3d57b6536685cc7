/*
 * Renders token transfer records for one wallet address, one row per MetroCoinLog, with a
 * direction icon, a signed amount, the transaction hash and a time. Rows are recycled through the
 * ItemClass holder kept as the view tag. Every field is rewritten on each getView call, so reused
 * views show the current record. Direction comes from comparing ownerAddress, which is set in the
 * constructor and public, with the record's to and from addresses.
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
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.po.MetroCoinLog;

import java.util.ArrayList;

public class MetroAccountLogAdapter extends BaseAdapter {

    Context context;
    public ArrayList<MetroCoinLog> list;
    private LayoutInflater inflater;
    public String ownerAddress;
    class ItemClass {
        ImageView tv_log_title;
        TextView tv_log_blance, tv_log_address, tv_log_time;
    }
    private ItemClass itemClass;

    public MetroAccountLogAdapter(Context context, ArrayList<MetroCoinLog> list,
                                  String ownerAddress) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.ownerAddress = ownerAddress;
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
        // A new view is inflated and its holder stored only when no view is offered for reuse;
        // otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_accountlog,
                    null);
            itemClass = new ItemClass();
            itemClass.tv_log_title = (ImageView) convertView.findViewById(R.id.tv_log_title);
            itemClass.tv_log_blance = (TextView) convertView.findViewById(R.id.tv_log_blance);
            itemClass.tv_log_address = (TextView) convertView.findViewById(R.id.tv_log_address);
            itemClass.tv_log_time = (TextView) convertView.findViewById(R.id.tv_log_time);
            convertView.setTag(itemClass);
        } else {
            itemClass = (ItemClass) convertView.getTag();
        }
        MetroCoinLog accountLog = list.get(position);
        // The token suffix starts with a space and strips the "Erc20(" wrapper and every ")", so a
        // token of "Erc20(MTR)" becomes " MTR". With no token the suffix is a single space.
        String erc20 = " ";
        if (accountLog.getToken() != null) {
            erc20 = " " + accountLog.getToken().replace("Erc20(", "").replace(")", "");
        }
        itemClass.tv_log_address.setText(accountLog.getTxHash());
        // The to address is checked first, so a record sent from the owner to itself shows as
        // incoming. String.equals returns false for a null to or from value.
        if (ownerAddress.equals(accountLog.getTo())) {
            itemClass.tv_log_title.setImageResource(R.drawable.icon_shou);
            GradientDrawable myGrad = (GradientDrawable)itemClass.tv_log_title.getBackground();
            myGrad.setColor(Color.parseColor("#4a41d9"));
            itemClass.tv_log_blance.setText("+" + accountLog.getValue() + erc20);
            itemClass.tv_log_blance.setTextColor(Color.parseColor("#4a41d9"));
        } else if (ownerAddress.equals(accountLog.getFrom())) {
            itemClass.tv_log_title.setImageResource(R.drawable.icon_zhuan);
            GradientDrawable myGrad = (GradientDrawable)itemClass.tv_log_title.getBackground();
            myGrad.setColor(Color.parseColor("#fd4b47"));
            itemClass.tv_log_blance.setText("-" + accountLog.getValue() + erc20);
            itemClass.tv_log_blance.setTextColor(Color.parseColor("#fd4b47"));
        } else {
            // A record matching neither address is shown like an incoming one but without the
            // token suffix.
            itemClass.tv_log_title.setImageResource(R.drawable.icon_shou);
            GradientDrawable myGrad = (GradientDrawable)itemClass.tv_log_title.getBackground();
            myGrad.setColor(Color.parseColor("#4a41d9"));
            itemClass.tv_log_blance.setText("+" + accountLog.getValue());
            itemClass.tv_log_blance.setTextColor(Color.parseColor("#4a41d9"));
        }
        // The literal "+0800" is removed from the age text before display, and any other offset
        // text passes through unchanged.
        itemClass.tv_log_time.setText(accountLog.getAge().replace("+0800", ""));
        return convertView;
    }
}
