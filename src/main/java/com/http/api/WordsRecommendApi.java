package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The recommended search words; replies List<Bean>. */
public class WordsRecommendApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/search/words";
    }

    public static class Bean {
        /** 0 = the word is a plain search, else the video it opens. */
        private int vod_id;
        private String title;
        private String word;
        /** Contains 热 (hot) or 新 (new), or is empty. */
        private String mark = "";

        public int getVod_id() {
            return vod_id;
        }

        public String getTitle() {
            return title;
        }

        public String getWord() {
            return word;
        }

        public String getMark() {
            return mark;
        }
    }
}
