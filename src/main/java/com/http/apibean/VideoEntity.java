/*
 * Holds one video as list and detail replies deliver it. Detail replies also fill map_list with
 * episodes (VideoBean), sys_time and upgrade_info. Every field except checked is read-only after
 * parsing. VideoBean and UpgradeApi.Bean are Serializable too, so the whole object graph
 * serializes, minus the transient flags.
 */
package com.http.apibean;

import com.http.api.UpgradeApi;

import java.io.Serializable;
import java.util.List;

/** A video (film, TV series, variety show or anime) as lists and the detail reply give it. */
public class VideoEntity implements Serializable {

    private int vod_id;
    /** 1 film, 2 TV series, 3 variety, 4 anime. */
    private int type_pid;
    private String title;
    private String pic;
    private String intro;
    /**
     * score and year are kept as the strings sent, not parsed numbers.
     */
    private String score;
    private String area;
    private String year;
    private String tags;
    private String mark;
    private String director;
    private String actor;
    private String collection_new_title;
    /** 1 = finished. */
    private int vod_isend;
    private int total;
    private String serial;
    private String po_url;
    private String po_jump;
    /** Server time in seconds. */
    private long sys_time;
    /**
     * May be null when a reply omits episodes, because nothing here initializes it.
     */
    private List<VideoBean> map_list;
    private UpgradeApi.Bean upgrade_info;
    /**
     * Transient, so it is skipped on serialization and parsing. A parsed or restored copy
     * therefore always starts unchecked.
     */
    private transient boolean checked;

    public int getVod_id() {
        return vod_id;
    }

    public int getType_pid() {
        return type_pid;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getIntro() {
        return intro;
    }

    public String getScore() {
        return score;
    }

    public String getArea() {
        return area;
    }

    public String getYear() {
        return year;
    }

    public String getTags() {
        return tags;
    }

    public String getMark() {
        return mark;
    }

    public String getDirector() {
        return director;
    }

    public String getActor() {
        return actor;
    }

    public String getCollection_new_title() {
        return collection_new_title;
    }

    public int getVod_isend() {
        return vod_isend;
    }

    /**
     * Returns the same value as getVod_isend. Both read vod_isend, where 1 means finished.
     */
    public int is_end() {
        return vod_isend;
    }

    public int getTotal() {
        return total;
    }

    public String getSerial() {
        return serial;
    }

    public String getPo_url() {
        return po_url;
    }

    public String getPo_jump() {
        return po_jump;
    }

    public long getSys_time() {
        return sys_time;
    }

    public List<VideoBean> getMap_list() {
        return map_list;
    }

    public UpgradeApi.Bean getUpgrade_info() {
        return upgrade_info;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
