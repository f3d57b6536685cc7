/*
 * Supplies station-name suggestions. The adapter displays list, while SiteFilter rebuilds list
 * from the full allList whenever the typed text changes and then notifies the view.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drarolia.metro.best.R;

import java.util.ArrayList;

/**
 * @description 站点名称输入自动提示adapter
 */
public class AutoSearchAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    Context context;
    private SiteItem itemClass;
    /**
     * Replaced wholesale by publishResults. Counts and rows are read from this list, never from
     * allList.
     */
    public ArrayList<String> list;// 过滤后的站点
    private ArrayList<String> allList;// 全部站点
    private SiteFilter filter;

    /**
     * The same list object goes into both fields, so until the first filter pass list and allList
     * are one list.
     */
    public AutoSearchAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.allList = list;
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
            convertView = inflater.inflate(R.layout.item_auto_search, null);
            itemClass = new SiteItem();
            itemClass.tv_site_name = (TextView) convertView.findViewById(R.id.tv_site_name);
            convertView.setTag(itemClass);
        } else {
            itemClass = (SiteItem) convertView.getTag();
        }
        itemClass.tv_site_name.setText(list.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SiteFilter();
        }
        // Created lazily once and reused for every later request.
        return filter;
    }

    /**
     * 按输入内容匹配站点名称
     */
    class SiteFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Always a new list, so filtering never changes allList.
            ArrayList<String> newValues = new ArrayList<String>();
            if (allList != null) {
                // A null or empty constraint returns a copy of every station.
                if (constraint == null || constraint.length() == 0) {
                    newValues.addAll(allList);
                } else {
                    String key = constraint.toString();
                    for (int i = 0; i < allList.size(); i++) {
                        String name = allList.get(i);
                        // Case-sensitive substring match that skips null names: key "Park" keeps
                        // "Central Park" but not "park lane".
                        if (name != null && name.contains(key)) {
                            newValues.add(name);
                        }
                    }
                }
            }
            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            list = (ArrayList<String>) results.values;
            // With no matches, the view is told the data is invalid rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    class SiteItem {
        TextView tv_site_name;
    }
}
