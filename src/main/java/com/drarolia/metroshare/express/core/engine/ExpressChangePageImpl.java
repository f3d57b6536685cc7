/*
 * Routes a page-change request to a screen. It packs the url, params and options into an
 * ExpressBundle. When the Express runs as a browser controller, the url is loaded in place;
 * otherwise the option's target string picks an activity, which is started with the bundle or with
 * chosen extras. If the options ask for login and no non-empty access token is held, the login
 * screen opens instead and false is returned. beforeChange always allows the change, and
 * afterChange does nothing.
 */
package com.drarolia.metroshare.express.core.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mob.guard.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.AdvertActivity;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MycartActivity;
import com.drarolia.metroshare.activity.PayActivity;
import com.drarolia.metroshare.activity.ShopCartActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.ZhantaiActivity;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.express.core.Express;
import com.drarolia.metroshare.express.core.ExpressActivity;
import com.drarolia.metroshare.express.core.ExpressConstants;
import com.drarolia.metroshare.express.core.ExpressUtils;
import com.drarolia.metroshare.fragment.BrowserFragment;

import java.util.Map;

/**
 * 实现页面渲染跳转
 * 
 */
public final class ExpressChangePageImpl extends ExpressChangePage {

	/**
	 * Returns true once the url is loaded or a route is taken. Note that gopay without a page id
	 * also returns true without starting anything.
	 */
	public boolean changePage(Context context, Express express, String url,
			Map<String, Object> params, ExpressOption options) {
		ExpressBundle bundle = new ExpressBundle();
		bundle.url=url;
		bundle.params=params;
		bundle.options=options;
		// These empty defaults let the equals checks below run when options or its target is null,
		// and such requests fall through to the generic ExpressActivity.
		String title="";
		String target="";
		Boolean hasLogin=false;
				
		if(options!=null&&options.getTitle()!=null){
			// The literal title app_name is replaced by the app's string resource and written back
			// into options, so later reads of options.getTitle return the resolved text.
			if(options.getTitle().equals("app_name"))
				options.setTitle(context.getResources().getString( R.string.app_name));
			title=options.getTitle();
			bundle.title=title;
			}
		if(options!=null&&options.getTarget()!=null)
			target=options.getTarget();
		if(options!=null&&options.getHasLogin()!=null)
			hasLogin=options.getHasLogin();
		// Browser controllers skip both the login check and the target routing.
		if (express.getControllerType() == ExpressConstants.ControllerType.BROWSER) {
			
			express.setExpressBundle(bundle);
			ExpressUtils.loadUrl(express, url);
			return true;
		}
		
			
		// Continues when login is not required or when a non-empty access token exists.
		if(!hasLogin||(Login.getInstance()!=null&&Login.getInstance().getAccess_token()!=null&&!Login.getInstance().getAccess_token().equals(""))){
			Intent intent;
		   if(target.equals("goadvertlist")){
			   intent=new Intent(context, AdvertActivity.class);
			   intent.putExtra("expressBundle", bundle);
			   context.startActivity(intent);
		   }else if(target.equals("gostationinfo")){
			   intent=new Intent(context, ZhantaiActivity.class);
			   intent.putExtra("expressBundle", bundle);
			   context.startActivity(intent);
		   }else if(target.equals("goshopcart")){
			   // goshopcart checks the token on its own, so it goes to login even when hasLogin
			   // was false.
			   if(Login.getInstance()!=null&&Login.getInstance().getAccess_token()!=null&&!Login.getInstance().getAccess_token().equals("")){
				   intent=new Intent(context, ShopCartActivity.class);
				   intent.putExtra("expressBundle", bundle);
				   context.startActivity(intent);
			   }else{
				   intent=new Intent(context,LoginActivity.class);
				   Bundle b=new Bundle();
				   intent.putExtra("b", b);
				   context.startActivity(intent);
			   }
		   }else if(target.equals("gopay")){
			   intent=new Intent(context, PayActivity.class);
			   String mid="";
			   if(options.getPageId()!=null){
			    mid=options.getPageId();
			    // The bundle title is passed as the order id, and the page id is passed as mid.
			    intent.putExtra("orderID", bundle.getTitle());
			    intent.putExtra("mid", mid+"");
			    intent.putExtra("expressBundle", bundle);
			    context.startActivity(intent);
			   }
		   }else if(target.equals("goskudetail")){
			   intent=new Intent(context, SubwayBaseActivity.class);
			   intent.putExtra("target", SystemConfig.SKU_FRAGMENT);
			   // The url is read from params under _controller and then _target, so params must
			   // carry that nested map, as built by WebPageInfo.toMapInfo.
			   intent.putExtra("url", (String)((Map<String, Object>)params.get("_controller")).get("_target"));
				if (options.getPageId() != null) {
					// pageId holds an image and a description separated by a pipe. For example,
					// a.png|Nice sets shareImg to a.png and shareDesc to Nice; without a pipe,
					// only shareImg is set.
					String[] sharedesc = options.getPageId().split("\\|");
					if (sharedesc.length > 0) {
						intent.putExtra("shareImg", sharedesc[0]);
						if (sharedesc.length > 1) {
							intent.putExtra("shareDesc", sharedesc[1]);
						}
					}
				}
			   context.startActivity(intent);
			   return true;
		   }else if(target.equals("ordercommon")||target.equals("orderexpress")
				   ||target.equals("ticketdetail")||target.equals("orderrefund")){
			   intent=new Intent(context, SubwayBaseActivity.class);
			   intent.putExtra("url", (String)((Map<String, Object>)params.get("_controller")).get("_target"));
			   intent.putExtra("title", options.getTitle());
			   intent.putExtra("target", SystemConfig.BROWSER_MORE_FRAGMENT);
			   // fromandroid is true for ordercommon and orderrefund, and false for ticketdetail
			   // and orderexpress.
			   intent.putExtra("fromandroid", !target.equals("ticketdetail") && !target.equals("orderexpress"));
			   context.startActivity(intent);
		   }else if(target.equals("mycoupon")){
			   intent=new Intent(context, MycartActivity.class);
			   intent.putExtra("expressBundle", bundle);
			   context.startActivity(intent);
		   }else if(target.equals("scenery")){
			   intent=new Intent(context, BrowserActivity.class);
			   String url1=bundle.getUrl();
			   intent.putExtra("title", "");
			   intent.putExtra("fromandroid", true);
			   intent.putExtra("url", url1);
			   intent.putExtra("hidetop",true);
				// Resets the static share title before the browser opens.
				BrowserFragment.sharetitle="";
			   context.startActivity(intent);
		   }else if(target.equals("campaignlink")){
			   //支持"第三方https地址"和"应用内部浏览器地址"两种处理
			   if(bundle.getUrl().contains("https")){
				   //打开第三方https地址
				   Uri uri=Uri.parse(bundle.getUrl());
				   // Reached for any url that contains https anywhere, not only as its scheme. The
				   // system viewer then handles the url.
				   Intent it=new Intent(Intent.ACTION_VIEW,uri);
				   context.startActivity(it);
			   }else{
				   //打开应用内部浏览器地址
				   intent=new Intent(context, BrowserActivity.class);
				   intent.putExtra("url", bundle.getUrl());
				   intent.putExtra("title", "最地铁");
				   intent.putExtra("fromandroid", false);
				   // NEW_TASK allows a non-activity context to start the browser, and
				   // EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
				   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				   context.startActivity(intent);
			   }
		   }else{
			   intent= new Intent(context, ExpressActivity.class);
			   intent.putExtra("expressBundle", bundle);
			   context.startActivity(intent);
		   }
		   return true;
		   
		}else{
			// The login screen is started with an empty bundle under the extra b.
			Intent intent=new Intent(context,LoginActivity.class);
			   Bundle b=new Bundle();
			   intent.putExtra("b", b);
			   context.startActivity(intent);
			   return false;
		}
		
	}

	public void afterChange(Context context, Express express,
			boolean isSuccess, String url, Map<String, Object> params,
			ExpressOption options) {

	}

	public boolean beforeChange(Context context, Express express, String url,
			Map<String, Object> params, ExpressOption options) {
		return true;
	}

}
