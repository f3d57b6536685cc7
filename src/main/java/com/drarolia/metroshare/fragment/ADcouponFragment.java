/*
 * Shows a list of coupon campaigns and lets the user claim one. On first creation it inflates the
 * layout, binds an adapter to an empty list and starts a background request whose JSON "data"
 * array replaces that list. Tapping an item stores its source campaign ID in a field. If an access
 * token is present the coupon is claimed at once; otherwise the login screen opens carrying that
 * ID. A handler driven by message codes shows and dismisses one shared progress dialog.
 */
package com.drarolia.metroshare.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.adapter.AdcouponAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.Campaign;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.views.CountDownTimerUtils;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.ScService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ADcouponFragment extends ExpressFragment {
	/**
	 * Static, so every instance shares it; it is read when the ad request runs and sent as the
	 * "sid" parameter.
	 */
	public static String sid="";
	/**
	 * Set by an item tap before getCoupon runs, because the claim task reads this field rather
	 * than taking a parameter.
	 */
	String campaignID="";
	ArrayList<Campaign> list;
	ListView list_lable;
	LinearLayout lin_alert_login;
	AdcouponAdapter adapter;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The built view is cached in contentView, so inflation, listener setup and the network
		// request happen only on the first call.
		if (contentView == null) {
			View view = inflater.inflate(R.layout.fragment_ad_coupon,
					container, false);

			FrameLayout contentContainer = new FrameLayout(mainActivity);
			contentContainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			list_lable=(ListView) view.findViewById(R.id.list_lable);
			
			((TextView)(view.findViewById(R.id.topbar_title))).setText(getString(R.string.mine_coupons));
			((LinearLayout)(view.findViewById(R.id.topbar_back))).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mainActivity.finish();
				}
			});
			// The adapter starts with an empty list, so the screen shows no rows until the
			// background request finishes.
			list=new ArrayList<Campaign>();
			adapter=new AdcouponAdapter(mainActivity,list);
			list_lable.setAdapter(adapter);
			getStationAdReportfaceMore();
			list_lable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Campaign c=list.get(position);
					campaignID=c.getSourceCampaignId().toString();
					// A token that is null or empty counts as logged out.
					if(Login.getInstance().getAccess_token()!=null&&Login.getInstance().getAccess_token().length()>0){
						getCoupon();
					}else{
						Intent intent=new Intent(mainActivity,LoginActivity.class);
						intent.putExtra("source", "noticeWindow");
						intent.putExtra("target", "getCoupon");
						intent.putExtra("targetID", campaignID);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						mainActivity.startActivity(intent);
					}
				}
			});
			contentContainer.addView(view, params);
			contentView = contentContainer;
		}

		return contentView;
	}
	private void getStationAdReportfaceMore(){
		
		 new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... voids) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sid", ADcouponFragment.sid);
				return MetroService.getInstance().doStationAdReportfaceMore(params, mainActivity,null);
			}
			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
			
					try {
						JSONObject obj=new JSONObject(result);
						// A missing code, or any code other than 0, leaves the list unchanged
						// without any message.
						if(!obj.isNull("code")&&obj.getInt("code")==0){
							if(!obj.isNull("data")){
								String jsonarr=obj.getString("data");
								Gson gson=new Gson();
								Type type = new TypeToken<ArrayList<Campaign>>(){}.getType();
								// This replaces the field. For example, an empty "data" array sets
								// the field to an empty list while the adapter keeps its earlier
								// list.
								list=gson.fromJson(jsonarr, type);
								if(null!=list&&list.size()>0){
									adapter.list=list;
									adapter.notifyDataSetChanged();
								}
							}
						}
					} catch (JSONException e) {
						// On malformed JSON the list stays as it was and the error is only
						// printed.
						e.printStackTrace();
					}
					

				}
			}
		}.execute();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0, 2 and 3 create and show a new dialog, and 1 and 5 dismiss it, so a show
			// must come before a dismiss. Other codes are ignored.
			switch (msg.what) {
			case 0:
				dialog = Waiter.initProgressDialog(mainActivity, "正在处理");
				dialog.show();
				break;
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				dialog = Waiter.initProgressDialog(mainActivity,
						getString(R.string.login_loading_check_phone));
				dialog.show();
				break;
			case 3:
				dialog = Waiter.initProgressDialog(mainActivity,
						getString(R.string.login_loading_get_VerificationCode));
				dialog.show();
				// Requires mCountDownTimerUtils to be assigned before code 3 is sent.
				mCountDownTimerUtils.start();
				break;
			case 5:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};
	CountDownTimerUtils mCountDownTimerUtils;
	EditText edt_verficode = null;
	private void getCoupon(){									//用于领取优惠券
		 // The Integer returned by the claim call is not examined.
		 new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... voids) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("campaignID", campaignID);
					return ScService.getInstance().doGetCampaignCouponOff(params,mainActivity, null);
				}
				@Override
				protected void onPostExecute(Integer result) {
					// The text shown is whatever ScService.errorMessage holds once the call has
					// returned, whatever the result was.
					AndroidTools.alertErrorMessageCenter(
							ScService.errorMessage, mainActivity);
					
				}
			}.execute();	
		
	}
}
