package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The hot-search boards with their videos; replies List<BlockBean> with vod_list. */
public class SearchHotRankApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/search/hot_rank";
    }
}
