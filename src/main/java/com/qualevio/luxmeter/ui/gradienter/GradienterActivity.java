/*
 * Turns the shared orientation callback into a tilt readout. Each update feeds the GradienterView
 * two tilt axes and a whole-degree angle, and fills four labels with the angle, its supplement,
 * and the same two values in radians. Sensor registration starts in onCreate and is released in
 * onDestroy.
 */
package com.qualevio.luxmeter.ui.gradienter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxMathUtil;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class GradienterActivity extends BaseActivity implements GradienterSersorManager.SersorCallback {
    private TextView gradienter_sangle, gradienter_radian, gradienter_degree, gradienter_sradian, toast;
    private GradienterView gradienterView;
    private GradienterSersorManager manager;
    DecimalFormat twoDigitFormat;
    DecimalFormat oneDigitFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_gradienter_layout);
        // Up to two fractional digits with trailing zeros dropped; used for both radian labels.
        twoDigitFormat = new DecimalFormat("#.##");
        oneDigitFormat = new DecimalFormat("#.#");
        initView();
        getSensor();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.luxmeter3);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        gradienter_sangle = (TextView) findViewById(R.id.gradienter_sangle);
        gradienter_radian = (TextView) findViewById(R.id.gradienter_radian);
        gradienter_degree = (TextView) findViewById(R.id.gradienter_degree);
        gradienter_sradian = (TextView) findViewById(R.id.gradienter_sradian);
        toast = (TextView) findViewById(R.id.toast);
    }

    private void getSensor() {
        gradienterView = (GradienterView) findViewById(R.id.gradienter_view);
        manager = new GradienterSersorManager(this, this);
        manager.initSersor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.unregister();
        }
    }

    @Override
    public void refreshData(float xValue, float yValue, float zValue) {
        // The view gets z and the negated y, the same order CompassActivity uses for its yVal and
        // zVal.
        gradienterView.setYZValue(zValue, -yValue);
        float distance = LuxMathUtil.distance(yValue, zValue);
        double radian = Math.toRadians(distance);
        String radianStr = twoDigitFormat.format(radian);
        // The supplement is computed from the already rounded radian string parsed back, so both
        // labels agree to two decimals; 45° gives "0.79" and about 2.35.
        String sRadianStr = twoDigitFormat.format(3.14 - twoDigitFormat.parse(radianStr, new ParsePosition(0)).floatValue());
        // Degrees are truncated, so 45.9 shows as 45 and its supplement as 135.
        int degree = (int) distance;
        gradienterView.setValue(degree);
        gradienter_degree.setText(getString(R.string.luxmeter_text4, degree));
        gradienter_sangle.setText(getString(R.string.luxmeter_text6, 180 - degree));
        gradienter_radian.setText(getString(R.string.luxmeter_text5, radianStr));
        gradienter_sradian.setText(getString(R.string.luxmeter_text8, sRadianStr));
        gradienterView.invalidate();
    }
}
