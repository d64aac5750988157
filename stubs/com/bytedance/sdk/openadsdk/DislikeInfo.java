// Stand-in for the ByteDance ad SDK interface com.bytedance.sdk.openadsdk.DislikeInfo (no registry serves it).
// Only the members the app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
    List<FilterWord> getFilterWords();

    PersonalizationPrompt getPersonalizationPrompt();
}
