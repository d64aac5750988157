/*
 * Stores whether personalized ad recommendations are shown in Myapp's shared preferences. It
 * passes that choice to the TTAdSdk as a JSON array holding personal_ads_type "1" when shown and
 * "0" otherwise. setShowRecommend only writes the preference; the SDK sees the change when
 * setRecommend or setCsjRecommend runs.
 */
package com.qualevio.luxmeter.util;

import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qualevio.luxmeter.Myapp;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuxRecommendUtil {
    private final static String SHOW_RECOMMEND_KEY = "show_recommend";

    public static boolean isShowRecommend() {
        // Defaults to true when the key was never written.
        return Myapp.mSettings.getBoolean(SHOW_RECOMMEND_KEY, true);
    }

    public static void setShowRecommend(boolean show) {
        SharedPreferences.Editor editor = Myapp.mSettings.edit();
        editor.putBoolean(SHOW_RECOMMEND_KEY, show);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void setRecommend() {
        setCsjRecommend();
    }

    public static void setCsjRecommend() {
        String personalAdsType = "0";
        if (isShowRecommend()) {
            personalAdsType = "1";
        }

        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(getData(personalAdsType)).build());
    }

    /**
     * For "1" this yields [{"personal_ads_type":"1"}]; on a JSON exception it prints the stack
     * trace and returns "".
     */
    private static String getData(String personalAdsType) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject personalObject = new JSONObject();
            personalObject.put("personal_ads_type", personalAdsType);

            jsonArray.put(personalObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same JSON as the private overload but reads the preference itself, for callers
     * that need the string without updating the SDK.
     */
    public static String getData() {
        String personalAdsType = "0";
        if (isShowRecommend()) {
            personalAdsType = "1";
        }

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject personalObject = new JSONObject();
            personalObject.put("personal_ads_type", personalAdsType);

            jsonArray.put(personalObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
