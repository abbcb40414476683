package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The module switches; replies List<Bean>. */
public class SwitchApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/app/switch";
    }

    public static class Bean {
        /** 1 search, 2 cate, 3 topic, 4 rank, 5 audit, 6 privacy, 7 history, 8 invite, 9 feedback, 10 search rank. */
        private int module_id;
        private int is_open;

        public int getModule_id() {
            return module_id;
        }

        public int getIs_open() {
            return is_open;
        }
    }
}
