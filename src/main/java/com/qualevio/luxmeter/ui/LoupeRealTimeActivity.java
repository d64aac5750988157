/*
 * Shows a live camera preview that is passed frame by frame into a GPU image view, with protractor
 * and bubble-level readouts and controls for screen brightness, camera zoom and filter strength.
 * onCreate builds the views, then checks the camera permission and creates the PreSurfaceView only
 * if it is held, so every handler that uses preView checks it for null first. Frames arrive in
 * onPreviewFrame and are drawn by mGPUImageView through the current filter, which the mirror popup
 * replaces through setMirror and switchFilterTo. The brightness controls share lp and window,
 * editing screenBrightness and reapplying it. The sensor manager created in onCreate is
 * unregistered in onDestroy.
 */
package com.qualevio.luxmeter.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.minterface.PosValueInterface;
import com.qualevio.luxmeter.minterface.RealOcrCallback;
import com.qualevio.luxmeter.mycamera.GPUImageFilterTools;
import com.qualevio.luxmeter.ui.gradienter.GradienterSersorManager;
import com.qualevio.luxmeter.ui.gradienter.SmallGradienterView;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.MirrorPopWindow;
import com.qualevio.luxmeter.view.PreSurfaceView;
import com.qualevio.luxmeter.view.ProtractorView;
import com.qualevio.luxmeter.view.VerticalProgress;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/*
实时画面
 */
