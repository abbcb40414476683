package com.http.api;

import com.hjq.http.config.IRequestApi;

/** A video's detail with its episodes (map_list), the server time and upgrade info; replies VideoEntity. */
public class DetailApi implements IRequestApi {

    private int vod_id;

    public DetailApi setParams(int vod_id) {
        this.vod_id = vod_id;
        return this;
    }

    @Override
    public String getApi() {
        return "api/vod/detail";
    }
}
