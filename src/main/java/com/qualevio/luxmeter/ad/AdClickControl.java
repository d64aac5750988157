/*
 * Limits ad clicks by keeping a click count and the time of the first counted click in two hidden
 * files, which are read when the shared instance is built. getNetTime records a click by raising
 * and saving the count; on the first click it also saves the time taken from a web server's Date
 * header. isLoadAd refuses ads once the count passes MAX_COUNT, and it asks compareTime to reset
 * the count when more than twelve hours of network time have passed since the saved time.
 * autoClose ends the process in the same over-limit state. Network time is fetched on background
 * threads, and the results are written on the activity's UI thread.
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

public class AdClickControl {
    private static final String fileNameCount = ".system_click1";
    private static final String fileNameDate = ".system_click2";
    /**
     * The count must exceed this, that is reach 6, before ads are refused or the app is closed.
     */
    public static final int MAX_COUNT = 5;
    private int count = 0;
    /**
     * Milliseconds since the epoch from a server Date header, or 0 when none was loaded.
     */
    private long date = 0;
    private static AdClickControl adClickControl;

    /**
     * Drops the cached instance and builds a new one, which reloads both values from their files.
     */
    public static void refresh() {
        adClickControl = null;
        get();
    }

    public static AdClickControl get() {
        if (adClickControl == null)
            adClickControl = new AdClickControl();
        return adClickControl;
    }

    /**
     * A missing file or an unreadable number leaves the field at 0, so a first run starts with no
     * clicks and no date.
     */
    private AdClickControl() {
        readCount();
        readDate();
    }

    public int getCount() {
        return count;
    }

    public boolean saveCount() {
        count++;
        return writeCount();
    }

    /**
     * 恢复默认次数，即0次
     */
    public boolean refreshCount() {
        count = 0;
        return writeCount();
    }

    /**
     * Overwrites the file with the count in decimal; returns false only if opening or writing
     * fails, while errors on flush or close are just logged.
     */
    public boolean writeCount() {
        boolean flag = false;
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameCount);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(count + "");
            flag = true;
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
        return flag;
    }

    public void readCount() {
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameCount);
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String str = (bufferedReader.readLine());
            // An empty file makes readLine return null, which parseInt rejects, so the previous
            // value stays.
            count = Integer.parseInt(str);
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

    /**
     * The field is set before the write, so it holds the new time for this run even if saving
     * fails.
     */
    public boolean writeDate(long tempDate) {
        date = tempDate;
        boolean flag = false;
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameDate);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(date + "");
            flag = true;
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
        return flag;
    }

    public void readDate() {
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameDate);
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String str = (bufferedReader.readLine());
            date = Long.parseLong(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 次数未超过MAX_COUNT时返回true；超过时返回false，并在后台比较网络时间，超过12小时则重置次数
     */
    public boolean isLoadAd(Activity activity) {
        boolean flag = true;
        Log.i("xcf", "---------------getCount():" + getCount() + ",MAX_COUNT:" + MAX_COUNT);

        // Counts of 0 to 5 allow ads; from 6 the answer is false right away, and any reset made by
        // compareTime only affects later calls.
        if (getCount() > MAX_COUNT) {
            compareTime(activity);
            flag = false;
        }

        return flag;
    }

    /**
     * 次数加一，首次时获取网络时间并保存date
     */
    public void getNetTime(final Activity activity) {
        get().saveCount();
        // True when the count was 0 before this click, so only the start of a counting window is
        // timed.
        if (count <= 1) {
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        URL url = new URL("http://www.baidu.com");
                        URLConnection urlConnection = url.openConnection();
                        urlConnection.connect();
                        long long1 = urlConnection.getDate();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(long1);
                        final long time = cal.getTimeInMillis();
                        // The write is posted to the UI thread so the field and the file are
                        // updated there and not on this worker.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdClickControl.get().writeDate(time);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public void autoClose(Activity activity) {
        if (count > MAX_COUNT) {//超过最大次数后退出应用
            activity.finish();
            // Ends the whole process after finishing the activity, so no other part of the app
            // keeps running.
            System.exit(0);
        }
    }

    public void compareTime(final Activity activity) {

        new Thread() {
            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.baidu.com");
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    long long1 = urlConnection.getDate();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(long1);
                    final long time = cal.getTimeInMillis();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("xcf", "----time:" + time + ",getDate:" + AdClickControl.get().getDate());
                            // Example: a saved date of 1,000,000 and a time of 44,200,001 differ
                            // by 43,200,001 ms, just over 12 hours (43,200,000 ms), so the count
                            // returns to 0.
                            if ((time - AdClickControl.get().getDate()) > (12 * 3600 * 1000)) {
                                AdClickControl.get().refreshCount();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Uses the device clock instead of network time; true only when more than 43,200,000 ms have
     * passed since tempDate.
     */
    public boolean isLoadAd(long tempDate) {
        if ((System.currentTimeMillis() - tempDate) > (12 * 3600 * 1000)) {//大于12h,就加载广告

            return true;
        }
        return false;
    }
}
