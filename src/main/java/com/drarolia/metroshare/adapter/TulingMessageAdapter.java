/*
 * Shows a chat between the user and a bot. Each TulingMessage becomes a row that shows its left
 * panel for messages from the bot and its right panel for the user's own. Both panels live in one
 * layout, so every row toggles their visibility rather than using separate view types. Rows are
 * inflated once, and their four views are cached in a ViewHolder tag.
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
import com.drarolia.metroshare.entity.TulingMessage;

import java.util.ArrayList;

/**
 * @description 图灵聊天消息列表adapter
 */
public class TulingMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private ViewHolder viewHolder;
    /**
     * Rows follow list order, so a message appended here shows below the earlier ones once the
     * adapter is notified.
     */
    public ArrayList<TulingMessage> list;

    public TulingMessageAdapter(Context context, ArrayList<TulingMessage> list) {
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
        // Every message row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only without a view to recycle; a reused row brings its ViewHolder
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tuling_message, null);
            viewHolder = new ViewHolder();
            viewHolder.lin_left = (LinearLayout) convertView.findViewById(R.id.lin_left);
            viewHolder.lin_right = (LinearLayout) convertView.findViewById(R.id.lin_right);
            viewHolder.tv_left_text = (TextView) convertView.findViewById(R.id.tv_left_text);
            viewHolder.tv_right_text = (TextView) convertView.findViewById(R.id.tv_right_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TulingMessage message = list.get(position);
        // 机器人的回复在左边,自己发的在右边
        if (message.isFromtuling()) {
            // Both visibilities are set on every call because rows are recycled: a row last used
            // for a user message would otherwise still show its right panel.
            viewHolder.lin_left.setVisibility(View.VISIBLE);
            viewHolder.lin_right.setVisibility(View.GONE);
            // Only the visible side's text is set, and the hidden side keeps the older text while
            // it stays GONE.
            viewHolder.tv_left_text.setText(message.getText());
        } else {
            viewHolder.lin_left.setVisibility(View.GONE);
            viewHolder.lin_right.setVisibility(View.VISIBLE);
            viewHolder.tv_right_text.setText(message.getText());
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout lin_left, lin_right;
        TextView tv_left_text, tv_right_text;
    }

}
