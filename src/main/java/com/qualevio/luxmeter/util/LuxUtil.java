/*
 * Process-wide singleton that records one session of illuminance readings. startRecord resets
 * counters and timestamps, and add2List accepts readings only while recording. Each accepted
 * reading updates max, min, a running integer average and a time-weighted integral. stopRecord
 * stamps the end time, and getListData exports the readings as a pipe-separated string.
 */
package com.qualevio.luxmeter.util;

import java.util.ArrayList;

public class LuxUtil {
    /**
     * Created lazily on the first get call and shared afterwards.
     */
    private static LuxUtil luxUtil;

    private boolean isRecording = false;//是否在记录
    private boolean haveSave = false;//是否保存
    private long startTime;
    private long endTime;
    private long changeTime;//最近一次照度改变时间
    private int luxMax;
    private int luxMin;
    private int luxAverage;
    private int luxCount; //照度累加总和
    private double luxTotal;  //照度积分 = sum（照度*时间）
    private ArrayList<Integer> luxList = new ArrayList<Integer>();

    public int getLuxCount() {
        return luxCount;
    }

    public void setLuxCount(int luxCount) {
        this.luxCount = luxCount;
    }

    /**
     * Truncates the lux-second integral toward zero.
     */
    public int getLuxTotal() {
        return (int) luxTotal;
    }

    public void setLuxTotal(int luxTotal) {
        this.luxTotal = luxTotal;
    }

    private LuxUtil(){
        luxTotal = 0;
    }

    public boolean isHaveSave() {
        return haveSave;
    }

    public void setHaveSave(boolean haveSave) {
        this.haveSave = haveSave;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getLuxMax() {
        return luxMax;
    }

    public void setLuxMax(int luxMax) {
        this.luxMax = luxMax;
    }

    public int getLuxMin() {
        return luxMin;
    }

    public void setLuxMin(int luxMin) {
        this.luxMin = luxMin;
    }

    public int getLuxAverage() {  //平均值
        return luxAverage;
    }

    public void setLuxAverage(int luxAverage) {
        this.luxAverage = luxAverage;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public static LuxUtil get(){
        if (luxUtil == null) {
            luxUtil = new LuxUtil();
        }
        return luxUtil;
    }

    /**
     * luxMax, luxMin and luxAverage are not reset here; the first add2List call after this seeds
     * them because the list is then empty.
     */
    public void startRecord() {
        isRecording = true;
        haveSave = false;
        startTime = System.currentTimeMillis();
        luxList.clear();
        luxCount = 0;
        // Starting changeTime at the start time weights the first reading by the time elapsed
        // since recording began.
        changeTime = startTime;
        luxTotal = 0;
    }

    public void stopRecord() {
        isRecording = false;
        endTime = System.currentTimeMillis();
    }


    public void add2List(int lux) {
        if (isRecording()) {
            // An empty list marks the session's first reading, so the extremes and the average
            // start from it.
            if (luxList.size() == 0) {
                luxMax = lux;
                luxMin = lux;
                luxAverage = lux;
            }
            if (luxMax < lux) {
                luxMax = lux;
            }
            if (luxMin > lux) {
                luxMin = lux;
            }
            luxCount += lux;
            luxList.add(lux);
            // Integer division truncates: readings 3 and 4 give a sum of 7 and an average of 3.
            luxAverage = luxCount / luxList.size();

            long t = System.currentTimeMillis();
            if (changeTime > 0){
                // Each reading is weighted by the seconds since the previous reading or the start.
                // A reading of 200 lux arriving 1500 ms later adds 200 × 1.5 = 300 to the
                // integral.
                luxTotal += lux * ((t - changeTime) / 1000.0);
            }
            changeTime = t;
        }
    }

    /**
     * Readings 12, 30 and 7 give "12|30|7"; with no readings nothing is appended, so the result is
     * empty.
     */
    public String getListData() {
        StringBuffer sb = new StringBuffer();
        if (!LuxUiUtil.isListNull(luxList)){
            for (int i = 0; i < luxList.size(); i++) {

                sb.append(luxList.get(i));
                if (i < luxList.size()-1) { //最后一条不加
                    sb.append("|");
                }
            }
        }
        return sb.toString();
    }

}
