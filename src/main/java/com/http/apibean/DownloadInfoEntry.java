package com.http.apibean;

import java.io.Serializable;

/** Live status of one download in the local P2P service. */
public class DownloadInfoEntry implements Serializable {

    private String resource;
    /** 1 waiting, 2 downloading, 3 paused, 5 error. */
    private int download_status;
    private int download_percent;
    /** Bytes per second. */
    private long download_rate;
    /** Bytes downloaded so far. */
    private long download_size;

    public String getResource() {
        return resource;
    }

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public int getDownload_percent() {
        return download_percent;
    }

    public long getDownload_rate() {
        return download_rate;
    }

    public long getDownload_size() {
        return download_size;
    }
}
