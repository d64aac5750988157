/*
 * Draws a level-style bubble: a background image behind a circle whose filled half-disc and oval
 * change shape with two tilt values, with the current angle in the center. The activity sets the
 * tilt with setYZValue and the angle with setValue, then invalidates the view. onMeasure derives
 * the circle center, radius and image bounds that onDraw uses.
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

public class GradienterView extends View {
    private Canvas mCanvas;
    private Paint imgPaint = new Paint();
    private Rect shaderDestRect = new Rect();
    private int height, width;
    private int levelCircleRadius;
    int x0;
    int y0;
    RectF rectf = new RectF();
    RectF arcRectf = new RectF();
    private int zVal = 0, yVal = 0, value = 0;
    /**
     * Canvas rotation in degrees about the circle center, recomputed from the truncated tilt
     * values in setYZValue.
     */
    public float angelShort = 0;
    private Paint whitePaint = new Paint();
    private Paint whiteFillPaint;
    private Paint grayPaint;

    private int outMargin;
    private Bitmap shaderBit;
    private Rect shaderSrcRect;
    private Paint mCenterPaint;
    private Rect mCenterTextRect;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setYZValue(float yValue, float zValue) {
        yVal = (int) yValue;
        zVal = (int) zValue;
        angelShort = LuxMathUtil.rotate(yVal, zVal);
    }

    public GradienterView(Context context) {
        this(context, null);
    }

    public GradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradienterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(3);
        whitePaint.setColor(context.getResources().getColor(R.color.white));
        whiteFillPaint=new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xff0b88e5);
        grayPaint=new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xff3fbcfe);
        mCenterTextRect=new Rect();
        mCenterPaint=new Paint();
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(LuxUiUtil.sp2px(context, 19));
        mCenterPaint.setColor(0xffc10000);
        outMargin = LuxUiUtil.sp2px(context, 17);
        shaderBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.gradienter_shader);
        shaderSrcRect = new Rect(0, 0, shaderBit.getWidth(), shaderBit.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawCircle and drawCenterText draw through this field, so they only work while onDraw is
        // running.
        mCanvas = canvas;
        canvas.drawBitmap(shaderBit, shaderSrcRect, shaderDestRect, imgPaint);
        drawCircle();
    }

    private void drawCircle() {
        mCanvas.save();
        if (zVal == 0 && yVal == 0) {//特殊值直接画整圆即可，不需要走一下计算过程
            rectf.set(x0 - levelCircleRadius, y0 - levelCircleRadius, x0 + levelCircleRadius, y0 + levelCircleRadius);
            mCanvas.drawOval(rectf,grayPaint);
            drawCenterText(value);
        } else {
            float valX = x0 - levelCircleRadius;
            float valY = y0 - levelCircleRadius;
            if (zVal != 0) {
                // zVal / |zVal| is integer division and gives ±1 for the side. The offset shrinks
                // linearly from the full radius at 0 to nothing at 180, so with a radius of 300 a
                // zVal of 90 gives valX = x0 + 150.
                valX = x0 + zVal / Math.abs(zVal) * levelCircleRadius * (1 - Math.abs(zVal) * 1.0f / 180);
            }
            if (yVal != 0) {
                valY = y0 + yVal / Math.abs(yVal) * levelCircleRadius * (1 - Math.abs(yVal) * 1.0f / 180);
            }
            float ovalDistance;
            // The oval's half-height is the offset on whichever axis tilts more, and ties use y.
            // At 90 with radius 300 it is 150, and at 180 the oval flattens to a line.
            if (Math.abs(zVal) > Math.abs(yVal))
                ovalDistance = Math.abs(x0 - valX);
            else
                ovalDistance = Math.abs(y0 - valY);
            rectf.set(x0 - levelCircleRadius, y0 - ovalDistance, x0 + levelCircleRadius, y0 + ovalDistance);
            // The rotation is applied before both shapes and undone by restore, so the half-disc
            // and the oval turn together about the center.
            mCanvas.rotate(angelShort, x0, y0);
            arcRectf.set(x0 - levelCircleRadius+2, y0 - levelCircleRadius+2, x0 + levelCircleRadius-2, y0 + levelCircleRadius-2);
            // Sweeping 0 to 180 degrees clockwise fills the lower half of a disc inset by 2 px;
            // the gray oval is then drawn over it.
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
            drawCenterText(value);
        }
        mCanvas.restore();
    }

    private void drawCenterText(int value) {
        String centerText = value + "°";
        mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
        int centerTextWidth=mCenterTextRect.width();
        int centerTextHeight=mCenterTextRect.height();
        // The text is centered horizontally, with its baseline half the text height above the
        // center point.
        mCanvas.drawText(centerText, x0-centerTextWidth/2, y0-centerTextHeight/2, mCenterPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // With width 900 and height 1600: radius 300, x0 450, bottomWidth 400, and bottomHeight
        // 400 × 189 / 448 = 168 after integer division, so y0 = 800 − 168 = 632.
        levelCircleRadius = width/3;
        x0 = width/2;
        int bottomWidth = levelCircleRadius * 4 / 3;
        int bottomHeight = bottomWidth * 189 / 448;
        y0 = height / 2 - bottomHeight;
        // The background image box is the circle's bounding square widened by outMargin on each
        // side.
        shaderDestRect.set(x0 - levelCircleRadius - outMargin, y0 - levelCircleRadius - outMargin, x0 + levelCircleRadius + outMargin, y0 + levelCircleRadius + outMargin);
        setMeasuredDimension(width, height);
    }
}
