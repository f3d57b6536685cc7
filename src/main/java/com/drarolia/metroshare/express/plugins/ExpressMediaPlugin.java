/*
 * Cordova plugin that handles image picking with upload, temp-file deletion and scan results. For
 * "imagePicker", execute checks the cached userID and hands off to executeImagePicker, which
 * builds an ImagePickerHelper whose listener uploads the cropped file in the background through
 * uploadimg. The activity result from the picker reaches the helper only through onActivityResult,
 * so imagePickerHelper must be set by executeImagePicker first. Scan results, request code 1002,
 * are delivered to the static tmpCallbackContext, which is then cleared. "deleteTemporaryFile"
 * removes a file by name from the FileManager temp directory.
 */
package com.drarolia.metroshare.express.plugins;

import android.content.Intent;
import android.graphics.Bitmap;

import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.HttpHelper;
import com.drarolia.metroshare.express.cache.Cache;
import com.drarolia.metroshare.express.commom.ImagePickerHelper;
import com.drarolia.metroshare.express.global.FileManager;
import com.drarolia.metroshare.express.utils.DrawableUtils;
import com.drarolia.metroshare.express.utils.Log;
import com.drarolia.metroshare.express.utils.TransformUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体操作插件
 *
 * <p>包括拍照上传，删除临时文件，以及二维码扫描结果的回调处理。</p>
 */
public class ExpressMediaPlugin extends BasePlugin {

    private static final String TAG = ExpressMediaPlugin.class.getSimpleName();

    /**
     * Callback for request-code-1002 results; being static, it is shared by every instance of this
     * plugin, and onActivityResult nulls it after each such result.
     */
    private static CallbackContext tmpCallbackContext;

    /**
     * Replaced on each imagePicker call, so onActivityResult forwards to the helper of the latest
     * call only.
     */
    private ImagePickerHelper imagePickerHelper;

    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {

        if ("imagePicker".equals(action)) {
            // A missing or empty userID is reported through success, not error, with code 9999, so
            // the JavaScript side must inspect the code field.
            String userID = Cache.getLocalkey(cordova.getActivity().getApplicationContext(), "userID");
            if (userID == null || "".equals(userID)) {
                callbackContext.success("{\"code\":\"9999\",\"message\":\"您还未登录，请先登录\"}");
                return true;
            }

            executeImagePicker(data, callbackContext);
            return true;
        } else if ("deleteTemporaryFile".equals(action)) {
            // Deletion runs off the calling thread, and execute returns true before the callback
            // is answered.
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (data == null || data.length() < 1) {
                            callbackContext
                                    .error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                            return;
                        }

                        String url = data.getString(0);
                        if (url == null || url.equals("")) {
                            callbackContext
                                    .error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                            return;
                        }

                        String imgName = url;
                        if (imgName.contains("/")) {
                            imgName = imgName.substring(imgName.lastIndexOf("/") + 1);
                        }

                        File tmpDic =
                                FileManager.getInstance(cordova.getActivity()).getTempDirectory();
                        File f = new File(tmpDic, imgName);
                        if (f.exists() || f.isFile()) {
                            f.delete();
                        }
                        // Success is reported whether or not a file existed or was removed.
                        callbackContext.success();
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            return true;
        } else if ("scan".equals(action)) {

            // 扫码暂未实现
            return true;
        } else if ("generateQRCode".equals(action)) {

            // 生成二维码暂未实现
            return true;
        }

        // Any action other than the four above returns false.
        return false;
    }

    /**
     * Expects data[0] as the source category and an optional data[1] object whose fields become
     * upload info.
     */
    private void executeImagePicker(JSONArray data, final CallbackContext callbackContext)
            throws JSONException {
        if (data == null || data.length() < 1) {
            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
            return;
        }

        String category = data.getString(0);

        JSONObject options = null;
        if (data.length() >= 2) {
            // A second element that is not a JSON object throws JSONException out through execute.
            options = data.getJSONObject(1);
        }

        if (category == null || "".equals(category.trim())) {
            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
            return;
        }

        // Only a trimmed "1" selects the camera; "0", "2" or any other text opens the photo
        // library.
        ImagePickerHelper.OpenType type = ImagePickerHelper.OpenType.PHOTO_LIBRARY;

        // 0 - photo library
        // 1 - camera
        if ("1".equals(category.trim())) {
            type = ImagePickerHelper.OpenType.CAMERA;
        } else {
            type = ImagePickerHelper.OpenType.PHOTO_LIBRARY;
        }

        // The same map goes to startImagePicker and supplies obj_id and folder for the upload.
        final Map<String, Object> uploadinfo =
                options == null ? null : TransformUtils.transform2Map(options, false);

        imagePickerHelper = new ImagePickerHelper(cordova.getActivity(),
                new ImagePickerHelper.OnCropperListener() {

                    @Override
                    public void onFinish(final String filePath) {
                        Log.d(TAG, "***获取图片: " + filePath);

                        // Upload is moved off the listener's thread because it decodes the bitmap
                        // and sends a network request.
                        runInBackground(new Runnable() {

                            @Override
                            public void run() {
                                // userID is read again at upload time rather than reusing the
                                // value checked in execute.
                                String userid = Cache.getLocalkey(cordova.getActivity()
                                        .getApplicationContext(), "userID");
                                String token = Cache.getToken(cordova.getActivity()
                                        .getApplicationContext());
                                // Defaults apply per key: options {"folder":"face"} give obj_id ""
                                // and folder "face"; no options give "" and "temp".
                                String obj_id = uploadinfo == null || uploadinfo.get("obj_id") == null ? "" : (String) uploadinfo.get("obj_id");
                                String folder = uploadinfo == null || uploadinfo.get("folder") == null ? "temp" : (String) uploadinfo.get("folder");

                                // This failure goes through success with code 1, like a server
                                // reply, not through error.
                                if (filePath.equals("") || folder.equals("") || userid.equals("")) {
                                    callbackContext.success("{code:1,message:'上传图片失败'}");
                                    return;
                                }

                                String result =
                                        uploadimg(filePath, folder, obj_id, userid, token);
                                // The server reply string is passed to JavaScript unchanged.
                                callbackContext.success(result);

                            }
                        });
                    }

                    @Override
                    public void onFailure(RuntimeException error) {
                        // A null error falls back to a fixed message.
                        callbackContext.error(error == null ? "获取图片失败" : error.getMessage());
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only logs, so callbackContext gets no reply for a cancelled pick.
                        Log.d(TAG, "取消获取图片");
                    }
                });

        imagePickerHelper.startImagePicker(this, type, uploadinfo);
    }

