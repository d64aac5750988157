/*
 * Shows a small popup above a point on a drawing view, tinted with the colour of the bitmap pixel
 * under that point, and reports that colour to a callback. startPickColor opens the popup at the
 * stored point, which starts at the centre of the given width and height. Touch coordinates and a
 * MotionEvent action are then fed to getColorMode: on down and move it moves and recolours the
 * popup, and on up it closes it. The popup, its image view and the drawing view's window location
 * are static fields, so all instances share one popup.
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
import com.qualevio.luxmeter.view.LuxDrawView;

public class LuxPickColorPlugin {
    /**
     * Shared by every instance; dismissPickColorPopWindow sets it back to null after closing it,
     * which makes the next update build a fresh popup.
     */
    private static PopupWindow getColorPopWindow;
    Context mContext;
    PickColorCallback callback;
    LuxDrawView drawView;
    /**
     * Window offset of the drawing view, filled in each time a popup is created; updates reuse it
     * to turn view coordinates into window coordinates.
     */
    private static int[] pVLocation = new int[2];
    private static ImageView colorImage;
    /**
     * Last pick point in view coordinates; the constructor starts it at the centre, e.g. width
     * 1080 and height 1920 give 540, 960.
     */
    int x, y;
    int popSize;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public LuxPickColorPlugin(Context context, PickColorCallback callback, LuxDrawView drawView, int width, int height) {
        mContext = context;
        this.callback = callback;
        this.drawView = drawView;

        x = width / 2;
        y = height / 2;
        // The popup is a square of 120dp converted to pixels.
        popSize = LuxUiUtil.dp2px(context, 120);
    }

    public void startPickColor() {
        showPickColorPopWindow(mContext, drawView, x, y);
    }

    /**
     * x and y place the popup in view coordinates, while bitmapX and bitmapY pick the pixel in
     * bitmap coordinates. Actions other than down, up and move only store the point.
     */
    public void getColorMode(Bitmap bitmap, float x, float y, float bitmapX, float bitmapY, int mode) {
        // Keeps the sample point inside the bitmap so getPixel gets valid indices: at or below
        // zero becomes 1, and at or past the edge becomes the last index, e.g. bitmapX 500 on a
        // 500-wide bitmap becomes 499.
        if (bitmapX <= 0) {
            bitmapX = 1;
        }
        if (bitmapX >= bitmap.getWidth()) {
            bitmapX = bitmap.getWidth() - 1;
        }
        if (bitmapY <= 0) {
            bitmapY = 1;
        }
        if (bitmapY >= bitmap.getHeight()) {
            bitmapY = bitmap.getHeight() - 1;
        }
        int pixel = bitmap.getPixel((int) bitmapX, (int) bitmapY);

        this.x = (int) x;
        this.y = (int) y;

        switch (mode) {
            case MotionEvent.ACTION_DOWN:
                updatePickColorPopWindow(mContext, drawView, this.x, this.y, pixel);
                if (callback != null) {
                    callback.pickColor(pixel);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Dismissing nulls the shared popup, so the next down recreates it through
                // updatePickColorPopWindow.
                dismissPickColorPopWindow();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePickColorPopWindow(mContext, drawView, this.x, this.y, pixel);
                if (callback != null) {
                    callback.pickColor(pixel);
                }
                break;
        }
    }

    private void showPickColorPopWindow(Context context, LuxDrawView drawView, int x, int y) {
        drawView.getLocationInWindow(pVLocation);
        View view = LayoutInflater.from(context).inflate(R.layout.get_color_pop, null);
        colorImage = view.findViewById(R.id.getcolor_color);
        dismissPickColorPopWindow();// close any previous popup before creating a new one

        // Not focusable, not touchable so touches keep going to the drawing view, and unclipped so
        // it can reach past screen edges.
        getColorPopWindow = new PopupWindow(view, popSize, popSize, false);
        getColorPopWindow.setClippingEnabled(false);
        getColorPopWindow.setTouchable(false);
        // Centres the popup horizontally on the point with its bottom edge at the point, e.g. x
        // 300, popSize 360 and view left 0 give 120.
        int getColorPopPointX = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
        int getColorPopPointY = y - getColorPopWindow.getHeight() + pVLocation[1];
        getColorPopWindow.showAtLocation(drawView, Gravity.NO_GRAVITY, getColorPopPointX, getColorPopPointY);
    }

    private void updatePickColorPopWindow(Context context, LuxDrawView drawView, int x, int y, int pickedColor) {
        if (getColorPopWindow != null) {
            int getColorPopPointX = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
            int getColorPopPointY = y - getColorPopWindow.getHeight() + pVLocation[1];
            colorImage.setColorFilter(pickedColor);
            // The size arguments of -1 keep the popup's current width and height.
            if (getColorPopWindow.isShowing()) {
                getColorPopWindow.update(getColorPopPointX, getColorPopPointY, -1, -1);
            } else {
                getColorPopWindow.showAtLocation(drawView, Gravity.NO_GRAVITY, getColorPopPointX, getColorPopPointY);
            }
        } else {
            showPickColorPopWindow(context, drawView, x, y);
        }
    }

    public void dismissPickColorPopWindow() {
        // A popup that exists but is not showing keeps its reference.
        if (getColorPopWindow != null && getColorPopWindow.isShowing()) {
            getColorPopWindow.dismiss();
            getColorPopWindow = null;
        }

    }

    public interface PickColorCallback {
        void pickColor(int pickedColor);
    }
}
