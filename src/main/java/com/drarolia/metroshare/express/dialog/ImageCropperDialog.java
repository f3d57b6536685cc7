/*
 * Shows a crop view for a given bitmap with OK, cancel and rotate buttons and reports the outcome
 * to an ImageCropperListener. The layout is bound in the constructor, so the views exist before
 * show. OK takes the crop first and dismisses 100 ms later. Cancel and the back key call onCancel.
 * Every dismiss detaches the bitmap from the crop view.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.express.views.cropper.CropImageView;

/**
 * Dialog used to crop an image.
 */
public class ImageCropperDialog extends Dialog implements View.OnClickListener {

	private static final int ROTATE_BASE_VAL = 90;

	private static final String TAG = "ImageCropperDialog";
	private Context context;

	public interface ImageCropperListener {
		public void onFinish(Bitmap bitmap);
		public void onCancel();
	}

	private Bitmap bitmap = null;
	private CropImageView cropImageView = null;
	private ImageButton okBtn;
	private ImageButton cancelBtn;
	private ImageButton rotateBtn;
	private ImageCropperListener imageCropperListener = null;

	private boolean fixedAspectRatio = false;

	/**
	 * fixedAspectRatio goes to the crop view; listener may be null, since each callback is
	 * null-checked.
	 */
	public ImageCropperDialog(Context context, Bitmap bitmap, boolean fixedAspectRatio, ImageCropperListener listener) {
		super(context, R.style.ImageCropperDialog);
		this.context = context;
		this.bitmap = bitmap;

		this.fixedAspectRatio = fixedAspectRatio;

		this.imageCropperListener = listener;

		init();
	}

	/**
	 * Bound to the looper of the thread that builds the dialog, and used only to delay dismissal.
	 */
	private Handler handler = new Handler();

	private void init() {
		setContentView(R.layout.express_dialog_cropper);
		cropImageView = (CropImageView) findViewById(R.id.image_cropper_view);
		okBtn = (ImageButton)findViewById(R.id.image_cropper_ok_btn);
		cancelBtn = (ImageButton)findViewById(R.id.image_cropper_cancel_btn);
		rotateBtn = (ImageButton)findViewById(R.id.image_cropper_r90_btn);
		cropImageView.setFixedAspectRatio(fixedAspectRatio);
		cropImageView.setImageBitmap(bitmap);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		rotateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image_cropper_cancel_btn : {
				// Dismissal waits 100 ms, while the listener is told at once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 100);
				if(imageCropperListener != null){
					imageCropperListener.onCancel();
				}
				break;
			}
			case R.id.image_cropper_ok_btn : {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 100);
				// The crop is taken now, before the delayed dismiss clears the view's bitmap.
				Bitmap bitmap = cropImageView.getCroppedImage();
				if(imageCropperListener != null){
					imageCropperListener.onFinish(bitmap);
				}
				break;
			}
			case R.id.image_cropper_r90_btn : {
				// Each tap turns the image a further 90 degrees.
				cropImageView.rotateImage(ROTATE_BASE_VAL);
				break;
			}
		}
	}

	@Override
	public void dismiss() {
		if(cropImageView != null){
			// Removes the bitmap from the view before the window closes.
			cropImageView.setImageBitmap(null);
		}
		super.dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed after onCancel; other keys return false without calling the base
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(imageCropperListener != null){
				imageCropperListener.onCancel();
			}
			this.dismiss();
			return true;
		}
		return false;
	}
}
