package app.player.db;

import android.database.sqlite.SQLiteDatabase;

import com.other.xgltable.XgloSearchHistoryEntity;

import java.util.List;

/** Search words in VideoDbHelper's database, one row per word, oldest first. */
public class SearchHistoryManager {
    private static final String TABLE = DbUtils.tableName(XgloSearchHistoryEntity.class);
    private static volatile SearchHistoryManager instance;

    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager();
                }
            }
        }
        return instance;
    }

    public List<XgloSearchHistoryEntity> getHistoryList() {
        return DbUtils.query(VideoDbHelper.getInstance().getReadableDatabase(), XgloSearchHistoryEntity.class,
                null, null, "time ASC");
    }

    /** Stores the word as the newest (an older row of the same word goes); returns the row id, -1 on failure. */
    public long saveHistory(XgloSearchHistoryEntity entity) {
        SQLiteDatabase db = VideoDbHelper.getInstance().getWritableDatabase();
        db.delete(TABLE, "name=?", new String[]{entity.getName()});
        return db.insert(TABLE, null, DbUtils.toValues(entity));
    }

    public void clearHistory() {
        VideoDbHelper.getInstance().getWritableDatabase().delete(TABLE, null, null);
    }
}
