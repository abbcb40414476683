package app.video.cache.headers;

import java.util.Map;

/** Extra request headers for fetching a URL from its source. */
public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
