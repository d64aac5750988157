/*
 * Keeps the first line of a remotely hosted control file in the static isShow. downladActionSwitch
 * first reads the copy left by an earlier download, so isShow has a value at once, then downloads
 * a fresh copy and rereads it on success; a failed download keeps the old value.
 */
package com.qualevio.luxmeter.ad;

import android.util.Log;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.util.LuxDownloadUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdShowFileUtil {
    public static final String AD_CONTROL_URL = "http://files.example/luxmeter/luxmeter_contrl_show.txt";
    public static final String AD_CONTROL_FILENAME = ".symconf_ls";
    /**
     * Null until a read succeeds; an empty file also yields null from readLine.
     */
    public static String isShow;

    public static void downladActionSwitch() {
        // Reads before downloading so a previously saved copy is used while the new one is
        // fetched.
        readAdChangeFile();
        String savePath = LuxUiUtil.getSdPath(Myapp.mContext);
        LuxDownloadUtil downloadUtil = new LuxDownloadUtil();
        downloadUtil.download(AD_CONTROL_URL, savePath, AD_CONTROL_FILENAME, new LuxDownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf", "--------onDownloadSuccess--------");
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

    public static void readAdChangeFile() {
        // Any read error is logged and leaves isShow unchanged.
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), AD_CONTROL_FILENAME);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            isShow = reader.readLine();
            Log.i("xcf", "isShow:" + isShow);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        } finally {
            if(reader!= null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
