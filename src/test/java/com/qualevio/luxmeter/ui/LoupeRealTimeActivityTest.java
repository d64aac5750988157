/*
 * Checks the real-time camera magnifier: torch toggling, the brightness and zoom controls, the
 * mirror filter popup, the OCR hand-off with a saved picture, the protractor's locale-formatted
 * angle, and what happens when camera permission is refused. Each test starts with OpenGL ES 2
 * reported. startWithPreview grants camera permission before it builds the activity, then calls
 * the preview's surfaceCreated itself with its own holder. Camera parameters are set and read
 * through Magnifiers.backCamera.
 */
package com.qualevio.luxmeter.ui;

import static com.qualevio.luxmeter.ui.Magnifiers.backCamera;
import static com.qualevio.luxmeter.ui.Magnifiers.text;
import static com.qualevio.luxmeter.ui.Magnifiers.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.view.OCRImageView;
import com.qualevio.luxmeter.view.PreSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

@RunWith(RobolectricTestRunner.class)
public class LoupeRealTimeActivityTest {
    private Application app;

    @Before
    public void openGlEs2() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity is built, because the GPU image view needs ES 2 reported.
        Magnifiers.openGlEs2();
    }

    /** Starts the screen with the camera allowed and brings its preview's surface up. */
    private LoupeRealTimeActivity startWithPreview() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoupeRealTimeActivity activity = Robolectric.buildActivity(LoupeRealTimeActivity.class).setup().get();
        PreSurfaceView preview = (PreSurfaceView) ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildAt(0);
        // Calls the surface callback directly with the preview's own holder, so whatever the
        // preview does once its surface exists also runs here.
        preview.surfaceCreated(preview.holder);
        return activity;
    }

    @Test
    public void withThePermissionThePreviewIsBuiltAndTheFlashlightToggles() {
        LoupeRealTimeActivity activity = startWithPreview();
        ImageView flashlight = activity.findViewById(R.id.realtime_flashlight);
        flashlight.performClick();
        // The first click puts the back camera into torch mode and swaps in the lit icon; the
        // second turns the flash off and restores the dim icon.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, backCamera().getFlashMode());
        assertEquals(R.drawable.flashlight_light, shadowOf(flashlight.getDrawable()).getCreatedFromResId());
        flashlight.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, backCamera().getFlashMode());
        assertEquals(R.drawable.flashlight_dim, shadowOf(flashlight.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSlidersSetTheBrightnessAndTheCameraZoom() {
        Camera.Parameters camera = backCamera();
        // Zoom support and a max-zoom of 60 are set before the preview starts, so the camera setup
        // reads them.
        camera.set("zoom-supported", "true");
        camera.set("max-zoom", 60);
        LoupeRealTimeActivity activity = startWithPreview();
        // A touch at x 10 on the brightness bar gives 100, which sets the window brightness to 1.
        touch(activity.findViewById(R.id.dim_progress), 10, 0);
        assertEquals("100", text(activity, R.id.dim_text));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
        // The same touch on the zoom bar reaches the maximum zoom, 60.
        touch(activity.findViewById(R.id.zoom_progress), 10, 0);
        assertEquals("60", text(activity, R.id.zoom_text));
        ((SeekBar) activity.findViewById(R.id.set_seekbar_light)).setProgress(35);
        // Progress 35 becomes a window brightness of 35 / 100 = 0.35.
        assertEquals(0.35f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        SeekBar zoom = activity.findViewById(R.id.set_seekbar_luxmeter);
        // Calls the listener directly with progress 500, marked as from the user; both the label
        // and the camera zoom become 30, half of max-zoom 60.
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 500, true);
        assertEquals("30", text(activity, R.id.seek_zoom_luxmeter));
        assertEquals(30, camera.getZoom());
    }

    @Test
    public void theMirrorPopupAppliesTheChosenFilter() {
        LoupeRealTimeActivity activity = startWithPreview();
        activity.findViewById(R.id.realtime_mirror).performClick();
        GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mirror_grid);
        // Grid item 1 sets a Sobel edge-detection filter on the GPU image view and shows the
        // settings layout.
        grid.performItemClick(null, 1, 1);
        GPUImageView gpuImage = activity.findViewById(R.id.gpuimage);
        assertTrue(gpuImage.getFilter() instanceof GPUImageSobelEdgeDetectionFilter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_layout).getVisibility());
    }

    @Test
    @Config(shadows = Magnifiers.ShadowJpegCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOcrButtonOpensTheOcrScreenWithTheSavedPicture() {
        LoupeRealTimeActivity activity = startWithPreview();
        activity.findViewById(R.id.luxmeter_ocr).performClick();
        Intent ocr = shadowOf(activity).getNextStartedActivity();
        assertEquals(OCRActivity.class.getName(), ocr.getComponent().getClassName());
        // The OCR intent carries type 1 and the path of a non-empty picture file.
        assertEquals(1, ocr.getIntExtra("type", 0));
        File picture = new File(ocr.getStringExtra("path"));
        assertTrue(picture.length() > 0);

        OCRActivity screen = Robolectric.buildActivity(OCRActivity.class, ocr).setup().get();
        OCRImageView shown = (OCRImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The OCR screen built from that intent draws a bitmap 320 pixels wide.
        assertEquals(320, shown.mDrawBitmap.getWidth());
    }

    @Test
    public void theProtractorShowsTheRadianWithTheLocalesDecimalComma() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            LoupeRealTimeActivity activity = startWithPreview();
            Magnifiers.touchBesideTheBasePoint(activity.findViewById(R.id.luxmeter));
            assertEquals("45°", text(activity, R.id.degree));
            // 45° is π / 4 ≈ 0.785 radians, shown with two decimals and a comma.
            assertEquals("0,79", text(activity, R.id.radian));
            assertEquals("2,35", text(activity, R.id.sradian));
        } finally {
            // Restores the default locale even when an assertion fails, so later tests keep their
            // formatting.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withoutThePermissionTheCameraButtonsAreToldSo() {
        LoupeRealTimeActivity activity = Robolectric.buildActivity(LoupeRealTimeActivity.class).setup().get();
        // With no permission granted, no preview view is added.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildCount());
        // Reports a denial to the screen, which answers with the create_camera_failed toast.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.create_camera_failed), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check proves the OCR button shows the message again on its
        // own.
        ShadowToast.reset();
        activity.findViewById(R.id.luxmeter_ocr).performClick();
        assertEquals(activity.getString(R.string.create_camera_failed), ShadowToast.getTextOfLatestToast());
    }
}
