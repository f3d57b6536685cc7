/*
 * Fetches a URL over HttpURLConnection and decodes the body into a Bitmap. It can do this
 * synchronously, or in an AsyncTask that sets the result as a view's background.
 */
package com.drarolia.metroshare.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片工具
 */
public class NetImageUtil {

	/**
	 * 后台下载图片,完成后设为View的背景
	 */
	public static void downloadBgAsyncTask(final View view, final String url) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Runs off the main thread; onPostExecute then applies the result on the UI
				// thread.
				return getBitmapFromUrl(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download leaves the view's current background unchanged.
				if (bitmap != null) {
					view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
				}
			}
		}.execute();
	}

	/**
	 * 下载图片,失败返回null
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10-second connect and read limits make a stalled server end in null instead of
			// blocking indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data that is not an image, so null covers both
				// network and decode failures.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, including after an exception.
				conn.disconnect();
			}
		}
	}
}
