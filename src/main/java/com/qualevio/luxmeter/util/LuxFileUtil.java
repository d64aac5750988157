/*
 * Small file-system helpers: one creates a folder together with any missing parents, and the other
 * writes a string to a file as UTF-8 and reports success as a boolean instead of throwing.
 */
package com.qualevio.luxmeter.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LuxFileUtil {

    /**
     * 创建文件夹
     */
    public static void mkDirs(String folder) {
        File file = new File(folder);
        if (!file.exists()) {
            // Runs only when nothing exists at the path, so an existing folder is left as it is.
            file.mkdirs();
        }
    }

    /**
     * 写入文本文件，返回是否写入成功
     */
    public static boolean writeFile(String path, String text) {
        OutputStreamWriter writer = null;
        try {
            // FileOutputStream replaces any existing content at path; a failure while opening,
            // writing or flushing leads to the false return below.
            writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The writer is closed on every path that opened it, and a failure while closing is
            // only printed, so it does not change the value already being returned.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
