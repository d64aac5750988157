/*
 * Checks the picture magnifier screen: the default picture, replacing it with one picked from the
 * gallery, the size slider and pinch zoom on the DrawView, filters from the instrumented GPU image
 * package, and a pick that holds no picture. start resets cached file-provider roots and reports
 * OpenGL ES 2 support. It also makes the bitmap factory reject non-image data and grants storage
 * permission, then builds the activity and keeps the DrawView found in picture_layout. pick goes
 * through the title-bar button and returns the uri as the gallery result; the shared helpers come
 * from Magnifiers.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.view.DrawView;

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
 * The gpuimage package is instrumented so Robolectric shadows reach its classes, and
 * Magnifiers.ShadowPixelBuffer is installed for this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.cyberagent.android.gpuimage", shadows = Magnifiers.ShadowPixelBuffer.class)
public class LoupePictureActivityTest {
    private Application app;
    private LoupePictureActivity activity;
    private DrawView picture;

    @Before
    public void start() throws Exception {
        // Runs before the activity exists, so FileProvider resolves its roots for this test's
        // application.
        Magnifiers.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        Magnifiers.openGlEs2();
        // as on a phone, a file that holds no picture decodes to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Granted before setup, so the screen can read and write files without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(LoupePictureActivity.class).setup().get();
        picture = (DrawView) ((ViewGroup) activity.findViewById(R.id.picture_layout)).getChildAt(0);
    }

    /** Opens the gallery from the title bar and hands back the picked uri. */
    private void pick(Uri picked) {
        activity.findViewById(R.id.top_right_img1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult delivers the pick to onActivityResult with RESULT_OK and the uri as its
        // data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void theDefaultPictureShowsAndAPickedOneReplacesIt() throws Exception {
        Bitmap byDefault = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pick_default);
        assertEquals(byDefault.getWidth(), picture.getBitmap().getWidth());
        // With the default picture from pick_default, the guide layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_layout).getVisibility());

        // png writes a 40 by 30 image; after the pick the DrawView holds a bitmap of exactly that
        // size.
        pick(Uri.fromFile(png(new File(activity.getCacheDir(), "picked.png"), 40, 30)));
        assertEquals(40, picture.getBitmap().getWidth());
        assertEquals(30, picture.getBitmap().getHeight());
    }

    @Test
    public void theSizeSliderAndTwoFingersZoom() {
        int width = Myapp.getmSWidth();
        ((SeekBar) activity.findViewById(R.id.set_seekbar_size)).setProgress(25);
        // radius = progress × width / 100 + width / 2; with a width of 480 and progress 25 that is
        // 120 + 240 = 360.
        assertEquals((int) (25 * (width / 100f) + width / 2), picture.radius);
        assertEquals("" + picture.radius, text(activity, R.id.seek_zoom_size));
        // mapRadius(1) gives the matrix's current scale factor.
        float scale = picture.matrix.mapRadius(1);
        // The check expects the scale to halve, matching the ratio of the two distances passed to
        // the pinch helper, 200 and 100.
        pinch(picture, 200, 100);
        assertEquals(scale / 2, picture.matrix.mapRadius(1), 0.001);
    }

    @Test
    public void aChosenFilterIsAppliedToThePicture() throws Exception {
        Bitmap shown = picture.getBitmap();
        activity.findViewById(R.id.top_right_img2).performClick();
        GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mirror_grid);
        // Choosing grid item 1 replaces the shown bitmap with a new one of the same width and
        // shows the strength slider.
        grid.performItemClick(null, 1, 1);
        assertNotSame(shown, picture.getBitmap());
        assertEquals(shown.getWidth(), picture.getBitmap().getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tone_seekbar).getVisibility());

        // after a photo is picked, the strength and a filter chosen anew apply to the photo
        pick(Uri.fromFile(png(new File(activity.getCacheDir(), "picked.png"), 40, 30)));
        ((SeekBar) activity.findViewById(R.id.tone_seekbar)).setProgress(70);
        // After the new pick and a strength change, the picture is still the 40 by 30 photo;
        // reapplying the filter keeps that size, so the filter works on the photo and not on the
        // default picture.
        assertEquals(40, picture.getBitmap().getWidth());
        activity.findViewById(R.id.top_right_img2).performClick();
        grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mirror_grid);
        grid.performItemClick(null, 1, 1);
        assertEquals(40, picture.getBitmap().getWidth());
        assertEquals(30, picture.getBitmap().getHeight());
    }

    @Test
    public void aPictureThatCannotBeReadIsTold() throws Exception {
        File notes = new File(activity.getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("no picture");
        }
        Bitmap shown = picture.getBitmap();
        // The authority matches the one the app declares; because invalid image data is refused,
        // decoding this text file yields nothing.
        pick(FileProvider.getUriForFile(activity, "com.qualevio.luxmeter.fileprovider", notes));
        assertEquals(activity.getString(R.string.get_pic_failed), ShadowToast.getTextOfLatestToast());
        // The same bitmap object is still shown, so a failed pick replaces nothing.
        assertSame(shown, picture.getBitmap());
    }

    @Test
    public void theAngleShowsWithTheLocalesDecimalComma() throws Exception {
        // Runs the shared decimal-comma check from Magnifiers against this screen.
        Magnifiers.assertTheAngleShowsWithADecimalComma(LoupePictureActivity.class);
    }
}
