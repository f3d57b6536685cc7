/*
 * Lists surveys by name, one row per Survey; item_my_survey is inflated only when no view can be
 * reused, and its TextView is cached in an ItemClass tag.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.po.Survey;

import java.util.ArrayList;

/**
 * @description 调查问卷列表adapter
 */
public class MySurveyAdapter extends BaseAdapter {
     Context context;
     public ArrayList<Survey> list ;
     private LayoutInflater inflater ;
     /**
      * Overwritten on every getView call with the holder of the row being bound, so it refers to
      * the current row only during that call.
      */
     private ItemClass itemClass;
     public MySurveyAdapter(Context context, ArrayList<Survey> list)
     {
           this.context=context;
           this.list=list;
           inflater=LayoutInflater.from(context);
     }
     @Override
     public int getCount() {
           return list==null?0:list.size();
     }
     @Override
     public Object getItem(int arg0) {
           return list==null?null:list.get(arg0);
     }
     @Override
     public long getItemId(int arg0) {
           // All rows share id 0; callers identify a survey by its position.
           return 0;
     }
     @Override
      public View getView(int position, View convertView, ViewGroup parent) {
           View view = convertView;
			// Only a null convertView triggers inflation; a reused view carries its ItemClass in
			// the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.item_my_survey,
						null);
				itemClass = new ItemClass();
				itemClass.tv_survey_name=(TextView)view.findViewById(R.id.tv_survey_name);
				view.setTag(itemClass);
			} else {
				itemClass = (ItemClass) view.getTag();
			}
			Survey bdb = list.get(position);
			//问卷名称
			itemClass.tv_survey_name.setText(bdb.getSurveyName());
           return view;
      }
      class ItemClass{
        	TextView tv_survey_name;
        }

}
