/*
 * Shows a bubble-level screen. It starts a LuxGradienterSersorManager and receives each tilt
 * reading through refreshData. From the y and z components it derives a tilt angle, which
 * LuxGradienterView draws and four text views show as degrees, supplement, radians and
 * supplementary radians. The manager's listeners are removed in onDestroy.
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

/**
 * 电子水平仪
 */
public class LuxGradienterActivity extends BaseActivity implements LuxGradienterSersorManager.SersorCallback {
    private TextView gradienter_sangle;
    private TextView gradienter_radian;
    private TextView gradienter_degree;
    private TextView gradienter_sradian;
    private TextView toast;
    private LuxGradienterSersorManager manager;
    DecimalFormat twoDigitFormat;
    DecimalFormat oneDigitFormat;
    private LuxGradienterView gradienterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gradienter_layout);
        // "#.##" rounds to at most two fraction digits and drops trailing zeros, so 0.5 prints as
        // "0.5". The formats are built before initView and getSensor because refreshData uses
        // them.
        twoDigitFormat = new DecimalFormat("#.##");
        oneDigitFormat = new DecimalFormat("#.#");
        initView();
        getSensor();
    }

    private void initView() {
        TextView top_title = findViewById(R.id.top_title);
        top_title.setText(R.string.luxmeter3);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);


        gradienter_sangle = (TextView) findViewById(R.id.gradienter_sangle);
        gradienter_radian = (TextView) findViewById(R.id.gradienter_radian);
        gradienter_degree = (TextView) findViewById(R.id.gradienter_degree);
        gradienter_sradian = (TextView) findViewById(R.id.gradienter_sradian);
        toast = (TextView) findViewById(R.id.toast);

    }


    private void getSensor() {
        gradienterView = findViewById(R.id.gradienter_view);
        // The activity is passed both as the Context for the sensor service and as the callback
        // that receives readings.
        manager = new LuxGradienterSersorManager(LuxGradienterActivity.this, this);
        manager.initSersor();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != manager) {
            // Stops sensor delivery so refreshData no longer writes to this activity's views after
            // it is destroyed.
            manager.unregister();
        }
    }


    @Override
    public void refreshData(float x, float y, float z) {

        // The view's y slot gets z and its z slot gets the negated y.
        gradienterView.setYZValue(z, -y);

        float distance = LuxMathUtil.distance(y, z);
        // The distance result is treated as degrees: 30 gives 0.5236 rad, which is printed as
        // "0.52".
        double radian = Math.toRadians(distance);
        String radianStr = twoDigitFormat.format(radian);
        // The supplement is computed from the rounded string parsed back, so 3.14 - 0.52 prints
        // "2.62" and both labels agree to two places.
        String sRadianStr = twoDigitFormat.format(3.14 - twoDigitFormat.parse(radianStr, new ParsePosition(0)).floatValue());

        // The cast truncates toward zero, so 30.9 becomes 30 and the supplement label then shows
        // 180 - 30 = 150.
        int degree = (int) (distance);
        gradienterView.setValue(degree);
        gradienter_degree.setText(getString(R.string.luxmeter_text4, degree));
        gradienter_sangle.setText(getString(R.string.luxmeter_text6, 180 - degree));
        gradienter_radian.setText(getString(R.string.luxmeter_text5, radianStr));
        gradienter_sradian.setText(getString(R.string.luxmeter_text8, sRadianStr));

        // setYZValue and setValue only store state, so the redraw is requested here.
        gradienterView.invalidate();

    }


}
