/*
 * Settings screen for a floating screen magnifier: two sliders write PathView's static RADIUS and
 * factor, and a button starts or stops FloatService. Starting needs the overlay permission and
 * then a screen-capture grant: the open button launches the capture prompt, and onActivityResult
 * stores the resulting MediaProjection in Myapp before starting the service. FloatService.isStart
 * decides whether the button starts or stops the service and which label it shows. While the
 * service runs, releasing either slider sends it another start command after the static values
 * have changed.
 */
package com.qualevio.luxmeter.ui;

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

/*
屏幕放大镜
 */
public class LoupeScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to recognise the screen-capture reply.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;

    private MediaProjectionManager mMediaProjectionManager;
    ImageView slipbtn;
    TextView open;
    SeekBar sizeSeekbar, rateSeekbar;
    TextView seek_zoom_size, seek_zoom_rate;
    DecimalFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_layout);
        // "0.0" always shows one decimal, e.g. 2 shows as "2.0" and 1.5 as "1.5".
        format = new DecimalFormat("0.0");
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.screen_luxmeter);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        View xuanfu_layout = findViewById(R.id.xuanfu_layout);
        xuanfu_layout.setOnClickListener(this);
        slipbtn = (ImageView) findViewById(R.id.slipbtn);
        open = (TextView) findViewById(R.id.open);
        open.setOnClickListener(this);
        // The label reflects whether the service was already running when the screen opened.
        if (FloatService.isStart) {
            open.setText(R.string.close_btn_str);
        } else {
            open.setText(R.string.open_btn_str);
        }

        sizeSeekbar = (SeekBar) (findViewById(R.id.set_seekbar_size));
        // Progress is the radius in dp minus 50, e.g. a 100 dp radius gives progress 50; the
        // listener applies the inverse.
        sizeSeekbar.setProgress(LuxUiUtil.px2dp(Myapp.mContext, PathView.RADIUS) - 50);

        seek_zoom_size = (TextView) (findViewById(R.id.seek_zoom_size));
        // Shows the diameter in pixels, twice the radius.
        seek_zoom_size.setText((PathView.RADIUS * 2) + "");

        rateSeekbar = (SeekBar) (findViewById(R.id.set_seekbar_rate));
        // Progress is (factor − 0.5) × 10, e.g. factor 1.5 gives 10; it is rounded, so a factor
        // of 0.7, held as 0.6999999, still gives 2.
        rateSeekbar.setProgress((int) Math.round((PathView.factor - 0.5) * 10));

        seek_zoom_rate = (TextView) (findViewById(R.id.seek_zoom_rate));
        seek_zoom_rate.setText(format.format(PathView.factor));

        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds the 50 dp offset back and converts to pixels, e.g. progress 30 becomes 80
                // dp.
                PathView.RADIUS = LuxUiUtil.dp2px(Myapp.mContext, progress + 50);
                seek_zoom_size.setText((PathView.RADIUS * 2) + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a running service is sent a new start command; otherwise the new values
                // simply wait for the next start.
                if (FloatService.isStart) {
                    startService(new Intent(LoupeScreenActivity.this, FloatService.class));
                }
            }
        });
        rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PathView.factor = progress * 1.0f / 10 + 0.5f;
                seek_zoom_rate.setText(format.format(PathView.factor));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (FloatService.isStart) {
                    startService(new Intent(LoupeScreenActivity.this, FloatService.class));
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
        setXuanfuOpen();
    }

    private void setXuanfuOpen() {
        // The 800 ms delayed check runs on every resume, so returning from the overlay settings
        // screen updates the switch icon.
        slipbtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LuxAccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
                    slipbtn.setImageResource(R.drawable.change_on);
                } else {
                    slipbtn.setImageResource(R.drawable.change_off);
                }
            }
        }, 800);//延迟800毫秒后显示
    }

    private void startLoupe() {
        startService(new Intent(LoupeScreenActivity.this, FloatService.class));
        open.setText(R.string.close_btn_str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xuanfu_layout:
                // Asks for the overlay permission only when it is missing; otherwise just reports
                // it is already granted.
                if (!LuxAccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
                    LuxAccessibilityUtil.applyOverlays(LoupeScreenActivity.this);
                } else {
                    Toast.makeText(LoupeScreenActivity.this, R.string.have_xuanfu, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.open:
                // The overlay permission is required before the service is started or stopped;
                // without it only a toast appears.
                if (LuxAccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
                    if (!FloatService.isStart) {
                        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        // The service is not started here; it starts in onActivityResult once the
                        // user accepts the capture prompt.
                        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
                    } else {
                        stopService(new Intent(LoupeScreenActivity.this, FloatService.class));
                        open.setText(R.string.open_btn_str);
                    }
                } else {
                    Toast.makeText(LoupeScreenActivity.this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled prompt leaves the service stopped and the label unchanged;
        // mMediaProjectionManager is fetched again, as this may be a new instance after the prompt.
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            Myapp.mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            startLoupe();
        }
    }

    /**
     * Sends the user to the home screen with a MAIN/HOME intent in a new task.
     */
    private void jumpHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
