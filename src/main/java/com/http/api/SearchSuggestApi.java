package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Videos whose title contains keyword; replies List<Bean> (each row a full VideoEntity, so it also parses as List<VideoEntity>). */
public class SearchSuggestApi implements IRequestApi {

    private String keyword;

    public SearchSuggestApi setParams(String keyword) {
        this.keyword = keyword;
        return this;
    }

    @Override
    public String getApi() {
        return "api/search/suggest";
    }

    public static class Bean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
