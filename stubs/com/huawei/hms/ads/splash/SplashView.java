// Stand-in for Huawei's HMS Ads Kit view com.huawei.hms.ads.splash.SplashView (no registry serves it).
// A plain view for layouts; only the members the app calls. Every load reports that no ad came.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends RelativeLayout {
    /** AdParam.ErrorCode.NO_AD */
    private static final int NO_AD = 3;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(String adId, int orientation, AdParam adParam, SplashAdLoadListener listener) {
        listener.onAdFailedToLoad(NO_AD);
    }

    public static abstract class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
