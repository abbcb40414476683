/*
 * Pre-downloads the start of videos into the shared proxy cache so that later playback can read
 * local data. preload records one PreloadTask per URL and runs it on a single background thread.
 * getPlayUrl cancels any task for that URL, then returns the proxy URL when enough is cached and
 * the original URL otherwise. isCached decides what counts as enough: a finished cache file of at
 * least 1 KB, or a partial file of at least 1 MB.
 */
package app.player.cache;

import android.content.Context;

import app.videocache.proxy.VideoCacheServer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.doikki.videoplayer.util.L;

public class PreloadManager {
    public static PreloadManager instance;
    public final VideoCacheServer cache;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();//单线程队列
    public final LinkedHashMap<String, PreloadTask> preloadTasks = new LinkedHashMap<>();//保存所有的预加载任务记录，避免重复
    public boolean preloadEnabled = true;

    public PreloadManager(Context context) {
        this.cache = CacheHolder.getCache(context);
    }

    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    // The application context is handed on, so the long-lived cache does not hold
                    // an Activity.
                    instance = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    //新增预加载任务
    public void preload(String videoUrl, int preloadInBytes) {
        if (isCached(videoUrl)) return;
        PreloadTask task = new PreloadTask();
        task.url = videoUrl;
        task.preloadBytes = preloadInBytes;
        task.cacheServer = cache;
        L.i("addPreloadTask: " + preloadInBytes);
        // The map is keyed by URL, so a second preload of the same URL replaces the entry; the
        // earlier task is not cancelled here.
        preloadTasks.put(videoUrl, task);
        // When preloading is switched off, the task is still recorded but never started.
        if (preloadEnabled) {
            task.executeOn(executor);
        }
    }

    public String getPlayUrl(String videoUrl) {
        PreloadTask existTask = preloadTasks.get(videoUrl);
        if (existTask != null) {
            // Playback takes over from any preload of this URL; the task is cancelled but stays in
            // the map.
            existTask.cancel();
        }
        if (isCached(videoUrl)) {
            return cache.getProxyUrl(videoUrl);
        } else {
            return videoUrl;
        }
    }

    //判断是否已有足够缓存，过小的完整缓存文件会被删除
    public final boolean isCached(String videoUrl) {
        File finalCacheFile = cache.getCacheFile(videoUrl);
        if (finalCacheFile.exists()) {
            //缓存文件至少缓存1KB
            if (finalCacheFile.length() >= 1024) {
                return true;
            } else {
                // A finished file under 1 KB is deleted as a side effect, so this check can change
                // what is in the cache.
                finalCacheFile.delete();
                return false;
            }
        }
        //判断缓存是否大于1MB，否则认为没有缓存
        File tempCacheFile = cache.getTempCacheFile(videoUrl);
        if (tempCacheFile.exists()) {
            return tempCacheFile.length() >= 1024 * 1024;
        } else {
            return false;
        }
    }

    public void cancelPreload(String videoUrl) {
        PreloadTask task = preloadTasks.get(videoUrl);
        if (task != null) {
            task.cancel();
            // Removing the entry lets a later preload of this URL create a fresh task.
            preloadTasks.remove(videoUrl);
        }
    }
}
