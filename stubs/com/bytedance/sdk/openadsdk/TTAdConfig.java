// Stand-in for the ByteDance ad SDK class com.bytedance.sdk.openadsdk.TTAdConfig and its Builder
// (no registry serves it). Only the builder calls the app makes; TTAdSdk.updateAdConfig ignores it.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        public Builder data(String data) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
