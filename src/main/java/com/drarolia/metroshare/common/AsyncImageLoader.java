/*
 * Loads drawables on a thread pool and returns each result through an ImageCallback. The result is
 * posted through a Handler created on the calling thread, so the callback runs on that thread's
 * looper. The two URL paths, plain and rounded, first check their own soft-reference cache and
 * return a hit directly. A miss returns null, and the image comes later through the callback. The
 * local-file path has no cache. Both caches are plain HashMaps that pool threads write and the
 * caller's thread reads.
 */
package com.drarolia.metroshare.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * 图片异步加载类。<br/>
 * 加载类型：<br/>
 * 1）普通方式显示原图；<br/>
 * 2）圆角显示；<br/>
 * 3）从本地文件加载。<br/>
 * 说明：<br/>
 * 以上三种方式均在线程池中异步加载，加载完成后通过回调交给图片控件显示。<br/>
 * 前两种方式先查缓存，找到则直接返回，否则返回null并在回调中给出加载结果。
 */
public class AsyncImageLoader {

	/**
	 * 用来缓存下载的图片
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache         = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 专门用来缓存圆角图片的
	 */
	private HashMap<String, SoftReference<Drawable>> imageCacheForRound = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 使用自定义的线程池
	 */
	private ExecutorService                          executorService    = ThreadPoolHelper.getInstance().getPool();

	/**
	 * 
	 * 以正常方式加载imageUrl指定的图片并指定image控件显示加载好的图片
	 * 
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final boolean isAsync, final ImageCallback imageCallback) {

		// 从缓存中获取图片
		if (imageCache.containsKey(imageUrl)) {

			SoftReference<Drawable> softReference = imageCache.get(imageUrl);

			// The garbage collector may clear a soft reference under memory pressure; a cleared
			// entry falls through to a fresh download.
			Drawable cachedImage = softReference.get();

			if (cachedImage != null) {

				return cachedImage;
			}
		}

		// 由子线程通过图片地址获取图片
		final Handler handler = new Handler() {

			// Runs on the thread that called loadDrawable, because the Handler was built there.
			// message.obj is null when loading failed, so callbacks must accept null.
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageView, imageUrl);
			}
		};

		executorService.submit(new Runnable() {

			@Override
			public void run() {

				Drawable bitmapDrawable = null;

				try {

					// 获取图片
					bitmapDrawable = new ImageUtil().getDrawableFromUrl(imageUrl);

					// Only successful loads are cached, so a failed URL is fetched again on the
					// next call.
					if (bitmapDrawable != null) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(bitmapDrawable));
					}
				} catch (Exception e) {

					e.printStackTrace();

					// Any exception becomes a null result, which is still delivered to the
					// callback.
					bitmapDrawable = null;
				}

				try {

					Message message = handler.obtainMessage(0, bitmapDrawable);
					handler.sendMessage(message);

				} catch (Exception e) {

					// If the result cannot be posted, the executor this loader holds is shut down,
					// and later submissions to it are rejected.
					executorService.shutdown();
				}
			}
		});

		// 如果没有在缓存中找到图片。则在回调处理中加载
		return null;
	}

	/**
	 * 
	 * 加载有圆角的图片
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param imageView
	 *            需要显示图片的ImageView控件
	 * @param pixels
	 *            圆角的弧度
	 * @param imageCallback
	 *            回调接口
	 * @return 直接加载已经下载并缓存过的图片
	 */
	public Drawable loadDrawableForRoundAndBorder(final String imageUrl, final ImageView imageView, final int pixels, final ImageCallback imageCallback) {

		// 从缓存中获取图片
		if (imageCacheForRound.containsKey(imageUrl)) {

			// This cache is keyed by URL alone, so a later call with a different pixels value gets
			// whichever rounded version was cached first.
			SoftReference<Drawable> softReference = imageCacheForRound.get(imageUrl);

			Drawable cachedImage = softReference.get();

			if (cachedImage != null) {

				return cachedImage;
			}
		}

		// 由子线程通过图片地址下载图片
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageView, imageUrl);
			}
		};

		executorService.submit(new Runnable() {

			@Override
			public void run() {

				Drawable roundDrawable = null;

				try {

					// 获取圆角图片
					roundDrawable = new ImageUtil().geRoundDrawableFromUrl(imageUrl, pixels);

					if (roundDrawable != null) {
						imageCacheForRound.put(imageUrl, new SoftReference<Drawable>(roundDrawable));
					}
				} catch (Exception e) {

					e.printStackTrace();

					roundDrawable = null;
				}

				try {

					Message message = handler.obtainMessage(0, roundDrawable);

					handler.sendMessage(message);

				} catch (Exception e) {

					executorService.shutdown();
				}
			}
		});

		// 如果没有在缓存中找到圆角图片。则在回调处理中加载
		return null;
	}

	/**
	 * 
	 * 加载成功后的回调接口
	 * 
	 */
	public interface ImageCallback {

		/**
		 * imageDrawable may be null. imageUrl carries back the URL or file path given to the load
		 * call, so one callback can serve several loads.
		 */
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * 
	 * 从本地文件加载图片
	 * 
	 */
	public void loadDrawableFromLocal(final String filePath, final ImageView imageView, final ImageCallback imageCallback) {

		// 由子线程从本地文件读取图片
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageView, filePath);
			}
		};

		executorService.submit(new Runnable() {

			@Override
			public void run() {

				Drawable bitmapDrawable = null;

				try {

					File wantedFile = new FileUtil().getFile(filePath);

					// A missing file leaves the result null without raising an error.
					if (wantedFile.exists()) {

						bitmapDrawable = Drawable.createFromPath(wantedFile.getAbsolutePath());
					}

				} catch (Exception e) {

					e.printStackTrace();

					bitmapDrawable = null;
				}

				try {

					Message message = handler.obtainMessage(0, bitmapDrawable);

					handler.sendMessage(message);

				} catch (Exception e) {

					executorService.shutdown();
				}
			}
		});
	}
}
