/*
 * Feeds a list of system news entries, where each row shows the title, content and creation time
 * of one SysNews. getView inflates item_message only when no row can be reused and caches its
 * three TextViews in a ViewHolder stored as the row's tag, so later calls only rebind text. The
 * list is read on each call, so a caller that changes it must notify the adapter.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.entity.po.SysNews;

import java.util.ArrayList;

/**
 * @description 系统消息列表adapter
 */
public class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context                context;
    private ViewHolder     viewHolder;
    /**
     * Public and read directly by getCount and getView; a null list reports zero rows.
     */
    public ArrayList<SysNews> list;

    public MessageAdapter(Context context, ArrayList<SysNews> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list == null ? null : list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so a row has to be identified by its position, not its id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views looked up once; otherwise the holder kept in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
            viewHolder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
            viewHolder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SysNews sysNews = list.get(position);
        viewHolder.tv_message_title.setText(sysNews.getTitle());
        viewHolder.tv_message_content.setText(sysNews.getContent());
        // A missing creation time clears the text, so a recycled row does not keep the time of the
        // entry it showed before.
        if (sysNews.getCreateTime() != null) {
            viewHolder.tv_message_time.setText(AppTools.timestamp2StringForDate(sysNews.getCreateTime(), "yyyy-MM-dd HH:mm"));
        } else {
            viewHolder.tv_message_time.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_message_title,tv_message_content,tv_message_time;
    }

}
