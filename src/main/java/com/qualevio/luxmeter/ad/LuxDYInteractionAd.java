/*
 * Loads and shows a full-screen video ad, but only when the two control singletons allow it. The
 * public loadAd checks LuxAdCountControl and LuxAdClickControl, picks one of two code IDs at
 * random, and then calls the private loadAd, which requests the ad. On an error that request
 * retries once with the other ID. Once the video is cached, it records a time with
 * LuxAdCountControl and passes the ad to bindAdListener, which shows it and reacts to show and
 * click events. The Context must be an Activity, because it is cast to one throughout.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qualevio.luxmeter.R;

import java.util.Random;

public class LuxDYInteractionAd {
    /**
     * Counts load errors for this instance and is never reset, so over the instance's life only
     * the first error leads to a retry.
     */
    private int count = 0;

    /**
     * Returns the partner of codeId: the first ID maps to the second, and any other value,
     * including the second ID, maps to the first.
     */
    private String getOtherId(String codeId) {
        if ("949438755".equals(codeId)) {
            return "949438764";
        }
        return "949438755";
    }

    public void loadAd(final Context context, Handler handler) {
        // If either control refuses, the method returns before any SDK call is made.
        if (!LuxAdCountControl.get().isLoadAd((Activity) context)) {
            return;
        }
        if (!LuxAdClickControl.get().isLoadAd((Activity) context)) {
            return;
        }
        String codeId;
        // nextInt(2) yields 0 or 1, so each code ID is picked about half the time.
        if (new Random().nextInt(2) == 0) {
            codeId = "949438764";
        } else {
            codeId = "949438755";
        }
        loadAd(context, codeId, handler);
    }

    private void loadAd(final Context context, final String codeid, final Handler handler) {
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(2)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        //加载全屏视频广告，失败时换另一个代码位重试一次
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("xcf", "--------onError--------code:" + code + ",message:" + message);
                // After the first error count is 1 and the retry runs with the other ID; a second
                // error makes count 2 and nothing more is tried.
                count ++;
                if (count < 2) {
                    loadAd(context, getOtherId(codeid), handler);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.i("xcf", "--------onFullScreenVideoAdLoad--------");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i("xcf", "--------onFullScreenVideoCached--------");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.i("xcf", "--------onFullScreenVideoCached--------ttFullScreenVideoAd:" + ttFullScreenVideoAd);
                //广告缓存完毕后再显示广告
                LuxAdCountControl.get().getNetTime((Activity) context);
                bindAdListener(context, ttFullScreenVideoAd, handler);
            }
        });
    }

    /**
     * Holds the ad most recently shown; destroyAd clears it.
     */
    private TTFullScreenVideoAd mTTAd;

    /**
     * 展示全屏视频广告，并设置其交互回调
     */
    private void bindAdListener(final Context context, TTFullScreenVideoAd ad, final Handler handler) {
        mTTAd = ad;
        // The ad is shown before its interaction listener is attached.
        mTTAd.showFullScreenVideoAd((Activity) context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        mTTAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.i("xcf", "--------onAdShow--------");
                // Posted through the handler so the toast runs on the handler's thread rather than
                // the SDK callback's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.ad_toast2, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onAdVideoBarClick() {
                // A click on the video bar records a time in LuxAdClickControl and then asks it to
                // auto-close for this Activity.
                LuxAdClickControl.get().getNetTime((Activity) context);
                LuxAdClickControl.get().autoClose((Activity) context);
            }

            @Override
            public void onAdClose() {
                Log.i("xcf", "--------onAdClose--------");
            }

            @Override
            public void onVideoComplete() {
                Log.i("xcf", "--------onVideoComplete--------");
            }

            @Override
            public void onSkippedVideo() {
                Log.i("xcf", "--------onSkippedVideo--------");
            }
        });
    }

    public void destroyAd() {
        // Only drops the reference; no method is called on the ad itself.
        if (mTTAd != null) {
            mTTAd = null;
        }
    }
}
