/*
 * Shows a compass screen that combines orientation readings with location fixes. On creation it
 * asks for fine location permission, and once the permission is available it starts a location
 * client that reports every 60 seconds. Each fix fills the hemisphere labels, the coordinates in
 * degrees, minutes and seconds, the altitude and the address. Orientation values arrive through
 * GradienterSersorManager's callback and are pushed into the CompassView, which is then redrawn. A
 * one-time tip dialog keeps appearing until it has been dismissed once, and onDestroy releases
 * both the sensor listener and the location client.
 */
package com.qualevio.luxmeter.ui.compass;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.ui.gradienter.GradienterSersorManager;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class CompassActivity extends BaseActivity implements View.OnClickListener, GradienterSersorManager.SersorCallback {
    private TextView position, jingduStr, weiduStr, jingdu, weidu, haiba, atmos;
    private CompassView chaosCompassView;
    private GradienterSersorManager sersorManager;

    /**
     * Stays null until getPosition runs, which happens only when permission is available;
     * onDestroy checks for null for that reason.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new MyLocationListener();
    /**
     * Last non-empty address reported; it is kept across fixes, so a fix without an address keeps
     * showing the previous one.
     */
    String addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_compass_layout);
        initPermission();
        initView();
        getSensor();
        // The flag is written only by the dialog's dismiss listener, so the tip reappears on every
        // launch until the user closes it once.
        boolean haveshow = Myapp.mSettings.getBoolean("haveshowdialog", false);
        if (!haveshow)
            showToastDialog();
    }

    private void initPermission() {
        // Before Android 6.0 permissions are granted at install time, so location starts straight
        // away. On newer versions it starts here only if the permission is already granted;
        // otherwise onRequestPermissionsResult starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean havePermission = LuxUiUtil.checkAndRequestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            if (havePermission) {
                getPosition();
            }
        } else {
            getPosition();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a result for request code 0 starts location, and only when every requested
        // permission was granted; a denial leaves location off for this screen.
        if (requestCode == 0) {
            if (LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
                getPosition();
            }
        }
    }

    private void getPosition() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // GPS is tried first in high-accuracy mode, with a fix every 60 000 ms. Address lookup is
        // requested because the listener displays it, and cached locations are not used.
        mLocationOption.setGpsFirst(true);
        mLocationOption.setInterval(60 * 1000);

        mLocationOption.setNeedAddress(true);
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_compass_compassview:
                // Toggles a saved reading. A stored 0 counts as nothing saved, so a click stores
                // the current value and the next click clears it back to 0.
                if (chaosCompassView.getSaveVal() == 0) {
                    chaosCompassView.setSaveVal(chaosCompassView.getVal());
                } else {
                    chaosCompassView.setSaveVal(0);
                }
                break;
        }
    }

    private void showToastDialog() {
        final Dialog dialog = new Dialog(this, R.style.theme_dialog_alert);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_dialog_layout, null);
        view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Runs on any dismissal, including the button, Back and touches outside, because
                // cancelling a dialog also dismisses it; commit writes synchronously.
                Myapp.mSettings.edit().putBoolean("haveshowdialog", true).commit();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Makes the dialog square at two thirds of the screen width; with a 1080 px width both
        // sides become 720 px.
        lp.width = Myapp.getmSWidth() * 2 / 3;
        lp.height = lp.width;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.compass_str);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        position = (TextView) findViewById(R.id.position);
        setTextViewDrawable(this, position, R.drawable.curr_position, 12, 0);
        jingduStr = (TextView) findViewById(R.id.jingdu_str);
        weiduStr = (TextView) findViewById(R.id.weidu_str);
        jingdu = (TextView) findViewById(R.id.jingdu);
        weidu = (TextView) findViewById(R.id.weidu);
        haiba = (TextView) findViewById(R.id.haiba);
        atmos = (TextView) findViewById(R.id.atmos);
        chaosCompassView = (CompassView) findViewById(R.id.activity_compass_compassview);
        chaosCompassView.setOnClickListener(this);
    }

    private void getSensor() {
        sersorManager = new GradienterSersorManager(this, this);
        sersorManager.initSersor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sersorManager != null) {
            sersorManager.unregister();
        }
        if (mLocationClient != null) {
            // Detaches the listener, stops updates, then destroys the client, undoing the setup
            // done in getPosition.
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void refreshData(float xValue, float yValue, float zValue) {
        // Axis mapping: x drives the main value, z becomes yVal and the negated y becomes zVal;
        // invalidate then redraws the view with all three.
        chaosCompassView.setVal(xValue);
        chaosCompassView.setyVal(zValue);
        chaosCompassView.setzVal(-yValue);
        chaosCompassView.invalidate();
    }

    public class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            Log.i("xcf", "----------onLocationChanged--location:" + location);
            if (location != null) {
                // Error code 0 marks a successful fix; any other code is only logged.
                if (location.getErrorCode() == 0) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    double altitude = location.getAltitude();
                    String tempAddr = location.getAddress();
                    if (!LuxUiUtil.isStringNull(tempAddr)) {
                        addr = tempAddr;
                    }
                    // The hemisphere label comes from the sign, while the numbers below are shown
                    // as absolute values; 0 counts as dongjing or beiwei.
                    if (longitude < 0) {
                        jingduStr.setText(R.string.xijing);
                    } else {
                        jingduStr.setText(R.string.dongjing);
                    }
                    if (latitude < 0) {
                        weiduStr.setText(R.string.nanwei);
                    } else {
                        weiduStr.setText(R.string.beiwei);
                    }
                    // A coordinate of exactly 0 leaves the previous text in place instead of
                    // showing 0°0′0″.
                    if (longitude != 0.00)
                        jingdu.setText(dblToLocation(Math.abs(longitude)));
                    if (latitude != 0.00)
                        weidu.setText(dblToLocation(Math.abs(latitude)));
                    // A non-zero altitude is shown and stored under "haiba". A zero altitude falls
                    // back to the stored value, which is shown only if it is positive.
                    if (altitude != 0.00) {
                        haiba.setText("" + altitude);
                        atmos.setText(LuxUiUtil.getAtmos(altitude));
                        Myapp.mSettings.edit().putFloat("haiba", (float) altitude).commit();
                    } else {
                        float savedAltitude = Myapp.mSettings.getFloat("haiba", 0);
                        if (savedAltitude > 0) {
                            haiba.setText("" + savedAltitude);
                            atmos.setText(LuxUiUtil.getAtmos(savedAltitude));
                        }
                    }
                    if (addr != null && !"".equals(addr)) {
                        position.setVisibility(View.VISIBLE);
                        position.setText(" " + addr);
                    } else {
                        position.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Log.i("xcf", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    }

    /**
     * Converts decimal degrees to degrees, minutes and seconds, truncating at each step with no
     * rounding. For example, 12.5 gives 12°, then 0.5 × 60 = 30′, then 0″, so the result is
     * "12°30′0″". Callers pass absolute values because a negative input would give negative parts.
     */
    public static String dblToLocation(double data) {
        int tmp_i_du = (int) data;
        String ret_s = String.valueOf(tmp_i_du) + "°";
        double tmp_d_du = data - tmp_i_du;
        int tmp_i_fen = (int) (tmp_d_du * 60);
        ret_s = ret_s.concat(String.valueOf(tmp_i_fen) + "′");
        double tmp_d_fen = tmp_d_du * 60 - tmp_i_fen;
        int tmp_i_miao = (int) (tmp_d_fen * 60);
        ret_s = ret_s.concat(String.valueOf(tmp_i_miao) + "″");
        return ret_s;
    }

    // pos: 0 left, 1 top, 2 right, 3 bottom; -1 clears all drawables
    private void setTextViewDrawable(Context c, TextView tv, int drawableid, int size, int pos) {
        // pos -1 removes all compound drawables without loading a resource.
        if (pos == -1) {
            tv.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable drawable = c.getResources().getDrawable(drawableid);
        int sizePx = LuxUiUtil.sp2px(this, size);
        // The height is scaled to 43/45 of the width, so a 45 px size gives 45 × 43 bounds. A pos
        // outside 0–3 sizes the drawable but attaches it nowhere.
        drawable.setBounds(0, 0, sizePx, sizePx * 43 / 45);
        switch (pos) {
            case 0:
                tv.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                tv.setCompoundDrawables(null, drawable, null, null);
                break;
            case 2:
                tv.setCompoundDrawables(null, null, drawable, null);
                break;
            case 3:
                tv.setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }
}
