/*
 * Draws a compact, square level gauge. Here setYZValue both stores the tilt and computes the
 * degree text, so no separate setValue call is needed. onMeasure makes the view a square sized by
 * the smaller of its width and height specs, with the centre in the middle. onDraw turns the whole
 * canvas a quarter turn counter-clockwise about that centre and calls drawCircle. The outline
 * circle is always drawn, while the half disc, oval and degree text appear only when at least one
 * tilt value is non-zero.
 */
package com.qualevio.luxmeter.ui.gradienter;

import android.content.Context;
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
public class LuxSmallGradienterView extends View {
    private int width;
    private int levelCircleRadius;
    private Canvas mCanvas;
    RectF rectf = new RectF();
    RectF arcRectf = new RectF();
    private int zVal = 0;
    private int yVal = 0;
    int value;
    float angelShort;
    private Paint whitePaint = new Paint();
    private Paint whiteFillPaint;
    private Paint grayPaint;
    private Rect mCenterTextRect;
    private Paint mCenterPaint;
    private Paint grayboardPaint;

    public void setYZValue(float yVal, float zVal) {
        this.yVal = (int) yVal;
        this.zVal = (int) zVal;
        // Stores whole-degree tilts (12.9 becomes 12), but value is computed from the unrounded
        // arguments. Nothing here triggers a redraw.
        angelShort = LuxMathUtil.rotate(this.yVal, this.zVal);
        value = (int) LuxMathUtil.distance(yVal, zVal);
    }

    public LuxSmallGradienterView(Context context) {
        this(context, null);
    }

    public LuxSmallGradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuxSmallGradienterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(2);
        whitePaint.setColor(context.getResources().getColor(R.color.white));

        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xFF018DCA);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xFF80CBF6);

        grayboardPaint = new Paint();
        grayboardPaint.setStyle(Paint.Style.STROKE);
        grayboardPaint.setAntiAlias(true);
        grayboardPaint.setStrokeWidth(2);
        grayboardPaint.setColor(context.getResources().getColor(R.color.deepGray));

        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(LuxUiUtil.sp2px(context, 19));
        mCenterPaint.setColor(0xFFC10000);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        mCanvas.save();
        // -90 turns the whole drawing counter-clockwise, so everything lands a quarter turn away
        // from the frame set by angelShort alone.
        mCanvas.rotate(-90, x0, y0);
        drawCircle();
        mCanvas.restore();
    }

    int x0;
    int y0;

    private void drawCircle() {
        mCanvas.save();
        mCanvas.drawCircle(x0, y0, levelCircleRadius, whitePaint);
        // With both tilts at zero only the outline shows, and no degree text is drawn.
        if (zVal != 0 || yVal != 0) {
            // The integer sign trick works as in the large view: with r = 195 and z = 90, the
            // point lies 97.5 from the centre.
            float x = (zVal != 0) ? x0 + zVal / Math.abs(zVal) * levelCircleRadius * (1 - (Math.abs(zVal) * 1.0f / 180)) : x0 - levelCircleRadius;
            float y = (yVal != 0) ? y0 + yVal / Math.abs(yVal) * levelCircleRadius * (1 - (Math.abs(yVal) * 1.0f / 180)) : y0 - levelCircleRadius;

            float ovalDistance = Math.abs((Math.abs(zVal) > Math.abs(yVal)) ? x0 - x : y0 - y);

            // Inset by 2 px horizontally so the oval stays inside the outline stroke.
            rectf.set(x0 - levelCircleRadius + 2, y0 - ovalDistance, x0 + levelCircleRadius - 2, y0 + ovalDistance);
            mCanvas.rotate(angelShort, x0, y0);
            arcRectf.set(x0 - levelCircleRadius + 2, y0 - levelCircleRadius + 2, x0 + levelCircleRadius - 2, y0 + levelCircleRadius - 2);
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
            // A second pass outlines the filled oval with a 2 px stroke.
            mCanvas.drawOval(rectf, grayboardPaint);

            drawCenterText(value);
        }

        mCanvas.restore();

    }


    private void drawCenterText(int degree) {
        String text = degree + "°";
        mCenterPaint.getTextBounds(text, 0, text.length(), mCenterTextRect);
        int textWidth = mCenterTextRect.width();
        // The baseline sits at y0, so the text stands just above the centre.
        mCanvas.drawText(text, x0 - textWidth / 2, y0, mCenterPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: spec sizes of 600 by 400 give a 400 square, r = 195 and centre (200, 200). The
        // 5 px inset keeps the 2 px outline inside the view.
        width = Math.min(widthSize, heightSize);
        levelCircleRadius = width / 2 - 5;
        x0 = width / 2;
        y0 = x0;
        setMeasuredDimension(width, width);
    }
}
