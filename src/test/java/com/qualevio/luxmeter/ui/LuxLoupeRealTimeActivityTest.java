/*
 * Tests the real-time camera magnifier. start() can grant camera permission and builds the
 * activity. showPreview() calls surfaceCreated on the preview that was built, which makes the
 * screen set up the camera. backCamera() returns the shadow camera's parameters, which the tests
 * read for flash, zoom and preview size, and some tests set before the screen starts. Other tests
 * drive the filter popup, the protractor text and the camera permission flow.
 */
package com.qualevio.luxmeter.ui;

import static com.qualevio.luxmeter.ui.Magnifiers.backCamera;
import static com.qualevio.luxmeter.ui.Magnifiers.text;
import static com.qualevio.luxmeter.ui.Magnifiers.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.view.LuxPreSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

@RunWith(RobolectricTestRunner.class)
public class LuxLoupeRealTimeActivityTest {
    private Application app;

    /**
     * Runs before every test, so each activity is built with GL ES 2 in place.
     */
    @Before
    public void openGlEs2() {
        app = RuntimeEnvironment.getApplication();
        Magnifiers.openGlEs2();
    }

    /**
     * With false, CAMERA stays ungranted and the screen must ask for it.
     */
    private LuxLoupeRealTimeActivity start(boolean cameraAllowed) {
        if (cameraAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(LuxLoupeRealTimeActivity.class).setup().get();
    }

    /** The preview the screen built; its surface comes up as Android would report it. */
    private static LuxPreSurfaceView showPreview(LuxLoupeRealTimeActivity activity) {
        LuxPreSurfaceView preview = (LuxPreSurfaceView) ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildAt(0);
        // Calling the callback with the view's own holder is what runs the camera setup in these
        // tests.
        preview.surfaceCreated(preview.holder);
        return preview;
    }

    @Test
    public void withThePermissionThePreviewIsBuiltAndTheFlashlightAndFreezeToggle() {
        LuxLoupeRealTimeActivity activity = start(true);
        showPreview(activity);
        Camera.Parameters camera = backCamera();
        ImageView flashlight = activity.findViewById(R.id.realtime_flashlight);
        flashlight.performClick();
        // Each tap toggles between torch and off, and swaps the icon between flashlight_light and
        // flashlight_dim.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getFlashMode());
        assertEquals(R.drawable.flashlight_light, shadowOf(flashlight.getDrawable()).getCreatedFromResId());
        flashlight.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getFlashMode());
        assertEquals(R.drawable.flashlight_dim, shadowOf(flashlight.getDrawable()).getCreatedFromResId());

        ImageView freeze = activity.findViewById(R.id.luxmeter_ka);
        // The freeze button toggles its icon between luxmeter_ka_select and luxmeter_ka.
        freeze.performClick();
        assertEquals(R.drawable.luxmeter_ka_select, shadowOf(freeze.getDrawable()).getCreatedFromResId());
        freeze.performClick();
        assertEquals(R.drawable.luxmeter_ka, shadowOf(freeze.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSlidersSetTheBrightnessAndTheCameraZoom() {
        Camera.Parameters camera = backCamera();
        // Zoom support and a max of 30 are set before the screen starts, because the screen reads
        // them when the preview opens.
        camera.set("zoom-supported", "true");
        camera.set("max-zoom", 30);
        LuxLoupeRealTimeActivity activity = start(true);
        showPreview(activity);

        // A touch at x 10 is expected to take the bar to its top: text 100 and window brightness
        // 1.0.
        touch(activity.findViewById(R.id.dim_progress), 10, 0);
        assertEquals("100", text(activity, R.id.dim_text));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
        touch(activity.findViewById(R.id.zoom_progress), 10, 0);
        // The top of the zoom bar maps to max-zoom, 30.
        assertEquals("30", text(activity, R.id.zoom_text));
        assertEquals(30, camera.getZoom());

        // The adjust button reveals seek_root, which holds the second pair of sliders.
        activity.findViewById(R.id.luxmeter_adjust).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_root).getVisibility());
        SeekBar light = activity.findViewById(R.id.set_seekbar_light);
        light.setProgress(60);
        assertEquals("60", text(activity, R.id.seek_zoom_light));
        // Brightness is progress over 100: 60 gives 0.6.
        assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        SeekBar zoom = activity.findViewById(R.id.set_seekbar_luxmeter);
        // The listener is called directly with fromUser true; 500 must give zoom 15, half of
        // max-zoom 30.
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 500, true);
        assertEquals("15", text(activity, R.id.seek_zoom_luxmeter));
        assertEquals(15, camera.getZoom());
    }

