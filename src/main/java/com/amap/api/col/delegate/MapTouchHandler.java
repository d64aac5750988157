/*
 * Entry point for map touches: each event goes first to its own GestureController, once a down or
 * up has been seen, and then to every registered OnMapTouchListener, and dispatchTouch always
 * reports it as not consumed. The controller calls back handleSingleTap, which fires info-window
 * click listeners when a tap hits a Marker, and handleLongPress, which converts the press to a
 * LatLng on the delegate's queue and fires long-click listeners. Listener lists come from
 * AmapDelegateListenerManager keyed by the listener interface's class hashCode and are locked
 * while they are iterated.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapCallback;
import com.amap.api.maps.model.BaseOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.AmapDelegateListenerManager;

import java.util.List;

/**
 * 触摸事件处理器
 * 负责把触摸事件交给手势识别、通知触摸监听器，并处理信息窗点击与地图长按
 */
public final class MapTouchHandler implements TouchEventListener {
    private final GestureController gestureController;
    private final AmapDelegateListenerManager listenerManager;
    private final MapController overlayHitTester;

    /**
     * False until the first ACTION_DOWN or ACTION_UP; events before that skip gesture recognition,
     * and once set it stays true.
     */
    private boolean touchActive = false;
    private boolean enabled = true;
    /**
     * Tracks whether a finger is down: set on ACTION_DOWN and cleared on ACTION_UP.
     */
    private boolean touchDown = false;

    /**
     * @param mapDelegate          MapDelegate 实例，用于获取视图坐标
     * @param context              Context
     * @param listenerManager      监听器管理器，用于分发 OnMapTouchListener/OnInfoWindowClickListener 等
     * @param overlayHitTester     覆盖物命中测试控制器，用于 Marker 命中检测
     */
    public MapTouchHandler(MapDelegate mapDelegate, Context context,
                           AmapDelegateListenerManager listenerManager, MapController overlayHitTester) {
        this.listenerManager = listenerManager;
        // The controller is created here and pointed back at this handler, so its long-press and
        // single-tap results arrive in handleLongPress and handleSingleTap.
        this.gestureController = new GestureController(mapDelegate, context);
        this.gestureController.setTouchHandler(this);
        this.overlayHitTester = overlayHitTester;
    }

    /**
     * 分发触摸事件
     * @param event 触摸事件
     * @return 是否已消费事件
     */
    public final boolean dispatchTouch(MotionEvent event) {
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // Resetting on every new gesture keeps the controller's single-finger checks limited
            // to the current gesture.
            gestureController.resetCounters();
            touchActive = true;
            touchDown = true;
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            touchActive = true;
            touchDown = false;
        }
        if (touchActive) {
            try {
                gestureController.onTouchEvent(event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            List<AMap.OnMapTouchListener> touchListeners =
                    listenerManager.getListenerList(AMap.OnMapTouchListener.class.hashCode());
            if (touchListeners != null && touchListeners.size() > 0) {
                // Iteration holds the list's own monitor, so code that changes the list under the
                // same lock waits until dispatch ends; a throwing listener stops the rest for this
                // event.
                synchronized (touchListeners) {
                    for (AMap.OnMapTouchListener touchListener : touchListeners) {
                        touchListener.onTouch(event);
                    }
                }
            }
        } catch (Throwable e) {
            try {
                // Listener failures are reported and printed and never propagate to the view; a
                // failure while reporting is swallowed.
                CrashReporter.reportException(e, "AMapGesture", "onTouchHandler");
                e.printStackTrace();
            } catch (Throwable ignored) { }
        }
        return false;
    }

    /**
     * 单击确认事件
     * @param e 触摸事件
     * @return 是否已消费
     */
    @Override
    public boolean handleSingleTap(MotionEvent e) {
        try {
            List<AMap.OnInfoWindowClickListener> onInfoWindowClickListeners =
                    listenerManager.getListenerList(AMap.OnInfoWindowClickListener.class.hashCode());
            // Only a hit that is a Marker fires the listeners, each receiving that marker; the
            // method returns false in every case, so GestureController's single-tap result is
            // false too.
            BaseOverlay overlay = overlayHitTester.hitTest(e);
            if (overlay instanceof Marker && onInfoWindowClickListeners != null) {
                Marker marker;
                synchronized (onInfoWindowClickListeners) {
                    for (int i = 0; i < onInfoWindowClickListeners.size(); i++) {
                        marker = (Marker) overlay;
                        onInfoWindowClickListeners.get(i).onInfoWindowClick(marker);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            MapUtil.logError(t);
        }
        return false;
    }

    /**
     * 长按事件
     * @param event 触摸事件
     */
    @Override
    public void handleLongPress(MotionEvent event) {
        try {
            final List<AMap.OnMapLongClickListener> onMapLongClickListenerList =
                    listenerManager.getListenerList(AMap.OnMapLongClickListener.class.hashCode());
            // Without registered long-click listeners nothing is queued.
            if (onMapLongClickListenerList == null) return;
            // Conversion and dispatch are deferred through queueRunnable; the press position is
            // truncated to whole pixels before being converted to a LatLng.
            overlayHitTester.getDelegate().queueRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (onMapLongClickListenerList) {
                            overlayHitTester.getDelegate()
                                    .getProjection()
                                    .fromScreenLocation(new Point((int) event.getX(), (int) event.getY()),
                                            new AMapCallback<LatLng>() {
                                                @Override
                                                public void onCallback(LatLng latLng) {
                                                    for (int i = 0; i < onMapLongClickListenerList.size(); i++) {
                                                        onMapLongClickListenerList.get(i).onMapLongClick(latLng);
                                                    }
                                                }
                                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        MapUtil.logError(e);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            MapUtil.logError(e);
        }
    }

} // class MapTouchHandler
