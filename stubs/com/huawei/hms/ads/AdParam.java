// Stand-in for Huawei's HMS Ads Kit class com.huawei.hms.ads.AdParam and its Builder (no registry serves it).
// Only the members the app calls; the stand-in SplashView never reads it.
package com.huawei.hms.ads;

public class AdParam {

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
