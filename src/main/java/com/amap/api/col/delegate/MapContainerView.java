/*
 * A view group that hosts the map's GL surface view as its first child and lays one info-window
 * view over it for the selected marker. showInfoWindow only records the overlay and flags it as
 * changed. redrawInfoWindow asks the projection for the overlay's screen point, and the callback
 * builds or reuses the view through the listener, then adds it with anchor-bearing layout params
 * and lays it out centred above the anchor. hideInfoWindow clears the overlay at once but removes
 * the view later, through a runnable queued on the map delegate. Because infoOverlay, infoView and
 * defaultInfoView are shared by these paths, a window appears only when show is followed by
 * redraw.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps.AMapCallback;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.FPoint;

public final class MapContainerView extends ViewGroup implements InfoWindowController {
	/**
	 * the listener of infoWindow
	 */
	InfoWindowManager listener;
	/**
	 * Loaded lazily from an asset and applied to listener views that have no background.
	 * hideRunnable recycles it and sets it back to null.
	 */
	private Drawable infoWindowBackground = null;
	private InfoWindowRenderer renderer;
	private MapDelegate mapDelegate;
	private Context context;
	private MapController mapController;
	private View infoView;
	/**
	 * Overlay whose window is current; null means no window should be shown.
	 */
	private BasePointOverlay infoOverlay;
	/**
	 * When false, redrawInfoWindow returns before projecting, so the window stays where it was
	 * last laid out.
	 */
	private boolean redrawEnabled = true;
	/**
	 * View last returned by the listener, reused on redraws until infoWindowChanged is set again.
	 */
	private View defaultInfoView;
	/**
	 * Set by showInfoWindow and cleared once createInfoWindowView has queried the listener.
	 */
	private boolean infoWindowChanged;
	private boolean showOnClick = true;
	private boolean hideOnMove = true;

	/**
	 * Any failure while adding the surface is logged and swallowed, which leaves the container
	 * without a map surface.
	 */
	public MapContainerView(Context context, MapDelegate mapDelegate, MapController mapController) {
		super(context);
		try {
			this.mapController = mapController;
			this.mapDelegate = mapDelegate;
			this.context = context;
			renderer = new InfoWindowRenderer(context);
			android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			View surfaceView = mapDelegate.getGLSurfaceView();
			if (surfaceView != null) {
				// The surface is inserted at index 0 at full size, so an info view added later is
				// drawn above it.
				this.addView(mapDelegate.getGLSurfaceView(), 0, params);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			MapUtil.logThrowable(e);
		}
	}

	@Override
	public final void setListener(InfoWindowManager listener) {
		this.listener = listener;
	}

	/**
	 * The arguments are ignored, so the callback can call this directly to reposition the info
	 * view. Children with InfoWindowLayoutParams are placed at anchor plus offset using their
	 * gravity. All other children are placed at the top-left corner. An info child whose anchor is
	 * null is measured but not laid out.
	 */
	@Override
	public final void onLayout(boolean changed, int l, int t, int r,
							int b) {

		try {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child == null) {
					continue;
				}
				if (child.getLayoutParams() instanceof InfoWindowLayoutParams) {
					InfoWindowLayoutParams lp = (InfoWindowLayoutParams) child.getLayoutParams();
					int[] mWH = new int[2];
					measureView(child, lp.width, lp.height, mWH);

					if (lp.anchor != null) {
						int offsetX = (int) (lp.offsetX + lp.anchor.x);
						int offsetY = (int) (lp.offsetY + lp.anchor.y);
						layoutView(child, mWH[0], mWH[1], offsetX, offsetY, lp.gravity);
					}
				} else {
					android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
					int[] mWH = new int[2];
					measureView(child, lp.width, lp.height, mWH);
					layoutView(child, mWH[0], mWH[1], 0, 0, Gravity.TOP | Gravity.LEFT);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Remembers the overlay whose info window should be shown,
	 * hiding the info window of a previously shown overlay.
	 */
	@Override
	public final void showInfoWindow(final BasePointOverlay overlay) {

		if (overlay == null) {
			return;
		}
		try {
			// A custom window that has neither a title nor a snippet has nothing to display.
			if (listener != null && listener.isCustomInfoWindow()) {
				if (overlay.getTitle() == null && overlay.getSnippet() == null) {
					return;
				}
			}

			if (!overlay.isInfoWindowEnable()) {
				return;
			}
			// Switching to a different overlay queues removal of the old view first. Re-showing
			// the same id keeps the current view.
			if (infoOverlay != null) {
				if (!infoOverlay.getId().equals(overlay.getId())) {
					// other marker's infowindow now shown
					hideInfoWindow();
					if (MapConfig.debugEnabled) {
						MapLog.log("3dmap-lite1.2.0", 111, new Object[]{getClass().getSimpleName(),
								"showInfoWindow show other marker's InfoWindow, hide the last one"});
					}

				}
			}
			// The overlay is recorded only when a listener exists, because createInfoWindowView
			// asks the listener for the view. Any exception above is swallowed silently.
			if (listener != null) {
				infoOverlay = overlay;
				infoWindowChanged = true;
			}
		} catch (Throwable e) {

		}

	}

	/**
	 * Only a Marker gets a view; any other overlay yields null. The listener's getInfoWindow is
	 * tried first and getInfoContents second, and the result is cached in defaultInfoView. Errors
	 * are reported and swallowed, and whatever view was obtained is still returned.
	 */
	private View createInfoWindowView(BasePointOverlay infoOverlay) throws RemoteException {

		if (!(infoOverlay instanceof Marker)) {
			return null;
		}
		Marker marker = (Marker) infoOverlay;
		try {
			if (infoWindowBackground == null) {
				// Decoded once and reused until hideRunnable recycles it.
				infoWindowBackground = AssetDrawableLoader.loadDrawable(context, "infowindow_bg.9.png");
			}
		} catch (Throwable t) {
			CrashReporter.report(t, "MapOverlayViewGroup", "showInfoWindow decodeDrawableFromAsset");
			t.printStackTrace();
		}
		View view = null;
		try {
			// ask the listener only when the overlay changed, otherwise reuse the cached view
			if (infoWindowChanged) {
				view = listener.getInfoWindow(marker);

				if (view == null) {
					view = listener.getInfoContents(marker);
				}
				defaultInfoView = view;
				infoWindowChanged = false;
			} else {
				view = defaultInfoView;
			}
			// When nothing is cached, a custom window gets one more getInfoWindow call. Otherwise
			// no window is shown.
			if (view == null) {
				if (listener.isCustomInfoWindow()) {
					view = listener.getInfoWindow(marker);
				} else {
					return null;
				}
			}

			if (view != null) {
				// 如果返回的view的背景为空，添加自己的背景
				if (view.getBackground() == null) {
					view.setBackground(infoWindowBackground);
				}
			}

		} catch (Throwable t) {
			CrashReporter.report(t, "MapOverlayViewGroup", "getInfoWindow or getInfoContents");
			t.printStackTrace();
		}

		return view;
	}

	/**
	 * The actual work happens asynchronously in screenPointCallback. With no overlay, a visible
	 * info view is only set to GONE and stays attached.
	 */
	@Override
	public final void redrawInfoWindow() {


		try {
			if (infoOverlay != null) {
				infoOverlay.getId();

				if (!redrawEnabled) {
					return;
				}
				if (((Marker) infoOverlay).isViewMode()) {
					mapDelegate.getProjection().toScreenLocation(infoOverlay.getPosition(), screenPointCallback);
				} else {
					mapDelegate.getProjection().toScreenLocation(infoOverlay.getPosition(), screenPointCallback);
				}
			} else {
				if (infoView != null && infoView.getVisibility() == View.VISIBLE) {
					infoView.setVisibility(View.GONE);
				}
			}
		} catch (Throwable e) {
			CrashReporter.report(e, "MapOverlayViewGroup", "redrawInfoWindow");
			e.printStackTrace();
		}
	}

	/**
	 * Clearing infoOverlay immediately makes isInfoWindowShown false at once. The view itself is
	 * removed when the delegate runs hideRunnable, which reads infoView rather than infoOverlay.
	 */
	@Override
	public final void hideInfoWindow() {

		mapDelegate.queueRunnable(hideRunnable);
		infoOverlay = null;
	}

	@Override
	public final boolean isInfoWindowShown() {
		// Reflects the recorded overlay, not whether the view is currently attached or visible.
		return infoOverlay != null && infoOverlay.isInfoWindowEnable();
	}

	/**
	 * Receives the projected screen point of infoOverlay and places the info view there.
	 */
	private AMapCallback<Point> screenPointCallback = new AMapCallback<Point>() {
		@Override
		public void onCallback(Point point) {
			try {

				FPoint fp = FPoint.obtain();
				// The controller writes this overlay's screen point into fp. It is used as the
				// layout offset, with 2 added to y.
				mapController.getScreenPoint(infoOverlay.getId(), fp);

				int offSetX = (int) (fp.x);
				int offSetY = (int) (fp.y + 2);
				// The pooled point is returned once its coordinates have been copied.
				fp.recycle();

				View infoView = createInfoWindowView(infoOverlay);

				if (infoView == null) {
					if (MapConfig.debugEnabled) {
						MapLog.log("3dmap-lite1.2.0", 111, new Object[]{MapContainerView.this.getClass().getSimpleName(),
								"updateInfoWindow return when view is null!!"});
					}
					return;
				}

				int x = point.x;
				int y = point.y;

				if (infoView == null) {
					if (MapConfig.debugEnabled) {
						MapLog.log("3dmap-lite1.2.0", 111, new Object[]{MapContainerView.this.getClass().getSimpleName(),
								"addInfoWindowView return when view is null!!"});
					}
				} else if (infoView == MapContainerView.this.infoView) {
					if (MapConfig.debugEnabled) {
						MapLog.log("3dmap-lite1.2.0", 111, new Object[]{MapContainerView.this.getClass().getSimpleName(),
								"addInfoWindowView return when view do not changed. markerid:",
								infoOverlay.getId(), "offsetX:", offSetX, "offsetY", offSetY, "infoView visible",
								(MapContainerView.this.infoView == null ? "null" : MapContainerView.this.infoView.getVisibility())});
					}
				} else {
					// The previous view is removed before the new one is added, so this path keeps
					// a single info child.
					if (MapContainerView.this.infoView != null) {
						MapContainerView.this.infoView.clearFocus();
						MapContainerView.this.removeView(MapContainerView.this.infoView);
					}
					MapContainerView.this.infoView = infoView;
					android.view.ViewGroup.LayoutParams params = MapContainerView.this.infoView.getLayoutParams();
					MapContainerView.this.infoView.setDrawingCacheEnabled(true);
					MapContainerView.this.infoView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
					// Keeps the view's own width and height if it has params, or WRAP_CONTENT
					// otherwise. The constructor sets gravity to CENTER_HORIZONTAL|BOTTOM, so the
					// window sits centred above its anchor.
					InfoWindowLayoutParams lp = params != null ? new InfoWindowLayoutParams(params.width, params.height, x, y, offSetX, offSetY)
							: new InfoWindowLayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, x, y, offSetX, offSetY);
					MapContainerView.this.addView(MapContainerView.this.infoView, lp);
					if (MapConfig.debugEnabled) {
						MapLog.log("3dmap-lite1.2.0", 111, new Object[]{MapContainerView.this.getClass().getSimpleName(),
								"redrawInfoWindow create defaultInfoView markerid:",
								infoOverlay.getId(), "offsetX:", offSetX, "offsetY", offSetY, "infoView visible",
								(MapContainerView.this.infoView == null ? "null" : MapContainerView.this.infoView.getVisibility()), ""});
					}
				}

				if (infoView != null) {
					// The cast relies on the view having been added here with
					// InfoWindowLayoutParams, either now or on an earlier redraw.
					InfoWindowLayoutParams lp = (InfoWindowLayoutParams) infoView.getLayoutParams();
					if (lp != null) {
						// Refreshed on every redraw so the window follows the marker as the map
						// moves.
						lp.anchor = FPoint.obtain(point.x, point.y);
						lp.offsetX = offSetX;
						lp.offsetY = offSetY;
					}
					onLayout(false, 0, 0, 0, 0);

					// Custom windows get the current title and snippet pushed on each redraw.
					if (listener.isCustomInfoWindow()) {
						listener.updateInfoContents(infoOverlay.getTitle(), infoOverlay.getSnippet());
					}
					// Undoes the GONE that redrawInfoWindow sets when no overlay exists.
					if (infoView.getVisibility() == View.GONE) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (MapConfig.debugEnabled) {
						MapLog.print(new Object[]{MapContainerView.this.getClass().getSimpleName(),
								"updateInfoWindow finish  infoView visible",
								(infoView == null ? "null" : infoView.getVisibility() + " parent " + infoView.getParent())});

					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Runs on the map delegate's queue. It detaches the view, recycles both its background and the
	 * shared asset background, and clears the fields so the next show builds afresh.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (infoView != null) {
					infoView.clearFocus();
					MapContainerView.this.removeView(infoView);

					MapUtil.recycleDrawable(infoView.getBackground());

					MapUtil.recycleDrawable(infoWindowBackground);
					infoWindowBackground = null;
					infoView = null;
					if (MapConfig.debugEnabled) {
						MapLog.log("3dmap-lite1.2.0", 111, new Object[]{getClass().getSimpleName(),
								"hideInfoWindow finish  infoView visible",
								(infoView == null ? "null" : infoView.getVisibility())});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Writes width into mWH[0] and height into mWH[1]. Non-positive sizes (WRAP_CONTENT,
	 * MATCH_PARENT) first measure the view unconstrained. For example, WRAP_CONTENT gives the
	 * measured size, MATCH_PARENT gives this container's measured size, and 150 stays 150. When
	 * both sizes are positive, the view is not measured here.
	 */
	private void measureView(View v, int w, int h, int[] mWH) {

		if (v instanceof ListView) {
			View parent = (View) v.getParent();

			if (parent != null) {
				mWH[0] = parent.getWidth();
				mWH[1] = parent.getHeight();
			}
		}
		if (w <= 0 || h <= 0) {
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		if (w == LayoutParams.WRAP_CONTENT) {
			mWH[0] = v.getMeasuredWidth();
		} else if (w == LayoutParams.MATCH_PARENT) {
			mWH[0] = this.getMeasuredWidth();
		} else {
			mWH[0] = w;
		}
		if (h == LayoutParams.WRAP_CONTENT) {
			mWH[1] = v.getMeasuredHeight();
		} else if (h == LayoutParams.MATCH_PARENT) {
			mWH[1] = this.getMeasuredHeight();
		} else {
			mWH[1] = h;
		}
	}

	/**
	 * Gravity picks which point of the view is placed at the offset. For example, offset
	 * (300,500), size 200x80 and CENTER_HORIZONTAL|BOTTOM give l=200, t=420 and bounds
	 * (200,420,400,500). Halving uses integer division, so a width of 201 also shifts l by 100.
	 */
	private static void layoutView(View v, int width, int height, int offSetX, int offSetY, int gravity) {

		int l, t;
		int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

		switch (horizontalGravity) {
			case Gravity.LEFT:
				l = offSetX;
				break;
			case Gravity.RIGHT:
				l = offSetX - width;
				break;
			case Gravity.CENTER_HORIZONTAL:
				l = offSetX - width / 2;
				break;
			default:
				l = offSetX;
				break;
		}

		switch (verticalGravity) {
			case Gravity.TOP:
				t = offSetY;
				break;
			case Gravity.BOTTOM:
				t = offSetY - height;
				break;
			case Gravity.CENTER_VERTICAL:
				t = offSetY - height / 2;
				break;
			case Gravity.CENTER:
				t = offSetY - height / 2;
				break;
			default:
				t = offSetY;
				break;
		}
		v.layout(l, t, l + width, t + height);
	}

	/**
	 * Hit-tests the event point, truncated to int, against the view's current bounds in this
	 * container's coordinates. It returns false whenever either the view or the overlay is
	 * missing.
	 */
	@Override
	public final boolean isTouchOnInfoWindow(MotionEvent event) {
		if (infoView == null || infoOverlay == null) {
			return false;
		}
		Rect rect = new Rect(infoView.getLeft(), infoView.getTop(),
				infoView.getRight(), infoView.getBottom());
		int x = (int) event.getX();
		int y = (int) event.getY();
		return MapUtil.isPointInRect(rect, x, y);
	}

	/**
	 * Layout params that carry the anchor, offset and gravity read by onLayout. The field default
	 * is TOP|LEFT, but the constructor always replaces it.
	 */
	public static final class InfoWindowLayoutParams extends android.view.ViewGroup.LayoutParams {
		public FPoint anchor = new FPoint();
		public boolean visible = false;
		public int offsetX = 0;
		public int offsetY = 0;
		public int gravity = Gravity.TOP | Gravity.LEFT;

		public InfoWindowLayoutParams(int width, int height, float anchorX, float anchorY, int infoWindowOffsetX, int infoWindowOffsetY) {
			super(width, height);

			this.anchor.x = anchorX;
			this.anchor.y = anchorY;
			this.offsetX = infoWindowOffsetX;
			this.offsetY = infoWindowOffsetY;
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		}
	}
}
