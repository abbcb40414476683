package com.http.apibean;

import java.util.List;

/** A named list of videos (a rank board or a hot-search board). */
public class BlockBean {

    private int block_id;
    private String block_name;
    private List<VideoEntity> vod_list;

    public int getBlock_id() {
        return block_id;
    }

    public String getBlock_name() {
        return block_name;
    }

    public List<VideoEntity> getVod_list() {
        return vod_list;
    }
}
