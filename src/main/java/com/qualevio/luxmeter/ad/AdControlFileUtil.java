/*
 * Keeps one remotely set string, the first line of a hidden file, in limitDate for other code to
 * read. downladActionSwitch loads any copy already on storage. It then downloads a new copy from a
 * fixed address into the folder given by LuxUiUtil.getSdPath and loads it again once the download
 * reports success.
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

public class AdControlFileUtil {
    public static final String AD_CONTROL_FILENAME = ".symconf_luxmeter";
    public static final String AD_CONTROL_URL = "http://user.vendor.example/luxmeter/luxmeter_contrl_ad.txt";

    /**
     * Null until a read succeeds; a read also sets it to null when the file exists but is empty.
     */
    public static String limitDate;

    public static void downladActionSwitch() {
        // Loads the saved copy first so a value is available even if this download fails.
        readAdChangeFile();
        String folderPath = LuxUiUtil.getSdPath(Myapp.mContext);
        LuxDownloadUtil downloadUtil = new LuxDownloadUtil();
        downloadUtil.download(AD_CONTROL_URL, folderPath, AD_CONTROL_FILENAME,
                new LuxDownloadUtil.OnDownloadListener() {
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
        File file = new File(LuxUiUtil.getSdPath(Myapp.mContext), AD_CONTROL_FILENAME);
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            // Only the first line is kept; any further lines are ignored.
            limitDate = bufferedReader.readLine();
            Log.i("xcf", "limitDate:" + limitDate);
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
}
