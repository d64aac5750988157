/*
 * Serves WebView resources either from bundled assets through an AssetsProvider or from two disk
 * FileCaches, one holding downloaded JS files keyed by path and one holding data saved by
 * saveCache keyed by URL. The first getResponse that finds the JS file cache open compares the
 * asset version with the version stored in that cache, accepted only when its stored MD5 matches,
 * and latches the choice for the manager's life. updateJsVersion downloads a newer zip through
 * JsDownloader on TaskScheduler, optionally clears the caches, stores each unzipped file and then
 * the new version with its MD5. The asset provider should be set before the first getResponse,
 * because the latched decision uses whatever provider and asset version exist at that moment.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.amap.api.maps.AMapCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * JS 文件与数据的缓存管理，支持从包内资源或文件缓存读取，并可下载更新 JS 文件
 */
public final class JsCacheManager {
    /**
     * Gates every cache read and write: when false, loadFromCache returns null and saveCache does
     * nothing.
     */
    private boolean enabled = true;
    private FileCache jsFileCache = null;
    private FileCache jsDataCache = null;
    private Context context;
    private JsDownloader downloader;
    private AssetsProvider assetsProvider = null;
    /**
     * Trimmed text of the bundled js-version asset; stays null while no provider or asset exists,
     * and loadAssetsVersion retries on every call until it is set.
     */
    private String assetsVersion = null;
    /**
     * Verified version of the JS file cache, or "0.0.0" when the stored version or its MD5 is
     * missing or mismatched; null only while the JS file cache is unavailable.
     */
    private String fileVersion = null;
    /**
     * Latched result of the asset-versus-cache comparison; meaningful only after
     * assetsVersionChecked is true.
     */
    private boolean useAssets = false;
    private boolean assetsVersionChecked = false;
    /**
     * Checked before starting and at several points during an update; while true, updates report
     * false to their callback.
     */
    private boolean cancelled = false;

    /**
     * If either cache fails to open, the failure is only logged, and the affected cache stays
     * null, so reads from it return null and updateJsVersion reports false when the JS file cache
     * is missing.
     */
    public JsCacheManager(Context context, File cacheDir) {
        super();
        this.context = context;
        cancelled = false;
        if (JsCacheManager.this.enabled) {
            try {
                this.jsFileCache = FileCache.open(new File(cacheDir, "jsFileCache"));
                this.jsDataCache = FileCache.open(new File(cacheDir, "jsDataCache"));
            } catch (Exception e) {
                Log.i("mapcore", "HTTP response cache installation failed:" + e);
            }
        }
    }

    /**
     * Example: ("/a.js", null, null) gives "/a.js_", and ("/a.js", "text/javascript", "utf-8")
     * gives "/a.jstext/javascriptutf-8"; a null path yields a null key.
     */
    private static String buildCacheKey(String path, String mimeType, String encoding) {
        if (path == null) {
            return null;
        }
        String mimeTypePart = "_";
        if (mimeType != null) {
            mimeTypePart = mimeType;
        }
        String encodingPart = "";
        if (encoding != null) {
            encodingPart = encoding;
        }
        return path + mimeTypePart + encodingPart;
    }


    /**
     * Looks up data that saveCache stored, keyed by the request URL.
     */
    public WebResourceResponse getDataResponse(String url) {
        return loadFromCache(jsDataCache, url);

    }

