/*
 * Plain geometry helpers for sensor and touch code: vector length, distance between points, angles
 * in degrees taken from atan2, and the spacing and midpoint of two fingers in a MotionEvent.
 */
package com.qualevio.luxmeter.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class LuxMathUtil {

    /**
     * 两个倾角合成的倾斜角度
     */
    public static float distance(float y, float z) {
        // Length of the (y, z) vector, e.g. y=3 and z=4 give 5.
        return (float) Math.sqrt(y * y + z * z);
    }

    /**
     * 两点间距离
     */
    public static float distance(float x0, float y0, float x1, float y1) {
        float x = x1 - x0;
        float y = y1 - y0;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 倾斜方向（角度），用于旋转水平仪的画布
     */
    public static float rotate(int y, int z) {
        // atan2(-z, y) in degrees, in the range -180 to 180; e.g. y=0 and z=-1 give atan2(1, 0) =
        // 90.
        return (float) Math.toDegrees(Math.atan2(-z, y));
    }

    /**
     * 点(x, y)相对中心(centerX, centerY)的角度
     */
    public static float rotation(float x, float y, float centerX, float centerY) {
        // Measured from the +x axis; screen y grows downward, so positive angles turn clockwise on
        // screen.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /**
     * 两指间距离
     */
    public static float spacing(MotionEvent event) {
        // Needs at least two pointers in the event, because indices 0 and 1 are read.
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * 两指中点
     */
    public static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
