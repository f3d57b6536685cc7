/*
 * Lets an activity or a Cordova plugin get an image from the camera or the photo library,
 * optionally crop and resize it, and report a file path to a listener. startImagePicker stores the
 * options and launches an intent with request code 1000 (camera) or 1001 (library). The host must
 * pass the result to onActivityResult, which turns it into a path and calls ImagePickerListener.
 * With the OnCropperListener constructor, an internal listener chooses between the in-app crop
 * dialog and a direct resize; both end in a PNG in the temporary directory. The options and the
 * camera file are instance state set at launch and read at result time, so the result must reach
 * the same helper that launched the pick.
 */
package com.drarolia.metroshare.express.commom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.drarolia.metroshare.express.dialog.ImageCropperDialog;
import com.drarolia.metroshare.express.global.FileManager;
import com.drarolia.metroshare.express.utils.DrawableUtils;
import com.drarolia.metroshare.express.utils.Log;

import java.io.File;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;

public class ImagePickerHelper {
    private static final String TAG = ImagePickerHelper.class.getSimpleName();

    public static final String IMAGE_PICKER_OPTION_SIZE = "size";
    public static final String IMAGE_PICKER_OPTION_EDITABLE = "editable";
    /**
     * Used both for the camera capture file and for every resized PNG, all in the same temporary
     * directory, so each new output replaces the previous file.
     */
    public static final String CACHE_FILE_NAME = "tmp_express_image.png";// 缓存文件的文件名


    public static enum OpenType {
        CAMERA, PHOTO_LIBRARY
    }

    private Activity activity;
    private OpenType openType;
    private ImagePickerListener imagePickerListener = null;
    private OnCropperListener cropperListener = null;
    private Map<String, Object> options;

    /**
     * Set by openCamera and read when request 1000 returns; it stays null until a camera pick has
     * been started.
     */
    private File tmpCacheFile = null;// 临时缓存文件

    public ImagePickerHelper(Activity activity, ImagePickerListener imagePickerListener) {
        this.activity = activity;
        this.imagePickerListener = imagePickerListener;
    }

