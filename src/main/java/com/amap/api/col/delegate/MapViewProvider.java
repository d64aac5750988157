/*
 * Declares the lifecycle of the map's root view: attaching a context, options and theme, creating
 * the view from saved state, returning the current MapDelegate or creating one for a given
 * IAMapWebView, and passing on resume, pause, save, low-memory and destroy events.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.IAMapWebView;

public interface MapViewProvider {

    /**
     * onCreateView
     *
     * @param savedInstanceState 保存状态
     * @return View 地图根视图
     * @throws RemoteException
     */
    View onCreateView(Bundle savedInstanceState) throws RemoteException;


    MapDelegate getMapDelegate() throws RemoteException;

    MapDelegate createMapDelegate(IAMapWebView mapWebView) throws RemoteException;

    void setThemeMode(int mode);

    void attachContext(Context context);

    void setMapOptions(AMapOptions options);

    void onResume() throws RemoteException;

    void onSaveInstanceState(Bundle bundle) throws RemoteException;

    void onPause();

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;
}
