package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The rank boards (no videos inside; BlockApi lists each board); replies List<BlockBean>. */
public class RankApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/rank/list";
    }
}
