/*
 * Stores and reads download rows in the shared database that VideoDbHelper opens, finding a row by
 * the entity's id and collection together. insert and update both write all the ContentValues that
 * DbUtils builds from the entity. Only insert adds a row when none matches. One lazily made
 * instance serves all callers.
 */
package app.player.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.other.xgltable.XgloVideoDownloadEntity;

import java.util.List;

/** The download list in VideoDbHelper's database: one row per episode (video id + collection). */
public class DownloadDbHelper {
    private static final String TABLE = DbUtils.tableName(XgloVideoDownloadEntity.class);
    /**
     * The two placeholders are filled by key() in the same order: id first, then collection.
     */
    private static final String KEY = "id=? AND collection=?";
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DownloadDbHelper instance;

    public static DownloadDbHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadDbHelper.class) {
                if (instance == null) {
                    instance = new DownloadDbHelper();
                }
            }
        }
        return instance;
    }

    /** Adds the episode, or replaces its row when it is already listed. */
    public void insert(XgloVideoDownloadEntity entity) {
        SQLiteDatabase db = VideoDbHelper.getInstance().getWritableDatabase();
        ContentValues values = DbUtils.toValues(entity);
        // update returns the number of rows it changed, so 0 means no row has this id and
        // collection, and only then is a new row added.
        if (db.update(TABLE, values, KEY, key(entity)) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public void update(XgloVideoDownloadEntity entity) {
        // When no row matches, nothing changes, and unlike insert no row is added.
        VideoDbHelper.getInstance().getWritableDatabase().update(TABLE, DbUtils.toValues(entity), KEY, key(entity));
    }

    public void delete(XgloVideoDownloadEntity entity) {
        VideoDbHelper.getInstance().getWritableDatabase().delete(TABLE, KEY, key(entity));
    }

    /** Every row, in the order they were added. */
    public List<XgloVideoDownloadEntity> getAll() {
        // Ordering by rowid keeps a replaced row in its place, since update does not change a
        // row's rowid.
        return DbUtils.query(VideoDbHelper.getInstance().getReadableDatabase(), XgloVideoDownloadEntity.class,
                null, null, "rowid");
    }

    private static String[] key(XgloVideoDownloadEntity entity) {
        return new String[]{String.valueOf(entity.getId()), String.valueOf(entity.getCollection())};
    }
}
