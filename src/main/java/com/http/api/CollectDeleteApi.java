package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Removes videos from the user's collection; vod_ids is comma-separated ("3,7"); raw HttpData reply. */
public class CollectDeleteApi implements IRequestApi {

    private String vod_ids;

    public CollectDeleteApi setParams(String vod_ids) {
        this.vod_ids = vod_ids;
        return this;
    }

    @Override
    public String getApi() {
        return "api/collect/delete";
    }
}
