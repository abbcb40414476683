package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The server clock; replies Bean (systime in seconds). */
public class SystimeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/app/systime";
    }

    public static class Bean {
        private long systime;

        public long getSystime() {
            return systime;
        }
    }
}
