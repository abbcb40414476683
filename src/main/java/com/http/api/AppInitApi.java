package com.http.api;

import com.hjq.http.config.IRequestApi;
import com.http.apibean.SysConf;
import com.http.apibean.UserInfo;

/** App start: registers the device (Device-Id header) and gives its user with a token and the settings; replies Bean. */
public class AppInitApi implements IRequestApi {

    private String device_id;
    private String platform;

    public AppInitApi setParams(String device_id, String platform) {
        this.device_id = device_id;
        this.platform = platform;
        return this;
    }

    @Override
    public String getApi() {
        return "api/app/init";
    }

    public static class Bean {
        private SysConf sys_conf;
        private UserInfo user_info;

        public SysConf getSys_conf() {
            return sys_conf;
        }

        public UserInfo getUser_info() {
            return user_info;
        }
    }
}
