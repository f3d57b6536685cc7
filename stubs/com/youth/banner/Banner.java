// Stand-in for the youth banner library (not served by any registry): a FrameLayout with one ImageView per image
// (filled by the ImageLoader), showing one at a time and moving on every delayTime ms when auto play is on.
// Positions given to the click and page listeners are 1-based, as in the old ViewPager-based API.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
	private final List<Object> images = new ArrayList<Object>();
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageLoader imageLoader;
	private OnBannerClickListener bannerClickListener;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private boolean autoPlay = true;
	private int delayTime = 2000;
	private int current;

	/**
	 * Auto play keeps running while the user touches the banner; the library pauses it during a
	 * touch.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (imageViews.size() > 1) {
				show((current + 1) % imageViews.size());
				postDelayed(this, delayTime);
			}
		}
	};

	public Banner(Context context) {
		super(context);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Argument ignored: no indicator or title is drawn, unlike the library.
	 */
	public Banner setBannerStyle(int bannerStyle) {
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setImages(List<?> imageUrls) {
		images.clear();
		if (imageUrls != null) {
			images.addAll(imageUrls);
		}
		return this;
	}

	/**
	 * Transformer ignored; images switch by visibility with no animation or swipe, unlike the
	 * library's ViewPager.
	 */
	public Banner setBannerAnimation(Transformer transformer) {
		return this;
	}

	public Banner isAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	public Banner setIndicatorGravity(int indicatorGravity) {
		return this;
	}

	public Banner setOnBannerClickListener(OnBannerClickListener listener) {
		this.bannerClickListener = listener;
		return this;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public Banner start() {
		removeCallbacks(next);
		removeAllViews();
		imageViews.clear();
		for (int i = 0; i < images.size(); i++) {
			final int position = i + 1;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bannerClickListener != null) {
						bannerClickListener.OnBannerClick(position);
					}
				}
			});
			if (imageLoader != null) {
				imageLoader.displayImage(getContext(), images.get(i), imageView);
			}
			imageViews.add(imageView);
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (!imageViews.isEmpty()) {
			show(0);
			if (autoPlay) {
				postDelayed(next, delayTime);
			}
		}
		return this;
	}

	private void show(int index) {
		current = index;
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
		}
		if (pageChangeListener != null) {
			// Only onPageSelected is called; onPageScrolled and onPageScrollStateChanged never
			// fire here, unlike a ViewPager.
			pageChangeListener.onPageSelected(index + 1);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(next);
		if (autoPlay && imageViews.size() > 1) {
			postDelayed(next, delayTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
