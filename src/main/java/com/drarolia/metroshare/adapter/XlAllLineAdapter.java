/*
 * Feeds an ExpandableListView with metro lines as groups and each line's station times as
 * children. Each group row shows the line's ln and kn texts, tints the kn badge from the line's cl
 * colour, and shows an up arrow only for the group whose index is in curPosition. Child rows show
 * only the station name. The caller sets curPosition. Observer registration is a no-op, so the
 * adapter itself sends the list no change notifications.
 */
package com.drarolia.metroshare.adapter;

import android.app.Application;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.biz.dto.MetroStationFirstLastTimeDto;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;

import java.util.ArrayList;

/**
 * @description 所有线路及其站点的adapter
 */

public class XlAllLineAdapter implements ExpandableListAdapter {

    private LayoutInflater                 inflater;
    Context                                context;
    public ArrayList<MetroLineWebDto> metroLineWebDtoArrayList;
    /**
     * Index of the group drawn with the up arrow; -1 matches no group, so every arrow points down.
     */
    public int                             curPosition  = -1;
    /**
     * Reassigned on each getGroupView call, so it refers only to the group row built last.
     */
    private SubwayLineItem lineItem;
    public SubweySiteItem  itemClass_site;
    public ExpandableListView listView;
    public Application application;
    public XlAllLineAdapter(Context context,Application application, ArrayList<MetroLineWebDto> metroLineWebDtoArrayList,
            ExpandableListView listView) {
        this.context = context;
        this.metroLineWebDtoArrayList = metroLineWebDtoArrayList;
        inflater = LayoutInflater.from(context);
        this.application = application;
        this.listView = listView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public MetroStationFirstLastTimeDto getChild(int arg0, int arg1) {
        MetroLineWebDto subweySourceObject = getGroup(arg0);
        // A line without station times yields null here, but getChildrenCount then reports 0, so
        // no child view is requested for it.
        return subweySourceObject.getStationtimes() != null ? subweySourceObject.getStationtimes().get(arg1) : null;
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        // Child ids are their positions within the group, which hasStableIds below declares
        // stable.
        return arg1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup arg4) {
        // A new row is inflated on every call and the recycled view passed in is discarded, so no
        // row state carries over.
        view = inflater.inflate(R.layout.item_xl_site, null);
        itemClass_site = new SubweySiteItem();
        itemClass_site.tv_site_name = (TextView) view.findViewById(R.id.tv_site_name);
        itemClass_site.tv_site_time_start = (TextView) view.findViewById(R.id.tv_site_time_start);
        itemClass_site.tv_site_time_end = (TextView) view.findViewById(R.id.tv_site_time_end);
        itemClass_site.img_stsite_time_start = (ImageView) view.findViewById(R.id.img_stsite_time_start);
        itemClass_site.img_stsite_time_end = (ImageView) view.findViewById(R.id.img_stsite_time_end);
        // The start and end time views and their icons are always hidden, so a station row shows
        // just its name.
        itemClass_site.tv_site_time_start.setVisibility(View.GONE);
        itemClass_site.tv_site_time_end.setVisibility(View.GONE);
        itemClass_site.img_stsite_time_start.setVisibility(View.GONE);
        itemClass_site.img_stsite_time_end.setVisibility(View.GONE);
        view.setTag(itemClass_site);

        MetroStationFirstLastTimeDto item = getChild(groupPosition, childPosition);

        itemClass_site.tv_site_name.setText(item.getCurrentStationName());
        itemClass_site.tv_site_name.setTextSize(15f);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the line has no station times, which keeps getChild from being asked for
        // a missing list.
        return metroLineWebDtoArrayList.get(groupPosition).getStationtimes() != null ? metroLineWebDtoArrayList
                .get(groupPosition).getStationtimes().size() : 0;
    }

    @Override
    public MetroLineWebDto getGroup(int groupPosition) {
        return metroLineWebDtoArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return metroLineWebDtoArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup arg3) {
        // As in getChildView, each group row is inflated fresh rather than reused.
        view = inflater.inflate(R.layout.item_xl_all_line, null);

        lineItem = new SubwayLineItem();
        lineItem.tv_lin_name  = (TextView) view.findViewById(R.id.tv_lin_name);
        lineItem.lin_groupleft = (LinearLayout) view.findViewById(R.id.lin_groupleft);
        lineItem.tv_lin_open = (ImageView) view.findViewById(R.id.tv_lin_open);
        lineItem.tv_lin_name_kn = (TextView) view.findViewById(R.id.tv_lin_name_kn);
        view.setTag(lineItem);

        // Every arrow view gets the tag 1 whatever its group's state.
        lineItem.tv_lin_open.setTag(1);

        MetroLineWebDto itemEntity =getGroup(groupPosition);
        lineItem.tv_lin_name.setText(itemEntity.getLn());
        lineItem.tv_lin_name_kn.setText(itemEntity.getKn());
        if (itemEntity.getCl()!=null) {
        	// mutate() gives this row its own copy of the background drawable, so setting the
        	// colour does not change the badges of rows sharing the same drawable. The cl value
        	// must be hex digits without '#', since '#' is added before parsing.
        	GradientDrawable g = (GradientDrawable) lineItem.tv_lin_name_kn.getBackground().mutate();
        	g.setColor(Color.parseColor("#"+itemEntity.getCl()));
		}
        
        // For example, with curPosition 2, group 2 shows the up arrow and every other group shows
        // the down arrow.
        if (curPosition == groupPosition) {
            lineItem.tv_lin_open.setImageResource(R.drawable.home_btn_jiantou_up);
        } else {
            lineItem.tv_lin_open.setImageResource(R.drawable.home_btn_jiantou_down);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when the line list has no entries.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    public class SubwayLineItem {
        
        LinearLayout lin_groupleft;
        TextView tv_lin_name;
        ImageView tv_lin_open;
        TextView  tv_lin_name_kn;
        /**
         * Not looked up by getGroupView, so this field stays null.
         */
        LinearLayout lin_clear;
    }

    public class SubweySiteItem {
        public TextView  tv_site_name;
        public TextView  tv_site_time_start;
        public TextView  tv_site_time_end;
        public ImageView img_stsite_time_start;
        public ImageView img_stsite_time_end;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public long getCombinedChildId(long arg0, long arg1) {
        // All combined child and group ids are 0, so they do not distinguish rows.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long arg0) {
        return 0;
    }

}
