/*
 * Turns raw MotionEvents into map gestures by feeding them to an Android GestureDetector whose
 * inner listener forwards taps, double taps, long presses, scrolls and flings to the public
 * AMapGestureListener, and sends long presses and confirmed single taps to the TouchEventListener
 * set through setTouchHandler. onTouchEvent first records the highest pointer count of the current
 * gesture and reports raw down and up positions, then hands the event to the detector. The owner
 * must call resetCounters at the start of each gesture, as MapTouchHandler does, because the
 * single-finger checks compare against that recorded count. The scrolling flag is shared by the
 * outer class and the listener to tell a double-tap drag from a plain double tap.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amap.api.maps.AMapGestureListener;

/**
 * 手势识别控制器
 * 负责识别单击、双击、长按、滑动和快速滑动等手势
 */
public final class GestureController {
    
    /**
     * Built with a main-looper Handler, so the detector's delayed callbacks (long press, confirmed
     * single tap) are posted to the main thread.
     */
    GestureDetector gestureDetector;
    /**
     * Optional app-level callback target; every forward to it is skipped while it is null.
     */
    public AMapGestureListener gestureListener;
    /**
     * Receives long presses and confirmed single taps; a null value simply drops those calls.
     */
    private TouchEventListener touchHandler;

    Context context;
    private boolean pinchActive = false;
    private int pressCount = 0;
    
    private int moveCount = 0;
    private int upCount = 0;
    private int downCount = 0;

    MapDelegate mapDelegate;

    /**
     * Highest pointer count seen since the last resetCounters; onTouchEvent only raises it, so a
     * gesture that ever had two fingers down stays multi-touch until the next reset, and long
     * press and single tap then do nothing.
     */
    private int maxPointerCount = 0;

    /**
     * Set by moves during a double tap's second press; cleared by onDown, by a finished long drag,
     * by a cancel, and as soon as a gesture has had two or more pointers.
     */
    private boolean scrolling = false;

    private boolean pointerUpSeen = false;

    private boolean tapAllowed = true;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public GestureController(MapDelegate mapDelegate, Context context) {
        this.context = context;
        this.mapDelegate = mapDelegate;
        final GestureListener listener = new GestureListener();
        // The same listener instance serves as both gesture and double-tap listener, so both
        // callback sets share its double-tap state.
        gestureDetector = new GestureDetector(this.context, listener, mainHandler);
        gestureDetector.setOnDoubleTapListener(listener);
    }

    /**
     * Only maxPointerCount is read elsewhere; zeroing it at each ACTION_DOWN makes the
     * single-finger tests refer to the current gesture only.
     */
    public final void resetCounters() {
        pressCount = 0;
        upCount = 0;
        moveCount = 0;
        downCount = 0;
        maxPointerCount = 0;
    }

