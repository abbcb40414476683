/*
 * Builds the download report for api/stats/download. The four values are final and set once in the
 * constructor, so each report needs a new instance.
 */
package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Reports that an episode was queued for download; raw HttpData reply. */
public class DownloadStatsApi implements IRequestApi {

    private final int vod_id;
    private final String title;
    private final int collection;
    private final int num;

    /**
     * No setters exist, so these values cannot change after construction.
     */
    public DownloadStatsApi(int vod_id, String title, int collection, int num) {
        this.vod_id = vod_id;
        this.title = title;
        this.collection = collection;
        this.num = num;
    }

    @Override
    public String getApi() {
        return "api/stats/download";
    }
}
