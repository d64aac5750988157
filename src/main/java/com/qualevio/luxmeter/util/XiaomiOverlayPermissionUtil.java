/*
 * Sends the user to a screen where the draw-over-other-apps permission can be granted, trying
 * broader targets until one starts. A manufacturer-specific permission screen chosen from
 * Build.MANUFACTURER comes first. Failing that, it tries the platform overlay settings screen for
 * this package, then the app details screen, then general settings. The last two are paired with a
 * long toast describing a manual path. hasOverlayPermission lets the caller check the outcome
 * afterwards.
 */
package com.qualevio.luxmeter.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

public class XiaomiOverlayPermissionUtil {
    
    /**
     * Package of the security center component targeted by the first switch case.
     */
    private static final String MIUI_PACKAGE = "com.miui.securitycenter";
    
    /**
     * 打开悬浮窗设置界面 (兼容多品牌)
     */
    public static void openOverlayPermissionSettings(Activity activity) {
        // 1. 尝试品牌专属设置页
        if (jumpToBrandSpecificSetting(activity)) return;
        
        // 2. 尝试标准悬浮窗页
        try {
            // startActivity throws ActivityNotFoundException when nothing handles the intent;
            // catching it lets the method fall through to the next target.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3. 尝试应用详情页（引导手动开）
        try {
            // The details screen does not lead straight to the overlay toggle, so a manual-path
            // toast follows it.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            showManualGuide(activity);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 4. 兜底系统设置页
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        // This last startActivity sits outside any try, so an exception from it reaches the caller
        // and the toast is not shown.
        showManualGuide(activity);
    }

    /**
     * 跳转到品牌专属权限页
     */
    private static boolean jumpToBrandSpecificSetting(Activity activity) {
        // Lower-casing lets the switch match manufacturer strings regardless of case; an unmatched
        // value falls out of the switch and returns false.
        String brand = Build.MANUFACTURER.toLowerCase();
        try {
            // Each case returns true as soon as its startActivity returns. An exception from any
            // case is caught and yields false, so the caller moves on to the standard overlay
            // screen.
            switch (brand) {
                // ===== 小米 =====
                case "xiaomi": {
                    Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    i.setClassName(MIUI_PACKAGE,
                            "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    // Each target component reads the package name from its own extra key, so each
                    // key must match what that component expects.
                    i.putExtra("extra_pkgname", activity.getPackageName());
                    activity.startActivity(i);
                    return true;
                }

                // ===== 华为 / 荣耀 =====
                case "huawei":
                case "honor": {
                    Intent i = new Intent();
                    i.setComponent(new ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.permissionmanager.ui.MainActivity"
                    ));
                    i.putExtra("packageName", activity.getPackageName());
                    activity.startActivity(i);
                    return true;
                }

                // ===== OPPO / 一加 / realme =====
                case "oppo":
                case "oneplus":
                case "realme": {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setComponent(new ComponentName(
                            "com.coloros.securitycenter",
                            "com.coloros.securitycenter.permission.overlay.OverlayPermissionActivity"
                    ));
                    i.putExtra("app_package_name", activity.getPackageName());
                    activity.startActivity(i);
                    return true;
                }

                // ===== Vivo / iQOO =====
                case "vivo":
                case "iqoo": {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setComponent(new ComponentName(
                            "com.iqoo.secure",
                            "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"
                    ));
                    i.putExtra("packagename", activity.getPackageName());
                    activity.startActivity(i);
                    return true;
                }

                // ===== 三星 =====
                case "samsung": {
                    // This case opens the platform overlay action with a package URI, the same
                    // screen the standard fallback uses.
                    Intent i = new Intent("android.intent.action.MANAGE_OVERLAY_PERMISSION");
                    i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(i);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 手动设置引导提示（兼容所有品牌）
     */
    private static void showManualGuide(Activity activity) {
        // Uses contains rather than the switch's exact match, so a manufacturer string that merely
        // includes a name still gets that path. "honor" and "oneplus" are not tested here and fall
        // to the generic message.
        String brand = Build.MANUFACTURER.toLowerCase();
        String msg;

        if (brand.contains("xiaomi")) {
            msg = "请手动开启：设置 → 应用管理 → 你的应用 → 权限 → 显示在其他应用上层";

        } else if (brand.contains("huawei")) {
            msg = "请手动开启：设置 → 应用和服务 → 应用管理 → 你的应用 → 权限 → 显示在其他应用上层";

        } else if (brand.contains("oppo") || brand.contains("realme")) {
            msg = "请手动开启：设置 → 应用管理 → 你的应用 → 权限 → 悬浮窗";

        } else if (brand.contains("vivo") || brand.contains("iqoo")) {
            msg = "请手动开启：设置 → 应用与权限 → 应用管理 → 你的应用 → 权限 → 悬浮窗";

        } else if (brand.contains("samsung")) {
            msg = "请手动开启：设置 → 应用 → 你的应用 → 权限 → 在其他应用上显示";

        } else {
            msg = "请手动开启悬浮窗权限：设置 → 应用 → 你的应用 → 权限";
        }

        // LENGTH_LONG keeps the several-step path visible longer; the toast appears over the
        // settings screen just opened.
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 检查是否已授予悬浮窗权限
     */
    public static boolean hasOverlayPermission(Activity activity) {
        // A null activity is reported as not granted.
        if(activity == null) {
            return false;
        }
        // Before API 23 (M) the overlay permission is granted at install time, so lower versions
        // report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(activity);
        }
        return true; // 低版本默认有权限
    }
}
