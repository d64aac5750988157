/*
 * Configures a WebView to run a JavaScript map page and routes touches to a delegate. The
 * constructor enables JavaScript, DOM and database storage, and sets cache mode and text encoding.
 * It sets file and content access rules by API level and installs a default WebChromeClient.
 * onTouchEvent asks touchDelegate first and falls back to normal WebView handling only when the
 * delegate declines.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amap.api.maps.IAMapJsCallback;
import com.amap.api.maps.IAMapWebView;

/**
 * 构建AMapWebView
 *
 */
public final class AMapWebView extends WebView implements IAMapWebView {
    /**
     * This is set from outside this class; while it is null, onTouchEvent returns false for every
     * event and handles nothing.
     */
    MapDelegate touchDelegate;

    public AMapWebView(Context context) {
        super(context, null);

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true); // 开启JavaScript
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        // Mixed content mode exists only from Lollipop, so older devices keep the platform
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setWebContentsDebuggingEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setAllowFileAccess(false);// 页面在 file:///android_asset 下，不受此限；其他本地文件不许读
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(false);

        webSettings.setDatabaseEnabled(true);

        setWebChromeClient(new WebChromeClient());
    }

    /**
     * If the delegate throws, the trace is printed and the event falls through to the WebView's
     * own handling.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            if (touchDelegate == null)
                return false;
            if (touchDelegate.dispatchTouchEvent(motionEvent))
                return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Exposes the callback object to page JavaScript under the given name, through the WebView's
     * addJavascriptInterface.
     */
    @Override
    public void addAMapJavascriptInterface(IAMapJsCallback callback,
                                           String name) {
        super.addJavascriptInterface(callback, name);
    }

}
