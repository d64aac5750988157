/*
 * Declares toggles for zoom, scroll, tilt and rotate gestures, the compass, the scale control and
 * the logo. The four gesture switches and the compass have matching getters, while the scale
 * control and the logo can only be set, and every method declares RemoteException.
 */
package com.amap.api.col.delegate;

import android.os.RemoteException;

/**
 * UI 控制代理，控制手势、指南针、比例尺与 Logo 的开关
 */
public interface UiSettingsDelegate {
    public void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    public boolean isZoomGesturesEnabled() throws RemoteException;

    public void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    public boolean isScrollGesturesEnabled() throws RemoteException;

    public void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    public boolean isTiltGesturesEnabled() throws RemoteException;

    public void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

    public boolean isRotateGesturesEnabled() throws RemoteException;

    public void setCompassEnabled(boolean enabled) throws RemoteException;

    public boolean isCompassEnabled() throws RemoteException;

    public void setScaleControlsEnabled(boolean enabled) throws RemoteException;

    public void setLogoEnabled(boolean enabled) throws RemoteException;
}
