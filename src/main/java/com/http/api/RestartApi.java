/*
 * Asks api/app/restart whether to restart, sending the app id, user id and type fixed at
 * construction. The reply's Bean exposes only is_restart.
 */
package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Asks whether this user must restart the app; replies Bean (is_restart 1 = yes). */
public class RestartApi implements IRequestApi {

    private final String app_id;
    private final int user_id;
    private final int type;

    public RestartApi(String app_id, int user_id, int type) {
        this.app_id = app_id;
        this.user_id = user_id;
        this.type = type;
    }

    @Override
    public String getApi() {
        return "api/app/restart";
    }

    /**
     * is_restart stays 0 (no restart) when the reply omits it.
     */
    public static class Bean {
        private int is_restart;

        public int getIs_restart() {
            return is_restart;
        }
    }
}
