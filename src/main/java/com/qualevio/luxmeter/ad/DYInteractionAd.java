/*
 * Requests and immediately shows a full-screen video ad when both AdCountControl and
 * AdClickControl allow it. The public loadAd picks one of two slot ids at random; the private
 * overload requests it and retries once with the other id after the first error. When the ad is
 * cached, it records the show through AdCountControl.getNetTime and displays it. A video-bar click
 * hands the activity to AdClickControl.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Random;

/**
 * Description: 全屏插屏广告，包括视频
 */
public class DYInteractionAd{
    /**
     * Holds the ad being shown; cleared by destroyAd.
     */
    private TTFullScreenVideoAd mTTAd;
    /**
     * Error count for this instance; never reset, so across all loadAd calls on one object only
     * the first error triggers a retry.
     */
    private int count = 0;

    /**
     * Maps each of the two slot ids to the other; any other value maps to the first id.
     */
    private String getOtherId(String codeid){
        String otherId;
        if("949438755".equals(codeid)){
            otherId = "949438764";
        }else{
            otherId = "949438755";
        }
        return otherId;
    }

    public void loadAd(final Context context) {
        // Both gates must pass, and the casts require the context to be an Activity.
        if(AdCountControl.get().isLoadAd((Activity) context) && AdClickControl.get().isLoadAd((Activity) context)){
            String codeid = "949438755";
            Random random = new Random();
            // nextInt(2) returns 0 or 1 with equal chance; 0 switches to the second id.
            if(random.nextInt(2) == 0) {
                codeid = "949438764";
            }
            loadAd(context,codeid);
        }
    }

    private void loadAd(final Context context,final String codeid) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(2)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setAdLoadType(TTAdLoadType.PRELOAD)//用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.i("xcf", "--------onError--------"+"code:"+code+",message:"+message);
                // Example: the first error makes count 1 and retries with the other id; a second
                // error makes it 2 and stops.
                count++;
                if(count < 2){
                    loadAd(context, getOtherId(codeid));
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.i("xcf", "--------onFullScreenVideoAdLoad--------");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i("xcf", "--------onFullScreenVideoCached--------");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.i("xcf", "--------onFullScreenVideoCached--------ttFullScreenVideoAd:"+ttFullScreenVideoAd);
                // The show is counted once the video is cached, which is also when it is
                // displayed.
                AdCountControl.get().getNetTime((Activity) context);
                bindAdListener(context,ttFullScreenVideoAd);
            }
        });
    }

    private void bindAdListener(final Context context,TTFullScreenVideoAd ad) {
        mTTAd = ad;
        // Shows at once with a scene constant and no custom scene string.
        mTTAd.showFullScreenVideoAd((Activity) context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        mTTAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i("xcf", "--------onAdShow--------");
            }

            @Override
            public void onAdVideoBarClick() {
                // A click on the video bar is reported to AdClickControl, whose isLoadAd also
                // gates loadAd.
                AdClickControl.get().getNetTime((Activity) context);
                AdClickControl.get().autoClose((Activity) context);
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

    public void destroyAd(){
        // Only drops the reference held by this instance.
        if(mTTAd != null){
            mTTAd = null;
        }
    }
}
