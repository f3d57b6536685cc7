/*
 * Supplies a fixed list of page views to a ViewPager: a page's view is added to the container when
 * the pager instantiates it and removed when the pager destroys it. Each view also serves as its
 * own key object. While instantiating, it paints one of five dot indicators inside the page white,
 * picked by position, so that page shows its own place in the sequence.
 */
package com.drarolia.metroshare.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarolia.metro.best.R;

import java.util.List;

public class ViewPagerAdatper extends PagerAdapter {   
	private List<View> mViewList; 
	public ViewPagerAdatper(List<View> list){ 
		mViewList = list; 
	} 
	@Override 
	public int getCount() {
		// A null list gives zero pages, so the pager shows nothing instead of failing.
		if (mViewList != null) {
			return mViewList.size(); 
		}else {
			return 0;
		}
	} 
 
	 

	 
	 
	@Override 
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position)); 
		View curView = mViewList.get(position);

		ImageView iv_light1,iv_light2,iv_light3,iv_light4,iv_light5;
		iv_light1 = (ImageView) curView.findViewById(R.id.iv_light_dots1);
		iv_light2 = (ImageView) curView.findViewById(R.id.iv_light_dots2);
		iv_light3 = (ImageView) curView.findViewById(R.id.iv_light_dots3);
		iv_light4 = (ImageView) curView.findViewById(R.id.iv_light_dots4);
		iv_light5 = (ImageView) curView.findViewById(R.id.iv_light_dots5);
		// Position 2, for example, whites the third dot. Positions above 4 leave every dot as laid
		// out.
		if (position == 0) {
			iv_light1.setBackgroundResource(R.drawable.bg_shap_white_noborder);
		}else if (position==1) {
			iv_light2.setBackgroundResource(R.drawable.bg_shap_white_noborder);
		}else if (position==2) {
			iv_light3.setBackgroundResource(R.drawable.bg_shap_white_noborder);
		}else if (position==3) {
			iv_light4.setBackgroundResource(R.drawable.bg_shap_white_noborder);
		}else if (position==4) {
			iv_light5.setBackgroundResource(R.drawable.bg_shap_white_noborder);
		}
		
		
		
		// The view is returned as the key object, which isViewFromObject later matches by
		// identity.
		return mViewList.get(position); 
	} 
 
	@Override 
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from the same list, so the list must not change while pages are
		// attached.
		container.removeView(mViewList.get(position)); 
	} 
 
	 
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 ==arg1; 
	} 

}
