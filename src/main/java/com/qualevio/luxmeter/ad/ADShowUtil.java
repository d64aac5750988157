/*
 * Reads the local control file and parses its flag as an integer.
 */
package com.qualevio.luxmeter.ad;

/**
 * 双版本时开屏广告的选择，取自本地的显示控制文件：1 华为，3 多益
 */
public class ADShowUtil {

	public static int showAdControl() {
		LuxAdShowFileUtil.readAdChangeFile();
		int show = 0;
		// A non-numeric or null flag leaves the result at 0.
		try {
			show = Integer.parseInt(LuxAdShowFileUtil.isShow);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return show;
	}
}
