/*
 * Turns two-finger touch events into zoom and pan steps applied to a shared Matrix, then redraws
 * the drawing view. A second finger going down records both positions, their spacing and their
 * midpoint. Each later move compares against these stored values to decide whether the fingers
 * pinched, which gives a scale ratio, and whether they moved the same way on each axis, which
 * gives a translation. Every move then writes the new positions back, so each step is measured
 * from the one before.
 */
package com.qualevio.luxmeter.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.qualevio.luxmeter.util.LuxMathUtil;
import com.qualevio.luxmeter.view.LuxBaseDrawView;

public class ScalePlugin {
    private Matrix matrix;
    private LuxBaseDrawView drawView;

    public ScalePlugin(LuxBaseDrawView drawView, Matrix matrix) {
        this.drawView = drawView;
        this.matrix = matrix;
    }

    public float x0;
    public float x1;
    public float y0;
    public float y1;

    /**
     * Spacing at the last applied zoom; it changes only when a zoom step is taken.
     */
    float oldDist = 1;

    PointF mid = new PointF();

    public float scale = 1;
    float tranX = 0;
    float tranY = 0;
    int xTranCount = 0;
    int yTranCount = 0;

    /**
     * The move branch reads pointers 0 and 1, so it depends on the two-finger state recorded on
     * ACTION_POINTER_DOWN.
     */
    public void scaleMode(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                drawView.isRateMode = true;
                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);
                oldDist = LuxMathUtil.spacing(event);
                LuxMathUtil.midPoint(mid, event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float tempX0 = event.getX(0);
                float tempY0 = event.getY(0);
                float tempX1 = event.getX(1);
                float tempY1 = event.getY(1);

                // 移动触摸点 判断是缩放还是滑动
                // 现在的触摸点距离-上次变换后触摸点的距离
                double distanceChange = LuxMathUtil.distance(tempX0, tempY0, tempX1, tempY1)
                        - LuxMathUtil.distance(x0, y0, x1, y1);
                // Below a 4 px change in finger distance the step is treated as a pure pan and the
                // scale is 1. oldDist then stays as it was, so the next ratio covers all the
                // change since the last zoom. For example, a spacing going from 200 to 220 gives a
                // scale of 1.1.
                if (Math.abs(distanceChange) > 4) {
                    // 缩放
                    // 现在点距离
                    float tempDist = LuxMathUtil.spacing(event);
                    scale = tempDist / oldDist;
                    oldDist = tempDist;
                } else {
                    scale = 1;
                }

                // A positive product means both fingers moved the same way on this axis. Opposite
                // moves, as in a pinch, give a pan of 0.
                if ((tempX0 - x0) * (tempX1 - x1) > 0) {
                    // 同向移动才算平移
                    float tempTranX = (tempX0 + tempX1) / 2;
                    if (tempTranX > mid.x) {
                        // The pan is the shift of the midpoint since the last move, so it can be
                        // negative. The count goes up or down with the direction of that shift.
                        tranX = tempTranX - mid.x;
                        xTranCount++;
                    } else {
                        tranX = tempTranX - mid.x;
                        xTranCount--;
                    }
                    mid.x = tempTranX;
                } else {
                    tranX = 0;
                }
                if ((tempY0 - y0) * (tempY1 - y1) > 0) {
                    // 同向移动才算平移
                    float tempTranY = (tempY0 + tempY1) / 2;
                    if (tempTranY > mid.y) {
                        tranY = tempTranY - mid.y;
                        yTranCount++;
                    } else {
                        tranY = tempTranY - mid.y;
                        yTranCount--;
                    }
                    mid.y = tempTranY;
                } else {
                    tranY = 0;
                }
                // 保存值用于比较
                x0 = tempX0;
                x1 = tempX1;
                y0 = tempY0;
                y1 = tempY1;

                // mapRadius(1) gives the matrix's current zoom as the radius of a unit circle.
                // Zooming out stops at 0.1 or below and zooming in stops at 800 or above, while
                // zooming back the other way is still allowed.
                if (!(matrix.mapRadius(1) <= 0.1 && (scale < 1))
                        && !(matrix.mapRadius(1) >= 800 && (scale > 1))) {
                    // The zoom is centred on the midpoint that was just moved to the fingers' new
                    // position. The pan is applied after it.
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                matrix.postTranslate(tranX, tranY);
                drawView.invalidate();
                break;
            }
        }
    }
}
