package app.video.cache.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Remembers each source URL's content type, so a cached file is served with it. */
public class SourceStorage {
    private final Map<String, String> mimeTypes = new ConcurrentHashMap<>();

    public String get(String url) {
        return mimeTypes.get(url);
    }

    public void put(String url, String mime) {
        if (mime != null) {
            mimeTypes.put(url, mime);
        }
    }
}
