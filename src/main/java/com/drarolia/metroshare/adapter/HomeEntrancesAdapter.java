/*
 * Shows metro station entrances, one row each, with the entrance name, its distance from the
 * starting point and a description joined with a commercial description. getView reads the public
 * list on each call and inflates a new row every time. It replaces null or literal "null"
 * description values with empty strings, writing them back into the DTO and its entity. Tapping a
 * row opens BrowserActivity with the walking-plan title and the entry's navigation URL. When there
 * is no URL, tapping shows a centered error message instead.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.po.MetroStationEntrance;
import com.drarolia.metroshare.entity.web.dto.MetroStationEntranceWebDto;
import com.drarolia.metroshare.fragment.BrowserFragment;

import java.util.List;

public class HomeEntrancesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private Item itemClass;
    public List<MetroStationEntranceWebDto> list;

    public HomeEntrancesAdapter(Context context, List<MetroStationEntranceWebDto> list) {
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
        // convertView is not reused here, so the holder set as the tag below is never read back by
        // this adapter.
        convertView = inflater.inflate(R.layout.item_home_entrances, null);
        itemClass = new Item();
        itemClass.tv_item_access_name = (TextView) convertView.findViewById(R.id.tv_item_access_name);// 出入口名称
        itemClass.tv_item_access_distance = (TextView) convertView.findViewById(R.id.tv_item_access_distance);// 出入口距离起点位置的距离
        itemClass.tv_item_access_description = (TextView) convertView
                .findViewById(R.id.tv_item_access_description);// 出入口描述
        convertView.setTag(itemClass);
        MetroStationEntranceWebDto metroStationEntranceWebDto = list.get(position);
        // The entity is dereferenced below without a null check, so every DTO must carry one.
        MetroStationEntrance metroStationEntrance = metroStationEntranceWebDto.getMetroStationEntrance();
        itemClass.tv_item_access_name.setText(metroStationEntrance.getName());// 出入口名称
        // Only trailing zeros after a decimal point are removed, e.g. "120.00" shows "120m" while
        // "120.5" stays "120.5m"; with no distance the view keeps its layout default.
        if (metroStationEntranceWebDto.getDistance() != null && metroStationEntranceWebDto.getDistance() != "") {
            itemClass.tv_item_access_distance.setText(metroStationEntranceWebDto.getDistance().replaceAll("\\.0+$", "")
                    + "m");// 出入口距离起点位置的距离
        }

        // The cleared value is stored in the DTO itself, so later reads of this entry also see the
        // empty string.
        if (metroStationEntranceWebDto.getDescription() == null
                || metroStationEntranceWebDto.getDescription().equals("null")) {
            metroStationEntranceWebDto.setDescription("");
        }

        // The same cleanup applies to the entity's commercial description, changing the shared
        // entity object.
        if (metroStationEntrance.getCommercialDesc() == null
                || metroStationEntrance.getCommercialDesc().equals("null")) {
            metroStationEntrance.setCommercialDesc("");
        }
        // The two parts are joined with a space, so when both are empty the view shows a single
        // space.
        itemClass.tv_item_access_description.setText(metroStationEntranceWebDto.getDescription()
                + " " + metroStationEntrance.getCommercialDesc());// 出入口描述

        // The URL is read once at bind time and captured by the listener, which requires the local
        // to stay effectively final.
        String url = metroStationEntranceWebDto.getNaviUrl();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (url != null && url.length() > 0) {
                    // sharetitle is a static field shared by every BrowserFragment, so it is
                    // emptied before each launch.
                    BrowserFragment.sharetitle = "";
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("title", context.getResources().getString(R.string.home_walking_plan));
                    intent.putExtra("url", url);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity; EXCLUDE_FROM_RECENTS keeps the started task out of the recent-apps
                    // list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                } else {
                    // A null or empty URL shows this message instead of opening the browser.
                    AndroidTools.alertErrorMessageCenter("暂无步行方案", context);
                }
            }
        });
        return convertView;
    }

    /**
     * Holder for one row's three text views, set as the row's tag.
     */
    class Item {
        TextView tv_item_access_name;// 出入口名称
        TextView tv_item_access_distance;// 出入口距离起点位置的距离
        TextView tv_item_access_description;// 出入口描述
    }
}
