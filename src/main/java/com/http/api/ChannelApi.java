package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The home channel tabs; replies List<NavConf>. */
public class ChannelApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/channel/list";
    }
}
