/*
 * Builds the floating control overlay: a draggable lux gauge, a toggle that hides or shows the
 * gauge and close button, and a close button that removes the overlay and stops the owning
 * service. initView inflates the layout and sets touchView, moveView, viewSize and a centred start
 * position before initParams adds the window. The gauge and the toggle each get a drag listener,
 * so dragging either one moves the whole window. refreshLux pushes new readings into the gauge.
 */
package com.qualevio.luxmeter.screenpick;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.LuxmeterViewTable;

public class ControlBean extends BaseBean implements View.OnClickListener {
    ImageView screen_close;
    ImageView screen_dismiss;
    LuxmeterViewTable screen_gradienter;
    ControlCallback callback;
    public ControlBean(Context context, LayoutInflater inflater, WindowManager manager, ControlCallback callback){
        // These x and y come from an earlier static screen measurement; initView replaces them
        // with a centred position before the window is added.
        super(context, inflater, manager, screenW / 2, screenH / 2);
        this.callback = callback;
        // Must run before initParams, which needs moveView, touchView and viewSize.
        initView();
        initParams(false);
        // The toggle gets its own drag listener, so dragging it moves the overlay and tapping it
        // in place calls doOnTouchForSD.
        regTouchForSD(screen_dismiss, moveView);
        // Half a second after creation, set re-measures the display and re-applies the clamped
        // position.
        touchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                set();
            }
        },500);
    }

    private void initView() {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.control_layout, null);
        // viewSize comes from measuring the unattached layout. Centring a 300 px view on a 1080 px
        // wide screen gives x = 540 - 150 = 390.
        viewSize = LuxUiUtil.getWidth(view);
        x = screenW / 2 - viewSize / 2;
        y = screenH / 2 - viewSize / 2;
        screen_close = view.findViewById(R.id.screen_close);
        screen_dismiss = view.findViewById(R.id.screen_dismiss);
        screen_close.setOnClickListener(this);
        screen_dismiss.setOnClickListener(this);
        screen_gradienter = view.findViewById(R.id.screen_gradienter);
        // Bringing the gauge forward first and then the two buttons leaves both buttons drawn
        // above the gauge.
        screen_gradienter.bringToFront();
        screen_close.bringToFront();
        screen_dismiss.bringToFront();
        //计算gradienter大小
        int size = Myapp.getmSWidth() / 2;
        // A square, half as wide as Myapp.getmSWidth().
        screen_gradienter.getLayoutParams().width = size;
        screen_gradienter.getLayoutParams().height = size;
        touchView = screen_gradienter;
        moveView = view;
    }

    /**
     * The reading is truncated to an int, so 123.9 shows as 123; nothing happens if the gauge
     * field is null.
     */
    public void refreshLux(float lux) {
        if(screen_gradienter != null) {
            screen_gradienter.setLux((int) lux);
            screen_gradienter.invalidate();
        }
    }

    @Override
    public void doOnMove(float x, float y) {
    }

    @Override
    public void doOnTouch() {
    }

    /**
     * A tap on the toggle without movement flips the panel between shown and hidden.
     */
    @Override
    public void doOnTouchForSD() {
        showOrDismiss();
    }

    public void clearView() {
        removeView();
    }

    @Override
    public void removeView() {
        if (manager != null && moveView != null && !haveRemove) {
            manager.removeView(moveView);
            haveRemove = true;
        }
    }

    /**
     * Close removes the overlay and, when a callback exists, also stops the service. The broadcast
     * is sent in either case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.screen_dismiss:
                showOrDismiss();
                break;
            case R.id.screen_close:
                dismiss();
                if(callback != null){
                    clearView();
                    callback.stopSelfService();
                }
                context.sendBroadcast(new Intent("com.allpower.luxmeter"));
                break;
        }

    }

    /**
     * The close button's on-screen visibility serves as the state, so no separate flag is kept.
     */
    private void showOrDismiss() {
        if(screen_close.isShown()){
            dismissContent();
        }else {
            showContent();
        }
    }

    private void dismissContent() {
        screen_close.setVisibility(View.GONE);
        screen_gradienter.setVisibility(View.GONE);
        screen_dismiss.setImageResource(R.drawable.table_show);
        // After 100 ms, a collapsed window lying right of the left edge snaps to x = 0, which the
        // next drag then starts from. Positions at or left of 0 stay where they are.
        screen_dismiss.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(x > 0){
                    x = 0;
                    params.x = (int) x;
                    params.y = (int) y;
                    manager.updateViewLayout(moveView, params);
                }
            }
        },100);
    }

    private void showContent() {
        screen_close.setVisibility(View.VISIBLE);
        screen_gradienter.setVisibility(View.VISIBLE);
        screen_dismiss.setImageResource(R.drawable.table_dismiss);
    }

    public void dismiss(){
        if (manager != null && moveView != null && !haveRemove){
            manager.removeView(moveView);
            haveRemove = true;
        }
    }

    /**
     * Lets the owner stop itself when the close button is used.
     */
    public interface ControlCallback{
        void stopSelfService();
    }
}
