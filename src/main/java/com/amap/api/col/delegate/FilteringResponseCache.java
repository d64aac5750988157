/*
 * Wraps another ResponseCache and rewrites each request URI before the delegate sees it, dropping
 * every query parameter whose text contains "ts" or "scode" anywhere in its name or value.
 * Requests that differ only in those parameters therefore share one cache entry. Both get and put
 * try the filtered URI first and ask the delegate again with the original URI only when the first
 * answer is null. A null URI returns null without consulting the delegate.
 */
package com.amap.api.col.delegate;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public final class FilteringResponseCache extends ResponseCache {
   /**
    * Cache that actually stores and serves entries; every lookup and store is forwarded here.
    */
   private final ResponseCache delegate;

   public FilteringResponseCache(ResponseCache delegate) {
      this.delegate = delegate;
   }

   /**
    * Rebuilds the URI from its parts with the filtered query. For example, "a=1&ts=99&b=2" becomes
    * "a=1&b=2&", because each kept parameter is appended with "&". A query whose parameters are
    * all dropped becomes null, so the URI then has no "?" at all.
    */
   private static URI filterUri(URI uri) {
      if (uri == null) {
         return null;
      }

      // strip query parameters containing "ts" or "scode" before cache store / lookup
      String query = uri.getQuery();
      if (query != null) {
         StringBuilder filtered = new StringBuilder();
         for (String param : query.split("&")) {
            if (!param.contains("ts") && !param.contains("scode")) {
               filtered.append(param).append("&");
            }
         }
         query = filtered.toString();
         if (query.length() == 0) {
            query = null;
         }
      }

      // If the rebuilt URI is invalid, the exception is printed and the unfiltered URI is
      // returned, so get and put then query the delegate twice with the same URI.
      try {
         uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(),
               uri.getPort(), uri.getPath(), query, uri.getFragment());
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }
      return uri;
   }

	@Override
	public final CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) throws IOException {
		URI filtered = filterUri(uri);
		if (filtered == null) {
			return null;
		}

		// The filtered key is tried first because put stores entries under it.
		CacheResponse response = delegate.get(filtered, requestMethod, requestHeaders);
		if (response != null) {
			return response;
		}

		// fall back to the unfiltered URI
		return delegate.get(uri, requestMethod, requestHeaders);
	}

	@Override
	public final CacheRequest put(URI uri, URLConnection connection) throws IOException {
		URI filtered = filterUri(uri);
		if (filtered == null) {
			return null;
		}

		CacheRequest request = delegate.put(filtered, connection);
		if (request != null) {
			return request;
		}

		// fall back to the unfiltered URI
		return delegate.put(uri, connection);
	}
}
