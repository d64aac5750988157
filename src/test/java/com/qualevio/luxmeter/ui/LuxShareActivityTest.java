/*
 * Drives the share screen under Robolectric. Each test may register a target app's package, then
 * opens the screen with text or picture extras, taps one of its two grid targets and inspects the
 * result. share() opens the screen and taps a target. It also checks that the grid holds exactly
 * two targets and that the tap finishes the screen. handedOn() takes the chooser the screen
 * started and unwraps the send intent inside it. Throughout the tests, each grid position is
 * paired with the same app package.
 */
package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;

import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LuxShareActivityTest {

    /**
     * Makes the shadow package manager report the named package as installed; only the package
     * name is filled in.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the share screen with the extras and taps the target at the position. */
    private static LuxShareActivity share(Intent extras, int position) {
        LuxShareActivity activity = Robolectric.buildActivity(LuxShareActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), LuxShareActivity.class)).setup().get();
        GridView targets = activity.findViewById(R.id.share_girdview);
        assertEquals(2, targets.getAdapter().getCount());
        // No view is passed, and the position doubles as the item id.
        targets.performItemClick(null, position, position);
        // Every tap is expected to close the screen, whether it shares or reports a missing app.
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** The share the chooser hands on. */
    private static Intent handedOn(LuxShareActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as its EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aPictureGoesToQq() {
        install("com.tencent.mobileqq");
        // The file is never written, because this test checks only the target package, the MIME
        // type and that the stream URI carries the app's FileProvider authority.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Intent send = handedOn(share(new Intent().putExtra(LuxShareActivity.PATH_KEY, picture.getPath()), 0));
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.qualevio.luxmeter.fileprovider", uri.getAuthority());
    }

    @Test
    public void aPictureGoesToWechatReadable() throws Exception {
        install("com.tencent.mm");
        // FileProvider's root cache is cleared so the roots are found again under this test's data
        // folder before the URI is made.
        Magnifiers.forgetFileProviderRoots();
        // A real 32×24 PNG is written so that the bytes read back through the content resolver can
        // be compared with the file's.
        File picture = Magnifiers.png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png"), 32, 24);
        Intent send = handedOn(share(new Intent().putExtra(LuxShareActivity.PATH_KEY, picture.getPath()), 1));
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        // The read grant must be set on the send intent, since the receiver opens the shared
        // content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream shared = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), shared.readAllBytes());
        }
    }

    @Test
    public void aTextGoesToWechat() {
        install("com.tencent.mm");
        Intent send = handedOn(share(new Intent().putExtra(LuxShareActivity.SHARE_IMG_KEY, false)
                .putExtra(LuxShareActivity.SHARE_TEXT_KEY, "500 lux"), 1));
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        assertEquals("text/plain", send.getType());
        assertEquals("500 lux", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aMissingAppIsNamed() {
        // No package is installed here, so the tap starts nothing and a toast names the missing
        // app instead.
        LuxShareActivity activity = share(new Intent().putExtra(LuxShareActivity.SHARE_IMG_KEY, false)
                .putExtra(LuxShareActivity.SHARE_TEXT_KEY, "500 lux"), 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        // The picture path need not exist: the other target reports its own missing app the same
        // way.
        share(new Intent().putExtra(LuxShareActivity.PATH_KEY, "/sdcard/shot.png"), 0);
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
    }
}
