// Stand-in for the ByteDance (Pangle / 穿山甲) ad SDK class com.bytedance.sdk.openadsdk.TTAdSdk,
// which no package registry serves. Only the members the app calls; every ad load reports that no ad came.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    /** 穿山甲"无广告"错误码 */
    private static final int NO_AD_CODE = 20001;
    private static final String NO_AD_MESSAGE = "no ad (stand-in SDK)";

    private static final TTAdNative AD_NATIVE = new TTAdNative() {
        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeOut) {
            listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
        }

        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
        }
    };

    private static final TTAdManager AD_MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return AD_NATIVE;
        }
    };

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public static void updateAdConfig(TTAdConfig config) {
    }
}
