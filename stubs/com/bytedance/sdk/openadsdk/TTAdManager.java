// Stand-in for the ByteDance ad SDK interface com.bytedance.sdk.openadsdk.TTAdManager (no registry serves it).
// Only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
