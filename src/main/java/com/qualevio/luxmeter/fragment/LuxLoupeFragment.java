/*
 * Shows a live light-sensor reading as a number, a gauge view and a level description. While a
 * recording session kept by LuxUtil is active, it also appends each reading to a line chart and
 * refreshes the min, max, average and total labels. LightSensorManager is created along with the
 * view, starts delivering readings in onResume and stops in onPause. Each reading arrives through
 * onLightChange, which hands the UI work to the main thread. Saving writes a Luxinfo row to the
 * database, built from the session statistics or, when no usable session exists, from the latest
 * single reading.
 */
package com.qualevio.luxmeter.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.db.DatabaseFactory;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.manager.LightSensorManager;
import com.qualevio.luxmeter.ui.LuxSimpleWebView;
import com.qualevio.luxmeter.util.LuxLevelUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.util.LuxUtil;
import com.qualevio.luxmeter.view.LuxCommonDialog;
import com.qualevio.luxmeter.view.LuxmeterView;

public class LuxLoupeFragment extends BaseFragment implements View.OnClickListener,LightSensorManager.OnLightChangeListener{
    LuxmeterView luxmeter_center;
    TextView luxmeter_text;
    Button start_lux,save_lux;
    LightSensorManager manager; //光照参数管理类
    TextView lux_min,lux_max,lux_average,lux_total,lux_des,lux_time;

    /**
     * Latest reading truncated to a whole number. onLightChange writes it; the posted UI runnable
     * reads it, and so does saveLux for single-reading saves.
     */
    int tempLux;

