/*
 * Keeps watch history in VideoDbHelper's database keyed on vod_id alone, so watching a video again
 * rewrites its earlier row instead of adding a second one.
 */
package app.player.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.entity.WatchHistoryRecord;

/** Watch history in VideoDbHelper's database: one row per video, newest first. */
public class HistoryDbHelper {
    private static final String TABLE = DbUtils.tableName(WatchHistoryRecord.class);
    private static volatile HistoryDbHelper instance;

    public static HistoryDbHelper getInstance() {
        if (instance == null) {
            synchronized (HistoryDbHelper.class) {
                if (instance == null) {
                    instance = new HistoryDbHelper();
                }
            }
        }
        return instance;
    }

    /** Replaces the video's row if it has one, else adds it. */
    public void insert(WatchHistoryRecord record) {
        SQLiteDatabase db = VideoDbHelper.getInstance().getWritableDatabase();
        ContentValues values = DbUtils.toValues(record);
        // A row matching vod_id is overwritten with every value from the record. A new row is
        // inserted only when the update changed no row.
        if (db.update(TABLE, values, "vod_id=?", key(record)) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public void delete(WatchHistoryRecord record) {
        VideoDbHelper.getInstance().getWritableDatabase().delete(TABLE, "vod_id=?", key(record));
    }

    public List<WatchHistoryRecord> queryAll() {
        // The order comes from the stored watch_time, not from insertion, so a replaced row moves
        // to the top only if its watch_time was raised.
        return DbUtils.query(VideoDbHelper.getInstance().getReadableDatabase(), WatchHistoryRecord.class,
                null, null, "watch_time DESC");
    }

    private static String[] key(WatchHistoryRecord record) {
        // Binds the video id as text for the vod_id=? placeholder.
        return new String[]{String.valueOf(record.getVideoId())};
    }
}
