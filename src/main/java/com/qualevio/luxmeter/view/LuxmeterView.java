/*
 * Draws a round lux gauge: a center image, a scale image around it, labels 0, 900, 1800 and 2700
 * at the left, top, right and bottom, an arc starting from the left, and a pointer image rotated
 * about the center. lux becomes degrees as lux / 10, so a full turn spans 0 to 3600 and each label
 * sits a quarter turn from the last. onMeasure computes every destination rectangle from the
 * width, so it must run before onDraw. setLux only stores the value, so callers must invalidate to
 * redraw.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxmeterView extends View {
    private Paint mArcPaint, mPointPaint;
    private Canvas mCanvas;
    private int width, height;
    private int centerX, centerY;
    private int circleRadius;
    private int margin, textMargin;
    private RectF markDest, centerDest;
    private RectF pointDest;
    private Rect markSrc, centerSrc, pointSrc;
    private Paint imgPaint;
    private Bitmap markBit, centerBit, pointBit;
    private int viewSize;

    private int lux;

    public int getLux() {
        return lux;
    }

    public void setLux(int lux) {
        this.lux = lux;
    }

    public interface LuxmeterCallback {
        void refreshView(int lux);
    }
    public void setCallback(LuxmeterCallback callback) {
        this.callback = callback;
    }

    private LuxmeterCallback callback;

    public LuxmeterView(Context context) {
        super(context);
        initData(context);
    }

    public LuxmeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public LuxmeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    public LuxmeterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initData(context);
    }

    private void initData(Context context) {
        // margin is the gap between the center circle and the scale image's edge; textMargin is
        // the extra gap between the scale and each label.
        margin = LuxUiUtil.dp2px(context, 20);
        textMargin = LuxUiUtil.dp2px(context, 5);
        imgPaint = new Paint();

        // Each source rect covers the whole decoded bitmap, so drawBitmap scales the full image
        // into its destination rect.
        markBit = BitmapFactory.decodeResource(getResources(), R.drawable.lux_mark);
        markSrc = new Rect(0, 0, markBit.getWidth(), markBit.getHeight());

        centerBit = BitmapFactory.decodeResource(getResources(), R.drawable.lux_center);
        centerSrc = new Rect(0, 0, centerBit.getWidth(), centerBit.getHeight());

        pointBit = BitmapFactory.decodeResource(getResources(), R.drawable.lux_point);
        pointSrc = new Rect(0, 0, pointBit.getWidth(), pointBit.getHeight());

        mArcPaint = new Paint();
        mArcPaint.setColor(getResources().getColor(R.color.color_ff396e));// 设置画笔颜色
        mArcPaint.setStrokeWidth(3);// 设置画笔粗细
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND); // 画笔笔刷类型
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        mArcPaint.setAntiAlias(true);  //设置抗锯齿
        mArcPaint.setDither(true); //设置图像抖动处理


        mPointPaint = new Paint();
        mPointPaint.setColor(getResources().getColor(R.color.color_ff702e));// 设置画笔颜色
        mPointPaint.setStrokeWidth(9);// 设置画笔粗细
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeCap(Paint.Cap.ROUND); // 画笔笔刷类型
        mPointPaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_ff702e));
        textPaint.setTextSize(LuxUiUtil.sp2px(context, 13));
        textPaint.setAntiAlias(true);  //设置抗锯齿
        textPaint.setDither(true); //设置图像抖动处理

        // The labels never change, so their extents are measured once here; onDraw uses them to
        // center or offset each label.
        Rect rect = new Rect();
        textPaint.getTextBounds("0", 0, 1, rect);
        width0 = rect.width();
        height0 = rect.height();
        textPaint.getTextBounds("900", 0, 3, rect);
        width900 = rect.width();
        height900 = rect.height();
        textPaint.getTextBounds("1800", 0, 4, rect);
        width1800 = rect.width();
        height1800 = rect.height();
        textPaint.getTextBounds("2700", 0, 4, rect);
        width2700 = rect.width();
        height2700 = rect.height();
    }

    private int width0, height0, width900, height900, width1800, height1800, width2700, height2700;

    private TextPaint textPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(centerBit, centerSrc, centerDest, imgPaint);
        canvas.drawBitmap(markBit, markSrc, markDest, imgPaint);
        // A dot on the left edge of the center circle, the 0 mark where the arc begins.
        canvas.drawPoint(centerX - circleRadius, centerY, mPointPaint);
        // Starts at 180 degrees, the left, and sweeps clockwise by lux / 10 degrees in integer
        // division: lux 900 sweeps 90 degrees to the top, and lux 5 sweeps 0.
        canvas.drawArc(centerDest, 180, lux / 10, false, mArcPaint);

        // 0 ends left of the scale and 1800 starts right of it, both lowered by half their height
        // to sit level with centerY; 900 is centered above the scale, and 2700 is centered below
        // with its baseline lowered by its own height.
        canvas.drawText("0", centerX - circleRadius - margin - width0 - textMargin, centerY + height0 / 2, textPaint);
        canvas.drawText("1800", centerX + circleRadius + margin + textMargin, centerY + height1800 / 2, textPaint);
        canvas.drawText("900", centerX - width900 / 2, centerY - circleRadius - margin - textMargin, textPaint);
        canvas.drawText("2700", centerX - width2700 / 2, centerY + circleRadius + margin + height2700 + textMargin, textPaint);

        // save and restore keep the rotation to the pointer alone. pointDest sits on the circle's
        // left edge, so at lux 0 the pointer marks 0, and at lux 1800 it has turned 180 degrees to
        // the right.
        canvas.save();
        canvas.rotate(lux / 10, centerX, centerY);
        canvas.drawBitmap(pointBit, pointSrc, pointDest, mPointPaint);
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // Height is forced to the width and applied by setMeasuredDimension below, making the view
        // square whatever height the layout offers.
        height = width;
        centerX = width / 2;
        centerY = height / 2;
        // The center circle's radius is a third of the width: a width of 900 gives a 600 px
        // circle, leaving 150 px on each side for the scale margin and the labels.
        circleRadius = width / 3;
        viewSize = circleRadius * 2;
        centerDest = new RectF(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius,
                centerY + circleRadius);
        markDest = new RectF(centerX - circleRadius - margin, centerY - circleRadius - margin,
                centerX + circleRadius + margin, centerY + circleRadius + margin);
        // A square of side margin centered on the left edge of the center circle, the spot that
        // the rotation in onDraw carries around the dial.
        pointDest = new RectF(centerX - circleRadius - margin / 2, centerY - margin / 2,
                centerX - circleRadius + margin / 2, centerY + margin / 2);
        setMeasuredDimension(width, height);
    }


}
