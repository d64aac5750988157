/*
 * Loads one template ad from the ad SDK into a caller's container when AdCountControl allows it.
 * getAd picks one of two slot ids, requests an ad sized to the container width, and on arrival
 * records the show with AdCountControl.getNetTime, attaches the render and dislike listeners, and
 * renders. The rendered view then replaces the container's contents, and choosing a dislike reason
 * empties it. The Context passed in must be an Activity, as it is cast to one.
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

public class DYDialogADUtil {
    public static void getAd(final Context context, final ViewGroup adroot, float width){
        // Nothing is requested once the show cap is reached; the cast throws ClassCastException
        // for a non-Activity context.
        if(AdCountControl.get().isLoadAd((Activity) context)){
            String codeId = "946957433";
            // Splits requests between two slot ids by the parity of the current millisecond: an
            // odd value uses the second id.
            if(System.currentTimeMillis() % 2 != 0){
                codeId = "946957438";
            }
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
            // The width arrives in pixels and is converted to dp, the unit the template size is
            // given in.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量为1到3条
                    .setExpressViewAcceptedSize(LuxUiUtil.px2dp(context,width),0) //期望模板广告view的size,单位dp
                    .setImageAcceptedSize(640, 360)//这个参数设置即可，不影响模板广告的size
                    .build();//模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看
            ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Errors are only logged; there is no retry with the other id.
                    Log.i("xcf", "--------------onError:s:"+message+",i:"+code);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    Log.i("xcf", "--------------onNativeExpressAdLoad:ads:"+list);
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    Log.i("xcf", "--------------onNativeExpressAdLoad:ads:"+list.size());
                    // Only the first ad is used, matching setAdCount(1).
                    TTNativeExpressAd mTTAd = list.get(0);
                    // The show is counted when the ad loads, before rendering succeeds.
                    AdCountControl.get().getNetTime((Activity) context);
                    bindAdListener(mTTAd,adroot);
                    bindDislike((Activity) context, mTTAd,adroot);
                    // Rendering reports back through bindAdListener; the view is added to the
                    // container only on success.
                    mTTAd.render();
                }
            });
        }
    }

    /**
     * Installs the custom dialog only when the ad offers at least one filter word; otherwise
     * nothing is installed.
     */
    private static void bindDislike(final Activity context, TTNativeExpressAd ad, final ViewGroup adroot) {
        DislikeInfo dislikeInfo = ad.getDislikeInfo();
        if (dislikeInfo == null) {
            return;
        }
        final List<FilterWord> filterWords = dislikeInfo.getFilterWords();
        final PersonalizationPrompt personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
        if (filterWords == null || filterWords.isEmpty()) {
            return;
        }

        LuxDislikeDialog dislikeDialog = new LuxDislikeDialog(context, filterWords,personalizationPrompt);
        dislikeDialog.setOnDislikeItemClick(new LuxDislikeDialog.OnDislikeItemClick() {
            @Override
            public void onItemClick(FilterWord filterWord) {
                // Any chosen reason removes the ad by clearing the whole container.
                adroot.removeAllViews();
            }
        });
        ad.setDislikeDialog(dislikeDialog);
    }

    private static void setDisLike(Activity context, TTNativeExpressAd mTTAd, final ViewGroup adroot) {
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
        } );
    }

    private static void bindAdListener(TTNativeExpressAd mTTAd, final ViewGroup adroot) {
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                adroot.removeAllViews();
                // Clearing first keeps at most one ad view in the container when getAd runs again.
                adroot.addView(view);
            }
        });
    }
}
