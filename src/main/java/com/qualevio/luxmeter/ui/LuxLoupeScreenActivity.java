/*
 * Settings screen for a floating screen magnifier run by FloatService. Opening it needs two
 * things in order: overlay permission, then the user's screen-capture consent, whose
 * MediaProjection is stored in Myapp before the service starts. The size and rate sliders write
 * straight into the static PathView.RADIUS and factor. When the user releases a slider while
 * the service is running, the start intent is sent again. FloatService.isStart decides both the
 * button label and whether a tap starts or stops the service.
 */
package com.qualevio.luxmeter.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.screenpick.FloatService;
import com.qualevio.luxmeter.screenpick.PathView;
import com.qualevio.luxmeter.util.LuxAccessibilityUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

import java.text.DecimalFormat;

public class LuxLoupeScreenActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code that onActivityResult matches to recognise the screen-capture consent result.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * Assigned in onClick just before the consent screen opens, and again in onActivityResult,
     * whose instance may be a new one, to turn the result into a MediaProjection.
     */
    private MediaProjectionManager mMediaProjectionManager;
    ImageView slipbtn;
    TextView open;
    SeekBar sizeSeekbar;
    SeekBar rateSeekbar;
    TextView seek_zoom_size;
    TextView seek_zoom_rate;
    DecimalFormat format;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_layout);
        format=new DecimalFormat("0.0");
        initView();
    }

    private void initView() {
        TextView topTitle = findViewById(R.id.top_title);
        topTitle.setText(R.string.screen_luxmeter);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);

        findViewById(R.id.xuanfu_layout).setOnClickListener(this);
        slipbtn = findViewById(R.id.slipbtn);
        open = findViewById(R.id.open);
        open.setOnClickListener(this);
        // The label is taken from the service's static flag, so it stays correct when this screen
        // is reopened while the magnifier is running.
        if (FloatService.isStart) {
            open.setText(R.string.close_btn_str);
        } else {
            open.setText(R.string.open_btn_str);
        }
        sizeSeekbar=findViewById(R.id.set_seekbar_size);
        // Inverse of the listener's mapping, which converts progress plus 50 dp to pixels, so the
        // slider starts at the current radius in dp minus 50.
        sizeSeekbar.setProgress(LuxUiUtil.px2dp(Myapp.mContext,PathView.RADIUS)-50);
        seek_zoom_size=findViewById(R.id.seek_zoom_size);
        // The label shows the diameter in pixels, twice the radius.
        seek_zoom_size.setText(PathView.RADIUS*2+"");

        rateSeekbar=findViewById(R.id.set_seekbar_rate);
        // Inverse of factor equals 0.5 plus progress over 10, e.g. a factor of 2.0 gives progress
        // 15.
        rateSeekbar.setProgress((int) Math.round((PathView.factor-0.5)*10));
        seek_zoom_rate=findViewById(R.id.seek_zoom_rate);
        seek_zoom_rate.setText(format.format(PathView.factor));

        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 50 dp before conversion, so progress 30 stores the pixel
                // size of 80 dp.
                PathView.RADIUS=LuxUiUtil.dp2px(Myapp.mContext, progress + 50);
                seek_zoom_size.setText(PathView.RADIUS*2+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sending the start intent again only while the service runs hands the updated
                // value to it; when it is stopped, the static field is simply used on the next
                // start.
                if(FloatService.isStart){
                    startService(new Intent(LuxLoupeScreenActivity.this, FloatService.class));
                }
            }
        });
        rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step adds 0.1, e.g. progress 10 gives 1.5; the 0.0 pattern always shows one
                // decimal.
                PathView.factor=0.5f+progress*1.0f/10;
                seek_zoom_rate.setText(format.format(PathView.factor));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(FloatService.isStart){
                    startService(new Intent(LuxLoupeScreenActivity.this, FloatService.class));
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the toggle updates after returning from the overlay
        // permission screen opened in onClick.
        setXuanfuOpen();
    }

    private void setXuanfuOpen() {
        // The overlay check runs 800 ms after being posted to slipbtn, and the toggle icon is set
        // from its result.
        slipbtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LuxAccessibilityUtil.checkOverlaysPermission(LuxLoupeScreenActivity.this)) {
                    slipbtn.setImageResource(R.drawable.change_on);
                } else {
                    slipbtn.setImageResource(R.drawable.change_off);
                }
            }
        }, 800);
    }

    private void startLoupe() {
        Intent intent = new Intent(LuxLoupeScreenActivity.this, FloatService.class);
        startService(intent);
        // The label switches to close here, and the service's own isStart flag governs later taps.
        open.setText(R.string.close_btn_str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // Without overlay permission neither start nor stop is attempted, only a toast is
                // shown.
                if (LuxAccessibilityUtil.checkOverlaysPermission(this)) {
                    if (!FloatService.isStart) {
                        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        // The service is not started here; that waits for the user's answer in
                        // onActivityResult.
                        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
                    } else {
                        stopService(new Intent(LuxLoupeScreenActivity.this, FloatService.class));
                        open.setText(R.string.open_btn_str);
                    }
                } else {
                    Toast.makeText(this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.xuanfu_layout:
                if (!LuxAccessibilityUtil.checkOverlaysPermission(this)) {
                    // Opens the overlay permission request only when it is missing; onResume
                    // refreshes the toggle afterwards.
                    LuxAccessibilityUtil.applyOverlays(this);
                } else {
                    Toast.makeText(this, R.string.have_xuanfu, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // Only an accepted request stores the projection and starts the service; a refusal
            // leaves the label and service unchanged.
            if (resultCode == Activity.RESULT_OK) {
                mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                Myapp.mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                startLoupe();
            }
        }
    }

    private void jumpHome() {
        // Builds a home-screen intent with a new-task flag.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
