/*
 * Shared base for the app's activities, offering window helpers that subclasses call themselves:
 * one lets content draw under a transparent status bar, one turns the fullscreen flag on or off,
 * and a click handler closes the activity.
 */
package com.qualevio.luxmeter;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

public class BaseActivity extends FragmentActivity {

	/**
	 * 透明状态栏，内容延伸到状态栏下
	 */
	protected void setStatusBar() {
		// setStatusBarColor exists from API 21 on, so earlier versions skip the whole step and
		// keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// LAYOUT_FULLSCREEN with LAYOUT_STABLE lays content out behind the status bar;
			// LIGHT_STATUS_BAR asks for dark status icons so they stay visible over light content.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * 全屏或退出全屏
	 */
	protected void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 标题栏返回
	 */
	public void back(View view) {
		// Takes the clicked View, so a layout can name it as an onClick handler.
		finish();
	}
}
