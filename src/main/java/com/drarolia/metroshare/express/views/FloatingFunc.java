/*
 * Shows one view as a full-screen system overlay, centred and not focusable, and removes it again.
 * The view and window manager are static, so show first closes any view already shown. close
 * prints and ignores removal errors and always clears the stored view.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏系统悬浮提示(到站提醒、下线通知等),需要悬浮窗权限
 */
public class FloatingFunc {

    private static View floatingView;
    private static WindowManager windowManager;

    /**
     * 显示悬浮提示,已显示时替换为新的View
     */
    public static void show(Context context, View view) {
        close(context);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The overlay window type depends on the API level: TYPE_APPLICATION_OVERLAY from Android
        // O on, TYPE_PHONE before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key events and the keyboard go to the window underneath even though
        // the overlay covers the screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        floatingView = view;
        windowManager.addView(floatingView, params);
    }

    /**
     * 关闭悬浮提示
     */
    public static void close(Context context) {
        if (floatingView != null && windowManager != null) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        floatingView = null;
    }
}
