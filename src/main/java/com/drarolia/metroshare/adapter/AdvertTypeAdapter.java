package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.po.AdType;

import java.util.ArrayList;

/**
 * @description 活动广告分类adapter,selectIndex为当前选择的分类(0为本期)
 */
public class AdvertTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    public static int selectIndex = -1;
    public ArrayList<AdType> list;
    Context context;

    public AdvertTypeAdapter(Context context, ArrayList<AdType> list) {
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
    public AdType getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = inflater.inflate(R.layout.item_advert_type, null);
        itemClass = new Item();
        itemClass.tv_advert_type = (TextView) view.findViewById(R.id.tv_advert_type);
        itemClass.tv_choosebg =(TextView)view.findViewById(R.id.tv_choosebg);
        view.setTag(itemClass);
        AdType t = getItem(position);
        itemClass.tv_advert_type.setText(t.getName());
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

    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    private Item itemClass;

    class Item {
        TextView tv_advert_type;
        TextView tv_choosebg;
    }

}
