// Stand-in for EasyHttp: global settings (server base URL, common headers, the shared OkHttpClient).
package com.hjq.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class EasyConfig {

    private static final EasyConfig INSTANCE = new EasyConfig();

    private final Map<String, String> headers = new LinkedHashMap<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
    private volatile String server = "";

    public static EasyConfig getInstance() {
        return INSTANCE;
    }

    public EasyConfig setServer(String server) {
        this.server = server == null ? "" : server;
        return this;
    }

    public String getServer() {
        return server;
    }

    /** A later value for the same key replaces the earlier one. */
    public synchronized EasyConfig addHeader(String key, String value) {
        headers.put(key, value == null ? "" : value);
        return this;
    }

    public synchronized Map<String, String> getHeaders() {
        return new LinkedHashMap<>(headers);
    }

    public OkHttpClient getClient() {
        return client;
    }
}
