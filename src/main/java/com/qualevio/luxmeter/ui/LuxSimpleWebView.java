/*
 * Activity whose whole content is a WebView that loads the "url" string extra; the plain
 * WebViewClient keeps link navigation inside this view instead of handing it to a browser.
 */
package com.qualevio.luxmeter.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualevio.luxmeter.BaseActivity;

/**
 * 显示extra "url" 指向的网页
 */
public class LuxSimpleWebView extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
