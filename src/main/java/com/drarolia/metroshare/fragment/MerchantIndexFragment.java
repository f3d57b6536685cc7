/*
 * Shows a merchant's page in the engine's view beneath a native top bar that holds a back button,
 * a share icon, a logo and a title. onCreateView wraps the inflated bar and the engine view in one
 * FrameLayout and pushes the engine view down by 45dp. It then starts a background lookup of the
 * merchant. When the reply carries an ID, the page address is rebuilt from it, and the engine is
 * initialized and reloaded.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.rounded.RoundedImageView;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantIndexFragment extends ExpressFragment implements View.OnClickListener{
	/**
	 * merchantID must be set before onCreateView runs, because the background lookup reads it. url
	 * is replaced once the lookup returns an ID, and sharing sends whatever url holds at click
	 * time.
	 */
	public String title = "",url = "",merchantID="";
	public TextView tv_my_orders,topbar_title;
	public ImageView img_share;
	public RoundedImageView merchantlogo;
	View topView;
	public String getTitle() {
		return title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		   //view
        View sysView = appView.getView();

        //View-Re-Styling and Layouting
        FrameLayout tmpRootLayout = new FrameLayout(this.mainActivity);
        tmpRootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
       
        FrameLayout.LayoutParams tmpParamSysView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        // The 45dp bar height is converted to pixels by UnitsUtils. It is then used as the engine
        // view's top, Y and top margin so the page starts below the bar.
        int topLineOffset = UnitsUtils.dip2px(mainActivity, 45);  // Add 45DP Offset for the TopLine/Bar
        topView = inflater.inflate(R.layout.fragment_merchantindex, container, false);
		FrameLayout.LayoutParams tvView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The bar is added first, so the engine view added later draws above it in the
		// FrameLayout; only the offset keeps the two apart.
		tmpRootLayout.addView(topView, tvView);
		LinearLayout tv_back = (LinearLayout) topView.findViewById(R.id.topbar_back);
		tv_back.setOnClickListener(this);
        // set the top of webview
		if(sysView instanceof WebView){
	    	webView = (WebView) sysView;
	        webView.setTop(topLineOffset);
	        webView.setY(topLineOffset);
		}else{
			sysView.setTop(topLineOffset);
			sysView.setY(topLineOffset);
		}

        //Build margins for the web-element
        tmpParamSysView.setMargins(0, topLineOffset, 0, 0);
        tmpRootLayout.addView(sysView, tmpParamSysView);
        img_share =(ImageView) topView.findViewById(R.id.img_share);
        img_share.setOnClickListener(this);
        merchantlogo =(RoundedImageView) topView.findViewById(R.id.merchantlogo);
        topbar_title =(TextView) topView.findViewById(R.id.topbar_title);

        // set this as new webRootView
        this.contentView = tmpRootLayout;
      
            // The lookup runs on every onCreateView, so recreating the view fetches the merchant
            // again.
            getMerchantInfo();
            initdata();
		return this.contentView;
	}

	@Override
	public void onClick(View view) {
		// Back closes the whole hosting activity, not just this fragment.
		if (view.getId() == R.id.topbar_back) {
			mainActivity.finish();
		} else if (view.getId() == R.id.img_share) {
			// The shared title is the text currently shown, which becomes the merchant name once
			// the lookup fills it in.
			Waiter.showShare(mainActivity, topbar_title.getText().toString(), url, "", "", "");
		}
	}
	private void initdata() {
	}

		private void getMerchantInfo() {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("merchantID", merchantID);
					return ScService.getInstance().doGetMerchantInfo(param, mainActivity, null);
				}

				@Override
				protected void onPostExecute(String result) {
					if (null != result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// Each field is used only if present and non-null. A missing obj
							// leaves the bar and page unchanged, and malformed JSON is only
							// logged.
							if (!json.isNull("obj")) {
								JSONObject obj = json.getJSONObject("obj");
								if(!obj.isNull("name")){
							    	topbar_title.setText(obj.getString("name"));
							    }		
								if(!obj.isNull("logoUrl")){
							    	String logoUrl = obj.getString("logoUrl");
							    	// An empty logoUrl skips Glide, so the current logo image
							    	// stays.
							    	if(logoUrl.length()>0)
							    		Glide.with((Activity) mainActivity).load(logoUrl).into(merchantlogo);
							    	
							    }
								if(!obj.isNull("ID")){
								    	// get().toString() accepts both numeric and string IDs; a
								    	// numeric 42 becomes "42" in the address.
								    	merchantID = obj.get("ID").toString();
								    	setMerchantID(merchantID);
								    	url = "http://merchant-portal.example/merchant/index/android?mid="+getMerchantID();
								    	// A fresh bundle for the new address is handed to the
								    	// engine, and reloadURL then loads it.
								    	initialize(new ExpressBundle("", new WebPageInfo(url)));
								    	reloadURL();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
}
