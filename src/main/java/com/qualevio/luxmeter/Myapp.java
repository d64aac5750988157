/*
 * Application subclass that, when the process starts, publishes the application context, the
 * default SharedPreferences and the screen size in pixels through static fields and getters; a
 * MediaProjection slot is also kept here for other classes to fill and read. Statics read before
 * onCreate runs are still null or zero.
 */
package com.qualevio.luxmeter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class Myapp extends Application {
	public static Context mContext;
	public static SharedPreferences mSettings;
	public static MediaProjection mMediaProjection;
	private static int mSWidth, mSHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The screen size is cached once here; callers can call initRes again to refresh the
		// cached values.
		initRes(mContext);
	}

	/**
	 * 读取屏幕宽高
	 */
	public static void initRes(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mSWidth = dm.widthPixels;
		mSHeight = dm.heightPixels;
	}

	public static int getmSWidth() {
		return mSWidth;
	}

	public static int getmSHeight() {
		return mSHeight;
	}

	public static String getAppVersionName() {
		try {
			// If the package lookup fails, the stack trace is printed and the method falls through
			// to return an empty string.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
