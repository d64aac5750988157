/*
 * Turns an integer illuminance reading into a descriptive string resource from eight brightness
 * bands, read through the context held in Myapp.
 */
package com.qualevio.luxmeter.util;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;

public class LuxLevelUtil {
    public static String getLuxLevel(int brightness){
        String level = "";
        // Bands are tested in ascending order with exclusive upper bounds 3, 10, 50, 150, 300,
        // 1000 and 3600, so the first bound the value is below wins. For example, 120 is not below
        // 50 but is below 150, giving light_str4. A value of 3600 or more gives light_str8, and a
        // negative value lands in the first band.
        if (brightness < 3) {
            level =  Myapp.mContext.getResources().getString(R.string.light_str1);
        } else if (brightness < 10) {
            level =  Myapp.mContext.getResources().getString(R.string.light_str2);
        } else if (brightness < 50) {
            level =  Myapp.mContext.getResources().getString(R.string.light_str3);
        } else if (brightness < 150) {
            level =  Myapp.mContext.getResources().getString(R.string.light_str4);
        } else if (brightness < 300) {
            level =  Myapp.mContext.getResources().getString(R.string.light_str5);
        } else if (brightness < 1000) {
            level =  Myapp.mContext.getResources().getString(R.string.light_str6);
        } else if (brightness < 3600) {
            level =  Myapp.mContext.getResources().getString(R.string.light_str7);
        } else {
            level =  Myapp.mContext.getResources().getString(R.string.light_str8);
        }
        return level;
    }
}
