package app.video.cache.file;

import java.io.File;
import java.util.Arrays;

/** Keeps the cache folder under a total size by deleting the least recently used files. */
public class DiskUsage {
    private final long maxSize;

    public DiskUsage(long maxSize) {
        this.maxSize = maxSize;
    }

    /** Marks file as just used, then deletes the oldest other files while the folder is over the limit. */
    public void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            long length = f.length();
            if (!f.equals(file) && f.delete()) {
                total -= length;
            }
        }
    }
}
