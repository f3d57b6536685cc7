/*
 * Draws a bitmap scaled to fit inside the padding, dims everything outside a crop rectangle, and
 * lets the user drag the rectangle or resize it from its corners. The rectangle is kept in bitmap
 * pixels: updateDisplayRect derives the fit scale and placement, and cropRectOnView maps the
 * rectangle onto the screen for drawing and hit tests. Touch deltas are divided by that scale
 * before moveCrop or resizeCrop change the rectangle, and getCroppedImage cuts the same rectangle
 * out of the bitmap.
 */
package com.drarolia.metroshare.express.views.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪View: 显示图片和可拖动/缩放的裁剪框
 * 裁剪框以图片像素坐标保存;固定比例时为正方形
 */
public class CropImageView extends View {

	/** 裁剪框初始占图片短边的比例 */
	private static final float INITIAL_RATIO = 0.8f;

	private Bitmap mBitmap;
	private boolean mFixAspectRatio = false;

	/** 裁剪框(图片坐标) */
	private final RectF mCropRect = new RectF();
	/** 图片显示区域(View坐标) */
	private final RectF mDisplayRect = new RectF();
	/**
	 * View pixels per bitmap pixel, refreshed by updateDisplayRect on each draw and each
	 * touch-down; its initial 1 only matters before the first of those.
	 */
	private float mScale = 1f;

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSurroundPaint = new Paint();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private float mLastX, mLastY;
	/** 0 不处理 1 移动 2 左上 3 右上 4 左下 5 右下 */
	private int mTouchMode = 0;
	private float mHandleRadius;
	private float mMinCropSize;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
		mSurroundPaint.setColor(Color.argb(160, 0, 0, 0));
		mHandleRadius = 24 * density;
		mMinCropSize = 40 * density;
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		resetCropRect();
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		resetCropRect();
		invalidate();
	}

	/**
	 * 旋转图片(顺时针,角度)
	 */
	public void rotateImage(int degrees) {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		resetCropRect();
		invalidate();
	}

	/**
	 * @return 裁剪框内的图片
	 */
	public Bitmap getCroppedImage() {
		if (mBitmap == null) {
			return null;
		}
		Rect rect = new Rect();
		// createBitmap takes whole-pixel bounds, so the rectangle is rounded and then trimmed to
		// the bitmap; a result with no area returns the whole bitmap instead of a crop.
		mCropRect.round(rect);
		rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		if (rect.width() <= 0 || rect.height() <= 0) {
			return mBitmap;
		}
		return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
	}

	private void resetCropRect() {
		if (mBitmap == null) {
			mCropRect.setEmpty();
			return;
		}
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		float cw, ch;
		if (mFixAspectRatio) {
			cw = ch = Math.min(w, h) * INITIAL_RATIO;
		} else {
			cw = w * INITIAL_RATIO;
			ch = h * INITIAL_RATIO;
		}
		// Centres the rectangle: for a 1000x600 bitmap the square mode gives 480x480 at
		// (260,60)-(740,540), and the free mode gives 800x480 at (100,60)-(900,540).
		mCropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
	}

	private void updateDisplayRect() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			mDisplayRect.setEmpty();
			return;
		}
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Fits by the tighter axis: a 1000x600 bitmap in a 1080x1920 content area gets min(1.08,
		// 3.2) = 1.08, shows as 1080x648 and sits 636 px below the top padding.
		mScale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
		float dw = mBitmap.getWidth() * mScale;
		float dh = mBitmap.getHeight() * mScale;
		float left = getPaddingLeft() + (vw - dw) / 2;
		float top = getPaddingTop() + (vh - dh) / 2;
		mDisplayRect.set(left, top, left + dw, top + dh);
	}

	private RectF cropRectOnView() {
		return new RectF(mDisplayRect.left + mCropRect.left * mScale, mDisplayRect.top + mCropRect.top * mScale,
				mDisplayRect.left + mCropRect.right * mScale, mDisplayRect.top + mCropRect.bottom * mScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		updateDisplayRect();
		canvas.drawBitmap(mBitmap, null, mDisplayRect, mBitmapPaint);
		RectF crop = cropRectOnView();
		// Four bands cover the dimmed surround without overlap: full-width strips above and below
		// the crop, then left and right strips only between its top and bottom.
		canvas.drawRect(mDisplayRect.left, mDisplayRect.top, mDisplayRect.right, crop.top, mSurroundPaint);
		canvas.drawRect(mDisplayRect.left, crop.bottom, mDisplayRect.right, mDisplayRect.bottom, mSurroundPaint);
		canvas.drawRect(mDisplayRect.left, crop.top, crop.left, crop.bottom, mSurroundPaint);
		canvas.drawRect(crop.right, crop.top, mDisplayRect.right, crop.bottom, mSurroundPaint);
		canvas.drawRect(crop, mBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mScale <= 0) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				updateDisplayRect();
				RectF crop = cropRectOnView();
				mTouchMode = 0;
				// Corners are tested before the interior, so a touch near a corner resizes even
				// though it also lies inside the rectangle; where corner boxes overlap, the
				// earlier test wins.
				if (near(x, y, crop.left, crop.top)) {
					mTouchMode = 2;
				} else if (near(x, y, crop.right, crop.top)) {
					mTouchMode = 3;
				} else if (near(x, y, crop.left, crop.bottom)) {
					mTouchMode = 4;
				} else if (near(x, y, crop.right, crop.bottom)) {
					mTouchMode = 5;
				} else if (crop.contains(x, y)) {
					mTouchMode = 1;
				}
				mLastX = x;
				mLastY = y;
				return mTouchMode != 0;
			case MotionEvent.ACTION_MOVE:
				// Screen movement becomes bitmap movement: at mScale 0.5 a 20 px finger move
				// shifts the crop by 40 bitmap pixels.
				float dx = (x - mLastX) / mScale;
				float dy = (y - mLastY) / mScale;
				mLastX = x;
				mLastY = y;
				if (mTouchMode == 1) {
					moveCrop(dx, dy);
				} else if (mTouchMode > 1) {
					resizeCrop(dx, dy);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchMode = 0;
				return true;
		}
		return false;
	}

	private boolean near(float x, float y, float px, float py) {
		return Math.abs(x - px) <= mHandleRadius && Math.abs(y - py) <= mHandleRadius;
	}

	private void moveCrop(float dx, float dy) {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		// Each axis is clamped so the rectangle stops at the bitmap edge: with left at 50, a move
		// of -80 is cut to -50.
		dx = Math.max(-mCropRect.left, Math.min(w - mCropRect.right, dx));
		dy = Math.max(-mCropRect.top, Math.min(h - mCropRect.bottom, dy));
		mCropRect.offset(dx, dy);
	}

	private void resizeCrop(float dx, float dy) {
		float min = mMinCropSize / mScale;
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		boolean left = mTouchMode == 2 || mTouchMode == 4;
		boolean top = mTouchMode == 2 || mTouchMode == 3;
		if (mFixAspectRatio) {
			// 正方形: 取变化较大的方向
			float d = Math.abs(dx) > Math.abs(dy) ? (left ? -dx : dx) : (top ? -dy : dy);
			dx = left ? -d : d;
			dy = top ? -d : d;
		}
		RectF r = new RectF(mCropRect);
		if (left) {
			r.left += dx;
		} else {
			r.right += dx;
		}
		if (top) {
			r.top += dy;
		} else {
			r.bottom += dy;
		}
		// A step that would fall below the minimum size or pass the bitmap edge is dropped whole
		// rather than clamped, so the rectangle keeps its last valid bounds.
		if (r.width() < min || r.height() < min || r.left < 0 || r.top < 0 || r.right > w || r.bottom > h) {
			return;
		}
		mCropRect.set(r);
	}
}
