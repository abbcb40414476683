package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The app settings alone; replies SysConf. */
public class ConfigIndexApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/config/index";
    }
}
