/*
 * Holds one watch-history row. DbUtils reads its annotations by reflection to create the table and
 * to turn rows into objects and back. The alias setters write the same field as the main setter,
 * so whichever is called last sets the value. Only some fields have getters.
 */
package app.entity;

/**
 * One watched video (table video_record). The app names some columns two or three ways:
 * vodId = videoId = id, title = name, pic = cover = coverUrl, typeId = videoType, vodUrl = url,
 * collection = videoPosition (episode index), position = playPosition (ms).
 */
@app.db.Table(name = "video_record")
public class WatchHistoryRecord {
    /**
     * Under DbUtils, int and long fields become INTEGER columns and Strings become TEXT; DbUtils
     * makes no column a primary key.
     */
    @app.db.Column(name = "vod_id")
    public int vodId;
    @app.db.Column(name = "title")
    public String title;
    @app.db.Column(name = "pic")
    public String pic;
    @app.db.Column(name = "intro")
    public String intro;
    @app.db.Column(name = "type_id")
    public int typeId;
    @app.db.Column(name = "vod_url")
    public String vodUrl;
    @app.db.Column(name = "play_source")
    public String playSource;
    /**
     * Stored as INTEGER like the other longs; the unit is whatever the caller puts in.
     */
    @app.db.Column(name = "watch_time")
    public long watchTime;
    @app.db.Column(name = "collection")
    public int collection;
    /**
     * position and duration are longs, written as long values and read with getLong, so values
     * beyond the int range come back intact.
     */
    @app.db.Column(name = "position")
    public long position;
    @app.db.Column(name = "duration")
    public long duration;
    @app.db.Column(name = "total")
    public int total;
    /**
     * Declared as an int rather than a boolean, with no accessor here; it is read and written
     * through the public field or through DbUtils.
     */
    @app.db.Column(name = "is_not_share")
    public int isNotShare;

    public int getVideoId() { return vodId; }
    public void setVodId(int vodId) { this.vodId = vodId; }
    public void setId(int id) { this.vodId = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setName(String name) { this.title = name; }
    public String getPic() { return pic; }
    public String getCover() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public void setCoverUrl(String coverUrl) { this.pic = coverUrl; }
    public void setIntro(String intro) { this.intro = intro; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public void setVideoType(int videoType) { this.typeId = videoType; }
    public void setVodUrl(String vodUrl) { this.vodUrl = vodUrl; }
    public void setUrl(String url) { this.vodUrl = url; }
    public void setPlaySource(String playSource) { this.playSource = playSource; }
    public void setWatchTime(long watchTime) { this.watchTime = watchTime; }
    public void setCollection(int collection) { this.collection = collection; }
    public void setVideoPosition(int videoPosition) { this.collection = videoPosition; }
    public long getPosition() { return position; }
    public void setPosition(long position) { this.position = position; }
    public void setPlayPosition(long playPosition) { this.position = playPosition; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public void setTotal(int total) { this.total = total; }
}
