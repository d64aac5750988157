/*
 * Shows a live light reading. LuxmeterManager delivers values to refreshData, which updates the
 * gauge, the number and a level description; while the shared LuxUtil recorder is running, it also
 * adds each reading and shows the running max, min and average. The start button toggles
 * recording, and the save button writes one Luxinfo row through the database DAO, holding either
 * the recorded session or a single snapshot of the last reading. The manager is created in
 * onCreateView and unregistered in onDestroyView, and page analytics start in onResume and end in
 * onPause.
 */
package com.qualevio.luxmeter.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.db.DatabaseFactory;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.manager.LuxmeterManager;
import com.qualevio.luxmeter.ui.LuxSimpleWebView;
import com.qualevio.luxmeter.util.LuxLevelUtil;
import com.qualevio.luxmeter.util.LuxUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.CommonDialog;
import com.qualevio.luxmeter.view.LuxmeterView;

public class LoupeFragment extends BaseFragment implements View.OnClickListener, LuxmeterManager.SersorCallback {
    TextView luxmeter_text;
    LuxmeterView luxmeter_center;
    Button start_lux;
    Button save_lux;
    TextView lux_min;
    TextView lux_max;
    TextView lux_average;
    TextView lux_des;
    /**
     * Holds the last reading truncated to int. saveLux stores it as min, max and average when
     * there is no recorded session to save.
     */
    int tempLux;
    LuxmeterManager manager;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the callbacks that write to this fragment's views once those views
        // are destroyed.
        if (manager != null) {
            manager.unregister();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.luxmeter_layout, container, false);
        // initView runs before initSensor, so the views that refreshData writes to are assigned
        // before the manager that calls it is created.
        initView(view);
        initSensor(context);
        return view;
    }

    private void initView(View view) {
        ImageView top_bg = view.findViewById(R.id.top_bg);
        //屏幕8分之一的高度，标题头比例
        top_bg.getLayoutParams().height = Myapp.getmSHeight() / 8;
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
        lux_des = view.findViewById(R.id.lux_des);
    }

    private void initSensor(Context context) {
        manager = new LuxmeterManager(context, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    //生命周期从start到resume之间
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoupeFragment");
    }

    //暂停 不会在前台
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoupeFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question:
                showQuestionDialog();
                break;
            case R.id.start_lux:
                startLux();
                break;
            case R.id.save_lux:
                saveLux();
                // The success toast appears after every saveLux call, and saveLux always ends with
                // an insert.
                Toast.makeText(context, R.string.str_save_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void startLux() {
        // The button label shows the next action: stop while recording, start otherwise.
        if (LuxUtil.get().isRecording()) {
            //停止记录
            LuxUtil.get().stopRecord();
            start_lux.setText(R.string.str_start_record);
        } else {
            LuxUtil.get().startRecord();
            start_lux.setText(R.string.str_stop_record);
        }
    }

    private void saveLux() {
        Luxinfo info = new Luxinfo();
        // There are three outcomes. While recording, the running session is saved with the current
        // time as its end. After a stopped session that is not yet saved, that session is saved
        // once with its recorded end and marked as saved. Otherwise, including when nothing was
        // recorded, a snapshot of tempLux is saved with start, end and save time all set to now.
        if (LuxUtil.get().isRecording()) {
            saveInfo(info, true);
        } else {
            if (!LuxUtil.get().isHaveSave()) {
                // With no recorded values there is no session to save, so haveSave stays unset and
                // a snapshot is stored instead.
                if (LuxUtil.get().getLuxCount() == 0) {
                    info.setLuxmax(tempLux);
                    info.setLuxmin(tempLux);
                    info.setLuxaverage(tempLux);
                    long time = System.currentTimeMillis();
                    info.setStarttime(time);
                    info.setEndtime(time);
                    info.setSavetime(time);
                } else {
                    saveInfo(info, false);
                    // Marking the session as saved makes later taps store snapshots. Tapping save
                    // twice after stopping therefore gives one session row and then one snapshot
                    // row.
                    LuxUtil.get().setHaveSave(true);
                }
            } else {
                info.setLuxmax(tempLux);
                info.setLuxmin(tempLux);
                info.setLuxaverage(tempLux);
                long time = System.currentTimeMillis();
                info.setStarttime(time);
                info.setEndtime(time);
                info.setSavetime(time);
            }
        }
        DatabaseFactory.get(context).getLuxinfoDao().insert(info);
    }

    private void saveInfo(Luxinfo info, boolean isRecording) {
        info.setLuxmin(LuxUtil.get().getLuxMin());
        info.setLuxmax(LuxUtil.get().getLuxMax());
        info.setLuxaverage(LuxUtil.get().getLuxAverage());
        info.setStarttime(LuxUtil.get().getStartTime());
        // A running session has no end time yet, so the current time is used. A stopped session
        // keeps the end time that LuxUtil recorded.
        if (isRecording) {
            info.setEndtime(System.currentTimeMillis());
        } else {
            info.setEndtime(LuxUtil.get().getEndTime());
        }
        info.setSavetime(System.currentTimeMillis());
    }

    private void initPermission() {
        // Runtime permission requests exist only from API 23 (Android M). Earlier versions grant
        // manifest permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LuxUiUtil.checkAndRequestPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Success needs request code 0 and every result granted. Any other code or any denial
        // shows the storage-permission toast.
        if (requestCode != 0 || !LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
            // Permission Denied
            Toast.makeText(context, R.string.sdcard_per_str, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refreshData(float lux) {
        // The cast truncates toward zero, so 123.9 lux becomes 123.
        tempLux = (int) lux;
        if (luxmeter_center != null) {
            luxmeter_center.setLux(tempLux);
            // invalidate makes the gauge redraw with the new value.
            luxmeter_center.invalidate();
        }
        if (LuxUtil.get().isRecording()) {
            // The reading is added before the stats are read, so the shown max, min and average
            // include it.
            LuxUtil.get().add2List(tempLux);
            lux_max.setText(getString(R.string.str_max1, LuxUtil.get().getLuxMax()));
            lux_min.setText(getString(R.string.str_min1, LuxUtil.get().getLuxMin()));
            lux_average.setText(getString(R.string.str_average1, LuxUtil.get().getLuxAverage()));
        }
        luxmeter_text.setText("" + tempLux);

        lux_des.setText(LuxLevelUtil.getLuxLevel(tempLux));
    }

    private void showQuestionDialog() {
        // Builds a help dialog from question_layout. Its link text opens LuxSimpleWebView with a
        // page address in the "url" extra, and the confirm button closes the dialog.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(R.string.lux_intro);
        final View view = View.inflate(context, R.layout.question_layout, null);

        TextView protoco_content1 = view.findViewById(R.id.protoco_content1);
        protoco_content1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LuxSimpleWebView.class);
                intent.putExtra("url", "http://www.lux-help.example/threeweb/1.html");
                startActivity(intent);
            }
        });

        Button confirm_button = view.findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        //设置点击外面是否消失
        dialog.setCanceledOnTouchOutside(true);
        // The back button also closes the dialog, in addition to touches outside it.
        dialog.setCancelable(true);
        dialog.show();
    }
}
