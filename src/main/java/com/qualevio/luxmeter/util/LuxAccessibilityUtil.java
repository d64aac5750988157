/*
 * Overlay-permission helpers: a check that asks Settings.canDrawOverlays on API 23 and up and
 * reports true below it, and a launcher that hands off to another helper in this package to open
 * the settings page.
 */
package com.qualevio.luxmeter.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class LuxAccessibilityUtil {

    /**
     * 是否有悬浮窗权限
     */
    public static boolean checkOverlaysPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true; // 低版本默认有权限
    }

    /**
     * 打开悬浮窗权限设置页
     */
    public static void applyOverlays(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        XiaomiOverlayPermissionUtil.openOverlayPermissionSettings((Activity) context);
    }
}
