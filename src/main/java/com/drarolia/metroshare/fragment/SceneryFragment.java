/*
 * Shows a fixed scenery web page below a native 45 dp header with a back button, a share icon, a
 * title and a logo view. onCreateView adds the header and the page to a FrameLayout, keeping the
 * page below the header by a top margin, then starts a merchant info request and loads the page.
 * Back finishes the hosting activity; share passes the header's current title text and the page
 * URL to Waiter.showShare.
 */
package com.drarolia.metroshare.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.rounded.RoundedImageView;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneryFragment extends ExpressFragment implements View.OnClickListener {
		public String title = "";
		public String url = "";
		View topView;
	    public RoundedImageView merchantlogo;
	    private ExpandableListView scenery_typelist;
	    public ImageView img_share;
	    public TextView topbar_title;
		
		public String getTitle() {
			return this.title;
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
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = null;
			view = appView.getView();

			FrameLayout rootView = new FrameLayout(mainActivity);
			rootView.setLayoutParams(new FrameLayout.LayoutParams(
	        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
	        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			//隐藏标题栏，调整webview的位置
			// hide the topbar, change the position of the webview
			int topbarHeight=UnitsUtils.dip2px(mainActivity, 45);
			
			topView = inflater.inflate(R.layout.fragment_merchantindex, container, false);
			// Unlike PointMallFragment, the header is a direct child of rootView, drawn above the
			// page that is added after it.
			rootView.addView(topView, new FrameLayout.LayoutParams(
				         ViewGroup.LayoutParams.MATCH_PARENT,
				             ViewGroup.LayoutParams.WRAP_CONTENT));
			
			LinearLayout back=(LinearLayout) topView.findViewById(R.id.topbar_back);
			back.setOnClickListener(this);


			if (view instanceof WebView) {
				 
				this.webView = (WebView) view;
				// 修正网页位置
				// shift the web page below the header
				webView.setTop(topbarHeight);
				webView.setY(topbarHeight);

			} else {
				view.setTop(topbarHeight);
				view.setY(topbarHeight);
			}
			// The top margin equals the header height, 45 dp converted to pixels by dip2px, so the
			// page starts where the header ends.
			contentLayoutParams.setMargins(0, topbarHeight, 0, 0);
			
			rootView.addView(view, contentLayoutParams);
			
			img_share=(ImageView) topView.findViewById(R.id.img_share);
			img_share.setOnClickListener(this);
			
			merchantlogo=(RoundedImageView) topView.findViewById(R.id.merchantlogo);
			topbar_title=(TextView) topView.findViewById(R.id.topbar_title);
			


                    contentView = rootView;
                    // The merchant request starts before initdata loads the page; the two proceed
                    // independently.
                    getMerchantInfo();
  	    	        initdata();             

	
			return contentView;
		}
		
	    private void initdata(){
	    	
			// Stored in the url field, which the share action later sends along with the title.
			url="http://transit-app.example/scenery";

			this.initialize(new ExpressBundle("", new WebPageInfo(url)));
			reloadURL();
	    }
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.topbar_back:
				mainActivity.finish();
				break;
			case R.id.img_share:
				// The title is read from the header's TextView at the moment of the tap.
				Waiter.showShare(mainActivity, topbar_title.getText().toString(), url, "", "", "");
				break;
			}
		}
		
		
		private void getMerchantInfo() {
		       new AsyncTask<Void,Void,String>(){
	        	protected String doInBackground(java.lang.Void... params) {
	        		HashMap<String, Object> paramsJsonMap2 = new HashMap<String, Object>();
	        		ScService orderservice=ScService.getInstance();
	        		    String result = orderservice.doGetMerchantInfo(paramsJsonMap2, mainActivity, 
	        		    		 mainActivity.getApplication());		      
	        		return result;
	        	};	        	
	        	protected void onPostExecute(String result) {
	        		// A null reply skips parsing; a reply that is not valid JSON is printed as a
	        		// stack trace and otherwise ignored.
	        		if (result!=null ){
	        			try {
								JSONObject jsonObject2 = new JSONObject(result);

						} catch (JSONException e) {
							e.printStackTrace();
						}
		       

	        		}
	        	};
	        }.execute();
		}
}
