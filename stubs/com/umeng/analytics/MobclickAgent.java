// Stand-in for Umeng's analytics class com.umeng.analytics.MobclickAgent (no registry serves it).
// Only the members the app calls; they record nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }
}
