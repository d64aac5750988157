// Stand-in for the ByteDance ad SDK enum com.bytedance.sdk.openadsdk.TTAdLoadType (no registry serves it).
// Only the constants the app uses.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
