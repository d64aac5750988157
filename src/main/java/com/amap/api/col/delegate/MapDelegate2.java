/*
 * Connects the map interface to a renderer backed by a web view. The constructor builds the
 * engine, controller, camera manager and a JavaScript bridge registered under "amapjs", then
 * builds the helpers for UI settings, projection, location, map type and touch. The listener
 * setters put callbacks into one listener manager, and the bridge, location manager and touch
 * handler share that same manager. Each overlay add clones the options, asks the controller for a
 * type-prefixed id and registers the overlay there. Calls to clear and queueRunnable are moved
 * onto the main thread through a handler, and onDestroy sets a flag that turns the handler and
 * several setters into no-ops.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapCallback;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.IAMapWebView;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapsInitializer;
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
import com.autonavi.amap.mapcore.AMapJSCallBack;
import com.autonavi.amap.mapcore.AmapDelegateListenerManager;

import java.util.ArrayList;

public final class MapDelegate2 implements MapDelegate {
   private final Context context;
   private final MapController controller;
   private final IAMapWebView webView;
   private final MapEngine engine;
   private final MapWebViewClient webViewClient;
   /**
    * This instance is handed to the JS callback, the location manager and the touch handler, so a
    * listener stored through the setters below is the one those parts see.
    */
   private AmapDelegateListenerManager listenerManager = new AmapDelegateListenerManager();
   private InfoWindowManager infoWindowManager;
   private final CameraManager cameraManager;
   private final AMapJSCallBack jsCallBack;
   private final int mapType = 1;
   private MapContainerView containerView;
   private UiSettings uiSettings;
   private Projection projection;
   private LocationManager locationManager;
   private MapStateController mapTypeController;
   private MapTouchHandler gestureHandler;
   private Thread authThread;
   /**
    * Guards the auth thread so it is started at most once, and only when the thread start did not
    * throw.
    */
   private boolean authStarted = false;
   /**
    * Set only by onDestroy and never cleared; the handler, setInfoWindowAdapter and the location
    * setters check it and return early.
    */
   private boolean destroyed = false;
   // message 1 runs clear() on the main thread
   protected final Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public final void handleMessage(Message msg) {
         // A clear message still queued when the delegate is destroyed is dropped here instead of
         // touching the torn-down engine.
         if(MapDelegate2.this.destroyed) {
            return;
         } else {
            if(msg.what == 1) {
               // The handler runs on the main looper, so this call takes clear()'s direct branch
               // and does not post again.
               MapDelegate2.this.clear();
            }

            super.handleMessage(msg);
         }
      }
   };

   private MapDelegate2(IAMapWebView webView, Context context, byte b) {
      if(MapConfig.debugEnabled) {
         MapUtil.log("JAVA对象初始化:");
      }

      // Only the application context is kept, so the delegate does not hold a reference to
      // whatever Activity context was passed in.
      this.context = context.getApplicationContext();
      this.webView = webView;
      DisplayUtil.setDensity((this.context.getResources()).getDisplayMetrics().density);
      this.webViewClient = new MapWebViewClient(this.context);
      // The auth thread is started during construction. If start() throws, the error is logged,
      // authStarted stays false and construction goes on.
      if(this.authThread == null) {
         this.authThread = new AuthThread(this.context, this);
         if(!this.authStarted) {
            try {
               this.authThread.setName("AuthThread");
               this.authThread.start();
               this.authStarted = true;
            } catch (Throwable e) {
               e.printStackTrace();
               MapUtil.logException(e);
            }
         }
      }

      // The engine is built before everything below because the controller, camera manager, JS
      // callback, projection and map-state controller all take it as a constructor argument.
      this.engine = new MapEngine(this.webView, MapsInitializer.isContainsJsMapAssets());
      this.controller = new MapController(this, this.engine, this.webViewClient.getResourceLoader());
      this.cameraManager = new CameraManager(this, this.controller);
      this.jsCallBack = new AMapJSCallBack(this.context, this.listenerManager, this.controller, this.cameraManager, this.engine);
      // The web view can be null. In that case no JavaScript interface or web view client is
      // attached, though the engine is still built with the null view.
      if(this.webView != null) {
         this.webView.addAMapJavascriptInterface(this.jsCallBack, "amapjs");
         this.webView.setWebViewClient(this.webViewClient);
      }

      // The container view is created first so the info window manager can be attached to it
      // before the manager is handed to the controller.
      this.containerView = new MapContainerView(this.context, this, this.controller);
      this.infoWindowManager = new InfoWindowManager(this.context);
      this.infoWindowManager.setContainerView(this.containerView);
      this.controller.setInfoWindowManager(this.infoWindowManager);
      this.uiSettings = new UiSettings(new MapUiSettings(this));
      this.projection = new Projection(new ProjectionDelegate(this, this.engine));
      this.locationManager = new LocationManager(this, this.listenerManager);
      this.mapTypeController = new MapStateController(this, this.context, this.engine);
      this.gestureHandler = new MapTouchHandler(this, this.context, this.listenerManager, this.controller);
      if(MapConfig.debugEnabled) {
         MapUtil.log("JAVA对象初始化完成:");
      }

   }

   public MapDelegate2(IAMapWebView webView, Context context) {
      this(webView, context, (byte)0);
   }

   @Override
   public final void clear() {
      if(this.engine != null) {
         // On the main thread the engine is cleared at once. From any other thread, message 1 is
         // posted only when none is pending, so several background calls made before it runs lead
         // to a single clear.
         if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.engine.clear();
         } else {
            if(!this.handler.hasMessages(1)) {
               this.handler.sendEmptyMessage(1);
            }
         }
      }

   }

   @Override
   public final void queueRunnable(Runnable r) {
      // A null runnable is ignored without error.
      if(r == null) {
         return;
      } else {
         // On the main thread the runnable runs synchronously before this method returns. From
         // another thread it is posted and runs later, so the caller cannot rely on its effect
         // being visible yet.
         if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
         } else {
            this.handler.post(r);
         }

      }
   }

   @Override
   public final MapEngine getRenderer() {
      return this.engine;
   }

   @Override
   public final void moveCamera(CameraUpdate update) throws RemoteException {
      if(this.engine != null) {
         // The false flag makes the change immediate. The camera manager's current position is
         // passed as the base the engine applies the update to.
         this.engine.changeCamera(update, false, this.cameraManager.getCameraState().position);
      }

   }

   @Override
   public final void animateCamera(CameraUpdate update) throws RemoteException {
      if(this.engine != null) {
         // Same path as moveCamera, except the true flag asks the engine to animate.
         this.engine.changeCamera(update, true, this.cameraManager.getCameraState().position);
      }

   }

   @Override
   public final void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) throws RemoteException {
      if(this.listenerManager != null) {
         // Listeners are keyed by the hash code of the listener interface's Class object, so each
         // listener type has its own key in the manager.
         this.listenerManager.setListener(AMap.OnCameraChangeListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnMapClickListener(AMap.OnMapClickListener listener) throws RemoteException {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnMapClickListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnMapLongClickListener(AMap.OnMapLongClickListener listener) throws RemoteException {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnMapLongClickListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnMapTouchListener(AMap.OnMapTouchListener listener) throws RemoteException {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnMapTouchListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnMapReadyListener(AMap.OnMapReadyListener listener) throws RemoteException {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnMapReadyListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnMarkerClickListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnMarkerDragListener(AMap.OnMarkerDragListener listener) throws RemoteException {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnMarkerDragListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener listener) throws RemoteException {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnInfoWindowClickListener.class.hashCode(), listener);
      }

   }

   @Override
   public final void setOnPolylineClickListener(AMap.OnPolylineClickListener listener) {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnPolylineClickListener.class.hashCode(), listener);
      }
   }

   @Override
   public final void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) throws RemoteException {
      // After onDestroy the adapter is ignored.
      if(this.destroyed) {
         return;
      } else {
         if(this.infoWindowManager != null) {
            this.infoWindowManager.setInfoWindowAdapter(adapter);
         }

      }
   }

   @Override
   public final Polyline addPolyline(PolylineOptions options) throws RemoteException {
      // The overlay and the controller both get the clone, not the caller's options object.
      PolylineOptions polylineOptions = options.clone();
      // The id carries a type prefix and is the key under which the controller registers the
      // overlay.
      String id = this.controller.generateId("POLYLINE");
      Polyline polyline = new Polyline(this.controller, polylineOptions, id);
      this.controller.addOverlay(id, polyline, polylineOptions);
      return polyline;
   }

   @Override
   public final Polygon addPolygon(PolygonOptions options) throws RemoteException {
      PolygonOptions polygonOptions = options.clone();
      String id = this.controller.generateId("POLYGON");
      Polygon polygon = new Polygon(this.controller, polygonOptions, id);
      this.controller.addOverlay(id, polygon, polygonOptions);
      return polygon;
   }

   @Override
   public final Circle addCircle(CircleOptions options) {
      CircleOptions circleOptions = options.clone();
      String id = this.controller.generateId("CIRCLE");
      Circle circle = new Circle(this.controller, circleOptions, id);
      this.controller.addOverlay(id, circle, circleOptions);
      return circle;
   }

   @Override
   public final Marker addMarker(MarkerOptions options) throws RemoteException {
      // Null options give a null marker instead of an exception.
      if(options == null) {
         return null;
      } else {
         MarkerOptions mOptions = options.clone();
         // The cloned options are prepared before the Marker is built, so the marker and the
         // controller both see the prepared values.
         this.controller.prepareMarkerOptions(mOptions);
         String id = this.controller.generateId("MARKER");
         Marker marker = new Marker(this.controller, mOptions, id);
         this.controller.addOverlay(id, marker, mOptions);
         return marker;
      }
   }

   @Override
   public final ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToBounds) throws RemoteException {
      try {
         ArrayList<Marker> markers = new ArrayList<>();
         LatLngBounds.Builder builder = LatLngBounds.builder();

         for(int i = 0; i < options.size(); ++i) {
            MarkerOptions markerOptions = options.get(i);
            if(options.get(i) != null) {
               markers.add(this.addMarker(markerOptions));
               // A marker without a position is still added but does not widen the bounds.
               if(markerOptions.getPosition() != null) {
                  builder.include(markerOptions.getPosition());
               }
            }
         }

         // The camera moves only when asked and when at least one marker was added. For example,
         // with two non-null options at different positions, the camera fits both with a padding
         // of 50.
         if(moveToBounds && markers.size() > 0) {
            this.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
         }

         return markers;
      } catch (Throwable e) {
         MapUtil.logException(e);
         return null;
      }
   }

   @Override
   public final void setCustomMapStyleId(String styleid) {
      this.controller.setCustomMapStyleId(styleid);
   }

   @Override
   public final void onDestroy() throws RemoteException {
      // The flag is set before teardown so a pending clear message and the guarded setters stop
      // acting while the overlays and engine are destroyed.
      this.destroyed = true;
      this.controller.clearOverlays((String[])null);
      this.engine.destroy();
   }

   @Override
   public final void onResume() throws RemoteException {
   }

   @Override
   public final void onPause() {
   }


   @Override
   public final View getView() throws RemoteException {
      return this.containerView;
   }

   @Override
   public final View getGLSurfaceView() {
      // The web view is returned as a View only when its implementation is one; otherwise the
      // result is null.
      return this.webView instanceof View?(View)this.webView:null;
   }

   @Override
   public final CameraPosition getCameraPosition() throws RemoteException {
      return this.cameraManager.getCameraPosition();
   }

   @Override
   public final int getMapType() throws RemoteException {
      // Falls back to 1 when there is no map-state controller.
      return this.mapTypeController != null?this.mapTypeController.getMapType():1;
   }

   @Override
   public final Location getMyLocation() throws RemoteException {
      // Gives null when no location manager exists, and the style getter below does the same.
      return this.locationManager != null?this.locationManager.getMyLocation():null;
   }

   @Override
   public final MyLocationStyle getMyLocationStyle() throws RemoteException {
      return this.locationManager != null?this.locationManager.getMyLocationStyle():null;
   }

   @Override
   public final void setMapType(int type) {
      if(this.mapTypeController != null) {
         this.mapTypeController.setMapType(type);
      }

   }

   @Override
   public final void setLocationSource(LocationSource source) throws RemoteException {
      if(this.destroyed) {
         return;
      } else {
         // No null check is made here because the constructor always assigns the location manager;
         // only the destroyed flag stops the call.
         this.locationManager.setLocationSource(source);
      }
   }

   @Override
   public final void setMyLocationEnabled(boolean enable) throws RemoteException {
      if(this.destroyed) {
         return;
      } else {
         this.locationManager.setMyLocationEnabled(enable);
      }
   }

   @Override
   public final void setMyLocationStyle(MyLocationStyle myLocationStyle) throws RemoteException {
      if(this.destroyed) {
         return;
      } else {
         this.locationManager.setMyLocationStyle(myLocationStyle);
      }
   }

   @Override
   public final void setMaxZoom(float zoom) {
      // After one bound is stored, both limits are read back from the camera manager and pushed to
      // the engine together, so the engine gets the stored pair and not just the raw argument.
      this.cameraManager.setMaxZoomLevel(zoom);
      this.engine.setZoomLimits(this.cameraManager.getMinZoomLevel(), this.cameraManager.getMaxZoomLevel());
   }

   @Override
   public final void setMinZoom(float zoom) {
      // Same pattern as setMaxZoom: the minimum is stored first, then both limits are sent to the
      // engine.
      this.cameraManager.setMinZoomLevel(zoom);
      this.engine.setZoomLimits(this.cameraManager.getMinZoomLevel(), this.cameraManager.getMaxZoomLevel());
   }

   @Override
   public final float getMaxZoomLevel() {
      return this.cameraManager.getMaxZoomLevel();
   }

   @Override
   public final float getMinZoomLevel() {
      return this.cameraManager.getMinZoomLevel();
   }

   @Override
   public final void setLatLngBounds(LatLngBounds bounds) {
      // Null bounds leave the current limits unchanged. Otherwise the northeast and southwest
      // corners are passed to the engine in that order.
      if(bounds != null) {
         this.engine.setLimitBounds(bounds.northeast, bounds.southwest);
      }

   }

   @Override
   public final void setLoadingEnabled(boolean enable) throws RemoteException {
      this.engine.setLoadingEnabled(enable);
   }

   @Override
   public final void setAutoRefresh(boolean enable) {
      this.engine.setAutoRefresh(enable);
   }

   @Override
   public final void setPaused(boolean isPause) {
      this.engine.setPaused(isPause);
   }

   @Override
   public final void setOnMyLocationChangeListener(AMap.OnMyLocationChangeListener listener) {
      if(this.listenerManager != null) {
         this.listenerManager.setListener(AMap.OnMyLocationChangeListener.class.hashCode(), listener);
      }

   }

   @Override
   public final UiSettings getUiSettings() throws RemoteException {
      return this.uiSettings;
   }

   @Override
   public final Projection getProjection() throws RemoteException {
      return this.projection;
   }

   @Override
   public final String getMapContentApprovalNumber() {
      // A number is produced only when the map-state controller exists and reports no cache;
      // otherwise null is returned. The loader is called first, then the "mc" key of the
      // "approval_number" preferences is read.
      if(this.mapTypeController != null && !this.mapTypeController.hasCache()) {
         ApprovalNumberLoader.loadMapNumber(this.context);
         String number;
         // Any empty stored value, including the empty default, falls through to the built-in
         // constant.
         if(!TextUtils.isEmpty(number = (String)PreferenceUtil.getValue(this.context, "approval_number", "mc", ""))) {
            return number;
         } else {
            return "GS(2019)6379号";
         }
      } else {
         return null;
      }
   }

   @Override
   public final String getSatelliteImageApprovalNumber() {
      // Unlike the map number, this path has no cache condition. It loads, then reads the "si" key
      // and falls back to the constant when the key is empty.
      ApprovalNumberLoader.loadSatelliteNumber(this.context);
      String number;
      if(!TextUtils.isEmpty(number = (String)PreferenceUtil.getValue(this.context, "approval_number", "si", ""))) {
         return number;
      } else {
         return "GS(2020)617号";
      }
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      // Each touch event goes to the gesture handler, and its result is returned as the dispatch
      // result.
      return this.gestureHandler.dispatchTouch(event);
   }

   @Override
   public final void setCustomStyleData(String customContent, String path, int mapStyleMode) {
      if(this.webViewClient != null) {
         // The style is applied through the web view client, and the engine refreshes only when
         // the callback reports success.
         this.webViewClient.setCustomStyle(customContent, path, mapStyleMode, new AMapCallback() {
            @Override
            public final void onCallback(Object obj) {
               // The callback result is expected to be a Boolean, and only true triggers the style
               // refresh.
               Boolean flag = (Boolean)obj;
               if(flag.booleanValue()) {
                  MapDelegate2.this.engine.refreshStyle();
               }

            }
         });
      }

   }
}
