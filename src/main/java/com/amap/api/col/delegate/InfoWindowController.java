/*
 * Contract for one info window tied to a point overlay: set the callback listener, show, redraw,
 * hide, query state and hit-test touches.
 */
package com.amap.api.col.delegate;

import android.os.RemoteException;
import android.view.MotionEvent;

import com.amap.api.maps.model.BasePointOverlay;

public interface InfoWindowController {
    void setListener(InfoWindowManager listener);

    void showInfoWindow(BasePointOverlay info) throws RemoteException;

    void redrawInfoWindow();

    void hideInfoWindow();

    boolean isInfoWindowShown();

    boolean isTouchOnInfoWindow(MotionEvent event);
}
