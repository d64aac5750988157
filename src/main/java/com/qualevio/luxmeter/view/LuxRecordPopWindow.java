/*
 * Shows a recorded lux session in a square, centered popup: the start and end times, a
 * min/max/average line, and a line chart of the stored readings. The constructor builds everything
 * once through initView from the Luxinfo passed in. show places the popup and dims the host
 * window, and the dismiss listener set in initView restores full opacity. Both paths go through
 * backgroundAlpha, which needs the Context to be an Activity.
 */
package com.qualevio.luxmeter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.util.LuxUiUtil;

import java.util.ArrayList;
import java.util.List;

public class LuxRecordPopWindow extends PopupWindow {

    private Context context;
    private Luxinfo luxinfo;

    public LuxRecordPopWindow(Context context, Luxinfo luxinfo) {
        super(context);
        this.context = context;
        this.luxinfo = luxinfo;
        initView(context);
    }

    private void initView(Context context) {
        // Side length of the square popup: the smaller of the two screen dimensions held by Myapp,
        // so a 1080x1920 screen gives 1080.
        int size = Myapp.getmSWidth() < Myapp.getmSHeight() ? Myapp.getmSWidth() : Myapp
                .getmSHeight();
        View view = View.inflate(context, R.layout.luxrecord_pop_layout, null);
        ImageView imageView = view.findViewById(R.id.lux_record_delete);
        // The close icon only dismisses; restoring the window's opacity happens in the dismiss
        // listener set below.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView timeTv = view.findViewById(R.id.record_time);
        TextView minMaxTv = view.findViewById(R.id.record_minmax);
        timeTv.setText(context.getResources().getString(R.string.start_end_time, LuxUiUtil
                .formatDateTime(luxinfo.getStarttime()), LuxUiUtil.formatDateTime(luxinfo.getEndtime())));
        minMaxTv.setText(context.getResources().getString(R.string.min_max_average, luxinfo.getLuxmin
                (), luxinfo.getLuxmax(), luxinfo.getLuxaverage()));

        LineChart mLineChart = view.findViewById(R.id.record_data);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mLineChart.getAxisLeft();
        YAxis yAxisRight = mLineChart.getAxisRight();
        Legend legend = mLineChart.getLegend();
        Description description = mLineChart.getDescription();
        yAxisRight.setEnabled(false);
        description.setEnabled(false);
        legend.setEnabled(false);
        mLineChart.setBackgroundColor(Color.TRANSPARENT);
        //设置触摸事件
        mLineChart.setTouchEnabled(true);
        //是否绘制背景色
        mLineChart.setDrawGridBackground(false);
        //是否可拖动
        mLineChart.setDragEnabled(true);
        //设置缩放
        mLineChart.setScaleEnabled(true);
        //设置双指缩放
        mLineChart.setPinchZoom(true);
        String lightsStr = luxinfo.getData();
        String[] lightValues = null;
        // With no stored series the chart falls back to two points, the session minimum then the
        // maximum.
        if (LuxUiUtil.isStringNull(lightsStr)) {
            lightValues = new String[]{luxinfo.getLuxmin() + "", luxinfo.getLuxmax() + ""};
        } else {
            // Readings are stored as one string joined by '|', escaped because split takes a
            // regex; for example "120|135||140" gives four items, the third empty.
            lightValues = lightsStr.split("\\|");
        }
        LineData mLineData = new LineData();
        List<Entry> mYVals = new ArrayList<Entry>();
        // The array index is the x value, so a skipped empty item leaves a gap: the example above
        // plots x 0, 1 and 3. Integer.parseInt throws NumberFormatException on any item that is
        // not a whole number.
        for (int i = 0; i < lightValues.length; i++) {
            if (!LuxUiUtil.isStringNull(lightValues[i])) {
                mYVals.add(new Entry(i, Integer.parseInt(lightValues[i])));
            }
        }
        // This label is not displayed because the legend is disabled above.
        LineDataSet mLineDataSet = new LineDataSet(mYVals, "照度记录");
        mLineDataSet.setColor(Color.BLUE);
        //是否有圆点
        if (lightValues.length < 20) {
            mLineDataSet.setDrawCircles(true);
            mLineDataSet.setDrawValues(true);
        } else if (lightValues.length < 40) {
            mLineDataSet.setDrawCircles(true);
            mLineDataSet.setDrawValues(false);
        } else {
            mLineDataSet.setDrawCircles(false);
            mLineDataSet.setDrawValues(false);
        }
        mLineData.addDataSet(mLineDataSet);
        mLineChart.setData(mLineData);
        // A background drawable together with outside touch and focus lets a tap outside the popup
        // or the back key dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        this.setWidth(size);
        this.setHeight(size);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }


    /**
     * 显示popupWindow
     */
    public void show(View view) {
        // Centered in the window holding the given view; the activity window is then dimmed to
        // 40%, while the popup, a separate window, keeps full opacity.
        showAtLocation(view, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.4f);
    }


    /**
     * 设置添加屏幕的背景透明度 这样也能达到蒙层的效果,绕过了View不能设置透明度的问题
     *
     * @param bgAlpha 背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Casts the stored context to Activity, so a popup built from any other Context throws
        // ClassCastException here. The changed layout params are passed back through setAttributes
        // so that the window applies the new alpha.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
