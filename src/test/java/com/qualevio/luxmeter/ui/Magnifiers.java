package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.screenpick.FloatService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

/** What the magnifier tests share: the phone's camera and GPU as Robolectric gives them, touches, pictures. */
final class Magnifiers {
    private Magnifiers() {
    }

    /** The phone has OpenGL ES 2, as GPUImage requires. */
    static void openGlEs2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    /** The back camera's settings, shared by every Camera opened on it. */
    static Camera.Parameters backCamera() {
        return Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK).getParameters();
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Touches the protractor 100px right of and above its base point: the middle of its picture, which spans the
     * view's width less the navigation bar's height, 12dp above the bottom. */
    static void touchBesideTheBasePoint(View protractor) {
        Resources res = protractor.getResources();
        int pictureWidth = protractor.getWidth() - res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"));
        touch(protractor, pictureWidth / 2 + 100, protractor.getHeight() - 12 * res.getDisplayMetrics().density - 100);
    }

    /** A picture magnifier under a decimal-comma locale shows its radian and the supplement read back from it. */
    static void assertTheAngleShowsWithADecimalComma(Class<? extends Activity> screen) throws ParseException {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity german = Robolectric.buildActivity(screen).setup().get();
            View view = ((ViewGroup) german.findViewById(R.id.picture_layout)).getChildAt(0);
            touch(view, 300, 200);
            view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            NumberFormat comma = NumberFormat.getInstance(Locale.GERMANY);
            double radian = comma.parse(text(german, R.id.radian)).doubleValue();
            assertEquals(3.14 - radian, comma.parse(text(german, R.id.sradian)).doubleValue(), 0.006);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A screen magnifier recreated while the capture consent shows starts the service once the consent comes. */
    static void assertTheConsentAfterARecreationStartsTheService(Class<? extends Activity> screen) {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        controller.get().findViewById(R.id.open).performClick();
        Intent consent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.recreate();
        shadowOf(controller.get()).receiveResult(consent, Activity.RESULT_OK, new Intent());
        assertEquals(FloatService.class.getName(),
                shadowOf(controller.get().getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(controller.get().getString(R.string.close_btn_str), text(controller.get(), R.id.open));
    }

    /** Two fingers put down {@code from} apart and spread to {@code to} apart. */
    static void pinch(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = at[1].y = 200;
        at[1].x = 100 + from;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 100 + to;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * FileProvider keeps the roots it found in a static cache; each Robolectric test has a new data folder,
     * so they are found again, as in a new process.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A real PNG of the given size, as a gallery or the camera app would leave it. */
    static File png(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The back camera as a phone's: the picture that it takes is a real 320×240 JPEG. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            jpeg.onPictureTaken(picture.toByteArray(), null);
        }
    }

    /**
     * The phone's GPU for GPUImage's off-screen rendering: a surface of the asked size. The JVM has no GPU,
     * so the filtered picture comes back blank, of the picture's size.
     */
    @Implements(value = PixelBuffer.class, isInAndroidSdk = false)
    public static class ShadowPixelBuffer {
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
        }

        @Implementation
        protected Bitmap getBitmap() {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Implementation
        protected void destroy() {
        }
    }
}
