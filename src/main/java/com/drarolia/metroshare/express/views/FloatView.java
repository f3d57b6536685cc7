/*
 * Shows one draggable view in a system overlay window and turns taps on it into OnClickListener
 * calls. All state is static, so only one floating view exists at a time: showFloatView first
 * removes the current one, then builds window parameters and a touch listener that moves the
 * window during a drag. The click listener is static too and stays set across show and hide calls.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * 系统悬浮小窗(可拖动,点击回调OnClickListener),需要悬浮窗权限
 */
public class FloatView {

    private static WindowManager windowManager;
    private static View floatView;
    private static WindowManager.LayoutParams params;
    private static OnClickListener onClickListener;

    /**
     * 显示悬浮窗,已显示时替换为新的View
     */
    public static void showFloatView(Context context, View view) {
        hideFloatView();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input and the keyboard still go to the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        // Starts at the left edge, a quarter of the way down the screen; for example, y is 480 px
        // on a 1920 px tall display.
        params.y = context.getResources().getDisplayMetrics().heightPixels / 4;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downRawX, downRawY;
            private int startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        // A drag starts only after the finger passes the touch slop on either
                        // axis. Once moved is set, every later move follows the finger, even a
                        // small one.
                        if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            moved = true;
                            // The new position is the window position at touch down plus the
                            // finger's total travel; for example, a start y of 480 and dy of 120
                            // give y 600.
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            if (floatView != null) {
                                windowManager.updateViewLayout(floatView, params);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release without a drag counts as a tap.
                        if (!moved && onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                        break;
                }
                // Consuming every event stops the view's own click handling from running, so taps
                // reach only the static listener.
                return true;
            }
        });
        floatView = view;
        windowManager.addView(floatView, params);
    }

    /**
     * 关闭悬浮窗
     */
    public static void hideFloatView() {
        // Errors from removeView are printed and ignored, and floatView is cleared either way so
        // the next show starts fresh.
        if (floatView != null && windowManager != null) {
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        floatView = null;
    }

    public static void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public interface OnClickListener {
        public void onClick(View view);
    }
}
