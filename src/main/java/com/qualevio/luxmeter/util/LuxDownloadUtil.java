/*
 * Downloads a URL with HttpURLConnection into folder/fileName on a new thread per call, reporting
 * progress, success or failure to the listener from that thread. Any non-200 response, IO error or
 * runtime exception ends in onDownloadFailed.
 */
package com.qualevio.luxmeter.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，在子线程中进行，回调也在子线程中
 */
public class LuxDownloadUtil {

    public void download(final String url, final String folder, final String fileName, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second connect and read timeouts make a stalled server fail instead of
                    // blocking the thread indefinitely.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 is thrown so it shares the failure path in the
                    // catch block.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("response code " + conn.getResponseCode());
                    }
                    // getContentLength gives -1 when the size is unknown, so progress is reported
                    // only for a positive total.
                    long total = conn.getContentLength();
                    is = conn.getInputStream();
                    File dir = new File(folder);
                    if (!dir.exists()) {
                        // If the folder cannot be created, opening the output stream throws and
                        // the failure callback runs.
                        dir.mkdirs();
                    }
                    File file = new File(dir, fileName);
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int len;
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Called for every chunk, so the same percentage can repeat; 512000 of
                            // 2048000 bytes gives 25, and the multiply is done in long so large
                            // files do not overflow.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                    // Success is reported only after the whole body has been written and flushed.
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Exceptions thrown by the listener's own onDownloading or onDownloadSuccess
                    // also end up here.
                    listener.onDownloadFailed(e);
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}
