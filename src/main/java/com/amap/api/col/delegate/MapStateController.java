package com.amap.api.col.delegate;

import android.content.Context;

/**
 * 地图状态控制器
 * 保存当前级别，级别变化时清空缓存数据并通知引擎
 */
public final class MapStateController {
    
    private int zoomLevel = 1;
    
    private String cacheData = null;
    
    private MapDelegate mapDelegate;
    
    private MapEngine callback;
    
    private Context context;
    
    public MapStateController(MapDelegate mapDelegate, Context context, MapEngine callback) {
        this.mapDelegate = mapDelegate;
        this.callback = callback;
        this.context = context;
    }
    
    public final void setZoomLevel(int zoom) {
        if (this.zoomLevel == zoom) {
            return;
        }
        
        this.zoomLevel = zoom;
        this.cacheData = null;
        
        // 通知引擎级别已变化
        this.callback.onZoomLevelChanged(zoom);
    }
    
    
    public final int getZoomLevel() {
        return zoomLevel;
    }
    
    
    
    /**
     * 检查是否有缓存数据
     * @return true 表示存在缓存数据
     */
    public final boolean hasCache() {
        return this.cacheData != null;
    }
    
} // class MapStateController
