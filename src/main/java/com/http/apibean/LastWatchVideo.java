package com.http.apibean;

/** The last video watched, cached for the home screen's "continue watching" banner. */
public class LastWatchVideo {

    private int vodId;
    private String name;
    private String pic;
    private long watchTime;

    public LastWatchVideo(int vodId, String name, String pic, long watchTime) {
        this.vodId = vodId;
        this.name = name;
        this.pic = pic;
        this.watchTime = watchTime;
    }

    public int getVodId() {
        return vodId;
    }

    public String getName() {
        return name;
    }

    public long getWatchTime() {
        return watchTime;
    }
}
