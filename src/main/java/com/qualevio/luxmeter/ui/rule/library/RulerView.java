/*
 * Touch down and move become mark positions in millimetres through setMark. setMark checks them,
 * stores the value and its one-decimal text, tells the handler and redraws, and onDraw paints the
 * ticks and then the red mark. Orientation and scale are worked out again from the current size on
 * every draw and touch, so a stored mark keeps its millimetre value if the view is resized.
 */
package com.qualevio.luxmeter.ui.rule.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * 按屏幕真实密度绘制的毫米刻度尺，沿较长的一边画刻度（1毫米 = dpi/25.4 像素）。
 * 手指按下/拖动处为标记，读数通过RulerHandler.markText报告，越界/负数/参数错误通过RulerHandler.error报告。
 */
public class RulerView extends View {

    /** 横向、纵向每毫米的像素数 */
    private float mmPxX, mmPxY;
    /** 标记位置（毫米） */
    private float markMm = 0;
    private String markText = "";
    private RulerHandler rulerHandler;
    private Paint linePaint = new Paint(), markPaint = new Paint();

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // xdpi and ydpi can differ, so each axis gets its own scale; 420 dpi, for instance, gives
        // about 16.54 pixels per millimetre.
        mmPxX = dm.xdpi / 25.4f;
        mmPxY = dm.ydpi / 25.4f;

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(1);
        markPaint.setAntiAlias(true);
        markPaint.setColor(Color.RED);
        markPaint.setStrokeWidth(2);
    }

    public void setRulerHandler(RulerHandler rulerHandler) {
        this.rulerHandler = rulerHandler;
    }

    private boolean isHorizontal() {
        // A square view counts as horizontal.
        return getWidth() >= getHeight();
    }

    /** 沿刻度方向每毫米的像素数 */
    private float mmPx() {
        return isHorizontal() ? mmPxX : mmPxY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        boolean horizontal = isHorizontal();
        float mmPx = mmPx();
        // A zero scale would make the tick loop below never end, since i * 0 never exceeds the
        // length.
        if (mmPx <= 0) {
            return;
        }
        int length = horizontal ? getWidth() : getHeight();
        // Labels are 3 mm tall whatever the density.
        float textSize = 3 * mmPx;
        linePaint.setTextSize(textSize);
        markPaint.setTextSize(textSize);
        //刻度：每毫米短线，5毫米中线，每厘米长线加数字
        for (int i = 0; i * mmPx <= length; i++) {
            // With a length of 1080 px at 16.54 px/mm the loop runs i = 0 to 65, giving 66 ticks
            // with numbers 0 to 6 on the whole-centimetre ticks.
            float pos = i * mmPx;
            // Ticks are 8 mm long on each centimetre, 5 mm on each half centimetre and 3 mm
            // elsewhere.
            float tick = i % 10 == 0 ? 8 * mmPx : (i % 5 == 0 ? 5 * mmPx : 3 * mmPx);
            if (horizontal) {
                canvas.drawLine(pos, 0, pos, tick, linePaint);
                if (i % 10 == 0) {
                    // i / 10 is integer division, so the label is the number of whole centimetres.
                    canvas.drawText(String.valueOf(i / 10), pos + 1, tick + textSize, linePaint);
                }
            } else {
                canvas.drawLine(0, pos, tick, pos, linePaint);
                if (i % 10 == 0) {
                    canvas.drawText(String.valueOf(i / 10), tick + 1, pos + textSize, linePaint);
                }
            }
        }
        //标记线和读数
        float markPos = markMm * mmPx;
        // The mark line crosses the full view, and its label sits 1 mm past the line, to the right
        // when horizontal and above it when vertical.
        if (horizontal) {
            canvas.drawLine(markPos, 0, markPos, getHeight(), markPaint);
            canvas.drawText(markText, markPos + mmPx, getHeight() / 2, markPaint);
        } else {
            canvas.drawLine(0, markPos, getWidth(), markPos, markPaint);
            canvas.drawText(markText, getWidth() / 2, markPos - mmPx, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Consuming DOWN as well as MOVE keeps the MOVE events coming to this view.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float pos = isHorizontal() ? event.getX() : event.getY();
                // Pixels become millimetres here, e.g. x = 331 at 16.54 px/mm gives about 20.0 mm.
                setMark(pos / mmPx());
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 设置标记位置（毫米），不合法时报告错误且标记不变 */
    private void setMark(float mm) {
        // A zero scale turns the division in onTouchEvent into NaN or infinity, which is caught
        // here.
        if (Float.isNaN(mm) || Float.isInfinite(mm)) {
            error(RulerError.ERROR_AUTHOR);
            return;
        }
        // Negative values come from dragging left of or above the view.
        if (mm < 0) {
            error(RulerError.ERROR_NEGATIVE);
            return;
        }
        // Positions past the view's length along the ruler are rejected, so the mark always stays
        // on a drawn part.
        if (mm * mmPx() > (isHorizontal() ? getWidth() : getHeight())) {
            error(RulerError.ERROR_OVER);
            return;
        }
        markMm = mm;
        // Locale.US fixes a dot as the decimal mark, so 20.04 prints as "20.0 mm" in every locale.
        markText = String.format(Locale.US, "%.1f mm", mm);
        if (rulerHandler != null) {
            rulerHandler.markText(markText);
        }
        invalidate();
    }

    private void error(int type) {
        if (rulerHandler != null) {
            rulerHandler.error(new RulerError(type));
        }
    }
}
