/*
 * A square bubble-level dial that always draws an outer ring and, when the tilt is nonzero, draws
 * a filled half-disc, a bubble oval and a degree label on top of it. setYZValue stores the two
 * tilt components and derives a rotation angle and a magnitude from them through LuxMathUtil.
 * onMeasure fixes the side length, centre and ring radius, and onDraw depends on those values.
 * onDraw turns the whole canvas a quarter turn counter-clockwise about the centre before drawing.
 * setYZValue does not call invalidate, so new values appear only on the next draw.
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

public class SmallGradienterView extends View {

    /**
     * Bounds of the bubble oval, reset on every draw so no rectangle is allocated inside onDraw.
     */
    RectF rectf = new RectF();

    /**
     * Bounds of the half-disc, inset 2px from the outer ring on every side.
     */
    RectF arcRectf = new RectF();

    /**
     * Tilt components truncated to int; when both are zero the dial shows only the ring.
     */
    private int zVal = 0;

    private int yVal = 0;

    /**
     * Magnitude shown as the centre text, computed from the untruncated floats and then truncated.
     */
    int value;

    /**
     * Degrees by which the half-disc, oval and text are rotated about the centre.
     */
    float angelShort;

    private int width;

    int x0;

    int y0;

    /**
     * Half the side minus 5px, so the 2px ring stroke stays inside the view.
     */
    private int levelCircleRadius;

    private Paint whitePaint = new Paint();

    private Paint whiteFillPaint;

    private Paint grayPaint;

    private Paint grayboardPaint;

    /**
     * Holds the canvas passed to onDraw; it is only meaningful while a draw is running.
     */
    private Canvas mCanvas;

    //中间数字
    private Paint mCenterPaint;

    private Rect mCenterTextRect;

    /**
     * The angle uses the int-truncated values, but the distance uses the original floats.
     */
    public void setYZValue(float yValue, float zValue) {
        yVal = (int) yValue;
        zVal = (int) zValue;
        angelShort = LuxMathUtil.rotate(yVal, zVal);
        value = (int) LuxMathUtil.distance(yValue, zValue);
    }

    public SmallGradienterView(Context context) {
        this(context, null);
    }

    public SmallGradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallGradienterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(2);
        whitePaint.setColor(context.getResources().getColor(R.color.white));


        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xff018dca);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xff80cbf6);

        grayboardPaint = new Paint();
        grayboardPaint.setStyle(Paint.Style.STROKE);
        grayboardPaint.setAntiAlias(true);
        grayboardPaint.setStrokeWidth(2);
        grayboardPaint.setColor(context.getResources().getColor(R.color.deepGray));

        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        // 19sp is converted to pixels so the label scales with the user's font size setting.
        mCenterPaint.setTextSize(LuxUiUtil.sp2px(context, 19));
        mCenterPaint.setColor(0xffc10000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        mCanvas.save();
        // Rotating by -90 about the centre turns the whole dial; restore undoes it so the canvas
        // state does not leak past this draw.
        mCanvas.rotate(-90, x0, y0);
        drawCircle();
        mCanvas.restore();
    }

    /**
     * draw the image
     */
    private void drawCircle() { // 绘制外圆和气泡
        mCanvas.save();
        mCanvas.drawCircle(x0, y0, levelCircleRadius, whitePaint);
        // With both components at zero, only the ring is drawn.
        if (zVal != 0 || yVal != 0) {

            // When a component is zero, its coordinate stays at the ring's left or top edge.
            float valX = x0 - levelCircleRadius;// zval 最坏情况
            float valY = y0 - levelCircleRadius;// yval 最坏情况
            if (zVal != 0) {
                // zVal / Math.abs(zVal) is integer division and gives ±1, so the offset is sign ×
                // radius × (1 − |z|/180). Example: radius 100, x0 105, z = 45 gives 105 + 100 ×
                // 0.75 = 180.
                valX = x0 + zVal / Math.abs(zVal) * levelCircleRadius * (1 - Math.abs(zVal) * 1.0f / 180);
            }
            if (yVal != 0) {
                valY = y0 + yVal / Math.abs(yVal) * levelCircleRadius * (1 - Math.abs(yVal) * 1.0f / 180);
            }

            float ovalDistance;
            // The larger component sets the oval's half-height, and ties go to y. Example: z = 45,
            // y = 10, radius 100 gives a half-height of 75, so the oval is 150px tall.
            if (Math.abs(zVal) > Math.abs(yVal)) {
                ovalDistance = Math.abs(x0 - valX);
            } else {
                ovalDistance = Math.abs(y0 - valY);
            }

            // The oval spans the full inset width and is twice ovalDistance tall, so it becomes a
            // flat line as the governing tilt approaches 180.
            rectf.set(x0 - levelCircleRadius+2,//left
                    y0 - ovalDistance,//top
                    x0 + levelCircleRadius-2,//right
                    y0 + ovalDistance //bottom
            );

            // This rotation applies to the arc, oval and text below and is undone by the restore
            // at the end of the method.
            mCanvas.rotate(angelShort, x0, y0);
            arcRectf.set(x0 - levelCircleRadius+2,//left
                    y0 - levelCircleRadius+2,//top
                    x0 + levelCircleRadius - 2,//right
                    y0 + levelCircleRadius - 2 //bottom
            );
            // With a sweep from 0 to 180 degrees and useCenter set, a filled half-disc is drawn
            // below the rotated horizontal axis. The oval is then filled and outlined over it.
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
            mCanvas.drawOval(rectf, grayboardPaint);

            // The text is drawn while the canvas is still rotated, so it turns with the bubble.
            drawCenterText(value);
        }
        mCanvas.restore();
    }

    private void drawCenterText(int value) {
        String centerText = value + "°";
        // Only the measured width is used; y0 serves as the baseline, so the digits sit just above
        // the centre.
        mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
        int centerTextWidth = mCenterTextRect.width();
        //文字水平居中
        mCanvas.drawText(centerText, x0 - (centerTextWidth / 2), y0,
                mCenterPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller spec size sets both sides. Example: 210 × 300 gives side 210, centre (105,
        // 105) and radius 100.
        width = Math.min(wSize, hSize); // 宽和高取最小值

        levelCircleRadius = width / 2 - 5;
        x0 = width / 2;
        y0 = x0;
        setMeasuredDimension(width, width); // 宽和高相等
    }
}
