/*
 * Holds one episode: id, collection and title from the detail reply, and the play URL, ck, check
 * URL and expiry from VodUrlApi. vod_url and ck are the only server fields with setters. The three
 * transient flags are skipped by Java serialization and by Gson's default parsing, so they hold
 * only in-memory UI state.
 */
package com.http.apibean;

import java.io.Serializable;

/** One episode of a video (an entry of VideoEntity.map_list), also the VodUrlApi reply with its play URL. */
public class VideoBean implements Serializable {

    private int id;
    private int collection;
    private String title;
    private String vod_url;
    private String ck;
    private String check_url;
    /** Seconds since the epoch when ck stops working. */
    private long expire_time;
    private String sek;
    private boolean updateck;
    /**
     * Transient, so check, download and completeDownload start false after every parse or
     * deserialization and are never stored.
     */
    private transient boolean check;
    private transient boolean download;
    private transient boolean completeDownload;

    public int getId() {
        return id;
    }

    public int getCollection() {
        return collection;
    }

    public String getTitle() {
        return title;
    }

    public String getVod_url() {
        return vod_url;
    }

    public void setVod_url(String vod_url) {
        this.vod_url = vod_url;
    }

    public String getCk() {
        return ck;
    }

    public void setCk(String ck) {
        this.ck = ck;
    }

    public String getCheck_url() {
        return check_url;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public String getSek() {
        return sek;
    }

    public boolean isUpdateck() {
        return updateck;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isCompleteDownload() {
        return completeDownload;
    }

    public void setCompleteDownload(boolean completeDownload) {
        this.completeDownload = completeDownload;
    }
}
