/*
 * Shows the news category tabs and marks the tab whose position equals the static selectIndex with
 * blue text, a selected state and a visible indicator line. Because selectIndex is static and
 * written through setSelectIndex, all instances share it, and NewsAdapter reads it to pick its row
 * layout, so changing it affects both lists.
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
import com.drarolia.metroshare.entity.NewsType;

import java.util.ArrayList;

public class NewsTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * -1 means no tab is selected; NewsAdapter treats it like any other non-zero value and uses
     * the image-below layout.
     */
    public static int selectIndex = -1;
    public ArrayList<NewsType> list;
    Context context;

    public NewsTypeAdapter(Context context, ArrayList<NewsType> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public NewsType getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is overwritten, so nothing
        // carries over between tabs.
        view = inflater.inflate(R.layout.item_news_type, null);
        itemClass = new Item();
        itemClass.tv_advert_type = (TextView) view.findViewById(R.id.tv_advert_type);
        itemClass.tv_choosebg =(TextView)view.findViewById(R.id.tv_choosebg);
        view.setTag(itemClass);
        NewsType t = getItem(position);
        itemClass.tv_advert_type.setText(t.getName());
        // For the category named 本地, the located city name is shown instead with 市 removed, so a
        // city stored as X市 shows as X; with no located city the category name stays.
        if (t.getName().equals("本地")) { // 判断是否是"本地"分类
            if (SystemConfig.locationcity != null && SystemConfig.locationcity.length() > 0) { // 判断是否定位到所在城市
                itemClass.tv_advert_type.setText(SystemConfig.locationcity.replace("市", "")); // 所在城市名称,替换"市"关键字
            }
        }
        if (position == selectIndex) { // 判断选择当前的分类
            view.setSelected(true); // 选择
            itemClass.tv_advert_type.setTextColor(context.getResources().getColor(R.color.blue_5777e3)); // 设置文字颜色
            itemClass.tv_choosebg.setVisibility(View.VISIBLE); // 显示下方指示线条
        } else {
            itemClass.tv_choosebg.setVisibility(View.GONE); // 隐藏下方指示线条
            view.setSelected(false); // 取消选择
        }
        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so both the tabs and the news list keep their old look
     * until each is redrawn.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    private Item itemClass;

    class Item {
        TextView tv_advert_type;
        TextView tv_choosebg;
    }

}
