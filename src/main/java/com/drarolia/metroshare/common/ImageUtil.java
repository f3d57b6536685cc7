/*
 * Downloads images through NetImageUtil.getBitmapFromUrl and wraps them as Drawables, optionally
 * cut to rounded corners. Both methods return null when the download or decode fails, and both
 * block the calling thread.
 */
package com.drarolia.metroshare.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片下载(供AsyncImageLoader使用)
 */
public class ImageUtil {

	/**
	 * 下载网络图片
	 */
	public Drawable getDrawableFromUrl(String url) {
		Bitmap bitmap = NetImageUtil.getBitmapFromUrl(url);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * 下载网络图片并切成圆角
	 *
	 * @param pixels 圆角半径(像素)
	 */
	public Drawable geRoundDrawableFromUrl(String url, int pixels) {
		Bitmap bitmap = NetImageUtil.getBitmapFromUrl(url);
		if (bitmap == null) {
			return null;
		}
		// The output is a new transparent ARGB bitmap of the same size, so pixels outside the
		// rounded rect stay clear.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// pixels is both the x and y radius; the rect drawn here becomes the mask for the next
		// step.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the rounded rect was painted, which clears the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return new BitmapDrawable(output);
	}
}
