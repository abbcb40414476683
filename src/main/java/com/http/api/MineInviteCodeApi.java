package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The current user's own invite code; replies Bean. */
public class MineInviteCodeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/invite/code";
    }

    public static class Bean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
