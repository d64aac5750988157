/*
 * A WebResourceResponse whose status code and reason phrase come from fields set after
 * construction. Until the setters run, getStatusCode returns 0 and getReasonPhrase returns null.
 */
package com.amap.api.col.delegate;

import android.webkit.WebResourceResponse;

import java.io.InputStream;

// custom WebResourceResponse with configurable HTTP status code and reason phrase
public final class WebResponseWithStatus extends WebResourceResponse {
   private int statusCode;
   private String reasonPhrase;

   public WebResponseWithStatus(String mimeType, String encoding, InputStream data) {
      super(mimeType, encoding, data);
   }

	@Override
	public final int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * Stored and returned as given; no range check is applied.
	 */
	public final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public final String getReasonPhrase() {
		return this.reasonPhrase;
	}

	public final void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
