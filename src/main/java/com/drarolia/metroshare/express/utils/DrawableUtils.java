/*
 * Bitmap helpers for writing PNG files, scaling, sampled decoding from a file, rounded corners,
 * overlaying one bitmap on another and converting to and from Base64. resetImageSize and the
 * percentage merge delegate to scaleImage. The merge overloads end in the coordinate version,
 * which draws onto a new ARGB_8888 bitmap the size of the bottom image. Errors in the file and
 * stream code are logged and reported as a null return.
 */
package com.drarolia.metroshare.express.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DrawableUtils {

	private static final String TAG = DrawableUtils.class.getSimpleName();

	/**
	 * 输出图片到指定目录
	 * @return 图片的路径
	 */
	@SuppressWarnings("resource")
	public static String outputPNGImage(Bitmap bitmap, File out) {
		ByteArrayOutputStream baos = null;
		// A null bitmap or target returns null before any file is touched.
		if (bitmap == null || out == null) {
			return null;
		}
		FileOutputStream fos = null;
		// A directory target gets a random UUID-named .png inside it; any other path is used as
		// the file itself.
		if (out.isDirectory()) {
			out = new File(out, UUID.randomUUID().toString() + ".png");
		}
		if(out.exists()){
			out.deleteOnExit();
		}
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			// compress 无效，因为png是无损压缩转换格式，压缩是针对JPG、JPEG等
			byte[] bytes = baos.toByteArray();
			// FileOutputStream truncates an existing file at out, so the PNG bytes replace its old
			// content.
			fos = new FileOutputStream(out);
			fos.write(bytes);
			fos.flush();
			fos.close();
			// Each stream is nulled after a successful close, so the finally block closes only the
			// streams an exception left open.
			fos = null;

			baos.close();
			baos = null;

			Log.e(TAG, out.getAbsolutePath());
			// The returned absolute path differs from the argument when a directory was passed.
			return out.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return null;
	}

	/**
	 * 设置最大矩形使得图片不大于最大矩形
	 */
	public static Bitmap resetImageSize(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return bitmap;
		}

		// A bitmap that already fits within maxSize on both sides is returned as is, not copied.
		if (bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize) {
			return bitmap;
		}

		// The scale comes from the longer side, so both sides end up at most maxSize. For example,
		// 2000x1000 with maxSize 500 gives 500/2000 = 0.25 and a 500x250 result. A square uses its
		// width, which equals its height.
		if (bitmap.getWidth() == bitmap.getHeight()) {
			// 如果宽等于高, 则等比例缩放
			return scaleImage(bitmap, maxSize * 1.0f / bitmap.getWidth());
		} else if (bitmap.getWidth() > bitmap.getHeight()) {
			// 如果宽大于高,则缩放宽到最大边界值
			return scaleImage(bitmap, maxSize * 1.0f / bitmap.getWidth());
		}

		// 如果高大于宽,则缩放高到最大边界值
		return scaleImage(bitmap, maxSize * 1.0f / bitmap.getHeight());
	}

	/**
	 * 缩放图片
	 */
	public static Bitmap scaleImage(Bitmap bitmap, float scale) {
		// The same factor on both axes keeps the aspect ratio, and the filter flag in createBitmap
		// smooths the resampled pixels.
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * 从指定路径加载图片
	 * @return 返回图片对象
	 */
	public static Bitmap getBitmapWithPath(String path, int reqWidth, int reqHeight) {
		Bitmap result;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads the image size into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int width = options.outWidth;
			int height = options.outHeight;

			int inSampleSize;
			float inSampleWidth = 1.0f;
			float inSampleHeight = 1.0f;

			// A side that already fits keeps a ratio of 1.0, so these ratios never ask for
			// enlargement.
			if (width > reqWidth) {
				// 如果宽越界
				inSampleWidth = width * 1.0f / reqWidth;
			}

			if (height > reqHeight) {
				// 如果高越界
				inSampleHeight = height * 1.0f / reqHeight;
			}
			// Takes the larger ratio, rounds it, then forces it even. For example, 3000x2000
			// against 1000x1000 gives ratios 3.0 and 2.0, which round to 3 and then drop to 2. A
			// ratio of 1.2 rounds to 1, drops to 0 and is reset to 1 below.
			inSampleSize = Math.round(inSampleWidth > inSampleHeight ? inSampleWidth : inSampleHeight);
			if (inSampleSize % 2 != 0) {
				inSampleSize--;
			}
			if (inSampleSize == 0) {
				inSampleSize = 1;
			}
			// New options leave inJustDecodeBounds false, so the second pass decodes pixels at the
			// chosen sample size.
			options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize; // 缩小的比例
			result = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			// Any exception yields null; an undecodable file also gives null from decodeFile
			// without throwing.
			result = null;
			Log.d(TAG, "从本地加载图片出错: "+path, e);
		}
		return result;
	}

	/**
	 * 获得圆角图片的方法
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int roundPixels) {
		if (bitmap == null) {
			return null;
		}
		// Draws an opaque rounded rectangle as a mask. SRC_IN then keeps source pixels only inside
		// the mask, so the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = roundPixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
		bitmap.recycle();
		return output;
	}

	/**
	 * 将两个图片合并为1个图片，顶层图片居中放置
	 * @param bottomBitmap 底层图片
	 * @param topBitmap  置于顶层的图片
	 * @return result返回的新图
	 */
	public static Bitmap merge(Bitmap bottomBitmap, Bitmap topBitmap){
		// A null argument makes the other one the result without creating a new bitmap; if both
		// are null, the result is null.
		if(bottomBitmap == null)
			return topBitmap;
		if(topBitmap == null)
			return bottomBitmap;
		int bottomW = bottomBitmap.getWidth();
		int bottomH = bottomBitmap.getHeight();
		int TopW = topBitmap.getWidth();
		int TopH = topBitmap.getHeight();
		// Centring offsets: a 100x100 bottom and a 40x20 top give left 30 and top 40. A top larger
		// than the bottom gets negative offsets and is clipped.
		return merge(bottomBitmap, topBitmap, (bottomW - TopW)/2, (bottomH - TopH)/2);
	}

	/**
	 * 将两个图片合并为1个图片
	 * @param bottomBitmap 底层图片
	 * @param topBitmap  置于顶层的图片
	 * @param percent 置于顶层的图片相对于底层图片的百分比
	 * @return result返回的新图
	 */
	public static Bitmap merge(Bitmap bottomBitmap, Bitmap topBitmap, float percent){
		if(bottomBitmap == null)
			return topBitmap;
		if(topBitmap == null)
			return bottomBitmap;
		int bottomW = bottomBitmap.getWidth();
		// The target top width is percent of the bottom width. For example, a 200-wide bottom with
		// 0.5 gives 100, so a 50-wide top is scaled by 2.0 and then centred by the two-argument
		// merge.
		int TopW = (int)(bottomW * percent);
		topBitmap = scaleImage(topBitmap, TopW*1.0f/topBitmap.getWidth());
		return merge(bottomBitmap, topBitmap);
	}

	/**
	 * 将两个图片合并为1个图片
	 * @param bottomBitmap 底层图片
	 * @param topBitmap  置于顶层的图片
	 * @param left 置于顶层的图片放置起始left坐标
	 * @param top 置于顶层的图片放置起始top坐标
	 * @return result返回的新图
	 */
	public static Bitmap merge(Bitmap bottomBitmap, Bitmap topBitmap, int left, int top){
		if(bottomBitmap == null)
			return topBitmap;
		if(topBitmap == null)
			return bottomBitmap;
		// The result has the bottom bitmap's size, so any part of the top image outside it is cut
		// off; neither input is recycled.
		Bitmap result = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888); // 生成由底层图片决定的底板
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bottomBitmap, 0, 0, null);
		canvas.drawBitmap(topBitmap, left, top, null);
		canvas.save();
		canvas.restore();
		return result;
	}

	/**
	 * 将Bitmap转换成Base64格式
	 * @return 编码后的字符串
	 */
	@SuppressWarnings("resource")
	public static String bitmap2Base64(Bitmap bitmap){
		if(bitmap != null){
			ByteArrayOutputStream baos = null;
			String result = null;
			try{
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
				// compress 无效，因为png是无损压缩转换格式，压缩是针对JPG、JPEG等
				byte[] bytes = baos.toByteArray();

				baos.flush();
				baos.close();
				baos = null;
				// Base64.DEFAULT puts line breaks in the output, and base642Bitmap decodes with
				// the same flag.
				result = Base64.encodeToString(bytes, Base64.DEFAULT);
			}catch(IOException e){
				Log.d(TAG, e.getMessage(), e);
				return null;
			}finally{
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						Log.d(TAG, e.getMessage(), e);
					}
				}
			}
			return result;
		}

		return null;
	}

	/**
	 * 将Base64格式转换成Bitmap
	 * @return 转换后的Bitmap
	 */
	public static Bitmap base642Bitmap(String base64Str){
		Bitmap result = null;
		if(base64Str != null){
			// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches
			// the caller. Bytes that are not an image make decodeByteArray return null.
			byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return result;
	}
}
