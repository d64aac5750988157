/*
 * Turns two-finger gestures into zoom and pan on a Matrix supplied by the caller, then asks the
 * drawing view to redraw. A second pointer going down stores both finger positions, their spacing
 * and their midpoint, and sets the view's isRateMode flag. Each move compares the fingers with
 * those stored values, derives a scale factor and a translation, applies them to the matrix, and
 * stores the new positions as the baseline for the next move. The move branch reads pointer index
 * 1, so it expects a second pointer to be down.
 */
package com.qualevio.luxmeter.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.qualevio.luxmeter.util.LuxMathUtil;
import com.qualevio.luxmeter.view.LuxBaseDrawView;

public class LuxScalePlugin {

    private LuxBaseDrawView drawView;
    float oldDist = 1f;
    /**
     * Midpoint between the fingers: the pivot for scaling, shifted on each axis as the fingers
     * pan.
     */
    PointF mid = new PointF();
    /**
     * Finger positions from the previous event, compared with the current ones on each move.
     */
    public float x0, y0, x1, y1;
    public float scale = 1;
    private Matrix matrix;
    float tranX = 0;
    float tranY = 0;

    /**
     * Net count of pan steps (right or down minus left or up).
     */
    int xTranCount = 0;
    int yTranCount = 0;

    public LuxScalePlugin(LuxBaseDrawView drawView, Matrix matrix) {
        this.drawView = drawView;
        this.matrix = matrix;
    }

    public void scaleMode(MotionEvent event) {
        float tempX0;
        float tempY0;
        float tempX1;
        float tempY1;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A single finger going down does nothing here; only the second pointer starts a
            // gesture.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                drawView.isRateMode = true;
                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);
                oldDist = LuxMathUtil.spacing(event);
                LuxMathUtil.midPoint(mid, event);
                break;
            case MotionEvent.ACTION_MOVE:

                tempX0 = event.getX(0);
                tempY0 = event.getY(0);
                tempX1 = event.getX(1);
                tempY1 = event.getY(1);

                float newDistance = LuxMathUtil.distance(tempX0, tempY0, tempX1, tempY1);
                float lastDistance = LuxMathUtil.distance(x0, y0, x1, y1);
                // A 4-pixel dead zone stops jitter from zooming. Outside it the factor is the new
                // spacing over the spacing at the last zoom step, e.g. 220 over 200 gives 1.1, and
                // that spacing becomes the new reference.
                if (Math.abs(newDistance - lastDistance) > 4) {
                    float newDist = LuxMathUtil.spacing(event);
                    scale = newDist / oldDist;
                    oldDist = newDist;
                } else {
                    scale = 1;
                }
                // Pans only when both fingers moved the same way on this axis (the product of
                // their displacements is positive); a pinch moves them apart and gives no pan.
                // E.g. both move 10 right: the midpoint shifts 10, so tranX is 10.
                if ((tempX0 - x0) * (tempX1 - x1) > 0) {
                    float tempTranX = (tempX0 + tempX1) / 2;
                    if (tempTranX > mid.x) {//right
                        tranX = tempTranX - mid.x;
                        xTranCount++;
                    } else {//left
                        tranX = tempTranX - mid.x;
                        xTranCount--;
                    }
                    mid.x = tempTranX;
                } else {
                    tranX = 0;
                }
                if ((tempY0 - y0) * (tempY1 - y1) > 0f) {
                    float tempTranY = (tempY0 + tempY1) / 2;
                    if (tempTranY > mid.y) {//down
                        tranY = tempTranY - mid.y;
                        yTranCount++;
                    } else {//up
                        tranY = tempTranY - mid.y;
                        yTranCount--;
                    }
                    mid.y = tempTranY;
                } else {
                    tranY = 0;
                }
                x0 = tempX0;
                x1 = tempX1;
                y0 = tempY0;
                y1 = tempY1;

                // no zooming out below 0.1 or zooming in beyond 800
                if ((!(matrix.mapRadius(1) <= 0.1) || !(scale < 1))
                        && (!(matrix.mapRadius(1) >= 800) || !(scale > 1))) {
                    // Scaling about the finger midpoint keeps the point between the fingers fixed
                    // on screen.
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                // The translation is applied even when the scale limit skipped postScale.
                matrix.postTranslate(tranX, tranY);
                drawView.invalidate();

                break;
        }
    }

}
