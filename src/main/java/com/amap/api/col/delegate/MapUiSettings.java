/*
 * Holds the map's UI switches and answers their getters from these fields. The zoom, scroll, tilt
 * and rotate gesture setters and the logo setter also forward the new value to
 * mapDelegate.getRenderer(). The compass and scale control setters only update the fields here.
 */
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
    /**
     * Each forwarding setter calls getRenderer() on this directly, so it has to be non-null before
     * any of them runs.
     */
    private MapDelegate mapDelegate;
    /**
     * These defaults are not pushed to the renderer at construction; the renderer keeps its own
     * initial state until the first matching setter runs.
     */
    private boolean rotateGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean compassEnabled = false;
    private boolean indoorEnabled = false;
    private boolean scrollGesturesEnabled = true;
    private boolean trafficEnabled = true;
    private boolean buildingsEnabled = true;
    private boolean tiltGesturesEnabled = true;

    private boolean labelsEnabled = true;

    private int logoPosition = 0;
    private int scaleControlPosition = 1;
    private boolean myLocationEnabled = true;
    private boolean scaleControlsEnabled = false;
    private boolean logoEnabled = false;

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
    public void setZoomGesturesEnabled(boolean enabled) throws RemoteException {
        // The field is assigned before forwarding, so if the renderer call throws RemoteException,
        // the getter still reports the new value.
        zoomGesturesEnabled = enabled;
        mapDelegate.getRenderer().setZoomGesturesEnabled(zoomGesturesEnabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled)
            throws RemoteException {
        scrollGesturesEnabled = enabled;
        mapDelegate.getRenderer().setScrollGesturesEnabled(scrollGesturesEnabled);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) throws RemoteException {
        tiltGesturesEnabled = enabled;
        mapDelegate.getRenderer().setTiltGesturesEnabled(tiltGesturesEnabled);
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled)
            throws RemoteException {
        rotateGesturesEnabled = enabled;
        mapDelegate.getRenderer().setRotateGesturesEnabled(rotateGesturesEnabled);
    }

    @Override
    public void setCompassEnabled(boolean enabled) throws RemoteException {
        // Stored only; isCompassEnabled reads it back and nothing else in this class acts on it.
        compassEnabled = enabled;
    }

    @Override
    public boolean isZoomGesturesEnabled() throws RemoteException {
        return zoomGesturesEnabled;
    }

    @Override
    public boolean isScrollGesturesEnabled() throws RemoteException {
        return scrollGesturesEnabled;
    }

    @Override
    public boolean isTiltGesturesEnabled() throws RemoteException {
        return tiltGesturesEnabled;
    }

    @Override
    public boolean isRotateGesturesEnabled() throws RemoteException {
        return rotateGesturesEnabled;
    }

    @Override
    public void setScaleControlsEnabled(boolean enabled) {
        // Unlike the gesture setters, this one declares no RemoteException and does not reach the
        // renderer.
        scaleControlsEnabled = enabled;
    }

    @Override
    public void setLogoEnabled(boolean enabled) throws RemoteException {
        logoEnabled = enabled;
        // Follows the same store-then-forward order as the gesture setters.
        mapDelegate.getRenderer().setLogoEnabled(logoEnabled);
    }

    @Override
    public boolean isCompassEnabled() throws RemoteException {
        return compassEnabled;
    }
}
