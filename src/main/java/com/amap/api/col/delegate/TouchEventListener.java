package com.amap.api.col.delegate;

import android.view.MotionEvent;

/**
 * 触摸事件回调接口
 * GestureController 通过此接口将手势识别结果回传给 MapTouchHandler
 */
public interface TouchEventListener {
    boolean handleSingleTap(MotionEvent e);
    void handleLongPress(MotionEvent e);
} // interface TouchEventListener
