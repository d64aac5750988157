/*
 * Screen for the floating screen-pick feature. It shows whether the overlay permission is granted,
 * sends the user to the permission settings when it is not, and starts or stops FloatService. The
 * button label follows the service's static isStart flag. A broadcast receiver, registered with
 * the view and unregistered when the view is destroyed, relabels the button whenever a BROAD_STR
 * broadcast arrives.
 */
package com.qualevio.luxmeter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.screenpick.FloatService;
import com.qualevio.luxmeter.util.LuxAccessibilityUtil;
import com.qualevio.luxmeter.util.XiaomiOverlayPermissionUtil;

public class LuxMarketFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Settings key for the saved selection; getSelectPos falls back to 1 when it is unset.
     */
    public static final String SELECT_POS="select_pos";

    /**
     * Action the receiver filters on; onReceive checks it again.
     */
    public static final String BROAD_STR="com.allpower.luxmeter";

    public static final int[] LOUPE_MARKET=new int[]{R.drawable.screen_pick_bg,
                                                        R.drawable.screen_pick_bg1,
                                                        R.drawable.screen_pick_bg2,
                                                        R.drawable.screen_pick_bg3,
                                                        R.drawable.screen_pick_bg4,
                                                        R.drawable.screen_pick_bg5,
                                                        R.drawable.screen_pick_bg6,
                                                        R.drawable.screen_pick_bg7,
                                                        R.drawable.screen_pick_bg8,
                                                        R.drawable.screen_pick_bg9};

    public static int getSelectPos() {
        return Myapp.mSettings.getInt(SELECT_POS,1);
    }
    ImageView slipbtn;
    TextView open;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the permission switch each time the fragment returns, since the permission may
        // have changed in system settings meanwhile.
        setXuanfuOpen();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.market_layout,container,false);
        selectPos = getSelectPos();
        IntentFilter intentFilter = new IntentFilter(BROAD_STR);
        // Registered here and unregistered in onDestroyView, so each created view holds one
        // registration that its own teardown releases.
        context.registerReceiver(floatStateReceiver,intentFilter);
        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(floatStateReceiver);
    }


    private void initView(View view) {
        ImageView imageView = view.findViewById(R.id.top_bg);
        imageView.getLayoutParams().height= Myapp.getmSHeight()/8;
        View xuanfu_layout = view.findViewById(R.id.xuanfu_layout);
        xuanfu_layout.setOnClickListener(this);

        slipbtn = view.findViewById(R.id.slipbtn);
        open = view.findViewById(R.id.open);
        open.setOnClickListener(this);

        // The initial label comes from the service's static flag; later changes come from onClick
        // and the receiver.
        if(FloatService.isStart){
            open.setText(R.string.close_btn_str);
        }else{
            open.setText(R.string.open_btn_str);
        }
    }


    private void setXuanfuOpen(){
        // Checks the overlay permission 800 ms after resume and shows the on or off switch image.
        // The runnable is posted on slipbtn, so it runs on the main thread.
        slipbtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(LuxAccessibilityUtil.checkOverlaysPermission(context)){
                    slipbtn.setImageResource(R.drawable.change_on);
                }else{
                    slipbtn.setImageResource(R.drawable.change_off);
                }
            }
        },800);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.xuanfu_layout:
                if(!LuxAccessibilityUtil.checkOverlaysPermission(context)){
                    // The cast requires the hosting context to be an Activity.
                    XiaomiOverlayPermissionUtil.openOverlayPermissionSettings((Activity) context);
                }else{
                    Toast.makeText(context, R.string.have_xuanfu,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.open:
                if(LuxAccessibilityUtil.checkOverlaysPermission(context)){
                    // Toggles based on the static isStart flag. The label changes right away
                    // instead of waiting for the broadcast.
                    if(!FloatService.isStart){
                        Intent intent=new Intent(context,FloatService.class);
                        // From Android 8.0 (API 26) the service is started with
                        // startForegroundService, which expects the service to call
                        // startForeground shortly afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }

                        open.setText(R.string.close_btn_str);
                    }else{
                        context.stopService(new Intent(context,FloatService.class));

                        open.setText(R.string.open_btn_str);
                    }
                }else{
                    // Without the permission, the service is left untouched and only a toast is
                    // shown.
                    Toast.makeText(context, R.string.xuanfu_jiepin,Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }




    private int selectPos = 1;

    /**
     * Relabels the button from FloatService.isStart when a BROAD_STR broadcast arrives and ignores
     * any other action.
     */
    BroadcastReceiver floatStateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BROAD_STR.equals(intent.getAction())){
                if(FloatService.isStart){
                    open.setText(R.string.close_btn_str);
                }else{
                    open.setText(R.string.open_btn_str);
                }
            }
        }
    };
}
