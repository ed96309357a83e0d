package C5;

import java.io.File;

/**
 * Kind 0 indexes the files already in a FileCache's folder: their times, the byte total and the
 * count.
 */
public final class FileCacheRunnable implements Runnable {
    public final FileCache cache;
    public final int kind;

    public FileCacheRunnable(FileCache cache, int kind) {
        this.cache = cache;
        this.kind = kind;
    }

    @Override
    public void run() {
        File[] files = cache.cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0L;
        int count = 0;
        for (File file : files) {
            if (file.isFile()) {
                total += file.length();
                count++;
                cache.fileTimes.put(file, file.lastModified());
            }
        }
        cache.totalBytes.addAndGet(total);
        cache.fileCount.addAndGet(count);
    }
}
