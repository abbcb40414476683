/*
 * Builds the play-session report for api/stats/play. All seven values are final and set in one
 * constructor call, so each report needs a new instance.
 */
package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Reports a play session (times in seconds); raw HttpData reply. */
public class PlayStatsApi implements IRequestApi {

    private final int type_pid;
    private final int vod_id;
    private final String title;
    /**
     * collection is a String here, while DownloadStatsApi and VideoFeedbackApi send it as an int.
     */
    private final String collection;
    private final long duration;
    private final long play_time;
    private final long position;

    public PlayStatsApi(int type_pid, int vod_id, String title, String collection, long duration, long play_time, long position) {
        this.type_pid = type_pid;
        this.vod_id = vod_id;
        this.title = title;
        this.collection = collection;
        this.duration = duration;
        this.play_time = play_time;
        this.position = position;
    }

    @Override
    public String getApi() {
        return "api/stats/play";
    }
}
