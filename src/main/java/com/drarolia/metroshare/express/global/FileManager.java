/*
 * Resolves the app's file directories and creates them on demand. The root is a folder named after
 * the package on external storage when that is mounted, otherwise the internal cache directory.
 * The temp, image-cache and file-cache getters each build a subfolder of the root and create it.
 * The singleton keeps the first context it is given.
 */
package com.drarolia.metroshare.express.global;

import android.content.Context;
import android.os.Environment;

import com.drarolia.metroshare.express.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * 文件管理器
 */
public class FileManager {

    private static FileManager fileStorageManager;

    private static final String FILES_CACHE = "files_cache";

    private static final String TAG = FileManager.class.getSimpleName();

    private static final String IMAGES_CACHE = "images_cache";

    private static final String TEMP = "temp";

    private Context context;

    private FileManager(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of FileManager class
     */
    public static synchronized FileManager getInstance(Context context) {
        if (fileStorageManager == null) {
            fileStorageManager = new FileManager(context);
        }
        return fileStorageManager;
    }

    /**
     * 获取文件根目录
     */
    public File getRootDirectory() {
        File rootDirectory = context.getCacheDir();
        // Storage state is checked on every call, so the root, and every subfolder built from it,
        // can switch between external and internal storage between calls.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDirectory = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        }
        createFileNotExists(rootDirectory);
        return rootDirectory;
    }

    /**
     * 获取文件暂存目录
     */
    public File getTempDirectory() {
        File tempDirectory = new File(getRootDirectory(), TEMP);
        createFileNotExists(tempDirectory);
        return tempDirectory;
    }

    /**
     * 获取图片缓存目录
     */
    public File getImagesCacheDirectory() {
        File imagesCacheDirectory = new File(getRootDirectory(), IMAGES_CACHE);
        createFileNotExists(imagesCacheDirectory);
        return imagesCacheDirectory;
    }

    /**
     * 获取文件缓存目录
     */
    public File getFilesCacheDirectory() {
        File filesCacheDirectory = new File(getRootDirectory(), FILES_CACHE);
        createFileNotExists(filesCacheDirectory);
        return filesCacheDirectory;
    }

    /**
     * Returns true only when the path exists or mkdirs creates it and both permission calls
     * succeed; a null path gives false. The getters ignore this result.
     */
    private boolean createFileNotExists(File filePath) {
        if (filePath != null) {
            boolean isExistsDirectory = filePath.exists() || filePath.mkdirs();
            if (!filePath.exists() && filePath.isFile()) {
                try {
                    isExistsDirectory = filePath.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "创建文件失败: " + e.getMessage(), e);
                    isExistsDirectory = false;
                }
            }
            // Non-short-circuit & makes setReadable and setWritable run even when creation failed.
            return isExistsDirectory & filePath.setReadable(true) & filePath.setWritable(true);
        }
        return false;
    }

}
