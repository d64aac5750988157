// Stand-in for the ByteDance ad SDK interface com.bytedance.sdk.openadsdk.TTAdConstant (no registry serves it).
// Only the constants the app uses.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    enum RitScenes {
        GAME_GIFT_BONUS
    }
}
