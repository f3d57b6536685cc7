// Stand-in for the youth banner library (not served by any registry): click on a banner item; position is 1-based as in the old API.
package com.youth.banner.listener;

public interface OnBannerClickListener {
	void OnBannerClick(int position);
}