    /**
     * 触摸事件处理入口
     * @param motionEvent 触摸事件
     * @return 是否已消费
     */
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (maxPointerCount < motionEvent.getPointerCount()) {
            maxPointerCount = motionEvent.getPointerCount();
        }
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            pointerUpSeen = false;
            tapAllowed = false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP && motionEvent.getPointerCount() > 0) {
            pointerUpSeen = true; // 双指手势标记
        }
        // A second finger turns a double-tap drag into a multi-touch gesture, so the drag flag is
        // dropped.
        if (scrolling && maxPointerCount >= 2) {
            scrolling = false;
        }
        try {
            final int[] loc = {0, 0};
            if (mapDelegate != null && mapDelegate.getView() != null) {
                mapDelegate.getView().getLocationOnScreen(loc);
            }
            if (gestureListener != null) {
                // Raw getAction() values are compared exactly, and coordinates are relative to the
                // view, not to the screen.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    gestureListener.onDown(motionEvent.getX(), motionEvent.getY());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    gestureListener.onUp(motionEvent.getX(), motionEvent.getY());
                }
            }
            // Any Throwable from the view lookup, the app callbacks or the detector is printed and
            // the event reported as not consumed.
            return gestureDetector.onTouchEvent(motionEvent);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public final void setTouchHandler(TouchEventListener handler) {
        this.touchHandler = handler;
    }

    /**
     * 手势回调：
     * - onDoubleTap 中暂时关闭长按，onDoubleTapEvent 结束时重新开启。
     * - onLongPress 与 onSingleTapConfirmed 仅在单指时分发。
     * - onDoubleTapEvent 根据按下时间与移动判断是否为拖动双击。
     */
    private final class GestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

        /**
         * Pointer count of the current double-tap gesture, seeded by onDoubleTap and raised by
         * onDoubleTapEvent; drag handling runs only while it stays at 1.
         */
        private int maxPointers = 0;

        float lastY = 0;
        long lastDownTime = 0;

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // 双击时暂时关闭长按，避免长按回调干扰
            gestureDetector.setIsLongpressEnabled(false);
            // Resets the per-double-tap pointer count from the second tap's down event.
            maxPointers = motionEvent.getPointerCount();
            if (gestureListener != null) {
                gestureListener.onDoubleTap(motionEvent.getX(), motionEvent.getY());
            }
            // Returning false leaves the consumed/not-consumed decision for the second tap to
            // onDoubleTapEvent.
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            if (maxPointers < motionEvent.getPointerCount()) {
                maxPointers = motionEvent.getPointerCount();
            }
            boolean consumed = true;
            final int state = motionEvent.getAction() & MotionEvent.ACTION_MASK;

            // Example: second tap goes down, moves and is lifted after 150 ms, so holdTime < 200
            // and the event is not consumed; lifted after 500 ms with movement, the event is
            // consumed and scrolling is cleared; lifted without any move, scrolling is false and
            // nothing is consumed.
            if (maxPointers == 1) {
                if (state == MotionEvent.ACTION_DOWN) {
                    // 记录按下与时间，用于判断是否拖动双击
                    lastY = motionEvent.getY();
                    lastDownTime = SystemClock.uptimeMillis();
                } else if (state == MotionEvent.ACTION_MOVE) {
                    // 标记拖动双击
                    scrolling = true;
                    // Re-bases lastY only after at least 20 px of vertical travel, so small
                    // jitters do not move the reference point.
                    if (Math.abs(lastY - motionEvent.getY()) >= 20) {
                        lastY = motionEvent.getY();
                    }
                } else {
                    // 重新开启长按
                    gestureDetector.setIsLongpressEnabled(true);
                    if (state == MotionEvent.ACTION_UP) {
                        long holdTime = SystemClock.uptimeMillis() - lastDownTime;
                        if (!scrolling || holdTime < 200) {
                            consumed = false;
                        } else {
                            scrolling = false;
                        }
                    } else {
                        scrolling = false;
                    }
                }
            } else {
                // A double tap that ever involved two fingers is never consumed here.
                consumed = false;
            }
            return consumed;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Each gesture starts with the drag flag cleared; returning true marks the down as
            // handled.
            scrolling = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (gestureListener != null) {
                // Only the fling velocities are passed on; the start and end events are dropped.
                gestureListener.onFling(velocityX, velocityY);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // Uses the outer gesture-wide pointer count, so a long press after any two-finger
            // contact in the same gesture is ignored; the touch handler is called before the app
            // listener.
            if (maxPointerCount == 1) {
                if (touchHandler != null) {
                    touchHandler.handleLongPress(motionEvent);
                }
                if (gestureListener != null) {
                    gestureListener.onLongPress(motionEvent.getX(), motionEvent.getY());
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureListener != null) {
                // Passes the detector's scroll distances unchanged and reports the event as not
                // consumed.
                gestureListener.onScroll(distanceX, distanceY);
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            // no-op
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Taps are reported only once confirmed as not part of a double tap, in
            // onSingleTapConfirmed.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // A failure in the app listener is caught on its own so the touch handler still runs;
            // the returned value is the touch handler's result, or false when none is set.
            if (maxPointerCount == 1) {
                if (gestureListener != null) {
                    try {
                        gestureListener.onSingleTap(motionEvent.getX(), motionEvent.getY());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return touchHandler != null && touchHandler.handleSingleTap(motionEvent);
            }
            return false;
        }
    }

} // class GestureController
