package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Binds the inviter's code to the current user; raw HttpData reply whose msg is shown. */
public class CheckCodeApi implements IRequestApi {

    private String code;

    public CheckCodeApi setCode(String code) {
        this.code = code;
        return this;
    }

    @Override
    public String getApi() {
        return "api/invite/check";
    }
}
