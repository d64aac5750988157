/*
 * Looks up the platform's navigation_bar_height dimension by name and returns its size in pixels,
 * or 0 when the resource id is not found.
 */
package com.qualevio.luxmeter.util;

import android.content.Context;
import android.content.res.Resources;

public class LuxNavigationBarUtil {

    /**
     * 导航栏高度，取不到时为0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
