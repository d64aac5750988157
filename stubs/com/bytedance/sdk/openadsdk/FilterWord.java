// Stand-in for the ByteDance ad SDK class com.bytedance.sdk.openadsdk.FilterWord (no registry serves it):
// one "dislike" reason of an ad. Only the members the app uses.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private String id;
    private String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
