package com.http.api;

import com.hjq.http.config.IRequestApi;

/** Sends feedback on an episode (or general feedback: type 0, vod_id 0); replies HttpData<String> (result a string or null). */
public class VideoFeedbackApi implements IRequestApi {

    private final int type;
    private final String msg;
    private final int vod_id;
    private final String title;
    private final int collection;

    public VideoFeedbackApi(int type, String msg, int vod_id, String title, int collection) {
        this.type = type;
        this.msg = msg;
        this.vod_id = vod_id;
        this.title = title;
        this.collection = collection;
    }

    @Override
    public String getApi() {
        return "api/feedback/video";
    }
}
