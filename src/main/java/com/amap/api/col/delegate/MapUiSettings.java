package com.amap.api.col.delegate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

/**
 * 地图的ui设置
 *
 */
final class MapUiSettings implements UiSettingsDelegate {
    private MapDelegate mapDelegate;
    private boolean buildingsEnabled = true;
    private boolean trafficEnabled = true;
    private boolean compassEnabled = false;
    private boolean scaleControlsEnabled = false;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;

    private boolean logoEnabled = true;

    private int logoPosition = 0;
    private int scaleControlPosition = 1;
    private boolean myLocationEnabled = true;
    private boolean indoorEnabled = false;
    private boolean labelsEnabled = false;

    MapUiSettings(MapDelegate mapDelegate) {
        this.mapDelegate = mapDelegate;
    }

    final Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && mapDelegate == null) {

            }
        }
    };

    @Override
    public void setZoomGesturesEnabled(boolean flag) throws RemoteException {
        trafficEnabled = flag;
        mapDelegate.getRenderer().setZoomGesturesEnabled(trafficEnabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean flag)
            throws RemoteException {
        zoomGesturesEnabled = flag;
        mapDelegate.getRenderer().setScrollGesturesEnabled(zoomGesturesEnabled);
    }

    @Override
    public void setTiltGesturesEnabled(boolean flag) throws RemoteException {
        tiltGesturesEnabled = flag;
        mapDelegate.getRenderer().setTiltGesturesEnabled(tiltGesturesEnabled);
    }

    @Override
    public void setRotateGesturesEnabled(boolean flag)
            throws RemoteException {
        buildingsEnabled = flag;
        mapDelegate.getRenderer().setRotateGesturesEnabled(buildingsEnabled);
    }

    @Override
    public void setCompassEnabled(boolean flag) throws RemoteException {
        compassEnabled = flag;
    }

    @Override
    public boolean isZoomGesturesEnabled() throws RemoteException {
        return trafficEnabled;
    }

    @Override
    public boolean isScrollGesturesEnabled() throws RemoteException {
        return zoomGesturesEnabled;
    }

    @Override
    public boolean isTiltGesturesEnabled() throws RemoteException {
        return tiltGesturesEnabled;
    }

    @Override
    public boolean isRotateGesturesEnabled() throws RemoteException {
        return buildingsEnabled;
    }

    @Override
    public void setScaleControlsEnabled(boolean flag) {
        indoorEnabled = flag;
    }

    @Override
    public void setLogoEnabled(boolean flag) throws RemoteException {
        labelsEnabled = flag;
        mapDelegate.getRenderer().setLogoEnabled(labelsEnabled);
    }

    @Override
    public boolean isCompassEnabled() throws RemoteException {
        return compassEnabled;
    }
}
