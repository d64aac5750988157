/*
 * Keeps a count of getNetTime calls and the network time of the first of them, saved as decimal
 * text in two hidden files under the LuxUiUtil.getSdPath directory. The constructor reads both
 * files, so get() hands out one shared instance seeded from disk, and refresh() rebuilds it.
 * getNetTime bumps and saves the count, and only on the first call since a reset it fetches a
 * remote server's Date header on a worker thread and stores it from the UI thread.
 * isLoadAd(Activity) allows ads until the count passes MAX_COUNT, then runs compareTime, which
 * zeroes the count once 12 hours of network time have passed.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;
import android.util.Log;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.util.LuxUiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class LuxAdClickControl {

	private static LuxAdClickControl adClickControl;

	private static final String fileNameCount = ".system_click1";
	private static final String fileNameDate = ".system_click2";
	/**
	 * The checks use a strict greater-than, so a count of 6 is the first that blocks ads or closes
	 * the app.
	 */
	public static final int MAX_COUNT = 5;

	/**
	 * Both fields stay 0 when their file is missing or unreadable, and a date of 0 means no time
	 * has been stored.
	 */
	private int count = 0;
	private long date = 0;


	private LuxAdClickControl() {
		readCount();
		readDate();
	}

	/**
	 * Any reference still held to the old instance keeps its old values; only later get() calls
	 * see the new state read from disk.
	 */
	public static void refresh(){
		adClickControl = null;
		get();
	}

	public static LuxAdClickControl get() {
		if (adClickControl == null) {
			adClickControl = new LuxAdClickControl();
		}
		return adClickControl;
	}

	public int getCount() {
		return count;
	}


	/**
	 * The count goes up in memory before the write, so it stays raised even when writeCount
	 * returns false.
	 */
	public boolean saveCount() {
		count++;
		return writeCount();
	}

	public boolean refreshCount() {
		count = 0;
		return writeCount();
	}


	/**
	 * The file is overwritten with the number as text, and the finally block still flushes and
	 * closes after the return in try.
	 */
	public boolean writeCount() {
		File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameCount);
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write("" + count);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public void readCount() {
		File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameCount);
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String info = reader.readLine();
			// An empty file gives null here, and parseInt(null) throws NumberFormatException,
			// which is caught and leaves count unchanged.
			count = Integer.parseInt(info);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public long getDate() {
		return date;
	}

	public boolean writeDate(long lastTime) {
		date = lastTime;
		File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameDate);
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write("" + date);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public void readDate() {
		File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameDate);
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String info = reader.readLine();
			date = Long.parseLong(info);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reset started by compareTime arrives later, so a call that returns false here stays
	 * false until a later call sees the zeroed count.
	 */
	public boolean isLoadAd(Activity activity) {
		Log.i("xcf","---------------getCount():"+getCount()+",MAX_COUNT:"+MAX_COUNT);
		if (getCount() > MAX_COUNT) {
			compareTime(activity);
			return false;
		}
		return true;
	}

	public void getNetTime(final Activity activity) {
		LuxAdClickControl.get().saveCount();
		// Only the call that takes the count from 0 to 1 goes on to the network, so the stored
		// date marks the start of the current window.
		if (count > 1) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					URL url = new URL("http://www.baidu.com");
					URLConnection conn = url.openConnection();
					conn.connect();
					// getDate gives the response's Date header in milliseconds, or 0 when the
					// header is absent.
					long date = conn.getDate();
					final Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(date);
					final long time = calendar.getTimeInMillis();
					// The write is posted to the UI thread so that stored state changes only on
					// that thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LuxAdClickControl.get().writeDate(time);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void autoClose(Activity activity){
		if (count > MAX_COUNT){
			activity.finish();
			System.exit(0);
		}
	}

	public void compareTime(final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					URL url = new URL("http://www.baidu.com");
					URLConnection conn = url.openConnection();
					conn.connect();
					long date = conn.getDate();
					final Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(date);
					final long time = calendar.getTimeInMillis();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i("xcf","----time:"+time+",getDate:"+LuxAdClickControl.get().getDate());
							// Twelve hours is 43,200,000 ms: with date T, a network time of T +
							// 43,200,001 resets the count. A failed fetch resets nothing.
							if ((time - LuxAdClickControl.get().getDate()) > 12 * 60 * 60 * 1000)
								LuxAdClickControl.get().refreshCount();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Uses the device clock rather than the network time and returns true once more than 12 hours
	 * have passed since date.
	 */
	public boolean isLoadAd(long date){
		return ((System.currentTimeMillis() - date) > 12 * 60 * 60 * 1000 ? true : false);
	}
}