    @Test
    public void aCameraThatCannotZoomIsToldAndTheZoomStays() {
        LuxLoupeRealTimeActivity activity = start(true);
        showPreview(activity);
        // The camera here has no zoom support set, so a touch shows create_camera_failed3 and the
        // text stays 0.
        touch(activity.findViewById(R.id.zoom_progress), 10, 0);
        assertEquals(activity.getString(R.string.create_camera_failed3), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(activity, R.id.zoom_text));
    }

    @Test
    public void theMirrorPopupAppliesTheChosenFilter() {
        LuxLoupeRealTimeActivity activity = start(true);
        GPUImageView gpuImage = activity.findViewById(R.id.gpuimage);
        activity.findViewById(R.id.realtime_mirror).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.mirror_grid);
        // The popup offers four filters.
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 1, 1);
        // Choosing a filter closes the popup.
        assertFalse(popup.isShowing());
        assertTrue(gpuImage.getFilter() instanceof GPUImageSobelEdgeDetectionFilter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_layout).getVisibility());
        // Queued main-thread work runs before the strength bar is touched.
        shadowOf(Looper.getMainLooper()).idle();
        touch(activity.findViewById(R.id.set_progress), 10, 0);
        assertEquals("100", text(activity, R.id.set_text));

        activity.findViewById(R.id.realtime_mirror).performClick();
        grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mirror_grid);
        // When the popup reopens, the current choice (item 1) is marked by a visible mirror_board.
        View chosen = grid.getAdapter().getView(1, null, grid).findViewById(R.id.mirror_board);
        assertEquals(View.VISIBLE, chosen.getVisibility());
        grid.performItemClick(null, 3, 3);
        assertTrue(gpuImage.getFilter() instanceof GPUImageGrayscaleFilter);
        assertEquals(View.GONE, activity.findViewById(R.id.set_layout).getVisibility());
    }

    @Test
    public void theProtractorShowsTheAngleAndItsSupplement() {
        LuxLoupeRealTimeActivity activity = start(true);
        Magnifiers.touchBesideTheBasePoint(activity.findViewById(R.id.luxmeter));
        // 45° is π/4, shown as 0.79 to two decimals.
        assertEquals("45°", text(activity, R.id.degree));
        assertEquals("0.79", text(activity, R.id.radian));
        assertEquals("135°", text(activity, R.id.sangle));
        assertEquals("2.35", text(activity, R.id.sradian));

        Locale locale = Locale.getDefault();
        // The German locale uses a decimal comma; the finally block restores the default so later
        // tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity = start(true);
            Magnifiers.touchBesideTheBasePoint(activity.findViewById(R.id.luxmeter));
            assertEquals("0,79", text(activity, R.id.radian));
            assertEquals("2,35", text(activity, R.id.sradian));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withoutThePermissionItIsAskedARefusalIsToldAndAGrantRestartsTheScreen() {
        LuxLoupeRealTimeActivity activity = start(false);
        // Without permission, no preview is added to preview_layout.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildCount());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] camera = {Manifest.permission.CAMERA};
        // A refusal shows a toast, and the camera switch button is then refused with its own
        // toast.
        activity.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.create_camera_failed), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.realtime_switch).performClick();
        assertEquals(activity.getString(R.string.camera_switch_failed), ShadowToast.getTextOfLatestToast());

        // A grant starts a new instance of this same screen and finishes the current one.
        activity.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LuxLoupeRealTimeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePreviewTakesTheSupportedSizeNearestTheScreensShape() {
        Camera.Parameters camera = backCamera();
        // the screen is 320 by 470: 720x480 is nearest its shape
        camera.set("preview-size-values", "320x240,1280x720,720x480");
        // Long over short: 470/320 ≈ 1.47, against 1.33 for 320x240, 1.78 for 1280x720 and 1.50
        // for 720x480, so 720x480 is closest.
        showPreview(start(true));
        assertEquals(720, camera.getPreviewSize().width);
        assertEquals(480, camera.getPreviewSize().height);
    }
}
