/*
 * Loads a portrait splash ad into the given SplashView through the HMS ads kit and opens
 * LuxMainActivity once the ad is dismissed. A failed load is retried once, and a loaded ad removes
 * the caller's pending what=0 messages from its Handler, so the ad's dismissal, not that message,
 * moves the app on.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashView;
import com.qualevio.luxmeter.ui.LuxMainActivity;

public class HWSplashAd {
    /**
     * Static and only incremented here, so across every call in the process at most one retry is
     * made.
     */
    public static int failedCount = 0;
    //华为开屏广告位
    private static final String AD_ID = "luxmeter_splash";

    public static void loadHWAd(final Activity activity, final SplashView splashView, final Handler mHandler) {
        AdParam adParam = new AdParam.Builder().build();
        //请求广告，失败时重试一次；都失败则倒计时照常走完进入主界面
        splashView.load(AD_ID, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, adParam, new SplashView.SplashAdLoadListener() {
            @Override
            public void onAdLoaded() {
                Log.d("xcf", "onAdLoaded");
                // Drops every queued message with what=0 from the caller's Handler while the ad is
                // showing.
                mHandler.removeMessages(0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("xcf", "onAdFailedToLoad:" + errorCode);
                if (failedCount < 1) {
                    failedCount ++;
                    loadHWAd(activity, splashView, mHandler);
                }
            }

            @Override
            public void onAdDismissed() {
                Log.d("xcf", "onAdDismissed");
                // Leaving the splash happens only on dismissal; a load that fails twice leaves the
                // caller's own Handler messages to move on.
                startMainActivity(activity);
            }
        });
    }

    /**
     * Finishing the splash activity after starting the main screen keeps Back from returning to
     * it.
     */
    private static void startMainActivity(Activity context) {
        Intent intent = new Intent(context, LuxMainActivity.class);
        context.startActivity(intent);
        context.finish();
    }
}
