/*
 * Turns a Uri into a readable File: file-scheme Uris map straight to their path, and any other Uri
 * is copied through the ContentResolver into the external cache directory, or the internal one
 * when that is unavailable, under the provider's display name.
 */
package com.qualevio.luxmeter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LuxFileProvider7 {

    /**
     * Android Q起不能直接访问content uri对应的路径，把内容复制到应用缓存目录并返回该文件
     */
    public static File uriToFileApiQ(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        // Fallback name when the provider gives none; a later copy with the same name overwrites
        // the earlier file.
        String name = "temp.jpg";
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // Only the display name column of the first row is read.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), name);
        // openInputStream can return null, which is turned into an IOException here.
        InputStream is = resolver.openInputStream(uri);
        if (is == null) {
            throw new IOException("can not open " + uri);
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            // Both streams are closed in the finally block whether or not the copy succeeds.
            fos.close();
            is.close();
        }
        return file;
    }
}
