/*
 * Declares the map operations behind the public map API: adding overlays, camera moves, listener
 * registration, location and location style, zoom limits, custom styles, lifecycle, view access,
 * UI settings and projection. Most methods declare RemoteException, so callers must handle it;
 * addCircle, clear, setMaxZoom, setMinZoom, setMapType, setLatLngBounds, the marker-click and
 * polyline-click setters, queueRunnable, the style setters, getRenderer and the lifecycle toggles
 * other than onResume and onDestroy do not.
 */
package com.amap.api.col.delegate;

import android.location.Location;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * 地图代理接口
 */
public interface MapDelegate {

    Circle addCircle(CircleOptions circleOptions);

    Marker addMarker(MarkerOptions markerOptions) throws RemoteException;

    Polygon addPolygon(PolygonOptions polygonOptions) throws RemoteException;

    Polyline addPolyline(PolylineOptions polylineOptions) throws RemoteException;

    /**
     * Takes a list of marker options and returns the created markers as a list, with a flag passed
     * through for moving to their bounds.
     */
    ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> list, boolean moveToBounds) throws RemoteException;

    void clear();

    void setMaxZoom(float maxZoomLevel);

    void setMapType(int mapType);

    void setInfoWindowAdapter(AMap.InfoWindowAdapter listener) throws RemoteException;

    void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) throws RemoteException;

    void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener listener) throws RemoteException;

    void setOnMapClickListener(AMap.OnMapClickListener listener) throws RemoteException;

    void setOnMapLongClickListener(AMap.OnMapLongClickListener listener) throws RemoteException;

    void setOnMapReadyListener(AMap.OnMapReadyListener listener) throws RemoteException;

    void setOnMapTouchListener(AMap.OnMapTouchListener listener) throws RemoteException;

    void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);

    void setOnMarkerDragListener(AMap.OnMarkerDragListener listener) throws RemoteException;

    void setOnMyLocationChangeListener(AMap.OnMyLocationChangeListener listener) throws RemoteException;

    void setOnPolylineClickListener(AMap.OnPolylineClickListener listener);

    void moveCamera(CameraUpdate cameraUpdate) throws RemoteException;

    void setLocationSource(LocationSource locationSource) throws RemoteException;

    void setLatLngBounds(LatLngBounds bounds);

    void setMyLocationStyle(MyLocationStyle myLocationStyle) throws RemoteException;

    /**
     * Accepts a task to run later; MapTouchHandler uses a delegate's queueRunnable to defer
     * long-press coordinate conversion and listener dispatch.
     */
    void queueRunnable(Runnable task);

    void setCustomMapStyleId(String id);

    void setCustomStyleData(String customStyle, String extData, int backgroundColor);

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    boolean dispatchTouchEvent(MotionEvent event);

    /**
     * Returns the MapEngine, the same engine type that MapStateController notifies on map-type
     * changes.
     */
    MapEngine getRenderer();

    void animateCamera(CameraUpdate update) throws RemoteException;

    void setLoadingEnabled(boolean enabled) throws RemoteException;

    void setMinZoom(float minZoomLevel);

    void onDestroy() throws RemoteException;

    void setAutoRefresh(boolean isAutoRefresh);

    void onResume() throws RemoteException;

    void setPaused(boolean paused);

    void onPause();

    /**
     * GestureController calls this on every touch event to read the view's screen position and
     * skips the lookup when it returns null; a thrown RemoteException there is caught and the
     * event reported as unconsumed.
     */
    View getView() throws RemoteException;

    View getGLSurfaceView();

    CameraPosition getCameraPosition() throws RemoteException;

    int getMapType() throws RemoteException;

    Location getMyLocation() throws RemoteException;

    MyLocationStyle getMyLocationStyle() throws RemoteException;

    float getMaxZoomLevel();

    float getMinZoomLevel();

    UiSettings getUiSettings() throws RemoteException;

    Projection getProjection() throws RemoteException;

    String getMapContentApprovalNumber();

    String getSatelliteImageApprovalNumber();
}
