/*
 * Lists score tasks, where each row shows the task name, the score it awards and whether it is
 * done, taken from one UserTaskDto. Rows are inflated only when none can be reused, and their
 * three TextViews are cached in an ItemClass tag.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.web.dto.UserTaskDto;

import java.util.ArrayList;

/**
 * @description 积分任务列表adapter
 */
public class TasksAdapter extends BaseAdapter {
     Context context;
     public ArrayList<UserTaskDto> list ;
     private LayoutInflater inflater ;
     /**
      * Overwritten on every getView call with the holder of the row being bound.
      */
     private ItemClass itemClass;
     public TasksAdapter(Context context, ArrayList<UserTaskDto> list)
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
           return 0;
     }
     @Override
      public View getView(int position, View convertView, ViewGroup parent) {
           View view = convertView;
			// Only a null convertView causes inflation; otherwise the ItemClass cached in the tag
			// gives the views.
			if (view == null) {
				view = inflater.inflate(R.layout.item_tasks,
						null);
				itemClass = new ItemClass();
				itemClass.tv_task_name=(TextView)view.findViewById(R.id.tv_task_name);
				itemClass.tv_task_score=(TextView)view.findViewById(R.id.tv_task_score);
				itemClass.tv_task_state=(TextView)view.findViewById(R.id.tv_task_state);
				view.setTag(itemClass);
			} else {
				itemClass = (ItemClass) view.getTag();
			}
			UserTaskDto bdb = list.get(position);
			itemClass.tv_task_name.setText(bdb.getName());
			// Example: a task with score 10 shows "+10积分"; the plus sign is added whatever the
			// value.
			itemClass.tv_task_score.setText("+" + bdb.getScore() + "积分");
//			任务是否已完成
			if (bdb.getFinished() != null && bdb.getFinished()) {
				// Reached only when getFinished is non-null and true. The null check runs first so
				// unboxing cannot throw, and a null result falls to the 去完成 branch.
				itemClass.tv_task_state.setText("已完成");
			} else {
				itemClass.tv_task_state.setText("去完成");
			}
           return view;
      }
      class ItemClass{
        	TextView tv_task_name;
        	TextView tv_task_score;
        	TextView tv_task_state;
        }

}
