package com.http.apibean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A row of a channel or rank list: a video or an ad slot. */
public class HomeResultEntity implements MultiItemEntity {

    public static final Companion Companion = new Companion();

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

    /** The row types. */
    public static final class Companion {
        public int getItem_video_one() {
            return 1;
        }

        public int getItem_ad_info() {
            return 2;
        }
    }
}
