/*
 * Runs one download of a style package on whatever thread executes it, tags the result with the
 * style name and hands it to the callback. release detaches the request, so a later run does
 * nothing.
 */
package com.amap.api.col.delegate;

import android.content.Context;

import com.amap.api.maps.AMapCallback;

public final class JsDownloader implements Runnable {
    private Context context;
    private AMapCallback<JsPackage.JsUpdateResult> callback;
    private JsPackage request;
    private int retryCount = 0;
    private final String styleName;

    public JsDownloader(Context context, AMapCallback<JsPackage.JsUpdateResult> callback,
                        String url, String style) {
        this.context = context;
        this.callback = callback;
        styleName = style;
        if (request == null) {
            request = new JsPackage(this.context, url);
        }
    }

    @Override
    public void run() {
        try {
            if (request != null) {
                JsPackage.JsUpdateResult result = (JsPackage.JsUpdateResult) request.makeRequest();
                // The callback fires only for a non-null payload; failures and empty responses are
                // never reported to it.
                if (result != null && result.data != null) {
                    result.styleName = styleName;
                    if (callback != null) {
                        callback.onCallback(result);
                    }
                }
            }
        } catch (Throwable e) {
            CrashReporter.reportError(e, "CustomStyleTask", "download customStyle");
            e.printStackTrace();
        }
    }

    public void release() {
        context = null;
        if (request != null) {
            request = null;
        }
    }
}
