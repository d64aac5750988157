/*
 * Keeps a personalised-recommendation switch in the shared Myapp.mSettings preferences and turns
 * it into the JSON string the TTAdSdk config takes. A stored true maps to "1" and false to "0",
 * giving for example [{"personal_ads_type":"0"}]. setRecommend pushes that string into the SDK
 * right away. The public getData() only returns the string for a caller to pass on.
 */
package com.qualevio.luxmeter.util;

import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qualevio.luxmeter.Myapp;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendUtil {

    private static final String SHOW_RECOMMEND_KEY = "show_recommend";

    public static boolean isShowRecommend() {
        // Defaults to true when the key has never been written.
        return Myapp.mSettings.getBoolean(SHOW_RECOMMEND_KEY, true);
    }

    public static void setShowRecommend(boolean isShow) {
        SharedPreferences.Editor editor = Myapp.mSettings.edit();
        editor.putBoolean(SHOW_RECOMMEND_KEY, isShow);
        // commit writes synchronously. Saving the flag does not update the SDK; setCsjRecommend
        // reads the flag only when it is called.
        editor.commit();
    }

    public static void setRecommend() {
        setCsjRecommend();
    }

    public static void setCsjRecommend() {
        String csjRecommendFlag = "1";
        if (!isShowRecommend()) {
            csjRecommendFlag = "0";
        }

        // The config built here carries only the data string.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(getData(csjRecommendFlag)).build());
    }

    private static String getData(String flag) {
        String data = "";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject personalObject = new JSONObject();
            personalObject.put("personal_ads_type", flag);
            jsonArray.put(personalObject);
            data = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds the same string as setCsjRecommend without pushing it to the SDK.
     */
    public static String getData() {
        String csjRecommendFlag = "1";
        if (!isShowRecommend()) {
            csjRecommendFlag = "0";
        }
        String data = "";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject personalObject = new JSONObject();
            personalObject.put("personal_ads_type", csjRecommendFlag);
            jsonArray.put(personalObject);
            data = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