    // 处理图片选择与二维码扫描的返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d(TAG, "onActivityResult() requestCode = " + requestCode + ", resultCode = "
                + resultCode);

        // The base class sees every result before the request codes are checked here.
        super.onActivityResult(requestCode, resultCode, intent);

        // If imagePickerHelper is null, codes 1000 and 1001 fall through and, not being 1002, are
        // ignored.
        if ((requestCode == 1000
                || requestCode == 1001)
                && imagePickerHelper != null) {
            imagePickerHelper.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        if (requestCode == 1002) {
            Log.d(TAG, "二维码扫描回调完成");

            if (intent != null) {

                // A "success" extra of true sends the "data" string to the callback; false or
                // absent takes the error branch.
                if (intent.getBooleanExtra("success", false)) {
                    // 存在返回数据
                    String qrcode = intent.getStringExtra("data");

                    if (tmpCallbackContext != null) tmpCallbackContext.success(qrcode);
                    Log.d(TAG, "二维码扫描结果: " + qrcode);
                } else {
                    // 出错
                    int code = intent.getIntExtra("code", 500);
                    String message = intent.getStringExtra("message");

                    if (tmpCallbackContext != null) {
                        try {
                            tmpCallbackContext.error(TransformUtils.jsonWithKeysAndValues("code",
                                    code, "message", message));
                        } catch (JSONException e) {
                            tmpCallbackContext.error(e.getMessage());
                        }
                    }
                    Log.d(TAG, "二维码扫描出错: code = " + code + ", message = " + message);
                }
            } else {

                // 取消扫描
                Log.d(TAG, "取消扫描");
            }

            // Cleared after every 1002 result, cancel included, so a later result cannot answer
            // the same callback twice.
            tmpCallbackContext = null;
        }
    }

    /**
     * Decodes the image with DrawableUtils using 600 and 800, re-encodes it as PNG and posts it as
     * multipart with userID, obj_id, folder, type "face" and _token. Any exception along the way
     * returns the code-1 failure string instead of throwing.
     */
    public String uploadimg(String filePath, String folder, String obj_id, String userid, String token) {

        String result_code = "{}";

        try {
            Bitmap face = DrawableUtils.getBitmapWithPath(filePath, 600, 800);

            InputStream ismg = getImageToView(face);

            // postData
            String url = "/api/uploadimage";
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put("userID", userid);
            postData.put("obj_id", obj_id);
            postData.put("folder", folder); //指定存储文件夹名称部分
            postData.put("type", "face");
            postData.put("_token", token);
            File f = new File(filePath);
            Map<String, InputStream> iss = new HashMap<String, InputStream>();
            // The part is named after the source file, such as "photo.jpg", even though its bytes
            // are PNG.
            iss.put(f.getName(), ismg);
            result_code = HttpHelper.getInstance().sendPostForMultipart(url, postData, iss);

            // Reached only when the post did not throw, so the flag is set only after an upload to
            // folder "face" completed.
            if (folder.equals("face")) {
                SystemConfig.tokenchange_checkout = true;
            }

        } catch (Exception e) {
            Log.e(TAG, "上传图片异常", e);
            result_code = "{code:1,message:'上传图片失败'}";
        }

        return result_code;
    }

    /**
     * Encodes the bitmap as PNG into memory and wraps the bytes in a stream; the quality value 100
     * has no effect for the lossless PNG format.
     */
    private InputStream getImageToView(Bitmap bmpa) {

        InputStream is = null;
        Bitmap bmp = bmpa;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

}
