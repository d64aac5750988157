/*
 * Keeps a size- and count-limited store of files prefixed "cdu_" in one directory and evicts the
 * least recently used file when a limit is exceeded. The counters totalSize and fileCount and the
 * lastUsageDates map are shared state. The constructor fills them in the background from the files
 * already present, addFile, remove and clear adjust them, and touch refreshes a file's usage time.
 * Callers get a path from reserveFile, write the file, then register it with addFile.
 */
package com.amap.api.col.delegate;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class DiskCache {
    private final File cacheDir;
    private final long maxSize;
    private final int maxFileCount;
    private final AtomicLong totalSize;
    private final AtomicInteger fileCount;
    /**
     * Last-use time per file in milliseconds; removeOldest picks the smallest value as the file to
     * evict.
     */
    private final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());

    public DiskCache(final File cacheDir, long maxSize, int maxFileCount) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
        totalSize = new AtomicLong();
        fileCount = new AtomicInteger();
        // Count the files already present in the cache directory in the background
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                File[] files = cacheDir.listFiles(new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String filename) {
                        return filename.startsWith("cdu_");
                    }
                });
                if (files != null) {
                    int size = 0;
                    int count = 0;
                    for (File file : files) {
                        size += file.length();
                        ++count;
                        // Seeds usage times from modification times, which touch later overwrites.
                        lastUsageDates.put(file, file.lastModified());
                    }
                    totalSize.getAndAdd(size);
                    fileCount.getAndAdd(count);
                }
            }
        });
    }

    /**
     * Deletes the least recently used file and returns its size, or -1 if nothing was deleted.
     */
    private long removeOldest() {
        if (lastUsageDates.isEmpty()) {
            return -1;
        }

        File oldestFile = null;
        long oldestTimestamp = Long.MAX_VALUE;

        Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
        // Iterating a view of a synchronizedMap needs the map's own lock, or a concurrent put
        // could throw ConcurrentModificationException.
        synchronized (lastUsageDates) {
            for (Map.Entry<File, Long> entry : entries) {
                Long fileTimestamp = entry.getValue();
                // Example: entries a=100 and b=50 leave b as oldestFile with oldestTimestamp 50.
                if (fileTimestamp < oldestTimestamp) {
                    oldestFile = entry.getKey();
                    oldestTimestamp = fileTimestamp;
                }
            }
        }

        if (oldestFile == null) {
            return -1;
        } else {
            long fileSize = oldestFile.length();
            // If deletion fails, the entry stays in the map and -1 is returned, so the caller
            // stops evicting and subtracts nothing.
            if (oldestFile.delete()) {
                lastUsageDates.remove(oldestFile);
                return fileSize;
            }
            return -1;
        }
    }

    // Keeps the first three characters and replaces the rest by its hash code
    private static String getCacheFileName(String fileName) {
        // fileName needs at least three characters, or substring throws; names with the same
        // prefix and the same hash of the rest map to the same file.
        return "cdu_" + fileName.substring(0, 3) + fileName.substring(3).hashCode();
    }

    public final File reserveFile(String fileName) {
        File file = new File(cacheDir, getCacheFileName(fileName));
        // An existing file is about to be overwritten, so its count and size are removed now;
        // addFile adds them back with the new length after writing.
        if (file.exists()) {
            fileCount.addAndGet(-1);
            totalSize.addAndGet(-file.length());
        }
        return file;
    }

    final File findFile(String fileName) {
        File file = new File(cacheDir, getCacheFileName(fileName));
        return file.exists() ? file : null;
    }

    final void addFile(File file) {
        fileCount.addAndGet(1);
        totalSize.addAndGet(file.length());
        lastUsageDates.put(file, file.lastModified());
        // Evict old files until the limits are respected again, or until no file can be deleted
        while(fileCount.get() > maxFileCount || totalSize.get() > maxSize) {
            // Each pass drops one file from the count and the deleted file's size from the total.
            // Example: maxFileCount 2 with fileCount 3 evicts one file and ends at 2.
            long removedSize = removeOldest();
            if (removedSize < 0) {
                break;
            }
            totalSize.addAndGet(-removedSize);
            fileCount.addAndGet(-1);
        }
    }

    public final void touch(File file) {
        Long lastModified = System.currentTimeMillis();
        // Both the file's modification time and its map entry move to now, making it the last
        // candidate for eviction.
        file.setLastModified(lastModified);
        lastUsageDates.put(file, lastModified);
    }

    public final boolean remove(String fileName) {
        File file = findFile(fileName);
        if (file == null) {
            // A missing file counts as already removed.
            return true;
        }
        long fileSize = file.length();
        if (!file.delete()) {
            return false;
        } else {
            totalSize.addAndGet(-fileSize);
            fileCount.addAndGet(-1);
            lastUsageDates.remove(file);
            return true;
        }
    }

    public final boolean clear() {
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String filename) {
                return filename.startsWith("cdu_");
            }
        });
        // An empty directory, or one that cannot be listed, reports success.
        if (files != null && files.length > 0) {
            boolean deleteAll = true;

            for (File file : files) {
                long fileSize = file.length();
                if (!file.delete()) {
                    deleteAll = false;
                } else {
                    totalSize.addAndGet(-fileSize);
                    fileCount.addAndGet(-1);
                    lastUsageDates.remove(file);
                }
            }

            // Only a complete sweep resets the counters and the map, which also drops entries the
            // listing did not find; after a partial failure the undeleted files stay counted.
            if (deleteAll) {
                lastUsageDates.clear();
                totalSize.set(0);
                fileCount.set(0);
            }

            return deleteAll;
        } else {
            return true;
        }
    }
}