    /**
     * The url is used for the asset lookup and the path for the file-cache lookup; while the file
     * cache is unavailable, the version check never latches and assets are used on every call.
     */
    public WebResourceResponse getResponse(String url, String path, String mimeType, String encoding) {

        // 文件缓存版本未知时默认读取包内资源
        boolean forceUseAssets = true;
        if (!assetsVersionChecked) {
            loadAssetsVersion();
            resolveFileVersion();
            if (fileVersion != null) {
                // A non-negative comparison result selects assets; because assetsVersionChecked is
                // set here, later calls skip both version reads and reuse useAssets.
                int checkflag = MapUtil.compareVersion(assetsVersion, fileVersion);
                useAssets = checkflag >= 0;
                assetsVersionChecked = true;
                if (MapConfig.DEBUG) {
                    MapLog.debug("version assets " + assetsVersion + " fileCacheVersion " + this.fileVersion);
                    MapLog.debug("isNeedUseAssets checkflag " + checkflag + " isNeedUseAssets " + useAssets);
                }
                forceUseAssets = useAssets;
            }
        } else {
            forceUseAssets = useAssets;
        }
        if (forceUseAssets) {
            if (assetsProvider != null) {
                AssetsProvider.AssetEntry entry = assetsProvider.findResource(url, path, mimeType, encoding);
                // A resource missing from the assets returns null rather than falling back to the
                // file cache.
                if (entry == null) {
                    return null;
                } else {

                    // Caller-supplied MIME type and encoding take priority; the asset entry's
                    // values fill only the null ones.
                    if (mimeType == null) {
                        mimeType = entry.mimeType;
                    }
                    if (encoding == null) {
                        encoding = entry.encoding;
                    }
                    return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(entry.data));
                }
            } else {
                return null;
            }
        }
        // Reached only after the latched check chose the file cache, which is keyed by path.
        return loadFromCache(this.jsFileCache, path);
    }

    /**
     * Runs at most once per manager while the cache exists; the stored version is used only when
     * its MD5 matches the stored checksum, so a partial or corrupt write falls back to "0.0.0".
     */
    private void resolveFileVersion() {
        if (this.fileVersion == null) {
            FileCache cache = jsFileCache;
            if (cache != null) {
                String checkVersion = cache.getString("js-version-md5");
                String fileVersion = cache.getString("js-version");
                if (fileVersion != null) {
                    // Newlines and surrounding spaces are stripped before hashing, so the checksum
                    // is compared against the cleaned text.
                    fileVersion = fileVersion.replace("\n", "");
                    fileVersion = fileVersion.trim();
                }
                String checkVersionMd5 = HashUtil.md5(fileVersion);
                if (checkVersion != null && checkVersion.equals(checkVersionMd5)) {
                    this.fileVersion = fileVersion;
                } else {
                    this.fileVersion = "0.0.0";
                }


            }
        }
    }

    private void loadAssetsVersion() {
        if (this.assetsVersion == null) {
            AssetsProvider tempAssetsProvider = assetsProvider;
            if (tempAssetsProvider != null) {
                AssetsProvider.AssetEntry versionEntry = tempAssetsProvider.getAsset("js-version");
                if (versionEntry != null && versionEntry.data != null) {
                    // Bytes are decoded with the platform default charset and trimmed.
                    assetsVersion = new String(versionEntry.data);
                    assetsVersion = assetsVersion.trim();

                }
            }
        }
    }

    /**
     * Supports two layouts: bytes stored directly under the URL with no metadata (returned with
     * empty type and encoding), or a metadata string under the URL pointing to bytes under
     * buildCacheKey. Example: saveCache("u", null, "utf-8", d) stores "__--_--_--_utf-8" under
     * "u", which splits into "_" and "utf-8", giving the key "u_utf-8", the same key saveCache
     * built.
     */
    private WebResourceResponse loadFromCache(FileCache cache, String urlStr) {
        if (!JsCacheManager.this.enabled) {
            return null;
        }
        if (urlStr == null) {
            return null;
        }
        if (cache != null) {
            String typeAndEncoding = cache.getString(urlStr);
            if (typeAndEncoding == null) {
                byte[] data = cache.getBytes(urlStr);
                if (data != null) {
                    return new WebResourceResponse("", "", new ByteArrayInputStream(data));
                } else {
                    return null;
                }
            } else {
                String mimeType = "";
                String encoding = "";
                String parts[] = typeAndEncoding.split("_--_--_--_", -1);
                // When the metadata does not split into exactly two parts, type and encoding stay
                // empty and the key becomes the URL itself.
                if (parts.length == 2) {
                    mimeType = parts[0];
                    encoding = parts[1];
                    // An encoding saved as null is stored as "_"; mapping it to "" reproduces
                    // buildCacheKey's empty part for a null encoding, so the keys match.
                    if (encoding.equals("_")) {
                        encoding = "";
                    }

                }
                // saveCache 以 "_" 代空的 MIME 类型建键，故先建键再清掉 "_"
                String key = buildCacheKey(urlStr, mimeType, encoding);
                if (mimeType.equals("_")) {
                    mimeType = "";
                }
                byte[] data = cache.getBytes(key);
                if (data != null) {
                    return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(data));
                }
            }
        }
        return null;
    }

    /**
     * Writes only to the data cache: the metadata string goes under the URL and the bytes under
     * the combined key that loadFromCache rebuilds; a null URL or null data is ignored.
     */
    public void saveCache(String urlStr, String mimeType, String encoding, byte[] data) {
        if (!JsCacheManager.this.enabled) {
            return;
        }
        if (urlStr != null && data != null) {
            if (jsDataCache != null) {
                String typeAndEncoding = (mimeType == null ? "_" : mimeType) + "_--_--_--_" + (encoding == null ? "_" : encoding);
                jsDataCache.putString(urlStr, typeAndEncoding);
                String cacheKey = buildCacheKey(urlStr, mimeType, encoding);
                jsDataCache.putBytes(cacheKey, data);
            }

        }
    }

    public void setAssetsProvider(AssetsProvider assetsProvider) {
        this.assetsProvider = assetsProvider;
    }

    /**
     * Every early exit and every failed download reports false. An update starts only when the
     * offered version compares greater than both the asset version and the cache version, and any
     * download still running is cancelled first.
     */
    public void updateJsVersion(String version, String url, final int cleanReason, final AMapCallback<Boolean> callback) {
        if (cancelled || jsFileCache == null) {
            if (callback != null) {
                callback.onCallback(Boolean.FALSE);
            }
            return;
        }
        if (version == null) {
            if (callback != null) {
                callback.onCallback(Boolean.FALSE);
            }
            return;
        }
        loadAssetsVersion();
        resolveFileVersion();
        int checkAssetsFlag = MapUtil.compareVersion(version, assetsVersion);
        int checkFileFlag = MapUtil.compareVersion(version, fileVersion);


        // Both comparisons must be positive; a version equal to or older than either copy reports
        // false without downloading.
        boolean isNeedUpdate = checkAssetsFlag > 0 && checkFileFlag > 0;
        if (MapConfig.DEBUG) {
            MapLog.debug("updateJsVersion  version " + version + " assetsJsVersion " + assetsVersion + " fileCacheVersion " + fileVersion);
            MapLog.debug("updateJsVersion needUpdate " + isNeedUpdate);
        }

        if (isNeedUpdate) {
            if (downloader != null) {
                downloader.cancel();
            }
            if (MapConfig.DEBUG) {
                MapLog.debug("start download new js version " + url);
                MapLog.debug("clean js cache reason " + cleanReason);
            }
            downloader = new JsDownloader(context, new AMapCallback<JsUpdate.JsUpdateResult>() {

                private void notifyResult(boolean success) {
                    if (callback != null) {
                        callback.onCallback(success);
                    }
                }

                @Override
                public void onCallback(JsUpdate.JsUpdateResult result) {
                    if (MapConfig.DEBUG) {
                        MapUtil.log("JAVA-JS\u6570\u636e\u4e0b\u8f7d\u5b8c\u6210");
                    }
                    if (JsCacheManager.this.cancelled) {
                        notifyResult(false);
                        return;
                    }
                    if (result == null || result.data == null) {
                        notifyResult(false);
                        return;
                    } else if (MapConfig.DEBUG) {
                        MapLog.report("3dmap-lite1.2.0", 111, new Object[]{"start unzip new js file "});
                    }
                    // An empty or unreadable archive reports false before anything is cleared, so
                    // the existing cache stays intact.
                    Map<String, byte[]> jsFileMap = JsZipReader.unzip(result.data);
                    if (jsFileMap == null || jsFileMap.size() == 0) {
                        if (MapConfig.DEBUG) {
                            MapLog.report("3dmap-lite1.2.0", 112, new Object[]{"js file is null, when udpate js file!!"});
                        }
                        notifyResult(false);
                        return;
                    }

                    // cleanReason 0 clears only the JS file cache, 1 clears both caches, and any
                    // other value keeps old entries while new files overwrite same-named ones.
                    if (cleanReason == 0) {
                        if (jsFileCache != null) {
                            jsFileCache.clear();
                        }
                    } else if (cleanReason == 1) {
                        if (jsFileCache != null) {
                            jsFileCache.clear();
                        }
                        if (jsDataCache != null) {
                            jsDataCache.clear();
                        }
                    }
                    if (MapConfig.DEBUG) {
                        MapLog.debug("clear cache finish!! reason " + cleanReason);
                    }
                    Iterator<String> it = jsFileMap.keySet().iterator();
                    while (it.hasNext()) {
                        // Cancellation is checked before each file; files already written stay in
                        // the cache.
                        if (JsCacheManager.this.cancelled) {
                            notifyResult(false);
                            return;
                        }
                        String name = it.next();
                        byte[] jsFileData = jsFileMap.get(name);
                        if (jsFileData != null) {
                            // Entry names are normalised to start with "/" before being used as
                            // keys.
                            if (!name.startsWith("/")) {
                                name = "/" + name;
                            }
                            if (MapConfig.DEBUG) {
                                MapLog.debug("save new js file " + name + " len " + jsFileData.length);
                            }
                            jsFileCache.putBytes(name, jsFileData);
                        }

                    }
                    if (JsCacheManager.this.cancelled) {
                        notifyResult(false);
                        return;
                    }
                    // The version and its MD5 are written after all files, so resolveFileVersion
                    // accepts the new version only once the checksum is also present. The
                    // in-memory fileVersion and the latched asset choice keep their earlier
                    // values.
                    if (result.version != null) {
                        String jsVersion = result.version;
                        String verMd5 = HashUtil.md5(jsVersion);
                        jsFileCache.putString("js-version", jsVersion);
                        jsFileCache.putString("js-version-md5", verMd5);
                        if (MapConfig.DEBUG) {
                            MapLog.debug("save new js version " + jsVersion + " verMd5 " + verMd5);
                        }
                    }
                    if (MapConfig.DEBUG) {
                        MapUtil.log("JAVA-JS\u6570\u636e\u89e3\u538b\u66f4\u65b0\u5b8c\u6210");
                    }
                    notifyResult(true);
                }
            }, url, version);
            // The download and its completion callback run through the shared TaskScheduler rather
            // than on the calling thread.
            TaskScheduler.getInstance().execute(downloader);
        } else {
            if (callback != null) {
                callback.onCallback(Boolean.FALSE);
            }
        }
    }

} // class JsCacheManager
