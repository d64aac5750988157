/*
 * Starts two named timers through MapUtil, then builds a MapDelegate2 for the given web view and
 * context and keeps it as mapDelegate.
 */
package com.amap.api.col.delegate;

import android.content.Context;

import com.amap.api.maps.IAMapWebView;

/**
 * 地图初始化类
 *
 */
public final class MapViewInitializer {

    MapDelegate mapDelegate;

    /**
     * 初始化地图对象
     */
    public MapViewInitializer(Context context, IAMapWebView webView) {
        MapUtil.startTiming("amap_3dmap_rendertime");
        MapUtil.startTiming("amap_3dmap_launchtime");



        mapDelegate = new MapDelegate2(webView, context);
    }
}
