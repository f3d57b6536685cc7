/*
 * Shows a flash-sale screen with two tabs, the running sale and the upcoming sale, which share one
 * list view and one adapter. onCreate wires the views and starts getSkillList, which loads the
 * campaign in the background through ScService. On success it reads the shared CampaignSekill
 * singleton, fills the adapter's list and time window, and hides tab pieces for any missing
 * section. onClick then swaps the adapter between startinglist and notBeginlist, and tabindex
 * records which tab is active so item taps only act on the running tab.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.SekillAdapter;
import com.drarolia.metroshare.entity.mall.CampaignSekill;
import com.drarolia.metroshare.entity.mall.Sku;
import com.drarolia.metroshare.service.ScService;

import java.util.ArrayList;
import java.util.HashMap;

public class SkillActivity extends BaseFragmentActivity implements View.OnClickListener{

	private final String mPageName = getClass().getName();
	public Handler handler=null;
	private Context mcontext;

	private TextView tv_starting,tv_notbegin;
	private ImageView tv_starting_jian,tv_once_jiantou,tv_notbegin_jian;
	private LinearLayout topbar_back,lin_starting,lin_notbegin,once_layout;
	ListView list_starting;
	SekillAdapter startingadapter;
	private ArrayList<Sku> startinglist,notBeginlist;
	private String openfrom="";
	/**
	 * Starts at 0 and stays 0 when getSkillList falls back to showing the upcoming list, so item
	 * taps are then filtered only by each item's begin time.
	 */
	private int tabindex=0;//0秒杀，1预告
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext=this.getApplicationContext();
		setContentView(R.layout.activity_skill);
		FrameLayout frame = new FrameLayout(getApplicationContext());
		
		frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		
		list_starting=(ListView) findViewById(R.id.list_starting);
		lin_starting=(LinearLayout) findViewById(R.id.lin_starting);
		lin_notbegin=(LinearLayout) findViewById(R.id.lin_notbegin);
		once_layout=(LinearLayout) findViewById(R.id.tv_once_layout);
		tv_starting=(TextView) findViewById(R.id.tv_starting);
		tv_starting_jian=(ImageView) findViewById(R.id.tv_starting_jian);
		tv_once_jiantou=(ImageView) findViewById(R.id.tv_once_jian);
		tv_notbegin=(TextView) findViewById(R.id.tv_notbegin);
		tv_notbegin_jian=(ImageView) findViewById(R.id.tv_notbegin_jian);
		topbar_back=(LinearLayout) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);
		tv_starting.setOnClickListener(this);
		tv_notbegin.setOnClickListener(this);
		list_starting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the upcoming tab are ignored, and so is any item whose begin time is
				// still in the future.
				if (tabindex==0) {
					// Reads from the adapter's current list rather than startinglist, so the
					// position always matches the rows on screen.
					Sku sku= startingadapter.list.get(position);
					if (sku.getBeginTime()<System.currentTimeMillis()) {
						Intent intent=new Intent(getApplicationContext(),SubwayBaseActivity.class);
						intent.putExtra("title","商品详情");
						// The product URL combines the SKU ID with the running promotion ID from
						// the campaign singleton.
						String url= "http://shop.example/shop/product/0/android?sid="+sku.getID()+"&promotionID="+CampaignSekill.getCampaignSekill().getStartingPromotionID();
						intent.putExtra("fromandroid",true);
						// The target makes SubwayBaseActivity build a SkuFragment from the url,
						// shareImg and shareDesc extras; it does not read the title extra for that
						// target.
						intent.putExtra("target", SystemConfig.SKU_FRAGMENT);
						intent.putExtra("url",url);
						intent.putExtra("shareImg",sku.getLogoUrl());
						intent.putExtra("shareDesc",sku.getTitle()+"\n优惠价:￥"+sku.getPrice());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					}
				}
			}
		});
		// The adapter starts with a null list and is only filled once the background fetch
		// succeeds.
		startingadapter=new SekillAdapter(getApplicationContext(), null);
		list_starting.setAdapter(startingadapter);
		getSkillList();
		//记录打开来源
		Intent intentFrom=getIntent();
		// When the extra is absent, openfrom keeps its empty default.
		if (intentFrom.getStringExtra("from")!=null) {
			openfrom=intentFrom.getStringExtra("from");
		}
	}
	/**
	 * The service call runs on a worker thread, and onPostExecute updates the views on the main
	 * thread from the campaign singleton that the call fills.
	 */
	private void getSkillList(){
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){
			
			@Override
			protected Integer doInBackground(Void... params) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The map is sent empty, so the request carries no extra parameters; a returned 0
				// is treated as success.
				return ScService.getInstance().doGetCampaignSeckill(map,getApplicationContext(),getApplication());	
			}
			protected void onPostExecute(Integer result) {
				// On a null or non-zero result nothing changes, and the list stays empty.
				if (result != null && result == 0) {
					if (CampaignSekill.getCampaignSekill().getStarting()!=null) {
						startinglist=CampaignSekill.getCampaignSekill().getStarting().getSkuList();
						startingadapter.list=startinglist;
						startingadapter.startTime=CampaignSekill.getCampaignSekill().getStarting().getStartTime();
						startingadapter.endTime=CampaignSekill.getCampaignSekill().getStarting().getEndTime();
						startingadapter.notifyDataSetChanged();
					}else {
						// With no running sale, the single-section arrow is shown and the running
						// tab is hidden.
						tv_once_jiantou.setVisibility(View.VISIBLE);
						tv_starting_jian.setVisibility(View.GONE);
						tv_notbegin_jian.setVisibility(View.GONE);
						lin_starting.setVisibility(LinearLayout.GONE);
					}
					if (CampaignSekill.getCampaignSekill().getNotBegin()!=null) {
						notBeginlist=CampaignSekill.getCampaignSekill().getNotBegin().getSkuList();
						// The upcoming list goes into the adapter only when there is no running
						// sale, so a running sale always takes precedence on first display.
						if (CampaignSekill.getCampaignSekill().getStarting()==null) {
							startingadapter.list=notBeginlist;
							startingadapter.startTime=CampaignSekill.getCampaignSekill().getNotBegin().getStartTime();
							startingadapter.endTime=CampaignSekill.getCampaignSekill().getNotBegin().getEndTime();
							startingadapter.notifyDataSetChanged();
						}						
					}else {
						// With no upcoming sale, that tab is hidden and the single-section arrow
						// is shown instead.
						lin_notbegin.setVisibility(LinearLayout.GONE);
						tv_once_jiantou.setVisibility(View.VISIBLE);
						tv_starting_jian.setVisibility(View.GONE);
						tv_notbegin_jian.setVisibility(View.GONE);
					}
					// The single-section layout is hidden only when both lists loaded; for
					// example, with running absent and upcoming present, startinglist is null, so
					// once_layout stays visible.
					if (notBeginlist!=null && startinglist!=null) {
						once_layout.setVisibility(LinearLayout.GONE);
					}
					
				} 
			}
		};
		task.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.tv_starting:
			// Ignores taps on the tab already selected and on a tab whose list never loaded; a
			// non-null startinglist means getStarting() was non-null when fetched.
			if (tabindex!=0 && startinglist!=null) {
				tabindex=0;tv_starting.setBackgroundColor(getResources().getColor(R.color.orange_ed6e28));
				tv_starting_jian.setVisibility(View.VISIBLE);
				tv_notbegin.setBackgroundColor(getResources().getColor(R.color.gray_333333));
				tv_notbegin_jian.setVisibility(View.INVISIBLE);
				startingadapter.list=startinglist;
				startingadapter.startTime=CampaignSekill.getCampaignSekill().getStarting().getStartTime();
				startingadapter.endTime=CampaignSekill.getCampaignSekill().getStarting().getEndTime();
				startingadapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_notbegin:
			// Same guard for the upcoming tab: switching needs notBeginlist loaded and the running
			// tab selected.
			if (tabindex!=1 && notBeginlist!=null) {
				tabindex=1;tv_notbegin.setBackgroundColor(getResources().getColor(R.color.orange_ed6e28));
				tv_notbegin_jian.setVisibility(View.VISIBLE);
				tv_starting.setBackgroundColor(getResources().getColor(R.color.gray_333333));
				tv_starting_jian.setVisibility(View.INVISIBLE);
				startingadapter.list=notBeginlist;
				startingadapter.startTime=CampaignSekill.getCampaignSekill().getNotBegin().getStartTime();
				startingadapter.endTime=CampaignSekill.getCampaignSekill().getNotBegin().getEndTime();
				startingadapter.notifyDataSetChanged();
			}
			break;
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
