/*
 * Keeps the current map type, starting at 1, and a cached string. setMapType ignores a repeated
 * value; otherwise it stores the new type, drops the cached data and passes the new type to the
 * engine's onZoomLevelChanged.
 */
package com.amap.api.col.delegate;

import android.content.Context;

/**
 * 地图状态控制器
 * 保存当前地图类型，类型变化时清空缓存数据并通知引擎
 */
public final class MapStateController {
    
    private int mapType = 1;
    
    private String cacheData = null;
    
    private MapDelegate mapDelegate;
    
    private MapEngine engine;
    
    private Context context;
    
    public MapStateController(MapDelegate mapDelegate, Context context, MapEngine engine) {
        this.mapDelegate = mapDelegate;
        this.engine = engine;
        this.context = context;
    }
    
    public final void setMapType(int mapType) {
        // Returning early on an unchanged type keeps the cache and avoids notifying the engine
        // again.
        if (this.mapType == mapType) {
            return;
        }
        
        this.mapType = mapType;
        this.cacheData = null;
        
        // 通知引擎地图类型已变化
        this.engine.onZoomLevelChanged(mapType);
    }
    
    
    public final int getMapType() {
        return mapType;
    }
    
    
    
    /**
     * 检查是否有缓存数据
     * @return true 表示存在缓存数据
     */
    public final boolean hasCache() {
        return this.cacheData != null;
    }
    
} // class MapStateController
