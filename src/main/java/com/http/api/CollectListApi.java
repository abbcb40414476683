package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The videos the user (token header) has collected; replies List<VideoEntity>. */
public class CollectListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/collect/list";
    }
}
