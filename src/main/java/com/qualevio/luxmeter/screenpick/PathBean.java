/*
 * Magnifier overlay built on BaseBean: a round PathView centred on the screen, while a
 * VirtualDisplay from the shared MediaProjection mirrors the screen into an ImageReader. On each
 * move the newest frame becomes a screen-sized Bitmap, and a square around the touch point is
 * cropped and handed to PathView with the point's coordinates. Myapp.mMediaProjection must be set
 * before construction; removeView releases the display and the reader.
 */
package com.qualevio.luxmeter.screenpick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.util.LuxUiUtil;

/**
 * 放大镜窗口：拖动PathView，从录屏中截取圆心周围的图像交给它放大
 */
public class PathBean extends BaseBean {
    PathView pathView;
    ImageReader imageReader;
    VirtualDisplay virtualDisplay;
    Bitmap screenBitmap;

    public PathBean(Context context, LayoutInflater inflater, WindowManager manager){
        super(context, inflater, manager, screenW / 2, screenH / 2);
        initView();
        initParams(false);
        // The overlay window is sized to the view's diameter, RADIUS * 2 on both sides.
        params.width = (int) viewSize;
        params.height = (int) viewSize;
        manager.updateViewLayout(moveView, params);
        setUpVirtualDisplay();
        touchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                set();
            }
        },500);
    }

    private void initView() {
        pathView = new PathView(context);
        viewSize = PathView.RADIUS * 2;
        x = screenW / 2 - viewSize / 2;
        y = screenH / 2 - viewSize / 2;
        touchView = pathView;
        moveView = pathView;
    }

    @Override
    protected void setUpVirtualDisplay() {
        // Releasing first lets this method run again without leaving the previous display and
        // reader open.
        release();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        // Frames are full real-screen size in RGBA_8888, and at most two images can be held from
        // the reader at once.
        imageReader = ImageReader.newInstance(dm.widthPixels, dm.heightPixels, PixelFormat.RGBA_8888, 2);
        // AUTO_MIRROR makes the virtual display copy the screen's content into the reader's
        // surface.
        virtualDisplay = Myapp.mMediaProjection.createVirtualDisplay("screen_pick", dm.widthPixels, dm.heightPixels,
                dm.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    @Override
    public void doOnMove(float x, float y) {
        // Returns null when no new frame has arrived, in which case the previous screenBitmap is
        // reused below.
        Image image = imageReader.acquireLatestImage();
        if(image != null){
            // The old bitmap is cleared before being replaced, since one is built for every new
            // frame.
            LuxUiUtil.clearBmp(screenBitmap);
            screenBitmap = getScreenBitmap(image);
            // Closing the Image frees its slot in the reader, which holds only two.
            image.close();
        }
        if(screenBitmap == null){
            return;
        }
        //PathView把图像的(RADIUS/2, RADIUS/2)放在圆心，靠左上边缘时把图像右下角向左上偏RADIUS/2
        int half = PathView.RADIUS / 2;
        // If half is 50 and the touch is at (30, 400), left clamps to 0 and right is 80, so an 80
        // by 100 crop is taken; the clamps keep createBitmap inside the bitmap's bounds.
        int left = Math.max(0, (int) x - half);
        int top = Math.max(0, (int) y - half);
        int right = Math.min(screenBitmap.getWidth(), (int) x + half);
        int bottom = Math.min(screenBitmap.getHeight(), (int) y + half);
        // A touch outside the bitmap would give a zero or negative size, so no crop is made then.
        if(right > left && bottom > top){
            pathView.setBitmap(Bitmap.createBitmap(screenBitmap, left, top, right - left, bottom - top), (int) x, (int) y);
        }
    }

    private Bitmap getScreenBitmap(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        int pixelStride = plane.getPixelStride();
        // Rows can be padded past the visible width: width 1080, pixelStride 4 and rowStride 4352
        // give 32 bytes of padding, i.e. 8 extra pixels, for a 1088-pixel-wide bitmap.
        int rowPadding = plane.getRowStride() - pixelStride * image.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(), Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer copies the whole buffer, padding included, so the bitmap is widened
        // first and cropped back to the image width next.
        bitmap.copyPixelsFromBuffer(plane.getBuffer());
        Bitmap screen = Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight());
        // createBitmap can return the source itself when the crop covers all of it, as it does
        // with no padding, so only a separate copy is recycled.
        if(screen != bitmap){
            bitmap.recycle();
        }
        return screen;
    }

    private void release() {
        if(virtualDisplay != null){
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if(imageReader != null){
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public void removeView() {
        // The window is removed first, then the projection display and reader are released.
        super.removeView();
        release();
    }
}
