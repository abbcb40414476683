package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The ad configuration; replies AdResp. */
public class AppAdApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/ad/index";
    }
}
