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

    public PickColorPlugin(Context context, PickColorCallback backCall, DrawView dv, int width, int height) {
        this.mContext = context;
        this.callback = backCall;
        this.drawView = dv;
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
    public void getColorMode(Bitmap mDrawBitmap, float ox, float oy,
                             float tempx, float tempy, int action) {
        // 边界防治
        if (tempx <= 0) {
            tempx = 1;
        }
        if (tempx >= mDrawBitmap.getWidth()) {
            tempx = mDrawBitmap.getWidth() - 1;
        }
        if (tempy <= 0) {
            tempy = 1;
        }
        if (tempy >= mDrawBitmap.getHeight()) {
            tempy = mDrawBitmap.getHeight() - 1;
        }

        int color = mDrawBitmap.getPixel((int) tempx, (int) tempy);
        x = (int) ox;
        y = (int) oy;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                updatePickColorPopWindow(mContext, drawView, (int) ox,
                        (int) oy, color);
                if (callback != null) callback.pickColor(color);
                break;

            case MotionEvent.ACTION_MOVE:
                updatePickColorPopWindow(mContext, drawView, (int) ox,
                        (int) oy, color);
                if (callback != null) callback.pickColor(color);
                break;

            case MotionEvent.ACTION_UP:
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
        dismissPickColorPopWindow();
        getColorPopWindow = new PopupWindow(localView, popSize,
                popSize, false);
        getColorPopWindow.setClippingEnabled(false);
        getColorPopWindow.setTouchable(false);
        // 弹框中点=x
        int i = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
        int j = y - getColorPopWindow.getHeight() + pVLocation[1];

        getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, i, j);
    }

    /**
     * 更新图片色彩popupWindow
     */
    private void updatePickColorPopWindow(Context context, DrawView paintView,
                                          int x, int y, int color) {
        if (getColorPopWindow != null) {
            int i = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
            int j = y - getColorPopWindow.getHeight() + pVLocation[1];
            iv.setColorFilter(color);
            if (getColorPopWindow.isShowing()) {
                getColorPopWindow.update(i, j, -1, -1);
            } else {
                getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, i, j);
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
            getColorPopWindow = null;
        }
    }


    public interface PickColorCallback {
        public void pickColor(int color);
    }
}
