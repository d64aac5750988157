/*
 * Keeps a five-slot array of switch values that other code reads by index. The values come from a
 * small hidden file holding one line split by '|'. They start as all "0", are loaded from the copy
 * already on storage, and are loaded again after a new copy is downloaded from a fixed address
 * into the same folder. That folder is the external storage root when it is usable, and otherwise
 * the app's cache directory.
 */
package com.qualevio.luxmeter.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.util.LuxDownloadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 跳转文件控制
 */
public class AdChangeFileUtil {

    public static final String DISMISS_FILE = ".symadfile6";
    public static final String AD_URL_DETAIL = "http://img.vendor.example/luxmeter/luxmeter_change_ad.txt";
    /**
     * readAdChangeFile replaces this as a whole, and only with five or more entries, so positions
     * 0 to 4 stay readable.
     */
    public static String[] adChange = {"0", "0", "0","0", "0"};
    /**
     * Returns the entry at pos as an int, or 0 when pos is past the end or the entry is not a
     * whole number; e.g. with "1|x|3|0|0" loaded, pos 1 gives 0 and pos 2 gives 3.
     */
    public static int getADChange(int pos){
        int adchange = 0;
        if(null!=adChange && adChange.length > pos){
            try {
                adchange = Integer.parseInt(adChange[pos]);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return adchange;
    }

    public static void downladActionSwitch(){
        // Applies the copy left by an earlier run first, so its values are in effect even if this
        // download fails.
        readAdChangeFile();
        String folderPath = getSdPath(Myapp.mContext);
        LuxDownloadUtil downloadUtil = new LuxDownloadUtil();
        downloadUtil.download(AD_URL_DETAIL, folderPath, DISMISS_FILE, new LuxDownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf","--------onDownloadSuccess--------");
                // Re-reads only on success; a failed download keeps the values already loaded.
                readAdChangeFile();
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(Exception e) {

            }
        });
    }
    public static void readAdChangeFile(){
        File file = new File(getSdPath(Myapp.mContext), DISMISS_FILE);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String line = bufferedReader.readLine();
            if (line != null) {
                // Only the first line counts; a line with fewer than five fields, such as "1|0|1",
                // leaves the current array untouched.
                String[] tempStrs = line.split("\\|");
                if(tempStrs!=null && tempStrs.length >= 5){
                    adChange = tempStrs;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    private static String getSdPath(Context context) {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) { // 如果外部储存可用
            path = Environment.getExternalStorageDirectory().getAbsolutePath(); // 获取根目录
        } else {// 如果外部储存不可用
            path = context.getCacheDir().getAbsolutePath();// 获取系统管理的sd卡缓存文件
        }
        return path;

    }

    /**
     * Before Gingerbread storage is treated as removable, so only the mounted check in getSdPath
     * decides.
     */
    @SuppressLint("NewApi")
    private static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;

    }
}
