package com.qualevio.luxmeter.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.qualevio.luxmeter.util.LuxMathUtil;
import com.qualevio.luxmeter.view.LuxBaseDrawView;

public class LuxScalePlugin {

    private LuxBaseDrawView drawView;
    float oldDist = 1f;
    PointF mid = new PointF();
    public float x0, y0, x1, y1;
    public float scale = 1;
    private Matrix matrix;
    float tranX = 0;
    float tranY = 0;

    int xTranCount = 0;
    int yTranCount = 0;

    public LuxScalePlugin(LuxBaseDrawView drawView, Matrix matrix) {
        this.drawView = drawView;
        this.matrix = matrix;
    }

    public void scaleMode(MotionEvent event) {
        float x00;
        float y00;
        float x11;
        float y11;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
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

                x00 = event.getX(0);
                y00 = event.getY(0);
                x11 = event.getX(1);
                y11 = event.getY(1);

                float dd1 = LuxMathUtil.distance(x00, y00, x11, y11);
                float dd2 = LuxMathUtil.distance(x0, y0, x1, y1);
                if (Math.abs(dd1 - dd2) > 4) {
                    float newDist = LuxMathUtil.spacing(event);
                    scale = newDist / oldDist;
                    oldDist = newDist;
                } else {
                    scale = 1;
                }
                if ((x00 - x0) * (x11 - x1) > 0) {
                    float w2 = (x00 + x11) / 2;
                    if (w2 > mid.x) {//right
                        tranX = w2 - mid.x;
                        xTranCount++;
                    } else {//left
                        tranX = w2 - mid.x;
                        xTranCount--;
                    }
                    mid.x = w2;
                } else {
                    tranX = 0;
                }
                if ((y00 - y0) * (y11 - y1) > 0f) {
                    float h2 = (y00 + y11) / 2;
                    if (h2 > mid.y) {//down
                        tranY = h2 - mid.y;
                        yTranCount++;
                    } else {//up
                        tranY = h2 - mid.y;
                        yTranCount--;
                    }
                    mid.y = h2;
                } else {
                    tranY = 0;
                }
                x0 = x00;
                x1 = x11;
                y0 = y00;
                y1 = y11;

                // no zooming out below 0.1 or zooming in beyond 800
                if ((!(matrix.mapRadius(1) <= 0.1) || !(scale < 1))
                        && (!(matrix.mapRadius(1) >= 800) || !(scale > 1))) {
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                matrix.postTranslate(tranX, tranY);
                drawView.invalidate();

                break;
        }
    }

}
