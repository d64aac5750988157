/*
 * Draws a dial-style lux gauge: a background image filling the width, a pointer image rotated
 * about the center by lux / 10 degrees, a center cap over the pointer's pivot, and below the
 * center a caption, the lux number and a "lux" unit. setLux only stores the value, so callers must
 * invalidate to redraw, and onMeasure must set the destination rectangles before onDraw runs.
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

public class LuxmeterViewTable extends View {
    private TextPaint luxPaint;
    /**
     * Reused by onDraw to measure the lux number on every draw.
     */
    private Rect luxRect = new Rect();

    public LuxmeterViewTable(Context context) {
        super(context);
        common(context);
    }

    public LuxmeterViewTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public LuxmeterViewTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public LuxmeterViewTable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        common(context);
    }

    public int getLux() {
        return lux;
    }

    public void setLux(int lux) {
        this.lux = lux;
    }

    private int lux;
    private int margin5;
    private int margin;

    private void common(Context context) {
        // margin5 is the gap between the number and its unit, margin spaces the text lines below
        // the center, and centerSize is the side of the center cap.
        margin5 = LuxUiUtil.dp2px(context, 5);

        margin = LuxUiUtil.dp2px(context, 20);
        centerSize = LuxUiUtil.dp2px(context, 15);
        markBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.table_bg);
        markSrc = new Rect(0, 0, markBitmap.getWidth(), markBitmap.getHeight());

        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.table_pointer);
        pointerSrc = new Rect(0, 0, pointerBitmap.getWidth(), pointerBitmap.getHeight());

        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.table_center);
        centerSrc = new Rect(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());


        imgPaint = new Paint();
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_333));
        textPaint.setTextSize(LuxUiUtil.dp2px(context, 10));
        textPaint.setDither(true); //设置图像抖动处理
        textPaint.setAntiAlias(true);  //设置抗锯齿
        Rect currRect = new Rect();
        currStr = getResources().getString(R.string.str_lux_curr);
        // The caption is fixed, so its bounds are measured once; onDraw uses the width to center
        // it.
        textPaint.getTextBounds(currStr, 0, currStr.length(), currRect);
        currTextWidth = currRect.width();
        currTextHeight = currRect.height();

        luxPaint = new TextPaint();
        luxPaint.setColor(getResources().getColor(R.color.color_333));
        luxPaint.setTextSize(LuxUiUtil.dp2px(context, 20));
        luxPaint.setDither(true); //设置图像抖动处理
        luxPaint.setAntiAlias(true);  //设置抗锯齿
    }

    String currStr;

    private TextPaint textPaint;
    private int currTextWidth, currTextHeight;
    private RectF markDest, pointerDest, centerDest;
    private Rect markSrc, pointerSrc, centerSrc;
    private Paint imgPaint;
    private Bitmap markBitmap, pointerBitmap, centerBitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(markBitmap, markSrc, markDest, imgPaint);

        // save and restore keep the rotation to the pointer alone; lux 900 turns it 90 degrees
        // clockwise, from pointing left to pointing up.
        canvas.save();
        canvas.rotate(lux / 10, centerX, centerY);
        canvas.drawBitmap(pointerBitmap, pointerSrc, pointerDest, imgPaint);
        canvas.restore(); //不改变画布的状态

        // Drawn after the pointer so that the cap covers the pivot end.
        canvas.drawBitmap(centerBitmap, centerSrc, centerDest, imgPaint);
        canvas.drawText(currStr, centerX - currTextWidth / 2, centerY + margin, textPaint);

        // The number's width changes with its digit count, so it is measured on every draw; the
        // number is centered two margins below the center, and the unit starts margin5 past its
        // right edge.
        luxPaint.getTextBounds("" + lux, 0, ("" + lux).length(), luxRect);
        canvas.drawText("" + lux, centerX - luxRect.width() / 2, centerY + margin * 2, luxPaint);
        canvas.drawText("lux", centerX + luxRect.width() / 2 + margin5, centerY + margin * 2, textPaint);
    }

    private int circleRadius;
    private int width, height;
    private int centerX, centerY;

    private int centerSize;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // Geometry uses the width for both axes, treating the view as square; the measured height
        // itself is not changed here.
        height = width;
        centerX = width / 2;
        centerY = height / 2;
        // Half the width, so the background image spans the full width.
        circleRadius = width / 2;
        markDest = new RectF(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY
                + circleRadius);

        int pointerWidth = width / 3;
        // Pointer height keeps the bitmap's aspect ratio: a width of 300 gives pointerWidth 100,
        // and a 200 x 40 bitmap then gives 40 * 100 / 200 = 20.
        int pointerHeight = pointerBitmap.getHeight() * pointerWidth / pointerBitmap.getWidth();
        // The pointer's right edge is at centerX and it extends left, so at lux 0 it points left
        // and it rotates about its base end.
        pointerDest = new RectF(centerX - pointerWidth, centerY - pointerHeight / 2, centerX, centerY + pointerHeight / 2);

        centerDest = new RectF(centerX - centerSize / 2, centerY - centerSize / 2, centerX + centerSize / 2, centerY + centerSize / 2);

    }
}
