/*
 * Downloads one file by HTTP GET into a directory, on whatever thread runs it. The file is named
 * after the URL's last path segment. Progress is reported through the callback as start with the
 * content length, then fractional progress, then finish or error. When overwrite is false, an
 * existing file of that name is returned at once without any network access.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载固件文件
 */
class BSDownloadRequest implements Runnable {

    private static final String TAG = "BSDownloadRequest";
    /**
     * Used for both the connect and the read timeout, at 10 seconds each; a stalled read throws,
     * and the catch turns that into an error callback.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * 下载过程的回调接口
     */
    interface BSDownloadCallback {
        void onDownloadStart(int length);

        void onDownloadProgress(float progress);

        void onDownloadError();

        void onDownloadFinish(File file);
    }

    private String url;
    private String dir;
    private boolean overwrite;
    private BSDownloadCallback callback;

    /**
     * @param url       下载地址
     * @param dir       保存目录
     * @param overwrite 文件已存在时是否覆盖
     * @param callback  回调
     */
    BSDownloadRequest(String url, String dir, boolean overwrite, BSDownloadCallback callback) {
        this.url = url;
        this.dir = dir;
        this.overwrite = overwrite;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        try {
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                callback.onDownloadError();
                return;
            }
            // Takes the text after the last '/' and drops any query: a URL ending
            // "/fw/app.zip?v=2" gives "app.zip". A URL ending in '/' gives an empty name, which
            // falls back to "firmware.zip".
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            if (name.length() == 0) {
                name = "firmware.zip";
            }
            file = new File(folder, name);
            // Without overwrite, the existing file is reported as finished without checking its
            // content. With overwrite it is deleted before the request is made.
            if (file.exists()) {
                if (!overwrite) {
                    callback.onDownloadFinish(file);
                    return;
                }
                file.delete();
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "download failed--->" + conn.getResponseCode());
                callback.onDownloadError();
                return;
            }
            // getContentLength returns -1 when the length is unknown. onDownloadStart then
            // receives -1, and progress callbacks are skipped.
            int length = conn.getContentLength();
            callback.onDownloadStart(length);

            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int total = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
                if (length > 0) {
                    // Progress is a fraction from 0 to 1; for example, 2048 of 8192 bytes reports
                    // 0.25.
                    callback.onDownloadProgress((float) total / length);
                }
            }
            out.flush();
            // Closing here flushes the file completely before onDownloadFinish, and nulling the
            // reference keeps finally from closing it a second time.
            out.close();
            out = null;
            callback.onDownloadFinish(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one thrown from a callback, deletes the partly written file
            // before reporting the error.
            if (file != null && file.exists()) {
                file.delete();
            }
            callback.onDownloadError();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
