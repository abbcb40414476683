package app.video.cache;

import java.io.File;

/**
 * Listener for caching progress.
 */
public interface CacheListener {

    /**
     * Called when a new portion of the cache is available.
     *
     * @param cacheFile         file with cached data
     * @param url               url of the cached source
     * @param percentsAvailable percent of the source that is cached
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
