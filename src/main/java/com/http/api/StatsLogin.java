package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Reports an app start (flag 6) or a home visit (flag 1); raw HttpData reply. */
public class StatsLogin implements IRequestApi {

    private final int flag;

    public StatsLogin(int flag) {
        this.flag = flag;
    }

    @Override
    public String getApi() {
        return "api/stats/login";
    }
}
