package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The user of the token header; replies UserInfo (code 10004 if the token is unknown). */
public class UserInfoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/user/info";
    }
}
