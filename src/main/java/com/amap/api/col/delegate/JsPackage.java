/*
 * Describes one HTTP fetch of a map script or style package. It builds identifying headers and
 * signed query parameters, and wraps the raw response bytes in a JsUpdateResult. These overrides
 * supply the request settings to AbstractRequest, and JsDownloader runs the request through
 * makeRequest.
 */
package com.amap.api.col.delegate;

import android.content.Context;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public final class JsPackage extends AbstractRequest {

    public JsPackage(Context context, String url) {
        super(context, url);
        this.url = url;
        this.isEnableGzip = false;
    }

    @Override
    public final Map<String, String> getHeaders() {
        SdkInfo sdkInfo = MapUtil.getSdkInfo();
        String sdkVersion = sdkInfo != null ? sdkInfo.getVersion() : null;
        Hashtable<String, String> headers = new Hashtable<>(16);
        headers.put("User-Agent", MapConfig.userAgent);
        headers.put("Accept-Encoding", "gzip");
        // The sdkversion is formatted as "null" when no SdkInfo is available.
        headers.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", sdkVersion, "3dmap-lite"));
        headers.put("x-INFO", ClientInfo.getClientInfo(this.context));
        headers.put("key", AppInfo.getKey(this.context));
        headers.put("logversion", "2.1");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        Hashtable<String, String> params = new Hashtable<>(16);
        params.put("key", AppInfo.getKey(this.context));
        String timestamp = ClientInfo.getTimestamp();
        // The signature covers only the key parameter, so it must be computed before ts and scode
        // are added to the map.
        String signCode = ClientInfo.getSignCode(this.context, timestamp, UrlUtil.buildQuery(params));
        params.put("ts", timestamp);
        params.put("scode", signCode);
        return params;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final String getRequestUrl() {
        return MapUtil.formatUrl(this.getUrl());
    }

    @Override
    protected final Object parseResponse(byte[] data) throws RequestException {
        // A null body yields null, which JsDownloader treats as no result.
        if(data == null) {
            return null;
        }
        else {
            JsUpdateResult result = new JsUpdateResult();
            result.data = data;
            return result;
        }
    }

    @Override
    public final boolean isGzipEnabled() {
        return true;
    }

    public static final class JsUpdateResult {
        public byte[] data;
        public String styleName;
        public int styleVersion;

        public JsUpdateResult() {
            // -1 marks the version as not yet known; styleName stays null until the downloader
            // sets it.
            this.styleVersion = -1;
        }
    }
}
