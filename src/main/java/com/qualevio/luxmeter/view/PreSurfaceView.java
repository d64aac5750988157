/*
 * Runs a legacy android.hardware.Camera preview in this SurfaceView and offers capture, torch,
 * zoom, freeze and front/back switching. The camera follows the surface: surfaceCreated opens it
 * through CameraOpen, surfaceDestroyed releases it through closeCamera, and change closes it and
 * reopens the other facing. CameraOpen picks the preview size whose ratio is closest to the
 * screen's, binds the holder, installs a frame callback that forwards each frame and its size to
 * PreCallback, and then starts the preview. savePicture decodes the captured JPEG, writes it as
 * temp.jpg (through MediaStore on Android 10 and later, to a folder otherwise) and gives the path
 * to a RealOcrCallback. Most camera calls catch their exceptions and report them by toast or log.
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

public class PreSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder holder = null;
    private Camera mCamera;
    /**
     * The back camera is used first. Only change switches this value between the two facings.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int ROTATE_DEGREE = 90;

    private Context context;


    /**
     * These defaults are overwritten once getSimpleRateSize chooses a supported size.
     */
    private int previewWidth = 720;
    private int previewHeight = 720;

    private PreCallback preCallback;
    public PreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public PreSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public PreSurfaceView(Context context, PreCallback preCallback) {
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
        // This registration ties camera opening and release to the surface's lifetime. Without it
        // the camera is never opened.
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only here, because setPreviewDisplay needs a surface that exists.
        // refreshSeekbar runs afterwards, so getMaxZoom and getZoom then read the open camera
        // instead of returning 0.
        CameraOpen();
        if(preCallback != null){
            preCallback.refreshSeekbar();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(preCallback != null){
            // The new surface size is only passed on. The camera's preview size is not changed
            // here.
            preCallback.refreshWH(width,height);
        }
        Log.i("xcf","-----surfaceChanged-----width:"+width+",height:"+height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    public void change(){
        cameraId = (cameraId==Camera.CameraInfo.CAMERA_FACING_FRONT?Camera.CameraInfo.CAMERA_FACING_BACK:Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The held camera is released before the other one is opened through the same path as at
        // surface creation.
        closeCamera();
        CameraOpen();
    }
    boolean isFrozen = false;
    /**
     * Freezing calls takePicture with no callbacks, and the Camera API stops the preview once it
     * captures, which leaves the last frame on screen. Unfreezing closes and reopens the camera to
     * restart the preview. If takePicture throws, the camera is reopened and the state stays
     * unfrozen. With no camera, the current state is returned unchanged.
     */
    public boolean toggleFreeze(){
        if(mCamera != null){
            if(!isFrozen){
                try {
                    mCamera.takePicture(null,null,null);
                    isFrozen = true;
                }catch (Exception e){
                    e.printStackTrace();
                    closeCamera();
                    CameraOpen();
                }

            }else{
                closeCamera();
                CameraOpen();
                isFrozen = false;
            }
        }
        return isFrozen;
    }
    /**
     * Decodes the JPEG bytes and rewrites them at quality 100 to temp.jpg under luxmeter/camera,
     * on the path from LuxUiUtil.getSdPath, then shows a toast. Each call overwrites the previous
     * file.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback(){
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            String folder = LuxUiUtil.getSdPath(Myapp.mContext)+"/luxmeter/camera/";
            LuxFileUtil.mkDirs(folder);
            File file = new File(folder,"temp.jpg");
            try {
                file.createNewFile();
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                Toast.makeText(Myapp.mContext,"图像保存成功",Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Capture is asynchronous: the path arrives later through MyPictureCallback. If takePicture
     * throws, the camera is closed and reopened so the preview comes back. With no camera nothing
     * happens.
     */
    public void savePicture(RealOcrCallback realOcrCallback){
        if(mCamera != null){
            try{
                mCamera.takePicture(null,null,new MyPictureCallback(realOcrCallback));
            }catch (Exception e){
                e.printStackTrace();
                closeCamera();
                CameraOpen();
            }

        }
    }

    class MyPictureCallback implements Camera.PictureCallback{
        RealOcrCallback realOcrCallback;

        MyPictureCallback(RealOcrCallback realOcrCallback) {
            this.realOcrCallback = realOcrCallback;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // On Android 10 and later the image is saved as a MediaStore entry. Its content URI is
            // turned back into a file path through LuxFileProvider7.uriToFileApiQ before it is
            // reported.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                try {
                    Uri uri = saveBitmap(bitmap);
                    if(realOcrCallback != null){
                        realOcrCallback.ocrPath(LuxFileProvider7.uriToFileApiQ(context,uri).getAbsolutePath());
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                // Older versions write straight to a fixed file name, so each capture replaces the
                // last one. The path is reported only after the stream is flushed and closed.
                String folder = LuxUiUtil.getSdPath(Myapp.mContext)+"/luxmeter/camera/";
                LuxFileUtil.mkDirs(folder);
                String imgPath = folder+"temp.jpg";
                File file = new File(imgPath);
                try {
                    file.createNewFile();
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();
                    if(realOcrCallback != null){
                        realOcrCallback.ocrPath(imgPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Adds a new image row named temp.jpg with the JPEG MIME type and fills it at quality 100.
         * If the insert returns null, nothing is written and null is returned. The finally block
         * closes the stream even when compress throws.
         */
        private Uri saveBitmap(Bitmap bitmap) throws IOException {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,"temp.jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            if(uri != null){
                OutputStream os = resolver.openOutputStream(uri);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,os);
                } finally {
                    if(os != null){
                        os.close();
                    }
                }
            }
            return uri;
        }
    }

    /**切换手电筒*/
    public boolean optFlashLight(){
        // Returns true only when the torch has just been turned on. If setParameters fails, the
        // result is inverted to match the mode that stayed in place. For example, torch off, then
        // TORCH is requested, then a failure gives false. With no camera it returns false.
        boolean isTorch = false;
        if(mCamera != null){
            Camera.Parameters parameters = mCamera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                isTorch = true;
            }
             try{
                 mCamera.setParameters(parameters);
             }catch (Exception e){
                 e.printStackTrace();
                 isTorch = !isTorch;
             }
        }
        return isTorch;
    }
    public void CameraOpen(){
        try {
            // If open or any later step throws, the outer catch releases whatever was opened,
            // clears mCamera and shows a toast.
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = null;
            try{
                parameters = mCamera.getParameters();
            }catch (Exception e){
                Toast.makeText(context,R.string.create_camera_failed6,Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }
            // When parameters cannot be read, the camera stays open but no preview display,
            // callback or preview is started.
            if(parameters != null){
                // The preview size is chosen and applied before startPreview, while the preview is
                // still stopped.
                getSimpleRateSize(parameters);
                mCamera.setPreviewDisplay(holder);
                  setPreviewCallback(true);
                mCamera.startPreview();
                // A single autofocus pass runs when the preview starts, and its result is ignored.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            }
        }catch (Exception e){
            if(mCamera != null){
                mCamera.release();
                mCamera = null;
            }
            Toast.makeText(context,R.string.create_camera_failed,Toast.LENGTH_SHORT).show();
        }
    }

    public void setAutoFocus(){
        if(mCamera != null){
            // Starts another autofocus pass and only logs whether it succeeded.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.i("xcf","---------onAutoFocus--------success:"+success);
                }
            });
        }
    }

    private void getSimpleRateSize(Camera.Parameters parameters) {
        // rate is screen height over width, for example 1920/1080 = 1.778, and it is compared with
        // each supported size's width over height.
        float rate = Myapp.getmSHeight()*1.f/Myapp.getmSWidth();
        int tempH=720,tempW = 1280;
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        float tempRate = 100;
        for(int i=0;i<list.size();i++){
            // The first entry is always taken as the starting choice, even if it is narrow. Later
            // entries replace it only if they are wider than 500 px and strictly closer to rate.
            // For example, with [1920x1080, 1280x720, 640x480] and rate 1.778, the tie at 1280x720
            // keeps 1920x1080. An empty list keeps 1280x720.
            if(i==0) {
                tempRate = list.get(i).width*1.f/list.get(i).height;
                tempW = list.get(i).width;
                tempH = list.get(i).height;
            }else{
                float ratio = list.get(i).width*1.f/list.get(i).height;
                if(list.get(i).width>500 && Math.abs(ratio - rate)<Math.abs(tempRate - rate)){
                    tempRate = ratio;
                    tempW = list.get(i).width;
                    tempH = list.get(i).height;
                }
            }
        }
        Log.i("xcf","------------->rate:"+rate+",tempRate:"+tempRate+",tempW:"+tempW+",tempH:"+tempH);
        previewWidth = tempW;
        previewHeight = tempH;
        parameters.setPreviewSize(previewWidth, previewHeight);
        mCamera.setParameters(parameters);
    }

    /**
     * Takes the first size whose width equals its height. The loop index reaches list.size() only
     * when none exists, and then the last entry is used. A null or empty list keeps the current
     * previewWidth/previewHeight.
     */
    private void findSupportSize(Camera.Parameters parameters) {
        // 优先采用宽高一致的预览尺寸，没有则用列表中最后一个
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        if(!LuxUiUtil.isListNull(list)){
            int i = 0;
            for(i=0;i<list.size();i++){
                if(list.get(i).width == list.get(i).height){
                    previewWidth = list.get(i).width;
                    previewHeight = list.get(i).height;
                    break;
                }
            }

            if(i==list.size()){
                previewWidth = list.get(list.size()-1).width;
                previewHeight = list.get(list.size()-1).height;
            }
        }
        parameters.setPreviewSize(previewWidth, previewHeight); //  选择支持的预览尺寸
        mCamera.setParameters(parameters);
    }

    private void closeCamera(){
        if(mCamera != null){
            // The frame callback is cleared before stopPreview and release. mCamera is set to null
            // so later calls on this view do nothing instead of touching a released camera.
            setPreviewCallback(false);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setPreviewCallback(boolean toSet) {
        if(mCamera != null){
            if(toSet){
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if(preCallback != null){
                            Camera.Parameters parameters = null;
                            try{
                                parameters = mCamera.getParameters();
                            }catch (Exception e){
                                Toast.makeText(context,R.string.create_camera_failed5,Toast.LENGTH_SHORT).show();
                                e.printStackTrace();

                            }
                            if(parameters!=null){
                                Camera.Size imageSize = parameters.getPreviewSize();
                                preCallback.onPreviewFrame(data,imageSize.width,imageSize.height);
                            }
                        }
                    }
                });
            }else {
                mCamera.setPreviewCallback(null);
            }
        }

    }

    /**
     * Returns 0 when there is no camera or the parameters cannot be read.
     */
    public int getMaxZoom(){
        //获取最大拉伸
        int maxZoom = 0;
        if(mCamera != null){
            try{
                maxZoom = mCamera.getParameters().getMaxZoom();
            }catch (Exception e){
                Toast.makeText(context,R.string.create_camera_failed5,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return maxZoom;
    }

    /**
     * Returns 0 when there is no camera or the parameters cannot be read.
     */
    public int getZoom(){
        //获取当前拉伸
        int zoom = 0;
        if(mCamera != null){
            try{
                zoom = mCamera.getParameters().getZoom();
            }catch (Exception e){
                Toast.makeText(context,R.string.create_camera_failed5,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return zoom;
    }
    /**
     * zoomValue is not range-checked here; a value that setParameters rejects ends as code 3. If
     * getParameters throws, the result is 2, not 3.
     */
    public  int setZoom(int zoomValue) {
        // 0:成功，1:照相机为空，2:不支持,或最大拉伸为0, 3:异常
        int result;
        if (mCamera != null) {
            Camera.Parameters params = null;
            try {
                params = mCamera.getParameters();
            }catch (Exception e){
                Toast.makeText(context,R.string.create_camera_failed5,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if(params != null && params.isZoomSupported()){
                try{
                    int maxZoom = params.getMaxZoom();
                    // 最大拉伸为 0 不执行缩小放大
                    if (maxZoom != 0) {
                        params.setZoom(zoomValue);
                        mCamera.setParameters(params);
                        result = 0;
                    }else {
                        result = 2;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    result = 3;
                }
            } else {
                result = 2;
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Called from this view: onPreviewFrame for each preview frame, refreshWH when the surface
     * size changes, and refreshSeekbar after the camera is opened on surface creation.
     */
    public interface PreCallback{
        void onPreviewFrame(byte[] data, int width, int height);
        void refreshView();
        void refreshWH(int width,int height);
        void refreshSeekbar();
    }
}
