/*
 * Manages one floating overlay view that is added through WindowManager and that the user can drag
 * around the screen. Subclasses inflate the view, set touchView, moveView and viewSize, then call
 * initParams. initParams builds top-left-anchored overlay params from x and y, attaches the drag
 * listener and adds moveView. Both listeners share the x, y, centre and params fields. Each move
 * shifts x and y by the raw finger delta, clamps them, pushes the position to the window and
 * reports the centre through doOnMove. A release at the exact press point counts as a tap. screenW
 * and screenH are static, so every instance shares the last measured display size.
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

public class BaseBean {
    Context context;
    Display display;
    WindowManager manager;
    LayoutInflater inflater;
    /**
     * Set once moveView has been removed, so any later remove call does nothing.
     */
    boolean haveRemove = false;
    /**
     * Width of the inflated view in pixels; half of it is added to the top-left x and y to give
     * the centre.
     */
    float viewSize;
    float x;
    float y;
    float centerX;
    float centerY;
    int statusHeight;
    View touchView;
    View moveView;
    WindowManager.LayoutParams params;
    /**
     * Raw screen coordinates of the last press, compared on release to tell a tap from a drag.
     */
    float downX;
    float downY;
    /**
     * Refreshed on each press and on each set call; a change seen at those points runs
     * setUpVirtualDisplay.
     */
    public static int screenW;
    public static int screenH;

    public BaseBean(Context context, LayoutInflater inflater, WindowManager manager, int x, int y){
        this.context = context;
        this.inflater = inflater;
        this.manager = manager;
        this.x = x;
        this.y = y;
        // Cached once here and added to centerY on every drag step and set call.
        statusHeight = LuxUiUtil.getStatusBarHeight(context);
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // The first measurement passes false, so it only records the size and never calls
        // setUpVirtualDisplay.
        getScreenWidthHeight(false);
    }

    /**
     * With check true and a size that differs from the stored one, such as 1080x1920 becoming
     * 1920x1080, setUpVirtualDisplay runs before the new size is stored, so the hook still sees
     * the old values.
     */
    private void getScreenWidthHeight(boolean check) {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if(check && (w != screenW || h != screenH)){
            setUpVirtualDisplay();
        }
        screenW = w;
        screenH = h;
    }

    /**
     * Hook run when a display size change is detected; empty here.
     */
    protected  void  setUpVirtualDisplay(){

    }

    /**
     * Needs touchView, moveView and viewSize set first; x and y are truncated to ints for the
     * window position.
     */
    protected void initParams(boolean isFocusable){
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = (int)x;
        params.y = (int)y;
        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // A non-focusable window does not take key input focus; when focusable, the flags keep
        // their default.
        if (!isFocusable){
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows in place of the
        // older system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The listener is registered before the view is added, so the first drag already works on
        // these params.
        regTouch(touchView, moveView);
        manager.addView(moveView,params);
    }

    /**
     * Receives the view centre after each drag step or set call.
     */
    public void doOnMove(float x, float y){}

    /**
     * Called when a press on the view wired by regTouch is released at exactly the press point.
     */
    public void doOnTouch(){}

    public void doOnTouchForSD(){}

    /**
     * Attaches only when both views are non-null. Each delta is taken from the previous event, not
     * from the press point, so the steps add up. For example, a press at (100,200) followed by a
     * move to (110,195) shifts x by +10 and y by -5.
     */
    protected void regTouch(final View touchView, final View moveView){
        if(touchView != null && moveView != null){
            touchView.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;
                private float lastY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = lastX = event.getRawX();
                            downY = lastY = event.getRawY();
                            // Re-measuring on each press picks up a rotation since the last drag
                            // before the clamping below uses screenW.
                            getScreenWidthHeight(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float disX = event.getRawX() - lastX;
                            float disY = event.getRawY() - lastY;
                            x += disX;
                            y += disY;
                            // x is held between -RADIUS and screenW, so the view can hang partly
                            // off either side. y only has a lower bound: RADIUS plus the
                            // status-bar height above the top.
                            if (x < -PathView.RADIUS) {
                                x = -PathView.RADIUS;
                            } else if (x > screenW) {
                                x = screenW;
                            }
                            if(y < -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext)){
                                y = -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext);
                            }
                            centerX = x + viewSize / 2;
                            // centerY adds the cached status-bar height; params.y does not.
                            centerY = y + viewSize / 2 + statusHeight;
                            params.x = (int) x;
                            params.y = (int) y;
                            manager.updateViewLayout(moveView, params);
                            // This event becomes the base for the next delta.
                            lastX = event.getRawX();
                            lastY = event.getRawY();

                            doOnMove(centerX, centerY);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Exact float equality means any movement, even one pixel, suppresses
                            // the tap.
                            if(event.getRawX() == downX && event.getRawY() == downY){
                                doOnTouch();
                            }
                            break;
                    }

                    // Returning true on the press keeps the following move and up events coming to
                    // this listener.
                    return true;
                }
            });
        }
    }

    /**
     * Same drag handling as regTouch, but a tap calls doOnTouchForSD. Registering both on
     * different touch views gives one overlay two separate tap actions.
     */
    protected void regTouchForSD(final View touchView, final View moveView){
        if(touchView != null && moveView != null){
            touchView.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;
                private float lastY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = lastX = event.getRawX();
                            downY = lastY = event.getRawY();
                            getScreenWidthHeight(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float disX = event.getRawX() - lastX;
                            float disY = event.getRawY() - lastY;
                            x += disX;
                            y += disY;
                            if (x < -PathView.RADIUS) {
                                x = -PathView.RADIUS;
                            } else if (x > screenW) {
                                x = screenW;
                            }
                            if(y < -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext)){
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
                        case MotionEvent.ACTION_UP:
                            if(event.getRawX() == downX && event.getRawY() == downY){
                                doOnTouchForSD();
                            }
                            break;
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Re-measures the display, then clamps x and y as a drag step does, moves the window and
     * reports the centre, all without a touch.
     */
    void set(){
        getScreenWidthHeight(true);
        if (x < -PathView.RADIUS) {
            x = -PathView.RADIUS;
        } else if (x > screenW) {
            x = screenW;
        }
        if(y < -PathView.RADIUS - LuxUiUtil.getStatusBarHeight(Myapp.mContext)){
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
     * Measures the default display through the application context rather than the stored display.
     */
    protected int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) Myapp.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        d.getMetrics(dm);
        return dm.widthPixels; // 以像素(px)为单位
    }
}
