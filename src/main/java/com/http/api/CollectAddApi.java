package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Adds a video to the user's collection; replies HttpData<String> (result a string or null). */
public class CollectAddApi implements IRequestApi {

    private int vod_id;

    public CollectAddApi setParams(int vod_id) {
        this.vod_id = vod_id;
        return this;
    }

    @Override
    public String getApi() {
        return "api/collect/add";
    }
}