    LineChart luxmeter_linechart;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired before the sensor manager is made, so both exist by the
        // time onResume can start listening.
        View view=inflater.inflate(R.layout.luxmeter_layout,container,false);
        initView(view);
        initSensor(context);
        return view;
    }


    private void initView(View view) {
        ImageView imageView = view.findViewById(R.id.top_bg);
        // The header image takes one eighth of the screen height; for example, 1920 px gives 240
        // px.
        imageView.getLayoutParams().height= Myapp.getmSHeight()/8;

        luxmeter_text = view.findViewById(R.id.luxmeter_text);
        luxmeter_center = view.findViewById(R.id.luxmeter_center);

        View question = view.findViewById(R.id.question);
        question.setOnClickListener(this);

        start_lux = view.findViewById(R.id.start_lux);
        save_lux = view.findViewById(R.id.save_lux);

        start_lux.setOnClickListener(this);
        save_lux.setOnClickListener(this);

        lux_min = view.findViewById(R.id.lux_min);
        lux_max = view.findViewById(R.id.lux_max);
        lux_average = view.findViewById(R.id.lux_average);
        lux_total = view.findViewById(R.id.lux_total);
        lux_des = view.findViewById(R.id.lux_des);
        lux_time = view.findViewById(R.id.lux_time);

        initLineChart(view);
    }


    /**
     * Sets up the chart once per view: x labels along the bottom, only the left y axis, no legend
     * or description, and drag and pinch zoom. It then installs an empty data set through setData.
     */
    private void initLineChart(View view){
        luxmeter_linechart = view.findViewById(R.id.luxmeter_linechart);
        XAxis xAxis = luxmeter_linechart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = luxmeter_linechart.getAxisLeft();
        YAxis rightAxis = luxmeter_linechart.getAxisRight();

        Legend legend = luxmeter_linechart.getLegend();
        Description description=luxmeter_linechart.getDescription();

        // apply styling
        rightAxis.setEnabled(false);
        description.setEnabled(false);
        legend.setEnabled(false);

        luxmeter_linechart.setBackgroundColor(getResources().getColor(R.color.color_f3f4f8));
        // enable touch gestures
        luxmeter_linechart.setTouchEnabled(true);
        // enable scaling and dragging
        luxmeter_linechart.setDrawGridBackground(false);
        luxmeter_linechart.setDragEnabled(true);
        luxmeter_linechart.setScaleEnabled(true);
        luxmeter_linechart.setPinchZoom(true);

        setData();
    }




    /**
     * Clears every data set from the shared lineData and adds one fresh set, so the set at index
     * 0, which refreshLineChart writes to, is the new empty one. Points are drawn as a thin blue
     * line with no circles and no value labels.
     */
    private void setData() {
        lineData.clearValues();

        LineDataSet set = new LineDataSet(null, "动态添加的数据");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        set.setValueTextColor(ColorTemplate.getHoloBlue());
        set.setDrawCircles(false);
        set.setDrawValues(false);

        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setHighlightEnabled(true);
        set.setColor(Color.BLUE);
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(1f);
        set.setCircleRadius(4f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9f);
        set.setDrawFilled(false);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setFormLineWidth(1f);
        set.setFormSize(15.f);

        lineData.addDataSet(set);

        // set data
        luxmeter_linechart.setData(lineData);
    }


    /**
     * X coordinate of the next chart point. It advances by one per recorded reading and is reset
     * to 0 when a new recording starts.
     */
    int position=0;
    /**
     * Chart data shared by setData and refreshLineChart. It is created with the fragment, so it
     * already exists when initLineChart calls setData.
     */
    LineData lineData=new LineData();
    /**
     * Adds a point only while recording: the reading goes at x = position into data set 0, then
     * position advances, so the third reading of a session lands at x = 2. The data and the chart
     * are then notified and redrawn.
     */
    private void refreshLineChart(int lux) {
        if(LuxUtil.get().isRecording()) {
            lineData.addEntry(new Entry(position, lux), 0);

            position++;
            luxmeter_linechart.setData(lineData);

            lineData.notifyDataChanged();
            luxmeter_linechart.notifyDataSetChanged();
            luxmeter_linechart.invalidate();
        }
    }


    /**
     * The manager exists only after onCreateView, which is why onResume and onPause check it for
     * null.
     */
    private void initSensor(Context context){
        manager = new LightSensorManager(context);
    }



	/*作为监听fragment可见、隐藏的函数*/

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    boolean haveJump=false;


    @Override
    public void onResume() {
        super.onResume();
        haveJump=false;
        // Listening starts only when the device has a light sensor and the manager is not already
        // subscribed, so coming back to the fragment does not register this listener a second
        // time.
        if(manager!=null&&manager.isSensorAvailable()&&!manager.isListening()){
            startLightSensor();
        }
    }

    private void startLightSensor() {
        manager.startListening(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops readings while the fragment is not in the foreground; onResume starts them again.
        if(manager!=null){
            manager.stopListening();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.question:
                showQuestionDialog();
                break;
            case R.id.start_lux:
                startLux();
                break;
            case R.id.save_lux:
                saveDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Toggles recording. Stopping calls stopRecord before reading the end time, so the label shows
     * the finished range. Starting resets position and rebuilds the data set first, which wipes
     * the previous curve, then calls startRecord before reading the start time; the label is left
     * as an open range ending in "--".
     */
    private void startLux() {
        if(LuxUtil.get().isRecording()){
            LuxUtil.get().stopRecord();
            start_lux.setText(R.string.str_start_record);
            lux_time.setText(LuxUiUtil.formatDateTime(LuxUtil.get().getStartTime())+"--"+LuxUiUtil.formatDateTime(LuxUtil.get().getEndTime()));
        }else{
            position=0;
            setData();

            LuxUtil.get().startRecord();
            start_lux.setText(R.string.str_stop_record);
            lux_time.setText(LuxUiUtil.formatDateTime(LuxUtil.get().getStartTime())+"--");
        }
    }

    private void saveDialog() {
        // The preference is true when the user chose to skip the name dialog. In that case the
        // record is saved at once under a name formatted from the current time.
        boolean isOpen= Myapp.mSettings.getBoolean("not_open_key",false);
        if(!isOpen){
            final LuxCommonDialog dialog=new LuxCommonDialog(context);
            dialog.setTitle(0);

            View layout = View.inflate(context, R.layout.input_dialog, null);
            final EditText editText = layout.findViewById(R.id.main_edit);

            final CheckBox checkBox = layout.findViewById(R.id.check_box);
            // Ticking the box stores the skip choice immediately, even if the dialog is then
            // cancelled. The settings screen shows the same key inverted.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Myapp.mSettings.edit().putBoolean("not_open_key",isChecked).commit();
                }
            });

            Button cancel_button = layout.findViewById(R.id.cancel_button);
            Button confirm_button = layout.findViewById(R.id.confirm_button);

            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String input = editText.getText().toString();

                    String name=input;
                    // When the helper reports the input as empty, the name is formatted from the
                    // current time instead.
                    if(LuxUiUtil.isStringNull(input)){
                        name= LuxUiUtil.formatDate_name(System.currentTimeMillis());
                    }

                    saveLux(name);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            dialog.show();
        }else{
            saveLux(LuxUiUtil.formatDate_name(System.currentTimeMillis()));
        }
    }

    /**
     * Picks one of three sources. An active session is saved up to now. A stopped session with
     * readings that has not been saved yet is saved once, with its recorded end time, and then
     * marked saved. Anything else, such as a second save of that session or a session with zero
     * readings, stores only the latest reading as min, max and average, with all three times set
     * to now. The row is inserted in every case, followed by a success toast.
     */
    private void saveLux(String name) {
        Luxinfo luxinfo=new Luxinfo();
        if(LuxUtil.get().isRecording()){
            saveInfo(luxinfo, name,true);
        }else{
            if(!LuxUtil.get().isHaveSave()&&LuxUtil.get().getLuxCount()!=0){
                saveInfo(luxinfo, name,false);
                LuxUtil.get().setHaveSave(true);
            }else{
                // Only the single reading is stored here; no total or reading list is set.
                luxinfo.setName(name);
                luxinfo.setLuxmax(tempLux);
                luxinfo.setLuxmin(tempLux);
                luxinfo.setLuxaverage(tempLux);

                long current = System.currentTimeMillis();
                luxinfo.setStarttime(current);
                luxinfo.setEndtime(current);
                luxinfo.setSavetime(current);
            }
        }

        DatabaseFactory.get(context).getLuxinfoDao().insert(luxinfo);
        Toast.makeText(context, R.string.str_save_success,Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the name, the session statistics, the start time and the reading list into luxinfo.
     * isSave2End uses the current time as the end for a live session, or the end time LuxUtil
     * recorded when the session was stopped. The save time is always now.
     */
    private void saveInfo(Luxinfo luxinfo,String name,boolean isSave2End) {
        luxinfo.setName(name);
        luxinfo.setLuxmin(LuxUtil.get().getLuxMin());
        luxinfo.setLuxmax(LuxUtil.get().getLuxMax());
        luxinfo.setLuxaverage(LuxUtil.get().getLuxAverage());
        luxinfo.setLuxtotal(LuxUtil.get().getLuxTotal());
        luxinfo.setStarttime(LuxUtil.get().getStartTime());
        luxinfo.setData(LuxUtil.get().getListData());
        if(isSave2End){
            luxinfo.setEndtime(System.currentTimeMillis());
        }else{
            luxinfo.setEndtime(LuxUtil.get().getEndTime());
        }
        luxinfo.setSavetime(System.currentTimeMillis());
    }


    @Override
    public void onLightChange(float lux) {
        // The cast drops the fraction; for example, 123.9 lx becomes 123.
        tempLux= (int) lux;
        // The UI work is posted through a view, so it runs on the main thread. The runnable reads
        // tempLux when it runs, so it shows the newest reading at that moment.
        luxmeter_text.post(new Runnable() {
            @Override
            public void run() {
                refreshLineChart(tempLux);

                if(luxmeter_center!=null){
                    luxmeter_center.setLux(tempLux);
                    luxmeter_center.invalidate();
                }

                // Only a live session collects readings. add2List runs before the labels are
                // filled, so the shown statistics include this reading.
                if(LuxUtil.get().isRecording()){
                    LuxUtil.get().add2List(tempLux);

                    lux_max.setText(getString(R.string.str_max1, LuxUtil.get().getLuxMax()));
                    lux_min.setText(getString(R.string.str_min1,LuxUtil.get().getLuxMin()));
                    lux_average.setText(getString(R.string.str_average1,LuxUtil.get().getLuxAverage()));

                    lux_total.setText(getString(R.string.str_total1,LuxUtil.get().getLuxTotal()));
                }

                // The number and the level text update whether or not a session is running.
                luxmeter_text.setText(tempLux+"");
                lux_des.setText(LuxLevelUtil.getLuxLevel(tempLux));
            }
        });
    }

    /**
     * Builds a help dialog that can be dismissed by the button, by back or by touching outside.
     * Tapping the first content line opens a help page in the in-app web view.
     */
    private void showQuestionDialog(){
        final LuxCommonDialog dialog=new LuxCommonDialog(context);
        dialog.setTitle(R.string.lux_intro);

        View layout = View.inflate(context, R.layout.question_layout, null);

        TextView protoco_content1 = layout.findViewById(R.id.protoco_content1);
        protoco_content1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,LuxSimpleWebView.class);
                intent.putExtra("url","http://www.luxguide.example/threeweb/1.html");
                startActivity(intent);
            }
        });

        Button confirm_button = layout.findViewById(R.id.confirm_button);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

}
