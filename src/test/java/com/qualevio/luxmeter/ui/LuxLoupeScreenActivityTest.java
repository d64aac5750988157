/*
 * Tests LuxLoupeScreenActivity and the FloatService it starts. The sliders set the static
 * PathView.RADIUS and their labels. The open button needs overlay permission and then asks for
 * capture consent; only RESULT_OK starts the service. The full lens test runs with native
 * graphics. It hands the service a consent intent holding a proxy projection, and ImageReader is
 * replaced by ShadowScreenCapture, whose synthetic frames encode each pixel's position in its
 * colour. That lets the test check which screen pixel the lens copied. It then resizes the lens
 * through the service and closes everything from the control table.
 */
package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.screenpick.FloatService;
import com.qualevio.luxmeter.screenpick.PathView;
import com.qualevio.luxmeter.util.LuxUiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuxLoupeScreenActivityTest {

    @Test
    public void theSlidersChangeTheLensSizeAndRateShown() {
        // Radius is 50 dp plus the progress in dp: 30 gives 80 dp, and 90 (used later) gives 140
        // dp.
        LuxLoupeScreenActivity screen = Robolectric.buildActivity(LuxLoupeScreenActivity.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.set_seekbar_size)).setProgress(30);
        assertEquals(LuxUiUtil.dp2px(screen, 80), PathView.RADIUS);
        assertEquals(String.valueOf(PathView.RADIUS * 2), ((TextView) screen.findViewById(R.id.seek_zoom_size)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.set_seekbar_rate)).setProgress(10);
        // Progress 10 shows rate 1.5.
        assertEquals("1.5", ((TextView) screen.findViewById(R.id.seek_zoom_rate)).getText().toString());
    }

    @Test
    public void startAsksForScreenCaptureAndTheConsentStartsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        LuxLoupeScreenActivity screen = Robolectric.buildActivity(LuxLoupeScreenActivity.class).setup().get();
        TextView open = screen.findViewById(R.id.open);
        open.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The capture request uses request code 1.
        assertEquals(1, request.requestCode);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled consent starts no service.
        assertNull(shadowOf(screen.getApplication()).getNextStartedService());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(FloatService.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
        // Once the service starts, the open button is relabelled with the close text.
        assertEquals(screen.getString(R.string.close_btn_str), open.getText().toString());
    }

    @Test
    @Config(shadows = ShadowScreenCapture.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLensShowsAtTheSliderSizeMagnifiesWhereItIsDraggedAndClosesWithTheTable() {
        // The projection asks for a callback before capture only from apps that target SDK 34; this one targets 30.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        // The try ensures the compat override is cleared even if an assertion fails.
        try {
            ShadowSettings.setCanDrawOverlays(true);
            LuxLoupeScreenActivity screen = Robolectric.buildActivity(LuxLoupeScreenActivity.class).setup().get();
            ((SeekBar) screen.findViewById(R.id.set_seekbar_size)).setProgress(30);
            screen.findViewById(R.id.open).performClick();
            // The result data carries a projection binder, which the service needs to obtain a
            // MediaProjection.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, consentWithProjection());
            // Robolectric only records started services, so the service is built from that intent
            // and run through create and startCommand by hand.
            ServiceController<FloatService> service = Robolectric.buildService(FloatService.class,
                    shadowOf(screen.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // The main looper is advanced 600 ms so that work the service posted with a delay runs
            // before its windows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
            List<View> shown = windows.getViews();
            // The lens is the second-to-last window added; the control table is the last.
            PathView lens = (PathView) shown.get(shown.size() - 2);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) lens.getLayoutParams();
            // The lens window is a full diameter wide: twice 80 dp.
            assertEquals(2 * LuxUiUtil.dp2px(screen, 80), params.width);

            lens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
            // Down then move drags the lens; the move refreshes the cropped screen copy held in
            // the field "bitmap".
            lens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 260, 380, 0));
            Bitmap cut = ReflectionHelpers.getField(lens, "bitmap");
            // The crop is RADIUS pixels wide, half the lens diameter, so its centre pixel is at
            // RADIUS/2.
            assertEquals(PathView.RADIUS, cut.getWidth());
            int centreX = params.x + PathView.RADIUS;
            // The expected screen point is the lens centre, with the status bar height added to y.
            int centreY = params.y + PathView.RADIUS + LuxUiUtil.getStatusBarHeight(screen);
            // Because every screen colour encodes its position, a match proves the crop's centre
            // came from the pixel under the lens centre.
            assertEquals(ScreenImage.colourAt(centreX, centreY), cut.getPixel(PathView.RADIUS / 2, PathView.RADIUS / 2));

            SeekBar size = screen.findViewById(R.id.set_seekbar_size);
            size.setProgress(90);
            // Finishing the drag sends a new start command, which the service handles by replacing
            // the lens window.
            shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
            service.withIntent(shadowOf(screen.getApplication()).getNextStartedService()).startCommand(0, 2);
            shown = windows.getViews();
            assertFalse(shown.contains(lens));
            lens = (PathView) shown.get(shown.size() - 2);
            // The new lens matches progress 90: twice (50 + 90) dp.
            assertEquals(2 * LuxUiUtil.dp2px(screen, 140), lens.getLayoutParams().width);

            View table = shown.get(shown.size() - 1);
            table.findViewById(R.id.screen_close).performClick();
            // The table's close button stops the service itself; destroy() must then remove both
            // windows and clear Myapp.mMediaProjection.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
            assertFalse(windows.getViews().contains(lens) || windows.getViews().contains(table));
            assertNull(Myapp.mMediaProjection);
        } finally {
            // Overrides are global, so they are cleared for the tests that follow.
            Compatibility.clearOverrides();
        }
    }

    /** The consent's answer on a phone: it carries the system's projection, which here answers nothing. */
    private static Intent consentWithProjection() {
        Binder binder = new Binder();
        // The proxy returns the binder for asBinder and null for every other method.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? binder : null);
        // Attached under the interface descriptor, queryLocalInterface returns this proxy, so the
        // framework uses it directly without any IPC.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The binder goes under the extra from which MediaProjectionManager reads the projection.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    /** The phone's screen capture: what the virtual display leaves in the ImageReader. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class ShadowScreenCapture extends ShadowNativeImageReader {
        /**
         * The real ImageReader being shadowed; its size sets each frame's size.
         */
        @RealObject
        private ImageReader reader;

        @Implementation
        protected Image acquireLatestImage() {
            // Every call builds a fresh frame; the reader's other methods keep running their
            // native code.
            return new ScreenImage(reader.getWidth(), reader.getHeight());
        }
    }

    /** A screen whose every pixel's colour tells its place, in rows padded as a phone's are. */
    static class ScreenImage extends Image {
        /**
         * Frame size in pixels, taken from the reader.
         */
        private final int width;
        private final int height;

        ScreenImage(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** Red and blue alike: Robolectric's bitmaps keep the host's byte order, not the phone's. */
        static int colourAt(int x, int y) {
            // Red and blue are the low 8 bits of x, green those of y, so values wrap every 256
            // pixels; (300, 300) gives rgb(44, 44, 44).
            return Color.rgb(x & 0xFF, y & 0xFF, x & 0xFF);
        }

        @Override
        public Plane[] getPlanes() {
            // Each row has 64 padding bytes after its pixels, so a reader must step by rowStride,
            // not width*4; for width 320 the stride is 1344.
            final int rowStride = width * 4 + 64;
            final ByteBuffer pixels = ByteBuffer.allocate(rowStride * height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int colour = colourAt(x, y);
                    // Each pixel is placed by its own offset, so the padding bytes stay zero.
                    pixels.position(y * rowStride + x * 4);
                    // Bytes go in R, G, B, A order to match RGBA_8888, fully opaque.
                    pixels.put((byte) Color.red(colour)).put((byte) Color.green(colour)).put((byte) Color.blue(colour)).put((byte) 0xFF);
                }
            }
            // Rewound so the consumer reads from the first byte.
            pixels.rewind();
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    // Four bytes per pixel, the same as the step used when filling.
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }

        @Override
        public int getFormat() {
            return PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void withoutOverlayPermissionStartOnlyShowsAToast() {
        // Without overlay permission, open must start no capture request and only show the
        // xuanfu_jiepin toast.
        ShadowSettings.setCanDrawOverlays(false);
        LuxLoupeScreenActivity screen = Robolectric.buildActivity(LuxLoupeScreenActivity.class).setup().get();
        screen.findViewById(R.id.open).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(screen.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConsentGivenAfterTheScreenIsRecreatedStartsTheService() {
        // The shared helper checks that consent arriving after the activity is rebuilt still
        // starts the service.
        Magnifiers.assertTheConsentAfterARecreationStartsTheService(LuxLoupeScreenActivity.class);
    }
}
