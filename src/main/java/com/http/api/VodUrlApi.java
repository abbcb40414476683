package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The play URL of one episode with its ck and expiry (xz 1 = for download); replies VideoBean. */
public class VodUrlApi implements IRequestApi {

    private final int vod_id;
    private final int vod_map_id;
    private final int collection;
    private int xz;

    public VodUrlApi(int vod_id, int vod_map_id, int collection) {
        this.vod_id = vod_id;
        this.vod_map_id = vod_map_id;
        this.collection = collection;
    }

    public VodUrlApi setXz(int xz) {
        this.xz = xz;
        return this;
    }

    @Override
    public String getApi() {
        return "api/vod/url";
    }
}
