/*
 * Serves bytes for URLs requested by the map page, from an in-memory map first, then a cache
 * directory file, then a bundled asset. cacheBitmap and cacheDefaultMarker fill the map with
 * PNG-encoded bitmaps keyed by id or name. loadResource looks entries up by URL after removing the
 * android_asset prefix. Keys containing localhost_amap_bimap are served only from that map. Other
 * URLs get a guessed content type and encoding and are read from disk.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * 资源文件提供器
 * 
 */
public final class AssetsProvider {

    /**
     * 资源文件读取
     * 
     */
    public class AssetEntry {
        public byte[] data;
        public String contentType = "";
        public String contentEncoding = "utf-8";

        public AssetEntry(byte[] data, String contentType, String contentEncoding) {
            this.data = data;
            this.contentType = contentType;
            this.contentEncoding = contentEncoding;
        }
    }

    /**
     * Shared by the caching methods and loadResource; every write to it happens inside
     * synchronized(this).
     */
    private HashMap<String, AssetEntry> entries = new HashMap<String, AssetEntry>();
    private final String cacheDir;
    private final String assetDir = "map_assets";
    private final Context context;

    public AssetsProvider(Context context) {
        // A file under the amap_web_res cache subfolder takes precedence over an asset in
        // map_assets with the same key.
        cacheDir = context.getCacheDir() + File.separator + "amap_web_res";
        this.context = context;
    }

    /**
     * Keeps the pixel size of the source bitmap next to its PNG bytes.
     */
    final class SizedResourceEntry extends AssetEntry {

        public int width, height;

        public SizedResourceEntry(byte[] data, String contentType,
                                  String contentEncoding, int width, int height) {
            super(data, contentType, contentEncoding);

            this.width = width;
            this.height = height;
        }

    }

    /**
     * 缓存Bitmap
     */
    public void cacheBitmap(BitmapDescriptor bitmapDescriptor) {
        try {
            if (bitmapDescriptor == null) {
                return;
            }
            // The descriptor id is the map key, so a later call with the same id keeps the first
            // encoded image; the second check inside the lock stops two racing callers from both
            // encoding.
            String key = bitmapDescriptor.getId();
            if (entries.containsKey(key)) {
                return;
            }
            synchronized (this) {
                if (!entries.containsKey(key)) {
                    Bitmap src = bitmapDescriptor.getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 has no effect for PNG, which is lossless.
                    src.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    entries.put(key, new SizedResourceEntry(baos.toByteArray(), "image/png",
                            "", src.getWidth(), src.getHeight()));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String normalizePath(String path) {
        // Collapses doubled slashes from joining a directory with a key that starts with a slash,
        // e.g. "map_assets" + "/" + "/maps/a.js" gives "map_assets//maps/a.js", which becomes
        // "map_assets/maps/a.js".
        return path.replace("//", "/");
    }

    /**
     * 根据url获取本地资源数据
     */
    public AssetEntry getResource(String url) {
        // The whole url is passed as the key, so disk lookup uses it rather than its extracted
        // path; type and encoding are left null so they get guessed.
        return loadResource(url, url, null, null);
    }

    /**
     * 根据url获取本地资源数据
     */
    public AssetEntry loadResource(String url, String key, String contentType, String contentEncoding) {
        // A null url yields null without touching the map.
        if (url == null) {
            return null;
        }
        String strippedUrl = url.replace("file:///android_asset/", "");
        synchronized (this) {
            if (entries.containsKey(strippedUrl)) {
                return entries.get(strippedUrl);
            }
        }

        // Bitmap keys are never read from disk; if one is not cached yet, this returns null.
        if (strippedUrl.contains("localhost_amap_bimap")) {
            synchronized (this) {
                return entries.get(strippedUrl);
            }
        }

        // Guessing runs only when both are null; if a caller passes just one of them, the other
        // stays null in the returned entry.
        if (contentType == null && contentEncoding == null) {

            // Any occurrence of "png" counts, not only an extension: "/maps/icon.png" gets
            // image/png with gzip, "/maps/main.js" gets the JavaScript type with gzip, and
            // anything else gets empty strings.
            if (strippedUrl.contains("png")) {
                contentType = "image/png";
            } else if (strippedUrl.contains("/maps")) {
                contentType = "application/javascript;charset=utf-8";
            } else {
                contentType = "";
            }

            if (strippedUrl.contains("png")) {
                contentEncoding = "gzip";
            } else if (strippedUrl.contains("/maps")) {
                contentEncoding = "gzip";
            } else {
                contentEncoding = "";
            }
        }

        if (key == null) {
            key = extractUrlPath(strippedUrl);
        }
        // The cache directory copy wins over the bundled asset; if neither can be read, the result
        // is null.
        byte[] bytes = MapUtil
                .readFile(normalizePath(cacheDir + File.separator + key));
        if (bytes == null) {
            String assetName = normalizePath(assetDir + File.separator
                    + key);
            bytes = MapUtil.readAsset(context, assetName);
            if (bytes == null)
                return null;
        }

        // Disk results are built fresh on each call and are not stored in the map.
        return new AssetEntry(bytes, contentType, contentEncoding);
    }

    private static String extractUrlPath(String url) {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 缓存默认的marker
     */
    public void cacheDefaultMarker(String name) {
        try {

            // Only the name localhost_amap_bimap:default_marker is encoded, matching what
            // loadResource looks up after prefix removal; any other name leaves the map unchanged.
            if (entries.containsKey(name)) {
                return;
            }
            synchronized (this) {
                if (!entries.containsKey(name)) {
                    if ("localhost_amap_bimap:default_marker".equals(name)) {
                        Bitmap src = BitmapDescriptorFactory.defaultMarker()
                                .getBitmap();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        src.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        entries.put(name, new SizedResourceEntry(baos.toByteArray(),
                                "image/png", "", src.getWidth(), src
                                .getHeight()));
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
