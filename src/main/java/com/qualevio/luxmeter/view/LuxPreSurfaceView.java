/*
 * Wraps the legacy android.hardware.Camera API in a SurfaceView. The camera opens when the surface
 * is created and is released when the surface is destroyed; each open picks a preview size, binds
 * the holder, registers a per-frame callback and starts preview. Raw preview frames and surface
 * sizes go out through PreCallback, while captured stills are written as JPEG and their path is
 * passed to a RealOcrCallback. Several failure paths recover by closing and reopening the camera,
 * so mCamera can be null, and every public operation checks it first. Camera switching, freezing,
 * torch and zoom all act on the one open camera.
 */
package com.qualevio.luxmeter.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.minterface.RealOcrCallback;
import com.qualevio.luxmeter.util.LuxFileProvider7;
import com.qualevio.luxmeter.util.LuxFileUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class LuxPreSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder = null;
    public static final int ROTATE_DEGREE = 90;
    private Camera mCamera;
    /**
     * change() flips this between the back and front facing ids, and every CameraOpen call uses
     * it.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private PreCallback preCallback;
    /**
     * Overwritten by the size chosen when the camera opens.
     */
    private int previewWidth = 720, previewHeight = 720;
    private Context context;
    /**
     * True only between a successful freeze capture and the next toggleFreeze.
     */
    boolean isFrozen = false;

    public LuxPreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public LuxPreSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public LuxPreSurfaceView(Context context, PreCallback preCallback) {
        super(context);
        this.preCallback = preCallback;
        common(context);
    }

    public PreCallback getPreCallback() {
        return preCallback;
    }

    public void setPreCallback(PreCallback preCallback) {
        this.preCallback = preCallback;
    }

    private void common(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening here ties the camera's lifetime to the surface, and the holder must exist before
        // setPreviewDisplay in CameraOpen.
        CameraOpen();
        if (preCallback != null) {
            preCallback.refreshSeekbar();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (preCallback != null) {
            // Reports the surface size, which is separate from the camera preview size sent with
            // each frame.
            preCallback.refreshWH(width, height);
        }
        Log.i("xcf", "-----surfaceChanged-----width:" + width + ",height:" + height);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    public void change() {
        // Any id other than the front one maps to front, so the value only flips between the two
        // facing constants. The old camera is released before the other one is opened.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        CameraOpen();
    }

    /**
     * 定格画面，再次调用时恢复预览
     */
    public boolean toggleFreeze() {
        // Taking a picture with no callbacks stops the preview and leaves the last frame on the
        // surface, which is the freeze. Resuming reopens the camera instead of restarting preview.
        // If the capture throws, the camera is reopened and the state stays unfrozen. With no
        // camera, the current state is returned unchanged.
        if (mCamera != null) {
            if (!isFrozen) {
                try {
                    mCamera.takePicture(null, null, null);
                    isFrozen = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    closeCamera();
                    CameraOpen();
                }
            } else {
                closeCamera();
                CameraOpen();
                isFrozen = false;
            }
        }
        return isFrozen;
    }

    public void savePicture(RealOcrCallback realOcrCallback) {
        if (mCamera != null) {
            try {
                // The still arrives later in MyPictureCallback. If the request throws, the camera
                // is reopened so the preview keeps running.
                mCamera.takePicture(null, null, new MyPictureCallback(realOcrCallback));
            } catch (Exception e) {
                e.printStackTrace();
                closeCamera();
                CameraOpen();
            }
        }

    }

    /**
     * Decodes the JPEG bytes, writes them to a fixed temp.jpg under the luxmeter/camera folder in
     * place of any earlier file, and shows a toast. Write failures are only logged.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            String path = LuxUiUtil.getSdPath(Myapp.mContext) + "/luxmeter/camera/";
            LuxFileUtil.mkDirs(path);

            String filename = "temp.jpg";
            File file = new File(path, filename);
            try {
                file.createNewFile();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                Toast.makeText(Myapp.mContext, "图像保存成功", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    public boolean optFlashLight() {
        // Returns whether the torch is on after the call. When setParameters fails the flag is
        // inverted, so a failed switch-on reports off and a failed switch-off reports on. With no
        // camera it returns false.
        boolean isOn=false;
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                isOn=true;
            }

            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
                isOn = !isOn;
            }
        }
        return isOn;
    }

    /**
     * The order of steps matters: the preview size is set while preview is stopped, the display
     * and frame callback are attached before startPreview, and autoFocus runs only after preview
     * has started. Any exception releases the camera and sets it to null, so the other methods see
     * no camera.
     */
    public void CameraOpen() {
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters params = null;

            try {
                params = mCamera.getParameters();
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed6, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Without parameters no preview size can be chosen, so the method returns before
            // preview is started.
            if (params == null) {
                return;
            }
            getSimpleRateSize(params);

            //实时预览
            mCamera.setPreviewDisplay(holder);

            setPreviewCallback(true);

            //开始预览
            mCamera.startPreview();
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });


        } catch (Exception e) {

            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            Toast.makeText(context, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void setAutoFocus() {
        if (mCamera != null) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                    Log.i("xcf", "---------onAutoFocus--------success:" + success);

                }
            });
        }
    }

    /**
     * Chooses the supported preview size whose width/height ratio is nearest the screen's
     * height/width ratio, because preview sizes are listed landscape while the screen is measured
     * portrait. The first entry is always the starting pick. Later entries need a width above 500
     * and a strictly closer ratio, so ties keep the earlier entry. Example: a 1080x2160 screen
     * gives rate 2.0, and from 1920x1080 (1.78), 2160x1080 (2.0) and 640x480 (1.33) it picks
     * 2160x1080. An empty list leaves 1280x720.
     */
    private void getSimpleRateSize(Camera.Parameters params) {

        float rate = Myapp.getmSHeight() * 1.0f / Myapp.getmSWidth();
        float tempRate = 100f;
        int tempw = 1280, temph = 720;
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {

            if (i == 0) {
                tempRate = supportedPreviewSizes.get(i).width * 1.0f / supportedPreviewSizes.get(i).height;
                tempw = supportedPreviewSizes.get(i).width;
                temph = supportedPreviewSizes.get(i).height;
            } else {
                float ratio = supportedPreviewSizes.get(i).width * 1.0f / supportedPreviewSizes.get(i).height;
                if (supportedPreviewSizes.get(i).width > 500) {
                    if (Math.abs(ratio - rate) < Math.abs(tempRate - rate)) {
                        tempRate = ratio;
                        tempw = supportedPreviewSizes.get(i).width;
                        temph = supportedPreviewSizes.get(i).height;
                    }
                }
            }


        }

        Log.i("xcf", "------------->rate:" + rate + ",tempRate:" + tempRate + ",tempW:" + tempw + ",tempH:" + temph);

        previewWidth = tempw;
        previewHeight = temph;
        params.setPreviewSize(previewWidth, previewHeight);
        // An exception here reaches CameraOpen's catch, which then releases the camera.
        mCamera.setParameters(params);

    }

    /**
     * Picks the first square preview size. Without one it takes the last listed size, and with a
     * null or empty list it keeps the current previewWidth and previewHeight.
     */
    private void findSupportSize(Camera.Parameters params) {
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();

        if (!LuxUiUtil.isListNull(supportedPreviewSizes)) {

            int i;
            for (i = 0; i < supportedPreviewSizes.size(); i++) {

                if (supportedPreviewSizes.get(i).width == supportedPreviewSizes.get(i).height) {
                    previewWidth = supportedPreviewSizes.get(i).width;
                    previewHeight = supportedPreviewSizes.get(i).height;
                    break;
                }
            }
            // The loop runs to the end only when no square size was found.
            if (i == supportedPreviewSizes.size()) {
                previewWidth = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width;
                previewHeight = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).height;
            }
        }

        params.setPreviewSize(previewWidth, previewHeight);
        mCamera.setParameters(params);

    }


    private void closeCamera() {
        if (mCamera != null) {
            // The frame callback is removed before stopping and releasing, so no frame is
            // delivered for a released camera.
            setPreviewCallback(false);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setPreviewCallback(boolean isSet) {
        if (mCamera != null) {
            if (isSet) {
                // Each frame rereads the parameters for the current preview size and forwards the
                // raw bytes with that width and height, in the camera's preview format (NV21
                // unless changed). A frame is dropped when no PreCallback is set or the parameters
                // cannot be read.
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (preCallback != null) {

                            Camera.Parameters params = null;
                            try {
                                params = mCamera.getParameters();
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            if (params != null) {
                                Camera.Size size = params.getPreviewSize();
                                preCallback.onPreviewFrame(data, size.width, size.height);
                            }
                        }
                    }
                });
            } else {
                mCamera.setPreviewCallback(null);
            }
        }
    }

    /**
     * Returns 0 both when no camera is open and when the parameters cannot be read, so 0 also
     * stands for zoom being unavailable.
     */
    public int getMaxZoom() {
        if (mCamera != null) {
            try {
                return mCamera.getParameters().getMaxZoom();
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getZoom() {
        if (mCamera != null) {
            try {
                return mCamera.getParameters().getZoom();
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * @return 0代表成功，1代表mcamera为null，2代表不支持ZOOM，3代表设置ZOOM值异常
     */
    public int setZoom(int zoomValue) {
        if (mCamera != null) {
            Camera.Parameters params = null;
            try {
                params = mCamera.getParameters();
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // A failed parameter read also returns 2, the same code as unsupported zoom.
            if (params != null && params.isZoomSupported()) {
                try {
                    // A camera that claims zoom support but reports a maximum of 0 is treated as
                    // unsupported.
                    if (params.getMaxZoom() == 0) {
                        return 2;
                    }
                    // Any exception from setZoom or setParameters returns 3 instead of 0.
                    params.setZoom(zoomValue);
                    mCamera.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 3;
                }

            } else {
                return 2;
            }

            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Saves each captured still and reports a filesystem path to the OCR callback. From Android 10
     * (API 29) it goes through MediaStore and turns the returned content URI into a file. On older
     * versions it writes temp.jpg directly under the luxmeter/camera folder on external storage.
     * IO errors are only logged, and the callback is then not called.
     */
    class MyPictureCallback implements Camera.PictureCallback {

        RealOcrCallback realOcrCallback;

        MyPictureCallback(RealOcrCallback realOcrCallback) {
            this.realOcrCallback = realOcrCallback;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                try {
                    Uri uri=saveBitmap(bitmap);
                    if(realOcrCallback!=null){
                        realOcrCallback.ocrPath(LuxFileProvider7.uriToFileApiQ(context,uri).getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                String path = LuxUiUtil.getSdPath(Myapp.mContext) + "/luxmeter/camera/";
                LuxFileUtil.mkDirs(path);

                String filename = "temp.jpg";
                File file = new File(path, filename);
                try {
                    file.createNewFile();
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    if (realOcrCallback != null) {
                        realOcrCallback.ocrPath(path + filename);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Inserts a new image row named temp.jpg with JPEG type into external image storage and
         * writes the bitmap into it at quality 100. Returns the row's URI, or null when the insert
         * fails, in which case nothing is written.
         */
        private Uri saveBitmap(Bitmap bitmap) throws IOException {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,"temp.jpg");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE,"image/jpeg");
            Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if(insertUri!=null){
                OutputStream outputStream=resolver.openOutputStream(insertUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
                outputStream.close();
            }
            return insertUri;
        }
    }


    /**
     * Receives what the preview produces: raw frames with the preview size, the surface size from
     * surfaceChanged, and a refreshSeekbar call right after the camera opens in surfaceCreated,
     * when getMaxZoom and getZoom return the new camera's values.
     */
    public interface PreCallback {

        void onPreviewFrame(byte[] data, int previewWidth, int previewHeight);

        void refreshWH(int width, int height);

        void refreshView();

        void refreshSeekbar();
    }
}
