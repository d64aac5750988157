/*
 * Plain record of one lux measurement session, holding a name, min, max, average and total, three
 * timestamps and the raw readings string, which LuxinfoDao maps column for column. It also carries
 * an export flag that lives only in memory, and getDataStr renders the record as a text block for
 * export.
 */
package com.qualevio.luxmeter.db;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条照度记录
 */
public class Luxinfo {
    /**
     * Set by LuxinfoDao.insert from the new row id, or -1 if that insert failed; delete matches
     * rows on this value.
     */
    private long id;
    private String name;
    private int luxmin;
    private int luxmax;
    private int luxaverage;
    private int luxtotal;
    /**
     * The three times are epoch milliseconds, as formatTime wraps them in java.util.Date.
     */
    private long starttime;
    private long endtime;
    private long savetime;
    private String data; //记录的照度值，以"|"分隔
    private boolean download = false; //导出时是否勾选，不存库

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLuxmin() {
        return luxmin;
    }

    public void setLuxmin(int luxmin) {
        this.luxmin = luxmin;
    }

    public int getLuxmax() {
        return luxmax;
    }

    public void setLuxmax(int luxmax) {
        this.luxmax = luxmax;
    }

    public int getLuxaverage() {
        return luxaverage;
    }

    public void setLuxaverage(int luxaverage) {
        this.luxaverage = luxaverage;
    }

    public int getLuxtotal() {
        return luxtotal;
    }

    public void setLuxtotal(int luxtotal) {
        this.luxtotal = luxtotal;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    /**
     * 导出到文本文件的内容
     */
    public String getDataStr() {
        // Produces Name, Start, End and Saved lines, then the statistics with their units, then
        // Data; the trailing blank line keeps consecutive records apart when several are written
        // one after another.
        StringBuffer sb = new StringBuffer();
        sb.append("Name: ").append(name).append("\n");
        sb.append("Start: ").append(formatTime(starttime)).append("\n");
        sb.append("End: ").append(formatTime(endtime)).append("\n");
        sb.append("Saved: ").append(formatTime(savetime)).append("\n");
        sb.append("Min: ").append(luxmin).append(" lux\n");
        sb.append("Max: ").append(luxmax).append(" lux\n");
        sb.append("Average: ").append(luxaverage).append(" lux\n");
        // The total carries lux·s rather than lux.
        sb.append("Total: ").append(luxtotal).append(" lux·s\n");
        // A null readings string prints as an empty Data line instead of the word null.
        sb.append("Data: ").append(data == null ? "" : data).append("\n\n");
        return sb.toString();
    }

    private static String formatTime(long time) {
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the device's default time zone applies, so time 0 prints as 1970-01-01 00:00:00 only
        // where that zone is UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
