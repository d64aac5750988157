/*
 * Draws the large level gauge: a background bitmap scaled into a square around a centre point,
 * with a level disc on top whose shape and rotation follow the y and z tilt values. onMeasure
 * fixes the centre, the radius and the bitmap's target square. setYZValue and setValue store the
 * latest tilt and degree text, and onDraw paints the bitmap and then calls drawCircle. drawCircle
 * fills a plain circle when both tilts are zero; otherwise it draws a rotated half disc under an
 * oval that flattens as tilt grows. Callers must invalidate after setting values.
 */
package com.qualevio.luxmeter.ui.gradienter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxMathUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

/**
 * 电子水平仪
 */
public class LuxGradienterView extends View {
    private Rect shaderSrcRect;
    private Rect shaderDestRect = new Rect();
    private Bitmap shaderBit;
    private int width;
    private int levelCircleRadius;
    private Canvas mCanvas;
    RectF rectf = new RectF();
    RectF arcRectf = new RectF();
    /**
     * Tilt values truncated to whole degrees by setYZValue; when both are zero, drawCircle draws
     * the plain circle.
     */
    private int zVal = 0;
    private int yVal = 0;
    private int value = 0;
    /**
     * Rotation in degrees, applied about the centre before the half disc, oval and text are drawn.
     */
    public float angelShort = 0;
    private Paint whitePaint = new Paint();
    private Paint whiteFillPaint;
    private Paint grayPaint;
    private Rect mCenterTextRect;
    private Paint mCenterPaint;
    private Paint imgPaint = new Paint();
    private int outMargin;
    private int height;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setYZValue(float yVal, float zVal) {
        this.yVal = (int) yVal;
        this.zVal = (int) zVal;
        angelShort = LuxMathUtil.rotate(this.yVal, this.zVal);
    }

    public LuxGradienterView(Context context) {
        this(context, null);
    }

    public LuxGradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuxGradienterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(3);
        whitePaint.setColor(context.getResources().getColor(R.color.white));

        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xFF0B88E5);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xFF3FBCFE);

        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(LuxUiUtil.sp2px(context, 19));
        mCenterPaint.setColor(0xFFC10000);

        outMargin = LuxUiUtil.sp2px(context, 17);
        // Decoded once here; onDraw scales the whole bitmap, described by shaderSrcRect, into
        // shaderDestRect.
        shaderBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.gradienter_shader);
        shaderSrcRect = new Rect(0, 0, shaderBit.getWidth(), shaderBit.getHeight());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        canvas.drawBitmap(shaderBit, shaderSrcRect, shaderDestRect, imgPaint);
        drawCircle();
    }

    /**
     * Centre of the gauge, set in onMeasure and read by every drawing step.
     */
    int x0;
    int y0;

    private void drawCircle() {
        // Saved so the rotation below does not carry over into later draws on this canvas.
        mCanvas.save();
        if (zVal == 0 && yVal == 0) {
            rectf.set(x0 - levelCircleRadius, y0 - levelCircleRadius, x0 + levelCircleRadius, y0 + levelCircleRadius);
            mCanvas.drawOval(rectf, grayPaint);
            drawCenterText(value);
        } else {
            // zVal / Math.abs(zVal) is integer division that yields the sign, so the point sits
            // r*(1 - |z|/180) from the centre; with r = 300 and z = 60 that is 200.
            float x = (zVal != 0) ? x0 + zVal / Math.abs(zVal) * levelCircleRadius * (1 - (Math.abs(zVal) * 1.0f / 180)) : x0 - levelCircleRadius;
            float y = (yVal != 0) ? y0 + yVal / Math.abs(yVal) * levelCircleRadius * (1 - (Math.abs(yVal) * 1.0f / 180)) : y0 - levelCircleRadius;
            // The larger tilt sets the oval's half height. With z = 60 and y = 30 it is 200, so
            // the oval is 600 wide and 400 tall; a tilt of 180 flattens it to nothing.
            float ovalDistance = Math.abs((Math.abs(zVal) > Math.abs(yVal)) ? x0 - x : y0 - y);

            rectf.set(x0 - levelCircleRadius, y0 - ovalDistance, x0 + levelCircleRadius, y0 + ovalDistance);
            mCanvas.rotate(angelShort, x0, y0);
            arcRectf.set(x0 - levelCircleRadius + 2, y0 - levelCircleRadius + 2, x0 + levelCircleRadius - 2, y0 + levelCircleRadius - 2);
            // A sweep from 0 to 180 fills the lower half of the circle inset by 2 px in the
            // rotated frame, and the oval is then painted over it.
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
            drawCenterText(value);
        }

        mCanvas.restore();

    }


    private void drawCenterText(int degree) {
        String text = degree + "°";
        mCenterPaint.getTextBounds(text, 0, text.length(), mCenterTextRect);
        int textWidth = mCenterTextRect.width();
        int textHeight = mCenterTextRect.height();
        // The baseline sits half a text height above the centre. When called after drawCircle's
        // rotation, the text turns with the disc.
        mCanvas.drawText(text, x0 - textWidth / 2, y0 - textHeight / 2, mCenterPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        // Example: a width of 900 gives r = 300 and x0 = 450, and diffY = 300*4/3*189/448 = 168
        // when evaluated in integer steps from left to right.
        levelCircleRadius = width / 3;
        x0 = width / 2;
        //用于上移水平仪的源数据中间没有居中而导致的偏差
        int deviation = 189;
        int diffY = levelCircleRadius * 4 / 3 * deviation / 448;
        y0 = height / 2 - diffY;
        //画布大小的像素点
        shaderDestRect.set(x0 - levelCircleRadius - outMargin, y0 - levelCircleRadius - outMargin, x0 + levelCircleRadius + outMargin, y0 + levelCircleRadius + outMargin);
        setMeasuredDimension(width, height);
    }
}
