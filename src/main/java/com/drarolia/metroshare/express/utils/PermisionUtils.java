/*
 * Asks the user for runtime permissions on behalf of an Activity. Each verify method checks the
 * current grant state with ActivityCompat and, if something is missing, starts a request whose
 * outcome arrives later in the activity's permission-result callback, tagged with one of the
 * request codes below. The methods return at once without waiting for the answer, so a caller must
 * not assume the permission is held right after calling them.
 */
package com.drarolia.metroshare.express.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermisionUtils {
    /**
     * These codes are private, so the result callback can only recognise them by their numeric
     * values 1, 2, 3 and 100.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1; //请求访问外部存储卡读写
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2; //请求访问粗略位置
    private static final int PERMISSIONS_CAMERA = 3; //请求开启相机
    private static final int JPUSH_READ_PHONE_STATE = 100;


    /**
     * Only write access is checked below, but read access is requested along with it.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * 判断是否有文件读写权限，如果没有就去请求
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
        // This check runs independently of the first one, so a single call can start both
        // requests.
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {

            // This set also includes coarse location, which the condition above does not check.
            String[] jPermissions = new String[]{
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            ActivityCompat.requestPermissions(activity,
                    jPermissions,
                    JPUSH_READ_PHONE_STATE);
        }
    }


    /**
     * 判断是否有定位权限 ,没有就请求
     */
    public static void verifyLocationPermissions(Activity activity) {
        // If either location permission is missing, both are requested together under code 2.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        }

    }


    /**
     * 判断是否有相机权限，没有就请求
     */
    public static void verifyCameraPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_CAMERA);
        }
    }
}
