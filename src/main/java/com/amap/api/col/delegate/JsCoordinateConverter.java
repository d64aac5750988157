/*
 * Converts between screen points and LatLng by asking MapEngine, answering asynchronously through
 * an AMapCallback. Screen pixels are divided by ScaleUtil.getScale() before going to the engine,
 * and engine points are multiplied by it on return. JsonPointParser reads the engine's JSON reply,
 * and any parse failure reports null to the callback.
 */
package com.amap.api.col.delegate;

import android.graphics.Point;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.amap.api.maps.AMapCallback;
import com.amap.api.maps.model.LatLng;

/**
 * 
 * 坐标转换
 *
 */
final class JsCoordinateConverter implements ProjectionConverter {
    private final MapEngine engine;
    private MapDelegate mapDelegate;
    public JsCoordinateConverter(MapDelegate delegate, MapEngine jsEngine) {
        mapDelegate = delegate;
        engine = jsEngine;
    }

    @Override
    public void screenToLatLng(Point point, final AMapCallback<LatLng> callback)
            throws RemoteException {
        // A null point returns without ever calling the callback.
        if (point == null)
            return;
        // Example: with scale 2, the screen point (200, 100) is sent as (100, 50).
        float x = point.x / ScaleUtil.getScale();
        float y = point.y / ScaleUtil.getScale();
        engine.fromScreenLocation(x, y, new ValueCallback() {

            @Override
            public void onReceiveValue(Object value) {
                String json = (String)value;
                try {
                    callback.onCallback(JsonPointParser.parseLatLng(json));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCallback(null);
                }

            }

        });
    }

    @Override
    public void latLngToScreen(LatLng latLng, final AMapCallback<Point> callback) throws RemoteException {
        engine.toScreenLocation(latLng.latitude, latLng.longitude, new ValueCallback() {

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onReceiveValue(Object value) {
                String json = (String)value;
                try {
                    Point point = JsonPointParser.parsePoint(json);
                    // Point fields are int, so the compound multiply truncates the result, e.g.
                    // with scale 1.5, 10 gives 15 and 11 gives 16.
                    point.x *= ScaleUtil.getScale();
                    point.y *= ScaleUtil.getScale();
                    callback.onCallback(point);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCallback(null);
                }
            }

        });
    }
}
