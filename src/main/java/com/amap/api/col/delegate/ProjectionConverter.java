package com.amap.api.col.delegate;

import android.graphics.Point;
import android.os.RemoteException;

import com.amap.api.maps.AMapCallback;
import com.amap.api.maps.model.LatLng;

/**
 * 屏幕坐标与地理坐标转换器
 */
public interface ProjectionConverter {
    /**
     * 屏幕坐标转经纬度
     * @param point 屏幕像素坐标
     * @param callback 回调
     */
    void screenToLatLng(Point point, AMapCallback<LatLng> callback) throws RemoteException;

    /**
     * 经纬度转屏幕坐标
     * @param latLng 经纬度
     * @param callback 回调
     */
    void latLngToScreen(LatLng latLng, AMapCallback<Point> callback) throws RemoteException;
}
