package com.http.apibean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A row of a channel or rank list: a video or an ad slot. */
public class HomeResultEntity implements MultiItemEntity {

    /** The row types. */
    public static final int ITEM_VIDEO_ONE = 1;
    public static final int ITEM_AD_INFO = 2;

    private int itemType;
    private VideoEntity video;

    public HomeResultEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public VideoEntity getVideo() {
        return video;
    }

    public void setVideo(VideoEntity video) {
        this.video = video;
    }
}
