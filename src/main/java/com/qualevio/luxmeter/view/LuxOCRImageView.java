/*
 * Shows one bitmap fitted and centered inside a view of a given size, lets the user drag it with
 * one finger, and hands multi-finger gestures to a scale plugin. The drag code and the plugin both
 * post changes to the same matrix, and onDraw applies that matrix to the canvas before drawing the
 * bitmap, so every pan and zoom accumulates in screen space. The fit is recomputed from the
 * bitmap's own size whenever a new image is set.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.plugin.LuxPickColorPlugin;
import com.qualevio.luxmeter.plugin.LuxScalePlugin;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxOCRImageView extends LuxBaseDrawView implements LuxPickColorPlugin.PickColorCallback {

    public Canvas mDrawCanvas;
    public Bitmap mDrawBitmap;
    /**
     * These start as the screen size and are replaced by the bitmap's dimensions in getBWH before
     * the fit is computed.
     */
    public int bw = Myapp.getmSWidth(), bh = Myapp.getmSHeight();
    public Matrix matrix = new Matrix();
    public int mWidth, mHeight;
    public Paint mPaint;
    private float startX, startY;
    private float moveX, moveY;

    public boolean isRateMode = false;

    /**
     * A zero or negative width or height makes the view a square as wide as the screen. A missing
     * or unusable bitmap is replaced by a blank one of the view's size.
     */
    public LuxOCRImageView(Context context, int mWidth, int mHeight, Bitmap drawBitmap) {
        super(context);
        if (mWidth > 0 && mHeight > 0) {
            this.mWidth = mWidth;
            this.mHeight = mHeight;
        } else {
            this.mWidth = Myapp.getmSWidth();
            this.mHeight = this.mWidth;
        }

        if (LuxUiUtil.isBitmapNotNull(drawBitmap)) {
            this.mDrawBitmap = drawBitmap;
        } else {
            this.mDrawBitmap = LuxUiUtil.createBitmap(this.mWidth, this.mHeight);
        }

        common(context);
        initPlugin();

    }

    private LuxScalePlugin scalePlugin;

    private void initPlugin() {
        // The plugin gets this same matrix instance, so its zoom and the drag translations combine
        // in one transform.
        scalePlugin = new LuxScalePlugin(this, matrix);
    }

    float scale=1.0f;
    /**
     * Fits the bitmap inside the view, keeps its aspect ratio and centers it. Example: a 1000x500
     * bitmap (ratio 2) in an 800x800 view (ratio 1) fits by width, so scale is 0.8, the drawn
     * height is 400 and ty is (800-400)/2 = 200, with tx 0.
     */
    private void initScaleTran() {
        float bitmapRatio = bw * 1.0f / bh;
        float viewRatio = mWidth * 1.0f / mHeight;

        // The reset drops any earlier drag or zoom, so a newly set image starts from the fitted
        // position.
        matrix.reset();

        float newBw, newBh;
        if (bitmapRatio > viewRatio) {
            //使用宽比较
            float ratioW = mWidth;
            newBw = ratioW;
            newBh = bh * ratioW / bw;
            scale = ratioW / bw;
        } else {
            //使用高比较
            float ratioH = mHeight;
            newBh = ratioH;
            newBw = bw * ratioH / bh;
            scale = ratioH / bh;
        }

        //等比缩放
        matrix.postScale(scale, scale);
        float tx = (mWidth - newBw) / 2;
        float ty = (mHeight - newBh) / 2;

        matrix.postTranslate(tx, ty);
        float[] origin = new float[2];
        matrix.mapPoints(origin);
    }

    private void common(Context context) {

        // The bitmap size must be read first because initScaleTran divides by bw and bh.
        getBWH();

        initScaleTran();

        createPaint();

        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);

    }

    private void getBWH() {

        if (mDrawBitmap != null) {
            bw = mDrawBitmap.getWidth();
            bh = mDrawBitmap.getHeight();
        } else {
            bw = Myapp.getmSWidth();
            bh = Myapp.getmSHeight();
        }
    }

    private void createPaint() {
        mPaint = initPaint();
    }

    private Paint initPaint() {
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        return paint;
    }


    public void setImgToCanvas(Bitmap bitmap) {
        // The previous bitmap is cleared before its reference is replaced, and the view then keeps
        // using the bitmap passed in.
        LuxUiUtil.clearBmp(mDrawBitmap);
        mDrawBitmap = bitmap;
        getBWH();
        initScaleTran();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gray fill comes before setMatrix, so it covers the whole view and not only the
        // transformed bitmap area.
        canvas.drawColor(0xFFAAAAAA);

        canvas.setMatrix(matrix);

        if (LuxUiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }

    }



    /* One finger drags the image, more fingers scale it */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A one-pointer event still goes to drawMode while isRateMode is left set from a pinch.
        if (event.getPointerCount() == 1) {

                /* In draw mode */
            drawMode(event, event.getX(), event.getY());

        } else {

                /* In scale mode */
            isRateMode = true;
            scalePlugin.scaleMode(event);
        }


        return true;
    }


    private boolean drawMode(MotionEvent event, float x, float y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new first finger ends the pinch state, so dragging works again.
                if (isRateMode) {
                    isRateMode = false;
                }
                touch_start(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored after a pinch until the next ACTION_DOWN, so a finger left on
                // screen after zooming does not make the image jump from a stale start point.
                if (!isRateMode) {
                    touch_move(x, y);
                }
                break;


        }
        return true;
    }


    protected void touch_start(float x, float y) {
        startX = x;
        startY = y;
        invalidate();
    }

    protected void touch_move(float x, float y) {

        // Only the change since the previous event is applied, and then the start point moves
        // forward. A finger going from x 100 to 130 shifts the image 30 pixels right.
        moveX = x - startX;
        moveY = y - startY;
        startX = x;
        startY = y;
        matrix.postTranslate(moveX, moveY);

        invalidate();
    }

    @Override
    public void pickColor(int color) {

    }

    public void clear() {
        LuxUiUtil.clearBmp(mDrawBitmap);
    }
}
