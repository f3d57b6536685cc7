/*
 * Shows a web page under a native header holding the user's avatar, name, point total, a cart icon
 * and an orders link. onCreateView inflates the header, shifts the page view down by 105 dp, then
 * initdata loads the page with the login token in its query and fills the header from cached user
 * data or by fetching it. setUserinfo then handles the cart count, fetching it when the shared
 * count is zero, and setshopcartnum picks the cart icon. Cart and order taps open their screens
 * when logged in; otherwise they open login and record the target in fromLogin and loginsource,
 * which onResume uses to continue once a token exists.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.ShopCartActivity;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.rounded.RoundedImageView;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.ScService;
import com.drarolia.metroshare.service.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PointMallFragment extends ExpressFragment implements View.OnClickListener {
	public String title = "";
	public String url = "";
	public int num=0;
    /**
     * Set when a cart or orders tap had to send the user to login; onResume clears it and, if a
     * token now exists, opens the screen named by loginsource.
     */
    private boolean fromLogin=false;
    View topView;
    /**
     * Holds "shopcart" or "orders", naming the screen to open after login; onResume compares
     * against these exact strings.
     */
    String loginsource="";
    public RoundedImageView mg_my_head;
    public TextView tv_nickname,tv_my_orders,tv_point;
    public ImageView img_cart;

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
		// The engine's page view, which is shifted down and placed into rootView below.
		view = appView.getView();

		FrameLayout rootView = new FrameLayout(mainActivity);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		//隐藏标题栏，调整webview的位置
		// hide the topbar, change the position of the webview
		int topbarHeight=UnitsUtils.dip2px(mainActivity, 105);
		
		topView = inflater.inflate(R.layout.fragment_pointmall, container, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The header goes into the webView field as it stands before the instanceof check below
		// reassigns that field.
		webView.addView(topView,params);
		//1.返回按钮响应代码在这里
		// 1. the code to response return operation here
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
		// Zero margins, unlike SceneryFragment, so any offset of the page comes only from the
		// setTop and setY calls above.
		contentLayoutParams.setMargins(0, 0, 0, 0);
		rootView.addView(view, contentLayoutParams);

		img_cart=(ImageView) topView.findViewById(R.id.img_cart);
		img_cart.setOnClickListener(this);
		
		mg_my_head=(RoundedImageView) topView.findViewById(R.id.mg_my_head);
		tv_nickname=(TextView) topView.findViewById(R.id.tv_nickname);
		tv_point=(TextView) topView.findViewById(R.id.tv_point);
		tv_my_orders=(TextView) topView.findViewById(R.id.tv_my_orders);
		tv_my_orders.setOnClickListener(this);
		TextView tv_my_level=(TextView) topView.findViewById(R.id.tv_my_level);
		// The tv_my_level background must be a GradientDrawable or this cast throws
		// ClassCastException; setColor then fills the level badge.
		GradientDrawable grad = (GradientDrawable)tv_my_level.getBackground();
		grad.setColor(getResources().getColor(R.color.blooth_bg_e15372));

	
                // contentView is set before initdata runs, and it is the view this method returns.
                contentView = rootView;

          	initdata();             

		return contentView;
	}
    private void initdata(){
    	// The %s placeholder is filled with the access token on the next line.
    	url="http://transit-app.example/shop/index/android?cityCode="+SystemConfig.CITYCODE+"&access_token=%s";
		// If the token is null, String.format writes the text "null" into the query.
		url=String.format(this.url,Login.getInstance().getAccess_token());
		// The engine is initialized with the finished URL before reloadURL loads it.
		this.initialize(new ExpressBundle("", new WebPageInfo(url)));
	    reloadURL();
	    // Cached user info is shown at once; otherwise a token triggers a fetch whose success also
	    // calls setUserinfo; with neither, the header keeps its layout defaults.
	    if (UserInfo.getInstance()!=null&&
		    		UserInfo.getInstance().getUserId()!=null){
		    	setUserinfo();
		    }else if (Login.getInstance().getAccess_token()!=null){
		    	getUserInfo();
		    }
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_back:
			mainActivity.finish();
			break;
			case R.id.img_cart:
				// A user counts as logged in only when the token is non-null and non-empty.
				if (Login.getInstance()!=null && Login.getInstance().getAccess_token()!=null &&
				    		!Login.getInstance().getAccess_token().equals("")){
					Intent ittx=new Intent(mainActivity, ShopCartActivity.class);
					mainActivity.startActivity(ittx);
				}else{
					// Remember the intended screen so onResume can open it once login returns with
					// a token.
					fromLogin=true;
				    loginsource="shopcart";
				    Intent itt = new Intent(mainActivity,LoginActivity.class);
				    Bundle bundle1 = new Bundle();	    
				    itt.putExtra("b",bundle1);
				
				    mainActivity.startActivity(itt);
     			}
				break;
			case R.id.tv_my_orders:
				if (Login.getInstance()!=null && Login.getInstance().getAccess_token()!=null &&
			    		!Login.getInstance().getAccess_token().equals("")){
					Intent ittx=new Intent(mainActivity, BrowserActivity.class);
					ittx.putExtra("title", getString(R.string.shop_my_orders));
					ittx.putExtra("url", "http://transit-app.example/api/user/orders/android");
					ittx.putExtra("fromandroid", true);
					// Clears the shared share title before the browser opens the orders page.
					BrowserFragment.sharetitle="";
					mainActivity.startActivity(ittx);
				}else{
					fromLogin=true;
				    loginsource="orders";
				    Intent itt = new Intent(mainActivity,LoginActivity.class);
				    Bundle bundle1 = new Bundle();	    
				    itt.putExtra("b",bundle1);
				    mainActivity.startActivity(itt);
				}
				break;
		}
	}
	/**
	 * Without a non-empty token no request is made.
	 */
	public void getUserInfo(){
		if (Login.getInstance().getAccess_token()!=null &&
				!Login.getInstance().getAccess_token().equals("")){

 			   // The Application is read on the main thread and passed into the background call.
 			   final android.app.Application application = getActivity().getApplication();
 			   new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> paramter = new HashMap<String, Object>();
				paramter.put("access_token", Login.getInstance().getAccess_token());
				return UserService.getInstance().doUserInfo(paramter, mainActivity, 
						 application);
			}
			@Override
			protected void onPostExecute(Integer result) {
				// A result of 0 counts as success; anything else, including null, shows
				// AccountService's error text only when it is non-empty.
				if(result != null && result == 0){
					setUserinfo();
				}else{
					if(AccountService.errorMessage.length() > 0){
						if(AccountService.errorMessage.length() > 0)
						Waiter.alertErrorMessage(AccountService.errorMessage, mainActivity);
					}
				}	
			}
			
		}.execute();
 			   
		}
	}
	 
	  
	/**
	 * Sends an empty parameter map; like getUserInfo it makes no request when there is no token.
	 */
	public void getShopcartNum(){
		if (Login.getInstance().getAccess_token()!=null &&
				!Login.getInstance().getAccess_token().equals("")){

			 new AsyncTask<Void,Void,String>(){

		        	protected String doInBackground(java.lang.Void... params) {
		        		HashMap<String, Object> paramsJsonMap2 = new HashMap<String, Object>();
		        		ScService orderservice=ScService.getInstance();
		        		    String result = orderservice.doGetShopcartNum(paramsJsonMap2, mainActivity, null);		      
		        		return result;
		        	};	        	
		        	protected void onPostExecute(String result) {
		        		if (result!=null && !result.equals("")){
		        			try {
								JSONObject jsonobject=new JSONObject(result);
		        				// Only a non-null "num" updates the shared count; an empty, null
		        				// or unparsable reply leaves SystemConfig.shopcartnum and the icon
		        				// unchanged.
		        				if (jsonobject.isNull("num")==false){   
		        					SystemConfig.shopcartnum=jsonobject.getInt("num");
		        					setshopcartnum();
		        				}
							} catch (JSONException e) {
								e.printStackTrace();
							}
			       

		        		}
		        	};
		        }.execute();
		}

		
	}
	private void setUserinfo(){
		   // Without a user id the header fields stay as they are, but the cart count below is
		   // still handled.
		   if (UserInfo.getInstance().getUserId()!=null){
			   String url="";
			   if (UserInfo.getInstance().getAvatar()!=null && UserInfo.getInstance().getAvatar().length()>0){
			     	// An avatar starting with "http" is used as a full address; any other value is
			     	// appended to SystemConfig.avatarurl, so "a.png" becomes avatarurl followed by
			     	// "a.png".
			     	if (UserInfo.getInstance().getAvatar().startsWith("http")){
			     		url=UserInfo.getInstance().getAvatar();
			     	 }else{
			     	    url=SystemConfig.avatarurl+UserInfo.getInstance().getAvatar();
			     	 }
			     	if (url.length()>0){
						Glide.with(mainActivity)
			        .load(url)
			         .into(mg_my_head);
			     	}
			    }
		       if (UserInfo.getInstance().getNickName()!=null && UserInfo.getInstance().getNickName().length()>0){
				    tv_nickname.setText(UserInfo.getInstance().getNickName());
			    }else{
			    	// Falls back to the account when the nickname is null or empty.
			    	tv_nickname.setText(UserInfo.getInstance().getAccount());
			    }
      	       if (UserInfo.getInstance().getTotalScore()!=null){
				    // intValue drops any fraction, so a score of 12.7 shows as 12.
				    tv_point.setText(getString(R.string.mine_point)+"："+UserInfo.getInstance().getTotalScore().intValue());
				    tv_point.setVisibility(View.VISIBLE);
			    }else{
			    	tv_point.setVisibility(View.GONE);
			    }
		   }
		   	// A zero count is treated as not yet loaded and fetched; getShopcartNum calls
		   	// setshopcartnum itself after a successful parse.
		   	if (SystemConfig.shopcartnum==0){
				getShopcartNum();
			}else{
			  setshopcartnum();
			}
	    
    }
	private void setshopcartnum(){
		// Any count above zero selects the icon for a non-empty cart; zero or below selects the
		// plain one.
		if (SystemConfig.shopcartnum>0){
			img_cart.setImageResource(R.drawable.icon_details_cart1);
		}else{
			img_cart.setImageResource(R.drawable.icon_details_cart);			
		}
	    
    }
    @Override
	public void onResume() {
		super.onResume();
		setshopcartnum();
         // A missing user id triggers a fetch, which fills the header on success.
         if (UserInfo.getInstance().getUserId()==null){     
               getUserInfo();
         }else if (tv_point.getText().toString().equals(getString(R.string.mine_point)+"：0")){
       	    setUserinfo();
         }
        // After a login detour, a token means login succeeded and the remembered screen opens;
        // without one the flag is just cleared so later resumes do nothing more.
        if (fromLogin==true){
        	if(Login.getInstance().getAccess_token()!=null && Login.getInstance().getAccess_token().length()>0){
	        	fromLogin=false;
	        	if (loginsource.equals("shopcart")){
	        		Intent ittx=new Intent(mainActivity, ShopCartActivity.class);
					mainActivity.startActivity(ittx);
	        	}
	        	if (loginsource.equals("orders")){
					Intent ittx=new Intent(mainActivity, BrowserActivity.class);
					ittx.putExtra("title", getString(R.string.shop_my_orders));
					ittx.putExtra("url", "http://transit-app.example/api/user/orders/android");
					ittx.putExtra("fromandroid", true);
					BrowserFragment.sharetitle="";
					mainActivity.startActivity(ittx);
				}
			  
	        }else{
	        	fromLogin=false;
	          
	        }
        }
	
  }
}