    /**
     * Turns the raw picker callback into the crop-or-resize flow. An editable option of Boolean
     * true opens the crop dialog. Otherwise the picked file goes to resizeImage, and its result
     * goes to cropperListener, with null reported as a failure.
     */
    public ImagePickerHelper(Activity activity, final OnCropperListener cropperListener) {
        this.activity = activity;
        this.cropperListener = cropperListener;
        imagePickerListener = new ImagePickerListener() {
            @Override
            public void onSuccess(String imgWithPath) {
                // The value must be a Boolean. A String such as "true" throws ClassCastException,
                // which onActivityResult catches and reports as onFailure.
                if (options != null && options.get(IMAGE_PICKER_OPTION_EDITABLE) != null && ((Boolean) options.get(IMAGE_PICKER_OPTION_EDITABLE))) {
                    cropImage(imgWithPath);
                } else {
                    String path = resizeImage(activity, imgWithPath, options);
                    if (path == null) {
                        if (cropperListener != null) {
                            cropperListener.onFailure(new RuntimeException("获取图片文件失败"));
                        }
                    } else {
                        if (cropperListener != null) {
                            cropperListener.onFinish(path);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (cropperListener != null) {
                    cropperListener.onFailure(new RuntimeException("获取图片文件失败"));
                }
            }
        };
    }

    public interface ImagePickerListener {
        public void onSuccess(String imgWithPath);

        public void onFailure();
    }

    public interface OnCropperListener {
        public void onFinish(String imgWithPath);

        public void onCancel();

        public void onFailure(RuntimeException e);
    }

    /**
     * Without a size option the original path is returned as is and no copy is made. With one, the
     * file is decoded and rewritten as a PNG, and an undecodable file yields null. For example,
     * options {size: 0} still re-encode the image, because the size check only skips the scaling.
     */
    private static String resizeImage(Context context, String imgWithPath, Map<String, Object> options) {
        String path = imgWithPath;
        if (options != null && options.get(IMAGE_PICKER_OPTION_SIZE) != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgWithPath);
            if (bitmap == null) {
                return null;
            }
            path = resizeImage(context, bitmap, options);
        }
        return path;
    }

    /**
     * Scales only when size parses to a positive int, then writes the bitmap as a PNG into the
     * temp directory and returns what outputPNGImage returns. The size is read through toString,
     * so Integer 300 or String "300" work, while Double 300.0 gives "300.0" and throws
     * NumberFormatException.
     */
    private static String resizeImage(Context context, Bitmap bitmap, Map<String, Object> options) {
        File file = new File(FileManager.getInstance(context).getTempDirectory(), CACHE_FILE_NAME);
        if (options != null && options.get(IMAGE_PICKER_OPTION_SIZE) != null) {
            int size = Integer.parseInt(options.get(IMAGE_PICKER_OPTION_SIZE).toString());
            if (size > 0) bitmap = DrawableUtils.resetImageSize(bitmap, size);
        }

        Log.d(TAG, "成功获取剪切后图片: width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
        return DrawableUtils.outputPNGImage(bitmap, file);
    }

    /**
     * Loads the picked file through DrawableUtils and shows the in-app crop dialog. The cropped
     * bitmap is resized with the same options as the non-editable path, and cancelling the dialog
     * is passed on as onCancel.
     */
    private void cropImage(String imgWithPath) {
        Bitmap bitmap = DrawableUtils.getBitmapWithPath(imgWithPath, 600, 800);
        if (bitmap == null) {
            if (cropperListener != null) {
                cropperListener.onFailure(new RuntimeException("保存图片文件失败"));
            }
            return;
        }

        ImageCropperDialog dialog = new ImageCropperDialog(activity, bitmap, true, new ImageCropperDialog.ImageCropperListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                Log.d(TAG, "成功获取剪切前图片: width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());

                String path = resizeImage(activity, bitmap, options);
                if (path == null) {
                    if (cropperListener != null) {
                        cropperListener.onFailure(new RuntimeException("保存图片文件失败"));
                    }
                } else {
                    if (cropperListener != null) {
                        cropperListener.onFinish(path);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (cropperListener != null) {
                    cropperListener.onCancel();
                }
            }
        });

        dialog.show();
    }

    /**
     * The host must call this with the results of the intents this helper launched. Request 1000
     * reads the file the camera wrote to tmpCacheFile, 1001 resolves the library URI to a path,
     * and 2 takes the bitmap returned by startPhotoZoom.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 选择图片或照相片,并且照片路径参数为空
            if (requestCode == 1000) {// 调用相机返回
                // A cancelled camera or library activity returns without calling any listener, so
                // a cropper listener gets neither onCancel nor onFailure.
                if (resultCode != Activity.RESULT_OK) return;
                try {
                    String imgWithPath = tmpCacheFile.getAbsolutePath();
                    if (imagePickerListener != null) imagePickerListener.onSuccess(imgWithPath);
                } catch (Exception e) {
                    Log.e(TAG, "打开图片出错", e);
                    if (imagePickerListener != null) imagePickerListener.onFailure();
                }
            } else if (requestCode == 1001) {// 调用相册返回
                if (resultCode != Activity.RESULT_OK) return;
                try {
                    String imgWithPath = parseUri2FilePath(data.getData());
                    if (imagePickerListener != null) imagePickerListener.onSuccess(imgWithPath);
                } catch (Exception e) {
                    Log.e(TAG, "获取照片信息出错:", e);
                    if (imagePickerListener != null) imagePickerListener.onFailure();
                }
            } else if (requestCode == 2) {    // 接收系统剪切后的图片信息
                // Only a missing Intent is checked here; the result code is not.
                if (data == null) return;
                try {
                    String imgWithPath = getImageToView(data);
                    if (imagePickerListener != null) imagePickerListener.onSuccess(imgWithPath);
                } catch (Exception e) {
                    Log.e(TAG, "获取照片信息出错:", e);
                    if (imagePickerListener != null) imagePickerListener.onFailure();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            if (imagePickerListener != null) imagePickerListener.onFailure();
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row. A null cursor or a URI without that
     * column throws, and the caller turns that into onFailure.
     */
    private String parseUri2FilePath(Uri data) {
        // 将content://media的URI转换为一个文件路径
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(data, proj, null, null, null);
        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String img_path = cursor.getString(index);
        cursor.close();
        Log.d("Infor", "img_url:" + img_path);
        return img_path;
    }

    /**
     * Launches the system crop activity with a 1:1 frame and 320x320 output. return-data makes the
     * cropped bitmap arrive in the result extras under "data", where getImageToView reads it for
     * request code 2. It always starts from the activity, never through a Cordova plugin.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // supportType 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // supportType 输出图片大小
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Returns an empty string rather than null when the result has no extras, and that value
     * reaches onSuccess unchanged.
     */
    private String getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = (Bitmap) extras.getParcelable("data");
            return resizeImage(activity, photo, options);
        }
        return "";
    }

    /**
     * 获取临时缓存目录
     */
    public static File cacheDir(Context context) {
        return FileManager.getInstance(context).getTempDirectory();
    }


    /**
     * Stores the options before launching, because they are read later when the result arrives; a
     * null openType falls through to the photo library.
     */
    public void startImagePicker(OpenType openType, Map<String, Object> options) {
        this.openType = openType;
        this.options = options;
        if (openType == OpenType.CAMERA) { // 启动相机
            openCamera(null);
        } else if (openType == OpenType.PHOTO_LIBRARY) { // 启动相册
            openPhotoLibrary(null);
        } else {
            openPhotoLibrary(null);
        }
    }

    /**
     * Same as the other overload, but launches through the plugin's cordova interface so that the
     * plugin receives the activity result.
     */
    public void startImagePicker(CordovaPlugin caller, OpenType openType, Map<String, Object> options) {
        this.openType = openType;
        this.options = options;
        if (openType == OpenType.CAMERA) { // 启动相机
            openCamera(caller);
        } else if (openType == OpenType.PHOTO_LIBRARY) { // 启动相册
            openPhotoLibrary(caller);
        } else {
            openPhotoLibrary(caller);
        }
    }


    private void openPhotoLibrary(CordovaPlugin caller) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");// 选择图片
        if (caller == null) {
            activity.startActivityForResult(intent, 1001);
        } else {
            caller.cordova.startActivityForResult(caller, intent, 1001);
        }
    }

    private void openCamera (CordovaPlugin caller) {
        String file_name = CACHE_FILE_NAME;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tmpCacheFile = new File(cacheDir(activity), file_name);
        // deleteOnExit only schedules removal for when the VM exits, so an existing file is not
        // removed here.
        if (tmpCacheFile.exists()) tmpCacheFile.deleteOnExit();
        // The camera writes the photo to tmpCacheFile through a content URI. getUriForFile throws
        // IllegalArgumentException unless a FileProvider with the authority packageName plus
        // ".fileprovider" covers that directory.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", tmpCacheFile));
        if (caller == null) {
            activity.startActivityForResult(intent, 1000);
        } else {
            caller.cordova.startActivityForResult(caller, intent, 1000);
        }
    }
}
