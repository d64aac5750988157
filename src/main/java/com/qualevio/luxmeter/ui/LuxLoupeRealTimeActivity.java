/*
 * Full-screen magnifier screen that shows the camera through a GPUImage view whose filter,
 * brightness and zoom the user can change. Once camera permission is available, a
 * LuxPreSurfaceView is added to the layout, and it feeds raw frames and its size back to this
 * activity through PreCallback. Other helpers report back the same way: the protractor view sends
 * angles, the gradienter sensor manager sends tilt for the level view, and the mirror popup sends
 * the chosen filter. preView stays null until permission is granted, so every camera action checks
 * it first. The shared window params lp serve both brightness controls.
 */
package com.qualevio.luxmeter.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.qualevio.luxmeter.mycamera.GPUImageFilterTools;
import com.qualevio.luxmeter.ui.gradienter.LuxGradienterSersorManager;
import com.qualevio.luxmeter.ui.gradienter.LuxSmallGradienterView;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.LuxMirrorPopWindow;
import com.qualevio.luxmeter.view.LuxPreSurfaceView;
import com.qualevio.luxmeter.view.LuxProtractorView;
import com.qualevio.luxmeter.view.LuxVerticalProgress;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LuxLoupeRealTimeActivity extends BaseActivity implements View.OnClickListener,
        LuxProtractorView.ProtractorCallback,
        LuxGradienterSersorManager.SersorCallback,
        LuxPreSurfaceView.PreCallback,
        LuxMirrorPopWindow.MirrorCallback
{

    /**
     * Null until initPreView runs after a permission check, and replaced with a new instance on
     * every call to initPreView.
     */
    private LuxPreSurfaceView preView;
    private LuxProtractorView luxmeter;
    private ImageView luxmeter_ka;
    private ImageView realtime_flashlight;
    private LuxSmallGradienterView shuipinyi;
    private TextView degree;
    private TextView radian;
    private TextView sangle;
    private TextView sradian;
    private LinearLayout preview_layout;
    private View seek_root;

    private GPUImageView mGPUImageView;
    private LuxVerticalProgress dim_progress;
    private TextView dim_text;
    private LuxVerticalProgress zoom_progress;
    private TextView zoom_text;
    private SeekBar set_seekbar_light;
    private SeekBar set_seekbar_luxmeter;
    private TextView seek_zoom_light;
    private TextView seek_zoom_luxmeter;
    private ImageView realtime_mirror;
    private View set_layout;
    private TextView set_text;
    private LuxVerticalProgress set_progress;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    /**
     * Window and its layout params are cached in onCreate so that both brightness controls edit
     * the same lp object and push it back with setAttributes.
     */
    Window window;
    WindowManager.LayoutParams lp;
    DecimalFormat twoDigitFormat;
    DecimalFormat oneDigitFormat;

    private LuxGradienterSersorManager manager;
    int mSWidth;
    int mSHeight;
    /**
     * Last position picked in the mirror popup, passed back into the next popup so it opens with
     * that entry selected.
     */
    int selectPos=0;
    /**
     * Starts as a plain filter, so picking a filter of another class always triggers a switch in
     * switchFilterTo.
     */
    private GPUImageFilter mCurrentImageFilter = new GPUImageFilter();

    private void getScreenWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mSWidth = dm.widthPixels;
        mSHeight = dm.heightPixels;
        Log.i("xcf","-------------mSWidth:"+mSWidth+",mSHeight:"+mSHeight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the sensor listener so refreshData stops arriving after the views are gone.
        if(manager!=null){
            manager.unregister();
        }
    }

    @Override
    public void back(View v) {
        super.back(v);
        //解决back回来时，横屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling super, then asks for sensor portrait on newer API
        // levels, as back does.
        finish();
        //解决back回来时，横屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScreenWidthHeight();

        setFullScreen(true);

        getScreenWidthHeight();
        setContentView(R.layout.luxmeter_realtime_layout);
        window = getWindow();
        lp = window.getAttributes();
        twoDigitFormat = new DecimalFormat("#.##");
        oneDigitFormat = new DecimalFormat("#.#");

        // Views must be bound before initPermission, because initPreView adds the preview into
        // preview_layout.
        initView();
        initPermission();
        // The sensor manager gets this activity as its callback, so tilt readings flow into
        // refreshData.
        getSensor(this);
    }

    private void initView() {

        setImageText(R.id.luxmeter_adjust, R.drawable.luxmeter_adjust, R.string.luxmeter_adjust);
        setImageText(R.id.luxmeter_ocr, R.drawable.luxmeter_ocr, R.string.luxmeter_ocr);

        realtime_flashlight = findViewById(R.id.realtime_flashlight);
        realtime_flashlight.setImageResource(R.drawable.flashlight_dim);

        seek_root = findViewById(R.id.seek_root);
        shuipinyi = findViewById(R.id.shuipinyi);
        preview_layout = findViewById(R.id.preview_layout);
        luxmeter_ka = findViewById(R.id.luxmeter_ka);
        set_seekbar_light = findViewById(R.id.set_seekbar_light);
        set_seekbar_luxmeter = findViewById(R.id.set_seekbar_luxmeter);
        seek_zoom_light = findViewById(R.id.seek_zoom_light);
        seek_zoom_luxmeter = findViewById(R.id.seek_zoom_luxmeter);
        mGPUImageView = findViewById(R.id.gpuimage);

        Log.i("xcf","----------width:"+Myapp.getmSWidth()+",height:"+Myapp.getmSHeight());
        // Preview ratio taken from the app's screen height / width
        float ratio=Myapp.getmSHeight()*1.0f/Myapp.getmSWidth();
        mGPUImageView.setRatio(ratio);
        mGPUImageView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        luxmeter = findViewById(R.id.luxmeter);
        luxmeter.setCallback(this);
        degree = findViewById(R.id.degree);
        radian = findViewById(R.id.radian);
        sangle = findViewById(R.id.sangle);
        sradian = findViewById(R.id.sradian);

        dim_text = findViewById(R.id.dim_text);
        zoom_text = findViewById(R.id.zoom_text);
        dim_progress = findViewById(R.id.dim_progress);
        zoom_progress = findViewById(R.id.zoom_progress);
        int brightness;
        // A negative screenBrightness means the window does not override the system value, so the
        // slider starts at 20; otherwise the 0 to 1 value becomes a percent, e.g. 0.45 gives 45.
        if (lp.screenBrightness >= 0) {
            brightness = (int) (lp.screenBrightness * 100);
        } else {
            brightness = 20;
        }
        dim_text.setText(brightness + "");
        dim_progress.setProgress(brightness);
        dim_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int po) {
                dim_text.setText(po + "");
                // Maps the 0 to 100 slider back to the 0 to 1 range the window expects, e.g. 60
                // becomes 0.6.
                lp.screenBrightness = po * 1.0f / 100;
                window.setAttributes(lp);
            }
        });
        zoom_text.setText("0");
        zoom_progress.setProgress(0);
        // Zoom runs on a 0 to 1000 scale that is rescaled to the camera's own maximum in the
        // listener.
        zoom_progress.setMax(1000);
        zoom_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int po) {
                if (preView == null) {
                    return;
                }
                // Multiplying before dividing keeps precision in integer math, e.g. po 500 with
                // max zoom 30 gives 15; dividing first would yield 0 for any po below 1000.
                int zoom = po * preView.getMaxZoom() / 1000;
                int zoomResult = preView.setZoom(zoom);
                // Only a return of 0 updates the label; 1 and any other value each show their own
                // failure toast, and the label keeps its old value.
                if (zoomResult == 0) {
                    zoom_text.setText(zoom + "");
                } else if (zoomResult == 1) {
                    Toast.makeText(LuxLoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LuxLoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                }
            }
        });

        realtime_mirror = findViewById(R.id.realtime_mirror);

        set_layout = findViewById(R.id.set_layout);
        set_text = findViewById(R.id.set_text);
        set_progress = findViewById(R.id.set_progress);

        // Filter strength slider starts at the midpoint, matching the adjust(50) that
        // switchFilterTo applies on every filter change.
        set_progress.setProgress(50);
        set_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int po) {
                set_text.setText(po + "");
                // The adjuster exists only after a filter has been chosen in switchFilterTo, so
                // earlier moves only update the label and request a render.
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(po);
                }
                mGPUImageView.requestRender();
            }
        });

        set_seekbar_luxmeter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check means setting progress from code never changes the camera
                // zoom; the math matches zoom_progress, with the same 1000 divisor.
                if (preView != null&&fromUser) {
                    int zoom = progress * preView.getMaxZoom() / 1000;
                    int zoomResult = preView.setZoom(zoom);
                    if (zoomResult == 0) {
                        seek_zoom_luxmeter.setText(zoom + "");
                    } else if (zoomResult == 1) {
                        Toast.makeText(LuxLoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LuxLoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set before the listener is attached, so this starting value does not change the window
        // brightness.
        set_seekbar_light.setProgress(20);
        set_seekbar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used as a percent, so 20 gives a brightness of 0.2.
                lp.screenBrightness = progress * 1.0f / 100;
                window.setAttributes(lp);
                seek_zoom_light.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void refreshSeekbar() {

    }

    private void getSensor(Context context) {
        // The manager is given this activity as SersorCallback and starts its sensor in
        // initSersor; onDestroy undoes this through unregister.
        manager = new LuxGradienterSersorManager(context, this);
        manager.initSersor();
    }

    /**
     * Fills an included item layout with an icon and white label and routes its clicks to onClick.
     */
    private void setImageText(int resId, int picId, int textid) {
        View view = findViewById(resId);
        view.setOnClickListener(this);
        ImageView imageView = view.findViewById(R.id.item_image);
        imageView.setImageResource(picId);
        TextView textView = view.findViewById(R.id.item_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(textid);
    }

    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the preview is built at once only when this check returns true;
            // otherwise preView stays null until the restart in onRequestPermissionsResult.
            boolean hasPermission = LuxUiUtil.initPermission(this, Manifest.permission.CAMERA);
            if(hasPermission){
                initPreView();
            }
        }else{
            initPreView();
        }
    }

    private void initPreView() {
        preView = new LuxPreSurfaceView(this,this);
        preview_layout.removeAllViews();
        preview_layout.addView(preView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On request code 0 with every permission granted, the activity relaunches itself and
        // finishes, so the new instance's onCreate passes the permission check and builds the
        // preview; any other outcome only shows a toast.
        if (requestCode == 0 && LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
            startActivity(new Intent(this, LuxLoupeRealTimeActivity.class));
            finish();
        } else {
            Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.luxmeter_ocr:
                seek_root.setVisibility(View.INVISIBLE);
                break;
            case R.id.luxmeter_adjust:
                // Toggles the slider panel; the OCR and flashlight actions always hide it instead.
                if (seek_root.isShown()) {
                    seek_root.setVisibility(View.INVISIBLE);
                } else {
                    seek_root.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.realtime_flashlight:

                seek_root.setVisibility(View.INVISIBLE);
                if (preView != null) {
                    // The icon follows the boolean returned by optFlashLight, so it shows the
                    // state the preview view reports rather than one tracked here.
                    boolean torchOn = preView.optFlashLight();
                    if (torchOn) {
                        realtime_flashlight.setImageResource(R.drawable.flashlight_light);
                    } else {
                        realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
                    }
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
            case R.id.luxmeter_ka:
                if (preView != null) {
                    // As with the flashlight, the icon mirrors the boolean that toggleFreeze returns.
                    boolean frozen = preView.toggleFreeze();
                    if (frozen) {
                        luxmeter_ka.setImageResource(R.drawable.luxmeter_ka_select);
                    } else {
                        luxmeter_ka.setImageResource(R.drawable.luxmeter_ka);
                    }
                } else {
                    Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.realtime_mirror:
                // A new popup is created on each click and receives selectPos plus this activity
                // as its MirrorCallback.
                LuxMirrorPopWindow popWindow = new LuxMirrorPopWindow(this, selectPos,this);
                popWindow.show(realtime_mirror);
                break;
            default:
                break;
        }
    }

    @Override
    public void result(float degree, double radianValue) {

        // The radian value is rounded to two decimals first, and its supplement is computed from
        // that rounded text, e.g. radianValue 1.2345 shows 1.23 and 3.14 minus 1.23 gives 1.91.
        String radianStr = twoDigitFormat.format(radianValue);

        String sRadianStr = twoDigitFormat.format((3.14 - twoDigitFormat.parse(radianStr, new ParsePosition(0)).floatValue()));
        // Degrees use one optional decimal, so 30.04 shows as 30 and its supplement 180 minus
        // 30.04 shows as 150.
        String degreeStr = oneDigitFormat.format(degree);
        String sAngleStr = oneDigitFormat.format(180 - degree);
        this.degree.setText(getString(R.string.luxmeter_text0, degreeStr));
        radian.setText(radianStr);
        sangle.setText(getString(R.string.luxmeter_text0, sAngleStr));
        sradian.setText(sRadianStr);
    }

    @Override
    public void refreshData(float newX, float newY, float newZ) {
        // The level view receives z and negated y, and x is ignored; invalidate redraws it with
        // the new values.
        shuipinyi.setYZValue(newZ, -newY);
        shuipinyi.invalidate();
    }

    @Override
    public void refreshWH(int width, int height) {
        if (mGPUImageView != null) {
            // Replaces the screen-based ratio set in initView with the width over height reported
            // by the preview.
            mGPUImageView.setRatio(width * 1.0f / height);
            mGPUImageView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Every camera frame is handed to the GPUImage view, which draws it through the current
        // filter.
        mGPUImageView.updatePreviewFrame(data, width, height);
    }

    @Override
    public void setMirror(GPUImageFilter filter,String text,int pos) {
        selectPos=pos;
        switchFilterTo(filter);
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        // Switches only when there is no current filter or the new one is of a different class; a
        // null filter, or one of the same class, is ignored, and then the slider and adjuster are
        // not reset either.
        if (mCurrentImageFilter == null || (filter != null && !mCurrentImageFilter.getClass().equals(filter.getClass()))) {
            mCurrentImageFilter = filter;
            mGPUImageView.setFilter(mCurrentImageFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mCurrentImageFilter);
            // The strength panel is shown only for filters the adjuster can tune, and both the
            // filter and the slider are reset to 50 so they agree.
            set_layout.setVisibility(mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE);
            mFilterAdjuster.adjust(50);
            set_progress.setProgress(50);
        }
    }
}
