/*
 * Shows a floating magnifier that shows the bitmap colour under the user's finger and reports each
 * sampled colour through a callback. startPickColor opens the popup at the start point, which is
 * the centre of the given size. getColorMode is then fed each touch event: it reads the pixel,
 * moves the popup and calls the callback on down and move, and closes the popup on up. The popup
 * and its image view are static, so every instance shares one popup, and pVLocation stores the
 * drawing view's window offset, read when the popup is first shown.
 */
package com.qualevio.luxmeter.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.DrawView;

public class PickColorPlugin {
    DrawView drawView;
    Context mContext;
    PickColorCallback callback;
    /**
     * Shared by every instance of this class; showPickColorPopWindow replaces them and
     * dismissPickColorPopWindow clears the popup.
     */
    private static ImageView iv;
    private static PopupWindow getColorPopWindow;
    private static int[] pVLocation = new int[2];
    int x;
    int y;
    int popSize;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public PickColorPlugin(Context context, PickColorCallback callback, DrawView drawView, int width, int height) {
        this.mContext = context;
        this.callback = callback;
        this.drawView = drawView;
        // The start point is the centre of the area; for example, 800 by 600 gives (400, 300).
        this.x = width / 2;
        this.y = height / 2;
        popSize = LuxUiUtil.dp2px(context, 120);
    }

    /**
     * 开始取色
     */
    public void startPickColor() {
        showPickColorPopWindow(mContext, drawView, x, y);
    }

    /**
     * 吸色
     */
    public void getColorMode(Bitmap mDrawBitmap, float viewX, float viewY,
                             float bitmapX, float bitmapY, int action) {
        // 边界防治
        if (bitmapX <= 0) {
            // Keeps the sample inside the bitmap so getPixel gets a valid index. Coordinates at or
            // below 0 become 1, and coordinates at or past the edge become width - 1 or height -
            // 1.
            bitmapX = 1;
        }
        if (bitmapX >= mDrawBitmap.getWidth()) {
            bitmapX = mDrawBitmap.getWidth() - 1;
        }
        if (bitmapY <= 0) {
            bitmapY = 1;
        }
        if (bitmapY >= mDrawBitmap.getHeight()) {
            bitmapY = mDrawBitmap.getHeight() - 1;
        }

        int color = mDrawBitmap.getPixel((int) bitmapX, (int) bitmapY);
        // The last view coordinates are stored so that getX and getY report where the finger last
        // was.
        x = (int) viewX;
        y = (int) viewY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                updatePickColorPopWindow(mContext, drawView, (int) viewX,
                        (int) viewY, color);
                if (callback != null) callback.pickColor(color);
                break;

            case MotionEvent.ACTION_MOVE:
                updatePickColorPopWindow(mContext, drawView, (int) viewX,
                        (int) viewY, color);
                if (callback != null) callback.pickColor(color);
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger only closes the popup and does not report a final colour.
                dismissPickColorPopWindow();
                break;
        }
    }

    /**
     * 显示图片色彩popupWindow
     */
    private void showPickColorPopWindow(Context context, DrawView paintView,
                                        int x, int y) {
        paintView.getLocationInWindow(pVLocation);
        View localView = LayoutInflater.from(context).inflate(
                R.layout.get_color_pop, null);
        iv = localView.findViewById(R.id.getcolor_color);
        // Closes any popup still on screen before the static field is replaced by a new one.
        dismissPickColorPopWindow();
        getColorPopWindow = new PopupWindow(localView, popSize,
                popSize, false);
        getColorPopWindow.setClippingEnabled(false);
        getColorPopWindow.setTouchable(false);
        // 弹框中点=x
        int getColorPopPointX = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
        // The popup's bottom centre lands on the touch point. With a 240 px popup, a touch at
        // (500, 800) and the view at (0, 100) in the window, it is placed at (380, 660).
        int getColorPopPointY = y - getColorPopWindow.getHeight() + pVLocation[1];

        getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, getColorPopPointX, getColorPopPointY);
    }

    /**
     * 更新图片色彩popupWindow
     */
    private void updatePickColorPopWindow(Context context, DrawView paintView,
                                          int x, int y, int color) {
        if (getColorPopWindow != null) {
            int getColorPopPointX = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
            int getColorPopPointY = y - getColorPopWindow.getHeight() + pVLocation[1];
            // The colour is applied as a tint on the popup's image before the popup is moved or
            // shown again.
            iv.setColorFilter(color);
            if (getColorPopWindow.isShowing()) {
                // Passing -1 for width and height keeps the popup's current size and moves only
                // its position.
                getColorPopWindow.update(getColorPopPointX, getColorPopPointY, -1, -1);
            } else {
                getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, getColorPopPointX, getColorPopPointY);
            }
        } else {
            showPickColorPopWindow(context, paintView, x, y);
        }
    }

    /**
     * 隐藏图片色彩popupWindow
     */
    public void dismissPickColorPopWindow() {
        if (getColorPopWindow != null && getColorPopWindow.isShowing()) {
            getColorPopWindow.dismiss();
            // The popup is set to null only after a dismiss, so the next update goes through
            // showPickColorPopWindow and builds a new popup.
            getColorPopWindow = null;
        }
    }


    public interface PickColorCallback {
        public void pickColor(int color);
    }
}
