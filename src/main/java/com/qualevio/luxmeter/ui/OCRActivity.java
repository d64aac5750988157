/*
 * Shows the image saved at the "path" extra in a full-screen OCRImageView sized to the screen
 * dimensions cached in Myapp, and calls clear on that view when the activity is destroyed.
 */
package com.qualevio.luxmeter.ui;

import android.os.Bundle;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.OCRImageView;

/**
 * 显示extra "path" 保存的图片（type 1为实时放大镜）
 */
public class OCRActivity extends BaseActivity {
	private OCRImageView ocrImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ocrImageView = new OCRImageView(this, Myapp.getmSWidth(), Myapp.getmSHeight(),
				LuxUiUtil.getBitmap(getIntent().getStringExtra("path")));
		setContentView(ocrImageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ocrImageView.clear();
	}
}
