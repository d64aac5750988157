/*
 * Loads a full-screen splash ad into a container and moves to LuxMainActivity when the ad ends.
 * The first loadSplashAd applies the AdCountControl cap, resets the shared retry counter and picks
 * one of two slot ids. The second overload requests an ad sized to the screen and, on an error or
 * timeout, calls itself once with the other id. On success it counts the show, hides the skip
 * view, cancels the caller's pending handler messages with what 0 and shows the ad; a skip or the
 * end of the ad starts the main activity.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qualevio.luxmeter.ui.LuxMainActivity;

public class DYSplashAd {
    /**
     * Retries used for the current load; static, so shared by all callers, and reset to 0 by the
     * public entry point.
     */
    public static int count = 0;
    public static void loadSplashAd(Context context, ViewGroup adContainer, TextView skipContainer, Handler mHandler){
        if(AdCountControl.get().isLoadAd((Activity) context)){
            String codeId = "887869600";
            // currentTimeMillis is positive, so the remainder is 0 or 1; an odd value uses the
            // second id.
            if(System.currentTimeMillis() % 2 == 1){
                codeId = "887869602";
            }
            count = 0;
            loadSplashAd(context, adContainer, skipContainer, mHandler,codeId);
        }
    }

    /**
     * 获取另一个开屏广告id
     */
    private static String getOtherId(String codeId){
        return "887869600".equals(codeId)?"887869602":"887869600";
    }

    public static void loadSplashAd(final Context context,final ViewGroup adContainer, final TextView skipContainer, final Handler mHandler,final String codeId) {
        // The full display size in pixels is passed as the accepted image size.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        d.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        final TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // The last argument, 3500, is the load timeout in milliseconds after which onTimeout is
        // called.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("xcf", "onError:" + message + ",i" + code);
                // Example: a first failure sees count 0, raises it to 1 and retries with the other
                // id; a failure of that retry sees 1 and stops, leaving any pending message on
                // mHandler in place.
                if(count < 1){
                    count++;
                    loadSplashAd(context,adContainer, skipContainer, mHandler,getOtherId(codeId));
                }
            }

            @Override
            public void onTimeout() {
                Log.d("xcf", "onTimeout");
                if(count < 1){
                    count++;
                    loadSplashAd(context,adContainer, skipContainer, mHandler,getOtherId(codeId));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("xcf", "开屏广告请求成功");
                if(ad == null){
                    return;
                }
                AdCountControl.get().getNetTime((Activity) context);
                skipContainer.setVisibility(View.INVISIBLE);
                // Removes messages with what 0 from the caller's handler, so nothing the caller
                // queued under that code runs while the ad is shown.
                mHandler.removeMessages(0);
                View view = ad.getSplashView();
                // If the view cannot be shown, or the activity is already finishing, it goes
                // straight to the main activity instead of waiting.
                if(view != null && adContainer != null && !((Activity) context).isFinishing()){
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                }else{
                    startMainActivity((Activity) context);
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("xcf", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("xcf", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("xcf", "onAdSkip");
                        startMainActivity((Activity) context);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("xcf", "onAdTimeOver");
                        startMainActivity((Activity) context);
                    }
                });
            }
        },3500);
    }

    /**
     * Finishing the splash activity keeps it off the back stack once the main screen opens.
     */
    private static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, LuxMainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
