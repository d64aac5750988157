/*
 * Loads one native express ad through the ad SDK and shows it inside a container supplied by the
 * caller. getAd asks LuxAdCountControl whether to load, then builds a slot request and loads it
 * asynchronously. When an ad arrives, the code notifies the count control, attaches an interaction
 * listener and a dislike dialog, and then renders the ad. The render-success callback swaps the
 * container's contents for the ad view, and picking a dislike reason empties the container again.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qualevio.luxmeter.util.LuxUiUtil;

import java.util.List;

public class LuxDYDialogADUtil {
    /**
     * The context is cast to Activity, so callers must pass an Activity. The width is in pixels
     * and is converted to dp for the slot.
     */
    public static void getAd(final Context context, final ViewGroup adroot, float width) {
        if (LuxAdCountControl.get().isLoadAd((Activity) context)){

            // pick one of the two ad slots at random
            String  id="946957433";
            // The choice follows the parity of the current time in milliseconds; for example, 1001
            // % 2 = 1 selects the second id.
            if( ((System.currentTimeMillis()%2))!=0){
                id="946957438";
            }
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(id)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(LuxUiUtil.px2dp(context,width), 0)//view size, 单位dp
                    .setImageAcceptedSize(640, 360)//图片大小保留这个小点的
                    .build();
            // Loading is asynchronous, so getAd returns before either callback runs.
            ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i("xcf", "--------------onError:s:" + message+",i:"+code);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    Log.i("xcf", "--------------onNativeExpressAdLoad:ads:" + ads);
                    // With no ads, nothing is shown and the count control is not notified.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    Log.i("xcf", "--------------onNativeExpressAdLoad:ads:" + ads.size());
                    // Only the first ad is used, matching the ad count of 1 requested in the slot.
                    TTNativeExpressAd mTTAd = ads.get(0);
                    LuxAdCountControl.get().getNetTime((Activity) context);
                    bindAdListener(mTTAd, adroot);

                    bindDislike((Activity) context, mTTAd, adroot);
                    // Both listeners are attached before render so the render result and dislike
                    // choices reach them.
                    mTTAd.render();
                }
            });
        }

    }

    /**
     * Gives up without setting a dialog when the ad has no dislike info or no filter words.
     */
    private static void bindDislike(Activity context, TTNativeExpressAd ad,final ViewGroup adroot){
//使用自定义dislike弹出样式
        DislikeInfo dislikeInfo = ad.getDislikeInfo();
        if (dislikeInfo == null) {
            return;
        }
        List<FilterWord> filterWords = dislikeInfo.getFilterWords();
        // The prompt may be null and is passed to the dialog as is.
        PersonalizationPrompt personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
        if (filterWords == null || filterWords.isEmpty()) {
            return;
        }
        final LuxDislikeDialog dislikeDialog = new LuxDislikeDialog(context, filterWords,personalizationPrompt);
        //监听选择结果
        dislikeDialog.setOnDislikeItemClick(new LuxDislikeDialog.OnDislikeItemClick() {
            @Override
            public void onItemClick(FilterWord filterWord) {
                //用户选择不喜欢原因后，移除广告展示
                adroot.removeAllViews();
            }
        });
        ad.setDislikeDialog(dislikeDialog);
    }

    /**
     * Installs a bare dislike dialog that uses layout id 0, no list view ids and null layout
     * params.
     */
    private static void setDisLike(final Activity context, TTNativeExpressAd mTTAd,final ViewGroup adroot) {
        mTTAd.setDislikeDialog(new TTDislikeDialogAbstract(context){


            @Override
            public int getLayoutId() {
                return 0;
            }

            @Override
            public int[] getTTDislikeListViewIds() {
                return new int[0];
            }

            @Override
            public ViewGroup.LayoutParams getLayoutParams() {
                return null;
            }
        });
    }

    private static void bindAdListener(TTNativeExpressAd mTTAd,final ViewGroup adroot) {
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {


            }

            @Override
            public void onAdShow(View view, int type) {
            }

            // A failed render leaves the container as it was.
            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {

                // Clearing first means repeated loads leave a single ad view in the container.
                adroot.removeAllViews();

                adroot.addView(view);
            }


        });

    }



}
