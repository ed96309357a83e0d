package C5;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks files under a cap of 50,000,000 bytes and evicts the file added longest ago to stay under
 * it.
 */
public final class FileCache {
    public final AtomicInteger fileCount;
    public final AtomicLong totalBytes;
    public final File cacheDir;
    public final int maxFiles;
    public final long maxBytes;

    /**
     * Maps each file to the time in milliseconds it was added. Iterating it requires holding its
     * lock, as evictOldest does.
     */
    public final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<>());

    public FileCache(File cacheDir) {
        this.cacheDir = cacheDir;
        this.maxBytes = 50000000L;
        this.maxFiles = Integer.MAX_VALUE;
        this.totalBytes = new AtomicLong();
        this.fileCount = new AtomicInteger();
        // FileCacheRunnable runs on its own thread, so the counters may change after the
        // constructor returns.
        new Thread(new FileCacheRunnable(this, 0)).start();
    }

    public static void addFile(FileCache cache, File file) {
        AtomicInteger fileCount = cache.fileCount;
        int count = fileCount.get();
        AtomicLong totalBytes = cache.totalBytes;
        // evict until one more file fits the file limit
        while (true) {
            // With maxFiles at Integer.MAX_VALUE, an int can never exceed it, so this loop always
            // exits on the first check.
            if (count + 1 <= cache.maxFiles) {
                break;
            }
            totalBytes.addAndGet(-cache.evictOldest());
            count = fileCount.addAndGet(-1);
        }
        fileCount.addAndGet(1);
        // Example: with 49,000,000 bytes tracked and a 2,000,000-byte file, the oldest files are
        // evicted until the total is at most 48,000,000.
        long length = file.length();
        // evict until the new file fits the size limit
        // A file larger than the cap empties the cache and is then added anyway.
        for (long size = totalBytes.get(); size + length > cache.maxBytes && !cache.fileTimes.isEmpty(); size = totalBytes.addAndGet(-cache.evictOldest())) {
        }
        totalBytes.addAndGet(length);
        long now = System.currentTimeMillis();
        // The file's modification time matches the value stored in the map.
        file.setLastModified(now);
        cache.fileTimes.put(file, now);
    }

    /**
     * Returns the evicted file's bytes, or 0 when nothing is tracked. It scans every entry, so each
     * call is linear in the number of files.
     */
    public final long evictOldest() {
        if (this.fileTimes.isEmpty()) {
            return 0L;
        }
        File fileToDelete = null;
        Long oldestTime = null;

        synchronized (this.fileTimes) {
            for (Map.Entry<File, Long> entry : this.fileTimes.entrySet()) {
                if (fileToDelete == null) {
                    fileToDelete = entry.getKey();
                    oldestTime = entry.getValue();
                } else {
                    Long currentTime = entry.getValue();
                    if (currentTime < oldestTime) {
                        fileToDelete = entry.getKey();
                        oldestTime = currentTime;
                    }
                }
            }
        }

        long fileSize = fileToDelete.length();
        // A file that cannot be deleted is dropped from tracking too, so it is not evicted again.
        fileToDelete.delete();
        this.fileTimes.remove(fileToDelete);
        return fileSize;
    }
}
