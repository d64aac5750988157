/*
 * Base for floating windows that a WindowManager adds as overlays and that the user can drag. A
 * subclass sets moveView (the window content), touchView (the drag handle) and viewSize, then
 * calls initParams, which builds top-left layout params at x, y, attaches the drag listener and
 * adds the window. Dragging moves x and y, keeps them within limits, writes them into the params
 * and reports the view centre through doOnMove. A tap with no movement calls doOnTouch or
 * doOnTouchForSD. Screen size lives in static fields shared by all instances and is re-read on
 * each touch down, with setUpVirtualDisplay as the hook when it changes.
 */
package com.qualevio.luxmeter.screenpick;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxBaseBean {

    /**
     * Window top-left in screen pixels, kept as floats so small drag deltas add up before being
     * cast into params.
     */
    float x, y;
    WindowManager.LayoutParams params;
    float viewSize;
    Context context;
    LayoutInflater inflater;
    WindowManager manager;
    View moveView;
    /**
     * Static, written by every instance's constructor and touch-down; before any instance has been
     * constructed they are 0.
     */
    public static int screenW;
    public static int screenH;
    Display display;
    /**
     * Set after the first removal so the window is removed at most once.
     */
    boolean haveRemove = false;
    View touchView;
    /**
     * Centre of moveView, treating it as a square of side viewSize; after a drag or set() the
     * vertical value also includes the status bar height.
     */
    float centerX;
    float centerY;
    float downX;
    float downY;
    int statusHeight;

    public LuxBaseBean(Context context, LayoutInflater inflater, WindowManager manager, int x, int y) {
        this.context = context;
        this.inflater = inflater;
        this.manager = manager;
        this.x = x;
        this.y = y;
        statusHeight = LuxUiUtil.getStatusBarHeight(context);
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        getScreenWidthHeight(false);
    }

    /**
     * With check true, compares the fresh size with the stored one and calls the hook on a change,
     * such as 1080x1920 turning into 1920x1080 after rotation; the new size is stored either way.
     */
    private void getScreenWidthHeight(boolean check) { //得到当前屏幕的宽和高
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int newWidth = metrics.widthPixels;
        int newHeight = metrics.heightPixels;
        if (check) {
            if (newWidth != screenW || newHeight != screenH) {
                setUpVirtualDisplay();//仅在手机横竖屏幕后改变的
            }
        }
        screenW = newWidth;
        screenH = newHeight;
    }

    /**
     * Empty hook for subclasses that need to react to a screen size change.
     */
    protected void setUpVirtualDisplay() {

    }


    /**
     * Builds params and adds the window, so moveView, touchView and viewSize must already be set.
     * With focus false the window is not focusable and key input goes to the app beneath it.
     */
    protected void initParams(boolean focus) {
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = (int) x;
        params.y = (int) y;
        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!focus) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        regTouch(touchView, moveView);
        manager.addView(moveView, params);
    }

    protected void regTouch(View touchView, final View moveView) {
        // With no handle or no window content, no drag listener is attached.
        if (touchView == null || moveView == null) {
            return;
        }
        touchView.setOnTouchListener(new View.OnTouchListener() {

            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so later move and up events keep arriving;
                // pointer actions are not masked and go unhandled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        getScreenWidthHeight(true);

                        break;
                    case MotionEvent.ACTION_UP:
                        // Counts as a tap only if the finger lifts at exactly the raw down
                        // position; any movement counts as a drag.
                        if (event.getRawX() == downX && event.getRawY() == downY) {
                            doOnTouch();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        // Adds the movement since the last event, e.g. x 100 with a 30-pixel move
                        // right becomes 130. It then clamps: left to -RADIUS so the window can sit
                        // partly off screen, right to screenW, and top to -RADIUS minus the status
                        // bar; there is no bottom limit.
                        x += dx;
                        y += dy;
                        if (x < -PathView.RADIUS) {
                            x = -PathView.RADIUS;
                        } else if (x > screenW) {
                            x = screenW;
                        }
                        if (y < -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext)) {
                            y = -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext);
                        }
                        centerX = x + viewSize / 2;
                        centerY = y + viewSize / 2 + statusHeight;
                        params.x = (int) x;
                        params.y = (int) y;
                        manager.updateViewLayout(moveView, params);
                        // Resetting the reference point makes each move add only its own delta.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        doOnMove(centerX, centerY);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Same dragging as regTouch, but a tap calls doOnTouchForSD, so one window can have two
     * handles with different tap actions.
     */
    protected void regTouchForSD(View touchView, final View moveView) {
        if (touchView == null || moveView == null) {
            return;
        }
        touchView.setOnTouchListener(new View.OnTouchListener() {

            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        getScreenWidthHeight(true);

                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getRawX() == downX && event.getRawY() == downY) {
                            doOnTouchForSD();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        x += dx;
                        y += dy;
                        if (x < -PathView.RADIUS) {
                            x = -PathView.RADIUS;
                        } else if (x > screenW) {
                            x = screenW;
                        }
                        if (y < -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext)) {
                            y = -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext);
                        }
                        centerX = x + viewSize / 2;
                        centerY = y + viewSize / 2 + statusHeight;
                        params.x = (int) x;
                        params.y = (int) y;
                        manager.updateViewLayout(moveView, params);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        doOnMove(centerX, centerY);
                        break;
                }
                return true;
            }
        });
    }


    public void doOnTouch() {

    }

    public void doOnMove(float X, float Y) {

    }

    /**
     * Re-reads the screen size, re-applies the drag limits to the current position and moves the
     * window there. It needs params from initParams.
     */
    void set() {
        getScreenWidthHeight(true);
        if (x < -PathView.RADIUS) {
            x = -PathView.RADIUS;
        } else if (x > screenW) {
            x = screenW;
        }
        if (y < -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext)) {
            y = -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext);
        }
        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2 + statusHeight;
        params.x = (int) x;
        params.y = (int) y;
        manager.updateViewLayout(moveView, params);
        doOnMove(centerX, centerY);
    }

    public void removeView() {
        if (manager != null && moveView != null && !haveRemove) {
            manager.removeView(moveView);
            haveRemove = true;
        }
    }

    /**
     * Reads the metrics again from the application context on every call, unlike the cached
     * screenW.
     */
    protected int getWidth() {//每次都重新计算得到屏幕的大小
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) Myapp.mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }


    public void doOnTouchForSD() {

    }
}
