package com.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/** The latest app version; replies Bean. */
public class UpgradeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/app/upgrade";
    }

    public static class Bean implements Serializable {
        private int version_code;
        /** 1 = the upgrade cannot be skipped. */
        private int is_force;
        /** 0 = download the APK from url, 1 = open url in the browser. */
        private int is_web;
        private String url;
        private String intro;

        public int getVersion_code() {
            return version_code;
        }

        public int getIs_force() {
            return is_force;
        }

        public int getIs_web() {
            return is_web;
        }

        public String getUrl() {
            return url;
        }

        public String getIntro() {
            return intro;
        }
    }
}
