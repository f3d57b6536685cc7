/*
 * Lists score log entries, where each row shows the description, a signed score and the creation
 * time of one UserScoreLog. Rows are inflated only when none can be reused, and their TextViews
 * are cached in an ItemClass tag. Each call rebinds all three fields, so a reused row shows only
 * the new entry.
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
import com.drarolia.metroshare.entity.UserScoreLog;

import java.util.ArrayList;

/**
 * @description 我的积分记录列表adapter
 */
public class MyScoreAdapter extends BaseAdapter {

    Context context;
    public ArrayList<UserScoreLog> list;
    private LayoutInflater inflater;
    /**
     * Holds the row's three TextViews, so findViewById runs only when a row is first inflated.
     */
    class ItemClass {
        TextView tv_score_title;
        TextView tv_score_value;
        TextView tv_score_time;
    }
    /**
     * Overwritten by every getView call with the holder of the row being bound.
     */
    private ItemClass itemClass;

    public MyScoreAdapter(Context context, ArrayList<UserScoreLog> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_score,
                    null);
            itemClass = new ItemClass();
            itemClass.tv_score_title = (TextView) convertView.findViewById(R.id.tv_score_title);
            itemClass.tv_score_value = (TextView) convertView.findViewById(R.id.tv_score_value);
            itemClass.tv_score_time = (TextView) convertView.findViewById(R.id.tv_score_time);
            convertView.setTag(itemClass);
        } else {
            itemClass = (ItemClass) convertView.getTag();
        }
        UserScoreLog scoreLog = list.get(position);

        itemClass.tv_score_title.setText(scoreLog.getDescription());
        // The sign is decided from the text. A negative score already carries "-", so -5 shows
        // "-5", while any other value, 0 included, gets a "+" prefix, so 20 shows "+20".
        String score = String.valueOf(scoreLog.getScore());
        if (score.contains("-")) {
            itemClass.tv_score_value.setText(score);
        } else {
            itemClass.tv_score_value.setText("+" + score);
        }
        // Without a creation time the field is cleared, so a recycled row shows no stale time.
        if (scoreLog.getCreateTime() != null) {
            itemClass.tv_score_time.setText(AppTools.timestamp2StringForDate(scoreLog.getCreateTime(), "yyyy-MM-dd HH:mm"));
        } else {
            itemClass.tv_score_time.setText("");
        }
        return convertView;
    }
}
