/*
 * Tests the picture magnifier. Each test builds LuxLoupePictureActivity after preparing GL ES 2
 * and strict bitmap decoding, then takes the LuxDrawView inside picture_layout. Most checks
 * compare the size or identity of the bitmap that view holds. The tests cover the default picture
 * and its one-time guide, pictures that are picked or shot, filters and their strength, the radius
 * slider and pinch zoom, and toasts for unreadable files and refused permissions.
 */
package com.qualevio.luxmeter.ui;

import static com.qualevio.luxmeter.ui.Magnifiers.pinch;
import static com.qualevio.luxmeter.ui.Magnifiers.png;
import static com.qualevio.luxmeter.ui.Magnifiers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.view.LuxDrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * GPUImage's package is instrumented so Robolectric can shadow its classes, here with
 * Magnifiers.ShadowPixelBuffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.cyberagent.android.gpuimage", shadows = Magnifiers.ShadowPixelBuffer.class)
public class LuxLoupePictureActivityTest {
    private Application app;
    private LuxLoupePictureActivity activity;
    /**
     * The view whose bitmap every assertion inspects.
     */
    private LuxDrawView picture;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its path roots in a static cache; they are cleared so uris resolve
        // against this test's directories.
        Magnifiers.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        // Done before the activity is built, because setup() runs onCreate, which uses these
        // settings.
        Magnifiers.openGlEs2();
        // as on a phone, a file that holds no picture decodes to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity = Robolectric.buildActivity(LuxLoupePictureActivity.class).setup().get();
        // The drawing view is the first child of picture_layout.
        picture = (LuxDrawView) ((ViewGroup) activity.findViewById(R.id.picture_layout)).getChildAt(0);
    }

    /**
     * Only the dimensions are compared; pixel contents are never checked.
     */
    private void assertShows(int width, int height) {
        assertEquals(width, picture.getBitmap().getWidth());
        assertEquals(height, picture.getBitmap().getHeight());
    }

    @Test
    public void theDefaultPictureShowsWithTheGuideUntilItIsTapped() {
        Bitmap byDefault = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pick_default);
        assertShows(byDefault.getWidth(), byDefault.getHeight());
        View guide = activity.findViewById(R.id.guide_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // A second instance also starts with the guide gone, so the dismissal must persist beyond
        // the first activity.
        Activity again = Robolectric.buildActivity(LuxLoupePictureActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.guide_layout).getVisibility());
    }

    @Test
    public void aPickedOrShotPictureReplacesIt() throws Exception {
        // Both permissions are granted first, so the pick and shoot buttons go straight to their
        // intents without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.top_right_img1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The png helper writes a 40x30 image into the cache directory.
        File picked = png(new File(activity.getCacheDir(), "picked.png"), 40, 30);
        // The authority must match the app's provider, or getUriForFile throws.
        Uri content = FileProvider.getUriForFile(activity, "com.qualevio.luxmeter.fileprovider", picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        assertShows(40, 30);

        activity.findViewById(R.id.top_right_img).performClick();
        Intent shoot = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // the camera app writes its shot to the file behind the uri it was given
        assertEquals(Uri.parse("content://com.qualevio.luxmeter.fileprovider/files/images/default.jpg"),
                shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The data is a png although the name ends in .jpg; decoding goes by content.
        png(new File(activity.getFilesDir(), "images/default.jpg"), 50, 20);
        // A null result intent is enough, because the screen reads the shot from the file it
        // named.
        shadowOf(activity).receiveResult(shoot, Activity.RESULT_OK, null);
        assertShows(50, 20);
    }

    @Test
    public void theSizeSliderAndTwoFingersZoom() {
        int width = Myapp.getmSWidth();
        ((SeekBar) activity.findViewById(R.id.set_seekbar_size)).setProgress(10);
        // Radius is half the width plus progress times one percent of it; with width 320: 160 + 10
        // * 3.2 = 192.
        assertEquals((int) (width / 2 + 10 * (width / 100f)), picture.radius);
        assertEquals("" + picture.radius, text(activity, R.id.seek_zoom_size));
        // mapRadius(1) reads the matrix's current scale factor.
        float scale = picture.matrix.mapRadius(1);
        pinch(picture, 100, 200);
        // After the pinch, the scale must be exactly twice what it was.
        assertEquals(2 * scale, picture.matrix.mapRadius(1), 0.001);
    }

    @Test
    public void aChosenFilterIsAppliedToThePictureAndItsStrengthSet() throws Exception {
        // Kept so the tests can check that filtering swaps in a new bitmap object.
        Bitmap shown = picture.getBitmap();
        activity.findViewById(R.id.top_right_img2).performClick();
        GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mirror_grid);
        // Item 1 is expected to show the strength slider; item 3 hides it.
        grid.performItemClick(null, 1, 1);
        Bitmap filtered = picture.getBitmap();
        assertNotSame(shown, filtered);
        // Filtering keeps the picture's dimensions.
        assertShows(shown.getWidth(), shown.getHeight());
        SeekBar strength = activity.findViewById(R.id.tone_seekbar);
        assertEquals(View.VISIBLE, strength.getVisibility());
        strength.setProgress(70);
        assertEquals("70", text(activity, R.id.tone_size));
        // Changing the strength renders again, giving yet another bitmap.
        assertNotSame(filtered, picture.getBitmap());

        activity.findViewById(R.id.top_right_img2).performClick();
        grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mirror_grid);
        grid.performItemClick(null, 3, 3);
        assertEquals(View.GONE, strength.getVisibility());

        // after a photo is picked, the strength and a filter chosen anew apply to the photo
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.top_right_img1).performClick();
        File picked = png(new File(activity.getCacheDir(), "picked.png"), 40, 30);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        strength.setProgress(20);
        // Still 40x30 after the strength change, so it was applied to the new photo, not the
        // default picture.
        assertShows(40, 30);
        activity.findViewById(R.id.top_right_img2).performClick();
        grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mirror_grid);
        grid.performItemClick(null, 1, 1);
        // A filter chosen after the pick also keeps the photo's size.
        assertShows(40, 30);
    }

    @Test
    public void aPictureThatCannotBeReadAndRefusedPermissionsAreTold() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.top_right_img1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // With invalid image data disallowed, this text file decodes to no bitmap.
        File notes = new File(activity.getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("no picture");
        }
        Bitmap shown = picture.getBitmap();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals(activity.getString(R.string.get_pic_failed), ShadowToast.getTextOfLatestToast());
        // The failed pick must leave the very same bitmap in place.
        assertSame(shown, picture.getBitmap());

        // Request code 1 is the storage refusal and 0 the camera refusal; each shows its own
        // toast.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.sdcard_per_str), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.create_camera_failed1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAngleShowsWithTheLocalesDecimalComma() throws Exception {
        // The shared helper checks that the angle text follows the locale's decimal separator.
        Magnifiers.assertTheAngleShowsWithADecimalComma(LuxLoupePictureActivity.class);
    }
}
