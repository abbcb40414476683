package app.player.cache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

import app.videocache.proxy.VideoCacheServer;
import xyz.doikki.videoplayer.util.L;

/** Reads the first preloadBytes of a video through the caching proxy, so they land in its cache. */
public class PreloadTask implements Runnable {
    public String url;
    public int preloadBytes;
    public VideoCacheServer cacheServer;
    private boolean executed;
    private volatile boolean cancelled;

    @Override
    public void run() {
        if (!cancelled) {
            preload();
        }
        executed = false;
        cancelled = false;
    }

    private void preload() {
        L.i("开始预加载：" + url);
        URLConnection connection = null;
        try {
            connection = new URL(cacheServer.getProxyUrl(url)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read = 0;
                for (int n; read < preloadBytes && (n = in.read(buffer)) != -1; read += n) {
                    if (cancelled) {
                        L.i("结束预加载：" + url);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            L.i("异常结束预加载：" + url);
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** Queues the task once; a task already queued or running is left as it is. */
    public void executeOn(ExecutorService executor) {
        if (executed) {
            return;
        }
        executed = true;
        executor.submit(this);
    }

    /** Stops a queued or running preload. */
    public void cancel() {
        if (executed) {
            cancelled = true;
        }
    }
}
