/*
 * Keeps a persistent ad-show counter and the server time of the first show in a window, and
 * decides from them whether ads may load. The singleton reads both values from two small text
 * files under LuxUiUtil.getSdPath on first use, and each change is written straight back. Ad
 * loaders call isLoadAd before a request and getNetTime after an ad arrives. Once the count passes
 * MAX_COUNT, isLoadAd refuses and starts a background check that resets the count when the server
 * clock shows more than 13 hours since the stored time. Network work runs on new threads, while
 * the stored values change on the activity's UI thread.
 */
package com.qualevio.luxmeter.ad;

import android.app.Activity;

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

public class AdCountControl {
    /**
     * Created on the first get() call, with no locking.
     */
    private static AdCountControl adCountControl;
    /**
     * Ads shown since the last reset; mirrors the count file.
     */
    private int count = 0;
    /**
     * Server time in milliseconds recorded at the first show after a reset; 0 until one is read or
     * written.
     */
    private long date = 0;

    private static final String fileNameCount = ".system_confl";
    private static final String fileNameDate = ".system_datfl";
    /**
     * Reads the persisted values so a restart continues the current window; a missing or
     * unreadable file leaves the field at 0.
     */
    private AdCountControl(){
        readCount();
        readDate();
    }

    public static AdCountControl get(){
        if(adCountControl == null){
            adCountControl = new AdCountControl();
        }
        return adCountControl;
    }

    public int getCount(){
        return count;
    }

    /**
     * Counts one more show and persists it; returns false if the file could not be written, while
     * the in-memory count stays incremented.
     */
    public boolean saveCount(){
        count++;
        return writeCount();
    }

    /**
     * Starts a new window; date is left as is and is replaced at the next first show.
     */
    public boolean refreshCount(){
        count = 0;
        return writeCount();
    }

    /**
     * isLoadAd compares with >, so loads are allowed up to count 12; after the 13th recorded show
     * (count 13) they stop.
     */
    public static final int MAX_COUNT = 12;

    public boolean writeCount() {
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameCount);
        FileWriter writer = null;
        try {
            // FileWriter truncates, so the file holds only the latest count as decimal text.
            writer = new FileWriter(file);
            writer.write(count+"");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            if(writer != null){
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void readCount() {
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameCount);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String countStr = reader.readLine();
            // An empty file gives a null line, which parseInt rejects with NumberFormatException;
            // every failure is logged and count keeps its previous value.
            count = Integer.parseInt(countStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    public long getDate(){
        return date;
    }

    /**
     * The in-memory date is set before writing, so it changes even if the write fails.
     */
    public boolean writeDate(long tempDate) {
        date = tempDate;
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameDate);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(date+"");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            if(writer != null){
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void readDate() {
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), fileNameDate);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // A null or malformed line throws NumberFormatException, leaving date unchanged.
            date = Long.parseLong(reader.readLine());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * 广告是否需要加载
     */
    public boolean isLoadAd(Activity activity){
        // Example: count 13 returns false here and starts compareTime; any reset it performs only
        // helps a later call, since this call has already refused.
        if(getCount() > MAX_COUNT){
            compareTime(activity);
            return false;
        }
        return true;
    }

    /**
     * 记录广告展示次数，首次展示时保存网络时间
     */
    public void getNetTime(Activity activity) {
        // Counts the show first; only the show that brings count to 1, the first after a reset,
        // goes on to fetch the server time.
        AdCountControl.get().saveCount();
        if(count > 1){
            return;
        }
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // The Date header of an HTTP response serves as a clock independent of the
                    // device setting; URLConnection.getDate returns 0 when the header is absent.
                    URL url = new URL("http://www.baidu.com");
                    URLConnection uc = url.openConnection();
                    uc.connect();
                    long ld = uc.getDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(ld);
                    long time = calendar.getTimeInMillis();
                    // The value is stored on the UI thread, keeping changes to the shared fields
                    // on one thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdCountControl.get().writeDate(time);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Relies on a date stored by getNetTime; with date still 0, any real server time exceeds the
     * limit and the count is reset.
     */
    public void compareTime(Activity activity) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.baidu.com");
                    URLConnection uc = url.openConnection();
                    uc.connect();
                    long ld = uc.getDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(ld);
                    long time = calendar.getTimeInMillis();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long temp = time - AdCountControl.get().getDate() ;
                            // 1000*60*60*13 is 46,800,000 ms, well within int range.
                            if(temp > 1000*60*60*13){//超过13小时后重置计数
                                AdCountControl.get().refreshCount();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public boolean isLoadAd(long time) {
        // Uses the device clock rather than server time; true once more than 43,200,000 ms (12
        // hours) have passed since time.
        return System.currentTimeMillis() - time > (1000 * 60 * 60 * 12);
    }
}
