/*
 * Holds the cache directory and the helper objects for the video cache, and maps a source URL to
 * its cache file by joining the directory with the name the NameGenerator produces for that URL.
 */
package app.video.cache;

import app.video.cache.file.DiskUsage;
import app.video.cache.file.NameGenerator;
import app.video.cache.headers.HeaderInjector;
import app.video.cache.storage.SourceStorage;

import java.io.File;

/**
 * Cache file resolver
 *
 */
public class CacheFileResolver {

    public final File cacheDir;
    public final NameGenerator nameGenerator;
    public final DiskUsage diskUsage;
    public final SourceStorage sourceStorage;
    public final HeaderInjector headerInjector;


    public CacheFileResolver(File cacheDir, NameGenerator nameGenerator, DiskUsage diskUsage, SourceStorage sourceStorage, HeaderInjector headerInjector) {
        this.cacheDir = cacheDir;
        this.nameGenerator = nameGenerator;
        this.diskUsage = diskUsage;
        this.sourceStorage = sourceStorage;
        this.headerInjector = headerInjector;
    }

    /**
     * Uses only nameGenerator and cacheDir; the file is neither created nor checked for existence
     * here.
     */
    public File getCacheFile(String url) {
        String name = nameGenerator.generate(url);
        return new File(cacheDir, name);
    }
}
