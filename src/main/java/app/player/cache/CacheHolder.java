/*
 * Keeps one lazily created VideoCacheServer in a static field, so all callers share it. The
 * context from the first call builds it with a 512 MB limit.
 */
package app.player.cache;

import android.content.Context;

import app.videocache.proxy.VideoCacheServer;

public class CacheHolder {

    public static VideoCacheServer cache;

    public static VideoCacheServer getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    public static VideoCacheServer createCache(Context context) {
        //最大缓存容量512MB
        VideoCacheServer.Builder mCacheBuilder = new VideoCacheServer.Builder(context);
        // 1024 * 1024 * 512 = 536,870,912 bytes, which still fits in an int.
        mCacheBuilder.maxCacheSize(1024 * 1024 * 512);       // 缓存数据上限
        return mCacheBuilder.build();
    }
}
