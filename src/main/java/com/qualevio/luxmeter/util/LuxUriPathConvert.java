/*
 * Turns a URI returned by a picker into a readable file path. File URIs give their path directly.
 * Content URIs are first looked up in their DATA column. When that gives no path or a file that
 * cannot be read, LuxFileProvider7.uriToFileApiQ supplies a file and its absolute path is
 * returned.
 */
package com.qualevio.luxmeter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class LuxUriPathConvert {

    /**
     * 把相册等返回的uri转换成文件路径，取不到路径时复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = getDataColumn(context, uri);
        }
        // This also covers schemes other than file and content, for which path is still null here.
        if (path == null || !new File(path).canRead()) {
            path = LuxFileProvider7.uriToFileApiQ(context, uri).getAbsolutePath();
        }
        return path;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            // Any failure in the query is caught and printed and leaves path null, which makes
            // getPath use the fallback.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
