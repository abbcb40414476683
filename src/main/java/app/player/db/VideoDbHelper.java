/*
 * Opens the app's SQLite database "social_video.db" at schema version 17 through a lazily created
 * singleton bound to the application instance. A fresh database gets every table in
 * DbTables.tables in one step. An existing database is brought forward by onUpgrade, which starts
 * at its old version and runs each later step in turn.
 */
package app.player.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.BaseApplication;
import com.other.xgltable.XgloVideoDownloadEntity;

import app.entity.SpecialCollectionEntry;
import app.entity.VideoAdLookEntity;
import app.player.entity.VideoCollectionEntry;
import app.entity.WatchHistoryRecord;
import app.entity.VideoShareEntry;
import app.entity.VideoStayTimeEntry;

public class VideoDbHelper extends SQLiteOpenHelper {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built helper to other
     * threads.
     */
    public static volatile VideoDbHelper instance;

    public static VideoDbHelper getInstance() {
        if (instance == null) {
            synchronized (VideoDbHelper.class) {
                if (instance == null) {
                    instance = new VideoDbHelper(BaseApplication.getInstance());
                }
            }
        }

        return instance;
    }

    public VideoDbHelper(Context context) {
        // Raising this version number is what makes Android call onUpgrade on existing installs.
        this(context, "social_video.db", null, 17);
    }

    public VideoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    //db创建和升级
    @Override
    public void onCreate(SQLiteDatabase db) {
        DbUtils.createTables(db, DbTables.tables);
    }

    // 按旧版本号依次执行后续所有升级步骤（case 故意不 break）
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: from version 5, the steps for 5 through 11 all run. They add the collection
        // columns to both tables, create the share table, add the download URL and position
        // columns, and create the ad-look table.
        switch (oldVersion) {
            case 1:
                //升级数据库v1->v2
                DbUtils.createTable(db, VideoStayTimeEntry.class, "video_stay");
            case 2:
                //视频收藏表
                DbUtils.createTable(db, VideoCollectionEntry.class, "video_collection");
                //专辑收藏表
                DbUtils.createTable(db, SpecialCollectionEntry.class, "special_collection");
            case 3:
                //缓存列表添加原始地址字段
                DbUtils.addTextColumn(db, XgloVideoDownloadEntity.class, "orginal_url");
            case 4:
                DbUtils.addIntColumn(db, WatchHistoryRecord.class, "is_not_share", 0);
            case 5:
                //添加合集的字段
                DbUtils.addIntColumn(db, WatchHistoryRecord.class, "collection", 0);
            case 6:
                //视频缓存列表添加合集的字段
                DbUtils.addIntColumn(db, XgloVideoDownloadEntity.class, "collection", 0);
            case 7:
                DbUtils.createTable(db, VideoShareEntry.class, "video_share");//分享视频记录表
            case 8:
                DbUtils.addTextColumn(db, XgloVideoDownloadEntity.class, "down_url");//下载直链
            case 9:
                DbUtils.addIntColumn(db, XgloVideoDownloadEntity.class, "video_position", 0);//播放进度
            // Version 10 has no step of its own and shares the ad-look step with 11.
            case 10:
            case 11:
                // 广告观看记录表
                DbUtils.createTable(db,VideoAdLookEntity.class,"VIDEO_AD_LOOK");
                break;
            // Old versions 12 to 16 match no case, so no step runs for them.
            default:
        }
    }
}
