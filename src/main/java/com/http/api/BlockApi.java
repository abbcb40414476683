package com.http.api;

import com.hjq.http.config.IRequestApi;

/** One page of the videos of a home channel (NavConf.nav_id) or a rank board (BlockBean.block_id); replies List<VideoEntity>. */
public class BlockApi implements IRequestApi {

    private int block_id;
    private int page;
    private int size;

    public BlockApi setParams(int block_id, int page, int size) {
        this.block_id = block_id;
        this.page = page;
        this.size = size;
        return this;
    }

    @Override
    public String getApi() {
        return "api/block/list";
    }
}
