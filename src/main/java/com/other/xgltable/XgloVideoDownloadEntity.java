/*
 * Holds one row of the video_download table as a plain bean: each annotated field maps to the
 * column named in its @app.db.Column, and the accessors below only read or write those fields
 * without checks. The one unannotated field, downloadInfoEntry, is transient, so Java
 * serialization skips it and a deserialized copy starts with it null.
 */
package com.other.xgltable;

import com.http.apibean.DownloadInfoEntry;

import java.io.Serializable;

/** One downloaded episode (table video_download). Identified by video id and collection. */
@app.db.Table(name = "video_download")
public class XgloVideoDownloadEntity implements Serializable {
    /** The video's vod id. */
    @app.db.Column(name = "id")
    private int id;
    /**
     * Each column name is given in its annotation string, so renaming a field leaves the column
     * mapping alone, while editing the string changes which column the field maps to.
     */
    @app.db.Column(name = "name")
    private String name;
    @app.db.Column(name = "last_name")
    private String lastName;
    @app.db.Column(name = "complete_name")
    private String complete_name;
    @app.db.Column(name = "cover_url")
    private String coverUrl;
    @app.db.Column(name = "video_type")
    private int videoType;
    @app.db.Column(name = "total")
    private int total;
    @app.db.Column(name = "url")
    private String url;
    /** 1 once the local service has the whole file. */
    @app.db.Column(name = "complete")
    private int complete;
    /**
     * Declared long, unlike the int columns, so values above Integer.MAX_VALUE fit without
     * overflow.
     */
    @app.db.Column(name = "size")
    private long size;
    /** The local service's id of the download. */
    @app.db.Column(name = "streamid")
    private String streamid;
    @app.db.Column(name = "status")
    private int status;
    @app.db.Column(name = "orginal_url")
    private String orginal_url;
    /**
     * Paired with id, this tells apart two episodes of the same video in the table.
     */
    @app.db.Column(name = "collection")
    private int collection;
    /** The local service's download URL; requesting it again resumes the download. */
    @app.db.Column(name = "down_url")
    private String down_url;
    /** Index of the episode in the video's list. */
    @app.db.Column(name = "video_position")
    private int video_position;
    /** Live status from the local service, filled by the download screen; not stored. */
    private transient DownloadInfoEntry downloadInfoEntry;

    /**
     * The accessors below copy values in and out unchanged; none validates, trims or rejects null,
     * so any range or format rule must be kept by the caller.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getComplete_name() { return complete_name; }
    public void setComplete_name(String complete_name) { this.complete_name = complete_name; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public int getVideoType() { return videoType; }
    public void setVideoType(int videoType) { this.videoType = videoType; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getComplete() { return complete; }
    public void setComplete(int complete) { this.complete = complete; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getStreamid() { return streamid; }
    public void setStreamid(String streamid) { this.streamid = streamid; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getOrginal_url() { return orginal_url; }
    public void setOrginal_url(String orginal_url) { this.orginal_url = orginal_url; }
    public int getCollection() { return collection; }
    public void setCollection(int collection) { this.collection = collection; }
    public String getDown_url() { return down_url; }
    public void setDown_url(String down_url) { this.down_url = down_url; }
    public int getVideo_position() { return video_position; }
    public void setVideo_position(int video_position) { this.video_position = video_position; }
    /**
     * Returns null until setDownloadInfoEntry is called, and again after deserialization, because
     * the field is transient.
     */
    public DownloadInfoEntry getDownloadInfoEntry() { return downloadInfoEntry; }
    public void setDownloadInfoEntry(DownloadInfoEntry downloadInfoEntry) { this.downloadInfoEntry = downloadInfoEntry; }
}