public class LoupeRealTimeActivity extends BaseActivity implements View.OnClickListener, ProtractorView.ProtractorCallback,
        GradienterSersorManager.SersorCallback, PreSurfaceView.PreCallback, MirrorPopWindow.MirrorCallback {
    private ImageView realtime_flashlight, realtime_mirror, luxmeter_ka;
    private TextView degree, radian, sangle, sradian, dim_text, zoom_text, set_text;
    private TextView seek_zoom_light, seek_zoom_luxmeter;
    private View seek_root, set_layout;
    private SeekBar set_seekbar_light, set_seekbar_luxmeter;
    private VerticalProgress dim_progress, zoom_progress, set_progress;
    private ProtractorView luxmeter;
    private SmallGradienterView shuipinyi;
    /**
     * twoDigitFormat keeps up to two decimals for radians and oneDigitFormat keeps one for degrees,
     * both dropping trailing zeros.
     */
    DecimalFormat twoDigitFormat;
    DecimalFormat oneDigitFormat;
    private LinearLayout preview_layout;
    private PreSurfaceView preView;
    private GradienterSersorManager manager;
    /**
     * lp is the window's attribute object, kept so the brightness handlers can change
     * screenBrightness and push it back with window.setAttributes.
     */
    WindowManager.LayoutParams lp;
    Window window;

    private GPUImageView mGPUImageView;
    /**
     * Filled from the default display's metrics by getScreenWidthHeight.
     */
    int mSWidth, mSHeight;

    /**
     * Reads the default display's pixel size into mSWidth and mSHeight; onCreate calls it before
     * and after setFullScreen, so the values left behind are those read after the full-screen
     * change.
     */
    private void getScreenWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager winmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = winmanager.getDefaultDisplay();
        display.getMetrics(dm);
        mSWidth = dm.widthPixels;
        mSHeight = dm.heightPixels;

        Log.i("xcf", "-------------mSWidth:" + mSWidth + ",mSHeight:" + mSHeight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // manager stays null if getSensor never ran; unregistering stops sensor callbacks into
        // refreshData after the views are gone.
        if (manager != null)
            manager.unregister();
    }

    @Override
    public void back(View view) {
        super.back(view);
        // On API 27 and above, the orientation request is set back to sensor portrait as the
        // screen is left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then applies the same API 27+ portrait reset as back.
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScreenWidthHeight();
        setFullScreen(true);
        getScreenWidthHeight();
        setContentView(R.layout.plain_luxmeter_realtime_layout);
        window = this.getWindow();
        lp = window.getAttributes();
        twoDigitFormat = new DecimalFormat("#.##");
        oneDigitFormat = new DecimalFormat("#.#");
        initView();
        // The preview is created only once the camera permission is confirmed, while the level
        // sensor starts regardless of the permission.
        initPermission();
        getSensor(this);
    }

    private void initView() {
        setImageText(R.id.luxmeter_adjust, R.drawable.luxmeter_adjust, R.string.luxmeter_adjust);

        setImageText(R.id.luxmeter_ocr, R.drawable.luxmeter_ocr, R.string.luxmeter_ocr);
        realtime_flashlight = (ImageView) findViewById(R.id.realtime_flashlight);
        realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
        seek_root = findViewById(R.id.seek_root);
        shuipinyi = (SmallGradienterView) findViewById(R.id.shuipinyi);

        preview_layout = (LinearLayout) findViewById(R.id.preview_layout);
        luxmeter_ka = (ImageView) findViewById(R.id.luxmeter_ka);

        set_seekbar_light = (SeekBar) (findViewById(R.id.set_seekbar_light));
        set_seekbar_luxmeter = (SeekBar) (findViewById(R.id.set_seekbar_luxmeter));
        seek_zoom_light = (TextView) (findViewById(R.id.seek_zoom_light));
        seek_zoom_luxmeter = (TextView) (findViewById(R.id.seek_zoom_luxmeter));

        mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
        Log.i("xcf", "----------width:" + Myapp.getmSWidth() + ",height:" + Myapp.getmSHeight());
        // The GPU view starts with a height/width ratio from Myapp's stored size, e.g. 1920 / 1080
        // ≈ 1.78; refreshWH later replaces it with the preview's own width/height.
        float tempRatio = Myapp.getmSHeight() * 1.0f / Myapp.getmSWidth();
        mGPUImageView.setRatio(tempRatio);
        mGPUImageView.setRenderMode(GPUImageView.RENDERMODE_CONTINUOUSLY);

        luxmeter = (ProtractorView) findViewById(R.id.luxmeter);
        luxmeter.setCallback(this);
        degree = (TextView) findViewById(R.id.degree);
        radian = (TextView) findViewById(R.id.radian);
        sangle = (TextView) findViewById(R.id.sangle);
        sradian = (TextView) findViewById(R.id.sradian);

        dim_text = (TextView) findViewById(R.id.dim_text);
        zoom_text = (TextView) findViewById(R.id.zoom_text);
        dim_progress = (VerticalProgress) findViewById(R.id.dim_progress);
        zoom_progress = (VerticalProgress) findViewById(R.id.zoom_progress);

        // A negative screenBrightness means the window has no override and follows the system, so
        // 20 is shown; otherwise 0.0–1.0 maps to 0–100, e.g. 0.5 shows 50.
        int value = 20;
        if (lp.screenBrightness >= 0) {
            value = (int) (lp.screenBrightness * 100);
        }
        dim_text.setText(value + "");
        dim_progress.setProgress(value);
        dim_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int value) {
                dim_text.setText(value + "");
                // Maps the 0–100 slider back to 0.0–1.0, e.g. 35 becomes 0.35, and reapplies the
                // window attributes so the change is visible at once.
                lp.screenBrightness = value * 1.0f / 100;
                window.setAttributes(lp);
            }
        });
        zoom_text.setText("0");
        zoom_progress.setProgress(0);
        // A scale of 1000 lets the slider pick a fraction of the camera's maximum zoom.
        zoom_progress.setMax(1000);
        zoom_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int value) {
                if (preView == null) {
                    return;
                }
                // Multiplies before dividing so integer division keeps precision, e.g. max zoom 60
                // and value 500 give 60 * 500 / 1000 = 30.
                int zoom = preView.getMaxZoom() * (value) / 1000;
                int result = preView.setZoom(zoom);
                // Result 0 means the zoom was applied and is shown; 1 and any other code each show
                // their own failure toast and leave the text unchanged.
                if (result == 0) {
                    zoom_text.setText(zoom + "");
                } else if (result == 1) {
                    Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                }

            }
        });

        realtime_mirror = (ImageView) findViewById(R.id.realtime_mirror);
        set_layout = findViewById(R.id.set_layout);
        set_text = (TextView) findViewById(R.id.set_text);
        set_progress = (VerticalProgress) findViewById(R.id.set_progress);
        // Starts at 50, the same midpoint switchFilterTo applies, so the slider and the filter
        // agree.
        set_progress.setProgress(50);
        set_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int value) {

                set_text.setText(value + "");
                // mFilterAdjuster stays null until a filter is chosen from the mirror popup, so
                // earlier moves only update the text and redraw.
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(value);
                }
                // Forces a redraw so the new filter strength shows even on a paused frame.
                mGPUImageView.requestRender();
            }
        });

        set_seekbar_luxmeter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (preView != null) {
                    // Only user drags change the zoom, so setting the progress from code leaves
                    // the camera alone.
                    if(fromUser) {
                        // Progress is read as thousandths of the camera's maximum zoom, with the
                        // same result handling as the vertical zoom control.
                        int zoom = preView.getMaxZoom() * (progress) / 1000;
                        int result = preView.setZoom(zoom);
                        if (result == 0) {
                            seek_zoom_luxmeter.setText(zoom + "");
                        } else if (result == 1) {
                            Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The initial progress is set before the listener is attached, so it moves the thumb
        // without changing the window brightness.
        set_seekbar_light.setProgress(20);
        set_seekbar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the zoom seek bar, this runs for code-driven changes too, mapping 0–100
                // to a 0.0–1.0 brightness.
                lp.screenBrightness = progress * 1.0f / 100;
                window.setAttributes(lp);
                seek_zoom_light.setText(progress + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * The manager is given this activity as its SersorCallback, so refreshData, refreshView and
     * refreshSeekbar deliver readings here once initSersor has run.
     */
    private void getSensor(Context context) {
        manager = new GradienterSersorManager(context, this);
        manager.initSersor();

    }

    /**
     * Fills an included item layout by finding its item_image and item_text children, and routes
     * clicks on its root to onClick.
     */
    private void setImageText(int rootId, int imgId, int strId) {
        View view = findViewById(rootId);
        view.setOnClickListener(this);
        ImageView item_image = (ImageView) view.findViewById(R.id.item_image);
        item_image.setImageResource(imgId);
        TextView item_text = (TextView) view.findViewById(R.id.item_text);
        item_text.setTextColor(Color.WHITE);
        item_text.setText(strId);
    }

    /**
     * Below Android M the permission is granted at install, so the preview is built directly; on M
     * and above it is built only when LuxUiUtil.initPermission reports the camera permission as held,
     * and otherwise onRequestPermissionsResult takes over.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean havePermission = LuxUiUtil.initPermission(this, Manifest.permission.CAMERA);
            if (havePermission) {
                initPreView();
            }
        } else {
            initPreView();
        }
    }

    private void initPreView() {

        // The view gets this activity as context and as its PreCallback, which feeds
        // onPreviewFrame and refreshWH; clearing the layout first keeps only one preview in it.
        preView = new PreSurfaceView(this, this);
        preview_layout.removeAllViews();
        preview_layout.addView(preView);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a full grant for request code 0 the activity relaunches itself and finishes, so
        // onCreate runs again with the permission and builds the preview; otherwise preView stays
        // null and the camera controls show failure toasts.
        if (requestCode == 0 && LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
            startActivity(new Intent(this, LoupeRealTimeActivity.class));
            finish();
        } else {
            Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Camera actions first check preView, which is null when the camera permission was never
        // granted.
        switch (v.getId()) {
            case R.id.realtime_flashlight:
                seek_root.setVisibility(View.INVISIBLE);
                if (preView != null) {
                    // The icon follows the torch state returned by optFlashLight rather than
                    // flipping on its own.
                    boolean isTorch = preView.optFlashLight();
                    if (isTorch) {
                        realtime_flashlight.setImageResource(R.drawable.flashlight_light);
                    } else {
                        realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
                    }
                } else {
                    Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.luxmeter_adjust:
                // isShown is also false when an ancestor is hidden, in which case the panel is
                // made visible.
                if (seek_root.isShown()) {
                    seek_root.setVisibility(View.INVISIBLE);
                } else {
                    seek_root.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.luxmeter_ka:
                if (preView != null) {
                    // The icon tracks the boolean returned by toggleFreeze().
                    boolean haveKa = preView.toggleFreeze();
                    if (haveKa) {
                        luxmeter_ka.setImageResource(R.drawable.luxmeter_ka_select);
                    } else {
                        luxmeter_ka.setImageResource(R.drawable.luxmeter_ka);
                    }
                } else {
                    Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.luxmeter_ocr:
                seek_root.setVisibility(View.INVISIBLE);
                if (preView != null) {
                    // The OCR screen opens only once savePicture hands back a saved image path.
                    preView.savePicture(new RealOcrCallback() {
                        @Override
                        public void ocrPath(String ocrPath) {
                            Intent intent = new Intent(LoupeRealTimeActivity.this, OCRActivity.class);
                            intent.putExtra("type", 1);//1为实时
                            intent.putExtra("path", ocrPath);
                            startActivity(intent);
                        }
                    });
                } else {
                    Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.realtime_switch:
                if (preView != null) {
                    preView.change();
                } else {
                    Toast.makeText(this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.realtime_mirror:
                // The popup gets the last chosen position to mark and this activity as its
                // MirrorCallback, so a choice comes back through setMirror.
                MirrorPopWindow popWindow = new MirrorPopWindow(LoupeRealTimeActivity.this, selectPos, this);
                popWindow.show(realtime_mirror);
                break;
        }
    }

    /**
     * The position last chosen in the mirror popup, starting at the first entry.
     */
    int selectPos = 0;

    //=======================量角器结果回调接口
    @Override
    public void result(float degreeNum, double radianNum) {

        // The supplementary radian value is 3.14 minus the already rounded radian text, e.g. 1.047
        // formats as "1.05" and gives 3.14 − 1.05 = 2.09, while the supplementary angle uses the
        // unrounded degrees, e.g. 60.04 gives "60" and 180 − 60.04 = 119.96 shown as "120".
        String radianStr = twoDigitFormat.format(radianNum);
        String sradianStr = twoDigitFormat.format(3.14 - twoDigitFormat.parse(radianStr, new ParsePosition(0)).floatValue());
        String degreeStr = oneDigitFormat.format(degreeNum);
        String sangleStr = oneDigitFormat.format(180.0f - degreeNum);
        degree.setText(getString(R.string.luxmeter_text0, degreeStr));
        radian.setText(radianStr);
        sangle.setText(getString(R.string.luxmeter_text0, sangleStr));
        sradian.setText(sradianStr);
    }

    //======================气泡数据回调接口======================
    @Override
    public void refreshView() {
    }

    @Override
    public void refreshSeekbar() {
    }

    @Override
    public void refreshData(float xValue, float yValue, float zValue) {
        // The level view is given z and the negated y reading; invalidate redraws the bubble at
        // its new position.
        shuipinyi.setYZValue(zValue, -yValue);
        shuipinyi.invalidate();
    }

    @Override
    public void refreshWH(int width, int height) {
        if (mGPUImageView != null) {
            // Unlike the ratio set in initView, this is width/height of the reported size, e.g.
            // 1280 × 720 gives about 1.78.
            float tempRatio = width * 1.0f / height;
            mGPUImageView.setRatio(tempRatio);
            mGPUImageView.setRenderMode(GPUImageView.RENDERMODE_CONTINUOUSLY);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Each raw camera frame is handed to the GPU view with its size, and the current filter is
        // applied when it renders.
        mGPUImageView.updatePreviewFrame(data, width, height);
    }

    /**
     * Starts as a plain GPUImageFilter so switchFilterTo always has a class to compare against;
     * choosing the plain filter again therefore changes nothing.
     */
    private GPUImageFilter mCurrentImageFilter = new GPUImageFilter();
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    @Override
    public void setMirror(GPUImageFilter filter, String filterName, int pos) {
        selectPos = pos;
        switchFilterTo(filter);
    }


    private void switchFilterTo(final GPUImageFilter filter) {
        // Switches only when the chosen filter's class differs from the current one, so choosing
        // the active type again keeps its strength; a null filter is ignored while a current
        // filter exists.
        if (mCurrentImageFilter == null
                || (filter != null && !mCurrentImageFilter.getClass().equals(filter.getClass()))) {
            mCurrentImageFilter = filter;
            mGPUImageView.setFilter(mCurrentImageFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mCurrentImageFilter);
            // The strength controls are shown only for filters the adjuster reports as adjustable.
            set_layout.setVisibility(mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE);
            // Each new filter starts at the midpoint 50, and the slider is moved to match.
            mFilterAdjuster.adjust(50);
            set_progress.setProgress(50);
        }
    }

}
