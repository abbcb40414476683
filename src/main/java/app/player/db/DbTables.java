/*
 * Lists the entity classes whose tables are all created together on a fresh database;
 * VideoDbHelper.onCreate passes this array to DbUtils.createTables. An entity added here reaches
 * only new installs, so existing databases also need a matching step in onUpgrade.
 */
package app.player.db;

import com.other.xgltable.XgloSearchHistoryEntity;
import com.other.xgltable.XgloVideoDownloadEntity;

import app.entity.DownloadEntity;
import app.entity.SpecialCollectionEntry;
import app.entity.VideoAdLookEntity;
import app.player.entity.VideoCollectionEntry;
import app.entity.WatchHistoryRecord;
import app.entity.VideoShareEntry;
import app.entity.VideoStayTimeEntry;

public interface DbTables {

    Class<?>[] tables = new Class<?>[]{
            XgloSearchHistoryEntity.class,
            DownloadEntity.class,
            WatchHistoryRecord.class,
            XgloVideoDownloadEntity.class,//缓存列表实体
            VideoStayTimeEntry.class,//视频停留时间
            VideoCollectionEntry.class,//收藏(视频)
            SpecialCollectionEntry.class,//收藏（专辑）
            VideoShareEntry.class,//分享视频记录
            VideoAdLookEntity.class
    };
}
