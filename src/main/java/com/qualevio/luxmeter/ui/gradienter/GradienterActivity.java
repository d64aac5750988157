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
    DecimalFormat decimalFormat;
    DecimalFormat decimalFormat1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_gradienter_layout);
        decimalFormat = new DecimalFormat("#.##");
        decimalFormat1 = new DecimalFormat("#.#");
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
        gradienterView.setYZValue(zValue, -yValue);
        float tempDegree = (float) LuxMathUtil.distance(yValue, zValue);
        double tempRadians = Math.toRadians(tempDegree);
        String mRadians = decimalFormat.format(tempRadians);
        String mSRadians = decimalFormat.format(3.14 - decimalFormat.parse(mRadians, new ParsePosition(0)).floatValue());
        int useDegree = (int) tempDegree;
        gradienterView.setValue(useDegree);
        gradienter_degree.setText(getString(R.string.luxmeter_text4, useDegree));
        gradienter_sangle.setText(getString(R.string.luxmeter_text6, 180 - useDegree));
        gradienter_radian.setText(getString(R.string.luxmeter_text5, mRadians));
        gradienter_sradian.setText(getString(R.string.luxmeter_text8, mSRadians));
        gradienterView.invalidate();
    }
}
