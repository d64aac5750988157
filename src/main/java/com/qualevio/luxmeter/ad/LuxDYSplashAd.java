/*
 * Requests a splash ad into a container and moves on to LuxMainActivity when the ad is skipped,
 * runs out its time, or cannot be shown. The first loadSplashAd checks LuxAdCountControl, picks a
 * code ID from the clock's parity, resets the shared static retry counter, and calls the second
 * overload. That overload sizes the request to the screen and loads with a 3500 ms timeout. An
 * error or timeout retries once with the other ID. On success the skip view is hidden, handler
 * message 0 is removed, and the splash view replaces the container's contents. The Context must be
 * an Activity.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qualevio.luxmeter.ui.LuxMainActivity;

public class LuxDYSplashAd {
    /**
     * Static retry counter shared by every call; only the first loadSplashAd resets it, so each
     * fresh request gets exactly one retry.
     */
    public static int count = 0;

    public static void loadSplashAd(Context context, ViewGroup adContainer, TextView skipContainer, Handler mHandler) {
        if (!LuxAdCountControl.get().isLoadAd((Activity) context)) {
            return;
        }
        String codeId;
        // An odd millisecond timestamp picks the first ID and an even one picks the second.
        if (System.currentTimeMillis() % 2 == 1) {
            codeId = "887869602";
        } else {
            codeId = "887869600";
        }
        count = 0;
        loadSplashAd(context, adContainer, skipContainer, mHandler, codeId);
    }

    /**
     * The first ID shown here maps to the other one, and any other value, including that other
     * one, maps back to the first.
     */
    private static String getOtherId(String codeId) {
        if ("887869600".equals(codeId)) {
            return "887869602";
        }
        return "887869600";
    }

    /**
     * This overload is public and can be called directly, but it neither checks LuxAdCountControl
     * nor resets count, so such callers inherit whatever count is left.
     */
    public static void loadSplashAd(final Context context, final ViewGroup adContainer, final TextView skipContainer, final Handler mHandler, final String codeId) {
        int width;
        int height;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The full display size in pixels is passed as the accepted image size, so the requested
        // splash matches the screen.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        //创建TTAdNative对象
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        //请求广告，失败或超时时换另一个代码位重试一次
        int AD_TIME_OUT = 3500;
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("xcf", "onError:" + message + ",i" + code);
                // Error and timeout share the same counter check, so together they allow one
                // retry: with count at 0 a retry runs, and at 1 nothing happens.
                if (count < 1) {
                    count ++;
                    loadSplashAd(context, adContainer, skipContainer, mHandler, getOtherId(codeId));
                }
            }

            @Override
            public void onTimeout() {
                Log.d("xcf","onTimeout");
                if (count < 1) {
                    count ++;
                    loadSplashAd(context, adContainer, skipContainer, mHandler, getOtherId(codeId));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("xcf","\u5f00\u5c4f\u5e7f\u544a\u8bf7\u6c42\u6210\u529f");
                // A null ad only returns, without navigating anywhere.
                if (ad == null){
                    return;
                }
                LuxAdCountControl.get().getNetTime((Activity) context);
                skipContainer.setVisibility(View.INVISIBLE);
                // Clears any message with what 0 queued on mHandler, now that an ad has loaded.
                mHandler.removeMessages(0);
                //获取SplashView
                View view = ad.getSplashView();
                // With no view, no container, or a finishing Activity, it goes straight to the
                // main screen; the interaction listener is still attached below.
                if (view != null && adContainer != null && !((Activity)context).isFinishing()) {
                    adContainer.removeAllViews();
                    //把SplashView添加到ViewGroup中
                    adContainer.addView(view);
                } else {
                    startMainActivity((Activity) context);
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("xcf","onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("xcf","onAdShow");
                    }

                    // Skip and time-over both leave for the main screen, while click and show only
                    // log.
                    @Override
                    public void onAdSkip() {
                        Log.d("xcf","onAdSkip");
                        startMainActivity((Activity) context);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("xcf","onAdTimeOver");
                        startMainActivity((Activity) context);
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * Starts LuxMainActivity and then finishes the current Activity so it leaves the back stack.
     */
    private static void startMainActivity(Activity context){
        Intent intent = new Intent(context, LuxMainActivity.class);
        context.startActivity(intent);
        context.finish();
    }
}
