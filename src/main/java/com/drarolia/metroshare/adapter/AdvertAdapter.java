/*
 * Renders advert rows with a title, a summary, an image loaded by Glide, and a page marker when
 * the advert has a link URL or a campaign. Period headers are drawn only while
 * AdvertTypeAdapter.selectIndex is 0. Row 0, unless flagged isfirstone, gets "本期" with the current
 * period's start and end dates from the AdPeriodDto singleton. Any row flagged isfirstone gets
 * "往期" with no dates. Each row is inflated fresh, so anything not set here keeps the layout's
 * visibility.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.entity.biz.dto.AdPeriodDto;

import java.util.ArrayList;

public class AdvertAdapter extends BaseAdapter {
     Context context;
     public ArrayList<AdDto> list ;
     private LayoutInflater inflater ;
     private Item itemClass;
     public AdvertAdapter(Context context, ArrayList<AdDto> list)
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
           // Inflating on every call means header, marker and image visibility always start from
           // the layout.
           View view= inflater.inflate(R.layout.item_advert,
						null);
           itemClass=new Item();
           itemClass.lin_advert_head=(LinearLayout)view.findViewById(R.id.lin_advert_head);
           itemClass.tv_advert_head_qi=(TextView)view.findViewById(R.id.tv_advert_head_qi);
           itemClass.tv_advert_head_time=(TextView)view.findViewById(R.id.tv_advert_head_time);
           itemClass.tv_advert_name=(TextView)view.findViewById(R.id.tv_advert_name);
           itemClass.tv_advert_summary=(TextView)view.findViewById(R.id.tv_advert_summary);
           itemClass.img_advert_page=(ImageView) view.findViewById(R.id.img_advert_page);
           itemClass.img_advert=(ImageView) view.findViewById(R.id.img_advert);
           itemClass.lin_advert_content=(LinearLayout)view.findViewById(R.id.lin_advert_content);
				view.setTag(itemClass);
			AdDto bdb = list.get(position);
			//初次进入该界面时的时间期生成
			if(AdvertTypeAdapter.selectIndex==0){
				// Row 0 without the flag gets the current-period header with both dates formatted
				// as yyyy年MM月dd日. A row at position 3 with isfirstone true takes the else branch
				// and shows "往期". Row 0 with the flag also shows "往期".
				if(position==0&&!bdb.getIsfirstone()){
					itemClass.lin_advert_head.setVisibility(View.VISIBLE);
					itemClass.tv_advert_head_qi.setText("本期");
					itemClass.tv_advert_head_time.setText(AppTools.timestamp2StringForDate(AdPeriodDto.getInstance().getStartTime(), "yyyy年MM月dd日")+"~"+AppTools.timestamp2StringForDate(AdPeriodDto.getInstance().getEndTime(), "yyyy年MM月dd日"));
				}else{
					// Hidden first and shown again only for a row that starts the earlier periods.
					itemClass.lin_advert_head.setVisibility(View.GONE);
//					判断上一期的时间是否显示
					if(bdb.getIsfirstone()){
						itemClass.lin_advert_head.setVisibility(View.VISIBLE);
						itemClass.tv_advert_head_qi.setText("往期");
						itemClass.tv_advert_head_time.setText("");	
					}
				}
			}
			// A non-empty ad URL or a true hasCampaign shows the page marker; hasCampaign is a
			// nullable Boolean, so it is null-checked before unboxing.
			if((bdb.getAdUrl()!=null&&bdb.getAdUrl().length()>0)||(bdb.getHasCampaign() !=null && bdb.getHasCampaign())){
				itemClass.img_advert_page.setVisibility(View.VISIBLE);
			}
			if (bdb.getPic() != null&& bdb.getPic().length() > 0 ) {
				String avatarPath = bdb.getPic();
				// Any picture path without "http" is treated as relative and prefixed with
				// SystemConfig.avatarurl; for example "ad/1.png" becomes avatarurl followed by
				// "ad/1.png".
				if(!bdb.getPic().contains("http")) {
					avatarPath = SystemConfig.avatarurl +bdb.getPic();
				 }
                 Glide.with(context)
                         .load(avatarPath)
                         .into(itemClass.img_advert);


			}else{
				// Without a picture the image view is removed from the layout instead of being
				// left empty.
				itemClass.img_advert.setVisibility(View.GONE);
			}
			itemClass.tv_advert_name.setText(bdb.getTitle());
			itemClass.tv_advert_summary.setText(bdb.getSummary());
           return view;
      }
      
      class Item{
    	  	LinearLayout lin_advert_head,lin_advert_content;
        	TextView tv_advert_head_qi,tv_advert_head_time,tv_advert_name,tv_advert_summary;
        	ImageView img_advert_page,img_advert;
        }

}
