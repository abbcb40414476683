package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Reports one ad event (type 0 view, 1 shown, 2 click, 3 fail with msg, 4 closed/rewarded); raw HttpData reply. */
public class AdStatsApi implements IRequestApi {

    private final int tag_id;
    private final int type;
    private final int num;
    private final String msg;

    public AdStatsApi(int tag_id, int type, int num, String msg) {
        this.tag_id = tag_id;
        this.type = type;
        this.num = num;
        this.msg = msg;
    }

    @Override
    public String getApi() {
        return "api/ad/stats";
    }
}
