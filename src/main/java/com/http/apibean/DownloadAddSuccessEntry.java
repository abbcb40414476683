package com.http.apibean;

/** The local P2P service's reply to a download request: the stream id and its download status. */
public class DownloadAddSuccessEntry {

    private String resource;
    private int status;

    public String getResource() {
        return resource;
    }

    public int getStatus() {
        return status;
    }
}
